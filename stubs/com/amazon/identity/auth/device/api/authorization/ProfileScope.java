/*
 * Stand-in for Login with Amazon's profile scopes (com.amazon.identity.auth.device.api.authorization).
 */
package com.amazon.identity.auth.device.api.authorization;

public class ProfileScope {
    public static Scope profile() {
        return new Scope() {
        };
    }
}
