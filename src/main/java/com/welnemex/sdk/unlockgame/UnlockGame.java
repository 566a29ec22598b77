package com.welnemex.sdk.unlockgame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.AppLaunchDataInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

/**
 * The SDK's facade: every call the game makes, each handed to the part of the SDK that does its job.
 */
public class UnlockGame implements ISDK {
    private static final UnlockGame INSTANCE = new UnlockGame();

    private UnlockGame() {
    }

    public static UnlockGame getInstance() {
        return INSTANCE;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        GameConfig.load(activity);
        Core.setGameActivity(activity);
    }

    public void splashPopUp(Activity activity, long minShowTime, SplashListener listener) {
    }

    public void splashRecoUp(Activity activity) {
    }

    public void login(Activity activity, Callback<String> callback) {
    }

    public void payInApp(Activity activity, double amount, Currency currency, String sdkGameId,
                         String serverId, String serverName, String roleId, String roleName, int roleLevel,
                         String gameProductId, String gameProductName, String gameProductDesc,
                         String thirdGoodsId, String thirdGoodsName, String gameOrderNo, String extData,
                         Callback<String> callback) {
    }

    public void getProducts(Activity activity, ArrayList<String> skus, String skuType, Callback<HashMap<String, String>> callback) {
    }

    public void reportServerSelect(Activity activity, String gameId, String serverId, String serverName, Callback<String> callback) {
    }

    public void reportRoleEnter(Activity activity, String gameId, String serverId, String serverName,
                                String roleId, String roleName, int roleLevel, Callback<String> callback) {
    }

    public void reportRoleCreate(Activity activity, String gameId, String serverId, String serverName,
                                 String roleId, String roleName, int roleLevel, Callback<String> callback) {
    }

    public void reportRoleLevelUp(Activity activity, String gameId, String serverId, String serverName,
                                  String roleId, String roleName, int roleLevel, Callback<String> callback) {
    }

    public void reportRoleCompleteNewbie(Activity activity, String gameId, String serverId, String serverName,
                                         String roleId, String roleName, int roleLevel, Callback<String> callback) {
    }

    public void reportRoleCompleteAllDailyTask(Activity activity, String gameId, String serverId, String serverName,
                                               String roleId, String roleName, int roleLevel, Callback<String> callback) {
    }

    public void reportRoleJoinGameGuild(Activity activity, String gameId, String serverId, String serverName,
                                        String roleId, String roleName, int roleLevel, Callback<String> callback) {
    }

    public void reportRoleQuit(Activity activity, String gameId, String serverId, String serverName,
                               String roleId, String roleName, int roleLevel, Callback<String> callback) {
    }

    public void openGooglePlayStore(Activity activity) {
    }

    public void openCustomerServicePage(Activity activity) {
    }

    public void cdnResourcesRequestFlowError(Activity activity, String url, String errorMsg) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void exitGameDialogPopUp(Activity activity, ExitGameCallback callback) {
    }

    public AppLaunchDataInfo getAppLaunchDataInfo(Activity activity) {
        return null;
    }

    public void gamDialogPopUp(Activity activity) {
    }

    public void fiveStarPraiseDialogPopUp(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }
}
