/*
 * Default SDK settings. The constructor passes to the IConfig setters the SDK config file name and
 * API host, local data protection and storage names, the file names for the persisted guest id,
 * account info, order data and logs, a domain list, the name exposed to web JavaScript, and
 * several service hosts.
 */
package com.welnemex.sdk.unlockgame;

import com.welnemex.sdk.frame.IConfig;

public class UnlockGameConfig extends IConfig {

    public UnlockGameConfig() {

        setSdkConfigName("unlockgame-sdkconfig"); // sdkConfig 文件名

        // A subclass can replace this host by calling setApiHost in its own constructor, as
        // AppGameConfig does.
        setApiHost("https://api.publisher.example/");

        setLocaldataProtectionKey("unlock_game_sdk");
        setExternalStorageDirectory("unlock");
        setSdkDirectoryName("com.unlock.sdk");
        setSdkGuestOpenIdFileName("unlock_sdk_guest_openid"); // 游客openId 持久化本地文件名称
        setSdkAccountInfoFileName("unlock_sdk_accountinfo"); // 用户信息数据持久化本地文件名称
        setSdkGoogleOrderFileName("unlock_sdk_googleorder"); // 谷歌用户支付订单信息数据持久化本地文件名称
        setSdkLogFileName("unlock_sdk_log"); // 日志文件名称
        addSdkDoMainList("api.publisher-backup.example", "api.publisher.example", "www.publisher-backup.example");
        setSdkWebJSInterfaceExposeName("vsdk");


        setCdnLogHost("https://cdnlog.publisher.example/");
        setGamHost("https://assistant.publisher.example/");
        setFeedbackHost("https://feedback.publisher.example/");
        setBulletinHost("https://assistant.publisher.example/");
        setWebLoginUrl("https://cdn.publisher.example/html/sdklogin.html");
    }
}
