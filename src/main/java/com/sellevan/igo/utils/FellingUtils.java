/*
 * Keeps each user's integer felling value per data id in step between an in-memory store reached
 * through IgoApp and a local SQLite table. init creates the table if absent and copies its rows
 * into memory. addFelling and cancelFelling change both stores together. syncFromServer pulls rows
 * from the server and routes each one through addFelling, so server data is persisted the same way
 * as local changes.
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

public class FellingUtils {

	private static String S_FELLING_TABLE = "tbl_felling";

	public static void init() {
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		// Without a database, table creation is skipped but loading is still called; it checks the
		// database again and does nothing.
		if (db != null) {
			if (!DbHelper.hasTable(db, S_FELLING_TABLE)) {
				createFellingTable();
			}
		}
		loadFellingTable();
	}

	private static void createFellingTable() {
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			DbHelper.createTable(db, S_FELLING_TABLE, new String[] { "userid, dataid" },
					"id Integer PRIMARY KEY", "userid VARCHAR(32)", "dataid VARCHAR(16)",
					"felling INTEGER");
		}
	}

	private static void loadFellingTable() {
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			List<DbHelper.Record> records = DbHelper.selectAll(db, S_FELLING_TABLE, new String[] {
					"userid", "dataid", "felling" }, null);
			if (records != null && records.size() > 0) {
				for (int i = 0; i < records.size(); i++) {
					DbHelper.Record r = records.get(i);
					if (r != null) {
						// Record columns 0, 1 and 2 follow the selected order: userid, dataid,
						// felling.
						IgoApp.getInstance().getFellingInfo()
								.add(r.getString(0), r.getString(1), r.getInt(2));
					}
				}
			}
		}
	}

	public static void syncFromServer(String userId, String startTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("startTime", startTime);
		HttpUtils.getJSONObject(IgoApp.getContext(), AppUrls.getFellingSyncUrl(), params,
				new HttpUtils.HttpJSONObjectCallback() {

					@Override
					public void onSucceeded(JSONObject resp) {
						try {
							// Expected shape is data.rows[i].cells.{UserId, InterestingId,
							// Felling}.value. A missing cell throws, which ends the loop and skips
							// the sync-time update; rows already added stay.
							JSONObject data = resp.getJSONObject("data");
							if (data != null) {
								JSONArray rows = data.getJSONArray("rows");
								if (rows != null && rows.size() > 0) {
									for (int i = 0; i < rows.size(); i++) {
										JSONObject row = rows.getJSONObject(i);
										JSONObject cells = row.getJSONObject("cells");
										String uId = cells.getJSONObject("UserId").getString(
												"value");
										// The numeric id becomes decimal text, e.g. 1024 gives
										// "1024", to match the string dataid column.
										String dataId = ""
												+ cells.getJSONObject("InterestingId").getLong(
														"value");
										int felling = cells.getJSONObject("Felling").getIntValue(
												"value");
										addFelling(uId, dataId, felling);
									}
								}
							}
							// Also reached when data or rows is absent or empty, so the sync time
							// still advances.
							UserUtils.updateFellingSyncTime();
						} catch (Exception e) {

						}
					}

					@Override
					public void onFailed(String errorCode, String message) {

					}

					@Override
					public void onNetworkDisconnected(NetUtils.NetState state) {

					}
				});
	}

	public static void addFelling(String userId, String dataId, int felling) {
		// Removing first keeps one entry per user and data pair; adding 1 and then 2 for the same
		// pair leaves only 2.
		cancelFelling(userId, dataId);
		IgoApp.getInstance().getFellingInfo().add(userId, dataId, felling);
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("userid", userId);
			values.put("dataid", dataId);
			values.put("felling", felling);
			DbHelper.insert(db, S_FELLING_TABLE, values, true);
		}
	}

	public static void cancelFelling(String userId, String dataId) {
		try {
			// Errors are swallowed so addFelling always goes on to insert.
			IgoApp.getInstance().getFellingInfo().remove(userId, dataId);
			SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
			if (db != null) {
				DbHelper.delete(db, S_FELLING_TABLE, "userid=? AND dataid=?", new String[] { userId, dataId });
			}
		} catch (Exception e) {

		}
	}
}
