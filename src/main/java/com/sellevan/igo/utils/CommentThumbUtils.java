/*
 * Tracks which comments each user has thumbed up, mirrored between IgoApp's getCommentThumbInfo()
 * store and a local SQLite table. init() creates the table when it is missing and copies its rows
 * into memory. addCommentThumb and cancelCommentThumb then update both copies, and syncFromServer
 * passes each server row through addCommentThumb before recording the sync time. With no open
 * database, changes reach only the in-memory store.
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
 * 评论点赞
 */
public class CommentThumbUtils {
	
	private static String S_COMMENT_THUMB_TABLE = "tbl_comment_thumb";
	
	/**
	 * 初始化
	 */
	public static void init() {
		
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		// Creation is guarded by the existence check; the load below runs even when the database
		// is null and simply returns.
		if (db != null && !DbHelper.hasTable(db, S_COMMENT_THUMB_TABLE)) {
			createCommentThumbTable();
		}
		
		loadCommentThumbTable();
	}
	
	/**
	 * 创建表
	 */
	private static void createCommentThumbTable() {
		
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db == null) return;
		
		DbHelper.createTable(db, S_COMMENT_THUMB_TABLE,
				new String[] {"userid, commentid"},
				"id Integer PRIMARY KEY", "userid VARCHAR(32)", "commentid VARCHAR(16)");
	}
	
	/**
	 * 从表加载数据
	 */
	private static void loadCommentThumbTable() {
		
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db == null) return;
		
		// Because of this column order, index 0 of each record is userid and index 1 is commentid.
		List<DbHelper.Record> list = DbHelper.selectAll(db, S_COMMENT_THUMB_TABLE, new String[] {"userid", "commentid"}, null);
		if (list == null || list.size() <= 0) return;
		
		for (int i = 0; i < list.size(); i++) {
			
			DbHelper.Record record = list.get(i);
			if (record == null) continue;
			
			IgoApp.getInstance().getCommentThumbInfo().add(record.getString(0), record.getString(1));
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
		// Only onSucceeded does anything, so a failed or offline request changes nothing and keeps
		// the last sync time.
		HttpUtils.getJSONObject(IgoApp.getContext(), AppUrls.getCommentThumbupSyncUrl(), params, new HttpUtils.HttpJSONObjectCallback() {

			@Override
			public void onNetworkDisconnected(NetUtils.NetState state) {
			}

			@Override
			public void onSucceeded(JSONObject jsonObject) {
				
				try {
					
					JSONObject data = jsonObject.getJSONObject("data");
					if (data != null) {
						
						JSONArray rows = data.getJSONArray("rows");
						if (rows != null && rows.size() > 0) {
							
							for (int i = 0; i < rows.size(); i++) {
								
								// A row lacking cells, UserId or CommentId, or holding a
								// non-numeric id, throws into the empty catch below. Earlier rows
								// remain added, and the sync time update is skipped.
								JSONObject cells = rows.getJSONObject(i).getJSONObject("cells");
								// CommentId arrives as a long and is turned into text, e.g. 4567
								// becomes "4567", to match the VARCHAR commentid column.
								addCommentThumb(cells.getJSONObject("UserId").getString("value"),
										cells.getJSONObject("CommentId").getLong("value") + "");
							}
						}
					}
					
					UserUtils.updateCommentThumbSyncTime();
					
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
	 * @param commentId 评论ID
	 */
	public static void addCommentThumb(String userId, String commentId) {
		
		// Deleting the pair first means a repeated thumb, from the UI or a resent server row,
		// leaves one entry instead of two.
		cancelCommentThumb(userId, commentId);
		
		IgoApp.getInstance().getCommentThumbInfo().add(userId, commentId);
		
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db == null) return;
		
		ContentValues values = new ContentValues();
		values.put("userid", userId);
		values.put("commentid", commentId);
		
		DbHelper.insert(db, S_COMMENT_THUMB_TABLE, values, true);
	}

	/**
	 * 取消点赞
	 * 
	 * @param userId 用户ID
	 * @param commentId 评论ID
	 */
	public static void cancelCommentThumb(String userId, String commentId) {
		
		try {
			
			IgoApp.getInstance().getCommentThumbInfo().remove(userId, commentId);
			
			SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
			if (db == null) return;
			
			// Both user and comment must match, so other users' thumbs on the same comment are
			// left alone.
			DbHelper.delete(db, S_COMMENT_THUMB_TABLE, "userid=? AND commentid=?", new String[] {userId, commentId});
			
		} catch (Exception e) {}
	}
}
