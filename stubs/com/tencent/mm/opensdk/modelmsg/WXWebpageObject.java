/*
 * Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), served only as an AAR:
 * a shared web page.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
    public String extInfo;
}
