/*
 * Keeps key-value records in properties files under the app's files directory; load reads a whole
 * file and put rewrites it whole. Login records map an account to JSON text holding the Base64
 * password and the time, and syncRecord copies those that AccountStore lacks into it. Order notes
 * are keyed by channel and SDK order id joined by a colon, and getIabOrderInfo strips the channel
 * prefix on the way back. load and put are synchronized on the class, so one put's
 * read-modify-write cannot interleave with another's.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Base64;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.db.AccountStore;
import com.welnemex.sdk.frame.IConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Records kept in files of the app's storage, apart from the database: the login records
 * (account, password in Base64, time; the file IConfig names for account info) and the notes on
 * store orders, per channel (the file IConfig names for orders; key "channel:sdkOrderId").
 */
public class LoginRecorder {
    private static final String TAG = "LoginRecorder";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TIME = "time";

    /**
     * The records of a file in the app's storage (none when it is missing); AppOpenIdHelper keeps
     * its ids the same way.
     */
    static synchronized Properties load(Context context, String fileName) {
        Properties properties = new Properties();
        File file = new File(context.getFilesDir(), fileName);
        // A missing file gives empty properties. A read error is logged, and the properties are
        // returned as they stand.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                BlackLog.showLogE(TAG, "load " + fileName + " -> " + e.toString());
            }
        }
        return properties;
    }

    /**
     * Writes one record into the file; false when the file could not be written.
     */
    static synchronized boolean put(Context context, String fileName, String key, String value) {
        // The whole file is loaded, one key is changed and all keys are written back, so the other
        // records survive. Both methods lock the class, so two puts cannot lose each other's key.
        Properties properties = load(context, fileName);
        properties.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            properties.store(out, null);
            return true;
        } catch (IOException e) {
            BlackLog.showLogE(TAG, "save " + fileName + " -> " + e.toString());
            return false;
        }
    }

    public static void saveRecord(Context context, String account, String password, String time) {
        try {
            JSONObject record = new JSONObject();
            // getBytes uses the platform charset, which is UTF-8 on Android. The resulting Base64
            // text is what AccountStore later stores as the password.
            record.put(KEY_PASSWORD, Base64.encode(password.getBytes()));
            record.put(KEY_TIME, time);
            // The account is the key, so saving again for the same account replaces its earlier
            // record.
            put(context, IConfig.getSdkAccountInfoFileName(), account, record.toString());
        } catch (JSONException e) {
            BlackLog.showLogE(TAG, "saveRecord -> " + e.toString());
        }
    }

    public static boolean hasRecord(Context context, String account) {
        return load(context, IConfig.getSdkAccountInfoFileName()).containsKey(account);
    }

    /**
     * Puts the recorded logins that the account database lacks into it (only the given account,
     * or all when it is empty).
     */
    public static void syncRecord(Context context, String account) {
        Properties records = load(context, IConfig.getSdkAccountInfoFileName());
        AccountStore store = new AccountStore(context);
        for (String name : records.stringPropertyNames()) {
            // An empty account means every record. Accounts already in the database are skipped,
            // so their password and time there are never overwritten from the file.
            if ((TextUtils.isEmpty(account) || account.equals(name)) && !store.exists(name)) {
                try {
                    JSONObject record = new JSONObject(records.getProperty(name));
                    // A record without a time gets "0", matching AccountStore.queryTime's default.
                    // One without a password gets the empty string that optString returns.
                    store.insert(name, record.optString(KEY_PASSWORD), record.optString(KEY_TIME, "0"));
                } catch (JSONException e) {
                    BlackLog.showLogE(TAG, "syncRecord -> " + e.toString());
                }
            }
        }
    }

    public static void saveOrderContent(Context context, String sdkOrderId, String content, String channel) {
        // Example: channel "c1" and order "42" are stored under the key "c1:42". The same order id
        // in another channel gets its own key.
        put(context, IConfig.getSdkGoogleOrderFileName(), channel + ":" + sdkOrderId, content);
    }

    public static void savePendingOrder(Context context, String sdkOrderId, String content, String channel) {
        // Pending orders use the same file and keys as saved order content, so saving either
        // replaces the other for the same channel and order.
        saveOrderContent(context, sdkOrderId, content, channel);
    }

    /**
     * The order notes of a channel, by SDK order id.
     */
    public static HashMap<String, String> getIabOrderInfo(Context context, String channel) {
        HashMap<String, String> orders = new HashMap<>();
        Properties properties = load(context, IConfig.getSdkGoogleOrderFileName());
        // The colon is part of the prefix, so channel "a" does not pick up keys of channel "ab".
        // Example: key "c1:42" gives the entry 42 mapped to its content.
        String prefix = channel + ":";
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                orders.put(key.substring(prefix.length()), properties.getProperty(key));
            }
        }
        return orders;
    }
}
