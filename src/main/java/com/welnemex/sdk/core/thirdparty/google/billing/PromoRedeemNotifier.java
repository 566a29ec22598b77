/*
 * Posted to the UI thread by PromoRedeemTask, it calls the listener's redeemPromo with the
 * prepared order info and the listener's own activity and purchase.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.welnemex.sdk.core.info.IabOrderInfo;

class PromoRedeemNotifier implements Runnable {
    
    final PromoRedeemTask task;
    final IabOrderInfo iabOrderInfo;
    PromoRedeemNotifier(PromoRedeemTask task, IabOrderInfo iabOrderInfo) {
        this.task = task;
        this.iabOrderInfo = iabOrderInfo;
    }
    
    @Override
    public void run() {
        task.listener.redeemPromo(task.listener.act, iabOrderInfo, task.listener.purchase);
    }
}
