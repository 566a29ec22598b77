/*
 * Holds shared ErrorInfo constants grouped by area. Request and task errors use -10xx, payment
 * checks use -60xx, and each store or login service has its own block of -5xxx codes. Some names
 * share one code and differ only in message, so code alone cannot tell them apart. Each constant
 * is a single instance handed to every caller that uses it.
 */
package com.welnemex.sdk.core.data;

import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * The SDK's fixed errors, handed to callbacks as they are.
 * -1001 is a request that got no reply (shown as a network error), -1002 a cancelled task.
 */
public class ErrorCodes {
    // 请求与任务
    public static final ErrorInfo REQUEST_FAILED = new ErrorInfo(-1001, "response is null");
    /**
     * Shares -1001 with REQUEST_FAILED and with the errors RequestManager builds; only the message
     * differs.
     */
    public static final ErrorInfo EMPTY_RESPONSE = new ErrorInfo(-1001, "response is empty");
    public static final ErrorInfo TASK_CANCELLED = new ErrorInfo(-1002, "user cancel the task");
    /**
     * Same code and message as TASK_CANCELLED but a separate instance, so only a comparison by
     * identity tells the two apart.
     */
    public static final ErrorInfo CANCELED = new ErrorInfo(-1002, "user cancel the task");
    public static final ErrorInfo VIEW_NOT_ATTACHED = new ErrorInfo(-1010, "view is not attached");
    public static final ErrorInfo LOGIN_TOKEN_EMPTY = new ErrorInfo(-1011, "login token is empty");
    public static final ErrorInfo NOT_GUEST_USER = new ErrorInfo(-1012, "current user is not a guest");
    public static final ErrorInfo PERMISSION_NOT_GRANTED = new ErrorInfo(-1013, "permission not granted");
    public static final ErrorInfo OPERATION_FAILED = new ErrorInfo(-1014, "operation failed");
    public static final ErrorInfo TRANSLATE_FAILED = new ErrorInfo(-1015, "translate failed");
    public static final ErrorInfo ADS_SWITCH_FAILED = new ErrorInfo(-1016, "ads switch request failed");
    /**
     * The codes jump from -1016 to -1025; nothing in this class uses the codes between them.
     */
    public static final ErrorInfo INVALID_WEB_LOGIN_URL = new ErrorInfo(-1025, "web login url is invalid");

    // 支付
    public static final ErrorInfo USER_ID_EMPTY = new ErrorInfo(-6001, "userId == null | Empty");
    /**
     * Like USER_ID_EMPTY, the message names the failed check, here a role level of zero or less.
     */
    public static final ErrorInfo ROLE_LEVEL_INVALID = new ErrorInfo(-6002, "roleLevel <= 0");
    /**
     * Each store that does not take subscriptions gets its own code, -6003 to -6005, so the code
     * alone tells which store refused.
     */
    public static final ErrorInfo AMAZON_SUB_NOT_SUPPORTED = new ErrorInfo(-6003, "The Amazon does not support subscriptions");
    public static final ErrorInfo ONESTORE_SUB_NOT_SUPPORTED = new ErrorInfo(-6004, "The ONEStore does not support subscriptions");
    public static final ErrorInfo WEB_SUB_NOT_SUPPORTED = new ErrorInfo(-6005, "The web does not support subscriptions");
    /**
     * This block uses -6007 and -6009 but neither -6006 nor -6008.
     */
    public static final ErrorInfo REQUEST_NULL = new ErrorInfo(-6007, "PurchaseRequest == null");
    public static final ErrorInfo NOTIFY_RESULT_FAILED = new ErrorInfo(-6009, "NotifyResult == false");

    // Google (the state of GOOGLE_PLAY_SERVICES_UNAVAILABLE is also a dialog request code, so it stays >= 0)
    public static final ErrorInfo GOOGLE_PLAY_SERVICES_UNAVAILABLE = new ErrorInfo(9000, "Google Play services are not available");
    /**
     * The other Google codes stay negative, with -51xx for the services checks and -52xx for the
     * billing client.
     */
    public static final ErrorInfo GOOGLE_SERVICES_CLASS_MISSING = new ErrorInfo(-5101, "Google services are not integrated");
    public static final ErrorInfo GOOGLE_ACCOUNT_NOT_SIGNED_IN = new ErrorInfo(-5102, "Google account is not signed in");
    /**
     * -5201 and -5202 tell a client that was never made apart from one that exists but is not
     * ready.
     */
    public static final ErrorInfo BILLING_CLIENT_NULL = new ErrorInfo(-5201, "BillingClient == null");
    public static final ErrorInfo BILLING_CLIENT_NOT_READY = new ErrorInfo(-5202, "BillingClient is not ready");
    /**
     * -5203 is a refused purchase rather than a client state.
     */
    public static final ErrorInfo SUBS_ALREADY_OWNED = new ErrorInfo(-5203, "The subscription is already owned");

