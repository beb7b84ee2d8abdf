/*
 * Signs a user in with an account and password, a dynamic code, or a QQ, Weibo or Xiaomi account,
 * and replays a stored login at startup. Each login first calls ServerInit.connect, then
 * RSA-encrypts the identity with the exponent and modulus held in the app's system info and posts
 * a form; the "data" object of a good reply goes to loginSucceed. loginSucceed updates the shared
 * UserInfo, saves it, starts the server syncs, writes encrypted credentials to the config and
 * posts a LoginSuccEvent. Most failures reset to anonymous data before the LoginCallback hears of
 * them, and a "require_rsa_key" error clears the session id and repeats the same login on a new
 * thread. autoLogin reads the stored credentials back and picks one of these paths.
 */
package com.sellevan.igo.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.NetRSAUtils;
import com.sellevan.common.NetUtils.NetState;
import com.sellevan.common.StringUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.ServerInit.ServerInitCallback;
import com.sellevan.igo.activity.LoginActivity;
import com.sellevan.igo.entity.UserInfo;
import com.sellevan.igo.eventbus.event.LoginSuccEvent;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.umeng.statis.UMengStatis;
import com.sellevan.igo.xiaomi.XiaomiAccount;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 登录工具类
 */
public class LoginUtils
{
	/**
	 * Written by autoLogin only after its server connect succeeds, and read by autoLoginCallback
	 * when a replayed login fails; being static, the value from the latest autoLogin call applies
	 * to every pending replay.
	 */
	private static boolean			mOpenLoginActivityIfNeed	= false;
	/**
	 * Shared callback for every login started by autoLogin. Success needs no work here because
	 * loginSucceed has already stored the user and posted the event before onSucceed is called.
	 */
	private static LoginCallback	autoLoginCallback			= new LoginCallback()
																{
																	@Override
																	public void onSucceed()
																	{

																	}

																	@Override
																	public void onFailed(String errorCode, String errorMessage)
																	{
																		// When the flag is false, a failed replay leaves the
																		// user on anonymous data, which the failure path set
																		// up before calling back.
																		if (mOpenLoginActivityIfNeed)
																		{
																			ActivityStack.switchActivity(LoginActivity.class, false);
																		}
																	}

																	@Override
																	public void onNetworkDisconnected(NetState disconnectedState)
																	{

																	}
																};

