package com.norlerex.rpg.tw.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnemex.sdk.core.control.PreferenceStore;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.stub.server.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests and the start share: the local stand-in of the game's server, with the SDK pointed
 * at it, and a main looper run until it and the requests in flight are quiet.
 */
public final class TestSupport {
    private static GameServer server;

    private TestSupport() {
    }

    public static synchronized GameServer server() {
        if (server == null) {
            server = GameServer.start();
        }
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
        PreferenceStore.clear2(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until it and the requests in flight have been quiet for a while. */
    public static void settle() {
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 20000; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = RequestManager.getInstance().getRunningCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
