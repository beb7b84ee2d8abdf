/*
 * Mutable holder for one user's profile, follow counts, third-party platform data, five sync-time
 * strings and a login flag, with plain getters and setters. Fields start at the defaults shown,
 * and reset() puts every field back to those same values, so a reset object matches a new one.
 * MemberInfo builds instances with the no-argument constructor and fills only the id, nickname and
 * face URL, so the rest keep their defaults.
 */
package com.sellevan.igo.entity;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

public class UserInfo {
	private String mId;// 用户ID
	private String mNickName;// 用户昵称
	/**
	 * The setter applies no range check; 0 is the starting value.
	 */
	private int mGender=0;// 性别
	/**
	 * The deprecated Date constructor takes years from 1900 and months from 0, so this is
	 * 1980-01-01.
	 */
	private Date mBirthday=new Date(80, 0, 1);// 出生日期
	private String mFaceUrl;// 头像地址
	private String mMobile;// 手机号
	private String mEmail;// 邮箱
	private int mFllowNum=0;// 关注人数
	private int mBenoticeNum=0;// 被关注人数
	private int mIntegration=0;// 积分
	private int mState=0;// 状态
	/**
	 * Starts as an empty string rather than null, unlike the other string fields, and reset keeps
	 * that difference.
	 */
	private String mCreed="";// 宣言
	private String mPass;
	private String mPlatform;// 第三方平台
	private String mPlatformToken;// 第三方平台用户Token
	/**
	 * The sync times are kept as strings, stay null until set, and reset clears them to null
	 * again.
	 */
	private String mLikeSyncTime=null;
	private String mFellingSyncTime=null;
	private String mCommentThumbSyncTime=null;
	private String mInterestingAccusationSyncTime=null;
	private String mCommentAccusationSyncTime=null;
	private boolean mLogined=false;
	
	public UserInfo() {}
	
	/**
	 * Mirrors the field initializers one by one. A new field needs a matching line here, or a
	 * reset object would keep the previous user's value.
	 */
	public void reset() {
		this.mId=null;
		this.mNickName=null;
		this.mGender=0;
		// Builds a new Date, so a Date handed out earlier by getBirthday is not reused as the
		// default.
		this.mBirthday=new Date(80, 0, 1);
		this.mFaceUrl=null;
		this.mMobile=null;
		this.mEmail=null;
		this.mFllowNum=0;
		this.mBenoticeNum=0;
		this.mIntegration=0;
		this.mState=0;
		this.mCreed="";
		this.mPass=null;
		this.mPlatform=null;
		this.mPlatformToken=null;
		this.mLikeSyncTime=null;
		this.mFellingSyncTime=null;
		this.mCommentThumbSyncTime=null;
		this.mInterestingAccusationSyncTime=null;
		this.mCommentAccusationSyncTime=null;
		
		this.mLogined=false;
	}
	
	public void loadFromJSON(JSONObject json) {}
	
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		this.mNickName = nickName;
	}

	public int getGender() {
		return mGender;
	}

	public void setGender(int gender) {
		this.mGender = gender;
	}

	/**
	 * Returns the stored Date itself; because Date is mutable, a caller changing it changes this
	 * user's birthday.
	 */
	public Date getBirthday() {
		return mBirthday;
	}

	/**
	 * Keeps the caller's Date object as given and accepts null.
	 */
	public void setBirthday(Date birthday) {
		this.mBirthday = birthday;
	}

	public String getFaceUrl() {
		return mFaceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.mFaceUrl = faceUrl;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public int getFllowNum() {
		return mFllowNum;
	}

	public void setFllowNum(int fllowNum) {
		this.mFllowNum = fllowNum;
	}

	public int getBenoticeNum() {
		return mBenoticeNum;
	}

	public void setBenoticeNum(int benoticeNum) {
		this.mBenoticeNum = benoticeNum;
	}

	public int getIntegration() {
		return mIntegration;
	}

	public void setIntegration(int integration) {
		this.mIntegration = integration;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public String getCreed() {
		return mCreed;
	}

	public void setCreed(String creed) {
		this.mCreed = creed;
	}
	
	public String getPass() {
		return mPass;
	}

	public void setPass(String pass) {
		this.mPass = pass;
	}
	
	public String getPlatform() {
		return mPlatform;
	}
	
	public void setPlatform(String platform) {
		mPlatform=platform;
	}
	
	public String getPlatformToken() {
		return mPlatformToken;
	}
	
	public void setPlatformToken(String platformToken) {
		mPlatformToken=platformToken;
	}

	public String getLikeSyncTime() {
		return mLikeSyncTime;
	}

	public void setLikeSyncTime(String likeSyncTime) {
		this.mLikeSyncTime = likeSyncTime;
	}

	public String getFellingSyncTime() {
		return mFellingSyncTime;
	}

	public void setFellingSyncTime(String fellingSyncTime) {
		this.mFellingSyncTime = fellingSyncTime;
	}
	
	public String getCommentThumbSyncTime() {
		return mCommentThumbSyncTime;
	}
	
	public void setCommentThumbSyncTime(String syncTime) {
		mCommentThumbSyncTime=syncTime;
	}
	
	public String getInterestingAccusationSyncTime() {
		return mInterestingAccusationSyncTime;
	}
	
	public void setInterestingAccusationSyncTime(String syncTime) {
		mInterestingAccusationSyncTime=syncTime;
	}
	
	public String getCommentAccusationSyncTime() {
		return mCommentAccusationSyncTime;
	}
	
	public void setCommentAccusationSyncTime(String syncTime) {
		mCommentAccusationSyncTime=syncTime;
	}

	public boolean isLogined() {
		return mLogined;
	}

	/**
	 * Besides reset(), this is the only code here that changes the flag read by isLogined().
	 */
	public void setLoginState(boolean isLogined) {
		mLogined = isLogined;
	}
	
}
