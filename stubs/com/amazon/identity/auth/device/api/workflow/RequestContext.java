/*
 * Stand-in for Login with Amazon's request context (com.amazon.identity.auth.device.api.workflow):
 * holds the listener of interactive sign-ins started from one activity.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public class RequestContext {
    private final Context context;
    private AuthorizeListener listener;

    private RequestContext(Context context) {
        this.context = context;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public void registerListener(AuthorizeListener authorizeListener) {
        this.listener = authorizeListener;
    }

    /** The stand-in's sign-in answers at once, so nothing waits for the activity to resume. */
    public void onResume() {
    }

    public Context getContext() {
        return context;
    }

    public AuthorizeListener getListener() {
        return listener;
    }
}
