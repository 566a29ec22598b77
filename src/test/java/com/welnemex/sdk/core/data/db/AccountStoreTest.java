/*
 * Robolectric test of saved logins across AccountInfoControl, LoginRecorder and AccountStore. A
 * password saved twice keeps the second. A login written only to LoginRecorder's records is merged
 * into getLoginRecords, newest first. That login, saved 30 days ago, reads back an empty password
 * from both AccountInfoControl and the store itself.
 */
package com.welnemex.sdk.core.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.control.LoginRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    @Test
    public void savedLoginsAreFoundLatestFirstAndAnExpiredPasswordIsWiped() {
        Context context = RuntimeEnvironment.getApplication();
        // An account never saved reads as "0".
        assertEquals("0", AccountInfoControl.getStoredValue(context, "ann@mail.com"));
        AccountInfoControl.saveLoginPassword(context, "ann@mail.com", "first1");
        AccountInfoControl.saveLoginPassword(context, "ann@mail.com", "second2");
        assertEquals("second2", AccountInfoControl.getLoginPassword(context, "ann@mail.com"));
        assertTrue(AccountInfoControl.hasStoredLogin(context, "ann@mail.com"));

        // A login kept only in the records file 30 days ago joins the store when the records are read.
        String monthAgo = "" + (System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
        LoginRecorder.saveRecord(context, "bob@mail.com", "oldpw1", monthAgo);
        List<Map<String, String>> records = AccountInfoControl.getLoginRecords(context);
        assertEquals(2, records.size());
        // Ann was saved just now and bob 30 days ago, so ann comes first.
        assertEquals("ann@mail.com", records.get(0).get("account"));
        assertEquals(monthAgo, records.get(1).get("time"));

        // The record is kept but its password is wiped: both readers answer an empty string for
        // bob.
        assertEquals("", AccountInfoControl.getLoginPassword(context, "bob@mail.com"));
        assertEquals("", new AccountStore(context).queryPassword("bob@mail.com"));
    }
}
