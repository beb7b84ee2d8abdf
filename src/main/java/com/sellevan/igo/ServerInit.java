/*
 * Performs the server handshake. It fetches the init URL and copies the returned session id, RSA
 * exponent and modulus, self-image flag, redpacket code and ad-market list into the shared system
 * info and the stored config. The caller's ServerInitCallback hears success, a failure code with
 * its description, or the current network state on disconnect. When system info already reports
 * inited, the callback succeeds at once and no request is made.
 */
package com.sellevan.igo;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.NetUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.utils.ConfigUtils;

public class ServerInit {
    public interface ServerInitCallback {
        void onSucceed();

        void onFailed(String code, String description);

        void onNetworkDisconnected(NetUtils.NetState currentNetState);
    }

    /**
     * Guards the inited check and the start of the request; the request itself completes
     * asynchronously outside the lock.
     */
    private static Object sInitLock = new Object();

    public static void connect(final ServerInitCallback callback) {
        //已初始化过，直接返回
        if (!IgoApp.getInstance().getSystemInfo().isInited()) {
            synchronized (sInitLock) {
                //双重判断
                if (!IgoApp.getInstance().getSystemInfo().isInited()) {
                    HttpUtils.getJSONObject(IgoApp.getContext(), AppUrls.getInitUrl(), new HttpUtils.HttpJSONObjectCallback() {
                        @Override
                        public void onSucceeded(JSONObject result) {
                            try {
                                // Every field comes from the "data" object. A missing object, a
                                // parse error or a bad key format throws into the catch below and
                                // is reported as c_runtime_err.
                                JSONObject initObj = result.getJSONObject("data");
                                IgoApp.getInstance().getSystemInfo().setSessionId(initObj.getString("sid"));

                                // The decoded rsa_key text is split on '#' into exponent and
                                // modulus; for example "abc#def" gives exponent "abc" and modulus
                                // "def". Text without a '#' makes keys[1] throw, and that lands in
                                // the catch.
                                byte[] rsaKeys = Base64.decode(initObj.getString("rsa_key"), Base64.DEFAULT);
                                String keys[] = new String(rsaKeys).split("#");
                                IgoApp.getInstance().getSystemInfo().setRsaExponent(keys[0]);
                                IgoApp.getInstance().getSystemInfo().setRsaModulus(keys[1]);

                                String useSelfImage = initObj.getString("useSelfImage");
                                // The match ignores case, so "TRUE" also sets the flag. Any other
                                // value, including null, leaves the flag as it was; it is never
                                // set back to false here.
                                if ("true".equalsIgnoreCase(useSelfImage)) {
                                    IgoApp.getInstance().getSystemInfo().setUseSelfImage(true);
                                }

                                String alipayRedpackCode = initObj.getString("alipayRedpacketCode");
                                // A null or empty code leaves any earlier code in place.
                                if (alipayRedpackCode != null && !TextUtils.isEmpty(alipayRedpackCode)) {
                                    IgoApp.getInstance().getSystemInfo().setAlipayRedpacketCode(alipayRedpackCode);
                                }

                                String allowLoadAdMarkets = initObj.getString("showADMarkets");
                                if (allowLoadAdMarkets != null) {
                                    // Saved to persistent config under the key "showAdMarkets",
                                    // whose spelling differs from the response field
                                    // "showADMarkets".
                                    ConfigUtils.setProperty("showAdMarkets", allowLoadAdMarkets);
                                }

                                if (callback != null) {
                                    callback.onSucceed();
                                }
                            } catch (Exception e) {
                                if (callback != null) {
                                    // The exception message, which may be null, is passed on as
                                    // the description.
                                    callback.onFailed("c_runtime_err", e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailed(String code, String description) {
                            if (callback != null) {
                                callback.onFailed(code, description);
                            }
                        }

                        @Override
                        public void onNetworkDisconnected(NetUtils.NetState currentNetState) {
                            if (callback != null) {
                                callback.onNetworkDisconnected(currentNetState);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onSucceed();
                    }
                }
            }
        } else {
            if (callback != null) {
                callback.onSucceed();
            }
        }
    }
}
