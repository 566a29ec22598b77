/*
 * Tests two ActionDialog actions on a started game. The permission test runs the same request
 * twice against one callback, which records each answer as text, in order. First the camera is
 * refused through onRequestPermissionsResult and Not now is chosen on the settings prompt that
 * follows, which must give only a cancel. Then the camera is granted, and the request must answer
 * success with "true". The support test sets an event text in GameInfo and checks that
 * openSupportPage still starts the customer service URL.
 */
package com.welnemex.sdk.core.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.norlerex.rpg.tw.mobile.MainActivity;
import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.CustomerRedPointControl;
import com.welnemex.sdk.core.info.GameInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionDialogTest {

    /** A permission request answers its caller: granted with "true"; refused, then Not now on the settings prompt, with a cancel. */
    @Test
    public void permissionRequestAnswersItsCaller() {
        MainActivity game = TestSupport.startGame();
        final List<String> answers = new ArrayList<>();
        ISDK.Callback<String> callback = new ISDK.Callback<String>() {
            public void onSuccess(String data) {
                answers.add("success " + data);
            }

            public void onError(ErrorInfo error) {
                answers.add("error " + error);
            }

            public void onCancel() {
                answers.add("cancel");
            }
        };
        String[] camera = {Manifest.permission.CAMERA};

        // Request code 7001 is the one fed back to onRequestPermissionsResult below, which ties
        // the refusal to this request.
        ActionDialog.create(game).showPermissionRequest(7001, camera, null, false, callback).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_agreement_positive_btn).performClick();
        TestSupport.settle();
        // Robolectric shows no system prompt, so the refusal is delivered by hand with the same
        // code.
        game.onRequestPermissionsResult(7001, camera, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.settle();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.layout_agreement_negative_btn).performClick();
        // The refusal alone added no answer; the only entry is the cancel from Not now.
        assertEquals("[cancel]", answers.toString());

        // Granted before the second request, which uses a new code, 7002.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActionDialog.create(game).showPermissionRequest(7002, camera, null, false, callback).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_agreement_positive_btn).performClick();
        TestSupport.settle();
        // No result is fed this time, because the permission already held answers success "true".
        assertEquals("[cancel, success true]", answers.toString());
    }

    /** The support button opens the customer service page, also once the GAM events are loaded. */
    @Test
    public void supportPageIsTheCustomerServicePage() {
        MainActivity game = TestSupport.startGame();
        // Every field is empty, null or 0 except the event text "Invite three friends", which must
        // not change the support page.
        GameInfo.getInstance().update(game, "", "", "", "", "", "", "", 0, "", "", "", null, "", null, "Invite three friends", null, "", null);
        ActionDialog.create(game).openSupportPage();
        // The URL is read from the game activity's shadow, so the page must be started from that
        // activity.
        assertEquals(CustomerRedPointControl.getCustomerServiceUrl(game), shadowOf(game).getNextStartedActivity().getDataString());
    }
}
