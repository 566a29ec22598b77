/*
 * Follows a WeChat login from the login screen's button, through WXEntryActivity, back to the
 * game. After the WeChat button is clicked, the next started activity must be WXEntryActivity. The
 * test builds that activity from the started intent, expects it to finish at once, and then checks
 * that the game sent /user/open_login with open_type wechat and a local auth code as its token.
 * The game's callback is checked only after the start button is pressed, and its token must appear
 * in the server's login response.
 */
package com.welnemex.sdk.core.thirdparty.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.norlerex.rpg.tw.mobile.MainActivity;
import com.norlerex.rpg.tw.mobile.TestSupport;
import com.norlerex.rpg.tw.mobile.wxapi.WXEntryActivity;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.stub.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WechatApiTest {

    @Test
    public void loginAnswerComesBackThroughTheEntryActivityToTheGame() throws Exception {
        // The API is made once per process, bound to the first game activity: a new game here.
        Field instance = WechatApi.class.getDeclaredField("instance");
        // The field is private and static, so it is opened by reflection and cleared with a null
        // target object.
        instance.setAccessible(true);
        instance.set(null, null);
        GameServer server = TestSupport.server();
        MainActivity game = TestSupport.startGame();
        final List<String> tokens = new ArrayList<>();
        // Only onSuccess may answer; its token is kept for the last check.
        LoginControl.showLoginScreen(game, new ISDK.Callback<String>() {
            public void onSuccess(String token) {
                tokens.add(token);
            }

            public void onError(ErrorInfo e) {
                throw new AssertionError(e.toString());
            }

            public void onCancel() {
                throw new AssertionError("cancel");
            }
        });
        TestSupport.settle();
        Dialog screen = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.layout_guest_more_btn).performClick();
        screen.findViewById(R.id.layout_thirdparty_wechat_btn).performClick();

        // The application's shadow holds the activities started through it; the first one must be
        // the WeChat answer.
        Intent answer = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // setup() runs create, start and resume, which hands the answer to the SDK; the activity
        // must then be finishing.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        // Lets the login request run before the server's record of it is read.
        TestSupport.settle();
        GameServer.Received login = server.last("/user/open_login");
        assertEquals("wechat", login.get("open_type"));
        assertTrue(login.get("token").startsWith("local-wechat-auth-code-"));

        // The token is looked for only after start is pressed, and it must then have arrived
        // exactly once.
        screen.findViewById(R.id.layout_thirdparty_start_btn).performClick();
        assertEquals(1, tokens.size());
        assertTrue(login.response.contains(tokens.get(0)));
    }
}
