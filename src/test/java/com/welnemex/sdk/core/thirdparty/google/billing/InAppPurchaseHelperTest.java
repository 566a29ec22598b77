package com.welnemex.sdk.core.thirdparty.google.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.norlerex.rpg.tw.mobile.MainActivity;
import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.PreferenceStore;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.unlockgame.UnlockGame;
import com.welnemex.stub.server.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Currency;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseHelperTest {

    @After
    public void unpaid() {
        BillingClient.setPaidForTest(false);
    }

    /** A paid purchase: server order, first notice, consume, verify, then the game's success. */
    @Test
    public void paidPurchaseIsConsumedAndVerified() {
        GameServer server = TestSupport.server();
        BillingClient.setPaidForTest(true);
        String result = payAsGuest("tw.wlwd.5usd.yb", "iap-test-paid");

        assertTrue(result, result.startsWith("success") && result.contains("iap-test-paid"));
        GameServer.Order order = googleOrder(server, "iap-test-paid");
        assertEquals("verified", order.state);
        assertTrue(order.notices.get(0).startsWith("1 "));
        assertTrue(order.purchaseData.contains("tw.wlwd.5usd.yb"));
        assertTrue(BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build()
                .queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    /** The same purchase left unpaid ends in the cancel callback and the server verifies nothing. */
    @Test
    public void unpaidPurchaseEndsInCancel() {
        GameServer server = TestSupport.server();
        assertEquals("cancel", payAsGuest("tw.wlwd.5usd.yb", "iap-test-unpaid"));
        assertEquals("created", googleOrder(server, "iap-test-unpaid").state);
    }

    /** Starts the game as first installed, logs in as a guest, reports a role and buys the sku in the store; returns how the pay callback ended. */
    private static String payAsGuest(String sku, String cpTradeSn) {
        PreferenceStore.clear2(RuntimeEnvironment.getApplication());
        MainActivity game = TestSupport.startGame();
        EgretNativeAndroid.current().callFromScript("@onState", "{\"state\":\"running\"}");
        TestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_guest_guest_btn).performClick();
        TestSupport.settle();
        EgretNativeAndroid.current().callFromScript("submitAccount",
                "{\"type\":0,\"server_id\":\"1\",\"server_name\":\"S1\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_level\":5}");
        TestSupport.settle();

        final String[] result = {null};
        UnlockGame.getInstance().payInApp(game, 4.99, Currency.getInstance("USD"), "Norlerex RPG", "1", "S1",
                "r1", "Hero", 5, "g5", "Gold", "500 gold", sku, "Gold", cpTradeSn, "",
                new UnlockGame.Callback<String>() {
                    public void onSuccess(String data) {
                        result[0] = "success " + data;
                    }

                    public void onError(ErrorInfo error) {
                        result[0] = "error " + error;
                    }

                    public void onCancel() {
                        result[0] = "cancel";
                    }
                });
        TestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_paychoice_channel_btn).performClick();
        for (long end = System.currentTimeMillis() + 30000; result[0] == null && System.currentTimeMillis() < end; ) {
            TestSupport.settle();
        }
        return result[0];
    }

    private static GameServer.Order googleOrder(GameServer server, String cpTradeSn) {
        for (GameServer.Order order : server.orders().values()) {
            if ("google".equals(order.payType) && order.params.containsValue(cpTradeSn)) {
                return order;
            }
        }
        throw new AssertionError("no google order for " + cpTradeSn + " in " + server.orders().keySet());
    }
}