    // Amazon
    public static final ErrorInfo SDK_NOT_INTEGRATED = new ErrorInfo(-5301, "Amazon SDK is not integrated");

    // ONE store
    public static final ErrorInfo INVALID_PARAMS = new ErrorInfo(-5401, "invalid parameters");
    /**
     * ONE store codes run from -5401 to -5408, and the plain names in this group, such as
     * INVALID_PARAMS and PAY_FAILED, also carry ONE store codes.
     */
    public static final ErrorInfo ONESTORE_REQUEST_FAILED = new ErrorInfo(-5402, "ONEStore request failed");
    public static final ErrorInfo ONESTORE_SERVICE_DISCONNECTED = new ErrorInfo(-5403, "ONEStore service disconnected");
    public static final ErrorInfo PAY_FAILED = new ErrorInfo(-5404, "pay failed");
    public static final ErrorInfo PURCHASE_CLIENT_NULL = new ErrorInfo(-5405, "PurchaseClient == null");
    public static final ErrorInfo PURCHASE_DATA_EMPTY = new ErrorInfo(-5406, "purchase data is empty");
    /**
     * The disconnect codes -5407 and -5403 are distinct, and SUBS_NOT_SUPPORTED (-5408) differs
     * from ONESTORE_SUB_NOT_SUPPORTED (-6004).
     */
    public static final ErrorInfo SERVICE_DISCONNECTED = new ErrorInfo(-5407, "service disconnected");
    public static final ErrorInfo SUBS_NOT_SUPPORTED = new ErrorInfo(-5408, "subscriptions are not supported");

    // Naver
    public static final ErrorInfo SDK_NOT_AVAILABLE = new ErrorInfo(-5601, "Naver SDK is not available");
    /**
     * Naver uses -56xx; there is no -55xx block in this class.
     */
    public static final ErrorInfo TOKEN_EMPTY = new ErrorInfo(-5602, "access token is empty");

    // WeChat
    public static final ErrorInfo PARAM_ERROR = new ErrorInfo(-5701, "parameter error");
    /**
     * WeChat setup problems take -5701 to -5703.
     */
    public static final ErrorInfo WECHAT_API_NULL = new ErrorInfo(-5702, "IWXAPI is null");
    public static final ErrorInfo WECHAT_NOT_AVAILABLE = new ErrorInfo(-5703, "WeChat SDK is not available");
    /**
     * From -5704 on, each code stands for one kind of failed WeChat call, up to -5709 for anything
     * else.
     */
    public static final ErrorInfo WECHAT_ERR_AUTH_DENIED = new ErrorInfo(-5704, "WeChat: auth denied");
    public static final ErrorInfo WECHAT_ERR_BAN = new ErrorInfo(-5705, "WeChat: banned");
    public static final ErrorInfo WECHAT_ERR_SENT_FAILED = new ErrorInfo(-5706, "WeChat: sent failed");
    public static final ErrorInfo WECHAT_ERR_UNSUPPORT = new ErrorInfo(-5707, "WeChat: unsupported");
    public static final ErrorInfo WECHAT_ERR_COMM = new ErrorInfo(-5708, "WeChat: common error");
    public static final ErrorInfo WECHAT_ERR_OTHER = new ErrorInfo(-5709, "WeChat: other error");

    // Facebook / Twitter / Firebase
    public static final ErrorInfo FACEBOOK_NOT_AVAILABLE = new ErrorInfo(-5801, "Facebook SDK is not available");
    /**
     * Facebook, Twitter and Firebase share the -58xx block, with one code each for a missing SDK.
     */
    public static final ErrorInfo TWITTER_NOT_AVAILABLE = new ErrorInfo(-5802, "Twitter SDK is not available");
    public static final ErrorInfo FIREBASE_NOT_AVAILABLE = new ErrorInfo(-5803, "Firebase SDK is not available");
}
