/*
 * Carries no data; its type alone signals a completed theme switch.
 */
package com.sellevan.igo.eventbus.event;

/** 
 * @class 主题切换成功
 * */
public class ThemeSwitchEvent {
	
	public ThemeSwitchEvent() {}
	
}
