/*
 * Runs one Google Play in-app purchase from connection to callback. startPurchase builds a
 * BillingClient whose listener handles the purchase result, then connects; once setup succeeds,
 * handleExistingPurchases looks for an owned purchase of the same product and either resubmits it
 * or falls back to launchBillingFlow, which loads SkuDetails and opens the Play purchase screen.
 * Outcomes are reported through notifySuccess, notifyError or notifyCancel, which call the stored
 * callback on the UI thread and close the billing client, so an instance serves a single purchase.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.black.tools.algorithm.Base64;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.ErrorReporter;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.info.IabOrderInfo;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseHelper {

  private final String TAG = "GPInAppHelper";
  /**
   * Fixed to in-app products and passed to launchBillingFlow when a purchase screen is opened.
   */
  private final String skuType = BillingClient.SkuType.INAPP;
  /**
   * Set by startPurchase; the notify methods call endConnection on it without a null check, so
   * they must run only after startPurchase.
   */
  private BillingClient billingClient;
  /**
   * Replaced on each startPurchase call; every notify method reports to whichever callback is
   * current.
   */
  private ISDK.Callback<String> callback;


  public void startPurchase(Activity context, final IabOrderInfo iabPayData, final ISDK.Callback<String> callback) {
    // Stored before connecting because the purchase listener and setup callback report
    // asynchronously through the notify methods.
    this.callback = callback;
    billingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener(new PurchasesUpdatedListener() {
          @Override
          public void onPurchasesUpdated(BillingResult purchasesUpdateResult, List<Purchase> purchases) {
            int responseCode = purchasesUpdateResult.getResponseCode();
            BlackLog.showLogD(TAG, "onPurchasesUpdated -> responseCode:" + responseCode);
            // An OK code with a null purchase list does not enter this branch and falls through to
            // the final else, where it is reported as a generic failure.
            if (responseCode == BillingResponseCode.OK && purchases != null) {
              for (Purchase purchase : purchases) {
                if (purchase == null) {
                  continue;
                }
                BlackLog.showLogD(TAG, "purchase -> " + purchase.toString() + " isAutoRenewing -> " + purchase.isAutoRenewing());
                // Only the first purchase whose sku equals the requested product id is submitted;
                // the loop breaks after it and any other purchases in the batch are ignored.
                if (iabPayData.getThirdGoodsId().equals(purchase.getSku())) {
                  // The result of PurchaseConsumeHelper maps one-to-one onto the three notify
                  // methods.
                  PurchaseConsumeHelper.submitInappOrder(context, purchase, iabPayData, new ISDK.Callback<IabOrderInfo>() {
                    @Override
                    public void onSuccess(IabOrderInfo e) {
                      notifySuccess(context, iabPayData);
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                      notifyError(context, error);
                    }

                    @Override
                    public void onCancel() {
                      notifyCancel(context);
                    }
                  });
                  break;
                }
              }
            } else if (responseCode == BillingResponseCode.ITEM_NOT_OWNED) {
              BlackLog.showLogE(TAG, "buyInapp purchases ITEM_NOT_OWNED");
              notifyError(context, new ErrorInfo(responseCode, "buyInapp purchases ITEM_NOT_OWNED"));
            } else if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
              BlackLog.showLogD(TAG, "ITEM_ALREADY_OWNED productId -> " + iabPayData.getThirdGoodsId());
              notifyError(context, new ErrorInfo(responseCode, "buyInapp purchases ITEM_ALREADY_OWNED"));
            } else if (responseCode == BillingResponseCode.ITEM_UNAVAILABLE) {
              BlackLog.showLogE(TAG, "Requested product is not available for purchases");
              notifyError(context, new ErrorInfo(responseCode, "Requested product is not available for purchases"));
            } else if (responseCode == BillingResponseCode.USER_CANCELED) {
              // 用户手动取消支付
              notifyCancel(context);
            } else if (responseCode == BillingResponseCode.DEVELOPER_ERROR) {
              BlackLog.showLogE(TAG, "buyInapp DEVELOPER_ERROR");
              notifyError(context, new ErrorInfo(responseCode, "buyInapp purchases DEVELOPER_ERROR"));
            } else {
              BlackLog.showLogE(TAG, "buyInapp purchases fail");
              notifyError(context, new ErrorInfo(responseCode, "buyInapp purchases fail"));
            }
          }
        })
        .build();
    // The purchase only proceeds once setup reports OK; any other setup code becomes an error
    // carrying that code.
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingServiceDisconnected() {
        BlackLog.showLogD(TAG, "startConnection -> onBillingServiceDisconnected ");
      }

      @Override
      public void onBillingSetupFinished(BillingResult setupBillingResult) {
        final int responseCode = setupBillingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
          BlackLog.showLogD(TAG, "startConnection -> onBillingSetupFinished responseCode: " + responseCode);
          handleExistingPurchases(context, iabPayData);
        } else {
          BlackLog.showLogE(TAG, "startConnection -> onBillingSetupFinished responseCode: " + responseCode);
          notifyError(context, new ErrorInfo(responseCode, "buyInapp billing setup fail"));
        }
      }
    });
  }

  /**
   * 重新提交停留在Google返回缓存数据流程中的 PurchasesUpdated 中返回的结果信息
   */
  private void handleExistingPurchases(final Activity context, final IabOrderInfo info) {
    if (billingClient == null) {
      notifyError(context, ErrorCodes.BILLING_CLIENT_NOT_READY);
      return;
    }
    // Queries the in-app purchases Play still holds, to catch an earlier purchase of this product
    // that was never finished.
    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
    final int responseCode = purchasesResult.getResponseCode();
    BlackLog.showLogD(TAG, "PurchasesResult -> ResponseCode : " + responseCode);
    if (responseCode == BillingResponseCode.OK) {
      List<Purchase> purchasesList = purchasesResult.getPurchasesList();
      if (purchasesList == null) {
        BlackLog.showLogD(TAG, "PurchasesResult -> purchasesList = null");
      } else {
        BlackLog.showLogD(TAG, "PurchasesResult -> purchasesList : " + purchasesList.size());
        for (final Purchase purchase : purchasesList) {
          BlackLog.showLogD(TAG, "purchase : " + purchase.toString() + " " + info.getThirdGoodsId());
          String sku = purchase.getSku();
          // The test is on the requested product id, not the purchase: when it starts with "sub_",
          // every owned purchase is skipped and the method ends in a fresh billing flow.
          if (info.getThirdGoodsId().startsWith("sub_")){
            continue;
          }
          // Only an owned purchase of the very product being bought is handled, and the method
          // returns after the first match, so at most one is processed.
          if (sku.equals(info.getThirdGoodsId())) {
            BlackLog.showLogD(TAG, "purchase.getSku : " + sku);
            // 遍历以上产品，查找是否符合之前的支付中断产品的订单
            String developerPayload = GoogleApi.getInstance().convertPurchasObfuscatedProfileIdOfToDeveloperPayload(purchase);
            // The payload comes from the developer payload or the decoded profile id, so a
            // purchase launched by launchBillingFlow carries its order id here and skips the
            // dialog.
            if (TextUtils.isEmpty(developerPayload) && TextUtils.isEmpty(purchase.getOrderId()) && !TextUtils.isEmpty(sku)) {
              // No payload and no order id: confirm with a dialog before submitting
              ActionDialog.create(context).showRedeemPromo(purchase.getSku(), new ActionDialog.DialogListener() {
                @Override
                public void onPositive(String promoCode) {
                  PurchaseConsumeHelper.submitInappOrder(context, purchase, info, new ISDK.Callback<IabOrderInfo>() {
                    @Override
                    public void onSuccess(IabOrderInfo e) {
                      notifySuccess(context, info);
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                      notifyError(context, error);
                    }

                    @Override
                    public void onCancel() {
                      notifyCancel(context);
                    }
                  });
                }
              }).show();
            } else {
              // The owned purchase goes to launchNewOrder first; only when that succeeds is a new
              // billing flow opened for the same product with the current order id.
              PurchaseConsumeHelper.launchNewOrder(context, purchase, info, new ISDK.Callback<IabOrderInfo>() {
                @Override
                public void onSuccess(IabOrderInfo e) {
                  launchBillingFlow(context, purchase.getSku(), skuType, info.getOrderId());
                }

                @Override
                public void onError(ErrorInfo error) {
                  notifyError(context, error);
                }

                @Override
                public void onCancel() {
                  notifyCancel(context);
                }
              });
            }
            return;
          }
        }
      }
    }
    // Reached when the query fails, returns no list, or holds no purchase of this product.
    launchBillingFlow(context, info.getThirdGoodsId(), skuType, info.getOrderId());
  }

  /**
   * Opens the Play purchase screen for product id of the given sku type; the purchase result
   * arrives later in the listener set by startPurchase, so a launch that returns OK reports
   * nothing here.
   */
  void launchBillingFlow(final Activity context, final String id, final String type, final String orderId) {
    // 必须先拉取SkuDetails, 否则调用 BillingFlow 会错误
    GPSkuDetailHelper skuDetailHelper = new GPSkuDetailHelper();
    skuDetailHelper.loadSkuDetails(context, new String[]{id}, type, new ISDK.Callback<HashMap<String, SkuDetails>>() {
      @Override
      public void onSuccess(HashMap<String, SkuDetails> skuDetailsMap) {
        // A null or empty map, or one without an entry for id, is reported as an error with state
        // 0.
        if (skuDetailsMap != null && skuDetailsMap.size() > 0) {
          final SkuDetails skuDetails = skuDetailsMap.get(id);
          if (skuDetails == null) {
            notifyError(context, new ErrorInfo(0, "launch billing change flow failed. SkuDetail == null"));
            return;
          }
          // The SDK user id and the order id are Base64-encoded into the account and profile ids;
          // GoogleApi decodes the profile id back into the order id when the purchase returns
          // without a developer payload.
          BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
              .setObfuscatedAccountId(Base64.encode(UserInfo.getInstance().getUserId().getBytes()))
              .setObfuscatedProfileId(Base64.encode(orderId.getBytes()))
              .build();
          if (billingClient != null) {
            BillingResult billingResult = billingClient.launchBillingFlow(context, billingFlowParams);
            int responseCode = billingResult.getResponseCode();
            BlackLog.showLogD(TAG, "launchBillingFlow -> responseCode : " + responseCode);
            if (responseCode != BillingResponseCode.OK) {
              // A failed launch is reported with the code Play returned, which also closes the
              // billing client.
              notifyError(context, new ErrorInfo(responseCode, "buyInapp launch billing flow fail"));
            }
          }
        } else {
          notifyError(context, new ErrorInfo(0, "launch billing change flow failed. SkuDetails == Null/0"));
        }
      }

      @Override
      public void onError(ErrorInfo error) {
        notifyError(context, error);
      }

      @Override
      public void onCancel() {
        notifyCancel(context);
      }
    });
  }

  void notifySuccess(final Activity activity, final IabOrderInfo iabOrderInfo) {
    // All three notify methods deliver the callback on the UI thread of the given activity, and
    // then end the purchase's billing client.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        BlackLog.showLogD(TAG, "onSuccess() Sku:" + (iabOrderInfo != null ? iabOrderInfo.getThirdGoodsId() : ""));
        // Short delay before reporting the success
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        if (callback != null) {
          // The success value is a JSON string with pay_type "google" plus cp_trade_sn, ext_data,
          // third_goods_id and goods_id; with null order info only pay_type is set.
          JSONObject jsob = new JSONObject();
          try {
            jsob.put("pay_type", "google");
            if (iabOrderInfo != null) {
              jsob.put("cp_trade_sn", iabOrderInfo.getCpTradeSn());
              jsob.put("ext_data", iabOrderInfo.getExtData());
              jsob.put("third_goods_id", iabOrderInfo.getThirdGoodsId());
              jsob.put("goods_id", iabOrderInfo.getGoodsId());
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          callback.onSuccess(jsob.toString());
        }
        billingClient.endConnection();
      }
    });
  }

  void notifyCancel(final Activity activity) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        BlackLog.showLogW(TAG, "onCancel() called in thread " + Thread.currentThread().getId());
        if (callback != null) {
          callback.onCancel();
        }
        billingClient.endConnection();
      }
    });
  }

  void notifyError(final Activity act, final ErrorInfo error) {
    act.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A null error still closes the billing client, but it is neither passed to the callback
        // nor sent to ErrorReporter.
        if (error != null) {
          BlackLog.showLogE(TAG, "onError() State:" + error.getState() + " Msg:" + error.getMsg());
          if (callback != null) {
            callback.onError(error);
          }
          ErrorReporter.report(act, error);
        }
        billingClient.endConnection();
      }
    });
  }
}
