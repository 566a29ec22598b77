/*
 * Checks the mail check on AccountDialog's register page. With the stored user cleared, the dialog
 * opens on the register page. Three bad mails must each give their toast and add no request to
 * either login path the server counts. A good mail must then go out as user_name of
 * /user/password_login_alt.
 */
package com.welnemex.sdk.core.view.layout;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.norlerex.rpg.tw.mobile.MainActivity;
import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.stub.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterLayoutTest {

    /** An empty or malformed mail is refused on the register page with its message, and no request goes out. */
    @Test
    public void registerRefusesAnEmptyOrMalformedMailBeforeAnyRequest() {
        GameServer server = TestSupport.server();
        MainActivity activity = TestSupport.startGame();
        UserInfo.getInstance().clear();
        AccountDialog dialog = AccountDialog.create(activity).setRegisterCallback(null);
        dialog.show();
        // The requests the server already holds on both paths, counted so that only new ones show.
        int sent = server.received("/user/password_login_alt").size() + server.received("/user/token_login").size();

        submit(dialog, "");
        assertEquals(activity.getString(R.string.vsdk_form_account_empty), ShadowToast.getTextOfLatestToast());
        submit(dialog, "player.example.com");
        assertEquals(activity.getString(R.string.vsdk_login_email_format_error), ShadowToast.getTextOfLatestToast());
        submit(dialog, "player@example");
        assertEquals(activity.getString(R.string.vsdk_login_email_format_error), ShadowToast.getTextOfLatestToast());
        // The count is unchanged, so none of the three refusals sent a request.
        assertEquals(sent, server.received("/user/password_login_alt").size() + server.received("/user/token_login").size());

        submit(dialog, "player@example.com");
        // Registering goes out as a /user/password_login_alt request carrying the mail as
        // user_name.
        assertEquals("player@example.com", server.last("/user/password_login_alt").get("user_name"));
    }

    /**
     * Fills in the mail and a matching eight-character password, so only the mail can be refused,
     * then submits and lets posted work run.
     */
    private static void submit(AccountDialog dialog, String mail) {
        ((EditText) dialog.findViewById(R.id.layout_register_account_et)).setText(mail);
        ((EditText) dialog.findViewById(R.id.layout_register_password_et)).setText("secret12");
        ((EditText) dialog.findViewById(R.id.layout_register_confirm_et)).setText("secret12");
        dialog.findViewById(R.id.layout_register_submit_btn).performClick();
        TestSupport.settle();
    }
}
