/*
 * Shows a redeem-promo dialog for the first non-null purchase that MissedOrderRemedialer held as a
 * promo purchase; confirming it starts the PromoRedeemListener flow. Nothing is shown until a
 * successful in-app query has run or when no submit-trade listener is registered with
 * RechargeControl. An empty list shows nothing.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;

import java.util.List;

public class RedeemPromoHelper {
    private static final String tag = "GPRedeemPromoHelper";
    
    public static void startAskRedeemPromo(Activity activity) {
        List<Purchase> promoPurchaseList = MissedOrderRemedialer.getInstance().getPurchases();
        if (promoPurchaseList == null) {
            CustomLog.showLogE(tag, "startAskRedeemPromo ->  PromoPurchaseList == null | 促销购买队列为空，当前账户不存在未消耗的促销购买");
            return;
        }
        if (!RechargeControl.hasSubmitCpTradeSnListener()) {
            CustomLog.showLogE(tag, "startAskRedeemPromo -> SubmitCpTradeSnListener == null | 须调用SDK.getInstance().setSubmitCpTradeSnFlow()");
            return;
        }
        
        for (int i = 0, size = promoPurchaseList.size(); i < size; i++) {
            Purchase purchase = promoPurchaseList.get(i);
            if (purchase == null) {
                continue;
            }
            
            ActionDialog.create(activity).
                    showRedeemPromo(purchase.getSku(), new PromoRedeemListener(activity, purchase)).
                    show();

            // At most one dialog is shown per call. Later purchases in the list wait for another
            // call.
            break;
        }

    }
}
