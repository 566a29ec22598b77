/*
 * Stand-in for Twitter Kit's start-up: there is nothing to set up here.
 */
package com.twitter.sdk.android.core;

public class Twitter {

    /**
     * Empty here, while Twitter Kit keeps the given config and must run this before
     * TwitterCore.getInstance is called.
     */
    public static void initialize(TwitterConfig twitterConfig) {
    }
}
