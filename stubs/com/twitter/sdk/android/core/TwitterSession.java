/*
 * Stand-in for Twitter Kit's session: the one local account the login stand-in signs in.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    /**
     * Fixed values for every session, not a token issued by a Twitter login.
     */
    private final TwitterAuthToken authToken = new TwitterAuthToken("local-twitter-token", "local-twitter-secret");

    TwitterSession() {
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
