/*
 * Drives ONE store purchases and product queries through the game's script bridge under
 * Robolectric. Each test sets SdkConfig.MARKET_CHANNEL to onestore and inits OneStoreApi before
 * the guest login. Both the channel and PurchaseClient's paid switch are static and outlive a
 * test, so @After puts back google and unpaid. The paid test follows the purchase from the game's
 * success text, through the server order named in the last /pay/purchase request, to
 * PurchaseClient holding nothing.
 */
package com.welnemex.sdk.core.thirdparty.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gaa.sdk.iap.PurchaseClient;
import com.norlerex.rpg.tw.mobile.MainActivity;
import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.stub.server.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class OneStoreApiTest {

    @After
    public void reset() {
        PurchaseClient.setPaidForTest(false);
        SdkConfig.MARKET_CHANNEL = "google";
    }

    @Test
    public void paidPurchaseRunsFromTheServerOrderToTheConsume() throws Exception {
        GameServer server = TestSupport.server();
        MainActivity game = TestSupport.startGame();
        SdkConfig.MARKET_CHANNEL = "onestore";
        OneStoreApi.getInstance().init(game);
        TestSupport.logInAsGuest(game);

        PurchaseClient.setPaidForTest(true);
        String pay = TestSupport.payInStore(game, "gem_60", "cp-1");

        assertTrue(pay, pay.startsWith("success "));
        // The success text is "success " followed by a JSON object, so the prefix is cut off
        // before parsing.
        JSONObject result = new JSONObject(pay.substring("success ".length()));
        assertEquals("onestore", result.getString("pay_type"));
        assertEquals("cp-1", result.getString("cp_trade_sn"));
        // The order id is read from the last /pay/purchase request the server got, which ties the
        // store payment to its server order.
        GameServer.Order order = server.orders().get(server.last("/pay/purchase").get("order"));
        assertEquals("onestore", order.payType);
        assertEquals("verified", order.state);
        assertTrue(order.purchaseData.contains("gem_60"));
        // No purchase left owned in PurchaseClient shows the purchase was consumed after
        // verification.
        assertTrue(PurchaseClient.getOwnedForTest().isEmpty());
    }

    @Test
    public void getProductsAnswersTheAskedSkusWithTheirPrices() throws Exception {
        MainActivity game = TestSupport.startGame();
        SdkConfig.MARKET_CHANNEL = "onestore";
        OneStoreApi.getInstance().init(game);
        TestSupport.logInAsGuest(game);

        // Calls getProducts the way game script would, with an empty argument; the answer comes
        // back as a script call named onProducts.
        EgretNativeAndroid.current().callFromScript("getProducts", "");
        TestSupport.settle();

        JSONObject products = null;
        // If onProducts was called more than once, the JSON of the last call is kept.
        for (String[] call : EgretNativeAndroid.current().getScriptCalls()) {
            if (call[0].equals("onProducts")) {
                products = new JSONObject(call[1]);
            }
        }
        assertNotNull("no onProducts", products);
        // The answer is keyed by sku and holds 12 of them, each with its price and type.
        assertEquals(12, products.length());
        assertEquals("$0.99", products.getJSONObject("tw.wlwd.1usd.yb").getString("price"));
        assertEquals("inapp", products.getJSONObject("tw.wlwd.15usd.zxzg").getString("type"));
    }
}
