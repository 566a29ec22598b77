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
     * Derived from loginType by setLoginType and has no setter of its own.
     */
    private String loginTypeName = "";
    // 用户头像
    private String avatarUrl = "";
    // 用户邮箱
    private String email = "";
    // 用户手机号
    private String phone = "";
    // 用户生日
    private String birthday = "";
    // token值
    private String accessToken = "";
    // 区号
    private String zone = "";
    // 国家
    private String country = "";


    private UserInfo() {
    }

    public static UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }


    /**
     * sessionToken goes back to null while the other strings become "". loginTypeName becomes ""
     * rather than "Unknown", because applyLoginTypeName is not called.
     */
    public void clear() {
        this.userId = "";
        this.sessionToken = null;
        this.loginType = 0;
        this.loginTypeName = "";
        this.nickname = "";
        this.avatarUrl = "";
        this.email = "";
        this.phone = "";
        this.birthday = "";
        this.accessToken = "";
        this.zone = "";
        this.country = "";
        BlackLog.showLogI("clearUserInfo success!");
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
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

    public void setZone(String zone) {
        this.zone = zone;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getLoginTypeName() {
        return loginTypeName;
    }

    public String getZone() {
        return zone;
    }

    /**
     * True when either email or birthday is non-empty. userId and the tokens are not checked, so
     * this is false right after clear.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(email) || !TextUtils.isEmpty(birthday);
    }


    /**
     * Upper-cases only an ASCII lowercase first letter, by subtracting 32 ('f' 102 becomes 'F' 70,
     * so "facebook" gives "Facebook"). Any other first character is left as it is. Null or empty
     * input gives "Error".
     */
    private String capitalize(String name) {
        if (TextUtils.isEmpty(name)) {
            return "Error";
        }
        char[] cs = name.toCharArray();
        if (cs[0] >= 'a' && cs[0] <= 'z') {
            cs[0] -= 32;
        }
        return new String(cs);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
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
     * Only codes 1, 2, 3, 4, 5, 7 and 9 have names. Any other code, 0, 6 and 8 included, gives
     * "Unknown". Example: 4 gives "Guest".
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
     * Updates the code and its name together, so the name always matches the last code set here.
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
        applyLoginTypeName(loginType);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
