/*
 * Stand-in for Twitter Kit's configuration (the app's consumer key and secret).
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

    private TwitterConfig() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The auth config is dropped, and build() carries nothing, while Twitter Kit's config
         * passes it on to Twitter.initialize.
         */
        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig();
        }
    }
}
