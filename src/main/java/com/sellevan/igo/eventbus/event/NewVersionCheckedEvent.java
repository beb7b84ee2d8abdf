/*
 * Result of a version check: whether a newer version exists, plus its code, name, file URL, file
 * type and description, which are set after construction.
 */
package com.sellevan.igo.eventbus.event;

/** 
 * @class 检查新版本应用成功
 * */
public class NewVersionCheckedEvent {
	private int mVerCode;
	/**
	 * Defaults to true, so the no-argument constructor reports a new version. Only the boolean
	 * constructor can make it false, since there is no setter.
	 */
	private boolean mHasNewVersion=true;
	private String mVerName;
	private String mFileUrl;
	private String mFileType;
	private String mDesc;
	
	public NewVersionCheckedEvent() {}
	
	public NewVersionCheckedEvent(boolean hasNewVersion) {
		mHasNewVersion=hasNewVersion;
	}
	
	public int getVersionCode() {
		return mVerCode;
	}
	public void setVersionCode(int versionCode) {
		this.mVerCode = versionCode;
	}
	public boolean hasNewVersion() {
		return mHasNewVersion;
	}
	public String getVersionName() {
		return mVerName;
	}
	public void setVersionName(String versionName) {
		this.mVerName = versionName;
	}
	public String getFileUrl() {
		return mFileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.mFileUrl = fileUrl;
	}
	public String getFileType() {
		return mFileType;
	}
	public void setFileType(String fileType) {
		this.mFileType = fileType;
	}
	public String getDesc() {
		return mDesc;
	}
	public void setDesc(String desc) {
		this.mDesc = desc;
	}
	
}
