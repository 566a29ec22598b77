/*
 * Wraps an SQLite table of accounts keyed by account name, opened through SQLiteOpenHelper. Each
 * query or write opens the database, runs one statement and closes it again, so no connection is
 * held between calls. LoginRecorder.syncRecord fills the table by calling insert after exists.
 * update changes the password and time but leaves the flag alone.
 */
package com.welnemex.sdk.core.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The accounts that logged in on this device: account, password (Base64, as the caller gives it),
 * time of the last save (ms, as text) and a flag (1 = its stored login may be used).
 */
public class AccountStore extends SQLiteOpenHelper {
    public static final String DB_NAME = "unlock_account_db";
    public static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "unlock_accounts";
    public static final String COLUMN_ACCOUNT = "account";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_FLAG = "flag";

    public AccountStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BlackLog.showLogD("account db onCreate() called");
        // account is the primary key, so a second row for the same account cannot be inserted. The
        // flag defaults to 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_ACCOUNT + " TEXT PRIMARY KEY," +
                COLUMN_PASSWORD + " TEXT," +
                COLUMN_TIME + " TEXT," +
                COLUMN_FLAG + " INTEGER DEFAULT 1" +
                ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DB_VERSION runs only this log line, so the existing table is kept unchanged.
        BlackLog.showLogD("account db onUpgrade() called");
    }

    /**
     * Every stored account, the latest saved first; each map holds the four columns by name.
     */
    public List<Map<String, String>> queryAll() {
        List<Map<String, String>> records = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Time is stored as text, so it is cast to an integer for sorting; compared as text, "900"
        // would sort above "1200". Text that is not a number casts to 0.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "CAST(" + COLUMN_TIME + " AS INTEGER) DESC");
        while (cursor.moveToNext()) {
            Map<String, String> record = new HashMap<>();
            for (String column : new String[]{COLUMN_ACCOUNT, COLUMN_PASSWORD, COLUMN_TIME, COLUMN_FLAG}) {
                // getString turns the integer flag into text; for example, 1 becomes "1".
                record.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
            records.add(record);
        }
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);
        return records;
    }

    private String queryColumn(String account, String column) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{column}, COLUMN_ACCOUNT + "=?", new String[]{account}, null, null, null);
        // Only the first row is read; account is the primary key, so there is at most one. A
        // missing account or a NULL in the column gives null.
        String value = cursor.moveToNext() ? cursor.getString(0) : null;
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);
        return value;
    }

    /**
     * The time of the last save, or "0" when there is none.
     */
    public String queryTime(String account) {
        String time = queryColumn(account, COLUMN_TIME);
        // Example: no row, or a row with a NULL or empty time, gives "0", the same default
        // LoginRecorder.syncRecord uses.
        return time == null || time.isEmpty() ? "0" : time;
    }

    public String queryPassword(String account) {
        return queryColumn(account, COLUMN_PASSWORD);
    }

    public boolean exists(String account) {
        // The account column is set on every row insert adds, so any row found means the account
        // exists.
        return queryColumn(account, COLUMN_ACCOUNT) != null;
    }

    public int queryFlag(String account) {
        String flag = queryColumn(account, COLUMN_FLAG);
        // No row or a NULL flag gives 0, meaning its stored login may not be used. A stored flag
        // is parsed from its text.
        return flag == null ? 0 : Integer.parseInt(flag);
    }

    public void insert(String account, String password, String time) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ACCOUNT, account);
        values.put(COLUMN_PASSWORD, password);
        values.put(COLUMN_TIME, time);
        // Every new row starts with flag 1. insert does not replace an existing row: a duplicate
        // account is rejected by the primary key and the old row stays.
        values.put(COLUMN_FLAG, 1);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_NAME, null, values);
        StreamUtils.closeStream(db);
    }

    public void update(String account, String password, String time) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PASSWORD, password);
        values.put(COLUMN_TIME, time);
        SQLiteDatabase db = getWritableDatabase();
        // Password and time change only for an existing row. A missing account updates nothing and
        // no row is added, and the flag keeps its value.
        db.update(TABLE_NAME, values, COLUMN_ACCOUNT + "=?", new String[]{account});
        StreamUtils.closeStream(db);
    }
}
