package com.welnemex.sdk.core.thirdparty.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WechatApiTest {

    @Test
    public void loginAnswerComesBackThroughTheEntryActivityToTheGame() throws Exception {
        // The API is made once per process, bound to the first game activity: a new game here.
        Field instance = WechatApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GameServer server = TestSupport.server();
        MainActivity game = TestSupport.startGame();
        final List<String> tokens = new ArrayList<>();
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

        Intent answer = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        TestSupport.settle();
        GameServer.Received login = server.last("/user/open_login");
        assertEquals("wechat", login.get("open_type"));
        assertTrue(login.get("token").startsWith("local-wechat-auth-code-"));

        screen.findViewById(R.id.layout_thirdparty_start_btn).performClick();
        assertEquals(1, tokens.size());
        assertTrue(login.response.contains(tokens.get(0)));
    }

    /** Each share takes a decoded image that already has the thumbnail's size, 150x150. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharesTakeAnImageOfTheThumbnailSize() throws Exception {
        Field instance = WechatApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity game = TestSupport.startGame();
        final List<String> shared = new ArrayList<>();
        ISDK.Callback<String> callback = new ISDK.Callback<String>() {
            public void onSuccess(String transaction) {
                shared.add(transaction);
            }

            public void onError(ErrorInfo e) {
                throw new AssertionError(e.toString());
            }

            public void onCancel() {
                throw new AssertionError("cancel");
            }
        };
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] image = png.toByteArray();
        WechatApi api = WechatApi.getInstance();
        api.shareImage(game, 0, BitmapFactory.decodeByteArray(image, 0, image.length), callback);
        api.shareMusic(game, 0, "https://example.org/song.mp3", "", "Song", "", BitmapFactory.decodeByteArray(image, 0, image.length), callback);
        api.shareVideo(game, 0, "https://example.org/clip.mp4", "Clip", "", BitmapFactory.decodeByteArray(image, 0, image.length), callback);
        api.shareWebpage(game, 0, "https://example.org/page", "", "Page", "", BitmapFactory.decodeByteArray(image, 0, image.length), callback);
        api.shareMiniProgram(game, 0, "https://example.org/mini", "gh_mini", "pages/index", "Mini", "",
                BitmapFactory.decodeByteArray(image, 0, image.length), callback);

        for (Intent answer; (answer = shadowOf(game.getApplication()).getNextStartedActivity()) != null; ) {
            if (WXEntryActivity.class.getName().equals(answer.getComponent().getClassName())) {
                Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
            }
        }
        assertEquals(5, shared.size());
    }
}
