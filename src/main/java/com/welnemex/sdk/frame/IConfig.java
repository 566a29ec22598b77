/*
 * Holds the SDK's process-wide settings in static fields. A config subclass fills them through the
 * instance setters, normally in its constructor, and the rest of the SDK reads them through the
 * static getters without needing an instance. Because every field is static, all instances share
 * one set of values and the last setter call wins; a getter read before its setter returns null.
 * The host getters and the web-login URL pass through local(), which reads the base-URL system
 * property on every call, so setting or clearing it takes effect at the next read.
 */
package com.welnemex.sdk.frame;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's fixed settings: hosts and file names. A subclass (UnlockGameConfig, then the game's
 * own) sets them in its constructor; the SDK reads them through the static getters.
 * <p>
 * The JVM system property {@value #BASE_URL_PROPERTY}, when set to a base URL such as
 * http://127.0.0.1:8080/, points every host read here (API host, GAM, bulletin, feedback and
 * CDN-log hosts, web-login URL) at that base, keeping each URL's path.
 */
public class IConfig {
    /**
     * Read with System.getProperty at each local() call and never cached, so it can be set or
     * cleared while the app runs.
     */
    public static final String BASE_URL_PROPERTY = "sdk.base.url";

    private static String sdkConfigName;
    private static String apiHost;
    private static String localdataProtectionKey;
    private static String externalStorageDirectory;
    private static String sdkDirectoryName;
    private static String sdkGuestOpenIdFileName;
    private static String sdkAccountInfoFileName;
    private static String sdkGoogleOrderFileName;
    private static String sdkLogFileName;
    private static final List<String> sdkDoMainList = new ArrayList<>();
    private static String sdkWebJSInterfaceExposeName;
    private static String cdnLogHost;
    private static String gamHost;
    private static String feedbackHost;
    private static String bulletinHost;
    private static String webLoginUrl;
    private static boolean qualificationSafetyControl;

    /**
     * The URL as the code names it, or, with the setting, the same path on the local base URL.
     */
    public static String local(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        // With no property, an empty one or a null url, the url is returned untouched; every
        // getter therefore behaves as plain storage while the property is unset.
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String rest = url.substring(url.indexOf(uri.getAuthority()) + uri.getAuthority().length());
        // Trailing slashes of the base are stripped before the rest is appended, so a base ending
        // in one or more slashes plus /a/b?x=1 joins with a single slash; a url with nothing after
        // its authority gets just "/".
        return base.replaceAll("/+$", "") + (rest.isEmpty() ? "/" : rest);
    }

    /**
     * These instance setters write the shared static fields, so a subclass can configure the SDK
     * through this in its constructor; each call replaces the earlier value.
     */
    public void setSdkConfigName(String name) {
        sdkConfigName = name;
    }

    public void setApiHost(String host) {
        apiHost = host;
    }

    public void setLocaldataProtectionKey(String key) {
        localdataProtectionKey = key;
    }

    public void setExternalStorageDirectory(String directory) {
        externalStorageDirectory = directory;
    }

    public void setSdkDirectoryName(String name) {
        sdkDirectoryName = name;
    }

    public void setSdkGuestOpenIdFileName(String name) {
        sdkGuestOpenIdFileName = name;
    }

    public void setSdkAccountInfoFileName(String name) {
        sdkAccountInfoFileName = name;
    }

    public void setSdkGoogleOrderFileName(String name) {
        sdkGoogleOrderFileName = name;
    }

    public void setSdkLogFileName(String name) {
        sdkLogFileName = name;
    }

    /**
     * Adds each domain once, in first-seen order; a domain already present (by equals) is skipped,
     * so repeated calls with the same domains never grow the list.
     */
    public void addSdkDoMainList(String... domains) {
        for (String domain : domains) {
            if (!sdkDoMainList.contains(domain)) {
                sdkDoMainList.add(domain);
            }
        }
    }

    public void setSdkWebJSInterfaceExposeName(String name) {
        sdkWebJSInterfaceExposeName = name;
    }

    public void setCdnLogHost(String host) {
        cdnLogHost = host;
    }

    public void setGamHost(String host) {
        gamHost = host;
    }

    public void setFeedbackHost(String host) {
        feedbackHost = host;
    }

    public void setBulletinHost(String host) {
        bulletinHost = host;
    }

    public void setWebLoginUrl(String url) {
        webLoginUrl = url;
    }

    public static String getSdkConfigName() {
        return sdkConfigName;
    }

    /**
     * Passed through local(), like the other host getters below; the file and directory names are
     * returned exactly as set.
     */
    public static String getApiHost() {
        return local(apiHost);
    }

    public static String getSdkDirectoryName() {
        return sdkDirectoryName;
    }

    public static String getSdkGuestOpenIdFileName() {
        return sdkGuestOpenIdFileName;
    }

    public static String getSdkAccountInfoFileName() {
        return sdkAccountInfoFileName;
    }

    public static String getSdkGoogleOrderFileName() {
        return sdkGoogleOrderFileName;
    }

    public static String getSdkWebJSInterfaceExposeName() {
        return sdkWebJSInterfaceExposeName;
    }

    public static String getCdnLogHost() {
        return local(cdnLogHost);
    }

    public static String getGamHost() {
        return local(gamHost);
    }

    public static String getFeedbackHost() {
        return local(feedbackHost);
    }

    public static String getBulletinHost() {
        return local(bulletinHost);
    }

    /**
     * The web-login page for a login type; the caller appends "&tag=...".
     */
    public static String getWebLoginUrl(String loginType, String gameId) {
        // Both parameters are percent-encoded with Uri.encode and "?" is always appended after the
        // possibly redirected base, so type guest and game id 12 give ...?type=guest&game_id=12,
        // after which the caller's &tag follows.
        return local(webLoginUrl) + "?type=" + Uri.encode(loginType) + "&game_id=" + Uri.encode(gameId);
    }

    /**
     * Returns the field as it stands, which is false unless something assigns it.
     */
    public static boolean getQualificationSafetyControl() {
        return qualificationSafetyControl;
    }
}
