/*
 * Builds the payment requests and parses their replies. Order creation starts from
 * PayOrderRequest, which copies every IabOrderInfo field into the parameters; PayTypeOrderRequest
 * adds pay_type, and GoPayRequest adds an install flag and Base64-encoded ext_data. After a store
 * purchase, PurchaseRequest carries the order id and the store's raw JSON and signature, derives
 * the product id from that JSON, and can be saved to and rebuilt from a database row;
 * PayStateRequest reuses those fields to report a state. Product ids starting with "sub_" route to
 * subscription endpoints.
 */
package com.welnemex.sdk.core.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.black.tools.algorithm.Base64;
import com.black.tools.algorithm.Encryption;
import com.black.tools.data.ApkUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.config.ApiUrls;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.frame.data.entity.BaseEntity.Request;
import com.welnemex.sdk.frame.data.entity.BaseEntity.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequests {
    /**
     * The response parsers read their JSON through these keys. The request builders write several
     * of the same names as literal strings, so renaming a constant here alone does not change what
     * is sent.
     */
    private static final String ORDER_KEY = "order";
    private static final String PAY_TYPE_KEY = "pay_type";
    private static final String PAY_URL_KEY = "pay_url";
    public static final String AMOUNT_KEY = "amount";
    public static final String AMOUNT_TYPE_KEY = "amount_type";
    public static final String MONEY_KEY = "money";
    public static final String MONEY_TYPE_KEY = "money_type";
    public static final String CP_TRADE_SN_KEY = "cp_trade_sn";
    public static final String GOODS_ID_KEY = "goods_id";
    public static final String GOODS_NAME_KEY = "goods_name";
    public static final String GOODS_DESC_KEY = "goods_desc";
    public static final String THIRD_GOODS_ID_KEY = "third_goods_id";
    public static final String THIRD_GOODS_NAME_KEY = "third_goods_name";
    public static final String PRODUCT_ID_KEY = "product_id";

    /**
     * Parses goods pricing. productId is read from third_goods_id, the same name PayOrderRequest
     * uses to send IabOrderInfo.getProductId; each missing key gives "".
     */
    public static class GoodsInfoResponse extends Response {

        private String amount;
        private String amountType;
        private String productId;

        public String getAmount() {
            return this.amount;
        }

        public String getAmountType() {
            return this.amountType;
        }

        public String getProductId() {
            return this.productId;
        }

        public GoodsInfoResponse(String jsonStr) {
            super(jsonStr);
        }

        protected void parseDataJSON(JSONObject payResultJsonObj) {
            // If called with null, the three fields stay null rather than becoming empty strings.
            if (payResultJsonObj != null) {
                this.productId = payResultJsonObj.optString(PaymentRequests.THIRD_GOODS_ID_KEY, "");
                this.amount = payResultJsonObj.optString(PaymentRequests.AMOUNT_KEY, "");
                this.amountType = payResultJsonObj.optString(PaymentRequests.AMOUNT_TYPE_KEY, "");
            }
        }
    }

    /**
     * Order request with its own endpoint that adds whether the com.gojek.app package is present
     * and replaces ext_data with its Base64 form.
     */
    public static class GoPayRequest extends PayOrderRequest {
        private final String GOPAY_INSTALLED_KEY = "is_install_gopay";

        public GoPayRequest(Context context, IabOrderInfo payOrderInfo) {
            super(context, payOrderInfo);
        }

        public String getRequestUrl() {
            return ApiUrls.getGoPayUrl();
        }

        private int isGoPayInstalled(Context context) {
            // Returns 0 when there is no context or ApkUtils reports the package as unavailable,
            // otherwise 1. The number is sent as the text "0" or "1".
            if (context == null || !ApkUtils.isAvilible(context, "com.gojek.app")) {
                return 0;
            }
            return 1;
        }

        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("is_install_gopay", "" + isGoPayInstalled(this.mCtx));
            // ext_data here is the raw IabOrderInfo value the parent just put. A null or empty
            // value is encoded as an empty byte array, so the key is always present.
            String extData = params.get("ext_data");
            if (TextUtils.isEmpty(extData)) {
                extData = "";
            }

            // The parent puts the raw value again on every build, so calling buildRequestParams
            // repeatedly encodes once per build, not cumulatively. getBytes uses the platform
            // default charset.
            params.put("ext_data", Base64.encode(extData.getBytes()));
            return params;
        }

        /**
         * Builds a fresh parameter map, repeating the install check, and returns its signed,
         * URL-encoded string form.
         */
        public String getWebUrlSuffix() {
            return buildRequestParams().getSignAndURLEncodeStr();
        }
    }

    /**
     * Holds the order id from the reply, or "" when the key is absent.
     */
    public static class OrderResponse extends Response {
        private String order;

        public String getOrder() {
            return this.order;
        }

        public OrderResponse(String jsonStr) {
            super(jsonStr);
        }

        protected void parseDataJSON(JSONObject jsonObject) {
            this.order = jsonObject.optString(PaymentRequests.ORDER_KEY, "");
        }
    }

    public static class PayUrlResponse extends Response {
        private final String baseUrl;
        private String payUrl;

        /**
         * Logs the raw pay_url on every call. Returns EmailValidator.buildUrl applied to it
         * together with the baseUrl given at construction, so callers never get the raw value.
         */
        public String getPayUrl() {
            BlackLog.showLogD("payUrl = " + this.payUrl);
            return EmailValidator.buildUrl(this.payUrl, this.baseUrl);
        }

        public PayUrlResponse(String jsonStr, String baseUrl) {
            super(jsonStr);
            this.baseUrl = baseUrl;
        }

        protected void parseDataJSON(JSONObject jsonObject) {
            this.payUrl = jsonObject.optString(PaymentRequests.PAY_URL_KEY, "");
        }
    }

    /**
     * Base order request that copies each IabOrderInfo field, including null ones, into the
     * parameters. payOrderInfo must be non-null, because both buildRequestParams and isHaveUserId
     * dereference it.
     */
    public static class PayOrderRequest extends Request {
        private final IabOrderInfo payOrderInfo;

        public boolean isHaveUserId() {
            return !TextUtils.isEmpty(this.payOrderInfo.getUserId());
        }

        public PayOrderRequest(Context context, IabOrderInfo payOrderInfo) {
            super(context);
            this.payOrderInfo = payOrderInfo;
        }

        /**
         * GoPayRequest and PayTypeOrderRequest both replace this empty endpoint.
         */
        public String getRequestUrl() {
            return "";
        }

        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("user_id", this.payOrderInfo.getUserId());
            requestParamsMap.put("money", this.payOrderInfo.getMoney());
            requestParamsMap.put("money_type", this.payOrderInfo.getMoneyType());
            requestParamsMap.put("game_name", this.payOrderInfo.getGameName());
            requestParamsMap.put("server_id", this.payOrderInfo.getServerId());
            requestParamsMap.put("server_name", this.payOrderInfo.getServerName());
            requestParamsMap.put("role_id", this.payOrderInfo.getRoleId());
            requestParamsMap.put("role_name", this.payOrderInfo.getRoleName());
            requestParamsMap.put("role_level", this.payOrderInfo.getRoleLevel());
            requestParamsMap.put("goods_id", this.payOrderInfo.getGoodsId());
            requestParamsMap.put("goods_name", this.payOrderInfo.getGoodsName());
            requestParamsMap.put("goods_desc", this.payOrderInfo.getGoodsDesc());
            // The product id and name go out as third_goods_*, alongside the game's own goods_*
            // fields.
            requestParamsMap.put("third_goods_id", this.payOrderInfo.getProductId());
            requestParamsMap.put("third_goods_name", this.payOrderInfo.getProductName());
            requestParamsMap.put("cp_trade_sn", this.payOrderInfo.getCpTradeSn());
            requestParamsMap.put("ext_data", this.payOrderInfo.getExtData());
            return requestParamsMap;
        }
    }

    /**
     * With the two-argument constructor, payType stays SdkConfig.MARKET_CHANNEL.
     */
    public static class PayTypeOrderRequest extends PayOrderRequest {
        String payType = SdkConfig.MARKET_CHANNEL;
        String productId;

        public PayTypeOrderRequest(Context context, IabOrderInfo payOrderInfo, String payType) {
            super(context, payOrderInfo);
            // The product id is captured once here. It must be non-null, since getRequestUrl calls
            // startsWith on it.
            this.productId = payOrderInfo.getProductId();
            this.payType = payType;
        }

        public PayTypeOrderRequest(Context context, IabOrderInfo payOrderInfo) {
            super(context, payOrderInfo);
            this.productId = payOrderInfo.getProductId();
        }

        public String getRequestUrl() {
            // The prefix check is case-sensitive: "sub_month" goes to the subscription order URL,
            // while "coins_100" or "SUB_x" go to the regular one.
            if (this.productId.startsWith("sub_")) {
                return ApiUrls.getSubscribePayTypeOrderUrl();
            }
            return ApiUrls.getPayTypeOrderUrl();
        }

        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("pay_type", this.payType);
            return requestParamsMap;
        }
    }

    /**
     * Reports a state and message for an existing purchase. It copies that purchase's order id,
     * JSON, signature and pay type, so the product id is derived again from the same JSON.
     */
    public static class PayStateRequest extends PurchaseRequest {
        private final String message;
        private final String state;

        public PayStateRequest(Context context, PurchaseRequest payResult, String state, String message) {
            super(context, payResult.orderId, payResult.originalJson, payResult.purchaseSignature, payResult.payType);
            this.state = state;
            this.message = message;
        }

        public String getRequestUrl() {
            // An empty or null product id (no JSON, or no id in it) falls back to the regular
            // state URL.
            if (!TextUtils.isEmpty(productId) && productId.startsWith("sub_")) {
                return ApiUrls.getSubscribePayStateUrl();
            }
            return ApiUrls.getPayStateUrl();
        }

        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("state", this.state);
            requestParamsMap.put("message", this.message);
            return requestParamsMap;
        }
    }

    /**
     * Carries one store purchase for server verification and for local storage through
     * toContentValues and buildPayResultFromCursor.
     */
    public static class PurchaseRequest extends Request {
        public static final String IAB_ORDER = "order_id";
        public static final String IAB_ORIGINAL_JSON = "original_json";
        public static final String IAB_SIGNATURE = "purchase_signature";
        private final String ORDER_PROOF_MD5_KEY = "order_proof_md5";
        private final String INAPP_PURCHASE_DATA_KEY = "inapp_purchase_data";
        private final String PURCHASE_SIGNATURE_KEY = "purchase_signature";
        String payType;
        private String orderId;
        String productId;
        private String originalJson;
        private String purchaseSignature;

        /**
         * Reads the row the cursor is currently on without moving or closing it. Returns null for
         * a null cursor, for one positioned past the last row, or when reading throws.
         */
        public static PurchaseRequest buildPayResultFromCursor(Context context, Cursor cursor, String payType) {
            if (cursor == null || cursor.isAfterLast()) {
                return null;
            }
            try {
                int orderIndex = cursor.getColumnIndex(IAB_ORDER);
                // A missing column yields "" instead of an error.
                String orderId = orderIndex >= 0 ? cursor.getString(orderIndex) : "";

                int orginalJsonIndex = cursor.getColumnIndex(IAB_ORIGINAL_JSON);
                String orginalJson = orginalJsonIndex >= 0 ? cursor.getString(orginalJsonIndex) : "";

                // The signature column is read as pruchase_signature, the same key toContentValues
                // writes, so rows stored by this class read back.
                int payResultIndex = cursor.getColumnIndex("pruchase_signature");
                String payResult = payResultIndex >= 0 ? cursor.getString(payResultIndex) : "";

                return new PurchaseRequest(context, orderId, orginalJson, payResult, payType);
            } catch (Exception e) {
                return null;
            }
        }

        public String getProductId() {
            return this.productId;
        }

        public PurchaseRequest(Context context, String orderId, String originalJson, String payResult, String payType) {
            super(context);
            this.payType = payType;
            this.orderId = orderId;
            this.originalJson = originalJson;
            this.purchaseSignature = payResult;
            // With no JSON, productId stays null, which getRequestUrl treats as a non-subscription
            // purchase.
            if (TextUtils.isEmpty(originalJson)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(originalJson);
                // The first switch matches String.hashCode and confirms with equals. Any other pay
                // type keeps c at 65535 and takes the default branch. payType must be non-null
                // here, since hashCode is called on it and only JSONException is caught.
                char c = 65535;
                switch (payType.hashCode()) {
                    case -1414265340:
                        if (payType.equals("amazon")) {
                            c = 0;
                        }
                        break;
                    case -1240244679:
                        if (payType.equals("google")) {
                            c = 1;
                        }
                        break;
                    case 2020891195:
                        if (payType.equals("onestore")) {
                            c = 2;
                        }
                        break;
                }
                // Amazon receipts carry the product as "sku"; google and every other type read
                // "productId". Both default to "".
                switch (c) {
                    case 0:
                        //amazon
                        productId = jsonObject.optString("sku", "");
                        break;
                    case 1:
                        productId = jsonObject.optString("productId", "");
                        break;
                    default:
                        productId = jsonObject.optString("productId", "");
                        break;
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed. productId stays null while the fields assigned
                // above are kept.
                e.printStackTrace();
            }

        }

        public String getPurchaseSignature() {
            return this.purchaseSignature;
        }

        public String getOrderId() {
            return this.orderId;
        }

        public String getOriginalJson() {
            return this.originalJson;
        }

        public String getPayType() {
            return this.payType;
        }

        public String getRequestUrl() {
            if (!TextUtils.isEmpty(productId) && productId.startsWith("sub_")) {
                return ApiUrls.getSubscribePurchaseUrl();
            }
            return ApiUrls.getPurchaseUrl();
        }

        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("order", this.orderId);
            requestParamsMap.put("inapp_purchase_data", this.originalJson);
            requestParamsMap.put("pay_type", this.payType);
            requestParamsMap.put("purchase_signature", this.purchaseSignature);
            // user_id comes from the UserInfo singleton at build time, not from the purchase.
            requestParamsMap.put("user_id", UserInfo.getInstance().getUserId());

            // order_proof_md5 is Encryption.encodeMD5 of the signature alone, recomputed on each
            // build.
            String orderProofMd5 = Encryption.encodeMD5(purchaseSignature);

            requestParamsMap.put("order_proof_md5", orderProofMd5);
            BlackLog.showLogI("ORDER_PROOF_MD5 -> " + orderProofMd5);
            return requestParamsMap;
        }

        /**
         * Writes exactly the three columns buildPayResultFromCursor reads back. Pay type and
         * product id are not stored: the caller supplies the pay type again, and the product id is
         * re-derived from the JSON.
         */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("order_id", this.orderId);
            values.put(IAB_ORIGINAL_JSON, this.originalJson);
            values.put("pruchase_signature", this.purchaseSignature);
            return values;
        }
    }

    /**
     * Looks an order up by its id alone; unlike OrderStatusRequest, no user id is sent.
     */
    public static class OrderQueryRequest extends Request {
        private final String order;

        public OrderQueryRequest(Context context, String order) {
            super(context);
            this.order = order;
        }

        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("order", this.order);
            return requestParamsMap;
        }

        public String getRequestUrl() {
            return ApiUrls.getOrderQueryUrl();
        }
    }

    public static class OrderStatusRequest extends Request {
        private final String order;
        private final String userId;
        private final boolean useAlternateUrl;

        /**
         * Defaults to the regular status URL. The four-argument form with true selects the
         * alternate URL and sends the same parameters.
         */
        public OrderStatusRequest(Context context, String userId, String order) {
            this(context, userId, order, false);
        }

        public OrderStatusRequest(Context context, String userId, String order, boolean useAlternateUrl) {
            super(context);
            this.userId = userId;
            this.order = order;
            this.useAlternateUrl = useAlternateUrl;
        }

        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("user_id", this.userId);
            requestParamsMap.put("order", this.order);
            return requestParamsMap;
        }

        public String getRequestUrl() {
            if (this.useAlternateUrl) {
                return ApiUrls.getOrderStatusAltUrl();
            }
            return ApiUrls.getOrderStatusUrl();
        }
    }
}
