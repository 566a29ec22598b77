/*
 * Stand-in for Adjust: keeps no session and sends nothing; a tracked event is only logged.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    /**
     * The config is ignored here, whereas Adjust starts its SDK from it.
     */
    public static void onCreate(AdjustConfig adjustConfig) {
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "trackEvent " + event.eventToken + " " + event.callbackParameters);
    }
}
