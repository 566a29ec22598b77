/*
 * Reports game milestones as analytics events, and each report method forwards its event to both
 * the AdjustEvents and FirebaseEvents helpers. Simple milestones are sent on every call. Login and
 * online-time milestones first query an EventRecordStore for the current user's logins or online
 * spans, and report only when a count or sum reaches its threshold. The user id comes from the
 * UserInfo singleton, and getTodayStartTime gives the start of the local day. An activation
 * timestamp is kept in PreferenceStore, written the first time it is needed, and anchors the 5-day
 * and 7-day login checks.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.db.EventRecordStore;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.thirdparty.adjust.AdjustEvents;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseEvents;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventControl {

	public interface EventType{

		String NUMBER_OF_SUCCESSFUL_PAYMENT = "NumberOfSuccessfulPayment";
		String ACCUMULATED_THREE_TIMES_SUCCESSFUL_PAYMENT = "AccumulatedThreeTimesSuccessfulPayment";
		String ACCUMULATED_TEN_TIMES_SUCCESSFUL_PAYMENT = "AccumulatedTenTimesSuccessfulPayment";
		String FIVE_LOGINS_IN_DAY = "FiveLoginsInDay";
		String ONLINE_OVER_90MINUTES_IN_DAY = "OnlineOver90MinutesInDay";
		String COMPLETE_NEWBIE_TASK = "CompleteNewbieTask";
		String REGISTER_GAME_ACCOUNT = "RegisterGameAccount";
		String LOGIN_AFTER_7DAYS_FROM_ACTIVATION = "LoginAfter7DaysFromActivation";
		String LOGIN_TWICE_WITH_IN_5DAYS_FROM_ACTIVATION = "LoginTwiceWithin5DaysFromActivation";
		String JOIN_GAME_GUILD = "JoinGameGuild";
		String COMPLETE_ALL_DAILY_TASK = "CompleteAllDailyTask";
	}
	
	public static final String TAG = "EventControl";
	
	/**
	 * Only the AdjustEvents helper is called here; unlike the report methods, there is no Firebase
	 * counterpart.
	 */
	public static void getEventToken(Context ctx) {
		BlackLog.showLogD(TAG, "EventControl.getEventToken() start do");
		AdjustEvents.getEventToken(ctx);
	}
	
	
	public static void reportRegisterGameAccount(Context ctx) {
		BlackLog.showLogD(TAG, "EventControl.reportRegisterGameAccount() ");
		// The registration record is stamped with the current epoch milliseconds before either
		// event is sent, so it is stored even if a helper call fails.
		new EventRecordStore(ctx).recordRegistration(UserInfo.getInstance().getUserId(), new Date().getTime());
		AdjustEvents.registerGameAccount();
		FirebaseEvents.registerGameAccount(ctx);
	}
	
	public static void reportCompleteNewbieTask(Context ctx) {
		BlackLog.showLogD(TAG, "EventControl.reportCompleteNewbieTask() ");
		AdjustEvents.completeNewbieTask();
		FirebaseEvents.completeNewbieTask(ctx);
	}
	
	public static void reportJoinGameGuild(Context ctx) {
		BlackLog.showLogD(TAG, "EventControl.reportJoinGameGuild() ");
		AdjustEvents.joinGameGuild();
		FirebaseEvents.joinGameGuild(ctx);
	}
	
	public static void reportCompleteAllDailyTask(Context ctx) {
		BlackLog.showLogD(TAG, "EventControl.reportCompleteAllDailyTask() ");
		AdjustEvents.completeAllDailyTask();
		FirebaseEvents.completeAllDailyTask(ctx);
	}
	
	/**
	 * paymentInfo is passed unchanged to both helpers; this class neither inspects nor counts it.
	 */
	public static void reportNumberOfSuccessfulPayment(Context ctx, String paymentInfo) {
		BlackLog.showLogD(TAG, "EventControl.reportNumberOfSuccessfulPayment() ");
		AdjustEvents.numberOfSuccessfulPayment(paymentInfo);
		FirebaseEvents.numberOfSuccessfulPayment(ctx, paymentInfo);
	}
	
	 
	/**
	 * No payment count is checked here, so the caller decides when three or ten payments have been
	 * reached.
	 */
	public static void reportAccumulatedThreeTimesSuccessfulPayment(Context ctx) {
		BlackLog.showLogD(TAG, "EventControl.reportAccumulatedThreeTimesSuccessfulPayment() ");
		AdjustEvents.accumulatedThreeTimesPayment();
		FirebaseEvents.accumulatedThreeTimesPayment(ctx);
	}
	
	public static void reportAccumulatedTenTimesSuccessfulPayment(Context ctx) {
		BlackLog.showLogD(TAG, "EventControl.reportAccumulatedTenTimesSuccessfulPayment() ");
		AdjustEvents.accumulatedTenTimesPayment();
		FirebaseEvents.accumulatedTenTimesPayment(ctx);
	}
	
	public static void reportFiveLoginsInDay(Context ctx) {
		BlackLog.showLogD(TAG, "EventControl.reportFiveLoginsInDay() ");
		// The window runs from local midnight to now, so logins from earlier days are not counted.
		long todayStartTime = getTodayStartTime(), endTime = new Date().getTime();
		EventRecordStore store = new EventRecordStore(ctx);
		int sqlLoginNumberWithOneDay = store.countLogins(UserInfo.getInstance().getUserId(), todayStartTime, endTime);
		BlackLog.showLogD(TAG, "sqlLoginNumberWithOneDay : " + sqlLoginNumberWithOneDay);
		// The check runs on every call, so a sixth login today sends the event again.
		if (sqlLoginNumberWithOneDay >= 5) {
			AdjustEvents.fiveLoginsInDay();
			FirebaseEvents.fiveLoginsInDay(ctx);
		}
	}
	
	public static void reportLoginAfter7DaysFromActivation(Context ctx) {
		BlackLog.showLogD(TAG, "EventControl.reportLoginAfter7DaysFromActivation() ");
		// On the very first call getActiveDayTime stores now as the activation time, so the check
		// below cannot pass until seven days later.
		long activeDayTime = getActiveDayTime(), endTime = new Date().getTime();
		// 7*24*60*60 is computed as an int (604,800) and then multiplied by 1000L as a long,
		// giving 604,800,000 ms. Example: if activation was at T, a call at T + 604,800,000 or
		// later sends the event.
		if(endTime >= activeDayTime + 7 * 24*60*60*1000L) {
			AdjustEvents.loginAfter7Days();
			FirebaseEvents.loginAfter7Days(ctx);
		}
	}
	

	 public static void reportLoginTwiceWithin5DaysFromActivation(Context ctx) {
		 BlackLog.showLogD(TAG, "EventControl.reportLoginTwiceWithin5DaysFromActivation() ");
		 EventRecordStore store = new EventRecordStore(ctx);
		 // The window is fixed at activation plus 432,000,000 ms (5 days), so logins after the
		 // fifth day never raise this count.
		 int sqlLoginNumberWithin5DaysFromActivation = store.countLogins(UserInfo.getInstance().getUserId(), getActiveDayTime(), getActiveDayTime()+5*24*60*60*1000L);
		 BlackLog.showLogD(TAG, "sqlLoginNumberWithin5DaysFromActivation : " + sqlLoginNumberWithin5DaysFromActivation);
		 if (sqlLoginNumberWithin5DaysFromActivation >= 2) {
			 AdjustEvents.loginTwiceWithin5Days();
			 FirebaseEvents.loginTwiceWithin5Days(ctx);
		 }
	}
	 
	 // Returns the stored activation time, storing the current time on first use.
	 private static long getActiveDayTime() {
		 boolean contains = PreferenceStore.containsKey(null, "ActiveTime");
		 long activeDayTime = PreferenceStore.getLong(null, "ActiveTime", 0L);
		 BlackLog.showLogD(TAG, "contains :"+contains+" activeDayTime -> " + activeDayTime);
		 // A stored 0 is treated like a missing key, so both cases write the current time and
		 // later calls reuse it.
		 if (!contains || activeDayTime == 0) {
			 activeDayTime = new Date().getTime();
			 PreferenceStore.putLong(null, "ActiveTime", activeDayTime);
		 }
		 BlackLog.showLogD(TAG, "getActiveDayTime -> " + activeDayTime);
		 return activeDayTime;
	 }
	
	public static void reportOnlineOver90MinutesInDay(Context ctx, boolean isOnline) {
		BlackLog.showLogD(TAG, "EventControl.reportOnlineOver90MinutesInDay() isStart = " + isOnline);
		String userId = UserInfo.getInstance().getUserId();
		EventRecordStore store = new EventRecordStore(ctx);
		// true opens an online span at the current time and false closes it. The day's total is
		// then summed either way.
		if (isOnline) {
			store.recordOnlineStart(userId, new Date().getTime(), 0L);
		} else {
			store.recordOnlineEnd(userId, new Date().getTime());
		}
		long todayStartTime = getTodayStartTime();
		long sqlOnlineTimeWithOneDay = store.sumOnlineTime(userId, todayStartTime, new Date().getTime());
		BlackLog.showLogD(TAG, "EventControl" + "sqlOnlineTimeWithOneDay : " + sqlOnlineTimeWithOneDay);
		// 90 * 60 * 1000L = 5,400,000 ms. The event carries isOnline, so once the day's total
		// passes the threshold it can be sent at both the start and the end of a session.
		if (sqlOnlineTimeWithOneDay >= 90 * 60 * 1000L) {
			AdjustEvents.onlineOver90Minutes(isOnline);
			FirebaseEvents.onlineOver90Minutes(ctx, isOnline);
		}
	}

	/**
	 * Returns local midnight today in epoch ms. Formatting now as yyyy-MM-dd and parsing that text
	 * back drops the time of day.
	 */
	public static long getTodayStartTime(){
		long todayStartTime = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String today= format.format(new Date());
		try {
			todayStartTime  = format.parse(today).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails the value stays 0, and the Calendar path zeroes hour, minute, second
		// and millisecond of the current time instead.
		if(todayStartTime == 0){
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Date date = calendar.getTime();
			todayStartTime = date.getTime();
		}
		return todayStartTime;
	}
	
	

}
