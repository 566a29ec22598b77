/*
 * Stand-in for Firebase Dynamic Links: no link service; the deep link is the data Uri of the
 * intent that opened the app, and there is none (null data) when the intent has no Uri.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return new Task<>(null, null);
        }
        return new Task<>(new PendingDynamicLinkData(intent.getData()), null);
    }
}
