/*
 * Sets up text translation. init stores the listener and asks the server for the translation API
 * address and subscription key, which are written to SdkConfig fields. translateText hands texts
 * to TranslateClient. The listener hears onAvailable(true) only when the reply parses as
 * successful. A failed reply or a request error clears both fields and reports false.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.request.ServiceConfigs.SubscriptionRequest;
import com.welnemex.sdk.core.request.ServiceConfigs.TranslateApiResponse;
import com.welnemex.sdk.core.service.translate.TranslateClient;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class TranslateControl
{
  public static final String TAG = "TranslateControl";

  private static ISDK.InitListener initListener = null;

  public static void init(Context context, ISDK.InitListener callback) {
    BlackLog.showLogD(TAG, "TranslateControl.init() start do");
    // A null listener stops init before any request, leaving the earlier listener and SdkConfig
    // values as they were.
    if(callback == null) {
      CustomLog.showLogE(TAG, "InitListener parameter is abnormal/NULL");
      return;
    }

    // Static, so a later init replaces the listener that a pending reply will notify.
    initListener = callback;

    fetchTranslateApiInfo(context);
  }

  public static void translateText(Context context, String[] originTexts, String to,
                                   ISDK.Callback<String[]> callback) {
    BlackLog.showLogD(TAG, "TranslateControl.translateText() start do");
    try {
      TranslateClient.translate(originTexts, to, callback);
    } catch(Exception e) {
      e.printStackTrace();
      BlackLog.showLogE(TAG, "translateText Error -> " + e.toString());
      callback.onError(ErrorCodes.TRANSLATE_FAILED);
    }
  }

  public static void fetchTranslateApiInfo(Context context) {
    BlackLog.showLogD(TAG, "TranslateControl.getTranslateApiInfo() start do");
    SubscriptionRequest request = new SubscriptionRequest(context);
    RequestManager.getInstance().send(request, new ISDK.Callback<String>()
    {
      @Override
      public void onSuccess(String response) {
        TranslateApiResponse res = new TranslateApiResponse(response);
        boolean available = res.isSuccess();
        if(available) {
          SdkConfig.translateApiUrl = res.getApiUrl();
          SdkConfig.translateSubscriptionKey = res.getSubscriptionKey();
          CustomLog.showLogI(TAG, "Translate Init Success , onAvailable = true");
        } else {
          SdkConfig.translateApiUrl = "";
          SdkConfig.translateSubscriptionKey = "";
          BlackLog.showLogI(TAG, "TranslateApiInfo -> ApiUrl:" + SdkConfig.translateApiUrl +
                         " SubscriptionKey:" + SdkConfig.translateSubscriptionKey);
          CustomLog.showLogE(TAG, "Translate Init Fail , onAvailable = false");
        }

        if(initListener != null) {
          initListener.onAvailable(available);
        }
      }

      @Override public void onError(ErrorInfo errorInfo) {
        SdkConfig.translateApiUrl = "";
        SdkConfig.translateSubscriptionKey = "";
        if(initListener != null) {
          initListener.onAvailable(false);
        }
      }

      // A cancel changes neither SdkConfig nor the listener, so no onAvailable is sent.
      @Override public void onCancel() {

      }
    });
  }
}
