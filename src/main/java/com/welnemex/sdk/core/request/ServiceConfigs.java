/*
 * Groups small configuration calls and their replies: a jump link, per-event tokens, which login
 * methods are enabled natively and on the web, and the translation endpoint and key. Each request
 * only names its ApiUrls endpoint and inherits its parameters from BaseEntity.Request. Each
 * response reads fixed keys from the data object in parseDataJSON. Most values stay on the
 * response object, but the jump link goes into shared SdkConfig state, so it outlives the response
 * and the latest reply wins.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;

import com.welnemex.sdk.core.config.ApiUrls;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

public class ServiceConfigs {
    
    /**
     * 跳转链接
     */
    public static class JumpLinkResponse extends BaseEntity.Response {

        private final String jumpLinkKey = "jump_link";
        private final String imageUrlKey = "image_url";
        
        private String imageUrl;
        private String type;
        
        public JumpLinkResponse(String requestResult) {
            super(requestResult);
        }

        /**
         * Both getters return empty strings after parsing when their keys are missing.
         */
        public String getImageUrl() {
            return imageUrl;
        }
        
        public String getType() {
            return type;
        }
        
        @Override
        protected void parseDataJSON(JSONObject jData) {
            // Written to SdkConfig instead of a field, so this class has no getter for it; every
            // parse replaces the global value, using an empty string when the key is missing.
            SdkConfig.jumpLink = jData.optString(jumpLinkKey, "");
            // Read from the literal "type" key, which has no constant, unlike the other two keys.
            type = jData.optString("type", "");
            imageUrl = jData.optString(imageUrlKey, "");
        }
    }
    
    
    /**
     * 事件令牌
     *
     */
    public static class EventTokenResponse extends BaseEntity.Response {
        
        /**
         * The only event key visible outside this class; it feeds
         * getNumberOfSuccessfulPaymentEventToken().
         */
        public final static String _NUMBEROFSUCCESSFULPAYMENT = "NumberOfSuccessfulPayment";

        /**
         * Each key names an entry in the data object whose string value is the token for that
         * event.
         */
        private static final String registerAccountEvent = "RegisterGameAccount"; //注册
        private static final String completeNewbieEvent = "CompleteNewbieTask"; //新手教程完成
        private static final String loginTwice5DaysEvent = "LoginTwiceWithin5DaysFromActivation"; //5天前注册的,5天内登陆两次
        private static final String loginAfter7DaysEvent = "LoginAfter7DaysFromActivation"; //7天前注册的
        private static final String fiveLoginsDayEvent = "FiveLoginsInDay"; //当日登陆5
        private static final String onlineOver90MinEvent = "OnlineOver90MinutesInDay"; //当日挂机90
        private static final String payThreeTimesEvent = "AccumulatedThreeTimesSuccessfulPayment"; //累计充值3
        private static final String payTenTimesEvent = "AccumulatedTenTimesSuccessfulPayment"; //累计充值10
        private static final String joinGuildEvent = "JoinGameGuild"; //进入公会
        private static final String completeDailyTaskEvent = "CompleteAllDailyTask"; //按日完成全部日常任务

        /**
         * Each field holds the token for one event key above; after parsing, an absent key leaves
         * an empty string, and before parsing the field is null.
         */
        private String registerGameAccountToken;
        private String completeNewbieTaskToken;
        private String loginAfter7DaysToken;
        private String loginTwiceWithin5DaysToken;
        private String fiveLoginsInDayToken;
        private String onlineOver90MinutesToken;
        private String numberOfSuccessfulPaymentToken;
        private String completeAllDailyTaskToken;
        private String joinGameGuildToken;
        private String accumulatedThreePaymentToken;
        private String accumulatedTenPaymentToken;

        public EventTokenResponse(String requestResult) {
            super(requestResult);
        }

        public String getAccumulatedTenTimesSuccessfulPaymentEventToken() {
            return accumulatedTenPaymentToken;
        }

        public String getAccumulatedThreeTimesSuccessfulPaymentEventToken() {
            return accumulatedThreePaymentToken;
        }

        public String getCompleteAllDailyTaskEventToken() {
            return completeAllDailyTaskToken;
        }

        public String getCompleteNewbieTaskEventToken() {
            return completeNewbieTaskToken;
        }

        public String getFiveLoginsInDayEventToken() {
            return fiveLoginsInDayToken;
        }

        public String getJoinGameGuildEventToken() {
            return joinGameGuildToken;
        }

        public String getLoginAfter7DaysFromActivationEventToken() {
            return loginAfter7DaysToken;
        }

        public String getLoginTwiceWithin5DaysFromActivationEventToken() {
            return loginTwiceWithin5DaysToken;
        }

        public String getNumberOfSuccessfulPaymentEventToken() {
            return numberOfSuccessfulPaymentToken;
        }

        public String getOnlineOver90MinutesInDayEventToken() {
            return onlineOver90MinutesToken;
        }

        public String getRegisterGameAccountEventToken() {
            return registerGameAccountToken;
        }

        @Override
        protected void parseDataJSON(JSONObject jData) {
            // Every key is read on its own, so a partial reply fills only the tokens present and
            // leaves the rest as empty strings.
            registerGameAccountToken = jData.optString(registerAccountEvent, "");
            completeNewbieTaskToken = jData.optString(completeNewbieEvent, "");
            loginAfter7DaysToken = jData.optString(loginAfter7DaysEvent, "");
            loginTwiceWithin5DaysToken = jData.optString(loginTwice5DaysEvent, "");
            fiveLoginsInDayToken = jData.optString(fiveLoginsDayEvent, "");
            onlineOver90MinutesToken = jData.optString(onlineOver90MinEvent, "");
            
            numberOfSuccessfulPaymentToken = jData.optString(_NUMBEROFSUCCESSFULPAYMENT, "");
            completeAllDailyTaskToken = jData.optString(completeDailyTaskEvent, "");
            joinGameGuildToken = jData.optString(joinGuildEvent, "");
            accumulatedThreePaymentToken = jData.optString(payThreeTimesEvent, "");
            accumulatedTenPaymentToken = jData.optString(payTenTimesEvent, "");
            
        }
    }
    
    /**
     * Adds no parameters; only the endpoint from ApiUrls.getEventTokenUrl() sets it apart.
     */
    public static class EventTokenRequest extends BaseEntity.Request {

        public EventTokenRequest(Context context) {
            super(context);
        }
        
        @Override
        public String getRequestUrl() {
            return ApiUrls.getEventTokenUrl();
        }
    }
    
    /**
     * 登录方式开关
     */
    public static class LoginTypeResponse extends BaseEntity.Response {

        /**
         * Two sibling objects in the data: one holds the native login switches, the other the web
         * login switches.
         */
        private static final String loginTypeDataKey = "login_type_data";
        private static final String loginWebDataKey = "login_web_data";

        /**
         * Each exist flag records whether its object was present, so callers can tell "all
         * switched off" from "not sent"; the open flags stay false when the object is absent.
         */
        private boolean existLoginType;
        private boolean openFacebook;
        private boolean openGoogle;
        private boolean openTwitter;
        private boolean openNaver;
        private boolean openGuest;
        private boolean openWechat;
        private boolean openAmazon;
        private boolean existLoginWeb;
        private boolean openFacebookWeb;
        private boolean openGoogleWeb;
        private boolean openTwitterWeb;
        private boolean openNaverWeb;
        private boolean openWechatWeb;
        private boolean openAmazonWeb;

        public LoginTypeResponse(String requestResult) {
            super(requestResult);
        }

        /**
         * False when the reply had no login_type_data object, in which case every native isOpen*
         * getter is false as well.
         */
        public boolean existLoginTypeJson() {
            return existLoginType;
        }

        public boolean existLoginWebJson() {
            return existLoginWeb;
        }

        public boolean isOpenAmazon() {
            return openAmazon;
        }

        public boolean isOpenAmazonWeb() {
            return openAmazonWeb;
        }

        public boolean isOpenFacebook() {
            return openFacebook;
        }

        public boolean isOpenFacebookWeb() {
            return openFacebookWeb;
        }

        public boolean isOpenGoogle() {
            return openGoogle;
        }

        public boolean isOpenGoogleWeb() {
            return openGoogleWeb;
        }

        public boolean isOpenGuest() {
            return openGuest;
        }

        public boolean isOpenNaver() {
            return openNaver;
        }

        public boolean isOpenNaverWeb() {
            return openNaverWeb;
        }

        public boolean isOpenTwitter() {
            return openTwitter;
        }

        public boolean isOpenTwitterWeb() {
            return openTwitterWeb;
        }

        public boolean isOpenWechat() {
            return openWechat;
        }

        public boolean isOpenWechatWeb() {
            return openWechatWeb;
        }

        @Override
        protected void parseDataJSON(JSONObject jData) {
            // login_type_data
            try {
                // optJSONObject returns null when the key is missing or its value is not an
                // object, so both cases take the else branch.
                JSONObject loginTypeData = jData
                        .optJSONObject(loginTypeDataKey);
                if (loginTypeData != null) {
                    existLoginType = true;
                    // Any value above zero enables a method: "facebook":1 or 2 gives true, while
                    // 0, a negative number or a missing key gives false.
                    openFacebook = loginTypeData
                            .optInt("facebook", 0) > 0;
                    openGoogle = loginTypeData.optInt("google",
                            0) > 0;
                    openTwitter = loginTypeData
                            .optInt("twitter", 0) > 0;
                    openNaver = loginTypeData.optInt("naver",
                            0) > 0;
                    // Guest login appears only in the native object; there is no web counterpart.
                    openGuest = loginTypeData.optInt("guest",
                            0) > 0;
                    openWechat = loginTypeData.optInt(
                            "wechat", 0) > 0;
                    openAmazon = loginTypeData.optInt("amazon",
                            0) > 0;
                } else {
                    existLoginType = false;
                }
            } catch (Exception e) {
                // Each block has its own catch, so a failure while reading one object does not
                // stop the other block from running.
                e.printStackTrace();
            }
            // login_web_data
            try {
                // Parsed the same way as login_type_data, but into the *Web flags and without a
                // guest entry.
                JSONObject loginWebData = jData
                        .optJSONObject(loginWebDataKey);
                if (loginWebData != null) {
                    existLoginWeb = true;
                    openFacebookWeb = loginWebData.optInt(
                            "facebook", 0) > 0;
                    openGoogleWeb = loginWebData.optInt(
                            "google", 0) > 0;
                    openTwitterWeb = loginWebData.optInt(
                            "twitter", 0) > 0;
                    openNaverWeb = loginWebData.optInt(
                            "naver", 0) > 0;
                    openWechatWeb = loginWebData.optInt(
                            "wechat", 0) > 0;
                    openAmazonWeb = loginWebData.optInt(
                            "amazon", 0) > 0;
                } else {
                    existLoginWeb = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends only the base parameters to the login-type endpoint.
     */
    public static class LoginTypeRequest extends BaseEntity.Request {

        public LoginTypeRequest(Context context) {
            super(context);
        }
        
        @Override
        public String getRequestUrl() {
            return ApiUrls.getLoginTypeUrl();
        }
    }
    
    /**
     * 动态获取查询翻译接口的key和域名
     *
     */
    public static class SubscriptionRequest extends BaseEntity.Request {

        /**
         * Adds no parameters; only the endpoint from ApiUrls.getSubscriptionUrl() sets it apart.
         */
        public SubscriptionRequest(Context context) {
            super(context);
        }
        
        @Override
        public String getRequestUrl() {
            return ApiUrls.getSubscriptionUrl();
        }
    }
    /**
     * Calls the jump-link endpoint from ApiUrls and, like the other requests here, adds no
     * parameters.
     */
    public static class ApiUrlRequest extends BaseEntity.Request {

        public ApiUrlRequest(Context context) {
            super(context);
        }
        
        @Override
        public String getRequestUrl() {
            return ApiUrls.getJumpLinkUrl();
        }
    }
    /**
     * Holds the translation endpoint and its subscription key, read from translate_api_url and
     * subscription_key.
     */
    public static class TranslateApiResponse extends BaseEntity.Response {

        private String apiUrl;
        private String subscriptionKey;
        
        public TranslateApiResponse(String requestResult) {
            super(requestResult);
        }
        
        public String getApiUrl() {
            return apiUrl;
        }
        
        public String getSubscriptionKey() {
            return subscriptionKey;
        }

        @Override
        protected void parseDataJSON(JSONObject jData) {
            // Neither value is validated; after parsing, an absent key reaches callers as an empty
            // string.
            apiUrl = jData.optString("translate_api_url", "");
            subscriptionKey = jData.optString("subscription_key", "");
        }
    }
}
