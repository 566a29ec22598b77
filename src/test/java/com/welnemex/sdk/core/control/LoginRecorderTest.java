/*
 * Robolectric test of LoginRecorder on the app's preferences. A record saved under one account is
 * found for that account only. Pending orders saved by savePendingOrder and saveOrderContent come
 * back from getIabOrderInfo as maps from order id to note, filtered by channel.
 */
package com.welnemex.sdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginRecorderTest {

    @Test
    public void keepsLoginRecordsAndFindsOrderNotesByChannel() {
        Context context = RuntimeEnvironment.getApplication();
        // Starts with no record, which relies on Robolectric giving each test fresh preferences.
        assertFalse(LoginRecorder.hasRecord(context, "ann@mail.com"));
        LoginRecorder.saveRecord(context, "ann@mail.com", "secret1", "1700000000000");
        LoginRecorder.savePendingOrder(context, "501", "G-OrderId = GPA.1 G-ProductId = gem_1", "google");
        LoginRecorder.saveOrderContent(context, "502", "onestore note", "onestore");

        assertTrue(LoginRecorder.hasRecord(context, "ann@mail.com"));
        assertFalse(LoginRecorder.hasRecord(context, "bob@mail.com"));
        assertEquals(Collections.singletonMap("501", "G-OrderId = GPA.1 G-ProductId = gem_1"),
                LoginRecorder.getIabOrderInfo(context, "google"));
        // Each channel's map holds only its own order, so the google note never appears under
        // onestore or the reverse.
        assertEquals(Collections.singletonMap("502", "onestore note"), LoginRecorder.getIabOrderInfo(context, "onestore"));
    }
}
