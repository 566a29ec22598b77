/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), served only as an AAR:
 * shared text.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject(String text) {
        this.text = text;
    }
}
