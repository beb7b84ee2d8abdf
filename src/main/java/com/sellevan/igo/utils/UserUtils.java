/*
 * Stores the current user's five sync timestamps in the SQLite table tbl_user, keyed by the userid
 * column, and mirrors them into the app's in-memory user info. init() creates the table when it is
 * missing and then loads the user's row. Each update method stamps the current time into both the
 * user info and the row, and saveUser rewrites the whole row from the user info. Each method that
 * touches the database takes the handle from the app's system info and skips all database work
 * when that handle is null.
 */
package com.sellevan.igo.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sellevan.common.DbHelper;
import com.sellevan.igo.IgoApp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserUtils {

    /**
     * Every query here targets this table, and finds a user's row by its userid text, never by the
     * integer id primary key.
     */
    private static String S_USER_TABLE = "tbl_user";

    // doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escape(String value) {
        // Example: ab'c becomes ab''c. A null id returns null, and string concatenation turns that
        // into the text null, so the clause becomes userid='null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The table is created before loadUserTable so its select never runs against a missing table.
     * loadUserTable is called even when db is null, but it repeats the null check itself.
     */
    public static void init() {
        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        if (db != null) {
            if (!DbHelper.hasTable(db, S_USER_TABLE))
            {
                createUserTable();
            }
        }
        loadUserTable();
    }

    private static void createUserTable() {
        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        if (db != null) {
            // userid carries no unique constraint here, so one row per user is kept only by
            // saveUser deleting before it inserts.
            DbHelper.createTable(db, S_USER_TABLE,
                "id Integer PRIMARY KEY",
                "userid VARCHAR(128)",
                "like_sync_time VARCHAR(32)",
                "felling_sync_time VARCHAR(32)",
                "comment_thumb_sync_time VARCHAR(32)",
                "i_accusation_sync_time VARCHAR(32)",
                "c_accusation_sync_time VARCHAR(32)");

        }
    }

    private static void loadUserTable() {
        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        if (db != null) {
            // The id is read at call time, so loading gives the right row only once the user info
            // holds the intended user's id.
            String userId = IgoApp.getInstance().getUserInfo().getId();

            //select
            DbHelper.Record record = DbHelper.selectOne(db, S_USER_TABLE,
                new String[]{"like_sync_time, felling_sync_time,comment_thumb_sync_time, i_accusation_sync_time, c_accusation_sync_time"},
                                                 "userid='" + escape(userId) + "'");
            // With no row, the user info keeps whatever times it already had; the defaults below
            // apply only to a row whose column is null or empty.
            if (record != null)
            {
                // Positions 0 to 4 follow the order of the column names in the select string.
                String likeSyncTime = record.getString(0);
                if (TextUtils.isEmpty(likeSyncTime))
                {
                    // An empty column falls back to the start of the Unix epoch, written with a
                    // space between date and time.
                    IgoApp.getInstance().getUserInfo().setLikeSyncTime("1970-01-01 00:00:00");
                }
                else
                {
                    IgoApp.getInstance().getUserInfo().setLikeSyncTime(likeSyncTime);
                }

                String fellingSyncTime = record.getString(1);
                if (TextUtils.isEmpty(fellingSyncTime))
                {
                    IgoApp.getInstance().getUserInfo().setFellingSyncTime("1970-01-01 00:00:00");
                }
                else
                {
                    IgoApp.getInstance().getUserInfo().setFellingSyncTime(fellingSyncTime);
                }

                String commentThumbSyncTime = record.getString(2);
                if (TextUtils.isEmpty(commentThumbSyncTime))
                {
                    IgoApp.getInstance().getUserInfo().setCommentThumbSyncTime("1970-01-01 00:00:00");
                }
                else
                {
                    IgoApp.getInstance().getUserInfo().setCommentThumbSyncTime(commentThumbSyncTime);
                }

                String interestingAccusationSyncTime = record.getString(3);
                if (TextUtils.isEmpty(interestingAccusationSyncTime))
                {
                    IgoApp.getInstance().getUserInfo().setInterestingAccusationSyncTime("1970-01-01 00:00:00");
                }
                else
                {
                    IgoApp.getInstance().getUserInfo().setInterestingAccusationSyncTime(interestingAccusationSyncTime);
                }

                String commentAccusationSyncTime = record.getString(4);
                if (TextUtils.isEmpty(commentAccusationSyncTime))
                {
                    IgoApp.getInstance().getUserInfo().setCommentAccusationSyncTime("1970-01-01 00:00:00");
                }
                else
                {
                    IgoApp.getInstance().getUserInfo().setCommentAccusationSyncTime(commentAccusationSyncTime);
                }
            }

        }
    }


    /**
     * The lint suppression covers the SimpleDateFormat below, which uses the device's default
     * locale and time zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static void updateLikeSyncTime() {
        // Produces text in the pattern yyyy-MM-dd-HH:mm:ss, with a hyphen between date and time
        // rather than the space used by the load defaults.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String date = sdf.format(new Date());
        // The user info is set first and even when the database is null, so memory can hold a
        // newer time than the table.
        IgoApp.getInstance().getUserInfo().setLikeSyncTime(date);
        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("like_sync_time", date);

            String userId = IgoApp.getInstance().getUserInfo().getId();
            // Changes only rows whose userid already matches; in this class only saveUser inserts
            // a row, so before the first save this time lives in memory only.
            DbHelper.update(db, S_USER_TABLE, values, "userid='" + escape(userId) + "'");
        }
    }

    /**
     * Same steps as updateLikeSyncTime, applied to felling_sync_time.
     */
    @SuppressLint("SimpleDateFormat")
    public static void updateFellingSyncTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String date = sdf.format(new Date());
        IgoApp.getInstance().getUserInfo().setFellingSyncTime(date);
        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("felling_sync_time", date);

            String userId = IgoApp.getInstance().getUserInfo().getId();
            DbHelper.update(db, S_USER_TABLE, values, "userid='" + escape(userId) + "'");
        }
    }

    /**
     * Same steps as updateLikeSyncTime, applied to comment_thumb_sync_time.
     */
    @SuppressLint("SimpleDateFormat")
    public static void updateCommentThumbSyncTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String date = sdf.format(new Date());
        IgoApp.getInstance().getUserInfo().setCommentThumbSyncTime(date);
        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("comment_thumb_sync_time", date);

            String userId = IgoApp.getInstance().getUserInfo().getId();
            DbHelper.update(db, S_USER_TABLE, values, "userid='" + escape(userId) + "'");
        }
    }

    /**
     * Same steps as updateLikeSyncTime, applied to i_accusation_sync_time.
     */
    @SuppressLint("SimpleDateFormat")
    public static void updateInterestingAccusationSyncTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String date = sdf.format(new Date());
        IgoApp.getInstance().getUserInfo().setInterestingAccusationSyncTime(date);
        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("i_accusation_sync_time", date);

            String userId = IgoApp.getInstance().getUserInfo().getId();
            DbHelper.update(db, S_USER_TABLE, values, "userid='" + escape(userId) + "'");
        }
    }

    /**
     * Same steps as updateLikeSyncTime, applied to c_accusation_sync_time.
     */
    @SuppressLint("SimpleDateFormat")
    public static void updateCommentAccusationSyncTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String date = sdf.format(new Date());
        IgoApp.getInstance().getUserInfo().setCommentAccusationSyncTime(date);
        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("c_accusation_sync_time", date);

            String userId = IgoApp.getInstance().getUserInfo().getId();
            DbHelper.update(db, S_USER_TABLE, values, "userid='" + escape(userId) + "'");
        }
    }

    public static void deleteUser() {
        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        if (db != null) {
            // Unlike the other queries, this one binds the id as a ? argument instead of building
            // it into the clause, so it needs no escaping.
            String[] whereArgs = new String[]{IgoApp.getInstance().getUserInfo().getId()};
            DbHelper.delete(db, S_USER_TABLE, "userid=?", whereArgs);
        }
    }

    public static void saveUser() {
        // Removes any existing rows for this userid first, so the insert below leaves exactly one
        // row even though the column itself does not enforce uniqueness.
        deleteUser();

        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        if (db != null) {
            // Any exception while building or inserting the row is caught and dropped; the delete
            // above is not undone, so a failed insert leaves no row for the user.
            try {
                ContentValues values = new ContentValues();
                values.put("userid", IgoApp.getInstance().getUserInfo().getId());
                values.put("like_sync_time", IgoApp.getInstance().getUserInfo().getLikeSyncTime());
                values.put("felling_sync_time", IgoApp.getInstance().getUserInfo().getFellingSyncTime());
                values.put("comment_thumb_sync_time", IgoApp.getInstance().getUserInfo().getCommentThumbSyncTime());
                values.put("i_accusation_sync_time", IgoApp.getInstance().getUserInfo().getInterestingAccusationSyncTime());
                values.put("c_accusation_sync_time", IgoApp.getInstance().getUserInfo().getCommentAccusationSyncTime());

                DbHelper.insert(db, S_USER_TABLE, values, true);
            } catch (Exception e) {
            }
        }
    }

}
