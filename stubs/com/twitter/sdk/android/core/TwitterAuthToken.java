/*
 * Stand-in for Twitter Kit's OAuth token of a session.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
