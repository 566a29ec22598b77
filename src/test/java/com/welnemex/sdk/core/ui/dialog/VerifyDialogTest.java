/*
 * Starts a guest payment of 4.99 USD through UnlockGame.payInApp, which opens a VerifyDialog to
 * choose how to pay, and sends one back key press to that dialog. The callback counts only
 * cancels, and one down and one up of the back key together must cancel exactly once.
 */
package com.welnemex.sdk.core.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import com.norlerex.rpg.tw.mobile.MainActivity;
import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.unlockgame.UnlockGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Currency;

@RunWith(RobolectricTestRunner.class)
public class VerifyDialogTest {

    /** One press of the back key on the pay choice tells the pay callback once that it was cancelled. */
    @Test
    public void backKeyOnPayChoiceCancelsOnce() {
        MainActivity game = TestSupport.startGame();
        TestSupport.logInAsGuest(game);
        // A one-slot array lets the anonymous callback count; it could not change a local int.
        final int[] cancels = {0};
        UnlockGame.getInstance().payInApp(game, 4.99, Currency.getInstance("USD"), "Norlerex RPG", "s1", "S1",
                "r1", "Hero", 5, "g5", "Gold", "500 gold", "com.norlerex.gold5", "Gold", "t1", "",
                new UnlockGame.Callback<String>() {
                    public void onSuccess(String data) {
                    }

                    public void onError(ErrorInfo error) {
                    }

                    public void onCancel() {
                        cancels[0]++;
                    }
                });
        TestSupport.settle();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof VerifyDialog);

        // Both halves of a real press are sent, so a cancel on both down and up would count 2 and
        // fail.
        choice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        choice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.settle();
        assertEquals(1, cancels[0]);
    }
}
