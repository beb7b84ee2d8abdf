/*
 * Stores member records of user id, name and head in an in-memory store from IgoApp and in a local
 * SQLite table. init creates the table if it is missing and then reads the stored rows. addMember
 * and removeMember update memory and table together, keyed by user id.
 */
package com.sellevan.igo.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sellevan.common.DbHelper;
import com.sellevan.igo.IgoApp;

import java.util.List;

public class MemberUtils {

	private static String S_MEMBER_TABLE = "tbl_members";

	public static void init() {
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			// The table is created only when absent; loading still runs without a database and
			// then returns.
			if (!DbHelper.hasTable(db, S_MEMBER_TABLE)) {
				createMemberTable();
			}
		}
		loadMemberTable();
	}

	private static void createMemberTable() {
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			DbHelper.createTable(db, S_MEMBER_TABLE, "id Integer PRIMARY KEY",
					"userid VARCHAR(128)", "username VARCHAR(255)", "userhead VARCHAR(255)");
		}
	}

	private static void loadMemberTable() {
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			List<DbHelper.Record> records = DbHelper.selectAll(db, S_MEMBER_TABLE,
					new String[] { "userid, username, userhead" }, null);
			if (records != null && records.size() > 0) {
				for (int i = 0; i < records.size(); i++) {
					DbHelper.Record r = records.get(i);
				}
			}
		}
	}

	public static void addMember(String userId, String userName, String userHead) {
		// Removing first keeps one entry per user id, so a second addMember for the same id leaves
		// only the newer name and head.
		removeMember(userId);
		IgoApp.getInstance().getMemberInfo().add(userId, userName, userHead);
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("userid", userId);
			values.put("username", userName);
			values.put("userhead", userHead);
			DbHelper.insert(db, S_MEMBER_TABLE, values, true);
		}
	}

	public static void removeMember(String userId) {
		try {
			// Exceptions are swallowed so addMember still inserts.
			IgoApp.getInstance().getMemberInfo().remove(userId);
			SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
			if (db != null) {
				DbHelper.delete(db, S_MEMBER_TABLE, "userid=?", new String[] { userId });
			}
		} catch (Exception e) {

		}
	}
}
