package com.sellevan.igo.utils;

/**
 * 常量
 */
public class ConstUtils {
	/** 系统用户ID */
	public static final String S_SYSTEM_USER_ID = "3E6F24E9745B44FDA80172A2D8667E38";
	/** 系统用户手机号码 */
	public static final String S_SYSTEM_USER_MOBILE = "10000000000";
	/** 客户端运行错误 */
	public static final String S_CLIENT_RUNTIME_ERROR = "c_runtime_err";
}
