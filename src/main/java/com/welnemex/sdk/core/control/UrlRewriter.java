/*
 * Adds share_channel as a query parameter through Uri.Builder, which encodes the value and keeps
 * the existing parameters. Example: "p?a=1" with channel "x" gives "p?a=1&share_channel=x".
 */
package com.welnemex.sdk.core.control;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Marks a shared link with the channel it was shared to (parameter "share_channel"), so the page
 * can tell where a visitor came from. An empty URL stays as it is.
 */
public class UrlRewriter {
    public static String rewrite(String url, String channel) {
        // An empty channel also leaves the URL unchanged, so no empty parameter is added.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(channel)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("share_channel", channel).build().toString();
    }
}
