/*
 * Stand-in for the Facebook SDK's CallbackManager, which the login callback is registered with.
 */
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
