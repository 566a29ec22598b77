/*
 * Base for the per-channel stores of pay results. A subclass gives the database name, version and
 * table, and this class creates the table and offers load, lookup, insert and delete on it. Each
 * method opens the database, does its one operation and hands the database to
 * StreamUtils.closeStream. Rows are written through PurchaseRequest.toContentValues and read back
 * through PurchaseRequest.buildPayResultFromCursor. queryResults, hasOrder, insertPayResult and
 * insertResult only forward to loadResults, containsOrder and insertOrder.
 */
package com.welnemex.sdk.core.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.request.PaymentRequests.PurchaseRequest;

import java.util.ArrayList;

/**
 * A store's pay results waiting to reach the SDK server: one database and one table per channel,
 * one row per SDK order (the columns PurchaseRequest writes and reads). Subclasses name the
 * database and table. Some stores call the same operation by another name; each name is kept.
 */
public abstract class SqliteHelper extends SQLiteOpenHelper {
    public static final String COLUMN_ORDER_ID = "order_id";
    public static final String COLUMN_ORIGINAL_JSON = "original_json";
    /**
     * onCreate runs only when the database file is new, so changing a column string does not
     * change tables already on a device.
     */
    public static final String COLUMN_SIGNATURE = "pruchase_signature";

    /**
     * Kept only to pass to buildPayResultFromCursor when rows are loaded.
     */
    private final Context context;
    private final String tableName;

    public SqliteHelper(Context context, String dbName, int version, String tableName) {
        super(context, dbName, null, version);
        this.context = context;
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BlackLog.showLogD(tableName + " onCreate() called");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(" +
                COLUMN_ORDER_ID + " TEXT PRIMARY KEY," +
                COLUMN_ORIGINAL_JSON + " TEXT," +
                COLUMN_SIGNATURE + " TEXT" +
                ");"
        );
    }

    /**
     * Every stored pay result, tagged with the channel; an empty list when there is none.
     */
    public ArrayList<PurchaseRequest> loadResults(String payType) {
        ArrayList<PurchaseRequest> results = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // A null column list with no selection reads every column of every row.
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            PurchaseRequest request = PurchaseRequest.buildPayResultFromCursor(context, cursor, payType);
            // Rows for which buildPayResultFromCursor gives null are left out of the list but stay
            // in the table.
            if (request != null) {
                results.add(request);
            }
        }
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);
        return results;
    }

    public ArrayList<PurchaseRequest> queryResults(String payType) {
        return loadResults(payType);
    }

    public boolean containsOrder(String orderId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tableName, null, COLUMN_ORDER_ID + "=?", new String[]{orderId}, null, null, null);
        boolean contains = cursor.getCount() > 0;
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);
        return contains;
    }

    public boolean hasOrder(String orderId) {
        return containsOrder(orderId);
    }

    public long insertOrder(PurchaseRequest request) {
        SQLiteDatabase db = getWritableDatabase();
        // insertOrThrow throws SQLException instead of returning -1, for instance when the order
        // is already stored.
        long id = db.insertOrThrow(tableName, null, request.toContentValues());
        BlackLog.showLogD(tableName + " insertOrder -> order:" + request.getOrderId() + " id:" + id);
        StreamUtils.closeStream(db);
        return id;
    }

    public long insertPayResult(PurchaseRequest request) {
        return insertOrder(request);
    }

    public long insertResult(PurchaseRequest request) {
        return insertOrder(request);
    }

    public void deleteOrder(PurchaseRequest request) {
        SQLiteDatabase db = getWritableDatabase();
        // count is 0 when the order is not stored; that case is only logged.
        int count = db.delete(tableName, COLUMN_ORDER_ID + "=?", new String[]{request.getOrderId()});
        BlackLog.showLogD(tableName + " deleteOrder -> order:" + request.getOrderId() + " count:" + count);
        StreamUtils.closeStream(db);
    }
}
