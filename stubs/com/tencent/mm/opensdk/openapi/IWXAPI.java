/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), served only as an AAR:
 * the app's handle on WeChat.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Reads a response WeChat put into the intent and hands it to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(BaseReq req);
}
