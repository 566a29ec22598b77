/*
 * Reads the game's SDK settings from the application's manifest meta-data into one static Bundle
 * and answers typed lookups from it. load(Context) replaces the bundle, and every getter goes
 * through getString, which turns any stored value into text; the boolean getters then parse that
 * text. Before load, or for a name the manifest lacks, string getters return "" and boolean
 * getters false, so callers never see null.
 */
package com.welnemex.sdk.frame.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's SDK settings, read from the manifest's meta-data (the names in sandbox/MetaDataList).
 * load(Context) runs first at start-up; until then every getter answers as if the name were missing.
 */
public class GameConfig {
    /**
     * Starts empty rather than null so the getters work before load; load replaces it as a whole
     * instead of merging.
     */
    private static Bundle metaData = new Bundle();

    public static void load(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data keeps the previous bundle instead of setting it to
            // null.
            if (info.metaData != null) {
                metaData = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is only printed; earlier values stay.
            e.printStackTrace();
        }
    }

    /**
     * A numeric or boolean value comes out of the manifest as an Integer or a Boolean, so each
     * value is read as its text. A missing name reads as "".
     */
    public static String getString(String name) {
        Object value = metaData.get(name);
        // An integer meta-data value 12345 reads as "12345", and a boolean as "true" or "false".
        return value == null ? "" : String.valueOf(value);
    }

    public static boolean getBoolean(String name) {
        // Boolean.parseBoolean accepts only "true", ignoring case, so "" (a missing name), "1" and
        // "yes" all give false.
        return Boolean.parseBoolean(getString(name));
    }

    /**
     * These three feed every request as app_id, game_id and the signing secret; a missing one
     * reads as "", which request building then leaves out.
     */
    public static String getAppId() {
        return getString("SDK_APP_ID");
    }

    public static String getGameId() {
        return getString("SDK_GAME_ID");
    }

    public static String getGameClientSecret() {
        return getString("SDK_GAME_CLIENT_SECRET");
    }

    public static String getMarketChannelControl() {
        return getString("SDK_MARKET_CHANNEL_CONTROL");
    }

    public static String getBindRewardGiveTypeControl() {
        return getString("SDK_BIND_REWARD_GIVE_TYPE_CONTROL");
    }

    public static String getGamRewardGiveTypeControl() {
        return getString("SDK_GAM_REWARD_GIVE_TYPE_CONTROL");
    }

    /**
     * Each boolean switch is true only when the manifest value reads as true.
     */
    public static boolean getAppGuestTermPopupControl() {
        return getBoolean("SDK_APP_GUEST_TERM_POPUP_CONTROL");
    }

    public static boolean getFirstAutoLoginGuestControl() {
        return getBoolean("SDK_FIRST_AUTO_LOGIN_GUEST_CONTROL");
    }

    public static boolean getLoginTypeSwitchGuest() {
        return getBoolean("SDK_LOGIN_TYPE_SWITCH_GUEST");
    }

    public static boolean getLoginTypeSwitchFacebook() {
        return getBoolean("SDK_LOGIN_TYPE_SWITCH_FACEBOOK");
    }

    public static boolean getLoginTypeSwitchGoogle() {
        return getBoolean("SDK_LOGIN_TYPE_SWITCH_GOOGLE");
    }

    public static boolean getLoginTypeSwitchTwitter() {
        return getBoolean("SDK_LOGIN_TYPE_SWITCH_TWITTER");
    }

    public static boolean getLoginTypeSwitchNaver() {
        return getBoolean("SDK_LOGIN_TYPE_SWITCH_NAVER");
    }

    public static boolean getLoginTypeSwitchWechat() {
        return getBoolean("SDK_LOGIN_TYPE_SWITCH_WECHAT");
    }

    public static boolean getLoginTypeSwitchAmazon() {
        return getBoolean("SDK_LOGIN_TYPE_SWITCH_AMAZON");
    }

    public static boolean getLoginFacebookWebControl() {
        return getBoolean("SDK_LOGIN_FACEBOOK_WEB_CONTROL");
    }

    public static boolean getLoginGoogleWebControl() {
        return getBoolean("SDK_LOGIN_GOOGLE_WEB_CONTROL");
    }

    public static boolean getLoginTwitterWebControl() {
        return getBoolean("SDK_LOGIN_TWITTER_WEB_CONTROL");
    }

    public static boolean getLoginNaverWebControl() {
        return getBoolean("SDK_LOGIN_NAVER_WEB_CONTROL");
    }

    public static boolean getLoginWechatWebControl() {
        return getBoolean("SDK_LOGIN_WECHAT_WEB_CONTROL");
    }

    public static boolean getLoginAmazonWebControl() {
        return getBoolean("SDK_LOGIN_AMAZON_WEB_CONTROL");
    }

    public static String getOneStoreLicenseKey() {
        return getString("ONESTORE_LICENSE_KEY");
    }

    public static String getNaverClientId() {
        return getString("NAVER_CLIENT_ID");
    }

    public static String getNaverClientSecret() {
        return getString("NAVER_CLIENT_SECRET");
    }

    public static String getGoogleClientId() {
        return getString("GOOGLE_CLIENT_ID");
    }

    public static String getWechatAppId() {
        return getString("WECHAT_APPID");
    }

    public static String getAmazonApiKey() {
        // This key is matched exactly as spelled, case included, unlike the upper-case names
        // above.
        return getString("AmazonAPIKey");
    }
}
