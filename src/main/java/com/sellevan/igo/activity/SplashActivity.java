/*
 * Runs the launch screen: onCreate starts an upgrade check and, one second later, auto-login and
 * message 0, which leads to permission checks on Android M and up, then either a splash ad or
 * moving on to MainActivity. Two flags gate leaving: mADCanJump for the ad and mNewVersionCanJump,
 * which is cleared while the upgrade dialog is up. next switches only when both allow, and the ad
 * callbacks, dialog buttons and onResume all call it. onPause disarms the ad flag, so a switch
 * requested in the background waits for onResume.
 */
package com.sellevan.igo.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellevan.common.ImageUtils;
import com.sellevan.common.PackageUtils;
import com.sellevan.common.UpgradeCheckThread;
import com.sellevan.common.UpgradeDownloadThread;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.eventbus.event.NewVersionCheckedEvent;
import com.sellevan.igo.utils.ConfigUtils;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.widgets.MessageDialog;
import com.sellevan.widgets.ToastShow;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * <br/>程序启动界面</br>
 *
 * <br/>name SplashActivity</br>
 *
 */
public class SplashActivity extends BaseActivity implements SplashADListener {
    private ViewGroup mADContainer;
    private TextView mSkipView;
    private ImageView mSimpleLogo;

    /**
     * The %d is filled with the remaining whole seconds in onADTick.
     */
    private static final String SKIP_TEXT = "跳过 %d";

    /**
     * mADCanJump is armed by a blocked next call and at the end of onResume, and cleared in
     * onPause. mADDismissed becomes true once the ad ends or none is shown; only then do the
     * dialog buttons call next.
     */
    private boolean mADCanJump = false;
    private boolean mADDismissed = false;

    /**
     * Starts true and is false only while the upgrade dialog is waiting for an answer.
     */
    private boolean mNewVersionCanJump = true;

    /**
     * Set false after a denied request, so onResume runs the permission check again.
     */
    private boolean mAllPermissionHaved = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mNoTitleBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Launched again while the app is already running: auto-login if needed and close this
        // splash without the ad or upgrade steps.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 防止重复打开多个主 MainActivity
            LoginUtils.autoLoginIfNeed();

