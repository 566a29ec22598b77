/*
 * Stand-in for Naver login's error of the last call (com.nhn.android.naverlogin.data): a code and
 * its description key.
 */
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none", "none"),
    USER_CANCEL("user_cancel", "user_cancel"),
    NO_REFRESH_TOKEN("no_refresh_token", "no_refresh_token");

    private final String code;
    private final String desc;

    OAuthErrorCode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
