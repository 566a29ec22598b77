/*
 * Stand-in for Adjust's start-up configuration (app token and environment).
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    /**
     * Arguments are dropped here; Adjust's config keeps them.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
    }
}
