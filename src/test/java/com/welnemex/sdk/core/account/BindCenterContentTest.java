/*
 * Robolectric tests of the bind email screen, reached after a guest login by clicking the float
 * ball, then the account entry, then the email row. startAndOpenBindEmail() must run first because
 * it sets the game field that openBindEmail() uses. type() fills the EditText inside an input
 * view. One test checks that the send-code countdown survives closing and reopening the screen,
 * and the other that a rejected code shows the server's message in a toast.
 */
package com.welnemex.sdk.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norlerex.rpg.tw.mobile.MainActivity;
import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The bind screen, opened as a player does: float ball, Account, Bind email. */
@RunWith(RobolectricTestRunner.class)
public class BindCenterContentTest {

    /**
     * Set by startAndOpenBindEmail(); openBindEmail() needs it and fails with a
     * NullPointerException if called before.
     */
    private MainActivity game;

    /** Starts the game, logs in as a guest and opens the bind screen with a mail typed in. */
    private Dialog startAndOpenBindEmail() {
        game = TestSupport.startGame();
        TestSupport.logInAsGuest(game);
        Dialog dialog = openBindEmail();
        type(dialog, R.id.layout_user_bindcenter_bindemail_eiv, "hero@example.com");
        return dialog;
    }

    private Dialog openBindEmail() {
        // The ball is clicked first to reveal the user center entry, and settle() lets the account
        // center dialog appear before getLatestDialog reads it.
        game.findViewById(R.id.layout_floatball_ball_tv).performClick();
        game.findViewById(R.id.layout_floatball_user_center_tv).performClick();
        TestSupport.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The email row changes the same dialog to the bind screen, so the returned dialog is the
        // one whose bind buttons the tests look up.
        dialog.findViewById(R.id.layout_user_accountcenter_task_email_rl).performClick();
        TestSupport.settle();
        return dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        // The id names a container: every EditText among its direct children gets the text, and
        // nothing happens if there is none.
        ViewGroup input = (ViewGroup) dialog.findViewById(id);
        for (int i = 0; i < input.getChildCount(); i++) {
            if (input.getChildAt(i) instanceof EditText) {
                ((EditText) input.getChildAt(i)).setText(text);
            }
        }
    }

    /** A code sent, the screen closed and opened again: the new send button counts down and comes back. */
    @Test
    public void aCountdownCarriedOverToTheReopenedScreenEndsThere() {
        Dialog dialog = startAndOpenBindEmail();
        dialog.findViewById(R.id.layout_user_bindcenter_sendcode_btn).performClick();
        TestSupport.settle();
        dialog.findViewById(R.id.layout_user_bindcenter_close_iv).performClick();
        TestSupport.settle();

        // The button comes from the reopened screen, so its disabled state shows that the
        // countdown started on the closed screen carried over.
        Button send = (Button) openBindEmail().findViewById(R.id.layout_user_bindcenter_sendcode_btn);
        assertFalse(send.isEnabled());
        // Moves the main looper 125 seconds of fake time ahead, past the end of the countdown,
        // after which the button must be enabled and show its normal send-code label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertTrue(send.isEnabled());
        assertEquals(game.getString(R.string.vsdk_btn_sendcode), send.getText().toString());
    }

    /** A wrong code is rejected by the server, and the player is told so. */
    @Test
    public void aRejectedCodeShowsTheServersMessage() {
        Dialog dialog = startAndOpenBindEmail();
        // 999 is not a code the server sent, and the test expects the server's answer text "Wrong
        // code" as the toast.
        type(dialog, R.id.layout_user_bindcenter_vercode_eiv, "999");
        dialog.findViewById(R.id.layout_user_bindcenter_confirm_btn).performClick();
        TestSupport.settle();
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
    }
}
