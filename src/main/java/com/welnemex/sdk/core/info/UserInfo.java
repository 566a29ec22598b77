/*
 * Holds one user's account data in a single shared instance: id, session token, login type with a
 * display name derived from it, profile fields, bound phone, mail, uid and gift certificate, and
 * the tokens used for password recovery and change. Plain setters store values as given.
 * setLoginType is the only setter that also derives another field, turning the numeric type into a
 * capitalised provider name. clear returns every field to its start value, except that
 * sessionToken goes back to null rather than to an empty string.
 */
package com.welnemex.sdk.core.info;

import android.text.TextUtils;

import com.black.tools.log.BlackLog;

/****************************************************************
 功能描述:用户信息类
 *****************************************************************/
public class UserInfo {
    // 唯一单例UserInfo对象
    private static UserInfo instance = null;
    // 用户id
    private String userId = "";
    // 会话token值
    private String sessionToken;
    // 登录类型标识
    private int loginType = 0;
    // 用户昵称
    private String nickname = "";
    /**
     * Set only through setLoginType; it is empty at start and after clear, never "Unknown" until a
     * type is applied.
     */
    private String loginTypeName = "";
    // 用户头像
    private String avatarUrl = "";
    // 绑定的手机号
    private String bindPhone = "";
    // 绑定的uid
    private String bindUid = "";
    // 绑定的邮箱
    private String bindMail = "";
    // 绑定赠送凭证
    private String bindGiftCert = "";
    // 找回密码: 发送验证码后得到的token
    private String passwordCodeToken = "";
    // 修改密码用的token
    private String changePasswordToken = "";


    private UserInfo() {
    }

    /**
     * Created on first use; IabOrderInfo reads the user id from this same instance.
     */
    public static UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }


    /**
     * Afterwards getSessionToken returns null while the other strings are empty, and
     * isMailOrPhoneBound is false.
     */
    public void clear() {
        this.userId = "";
        this.sessionToken = null;
        this.loginType = 0;
        this.loginTypeName = "";
        this.nickname = "";
        this.avatarUrl = "";
        this.bindPhone = "";
        this.bindUid = "";
        this.bindMail = "";
        this.bindGiftCert = "";
        this.passwordCodeToken = "";
        this.changePasswordToken = "";
        BlackLog.showLogI("clearUserInfo success!");
    }

    public void setBindMail(String bindMail) {
        this.bindMail = bindMail;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setChangePasswordToken(String changePasswordToken) {
        this.changePasswordToken = changePasswordToken;
    }

    public String getChangePasswordToken() {
        return changePasswordToken;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setPasswordCodeToken(String passwordCodeToken) {
        this.passwordCodeToken = passwordCodeToken;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getLoginTypeName() {
        return loginTypeName;
    }

    public String getPasswordCodeToken() {
        return passwordCodeToken;
    }

    /**
     * True when either bindPhone or bindMail is non-empty. userId and the tokens are not checked, so
     * this is false right after clear.
     */
    public boolean isMailOrPhoneBound() {
        return !TextUtils.isEmpty(bindPhone) || !TextUtils.isEmpty(bindMail);
    }


    /**
     * Returns "Error" for null or empty input. Otherwise it upper-cases the first character only
     * when it is an ASCII a to z letter, so "guest" becomes "Guest" while a leading digit or
     * non-ASCII letter is left as is.
     */
    private String capitalize(String name) {
        if (TextUtils.isEmpty(name)) {
            return "Error";
        }
        char[] cs = name.toCharArray();
        if (cs[0] >= 'a' && cs[0] <= 'z') {
            // 'a' is 97 and 'A' is 65; the same offset of 32 holds across the whole a to z range.
            cs[0] -= 32;
        }
        return new String(cs);
    }

    public String getBindGiftCert() {
        return bindGiftCert;
    }

    public String getBindMail() {
        return bindMail;
    }

    public void setBindUid(String bindUid) {
        this.bindUid = bindUid;
    }

    public String getBindUid() {
        return bindUid;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * Codes 1, 2, 3, 4, 5, 7 and 9 map to names; any other code, such as 0, 6 or 8, yields
     * "Unknown". Every literal passed is non-empty, so capitalize never returns "Error" here.
     */
    private void applyLoginTypeName(int loginType) {
        switch (loginType) {
            case 1:
                loginTypeName = capitalize("account");
                break;
            case 2:
                loginTypeName = capitalize("facebook");
                break;
            case 5:
                loginTypeName = capitalize("twitter");
                break;
            case 4:
                loginTypeName = capitalize("guest");
                break;
            case 3:
                loginTypeName = capitalize("google");
                break;
            case 7:
                loginTypeName = capitalize("amazon");
                break;
            case 9:
                loginTypeName = capitalize("naver");
                break;
            default:
                loginTypeName = "Unknown";
        }
    }

    /**
     * Keeps loginType and loginTypeName in step. For example, setLoginType(3) stores 3 and the
     * name "Google".
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
        applyLoginTypeName(loginType);
    }

    public void setBindGiftCert(String bindGiftCert) {
        this.bindGiftCert = bindGiftCert;
    }
}
