/*
 * Shared helpers for the Robolectric tests. server() starts one GameServer per JVM and points the
 * SDK at it through a system property. startGame() builds MainActivity on cleared preferences, and
 * logInAsGuest and payInStore drive the SDK's dialogs by clicking their buttons. Both flows give
 * record() a one-slot array that its callback fills with the outcome, and await() calls settle()
 * until that slot is set or 30 seconds pass. settle() is the only place main-looper time moves
 * forward, so every click that starts work must be followed by it before the result is read.
 */
package com.norlerex.rpg.tw.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.PreferenceStore;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.unlockgame.UnlockGame;
import com.welnemex.stub.server.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Currency;

/**
 * What the tests and the start share: the local stand-in of the game's server, with the SDK pointed
 * at it, and a main looper run until it and the requests in flight are quiet.
 */
public final class TestSupport {
    /**
     * Created once and kept for the whole JVM, so every test in a run talks to the same server and
     * sees whatever earlier tests left on it.
     */
    private static GameServer server;

    private TestSupport() {
    }

    /**
     * Synchronized so two callers cannot both see null and start two servers.
     */
    public static synchronized GameServer server() {
        if (server == null) {
            server = GameServer.start();
        }
        // Set on every call, not only the first, because a test may point the property elsewhere
        // (TranslateControlTest does) and calls server() afterwards to restore it.
        System.setProperty(IConfig.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    /**
     * Starts the game the way Android would, against the local server. The SDK's preferences
     * outlive a test (the store keeps the first test's file open), so they are cleared first, as a
     * new install would have them.
     */
    public static MainActivity startGame() {
        server();
        PreferenceStore.clear(RuntimeEnvironment.getApplication());
        // setup() runs create, start and resume, so the game's start-up requests go out here;
        // settle() lets them finish before the activity is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Logs in as a guest on the login screen, as the game's start does, and reports a role. */
    public static void logInAsGuest(MainActivity game) {
        // A one-element array, so the anonymous callback can write the outcome that await() polls;
        // null means no answer yet.
        String[] login = {null};
        UnlockGame.getInstance().login(game, record(login));
        settle();
        // The guest button is on the dialog that login opened, which is why settle() must run
        // first; otherwise getLatestDialog may not return that dialog yet.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_guest_guest_btn).performClick();
        await(login);
        // Reports the logged-in role through the script bridge, with the same server and role ids
        // that payInStore sends later.
        EgretNativeAndroid.current().callFromScript("submitAccount",
                "{\"type\":0,\"server_id\":\"s1\",\"server_name\":\"S1\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_level\":5}");
        settle();
    }

    /**
     * Pays for the sku in the store, as the game does, choosing the store payment; answers how the
     * pay callback ended: "success " + data, "error " + error, or "cancel".
     */
    public static String payInStore(MainActivity game, String sku, String cpTradeSn) {
        String[] pay = {null};
        UnlockGame.getInstance().payInApp(game, 4.99, Currency.getInstance("USD"), "Norlerex RPG", "s1", "S1",
                "r1", "Hero", 5, "g5", "Gold", "500 gold", sku, "Gold", cpTradeSn, "", record(pay));
        settle();
        // Picks the channel button on the pay choice dialog that payInApp opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_paychoice_channel_btn).performClick();
        await(pay);
        return pay[0];
    }

    private static ISDK.Callback<String> record(final String[] result) {
        return new ISDK.Callback<String>() {
            public void onSuccess(String data) {
                result[0] = "success " + data;
            }

            public void onError(ErrorInfo error) {
                result[0] = "error " + error;
            }

            public void onCancel() {
                result[0] = "cancel";
            }
        };
    }

    /** Settles until the callback has answered; a pay flow runs on a thread of its own. */
    private static void await(String[] result) {
        // Gives up after 30 seconds of wall time; the slot then stays null, and payInStore returns
        // null rather than throwing.
        for (long end = System.currentTimeMillis() + 30000; result[0] == null && System.currentTimeMillis() < end; ) {
            settle();
        }
    }

    /** Runs the main looper until it and the requests in flight have been quiet for a while. */
    public static void settle() {
        int quiet = 0;
        // Ends after five quiet rounds in a row (about 100 ms of 20 ms sleeps) or after 20 seconds
        // whatever the state; any round that finds a request running or a task queued resets the
        // count to 0.
        for (long end = System.currentTimeMillis() + 20000; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = RequestManager.getInstance().getRunningCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                // The sleep gives request threads time to finish and post their answers to the
                // main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns at once, so an interrupted test does not
                // keep looping until the deadline.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
