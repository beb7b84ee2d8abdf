/*
 * Carries only the id of the item whose state changed; it is fixed at construction and has no
 * setter.
 */
package com.sellevan.igo.eventbus.event;

/** 
 * @class 有趣状态值改变
 * */
public class InterestingStateChangedEvent {

	private long mInterestingId;
	
	public InterestingStateChangedEvent(long interestingId) {
		mInterestingId=interestingId;
	}
	
	public long getInterestingId() {
		return mInterestingId;
	}
	
}
