/*
 * Carries no data; its type alone signals a completed logout.
 */
package com.sellevan.igo.eventbus.event;

/** 
 * @class 退出成功
 * */
public class LogoutSuccEvent {
	
	public LogoutSuccEvent() {}
	
}
