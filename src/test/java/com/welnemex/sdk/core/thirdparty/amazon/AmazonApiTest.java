package com.welnemex.sdk.core.thirdparty.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.norlerex.rpg.tw.mobile.MainActivity;
import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.unlockgame.UnlockGame;
import com.welnemex.stub.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmazonApiTest {

    @After
    public void reset() {
        PurchasingService.setPaidForTest(false);
        SdkConfig.MARKET_CHANNEL = "google";
    }

    @Test
    public void paidPurchaseRunsFromTheServerOrderToTheFulfilment() throws Exception {
        GameServer server = TestSupport.server();
        MainActivity game = TestSupport.startGame();
        SdkConfig.MARKET_CHANNEL = "amazon";
        AmazonApi.getInstance().init(game);
        List<String> login = new ArrayList<>();
        UnlockGame.getInstance().login(game, record(login));
        TestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_guest_guest_btn).performClick();
        await(login);

        PurchasingService.setPaidForTest(true);
        List<String> pay = new ArrayList<>();
        UnlockGame.getInstance().payInApp(game, 0.99, Currency.getInstance("USD"), "2001", "s1", "Server 1",
                "r1", "Hero", 10, "g60", "60 gems", "60 gems", "gem_60", "Gems", "cp-1", "ext-1", record(pay));
        TestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_paychoice_channel_btn).performClick();
        await(pay);

        JSONObject result = new JSONObject(pay.get(0));
        assertEquals("amazon", result.getString("pay_type"));
        assertEquals("cp-1", result.getString("cp_trade_sn"));
        GameServer.Order order = server.orders().get(server.last("/pay/purchase").get("order"));
        assertEquals("amazon", order.payType);
        assertEquals("verified", order.state);
        assertTrue(order.purchaseData.contains("gem_60"));
        assertTrue(PurchasingService.getUnfulfilledForTest().isEmpty());
    }

    static UnlockGame.Callback<String> record(final List<String> into) {
        return new UnlockGame.Callback<String>() {
            public void onSuccess(String s) {
                into.add(s);
            }

            public void onError(ErrorInfo e) {
                into.add("error " + e);
            }

            public void onCancel() {
                into.add("cancel");
            }
        };
    }

    static void await(List<String> result) {
        for (long end = System.currentTimeMillis() + 20000; result.isEmpty() && System.currentTimeMillis() < end; ) {
            TestSupport.settle();
        }
    }
}
