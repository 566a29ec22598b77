/*
 * Opens a SQLite database of purchase results through SqliteHelper, fixing its name, version and
 * table, and reads back the results stored under "google".
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.db.SqliteHelper;
import com.welnemex.sdk.core.request.PaymentRequests;

import java.util.ArrayList;

public class UnlockDatabase extends SqliteHelper {

  public static final String DB_NAME = "unlock_iabs_result_db";
  public static final int DB_VERSION = 1;
  public static final String TABLE_NAME = "unlock_iabs_results";

  public UnlockDatabase(Context context) {
    super(context, DB_NAME, DB_VERSION, TABLE_NAME);
  }

  public ArrayList<PaymentRequests.PurchaseRequest> queryGoogleResults() {
    return queryResults("google");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    BlackLog.showLogD("google pay result db onUpgrade() called");
  }
}
