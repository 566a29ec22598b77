/*
 * Static checks of typed input against precompiled regular expressions, plus joining a URL with a
 * query suffix. Each check turns down null or empty text before matching. The alias methods only
 * delegate, so a change to a pattern or to joinUrl reaches every name at once.
 */
package com.welnemex.sdk.core.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of what the user types (mail, phone, password, user id) and of URLs, and the joining
 * of a URL with its parameter string. Several callers name the same check differently; each
 * name is kept and answers the same.
 */
public class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    // 手机号码, 不含区号
    private static final Pattern PHONE = Pattern.compile("^[0-9]{5,15}$");
    // 6-20 位, 可见的 ASCII 字符 (不含空格)
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");
    /**
     * Only http or https, in any letter case, followed by at least one character and no whitespace
     * anywhere after the scheme.
     */
    private static final Pattern URL = Pattern.compile("^https?://\\S+$", Pattern.CASE_INSENSITIVE);

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    public static boolean checkEmail(String email) {
        return isEmail(email);
    }

    public static boolean isValidEmail(String email) {
        return isEmail(email);
    }

    /**
     * An account that is not a mail address is a user id (the login requests are chosen so).
     */
    public static boolean isUid(String account) {
        // Null or empty text is not an email, so it counts as a user id here.
        return !isEmail(account);
    }

    public static boolean checkPhone(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    public static boolean checkPassword(String password) {
        return !TextUtils.isEmpty(password) && PASSWORD.matcher(password).matches();
    }

    public static boolean isValidPassword(String password) {
        return checkPassword(password);
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && URL.matcher(url).matches();
    }

    public static boolean isUrl(String url) {
        return isValidUrl(url);
    }

    /**
     * The URL with its parameter string after "?" or "&" (none added when the URL already ends
     * with one). An empty URL or an empty suffix gives the URL as it is.
     */
    public static String joinUrl(String url, String suffix) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(suffix)) {
            return url;
        }
        // A URL ending in "?" or "&" gets the suffix directly. Otherwise the separator is "&" when
        // a "?" is already present: "a?x=1" with "y=2" gives "a?x=1&y=2", and "a" gives "a?y=2".
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + suffix;
        }
        return url + (url.contains("?") ? "&" : "?") + suffix;
    }

    public static String buildUrl(String url, String suffix) {
        return joinUrl(url, suffix);
    }

    public static String buildPayUrl(String url, String suffix) {
        return joinUrl(url, suffix);
    }
}
