/*
 * Builds every endpoint by joining the current API host from IConfig to a fixed path. The host is
 * read on every call and not cached, so a change at run time reaches the next URL built. The paths
 * have no leading slash, so the host must end with one. The getters are grouped by area: login,
 * binding and password, account takeover, configuration, payment and reporting.
 */
package com.welnemex.sdk.core.config;

import com.welnemex.sdk.frame.IConfig;

/**
 * The SDK server's request URLs: each is the API host (IConfig) followed by its own path.
 */
public class ApiUrls {

    /**
     * The current API host.
     */
    public static String getApiUrl() {
        // Read fresh on each call; whatever IConfig holds at that moment is used.
        return IConfig.getApiHost();
    }

    private static String url(String path) {
        // Plain concatenation; e.g. a host H that ends in "/" and the path "pay/state" give H
        // followed by "pay/state".
        return getApiUrl() + path;
    }

    // 账号登录
    public static String getAccountLoginUrl() {
        // The login endpoints: by account, by password on two paths, by saved token, by user id,
        // by an outside platform and its binding, a guest token and a token refresh.
        return url("user/account_login");
    }

    public static String getPasswordLoginUrl() {
        return url("user/password_login");
    }

    public static String getPasswordLoginAltUrl() {
        return url("user/password_login_alt");
    }

    public static String getUserTokenLoginUrl() {
        return url("user/token_login");
    }

    public static String getUserIdLoginUrl() {
        return url("user/uid_login");
    }

    public static String getOpenLoginUrl() {
        return url("user/open_login");
    }

    public static String getOpenLoginBindingUrl() {
        return url("user/open_login_binding");
    }

    public static String getGuestTokenUrl() {
        return url("user/guest_token");
    }

    public static String getTokenRefreshUrl() {
        return url("user/token_refresh");
    }

    // 绑定与密码
    public static String getBindMailUrl() {
        // Binding a mail address or a phone, each with its own code request; the mail token, code
        // check and change sit under the password paths.
        return url("bind/mail");
    }

    public static String getBindMailCodeUrl() {
        return url("bind/mail_code");
    }

    public static String getBindPhoneUrl() {
        return url("bind/phone");
    }

    public static String getBindPhoneCodeUrl() {
        return url("bind/phone_code");
    }

    public static String getBindMailTokenUrl() {
        return url("password/mail_token");
    }

    public static String getCheckPasswordCodeUrl() {
        return url("password/check_code");
    }

    public static String getChangePasswordUrl() {
        return url("password/change");
    }

    // 账号继承
    public static String getConnectOuterUrl() {
        // Takeover endpoints: connecting and disconnecting an outer account, its state, a password
        // check and two kinds of import.
        return url("takeover/connect");
    }

    public static String getDisconnectOuterUrl() {
        return url("takeover/disconnect");
    }

    public static String getConnectionStateUrl() {
        return url("takeover/state");
    }

    public static String getTakeOverPasswordCheckUrl() {
        return url("takeover/password_check");
    }

    public static String getAccountImportUrl() {
        return url("takeover/account_import");
    }

    public static String getOuterImportUrl() {
        return url("takeover/outer_import");
    }

    // 配置
    public static String getEventTokenUrl() {
        // Settings the client fetches from the server: an event token, the login types, the
        // subscription settings and the jump link.
        return url("config/event_token");
    }

    public static String getLoginTypeUrl() {
        return url("config/login_type");
    }

    public static String getSubscriptionUrl() {
        return url("config/subscription");
    }

    public static String getJumpLinkUrl() {
        return url("config/jump_link");
    }

    // 支付
    public static String getGoPayUrl() {
        // Most order, state and purchase paths have a subscription twin, and the order status has
        // two paths of its own.
        return url("pay/go_pay");
    }

    public static String getPayWebBaseUrl() {
        return url("pay/web");
    }

    public static String getPayTypeOrderUrl() {
        return url("pay/order");
    }

    public static String getSubscribePayTypeOrderUrl() {
        return url("pay/subscribe_order");
    }

    public static String getPayStateUrl() {
        return url("pay/state");
    }

    public static String getSubscribePayStateUrl() {
        return url("pay/subscribe_state");
    }

    public static String getPurchaseUrl() {
        return url("pay/purchase");
    }

    public static String getSubscribePurchaseUrl() {
        return url("pay/subscribe_purchase");
    }

    public static String getOrderQueryUrl() {
        return url("pay/order_query");
    }

    public static String getOrderStatusUrl() {
        return url("pay/order_status");
    }

    public static String getOrderStatusAltUrl() {
        return url("pay/order_status_alt");
    }

    // 上报
    /**
     * Ends with "/" so that the report type can be appended.
     */
    public static String getRoleReportUrl() {
        return url("role/report/");
    }

    public static String getRoleReportBasicUrl() {
        // The basic and simple role reports have fixed paths, unlike the typed report above.
        return url("role/report_basic");
    }

    public static String getRoleReportSimpleUrl() {
        return url("role/report_simple");
    }

    public static String getAdsEventUrl() {
        // Ads events and the ads switch share the ads prefix.
        return url("ads/event");
    }

    public static String getAdsSwitchUrl() {
        return url("ads/switch");
    }

    public static String getRecordScreenUrl() {
        // Report paths for screen recording, notifications and feedback.
        return url("report/record_screen");
    }

    public static String getNotificationUrl() {
        return url("report/notification");
    }

    public static String getFeedbackUrl() {
        return url("report/feedback");
    }
}
