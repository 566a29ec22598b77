/*
 * Static on/off flags, one per login method, all false until set; they are global and read without
 * locking.
 */
package com.welnemex.sdk.core.config.login;

/**
 * 登录方式开关: server answer first, manifest settings otherwise (LoginControl.fetchLoginTypeSwitch).
 */
public class LoginPlatform {
    public static boolean GUEST = false;
    public static boolean FACEBOOK = false;
    public static boolean GOOGLE = false;
    public static boolean TWITTER = false;
    public static boolean NAVER = false;
    public static boolean WECHAT = false;
    public static boolean AMAZON = false;
}
