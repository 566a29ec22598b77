/*
 * Unity Ads video for one placement, in two steps: advertReady starts Unity Ads on first use,
 * stores the placement and reports whether it is ready, and advertShow plays only the placement
 * stored by the last advertReady. The placementId field is the state shared between the two calls,
 * so advertReady must come first.
 */
package com.welnemex.sdk.core.thirdparty.unity;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.unity3d.ads.UnityAds;
import com.welnemex.sdk.core.base.SdkBase;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * Unity Ads video for the placement the ads switch names. Unity loads ads by itself once started,
 * so readiness is asked each time.
 */
public class UnityAdsApi extends SdkBase {

  public static final String TAG = "UnityAdsApi";
  private static UnityAdsApi instance;
  private String placementId;

  private UnityAdsApi() {
  }

  public static UnityAdsApi getInstance() {
    if (instance == null) {
      synchronized (UnityAdsApi.class) {
        if (instance == null) {
          instance = new UnityAdsApi();
        }
      }
    }
    return instance;
  }

  /**
   * Starts Unity Ads on first use; reports to the listener and returns whether an ad can be shown.
   */
  public boolean advertReady(Activity activity, String adsPosition, ISDK.AdsListener listener) {
    boolean ready = false;
    // When the Unity classes are unavailable the listener still hears false, so it always gets an
    // answer.
    if (isClassRun(Thread.currentThread().getStackTrace()[2])) {
      if (!UnityAds.isInitialized()) {
        super.init();
        UnityAds.initialize(activity, GameConfig.getString("UNITYADS_GAMEID"));
      }
      // The placement is stored even when it is not ready yet, so a later advertShow can still
      // play it once Unity has it loaded.
      placementId = adsPosition;
      ready = UnityAds.isReady(placementId);
    }
    BlackLog.showLogD(TAG, "advertReady() placementId:" + adsPosition + " ready:" + ready);
    if (listener != null) {
      listener.onAdsReady(ready);
    }
    return ready;
  }

  public boolean advertShow(Activity activity) {
    // Readiness is asked again because it may have changed since advertReady; false means nothing
    // was shown.
    if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || placementId == null || !UnityAds.isReady(placementId)) {
      return false;
    }
    UnityAds.show(activity, placementId);
    return true;
  }

  @Override
  public boolean isClassRun(StackTraceElement element, Class... classes) {
    try {
      return super.isClassRun(element, UnityAds.class);
    } catch (NoClassDefFoundError | Exception e) {
      BlackLog.showLogW(TAG, e.toString());
      return false;
    }
  }
}
