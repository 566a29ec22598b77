package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.text.TextUtils;

import com.welnemex.sdk.core.info.GameInfo;

/**
 * Opens the support page outside the app: the game's support URL once it is known (GameInfo),
 * the customer service page before that (e.g. on the login screen).
 */
public class LinkOpener {
    public static void open(Activity activity) {
        String url = GameInfo.getInstance().getInviteEventDesc();
        if (TextUtils.isEmpty(url)) {
            url = CustomerRedPointControl.getCustomerServiceUrl(activity);
        }
        AppNavigator.openUrl(activity, url);
    }
}
