/*
 * Local SQLite store of Amazon purchase requests, one table in its own database, built on
 * SqliteHelper. OrderUtils checks and inserts orders through it, and loadAmazonResults reads back
 * those tagged "amazon".
 */
package com.welnemex.sdk.core.thirdparty.amazon.iap;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.db.SqliteHelper;
import com.welnemex.sdk.core.request.PaymentRequests;

import java.util.ArrayList;

public class PayResultDb extends SqliteHelper {

    public static final String DB_NAME = "amazon_iap_result_db";
    public static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "amazon_iap_results";

    public PayResultDb(Context context) {
        super(context, DB_NAME, DB_VERSION, TABLE_NAME);
    }

    /***
     * 加载Amazon的支付结果
     */
    public ArrayList<PaymentRequests.PurchaseRequest> loadAmazonResults() {
        return loadResults("amazon");
    }

    /**
     * Only version 1 exists; an upgrade just logs and changes no rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlackLog.showLogD("amazon pay result db onUpgrade() called");
    }

}
