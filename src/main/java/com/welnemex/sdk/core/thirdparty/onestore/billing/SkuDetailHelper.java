/*
 * Loads in-app product details for a list of product ids and hands the callback a map from each id
 * to its ProductDetail text. Results are cached for the life of the instance, so if every
 * requested id is already cached the answer comes at once without touching the store. Otherwise a
 * new PurchaseClient is built and connected, and the setup code picks the route: query directly,
 * run the login flow first, or run the update/install flow and then log in; each route ends in the
 * product query when it succeeds. Every outcome ends in notifySuccess or notifyError, which post
 * to the UI thread, call the stored callback and then end and drop the client. The callback is a
 * single field, so a second loadSkuDetails call replaces the callback of one still in progress.
 */
package com.welnemex.sdk.core.thirdparty.onestore.billing;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SkuDetailHelper {
    private final String tag = "OSSkuDetailHelper";
    /**
     * Maps product id to detail; filled only by successful "inapp" queries and never cleared in
     * this class.
     */
    private final HashMap<String, ProductDetail> productDetailCache = new HashMap<>();
    /**
     * Built for each load that misses the cache and set back to null by disconnectClient.
     */
    private PurchaseClient purchaseClient;
    /**
     * Callback of the most recent loadSkuDetails call; both notify methods read it.
     */
    private ISDK.Callback<HashMap<String, String>> callback;

    /**
     * Reached on setup code 11; after a successful update it goes through the login flow before
     * querying, not straight to the query.
     */
    private void launchUpdateThenQuery(final Activity act, final ArrayList<String> productIdsList, final String productType) {
        purchaseClient.launchUpdateOrInstallFlow(act, new IapResultListener() {
            @Override
            public void onResponse(IapResult iapResult) {
                if (iapResult == null) {
                    BlackLog.showLogW(tag, "launchUpdateOrInstallFlow onError -> Null");
                    notifyError(act, ErrorCodes.ONESTORE_REQUEST_FAILED);
                    return;
                }
                if (iapResult.getResponseCode() == 0) {
                    BlackLog.showLogD(tag, "launchUpdateOrInstallFlow onSuccess");
                    launchLoginThenQuery(act, productIdsList, productType);
                } else {
                    BlackLog.showLogE(tag, "launchUpdateOrInstallFlow onError -> " + iapResult.toString());
                    notifyError(act, new ErrorInfo(iapResult.getResponseCode(), iapResult.getMessage()));
                }
            }
        });
    }

    /**
     * Queries the whole requested list, including ids that are already cached, and succeeds only
     * when every requested id comes back.
     */
    private void queryProductDetails(final Activity act, final ArrayList<String> productIdsList, final String productType) {
        // 继续发起查询请求
        ProductDetailsParams productDetailsParams = ProductDetailsParams.newBuilder()
                .setProductIdList(productIdsList)
                .setProductType(productType)
                .build();
        purchaseClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsListener() {
            @Override
            public void onProductDetailsResponse(IapResult iapResult, List<ProductDetail> productDetailList) {
                if (iapResult == null) {
                    BlackLog.showLogW(tag, "queryProducts onError -> Null");
                    notifyError(act, ErrorCodes.ONESTORE_REQUEST_FAILED);
                    return;
                }
                if (iapResult.getResponseCode() == 0) {
                    BlackLog.showLogI(tag, "queryProducts -> load response success");
                    // A successful response with no details counts as failure.
                    if (productDetailList == null || productDetailList.size() <= 0) {
                        BlackLog.showLogE(tag, "queryProducts -> productDetailList.size <= 0");
                        notifyError(act, ErrorCodes.ONESTORE_REQUEST_FAILED);
                        return;
                    }
                    BlackLog.showLogI(tag, "queryProducts productIdsList -> size: " + productIdsList.size());
                    HashMap<String, String> map = new HashMap<>();
                    // Only "inapp" fills the map; loadSkuDetails rejects every other type, so this
                    // check always passes on the paths shown.
                    if ("inapp".equals(productType)) {
                        for (ProductDetail productDetail : productDetailList) {
                            if (productDetail != null) {
                                productDetailCache.put(productDetail.getProductId(), productDetail);
                                map.put(productDetail.getProductId(), productDetail.toString());
                            }
                        }
                    }

                    // Example: three ids requested and two details returned gives map size 2
                    // against 3, so an error is reported even though the two are cached. A list
                    // with a repeated id, such as ["a","a","b"], also ends in an error, because
                    // the map keeps two keys against a list size of three.
                    if (productIdsList.size() == map.size()) {
                        notifySuccess(act, map);
                    } else {
                        BlackLog.showLogE(tag, "queryProducts -> productIdsList.size = " + productIdsList.size() + " map.size = " + map.size() + " productIdsList.size != map.size");
                        notifyError(act, ErrorCodes.ONESTORE_REQUEST_FAILED);
                    }
                } else {
                    BlackLog.showLogD(tag, "queryProducts onError -> " + iapResult.toString());
                    notifyError(act, new ErrorInfo(iapResult.getResponseCode(), iapResult.getMessage()));
                }
            }
        });
    }

    public void loadSkuDetails(final Activity act, final ArrayList<String> productIdsList, final String productType, ISDK.Callback<HashMap<String, String>> callback) {
        // Null activity, null or empty id list, or any type other than "inapp" fails at once with
        // INVALID_PARAMS, and no client is created.
        if (act == null || productIdsList == null || productIdsList.size() <= 0 || !"inapp".equals(productType)) {
            if (callback != null)
                callback.onError(ErrorCodes.INVALID_PARAMS);
            return;
        }
        // Stored before any path branches, so both notify methods can reach it later.
        this.callback = callback;
        final HashMap<String, String> cacheMap = new HashMap<>();

        // Stops at the first id missing from the cache; one miss already forces a full query.
        // Example: ["a","b","c"] with only "a" cached leaves cacheMap at size 1, not 3, so all
        // three are queried.
        for (String productId : productIdsList) {
            ProductDetail productDetail = productDetailCache.get(productId);
            if (productDetail == null)
                break;
            cacheMap.put(productId, productDetail.toString());
        }

        // On a full cache hit no client is built; the disconnectClient run by notifySuccess finds
        // it null and only logs.
        if (productIdsList.size() == cacheMap.size()) {
            notifySuccess(act, cacheMap);
        } else {
            // A fresh client is built for every load that misses the cache, replacing any earlier
            // reference.
            purchaseClient = PurchaseClient.newBuilder(act)
                    .setBase64PublicKey(GameConfig.getOneStoreLicenseKey()).build();

            purchaseClient.startConnection(new PurchaseClientStateListener() {
                @Override
                public void onServiceDisconnected() {
                    BlackLog.showLogI(tag, "OneStore Service disconnected");
                    // A dropped service connection is reported to the callback as an error.
                    notifyError(act, ErrorCodes.ONESTORE_SERVICE_DISCONNECTED);
                }

                @Override
                public void onSetupFinished(IapResult iapResult) {
                    if (iapResult == null) {
                        CustomLog.Toast(act, ErrorCodes.ONESTORE_REQUEST_FAILED.toString(), true);
                        notifyError(act, ErrorCodes.ONESTORE_REQUEST_FAILED);
                        return;
                    }
                    switch (iapResult.getResponseCode()) {
                        case 0:
                            BlackLog.showLogD(tag, "Service connected");
                            queryProductDetails(act, productIdsList, productType);
                            break;
                        // Code 10 runs the login flow and then the query.
                        case 10:
                            launchLoginThenQuery(act, productIdsList, productType);
                            break;
                        // Code 11 shows the update notice, runs the update/install flow, then the
                        // login flow, then the query.
                        case 11:
                            BlackLog.showLogW(tag, "connect onError, 需要更新ONE store客户端");
                            CustomLog.Toast(act, R.string.vsdk_onestore_update_or_installflow_notice, true);
                            launchUpdateThenQuery(act, productIdsList, productType);
                            break;
                        // Any other code shows a toast and reports a request failure.
                        default:
                            CustomLog.Toast(act, ErrorCodes.ONESTORE_REQUEST_FAILED.toString(), true);
                            notifyError(act, ErrorCodes.ONESTORE_REQUEST_FAILED);
                    }
                }
            });
        }
    }

    /**
     * Logs in through the client and queries on success; any other result is passed to the
     * callback as an ErrorInfo made from the store's code and message.
     */
    private void launchLoginThenQuery(final Activity act, final ArrayList<String> productIdsList, final String productType) {
        BlackLog.showLogD(tag, "checkLoginFlow called");
        purchaseClient.launchLoginFlowAsync(act, new IapResultListener() {
            public void onResponse(IapResult iapResult) {
                if (iapResult == null) {
                    BlackLog.showLogW(tag, "launchLoginFlowAsync onError -> Null");
                    notifyError(act, ErrorCodes.ONESTORE_REQUEST_FAILED);
                    return;
                }
                if (iapResult.getResponseCode() == 0) {
                    BlackLog.showLogD(tag, "launchLoginFlowAsync onSuccess");
                    queryProductDetails(act, productIdsList, productType);
                } else {
                    BlackLog.showLogE(tag, "launchLoginFlowAsync onError -> " + iapResult.toString());
                    notifyError(act, new ErrorInfo(iapResult.getResponseCode(), iapResult.getMessage()));
                }
            }
        });
    }

    /**
     * Ends the connection and drops the client; when the client is already null it only logs, so a
     * repeated call does nothing more.
     */
    private void disconnectClient() {
        // 检查引用是否为空
        if (purchaseClient == null) {
            BlackLog.showLogD(tag, "PurchaseClient is not initialized");
            return;
        }
        // 调用disconnect方法，断开连接
        purchaseClient.endConnection();
        // 将引用置空，释放资源
        purchaseClient = null;
    }

    /**
     * The callback runs on the UI thread, and the client is ended only after the callback returns.
     */
    void notifySuccess(final Activity activity, final HashMap<String, String> map) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(tag, "onSuccess() ProductId:" + (map != null ? map.size() : "Null"));
                if (callback != null)
                    callback.onSuccess(map);
                disconnectClient();
            }
        });
    }

    void notifyError(final Activity activity, final ErrorInfo error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null error reaches no callback at all, but the client is still ended.
                if (error != null) {
                    BlackLog.showLogE(tag, "onError() State:" + error.getState() + " Msg:" + error.getMsg());
                    if (callback != null)
                        callback.onError(error);
                }
                disconnectClient();
            }
        });
    }
}
