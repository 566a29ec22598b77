/*
 * Checks that a Naver login the user cancels reaches the game's login callback as a single error,
 * with state -1008 and a toast of the same text, and that no naver login reaches the server. The
 * test opens the login screen, goes to the page behind the guest page's more button, arms
 * OAuthLogin's cancel switch and clicks Naver. The switch outlives the test, so @After turns it
 * off for the tests that follow.
 */
package com.welnemex.sdk.core.thirdparty.naver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;

import com.nhn.android.naverlogin.OAuthLogin;
import com.norlerex.rpg.tw.mobile.MainActivity;
import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.stub.server.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NaverApiTest {

    @After
    public void reset() {
        OAuthLogin.setUserCancelForTest(false);
    }

    @Test
    public void loginCancelledByTheUserReachesTheGameAsTheCancelError() {
        GameServer server = TestSupport.server();
        MainActivity game = TestSupport.startGame();
        final List<ErrorInfo> errors = new ArrayList<>();
        LoginControl.showLoginScreen(game, new ISDK.Callback<String>() {
            // onSuccess and onCancel fail the test at once, so only onError may answer.
            public void onSuccess(String token) {
                throw new AssertionError("logged in: " + token);
            }

            public void onError(ErrorInfo e) {
                errors.add(e);
            }

            public void onCancel() {
                throw new AssertionError("cancel");
            }
        });
        // Lets posted work run so that the login dialog exists before it is read.
        TestSupport.settle();
        Dialog screen = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.layout_guest_more_btn).performClick();
        // Armed just before the click, so this Naver attempt ends as a user cancel.
        OAuthLogin.setUserCancelForTest(true);
        screen.findViewById(R.id.layout_thirdparty_naver_btn).performClick();
        TestSupport.settle();

        assertEquals(1, errors.size());
        // -1008 is the state this flow must report for a user cancel.
        assertEquals(-1008, errors.get(0).getState());
        assertEquals("User cancels Naver login", errors.get(0).getMsg());
        assertEquals("User cancels Naver login", ShadowToast.getTextOfLatestToast());
        // Other open_login requests may be recorded, but none of them may name naver.
        for (GameServer.Received login : server.received("/user/open_login")) {
            assertNotEquals("naver", login.get("open_type"));
        }
    }
}
