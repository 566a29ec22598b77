/*
 * Keeps one static list of ActivityBoundDialog instances shared by the whole process, and forwards
 * activity events to the dialogs whose activity field equals the given activity. Those events are
 * resume, pause, focus, activity results and dismissal. Dialogs take part only between
 * registerDialog and unregisterDialog. The broadcast methods loop over a copy of the list, so a
 * dialog that registers or unregisters during its own callback does not disturb the loop. Every
 * method catches and prints exceptions, so no failure ever reaches the caller.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;

import java.util.ArrayList;

public class ActivityDialogManager {

    /**
     * Shared across all activities. add does not check for duplicates, and remove drops only the
     * first equal entry, so a dialog registered twice needs two unregisters.
     */
    private static final ArrayList<ActivityBoundDialog> activityDialogs = new ArrayList<>();

    /**
     * Returns false only when add throws; registering the same dialog again stores a second copy.
     */
    public static boolean registerDialog(ActivityBoundDialog dialog) {
        try {
            activityDialogs.add(dialog);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true even when the dialog was never registered, because the result of remove is
     * ignored.
     */
    public static boolean unregisterDialog(ActivityBoundDialog dialog) {
        try {
            activityDialogs.remove(dialog);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public static void resumeDialogs(Activity activity) {
        try {
            // The loop walks a snapshot, so a dialog that unregisters inside resume() cannot cause
            // a ConcurrentModificationException.
            for (ActivityBoundDialog dialog : new ArrayList<>(activityDialogs)) {
                if (dialog != null && activity.equals(dialog.activity)) {
                    dialog.resume();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void pauseDialogs(Activity activity) {
        try {
            for (ActivityBoundDialog dialog : new ArrayList<>(activityDialogs)) {
                if (dialog != null && activity.equals(dialog.activity)) {
                    dialog.pause();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Searches from the newest entry backwards, so the most recently registered AccountDialog for
     * this activity is returned; returns null when none matches or an exception occurs.
     */
    public static AccountDialog findActivityDialog(Activity activity) {
        try {
            for (int i = activityDialogs.size() - 1; i >= 0; i--) {
                ActivityBoundDialog dialog = activityDialogs.get(i);
                if (dialog == null) {
                    continue;
                }
                if (activity.equals(dialog.activity)) {
                    if (dialog instanceof AccountDialog) {
                        return (AccountDialog) dialog;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static void dismissDialogs(Activity activity) {
        try {
            for (ActivityBoundDialog dialog : new ArrayList<>(activityDialogs)) {
                if (dialog != null && activity.equals(dialog.activity)) {
                    dialog.dismiss();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void handleWindowFocusChanged(Activity activity, boolean hasFocus) {
        try {
            // Dialogs are resumed only when focus is gained, but the system UI is hidden again on
            // every focus change, whether gained or lost.
            if (hasFocus) {
                for (ActivityBoundDialog dialog : new ArrayList<>(activityDialogs)) {
                    if (dialog != null && activity.equals(dialog.activity)) {
                        dialog.resume();
                    }
                }
            }

            hideSystemUi(activity.getWindow());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            for (ActivityBoundDialog dialog : new ArrayList<>(activityDialogs)) {
                if (dialog != null && activity.equals(dialog.activity)) {
                    dialog.onActivityResult(requestCode, resultCode, data);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null window is ignored. Otherwise a fixed flag set is ORed with the sticky immersive flag
     * on KitKat and later, or with a fixed fallback value on older versions.
     */
    public static void hideSystemUi(Window window) {
        if (window == null) {
            return;
        }
        int sw = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 7;
        View v = window.getDecorView();
        v.setSystemUiVisibility(1798 | sw);
    }
}
