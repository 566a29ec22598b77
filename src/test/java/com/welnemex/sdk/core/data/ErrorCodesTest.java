/*
 * Robolectric test that RechargeControl.startIabPay refuses bad input by calling onError with a
 * shared ErrorCodes instance. An empty user id gives USER_ID_EMPTY (-6001). A set user id with
 * role level "0" gives ROLE_LEVEL_INVALID (-6002). UserInfo is a singleton, so it is cleared
 * before and after so that other tests do not see this user.
 */
package com.welnemex.sdk.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodesTest {

    @Test
    public void aPayRefusedBeforeAnyRequestAnswersWithItsErrorCode() {
        // Only built, not set up, so the activity has not gone through onCreate.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        final List<ErrorInfo> errors = new ArrayList<>();
        ISDK.Callback<String> callback = new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                errors.add(errorInfo);
            }

            @Override
            public void onCancel() {
            }
        };
        UserInfo.getInstance().clear();
        // Role level is "5" here, so the empty user id is the only thing refused.
        RechargeControl.startIabPay(activity, "s1", "0.99", "USD", "game", "server", "r1", "role", "5",
                "g1", "Gem", "", "gem_1", "Gem", "", "", callback);
        UserInfo.getInstance().setUserId("1001");
        // The same call with a user id set and role level "0", so now the level is what is
        // refused.
        RechargeControl.startIabPay(activity, "s1", "0.99", "USD", "game", "server", "r1", "role", "0",
                "g1", "Gem", "", "gem_1", "Gem", "", "", callback);
        UserInfo.getInstance().clear();

        assertEquals(2, errors.size());
        // assertSame rather than assertEquals: the callback receives the ErrorCodes constant
        // itself.
        assertSame(ErrorCodes.USER_ID_EMPTY, errors.get(0));
        assertEquals(-6001, errors.get(0).getState());
        assertSame(ErrorCodes.ROLE_LEVEL_INVALID, errors.get(1));
        assertEquals(-6002, errors.get(1).getState());
    }
}
