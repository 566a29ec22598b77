/*
 * Sends the SDK's game milestone events to Firebase Analytics through one private helper that
 * swallows failures. Every public method logs exactly one event per call under the matching
 * EventType name. Nothing here counts or removes duplicates, so calling a method twice logs its
 * event twice. Two of the methods attach a parameter.
 */
package com.welnemex.sdk.core.thirdparty.firebase;

import android.content.Context;
import android.os.Bundle;

import com.black.tools.log.BlackLog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welnemex.sdk.core.control.EventControl.EventType;

/**
 * Logs the game milestones of EventControl to Firebase Analytics, one event named after each type.
 */
public class FirebaseEvents {

  public static final String TAG = "FirebaseEvents";

  /**
   * NoClassDefFoundError is caught alongside exceptions, so a build without Firebase Analytics
   * only logs a warning.
   */
  private static void logEvent(Context ctx, String eventName, Bundle params) {
    BlackLog.showLogD(TAG, "logEvent -> " + eventName);
    try {
      FirebaseAnalytics.getInstance(ctx).logEvent(eventName, params);
    } catch (NoClassDefFoundError | Exception e) {
      BlackLog.showLogW(TAG, e.toString());
    }
  }

  public static void registerGameAccount(Context ctx) {
    // A null Bundle sends the event with no parameters.
    logEvent(ctx, EventType.REGISTER_GAME_ACCOUNT, null);
  }

  public static void completeNewbieTask(Context ctx) {
    logEvent(ctx, EventType.COMPLETE_NEWBIE_TASK, null);
  }

  public static void joinGameGuild(Context ctx) {
    logEvent(ctx, EventType.JOIN_GAME_GUILD, null);
  }

  public static void completeAllDailyTask(Context ctx) {
    logEvent(ctx, EventType.COMPLETE_ALL_DAILY_TASK, null);
  }

  /**
   * @param paymentInfo the SDK order number of the payment
   */
  public static void numberOfSuccessfulPayment(Context ctx, String paymentInfo) {
    Bundle params = new Bundle();
    // Stored under the key payment_info on the single event.
    params.putString("payment_info", paymentInfo);
    logEvent(ctx, EventType.NUMBER_OF_SUCCESSFUL_PAYMENT, params);
  }

  public static void accumulatedThreeTimesPayment(Context ctx) {
    logEvent(ctx, EventType.ACCUMULATED_THREE_TIMES_SUCCESSFUL_PAYMENT, null);
  }

  public static void accumulatedTenTimesPayment(Context ctx) {
    logEvent(ctx, EventType.ACCUMULATED_TEN_TIMES_SUCCESSFUL_PAYMENT, null);
  }

  public static void fiveLoginsInDay(Context ctx) {
    logEvent(ctx, EventType.FIVE_LOGINS_IN_DAY, null);
  }

  public static void loginAfter7Days(Context ctx) {
    logEvent(ctx, EventType.LOGIN_AFTER_7DAYS_FROM_ACTIVATION, null);
  }

  public static void loginTwiceWithin5Days(Context ctx) {
    logEvent(ctx, EventType.LOGIN_TWICE_WITH_IN_5DAYS_FROM_ACTIVATION, null);
  }

  public static void onlineOver90Minutes(Context ctx, boolean isOnline) {
    Bundle params = new Bundle();
    params.putBoolean("is_online", isOnline);
    // True and false both log the same event name; only the is_online parameter tells them apart.
    logEvent(ctx, EventType.ONLINE_OVER_90MINUTES_IN_DAY, params);
  }
}
