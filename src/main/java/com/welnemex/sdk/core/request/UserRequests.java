/*
 * Builds the account requests (logins by name, id, token, guest or third party, binding and token
 * refresh) and parses their replies. Each request adds its fields to the base Request parameters,
 * chooses an endpoint from ApiUrls, and hashes passwords with Encryption.encodeMD5 at build time.
 * TokenResponse stores a returned token in the UserInfo singleton, which TokenRefreshRequest
 * reads, so a refresh reply changes what the next refresh sends. SignResponse checks the server's
 * sign against a local hash of the login info and the game client secret.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Encryption;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.config.ApiUrls;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.control.AppOpenIdHelper;
import com.welnemex.sdk.frame.data.entity.BaseEntity.Request;
import com.welnemex.sdk.frame.data.entity.BaseEntity.Response;
import com.welnemex.sdk.frame.info.GameConfig;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class UserRequests {
    /**
     * Holds the login reply. Each string field is "" when its key is absent, so callers see empty
     * strings rather than null after parsing. isAuto is never read from JSON; only setIsAuto sets
     * it.
     */
    public static class UserInfoResponse extends Response {
        private static final String NICK_NAME_KEY = "nick_name";

        private String token;
        private String userId;
        private String userName;
        private String nickName;
        private String bindUid;
        private String bindMail;
        private String bindPhone;
        private String bindGiftCert;
        private String googleBindUrl;
        private String facebookBindUrl;
        private boolean isAuto;

        public UserInfoResponse(String jsonStr) {
            super(jsonStr);
        }

        public String getBindGiftCert() {
            return bindGiftCert;
        }


        public String getBindMail() {
            return bindMail;
        }

        public String getBindPhone() {
            return bindPhone;
        }

        public String getBindUid() {
            return bindUid;
        }

        public String getFacebookBindUrl() {
            return facebookBindUrl;
        }

        public String getGoogleBindUrl() {
            return googleBindUrl;
        }

        public boolean getIsAuto() {
            return isAuto;
        }

        public String getNickName() {
            return nickName;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return this.userId;
        }

        public String getUserName() {
            return userName;
        }

        private String userType;

        private static final String USER_TYPE_KEY = "user_type";

        /**
         * Parses user_type on every call. A missing or non-numeric value such as "" or "abc" logs
         * an error and yields 0, while "3" yields 3.
         */
        public int getUserType() {
            int loginType=0;
            try {
                loginType=Integer.parseInt(userType);
            } catch (Exception e) {
                BlackLog.showLogE("userType -> " + userType +" Exception:"+ e.toString());
            }
            return loginType;
        }


        private static final String GOOGLE_BIND_URL_KEY = "google_bindurl";
        private static final String FACEBOOK_BIND_URL_KEY = "facebook_bindurl";

        /**
         * user_type is kept as raw text here and converted only in getUserType.
         */
        @Override
        protected void parseDataJSON(JSONObject jsonObject) {
            userId = jsonObject.optString("user_id", "");
            nickName = jsonObject.optString(NICK_NAME_KEY, "");
            token = jsonObject.optString("token", "");
            userName = jsonObject.optString("user_name", "");
            userType = jsonObject.optString(USER_TYPE_KEY, "");

            bindUid = jsonObject.optString("bind_uid", "");
            bindMail = jsonObject.optString("bind_mail", "");
            bindPhone = jsonObject.optString("bind_phone", "");
            bindGiftCert = jsonObject.optString("bind_gift_cert", "");
            googleBindUrl = jsonObject.optString(GOOGLE_BIND_URL_KEY, "");
            facebookBindUrl = jsonObject.optString(FACEBOOK_BIND_URL_KEY, "");

        }

        public void setIsAuto(boolean isAuto) {
            this.isAuto = isAuto;
        }
    }

    public static class TokenRefreshRequest extends Request {
        public TokenRefreshRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {

            RequestParamsMap requestParamsMap = super.buildRequestParams();

            // Sends whatever session token UserInfo holds at the moment the parameters are built.
            requestParamsMap.put("token", UserInfo.getInstance().getSessionToken());

            return requestParamsMap;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getTokenRefreshUrl();
        }
    }

    public static class TokenResponse extends Response {

        public TokenResponse(String jsonStr) {
            super(jsonStr);
        }

        @Override
        protected void parseDataJSON(JSONObject jsonObject) {
            String token = jsonObject.optString("token", "");

            // An empty or missing token leaves the stored session token unchanged instead of
            // clearing it.
            if (!TextUtils.isEmpty(token)) {
                UserInfo.getInstance().setSessionToken(token);
            }
        }

    }

    /**
     * Logs in with user name, password and a token, all sent under the same names the token login
     * uses.
     */
    public static class AccountLoginRequest extends Request {
        private final String userName;
        private final String password;
        private final String token;

        public AccountLoginRequest(Context context, String userName, String password,
                                   String token) {
            super(context);
            this.userName = userName;
            this.password = password;
            this.token = token;
        }

        public String getRequestUrl() {
            return ApiUrls.getAccountLoginUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("user_name", this.userName);
            // The password is hashed here, so the field holds the unhashed input. Passing a value
            // that is already hashed would hash it twice.
            requestParamsMap.put("password", Encryption.encodeMD5(this.password));
            requestParamsMap.put("token", this.token);
            return requestParamsMap;
        }
    }

    public static class PasswordLoginRequest extends Request {
        private final String userName;
        private final String password;

        public PasswordLoginRequest(Context context, String userName, String password) {
            super(context);
            this.userName = userName;
            this.password = password;
        }

        public String getRequestUrl() {
            return ApiUrls.getPasswordLoginUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("user_name", userName);
            // Same hashing as the account login; only user name and password are sent, with no
            // token.
            requestParamsMap.put("password", Encryption.encodeMD5(password));
            return requestParamsMap;
        }
    }


    /**
     * Sends exactly the parameters of PasswordLoginRequest and differs only in endpoint.
     */
    public static class PasswordLoginAltRequest extends PasswordLoginRequest {

        public PasswordLoginAltRequest(Context context, String userName, String password) {
            super(context, userName, password);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getPasswordLoginAltUrl();
        }
    }


    /**
     * Same parameter set as AccountLoginRequest (user name, hashed password, token), posted to the
     * user-token login endpoint.
     */
    public static class UserTokenLoginRequest extends Request {
        private final String userName;
        private final String password;
        private final String token;

        public UserTokenLoginRequest(Context context, String userName, String password,
                                     String token) {
            super(context);
            this.userName = userName;
            this.password = password;
            this.token = token;
        }

        public String getRequestUrl() {
            return ApiUrls.getUserTokenLoginUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("user_name", this.userName);
            requestParamsMap.put("password", Encryption.encodeMD5(this.password));
            requestParamsMap.put("token", this.token);
            return requestParamsMap;
        }
    }

    /**
     * Links a third-party login, given by its open type and token, to the guest identified by
     * guestToken. All three values are sent unchanged.
     */
    public static class OpenLoginBindingRequest extends Request {
        public static final String _GUEST_TOKEN = "guest_token";
        private final String openType;
        private final String token;
        private final String guestToken;

        public OpenLoginBindingRequest(Context context, String openType, String token,
                                       String guestToken) {
            super(context);
            this.openType = openType;
            this.token = token;
            this.guestToken = guestToken;
        }

        public String getRequestUrl() {
            return ApiUrls.getOpenLoginBindingUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("open_type", this.openType);
            requestParamsMap.put("token", this.token);
            requestParamsMap.put("guest_token", this.guestToken);
            // token values are masked so credentials do not end up in the log
            BlackLog.showLogI("OpenLoginBindingRequestData -> open_type=" + this.openType
                    + " , token=" + (TextUtils.isEmpty(this.token) ? "" : "***")
                    + " , guest_token=" + (TextUtils.isEmpty(this.guestToken) ? "" : "***"));
            return requestParamsMap;
        }
    }

    /**
     * Only the sign field is parsed; verification happens in checkSign.
     */
    public static class SignResponse extends Response {
        private String sign;

        public SignResponse(String jsonStr) {
            super(jsonStr);
        }

        @Override
        protected void parseDataJSON(JSONObject jsonObject) {
            sign = jsonObject.optString("sign", "");

        }

        /**
         * Recomputes the hash of loginInfo concatenated with the game client secret and compares
         * its UTF-8 bytes with the parsed sign through MessageDigest.isEqual. Any difference in
         * length or content gives false. parseDataJSON must have run first so that this.sign is
         * set.
         */
        public boolean checkSign(String loginInfo) {
            String sign = Encryption.encodeMD5(loginInfo + GameConfig.getGameClientSecret());
            BlackLog.showLogD("checkSign -> " + sign);
            Charset utf8 = Charset.forName("UTF-8");
            return MessageDigest.isEqual(this.sign.getBytes(utf8), sign.getBytes(utf8));
        }
    }

    /**
     * Sends an open login as open_type plus token. For the guest type, the token is derived here
     * rather than supplied.
     */
    public static class GuestLoginRequest extends Request {


        private final String openType;
        private String guestToken;
        private boolean useDeviceGuest = false;

        /**
         * Uses the app open id when the guest token is derived, because useDeviceGuest stays
         * false.
         */
        public GuestLoginRequest(Context context) {
            super(context);
            this.openType = "guest";
        }

        public GuestLoginRequest(Context context, boolean useDeviceGuest) {
            super(context);
            this.openType = "guest";
            this.useDeviceGuest = useDeviceGuest;
        }

        public GuestLoginRequest(Context context, String openType, String guestToken) {
            super(context);
            this.openType = openType;
            this.guestToken = guestToken;
        }

        public String getRequestUrl() {
            return ApiUrls.getOpenLoginUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // For the guest type, the token is recomputed on every build through getGuestToken
            // from either the device or the app open id. This replaces any token passed to the
            // constructor. Other open types send the constructor's token as is.
            if ("guest".equals(openType)) {
                guestToken = getGuestToken(useDeviceGuest ? AppOpenIdHelper.getDeviceOpenId(mCtx) :
                        AppOpenIdHelper.getAppOpenId(mCtx));

                BlackLog.showLogI("GuestToken = " + (TextUtils.isEmpty(guestToken) ? "" : "***"));
            }

            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("open_type", this.openType);
            requestParamsMap.put("token", this.guestToken);

            return requestParamsMap;
        }

        public String getOpenType() {
            return this.openType;
        }

    }

    /**
     * Logs in by user id instead of user name, with the password hashed at build time.
     */
    public static class UserIdLoginRequest extends Request {
        private final String userId;
        private final String password;

        public UserIdLoginRequest(Context context, String userId, String password) {
            super(context);
            this.userId = userId;
            this.password = password;
        }

        public String getRequestUrl() {
            return ApiUrls.getUserIdLoginUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("user_id", this.userId);
            // Same hashing as the other logins, so the constructor takes the unhashed password.
            requestParamsMap.put("password", Encryption.encodeMD5(this.password));
            return requestParamsMap;
        }
    }

    /**
     * Built with useDeviceGuest set to true, so its token parameter comes from the device open id,
     * while the guest_token added below comes from the app open id. Both are sent to the guest
     * token endpoint.
     */
    public static class GuestTokenRequest extends GuestLoginRequest {

        public GuestTokenRequest(Context context) {
            super(context, true);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getGuestTokenUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            // Runs after the parent's build, so open_type and token stay in the map and
            // guest_token is added alongside them.
            requestParamsMap.put("guest_token", getGuestToken(AppOpenIdHelper.getAppOpenId(mCtx)));
            return requestParamsMap;
        }

    }

}
