/*
 * Vungle video for one placement, in three steps: advertReady initializes Vungle once and starts
 * loading the placement, advertShow plays it if Vungle reports it playable, and onDestroy forgets
 * it. The placementId field is shared by these calls and is also read by the init callback. A
 * newer advertReady that arrives before init finishes therefore changes which placement that
 * callback loads.
 */
package com.welnemex.sdk.core.thirdparty.vungle;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleException;
import com.welnemex.sdk.core.base.SdkBase;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * Vungle video for the placement the ads switch names. The ad is loaded in the background, so an
 * ad asked for the first time is usually ready only on a later call.
 */
public class VungleApi extends SdkBase {

  public static final String TAG = "VungleApi";
  private static VungleApi instance;
  private String placementId;

  private VungleApi() {
  }

  public static VungleApi getInstance() {
    if (instance == null) {
      synchronized (VungleApi.class) {
        if (instance == null) {
          instance = new VungleApi();
        }
      }
    }
    return instance;
  }

  /**
   * Starts Vungle on first use and loads the placement; reports to the listener and returns
   * whether an ad can be played now.
   */
  public boolean advertReady(Activity activity, String adsPosition, ISDK.AdsListener listener) {
    boolean ready = false;
    if (isClassRun(Thread.currentThread().getStackTrace()[2])) {
      // Set before Vungle.init so the InitCallback, which runs later, loads the placement asked
      // for most recently.
      placementId = adsPosition;
      if (!Vungle.isInitialized()) {
        super.init();
        // The first load starts from onSuccess, after init has finished. On error only a log is
        // written, and readiness stays false until a later call gets past init.
        Vungle.init(GameConfig.getString("VUNGLE_APPID"), activity.getApplicationContext(), new InitCallback() {
          @Override
          public void onSuccess() {
            BlackLog.showLogD(TAG, "init -> onSuccess");
            Vungle.loadAd(placementId, null);
          }

          @Override
          public void onError(VungleException exception) {
            BlackLog.showLogE(TAG, "init -> onError " + exception);
          }
        });
      } else if (!Vungle.canPlayAd(placementId)) {
        Vungle.loadAd(placementId, null);
      }
      // This is read right after init or a load was started. For example, the first call usually
      // reports false and a later call reports true once the load finished.
      ready = Vungle.isInitialized() && Vungle.canPlayAd(placementId);
    }
    BlackLog.showLogD(TAG, "advertReady() placementId:" + adsPosition + " ready:" + ready);
    if (listener != null) {
      listener.onAdsReady(ready);
    }
    return ready;
  }

  public boolean advertShow(Activity activity) {
    if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || placementId == null || !Vungle.canPlayAd(placementId)) {
      return false;
    }
    // The null config and null listener mean the ad's outcome is not reported back; true only
    // means playback was asked for.
    Vungle.playAd(placementId, null, null);
    return true;
  }

  /**
   * Forgets the placement; a later advertReady loads it again.
   */
  public void onDestroy() {
    // With the placement null, advertShow returns false until advertReady sets a placement again.
    placementId = null;
  }

  @Override
  public boolean isClassRun(StackTraceElement element, Class... classes) {
    try {
      return super.isClassRun(element, Vungle.class);
    } catch (NoClassDefFoundError | Exception e) {
      BlackLog.showLogW(TAG, e.toString());
      return false;
    }
  }
}
