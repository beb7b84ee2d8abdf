/*
 * Stand-in for UMeng's WeChat callback screen, which is not rebuilt: WeChat never calls back
 * here, so it only closes.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
