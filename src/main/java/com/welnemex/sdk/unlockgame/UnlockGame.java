/*
 * Singleton entry point the game calls for every SDK feature and lifecycle event; each method
 * forwards to a control or request class and adds little logic of its own. onCreate must run
 * first: it loads the manifest and SDK settings and registers the game activity. The lifecycle
 * methods then mirror the game activity's callbacks. The only state kept here is the splash
 * overlay, which splashPopUp stores and splashRecoUp consumes. Role reports store the server and
 * role in DataCleaner, then send a RoleReportRequest that carries only the context and report
 * type.
 */
package com.welnemex.sdk.unlockgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.core.control.ActivityDialogManager;
import com.welnemex.sdk.core.control.AdsControl;
import com.welnemex.sdk.core.control.AppNavigator;
import com.welnemex.sdk.core.control.BulletinControl;
import com.welnemex.sdk.core.control.CustomerRedPointControl;
import com.welnemex.sdk.core.control.DynamicMessagingControl;
import com.welnemex.sdk.core.control.EventControl;
import com.welnemex.sdk.core.control.EventIconControl;
import com.welnemex.sdk.core.control.ExitGameControl;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.PermissionRequester;
import com.welnemex.sdk.core.control.PreferenceStore;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.info.DataCleaner;
import com.welnemex.sdk.core.request.RoleReport;
import com.welnemex.sdk.core.request.RoleReport.RoleReportRequest.RoleReportType;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.naver.NaverApi;
import com.welnemex.sdk.core.thirdparty.onestore.OneStoreApi;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.core.ui.dialog.AskDialog;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.AppLaunchDataInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

/**
 * The SDK's facade: every call the game makes, each handed to the part of the SDK that does its job.
 */
public class UnlockGame implements ISDK {
    private static final String TAG = "UnlockGame";
    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final UnlockGame INSTANCE = new UnlockGame();

    /**
     * Splash state shared by splashPopUp and splashRecoUp; the view is null whenever no splash is
     * tracked.
     */
    private View splashView;
    private SplashListener splashListener;
    /**
     * Epoch milliseconds before which the splash may not be removed.
     */
    private long splashHideTime;

    private UnlockGame() {
    }

    public static UnlockGame getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK: settings first, then the game activity, the store and login platforms, the
     * login switches and the configs fetched from the server, and last the launch intent.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Manifest values load first; until then GameConfig answers empty strings and false.
        GameConfig.load(activity);
        SdkConfig.load();
        // Opens the preference file with a context: EventControl's later reads pass none.
        PreferenceStore.containsKey(activity, "ActiveTime");
        // onResume sets this again, so the SDK tracks the activity resumed last.
        Core.setGameActivity(activity);

        // Only the store named by SdkConfig.MARKET_CHANNEL is initialized; an unmatched value
        // initializes none and is not treated as an error.
        switch (SdkConfig.MARKET_CHANNEL) {
            case "google":
                GoogleApi.getInstance().init(activity);
                break;
            case "amazon":
                AmazonApi.getInstance().init(activity);
                break;
            case "onestore":
                OneStoreApi.getInstance().init(activity);
                break;
        }
        // These two platforms are set up whatever the channel.
        NaverApi.getInstance().init(activity);
        WechatApi.getInstance().init(activity);
        LoginControl.fetchLoginTypeSwitch(activity);

        BulletinControl.fetchBulletinCrashConfig(activity);
        FloatBallControl.fetchFloatBallConfig(activity);
        EventControl.getEventToken(activity);
        ExitGameControl.loadExitResources(activity);

