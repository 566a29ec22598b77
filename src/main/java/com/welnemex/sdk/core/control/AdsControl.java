/*
 * Chooses one ad network at run time and sends readiness checks and playback to it. isAdsReady
 * asks the server ("adsselect") for the ad type and position, caches them in static fields, then
 * routes through checkReadyByType. showAds reads the same cached type, so it depends on isAdsReady
 * having succeeded before. requestAdsReady separately queries the "adsready" switch and reports
 * the result. Every server call goes through requestAdsSwitch, which needs a logged-in user id.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.request.AdsRequests.AdsConfigResponse;
import com.welnemex.sdk.core.request.AdsRequests.AdsSwitchRequest;
import com.welnemex.sdk.core.data.request.base.UserRequest;
import com.welnemex.sdk.core.thirdparty.facebook.ads.AudienceNetworkApi;
import com.welnemex.sdk.core.thirdparty.unity.UnityAdsApi;
import com.welnemex.sdk.core.thirdparty.vungle.VungleApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class AdsControl
{
  public static final String TAG = "AdsControl";
  /**
   * Empty until an adsselect reply succeeds. While it is empty, each isAdsReady call queries the
   * server again.
   */
  private static String adsType = "";
  private static String adsPosition = "";

  private
  static boolean checkReadyByType(Activity activity, ISDK.AdsListener listener){
    BlackLog.showLogI(TAG, "InitAdsType -> " + adsType);
    boolean ret = false;
    // Any unrecognised type, including an empty one, takes the default branch. Two recognised
    // cases leave ret false.
    switch(adsType) {
      case "google":
        break;

      case "vungle":
        ret = VungleApi.getInstance().advertReady(activity, adsPosition, listener);
        break;

      case "applovin":
        BlackLog.showLogE(TAG, "缺少 Applovin Ads");
        break;

      case "facebook":
        ret = AudienceNetworkApi.getInstance().advertReady(activity, adsPosition, listener);

        break;

      case "unity":
      default:
        ret = UnityAdsApi.getInstance().advertReady(activity, adsPosition, listener);
        break;
    }
    return ret;
  }

  public static void requestAdsReady(final Activity act, final ISDK.AdsListener listener) {
    BlackLog.showLogD("switchReady");
    requestAdsSwitch(act, "adsready", new ISDK.Callback<AdsConfigResponse>()
    {
      @Override
      public void onCancel() {
        listener.onAdsReady(false);
      }

      @Override
      public void onError(ErrorInfo error) {
        listener.onAdsReady(false);
        // Each outcome is reported with 1 for ready and 0 otherwise. The cached type and position
        // are sent along and are empty if isAdsReady has not run.
        ErrorReporter.reportAdsEvent(act, adsType, adsPosition, "adsready", 0);
      }

      @Override
      public void onSuccess(AdsConfigResponse response) {
        if(response.isSuccess()) {
          listener.onAdsReady(true);
          ErrorReporter.reportAdsEvent(act, adsType, adsPosition, "adsready", 1);
        } else {
          listener.onAdsReady(false);
          ErrorReporter.reportAdsEvent(act, adsType, adsPosition, "adsready", 0);
        }
      }
    });
  }

  public static boolean isAdsReady(final Activity act, final ISDK.AdsListener listener) {
    if(TextUtils.isEmpty(adsType)) {
      // The reply arrives later, so this path always returns false at once. The readiness check
      // then reaches the caller only through the listener passed to the ad API. A cancel or error
      // resets adsType, so the next call retries.
      requestAdsSwitch(act, "adsselect", new ISDK.Callback<AdsConfigResponse>()
      {
        @Override
        public void onCancel() {
          adsType = "";
        }

        @Override
        public void onError(ErrorInfo error) {
          adsType = "";
        }

        @Override
        public void onSuccess(AdsConfigResponse response) {
          adsType = response.getAdsType();
          adsPosition = response.getAdsPosition();

          BlackLog.showLogI(TAG, "AdsType -> " + adsType + "AdsPosition -> " + adsPosition);
          checkReadyByType(act, listener);
        }
      });
    } else {
      return checkReadyByType(act, listener);
    }

    return false;
  }

  public static boolean showAds(Activity activity) {
    boolean ret = false;
    // Reads the cached adsType. Before a successful adsselect reply it is empty and falls into the
    // default branch.
    switch(adsType) {
      case "google":
        break;

      case "vungle":
        ret = VungleApi.getInstance().advertShow(activity);
        break;

      case "applovin":
        BlackLog.showLogE(TAG, "缺少 Applovin Ads");
        break;

      case "facebook":
        ret = AudienceNetworkApi.getInstance().advertShow(activity);

        break;

      case "unity":
      default:
        ret = UnityAdsApi.getInstance().advertShow(activity);
        break;
    }

    return ret;
  }

  public static void onResume() {
  }

  public static void onPause() {
  }

  public static void destroyAds() {
    // Only these two ad APIs get onDestroy; the others are left untouched.
    VungleApi.getInstance().onDestroy();
    AudienceNetworkApi.getInstance().onDestroy();
  }

  private static void requestAdsSwitch(Activity activity, final String order,
                               final ISDK.Callback<AdsConfigResponse> callback) {
    BlackLog.showLogD(TAG, "getVideoAdsSwitch reportAsync() is called");
    final UserRequest request = new AdsSwitchRequest(activity, order);

    // 登录后才可以获取广告开关
    if(!request.isHaveUserId()) {
      BlackLog.showLogE(TAG, "Get VideoAds Switch user id is Empty");
      if(callback != null) {
        callback.onCancel();
      }

      return;
    }

    RequestManager.getInstance().send(request, new ISDK.Callback<String>()
    {
      @Override
      public void onError(ErrorInfo error) {
        if(callback != null) {
          callback.onError(error);
        }
      }

      @Override
      public void onCancel() {
        if(callback != null) {
          callback.onCancel();
        }
      }

      @Override
      public void onSuccess(String response) {
        BaseEntity.Response res = new BaseEntity.Response(response);
        // A reply that parses as unsuccessful becomes ADS_SWITCH_FAILED through onError. Callers
        // therefore see transport errors and server refusals on the same path.
        if(res.isSuccess()){
          if(callback != null) {
            callback.onSuccess(new AdsConfigResponse(response));
          }
        }else{
          if(callback != null) {
            callback.onError(ErrorCodes.ADS_SWITCH_FAILED);
          }
        }
      }
    });
  }

}
