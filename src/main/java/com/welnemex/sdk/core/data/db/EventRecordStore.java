/*
 * Keeps, in a local SQLite database, each user's login times and online sessions and answers the
 * counts and sums the event reports need. Every method opens the database through
 * SQLiteOpenHelper, does one insert, update or query, and hands the database to
 * StreamUtils.closeStream before returning. Sessions are written in two steps: recordOnlineStart
 * adds a row, normally with end 0, and recordOnlineEnd later sets the end of that user's rows
 * still at 0.
 */
package com.welnemex.sdk.core.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;

/**
 * The times behind the event reports: one row per login of a user, and one per online session
 * (end 0 while the session is open). Times are epoch ms.
 */
public class EventRecordStore extends SQLiteOpenHelper {
    public static final String DB_NAME = "unlock_event_record_db";
    public static final int DB_VERSION = 1;
    public static final String TABLE_LOGIN = "login_records";
    public static final String TABLE_ONLINE = "online_records";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String COLUMN_END_TIME = "end_time";

    public EventRecordStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BlackLog.showLogD("event record db onCreate() called");
        // The table has no key, so a login stored twice is counted twice by countLogins.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOGIN + "(" +
                COLUMN_USER_ID + " TEXT," +
                COLUMN_TIME + " INTEGER" +
                ");");
        // An end_time of 0 marks a session still open, both for recordOnlineEnd and for
        // sumOnlineTime.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ONLINE + "(" +
                COLUMN_USER_ID + " TEXT," +
                COLUMN_START_TIME + " INTEGER," +
                COLUMN_END_TIME + " INTEGER DEFAULT 0" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlackLog.showLogD("event record db onUpgrade() called");
    }

    public void recordRegistration(String userId, long time) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, userId);
        values.put(COLUMN_TIME, time);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_LOGIN, null, values);
        StreamUtils.closeStream(db);
    }

    /**
     * The logins of the user from fromTime to toTime, both included.
     */
    public int countLogins(String userId, long fromTime, long toTime) {
        SQLiteDatabase db = getReadableDatabase();
        // The bounds are bound as strings but compared as numbers, because the column's INTEGER
        // affinity converts them; from 1000 to 2000 counts rows at 1000 and at 2000.
        long count = DatabaseUtils.queryNumEntries(db, TABLE_LOGIN,
                COLUMN_USER_ID + "=? AND " + COLUMN_TIME + ">=? AND " + COLUMN_TIME + "<=?",
                new String[]{userId, String.valueOf(fromTime), String.valueOf(toTime)});
        StreamUtils.closeStream(db);
        return (int) count;
    }

    public void recordOnlineStart(String userId, long startTime, long endTime) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, userId);
        values.put(COLUMN_START_TIME, startTime);
        // Passing 0 leaves the session open; any other end makes a closed row that recordOnlineEnd
        // skips.
        values.put(COLUMN_END_TIME, endTime);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_ONLINE, null, values);
        StreamUtils.closeStream(db);
    }

    /**
     * Closes the user's open session.
     */
    public void recordOnlineEnd(String userId, long endTime) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_END_TIME, endTime);
        SQLiteDatabase db = getWritableDatabase();
        // All open rows of the user get this end, so two starts without an end between them are
        // closed together.
        db.update(TABLE_ONLINE, values, COLUMN_USER_ID + "=? AND " + COLUMN_END_TIME + "=0", new String[]{userId});
        StreamUtils.closeStream(db);
    }

    /**
     * The user's online time (ms) inside fromTime..toTime; an open session counts up to toTime.
     */
    public long sumOnlineTime(String userId, long fromTime, long toTime) {
        long total = 0;
        SQLiteDatabase db = getReadableDatabase();
        // Every session of the user is read, and the loop below clips each one to the window.
        Cursor cursor = db.query(TABLE_ONLINE, new String[]{COLUMN_START_TIME, COLUMN_END_TIME},
                COLUMN_USER_ID + "=?", new String[]{userId}, null, null, null);
        while (cursor.moveToNext()) {
            // With window 2000..4000, a session 1000..5000 adds 2000 ms; an open one started at
            // 3000 runs to toTime and adds 1000; one at 500..1500 gives start 2000, above end
            // 1500, and adds nothing.
            long start = Math.max(cursor.getLong(0), fromTime);
            long end = cursor.getLong(1) == 0 ? toTime : Math.min(cursor.getLong(1), toTime);
            if (end > start) {
                total += end - start;
            }
        }
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);
        return total;
    }
}
