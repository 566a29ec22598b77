/*
 * Sends each WeChat entry into this app on to the WechatApi singleton. The activity keeps no state
 * of its own, and each callback passes itself as the context.
 */
package com.norlerex.rpg.tw.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;

/**
 * The activity WeChat opens to answer the app (its name is fixed: <package>.wxapi.WXEntryActivity).
 * Requests and responses go to WechatApi, which finishes this activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is passed twice: once as the context, and once as the IWXAPIEventHandler
        // whose onReq and onResp receive what the intent carries.
        WechatApi.getInstance().onCreate(this, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When WeChat answers again while this activity is running, the new intent takes the same
        // path.
        WechatApi.getInstance().onNewIntent(this, intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        WechatApi.getInstance().onReq(this, req);
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatApi.getInstance().onResp(this, resp);
    }
}
