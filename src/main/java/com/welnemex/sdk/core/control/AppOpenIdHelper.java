/*
 * Gives out the two guest open ids, each read from a properties file in the app's storage through
 * LoginRecorder and made and saved on first request. getAppOpenId and getDeviceOpenId are
 * synchronized, so two threads asking at once cannot each make and save a different id.
 * updateAppOpenId overwrites the app id, and check tests for it with or without making one.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.welnemex.sdk.frame.IConfig;

import java.util.Properties;
import java.util.UUID;

/**
 * The guest open ids, made once and kept in the app's storage in the file IConfig names: the
 * device open id (from the device's id) and the app open id (new for this install, replaced after
 * an account import).
 */
public class AppOpenIdHelper {
    private static final String KEY_APP_OPEN_ID = "app_open_id";
    private static final String KEY_DEVICE_OPEN_ID = "device_open_id";

    private static Properties load(Context context) {
        return LoginRecorder.load(context, IConfig.getSdkGuestOpenIdFileName());
    }

    private static boolean save(Context context, String key, String value) {
        return LoginRecorder.put(context, IConfig.getSdkGuestOpenIdFileName(), key, value);
    }

    public static synchronized String getAppOpenId(Context context) {
        String appOpenId = load(context).getProperty(KEY_APP_OPEN_ID);
        // An empty stored value counts as missing, so a new random UUID takes its place. If the
        // save fails the new id is still returned, and a later call makes another one.
        if (TextUtils.isEmpty(appOpenId)) {
            appOpenId = UUID.randomUUID().toString();
            save(context, KEY_APP_OPEN_ID, appOpenId);
        }
        return appOpenId;
    }

    public static synchronized String getDeviceOpenId(Context context) {
        String deviceOpenId = load(context).getProperty(KEY_DEVICE_OPEN_ID);
        if (TextUtils.isEmpty(deviceOpenId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // When the device gives no id (null or empty), a random UUID is used instead. Either
            // way the value is stored, so later calls return the stored one and do not read the
            // device id again.
            deviceOpenId = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
            save(context, KEY_DEVICE_OPEN_ID, deviceOpenId);
        }
        return deviceOpenId;
    }

    /**
     * Replaces the app open id with the one the server gave the imported account.
     */
    public static boolean updateAppOpenId(Context context, String appOpenId) {
        // An empty id is refused without writing, so this method never clears the stored id.
        if (TextUtils.isEmpty(appOpenId)) {
            return false;
        }
        return save(context, KEY_APP_OPEN_ID, appOpenId);
    }

    /**
     * Whether the app open id can be had; with create, one is made when there is none.
     */
    public static boolean check(Activity activity, boolean create) {
        // Without create this only reads the file, so on a fresh install it returns false and
        // writes nothing.
        String appOpenId = create ? getAppOpenId(activity) : load(activity).getProperty(KEY_APP_OPEN_ID);
        return !TextUtils.isEmpty(appOpenId);
    }
}
