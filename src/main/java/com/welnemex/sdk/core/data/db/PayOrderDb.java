/*
 * Counts, per SDK order, how often its pay result has been resent and when the first try was, and
 * decides from those two whether to resend again or give the order up. checkStatus is the only
 * operation: it reads the order's row, adds one try, and then updates, inserts or deletes the row.
 * Rows are keyed by order_id, so each order has at most one row.
 */
package com.welnemex.sdk.core.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.request.PaymentRequests.PurchaseRequest;

/**
 * How often each stored pay result was resent to the SDK server, and since when, so that the
 * resending stops for an order that keeps failing.
 */
public class PayOrderDb extends SQLiteOpenHelper {
    public static final String DB_NAME = "unlock_pay_order_db";
    public static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "unlock_pay_orders";
    public static final String COLUMN_ORDER_ID = "order_id";
    public static final String COLUMN_PAY_TYPE = "pay_type";
    public static final String COLUMN_FIRST_TIME = "first_time";
    public static final String COLUMN_TRIES = "tries";

    /**
     * An order is given up only when it failed this often and is this old (7 days).
     */
    private static final int MAX_TRIES = 10;
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, compared against the age of the first try.
     */
    private static final long MAX_AGE = 7 * 24 * 60 * 60 * 1000L;

    public PayOrderDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BlackLog.showLogD("pay order db onCreate() called");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_ORDER_ID + " TEXT PRIMARY KEY," +
                COLUMN_PAY_TYPE + " TEXT," +
                COLUMN_FIRST_TIME + " INTEGER," +
                COLUMN_TRIES + " INTEGER" +
                ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlackLog.showLogD("pay order db onUpgrade() called");
    }

    /**
     * Counts one more try of the order: 1 = resend it now, -1 = give it up (its row here goes too).
     * The first pass after start always resends.
     */
    public int checkStatus(PurchaseRequest request, boolean firstTry) {
        String orderId = request.getOrderId();
        long now = System.currentTimeMillis();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_FIRST_TIME, COLUMN_TRIES},
                COLUMN_ORDER_ID + "=?", new String[]{orderId}, null, null, null);
        // For an order not yet stored, the first try is now and the count starts from 0, so the
        // new row is written with tries 1.
        long firstTime = now;
        int tries = 0;
        boolean stored = cursor.moveToNext();
        if (stored) {
            firstTime = cursor.getLong(0);
            tries = cursor.getInt(1);
        }
        StreamUtils.closeStream(cursor);
        tries++;

        int status = 1;
        // Both limits are strict, and firstTry overrides them. With 10 stored tries and a first
        // time 8 days back, tries becomes 11 and the row is deleted with -1. With the same count
        // but 3 days back, the row is updated to 11 and 1 is returned. A first try is still
        // counted.
        if (!firstTry && tries > MAX_TRIES && now - firstTime > MAX_AGE) {
            db.delete(TABLE_NAME, COLUMN_ORDER_ID + "=?", new String[]{orderId});
            status = -1;
        } else {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TRIES, tries);
            if (stored) {
                db.update(TABLE_NAME, values, COLUMN_ORDER_ID + "=?", new String[]{orderId});
            } else {
                // pay_type and first_time are written only on insert; later tries change only the
                // count.
                values.put(COLUMN_ORDER_ID, orderId);
                values.put(COLUMN_PAY_TYPE, request.getPayType());
                values.put(COLUMN_FIRST_TIME, firstTime);
                db.insert(TABLE_NAME, null, values);
            }
        }
        StreamUtils.closeStream(db);
        BlackLog.showLogD("PayOrderDb checkStatus -> order:" + orderId + " tries:" + tries + " status:" + status);
        return status;
    }
}
