/*
 * Stand-in for Naver login's state of the login (com.nhn.android.naverlogin.data).
 */
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_INIT, NEED_LOGIN, OK
}
