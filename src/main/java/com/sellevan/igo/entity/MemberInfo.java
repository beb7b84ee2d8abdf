/*
 * Caches UserInfo objects by user id, with a second table of when each id was last refreshed from
 * the server. getUserInfo returns a cached entry only while that time is under 60 old. Otherwise
 * it starts an asynchronous request and returns a fresh anonymous placeholder, so real data
 * appears only on a later call.
 */
package com.sellevan.igo.entity;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.DateTimeUtils;
import com.sellevan.common.NetUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.utils.MemberUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class MemberInfo {
	private Hashtable<String, UserInfo> S_DATA=new Hashtable<String, UserInfo>();
	/**
	 * Written only by the server callback, so an id filled in by add() alone counts as stale.
	 */
	private Hashtable<String, Long> S_DATA_TIME=new Hashtable<String, Long>();
	
	public void add(String usid, String nickname, String faceUrl) {
		try{
			if(!S_DATA.containsKey(usid)){
				S_DATA.put(usid, new UserInfo());
			}
			UserInfo user=S_DATA.get(usid);
			if(user!=null){
				user.setId(usid);
				user.setNickName(nickname);
				user.setFaceUrl(faceUrl);
			}
		}catch(Exception e){}
	}
	
	public void remove(String usid) {
		try{
			if(S_DATA.containsKey(usid)) {
				S_DATA.remove(usid);
			}
		}catch(Exception e){}
	}
	
	public UserInfo getUserInfo(String usid) {
		try{
			if(S_DATA.containsKey(usid)) {
				if(S_DATA_TIME.containsKey(usid)) {
					long stime=S_DATA_TIME.get(usid);
					// 缓存60秒内有效
					long ntime=DateTimeUtils.getTimestamp10(new Date());
					// Stamped at 1000 and asked at 1059 gives 59, so the cache is returned; at
					// 1060 a fetch starts instead.
					if(ntime-stime<60) {
						return S_DATA.get(usid);
					}
				}
				getUserInfoFromServer(usid);
			}else {
				getUserInfoFromServer(usid);
			}
		}catch(Exception e){}
		
		// Also reached after any swallowed exception, such as a null usid, which Hashtable
		// rejects.
		UserInfo user=new UserInfo();
		user.setId(usid);
		user.setNickName(IgoApp.getResString(R.string.text_anonymous_name));
		user.setFaceUrl("http://face.sample-host.example/default_logo.png");
		
		return user;
	}
	
	private void getUserInfoFromServer(String usid) {
		Map<String, String> params=new HashMap<String, String>();
		params.put("user", usid);
		
		HttpUtils.getJSONObject(IgoApp.getContext(), AppUrls.getUserInfoUrl(), params, new HttpUtils.HttpJSONObjectCallback() {
			
			@Override
			public void onSucceeded(JSONObject result) {
				try{
					JSONObject userInfo=result.getJSONObject("data");
					if(userInfo!=null) {
						String userId=userInfo.getString("id");
						MemberUtils.addMember(userId, userInfo.getString("nickname"), userInfo.getString("face"));
						
						// Keyed by the id in the reply, not the requested usid.
						S_DATA_TIME.put(userId, DateTimeUtils.getTimestamp10(new Date()));
					}
				}catch(Exception e){}
			}
			
			@Override
			public void onNetworkDisconnected(NetUtils.NetState state) {}
			
			@Override
			public void onFailed(String code, String msg) {}
		});
	}
}
