/*
 * Stand-in for Twitter Kit's call result.
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    Result(T data) {
        this.data = data;
    }
}
