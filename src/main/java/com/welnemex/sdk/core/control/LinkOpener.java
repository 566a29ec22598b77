/*
 * Gets the customer service URL from CustomerRedPointControl for the activity and hands it to
 * AppNavigator.openUrl.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;

/**
 * Opens the support page outside the app: the customer service page.
 */
public class LinkOpener {
    public static void open(Activity activity) {
        AppNavigator.openUrl(activity, CustomerRedPointControl.getCustomerServiceUrl(activity));
    }
}
