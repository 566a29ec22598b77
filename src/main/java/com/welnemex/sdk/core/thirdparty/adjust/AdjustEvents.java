/*
 * Sends fixed game milestones to Adjust, each under an event token the SDK server supplies.
 * getEventToken must run first: it starts Adjust and, if that works, requests the tokens and keeps
 * the response in a static field. Every milestone method does nothing until that field is set.
 * trackEvent also skips any empty token, so a milestone the server gives no token for is never
 * sent.
 */
package com.welnemex.sdk.core.thirdparty.adjust;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.core.request.ServiceConfigs.EventTokenRequest;
import com.welnemex.sdk.core.request.ServiceConfigs.EventTokenResponse;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * Tracks the game milestones of EventControl in Adjust. Each event has its own Adjust token,
 * fetched from the SDK server by getEventToken; an event whose token is not known is not sent.
 */
public class AdjustEvents {

  public static final String TAG = "AdjustEvents";
  /**
   * Null until a successful token answer; a later failed, unsuccessful or cancelled fetch keeps
   * the previous value.
   */
  private static EventTokenResponse eventTokens;

  /**
   * Starts Adjust with the app token of the manifest meta-data and fetches the event tokens.
   */
  public static void getEventToken(Context ctx) {
    try {
      Adjust.onCreate(new AdjustConfig(ctx.getApplicationContext(), GameConfig.getString("ADJUST_APPTOKEN"),
          AdjustConfig.ENVIRONMENT_PRODUCTION));
    } catch (NoClassDefFoundError | Exception e) {
      BlackLog.showLogW(TAG, e.toString());
      return;
    }
    // Sent through RequestManager only after Adjust has started. The answer is parsed into
    // EventTokenResponse, whose getters give each event's token.
    RequestManager.getInstance().send(new EventTokenRequest(ctx), new ISDK.Callback<String>() {
      @Override
      public void onSuccess(String response) {
        EventTokenResponse res = new EventTokenResponse(response);
        BlackLog.showLogD(TAG, "getEventToken -> isSuccess:" + res.isSuccess());
        if (res.isSuccess()) {
          eventTokens = res;
        }
      }

      @Override
      public void onError(ErrorInfo errorInfo) {
        BlackLog.showLogE(TAG, "getEventToken -> onError " + errorInfo);
      }

      @Override
      public void onCancel() {
        BlackLog.showLogW(TAG, "getEventToken -> onCancel");
      }
    });
  }

  private static void trackEvent(String eventToken, String key, String value) {
    if (TextUtils.isEmpty(eventToken)) {
      BlackLog.showLogW(TAG, "trackEvent -> event token is empty");
      return;
    }
    AdjustEvent event = new AdjustEvent(eventToken);
    // Each event carries at most one callback parameter, added only when a key is given.
    if (key != null) {
      event.addCallbackParameter(key, value);
    }
    Adjust.trackEvent(event);
  }

  public static void registerGameAccount() {
    if (eventTokens != null) trackEvent(eventTokens.getRegisterGameAccountEventToken(), null, null);
  }

  public static void completeNewbieTask() {
    if (eventTokens != null) trackEvent(eventTokens.getCompleteNewbieTaskEventToken(), null, null);
  }

  public static void joinGameGuild() {
    if (eventTokens != null) trackEvent(eventTokens.getJoinGameGuildEventToken(), null, null);
  }

  public static void completeAllDailyTask() {
    if (eventTokens != null) trackEvent(eventTokens.getCompleteAllDailyTaskEventToken(), null, null);
  }

  /**
   * @param paymentInfo the SDK order number of the payment
   */
  public static void numberOfSuccessfulPayment(String paymentInfo) {
    // The order number goes out as the payment_info callback parameter.
    if (eventTokens != null) trackEvent(eventTokens.getNumberOfSuccessfulPaymentEventToken(), "payment_info", paymentInfo);
  }

  public static void accumulatedThreeTimesPayment() {
    if (eventTokens != null) trackEvent(eventTokens.getAccumulatedThreeTimesSuccessfulPaymentEventToken(), null, null);
  }

  public static void accumulatedTenTimesPayment() {
    if (eventTokens != null) trackEvent(eventTokens.getAccumulatedTenTimesSuccessfulPaymentEventToken(), null, null);
  }

  public static void fiveLoginsInDay() {
    if (eventTokens != null) trackEvent(eventTokens.getFiveLoginsInDayEventToken(), null, null);
  }

  public static void loginAfter7Days() {
    if (eventTokens != null) trackEvent(eventTokens.getLoginAfter7DaysFromActivationEventToken(), null, null);
  }

  public static void loginTwiceWithin5Days() {
    if (eventTokens != null) trackEvent(eventTokens.getLoginTwiceWithin5DaysFromActivationEventToken(), null, null);
  }

  public static void onlineOver90Minutes(boolean isOnline) {
    // isOnline is sent as the text true or false under is_online.
    if (eventTokens != null) trackEvent(eventTokens.getOnlineOver90MinutesInDayEventToken(), "is_online", String.valueOf(isOnline));
  }
}
