/*
 * Shows a panel of twelve selectable astro entries as an overlay. The panel fades in from the
 * bottom when the screen opens, and it fades out again before the screen is closed. onCreate binds
 * the views and then tints them for night or day mode. A single onClick handler turns a tapped
 * entry into an index from 0 to 11 and passes it to AstroUtils. A tap on the background instead
 * closes the screen with no selection. The close path always runs through close(), which starts
 * the fade-out and only asks ActivityStack to finish once that animation has ended.
 */
package com.sellevan.igo.channel.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.R;
import com.sellevan.igo.R.id;
import com.sellevan.igo.utils.AstroUtils;
import com.sellevan.igo.utils.ColorUtils;

/**
 * Serves as the click listener for thirteen views, the root layout plus the twelve entry rows, and
 * onClick tells them apart only by view id.
 */
public class AstroSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Icon of each entry, listed in the same order as the indices 0 to 11 that onClick assigns.
     * They are looked up once in initViews and only re-tinted after that.
     */
    private ImageView mShuipingImage;
    private ImageView mShuangyuImage;
    private ImageView mBaiyangImage;
    private ImageView mJinniuImage;
    private ImageView mShuangziImage;
    private ImageView mJuxieImage;
    private ImageView mShiziImage;
    private ImageView mChunvImage;
    private ImageView mTianchengImage;
    private ImageView mTianxieImage;
    private ImageView mSheshouImage;
    private ImageView mMojieImage;
    
    /**
     * Label of each entry, in the same order as the icons. Only its background drawable changes,
     * to the night or the day shape.
     */
    private TextView mShuipingText;
    private TextView mShuangyuText;
    private TextView mBaiyangText;
    private TextView mJinniuText;
    private TextView mShuangziText;
    private TextView mJuxieText;
    private TextView mShiziText;
    private TextView mChunvText;
    private TextView mTianchengText;
    private TextView mTianxieText;
    private TextView mSheshouText;
    private TextView mMojieText;
    
    /**
     * Panel that both the fade-in and the fade-out animate. onCreate and close() use it without a
     * null check, so the layout must contain linear_container.
     */
    private LinearLayout mContainer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These two calls run before super.onCreate and setContentView, so whatever they configure
        // is set before the base class and the layout are initialised.
        noTitle();
        noApplyDefaultTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_astro_select);
        // initViews must come first, because the theming step reads the fields it fills and would
        // find them all null before it.
        initViews();
        updateViewThemeByNightMode();
        // Zero for both resources turns off the system window transition, so the only visible
        // motion is the panel's own fade.
        overridePendingTransition(0, 0);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_bottom_in);
        mContainer.startAnimation(anim);
    }

    /**
     * Looks up every view once and attaches this activity as the click listener for the root and
     * the twelve rows. The icons and labels are only stored, because nothing clicks on them
     * directly.
     */
    private void initViews()
    {
        ((RelativeLayout)findViewById(id.relative_root)).setOnClickListener(this);
        mContainer = (LinearLayout)findViewById(id.linear_container);
        ((LinearLayout)findViewById(id.linear_shuiping)).setOnClickListener(this);
        ((LinearLayout)findViewById(id.linear_shuangyu)).setOnClickListener(this);
        ((LinearLayout)findViewById(id.linear_baiyang)).setOnClickListener(this);
        ((LinearLayout)findViewById(id.linear_jinniu)).setOnClickListener(this);
        ((LinearLayout)findViewById(id.linear_shuangzi)).setOnClickListener(this);
        ((LinearLayout)findViewById(id.linear_juxie)).setOnClickListener(this);
        ((LinearLayout)findViewById(id.linear_shizi)).setOnClickListener(this);
        ((LinearLayout)findViewById(id.linear_chunv)).setOnClickListener(this);
        ((LinearLayout)findViewById(id.linear_tiancheng)).setOnClickListener(this);
        ((LinearLayout)findViewById(id.linear_tianxie)).setOnClickListener(this);
        ((LinearLayout)findViewById(id.linear_sheshou)).setOnClickListener(this);
        ((LinearLayout)findViewById(id.linear_mojie)).setOnClickListener(this);
        
        mShuipingImage = (ImageView)findViewById(id.image_shuiping);
        mShuangyuImage = (ImageView)findViewById(id.image_shuangyu);
        mBaiyangImage = (ImageView)findViewById(id.image_baiyang);
        mJinniuImage = (ImageView)findViewById(id.image_jinniu);
        mShuangziImage = (ImageView)findViewById(id.image_shuangzi);
        mJuxieImage = (ImageView)findViewById(id.image_juxie);
        mShiziImage = (ImageView)findViewById(id.image_shizi);
        mChunvImage = (ImageView)findViewById(id.image_chunv);
        mTianchengImage = (ImageView)findViewById(id.image_tiancheng);
        mTianxieImage = (ImageView)findViewById(id.image_tianxie);
        mSheshouImage = (ImageView)findViewById(id.image_sheshou);
        mMojieImage = (ImageView)findViewById(id.image_mojie);
        
        mShuipingText = (TextView)findViewById(id.text_shuiping);
        mShuangyuText = (TextView)findViewById(id.text_shuangyu);
        mBaiyangText = (TextView)findViewById(id.text_baiyang);
        mJinniuText = (TextView)findViewById(id.text_jinniu);
        mShuangziText = (TextView)findViewById(id.text_shuangzi);
        mJuxieText = (TextView)findViewById(id.text_juxie);
        mShiziText = (TextView)findViewById(id.text_shizi);
        mChunvText = (TextView)findViewById(id.text_chunv);
        mTianchengText = (TextView)findViewById(id.text_tiancheng);
        mTianxieText = (TextView)findViewById(id.text_tianxie);
        mSheshouText = (TextView)findViewById(id.text_sheshou);
        mMojieText = (TextView)findViewById(id.text_mojie);
    }
    
    /**
     * Chooses the night or the day look once, from isNightMode(). The night branch multiplies each
     * icon by a fixed filter colour and puts the night shape behind each label. The day branch
     * removes any filter and uses the day shape.
     */
    private void updateViewThemeByNightMode()
    {
        if (this.isNightMode())
        {
            // Every view is checked for null on its own, so a layout that lacks one entry still
            // gets the rest themed instead of crashing.
            if (mShuipingImage != null)
                mShuipingImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            if (mShuangyuImage != null)
                mShuangyuImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            if (mBaiyangImage != null)
                mBaiyangImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            if (mJinniuImage != null)
                mJinniuImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            if (mShuangziImage != null)
                mShuangziImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            if (mJuxieImage != null)
                mJuxieImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            if (mShiziImage != null)
                mShiziImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            if (mChunvImage != null)
                mChunvImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            if (mTianchengImage != null)
                mTianchengImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            if (mTianxieImage != null)
                mTianxieImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            if (mSheshouImage != null)
                mSheshouImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            if (mMojieImage != null)
                mMojieImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            
            // The labels get a drawable background rather than a tint, so that text and icon
            // change independently.
            if (mShuipingText != null)
                mShuipingText.setBackgroundResource(R.drawable.shape_select_astro_text_background_night);
            if (mShuangyuText != null)
                mShuangyuText.setBackgroundResource(R.drawable.shape_select_astro_text_background_night);
            if (mBaiyangText != null)
                mBaiyangText.setBackgroundResource(R.drawable.shape_select_astro_text_background_night);
            if (mJinniuText != null)
                mJinniuText.setBackgroundResource(R.drawable.shape_select_astro_text_background_night);
            if (mShuangziText != null)
                mShuangziText.setBackgroundResource(R.drawable.shape_select_astro_text_background_night);
            if (mJuxieText != null)
                mJuxieText.setBackgroundResource(R.drawable.shape_select_astro_text_background_night);
            if (mShiziText != null)
                mShiziText.setBackgroundResource(R.drawable.shape_select_astro_text_background_night);
            if (mChunvText != null)
                mChunvText.setBackgroundResource(R.drawable.shape_select_astro_text_background_night);
            if (mTianchengText != null)
                mTianchengText.setBackgroundResource(R.drawable.shape_select_astro_text_background_night);
            if (mTianxieText != null)
                mTianxieText.setBackgroundResource(R.drawable.shape_select_astro_text_background_night);
            if (mSheshouText != null)
                mSheshouText.setBackgroundResource(R.drawable.shape_select_astro_text_background_night);
            if (mMojieText != null)
                mMojieText.setBackgroundResource(R.drawable.shape_select_astro_text_background_night);
        }
        else
        {
            // clearColorFilter resets the icon to its untinted drawable. It has no effect if no
            // filter was ever set.
            if (mShuipingImage != null)
                mShuipingImage.clearColorFilter();
            if (mShuangyuImage != null)
                mShuangyuImage.clearColorFilter();
            if (mBaiyangImage != null)
                mBaiyangImage.clearColorFilter();
            if (mJinniuImage != null)
                mJinniuImage.clearColorFilter();
            if (mShuangziImage != null)
                mShuangziImage.clearColorFilter();
            if (mJuxieImage != null)
                mJuxieImage.clearColorFilter();
            if (mShiziImage != null)
                mShiziImage.clearColorFilter();
            if (mChunvImage != null)
                mChunvImage.clearColorFilter();
            if (mTianchengImage != null)
                mTianchengImage.clearColorFilter();
            if (mTianxieImage != null)
                mTianxieImage.clearColorFilter();
            if (mSheshouImage != null)
                mSheshouImage.clearColorFilter();
            if (mMojieImage != null)
                mMojieImage.clearColorFilter();
            
            if (mShuipingText != null)
                mShuipingText.setBackgroundResource(R.drawable.shape_select_astro_text_background_day);
            if (mShuangyuText != null)
                mShuangyuText.setBackgroundResource(R.drawable.shape_select_astro_text_background_day);
            if (mBaiyangText != null)
                mBaiyangText.setBackgroundResource(R.drawable.shape_select_astro_text_background_day);
            if (mJinniuText != null)
                mJinniuText.setBackgroundResource(R.drawable.shape_select_astro_text_background_day);
            if (mShuangziText != null)
                mShuangziText.setBackgroundResource(R.drawable.shape_select_astro_text_background_day);
            if (mJuxieText != null)
                mJuxieText.setBackgroundResource(R.drawable.shape_select_astro_text_background_day);
            if (mShiziText != null)
                mShiziText.setBackgroundResource(R.drawable.shape_select_astro_text_background_day);
            if (mChunvText != null)
                mChunvText.setBackgroundResource(R.drawable.shape_select_astro_text_background_day);
            if (mTianchengText != null)
                mTianchengText.setBackgroundResource(R.drawable.shape_select_astro_text_background_day);
            if (mTianxieText != null)
                mTianxieText.setBackgroundResource(R.drawable.shape_select_astro_text_background_day);
            if (mSheshouText != null)
                mSheshouText.setBackgroundResource(R.drawable.shape_select_astro_text_background_day);
            if (mMojieText != null)
                mMojieText.setBackgroundResource(R.drawable.shape_select_astro_text_background_day);
        }
    }
    
    @Override
    public void onClick(View v) 
    {
        // Each entry row uses the same three steps: set the index, call updateAstroDayInfo with 3,
        // and then animate out. Only the index differs between rows.
        switch (v.getId())
        {
        // Example: tapping linear_baiyang stores index 2 through setCurrAstro(2). It then calls
        // updateAstroDayInfo(3) and starts the fade-out. The indices follow the order in which the
        // fields are declared, from shuiping 0 to mojie 11.
        case id.linear_baiyang:
            AstroUtils.setCurrAstro(2);
            // The index is stored before this call, so that the update runs after the new current
            // value is in place.
            AstroUtils.updateAstroDayInfo(3);
            close(true);
            break;
        case id.linear_chunv:
            AstroUtils.setCurrAstro(7);
            AstroUtils.updateAstroDayInfo(3);
            close(true);
            break;
        case id.linear_jinniu:
            AstroUtils.setCurrAstro(3);
            AstroUtils.updateAstroDayInfo(3);
            close(true);
            break;
        case id.linear_juxie:
            AstroUtils.setCurrAstro(5);
            AstroUtils.updateAstroDayInfo(3);
            close(true);
            break;
        case id.linear_mojie:
            AstroUtils.setCurrAstro(11);
            AstroUtils.updateAstroDayInfo(3);
            close(true);
            break;
        case id.linear_sheshou:
            AstroUtils.setCurrAstro(10);
            AstroUtils.updateAstroDayInfo(3);
            close(true);
            break;
        case id.linear_shizi:
            AstroUtils.setCurrAstro(6);
            AstroUtils.updateAstroDayInfo(3);
            close(true);
            break;
        case id.linear_shuangyu:
            AstroUtils.setCurrAstro(1);
            AstroUtils.updateAstroDayInfo(3);
            close(true);
            break;
        case id.linear_shuangzi:
            AstroUtils.setCurrAstro(4);
            AstroUtils.updateAstroDayInfo(3);
            close(true);
            break;
        case id.linear_shuiping:
            AstroUtils.setCurrAstro(0);
            AstroUtils.updateAstroDayInfo(3);
            close(true);
            break;
        case id.linear_tiancheng:
            AstroUtils.setCurrAstro(8);
            AstroUtils.updateAstroDayInfo(3);
            close(true);
            break;
        case id.linear_tianxie:
            AstroUtils.setCurrAstro(9);
            AstroUtils.updateAstroDayInfo(3);
            close(true);
            break;
        // The root does not call setCurrAstro, so dismissing by tapping outside leaves the
        // previous selection unchanged.
        case id.relative_root:
            this.close(true);
            break;
        }
    }
        
    /**
     * Plays the fade-out on the panel and defers all further work to the listener's end callback,
     * so the screen stays open while the animation is visible. Every caller passes true for
     * finish.
     */
    private void close(final boolean finish)
    {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_bottom_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the panel once the animation ends keeps it from showing again in its
                // start position after the animation's transform is dropped.
                mContainer.setVisibility(View.GONE);
                // ActivityStack.finishTop is called only when finish is true and only after the
                // fade-out has ended, so the closing animation is never cut short.
                if (finish)
                    ActivityStack.finishTop(null);
            }
        });
        // Each call loads a fresh animation and starts it on the panel. Starting it this way
        // replaces any animation the panel is already running.
        mContainer.startAnimation(anim);
    }

    /**
     * Suppresses the system exit transition on every finish, just as onCreate suppresses the entry
     * transition.
     */
    @Override
    public void finish() 
    {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
