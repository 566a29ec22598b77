/*
 * Routes push messages and deep links to SDK actions. handleCreateIntent and handleNewIntent run
 * three handlers on an intent in a fixed order: cloud message extras, Firebase dynamic links, then
 * Facebook app links. Push data delivered as a string map comes in through parseCloudMessageMap.
 * Both paths meet in dispatchMessage, which switches on event_type to count payments, start a
 * hot-fix download, consume store purchases, show notices, jump to a window or update the customer
 * red dot. The inApp flag is true for map-delivered messages and false for intent extras, and it
 * changes how GameNews and JumpWindow behave.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import bolts.AppLinks;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.core.info.FloatBallInfo;
import com.welnemex.sdk.core.account.InAppMessageDisplay;
import com.welnemex.sdk.core.thirdparty.amazon.billing.AmazonOrderRemedialer;
import com.welnemex.sdk.core.thirdparty.amazon.iap.OrderUtils;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.core.thirdparty.google.billing.MissedOrderRemedialer;
import com.welnemex.sdk.core.thirdparty.google.billing.PurchaseConsumeHelper;
import com.welnemex.sdk.core.thirdparty.onestore.billing.OrderProcessor;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.load.LoadHelper;

import java.util.Map;

import org.json.JSONObject;

public class DynamicMessagingControl {

    public static final String TAG = "DynamicMessagingControl";

    /**
     * Keys read from message bundles and from the JSON decoded out of dynamic links.
     */
    private interface ParamKeys{
        String EVENT_TYPE = "event_type";

        String ORDER_SN = "order_sn"; //订单号

        // Google
        String PURCHASE_TOKEN = "purchase_token";

        // OneStore
        String JSON_PURCHASE_DATA = "json_purchase_data";
        String SIGNATURE = "signature";

        // Amazon
        String RECEIPT_ID = "receipt_id";

        String SHOW_TYPE = "show_type";
        String MSG_TITLE = "msg_title";
        String MSG_CONTENT = "msg_content";

        String JUMP_LOADING_DESC = "jump_loading_desc";
        String JUMP_TYPE = "jump_type";
        String JUMP_VALUE = "jump_value";
        String JUMP_DETAILS = "jump_details";

        String RED_POINT_STATE = "red_point_state";
        String UNREAD_MSG_NUM = "unread_msg_num";
    }

    /**
     * Accepted event_type values; any other value reaches the default branch and is only logged.
     */
    private interface EventTypeValues {
        String NumberOfSuccessfulPayment = "NumberOfSuccessfulPayment"; //支付成功
        String ConsumeGoogleProducts = "ConsumeGoogleProducts"; //消耗未消耗Google订单

        // OneStore
        String ConsumeOneStoreProducts = "ConsumeOneStoreProducts"; //消耗未消耗OneStore订单

        // Amazon
        String ConsumeAmazonProducts = "ConsumeAmazonProducts";

        // 发送通知
        String GameNews = "GameNews";

        // 跳转窗口
        String JumpWindow = "JumpWindow";

        String CustomerRedPoint = "CustomerRedPoint"; //用户反馈红点

        String StartHotFixDown = "StartHotFixDown";
    }

    /**
     * Only these two show types display anything, and only for in-app messages.
     */
    private interface ShowTypeValues {
        String InAppImportantShow = "InAppImportantShow"; //游戏界面显示重要内容
        String InAppToldShow = "InAppToldShow"; //游戏界面显示功能提醒
    }

    /**
     * A JumpWindow message from an intent is acted on only when jump_type is one of these.
     */
    private interface JumpTypeValues {
        String PackageCode = "PackageCode"; //礼包码
        String InGameWindow = "InGameWindow"; // 游戏内指定窗口
        String GuideNotice = "GuideNotice"; //指引用户去游戏内/第三方领取或自动跳转
        String GuideAccess = "GuideAccess"; // 跳转指定URL
    }

    /**
     * Keys along the path from the dynamic link query to the embedded SDK payload.
     */
    private interface ApplinkKeys{
        String AL_APPLINK_DATA = "al_applink_data";
        String EXTRAS = "extras";
        String VSDK_DATA = "vsdk_data";
    }

    public static void handleCreateIntent(Activity activity) {
        if (activity == null) {
            BlackLog.showLogE("NotificationControl", "onCreate -> Activity getIntent Extras is NULL");
            return;
        }

        Intent intent = activity.getIntent();
        if (intent == null) {
            BlackLog.showLogE("NotificationControl", "onCreate -> Activity getIntent Extras is NULL");
            return;
        }

        // Each handler checks for its own data, so one intent may be handled by several of them,
        // and an intent with none of it only produces log lines.
        parseCloudMessages(activity, intent);
        handleFirebaseDynamicLink(activity, intent);
        handleFacebookAppLinks(activity, intent);
    }

    private static void handleFacebookAppLinks(Activity activity, Intent intent) {
        // The target URL is only logged; nothing is dispatched from an app link.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(activity, intent);
        if (targetUrl != null) {
            BlackLog.showLogI(TAG, "doFacebookAppLinks Target URL: " + targetUrl.toString());
        } else {
            BlackLog.showLogE(TAG, "doFacebookAppLinks Target URL: Null");
        }
    }

    /** ========================================================
     * FirebaseDynamicLinks
     * ========================================================
     */
    private static void handleFirebaseDynamicLink(Activity activity, Intent intent) {
        BlackLog.showLogI("FirebaseDynamicLinks", "doFirebaseDynamicLink called~");
        FirebaseApi.getInstance().getDynamicLink(activity, intent, new ISDK.Callback<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                if (uri != null) {
                    BlackLog.showLogI(TAG, "query -> " + uri.getQuery());

                    // The payload is nested. The al_applink_data parameter is JSON whose extras
                    // object holds vsdk_data. vsdk_data is Base64 that decodes to JSON with
                    // event_type and, for JumpWindow, the four jump fields. An empty parameter
                    // skips everything.
                    String alApplinkDataStr = uri.getQueryParameter(ApplinkKeys.AL_APPLINK_DATA);
                    if (!TextUtils.isEmpty(alApplinkDataStr)) {
                        try {
                            JSONObject alApplinkDataJson = new JSONObject(alApplinkDataStr);
                            BlackLog.showLogV(TAG, "doFirebaseDynamicLink deepLink -> alApplinkDataJson : " + alApplinkDataJson);
                            JSONObject extrasJson = alApplinkDataJson.getJSONObject(ApplinkKeys.EXTRAS);
                            BlackLog.showLogV(TAG, "doFirebaseDynamicLink deepLink -> extrasJson : " + extrasJson);

                            String vsdkDataUrlEncode = extrasJson.getString(ApplinkKeys.VSDK_DATA);
                            BlackLog.showLogV(TAG, "doFirebaseDynamicLink deepLink -> vsdkDataUrlEncode : " + vsdkDataUrlEncode);

                            // Decodes with Base64.DEFAULT and builds the string with the platform
                            // default charset.
                            String vsdkDataString = new String(Base64.decode(vsdkDataUrlEncode, Base64.DEFAULT));
                            BlackLog.showLogV(TAG, "doFirebaseDynamicLink deepLink -> vsdkDataString : " + vsdkDataString);

                            JSONObject vsdkDataJson = new JSONObject(vsdkDataString);
                            BlackLog.showLogV(TAG, "doFirebaseDynamicLink deepLink -> vsdkDataJson : " + vsdkDataJson);

                            // getString throws when a key is missing, so any absent jump field
                            // stops the jump and lands in the catch below. Unlike the push path,
                            // jump_type is not checked against JumpTypeValues here.
                            String eventType = vsdkDataJson.getString(ParamKeys.EVENT_TYPE);
                            if (EventTypeValues.JumpWindow.equals(eventType)) {
                                String jumpLoadingDesc = vsdkDataJson.getString(ParamKeys.JUMP_LOADING_DESC);
                                String jumpType = vsdkDataJson.getString(ParamKeys.JUMP_TYPE);
                                String jumpValue = vsdkDataJson.getString(ParamKeys.JUMP_VALUE);
                                String jumpDetails = vsdkDataJson.getString(ParamKeys.JUMP_DETAILS);

                                SdkConfig.handleJump(jumpLoadingDesc, jumpType, jumpValue, jumpDetails);
                            } else {
                                BlackLog.showLogW(TAG, "doFirebaseDynamicLink deepLink -> eventType:" + eventType);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            BlackLog.showLogE(TAG, "doFirebaseDynamicLink deepLink -> Exception:" + e.toString());
                        }
                    }
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
    }

    public static void handleNewIntent(Activity activity, Intent intent) {
        if (activity == null) {
            BlackLog.showLogE("NotificationControl", "onNewIntent -> Activity getIntent Extras is NULL");
            return;
        }

        if(intent == null) {
            BlackLog.showLogE("NotificationControl", "onNewIntent -> Activity getIntent Extras is NULL");
            return;
        }

        // Same three handlers, in the same order, as at creation, for an intent delivered to a
        // running activity.
        parseCloudMessages(activity, intent);
        handleFirebaseDynamicLink(activity, intent);
        handleFacebookAppLinks(activity, intent);
    }

    /** ========================================================
     * Firebase Cloud Messages
     * ========================================================
     */
    private static void parseCloudMessages(Activity activity, Intent intent) {
        BlackLog.showLogD(TAG, "cloudMessagesParsing called 1");

        Bundle extras = intent.getExtras();

        // Ordinary launches without event_type stop here before dispatching.
        if (extras == null || !extras.containsKey(ParamKeys.EVENT_TYPE)) {
            BlackLog.showLogE("NotificationControl", "event_type not exist");
            return;
        }

        // Exceptions are logged and swallowed, so a malformed message cannot break the activity's
        // intent handling.
        try {
            dispatchMessage(activity, extras, false);
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "cloudMessagesParsing Exception: " + e.toString());
        }
    }

    /**
     * Unlike the intent path, exceptions from dispatchMessage reach the caller. Each map entry is
     * copied as a string into a new Bundle and dispatched with inApp set to true.
     */
    public static void parseCloudMessageMap(Context ctx, Map<String, String> data) throws Exception {
        BlackLog.showLogD(TAG, "cloudMessagesParsing called 2");

        if (ctx == null) {
            BlackLog.showLogE("NotificationControl", "ctx == null");
            return;
        }

        if (data == null) {
            BlackLog.showLogE("NotificationControl", "data == null");
            return;
        }

        if (data.size() <= 0) {
            BlackLog.showLogE("NotificationControl", "data.size() <= 0");
            return;
        }

        Bundle bundle = new Bundle();
        for(String key : data.keySet()){
            bundle.putString(key, data.get(key));
        }

        dispatchMessage(ctx, bundle, true);
    }

    public static void dispatchMessage(Context context, Bundle bundle, boolean inApp) throws Exception {
        // A null or empty bundle returns silently; a missing event_type is logged and returns
        // below.
        if(bundle == null || bundle.size() <= 0) return;

        for (final String key : bundle.keySet()) {
            BlackLog.showLogI(TAG, "dealMessage extras -> " + key + " : " + bundle.get(key));
        }

        if (!bundle.containsKey(ParamKeys.EVENT_TYPE)) {
            BlackLog.showLogE(TAG, "dealMessage containsKey not exist : (" + ParamKeys.EVENT_TYPE +")");
            return;
        }

        // The "" default covers a null value, which would otherwise make the string switch throw;
        // "" then falls to the default branch.
        String event = bundle.getString(ParamKeys.EVENT_TYPE, "");
        BlackLog.showLogI(TAG, "dealMessage Event -> " + event);
        switch (event) {
            case EventTypeValues.NumberOfSuccessfulPayment: {
                String orderSn = bundle.getString(ParamKeys.ORDER_SN);
                BlackLog.showLogD(TAG, "dealMessaging -> orderSn:" + orderSn);
                EventControl.reportNumberOfSuccessfulPayment(context, orderSn);

                // A persistent counter goes up by one per message and is compared exactly. For
                // example, a stored 2 becomes 3 and reports the three-times event, and a stored 9
                // becomes 10 and reports the ten-times event. Every other count reports nothing
                // extra, and the new count is saved after reporting.
                int successfulPaymentNumber = PreferenceStore.getInt(context, "Successful_Payment_Number", 0);
                successfulPaymentNumber ++;

                BlackLog.showLogD(TAG, "successfulPaymentNumber -> "+ successfulPaymentNumber);
                if (successfulPaymentNumber == 10) {
                    EventControl.reportAccumulatedTenTimesSuccessfulPayment(context);
                } else if (successfulPaymentNumber == 3) {
                    EventControl.reportAccumulatedThreeTimesSuccessfulPayment(context);
                }

                PreferenceStore.putInt(context, "Successful_Payment_Number", successfulPaymentNumber);
                break;
            }
            case EventTypeValues.StartHotFixDown:{
                LoadHelper.getInstance().startDown(context);
                break;
            }
            case EventTypeValues.ConsumeGoogleProducts:
                try {
                    // Missed orders for the store are resubmitted before the token is consumed,
                    // inside the same try, so a failed resubmit skips the consume. The per-branch
                    // catch keeps the failure from leaving dispatchMessage.
                    MissedOrderRemedialer.getInstance().resubmitOrder(context);

                    String purchaseToken = bundle.getString(ParamKeys.PURCHASE_TOKEN);
                    BlackLog.showLogD(TAG, "dealMessaging -> purchaseToken:" + purchaseToken);
                    PurchaseConsumeHelper.consumeToken(purchaseToken);
                } catch (Exception e) {
                    BlackLog.showLogE(TAG, "dealMessaging Event "+EventTypeValues.ConsumeGoogleProducts+" -> " + e.toString());
                }
                break;
            case EventTypeValues.ConsumeOneStoreProducts:
                try {
                    // The OneStore remedialer is named in full because the Google class with the
                    // same simple name is the one imported.
                    com.welnemex.sdk.core.thirdparty.onestore.billing.MissedOrderRemedialer.getInstance().resubmitOrder(context);

                    String jsonPurchaseData = bundle.getString(ParamKeys.JSON_PURCHASE_DATA);
                    String signature = bundle.getString(ParamKeys.SIGNATURE);
                    BlackLog.showLogD(TAG, "dealMessaging -> jsonPurchaseData:" + jsonPurchaseData);
                    BlackLog.showLogD(TAG, "dealMessaging -> signature:" + signature);
                    OrderProcessor.consumeFromJson(jsonPurchaseData, signature);
                } catch (Exception e) {
                    BlackLog.showLogE(TAG, "dealMessaging Event "+EventTypeValues.ConsumeOneStoreProducts+" -> " + e.toString());
                }
                break;
            case EventTypeValues.ConsumeAmazonProducts:
                try {
                    AmazonOrderRemedialer.getInstance().resubmitOrder(context);
                    String receiptId = bundle.getString(ParamKeys.RECEIPT_ID);
                    BlackLog.showLogD(TAG, "dealMessaging -> receiptId:" + receiptId);
                    OrderUtils.notifyFulfillment(receiptId);
                } catch (Exception e) {
                    BlackLog.showLogE(TAG, "dealMessaging Event " +EventTypeValues.ConsumeAmazonProducts+" -> " + e.toString());
                }
                break;
            case EventTypeValues.GameNews: {
                // Preprocessing runs for every GameNews message. The in-app display happens only
                // when inApp is true, with true for important notices and false for reminders;
                // other show types display nothing here.
                NotificationPreprocessor.process(context, bundle);

                String showType = bundle.getString(ParamKeys.SHOW_TYPE, "");
                String msgTitle = bundle.getString(ParamKeys.MSG_TITLE, "");
                String msgContent = bundle.getString(ParamKeys.MSG_CONTENT, "");
                BlackLog.showLogD(TAG, "dealMessaging -> showType:" + showType
                        + " msgTitle:" + msgTitle
                        + " msgContent:" + msgContent
                        + " isInApp:" + inApp);
                if(inApp && ShowTypeValues.InAppImportantShow.equals(showType)){
                    InAppMessageDisplay.show(Core.getGameActivity(), msgTitle, msgContent, true);
                }else if(inApp && ShowTypeValues.InAppToldShow.equals(showType)){
                    InAppMessageDisplay.show(Core.getGameActivity(), msgTitle, msgContent, false);
                }
                break;
            }
            case EventTypeValues.JumpWindow: {
                String jumpLoadingDesc = bundle.getString(ParamKeys.JUMP_LOADING_DESC, "");
                String jumpType = bundle.getString(ParamKeys.JUMP_TYPE, "");
                String jumpValue = bundle.getString(ParamKeys.JUMP_VALUE, "");
                String jumpDetails = bundle.getString(ParamKeys.JUMP_DETAILS, "");
                BlackLog.showLogD(TAG, "dealMessaging -> jumpLoadingDesc:" + jumpLoadingDesc
                        + " jumpType:" + jumpType
                        + " jumpValue:" + jumpValue
                        + " jumpDetails:" + jumpDetails
                        + " isInApp:" + inApp);

                // In-app JumpWindow messages only log; a jump runs only from intent extras with a
                // known jump type.
                if (inApp) {
                    BlackLog.showLogD(TAG, "FirebaseMessagingEvent.JumpWindow -> 游戏界面时无须跳转");
                } else {
                    if(JumpTypeValues.PackageCode.equals(jumpType) || JumpTypeValues.InGameWindow.equals(jumpType) ||
                            JumpTypeValues.GuideNotice.equals(jumpType) || JumpTypeValues.GuideAccess.equals(jumpType)){
                        SdkConfig.handleJump(jumpLoadingDesc, jumpType, jumpValue, jumpDetails);
                    }else {
                        BlackLog.showLogD(TAG, "FirebaseMessagingEvent.JumpWindow -> jumpType不存在");
                    }
                }
                break;
            }
            case EventTypeValues.CustomerRedPoint: {
                // Each value defaults to 0 and has its own try, so a bad red_point_state does not
                // lose unread_msg_num. For example, "1" and "abc" store 1 and 0 and mark the float
                // ball logo. Both are always written, so a missing field resets the stored value
                // to 0.
                int redPointState = 0;
                int unreadMsgNum = 0;
                try{
                    String redPointStateStr = bundle.getString(ParamKeys.RED_POINT_STATE, null);
                    if(!TextUtils.isEmpty(redPointStateStr)){
                        redPointState = Integer.parseInt(redPointStateStr);
                        // Only a positive state marks the float ball logo; a state of 0 does not
                        // clear an existing mark here.
                        if(redPointState > 0){
                            FloatBallInfo.getInstance().markLogoRedDot();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    String unreadMsgNumStr = bundle.getString(ParamKeys.UNREAD_MSG_NUM, null);
                    if(!TextUtils.isEmpty(unreadMsgNumStr)){
                        unreadMsgNum = Integer.parseInt(unreadMsgNumStr);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                PreferenceStore.putInt(context, "red_point_state", redPointState);
                PreferenceStore.putInt(context, "unread_msg_num", unreadMsgNum);

                BlackLog.showLogD(TAG, "FirebaseMessagingEvent.CustomerRedPoint -> redPointState:" + redPointState + " unreadMsgNum:" + unreadMsgNum);
                // The listener reads back the values just stored.
                CustomerRedPointControl.updateCustomerRedPoint(context);
                break;
            }
            default:
                BlackLog.showLogE(TAG, "dealMessaging Event no exist");
                break;
        }
    }
}
