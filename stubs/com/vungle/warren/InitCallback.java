/*
 * Stand-in for the Vungle SDK's start-up callback.
 */
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);
}
