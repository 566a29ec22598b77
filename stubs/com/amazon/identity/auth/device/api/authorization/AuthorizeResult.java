/*
 * Stand-in for Login with Amazon's sign-in result (com.amazon.identity.auth.device.api.authorization);
 * the access token is null when nobody is signed in.
 */
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {
    private final String accessToken;

    public AuthorizeResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
