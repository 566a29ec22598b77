/*
 * Adds an order line to CheckLayout's pay choice. initView lets the parent build the page first,
 * then fills in and reveals the info text from the IabOrderInfo given at construction. With a null
 * order, the parent's page is shown unchanged.
 */
package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.ui.dialog.VerifyDialog;
import com.welnemex.sdk.frame.ISDK;

/**
 * <h1>带订单信息的支付方式选择</h1>
 * <p>The pay choice of CheckLayout, with the product and amount of the order shown above it.</p>
 */
public class VerifyLayout extends CheckLayout {

    private final IabOrderInfo orderInfo;

    public VerifyLayout(VerifyDialog dialog, Activity activity, IabOrderInfo orderInfo, ISDK.Callback<String> callback) {
        super(dialog, activity, callback);
        this.orderInfo = orderInfo;
    }

    @Override
    protected void initView() {
        // The parent builds its page before the info view is looked up here.
        super.initView();
        if (orderInfo != null) {
            TextView infoText = dialog.findViewById(R.id.layout_paychoice_info_tv);
            // The product name, amount and currency type fill the format string in that order.
            infoText.setText(activity.getString(R.string.vsdk_paychoice_order_info,
                    orderInfo.getGoodsName(), orderInfo.getMoney(), orderInfo.getMoneyType()));
            infoText.setVisibility(View.VISIBLE);
        }
    }
}
