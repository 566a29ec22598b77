/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), served only as an AAR:
 * a request sent to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    /** Echoed back in the response, to tell requests apart. */
    public String transaction;

    public abstract int getType();

    public abstract boolean checkArgs();
}
