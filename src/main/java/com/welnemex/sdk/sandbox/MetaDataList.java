/*
 * Builds a fixed, ordered list of manifest meta-data key names, each wrapped in a MetaData whose
 * value is left null. The list lives in a static field, so every new instance replaces the list
 * that all instances return from getList. The context argument is not read.
 */
package com.welnemex.sdk.sandbox;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MetaDataList {
    /**
     * Null until the first instance is built; each constructor call assigns a fresh list here.
     */
    private static List<MetaData> metaDataItems;
    /**
     * Pairs a key name with an optional value; setValue returns the same object, so a value can be
     * chained onto construction.
     */
    public static class MetaData {
        String name;
        String value;
        public MetaData(String name){
            this.name = name;
        }
        public MetaData setValue(String value){
            this.value = value;
            return this;
        }
    }

    /**
     * Keys are appended in the order written here, so list positions follow this sequence.
     */
    public MetaDataList(Context context){
        metaDataItems = new ArrayList<>();

        // One variable is reused; each new MetaData is added to the list before the variable is
        // reassigned, so no entry is lost.
        MetaData metaData;

        // Application identifiers and the keys named with a CONTROL suffix come first.
        metaData = new MetaData("SDK_APP_ID");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_GAME_ID");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_GAME_CLIENT_SECRET");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_USER_SERVICE_TERM");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_GOOGLE_COMMEND_CONTROL");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_MODULE_MULTIDEX_CONTROL");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_APP_GUEST_TERM_POPUP_CONTROL");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_FIRST_AUTO_LOGIN_GUEST_CONTROL");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_MARKET_CHANNEL_CONTROL");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_SPLASH_PERMISSIONS_TIP_CONTROL");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_PHONE_CODE_AREA_CONTROL");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_GAM_REWARD_GIVE_TYPE_CONTROL");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_BIND_REWARD_GIVE_TYPE_CONTROL");
        metaDataItems.add(metaData);

        // One switch key for each LoginType value except ACCOUNT and UID.
        metaData = new MetaData("SDK_LOGIN_TYPE_SWITCH_GUEST");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_LOGIN_TYPE_SWITCH_FACEBOOK");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_LOGIN_TYPE_SWITCH_GOOGLE");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_LOGIN_TYPE_SWITCH_TWITTER");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_LOGIN_TYPE_SWITCH_NAVER");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_LOGIN_TYPE_SWITCH_WECHAT");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_LOGIN_TYPE_SWITCH_AMAZON");
        metaDataItems.add(metaData);

        // Web-login keys cover the same social types as the switches above, leaving out guest.
        metaData = new MetaData("SDK_LOGIN_FACEBOOK_WEB_CONTROL");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_LOGIN_GOOGLE_WEB_CONTROL");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_LOGIN_TWITTER_WEB_CONTROL");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_LOGIN_NAVER_WEB_CONTROL");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_LOGIN_WECHAT_WEB_CONTROL");
        metaDataItems.add(metaData);
        metaData = new MetaData("SDK_LOGIN_AMAZON_WEB_CONTROL");
        metaDataItems.add(metaData);

        // From here on the keys hold tokens, ids, secrets and URLs for outside services, grouped
        // by service.
        metaData = new MetaData("ADJUST_APPTOKEN");
        metaDataItems.add(metaData);
        metaData = new MetaData("ADJUST_APPSECRET");
        metaDataItems.add(metaData);
        metaData = new MetaData("com.google.android.gms.version");
        metaDataItems.add(metaData);
        metaData = new MetaData("GOOGLE_CLIENT_ID");
        metaDataItems.add(metaData);
        metaData = new MetaData("GOOGLE_DEV_URL");
        metaDataItems.add(metaData);

        metaData = new MetaData("FIREBASE_APIKEY");
        metaDataItems.add(metaData);
        metaData = new MetaData("FIREBASE_APPLICATIONID");
        metaDataItems.add(metaData);
        metaData = new MetaData("FIREBASE_DATABASEURL");
        metaDataItems.add(metaData);
        metaData = new MetaData("FIREBASE_GCMSENDERID");
        metaDataItems.add(metaData);
        metaData = new MetaData("FIREBASE_PROJECTID");
        metaDataItems.add(metaData);
        metaData = new MetaData("FIREBASE_STORAGEBUCKET");
        metaDataItems.add(metaData);
        metaData = new MetaData("FIREBASE_FABRIC_CRASHLYTICS_BUILD_ID");
        metaDataItems.add(metaData);

        metaData = new MetaData("com.facebook.sdk.ApplicationId");
        metaDataItems.add(metaData);
        metaData = new MetaData("FACEBOOK_PAGE_URL");
        metaDataItems.add(metaData);
        metaData = new MetaData("TWITTER_CONSUMER_KEY");
        metaDataItems.add(metaData);
        metaData = new MetaData("TWITTER_CONSUMER_SECRET");
        metaDataItems.add(metaData);
        metaData = new MetaData("NAVER_CLIENT_ID");
        metaDataItems.add(metaData);
        metaData = new MetaData("NAVER_CLIENT_SECRET");
        metaDataItems.add(metaData);

        metaData = new MetaData("ONESTORE_LICENSE_KEY");
        metaDataItems.add(metaData);

        metaData = new MetaData("UNITYADS_GAMEID");
        metaDataItems.add(metaData);
        metaData = new MetaData("VUNGLE_APPID");
        metaDataItems.add(metaData);
        metaData = new MetaData("GOOGLE_ADMOB_APPID");
        metaDataItems.add(metaData);

        metaData = new MetaData("AmazonAPIKey");
        metaDataItems.add(metaData);
        metaData = new MetaData("WECHAT_APPID");
        metaDataItems.add(metaData);
    }

    /**
     * Returns the shared static list itself, not a copy, so a caller's edits are seen through
     * every instance; it reflects the most recently constructed instance.
     */
    public List<MetaData> getList() {
        return metaDataItems;
    }

}
