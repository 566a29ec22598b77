/*
 * Stand-in for the com.black.tools helper library, which no registry serves: a small working
 * replacement with only the members the project calls.
 */
package com.black.tools.log;

import android.content.Context;
import android.util.Log;

/** Debug log through android.util.Log, under a default tag when none is given. */
public class BlackLog {
    private static final String TAG = "BlackLog";

    public static void showLogD(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void showLogI(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void showLogW(String msg) { Log.w(TAG, String.valueOf(msg)); }

    public static void showLogE(String msg) { Log.e(TAG, String.valueOf(msg)); }

    public static void showLogD(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void showLogI(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void showLogV(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }

    public static void showLogW(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

    public static void showLogE(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void showLogI(String tag, Object msg) { Log.i(tag, String.valueOf(msg)); }

    public static void showLogI(String tag, String msg, Object extra) { Log.i(tag, msg + extra); }

    public static void showLogE(String tag, String msg, Object extra) { Log.e(tag, msg + extra); }

    /** A debug toast; long when asked. */
    public static void Toast(Context context, String msg, boolean longDuration) {
        CustomLog.Toast(context, msg, longDuration);
    }
}
