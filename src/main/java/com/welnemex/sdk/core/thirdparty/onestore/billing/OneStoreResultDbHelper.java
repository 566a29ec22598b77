/*
 * Keeps ONE store payment results in a dedicated SQLite database and table through SqliteHelper.
 * loadOneStoreResults asks SqliteHelper.loadResults for the "onestore" entries as purchase
 * requests.
 */
package com.welnemex.sdk.core.thirdparty.onestore.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.db.SqliteHelper;
import com.welnemex.sdk.core.request.PaymentRequests;

import java.util.ArrayList;

public class OneStoreResultDbHelper extends SqliteHelper {

    public static final String DB_NAME = "onestore_iabs_result_db";
    public static final String TABLE_NAME = "onestore_iabs_results";
    /**
     * Raising this makes SQLite call onUpgrade, which only logs.
     */
    public static final int DB_VERSION = 1;

    public OneStoreResultDbHelper(Context context) {
        super(context, DB_NAME, DB_VERSION, TABLE_NAME);
    }

    public ArrayList<PaymentRequests.PurchaseRequest> loadOneStoreResults() {
        return super.loadResults("onestore");
    }

    /**
     * No migration happens here: an upgrade logs and leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlackLog.showLogD("onestore pay result db onUpgrade() called");
    }
}
