/*
 * Stand-in for Facebook Audience Network's rewarded video: no ad is ever loaded, so it is never
 * ready and is not shown.
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd {

    public RewardedVideoAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    /**
     * Always false here, while the SDK answers true once an ad has loaded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
