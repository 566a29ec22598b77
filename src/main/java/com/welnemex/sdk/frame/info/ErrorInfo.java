/*
 * Immutable pair of a state code and a message, handed to error callbacks.
 */
package com.welnemex.sdk.frame.info;

/**
 * An error handed to a callback: a state code and a message.
 */
public class ErrorInfo {
    private final int state;
    private final String msg;

    public ErrorInfo(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // State 0 with message "response is empty" prints as response is empty (0).
        return msg + " (" + state + ")";
    }
}
