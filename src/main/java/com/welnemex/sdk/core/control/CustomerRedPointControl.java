/*
 * Tracks the customer-service red dot. The red point state and unread message count live in
 * PreferenceStore under fixed keys and are pushed to one registered listener. Opening customer
 * service shows the service URL in a WebDialog and then sets both values to zero, which notifies
 * the listener again. With no listener, updates are logged and dropped, but the stored values stay
 * for the next update.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.request.CustomerService.CustomerServiceRequest;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.frame.ISDK;

public class CustomerRedPointControl {

    /**
     * Only one listener is held: setting another replaces it, and null stops all updates.
     */
    private static ISDK.CustomerRedPointListener redPointListener = null;

    public static void setCustomerRedPointListener(ISDK.CustomerRedPointListener listener) {
        BlackLog.showLogI("setCustomerRedPointListener called");
        CustomerRedPointControl.redPointListener = listener;
    }

    public static String getCustomerServiceUrl(Context context) {
        return new CustomerServiceRequest(context).getGetUrl();
    }

    public static void updateCustomerRedPoint(Context context) {
        if (redPointListener == null) {
            CustomLog.showLogE("updateCustomerRedPoint -> CustomerRedPointListener = null");
            return;
        }

        // Both values default to 0 when never written. DynamicMessagingControl writes these same
        // keys when a CustomerRedPoint message arrives.
        int redPointState = PreferenceStore.getInt(context, "red_point_state", 0);
        int unreadMsgNum = PreferenceStore.getInt(context, "unread_msg_num", 0);

        BlackLog.showLogI("updateCustomerRedPoint -> redPointState:" + redPointState + " unreadMsgNum:" + unreadMsgNum);
        redPointListener.updateView(redPointState, unreadMsgNum);
    }

    private static void clearCustomerRedPointInfo(Context context) {
        PreferenceStore.putInt(context, "red_point_state", 0);
        PreferenceStore.putInt(context, "unread_msg_num", 0);

        BlackLog.showLogD("clearCustomerRedPointInfo -> redPointState:0 unreadMsgNum:0");
        updateCustomerRedPoint(context);
    }

    public static void showCustomerService(Activity context) {
        String url = getCustomerServiceUrl(context);
        if (TextUtils.isEmpty(url)) {
            CustomLog.Toast(context, R.string.vsdk_gam_abnormal_interface_data, true);
            return;
        }
        WebDialog.create(context).setUrl(url, null).show();

        // Runs only after the dialog is shown; an empty URL returns early above and keeps the
        // counters.
        clearCustomerRedPointInfo(context);
    }

    /**
     * Unlike showCustomerService, this opens the URL through AppNavigator, does not check it for
     * emptiness and leaves the red dot counters unchanged.
     */
    public static void openCustomerWebPage(Activity activity){
        CustomerServiceRequest customerService = new CustomerServiceRequest(activity);
        String cusJumpUrl = customerService.getGetUrl();

        BlackLog.Toast(activity, "正在访问：" + cusJumpUrl, true);
        AppNavigator.openUrl(activity, cusJumpUrl);
    }
}
