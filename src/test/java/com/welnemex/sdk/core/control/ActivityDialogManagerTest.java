/*
 * Robolectric test of how ActivityDialogManager ties SDK dialogs to the activity that created
 * them, driven through the ActivityController lifecycle. Two dialogs on the game's activity and
 * one on a separate activity are shown. Pausing hides the game's dialogs and cancels the exit
 * dialog, while the other activity's dialog stays up. Resuming shows the login dialog again, and
 * destroying dismisses it and removes it from the manager.
 */
package com.welnemex.sdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norlerex.rpg.tw.mobile.MainActivity;
import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.core.ui.dialog.ExitDialog;
import com.welnemex.sdk.frame.ISDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityDialogManagerTest {

    /** The game's pause, resume and destroy reach the dialogs of that activity alone, until each is dismissed. */
    @Test
    public void dialogsFollowTheirActivityUntilDismissed() {
        TestSupport.server();
        PreferenceStore.clear(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = game.get();
        // Counts onCancel calls: it must read 1 after the pause and still 1 after destroy, so the
        // exit dialog is cancelled only once.
        final int[] cancels = {0};
        AccountDialog login = AccountDialog.create(activity).setCallback(null);
        login.show();
        ExitDialog exit = ExitDialog.create(activity).setCallback(new ISDK.ExitGameCallback() {
            public void onExitGame() {
            }

            public void onReturnGame(boolean isLogout) {
            }

            public void onCancel() {
                cancels[0]++;
            }
        });
        exit.show();
        // Built on a different Activity, so its dialog must be untouched by the game's lifecycle.
        ExitDialog elsewhere = ExitDialog.create(Robolectric.buildActivity(Activity.class).setup().get()).setCallback(null);
        elsewhere.show();

        game.pause();
        assertFalse(login.isShowing());
        assertEquals(1, cancels[0]);
        assertFalse(exit.isShowing());
        assertTrue(elsewhere.isShowing());
        // The hidden login dialog is still the one the manager finds for the activity, which is
        // what lets resume show it again.
        assertSame(login, ActivityDialogManager.findActivityDialog(activity));

        game.resume();
        assertTrue(login.isShowing());

        // Pause, stop and destroy in the order Android calls them; settle() lets any posted
        // dismissal run before the checks.
        game.pause().stop().destroy();
        TestSupport.settle();
        assertFalse(login.isShowing());
        assertNull(ActivityDialogManager.findActivityDialog(activity));
        assertTrue(elsewhere.isShowing());
        assertEquals(1, cancels[0]);
    }
}
