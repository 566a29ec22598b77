/*
 * Drives the login AccountDialog's page changes by clicks. The game is started and told through
 * the script bridge that it is running, which, with no login stored, opens the dialog on its guest
 * page. Each page is recognised by a view only that page has, so a view present and another absent
 * together show which page is up. Pages replace one another inside the same Dialog, so one Dialog
 * object is queried throughout. The second test checks that the page behind feedback is the
 * account page, and the page behind that is the guest page.
 */
package com.welnemex.sdk.core.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.R;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountDialogTest {

    /** With no login stored, the login dialog opens on the guest page; account and register pages open from it and go back to it. */
    @Test
    public void loginDialogSwitchesBetweenGuestAccountAndRegister() {
        TestSupport.startGame();
        // Telling the SDK that the game is running is what brings up the login dialog here.
        EgretNativeAndroid.current().callFromScript("@onState", "{\"state\":\"running\"}");
        TestSupport.settle();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof AccountDialog && login.isShowing());
        // The guest button marks the guest page.
        assertNotNull(login.findViewById(R.id.layout_guest_guest_btn));

        login.findViewById(R.id.layout_guest_account_btn).performClick();
        assertNotNull(login.findViewById(R.id.layout_import_password_et));
        // The guest button is gone, so the account page replaced the guest page instead of
        // covering it.
        assertNull(login.findViewById(R.id.layout_guest_guest_btn));
        login.findViewById(R.id.layout_import_back_btn).performClick();
        assertNotNull(login.findViewById(R.id.layout_guest_guest_btn));

        login.findViewById(R.id.layout_guest_register_btn).performClick();
        assertNotNull(login.findViewById(R.id.layout_register_confirm_et));
        assertNull(login.findViewById(R.id.layout_guest_guest_btn));
        login.findViewById(R.id.layout_register_back_btn).performClick();
        assertNotNull(login.findViewById(R.id.layout_guest_guest_btn));
        // None of the page changes closed the dialog.
        assertTrue(login.isShowing());
    }

    /** Feedback sent from the account login page returns to it, and Back from there to the guest page, not to the feedback. */
    @Test
    public void backAfterFeedbackReturnsToTheGuestPage() {
        TestSupport.startGame();
        EgretNativeAndroid.current().callFromScript("@onState", "{\"state\":\"running\"}");
        TestSupport.settle();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.layout_guest_account_btn).performClick();
        // The feedback page opens from the account page; content and mail are filled so that
        // submitting is not refused.
        login.findViewById(R.id.layout_import_feedback_btn).performClick();
        ((EditText) login.findViewById(R.id.layout_feedback_content_et)).setText("The login page loops.");
        ((EditText) login.findViewById(R.id.layout_feedback_mail_et)).setText("player@example.com");
        login.findViewById(R.id.layout_feedback_submit_btn).performClick();
        // Lets the feedback request finish so that its toast is shown.
        TestSupport.settle();
        assertEquals(login.getContext().getString(R.string.vsdk_feedback_success), ShadowToast.getTextOfLatestToast());
        // After the send, the account page is back, not the feedback page.
        assertNotNull(login.findViewById(R.id.layout_import_password_et));

        login.findViewById(R.id.layout_import_back_btn).performClick();
        // Back now skips the feedback page and lands on the guest page.
        assertNotNull(login.findViewById(R.id.layout_guest_guest_btn));
    }
}
