/*
 * Keeps per-user check states for data items both in the app's in-memory check info and in the
 * SQLite table tbl_check, and keeps the two in step. init creates the table when it is absent and
 * loads every row into memory. addCheck and cancelCheck then change memory and table together.
 */
package com.sellevan.igo.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sellevan.common.DbHelper;
import com.sellevan.igo.IgoApp;

import java.util.List;

public class CheckUtils {

    private static String S_CHECK_TABLE = "tbl_check";

    public static void init() {
        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        if (db != null && !DbHelper.hasTable(db, S_CHECK_TABLE)) {
            CheckUtils.createCheckTable();
        }
        // The load runs even when the database is missing; loadCheckTable checks for that itself
        // and then adds nothing.
        CheckUtils.loadCheckTable();
    }

    private static void createCheckTable() {
        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        if (db != null) {

            DbHelper.createTable(db, S_CHECK_TABLE, new String[]{"userid, dataid"},
                    "id Integer PRIMARY KEY","userid VARCHAR(32)","dataid VARCHAR(16)",
                    "state Integer");
        }
    }

    private static void loadCheckTable() {
        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        if (db != null) {
            // Columns are selected in the order userid, dataid, state, which the getString(0),
            // getString(1) and getInt(2) calls below rely on.
            List<DbHelper.Record> list = DbHelper.selectAll(db, S_CHECK_TABLE, new String[]{"userid", "dataid", "state"}, null);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    DbHelper.Record row = list.get(i);
                    if (row != null) {
                        IgoApp.getInstance().getCheckInfo().add(row.getString(0), row.getString(1), row.getInt(2));
                    }
                }
            }
        }
    }

    public static void addCheck(String userId, String dataId, int checkType) {

        // Removing any existing entry first leaves at most one state per user and data id, both in
        // memory and in the table.
        CheckUtils.cancelCheck(userId, dataId);

        IgoApp.getInstance().getCheckInfo().add(userId, dataId, checkType);

        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();

        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("userid", userId);
            values.put("dataid", dataId);
            values.put("state", checkType);
            // With no database, only the in-memory entry changes, so the check is not reloaded by
            // a later init.
            DbHelper.insert(db, S_CHECK_TABLE, values, true);
        }
    }

    public static void cancelCheck(String userId, String dataId) {
        // Any exception from either removal is swallowed, so callers such as addCheck carry on
        // regardless.
        try {

            IgoApp.getInstance().getCheckInfo().remove(userId, dataId);

            SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();

            if (db != null) {
                String[] args = new String[]{userId, dataId};
                DbHelper.delete(db, S_CHECK_TABLE, "userid=? AND dataid=?", args);
            }
        } catch (Exception ex) {
        }

    }
}
