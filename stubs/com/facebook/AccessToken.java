/*
 * Stand-in for the Facebook SDK's AccessToken: the token of the one local account the login
 * stand-in signs in, kept in memory as the current token.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    /**
     * Always false here, while the SDK's token counts as expired once its expiry date has passed.
     */
    public boolean isExpired() {
        return false;
    }
}
