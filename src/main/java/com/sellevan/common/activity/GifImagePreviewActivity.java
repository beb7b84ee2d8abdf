/*
 * Displays a GIF file, whose path comes from the "input1" intent extra, scaled to the screen width
 * and centred vertically in the space below a 50dp strip. onCreate reads the path, binds the
 * views, applies night tinting and starts loading. Before loading, it sizes the image view from
 * the file's header alone. Loading is handed to GifDrawableGetter.display along with the content
 * area, progress bar and failure view. While it runs, the content area is invisible and the
 * progress bar shows. Playback follows the lifecycle, starting in onResume and stopping in
 * onPause.
 */
package com.sellevan.common.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellevan.common.DisplayUtils;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.R;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.widgets.CircleProgressBar;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableGetter;
import pl.droidsonroids.gif.GifImageView;

public class GifImagePreviewActivity extends BaseActivity {
    private String mGifFile;
    
    private RelativeLayout mContentArea;
    private CircleProgressBar mProgressBar;
    private GifImageView mGifView;
    private LinearLayout mLoadFailedView;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_preview);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);        
        setTitle(R.string.title_preview);
        bindBackEvent();
        
        Intent intent = this.getIntent();
        if (intent != null) {
            if (intent.hasExtra("input1")) {
                mGifFile = intent.getStringExtra("input1");
            }
        }
        initViews();
        updateThemeStyle();
        loadGifImage();
    }    
    
    private void initViews() {
        mContentArea = (RelativeLayout)(this.findViewById(R.id.relative_content_area));
        mProgressBar = (CircleProgressBar)(this.findViewById(R.id.progress_loadimage));
        mGifView = (GifImageView)(this.findViewById(R.id.image_gif));
        mLoadFailedView = (LinearLayout)(this.findViewById(R.id.linear_load_failed));        
    }
    private void updateThemeStyle() {
        if (isNightMode()) {
            mProgressBar.setProgressColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);
            mProgressBar.setTextColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);
            // MULTIPLY mixes each pixel with the filter color, which can only darken or keep a
            // channel, so the GIF matches the darker theme.
            mGifView.setColorFilter(ColorUtils.NightImageFilterColor3, PorterDuff.Mode.MULTIPLY);
        }
    }
    private void loadGifImage() {
        if (!TextUtils.isEmpty(mGifFile)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeFile only fills outWidth and outHeight without
            // allocating pixels and returns null, so its result is not kept.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mGifFile, options);
            int dispwith = DisplayUtils.getScreenWidthPx(this);
            // Keeps the aspect ratio at full screen width. For example, a 200x100 file on a
            // 1080-pixel-wide screen gives 100 / 200 * 1080 = 540.
            int imgheight = (int)((double)options.outHeight / (double)options.outWidth * (double)dispwith);
            int disp_height = DisplayUtils.getScreenHeightPx(this) - DisplayUtils.dp2px(this, 50);
            int margin_top = 0;
            // With 1800 pixels available and an image 540 high, the margin is (1800 - 540) / 2 =
            // 630, which centres it. An image as tall as the space or taller gets 0 and starts at
            // the top.
            if (imgheight < disp_height) {
                margin_top = (disp_height - imgheight) / 2;
            } else {
                margin_top = 0;
            }
            RelativeLayout.LayoutParams params_image = (RelativeLayout.LayoutParams)(mGifView.getLayoutParams());
            params_image.topMargin = margin_top;
            params_image.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params_image.height = imgheight;
            mGifView.setLayoutParams(params_image);
            
            
            // Only the progress bar is visible at 1 of 100 when the views are passed to display.
            mContentArea.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setMax(100);
            mProgressBar.setProgress(1);
            mLoadFailedView.setVisibility(View.GONE);
            GifDrawableGetter.display(mGifFile, mContentArea, mGifView, mProgressBar, mLoadFailedView);
        }
    }
    
    /**
     * Acts only on a GifDrawable that is neither recycled nor already playing. Before display has
     * supplied one, the view holds some other drawable and nothing happens.
     */
    private void playGifImage() {
        Drawable drawable = mGifView.getDrawable();
        if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = ((GifDrawable)drawable);
            if (gifDrawable != null && !gifDrawable.isRecycled()) {
                if (!gifDrawable.isPlaying()) {
                    mGifView.setImageResource(R.drawable.icon_default_head); // 先切换到默认图片，再重新设置 GIF
                    mGifView.setImageDrawable(gifDrawable);
                    gifDrawable.start();
                }
            }
        }
    }
    /**
     * Stops only a live GifDrawable that is playing, so a pause with nothing loaded or already
     * stopped does nothing.
     */
    private void stopGifImage() {
        Drawable drawable = mGifView.getDrawable();
        if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = ((GifDrawable)drawable);
            if (gifDrawable != null && !gifDrawable.isRecycled()) {
                if (gifDrawable.isPlaying()) {
                    gifDrawable.stop();
                }
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        playGifImage();
    }
    
    /**
     * Paired with onResume, so the GIF animates only while the activity is in the foreground.
     */
    @Override
    protected void onPause() {
        stopGifImage();
        super.onPause();
    }
}
