package com.sellevan.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Small static helpers over SQLiteDatabase. Each entry of a table's key array is a comma-joined
 * column list made a UNIQUE constraint, so insert(..., true) replaces the row with the same key.
 */
public class DbHelper {

    /** A row of a select, read by the position of the requested columns. */
    public static class Record {
        private final String[] mValues;

        Record(String[] values) {
            mValues = values;
        }

        public String getString(int index) {
            // Null when the column held SQL NULL.
            return mValues[index];
        }

        public int getInt(int index) {
            try {
                // Both null and non-numeric text read as 0, since parseInt(null) also throws
                // NumberFormatException.
                return Integer.parseInt(mValues[index]);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** Opens or creates the database file at the path; null when that fails. */
    public static SQLiteDatabase getDB(Context context, String dbFilePath) {
        try {
            // Callers must check for the null this returns on failure.
            return SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean hasTable(SQLiteDatabase db, String table) {
        // The table name is a bound argument, so it is matched exactly.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            return c.moveToFirst();
        }
    }

    public static void createTable(SQLiteDatabase db, String table, String... columnDefs) {
        createTable(db, table, null, columnDefs);
    }

    public static void createTable(SQLiteDatabase db, String table, String[] keys, String... columnDefs) {
        // IF NOT EXISTS makes this a no-op on an existing table, so new columns or keys are never
        // added to it.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(TextUtils.join(",", columnDefs));
        if (keys != null) {
            for (String key : keys) {
                // Example: keys {"uid,gid"} appends ", UNIQUE (uid,gid)".
                sql.append(", UNIQUE (").append(key).append(")");
            }
        }
        db.execSQL(sql.append(")").toString());
    }

    /** Rows of the given columns (entries may themselves be comma-joined lists); where may be null. */
    public static List<Record> selectAll(SQLiteDatabase db, String table, String[] columns, String where) {
        return select(db, table, columns, where, "");
    }

    public static Record selectOne(SQLiteDatabase db, String table, String[] columns, String where) {
        List<Record> list = select(db, table, columns, where, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Record> select(SQLiteDatabase db, String table, String[] columns, String where, String limit) {
        // Record indexes follow the joined column list. Example: {"a,b","c"} puts c at index 2.
        String sql = "SELECT " + TextUtils.join(",", columns) + " FROM " + table
                + (TextUtils.isEmpty(where) ? "" : " WHERE " + where) + limit;
        List<Record> list = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Sized by the cursor's column count, not columns.length, because entries may be
                // comma-joined lists.
                String[] values = new String[c.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = c.getString(i);
                }
                list.add(new Record(values));
            }
        }
        return list;
    }

    /** Inserts the row; with replace, a row with the same unique key is replaced. Returns the row id or -1. */
    public static long insert(SQLiteDatabase db, String table, ContentValues values, boolean replace) {
        // REPLACE deletes the conflicting row and inserts a new one. Columns missing from values
        // take their defaults, and the row id changes.
        return replace ? db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
                : db.insert(table, null, values);
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String whereClause) {
        // No bind arguments are used, so whereClause carries its values inline. A null clause
        // updates every row.
        return db.update(table, values, whereClause, null);
    }

    public static int delete(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        // A null whereClause deletes every row.
        return db.delete(table, whereClause, whereArgs);
    }
}
