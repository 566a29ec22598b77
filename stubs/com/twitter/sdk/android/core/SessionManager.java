/*
 * Stand-in for Twitter Kit's session store: the active session, kept in memory.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    SessionManager() {
    }

    public T getActiveSession() {
        return activeSession;
    }

    void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
