/*
 * Robolectric test that binds a mail from the account center's verify screen, reached through the
 * uid row after a guest login. The mail is typed with a leading space, and the code is then read
 * from the shared GameServer under the trimmed address. The test passes only if entering that code
 * ends with the bind success toast.
 */
package com.welnemex.sdk.core.account;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.norlerex.rpg.tw.mobile.MainActivity;
import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.ui.widget.EditInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailVerifyPresenterTest {

    /** A mail typed with a space before it gets the code, and the code then binds that mail. */
    @Test
    public void aCodeSentToAMailTypedWithASpaceBindsThatMail() {
        MainActivity game = TestSupport.startGame();
        TestSupport.logInAsGuest(game);
        game.findViewById(R.id.layout_floatball_user_center_tv).performClick();
        TestSupport.settle();
        Dialog center = ShadowDialog.getLatestDialog();
        center.findViewById(R.id.layout_user_accountcenter_task_uid_rl).performClick();
        ((EditInputView) center.findViewById(R.id.layout_user_mailverify_bindingemail_eiv)).setInputText(" verify@example.org");
        center.findViewById(R.id.layout_user_mailverify_sendcode_btn).performClick();
        TestSupport.settle();
        // Looks the code up under the address without the space, so the test depends on the send
        // having trimmed the mail.
        String code = TestSupport.server().sentCode("verify@example.org");
        ((EditInputView) center.findViewById(R.id.layout_user_mailverify_vercode_eiv)).setInputText(code);
        center.findViewById(R.id.layout_user_mailverify_confirm_btn).performClick();
        TestSupport.settle();
        assertEquals(game.getString(R.string.vsdk_security_bind_success), ShadowToast.getTextOfLatestToast());
    }
}
