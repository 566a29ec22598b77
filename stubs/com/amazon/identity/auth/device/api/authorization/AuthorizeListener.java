/*
 * Stand-in for Login with Amazon's interactive sign-in listener
 * (com.amazon.identity.auth.device.api.authorization): success, error or cancel.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public abstract class AuthorizeListener implements Listener<AuthorizeResult, AuthError> {
    public abstract void onCancel(AuthCancellation cancellation);
}
