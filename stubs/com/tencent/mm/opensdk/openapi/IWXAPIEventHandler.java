/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), served only as an AAR:
 * what the app's WXEntryActivity gets from WeChat.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
