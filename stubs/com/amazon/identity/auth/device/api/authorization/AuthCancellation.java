/*
 * Stand-in for Login with Amazon's cancelled sign-in (com.amazon.identity.auth.device.api.authorization).
 */
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
    private final String description;

    public AuthCancellation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
