/*
 * Stand-in for Login with Amazon's error (com.amazon.identity.auth.device.api).
 */
package com.amazon.identity.auth.device.api;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
