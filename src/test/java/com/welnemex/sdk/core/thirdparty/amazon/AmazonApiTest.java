/*
 * Robolectric test of a paid purchase on the "amazon" channel, from the pay choice to fulfilment,
 * against the shared GameServer. The channel is switched after startGame, and AmazonApi is
 * initialised on the game before login. PurchasingService is told the purchase is paid, then the
 * callback data, the server's order and the empty unfulfilled list are checked. The @After method
 * restores the channel and the paid flag, since both are static.
 */
package com.welnemex.sdk.core.thirdparty.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.norlerex.rpg.tw.mobile.MainActivity;
import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.stub.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class AmazonApiTest {

    @After
    public void reset() {
        PurchasingService.setPaidForTest(false);
        // MARKET_CHANNEL is a static field, so leaving "amazon" here would carry into later tests
        // in the same JVM.
        SdkConfig.MARKET_CHANNEL = "google";
    }

    @Test
    public void paidPurchaseRunsFromTheServerOrderToTheFulfilment() throws Exception {
        GameServer server = TestSupport.server();
        MainActivity game = TestSupport.startGame();
        SdkConfig.MARKET_CHANNEL = "amazon";
        AmazonApi.getInstance().init(game);
        TestSupport.logInAsGuest(game);

        PurchasingService.setPaidForTest(true);
        String pay = TestSupport.payInStore(game, "gem_60", "cp-1");

        assertTrue(pay, pay.startsWith("success "));
        JSONObject result = new JSONObject(pay.substring("success ".length()));
        assertEquals("amazon", result.getString("pay_type"));
        assertEquals("cp-1", result.getString("cp_trade_sn"));
        // The last /pay/purchase request names the order, which is then looked up among the
        // server's orders.
        GameServer.Order order = server.orders().get(server.last("/pay/purchase").get("order"));
        assertEquals("amazon", order.payType);
        assertEquals("verified", order.state);
        assertTrue(order.purchaseData.contains("gem_60"));
        assertTrue(PurchasingService.getUnfulfilledForTest().isEmpty());
    }
}
