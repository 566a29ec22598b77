/*
 * Dialog listener for one held promo purchase. onPositive runs PromoRedeemTask on a new thread
 * with the entered text, and that task posts PromoRedeemNotifier back to the UI thread, which
 * calls redeemPromo. redeemPromo submits the order through RechargeControl. On a non-empty order
 * id for a product not starting with "sub_", it stores the amount under a trade key and hands the
 * purchase to PurchaseConsumeHelper.submitInappOrder to report and consume it. The activity and
 * purchase are kept in fields so the task and notifier can reach them.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.PreferenceStore;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

final class PromoRedeemListener extends ActionDialog.DialogListener {
    
    final Activity act;
    final Purchase purchase;
    
    PromoRedeemListener(Activity activity, Purchase p){
        act = activity;
        purchase = p;
    }
    
    @Override
    public void onPositive(String redeemCode) {
        new Thread(new PromoRedeemTask(this, redeemCode)).start();
    }
    
    final void redeemPromo(final Activity act, final IabOrderInfo iabOrderInfo, final Purchase purchase) {
        // Any null argument ends the redemption silently, with no log and no callback.
        if (act == null || iabOrderInfo == null || purchase == null) {
            return;
        }
        
        BlackLog.showLogI("GPRedeemPromoHelper", "Redeem Promo start -> ", iabOrderInfo);
        RechargeControl.submitIabOrder(act, iabOrderInfo, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String orderId) {
                if (TextUtils.isEmpty(orderId)) {
                    BlackLog.showLogE("GPRedeemPromoHelper", "Redeem Promo submitGoogleIabOrder onSuccess -> TextUtils.isEmpty(orderId)");
                    return;
                }
                String productId = iabOrderInfo.getProductId();
                // Subscription products stop here, after submission, without being reported or
                // consumed.
                if (productId.startsWith("sub_")) {
                    return;
                }
                iabOrderInfo.setOrderId(orderId);

                // The key combines the fixed prefix with the order id just set, so each order gets
                // its own stored amount.
                String key = "Sdk_Trade_Sn:" + iabOrderInfo.getOrderId();
                PreferenceStore.putString(act, key, iabOrderInfo.getMoney());
                // A null callback means the outcome of reporting and consumption is not passed
                // back to anyone.
                PurchaseConsumeHelper.submitInappOrder(act, purchase, iabOrderInfo, null);

            }

            @Override
            public void onError(ErrorInfo error) {
                BlackLog.showLogE("GPRedeemPromoHelper", "Redeem Promo submitGoogleIabOrder onError -> ", error);
            }

            @Override
            public void onCancel() {
                BlackLog.showLogE("GPRedeemPromoHelper", "Redeem Promo submitGoogleIabOrder onCancel");
            }
        });
    }
}
