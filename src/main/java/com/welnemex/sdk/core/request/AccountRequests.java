/*
 * Groups the requests and responses of account takeover. Each Request subclass names its endpoint
 * through ApiUrls and adds its own fields to the parameters of BaseEntity.Request. Each Response
 * subclass reads its fields in parseDataJSON from the JSON object the base class gives it. The
 * connect, disconnect, state and password check requests also send the session token from
 * UserInfo, while the two import requests send none. Passwords leave the device only as
 * Encryption.encodeMD5 strings.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Encryption;
import com.welnemex.sdk.core.config.ApiUrls;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.frame.data.entity.BaseEntity.Request;
import com.welnemex.sdk.frame.data.entity.BaseEntity.Response;

import org.json.JSONObject;

/**
 * Account takeover requests: connecting and disconnecting outer accounts of the logged-in user,
 * its takeover state, and importing an account by password or by outer login.
 */
public class AccountRequests {

    /**
     * Connects an outer account (open_type, with the token its SDK gave) to the logged-in user.
     */
    public static class LoginRequest extends Request {
        /**
         * Sent unchanged, loginType as open_type and openToken as open_token.
         */
        private final String loginType;
        private final String openToken;

        public LoginRequest(Context context, String loginType, String openToken) {
            super(context);
            this.loginType = loginType;
            this.openToken = openToken;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getConnectOuterUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            // Read from UserInfo when the parameters are built, not when the request is created.
            requestParamsMap.put("token", UserInfo.getInstance().getSessionToken());
            requestParamsMap.put("open_type", this.loginType);
            requestParamsMap.put("open_token", this.openToken);
            return requestParamsMap;
        }
    }

    /**
     * Removes the outer account of that type from the logged-in user.
     */
    public static class DisconnectRequest extends Request {
        private final String loginType;

        public DisconnectRequest(Context context, String loginType) {
            super(context);
            this.loginType = loginType;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getDisconnectOuterUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("token", UserInfo.getInstance().getSessionToken());
            requestParamsMap.put("open_type", this.loginType);
            return requestParamsMap;
        }
    }

    /**
     * Asks for the takeover state of the logged-in user; the answer is read by
     * ConnectionStateResponse.
     */
    public static class ConnectionStateRequest extends Request {

        public ConnectionStateRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getConnectionStateUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("token", UserInfo.getInstance().getSessionToken());
            return requestParamsMap;
        }
    }

    /**
     * The takeover state: the takeover user name, empty when the answer has none, and whether
     * Twitter is connected.
     */
    public static class ConnectionStateResponse extends Response {
        private String takeOverUserName;
        private boolean connectTwitter;

        public ConnectionStateResponse(String jsonStr) {
            super(jsonStr);
        }

        public String getTakeOverUserName() {
            return takeOverUserName;
        }

        public boolean isConnectTwitter() {
            return connectTwitter;
        }

        @Override
        protected void parseDataJSON(JSONObject jsonObject) {
            takeOverUserName = jsonObject.optString("takeover_user_name", "");
            // Only the number 1 counts as connected; a missing field defaults to 0 and gives
            // false.
            connectTwitter = jsonObject.optInt("connect_twitter", 0) == 1;
        }
    }

    /**
     * Asks for the takeover account of a takeover password (sent as its md5).
     */
    public static class PasswordCheckRequest extends Request {
        private final String password;

        public PasswordCheckRequest(Context context, String password) {
            super(context);
            this.password = password;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getTakeOverPasswordCheckUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("token", UserInfo.getInstance().getSessionToken());
            // The password is sent as its md5, never as typed.
            requestParamsMap.put("password", Encryption.encodeMD5(this.password));
            return requestParamsMap;
        }
    }

    /**
     * The takeover account: its user name and the md5 of its takeover password.
     */
    public static class TakeOverAccountResponse extends Response {
        private String userName;
        /**
         * Holds the md5 as the server sent it; it has no getter and is used only in
         * isEqualsOfPassword.
         */
        private String password;

        public TakeOverAccountResponse(String jsonStr) {
            super(jsonStr);
        }

        public String getUserName() {
            return userName;
        }

        public boolean isEqualsOfPassword(String password) {
            // Hashes the typed password with the same encodeMD5 that PasswordCheckRequest uses and
            // compares the two strings exactly.
            return TextUtils.equals(Encryption.encodeMD5(password), this.password);
        }

        @Override
        protected void parseDataJSON(JSONObject jsonObject) {
            userName = jsonObject.optString("user_name", "");
            password = jsonObject.optString("password", "");
        }
    }

    /**
     * Imports the account with that name and password; answered as a login (UserInfoResponse)
     * plus the account's app open id (ImportResponse).
     */
    public static class AccountImportRequest extends Request {
        private final String account;
        private final String password;

        public AccountImportRequest(Context context, String account, String password) {
            super(context);
            this.account = account;
            this.password = password;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getAccountImportUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("user_name", this.account);
            // No session token is added, unlike the connect requests.
            requestParamsMap.put("password", Encryption.encodeMD5(this.password));
            return requestParamsMap;
        }
    }

    /**
     * Imports the account bound to the outer account (open_type, with the token its SDK gave).
     */
    public static class OuterImportRequest extends Request {
        private final String loginType;
        private final String openToken;

        public OuterImportRequest(Context context, String loginType, String openToken) {
            super(context);
            this.loginType = loginType;
            this.openToken = openToken;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getOuterImportUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            // Sent without a session token, unlike LoginRequest, which posts the same two fields.
            requestParamsMap.put("open_type", this.loginType);
            requestParamsMap.put("open_token", this.openToken);
            return requestParamsMap;
        }
    }

    /**
     * The part of an import answer with the account's app open id and a token; each is an empty
     * string when the answer lacks it.
     */
    public static class ImportResponse extends Response {
        private String appOpenId;
        private String token;

        public ImportResponse(String jsonStr) {
            super(jsonStr);
        }

        public String getAppOpenId() {
            return appOpenId;
        }

        public String getToken() {
            return token;
        }

        @Override
        protected void parseDataJSON(JSONObject jsonObject) {
            appOpenId = jsonObject.optString("app_open_id", "");
            token = jsonObject.optString("token", "");
        }
    }
}
