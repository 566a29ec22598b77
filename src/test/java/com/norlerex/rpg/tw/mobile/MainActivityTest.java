/*
 * Robolectric tests that drive MainActivity through the same bridge its script uses. Each test
 * starts the game with TestSupport.startGame and sends messages through callFromScript. It then
 * checks what the app sent back to the script, which dialog is on top, and which requests the
 * GameServer recorded. The helpers keep no state of their own: they read the engine's call log and
 * Robolectric's latest dialog, so every check must come after TestSupport.settle has run the
 * queued work. Tests that need a logged-in player first send the "running" state and log in as a
 * guest.
 */
package com.norlerex.rpg.tw.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.core.ui.dialog.AskDialog;
import com.welnemex.sdk.core.ui.dialog.ExitDialog;
import com.welnemex.sdk.core.ui.dialog.GamDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.stub.server.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One test a job: each starts the game against the local server and calls the interfaces the
 * game's script calls.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A JSON fragment with no braces, meant to follow a "type" field, so that a message reads
     * {"type":N,"server_id":"s1",...}.
     */
    private static final String ROLE = "\"server_id\":\"s1\",\"server_name\":\"S1\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_level\":12";

    /**
     * Tests count the server's received requests before an action and compare after it, so that
     * requests made during start-up do not disturb the checks.
     */
    private final GameServer server = TestSupport.server();

    /**
     * callFromScript returns false when no interface has that name, which fails the test with the
     * name as its message; settle then lets the app's reaction finish before the caller looks at
     * it.
     */
    private static void js(String name, String message) {
        assertTrue(name, EgretNativeAndroid.current().callFromScript(name, message));
        TestSupport.settle();
    }

    /** The messages the app sent to the script under this name. */
    private static List<String> scriptCalls(String name) {
        // Each script call is a pair of name and message; filtering keeps the order, so get(0) is
        // the first answer under that name.
        List<String> messages = new ArrayList<>();
        for (String[] call : EgretNativeAndroid.current().getScriptCalls()) {
            if (call[0].equals(name)) {
                messages.add(call[1]);
            }
        }
        return messages;
    }

    private static Dialog shown() {
        // getLatestDialog still returns a dialog after it is dismissed, so one that is not showing
        // counts as no dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void click(int id) {
        // Throws NullPointerException when no dialog is showing or the id is not in it, and that
        // fails the test.
        shown().findViewById(id).performClick();
        TestSupport.settle();
    }

    private static void loginAsGuest() {
        // The order matters: "running" brings up the account dialog, the guest button logs in, and
        // submitAccount type 0 reports entering the game as the role in ROLE.
        js("@onState", "{\"state\":\"running\"}");
        click(R.id.layout_guest_guest_btn);
        js("submitAccount", "{\"type\":0," + ROLE + "}");
    }

    @Test
    public void startInitialisesTheEngineAndShowsTheSplashOverIt() {
        MainActivity activity = TestSupport.startGame();
        assertEquals("https://cdn.studio.example/game/index_gp.html?_channel=unlock", EgretNativeAndroid.current().getUrl());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine's root layout is the first child of content and the splash is the second, so
        // the splash is drawn over the engine.
        assertEquals(EgretNativeAndroid.current().getRootFrameLayout(), content.getChildAt(0));
        assertEquals("Norlerex RPG", ((TextView) content.getChildAt(1)).getText().toString());
        assertNull(shown());
    }

    @Test
    public void runningHidesTheSplashAndAGuestLoginAnswersWithAToken() throws Exception {
        MainActivity activity = TestSupport.startGame();
        ViewGroup content = activity.findViewById(android.R.id.content);
        js("@onState", "{\"state\":\"running\"}");
        // After "running", only the engine's layout is left, so the splash has been removed.
        assertEquals(1, content.getChildCount());
        assertTrue(shown() instanceof AccountDialog);

        click(R.id.layout_guest_guest_btn);
        List<String> logins = scriptCalls("onAppLoginSucc");
        assertEquals(1, logins.size());
        // The login answer is JSON whose "token" field must not be empty.
        String token = new JSONObject(logins.get(0)).getString("token");
        assertFalse(token.isEmpty());
        assertNotNull(server.last("/user/open_login"));
    }

    @Test
    public void accountLoginWithAWrongPasswordShowsTheErrorAndGivesNoToken() {
        TestSupport.startGame();
        js("@onState", "{\"state\":\"running\"}");
        // The account button replaces the guest choice with the form whose fields are filled next.
        click(R.id.layout_guest_account_btn);
        ((EditText) shown().findViewById(R.id.layout_import_account_et)).setText("nobody@example.org");
        ((EditText) shown().findViewById(R.id.layout_import_password_et)).setText("wrongpass1");
        click(R.id.layout_import_submit_btn);
        // A rejected password is shown in an ActionDialog, and no onAppLoginSucc reaches the
        // script.
        assertTrue(shown() instanceof ActionDialog);
        assertTrue(scriptCalls("onAppLoginSucc").isEmpty());
    }

    @Test
    public void paymentMakesAServerOrderAndUnpaidConsumesNothing() {
        // With paid set to false, the purchase ends unpaid, so the app must toast "not paid" and
        // must not confirm it with /pay/purchase.
        BillingClient.setPaidForTest(false);
        TestSupport.startGame();
        loginAsGuest();
        int purchases = server.received("/pay/purchase").size();
        // The script's amount 0.99 and currency USD must reach /pay/order as money "0.99" and
        // money_type "USD".
        js("payment", "{\"amount\":0.99,\"currency\":\"USD\",\"sever_id\":\"s1\",\"sever_name\":\"S1\",\"role_id\":\"r1\","
                + "\"role_name\":\"Hero\",\"role_level\":12,\"goods_id\":\"g1\",\"goods_name\":\"Gems\",\"goods_desc\":\"60 gems\","
                + "\"third_goods_id\":\"tw.wlwd.1usd.yb\",\"third_goods_name\":\"Gems\",\"cp_trade_sn\":\"cp001\"}");
        // Picking the channel button is what places the order with the server.
        click(R.id.layout_paychoice_channel_btn);

        GameServer.Received order = server.last("/pay/order");
        assertEquals("s1", order.get("server_id"));
        assertEquals("0.99", order.get("money"));
        assertEquals("USD", order.get("money_type"));
        assertEquals(purchases, server.received("/pay/purchase").size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not paid"));
    }

    @Test
    public void submitAccountReportsEachTypeToTheServer() {
        TestSupport.startGame();
        int before = server.received("/role/report/").size();
        // Eight types, 0 to 7, are sent, but seven reports are expected, so one of these types
        // sends no report.
        for (int type = 0; type <= 7; type++) {
            js("submitAccount", "{\"type\":" + type + "," + ROLE + "}");
        }
        List<GameServer.Received> reports = server.received("/role/report/");
        List<String> types = new ArrayList<>();
        for (GameServer.Received report : reports.subList(before, reports.size())) {
            types.add(report.get("type"));
            assertEquals("s1", report.get("server_id"));
        }
        assertEquals(Arrays.asList("enter", "create", "levelup", "completenewbie", "completealldaily",
                "joingameguild", "select"), types);
        // reports.get(before) is the first report made by this loop, which must carry ROLE's role
        // name.
        assertEquals("Hero", reports.get(before).get("role_name"));
    }

    @Test
    public void copyCodePutsTheMessageOnTheClipboard() {
        MainActivity activity = TestSupport.startGame();
        // The message is copied to the clipboard unchanged.
        js("copyCode", "GIFT-123");
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-123", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openUrlAndOpenStoreLeaveTheAppForTheLink() {
        TestSupport.startGame();
        js("openUrl", "https://example.org/x");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/x", view.getDataString());

        // openStore takes no message and builds a store link that ends with this app's own package
        // id.
        js("openStore", "");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.norlerex.rpg.tw.mobile"));
    }

    @Test
    public void openCustomerOpensTheCustomerServicePage() {
        TestSupport.startGame();
        js("openCustomer", "");
        assertTrue(shown() instanceof WebDialog);
        WebView page = shown().findViewById(R.id.layout_web_wv);
        // Robolectric loads nothing, so the test checks only the URL that was handed to the
        // WebView.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("customerService"));
    }

    @Test
    public void reportCdnResourcesSendsTheCdnLogReport() {
        TestSupport.startGame();
        // The status is reported as "requestCode:" followed by the status.
        js("reportCdnResources", "{\"status\":\"500\",\"url\":\"https://cdn.studio.example/a.png\"}");
        assertEquals("https://cdn.studio.example/a.png", server.last("/report").get("url"));
        assertEquals("requestCode:500", server.last("/report").get("error_msg"));

        // With no fields, the url is sent empty and the status falls back to 404.
        js("reportCdnResources", "{}");
        assertEquals("", server.last("/report").get("url"));
        assertEquals("requestCode:404", server.last("/report").get("error_msg"));
    }

    @Test
    public void backKeyAsksTheScriptAndExitSendsTheQuitReport() {
        MainActivity activity = TestSupport.startGame();
        loginAsGuest();
        // The back key does not exit by itself: it asks the script through isBackPressed, and the
        // answer "0" brings up the exit dialog.
        activity.onBackPressed();
        assertEquals(1, scriptCalls("isBackPressed").size());
        js("isBackPressed", "0");
        assertTrue(shown() instanceof ExitDialog);
        // Exiting sends a final "quit" role report before the activity finishes.
        click(R.id.layout_exit_exit_btn);
        List<GameServer.Received> reports = server.received("/role/report/");
        assertEquals("quit", reports.get(reports.size() - 1).get("type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getLaunchJumpTipAnswersOnlyWhenLaunchedWithJumpData() throws Exception {
        TestSupport.startGame();
        // A normal launch carries no jump data, so the script gets no answer at all.
        js("getLaunchJumpTip", "");
        assertTrue(scriptCalls("onAppLaunchJumpTip").isEmpty());

        // The jump data is Base64 JSON in extras.vsdk_data of the link's al_applink_data
        // parameter; a new MainActivity is built with this intent.
        String vsdkData = Base64.encodeToString(("{\"event_type\":\"JumpWindow\",\"jump_loading_desc\":\"Loading\","
                + "\"jump_type\":\"page\",\"jump_value\":\"shop\",\"jump_details\":\"gems\"}").getBytes(), Base64.NO_WRAP);
        String applink = new JSONObject().put("extras", new JSONObject().put("vsdk_data", vsdkData)).toString();
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/?al_applink_data=" + Uri.encode(applink)));
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        TestSupport.settle();
        js("getLaunchJumpTip", "");
        JSONObject tip = new JSONObject(scriptCalls("onAppLaunchJumpTip").get(0));
        assertEquals("page", tip.getString("jumpType"));
        assertEquals("shop", tip.getString("jumpValue"));
    }

    @Test
    public void openFaceBookShowsTheEventsDialog() {
        TestSupport.startGame();
        loginAsGuest();
        js("openFaceBook", "");
        assertTrue(shown() instanceof GamDialog);
    }

    @Test
    public void openFiveStarShowsTheReviewDialog() {
        TestSupport.startGame();
        js("openFiveStar", "");
        // AskDialog is the five-star prompt, which is recognised by its confirm button.
        assertTrue(shown() instanceof AskDialog);
        assertNotNull(shown().findViewById(R.id.layout_ask_fivestar_confirm_btn));
    }

    @Test
    public void getProductsAnswersWithTheStoreProducts() throws Exception {
        TestSupport.startGame();
        js("getProducts", "");
        JSONObject products = new JSONObject(scriptCalls("onProducts").get(0));
        // The answer is one JSON object keyed by store product id, with 12 entries, each having a
        // price.
        assertEquals(12, products.length());
        assertFalse(products.getJSONObject("tw.wlwd.1usd.yb").getString("price").isEmpty());
    }
}
