/*
 * Stand-in for the com.black.tools helper library, which no registry serves: a small working
 * replacement with only the members the project calls.
 */
package com.black.tools.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Log that is always on, and toasts for the player, shown on the main thread. */
public class CustomLog {
    private static final String TAG = "CustomLog";

    public static void showLogI(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void showLogE(String msg) { Log.e(TAG, String.valueOf(msg)); }

    public static void showLogI(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void showLogW(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

    public static void showLogE(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void Toast(Context context, int resId) {
        Toast(context, context.getString(resId), false);
    }

    public static void Toast(Context context, int resId, boolean longDuration) {
        Toast(context, context.getString(resId), longDuration);
    }

    public static void Toast(Context context, String msg) {
        Toast(context, msg, false);
    }

    public static void Toast(final Context context, final String msg, final boolean longDuration) {
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(context, msg, longDuration ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
