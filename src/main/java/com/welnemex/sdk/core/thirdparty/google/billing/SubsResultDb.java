/*
 * Keeps a local SQLite record of subscription purchases, keyed by the Google order id, with the
 * auto-renew flag, save time, original JSON and signature. needsUpdate compares an incoming
 * Purchase with its stored row, and savePurchase updates that row or inserts a new one. Both
 * methods ignore null purchases and empty order ids, and both close the cursor and database they
 * open.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;

public class SubsResultDb extends SQLiteOpenHelper {
    public static final String DB_NAME = "vsdk_subs_result_db";
    public static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "vsdk_subs_results";
    /**
     * Rows are found by equality on this column. The schema has no unique constraint, so one row
     * per order depends on savePurchase checking before it inserts.
     */
    public static final String COLUMN_ORDER_ID = "google_order_id";
    public static final String COLUMN_NOTIFY_TIME = "notify_time";
    public static final String COLUMN_AUTO_RENEWING = "auto_renewing";
    public static final String COLUMN_ORIGINAL_JSON = "pruchase_original_json";
    public static final String COLUMN_SIGNATURE = "pruchase_signature";

    public SubsResultDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Rebuilds a Purchase from its stored JSON and signature and saves it. Malformed JSON throws
     * inside the Purchase constructor, which is caught and printed, and nothing is saved.
     */
    public void saveFromJson(String originalJson, String signature) {
        try {
            Purchase purchase = new Purchase(originalJson, signature);
            savePurchase(purchase);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when the order id has no row yet, or when the stored auto-renew flag differs
     * from the purchase's current one. Returns false for a null purchase, an empty order id or an
     * unavailable database.
     */
    public boolean needsUpdate(Purchase purchase) {
        boolean needsUpdate = false;
        if (purchase == null) {
            return false;
        }
        String googleOrderId = purchase.getOrderId();
        if (TextUtils.isEmpty(googleOrderId)) {
            return false;
        }

        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return false;
        }

        Cursor cursor = db.query(TABLE_NAME, null, COLUMN_ORDER_ID + "=?", new String[]{googleOrderId}, null, null, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            int anInt = cursor.getInt(cursor.getColumnIndex(COLUMN_AUTO_RENEWING));
            BlackLog.showLogD("googleOrderId = " + googleOrderId + ", the pay is already in the db -> AUTO_RENEWING anInt:" + anInt);
            // The comparison parses as (anInt > 0) != isAutoRenewing(). For example, a stored 1
            // against a purchase that no longer auto-renews gives true != false, which is true, so
            // an update is needed.
            if (anInt > 0 != purchase.isAutoRenewing()) {
                needsUpdate = true;
            }
        } else {
            BlackLog.showLogD("googleOrderId = " + googleOrderId + ", the pay is not in the db");
            needsUpdate = true;
        }
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);

        return needsUpdate;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BlackLog.showLogD("google subs pay result db onCreate() called");
        // IF NOT EXISTS makes repeated creation harmless. Under SQLite type affinity, the declared
        // sizes such as varchar(512) are not enforced as limits.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_ORDER_ID + " varchar(1024)," +
                COLUMN_NOTIFY_TIME + " int(11)," +
                COLUMN_AUTO_RENEWING + " int(1)," +
                COLUMN_ORIGINAL_JSON + " varchar(512)," +
                COLUMN_SIGNATURE + " varchar(512)" +
                ");"
        );
    }

    /**
     * No migration is defined, so raising DB_VERSION runs this method and leaves the table
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlackLog.showLogD("google subs pay result db onUpgrade() called");
    }

    public void savePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        String googleOrderId = purchase.getOrderId();
        if (TextUtils.isEmpty(googleOrderId)) {
            return;
        }
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return;
        }
        Cursor cursor = db.query(TABLE_NAME, null, COLUMN_ORDER_ID + "=?", new String[]{googleOrderId}, null, null, null);
        ContentValues values = new ContentValues();
        values.put(COLUMN_ORDER_ID, googleOrderId);
        // Stored in milliseconds. SQLite keeps the full 64-bit value despite the int(11)
        // declaration.
        values.put(COLUMN_NOTIFY_TIME, System.currentTimeMillis());
        values.put(COLUMN_AUTO_RENEWING, purchase.isAutoRenewing() ? 1 : 0);
        values.put(COLUMN_ORIGINAL_JSON, purchase.getOriginalJson());
        values.put(COLUMN_SIGNATURE, purchase.getSignature());
        long id;
        // If a row already exists for this order id, it is updated in place; otherwise a new row
        // is inserted.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            id = db.update(TABLE_NAME, values, COLUMN_ORDER_ID + "=?", new String[]{googleOrderId});
        } else {
            id = db.insert(TABLE_NAME, null, values);
        }

        // update returns the number of rows changed and insert returns the new row id or -1, so a
        // value above 0 means success in both cases.
        if (id > 0) {
            BlackLog.showLogD("A order is inserted or updated to db successfully");
        } else {
            BlackLog.showLogW("A order is inserted or updated to db unsuccessfully");
        }
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);
    }
}
