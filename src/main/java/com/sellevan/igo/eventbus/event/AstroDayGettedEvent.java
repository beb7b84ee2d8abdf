package com.sellevan.igo.eventbus.event;

/** 
 * 事件:本日运势数据获取成功
 * */
public class AstroDayGettedEvent {}
