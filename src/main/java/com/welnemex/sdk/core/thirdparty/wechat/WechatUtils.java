/*
 * Static helpers for WeChat requests: one turns a bitmap into PNG bytes, the other builds
 * transaction ids that begin with the request type.
 */
package com.welnemex.sdk.core.thirdparty.wechat;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Helpers for building WeChat requests.
 */
public class WechatUtils {

    /**
     * The bitmap as PNG bytes (thumbData). With needRecycle the bitmap is recycled afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling comes after compress has written every byte, so the result stays valid;
            // with needRecycle true the caller must not use bmp again.
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the catch is there only because close
            // declares IOException.
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A unique transaction that contains its type, e.g. "img1700000000000", so that
     * WechatApi.findCallback can route the response by type. The added part is digits only and
     * cannot hold another type's name.
     */
    public static String buildTransaction(String type) {
        // No separator is put between the type and the time, so the type is read back as the
        // prefix before the digits.
        return type + System.currentTimeMillis();
    }
}
