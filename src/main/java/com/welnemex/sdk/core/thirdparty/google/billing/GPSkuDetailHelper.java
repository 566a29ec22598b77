/*
 * Fetches Google Play product details for a list of SKU identifiers and hands them back either as
 * SkuDetails objects or as their raw JSON strings. A public load method stores its callback in a
 * field and calls loadSplit, which removes duplicate SKUs, opens a BillingClient through connect
 * and sends one querySkuDetails request per SKU. A shared countdown waits for every per-SKU
 * answer, merges the results into a map keyed by SKU, reports through the notify methods chosen by
 * the isJson flag and then ends the connection. The callback fields are shared state, so a later
 * call of the same kind replaces the earlier callback.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class GPSkuDetailHelper {

    private final String logTag = "GPSkuDetailHelper";
    /**
     * Set by loadSkuDetails and read by notifySkuDetails, notifyError and notifyCancel when isJson
     * is false; a second loadSkuDetails on the same instance replaces it before earlier requests
     * finish.
     */
    private ISDK.Callback<HashMap<String, SkuDetails>> skuDetailsCallback = null;
    /**
     * Counterpart of skuDetailsCallback for loadJson, used only when isJson is true.
     */
    private ISDK.Callback<HashMap<String, String>> jsonCallback = null;

    public GPSkuDetailHelper() {
    }

    /**
     * 获取SkuDetails json异步请求
     *
     * @param context 上下文
     * @param skus    待请求信息的chanId集合
     */
    public void loadJson(Context context, List<String> skus, String skuType, ISDK.Callback<HashMap<String, String>> callback) {
        // The callback is stored before loading starts because every result, including an
        // immediate parameter error, is delivered through the field rather than passed down.
        this.jsonCallback = callback;
        loadSplit(context, skus, skuType, true);
    }



    /**
     * Wraps the array with Arrays.asList, so a null array throws here before loadSplit's null
     * check can report an error.
     */
    public void loadSkuDetails(Context context, String[] skus, String skuType, ISDK.Callback<HashMap<String, SkuDetails>> callback) {
        this.skuDetailsCallback = callback;
        loadSplit(context, Arrays.asList(skus), skuType, false);
    }

    /**
     * 拆分query请求（原先集合处理）
     */
    private void loadSplit(Context context, List<String> skuAllList, String skuType, final boolean isJson) {
        // An invalid argument is reported synchronously through the callback for the requested
        // result type, and no BillingClient is created.
        if (context == null || skuAllList == null || skuAllList.size() <= 0) {
            notifyError(new ErrorInfo(0, "loadSplitAsync parameter error"), isJson);
            return;
        }

        // The TreeSet removes duplicates and sorts the SKUs, so ["b","a","b"] becomes ["a","b"];
        // this fixes both how many queries are sent and the order in which results are matched.
        Set<String> skuSet = new TreeSet<>(skuAllList);
        final List<String> skuList = new ArrayList<>(skuSet);

        // A new client is built on every load and is closed in each path that reports a result.
        final BillingClient client = createBillingClient(context);

        // Connection failure or disconnection goes to onError or onCancel below; only a successful
        // setup starts the per-SKU queries.
        connect(client, new ISDK.Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                /* sku逐个拆分查询，全部返回后再汇总回调 */
                final List<SkuDetails> skuDetailsAllList = new ArrayList<>();

                ISDK.Callback<List<SkuDetails>> splitCallback = new ISDK.Callback<List<SkuDetails>>() {
                    // Starts at the number of distinct SKUs; querySkuDetails answers each request
                    // exactly once, with onSuccess or onError, so the count reaches zero after the
                    // last answer.
                    private int remaining = skuList.size();

                    // Runs once per answer and acts only on the last one, whatever the mix of
                    // outcomes; with three SKUs where one fails and two succeed, the result is a
                    // map of two entries reported as success.
                    private void finish() {
                        remaining--;
                        if (remaining > 0) {
                            return;
                        }
                        // Only when every query failed or returned nothing does the whole load
                        // count as an error.
                        if (skuDetailsAllList.size() <= 0) {
                            notifyError(new ErrorInfo(0, "SkuMapSize <= 0"), isJson);
                            client.endConnection();
                        } else {
                            if (isJson) {
                                HashMap<String, String> jsonMap = new HashMap<>();
                                // For each SKU in sorted order, the first detail with the same
                                // getSku value is kept; details for SKUs not requested are
                                // dropped, and a SKU with no detail is absent from the map.
                                for (String sku : skuList) {
                                    for (SkuDetails skuDetails : skuDetailsAllList) {
                                        if (sku.equals(skuDetails.getSku())) {
                                            jsonMap.put(sku, skuDetails.getOriginalJson());
                                            // Removing inside the for-each loop is followed at
                                            // once by break, so the iterator is never advanced
                                            // after the change; removal also shortens later scans.
                                            skuDetailsAllList.remove(skuDetails);
                                            break;
                                        }
                                    }
                                }
                                notifyJson(jsonMap);
                            } else {
                                HashMap<String, SkuDetails> map = new HashMap<>();
                                for (String sku : skuList) {
                                    for (SkuDetails skuDetails : skuDetailsAllList) {
                                        if (sku.equals(skuDetails.getSku())) {
                                            map.put(sku, skuDetails);
                                            skuDetailsAllList.remove(skuDetails);
                                            break;
                                        }
                                    }
                                }
                                notifySkuDetails(map);
                            }
                            // Reached only on success; the error branch above ends the connection
                            // itself, so the client is closed once on either outcome.
                            client.endConnection();
                        }
                    }

                    @Override
                    public void onSuccess(List<SkuDetails> data) {
                        // An empty or null list adds nothing but still counts toward the total.
                        if (data != null && data.size() > 0) {
                            skuDetailsAllList.addAll(data);
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation of a single query is treated like any other answer, so the
                        // countdown still completes.
                        finish();
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        finish();
                    }
                };

                // Each SKU goes in its own request with a one-element list, so a problem with one
                // SKU fails only that request; all requests share the same splitCallback and its
                // counter.
                for (String sku : skuList) {
                    List<String> tempList = new ArrayList<>();
                    tempList.add(sku);
                    // A null or empty skuType falls back to in-app products.
                    final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setSkusList(tempList)
                            .setType(TextUtils.isEmpty(skuType) ? BillingClient.SkuType.INAPP : skuType)
                            .build();
                    BlackLog.showLogD(logTag, "loadSplitAsync -> skus sku:" + tempList);
                    querySkuDetails(client, params, splitCallback);
                }
            }

            @Override
            public void onCancel() {
                // Disconnection from connect arrives here, so the caller is told of a cancel and
                // the client is closed.
                notifyCancel(isJson);
                client.endConnection();
            }

            @Override
            public void onError(ErrorInfo error) {
                notifyError(error, isJson);
                client.endConnection();
            }
        });
    }


    /**
     * 当前通过拆分实现
     */
    @Deprecated
    private void loadAsync(Context context, List<String> skuAllList, String skuType, final boolean isJson) {
        if (context == null || skuAllList == null || skuAllList.size() <= 0) {
            notifyError(new ErrorInfo(0, "loadJsonAsync parameter error"), isJson);
            return;
        }

        // 初始化 GPBillingClient
        final BillingClient client = createBillingClient(context);
        // 启动 BillingClient 链接
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 如果设置结果为成功,则建立链接
                final int billingResponseCode = billingResult.getResponseCode();
                // Any setup code other than OK is reported as "connection fail", and no query is
                // sent.
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    BlackLog.showLogD(logTag, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    // 创建 请求
                    final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setSkusList(skuAllList)
                            .setType(TextUtils.isEmpty(skuType) ? BillingClient.SkuType.INAPP : skuType)
                            .build();
                    // async dispose
                    client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                BlackLog.showLogI(logTag, "loadJsonAsync -> load response success");
                                // An OK response with no details is turned into an error, matching
                                // the empty-result rule of the split path.
                                if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                                    BlackLog.showLogE(logTag, "loadJsonAsync -> skuDetailsList is null");
                                    notifyError(new ErrorInfo(0, "skuDetailsList is null"), isJson);
                                } else {
                                    BlackLog.showLogI(logTag, "skuDetailsList -> size: " + skuDetailsList.size());
                                    HashMap<String, SkuDetails> map = new HashMap<>();
                                    HashMap<String, String> jsonMap = new HashMap<>();
                                    // Only the map for the requested type is filled; the other
                                    // stays empty, so skuMapSize below is read from the matching
                                    // one.
                                    for (String sku : skuAllList) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            if (sku.equals(skuDetails.getSku())) {
                                                if (isJson) {
                                                    jsonMap.put(sku, skuDetails.getOriginalJson());
                                                } else {
                                                    map.put(sku, skuDetails);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // 通过判断查询的数量 查看谷歌是否查询成功
                                    int skuMapSize = isJson ? jsonMap.size() : map.size();
                                    // Success needs at least one SKU matched by getSku; returned
                                    // details that match no requested SKU end in an error.
                                    if (skuMapSize > 0) {
                                        if (isJson) {
                                            notifyJson(jsonMap);
                                        } else {
                                            notifySkuDetails(map);
                                        }
                                    } else {
                                        BlackLog.showLogE(logTag, "loadAsync -> SkuMapSize:" + skuMapSize
                                                + " skuList.size:" + skuAllList.size()
                                                + " skuDetailsList:" + Arrays.toString(skuDetailsList.toArray()));
                                        notifyError(new ErrorInfo(0, "SkuMapSize <= 0"), isJson);
                                    }

                                }
                            } else {
                                BlackLog.showLogE(logTag, "loadAsync -> load response fail!");
                                notifyError(new ErrorInfo(0, "load response fail"), isJson);
                            }
                            // Closes the client after any query response, whether success or
                            // error.
                            client.endConnection();
                        }
                    });
                } else {
                    BlackLog.showLogE(logTag, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    notifyError(new ErrorInfo(0, "connection fail"), isJson);
                }
            }


            @Override
            public void onBillingServiceDisconnected() {
                // 断开就不能再使用了,可以选择在这里再链接一次
                BlackLog.showLogD(logTag, "startConnection -> onBillingServiceDisconnected ");
            }
        });
    }

    /**
     * 构建购买链接
     */
    private BillingClient createBillingClient(Context context) {
        // 构建一个 BillingClient 在这个过程中你必须要有一个 实现PurchasesUpdatedListener的 监听器
        return BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        BlackLog.showLogE(logTag, "loadSkuDetailsAsync -> onPurchasesUpdated ResponseCode: " + billingResult.getResponseCode());
                    }
                })
                .build();
    }

    /**
     * 回调店铺信息
     */
    private void notifySkuDetails(HashMap<String, SkuDetails> map) {
        // The map is passed on unchanged; nothing happens if no callback was set.
        BlackLog.showLogD(logTag, "onSuccessWithSkuDetail() " + "Map:" + (map != null ? map.size() : "null"));
        if (skuDetailsCallback != null) {
            skuDetailsCallback.onSuccess(map);
        }
    }


    /**
     * 回调店铺信息
     */
    private void notifyJson(HashMap<String, String> json) {
        // Same as notifySkuDetails, but for the JSON callback.
        BlackLog.showLogD(logTag, "onSuccessWithJson() " + "Map:" + (json != null ? json.size() : "null"));
        if (jsonCallback != null) {
            jsonCallback.onSuccess(json);
        }
    }

    /**
     * 店铺信息异常
     */
    private void notifyError(ErrorInfo error, boolean isJson) {
        // A null error is logged separately so getState and getMsg are never called on null; the
        // null is still passed to the callback.
        if (error != null) {
            BlackLog.showLogE(logTag, "onError() " + "State:" + error.getState() + " Msg:" + error.getMsg());
        } else {
            BlackLog.showLogE(logTag, "onError() " + "error:" + null);
        }
        // The isJson flag chooses which of the two stored callbacks hears about the failure; the
        // other one is not called.
        if (isJson) {
            if (jsonCallback != null) {
                jsonCallback.onError(error);
            }
        } else {
            if (skuDetailsCallback != null) {
                skuDetailsCallback.onError(error);
            }
        }
    }

    /**
     * 店铺信息取消
     */
    private void notifyCancel(boolean isJson) {
        // Logs the calling thread's id, then routes the cancel by isJson as notifyError does.
        BlackLog.showLogW(logTag, "onCancel() " + "called " + "in" + " thread " + Thread.currentThread().getId());
        if (isJson) {
            if (jsonCallback != null) {
                jsonCallback.onCancel();
            }
        } else {
            if (skuDetailsCallback != null) {
                skuDetailsCallback.onCancel();
            }
        }
    }

    /**
     * Turns BillingClient's connection listener into a Callback: OK setup becomes onSuccess(null),
     * any other code becomes onError, and a later disconnection becomes onCancel.
     */
    private void connect(BillingClient client, ISDK.Callback<Void> callback) {
        // 启动 BillingClient 链接
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 如果设置结果为成功,则建立链接
                final int billingResponseCode = billingResult.getResponseCode();
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    BlackLog.showLogD(logTag, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    callback.onSuccess(null);
                } else {
                    callback.onError(new ErrorInfo(0, "connection fail"));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // 断开就不能再使用了,可以选择在这里再链接一次
                BlackLog.showLogD(logTag, "startConnection -> onBillingServiceDisconnected ");
                // This can fire at any time after startConnection, so a caller's onCancel must
                // expect to run after onSuccess.
                callback.onCancel();
            }
        });
    }

    /**
     * Each query produces exactly one callback: onSuccess with a non-empty list, or onError for an
     * empty list or a response code other than OK; onCancel is never called from here.
     */
    private void querySkuDetails(BillingClient client, SkuDetailsParams params, ISDK.Callback<List<SkuDetails>> callback) {
        BlackLog.showLogD(logTag, "querySkuAsync -> params getSkuType:" + params.getSkuType());
        // async dispose
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    BlackLog.showLogI(logTag, "querySkuAsync -> load response success");
                    // An empty but successful response is reported as an error so the caller does
                    // not need to check the list size itself.
                    if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                        BlackLog.showLogE(logTag, "querySkuAsync -> skuDetailsList is null");
                        callback.onError(new ErrorInfo(0, "skuDetailsList is null"));
                    } else {
                        callback.onSuccess(skuDetailsList);
                    }
                } else {
                    BlackLog.showLogE(logTag, "querySkuAsync -> load response fail!");
                    callback.onError(new ErrorInfo(0, "querySkuAsync response fail"));
                }
            }
        });
    }


}
