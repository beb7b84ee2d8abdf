/*
 * Records which data items each user has accused, mirroring the set in an in-memory store reached
 * through IgoApp and in a local SQLite table. init creates the table if missing, then loads every
 * stored pair into memory. addAccusation and cancelAccusation update both stores together, and
 * syncFromServer replays server rows through addAccusation before advancing the accusation sync
 * time. Rows carry only the user and data ids, with no extra value.
 */
package com.sellevan.igo.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.DbHelper;
import com.sellevan.common.NetUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterestingAccusationUtils {

	private static String S_ACCUSATION_TABLE = "tbl_interesting_accusation";

	public static void init() {
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		// Loading still runs when no database is open; loadAccusationTable then returns without
		// touching memory.
		if (db != null) {
			if (!DbHelper.hasTable(db, S_ACCUSATION_TABLE)) {
				createAccusationTable();
			}
		}
		loadAccusationTable();
	}

	private static void createAccusationTable() {
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			DbHelper.createTable(db, S_ACCUSATION_TABLE, new String[] { "userid, dataid" },
					"id Integer PRIMARY KEY", "userid VARCHAR(32)", "dataid VARCHAR(16)");
		}
	}

	private static void loadAccusationTable() {
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			List<DbHelper.Record> records = DbHelper.selectAll(db, S_ACCUSATION_TABLE, new String[] {
					"userid", "dataid" }, null);
			if (records != null && records.size() > 0) {
				for (int i = 0; i < records.size(); i++) {
					DbHelper.Record r = records.get(i);
					if (r != null) {
						IgoApp.getInstance().getInterestingAccusationInfo()
								.add(r.getString(0), r.getString(1));
					}
				}
			}
		}
	}

	public static void syncFromServer(String userId, String startTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("startTime", startTime);
		HttpUtils.getJSONObject(IgoApp.getContext(), AppUrls.getInterestingAccusationSyncUrl(),
				params, new HttpUtils.HttpJSONObjectCallback() {

					@Override
					public void onSucceeded(JSONObject resp) {
						try {
							// Each row is read from data.rows[i].cells, taking UserId.value and
							// AccusationId.value. Any malformed row throws into the empty catch,
							// which stops the loop before the sync time is updated.
							JSONObject data = resp.getJSONObject("data");
							if (data != null) {
								JSONArray rows = data.getJSONArray("rows");
								if (rows != null && rows.size() > 0) {
									for (int i = 0; i < rows.size(); i++) {
										JSONObject row = rows.getJSONObject(i);
										JSONObject cells = row.getJSONObject("cells");
										String uId = cells.getJSONObject("UserId").getString(
												"value");
										// The long id is turned into text, so 77 is stored as
										// "77".
										String dataId = ""
												+ cells.getJSONObject("AccusationId").getLong(
														"value");
										addAccusation(uId, dataId);
									}
								}
							}
							// Runs even when the response has no rows, marking the sync as done.
							UserUtils.updateInterestingAccusationSyncTime();
						} catch (Exception e) {

						}
					}

					// Failure and disconnect leave both stores and the sync time untouched.
					@Override
					public void onFailed(String errorCode, String message) {

					}

					@Override
					public void onNetworkDisconnected(NetUtils.NetState state) {

					}
				});
	}

	public static void addAccusation(String userId, String dataId) {
		// Deleting the pair first means repeated adds, such as the same pair arriving twice from
		// the server, still leave a single entry.
		cancelAccusation(userId, dataId);
		// Memory changes even when no database is open, so the pair is then not persisted here.
		IgoApp.getInstance().getInterestingAccusationInfo().add(userId, dataId);
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("userid", userId);
			values.put("dataid", dataId);
			DbHelper.insert(db, S_ACCUSATION_TABLE, values, true);
		}
	}

	public static void cancelAccusation(String userId, String dataId) {
		try {
			IgoApp.getInstance().getInterestingAccusationInfo().remove(userId, dataId);
			SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
			if (db != null) {
				DbHelper.delete(db, S_ACCUSATION_TABLE, "userid=? AND dataid=?", new String[] {
						userId, dataId });
			}
		} catch (Exception e) {

		}
	}
}
