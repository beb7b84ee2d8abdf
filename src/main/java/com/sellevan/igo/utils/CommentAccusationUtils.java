/*
 * Keeps the set of (user ID, reported data ID) pairs in two places: the in-memory store from
 * IgoApp's getCommentAccusationInfo() and a local SQLite table. init() must run first so the table
 * exists and its rows are copied into memory. After that, addAccusation and cancelAccusation
 * change both copies together, and syncFromServer feeds server rows through addAccusation. With no
 * open database, every table step is skipped and only the in-memory copy changes.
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

/**
 * 评论举报
 */
public class CommentAccusationUtils {
	
	/**
	 * The create, select, insert and delete steps all use this name, so changing it points every
	 * step at a new, empty table.
	 */
	private static String S_ACCUSATION_TABLE = "tbl_comment_accusation";
	
	/**
	 * 初始化
	 */
	public static void init() {
		
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		// The table is created only when it is absent; the load below runs either way and returns
		// early when there is no database.
		if (db != null && !DbHelper.hasTable(db, S_ACCUSATION_TABLE)) {
			createAccusationTable();
		}
		
		loadAccusationTable();
	}
	
	/**
	 * 创建表
	 */
	private static void createAccusationTable() {
		
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db == null) return;
		
		DbHelper.createTable(db, S_ACCUSATION_TABLE,
				new String[] {"userid, dataid"},
				"id Integer PRIMARY KEY", "userid VARCHAR(32)", "dataid VARCHAR(16)");
	}
	
	/**
	 * 从表加载数据
	 */
	private static void loadAccusationTable() {
		
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db == null) return;
		
		// This column order fixes the record indexes used below: index 0 is userid and index 1 is
		// dataid.
		List<DbHelper.Record> list = DbHelper.selectAll(db, S_ACCUSATION_TABLE, new String[] {"userid", "dataid"}, null);
		if (list == null || list.size() <= 0) return;
		
		for (int i = 0; i < list.size(); i++) {
			
			DbHelper.Record record = list.get(i);
			if (record == null) continue;
			
			IgoApp.getInstance().getCommentAccusationInfo().add(record.getString(0), record.getString(1));
		}
	}
	
	/**
	 * 从服务器同步数据
	 * 
	 * @param userId 用户ID
	 * @param startTime 开始时间
	 */
	public static void syncFromServer(String userId, String startTime) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("startTime", startTime);
		HttpUtils.getJSONObject(IgoApp.getContext(), AppUrls.getCommentAccusationSyncUrl(), params, new HttpUtils.HttpJSONObjectCallback() {

			@Override
			public void onNetworkDisconnected(NetUtils.NetState state) {
			}

			@Override
			public void onSucceeded(JSONObject jsonObject) {
				
				try {
					
					// A missing key or wrong type in any row throws into the empty catch. Rows
					// before it stay added, later rows are dropped, and the sync time is not
					// advanced, so the next sync starts from the old time.
					JSONObject data = jsonObject.getJSONObject("data");
					if (data != null) {
						
						JSONArray rows = data.getJSONArray("rows");
						if (rows != null && rows.size() > 0) {
							
							for (int i = 0; i < rows.size(); i++) {
								
								JSONObject cells = rows.getJSONObject(i).getJSONObject("cells");
								// The server sends AccusationId as a number; appending "" turns,
								// for example, 123 into "123" so it matches the text dataid column
								// and the in-memory keys.
								addAccusation(cells.getJSONObject("UserId").getString("value"),
										cells.getJSONObject("AccusationId").getLong("value") + "");
							}
						}
					}
					
					// Also reached when data is null or rows is empty, so an empty reply still
					// moves the sync time forward.
					UserUtils.updateCommentAccusationSyncTime();
					
				} catch (Exception e) {}
			}

			@Override
			public void onFailed(String errCode, String errMsg) {
			}
		});
	}
	
	/**
	 * 添加
	 * 
	 * @param userId 用户ID
	 * @param dataId 被举报数据ID
	 */
	public static void addAccusation(String userId, String dataId) {
		
		// Removing the pair first means a report sent again, for example by the server, leaves one
		// entry rather than two.
		cancelAccusation(userId, dataId);
		
		IgoApp.getInstance().getCommentAccusationInfo().add(userId, dataId);
		
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db == null) return;
		
		ContentValues values = new ContentValues();
		values.put("userid", userId);
		values.put("dataid", dataId);
		
		DbHelper.insert(db, S_ACCUSATION_TABLE, values, true);
	}

	/**
	 * 取消举报
	 * 
	 * @param userId 用户ID
	 * @param dataId 被举报数据ID
	 */
	public static void cancelAccusation(String userId, String dataId) {
		
		try {
			
			// Memory is cleared before the database check, so with no database the pair is still
			// forgotten for this session.
			IgoApp.getInstance().getCommentAccusationInfo().remove(userId, dataId);
			
			SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
			if (db == null) return;
			
			DbHelper.delete(db, S_ACCUSATION_TABLE, "userid=? AND dataid=?", new String[] {userId, dataId});
			
		} catch (Exception e) {}
	}
}
