/*
 * Shows a snackbar over the caller's screen from a see-through plugin activity. launch puts the
 * text and a line count into a BIntent and starts the activity through ProxyManager. When the
 * window gains focus, the extras are read back and handed to SnackbarHelper. The theme is always
 * forced to the translucent fullscreen style.
 */
package com.welnemex.sdk.core.component.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.util.SnackbarHelper;
import com.welnemex.sdk.frame.proxy.BasePluginActivity;
import com.welnemex.sdk.frame.proxy.ProxyManager;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

import java.util.List;

/**
 * Snackbar 透明Activity
 */
public class SnackbarPluginActivity extends BasePluginActivity
{
    private static final String TAG = SnackbarPluginActivity.class.getSimpleName();
    public static final String PARAMETERS = "parameters";
    public static final String MAX_LINES = "max_lines";

    public static void launch(Activity context, StringBuilder parameters, List<String> usingServer) {
        BIntent intent = new BIntent(context , SnackbarPluginActivity.class);
        intent.putExtra(PARAMETERS, parameters.toString());
        // 每两项占一行，再加一行
        int maxLines = (usingServer.size() + 1) / 2 + 1;
        intent.putExtra(MAX_LINES, maxLines);
        ProxyManager.getInstance().startPluginActivity(context , intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The window can gain focus many times, and the snackbar is shown again on each gain.
        // Losing focus does nothing.
        if (!hasFocus) {
            return;
        }
        Intent intent = that.getIntent();
        Bundle bundle = intent.getExtras();
        String parameters = bundle.getString(PARAMETERS);
        int maxLines = bundle.getInt(MAX_LINES);

        BlackLog.showLogE(TAG, "onWindowFocusChanged -> \n" + parameters);
        SnackbarHelper.show(this, parameters.toString(), maxLines, 2);
    }

    @Override
    public void setTheme(int resId) {
        // The requested resId is ignored, so the activity stays translucent and the caller's
        // screen shows beneath the snackbar.
        super.setTheme(R.style.Theme_AppCompat_NoActionBar_Translucent_Fullscreen);

    }
}
