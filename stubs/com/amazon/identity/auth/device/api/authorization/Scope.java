/*
 * Stand-in for Login with Amazon's permission scope (com.amazon.identity.auth.device.api.authorization).
 */
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {
}
