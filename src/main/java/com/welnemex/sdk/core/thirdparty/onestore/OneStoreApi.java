/*
 * Entry point for ONE store billing: a singleton SdkBase whose init only runs when the
 * PurchaseClient class is present. init retries work left from earlier sessions, with
 * MissedOrderRemedialer resubmitting missed orders and RechargeControl resending pending ones.
 * Product queries go to a new SkuDetailHelper for the "inapp" type. Each purchase gets a new
 * OneStoreInAppHelper, whose client, activity and callback belong to that purchase alone.
 */
package com.welnemex.sdk.core.thirdparty.onestore;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.gaa.sdk.iap.PurchaseClient;
import com.welnemex.sdk.core.base.SdkBase;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.onestore.billing.MissedOrderRemedialer;
import com.welnemex.sdk.core.thirdparty.onestore.billing.OneStoreInAppHelper;
import com.welnemex.sdk.core.thirdparty.onestore.billing.SkuDetailHelper;
import com.welnemex.sdk.frame.ISDK;

import java.util.ArrayList;
import java.util.HashMap;

public class OneStoreApi extends SdkBase {

    private static OneStoreApi instance;

    private OneStoreApi() {
    }

    public static OneStoreApi getInstance() {
        // Double lock for thread safety.
        if (instance == null) {
            synchronized (OneStoreApi.class) {
                if (instance == null) {
                    instance = new OneStoreApi();
                }
            }
        }
        return instance;
    }

    public static final String TAG = "OneStoreApi";

    public void init(Context ctx) {
        super.init();

        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }

        // Recovery runs only after the class check passes, so it is skipped when the ONE store
        // library is missing.
        MissedOrderRemedialer.getInstance().resubmitOrder(ctx);
		RechargeControl.resendPendingOrders(ctx);
    }

    /**
     * Checks PurchaseClient whatever requiredClass holds. A missing library class shows up as
     * NoClassDefFoundError and is returned as false.
     */
    @Override
    public boolean isClassRun(StackTraceElement stackTraceElement, Class... requiredClass) {
        try {
            return super.isClassRun(stackTraceElement, PurchaseClient.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
            return false;
        }
    }

    /**
     * 拉取商品数据
     */
    public void queryInAppProducts(Activity act, ArrayList<String> productIds, ISDK.Callback<HashMap<String, String>> callback) {
        SkuDetailHelper skuHelper = new SkuDetailHelper();
        // Load data with skuHelper.loadSkuDetails method
        skuHelper.loadSkuDetails(act, productIds, "inapp", callback);
    }

    /**
     * 内购支付
     */
    public void startInAppBuy(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> payCallback) {
        // The helper ends its own connection when the purchase succeeds, fails or is cancelled, so
        // it is not reused after that.
        OneStoreInAppHelper helper = new OneStoreInAppHelper();
        helper.startBuy(act, iabOrderInfo, payCallback);
    }
}
