/*
 * Robolectric tests of two order tables. UnlockDatabase keeps purchase results for resending: an
 * inserted result is found by id, read back with all its fields, and gone after deleteOrder.
 * PayOrderDb.checkStatus counts attempts per order and answers 1 while the order may be tried
 * again. It answers -1 once the order is given up, which the test shows takes many attempts plus a
 * first attempt over a week old.
 */
package com.welnemex.sdk.core.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welnemex.sdk.core.request.PaymentRequests.PurchaseRequest;
import com.welnemex.sdk.core.thirdparty.google.billing.UnlockDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayOrderDbTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aStoredPayResultIsReadBackForResendingAndDeleted() {
        UnlockDatabase google = new UnlockDatabase(context);
        // The product id is taken from the purchase JSON, as getProductId shows below.
        google.insertPayResult(new PurchaseRequest(context, "9001", "{\"productId\":\"gem_1\"}", "sig-1", "google"));
        assertTrue(google.hasOrder("9001"));

        List<PurchaseRequest> stored = google.queryGoogleResults();
        assertEquals(1, stored.size());
        PurchaseRequest order = stored.get(0);
        assertEquals("9001", order.getOrderId());
        assertEquals("gem_1", order.getProductId());
        assertEquals("sig-1", order.getPurchaseSignature());
        assertEquals("google", order.getPayType());

        google.deleteOrder(order);
        assertFalse(google.hasOrder("9001"));
        assertTrue(google.queryGoogleResults().isEmpty());
    }

    @Test
    public void anOrderIsGivenUpOnlyWhenItFailedOftenAndIsAWeekOld() {
        PurchaseRequest order = new PurchaseRequest(context, "9002", "{\"productId\":\"gem_1\"}", "sig-2", "google");
        PayOrderDb payDb = new PayOrderDb(context);
        // Twelve calls, the first with true and the rest with false, all answer 1: the count alone
        // never gives up a young order.
        for (int i = 0; i < 12; i++) {
            assertEquals(1, payDb.checkStatus(order, i == 0));
        }
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        // Backdates the first attempt of every row by eight days directly in SQL.
        payDb.getWritableDatabase().execSQL("UPDATE " + PayOrderDb.TABLE_NAME + " SET "
                + PayOrderDb.COLUMN_FIRST_TIME + " = ?", new Object[]{eightDaysAgo});

        // A true call still answers 1 on the old order; only the false call below gives it up.
        assertEquals(1, payDb.checkStatus(order, true));
        // Giving up answers -1 and deletes the row.
        assertEquals(-1, payDb.checkStatus(order, false));
        // Its row went with it: the order is counted anew.
        assertEquals(1, payDb.checkStatus(order, false));
    }
}
