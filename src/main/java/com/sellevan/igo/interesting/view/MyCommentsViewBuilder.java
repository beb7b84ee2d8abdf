/*
 * Builds, themes and fills the list rows that show a post (its creator, text and an optional
 * static image, GIF or video) together with the post's hot comment and a label holding a relative
 * time. createViewByType inflates one of four layouts, stores a view holder as the row's tag and
 * attaches shared static click listeners. The caller then runs fillViewWithData on each bind and
 * updateViewThemeByNightMode to apply day or night colours. Data reaches the listeners only
 * through keyed view tags: the item under tag_info, the holder or row under tag_view, URLs under
 * tag_url and the applied background under tag_color. Static fields track the one GIF and the one
 * hot-comment voice clip active at a time, so starting a new one stops the previous one.
 */
package com.sellevan.igo.interesting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevan.common.DateTimeUtils;
import com.sellevan.common.DisplayUtils;
import com.sellevan.common.ImageUtils;
import com.sellevan.common.VoicePlayer;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.interesting.activity.InterestingDetailActivity;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.TextReplacer;
import com.sellevan.igo.utils.VoiceDownloader;
import com.sellevan.imagepreview.activity.ImagePreviewActivity;
import com.sellevan.imagepreview.entity.ImageItem;
import com.sellevan.widgets.CircleProgressBar;
import com.sellevan.widgets.ToastShow;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableGetter;
import pl.droidsonroids.gif.GifImageView;

// 页面构造器
public class MyCommentsViewBuilder {
    /**
     * The format string is read once when the class loads. fillViewWithData passes it to
     * String.format with a single argument, the relative time text. If the resource's placeholders
     * don't match that one argument, the exception is caught there and the label keeps its earlier
     * text.
     */
    private static String sCommentLab = IgoApp.getResString(R.string.text_my_comment);

