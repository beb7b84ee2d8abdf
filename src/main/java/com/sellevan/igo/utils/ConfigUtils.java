package com.sellevan.igo.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sellevan.common.DbHelper;
import com.sellevan.common.SPConfig;
import com.sellevan.igo.IgoApp;

import java.util.List;

/**
 * 配置项
 */
public class ConfigUtils {
	
	/**
	 * Per-user key/value table; rows are loaded into the config info at init.
	 */
	private static String S_CONFIG_TABLE = "tbl_config";
	
	/**
	 * Pseudo user id under which settings not tied to a user are stored by the two-argument
	 * overloads.
	 */
	public static String S_GLOBAL_USER = "$_global_user_$";
	
	/**
	 * 初始化
	 */
	public static void init() {
		
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null && !DbHelper.hasTable(db, S_CONFIG_TABLE)) {
			createConfigTable();
		}
		
		loadConfigTable();
	}
	
	/**
	 * 创建表
	 */
	private static void createConfigTable() {
		
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db == null) return;
		
		// Value is limited to VARCHAR(1024); the single string "userid, key" is the index column
		// list.
		DbHelper.createTable(db, S_CONFIG_TABLE,
				new String[] {"userid, key"},
				"id Integer PRIMARY KEY", "userid VARCHAR(32)", "key VARCHAR(255)", "value VARCHAR(1024)");
	}
	
	/**
	 * 从表加载数据
	 */
	private static void loadConfigTable() {
		
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db == null) return;
		
		List<DbHelper.Record> list = DbHelper.selectAll(db, S_CONFIG_TABLE, new String[] {"userid", "key", "value"}, null);
		if (list == null || list.size() <= 0) return;
		
		for (int i = 0; i < list.size(); i++) {
			
			DbHelper.Record record = list.get(i);
			if (record == null) continue;
			
			// Column order follows the projection: userid, key, value.
			IgoApp.getInstance().getConfigInfo().setProperty(record.getString(0), record.getString(1), record.getString(2));
		}
	}
	
	/**
	 * 设置属性
	 * 
	 * @param userId 用户ID
	 * @param key Key
	 * @param value Value
	 */
	public static void setProperty(String userId, String key, String value) {
		
		// Memory is always updated first, so reads in this session see the value whichever store
		// takes it.
		IgoApp.getInstance().getConfigInfo().setProperty(userId, key, value);
		
		SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
		if (db != null) {
			
			ContentValues values = new ContentValues();
			values.put("userid", userId);
			values.put("key", key);
			values.put("value", value);
			
			DbHelper.insert(db, S_CONFIG_TABLE, values, true);
			
		} else {
			
			// Without a database the value goes to SPConfig under a flattened key, e.g. user "u1"
			// and key "k" give "u1_k"; loadConfigTable never reads these back.
			String newKey = userId + "_" + key;
			SPConfig.setProperty(IgoApp.getContext(), newKey, value);
		}
	}
	
	/**
	 * 设置属性
	 * 
	 * @param key Key
	 * @param value Value
	 */
	public static void setProperty(String key, String value) {
		setProperty(S_GLOBAL_USER, key, value);
	}
	
	/**
	 * 设置属性
	 * 
	 * @param userId 用户ID
	 * @param key Key
	 * @param value Value
	 */
	public static void setProperty(String userId, String key, boolean value) {
		// Booleans, ints and longs are stored as their String.valueOf text, e.g. true as "true"
		// and 42 as "42".
		setProperty(userId, key, String.valueOf(value));
	}
	
	/**
	 * 设置属性
	 * 
	 * @param key Key
	 * @param value Value
	 */
	public static void setProperty(String key, boolean value) {
		setProperty(S_GLOBAL_USER, key, value);
	}
	
	/**
	 * 设置属性
	 * 
	 * @param userId 用户ID
	 * @param key Key
	 * @param value Value
	 */
	public static void setProperty(String userId, String key, int value) {
		setProperty(userId, key, String.valueOf(value));
	}
	
	/**
	 * 设置属性
	 * 
	 * @param key Key
	 * @param value Value
	 */
	public static void setProperty(String key, int value) {
		setProperty(S_GLOBAL_USER, key, value);
	}
	
	/**
	 * 设置属性
	 * 
	 * @param userId 用户ID
	 * @param key Key
	 * @param value Value
	 */
	public static void setProperty(String userId, String key, long value) {
		setProperty(userId, key, String.valueOf(value));
	}
	
	/**
	 * 设置属性
	 * 
	 * @param key Key
	 * @param value Value
	 */
	public static void setProperty(String key, long value) {
		setProperty(S_GLOBAL_USER, key, value);
	}
}
