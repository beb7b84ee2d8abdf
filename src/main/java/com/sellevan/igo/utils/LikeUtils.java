/*
 * Tracks which data items each user likes, keeping an in-memory set from IgoApp and a local SQLite
 * table in step. init creates the table when absent and fills memory from it. addLike and
 * cancelLike change both together. syncFromServer pulls liked rows from the server, applies each
 * through addLike, then records the like sync time.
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

public class LikeUtils {

	private static String S_LIKE_TABLE = "tbl_like";

	public static void init() {
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		// Loading is attempted even without a database; it checks again and returns.
		if (db != null) {
			if (!DbHelper.hasTable(db, S_LIKE_TABLE)) {
				createLikeTable();
			}
		}
		loadLikeTable();
	}

	private static void createLikeTable() {
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			DbHelper.createTable(db, S_LIKE_TABLE, new String[] { "userid, dataid" },
					"id Integer PRIMARY KEY", "userid VARCHAR(32)", "dataid VARCHAR(16)");
		}
	}

	private static void loadLikeTable() {
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			List<DbHelper.Record> records = DbHelper.selectAll(db, S_LIKE_TABLE, new String[] {
					"userid", "dataid" }, null);
			// A null or empty result leaves memory as it is, and null records are skipped.
			if (records != null && records.size() > 0) {
				for (int i = 0; i < records.size(); i++) {
					DbHelper.Record r = records.get(i);
					if (r != null) {
						IgoApp.getInstance().getLikeInfo().add(r.getString(0), r.getString(1));
					}
				}
			}
		}
	}

	public static void syncFromServer(String userId, String startTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("startTime", startTime);
		HttpUtils.getJSONObject(IgoApp.getContext(), AppUrls.getSyncLikeUrl(), params,
				new HttpUtils.HttpJSONObjectCallback() {

					@Override
					public void onSucceeded(JSONObject resp) {
						try {
							// Rows come from data.rows[i].cells as UserId.value and
							// InterestingId.value. A bad row throws and the catch swallows it, so
							// later rows and the sync-time update are skipped.
							JSONObject data = resp.getJSONObject("data");
							if (data != null) {
								JSONArray rows = data.getJSONArray("rows");
								if (rows != null && rows.size() > 0) {
									for (int i = 0; i < rows.size(); i++) {
										JSONObject row = rows.getJSONObject(i);
										JSONObject cells = row.getJSONObject("cells");
										String uId = cells.getJSONObject("UserId").getString(
												"value");
										// Concatenation turns the long id into its decimal string,
										// e.g. 5 becomes "5".
										String dId = ""
												+ cells.getJSONObject("InterestingId").getLong(
														"value");
										addLike(uId, dId);
									}
								}
							}
							// Also reached with an empty or absent row list.
							UserUtils.updateLikeSyncTime();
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

	public static void addLike(String user, String data) {
		// Cancelling first means a like is stored once per user and data pair, even when the same
		// pair is added again.
		cancelLike(user, data);
		IgoApp.getInstance().getLikeInfo().add(user, data);
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("userid", user);
			values.put("dataid", data);
			DbHelper.insert(db, S_LIKE_TABLE, values, true);
		}
	}

	public static void cancelLike(String user, String data) {
		try {
			// Any exception here is swallowed, so addLike carries on.
			IgoApp.getInstance().getLikeInfo().remove(user, data);
			SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
			if (db != null) {
				DbHelper.delete(db, S_LIKE_TABLE, "userid=? AND dataid=?", new String[] { user,
						data });
			}
		} catch (Exception e) {

		}
	}
}
