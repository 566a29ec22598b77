/*
 * Global static state with no locking: the channel read through GameConfig, the countries and
 * bind-gift settings, the exit-dialog link, the translation settings and the launch jump.
 * MARKET_CHANNEL is read once when the class loads and again by load, and the value from load
 * replaces the earlier one.
 */
package com.welnemex.sdk.core.config;

import com.welnemex.sdk.frame.info.AppLaunchDataInfo;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * The SDK's run-time settings and the state the server hands out, kept for the SDK's parts to read.
 */
public class SdkConfig {

    /**
     * 支付渠道: "google" | "amazon" | "onestore" | "web" (manifest meta-data SDK_MARKET_CHANNEL_CONTROL)
     */
    public static String MARKET_CHANNEL = GameConfig.getMarketChannelControl();

    /**
     * 绑定手机时可选的国家/地区 (CountryCodes 的键), 第一个为默认
     */
    public static String[] supportedCountries = {"TW", "HK", "MO", "JP", "KR", "US"};

    /**
     * 退出弹窗的跳转链接
     */
    public static String jumpLink = "";

    /**
     * 翻译接口地址与订阅 key (TranslateControl)
     */
    public static String translateApiUrl = "";
    public static String translateSubscriptionKey = "";

    /**
     * 绑定赠送: 状态 (0 未领取, 2 已领取) 与给予游戏的奖励码
     */
    public static int bindPhoneGiftState = 0;
    public static int bindMailGiftState = 0;
    public static int bindUidGiftState = 0;
    public static String bindPhoneGiftCode = null;
    public static String bindMailGiftCode = null;
    public static String bindUidGiftCode = null;

    private static boolean firstLogin = false;
    /**
     * Null until handleJump runs; each call replaces the value, so only the latest jump is kept.
     */
    private static AppLaunchDataInfo appLaunchDataInfo = null;

    /**
     * Re-reads the manifest settings; runs after GameConfig.load.
     */
    public static void load() {
        // The class-load read may have happened before GameConfig had its values, and this call
        // replaces that value.
        MARKET_CHANNEL = GameConfig.getMarketChannelControl();
    }

    public static void setFirstLogin(boolean isFirstLogin) {
        firstLogin = isFirstLogin;
    }

    /**
     * Keeps the jump the app was launched with, for the game to read through the facade.
     */
    public static void handleJump(String jumpLoadingDesc, String jumpType, String jumpValue, String jumpDetails) {
        // A new object on every call, with all four values stored as given, nulls included.
        appLaunchDataInfo = new AppLaunchDataInfo(jumpLoadingDesc, jumpType, jumpValue, jumpDetails);
    }

    /**
     * The launch jump data, or null when there is none.
     */
    public static AppLaunchDataInfo getAppLaunchDataInfo() {
        return appLaunchDataInfo;
    }
}
