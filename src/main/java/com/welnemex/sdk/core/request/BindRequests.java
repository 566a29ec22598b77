/*
 * Builds the account-binding, bind-gift and password-recovery calls and parses their replies,
 * passing state between steps through UserInfo.getInstance() and SdkConfig statics. The code
 * requests extend the plain bind requests, so they send the session token and the phone or mail
 * plus the code, and change only the URL. Password recovery chains through stored tokens:
 * PasswordChangeResponse saves a code token on type 2001, and CheckPasswordCodeRequest sends it
 * back with the code. A type 2002 reply then saves the change-password token, which
 * ChangePasswordRequest sends with the hashed password. The reward-receive call sends the gift
 * certificate that AuthAccountResponse stored on a bind reply.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Base64;
import com.black.tools.algorithm.Encryption;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.config.ApiUrls;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.core.info.DataCleaner;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.GameConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class BindRequests {

    /**
     * Sent by BindRewardStateRequest, and therefore also by its subclass BindRewardReceiveRequest.
     */
    private static final String bindVersionTypeKey = "bind_version_type";
    
    /**
     * 账号绑定
     */
    public static class AuthAccountResponse extends BaseEntity.Response{
        
        public static final int STATE_BIND_ALREADY_EXISTS = 102;   //绑定失败，绑定账号已存在
        public static final int STATE_PHONE_BOUND = 106;    //当前设备手机号或邮箱已被绑定
        
        /**
         * Values of the data "type" field; only the bind flag triggers extra work in
         * parseDataJSON.
         */
        public static final int AUTHACCOUNT_TYPE_SENDCODE_FLAG = 2004;
        public static final int AUTHACCOUNT_TYPE_BIND_FLAG = 2005;
        
        private int type;
    
        public int getType() {
            return type;
        }
        
        public AuthAccountResponse(String requestResult) {
            super(requestResult);
        }

        @Override
        protected void parseDataJSON(JSONObject jData) {
            // A missing type becomes 0, which matches neither flag, so nothing is stored in
            // UserInfo.
            type = jData.optInt("type",0);
            
            // On a successful bind, the reply carries the gift certificate later sent by
            // BindRewardReceiveRequest and a token later sent by ChangePasswordRequest.
            if (type == AUTHACCOUNT_TYPE_BIND_FLAG) {
                String bindGiftCert = jData.optString("bind_gift_cert", "");
                // An empty or missing certificate leaves any previously stored one in place.
                if (!TextUtils.isEmpty(bindGiftCert)) {
                    BlackLog.showLogD("AuthAccountResponse -> bindGiftCert received");
                    UserInfo.getInstance().setBindGiftCert(bindGiftCert);
                }
                
                String changePwdToken = jData.optString("token", "");
                // Unlike the certificate, the token is stored even when empty, so it replaces any
                // earlier change-password token.
                UserInfo.getInstance().setChangePasswordToken(changePwdToken);
                BlackLog.showLogI("AuthAccountResponse -> changePwdToken received");
            }
        }
    }
    
    /**
     * 邮箱验证码
     */
    public static class BindMailCodeRequest extends BindMailRequest {
        
        private final String code;
        
        public BindMailCodeRequest(Context context, String bindMail, String code) {
            super(context, bindMail);

            this.code = code;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // The parent map already holds token and bind_mail, so the final request carries
            // token, bind_mail and code.
            RequestParamsMap map = super.buildRequestParams();
            
            map.put("code", this.code);
            
            return map;
        }
        
        @Override
        public String getRequestUrl() {
            return ApiUrls.getBindMailCodeUrl();
        }
    }
    
    /**
     * 绑定邮箱
     */
    public static class BindMailRequest extends BaseEntity.Request {
        
        private final String bindMail;
        
        public BindMailRequest(Context context, String bindMail) {
            super(context);
            
            this.bindMail = bindMail;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap map = super.buildRequestParams();
            
            // The session token is read when the map is built, so whatever UserInfo holds at that
            // moment is what gets sent.
            map.put("token", UserInfo.getInstance().getSessionToken());
            map.put("bind_mail", this.bindMail);
            
            return map;
        }
        
        @Override
        public String getRequestUrl() {
            return ApiUrls.getBindMailUrl();
        }
    }
    
    /**
     * 短信验证码
     *
     */
    public static class BindPhoneCodeRequest extends BindPhoneRequest{
        
        private final String code;
        
        public BindPhoneCodeRequest(Context context, String bindPhone, String code) {
            super(context, bindPhone);
            
            this.code = code;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // Like the mail variant, this adds code on top of the token and bind_phone put in by
            // BindPhoneRequest.
            RequestParamsMap map = super.buildRequestParams();
            
            map.put("code", this.code);
            
            return map;
        }
        
        @Override
        public String getRequestUrl() {
            return ApiUrls.getBindPhoneCodeUrl();
        }
    }
    
    /**
     * 绑定手机接口
     *
     */
    public static class BindPhoneRequest extends BaseEntity.Request {
        
        private final String bindPhone;
        
        public BindPhoneRequest(Context context, String bindPhone) {
            super(context);
            
            this.bindPhone = bindPhone;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap map = super.buildRequestParams();
            
            // Same token source as BindMailRequest; the two differ only in the bind_phone key and
            // the URL.
            map.put("token", UserInfo.getInstance().getSessionToken());
            map.put("bind_phone", this.bindPhone);
            
            return map;
        }
        
        @Override
        public String getRequestUrl() {
            return ApiUrls.getBindPhoneUrl();
        }
    }
    
    /**
     * 参数类型
     *
     */
    public interface BindType {
        
        // 绑定手机
        String BIND_PHONE = "bind_phone";
        
        // 绑定邮箱
        String BIND_EMAIL = "bind_mail";
        
        // 绑定uid;
        String BIND_UID = "bind_uid";
    }
    
    /**
     * 绑定赠送->获取绑定状态
     *
     */
    public static class BindGiftStateResponse extends BaseEntity.Response {

        /**
         * Gift state values; a state key missing from the reply is read as _STATE_UNRECEIVE.
         */
        public static final int _STATE_UNRECEIVE = 0;
        public static final int _STATE_RECEIVED = 2;
        
        public static final int AUTHACCOUNT_TYPE_TIP_ENTER_GAME_FLAG = 2006;
        
        private final static String phoneStateKey = "bind_phone_gift_state";
        private final static String mailStateKey = "bind_mail_gift_state";
        private final static String uidStateKey = "bind_uid_gift_state";
        
        private final static String phoneCodeKey = "bind_phone_gift_code";
        private final static String mailCodeKey = "bind_mail_gift_code";
        private final static String uidCodeKey = "bind_uid_gift_code";

        public BindGiftStateResponse(String requestResult) {
            super(requestResult);
        }

        @Override
        protected void parseDataJSON(JSONObject jData) {
            // Results go to SdkConfig statics rather than to this object, so they outlive the
            // response and each parse overwrites the previous values.
            SdkConfig.bindPhoneGiftState = jData.optInt(phoneStateKey, _STATE_UNRECEIVE);
            SdkConfig.bindMailGiftState = jData.optInt(mailStateKey, _STATE_UNRECEIVE);
            SdkConfig.bindUidGiftState = jData.optInt(uidStateKey, _STATE_UNRECEIVE);

            //给予游戏的奖励码
            SdkConfig.bindPhoneGiftCode = jData.optString(phoneCodeKey, null);
            // The codes use null as the fallback, so an absent key leaves null in SdkConfig, while
            // an empty string in the reply stays "".
            SdkConfig.bindMailGiftCode = jData.optString(mailCodeKey, null);
            SdkConfig.bindUidGiftCode = jData.optString(uidCodeKey, null);
        }
    }
    
    /**
     * 绑定赠送->绑定奖励领取
     *
     */
    public static class BindRewardReceiveRequest extends BindRewardStateRequest {
        
        private static final String eventKey = "event";
        
        private String eventName;
        
        public BindRewardReceiveRequest(Context context, String event) {
            super(context);
            
            this.eventName = event;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // The parent map already has user_id and bind_version_type. This adds the certificate
            // stored by AuthAccountResponse, the event name and the role details from DataCleaner,
            // all read when the map is built.
            RequestParamsMap map = super.buildRequestParams();
            
            map.put("bind_gift_cert", UserInfo.getInstance().getBindGiftCert());
            
            map.put(eventKey, this.eventName);
            map.put("game_name", DataCleaner.getInstance().getGameName());
            map.put("server_id", DataCleaner.getInstance().getServerId());
            map.put("server_name", DataCleaner.getInstance().getServerName());
            map.put("role_id", DataCleaner.getInstance().getRoleId());
            map.put("role_name", DataCleaner.getInstance().getRoleName());
            map.put("role_level", DataCleaner.getInstance().getRoleLevel());
            
            return map;
        }
        
        @Override
        public String getRequestUrl() {
            // The host comes from IConfig and the server method is chosen by query string, unlike
            // the requests that take a full URL from ApiUrls.
            return IConfig.getGamHost()+"?method=bindGift.bindRewardReceive";
        }
    }
    
    /**
     * 绑定赠送->获取绑定状态
     *
     */
    public static class BindRewardStateRequest extends BaseEntity.Request {
        
        public BindRewardStateRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap map = super.buildRequestParams();
            
            map.put("user_id", UserInfo.getInstance().getUserId());
            map.put(bindVersionTypeKey, GameConfig.getBindRewardGiveTypeControl());
            
            return map;
        }
        
        @Override
        public String getRequestUrl() {
            // Same host as BindRewardReceiveRequest; only the method value in the query differs.
            return IConfig.getGamHost()+"?method=bindGift.bindGiftState";
        }
    }
    
    /**
     * 邮箱修改密码验证码
     */
    public static class BindMailTokenRequest extends BaseEntity.Request {
        
        private final String bindMail;
        
        public BindMailTokenRequest(Context context, String bindMail) {
            super(context);
            
            this.bindMail = bindMail;
        }
        
        /**
         * Builds the token as Base64 of a JSON object holding the mail and a sign, where the sign
         * is the MD5 of the mail followed by the game client secret. Example: mail m gives sign =
         * MD5(m + secret) and token = Base64 of {"bind_mail":m,"sign":sign}.
         */
        private String encodeBindMailToken(String bindMail) {
            String bindEmailSign = bindMail+GameConfig.getGameClientSecret();
            bindEmailSign = Encryption.encodeMD5(bindEmailSign);
            
            JSONObject jParams = new JSONObject();
            try {
                jParams.put("bind_mail", bindMail);
                jParams.put("sign", bindEmailSign);
                
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                bindEmailSign = Base64.encode(jParams.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
                // 编码失败时直接使用邮箱
                bindEmailSign = bindMail;
            }
            
            return bindEmailSign;
        }
        
        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap map = super.buildRequestParams();
            
            // The computed token goes under the same "token" key that the bind requests fill with
            // the session token; no session token is sent here.
            map.put("token", encodeBindMailToken(this.bindMail));
            
            return map;
        }
        
        @Override
        public String getRequestUrl() {
            return ApiUrls.getBindMailTokenUrl();
        }
    }
    
    /**
     * 密码找回类型响应
     */
    public static class PasswordChangeResponse extends BaseEntity.Response {
        
        /**
         * Values of the data "type" field, in the order of the recovery steps: send code, check
         * code, change password.
         */
        public static final int TYPE_SEND_PWD_CODE=2001;
        public static final int TYPE_CHECK_PWD_CODE=2002;
        public static final int TYPE_CHANGE_PWD=2003;
        
        private int type;
        private String uid;
        
        public int getType() {
            return type;
        }
        
        public String getUID() {
            return uid;
        }
        
        public PasswordChangeResponse(String requestResult) {
            super(requestResult);
        }

        @Override
        protected void parseDataJSON(JSONObject jData) {
            // Read before the switch because the first two steps each store it, in a different
            // UserInfo slot.
            String changePwdToken = jData.optString("token", "");
            type = jData.optInt("type",0);
            
            // Each case resets type to 0 if its step throws, so a caller checking getType() sees
            // an unmatched value instead of a success code; unknown types leave uid null.
            switch (type) {
            case TYPE_SEND_PWD_CODE:
                //发送验证码成功
                try {
                    UserInfo.getInstance().setPasswordCodeToken(changePwdToken);
                } catch (Exception e) {
                    type = 0;
                }
                break;
            case TYPE_CHECK_PWD_CODE:
                //检测邮箱验证成功
                try {
                    UserInfo.getInstance().setChangePasswordToken(changePwdToken);
                    // uid is set only for types 2002 and 2003; for any other type getUID() returns
                    // null.
                    uid = jData.optString("user_id", "");
                } catch (Exception e) {
                    type = 0;
                }
                break;
            case TYPE_CHANGE_PWD:
                //找回密码成功
                try {
                    uid = jData.optString("user_id", "");
                } catch (Exception e) {
                    type = 0;
                }
                break;

            default:
                break;
            }
        }
    }
    
    /**
     * 检测邮箱验证码是否正确
     */
    public static class CheckPasswordCodeRequest extends BaseEntity.Request {
        
        private final String code;
        
        public CheckPasswordCodeRequest(Context context, String code) {
            super(context);
            
            this.code = code;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap map = super.buildRequestParams();
            
            map.put("code", this.code);
            // Sends back the code token saved by PasswordChangeResponse on a type 2001 reply,
            // pairing the entered code with that earlier send.
            map.put("token", UserInfo.getInstance().getPasswordCodeToken());
            
            return map;
        }
        
        @Override
        public String getRequestUrl() {
            return ApiUrls.getCheckPasswordCodeUrl();
        }
    }
    
    /**
     * 修改密码
     */
    public static class ChangePasswordRequest extends BaseEntity.Request {
        
        private final String password;
        
        public ChangePasswordRequest(Context context, String password) {
            super(context);
            
            this.password = password;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap map = super.buildRequestParams();
            
            // Only the MD5 digest of the password is placed in the map.
            map.put("password", Encryption.encodeMD5(this.password));
            // This token is written either by a type 2002 PasswordChangeResponse or by a bind
            // reply in AuthAccountResponse, whichever ran last.
            map.put("token", UserInfo.getInstance().getChangePasswordToken());
            
            return map;
        }
        
        @Override
        public String getRequestUrl() {
            return ApiUrls.getChangePasswordUrl();
        }
    }
}
