/*
 * String identifiers for login methods. Source retention means the annotation only marks allowed
 * values at compile time and is dropped from class files.
 */
package com.welnemex.sdk.frame.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Login Type
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LoginType {
    String ACCOUNT = "account";
    String GUEST = "guest";

    String FACEBOOK = "facebook";
    String GOOGLE = "google";
    String TWITTER = "twitter";
    String NAVER = "naver";
    String WECHAT = "wechat";
    String AMAZON = "amazon";
    String UID = "uid";
}
