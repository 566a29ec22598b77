/*
 * Holds the game's activity in a single static field shared across the process. getGameActivity
 * returns null until setGameActivity is called.
 */
package com.welnemex.sdk.core;

import android.app.Activity;

/**
 * The SDK's hold on the game's activity, set when the game starts the SDK.
 */
public class Core {
    private static Activity gameActivity;

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }
}