        DynamicMessagingControl.handleCreateIntent(activity);
        WebLoginControl.handleSchemeIntent(activity, activity.getIntent());
        AmazonApi.getInstance().onCreate(activity);
    }

    /**
     * Shows a plain splash over the game until splashRecoUp, for at least minShowTime ms.
     */
    public void splashPopUp(Activity activity, long minShowTime, SplashListener listener) {
        // A full-screen TextView showing the app label. Being clickable, it catches touches so
        // they do not reach the game underneath.
        TextView splash = new TextView(activity);
        splash.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        splash.setTextColor(Color.WHITE);
        splash.setTextSize(24);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(Color.rgb(0x1e, 0x2a, 0x3a));
        splash.setClickable(true);
        // Added on top of the activity's existing content without replacing it.
        activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashView = splash;
        splashListener = listener;
        // Earliest hide time: with minShowTime 1500 set at time T, a splashRecoUp at T+400 waits
        // 1100 ms, and one at T+2000 waits 0.
        splashHideTime = System.currentTimeMillis() + minShowTime;
        // A second call replaces the stored view and listener, after which the earlier overlay is
        // no longer tracked here.
        if (listener != null) {
            listener.onPopUp();
        }
    }

    public void splashRecoUp(Activity activity) {
        final View splash = splashView;
        // With no splash, or one already taken, this returns at once, so a repeated call does
        // nothing.
        if (splash == null) {
            return;
        }
        // The fields are cleared before the delay and the runnable uses local copies, so a new
        // splash started meanwhile is left alone.
        splashView = null;
        final SplashListener listener = splashListener;
        splashListener = null;
        // Posted to the main looper, so the view is removed on the UI thread whatever thread
        // called; Math.max keeps the delay from going negative.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) splash.getParent()).removeView(splash);
                // onRecoUp fires only after the overlay has been removed.
                if (listener != null) {
                    listener.onRecoUp();
                }
            }
        }, Math.max(0, splashHideTime - System.currentTimeMillis()));
    }

    public void login(Activity activity, Callback<String> callback) {
        LoginControl.showLoginScreen(activity, callback);
    }

    public void payInApp(Activity activity, double amount, Currency currency, String sdkGameId,
                         String serverId, String serverName, String roleId, String roleName, int roleLevel,
                         String gameProductId, String gameProductName, String gameProductDesc,
                         String thirdGoodsId, String thirdGoodsName, String gameOrderNo, String extData,
                         Callback<String> callback) {
        // The amount, currency and level are turned into text for RechargeControl: amount 5
        // becomes "5.0", the currency becomes its ISO 4217 code such as "USD", and level 7 becomes
        // "7". serverId is passed first, ahead of the amount.
        RechargeControl.startIabPay(activity, serverId, String.valueOf(amount), currency.getCurrencyCode(), sdkGameId,
                serverName, roleId, roleName, String.valueOf(roleLevel), gameProductId, gameProductName, gameProductDesc,
                thirdGoodsId, thirdGoodsName, gameOrderNo, extData, callback);
    }

    public void getProducts(Activity activity, ArrayList<String> skus, String skuType, Callback<HashMap<String, String>> callback) {
        RechargeControl.queryProductsBySku(activity, skus, skuType, callback);
    }

    public void reportServerSelect(Activity activity, String gameId, String serverId, String serverName, Callback<String> callback) {
        // Only the server is stored here, not a role, and the report goes out with the SELECT
        // type.
        DataCleaner.getInstance().setServerInfo(gameId, serverId, serverName);
        reportRole(activity, RoleReportType.SELECT, callback);
    }

    public void reportRoleEnter(Activity activity, String gameId, String serverId, String serverName,
                                String roleId, String roleName, int roleLevel, Callback<String> callback) {
        // The role is stored and its report is sent before the float ball, event-icon and VIP
        // calls run.
        reportRole(activity, RoleReportType.ENTER, gameId, serverId, serverName, roleId, roleName, roleLevel, callback);
        FloatBallControl.afterEnterGameRole();
        EventIconControl.fetchEventIconConfig(activity);
        RechargeControl.queryRoleVip(activity);
    }

    public void reportRoleCreate(Activity activity, String gameId, String serverId, String serverName,
                                 String roleId, String roleName, int roleLevel, Callback<String> callback) {
        reportRole(activity, RoleReportType.CREATE, gameId, serverId, serverName, roleId, roleName, roleLevel, callback);
    }

    public void reportRoleLevelUp(Activity activity, String gameId, String serverId, String serverName,
                                  String roleId, String roleName, int roleLevel, Callback<String> callback) {
        reportRole(activity, RoleReportType.LEVELUP, gameId, serverId, serverName, roleId, roleName, roleLevel, callback);
        FloatBallControl.afterLevelUpRole();
    }

    public void reportRoleCompleteNewbie(Activity activity, String gameId, String serverId, String serverName,
                                         String roleId, String roleName, int roleLevel, Callback<String> callback) {
        // This report and the two after it are each followed by a matching EventControl report.
        reportRole(activity, RoleReportType.COMPLETENEWBIE, gameId, serverId, serverName, roleId, roleName, roleLevel, callback);
        EventControl.reportCompleteNewbieTask(activity);
    }

    public void reportRoleCompleteAllDailyTask(Activity activity, String gameId, String serverId, String serverName,
                                               String roleId, String roleName, int roleLevel, Callback<String> callback) {
        reportRole(activity, RoleReportType.COMPLETEALLDAILYTASK, gameId, serverId, serverName, roleId, roleName, roleLevel, callback);
        EventControl.reportCompleteAllDailyTask(activity);
    }

    public void reportRoleJoinGameGuild(Activity activity, String gameId, String serverId, String serverName,
                                        String roleId, String roleName, int roleLevel, Callback<String> callback) {
        reportRole(activity, RoleReportType.JOINGAMEGUILD, gameId, serverId, serverName, roleId, roleName, roleLevel, callback);
        EventControl.reportJoinGameGuild(activity);
    }

    public void reportRoleQuit(Activity activity, String gameId, String serverId, String serverName,
                               String roleId, String roleName, int roleLevel, Callback<String> callback) {
        reportRole(activity, RoleReportType.QUIT, gameId, serverId, serverName, roleId, roleName, roleLevel, callback);
    }

    /**
     * Keeps the role as the current one, then sends its report.
     */
    private void reportRole(Context context, String reportType, String gameId, String serverId, String serverName,
                            String roleId, String roleName, int roleLevel, Callback<String> callback) {
        // Replaces any role stored by an earlier report, then sends.
        DataCleaner.getInstance().setRoleInfo(gameId, serverId, serverName, roleId, roleName, roleLevel);
        reportRole(context, reportType, callback);
    }

    private void reportRole(Context context, String reportType, Callback<String> callback) {
        // The request gets only the context and type; role and server details are not passed to it
        // directly.
        RequestManager.getInstance().send(new RoleReport.RoleReportRequest(context, reportType), callback);
    }

    public void openGooglePlayStore(Activity activity) {
        AppNavigator.openStorePage(activity);
    }

    public void openCustomerServicePage(Activity activity) {
        CustomerRedPointControl.showCustomerService(activity);
    }

    /**
     * Reports a game resource the CDN failed to serve to the CDN-log host.
     */
    public void cdnResourcesRequestFlowError(Activity activity, final String url, final String errorMsg) {
        // An anonymous request posted to the CDN-log host (which the base-URL property may
        // redirect) plus "report". It carries the common parameters, the failed url and the error
        // message; put leaves out an empty url or message.
        RequestManager.getInstance().send(new BaseEntity.Request(activity) {
            @Override
            public String getRequestUrl() {
                return IConfig.getCdnLogHost() + "report";
            }

            @Override
            public RequestParamsMap buildRequestParams() {
                RequestParamsMap params = super.buildRequestParams();
                params.put("url", url);
                params.put("error_msg", errorMsg);
                return params;
            }
        }, null);
    }

    /**
     * The SDK's dialogs answer the back key themselves; the game's own press is only logged.
     */
    public void onBackPressed(Activity activity) {
        BlackLog.showLogD(TAG, "onBackPressed");
    }

    public void exitGameDialogPopUp(Activity activity, ExitGameCallback callback) {
        ExitGameControl.showExitGameDialog(activity, callback);
    }

    public AppLaunchDataInfo getAppLaunchDataInfo(Activity activity) {
        return SdkConfig.getAppLaunchDataInfo();
    }

    public void gamDialogPopUp(Activity activity) {
        EventIconControl.showEventDialog(activity);
    }

    public void fiveStarPraiseDialogPopUp(Activity activity) {
        // A new AskDialog is built on every call.
        AskDialog.create(activity).fiveStarPraise().show();
    }

    public void onStart(Activity activity) {
        // Called with true here and with false in onStop, so each start has a matching stop
        // report.
        EventControl.reportOnlineOver90MinutesInDay(activity, true);
    }

    public void onResume(Activity activity) {
        Core.setGameActivity(activity);
        ActivityDialogManager.resumeDialogs(activity);
        FloatBallControl.onResume();
        AdsControl.onResume();
        AmazonApi.getInstance().onResume();
    }

    public void onPause(Activity activity) {
        ActivityDialogManager.pauseDialogs(activity);
        FloatBallControl.onPause();
        AdsControl.onPause();
    }

    public void onStop(Activity activity) {
        FloatBallControl.onStop();
        EventControl.reportOnlineOver90MinutesInDay(activity, false);
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        ActivityDialogManager.dismissDialogs(activity);
        AdsControl.destroyAds();
        GoogleApi.getInstance().unRegisterReceiver(activity);
        FloatBallControl.destroyFloatBall();
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        FloatBallControl.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to PermissionRequester alone.
        PermissionRequester.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        ActivityDialogManager.handleWindowFocusChanged(activity, hasFocus);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to all three handlers in turn, each receiving the raw codes.
        ActivityDialogManager.dispatchActivityResult(activity, requestCode, resultCode, data);
        GoogleApi.getInstance().onActivityResult(requestCode, resultCode, data);
        FloatBallControl.onActivityResult(activity, requestCode);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        // The same scheme handling as in onCreate, applied to an intent delivered to the running
        // activity.
        DynamicMessagingControl.handleNewIntent(activity, intent);
        WebLoginControl.handleSchemeIntent(activity, intent);
    }
}
