/*
 * Runs Xiaomi OAuth login. init builds the shared XiaomiOAuthorize configuration and must run
 * before requestAccessToken, which uses sAuth directly. requestAccessToken starts the token flow
 * plus an AsyncTask that waits on the future off the UI thread, then fetches the profile and hands
 * user id, nick, icon and token to LoginUtils. Only one wait task is kept; a new request or
 * cancelWait cancels the previous task, whose onCancelled reports failure to its own callback.
 */
package com.sellevan.igo.xiaomi;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.utils.LoginUtils;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

public class XiaomiAccount {

    // Xiaomi open platform app id (placeholder)
    private static final long XIAOMI_APP_ID = 0L;

    /**
     * Pending token request, replaced on each requestAccessToken and read by the wait task's
     * background thread.
     */
    private static XiaomiOAuthFuture<XiaomiOAuthResults> sFuture = null;
    private static XiaomiOAuthorize sAuth = null;

    private static WaitFutureResultTask mWaitTask = null;

    public static void init() {
        sAuth = new XiaomiOAuthorize()
                .setAppId(XIAOMI_APP_ID)
                .setRedirectUrl("http://api.example/auth/mi_callback")
                .setScope(new int[]{1, 3})
                .setKeepCookies(true)
                .setCustomizedAuthorizeActivityClass(XiaomiCustomizedAuthorizedActivity.class);
    }

    public static void requestAccessToken(Activity activity, LoginUtils.LoginCallback callback) {

        // Cancelling fires the old task's onCancelled, so the earlier caller's callback gets a
        // "-9999" failure before the new flow starts.
        if (mWaitTask != null && !mWaitTask.isCancelled()) {
            try {
                mWaitTask.cancel(true);
            } catch (Exception e) {
            } finally {
                mWaitTask = null;
            }
        }


        // Launches the authorize screen, which init set to XiaomiCustomizedAuthorizedActivity.
        sFuture = sAuth.startGetAccessToken(activity);

        mWaitTask = new WaitFutureResultTask(callback);
        mWaitTask.execute();
    }

    public static void cancelWait() {
        if (mWaitTask != null && !mWaitTask.isCancelled()) {
            try {
                mWaitTask.cancel(true);
            } catch (Exception e) {
            } finally {
                mWaitTask = null;
            }
        }
    }

    private static class WaitFutureResultTask extends AsyncTask {
        private LoginUtils.LoginCallback mCallback;
        private XiaomiOAuthFuture<String> mAccountFuture;

        public WaitFutureResultTask(LoginUtils.LoginCallback callback) {
            mCallback = callback;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            Object result;
            try {
                Log.e("wxm", "WaitFutureResultTask doInBackground....");
                result = sFuture.getResult();
                Log.e("wxm", "WaitFutureResultTask doInBackground end");
            } catch (Exception e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result ends the flow with no callback at all.
            if (result == null) {
                return;
            }

            if (result instanceof XiaomiOAuthResults) {
                XiaomiOAuthResults accessResult = (XiaomiOAuthResults) result;
                getXiaomiAccountInfo(accessResult);
            } else if (result instanceof Exception) {
                if (mCallback != null) {
                    Exception e = (Exception) result;
                    // The exception's hash code serves as the failure code.
                    mCallback.onFailed("" + e.hashCode(), e.getMessage());
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mCallback != null) {
                // Uses the same fixed "-9999" code as the profile-failure branch below.
                mCallback.onFailed("-9999", "取消登录");
            }
        }

        /**
         * Runs on the UI thread, because it is called from onPostExecute. It calls /user/profile
         * with the token, mac key and algorithm, and success requires "result" equal to "ok" plus
         * "data" holding userId, miliaoNick and miliaoIcon_320.
         */
        private void getXiaomiAccountInfo(XiaomiOAuthResults accessResult) {
            final String token = accessResult.getAccessToken();
            final String macKey = accessResult.getMacKey();
            final String macAlg = accessResult.getMacAlgorithm();

            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    mAccountFuture = (new XiaomiOAuthorize())
                            .callOpenApi(IgoApp.getContext(),
                                    XIAOMI_APP_ID,
                                    "/user/profile",
                                    token, macKey, macAlg);
                }
            });

            try {
                // This runs on the UI thread, where UIThread.run executes the runnable at once, so
                // mAccountFuture is already assigned here (it stays null if no activity exists).
                // The fixed 3-second sleep is not needed for that; it only blocks the UI thread.
                Thread.sleep(3000);
                // Any exception from here on, such as a missing "data" object, ends in onFailed
                // through the catch below.
                JSONObject json = JSONObject.parseObject(mAccountFuture.getResult());
                if ("ok".equals(json.getString("result"))) {
                    JSONObject data = json.getJSONObject("data");
                    String userId = data.getString("userId");
                    String nick = data.getString("miliaoNick");
                    String icon = data.getString("miliaoIcon_320");
                    LoginUtils.xiaomiLoginCompleted(userId, nick, icon, token, mCallback);
                } else {
                    if (mCallback != null) {
                        mCallback.onFailed("-9999", "获取第三方用户信息失败，请重试");
                    }
                }
            } catch (Exception e) {
                if (mCallback != null) {
                    mCallback.onFailed("" + e.hashCode(), e.getMessage());
                }
            }
        }
    }
}