            ActivityStack.finishTop(null);
            return;
        }

        clearImageLoaderCache();

        mADContainer = (ViewGroup) this.findViewById(R.id.splash_container);
        mSkipView = (TextView) findViewById(R.id.skip_view);
        mSimpleLogo = (ImageView)findViewById(R.id.image_simple_logo);
        // 检查应用更新
        (new UpgradeCheckThread()).check();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // After one second, auto-login starts and message 0 reaches handleMessage, which
                // begins the permission and ad steps.
                LoginUtils.autoLoginIfNeed();
                sendEmptyMessage(0);
            }
        }, 1000);
    }

    /**
     * Clears the image memory cache once per version increase. With a stored "prev_version_code"
     * of 12 and an installed code of 13 it clears and stores 13. With equal codes it does nothing,
     * and on a first run the default 0 is lower than the installed code.
     */
    private void clearImageLoaderCache(){
        int versionCode = PackageUtils.getVersionCode(IgoApp.getContext());
        if(IgoApp.getInstance().getConfigInfo().getProperty("prev_version_code", 0) < versionCode){
            ImageUtils.clearMemoryCache();
            ConfigUtils.setProperty("prev_version_code", versionCode);
        }
    }

    /**
     * With noAd true (no ad is shown) the ad gate is skipped; the upgrade gate always
     * applies. If blocked, the ad gate is armed so the next call goes through.
     */
    private void next(boolean noAd) {
        // Trace: the upgrade dialog is up, so mNewVersionCanJump is false and onNoAD's next(true)
        // only sets mADCanJump. A dialog button later sets the upgrade flag and, because
        // mADDismissed is true, calls next(false), which passes on the armed mADCanJump.
        if ((mADCanJump || noAd) && mNewVersionCanJump) {
            // Launch extras are handed on to MainActivity.
            ActivityStack.switchActivity(MainActivity.class, true, getIntent().getExtras());
        } else {
            mADCanJump = true;
        }
    }

    /**
     * 拉取开屏广告
     *
     * @param adContainer 广告填充容器
     * @param skipContainer 自定义的跳过按钮
     * @param appId 应用 ID
     * @param posId 广告位 ID
     * @param fetchDelay 拉取广告的超时时长
     */
    private void fetchSplashAD(ViewGroup adContainer, final View skipContainer, String appId, String posId, int fetchDelay) {
        // The SplashAD reports back through this activity's SplashADListener methods; fetchDelay
        // is the fetch timeout.
        new SplashAD(this, adContainer, skipContainer, appId, posId, this, fetchDelay);
    }

    @Override
    public void onADDismissed() {
        // If the activity is paused, onPause has cleared mADCanJump, so this call only arms it and
        // onResume makes the switch.
        mADDismissed = true;
        next(false);
    }

    @Override
    public void onNoAD(AdError error) {
        mADDismissed = true;
        // next(true) skips the ad gate, so only the upgrade flag can still hold the switch back.
        next(true);
    }

    @Override
    public void onADPresent() {
        // The logo and the skip background appear only once an ad is actually shown.
        mSimpleLogo.setVisibility(View.VISIBLE);
        mSkipView.setBackgroundResource(R.drawable.shape_advertisement_skip_background);
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Rounds to whole seconds: 4600 ms becomes 4.6, which is shown as 5.
        mSkipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADExposure() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        mADCanJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only after a denied permission request. On Android M and up the check is repeated;
        // below M the flag is simply reset.
        if (!mAllPermissionHaved) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermission();
            } else {
                mAllPermissionHaved = true;
            }
        }

        // The first resume finds mADCanJump false and only arms it. A later resume switches if a
        // next call made while paused armed the flag.
        if (mADCanJump && mNewVersionCanJump) {
            next(false);
        }
        mADCanJump = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed so the splash cannot be left by key.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // 拦截物理返回/Home键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * '#' in the description becomes a line break. Both buttons clear the upgrade block and call
     * next only if the ad is already dismissed; otherwise the later ad callback makes the switch.
     * Exceptions while building or showing the dialog are caught and ignored.
     */
    private void showNewVersionDialog(final NewVersionCheckedEvent event) {
        String captionFormat = getString(R.string.caption_new_version);
        String message = String.format(getString(R.string.hint_upgrade_message),
                event.getDesc().replace("#", "\r\n"));
        if (isFinishing())
            return;

        try {
            MessageDialog dialog = new MessageDialog.Builder(getContext())
                    .setCaption(String.format(captionFormat, event.getVersionName()))
                    .setMessage(message)
                    .setCancelable(false)
                    .setNightMode(isNightMode())
                    .setOkButton(R.string.caption_upgrade_now,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The download starts before the gate is released.
                                    new UpgradeDownloadThread().download(event.getFileUrl());
                                    mNewVersionCanJump = true;

                                    if(mADDismissed){
                                        next(false);
                                    }

                                    dialog.dismiss();
                                }
                            })
                    .setCancelButton(R.string.caption_upgrade_later,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stores the declined version code, so atNewVersion shows no
                                    // dialog for that version again.
                                    ConfigUtils.setProperty("ignore_upgrade_hint", event.getVersionCode());
                                    mNewVersionCanJump = true;

                                    if(mADDismissed){
                                        next(false);
                                    }

                                    dialog.dismiss();
                                }
                            }).build();
            dialog.show();
        } catch (Exception e) { }
    }

    /**
     * ASYNC delivery runs off the main thread, so the flag change and the dialog are posted
     * through UIThread.run. The dialog appears only when the event's version code differs from the
     * stored declined one, which defaults to 0.
     */
    @Subscriber(mode = ThreadMode.ASYNC)
    public void atNewVersion(final NewVersionCheckedEvent event) {
        if (event != null && event.hasNewVersion() && !isFinishing()) {
            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    if (IgoApp.getInstance().getConfigInfo().getProperty("ignore_upgrade_hint", 0) != event.getVersionCode()) {
                        mNewVersionCanJump = false;
                        showNewVersionDialog(event);
                    }
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 0 is the one posted by onCreate's delayed runnable.
            case 0:
                // Below Android M no runtime check runs here, so the ad is fetched or the splash
                // moves on directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAndRequestPermission();
                } else {
                    fetchADOrMoveOn();
                }
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Fetches the splash ad when ads are on for this channel. Otherwise the ad counts as dismissed,
     * so the upgrade dialog's buttons move on too, and the splash moves on now.
     */
    private void fetchADOrMoveOn() {
        if(IgoApp.getInstance().getSystemInfo().isShowADMarkets()) {
            // mSkipView becomes the ad's skip button, relabelled by onADTick; the fetch timeout is
            // 3000.
            mSkipView.setVisibility(View.VISIBLE);
            fetchSplashAD(mADContainer, mSkipView, "YOUR_AD_APP_ID",
                    "YOUR_AD_POS_ID", 3000);
        } else {
            mADDismissed = true;
            next(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Collects the three permissions that are not yet granted; request code 1024 is checked
        // again in onRequestPermissionsResult.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            fetchADOrMoveOn();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * 检查是否已经给了权限
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // Any single denial returns false; an empty array returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code or any denial leads to the hint toast and this app's details
        // settings page, then the splash finishes.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchADOrMoveOn();
        } else {
            // 如果用户没有授权，那么应该说明意图，引导用户去设置里面授权。
            mAllPermissionHaved = false;
            ToastShow.bottomLong(this, "请点击“权限管理”\r\n允许“读写手机存储”权限。");
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }
}
