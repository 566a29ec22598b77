/*
 * Stand-in for the Vungle SDK: start-up succeeds, but no ad is ever loaded, so none can play.
 */
package com.vungle.warren;

import android.content.Context;

public class Vungle {
    private static boolean initialized;

    /**
     * appId and context are unused, and onSuccess runs at once on the calling thread, not after
     * the SDK's background start-up.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        initialized = true;
        callback.onSuccess();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
    }

    public static boolean canPlayAd(String placementId) {
        return false;
    }

    public static void playAd(String placementId, AdConfig settings, PlayAdCallback callback) {
    }
}
