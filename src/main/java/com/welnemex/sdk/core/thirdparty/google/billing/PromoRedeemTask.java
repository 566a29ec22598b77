/*
 * Background step of promo redemption. It builds order info from the text it was given, off the UI
 * thread, then posts PromoRedeemNotifier through the listener's activity so redeemPromo runs on
 * the main thread. A null result ends the flow with only a warning.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.info.IabOrderInfo;

class PromoRedeemTask implements Runnable {
    
    final String productId;
    final PromoRedeemListener listener;
    
    PromoRedeemTask(PromoRedeemListener listener, String productId) {
        this.listener = listener;
        this.productId = productId;
    }
    
    @Override
    public void run() {
        IabOrderInfo iabOrderInfo = RechargeControl.makeIabOrderInfo(productId);
        if (iabOrderInfo == null) {
            BlackLog.showLogW("GPRedeemPromoHelper", "Redeem Promo Fail IabOrderInfo = null ~");
            return;
        }
        
        BlackLog.showLogI("GPRedeemPromoHelper", "Redeem Promo start notity and consume -> " + iabOrderInfo.toString());
        // 需要在主线程调用
        listener.act.runOnUiThread(new PromoRedeemNotifier(this, iabOrderInfo));
    }
}
