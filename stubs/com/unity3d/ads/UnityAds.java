/*
 * Stand-in for Unity Ads: no ad is ever ready, so nothing is shown.
 */
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    private static boolean initialized;

    /**
     * Only sets the flag; gameId and activity are unused, while Unity Ads starts its SDK with
     * them.
     */
    public static void initialize(Activity activity, String gameId) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
