/*
 * Event describing a finished login: the user JSON given to the constructor, boolean flags naming
 * how the login was made, and optional password, dynamic code and token strings. The user data has
 * no setter, so it is fixed once the event is built, and everything else is filled in by setters
 * afterwards.
 */
package com.sellevan.igo.eventbus.event;

import com.alibaba.fastjson.JSONObject;

/** 
 * @class 登陆成功
 * */
public class LoginSuccEvent {
	
	/**
	 * All source flags default to false, and nothing here keeps them exclusive, so any number of
	 * them may be set.
	 */
	private boolean mFromUserPass;
	private boolean mFromForgetPass;
	private boolean mFromDynamicCode;
	private boolean mFromRegister;
	private boolean mFromWeixin;
	private boolean mFromQQ;
	private boolean mFromWeibo;
	private boolean mFromBaidu;
	private boolean mFromXiaomi;
	private JSONObject mUserData=null;
	/**
	 * These stay null unless the sender sets them, so readers must handle null.
	 */
	private String mPass=null;
	private String mDynamicCode=null;
	private String mToken=null;
	
	/**
	 * The JSON object is stored by reference, not copied, so later changes to it show through
	 * getUserData.
	 */
	public LoginSuccEvent(JSONObject newLoginUser) {
		mUserData=newLoginUser;
	}

	public boolean isFromUserPass() {
		return mFromUserPass;
	}

	public void setFromUserPass(boolean mFromUserPass) {
		this.mFromUserPass = mFromUserPass;
	}

	public boolean isFromForgetPass() {
		return mFromForgetPass;
	}

	public void setFromForgetPass(boolean mFromForgetPass) {
		this.mFromForgetPass = mFromForgetPass;
	}

	public boolean isFromDynamicCode() {
		return mFromDynamicCode;
	}

	public void setFromDynamicCode(boolean mFromDynamicCode) {
		this.mFromDynamicCode = mFromDynamicCode;
	}

	public boolean isFromRegister() {
		return mFromRegister;
	}

	public void setFromRegister(boolean mFromRegister) {
		this.mFromRegister = mFromRegister;
	}

	public boolean isFromWeixin() {
		return mFromWeixin;
	}

	public void setFromWeixin(boolean mFromWeixin) {
		this.mFromWeixin = mFromWeixin;
	}

	public boolean isFromQQ() {
		return mFromQQ;
	}

	public void setFromQQ(boolean mFromQQ) {
		this.mFromQQ = mFromQQ;
	}

	public boolean isFromWeibo() {
		return mFromWeibo;
	}

	public void setFromWeibo(boolean mFromWeibo) {
		this.mFromWeibo = mFromWeibo;
	}

	public boolean isFromBaidu() {
		return mFromBaidu;
	}

	public void setFromBaidu(boolean mFromBaidu) {
		this.mFromBaidu = mFromBaidu;
	}
	
	public boolean isFromXiaomi() {
		return mFromXiaomi;
	}

	public void setFromXiaomi(boolean mFromXiaomi) {
		this.mFromXiaomi = mFromXiaomi;
	}

	public JSONObject getUserData() {
		return mUserData;
	}
	
	public String getPass() {
		return mPass;
	}

	public void setPass(String mPass) {
		this.mPass = mPass;
	}
	
	public String getDynamicCode() {
		return mDynamicCode;
	}

	public void setDynamicCode(String mDynamicCode) {
		this.mDynamicCode = mDynamicCode;
	}
	
	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		this.mToken = token;
	}

}
