/*
 * Holds session values (session id, RSA exponent and modulus, an image flag, a code string) and
 * opens the app's SQLite database lazily. isInited is true once a non-empty session id has been
 * set.
 */
package com.sellevan.igo.entity;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sellevan.common.AppChannel;
import com.sellevan.common.DbHelper;
import com.sellevan.common.DeviceUtils;
import com.sellevan.igo.IgoApp;

/**
 * 系统参数
 * */
public class SystemInfo {
	private static String S_DBNAME="igo";
	
	private String mSession=null;
	private String mRsaExponent=null;
	private String mRsaModulus=null;
	private boolean mUseSelfImage=false;
	private String mAlipayRedpacketCode="";
	private SQLiteDatabase mDB=null;
	/**
	 * 0 means not yet tried, 1 means opened and -1 means failed. A failure is kept, so getDB never
	 * retries and keeps returning null.
	 */
	private int mDBState=0;
	
	public boolean isInited() {
		return !TextUtils.isEmpty(mSession);
	}
	
	public String getSessionId() {
		return mSession;
	}
	
	public void setSessionId(String session) {
		mSession=session;
	}
	
	public String getRsaExponent() {
		return mRsaExponent;
	}
	
	public void setRsaExponent(String rsaExponent) {
		mRsaExponent=rsaExponent;
	}
	
	public String getRsaModulus() {
		return mRsaModulus;
	}
	
	public void setRsaModulus(String rsaModulus) {
		mRsaModulus=rsaModulus;
	}
	
	public boolean isUseSelfImage() {
		return mUseSelfImage;
	}
	
	public void setUseSelfImage(boolean useSelfImage) {
		mUseSelfImage=useSelfImage;
	}
	
	public String getAlipayRedpacketCode() {
		return mAlipayRedpacketCode;
	}
	public void setAlipayRedpacketCode(String alipayRedpacketCode) {
		this.mAlipayRedpacketCode = alipayRedpacketCode;
	}
	
	public boolean isShowADMarkets() {
		String ad_markets_str=IgoApp.getInstance().getConfigInfo().getProperty("showAdMarkets", "");
		// The channel match is a plain substring test: with the property "c1,c2" and channel id
		// "c2" the result is true. An empty or missing property gives false.
		return !TextUtils.isEmpty(ad_markets_str) && ad_markets_str.contains(AppChannel.getChannelId());
	}
	
	public SQLiteDatabase getDB(){
		if(mDB==null&&mDBState==0){
			String userpath=DeviceUtils.getWritePath("/douniwan");
			// The file name is appended to the write path with no separator added here.
			String dbpath=userpath+S_DBNAME;
			mDB=DbHelper.getDB(IgoApp.getContext(), dbpath);
			if(mDB==null){
				mDBState=-1;
			}else{
				mDBState=1;
			}
		}
		return mDB;
	}
	
	public boolean isDBReady(){
		// Only the first check tries to open the database; later calls just read the stored state.
		if(mDBState==0){
			getDB();
		}
		return mDBState==1;
	}
	
}