    // 创建View
    public static View createViewByType(Context context, int type) {
        // Any type other than the three below, including 0, gets the text-only layout.
        if (type == InterestingViewBuilder.S_IMAGE_STATIC_TYPE) {
            // The type passed here must be the value that fillViewWithData later derives from the
            // root item with InterestingViewBuilder.getViewType. Each layout's holder only has the
            // widgets that its branch in fillViewWithData dereferences.
            return createStaticImageView(context);
        } else if (type == InterestingViewBuilder.S_IMAGE_GIF_TYPE) {
            return createGifView(context);
        } else if (type == InterestingViewBuilder.S_VIDEO_TYPE) {
            return createVideoView(context);
        }
        return createTextView(context);
    }
    /**
     * Inflates the text-only row with a null root, so the XML root's layout attributes are not
     * turned into layout params here, and collects its subviews into a fresh holder. Widgets for
     * image, GIF or video content are not looked up here, which is why the theme and fill code
     * test those fields for null.
     */
    private static View createTextView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_my_comments_item_text, null, false);
        InterestingViewBuilder.InterestingViewHolder holder = new InterestingViewBuilder.InterestingViewHolder();
        holder.mOutsideContainerView = view.findViewById(R.id.interesting_outside_container);
        holder.mInsideContainerView = view.findViewById(R.id.interesting_inside_container);
        holder.mFace = (ImageView) view.findViewById(R.id.img_user_face);
        holder.mNickName = (TextView) view.findViewById(R.id.text_user_name);
        holder.mCreateTime = (TextView) view.findViewById(R.id.text_create_time);
        holder.mSex = (ImageView) view.findViewById(R.id.img_user_sex);
        holder.mContent = (TextView) view.findViewById(R.id.text_interesting);
        holder.mCommentText = (TextView) view.findViewById(R.id.text_comment_lab);
        holder.mHotCommentView = view.findViewById(R.id.linear_hot_comment);
        holder.mHotCommentText = (TextView) view.findViewById(R.id.text_comment_content);

        holder.mHotCommentVoiceView = (LinearLayout) view.findViewById(R.id.view_voice_comment);
        holder.mHotCommentVoiceBar = (LinearLayout) view.findViewById(R.id.linear_voice_bar);
        holder.mHotCommentVoiceImage = (ImageView) view.findViewById(R.id.image_voice);
        holder.mHotCommentVoiceLen = (TextView) view.findViewById(R.id.text_voice_len);

        holder.mHotCommentPictureView = (LinearLayout) view.findViewById(R.id.view_picture_comment);
        holder.mHotCommentStaticImage = (ImageView) view.findViewById(R.id.image_static_comment);
        holder.mHotCommentGifImage = (GifImageView) view.findViewById(R.id.image_gif_comment);
        holder.mHotCommentProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage_comment);
        holder.mHotCommentFailedImage = (ImageView) view.findViewById(R.id.image_load_failed_comment);

        // The voice bar keeps its own icon under tag_view, so onHotVoiceCommentClickListener can
        // animate the right icon without reaching the holder. The clip URL joins it under tag_url
        // on every bind.
        holder.mHotCommentVoiceBar.setTag(R.string.tag_view, holder.mHotCommentVoiceImage);
        // The listeners are shared static instances and take all per-row data from tags. That is
        // why they can be attached once at creation, while fillViewWithData rewrites the tags on
        // every bind.
        holder.mHotCommentView.setOnClickListener(onHotCommentViewClickListener);
        holder.mHotCommentVoiceBar.setOnClickListener(onHotVoiceCommentClickListener);
        holder.mContent.setOnClickListener(onInterestingAreaClickListener);
        // The holder becomes the row's plain tag, and updateViewThemeByNightMode, fillViewWithData
        // and the click listeners cast it back from getTag().
        view.setTag(holder);
        return view;
    }
    /**
     * Collects the same widgets as the text row plus the picture widgets. The image sits inside a
     * container whose height fillViewWithData may cap below the image's own height, with a
     * full-screen button, a progress ring and a load-failure panel over it.
     */
    private static View createStaticImageView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_my_comments_item_staticimage, null, false);
        InterestingViewBuilder.InterestingViewHolder holder = new InterestingViewBuilder.InterestingViewHolder();
        holder.mOutsideContainerView = view.findViewById(R.id.interesting_outside_container);
        holder.mInsideContainerView = view.findViewById(R.id.interesting_inside_container);
        holder.mFace = (ImageView) view.findViewById(R.id.img_user_face);
        holder.mNickName = (TextView) view.findViewById(R.id.text_user_name);
        holder.mCreateTime = (TextView) view.findViewById(R.id.text_create_time);
        holder.mSex = (ImageView) view.findViewById(R.id.img_user_sex);
        holder.mContent = (TextView) view.findViewById(R.id.text_interesting);
        holder.mContentArea = (RelativeLayout) view.findViewById(R.id.relative_content_area);
        holder.mImageContainer = (LinearLayout) view.findViewById(R.id.linear_image_container);
        holder.mStaticImage = (ImageView) view.findViewById(R.id.image_view);
        holder.mFullScreenBtn = (LinearLayout) view.findViewById(R.id.linear_fullscreen_btn);
        holder.mFullScreenImage = (ImageView) view.findViewById(R.id.image_fullscreen);
        holder.mFullScreenText = (TextView) view.findViewById(R.id.text_fullscreen);
        holder.mProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage);
        holder.mLoadFailedView = (LinearLayout) view.findViewById(R.id.linear_load_failed);
        holder.mLoadFailedImage = (ImageView) view.findViewById(R.id.image_load_failed);
        holder.mLoadFailedText = (TextView) view.findViewById(R.id.text_load_failed);
        holder.mCommentText = (TextView) view.findViewById(R.id.text_comment_lab);
        holder.mHotCommentView = view.findViewById(R.id.linear_hot_comment);
        holder.mHotCommentText = (TextView) view.findViewById(R.id.text_comment_content);

        holder.mHotCommentVoiceView = (LinearLayout) view.findViewById(R.id.view_voice_comment);
        holder.mHotCommentVoiceBar = (LinearLayout) view.findViewById(R.id.linear_voice_bar);
        holder.mHotCommentVoiceImage = (ImageView) view.findViewById(R.id.image_voice);
        holder.mHotCommentVoiceLen = (TextView) view.findViewById(R.id.text_voice_len);

        holder.mHotCommentPictureView = (LinearLayout) view.findViewById(R.id.view_picture_comment);
        holder.mHotCommentStaticImage = (ImageView) view.findViewById(R.id.image_static_comment);
        holder.mHotCommentGifImage = (GifImageView) view.findViewById(R.id.image_gif_comment);
        holder.mHotCommentProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage_comment);
        holder.mHotCommentFailedImage = (ImageView) view.findViewById(R.id.image_load_failed_comment);

        holder.mHotCommentVoiceBar.setTag(R.string.tag_view, holder.mHotCommentVoiceImage);

        // The failure panel carries the holder so that onStaticImageReloadListener can restart the
        // load. The item to reload is added as tag_info on each bind.
        holder.mLoadFailedView.setTag(R.string.tag_view, holder);
        holder.mProgressBar.setCricleColor(0);
        holder.mProgressBar.setTextSize(27f);

        holder.mHotCommentView.setOnClickListener(onHotCommentViewClickListener);
        holder.mHotCommentVoiceBar.setOnClickListener(onHotVoiceCommentClickListener);

        holder.mContent.setOnClickListener(onInterestingAreaClickListener);
        holder.mStaticImage.setOnClickListener(onInterestingAreaClickListener);
        // Tapping the failure panel retries the download, tapping the text or the image opens the
        // detail screen, and the full-screen button opens a preview of the image URL stored on it.
        holder.mLoadFailedView.setOnClickListener(onStaticImageReloadListener);
        holder.mFullScreenBtn.setOnClickListener(onFullButtonClickListener);
        view.setTag(holder);
        return view;
    }
    /**
     * GIF row. The GIF view holds the holder under tag_view and the play button holds the GIF
     * view, so each listener can reach the widgets it needs from the view it was clicked on.
     */
    private static View createGifView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_my_comments_item_gifimage, null, false);
        InterestingViewBuilder.InterestingViewHolder holder = new InterestingViewBuilder.InterestingViewHolder();
        holder.mOutsideContainerView = view.findViewById(R.id.interesting_outside_container);
        holder.mInsideContainerView = view.findViewById(R.id.interesting_inside_container);
        holder.mFace = (ImageView) view.findViewById(R.id.img_user_face);
        holder.mNickName = (TextView) view.findViewById(R.id.text_user_name);
        holder.mCreateTime = (TextView) view.findViewById(R.id.text_create_time);
        holder.mSex = (ImageView) view.findViewById(R.id.img_user_sex);
        holder.mContent = (TextView) view.findViewById(R.id.text_interesting);
        holder.mContentArea = (RelativeLayout) view.findViewById(R.id.relative_content_area);
        holder.mImageContainer = (LinearLayout) view.findViewById(R.id.linear_image_container);
        holder.mGifImage = (GifImageView) view.findViewById(R.id.image_gif);
        holder.mPlayButton = (LinearLayout) view.findViewById(R.id.linear_play_button);
        holder.mPlayImage = (ImageView) view.findViewById(R.id.image_play);
        // ImageView.setAlpha(int) takes 0 to 255, so 168 leaves the play icon about two thirds
        // opaque over the first frame.
        holder.mPlayImage.setAlpha(168);
        holder.mProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage);
        holder.mLoadFailedView = (LinearLayout) view.findViewById(R.id.linear_load_failed);
        holder.mCommentText = (TextView) view.findViewById(R.id.text_comment_lab);
        holder.mHotCommentView = view.findViewById(R.id.linear_hot_comment);
        holder.mHotCommentText = (TextView) view.findViewById(R.id.text_comment_content);

        holder.mHotCommentVoiceView = (LinearLayout) view.findViewById(R.id.view_voice_comment);
        holder.mHotCommentVoiceBar = (LinearLayout) view.findViewById(R.id.linear_voice_bar);
        holder.mHotCommentVoiceImage = (ImageView) view.findViewById(R.id.image_voice);
        holder.mHotCommentVoiceLen = (TextView) view.findViewById(R.id.text_voice_len);

        holder.mHotCommentPictureView = (LinearLayout) view.findViewById(R.id.view_picture_comment);
        holder.mHotCommentStaticImage = (ImageView) view.findViewById(R.id.image_static_comment);
        holder.mHotCommentGifImage = (GifImageView) view.findViewById(R.id.image_gif_comment);
        holder.mHotCommentProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage_comment);
        holder.mHotCommentFailedImage = (ImageView) view.findViewById(R.id.image_load_failed_comment);

        holder.mProgressBar.setCricleColor(0);
        holder.mProgressBar.setTextSize(27f);

        holder.mHotCommentVoiceBar.setTag(R.string.tag_view, holder.mHotCommentVoiceImage);
        holder.mGifImage.setTag(R.string.tag_view, holder);
        holder.mHotCommentView.setOnClickListener(onHotCommentViewClickListener);
        holder.mHotCommentVoiceBar.setOnClickListener(onHotVoiceCommentClickListener);

        holder.mContent.setOnClickListener(onInterestingAreaClickListener);
        holder.mGifImage.setOnClickListener(onGifImageClickListener);
        holder.mPlayButton.setTag(R.string.tag_view, holder.mGifImage);
        holder.mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button toggles this row's GIF. Its tag gives the GIF view, and anything
                // else in the tag makes the tap do nothing.
                Object tag = v.getTag(R.string.tag_view);
                if (tag instanceof GifImageView) {
                    GifImageView view = (GifImageView) tag;
                    // A drawable that is not a GifDrawable, for instance while the GIF is still
                    // downloading, counts as playing. In that case the tap only stops and never
                    // starts anything.
                    boolean wasPlaying = false;
                    Drawable drawable = view.getDrawable();
                    if (drawable instanceof GifDrawable) {
                        GifDrawable gifDrawable = (GifDrawable) drawable;
                        if (!gifDrawable.isPlaying()) {
                            wasPlaying = false;
                        } else {
                            wasPlaying = true;
                        }
                    } else {
                        wasPlaying = true;
                    }
                    // stopGifImage runs in every case and halts whichever GIF is registered,
                    // possibly in another row, so at most one GIF animates through these controls.
                    // When this row's GIF was the one playing, this call alone stops it, and the
                    // tap acts as a pause.
                    stopGifImage();
                    if (!wasPlaying) {
                        InterestingViewBuilder.InterestingViewHolder holder = null;
                        // The holder comes from the GIF view's tag_view, set when the row was
                        // created, so playGifImage can hide this row's play button. If the tag is
                        // missing, null is passed and the button is left alone.
                        tag = view.getTag(R.string.tag_view);
                        if (tag instanceof InterestingViewBuilder.InterestingViewHolder) {
                            holder = (InterestingViewBuilder.InterestingViewHolder) tag;
                        }
                        playGifImage(view, holder);
                    }
                }
            }
        });
        view.setTag(holder);
        return view;
    }
    /**
     * Video row. The player holds the holder under tag_view for the long-touch handler, which
     * reads the item from the tag_info set on each bind.
     */
    private static View createVideoView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_my_comments_item_video, null, false);
        InterestingViewBuilder.InterestingViewHolder holder = new InterestingViewBuilder.InterestingViewHolder();
        holder.mOutsideContainerView = view.findViewById(R.id.interesting_outside_container);
        holder.mInsideContainerView = view.findViewById(R.id.interesting_inside_container);
        holder.mFace = (ImageView) view.findViewById(R.id.img_user_face);
        holder.mNickName = (TextView) view.findViewById(R.id.text_user_name);
        holder.mCreateTime = (TextView) view.findViewById(R.id.text_create_time);
        holder.mSex = (ImageView) view.findViewById(R.id.img_user_sex);
        holder.mContent = (TextView) view.findViewById(R.id.text_interesting);
        holder.mVideoView = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);
        holder.mCommentText = (TextView) view.findViewById(R.id.text_comment_lab);
        holder.mHotCommentView = view.findViewById(R.id.linear_hot_comment);
        holder.mHotCommentText = (TextView) view.findViewById(R.id.text_comment_content);

        holder.mHotCommentVoiceView = (LinearLayout) view.findViewById(R.id.view_voice_comment);
        holder.mHotCommentVoiceBar = (LinearLayout) view.findViewById(R.id.linear_voice_bar);
        holder.mHotCommentVoiceImage = (ImageView) view.findViewById(R.id.image_voice);
        holder.mHotCommentVoiceLen = (TextView) view.findViewById(R.id.text_voice_len);

        holder.mHotCommentPictureView = (LinearLayout) view.findViewById(R.id.view_picture_comment);
        holder.mHotCommentStaticImage = (ImageView) view.findViewById(R.id.image_static_comment);
        holder.mHotCommentGifImage = (GifImageView) view.findViewById(R.id.image_gif_comment);
        holder.mHotCommentProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage_comment);
        holder.mHotCommentFailedImage = (ImageView) view.findViewById(R.id.image_load_failed_comment);

        holder.mHotCommentVoiceBar.setTag(R.string.tag_view, holder.mHotCommentVoiceImage);
        holder.mVideoView.setTag(R.string.tag_view, holder);

        holder.mHotCommentView.setOnClickListener(onHotCommentViewClickListener);
        holder.mHotCommentVoiceBar.setOnClickListener(onHotVoiceCommentClickListener);

        holder.mContent.setOnClickListener(onInterestingAreaClickListener);
        // The setter is called on the player class rather than on this row's player, so the
        // handler is not tied to this row. It finds its row only through the tags of the player
        // that reports the event.
        JCVideoPlayerStandard.setJcUserAction(onVideoUserEvent);
        view.setTag(holder);
        return view;
    }

    // 日间/夜间模式切换
    public static void updateViewThemeByNightMode(View view, int bgColor, boolean nightMode) {
        // mThemeMode caches the applied theme, -1 for night and 1 for day, so repeated binds skip
        // restyling. A new bgColor is therefore ignored while the row is already in day mode.
        InterestingViewBuilder.InterestingViewHolder holder = (InterestingViewBuilder.InterestingViewHolder) view.getTag();
        // Night branch. It sets fixed night colours, darkens images with MULTIPLY colour filters
        // (hot-comment pictures use a second filter colour), halves the video player's opacity and
        // records the night content colour as tag_color. Optional widgets are null-checked because
        // each layout's holder only has its own widgets.
        if (nightMode && holder != null) {
            if (holder.mThemeMode != -1) {
                view.setBackgroundColor(ColorUtils.NightBackColor);
                holder.mOutsideContainerView.setBackgroundResource(R.drawable.shape_interesting_border_night);
                holder.mInsideContainerView.setBackgroundColor(ColorUtils.NightContentBackColor);
                // tag_color is what the click listeners read back to pass the row's background on
                // to the detail screen. In night mode that is the night content colour, which is
                // forwarded whenever it is not white.
                holder.mInsideContainerView.setTag(R.string.tag_color, ColorUtils.NightContentBackColor);
                holder.mFace.setColorFilter(ColorUtils.NightImageFilterColor, android.graphics.PorterDuff.Mode.MULTIPLY);
                holder.mSex.setColorFilter(ColorUtils.NightImageFilterColor, android.graphics.PorterDuff.Mode.MULTIPLY);
                holder.mNickName.setTextColor(ColorUtils.NightNickNameColor);
                holder.mCreateTime.setTextColor(ColorUtils.NightNickNameColor);
                holder.mContent.setTextColor(ColorUtils.NightContentColor);
                if (holder.mStaticImage != null) {
                    holder.mStaticImage.setColorFilter(ColorUtils.NightImageFilterColor, android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                if (holder.mGifImage != null) {
                    holder.mGifImage.setColorFilter(ColorUtils.NightImageFilterColor, android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                if (holder.mVideoView != null) {
                    holder.mVideoView.setAlpha(0.5f);
                    holder.mVideoView.thumbImageView.setColorFilter(ColorUtils.NightImageFilterColor, android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                if (holder.mPlayImage != null) {
                    holder.mPlayImage.setColorFilter(ColorUtils.NightImageFilterColor, android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                if (holder.mProgressBar != null) {
                    holder.mProgressBar.setProgressColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);
                    holder.mProgressBar.setTextColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);
                }
                if (holder.mLoadFailedImage != null) {
                    holder.mLoadFailedImage.setImageResource(R.drawable.icon_load_failed_night);
                }
                if (holder.mLoadFailedText != null) {
                    holder.mLoadFailedText.setTextColor(ColorUtils.NightNickNameColor);
                }
                if (holder.mFullScreenBtn != null) {
                    holder.mFullScreenBtn.setBackgroundResource(R.drawable.selector_fullscreen_btn_background_night);
                }
                if (holder.mFullScreenImage != null) {
                    holder.mFullScreenImage.setImageResource(R.drawable.icon_fullscreen_night);
                }
                if (holder.mFullScreenText != null) {
                    holder.mFullScreenText.setTextColor(ColorUtils.NightFullScreenTextColor);
                }
                if (holder.mHotCommentText != null) {
                    holder.mHotCommentText.setTextColor(ColorUtils.NightContentColor);
                }
                if (holder.mHotCommentVoiceBar != null) {
                    holder.mHotCommentVoiceBar.setBackgroundResource(R.drawable.shape_comment_voice_background_night);
                }
                if (holder.mHotCommentVoiceImage != null) {
                    holder.mHotCommentVoiceImage.setImageResource(R.drawable.icon_comment_voice_night);
                }
                if (holder.mHotCommentVoiceLen != null) {
                    holder.mHotCommentVoiceLen.setTextColor(ColorUtils.NightToolbarTextColor);
                }
                if (holder.mHotCommentStaticImage != null) {
                    holder.mHotCommentStaticImage.setColorFilter(ColorUtils.NightImageFilterColor2, android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                if (holder.mHotCommentGifImage != null) {
                    holder.mHotCommentGifImage.setColorFilter(ColorUtils.NightImageFilterColor2, android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                if (holder.mHotCommentProgressBar != null) {
                    holder.mHotCommentProgressBar.setProgressColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);
                    holder.mHotCommentProgressBar.setTextColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);
                }
                if (holder.mHotCommentFailedImage != null) {
                    holder.mHotCommentFailedImage.setImageResource(R.drawable.icon_load_failed_night);
                }

                holder.mThemeMode = -1;
            }
        } else {
            // Day branch. It clears every colour filter, restores day colours and drawables, and
            // makes bgColor both the inside container's background and its tag_color. A tap on the
            // row then forwards a non-white bgColor to the detail screen.
            if (holder.mThemeMode != 1) {
                view.setBackgroundColor(ColorUtils.DayBackColor);
                holder.mOutsideContainerView.setBackgroundResource(R.drawable.shape_interesting_border_day);
                holder.mInsideContainerView.setBackgroundColor(bgColor);
                holder.mInsideContainerView.setTag(R.string.tag_color, bgColor);
                holder.mFace.clearColorFilter();
                holder.mSex.clearColorFilter();
                holder.mNickName.setTextColor(ColorUtils.DayNickNameColor);
                holder.mCreateTime.setTextColor(ColorUtils.DayNickNameColor);
                holder.mContent.setTextColor(ColorUtils.DayContentColor);
                if (holder.mStaticImage != null) {
                    holder.mStaticImage.clearColorFilter();
                }
                if (holder.mGifImage != null) {
                    holder.mGifImage.clearColorFilter();
                }
                if (holder.mVideoView != null) {
                    holder.mVideoView.setAlpha(1f);
                    holder.mVideoView.thumbImageView.clearColorFilter();
                }
                if (holder.mPlayImage != null) {
                    holder.mPlayImage.clearColorFilter();
                }
                if (holder.mProgressBar != null) {
                    holder.mProgressBar.setProgressColor(ColorUtils.DayInterestingItemLoadingProgressBarColor);
                    holder.mProgressBar.setTextColor(ColorUtils.DayInterestingItemLoadingProgressBarColor);
                }
                if (holder.mLoadFailedImage != null) {
                    holder.mLoadFailedImage.setImageResource(R.drawable.icon_load_failed_day);
                }
                if (holder.mLoadFailedText != null) {
                    holder.mLoadFailedText.setTextColor(ColorUtils.DayNickNameColor);
                }
                if (holder.mFullScreenBtn != null) {
                    holder.mFullScreenBtn.setBackgroundResource(R.drawable.selector_fullscreen_btn_background_day);
                }
                if (holder.mFullScreenImage != null) {
                    holder.mFullScreenImage.setImageResource(R.drawable.icon_fullscreen_day);
                }
                if (holder.mFullScreenText != null) {
                    holder.mFullScreenText.setTextColor(ColorUtils.DayFullScreenTextColor);
                }
                if (holder.mHotCommentText != null) {
                    holder.mHotCommentText.setTextColor(ColorUtils.DayContentColor);
                }
                if (holder.mHotCommentVoiceBar != null) {
                    holder.mHotCommentVoiceBar.setBackgroundResource(R.drawable.shape_comment_voice_background_day);
                }
                if (holder.mHotCommentVoiceImage != null) {
                    holder.mHotCommentVoiceImage.setImageResource(R.drawable.icon_comment_voice_day);
                }
                if (holder.mHotCommentVoiceLen != null) {
                    holder.mHotCommentVoiceLen.setTextColor(ColorUtils.DayToolbarTextColor);
                }
                if (holder.mHotCommentStaticImage != null) {
                    holder.mHotCommentStaticImage.clearColorFilter();
                }
                if (holder.mHotCommentGifImage != null) {
                    holder.mHotCommentGifImage.clearColorFilter();
                }
                if (holder.mHotCommentProgressBar != null) {
                    holder.mHotCommentProgressBar.setProgressColor(ColorUtils.DayInterestingItemLoadingProgressBarColor);
                    holder.mHotCommentProgressBar.setTextColor(ColorUtils.DayInterestingItemLoadingProgressBarColor);
                }
                if (holder.mHotCommentFailedImage != null) {
                    holder.mHotCommentFailedImage.setImageResource(R.drawable.icon_load_failed_day);
                }

                holder.mThemeMode = 1;
            }
        }
    }

    // 停止播放GIF
    public static synchronized void stopGifImage() {
        // Stops the registered GIF only when its drawable is a live GifDrawable that is playing,
        // and only then shows that row's play button again. Both static references are cleared in
        // every case, so a second call does nothing until playGifImage registers another view. The
        // method is synchronized on the class together with playGifImage, so the two references
        // change as a pair.
        if (sGifImageView != null) {
            Drawable drawable = sGifImageView.getDrawable();
            if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                if (gifDrawable != null && !gifDrawable.isRecycled()) {
                    if (gifDrawable.isPlaying()) {
                        gifDrawable.stop();
                        if (sGifControlsView != null && sGifControlsView.mPlayButton != null) {
                            sGifControlsView.mPlayButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        sGifImageView = null;
        sGifControlsView = null;
    }
    // 播放GIF
    public static GifImageView sGifImageView;
    /**
     * These hold the GIF view registered as playing and the holder owning its play button.
     * playGifImage sets both and stopGifImage clears both; the holder may be null when the caller
     * had none.
     */
    public static InterestingViewBuilder.InterestingViewHolder sGifControlsView;
    /**
     * Registers the view before looking at its drawable, so a view that has no GifDrawable yet
     * still becomes the one stopGifImage will act on. Playback starts only for a live GifDrawable
     * that is not already playing, and the row's play button is hidden first.
     */
    public static synchronized void playGifImage(GifImageView gifImageView, InterestingViewBuilder.InterestingViewHolder controls) {
        sGifImageView = gifImageView;
        sGifControlsView = controls;
        Drawable drawable = gifImageView.getDrawable();
        if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            if (gifDrawable != null && !gifDrawable.isRecycled()) {
                if (!gifDrawable.isPlaying()) {
                    if (controls != null && controls.mPlayButton != null) {
                        controls.mPlayButton.setVisibility(View.GONE);
                    }
                    // A placeholder resource is set first so that the following setImageDrawable
                    // hands the GifDrawable to the view afresh. ImageView skips the update when it
                    // is given the drawable it already holds.
                    gifImageView.setImageResource(R.drawable.icon_default_head);
                    gifImageView.setImageDrawable(gifDrawable);
                    gifDrawable.start();
                }
            }
        }
    }

    // 停止评论语音动画
    private static String mCurrPlayingCommentVoiceUrl = null;
    /**
     * The voice icon whose animation is running, tracked apart from the URL of the loaded clip
     * above. The animation and the playback each have their own stop method, and each of those
     * clears only its own state.
     */
    private static ImageView mCurrPlayingCommentVoiceIcon = null;
    /**
     * Only an icon currently showing an AnimationDrawable is stopped and reset to the still voice
     * icon for the current day or night mode. The reference is dropped in either case. Any
     * exception is swallowed, so a failure before that point leaves the reference in place.
     */
    public static void stopCommentVoicePlayingAnimation() {
        try {
            if (mCurrPlayingCommentVoiceIcon != null) {
                Drawable drawable = mCurrPlayingCommentVoiceIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable frame = (AnimationDrawable) drawable;
                    frame.stop();
                    if (IgoApp.getInstance().isNightMode()) {
                        mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.icon_comment_voice_night);
                    } else {
                        mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.icon_comment_voice_day);
                    }
                }
                mCurrPlayingCommentVoiceIcon = null;
            }
        } catch (Exception e) {            
        }
    }
    // 开始评论语音动画
    public static void playCommentVoicePlayingAnimation() {
        try {
            if (mCurrPlayingCommentVoiceIcon != null) {
                if (IgoApp.getInstance().isNightMode()) {
                    mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.anim_comment_voice_night);
                } else {
                    mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.anim_comment_voice_day);
                }
                Drawable drawable = mCurrPlayingCommentVoiceIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable frame = (AnimationDrawable) drawable;
                    frame.start();
                }
            }
        } catch (Exception e) {
        }
    }
    // 播放评论语音
    private static VoicePlayer mCommentVoicePlayer = null;
    /**
     * Any running icon animation stops first. A tap on the clip that is already loaded toggles it
     * off. A clip whose file is already downloaded plays with its icon animated. A clip without a
     * file only starts a download and shows a toast, so the user taps again once it has arrived.
     * Every exception is swallowed.
     */
    private static void playCommentVoice(final String url, final ImageView voiceView) {
        // 停止当前播放的
        stopCommentVoicePlayingAnimation();
        try {
            // mCurrPlayingCommentVoiceUrl is set only after play() and is cleared by
            // stopCommentVoice, so a match means this very clip is loaded. Its animation was
            // stopped above, and returning keeps the tap from starting it again.
            if (!TextUtils.isEmpty(mCurrPlayingCommentVoiceUrl)
                && mCurrPlayingCommentVoiceUrl.equals(url)) {
                if (mCommentVoicePlayer != null && mCommentVoicePlayer.isPlaying()) {
                    stopCommentVoice();
                }
                return;
            }

            // 已下载则直接播放，否则启动下载
            File file = VoiceDownloader.getFile(url);
            if (file != null) {
                mCurrPlayingCommentVoiceIcon = voiceView;
                playCommentVoicePlayingAnimation();

                // The previous player is stopped and released before a new one is built, so a
                // second clip never plays over the first.
                if (mCommentVoicePlayer != null) {
                    if (mCommentVoicePlayer.isPlaying()) {
                        mCommentVoicePlayer.stop();
                    }
                    mCommentVoicePlayer.release();
                    mCommentVoicePlayer = null;
                }

                // The player is built on the foreground activity. With no foreground activity, or
                // one that is finishing, no player is created.
                final Activity activity = ActivityStack.getForgroundActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                mCommentVoicePlayer = new VoicePlayer(activity, file.getAbsolutePath());
                mCommentVoicePlayer.setPlayListener(new VoicePlayer.OnPlayListener() {
                    @Override
                    public void completed() {
                        // Completion and error both do their cleanup through UIThread.run:
                        // stopping the player, which also forgets the URL, and then the icon
                        // animation. The error path also shows a toast on the activity captured
                        // above.
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                stopCommentVoice();
                                stopCommentVoicePlayingAnimation();
                            }
                        });
                    }
                    @Override
                    public void error() {
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                ToastShow.centerShort(activity, R.string.hint_voice_play_failed);
                                stopCommentVoice();
                                stopCommentVoicePlayingAnimation();
                            }
                        });
                    }
                });
                mCommentVoicePlayer.play();
                mCurrPlayingCommentVoiceUrl = url;
            } else {
                // With no local file, a toast is shown when an activity is available, and a
                // download starts unless one for this URL is already running, so repeated taps
                // don't queue duplicates. The download is given null as its second argument, and
                // nothing here plays the clip when it finishes.
                final Activity activity = ActivityStack.getForgroundActivity();
                if (activity != null && !activity.isFinishing()) {
                    ToastShow.centerShort(activity, R.string.hint_voice_downloading);
                }
                if (!VoiceDownloader.isDownloading(url)) {
                    VoiceDownloader.download(url, null);
                }
            }
        } catch (Exception e) { }
    }
    // 停止播放评论语音
    public static void stopCommentVoice() {
        // Releases and drops the player and forgets its URL, so the next tap on any clip,
        // including the same one, starts fresh. It leaves the icon animation alone; callers pair
        // it with stopCommentVoicePlayingAnimation when the icon must stop too.
        try {
            if (mCommentVoicePlayer != null) {
                if (mCommentVoicePlayer.isPlaying()) {
                    mCommentVoicePlayer.stop();
                }
                mCommentVoicePlayer.release();
                mCommentVoicePlayer = null;
            }

            mCurrPlayingCommentVoiceUrl = null;
        } catch (Exception e) {
        }
    }

    // 填充View
    public static void fillViewWithData(Context context, View view, InterestingInfo interesting, InterestingInfo rootInteresting) {
        // The row must come from createViewByType for the type computed here from rootInteresting.
        // Everything displayed is read from rootInteresting. interesting is the item that taps on
        // the content, image, GIF, video or hot comment open, while the reload panel gets
        // rootInteresting because it reloads the image shown here.
        int type = InterestingViewBuilder.getViewType(rootInteresting);
        InterestingViewBuilder.InterestingViewHolder holder = (InterestingViewBuilder.InterestingViewHolder) view.getTag();
        // Tags are rewritten on every bind because a recycled row still carries the previous
        // item's tags, and the shared listeners read nothing else.
        if (holder.mContent != null) {
            holder.mContent.setTag(R.string.tag_info, interesting);
            holder.mContent.setTag(R.string.tag_view, view);
        }
        if (holder.mStaticImage != null) {
            holder.mStaticImage.setTag(R.string.tag_info, interesting);
            holder.mStaticImage.setTag(R.string.tag_view, view);
        }
        if (holder.mGifImage != null) {
            holder.mGifImage.setTag(R.string.tag_info, interesting);
        }
        if (holder.mLoadFailedView != null) {
            holder.mLoadFailedView.setTag(R.string.tag_info, rootInteresting);
        }
        if (holder.mVideoView != null) {
            holder.mVideoView.setTag(R.string.tag_info, interesting);
        }
        if (holder.mHotCommentView != null) {
            holder.mHotCommentView.setTag(R.string.tag_info, interesting);
            holder.mHotCommentView.setTag(R.string.tag_view, view);
        }
        if (holder.mHotCommentVoiceBar != null) {
            // The voice URL is stored even when the hot comment has none. The voice listener
            // returns early for a null tag, so such a tap does nothing.
            holder.mHotCommentVoiceBar.setTag(R.string.tag_url, rootInteresting.getHotCommentVoice());
        }

        // The face uses the middle-size URL from AppUrls, and an empty URL falls back to the
        // default head image. For the sex icon, the value 1 shows the male icon and every other
        // value shows the female one.
        String url = AppUrls.getMiddleFaceUrl(rootInteresting.getCreatorFace());
        if (!TextUtils.isEmpty(url)) {
            ImageUtils.displayHead(holder.mFace, url);
        } else {
            holder.mFace.setImageResource(R.drawable.icon_default_head);
        }
        holder.mNickName.setText(rootInteresting.getCreatorName());
        holder.mCreateTime.setText(rootInteresting.getCreateTime());
        if (rootInteresting.getCreatorSex() == 1) {
            holder.mSex.setImageResource(R.drawable.icon_male);
        } else {
            holder.mSex.setImageResource(R.drawable.icon_female);
        }

        // When the text is empty after TextReplacer.ReplaceSymbols, the text view is hidden
        // instead of leaving a blank line. BufferType.SPANNABLE keeps the stored text as a
        // Spannable.
        String content = TextReplacer.ReplaceSymbols(rootInteresting.getText());
        if (!TextUtils.isEmpty(content)) {
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mContent.setText(content, TextView.BufferType.SPANNABLE);
        } else {
            holder.mContent.setVisibility(View.GONE);
        }
        // The label parses a string from the item with the yyyy/MM/dd HH:mm:ss pattern, turns it
        // into a relative time and formats it into sCommentLab. Any parse or format error is
        // swallowed, and the label keeps whatever text it had before.
        if (holder.mCommentText != null) {
            try {
                String friendlyCreateDate = DateTimeUtils.getFriendlyDisplayTime(DateTimeUtils.parseDate("yyyy/MM/dd HH:mm:ss", rootInteresting.getHotCommentCreatorId()).getTime());
                holder.mCommentText.setText(String.format(sCommentLab, friendlyCreateDate));
            } catch (Exception e) {
            }
        }

        // Scales the image to the row width less 16dp, keeping its ratio. On a 1080×1920 screen
        // where 16dp is 48px, an 800×1200 image gives 1200/800 × 1032 = 1548px, within 1.3 × 1920
        // = 2496, so the container is also 1548px and the button hides. An 800×4000 image gives
        // 5160px, so the image keeps 5160px, the container is cut to 0.85 × 1920 = 1632px and the
        // button appears.
        if (type == InterestingViewBuilder.S_IMAGE_STATIC_TYPE) {
            int scrWidthPx = DisplayUtils.getScreenWidthPx(context);
            int scrHeightPx = DisplayUtils.getScreenHeightPx(context);

            int realHeight = (int) (rootInteresting.getImageHeight() / (double) rootInteresting.getImageWidth() * (scrWidthPx - DisplayUtils.dp2px(context, 16)));
            int maxCanShowHeight = (int) (scrHeightPx * 1.3);
            int maxHeight = realHeight <= maxCanShowHeight ? realHeight : (int) (scrHeightPx * 0.85);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mStaticImage.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = realHeight;
            holder.mStaticImage.setLayoutParams(params);

            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.mImageContainer.getLayoutParams();
            linearParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            linearParams.height = Math.min(realHeight, maxHeight);
            holder.mImageContainer.setLayoutParams(linearParams);

            // The full-screen button is shown only when realHeight exceeds the limit, which is
            // exactly when the container is shorter than the image and crops it.
            if (realHeight > maxCanShowHeight) {
                holder.mFullScreenBtn.setVisibility(View.VISIBLE);
            } else {
                holder.mFullScreenBtn.setVisibility(View.GONE);
            }

            String imageUrl = rootInteresting.getSmallImage();
            // A reload happens only when isNeedReload asks for one. Otherwise the new sizes apply,
            // but the loaded bitmap and the progress and failure views stay as they were. The
            // content area goes INVISIBLE rather than GONE so the row keeps its height while the
            // progress ring counts up from 1 of 100.
            if (ImageUtils.isNeedReload(imageUrl, holder.mStaticImage)) {
                holder.mContentArea.setVisibility(View.INVISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.mProgressBar.setMax(100);
                holder.mProgressBar.setProgress(1);
                holder.mLoadFailedView.setVisibility(View.GONE);
                if (imageUrl != null) {
                    ImageUtils.displayImageWithProgressBar(imageUrl, holder.mContentArea, holder.mStaticImage, holder.mProgressBar, holder.mLoadFailedView);
                    // The full-screen button gets its URL only when a load starts here. A bind
                    // that skips the reload leaves the tag from the button's last load.
                    holder.mFullScreenBtn.setTag(R.string.tag_url, imageUrl);
                } 
            }
        } else if (type == InterestingViewBuilder.S_IMAGE_GIF_TYPE) {
            // Uses the same width-based scaling as the static image but with no height cap, so a
            // tall GIF makes the row as tall as its scaled height.
            int scrWidthPx = DisplayUtils.getScreenWidthPx(context);

            int realHeight = (int) (rootInteresting.getImageHeight() / (double) rootInteresting.getImageWidth() * (scrWidthPx - DisplayUtils.dp2px(context, 16)));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mGifImage.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = realHeight;
            holder.mGifImage.setLayoutParams(params);

            String imageUrl = rootInteresting.getGifImage();
            if (GifDrawableGetter.isNeedReload(imageUrl, holder.mGifImage)) {
                holder.mContentArea.setVisibility(View.INVISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.mProgressBar.setMax(100);
                holder.mProgressBar.setProgress(1);
                holder.mLoadFailedView.setVisibility(View.GONE);
                if (imageUrl != null) {
                    GifDrawableGetter.display(imageUrl, holder.mContentArea, holder.mGifImage, holder.mProgressBar, holder.mLoadFailedView);
                } 
                // The play button is shown again only when a new GIF load starts. A bind that
                // keeps the current drawable leaves the button as playGifImage or stopGifImage
                // last set it.
                holder.mPlayButton.setVisibility(View.VISIBLE);
            }
        } else if (type == InterestingViewBuilder.S_VIDEO_TYPE) {
            // A width or height of zero or less falls back to a 200dp player. Otherwise the video
            // scales to the row width, capped at 0.75 of the screen height. On a 1080×1920 screen
            // where 16dp is 48px, a 1920×1080 video gives 1080/1920 × 1032 = 580px, under the
            // 1440px cap. A 1080×1920 video gives 1834px and is cut to 1440px. Only the height is
            // changed.
            int imageWidth = rootInteresting.getImageWidth();
            int imageHeight = rootInteresting.getImageHeight();
            ViewGroup.LayoutParams params = holder.mVideoView.getLayoutParams();
            if (imageWidth <= 0 || imageHeight <= 0){
                params.height = DisplayUtils.dp2px(context, 200f);
            } else {
                int scrWidthPx = DisplayUtils.getScreenWidthPx(context);
                int scrHeightPx = DisplayUtils.getScreenHeightPx(context);
                int realHeight = (int) (imageHeight / (double) imageWidth * (scrWidthPx - DisplayUtils.dp2px(context, 16)));
                int maxCanShowHeight = (int) (scrHeightPx * 0.75);
                if (realHeight <= maxCanShowHeight) {
                    params.height = realHeight;
                } else {
                    params.height = maxCanShowHeight;
                }
            }
            holder.mVideoView.setLayoutParams(params);

            holder.mVideoView.setUp(rootInteresting.getVideo(), 1, "");
            // The thumbnail is the item's small image, loaded into the player's thumbImageView,
            // which updateViewThemeByNightMode darkens in night mode.
            ImageUtils.display(holder.mVideoView.thumbImageView, rootInteresting.getSmallImage());
        }

        // 填充热门评论
        if (holder.mHotCommentView != null) {
            // An id of zero or less hides the whole hot-comment block. Otherwise one kind is
            // shown, tested in the order text, image, voice. When one kind is present, the panels
            // of the other kinds are hidden so a recycled row does not keep them visible.
            if (rootInteresting.getHotCommentId() <= 0) {
                holder.mHotCommentView.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(rootInteresting.getHotCommentContent())) {
                    if (holder.mHotCommentVoiceView != null) {
                        holder.mHotCommentVoiceView.setVisibility(View.GONE);
                    }
                    if (holder.mHotCommentPictureView != null) {
                        holder.mHotCommentPictureView.setVisibility(View.GONE);
                    }
                    if (holder.mHotCommentText != null) {
                        holder.mHotCommentText.setText(rootInteresting.getHotCommentContent());
                        holder.mHotCommentText.setVisibility(View.VISIBLE);
                    }
                } else if (!TextUtils.isEmpty(rootInteresting.getHotCommentImage())) {
                    if (holder.mHotCommentText != null) {
                        holder.mHotCommentText.setVisibility(View.GONE);
                    }
                    if (holder.mHotCommentVoiceView != null) {
                        holder.mHotCommentVoiceView.setVisibility(View.GONE);
                    }

                    // 显示图片
                    String imageUrl = rootInteresting.getHotCommentImage();
                    int width = rootInteresting.getHotCommentImageWidth();
                    int height =  rootInteresting.getHotCommentImageHeight();
                    // Caps the longer side of the picture at 43% of the screen width and keeps the
                    // ratio. On a 1080px-wide screen the cap is 464px: 1000×500 becomes 464×232,
                    // 300×900 becomes 154×464, and 600×600 goes through the else branch to
                    // 464×464. Pictures within the cap keep their own size.
                    final int MaxImageSize = (int) (DisplayUtils.getScreenWidthPx(IgoApp.getContext()) * 0.43f);
                    if (width > MaxImageSize || height > MaxImageSize) {
                        if (width > height){
                            height = (int) ((float)MaxImageSize * height / width);
                            width = MaxImageSize;
                        } else {
                            width = (int) ((float)MaxImageSize * width / height);
                            height = MaxImageSize;
                        }
                    }
                    // The static or the GIF loader is chosen by a case-insensitive .gif suffix on
                    // the URL.
                    if (!imageUrl.toLowerCase().endsWith(".gif")) {
                        // On a reload the static image is hidden and resized before loading. It is
                        // passed both as the container and as the image argument, where the main
                        // image call uses two separate views. When no reload is needed, the loaded
                        // image is shown alone and keeps its earlier size.
                        if (ImageUtils.isNeedReload(imageUrl, holder.mHotCommentStaticImage)) {
                            if (holder.mHotCommentGifImage != null) {
                                holder.mHotCommentGifImage.setVisibility(View.GONE);
                            }
                            if (holder.mHotCommentProgressBar != null) {
                                holder.mHotCommentProgressBar.setVisibility(View.VISIBLE);
                                holder.mHotCommentProgressBar.setMax(100);
                                holder.mHotCommentProgressBar.setProgress(1);
                            }
                            if (holder.mHotCommentFailedImage != null) {
                                holder.mHotCommentFailedImage.setVisibility(View.GONE);
                            }
                            if (holder.mHotCommentStaticImage != null) {
                                holder.mHotCommentStaticImage.setVisibility(View.GONE);

                                ViewGroup.LayoutParams params = holder.mHotCommentStaticImage.getLayoutParams();
                                params.width = width;
                                params.height = height;
                                holder.mHotCommentStaticImage.setLayoutParams(params);

                                ImageUtils.displayImageWithProgressBar(imageUrl, holder.mHotCommentStaticImage, holder.mHotCommentStaticImage, holder.mHotCommentProgressBar, holder.mHotCommentFailedImage);
                            }
                        } else {
                            if (holder.mHotCommentGifImage != null) {
                                holder.mHotCommentGifImage.setVisibility(View.GONE);
                            }
                            if (holder.mHotCommentProgressBar != null) {
                                holder.mHotCommentProgressBar.setVisibility(View.GONE);
                            }
                            if (holder.mHotCommentFailedImage != null) {
                                holder.mHotCommentFailedImage.setVisibility(View.GONE);
                            }
                            if (holder.mHotCommentStaticImage != null) {
                                holder.mHotCommentStaticImage.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A GifDrawable still playing from an earlier bind is stopped before the
                        // new load replaces it. When no reload is needed, the GIF already held is
                        // shown and the progress, failure and static views are hidden.
                        if (GifDrawableGetter.isNeedReload(imageUrl, holder.mHotCommentGifImage)) {
                            Drawable drawable = holder.mHotCommentGifImage.getDrawable();
                            if (drawable instanceof GifDrawable) {
                                GifDrawable gifDrawable = (GifDrawable) drawable;
                                if (gifDrawable != null && !gifDrawable.isRecycled()) {
                                    if (gifDrawable.isPlaying()) {
                                        gifDrawable.stop();
                                    }
                                }
                            }

                            if (holder.mHotCommentStaticImage != null) {
                                holder.mHotCommentStaticImage.setVisibility(View.GONE);
                            }
                            if (holder.mHotCommentProgressBar != null) {
                                holder.mHotCommentProgressBar.setVisibility(View.VISIBLE);
                                holder.mHotCommentProgressBar.setMax(100);
                                holder.mHotCommentProgressBar.setProgress(1);
                            }
                            if (holder.mHotCommentFailedImage != null) {
                                holder.mHotCommentFailedImage.setVisibility(View.GONE);
                            }
                            if (holder.mHotCommentGifImage != null) {
                                holder.mHotCommentGifImage.setVisibility(View.GONE);

                                ViewGroup.LayoutParams params = holder.mHotCommentGifImage.getLayoutParams();
                                params.width = width;
                                params.height = height;
                                holder.mHotCommentGifImage.setLayoutParams(params);

                                if (imageUrl != null) {
                                    GifDrawableGetter.display(imageUrl, holder.mHotCommentGifImage, holder.mHotCommentGifImage, holder.mHotCommentProgressBar, holder.mHotCommentFailedImage);
                                } 
                            }
                        } else {
                            if (holder.mHotCommentProgressBar != null) {
                                holder.mHotCommentProgressBar.setVisibility(View.GONE);
                            }
                            if (holder.mHotCommentFailedImage != null) {
                                holder.mHotCommentFailedImage.setVisibility(View.GONE);
                            }
                            if (holder.mHotCommentStaticImage != null) {
                                holder.mHotCommentStaticImage.setVisibility(View.GONE);
                            }
                            if (holder.mHotCommentGifImage != null) {
                                holder.mHotCommentGifImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    if (holder.mHotCommentPictureView != null) {
                        holder.mHotCommentPictureView.setVisibility(View.VISIBLE);
                    }
                } else if (!TextUtils.isEmpty(rootInteresting.getHotCommentVoice())) {
                    if (holder.mHotCommentText != null) {
                        holder.mHotCommentText.setVisibility(View.GONE);
                    }
                    if (holder.mHotCommentPictureView != null) {
                        holder.mHotCommentPictureView.setVisibility(View.GONE);
                    }

                    // 填充评论语音
                    int len = rootInteresting.getHotCommentVoiceLen();
                    if (holder.mHotCommentVoiceLen != null) {
                        holder.mHotCommentVoiceLen.setText(len + "''");
                    }
                    if (holder.mHotCommentVoiceBar != null) {
                        // The bar grows in steps. ch is one fifteenth of the screen width less
                        // 115dp, and the width is (len / 4 + 1) steps plus 30dp. With a 1080px
                        // screen where 115dp is 345px and 30dp is 90px, ch = 735 / 15 = 49. Length
                        // 10 gives (2 + 1) × 49 + 90 = 237px, and lengths 0 to 3 all give 139px
                        // because of integer division.
                        int ch = (DisplayUtils.getScreenWidthPx(IgoApp.getContext()) - DisplayUtils.dp2px(IgoApp.getContext(), 115)) / 15;
                        ViewGroup.LayoutParams params = holder.mHotCommentVoiceBar.getLayoutParams();
                        params.width = (len / 4 + 1) * ch + DisplayUtils.dp2px(IgoApp.getContext(), 30);
                        holder.mHotCommentVoiceBar.setLayoutParams(params);
                    }
                    if (holder.mHotCommentVoiceView != null) {
                        holder.mHotCommentVoiceView.setVisibility(View.VISIBLE);
                    }
                }            
                // The block becomes visible only after its one kind has been filled in.
                holder.mHotCommentView.setVisibility(View.VISIBLE);
            }
        }
    }

    // 热门评论点击事件
    private static View.OnClickListener onHotCommentViewClickListener = new View.OnClickListener() {
        // Does nothing while the detail screen is in front, so a tap there does not open another
        // detail screen on top. Otherwise it opens the detail for the tagged item with "0". A
        // non-white row colour is added as a decimal string: a day colour of 0xFFFFE0E0 becomes
        // "-7968", since ints with full alpha are negative and Color.WHITE is -1.
        @Override
        public void onClick(View view) {
            Activity activity = ActivityStack.getForgroundActivity();
            if (activity instanceof InterestingDetailActivity) {
                return;
            }

            Object tag = view.getTag(R.string.tag_info);
            if (tag instanceof InterestingInfo) {
                int bgColor = Color.WHITE;
                try {
                    // The colour is found by a chain: tag_view gives the row, the row's tag gives
                    // the holder, and the holder's inside container gives the tag_color set by
                    // updateViewThemeByNightMode. A failure anywhere in the chain, such as a row
                    // tag of another type, falls back to white.
                    Object viewTag = view.getTag(R.string.tag_view);
                    if (viewTag instanceof View) {
                        InterestingViewBuilder.InterestingViewHolder holder = (InterestingViewBuilder.InterestingViewHolder) ((View) viewTag).getTag();
                        Object colorTag = holder.mInsideContainerView.getTag(R.string.tag_color);
                        if (colorTag instanceof Integer) {
                            bgColor = (int) colorTag;
                        }
                    }
                } catch (Exception e) { 
                    bgColor= Color.WHITE;
                }
                if (bgColor != Color.WHITE) {
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class, (InterestingInfo) tag, "0", bgColor + "");
                } else {
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class, (InterestingInfo) tag, "0");
                }
            }
        }
    };
    // 热门评论语音点击事件
    private static View.OnClickListener onHotVoiceCommentClickListener = new View.OnClickListener() {
        // Plays or stops the hot comment's voice clip. The URL comes from tag_url, set on each
        // bind, and the icon from tag_view, set at creation. A missing or non-String URL makes the
        // tap do nothing.
        @Override
        public void onClick(View view) {
            Object tag = view.getTag(R.string.tag_url);
            Object imageView = view.getTag(R.string.tag_view);
            if (!(tag instanceof String) || !(imageView instanceof ImageView)) {
                return;
            }
            playCommentVoice(tag.toString(), (ImageView) imageView);
        }
    };
    // 点击时重新加载静态图片
    private static View.OnClickListener onStaticImageReloadListener = new View.OnClickListener() {
        // Retries after a failed load. The failure panel carries the holder and the root item, and
        // this repeats fillViewWithData's reload steps for the small image. When isNeedReload
        // finds the image current, the tap does nothing.
        @Override
        public void onClick(View view) {
            Object tag = view.getTag(R.string.tag_view);
            Object data = view.getTag(R.string.tag_info);
            if (!(tag instanceof InterestingViewBuilder.InterestingViewHolder) || !(data instanceof InterestingInfo)) {
                return;
            }
            InterestingViewBuilder.InterestingViewHolder holder = (InterestingViewBuilder.InterestingViewHolder)tag;

            InterestingInfo interesting = (InterestingInfo) data;
            String imageUrl = interesting.getSmallImage();
            if (ImageUtils.isNeedReload(imageUrl, holder.mStaticImage)) {
                holder.mContentArea.setVisibility(View.INVISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.mProgressBar.setMax(100);
                holder.mProgressBar.setProgress(1);
                holder.mLoadFailedView.setVisibility(View.GONE);
                if (imageUrl != null) {
                    ImageUtils.displayImageWithProgressBar(imageUrl, holder.mContentArea, holder.mStaticImage, holder.mProgressBar, holder.mLoadFailedView);
                } 
            }
        }
    };
    // 点击内容
    private static View.OnClickListener onInterestingAreaClickListener = new View.OnClickListener() {
        // Attached to the text and the static image. It resolves the row colour through the same
        // tag chain as the hot comment listener, with the same white fallback, the same
        // detail-screen guard and the same way of forwarding the colour.
        @Override
        public void onClick(View view) {
            Activity activity = ActivityStack.getForgroundActivity();
            if (activity instanceof InterestingDetailActivity) {
                return;
            }

            Object tag = view.getTag(R.string.tag_info);
            if (tag instanceof InterestingInfo) {
                int bgColor = Color.WHITE;
                try {
                    Object viewTag = view.getTag(R.string.tag_view);
                    if (viewTag instanceof View) {
                        InterestingViewBuilder.InterestingViewHolder holder = (InterestingViewBuilder.InterestingViewHolder) ((View) viewTag).getTag();
                        Object colorTag = holder.mInsideContainerView.getTag(R.string.tag_color);
                        if (colorTag instanceof Integer) {
                            bgColor = (int) colorTag;
                        }
                    }
                } catch (Exception e) { 
                    bgColor= Color.WHITE;
                }
                if (bgColor != Color.WHITE) {
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class, (InterestingInfo) tag, "0", bgColor + "");
                } else {
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class, (InterestingInfo) tag, "0");
                }
            }
        }
    };
    // 点击全屏预览
    private static View.OnClickListener onFullButtonClickListener = new View.OnClickListener() {
        // Needs a foreground activity to start from and a URL tag, which exists only after
        // fillViewWithData has started a load. It opens ImagePreviewActivity with a title, with
        // descriptions and dots turned off, and with the image list passed as a Serializable
        // extra.
        @Override
        public void onClick(View view) {
            Activity activity = ActivityStack.getForgroundActivity();
            if (activity == null) {
                return;
            }

            Object imageUrl = view.getTag(R.string.tag_url);
            if (imageUrl == null) {
                return;
            }
            List<ImageItem> images = new ArrayList<ImageItem>();
            ImageItem item = new ImageItem(imageUrl.toString(), "");
            images.add(item);
            images.add(item);

            Intent intent = new Intent(activity, ImagePreviewActivity.class);
            intent.putExtra("title", "大图预览");
            intent.putExtra("show_desc", false);
            intent.putExtra("show_dot", false);
            intent.putExtra("images", (Serializable) images);
            activity.startActivity(intent);
        }
    };
    // 动图点击事件
    private static View.OnClickListener onGifImageClickListener = new View.OnClickListener() {
        // A tap on a GIF that is playing, or on one with no GifDrawable yet, calls stopGifImage,
        // which halts the registered GIF; that is this one when the play button started it. A tap
        // on a paused GIF opens the detail screen instead. Playback starts only from the play
        // button.
        @Override
        public void onClick(View view) {
            Object tag = view.getTag(R.string.tag_view);
            Object data = view.getTag(R.string.tag_info);
            if (!(tag instanceof BaseViewControls) || !(data instanceof InterestingInfo)) {
                return;
            }
            InterestingViewBuilder.InterestingViewHolder holder = (InterestingViewBuilder.InterestingViewHolder)tag;
            // 非GIF图像按正在播放处理
            boolean wasPlaying = true;
            Drawable drawable = holder.mGifImage.getDrawable();
            if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                if (!gifDrawable.isPlaying()) {
                    wasPlaying = false;
                }
            }
            if (wasPlaying) {
                if (view instanceof GifImageView) {
                    stopGifImage();
                }
            } else {
                // Here the colour comes straight from the holder in the GIF view's tag, since this
                // listener already has it and needs no row lookup. It falls back to white on any
                // failure.
                int backColor = Color.WHITE;
                try {
                    tag = holder.mInsideContainerView.getTag(R.string.tag_color);
                    if (tag instanceof Integer) {
                        backColor = (int) tag;
                    }
                } catch (Exception e) { 
                    backColor= Color.WHITE;
                }
                if (backColor != Color.WHITE) {
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class, (InterestingInfo) data, "0", backColor + "");
                } else {
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class, (InterestingInfo) data, "0");
                }
            }
        }
    };
    // 播放器事件回调
    private static JCUserAction onVideoUserEvent = new JCUserAction() {
        @Override
        public void onEvent(MotionEvent ev, JCVideoPlayer player, int type, String url, int screen, Object... objects) {
            // Only touch-up events with a player attached are handled, and only a long touch
            // does anything.
            if (player != null && ev != null && ev.getAction() == MotionEvent.ACTION_UP) {
                // Only a long touch does anything: it opens the detail screen for the player's
                // tagged item. The holder from the player's tag_view, set at creation, supplies
                // the row colour, forwarded unless it is white.
                switch (type) {
                case JCUserAction.ON_LONG_TOUCH:
                    if (ev.getAction() != MotionEvent.ACTION_UP) {
                        return;
                    }

                    Object tag = player.getTag(R.string.tag_view);
                    Object data = player.getTag(R.string.tag_info);
                    if (!(tag instanceof BaseViewControls) || !(data instanceof InterestingInfo)) {
                        return;
                    }

                    int backColor = Color.WHITE;
                    try {
                        InterestingViewBuilder.InterestingViewHolder holder = (InterestingViewBuilder.InterestingViewHolder)tag;
                        tag = holder.mInsideContainerView.getTag(R.string.tag_color);
                        if (tag instanceof Integer) {
                            backColor = (int) tag;
                        }
                    } catch (Exception e) { 
                        backColor= Color.WHITE;
                    }
                    if (backColor != Color.WHITE) {
                        ActivityStack.switchActivityForResult(InterestingDetailActivity.class, (InterestingInfo) data, "0", backColor + "");
                    } else {
                        ActivityStack.switchActivityForResult(InterestingDetailActivity.class, (InterestingInfo) data, "0");
                    }
                    break;
                }
            }
        }
    };

}
