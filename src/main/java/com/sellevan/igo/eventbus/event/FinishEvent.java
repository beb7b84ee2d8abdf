/*
 * Event asking an Activity to close, either the whole app or the screen matching a request code,
 * optionally with a Bundle to hand back.
 */
package com.sellevan.igo.eventbus.event;

import android.os.Bundle;

/** 
 * @class 关闭Activity(用于Fragment关闭Activity,Fragment如果想要关闭Activity,可以发出此事件,Activity接收并做相应处理)
 * */
public class FinishEvent {
	private boolean mFinishAll;// 关闭应用
	private int mFinishActivityRequestCode;// 指定关闭某个界面
	private Bundle mData;// 携带的数据,一般用于返回给上一级的数据
	
	/**
	 * Starts with closing all off, request code 0 and no data, until the setters change them.
	 */
	public FinishEvent() {
		mFinishAll=false;
		mFinishActivityRequestCode=0;
		mData=null;
	}
	
	public boolean isFinishAll() {
		return mFinishAll;
	}
	public void setFinishAll(boolean finishAll) {
		this.mFinishAll = finishAll;
	}
	public int getFinishActivityRequestCode() {
		return mFinishActivityRequestCode;
	}
	public void setFinishActivityRequestCode(int finishActivityRequestCode) {
		this.mFinishActivityRequestCode = finishActivityRequestCode;
	}

	public void setData(Bundle data) {
		mData=data;
	}
	
	public Bundle getData() {
		return mData;
	}
	
}
