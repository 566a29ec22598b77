/*
 * Stand-in for Twitter Kit's core: holds the session store.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {
    /**
     * Made eagerly, so getInstance works without Twitter.initialize, which Twitter Kit requires
     * first.
     */
    private static final TwitterCore instance = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /** The stand-in login's way to sign its local account in. */
    public static Result<TwitterSession> signInLocalAccount() {
        TwitterSession session = new TwitterSession();
        instance.sessionManager.setActiveSession(session);
        return new Result<>(session);
    }
}