	/**
	 * 用户名、密码登录
	 * 
	 * @param user
	 *            用户名（邮箱、手机）
	 * @param pass
	 *            密码
	 * @param callback
	 *            回调
	 */
	public static void loginByUserPass(final String user, final String pass, final LoginCallback callback)
	{
		// The session id and RSA exponent and modulus are read only inside onSucceed, after
		// ServerInit.connect has reported success.
		ServerInit.connect(new ServerInitCallback()
		{
			@Override
			public void onSucceed()
			{
				// Both the account name and the password are encrypted with the same public
				// exponent and modulus before being sent.
				String realUserName = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo().getRsaExponent(), IgoApp
						.getInstance().getSystemInfo().getRsaModulus(), user);
				String realPass = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo().getRsaExponent(), IgoApp
						.getInstance().getSystemInfo().getRsaModulus(), pass);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("sid", IgoApp.getInstance().getSystemInfo().getSessionId());
				param.put("user", realUserName);
				param.put("pass", realPass);

				// The reply's "data" object carries the user record that loginSucceed copies into
				// UserInfo.
				HttpUtils.postForm(IgoApp.getContext(), AppUrls.getLoginUrl(), param, new HttpUtils.HttpJSONObjectCallback()
				{
					@Override
					public void onSucceeded(JSONObject body)
					{
						try
						{
							// The plain password goes to loginSucceed with an empty dcode and
							// every platform flag false, so it is stored encrypted under "pass"
							// for autoLogin to replay and the event is marked as a password login.
							loginSucceed(body.getJSONObject("data"), pass, "", false, false, false, false, false, "");

							if (callback != null)
							{
								callback.onSucceed();
							}
						}
						catch (Exception e)
						{
							// An exception from reading the reply or from loginSucceed resets to
							// anonymous data and is reported as "c_runtime_err" with the
							// exception's message.
							initAnonymousData();

							if (callback != null)
							{
								callback.onFailed("c_runtime_err", e.getMessage());
							}
						}
					}

					@Override
					public void onFailed(String errCode, String errMsg)
					{
						// On "require_rsa_key" the session id is cleared and the whole login,
						// including ServerInit.connect, runs again on a new thread with the same
						// arguments and callback.
						if ("require_rsa_key".equals(errCode))
						{
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									IgoApp.getInstance().getSystemInfo().setSessionId(null);
									loginByUserPass(user, pass, callback);
								}
							}).start();
						}
						else
						{
							// Any other server error drops back to anonymous data before the
							// caller sees the code and message.
							initAnonymousData();

							if (callback != null)
							{
								callback.onFailed(errCode, errMsg);
							}
						}
					}

					@Override
					public void onNetworkDisconnected(NetState disconnectedState)
					{
						// A lost network is only forwarded; unlike the other failures it does not
						// reset the user data.
						if (callback != null)
						{
							callback.onNetworkDisconnected(disconnectedState);
						}
					}
				});
			}

			@Override
			public void onFailed(String errCode, String errMsg)
			{
				// When the server connect itself fails, no login request is sent.
				initAnonymousData();

				if (callback != null)
				{
					callback.onFailed(errCode, errMsg);
				}
			}

			@Override
			public void onNetworkDisconnected(NetState disconnectedState)
			{
				if (callback != null)
				{
					callback.onNetworkDisconnected(disconnectedState);
				}
			}
		});
	}

	/**
	 * 动态密码登录
	 * 
	 * @param user
	 *            用户名（手机）
	 * @param dcode
	 *            动态密码
	 * @param fromMob
	 *            是否是从短信验证获取
	 * @param callback
	 *            回调
	 */
	public static void loginByDynamicCode(final String user, final String dcode, final boolean fromMob, final LoginCallback callback)
	{
		// Only the mobile number is RSA-encrypted here; the dynamic code is sent as given, and no
		// "sid" field is added.
		ServerInit.connect(new ServerInitCallback()
		{
			@Override
			public void onSucceed()
			{
				String realUserName = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo().getRsaExponent(), IgoApp
						.getInstance().getSystemInfo().getRsaModulus(), user);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("dcode", dcode);
				param.put("mobile", realUserName);
				// The "frommob" field is present only when true; for false it is left out rather
				// than sent as false.
				if (fromMob)
				{
					param.put("frommob", true);
				}

				HttpUtils.postForm(IgoApp.getContext(), AppUrls.getDynamicSiginUrl(), param, new HttpUtils.HttpJSONObjectCallback()
				{
					@Override
					public void onSucceeded(JSONObject body)
					{
						try
						{
							// The code goes in the dcode slot with an empty password, so
							// loginSucceed stores it under "dcode" and marks the event as a
							// dynamic-code login.
							loginSucceed(body.getJSONObject("data"), "", dcode, false, false, false, false, false, "");

							if (callback != null)
							{
								callback.onSucceed();
							}
						}
						catch (Exception e)
						{
							initAnonymousData();

							if (callback != null)
							{
								callback.onFailed("c_runtime_err", e.getMessage());
							}
						}
					}

					@Override
					public void onFailed(String errCode, String errMsg)
					{
						// Same retry as the password login: clear the session id and run this
						// method again on a new thread.
						if ("require_rsa_key".equals(errCode))
						{
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									IgoApp.getInstance().getSystemInfo().setSessionId(null);
									loginByDynamicCode(user, dcode, fromMob, callback);
								}
							}).start();
						}
						else
						{
							initAnonymousData();

							if (callback != null)
							{
								callback.onFailed(errCode, errMsg);
							}
						}
					}

					@Override
					public void onNetworkDisconnected(NetState disconnectedState)
					{
						if (callback != null)
						{
							callback.onNetworkDisconnected(disconnectedState);
						}
					}
				});
			}

			@Override
			public void onFailed(String errCode, String errMsg)
			{
				initAnonymousData();

				if (callback != null)
				{
					callback.onFailed(errCode, errMsg);
				}
			}

			@Override
			public void onNetworkDisconnected(NetState disconnectedState)
			{
				if (callback != null)
				{
					callback.onNetworkDisconnected(disconnectedState);
				}
			}
		});
	}

	/**
	 * 若内存中用户数据为空，则尝试从配置文件中独取授权数据自动登录
	 */
	public static void autoLoginIfNeed()
	{
		// Only acts when no one is logged in, and only hands over to autoLogin when a stored user
		// name and at least one credential are present; otherwise it does nothing, not even the
		// anonymous reset.
		UserInfo user = IgoApp.getInstance().getUserInfo();
		if (!user.isLogined())
		{
			IgoApp.getContext();
			String encryptLoginUserName = IgoApp.getInstance().getConfigInfo().getProperty("user", null);
			String userName = StringUtils.decrypt(encryptLoginUserName);
			if (!TextUtils.isEmpty(userName))
			{
				// 尝试自动登录

				String encryptLoginPass = IgoApp.getInstance().getConfigInfo().getProperty("pass", null);
				String pass = StringUtils.decrypt(encryptLoginPass);
				// Checks run in the same order as in autoLogin: password, then dynamic code, then
				// platform. Each found case calls autoLogin(false), so no login screen is opened
				// from here.
				if (!TextUtils.isEmpty(pass))
				{
					// 用户名、密码自动登录
					autoLogin(false);
				}
				else
				{
					String encryptLoginDynamicCode = IgoApp.getInstance().getConfigInfo()
							.getProperty("dcode", null);
					String loginDynamicCode = StringUtils.decrypt(encryptLoginDynamicCode);
					if (!TextUtils.isEmpty(loginDynamicCode))
					{
						// 动态密码自动登录
						autoLogin(false);
					}
					else
					{
						String encryptLoginPlatform = IgoApp.getInstance().getConfigInfo()
								.getProperty("platform", null);
						String platformName = StringUtils.decrypt(encryptLoginPlatform);
						// Any non-empty platform name passes this check, but autoLogin acts only
						// on "qq", "weibo" and "xiaomi"; a stored "baidu" or "weixin" passes here
						// and then leads to no login.
						if (!TextUtils.isEmpty(platformName))
						{
							// 第三方开放平台移动端自动登录
							autoLogin(false);
						}
					}
				}
			}
		}
	}

	/**
	 * 从配置文件中独取授权数据自动登录
	 */
	public static void autoLogin(final boolean openLoginActivityIfNeed)
	{
		// IgoServerInitCallback handles failures of the server connect, after the override below
		// has reset to anonymous data.
		ServerInit.connect(new IgoServerInitCallback(false)
		{
			@Override
			public void onSucceed()
			{
				// Set here, before any replay starts, so autoLoginCallback sees the value of this
				// call.
				mOpenLoginActivityIfNeed = openLoginActivityIfNeed;
				IgoApp.getContext();

				// 最后登录的用户名
				String encryptLoginUserName = IgoApp.getInstance().getConfigInfo().getProperty("user", null);
				// For account logins loginSucceed stores the mobile or email here; for platform
				// logins it stores the server user id.
				final String userName = StringUtils.decrypt(encryptLoginUserName);
				if (!TextUtils.isEmpty(userName))
				{
					String encryptLoginPass = IgoApp.getInstance().getConfigInfo().getProperty("pass", null);
					final String pass = StringUtils.decrypt(encryptLoginPass);
					// A stored password wins over a stored dynamic code, which wins over platform
					// data; loginSucceed leaves only one of these non-empty.
					if (!TextUtils.isEmpty(pass))
					{
						// 用户名、密码自动登录
						loginByUserPass(userName, pass, autoLoginCallback);
					}
					else
					{
						String encryptLoginDynamicCode = IgoApp.getInstance().getConfigInfo()
								.getProperty("dcode", null);
						final String loginDynamicCode = StringUtils.decrypt(encryptLoginDynamicCode);
						if (!TextUtils.isEmpty(loginDynamicCode))
						{
							// 动态密码自动登录
							loginByDynamicCode(userName, loginDynamicCode, false, autoLoginCallback);
						}
						else
						{
							String encryptLoginPlatform = IgoApp.getInstance().getConfigInfo()
									.getProperty("platform", null);
							String platformName = StringUtils.decrypt(encryptLoginPlatform);
							// Platform names other than the three handled below lead to no login
							// and no anonymous reset.
							if ("qq".equals(platformName))
							{
								// 没有可用的前台页面时，不检查授权状态
								Activity foregroundActivity = ActivityStack.getForgroundActivity();
								// No live foreground activity means the check is skipped and
								// bNeedReAuth is false; otherwise it is true when UMShareAPI
								// reports QQ as not authorized, e.g. a finishing foreground
								// activity still gives false and the stored token is replayed.
								boolean bNeedReAuth = (foregroundActivity == null || foregroundActivity.isFinishing()) ? false : !UMShareAPI
										.get(IgoApp.getContext()).isAuthorize(foregroundActivity, SHARE_MEDIA.QQ);

								if (!bNeedReAuth)
								{
									String encryptPlatformId = IgoApp.getInstance().getConfigInfo()
											.getProperty("platformId", null);
									String platformId = StringUtils.decrypt(encryptPlatformId);
									// The stored "user" is the server id from the last platform
									// login, so the stored platform data is replayed only when
									// that id equals the MD5 of the stored platformId.
									if (userName.equals(StringUtils.md5(platformId)))
									{
										String encryptPlatformToken = IgoApp.getInstance().getConfigInfo()
												.getProperty("platformToken", null);
										String platformToken = StringUtils.decrypt(encryptPlatformToken);
										Map<String, String> data = new HashMap<String, String>();
										data.put("uid", platformId);
										data.put("accessToken", platformToken);
										// The rebuilt map has only "uid" and "accessToken", so
										// qqLoginCompleted sends gender 0 (no "gender" key) and
										// null nickname and face.
										qqLoginCompleted(data, autoLoginCallback);
									}
									else if (openLoginActivityIfNeed)
									{
										// On a mismatch without the flag nothing more happens
										// here: no login and no anonymous reset.
										ActivityStack.switchActivity(LoginActivity.class, false);
									}
								}
								else if (openLoginActivityIfNeed)
								{
									ActivityStack.switchActivity(LoginActivity.class, false);
								}
								else
								{
									// Authorization is needed but no login screen was requested,
									// so the app continues as anonymous.
									initAnonymousData();
								}
							}
							else if ("weibo".equals(platformName))
							{
								// 没有可用的前台页面时，不检查授权状态
								Activity foregroundActivity = ActivityStack.getForgroundActivity();
								// Same rule as for QQ, checked against the Sina platform.
								boolean bNeedReAuth = (foregroundActivity == null || foregroundActivity.isFinishing()) ? false : !UMShareAPI
										.get(IgoApp.getContext()).isAuthorize(foregroundActivity, SHARE_MEDIA.SINA);

								if (!bNeedReAuth)
								{
									String encryptPlatformId = IgoApp.getInstance().getConfigInfo()
											.getProperty("platformId", null);
									String platformId = StringUtils.decrypt(encryptPlatformId);
									// Same id check as the QQ branch: the stored user id must
									// equal the MD5 of the stored platformId.
									if (userName.equals(StringUtils.md5(platformId)))
									{
										String encryptPlatformToken = IgoApp.getInstance().getConfigInfo()
												.getProperty("platformToken", null);
										String platformToken = StringUtils.decrypt(encryptPlatformToken);
										Map<String, String> data = new HashMap<String, String>();
										data.put("uid", platformId);
										data.put("accessToken", platformToken);
										// Only uid and token are replayed; gender falls to 0 and
										// the other profile fields are null.
										weiboLoginCompleted(data, autoLoginCallback);
									}
									else if (openLoginActivityIfNeed)
									{
										ActivityStack.switchActivity(LoginActivity.class, false);
									}
								}
								else if (openLoginActivityIfNeed)
								{
									ActivityStack.switchActivity(LoginActivity.class, false);
								}
								else
								{
									initAnonymousData();
								}
							}
							else if ("xiaomi".equals(platformName))
							{
								// Xiaomi skips the UMShareAPI authorization check and goes
								// straight to the id comparison.
								String encryptPlatformId = IgoApp.getInstance().getConfigInfo()
										.getProperty("platformId", null);
								String platformId = StringUtils.decrypt(encryptPlatformId);
								if (userName.equals(StringUtils.md5(platformId)))
								{
									String encryptPlatformToken = IgoApp.getInstance().getConfigInfo()
											.getProperty("platformToken", null);
									String platformToken = StringUtils.decrypt(encryptPlatformToken);
									// The platform id also serves as the nickname, and the face
									// URL is empty.
									xiaomiLoginCompleted(platformId, platformId, "", platformToken, autoLoginCallback);
								}
								else if (openLoginActivityIfNeed)
								{
									ActivityStack.switchActivity(LoginActivity.class, false);
								}
								else
								{
									initAnonymousData();
								}
							}
						}
					}
				}
				else
				{
					// 把匿名用户的相关数据加载进来
					initAnonymousData();

					// Anonymous data is loaded first, then the login screen is opened only when
					// requested.
					if (openLoginActivityIfNeed)
					{
						ActivityStack.switchActivity(LoginActivity.class, false);
					}
				}
			}

			@Override
			public void onFailed(String errCode, String errMsg)
			{
				// Reset first, then let IgoServerInitCallback handle the error.
				initAnonymousData();
				super.onFailed(errCode, errMsg);
			}
		});
	}

	/**
	 * 同步【喜欢】数据
	 */
	private static void syncLikeData()
	{
		UserInfo user = IgoApp.getInstance().getUserInfo();
		String likeSyncTime = user.getLikeSyncTime();
		// An empty sync time becomes the fixed start "1970-01-01 00:00:00", so the first sync
		// starts from the earliest time; the same rule is used by the other sync helpers below.
		likeSyncTime = TextUtils.isEmpty(likeSyncTime) ? "1970-01-01 00:00:00" : likeSyncTime;
		// Uses whatever user id UserInfo holds at this moment, so the caller must update the user
		// before syncing.
		LikeUtils.syncFromServer(user.getId(), likeSyncTime);
	}

	/**
	 * 同步【评论点赞】数据
	 */
	private static void syncCommentThumbupData()
	{
		UserInfo user = IgoApp.getInstance().getUserInfo();
		String commentThumbSyncTime = user.getCommentThumbSyncTime();
		// Same default start time as the like sync, for comment thumb-ups.
		commentThumbSyncTime = TextUtils.isEmpty(commentThumbSyncTime) ? "1970-01-01 00:00:00" : commentThumbSyncTime;
		CommentThumbUtils.syncFromServer(user.getId(), commentThumbSyncTime);
	}

	/**
	 * 同步【日志】数据
	 */
	private static void syncFellingData()
	{
		UserInfo user = IgoApp.getInstance().getUserInfo();
		String fellingSyncTime = user.getFellingSyncTime();
		fellingSyncTime = TextUtils.isEmpty(fellingSyncTime) ? "1970-01-01 00:00:00" : fellingSyncTime;
		// Same default start time, for the user's log entries.
		FellingUtils.syncFromServer(user.getId(), fellingSyncTime);
	}

	/**
	 * Called on most failure paths: re-initializes and saves the current user through UserUtils,
	 * then runs the three syncs for that user. The accusation syncs run only after a real login.
	 */
	private static void initAnonymousData()
	{
		UserUtils.init();

		UserUtils.saveUser();

		// 把匿名用户的相关数据加载进来
		syncFellingData();
		syncLikeData();
		syncCommentThumbupData();
	}

	public static void weiboLogin(final LoginCallback weibologinCallback)
	{
		// Without a live foreground activity this returns at once and the callback is never
		// called.
		Activity foregroundActivity = ActivityStack.getForgroundActivity();
		if (foregroundActivity == null || foregroundActivity.isFinishing())
		{
			return;
		}
		UMShareAPI.get(IgoApp.getContext()).getPlatformInfo(foregroundActivity, SHARE_MEDIA.SINA, new UMAuthListener()
		{
			@Override
			public void onStart(SHARE_MEDIA platform)
			{
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data)
			{
				// The raw UMeng profile map is passed on; weiboLoginCompleted works out which keys
				// it uses.
				weiboLoginCompleted(data, weibologinCallback);
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t)
			{
				if (weibologinCallback != null)
				{
					// The error code is the UMeng action number turned into a string.
					weibologinCallback.onFailed("" + action, t.getMessage());
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action)
			{
				if (weibologinCallback != null)
				{
					// A cancel is reported as a failure with the action number as code.
					weibologinCallback.onFailed("" + action, "取消登录");
				}
			}
		});
	}

	/**
	 * Each field takes its first key and falls back to a second key only when the first is empty
	 * and the second is present, e.g. a map with no "uid" but "openid" = "abc" gives platformId
	 * "abc".
	 */
	private static void weiboLoginCompleted(Map<String, String> data, final LoginCallback callback)
	{
		if (data != null)
		{
			String uid = data.get("uid");
			if (TextUtils.isEmpty(uid) && data.containsKey("openid"))
			{
				uid = data.get("openid");
			}

			String genderStr = data.get("gender");
			String faceUrl = data.get("iconurl");
			if (TextUtils.isEmpty(faceUrl) && data.containsKey("profile_image_url"))
			{
				faceUrl = data.get("profile_image_url");
			}
			String nickName = data.get("name");
			if (TextUtils.isEmpty(nickName) && data.containsKey("screen_name"))
			{
				nickName = data.get("screen_name");
			}
			String accessToken = data.get("accessToken");
			if (TextUtils.isEmpty(accessToken) && data.containsKey("access_token"))
			{
				accessToken = data.get("access_token");
			}

			String description = data.get("description");

			final String platformId = uid;
			// Gender is 1 only for the exact text "男"; anything else, including null, gives 0.
			final int gender = "男".equals(genderStr) ? 1 : 0;
			final String userFace = faceUrl;
			final String userName = nickName;
			final String userToken = accessToken;
			final String desc = description;

			ServerInit.connect(new ServerInitCallback()
			{
				@Override
				public void onSucceed()
				{
					// The login name is the MD5 of the platform id, RSA-encrypted; the plain
					// platform id is sent alongside it.
					String realUserName = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo().getRsaExponent(), IgoApp
							.getInstance().getSystemInfo().getRsaModulus(), StringUtils.md5(platformId));
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("user", realUserName);
					param.put("platformName", "weibo");
					param.put("platformId", platformId);
					param.put("platformToken", userToken);
					param.put("nickname", userName);
					param.put("gender", gender);
					param.put("faceUrl", userFace);
					// Only the Weibo login sends the profile description, as "creed".
					param.put("creed", desc);

					HttpUtils.postForm(IgoApp.getContext(), AppUrls.getLoginUrl(), param, new HttpUtils.HttpJSONObjectCallback()
					{
						@Override
						public void onSucceeded(JSONObject body)
						{
							try
							{
								// fromWeibo is set and the access token is passed on so
								// loginSucceed stores it as the platform token.
								loginSucceed(body.getJSONObject("data"), "", "", false, true, false, false, false, userToken);

								if (callback != null)
								{
									callback.onSucceed();
								}
							}
							catch (Exception e)
							{
								initAnonymousData();

								if (callback != null)
								{
									callback.onFailed("c_runtime_err", e.getMessage());
								}
							}
						}

						@Override
						public void onFailed(String errCode, String errMsg)
						{
							if ("require_rsa_key".equals(errCode))
							{
								new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										IgoApp.getInstance().getSystemInfo().setSessionId(null);
										// The retry reuses the original map, so the field
										// fallbacks are worked out again from the same data.
										weiboLoginCompleted(data, callback);
									}
								}).start();
							}
							else
							{
								initAnonymousData();

								if (callback != null)
								{
									callback.onFailed(errCode, errMsg);
								}
							}
						}

						@Override
						public void onNetworkDisconnected(NetState disconnectedState)
						{
							if (callback != null)
							{
								callback.onNetworkDisconnected(disconnectedState);
							}
						}
					});
				}

				@Override
				public void onFailed(String errCode, String errMsg)
				{
					initAnonymousData();

					if (callback != null)
					{
						callback.onFailed(errCode, errMsg);
					}
				}

				@Override
				public void onNetworkDisconnected(NetState disconnectedState)
				{
					if (callback != null)
					{
						callback.onNetworkDisconnected(disconnectedState);
					}
				}
			});
		}
		else
		{
			if (callback != null)
			{
				// A null profile map fails with "-9999" without contacting the server and without
				// resetting to anonymous data.
				callback.onFailed("-9999", "登录失败，获取用户信息异常");
			}
		}
	}

	public static void xiaomiLogin(LoginCallback callback)
	{
		// Like the other platform entry points, this returns without calling back when no live
		// foreground activity exists.
		Activity activity = ActivityStack.getForgroundActivity();
		if (activity == null || activity.isFinishing())
		{
			return;
		}
		XiaomiAccount.requestAccessToken(activity, callback);

	}

	/**
	 * Public entry for a Xiaomi login with profile fields already known; gender is always sent as
	 * 0 and no "creed" is sent.
	 */
	public static void xiaomiLoginCompleted(final String platformId, final String userName, final String userFace,
			final String userToken, final LoginCallback callback)
	{
		ServerInit.connect(new ServerInitCallback()
		{
			@Override
			public void onSucceed()
			{
				String realUserName = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo().getRsaExponent(), IgoApp
						.getInstance().getSystemInfo().getRsaModulus(), StringUtils.md5(platformId));
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("user", realUserName);
				param.put("platformName", "xiaomi");
				param.put("platformId", platformId);
				param.put("platformToken", userToken);
				param.put("nickname", userName);
				param.put("gender", 0);
				param.put("faceUrl", userFace);

				HttpUtils.postForm(IgoApp.getContext(), AppUrls.getLoginUrl(), param, new HttpUtils.HttpJSONObjectCallback()
				{
					@Override
					public void onSucceeded(JSONObject body)
					{
						try
						{
							// fromXiaomi is set so the config records "xiaomi" and the token for
							// later replay.
							loginSucceed(body.getJSONObject("data"), "", "", false, false, false, true, false, userToken);

							if (callback != null)
							{
								callback.onSucceed();
							}
						}
						catch (Exception e)
						{
							initAnonymousData();

							if (callback != null)
							{
								callback.onFailed("c_runtime_err", e.getMessage());
							}
						}
					}

					@Override
					public void onFailed(String errCode, String errMsg)
					{
						if ("require_rsa_key".equals(errCode))
						{
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									IgoApp.getInstance().getSystemInfo().setSessionId(null);
									// The retry passes the same four values and the same callback.
									xiaomiLoginCompleted(platformId, userName, userFace, userToken, callback);
								}
							}).start();
						}
						else
						{
							initAnonymousData();

							if (callback != null)
							{
								callback.onFailed(errCode, errMsg);
							}
						}
					}

					@Override
					public void onNetworkDisconnected(NetState disconnectedState)
					{
						if (callback != null)
						{
							callback.onNetworkDisconnected(disconnectedState);
						}
					}
				});
			}

			@Override
			public void onFailed(String errCode, String errMsg)
			{
				initAnonymousData();

				if (callback != null)
				{
					callback.onFailed(errCode, errMsg);
				}
			}

			@Override
			public void onNetworkDisconnected(NetState disconnectedState)
			{
				if (callback != null)
				{
					callback.onNetworkDisconnected(disconnectedState);
				}
			}
		});
	}

	public static void qqLogin(final LoginCallback loginCallback)
	{
		// Returns silently when there is no live foreground activity, as in weiboLogin.
		Activity foregroundActivity = ActivityStack.getForgroundActivity();
		if (foregroundActivity == null || foregroundActivity.isFinishing())
		{
			return;
		}
		UMShareAPI.get(IgoApp.getContext()).getPlatformInfo(foregroundActivity, SHARE_MEDIA.QQ, new UMAuthListener()
		{
			@Override
			public void onStart(SHARE_MEDIA platform)
			{
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data)
			{
				// The raw profile map is handed to qqLoginCompleted for key lookup.
				qqLoginCompleted(data, loginCallback);
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t)
			{
				if (loginCallback != null)
				{
					loginCallback.onFailed("" + action, t.getMessage());
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action)
			{
				if (loginCallback != null)
				{
					loginCallback.onFailed("" + action, "取消登录");
				}
			}
		});
	}

	/**
	 * Same field lookups and gender rule as the Weibo path, but the description is not read and no
	 * "creed" is sent.
	 */
	private static void qqLoginCompleted(Map<String, String> data, final LoginCallback callback)
	{
		if (data != null)
		{
			String uid = data.get("uid");
			if (TextUtils.isEmpty(uid) && data.containsKey("openid"))
			{
				uid = data.get("openid");
			}

			String genderStr = data.get("gender");
			String faceUrl = data.get("iconurl");
			if (TextUtils.isEmpty(faceUrl) && data.containsKey("profile_image_url"))
			{
				faceUrl = data.get("profile_image_url");
			}
			String nickName = data.get("name");
			if (TextUtils.isEmpty(nickName) && data.containsKey("screen_name"))
			{
				nickName = data.get("screen_name");
			}
			String accessToken = data.get("accessToken");
			if (TextUtils.isEmpty(accessToken) && data.containsKey("access_token"))
			{
				accessToken = data.get("access_token");
			}

			final String platformId = uid;
			final int gender = "男".equals(genderStr) ? 1 : 0;
			final String userFace = faceUrl;
			final String userName = nickName;
			final String userToken = accessToken;

			ServerInit.connect(new ServerInitCallback()
			{
				@Override
				public void onSucceed()
				{
					// As with Weibo, the login name is the RSA-encrypted MD5 of the platform id.
					String realUserName = NetRSAUtils.encrypt(IgoApp.getInstance().getSystemInfo().getRsaExponent(), IgoApp
							.getInstance().getSystemInfo().getRsaModulus(), StringUtils.md5(platformId));
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("user", realUserName);
					param.put("platformName", "qq");
					param.put("platformId", platformId);
					param.put("platformToken", userToken);
					param.put("nickname", userName);
					param.put("gender", gender);
					param.put("faceUrl", userFace);

					HttpUtils.postForm(IgoApp.getContext(), AppUrls.getLoginUrl(), param, new HttpUtils.HttpJSONObjectCallback()
					{
						@Override
						public void onSucceeded(JSONObject body)
						{
							try
							{
								// fromQQ is set so the config stores "qq" as the platform with
								// this token.
								loginSucceed(body.getJSONObject("data"), "", "", true, false, false, false, false, userToken);

								if (callback != null)
								{
									callback.onSucceed();
								}
							}
							catch (Exception e)
							{
								initAnonymousData();

								if (callback != null)
								{
									callback.onFailed("c_runtime_err", e.getMessage());
								}
							}
						}

						@Override
						public void onFailed(String errCode, String errMsg)
						{
							if ("require_rsa_key".equals(errCode))
							{
								new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										IgoApp.getInstance().getSystemInfo().setSessionId(null);
										// The retry re-reads the same profile map.
										qqLoginCompleted(data, callback);
									}
								}).start();
							}
							else
							{
								initAnonymousData();

								if (callback != null)
								{
									callback.onFailed(errCode, errMsg);
								}
							}
						}

						@Override
						public void onNetworkDisconnected(NetState disconnectedState)
						{
							if (callback != null)
							{
								callback.onNetworkDisconnected(disconnectedState);
							}
						}
					});
				}

				@Override
				public void onFailed(String errCode, String errMsg)
				{
					initAnonymousData();

					if (callback != null)
					{
						callback.onFailed(errCode, errMsg);
					}
				}

				@Override
				public void onNetworkDisconnected(NetState disconnectedState)
				{
					if (callback != null)
					{
						callback.onNetworkDisconnected(disconnectedState);
					}
				}
			});
		}
		else
		{
			if (callback != null)
			{
				// A null map fails with "-9999" without a server call.
				callback.onFailed("-9999", "登录失败，获取用户信息异常");
			}
		}
	}

	/**
	 * Synchronized on the class, so logins finishing on different threads, such as the retry
	 * threads, update the shared user one at a time. Nothing changes when userJson is null or its
	 * id equals the current user's id: no save, no config write and no event, yet the callers
	 * still report success.
	 */
	private synchronized static void loginSucceed(JSONObject userJson, String pass, String dcode, boolean fromQQ, boolean fromWeibo,
			boolean fromBaidu, boolean fromXiaomi, boolean fromWeixin, String token)
	{
		if (userJson != null)
		{
			IgoApp.getContext();
			UserInfo user = IgoApp.getInstance().getUserInfo();

			// A reply without "id" makes newUserId null and the equals call throws; the callers
			// catch that and report "c_runtime_err".
			String newUserId = userJson.getString("id");
			if (!newUserId.equals(user.getId()))
			{
				String newUserEmail = userJson.getString("email");
				String newUserMobile = userJson.getString("mobile");
				String newUserPlatform = userJson.getString("platform");
				String platformId = userJson.getString("platformId");

				// 更新成新的登录用户数据
				user.setId(newUserId);
				// Profile fields are copied from the reply's keys as they stand; a missing int key
				// becomes 0.
				user.setNickName(userJson.getString("nickname"));
				user.setGender(userJson.getIntValue("gender"));
				user.setBirthday(userJson.getDate("birthday"));
				user.setFaceUrl(userJson.getString("face"));
				user.setEmail(newUserEmail);
				user.setMobile(newUserMobile);
				user.setPlatform(newUserPlatform);
				user.setFllowNum(userJson.getIntValue("fllowNum"));
				user.setBenoticeNum(userJson.getIntValue("benoticeNum"));
				user.setIntegration(userJson.getIntValue("interation"));
				user.setState(userJson.getIntValue("state"));
				user.setCreed(userJson.getString("creed"));

				// The login state is set before UserUtils.init and saveUser run.
				user.setLoginState(true);

				UserUtils.init();

				UserUtils.saveUser();

				// 把登录的相关数据加载进来
				syncFellingData();
				// The syncs read the user id set just above, so they fetch the new user's data.
				syncLikeData();
				syncCommentThumbupData();

				String interestingAccusationSyncTime = user.getInterestingAccusationSyncTime();
				interestingAccusationSyncTime = TextUtils.isEmpty(interestingAccusationSyncTime) ? "1970-01-01 00:00:00"
						: interestingAccusationSyncTime;
				// The two accusation syncs run only here, after a real login, not for anonymous
				// data.
				InterestingAccusationUtils.syncFromServer(newUserId, interestingAccusationSyncTime);

				String commentAccusationSyncTime = user.getCommentAccusationSyncTime();

				commentAccusationSyncTime = TextUtils.isEmpty(commentAccusationSyncTime) ? "1970-01-01 00:00:00"
						: commentAccusationSyncTime;
				CommentAccusationUtils.syncFromServer(newUserId, commentAccusationSyncTime);

				// 将用户登录成功的数据保存到配置文件中
				if (!fromQQ && !fromWeibo && !fromBaidu && !fromXiaomi && !fromWeixin)
				{
					// For account logins the mobile number is preferred over the email; if both
					// are empty, "user" keeps its previous value.
					if (!TextUtils.isEmpty(newUserMobile))
					{
						ConfigUtils.setProperty("user", StringUtils.encrypt(newUserMobile));
					}
					else if (!TextUtils.isEmpty(newUserEmail))
					{
						ConfigUtils.setProperty("user", StringUtils.encrypt(newUserEmail));
					}

					// Both the password and the dynamic code are written; one of them is empty,
					// which is how autoLogin tells the two kinds of login apart.
					ConfigUtils.setProperty("pass", StringUtils.encrypt(pass));

					ConfigUtils.setProperty("dcode", StringUtils.encrypt(dcode));

					// The platform keys are overwritten with encrypted empty strings so no earlier
					// platform login can be replayed.
					ConfigUtils.setProperty("platform", StringUtils.encrypt(""));
					ConfigUtils.setProperty("platformId", StringUtils.encrypt(""));
					ConfigUtils.setProperty("platformToken", StringUtils.encrypt(""));
				}
				else
				{
					// Platform logins store the server user id as "user" and clear the password
					// and code, so autoLogin goes straight to the platform branch.
					ConfigUtils.setProperty("user", StringUtils.encrypt(newUserId));

					ConfigUtils.setProperty("pass", StringUtils.encrypt(""));

					ConfigUtils.setProperty("dcode", StringUtils.encrypt(""));

					// The first true flag wins in the order qq, weibo, baidu, xiaomi, weixin; each
					// caller in this class sets at most one.
					String platformName = "";
					if (fromQQ)
					{
						platformName = "qq";
					}
					else if (fromWeibo)
					{
						platformName = "weibo";
					}
					else if (fromBaidu)
					{
						platformName = "baidu";
					}
					else if (fromXiaomi)
					{
						platformName = "xiaomi";
					}
					else if (fromWeixin)
					{
						platformName = "weixin";
					}
					ConfigUtils.setProperty("platform", StringUtils.encrypt(platformName));
					ConfigUtils.setProperty("platformId", StringUtils.encrypt(platformId));
					ConfigUtils.setProperty("platformToken", StringUtils.encrypt(token));
				}

				// Login statistics are reported only for a changed user, as this whole block is.
				UMengStatis.login();

				// 发送登录成功事件
				if (!TextUtils.isEmpty(pass))
				{
					// The event kind follows the same priority: a non-empty password first, then a
					// non-empty dynamic code, else the platform flags are copied onto the event.
					LoginSuccEvent loginSuccEvent = new LoginSuccEvent(userJson);
					loginSuccEvent.setFromUserPass(true);
					loginSuccEvent.setPass(pass);
					EventBus.getDefault().post(loginSuccEvent);
				}
				else if (!TextUtils.isEmpty(dcode))
				{
					LoginSuccEvent loginSuccEvent = new LoginSuccEvent(userJson);
					loginSuccEvent.setFromDynamicCode(true);
					loginSuccEvent.setDynamicCode(dcode);
					EventBus.getDefault().post(loginSuccEvent);
				}
				else
				{
					LoginSuccEvent loginSuccEvent = new LoginSuccEvent(userJson);
					loginSuccEvent.setFromQQ(fromQQ);
					loginSuccEvent.setFromWeibo(fromWeibo);
					loginSuccEvent.setFromBaidu(fromBaidu);
					loginSuccEvent.setFromXiaomi(fromXiaomi);
					loginSuccEvent.setFromWeixin(fromWeixin);
					EventBus.getDefault().post(loginSuccEvent);
				}
			}
		}
	}

	/**
	 * Outcome of a login. onSucceed comes after loginSucceed has returned; onFailed carries a
	 * server code, "c_runtime_err", "-9999" or a UMeng action number; onNetworkDisconnected is
	 * forwarded without resetting the user.
	 */
	public static interface LoginCallback
	{
		void onSucceed();

		void onFailed(String errCode, String errMsg);

		void onNetworkDisconnected(NetState disconnectedState);
	}
}
