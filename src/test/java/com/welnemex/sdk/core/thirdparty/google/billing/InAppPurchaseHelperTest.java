/*
 * Runs the Google Play purchase flow end to end under Robolectric against the local GameServer. A
 * fresh game logs in as a guest and buys a sku; the test then finds the server's google order by
 * the cpTradeSn it passed and checks that order and the purchases BillingClient still holds.
 * Whether the store charges is set by BillingClient.setPaidForTest, a setting that outlives a
 * test, so the @After hook turns it off after every test. Each test uses its own cpTradeSn so that
 * its order can't be mistaken for another test's.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.norlerex.rpg.tw.mobile.MainActivity;
import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.stub.server.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseHelperTest {

    @After
    public void unpaid() {
        // Puts back the unpaid default that the cancel test depends on, so a paid run can't leak
        // into it.
        BillingClient.setPaidForTest(false);
    }

    /** A paid purchase: server order, first notice, consume, verify, then the game's success. */
    @Test
    public void paidPurchaseIsConsumedAndVerified() {
        GameServer server = TestSupport.server();
        BillingClient.setPaidForTest(true);
        String result = payAsGuest("tw.wlwd.5usd.yb", "iap-test-paid");

        // result is also the assertion message, so a failure shows the text the game got.
        assertTrue(result, result.startsWith("success") && result.contains("iap-test-paid"));
        GameServer.Order order = googleOrder(server, "iap-test-paid");
        assertEquals("verified", order.state);
        assertTrue(order.notices.get(0).startsWith("1 "));
        assertTrue(order.purchaseData.contains("tw.wlwd.5usd.yb"));
        // A fresh client finds no INAPP purchase left, which shows the paid purchase was consumed
        // and not just verified.
        assertTrue(BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build()
                .queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    /** The same purchase left unpaid ends in the cancel callback and the server verifies nothing. */
    @Test
    public void unpaidPurchaseEndsInCancel() {
        GameServer server = TestSupport.server();
        assertEquals("cancel", payAsGuest("tw.wlwd.5usd.yb", "iap-test-unpaid"));
        // The server order was still made, but it stays created and is never verified.
        assertEquals("created", googleOrder(server, "iap-test-unpaid").state);
    }

    /**
     * Starts a new game, logs in as a guest and buys sku in the store, returning the pay
     * callback's answer as text, such as "cancel" or a string that starts with "success".
     */
    private static String payAsGuest(String sku, String cpTradeSn) {
        MainActivity game = TestSupport.startGame();
        TestSupport.logInAsGuest(game);
        return TestSupport.payInStore(game, sku, cpTradeSn);
    }

    /**
     * Scans every server order for one paid through google whose request params hold cpTradeSn as
     * a value; the first match wins.
     */
    private static GameServer.Order googleOrder(GameServer server, String cpTradeSn) {
        for (GameServer.Order order : server.orders().values()) {
            if ("google".equals(order.payType) && order.params.containsValue(cpTradeSn)) {
                return order;
            }
        }
        // The message lists the order keys the server has, so a failure shows what was made
        // instead.
        throw new AssertionError("no google order for " + cpTradeSn + " in " + server.orders().keySet());
    }
}
