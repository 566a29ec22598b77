/*
 * Per-platform flags for login through a web page, all off until set; unlike LoginPlatform there
 * is no guest entry.
 */
package com.welnemex.sdk.core.config.login;

/**
 * 网页登录开关: server answer first, manifest settings otherwise (LoginControl.fetchLoginTypeSwitch).
 */
public class LoginWebControl {
    public static boolean FACEBOOK = false;
    public static boolean GOOGLE = false;
    public static boolean TWITTER = false;
    public static boolean NAVER = false;
    public static boolean WECHAT = false;
    public static boolean AMAZON = false;
}
