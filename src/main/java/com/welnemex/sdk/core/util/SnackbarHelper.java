/*
 * Adds a TextView bar to the bottom of an activity's decor view and finishes that activity after a
 * delay. The bar is found again by its view tag, so repeated calls reuse one bar instead of
 * stacking new ones.
 */
package com.welnemex.sdk.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A plain snackbar: a dark bar with the text at the bottom of the activity's window. The activity
 * is the translucent one opened for the bar, so it closes with the bar.
 */
public class SnackbarHelper {

    private static final String BAR_TAG = "vsdk_snackbar";

    /**
     * @param activity the activity that shows the bar
     * @param text     the text, on at most maxLines lines
     * @param maxLines the lines the bar may take
     * @param seconds  how long the bar stays before it and its activity close
     */
    public static void show(final Activity activity, String text, int maxLines, int seconds) {
        if (activity.isFinishing() || activity.getWindow() == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // On a second call the bar already exists, so only its lines and text change below, and
        // the finish timer set by the first call is not restarted.
        TextView bar = (TextView) decor.findViewWithTag(BAR_TAG);
        if (bar == null) {
            bar = new TextView(decor.getContext());
            bar.setTag(BAR_TAG);
            bar.setBackgroundColor(Color.parseColor("#323232"));
            bar.setTextColor(Color.WHITE);
            bar.setTextSize(14);
            // 12 dp converted to pixels; for example, a density of 2.0 gives 24 px on each side.
            int pad = (int) (12 * decor.getResources().getDisplayMetrics().density);
            bar.setPadding(pad, pad, pad, pad);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            decor.addView(bar, params);
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, seconds * 1000L);
        }
        bar.setMaxLines(maxLines);
        bar.setText(text);
        bar.setVisibility(View.VISIBLE);
    }
}
