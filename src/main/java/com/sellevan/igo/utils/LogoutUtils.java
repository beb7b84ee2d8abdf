/*
 * Logs the user out. It revokes the QQ or Weibo authorization through UMShareAPI when a live
 * foreground activity exists, sends a logout request with the session id once a server connection
 * succeeds, and posts LogoutSuccEvent.
 */
package com.sellevan.igo.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.eventbus.event.LogoutSuccEvent;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class LogoutUtils {

	public static void logout() {
		Activity foregroundActivity = ActivityStack.getForgroundActivity();
		// Revocation needs a running activity; without one it is skipped, but the rest of logout
		// still runs.
		if (foregroundActivity != null && !foregroundActivity.isFinishing()) {
			String platform = IgoApp.getInstance().getUserInfo().getPlatform();
			if (!TextUtils.isEmpty(platform)) {
				if ("qq".equals(platform)) {
					UMShareAPI.get(IgoApp.getContext()).deleteOauth(foregroundActivity, SHARE_MEDIA.QQ, null);
				} else if ("weibo".equals(platform)) {
					UMShareAPI.get(IgoApp.getContext()).deleteOauth(foregroundActivity, SHARE_MEDIA.SINA, null);
				} else if ("xiaomi".equals(platform)) {
					
				}
			}
		}

		ServerInit.connect(new IgoServerInitCallback(false) {

			@Override
			public void onSucceed() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("sid", IgoApp.getInstance().getSystemInfo().getSessionId());
				// With a null callback, the response is ignored whether it succeeds or fails.
				HttpUtils.postForm(IgoApp.getContext(), AppUrls.getLogoutUrl(),
						params, (HttpUtils.HttpJSONObjectCallback) null);
			}
		});

		// Posted after connect returns, whatever the outcome of the logout request.
		EventBus.getDefault().post(new LogoutSuccEvent());
	}
}
