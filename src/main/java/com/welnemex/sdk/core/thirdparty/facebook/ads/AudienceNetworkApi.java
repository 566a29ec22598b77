/*
 * Keeps at most one Facebook rewarded video ad and lets the game poll whether it is loaded before
 * showing it. advertReady creates the ad on first use and starts a load whenever none is loaded.
 * advertShow shows it only once it is loaded. onDestroy releases it, so the next advertReady
 * starts over.
 */
package com.welnemex.sdk.core.thirdparty.facebook.ads;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.facebook.ads.RewardedVideoAd;
import com.welnemex.sdk.core.base.SdkBase;
import com.welnemex.sdk.frame.ISDK;

/**
 * Facebook Audience Network rewarded video for the placement the ads switch names. The ad is
 * loaded in the background, so an ad asked for the first time is usually ready only on a later
 * call.
 */
public class AudienceNetworkApi extends SdkBase {

  public static final String TAG = "AudienceNetworkApi";
  private static AudienceNetworkApi instance;
  /**
   * Bound to the activity and placement of the call that created it; later advertReady calls with
   * another placement still use this ad until onDestroy.
   */
  private RewardedVideoAd rewardedVideoAd;

  private AudienceNetworkApi() {
  }

  public static AudienceNetworkApi getInstance() {
    if (instance == null) {
      synchronized (AudienceNetworkApi.class) {
        if (instance == null) {
          instance = new AudienceNetworkApi();
        }
      }
    }
    return instance;
  }

  /**
   * Loads the placement when no ad is loaded; reports to the listener and returns whether an ad
   * can be shown now.
   */
  public boolean advertReady(Activity activity, String adsPosition, ISDK.AdsListener listener) {
    boolean ready = false;
    // When the Audience Network library cannot be used, ready stays false and the listener is
    // still told.
    if (isClassRun(Thread.currentThread().getStackTrace()[2])) {
      if (rewardedVideoAd == null) {
        super.init();
        rewardedVideoAd = new RewardedVideoAd(activity, adsPosition);
      }
      ready = rewardedVideoAd.isAdLoaded();
      // Example: the first call creates the ad, finds it unloaded, starts a load and returns
      // false; a call after the load has finished returns true and loads nothing.
      if (!ready) {
        rewardedVideoAd.loadAd();
      }
    }
    BlackLog.showLogD(TAG, "advertReady() placementId:" + adsPosition + " ready:" + ready);
    if (listener != null) {
      listener.onAdsReady(ready);
    }
    return ready;
  }

  public boolean advertShow(Activity activity) {
    if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
      return false;
    }
    return rewardedVideoAd.show();
  }

  public void onDestroy() {
    if (rewardedVideoAd != null) {
      rewardedVideoAd.destroy();
      // Cleared so the next advertReady builds a fresh ad, possibly for a new activity or
      // placement.
      rewardedVideoAd = null;
    }
  }

  @Override
  public boolean isClassRun(StackTraceElement element, Class... classes) {
    try {
      return super.isClassRun(element, RewardedVideoAd.class);
    } catch (NoClassDefFoundError | Exception e) {
      BlackLog.showLogW(TAG, e.toString());
      return false;
    }
  }
}
