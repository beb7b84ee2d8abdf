/*
 * Shows a share panel that animates in, lets the user pick one of four share targets, and passes
 * the content to UMengShare with one shared result listener. The "input1" extra chooses the
 * content: "app", the default, shares a web link with a fixed description, while other values
 * reach the screenshot-bitmap branch; the same value picks the enter and exit animations. Each
 * share tap starts the exit animation without finishing, shows a loading dialog, starts the share
 * and then finishes the top activity of ActivityStack. The listener toasts the outcome on
 * whichever activity is in front and finishes this one.
 */
package com.sellevan.igo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellevan.common.BitmapUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.R;
import com.sellevan.igo.umeng.share.UMengShare;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.widgets.ToastShow;
import com.sellevan.widgets.TransLoadingDialog;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * <br/>分享界面</br>
 *
 * <br/>name ShareActivity</br>
 *
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Content selector read from the "input1" extra; onCreate, close and every share method
     * compare it with "app" to pick both the animation and the payload.
     */
    private String mShareWhat = "app";

    /**
     * Link and description sent by every "app" web share; those calls pass null for their first
     * two arguments.
     */
    private static final String sAppUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.sellevan.igo";
    private static final String sAppDesc = "好看的好玩的应有尽有，快来逗你玩和我一起玩耍吧！";

    private ImageView mWeixin, mWeixinCircle, mQQ, mQZone;

    /**
     * Panel holding the icons; every enter and exit animation runs on it.
     */
    private LinearLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noTitle();
        noApplyDefaultTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("input1")){
            mShareWhat =  intent.getStringExtra("input1");
        }

        // initViews must run before the theme update and the animation, because both use the
        // fields it assigns.
        initViews();
        updateViewThemeByNightMode();
        // Turns off the system window transition, so only the container's own animation is seen;
        // finish does the same on exit.
        overridePendingTransition(0, 0);

        // "app" slides the panel in from the right, and any other value fades it up from the
        // bottom; close uses the matching out animation.
        if(!"app".equals(mShareWhat)){
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_bottom_in);
            mContainer.startAnimation(animation);
        }else{
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
            mContainer.startAnimation(animation);
        }
    }

    private void initViews(){
        RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.relative_root);
        // The root gets the same listener, so a click that reaches it closes the panel through
        // onClick.
        rLayout.setOnClickListener(this);

        mContainer = (LinearLayout)findViewById(R.id.linear_container);

        mWeixin = (ImageView)findViewById(R.id.image_weixin);
        mWeixin.setOnClickListener(this);
        mWeixinCircle = (ImageView)findViewById(R.id.image_weixin_circle);
        mWeixinCircle.setOnClickListener(this);
        mQQ = (ImageView)findViewById(R.id.image_qq);
        mQQ.setOnClickListener(this);
        mQZone = (ImageView)findViewById(R.id.image_qzone);
        mQZone.setOnClickListener(this);
    }

    /**
     * In night mode each of the four icons is multiplied with ColorUtils.NightImageFilterColor; in
     * day mode no filter is set.
     */
    private void updateViewThemeByNightMode(){
        boolean nightMode = isNightMode();
        if(nightMode){
            mWeixin.setColorFilter(ColorUtils.NightImageFilterColor,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            mWeixinCircle.setColorFilter(ColorUtils.NightImageFilterColor,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            mQQ.setColorFilter(ColorUtils.NightImageFilterColor,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            mQZone.setColorFilter(ColorUtils.NightImageFilterColor,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Overridden so every finish path, including the share listener's, also skips the system exit
     * transition.
     */
    @Override
    public void finish(){
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Plays the out animation matching the entry one, then hides the container. With finish true
     * it also finishes the top activity once the animation ends; the share methods pass false
     * because they finish right after starting the share.
     */
    private void close(boolean finish){
        if(!"app".equals(mShareWhat)){
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.fade_bottom_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden at the end so the panel stays out of view once the out animation
                    // stops.
                    mContainer.setVisibility(View.GONE);
                    if(finish)
                        ActivityStack.finishTop(null);
                }
            });
            mContainer.startAnimation(animation);
        }else{
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.slide_out_from_right);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mContainer.setVisibility(View.GONE);
                    if(finish)
                        ActivityStack.finishTop(null);
                }
            });
            mContainer.startAnimation(animation);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.relative_root:
                close(true);
                break;
            case R.id.image_weixin:
                weixinShare();
                break;
            case R.id.image_weixin_circle:
                weixinCircleShare();
                break;
            case R.id.image_qq:
                qqShare();
                break;
            case R.id.image_qzone:
                qzoneShare();
                break;
        }
    }

    /**
     * Shared by all four share methods. Because those methods finish the top activity right after
     * starting the share, the toast goes to the foreground activity, or to the main activity when
     * there is none.
     */
    UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Activity activity = ActivityStack.getForgroundActivity();
            if(activity == null)
                activity = ActivityStack.getMainActivity();
            // No toast when neither activity exists or the chosen one is finishing.
            if(activity != null && !activity.isFinishing()) {
                ToastShow.centerShort(activity, R.string.hint_share_succ);
            }
            // Closes the share panel after every outcome unless it is already finishing.
            if(!ShareActivity.this.isFinishing())
                ShareActivity.this.finish();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Activity activity = ActivityStack.getForgroundActivity();
            if(activity == null)
                activity = ActivityStack.getMainActivity();
            if(activity != null && !activity.isFinishing()) {
                // Same steps as onResult, with the failure message.
                ToastShow.centerShort(activity, R.string.hint_share_failed);
            }
            if(!ShareActivity.this.isFinishing())
                ShareActivity.this.finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Activity activity = ActivityStack.getForgroundActivity();
            if(activity == null)
                activity = ActivityStack.getMainActivity();
            if(activity != null && !activity.isFinishing()) {
                // Same steps as onResult, with the cancel message.
                ToastShow.centerShort(activity, R.string.hint_share_cancel);
            }
            if(!ShareActivity.this.isFinishing())
                ShareActivity.this.finish();
        }

        // Nothing happens here; the share methods have already shown the loading dialog.
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }


    };

    /**
     * Order: exit animation without finishing, loading dialog, share, then finishTop. With
     * mShareWhat "app" this calls weixinWeb(null, null, sAppDesc, sAppUrl, mShareListener). In the
     * bitmap branch a null or recycled screenshot shares nothing, yet finishTop still runs.
     */
    private void weixinShare(){
        close(false);
        TransLoadingDialog.show(this);

        if("app".equals(mShareWhat)){
            UMengShare.weixinWeb(null, null, sAppDesc, sAppUrl, mShareListener);
        }else if("screenshot".endsWith(mShareWhat)){
            Bitmap bitmap = BitmapUtils.getScreenshotImage();
            if(bitmap != null && !bitmap.isRecycled())
                UMengShare.weixinBitmap(bitmap, mShareListener);
        }
        // Runs whichever branch was taken, possibly while the out animation from close(false) is
        // still playing.
        ActivityStack.finishTop(null);
    }

    /**
     * Same steps as weixinShare, aimed at the WeChat moments target.
     */
    private void weixinCircleShare(){
        close(false);
        TransLoadingDialog.show(this);

        if("app".equals(mShareWhat)){
            UMengShare.weixinCircleWeb(null, null, sAppDesc, sAppUrl, mShareListener);
        }else if("screenshot".endsWith(mShareWhat)){
            Bitmap bitmap = BitmapUtils.getScreenshotImage();
            if(bitmap != null && !bitmap.isRecycled())
                UMengShare.weixinCircleBitmap(bitmap, mShareListener);
        }
        ActivityStack.finishTop(null);
    }

    /**
     * Same steps as weixinShare, aimed at QQ.
     */
    private void qqShare(){
        close(false);
        TransLoadingDialog.show(this);

        if("app".equals(mShareWhat)){
            UMengShare.qqWeb(null, null, sAppDesc, sAppUrl, mShareListener);
        }else if("screenshot".endsWith(mShareWhat)){
            Bitmap bitmap = BitmapUtils.getScreenshotImage();
            if(bitmap != null && !bitmap.isRecycled())
                UMengShare.qqBitmap(bitmap, mShareListener);
        }
        ActivityStack.finishTop(null);
    }

    /**
     * Same steps as weixinShare, aimed at QZone.
     */
    private void qzoneShare(){
        close(false);
        TransLoadingDialog.show(this);

        if("app".equals(mShareWhat)){
            UMengShare.qzoneWeb(null, null, sAppDesc, sAppUrl, mShareListener);
        }else if("screenshot".endsWith(mShareWhat)){
            Bitmap bitmap = BitmapUtils.getScreenshotImage();
            if(bitmap != null && !bitmap.isRecycled())
                UMengShare.qzoneBitmap(bitmap, mShareListener);
        }
        ActivityStack.finishTop(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the loading dialog a share method opened once this activity is in front again.
        TransLoadingDialog.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back plays the exit animation and finishes when it ends, instead of finishing at once;
        // returning true consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            close(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
