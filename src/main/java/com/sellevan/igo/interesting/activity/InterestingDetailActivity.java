/*
 * Shows one item at the top of a paged comment list and lets the user read, play, thumb up, reply
 * to and post comments. Comment pages load through loadData, which connects to the server, fetches
 * a page and parses it. The result then goes through one of four result handlers, each wrapped in
 * UIThread.run, which rewrite the shared mItems list and notify InterestingCommentAdapter. The
 * adapter reads mItems back through getItemCount and getItem. Below the list, an input bar
 * switches between the keyboard and three panels that take the keyboard's place: voice recording,
 * emoji and picture. Text, voice and picture sends share the mSubmiting guard and the
 * mPendingAction retry, which atLoginSucc replays after a login.
 */
package com.sellevan.igo.interesting.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.sellevan.common.BitmapUtils;
import com.sellevan.common.DateTimeUtils;
import com.sellevan.common.DeviceUtils;
import com.sellevan.common.DisplayUtils;
import com.sellevan.common.ImageUtils;
import com.sellevan.common.NetUtils;
import com.sellevan.common.PermissionUtils;
import com.sellevan.common.VoicePlayer;
import com.sellevan.common.VoiceRecordingController;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.RandomColor;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.CommentInfo;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.eventbus.event.LoginSuccEvent;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.interesting.view.InterestingViewBuilder;
import com.sellevan.igo.interesting.view.actions.CommentContextMenu;
import com.sellevan.igo.pictures.activity.ImagesGridActivity;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.CommentThumbUtils;
import com.sellevan.igo.utils.ConfigUtils;
import com.sellevan.igo.utils.EmojiUtils;
import com.sellevan.igo.utils.KeyboardViewUtils;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.igo.utils.VoiceDownloader;
import com.sellevan.igo.view.PopupAnim;
import com.sellevan.widgets.CircleProgressBar;
import com.sellevan.widgets.ListViewEx;
import com.sellevan.widgets.MessageDialog;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableGetter;
import pl.droidsonroids.gif.GifImageView;

/**
 * Also registered with the shared AndroidImagePicker, so picking a picture in ImagesGridActivity
 * calls back into onImageSelected. The listener is removed again in onDestroy.
 */
public class InterestingDetailActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnImageSelectedListener {

    /**
     * Tags the RECORD_AUDIO permission request so onRequestPermissionsResult can pick out its own
     * answer. It is also part of the key under which denials are counted.
     */
    private static int S_RECORD_REQUEST_CODE = 1068;

    /**
     * Holds two header views, the item view and the banner, ahead of the adapter rows. That is why
     * each load passes getHeaderViewsCount() as the position to select.
     */
    private ListViewEx mList = null;

    // region reply bar

    private LinearLayout mReplyWhoBar = null;
    /**
     * Filled with the name of the comment's creator while a reply is pending, and hidden again by
     * cancelReplyComment.
     */
    private TextView mReplyWho = null;
    private TextView mReplyCancel = null;

    // endregion

    // region input bar

    private View mInputArea = null;

    /**
     * The voice, emoji and extension buttons use their selected state to mark which panel is open.
     * The click handlers keep at most one of the three selected, and tapping the selected one goes
     * back to the keyboard.
     */
    private ImageView mVoiceBtn = null;

    /**
     * Holds the emoji, extension and send buttons. Its top margin is moved by
     * onEditLayoutChangeListener when the text box grows.
     */
    private LinearLayout mRightBtns = null;
    private ImageView mEmojiBtn = null;
    private ImageView mExtBtn = null;
    /**
     * Only one of the send button and mExtBtn is visible at a time: send while the box holds
     * non-blank text, the extension button otherwise.
     */
    private TextView mSendBtn = null;

    private EditText mEdit = null;

    /**
     * Container for the three panels. showExtView sets its height to the keyboard height, so
     * opening a panel in place of the keyboard does not move the input bar.
     */
    private RelativeLayout mExtArea = null;

    private LinearLayout mVoiceView = null;
    /**
     * Made visible when recording starts, and hidden on error, on a too-short recording and once a
     * recording is accepted.
     */
    private LinearLayout mVoiceAmplitudeView = null;
    private RelativeLayout mMicroPhoneView = null;
    /**
     * Replaces the microphone once a recording is accepted. A tap on it toggles playback of the
     * recorded file.
     */
    private RelativeLayout mVoiceAuditionView = null;
    /**
     * Its maximum is set to the recorded tick count. voicePlayProgressRunnable then advances it by
     * one every 100 ms of playback.
     */
    private CircleProgressBar mVoiceProgressBar = null;
    private ImageView mVoicePlayIcon = null;
    private TextView mVoiceRecordHint = null;
    /**
     * Ten left and ten right bars. Bar n on both sides is sized from slot n of mVoiceAmplitudies,
     * so the two sides mirror each other.
     */
    private LinearLayout mLeftVoiceAmplitude = null;
    private LinearLayout mLeftVoiceAmplitude2 = null;
    private LinearLayout mLeftVoiceAmplitude3 = null;
    private LinearLayout mLeftVoiceAmplitude4 = null;
    private LinearLayout mLeftVoiceAmplitude5 = null;
    private LinearLayout mLeftVoiceAmplitude6 = null;
    private LinearLayout mLeftVoiceAmplitude7 = null;
    private LinearLayout mLeftVoiceAmplitude8 = null;
    private LinearLayout mLeftVoiceAmplitude9 = null;
    private LinearLayout mLeftVoiceAmplitude10 = null;
    private LinearLayout mRightVoiceAmplitude = null;
    private LinearLayout mRightVoiceAmplitude2 = null;
    private LinearLayout mRightVoiceAmplitude3 = null;
    private LinearLayout mRightVoiceAmplitude4 = null;
    private LinearLayout mRightVoiceAmplitude5 = null;
    private LinearLayout mRightVoiceAmplitude6 = null;
    private LinearLayout mRightVoiceAmplitude7 = null;
    private LinearLayout mRightVoiceAmplitude8 = null;
    private LinearLayout mRightVoiceAmplitude9 = null;
    private LinearLayout mRightVoiceAmplitude10 = null;
    private TextView mVoiceAuditionHint = null;
    private LinearLayout mVoiceButtonsView = null;

    /**
     * One of the three panels in mExtArea. It holds the emoji pager and its row of page dots.
     */
    private RelativeLayout mEmojiView = null;
    private LinearLayout mEmojiIndicatorView = null;

    private LinearLayout mExtView = null;

    private LinearLayout mImageButton = null;

    private ViewPager mEmojiPager = null;

    // endregion

    private TextView mCommentText = null;

    /**
     * Page size sent as "count" with every comment request.
     */
    private int mDefaultLoadCount = 50;
    /**
     * Deserialized from the "input1" extra. loadData, the send methods, addCommentSucc and finish
     * all read it, so the activity expects that extra.
     */
    private InterestingInfo mInfo = null;
    /**
     * Backing list for the adapter. initItems always puts the type-3 placeholder at index 0, so
     * real comments start at index 1 and the list is never empty after a reset.
     */
    private List<CommentInfo> mItems = new ArrayList<CommentInfo>();
    private InterestingCommentAdapter mAdapter = null;

    /**
     * Makes sure mRightBtns is asked for a new layout only the first time the send button appears.
     */
    private boolean mSendBtnLayouted = false;
    /**
     * Height of the text box at its first layout, taken as the one-line height. Zero means it has
     * not been measured yet.
     */
    private int mSingleLineHeight = 0;

    /**
     * Which send to replay after a login: -1 none, 0 text, 1 voice, 2 picture. Set when the server
     * answers "require_login", and cleared on a successful send.
     */
    private int mPendingAction = -1;

    /**
     * When false, the next focus gain on mEdit does not open the keyboard. The focus listener then
     * sets it back to true, so it suppresses exactly one focus event.
     */
    private boolean mAllowFocusHandle = true;

    /**
     * Path of the picture to upload. It is either the chosen GIF itself or a thumbnail written by
     * getThumbnailPictureFile. onDestroy uses it to decide which temp file to delete.
     */
    private String mPicturePath = null;

    /**
     * Set while an add-comment request is in flight, so a second tap on any of the three send
     * methods only shows a toast. Every callback of the request clears it.
     */
    private boolean mSubmiting = false;

    /**
     * Parsed from the "input2" extra. It is handed to the item view builder and sent as
     * "prevPageLastId" with every new comment.
     */
    private long mPrevPageLastId = 0;

    /**
     * 1-based page number for the next request. It is reset to 1 on refresh and after a new
     * comment, and advanced only after a non-empty page arrives.
     */
    private int mPageIndex = 1;

    /**
     * The GIF views that playGifViews started, so stopGifViews can stop exactly those. All access
     * goes through mGifViewsLock.
     */
    private List<GifImageView> mGifViews = new ArrayList<GifImageView>();
    private Object mGifViewsLock = new Object();

    /**
     * Ties animation and sound to scrolling. Visible GIFs play only while the list is still, and
     * any scroll stops the GIFs and any comment voice that is playing.
     */
    ListViewEx.OnListScrollListener onListScrollListener = new ListViewEx.OnListScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Once scrolling stops, the rows now on screen are scanned and their GIFs started.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                playGifViews();
            } else {
                // Rows move or get recycled during a scroll. Stopping the GIFs and the comment
                // voice here keeps playback from staying attached to a row that has left the
                // screen.
                stopGifViews();
                stopCommentVoice();
                stopCommentVoicePlayingAnimation();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    ListViewEx.OnExtendListener onListExtendListener = new ListViewEx.OnExtendListener() {

        // A pull-to-refresh starts again at page 1. refreshCommentData then replaces mItems
        // instead of appending to them.
        @Override
        public void onRefresh() {
            mPageIndex = 1;
            // The selection target is the first adapter row after the headers. With the item view
            // and the banner as headers, this is 2, which is the placeholder row at mItems index
            // 0.
            loadData(mDefaultLoadCount, mList.getHeaderViewsCount());
        }

        @Override
        public void onLoadMore() {
            // Keeps the current mPageIndex, which the last successful page already advanced, so
            // the next page is appended.
            loadData(mDefaultLoadCount, mList.getHeaderViewsCount());
        }

    };

    /**
     * Finds every input-bar view once and wires it to this activity's click handler or to a
     * dedicated listener. It must run before anything that touches these fields, which is why
     * onCreate calls it before building the headers.
     */
    private void initViews() {
        KeyboardViewUtils.bindLayout(findViewById(R.id.relative_container));

        mList = (ListViewEx) findViewById(R.id.list_detail);
        mList.setOnExtendListener(onListExtendListener);
        mList.setOnScrollListenerEx(onListScrollListener);

        // region reply bar

        mReplyWhoBar = (LinearLayout) findViewById(R.id.linear_reply_bar);
        mReplyWho = (TextView) findViewById(R.id.text_reply_who);
        mReplyCancel = (TextView) findViewById(R.id.text_reply_cancel);
        mReplyCancel.setOnClickListener(this);

        // endregion

        // region input bar

        mInputArea = findViewById(R.id.message_input);
        mInputArea.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mVoiceBtn = (ImageView) findViewById(R.id.image_voice);
        mVoiceBtn.setOnClickListener(this);

        mRightBtns = (LinearLayout) findViewById(R.id.linear_right_area);

        mEmojiBtn = (ImageView) findViewById(R.id.image_emoji);
        mEmojiBtn.setOnClickListener(this);

        mExtBtn = (ImageView) findViewById(R.id.image_ext_button);
        mExtBtn.setOnClickListener(this);

        mSendBtn = (TextView) findViewById(R.id.text_send_button);
        mSendBtn.setOnClickListener(this);

        mEdit = (EditText) findViewById(R.id.edit_content);
        // The key, focus, click, text and layout listeners together decide when the keyboard
        // opens, which button shows, and how the side buttons line up with a growing text box.
        mEdit.setOnKeyListener(onEditKeyListener);
        mEdit.setOnFocusChangeListener(onEditFocusChangeListener);
        mEdit.setOnClickListener(onEditClickListener);
        mEdit.addTextChangedListener(onEditTextChangeListener);
        mEdit.addOnLayoutChangeListener(onEditLayoutChangeListener);

        mExtArea = (RelativeLayout) findViewById(R.id.relative_ext_area);

        // region voice view

        mVoiceView = (LinearLayout) findViewById(R.id.linear_voice_view);
        mVoiceAmplitudeView = (LinearLayout) findViewById(R.id.linear_voice_amplitude);
        mMicroPhoneView = (RelativeLayout) findViewById(R.id.relative_voice_microphone);
        // Press-and-hold recording: recording starts on finger down and stops on finger up, see
        // onMicroPhoneTouchListener.
        mMicroPhoneView.setOnTouchListener(onMicroPhoneTouchListener);
        mVoiceAuditionView = (RelativeLayout) findViewById(R.id.relative_voice_audition);
        mVoiceAuditionView.setOnClickListener(this);
        mVoiceProgressBar = (CircleProgressBar) findViewById(R.id.progressbar_voice_audition);
        mVoicePlayIcon = (ImageView) findViewById(R.id.image_voice_audition);
        mVoiceRecordHint = (TextView) findViewById(R.id.text_voice_hint);

        mLeftVoiceAmplitude = (LinearLayout) findViewById(R.id.linear_voice_amplitude_left);
        mLeftVoiceAmplitude2 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_left2);
        mLeftVoiceAmplitude3 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_left3);
        mLeftVoiceAmplitude4 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_left4);
        mLeftVoiceAmplitude5 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_left5);
        mLeftVoiceAmplitude6 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_left6);
        mLeftVoiceAmplitude7 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_left7);
        mLeftVoiceAmplitude8 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_left8);
        mLeftVoiceAmplitude9 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_left9);
        mLeftVoiceAmplitude10 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_left10);

        mRightVoiceAmplitude = (LinearLayout) findViewById(R.id.linear_voice_amplitude_right);
        mRightVoiceAmplitude2 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_right2);
        mRightVoiceAmplitude3 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_right3);
        mRightVoiceAmplitude4 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_right4);
        mRightVoiceAmplitude5 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_right5);
        mRightVoiceAmplitude6 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_right6);
        mRightVoiceAmplitude7 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_right7);
        mRightVoiceAmplitude8 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_right8);
        mRightVoiceAmplitude9 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_right9);
        mRightVoiceAmplitude10 = (LinearLayout) findViewById(R.id.linear_voice_amplitude_right10);

        mVoiceAuditionHint = (TextView) findViewById(R.id.text_voice_audition_hint);
        mVoiceButtonsView = (LinearLayout) findViewById(R.id.linear_voice_button_view);
        TextView btn = (TextView) findViewById(R.id.text_voice_send);
        btn.setOnClickListener(this);
        btn = (TextView) findViewById(R.id.text_voice_cancel);
        btn.setOnClickListener(this);

        // endregion

        // region emoji view

        mEmojiView = (RelativeLayout) findViewById(R.id.relative_emoji_view);
        mEmojiIndicatorView = (LinearLayout) findViewById(R.id.linear_emoji_indicator);

        // endregion

        // region ext view

        mExtView = (LinearLayout) findViewById(R.id.linear_ext_view);
        mImageButton = (LinearLayout) findViewById(R.id.linear_ext_image_button);
        mImageButton.setOnClickListener(this);

        mEmojiPager = (ViewPager) findViewById(R.id.vpager_emoji);
        // The emoji views are built with mEdit, so tapping an emoji acts on the text box and not
        // on a separate buffer.
        mEmojiPager.setAdapter(new EmojiUtils.EmojiPagerAdapter(EmojiUtils.getEmojiViews(this, mEdit)));
        mEmojiPager.addOnPageChangeListener(onEmojiPagerChangeListener);
        // One dot per emoji page. It uses the same EmojiUtils.getPagerNum() that sizes the pager,
        // so the dot indexes match the page indexes in onEmojiPagerChangeListener.
        initEmojiIndicatorViews(EmojiUtils.getPagerNum());

        // endregion

        // endregion
    }

    /**
     * Adds a banner ad to the given header frame only when the system info enables it. The ad is
     * created on the current foreground activity, and nothing is added if that activity is missing
     * or finishing.
     */
    private void initBanner(ViewGroup frame) {
        if (IgoApp.getInstance().getSystemInfo().isShowADMarkets()) {
            if (frame != null) {
                Activity activity = ActivityStack.getForgroundActivity();
                if (activity != null && !activity.isFinishing()) {
                    BannerView adView = new BannerView(activity, ADSize.BANNER, "YOUR_AD_APP_ID", "YOUR_AD_BANNER_POS_ID");
                    adView.setRefresh(30);
                    frame.addView(adView);
                    adView.loadAD();
                }
            }
        }
    }

    /**
     * Resets the list to the single placeholder of type 3. The adapter shows its "no comments"
     * view only while this placeholder is the sole item.
     */
    private void initItems() {
        mItems.clear();

        CommentInfo info = new CommentInfo();
        info.setType(3);
        mItems.add(info);
    }

    /**
     * Walks only the rows currently attached to the list. In each visible GIF comment it applies
     * or removes the night filter and starts the animation if it is stopped. Any exception is
     * swallowed, so a recycled or half-bound row only skips the pass.
     */
    private void playGifViews() {
        synchronized (mGifViewsLock) {
            try {
                int count = mList.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = mList.getChildAt(i);
                    if (view != null) {
                        GifImageView gifImageView = (GifImageView) view.findViewById(R.id.image_gif_comment);
                        if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                            Drawable drawable = gifImageView.getDrawable();
                            if (drawable instanceof GifDrawable) {
                                GifDrawable gifDrawable = (GifDrawable) drawable;
                                if (gifDrawable != null && !gifDrawable.isRecycled()) {
                                    // The tag_mode tag records the filter state last applied: -1
                                    // for night, 1 for day, and 0 when no tag is set. Because of
                                    // it, the color filter is changed only when the mode differs
                                    // from the recorded one.
                                    int mode = 0;
                                    Object tagMode = gifImageView.getTag(R.string.tag_mode);
                                    if (tagMode instanceof Integer) {
                                        mode = (Integer) tagMode;
                                    }

                                    if (IgoApp.getInstance().isNightMode()) {
                                        // 如果是夜间模式，需要加上遮罩
                                        if (mode != -1) {
                                            gifDrawable.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                                            gifImageView.setTag(R.string.tag_mode, -1);
                                        }
                                    } else {
                                        // 如果是白天模式，取消遮罩
                                        if (mode != 1) {
                                            gifDrawable.clearColorFilter();
                                            gifImageView.setTag(R.string.tag_mode, 1);
                                        }
                                    }

                                    // Only GIFs started in this pass are added to mGifViews. One
                                    // that was already playing is not added again by this check.
                                    if (!gifDrawable.isPlaying()) {
                                        gifDrawable.start();
                                        mGifViews.add(gifImageView);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops only the GIFs recorded by playGifViews, skipping drawables that are recycled or
     * already stopped. It then clears the record, so the next playGifViews pass starts fresh.
     */
    private void stopGifViews() {
        synchronized (mGifViewsLock) {
            try {
                for (int i = 0; i < mGifViews.size(); i++) {
                    GifImageView gifImageView = mGifViews.get(i);
                    if (gifImageView != null) {
                        Drawable drawable = gifImageView.getDrawable();
                        if (drawable instanceof GifDrawable) {
                            GifDrawable gifDrawable = (GifDrawable) drawable;
                            if (gifDrawable != null && !gifDrawable.isRecycled() && gifDrawable.isPlaying()) {
                                gifDrawable.stop();
                            }
                        }
                    }
                }

                mGifViews.clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A pool of one stream holding the short sound played when a recording begins. mBeginSoundId
     * stays 0 until the load succeeds.
     */
    private SoundPool mBeginSound = null;
    private int mBeginSoundId = 0;

    /**
     * Lazy and repeatable. It runs in onCreate and again before every play, so a failed first
     * attempt is retried. Failures are swallowed, and playBeginSound then does nothing.
     */
    private void initBeginSound() {
        try {
            if (mBeginSound == null) {
                mBeginSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
            }

            if (mBeginSoundId == 0) {
                mBeginSoundId = mBeginSound.load(IgoApp.getContext(), R.raw.voice_begin, 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays at full volume on both channels, with no loop and at normal rate, and only once a
     * sound id has been obtained.
     */
    private void playBeginSound() {
        initBeginSound();

        try {
            if (mBeginSound != null && mBeginSoundId != 0) {
                mBeginSound.play(mBeginSoundId, 1, 1, 0, 0, 1);
            }
        } catch (Exception e) {
        }
    }

    // region 录音功能

    // region 振幅指示器

    Hashtable<String, Integer> mVoiceAmplitudies = new Hashtable<String, Integer>();

    /**
     * Must run before the first addVoiceAmplitude or updateVoiceAmplitudeView. Both read every key
     * back, and a Hashtable neither accepts a null value nor can unbox a missing one.
     * startVoiceRecord calls it for that reason.
     */
    private void resetVoiceAmplitudies() {
        mVoiceAmplitudies.put("va", 0);
        mVoiceAmplitudies.put("va2", 0);
        mVoiceAmplitudies.put("va3", 0);
        mVoiceAmplitudies.put("va4", 0);
        mVoiceAmplitudies.put("va5", 0);
        mVoiceAmplitudies.put("va6", 0);
        mVoiceAmplitudies.put("va7", 0);
        mVoiceAmplitudies.put("va8", 0);
        mVoiceAmplitudies.put("va9", 0);
        mVoiceAmplitudies.put("va10", 0);
    }

    /**
     * Shifts the ten slots one step toward "va" and puts the newest value in "va10", so the oldest
     * value drops out. For example, slots [0,1,2,…,9] with a new value 5 become [1,2,…,9,5].
     */
    private void addVoiceAmplitude(int value) {
        mVoiceAmplitudies.put("va", mVoiceAmplitudies.get("va2"));
        mVoiceAmplitudies.put("va2", mVoiceAmplitudies.get("va3"));
        mVoiceAmplitudies.put("va3", mVoiceAmplitudies.get("va4"));
        mVoiceAmplitudies.put("va4", mVoiceAmplitudies.get("va5"));
        mVoiceAmplitudies.put("va5", mVoiceAmplitudies.get("va6"));
        mVoiceAmplitudies.put("va6", mVoiceAmplitudies.get("va7"));
        mVoiceAmplitudies.put("va7", mVoiceAmplitudies.get("va8"));
        mVoiceAmplitudies.put("va8", mVoiceAmplitudies.get("va9"));
        mVoiceAmplitudies.put("va9", mVoiceAmplitudies.get("va10"));
        mVoiceAmplitudies.put("va10", value);
    }

    /**
     * Turns each slot value v into a bar height of v*2+3 dp. The clamped range 0..7 therefore
     * gives 3 to 17 dp. It is run from the 100 ms timer, not from each amplitude callback.
     */
    private void updateVoiceAmplitudeView() {
        ViewGroup.LayoutParams params = null;

        params = mLeftVoiceAmplitude.getLayoutParams();
        params.height = DisplayUtils.dp2px(getContext(), mVoiceAmplitudies.get("va") * 2 + 3);
        mLeftVoiceAmplitude.setLayoutParams(params);
        // The right bar receives the same LayoutParams object as its left partner, so both always
        // share one height.
        mRightVoiceAmplitude.setLayoutParams(params);

        params = mLeftVoiceAmplitude2.getLayoutParams();
        params.height = DisplayUtils.dp2px(getContext(), mVoiceAmplitudies.get("va2") * 2 + 3);
        mLeftVoiceAmplitude2.setLayoutParams(params);
        mRightVoiceAmplitude2.setLayoutParams(params);

        params = mLeftVoiceAmplitude3.getLayoutParams();
        params.height = DisplayUtils.dp2px(getContext(), mVoiceAmplitudies.get("va3") * 2 + 3);
        mLeftVoiceAmplitude3.setLayoutParams(params);
        mRightVoiceAmplitude3.setLayoutParams(params);

        params = mLeftVoiceAmplitude4.getLayoutParams();
        params.height = DisplayUtils.dp2px(getContext(), mVoiceAmplitudies.get("va4") * 2 + 3);
        mLeftVoiceAmplitude4.setLayoutParams(params);
        mRightVoiceAmplitude4.setLayoutParams(params);

        params = mLeftVoiceAmplitude5.getLayoutParams();
        params.height = DisplayUtils.dp2px(getContext(), mVoiceAmplitudies.get("va5") * 2 + 3);
        mLeftVoiceAmplitude5.setLayoutParams(params);
        mRightVoiceAmplitude5.setLayoutParams(params);

        params = mLeftVoiceAmplitude6.getLayoutParams();
        params.height = DisplayUtils.dp2px(getContext(), mVoiceAmplitudies.get("va6") * 2 + 3);
        mLeftVoiceAmplitude6.setLayoutParams(params);
        mRightVoiceAmplitude6.setLayoutParams(params);

        params = mLeftVoiceAmplitude7.getLayoutParams();
        params.height = DisplayUtils.dp2px(getContext(), mVoiceAmplitudies.get("va7") * 2 + 3);
        mLeftVoiceAmplitude7.setLayoutParams(params);
        mRightVoiceAmplitude7.setLayoutParams(params);

        params = mLeftVoiceAmplitude8.getLayoutParams();
        params.height = DisplayUtils.dp2px(getContext(), mVoiceAmplitudies.get("va8") * 2 + 3);
        mLeftVoiceAmplitude8.setLayoutParams(params);
        mRightVoiceAmplitude8.setLayoutParams(params);

        params = mLeftVoiceAmplitude9.getLayoutParams();
        params.height = DisplayUtils.dp2px(getContext(), mVoiceAmplitudies.get("va9") * 2 + 3);
        mLeftVoiceAmplitude9.setLayoutParams(params);
        mRightVoiceAmplitude9.setLayoutParams(params);

        params = mLeftVoiceAmplitude10.getLayoutParams();
        params.height = DisplayUtils.dp2px(getContext(), mVoiceAmplitudies.get("va10") * 2 + 3);
        mLeftVoiceAmplitude10.setLayoutParams(params);
        mRightVoiceAmplitude10.setLayoutParams(params);
    }

    // endregion

    VoiceRecordingController.OnSoundRecordingListener onVoiceRecordListener = new VoiceRecordingController.OnSoundRecordingListener() {
        @Override
        public void start(VoiceRecordingController controller) {
        }

        @Override
        public void amplitudeChanged(int amplitude) {
            // 录音机的振幅最大是9800
            int amp = amplitude * 7 / 9800;
            // Scales the raw amplitude to 0..7 and caps anything louder. For example, 4200*7/9800
            // gives 3, and 12000 gives 8, which is capped to 7.
            if (amp > 7) {
                amp = 7;
            }

            // Only stores the value. It becomes visible at the next timer tick.
            addVoiceAmplitude(amp);
        }

        @Override
        public void stop(VoiceRecordingController controller) {
            // The bars drop back to their minimum height before the length check decides whether
            // the recording is kept.
            resetVoiceAmplitudies();
            updateVoiceAmplitudeView();

            // mVoiceRecordTicks counts 100 ms ticks, not seconds. A recording must reach 10 ticks
            // (1 s) to be kept. For example, 9 ticks / 10 = 0, which counts as too short.
            if (mVoiceRecordTicks / 10 >= 1) {
                voiceRecordSucceed();
            } else {
                toastCenter(R.string.hint_voice_record_too_short);

                mVoiceRecordHint.setText(R.string.text_voice_touchdown_record);
                mVoiceAmplitudeView.setVisibility(View.GONE);
            }
        }

        // A cancelled recording discards the take and brings back the microphone, the same as the
        // cancel button.
        @Override
        public void cancel(VoiceRecordingController controller) {
            resetVoiceAmplitudies();
            updateVoiceAmplitudeView();

            voiceRecordReset();
        }

        // Unlike stop, finish goes straight to the audition state without the one-second length
        // check.
        @Override
        public void finish(VoiceRecordingController controller) {
            resetVoiceAmplitudies();
            updateVoiceAmplitudeView();

            voiceRecordSucceed();
        }

        // Shows the recorder's own hint text and returns to the idle microphone state.
        @Override
        public void error(int error, String hint) {
            toastCenter(hint);

            mVoiceAmplitudeView.setVisibility(View.GONE);

            resetVoiceAmplitudies();
            updateVoiceAmplitudeView();

            voiceRecordReset();
        }
    };

    /**
     * The URL and icon of the comment voice that is playing. The URL lets a second tap on the same
     * comment stop playback. The icon is the view whose animation must be stopped later.
     */
    private String mCurrPlayingCommentVoiceUrl = null;
    private ImageView mCurrPlayingCommentVoiceIcon = null;

    /**
     * Puts the static day or night voice icon back in place of the running animation. It then
     * forgets the icon, so a second call does nothing.
     */
    private void stopCommentVoicePlayingAnimation() {
        try {
            if (mCurrPlayingCommentVoiceIcon != null) {
                Drawable drawable = mCurrPlayingCommentVoiceIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();

                    if (isNightMode()) {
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

    /**
     * Swaps in the animated drawable that matches the current theme and starts it. The drawable
     * has to be read back after setImageResource, because that creates a fresh instance.
     */
    private void playCommentVoicePlayingAnimation() {
        try {
            if (mCurrPlayingCommentVoiceIcon != null) {
                if (isNightMode()) {
                    mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.anim_comment_voice_night);
                } else {
                    mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.anim_comment_voice_day);
                }

                Drawable drawable = mCurrPlayingCommentVoiceIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays a comment's voice from the local download cache, and toggles it off when the same URL
     * is tapped while it is playing. Any earlier icon animation is always stopped first. Only one
     * comment player exists at a time.
     */
    public void playCommentVoice(final String url, ImageView icon) {
        stopCommentVoicePlayingAnimation();

        try {
            // Same URL again: a playing clip is stopped and nothing new starts.
            if (!TextUtils.isEmpty(mCurrPlayingCommentVoiceUrl) && mCurrPlayingCommentVoiceUrl.equals(url)) {
                if (mCommentVoicePlayer != null && mCommentVoicePlayer.isPlaying()) {
                    stopCommentVoice();
                }
            } else {
                // Playback needs the downloaded file. When VoiceDownloader.getFile gives null, the
                // download branch below runs instead.
                File file = VoiceDownloader.getFile(url);
                if (file != null) {
                    mCurrPlayingCommentVoiceIcon = icon;
                    playCommentVoicePlayingAnimation();

                    // The previous player is stopped and released before a new one is built, so
                    // two comment clips never overlap.
                    if (mCommentVoicePlayer != null) {
                        if (mCommentVoicePlayer.isPlaying()) {
                            mCommentVoicePlayer.stop();
                        }
                        mCommentVoicePlayer.release();
                        mCommentVoicePlayer = null;
                    }

                    mCommentVoicePlayer = new VoicePlayer(this, file.getAbsolutePath());
                    mCommentVoicePlayer.setPlayListener(new VoicePlayer.OnPlayListener() {
                        @Override
                        public void completed() {
                            // The player callbacks are passed to UIThread.run because they touch
                            // views and player state.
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
                                    toastCenter(R.string.hint_voice_play_failed);
                                    stopCommentVoice();
                                    stopCommentVoicePlayingAnimation();
                                }
                            });
                        }
                    });
                    mCommentVoicePlayer.play();

                    // Recorded only after play() returns. If construction or play throws, the
                    // catch leaves the URL unset, and the next tap tries again.
                    mCurrPlayingCommentVoiceUrl = url;
                } else {
                    // Starts a download only if one for this URL is not already running. The user
                    // has to tap again once the file is present.
                    toastCenter(R.string.hint_voice_downloading);
                    if (!VoiceDownloader.isDownloading(url)) {
                        VoiceDownloader.download(url, null);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private VoicePlayer mCommentVoicePlayer = null;

    /**
     * Releases the comment player and clears the current URL. Later taps on any comment then start
     * fresh instead of toggling.
     */
    private void stopCommentVoice() {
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

    /**
     * Player for auditioning the user's own recording. It is created lazily in playVoice and
     * released in voiceRecordReset.
     */
    private VoicePlayer mVoicePlayer = null;
    /**
     * Playback position in 100 ms ticks, on the same scale as mVoiceRecordTicks, so it can drive
     * mVoiceProgressBar directly.
     */
    private int mCurrVoiceProgress = 0;
    /**
     * Ticks every 100 ms while the audition player is playing, moving the bar and the timer text.
     * It stops reposting itself as soon as the player is paused or done.
     */
    private Runnable voicePlayProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVoicePlayer != null && mVoicePlayer.isPlaying()) {
                mCurrVoiceProgress++;
                mVoiceProgressBar.setProgress(mCurrVoiceProgress);

                int totalSeconds = mCurrVoiceProgress / 10;
                int min = totalSeconds / 60;
                int seconds = totalSeconds % 60;
                String timer = String.format(getString(R.string.text_voice_timer), min, seconds);
                mVoiceRecordHint.setText(timer);

                // Each tick schedules the next through a new Handler. Stopping relies entirely on
                // the isPlaying check above.
                new Handler().postDelayed(voicePlayProgressRunnable, 100);
            }
        }
    };
    /**
     * On completion the bar and the tick counter go back to 0 and the play icon returns, so the
     * next tap replays from the start.
     */
    private VoicePlayer.OnPlayListener onVoiceListener = new VoicePlayer.OnPlayListener() {
        @Override
        public void completed() {
            mVoiceRecordHint.setText(R.string.text_voice_audition);
            mVoiceProgressBar.setProgress(0);
            mCurrVoiceProgress = 0;

            if (isNightMode()) {
                mVoicePlayIcon.setImageResource(R.drawable.icon_voice_play_night);
            } else {
                mVoicePlayIcon.setImageResource(R.drawable.icon_voice_play_day);
            }
        }

        @Override
        public void error() {
        }
    };

    /**
     * Creates the audition player for the temp recording file on first use. It then shows the
     * pause icon, plays, and starts the progress ticks.
     */
    private void playVoice() {
        if (mVoicePlayer == null) {
            mVoicePlayer = new VoicePlayer(this, getVoiceFileName());
            mVoicePlayer.setPlayListener(onVoiceListener);
        }

        if (isNightMode()) {
            mVoicePlayIcon.setImageResource(R.drawable.icon_voice_pause_night);
        } else {
            mVoicePlayIcon.setImageResource(R.drawable.icon_voice_pause_day);
        }

        mVoicePlayer.play();

        new Handler().postDelayed(voicePlayProgressRunnable, 100);
    }

    /**
     * Pauses without releasing, so a later playVoice continues the same player. The progress
     * runnable ends by itself once isPlaying turns false.
     */
    private void pauseVoicePlay() {
        if (mVoicePlayer != null) {
            mVoiceRecordHint.setText(R.string.text_voice_audition);

            if (isNightMode()) {
                mVoicePlayIcon.setImageResource(R.drawable.icon_voice_play_night);
            } else {
                mVoicePlayIcon.setImageResource(R.drawable.icon_voice_play_day);
            }

            mVoicePlayer.pause();
        }
    }

    /**
     * Back to the idle state: the microphone is shown, the audition view and the send/cancel
     * buttons are hidden, and the audition player is released. The recorded file stays on disk
     * until the next recording deletes it.
     */
    private void voiceRecordReset() {
        mVoiceRecordHint.setText(R.string.text_voice_touchdown_record);

        mMicroPhoneView.setVisibility(View.VISIBLE);
        mVoiceAuditionView.setVisibility(View.GONE);
        mVoiceButtonsView.setVisibility(View.GONE);
        mVoiceAuditionHint.setVisibility(View.VISIBLE);

        if (isNightMode()) {
            mVoicePlayIcon.setImageResource(R.drawable.icon_voice_play_night);
        } else {
            mVoicePlayIcon.setImageResource(R.drawable.icon_voice_play_day);
        }

        if (mVoicePlayer != null) {
            mVoicePlayer.release();
            mVoicePlayer = null;
        }
    }

    /**
     * Switches to the audition state with the send and cancel buttons. The bar is sized so that
     * one tick of playback equals one tick of recording.
     */
    private void voiceRecordSucceed() {
        mVoiceRecordHint.setText(R.string.text_voice_audition);

        mMicroPhoneView.setVisibility(View.GONE);
        mVoiceAuditionView.setVisibility(View.VISIBLE);
        mVoiceAmplitudeView.setVisibility(View.GONE);
        mVoiceAuditionHint.setVisibility(View.GONE);
        mVoiceButtonsView.setVisibility(View.VISIBLE);

        // The floor of 1 keeps the bar's maximum above zero. A 35-tick recording gives a maximum
        // of 35, which playback fills in about 3.5 s.
        mVoiceProgressBar.setMax(Math.max(1, mVoiceRecordTicks));
        mVoiceProgressBar.setProgress(0);
        mCurrVoiceProgress = 0;
    }

    /**
     * One fixed temp file is shared by recording, audition and upload. Each new recording
     * overwrites the last.
     */
    private String getVoiceFileName() {
        return DeviceUtils.getWritePath("/douniwan/temp/") + "igovoice.amr";
    }

    /**
     * Its listener, onVoiceRecordListener, receives the amplitude, stop, cancel, finish and error
     * events.
     */
    private VoiceRecordingController mVoiceRecorder = new VoiceRecordingController(onVoiceRecordListener);

    /**
     * Counts 100 ms ticks while recording. It is reset to 0 when a recording starts, and is the
     * source for both the length check and the "voiceLen" sent.
     */
    private int mVoiceRecordTicks = 0;
    private Handler mVoiceTimerHandler = new Handler();
    /**
     * Runs every 100 ms while the recorder reports it is recording. It counts the tick, shows
     * minutes and seconds, and redraws the amplitude bars.
     */
    private Runnable voiceTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVoiceRecorder.isRecording()) {
                mVoiceRecordTicks++;

                // For example, 453 ticks give 45 whole seconds, shown as 0 minutes and 45 seconds.
                int totalSeconds = mVoiceRecordTicks / 10;
                int min = totalSeconds / 60;
                int seconds = totalSeconds % 60;
                String timer = String.format(getString(R.string.text_voice_timer), min, seconds);
                mVoiceRecordHint.setText(timer);

                updateVoiceAmplitudeView();

                mVoiceTimerHandler.postDelayed(voiceTimerRunnable, 100);
            }
        }
    };

    /**
     * The recorder is reset and the previous file deleted before starting, so a new take never
     * mixes with the old one. The ticks and bars are zeroed first, and the timer is scheduled
     * before the recorder starts.
     */
    private void startVoiceRecord() {
        mVoiceRecorder.reset();

        String voiceFile = getVoiceFileName();
        File file = new File(voiceFile);
        if (file.exists()) {
            file.delete();
        }

        mVoiceRecordTicks = 0;
        resetVoiceAmplitudies();
        mVoiceAmplitudeView.setVisibility(View.VISIBLE);
        mVoiceTimerHandler.postDelayed(voiceTimerRunnable, 100);

        mVoiceRecorder.start(60000, voiceFile); // 最多录制60S
    }

    /**
     * The recorder keeps running 200 ms after the finger is lifted. The timer keeps counting
     * during that time, since it checks isRecording.
     */
    private void stopVoiceRecord() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mVoiceRecorder.stop();
            }
        }, 200);
    }

    /**
     * Handles press-and-hold: finger down plays the start sound, marks the microphone selected and
     * begins recording; finger up schedules the stop. Other actions are ignored.
     */
    View.OnTouchListener onMicroPhoneTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    playBeginSound();
                    mMicroPhoneView.setSelected(true);
                    startVoiceRecord();
                    break;
                case MotionEvent.ACTION_UP:
                    stopVoiceRecord();
                    mMicroPhoneView.setSelected(false);
                    break;
                default:
                    break;
            }

            // Consuming every event keeps this view as the touch target, so it also receives the
            // ACTION_UP that ends the recording.
            return true;
        }
    };

    // endregion // 录音功能

    // region Emoji相关

    private ImageView[] mEmojiIndicatorViews = null;

    /**
     * Moves the highlighted dot when the emoji page changes. The previous dot is restored and the
     * new one marked, with bounds checks against the dot array.
     */
    ViewPager.OnPageChangeListener onEmojiPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // Nothing happens when the page is reselected. The stored index is updated only after
            // both dots have been redrawn.
            if (mEmojiCurrIndicatorIndex != i) {
                if (mEmojiCurrIndicatorIndex >= 0 && mEmojiCurrIndicatorIndex < mEmojiIndicatorViews.length) {
                    // 恢复原来位置点
                    if (isNightMode()) {
                        mEmojiIndicatorViews[mEmojiCurrIndicatorIndex].setImageResource(R.drawable.imagepreview_icon_dot_normal);
                    } else {
                        mEmojiIndicatorViews[mEmojiCurrIndicatorIndex].setImageResource(R.drawable.imagepreview_icon_dot_shining);
                    }
                }

                if (i >= 0 && i < mEmojiIndicatorViews.length) {
                    if (isNightMode()) {
                        mEmojiIndicatorViews[i].setImageResource(R.drawable.imagepreview_icon_dot_shining);
                    } else {
                        mEmojiIndicatorViews[i].setImageResource(R.drawable.imagepreview_icon_dot_normal);
                    }
                }

                mEmojiCurrIndicatorIndex = i;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Builds one dot per emoji page, with page 0 marked as current. The current dot uses the
     * shining image at night and the normal image in day mode. The other dots use the opposite
     * image.
     */
    private void initEmojiIndicatorViews(int pagerNum) {
        mEmojiCurrIndicatorIndex = 0;

        mEmojiIndicatorViews = new ImageView[pagerNum];

        for (int i = 0; i < mEmojiIndicatorViews.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Fixed size of 28 by 14 pixels, not converted from dp.
            ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(28, 14);
            imageView.setLayoutParams(vl);

            if (i == mEmojiCurrIndicatorIndex) {
                if (isNightMode()) {
                    imageView.setImageResource(R.drawable.imagepreview_icon_dot_shining);
                } else {
                    imageView.setImageResource(R.drawable.imagepreview_icon_dot_normal);
                }
            } else {
                if (isNightMode()) {
                    imageView.setImageResource(R.drawable.imagepreview_icon_dot_normal);
                } else {
                    imageView.setImageResource(R.drawable.imagepreview_icon_dot_shining);
                }
            }

            mEmojiIndicatorViews[i] = imageView;

            mEmojiIndicatorView.addView(imageView);
        }
    }

    /**
     * Index of the highlighted emoji dot. initEmojiIndicatorViews resets it to 0.
     */
    private int mEmojiCurrIndicatorIndex = 0;

    // endregion

    // region 输入控件

    View.OnKeyListener onEditKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Back only clears focus from the box. Returning false lets the back key go on to the
            // activity.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mEdit.clearFocus();
            }
            return false;
        }
    };

    /**
     * Opens the keyboard when the box gains focus and the keyboard is not already showing, and
     * deselects all three panel buttons. emojiClick uses mAllowFocusHandle to focus the box
     * without opening the keyboard.
     */
    View.OnFocusChangeListener onEditFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (mAllowFocusHandle && hasFocus) {
                if (!DisplayUtils.inputboardIsShowned(getActivity())) {
                    mVoiceBtn.setSelected(false);
                    mEmojiBtn.setSelected(false);
                    mExtBtn.setSelected(false);
                    showInputKeyboard();
                }
            }

            // Set back to true on every focus change, so one suppression covers only the focus
            // change that follows it.
            mAllowFocusHandle = true;
        }
    };

    /**
     * A tap on a box that already has focus causes no focus change, so the click path reopens the
     * keyboard from a panel.
     */
    View.OnClickListener onEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!DisplayUtils.inputboardIsShowned(getActivity())) {
                mVoiceBtn.setSelected(false);
                mEmojiBtn.setSelected(false);
                mExtBtn.setSelected(false);
                showInputKeyboard();
            }
        }
    };

    TextWatcher onEditTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Blank or whitespace-only text counts as empty, so the send button appears only for
            // real content.
            if (TextUtils.isEmpty(charSequence.toString().trim())) {
                mSendBtn.setVisibility(View.GONE);
                mExtBtn.setVisibility(View.VISIBLE);
            } else {
                mExtBtn.setVisibility(View.GONE);
                mSendBtn.setVisibility(View.VISIBLE);

                // The first time the send button becomes visible, the button row is asked for a
                // new layout once.
                if (!mSendBtnLayouted) {
                    mRightBtns.requestLayout();
                    mSendBtnLayouted = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Pushes the voice button and the right-hand buttons down by however much the box has grown
     * past one line, so they stay at its bottom edge. For example, with a one-line height of 120
     * px and a three-line box of 240 px, both get a top margin of 120.
     */
    View.OnLayoutChangeListener onEditLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (mSingleLineHeight == 0) {
                mSingleLineHeight = bottom - top;
            } else {
                int h = bottom - top;
                if (h > mSingleLineHeight) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mVoiceBtn.getLayoutParams();
                    p.topMargin = h - mSingleLineHeight;
                    mVoiceBtn.setLayoutParams(p);

                    p = (ViewGroup.MarginLayoutParams) mRightBtns.getLayoutParams();
                    p.topMargin = h - mSingleLineHeight;
                    mRightBtns.setLayoutParams(p);
                } else {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mVoiceBtn.getLayoutParams();
                    p.topMargin = 0;
                    mVoiceBtn.setLayoutParams(p);

                    p = (ViewGroup.MarginLayoutParams) mRightBtns.getLayoutParams();
                    p.topMargin = 0;
                    mRightBtns.setLayoutParams(p);
                }
            }
        }
    };

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interesting_detail);

        // The custom title bar layout is set right after setContentView, before the title and back
        // handler are bound.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);
        setTitle(R.string.title_detail);
        bindBackEvent();

        // The start sound is loaded early, since a SoundPool load can still be in progress at the
        // first play.
        initBeginSound();

        // Registered before any picture can be picked, and removed in onDestroy.
        AndroidImagePicker.getInstance().addOnImageSelectedListener(this);

        initViews();

        Intent data = getIntent();

        // Extras: "input1" is the item, "input2" a numeric id given as a string, and "input3" a
        // title color given as a decimal integer string.
        if (data != null && data.hasExtra("input1")) {
            mInfo = (InterestingInfo) data.getSerializableExtra("input1");
        }

        if (data != null && data.hasExtra("input2")) {
            mPrevPageLastId = Long.parseLong(data.getStringExtra("input2"));
        }

        if (mInfo != null) {
            // A random color is used when "input3" is missing or does not parse as an integer.
            int titleColor = RandomColor.getRandomColor(Color.WHITE);
            if (data != null && data.hasExtra("input3")) {
                String color = data.getStringExtra("input3");
                try {
                    titleColor = Integer.parseInt(color);
                } catch (Exception e) {
                }
            }

            // The item view is built for its type, themed, filled in detail mode and added as the
            // first list header. Its text_comment view is kept so the count can be raised after
            // posting.
            View infoView = InterestingViewBuilder.createViewByType(this, InterestingViewBuilder.getViewType(mInfo));
            InterestingViewBuilder.updateViewThemeByNightMode(infoView, titleColor, isNightMode());
            InterestingViewBuilder.fillViewWithData(this, "detail", infoView, mInfo, mPrevPageLastId, isNightMode(), false);

            mCommentText = (TextView) infoView.findViewById(R.id.text_comment);

            mList.addHeaderView(infoView);

            // When the item's tag3 is 1, the whole list is drawn in software.
            if (mInfo.getTag3() == 1) {
                mList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        // The banner is the second header, after the item view. The ad is added later by
        // initBanner, once the adapter and theme are set.
        View bannerView = LayoutInflater.from(this).inflate(R.layout.view_interesting_detail_banner, null, false);
        ViewGroup bannerFrame = (ViewGroup) bannerView.findViewById(R.id.frame_banner_container);
        mList.addHeaderView(bannerView);

        mAdapter = new InterestingCommentAdapter(this);
        mList.setAdapter(mAdapter);

        updateThemeWithNightMode();

        initBanner(bannerFrame);

        // The first load selects the position just past both headers, the same target used by
        // refresh.
        loadData(mDefaultLoadCount, mList.getHeaderViewsCount());
    }

    /**
     * Day styling is the layout default, so only night mode needs changes here.
     */
    private void updateThemeWithNightMode() {
        if (isNightMode()) {
            mList.setNightMode(true);
            mList.setBackgroundColor(ColorUtils.NightActivityBackColor);

            mVoiceBtn.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
            mEmojiBtn.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
            mExtBtn.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Connects through ServerInit first and requests the comment page only after that succeeds.
     * Every failure, at either step, ends in requestDataError with the same selection target.
     */
    private void loadData(final int count, final int selectPosition) {
        ServerInit.connect(new IgoServerInitCallback(true) {
            @Override
            public void onSucceed() {
                Map<String, Object> params = new HashMap<String, Object>();
                // All query parameters are sent as strings: the item id, the 1-based page index
                // and the page size.
                params.put("id", "" + mInfo.getId());
                params.put("index", "" + mPageIndex);
                params.put("count", "" + count);
                HttpUtils.getJSONObject(IgoApp.getContext(), AppUrls.getCommentListUrl(), params, new IgoHttpJSONObjectCallback(R.string.hint_comment_load_failed, false) {
                    @Override
                    public void onSucceeded(JSONObject jo) {
                        try {
                            JSONObject data = jo.getJSONObject("data");
                            if (data != null) {
                                JSONArray rows = data.getJSONArray("rows");
                                if (rows != null) {
                                    if (rows.size() > 0) {
                                        List<CommentInfo> comments = new ArrayList<CommentInfo>();
                                        for (int i = 0; i < rows.size(); i++) {
                                            JSONObject row = rows.getJSONObject(i);

                                            // Each row keeps its fields under "cells", with every
                                            // field wrapped in an object holding "value". A
                                            // missing field throws, and the catch below turns it
                                            // into parseDataFailed for the whole page.
                                            JSONObject cells = row.getJSONObject("cells");

                                            CommentInfo info = new CommentInfo();
                                            info.setId(cells.getJSONObject("Id").getLong("value"));
                                            info.setInterestingId(cells.getJSONObject("InterestingId").getLong("value"));
                                            info.setType(cells.getJSONObject("Type").getInteger("value"));
                                            info.setComment(cells.getJSONObject("Comment").getString("value"));
                                            info.setVoiceUrl(cells.getJSONObject("Voice").getString("value"));
                                            info.setVoiceLen(cells.getJSONObject("VoiceLen").getInteger("value"));
                                            info.setImageUrl(cells.getJSONObject("Image").getString("value"));
                                            info.setImageWidth(cells.getJSONObject("ImageWidth").getIntValue("value"));
                                            info.setImageHeight(cells.getJSONObject("ImageHeight").getIntValue("value"));
                                            info.setBrightNum(cells.getJSONObject("BrightNum").getInteger("value"));
                                            info.setBadNum(cells.getJSONObject("BadNum").getInteger("value"));
                                            info.setCreatorId(cells.getJSONObject("CreatorId").getString("value"));
                                            info.setCreatorName(cells.getJSONObject("CreatorName").getString("value"));
                                            info.setCreatorGender(cells.getJSONObject("CreatorGender").getInteger("value"));
                                            info.setCreatorFace(cells.getJSONObject("CreatorFace").getString("value"));
                                            info.setState(cells.getJSONObject("State").getInteger("value"));
                                            info.setCreateTime(cells.getJSONObject("CreateTime").getDate("value"));
                                            info.setLevel(cells.getJSONObject("Level").getString("value"));

                                            // Voice comments start downloading while being parsed,
                                            // so that playCommentVoice finds the file in the cache
                                            // later.
                                            if (info.getType() == 1) {
                                                VoiceDownloader.download(info.getVoiceUrl(), null);
                                            }

                                            comments.add(info);
                                        }

                                        // The current page number is passed by value before
                                        // mPageIndex is advanced. The handler may run after the
                                        // increment, and it needs the old value to know whether to
                                        // replace the list (page 1) or append.
                                        refreshCommentData(mPageIndex, comments, selectPosition);
                                        mPageIndex++;
                                    } else {
                                        // An empty page, a missing rows array and a missing data
                                        // object are all treated as "no data".
                                        emptyData(selectPosition);
                                    }
                                } else {
                                    emptyData(selectPosition);
                                }
                            } else {
                                emptyData(selectPosition);
                            }
                        } catch (Exception e) {
                            // Any exception while parsing discards the whole page, and mPageIndex
                            // is not advanced.
                            parseDataFailed(selectPosition);
                        }
                    }

                    @Override
                    public void onFailed(String error, String description) {
                        // The handler's UI reset runs before the base callback's own failure
                        // handling.
                        requestDataError(selectPosition);
                        super.onFailed(error, description);
                    }

                    @Override
                    public void onNetworkDisconnected(NetUtils.NetState state) {
                        requestDataError(selectPosition);
                        super.onNetworkDisconnected(state);
                    }
                });
            }

            @Override
            public void onFailed(String error, String message) {
                // A failed server connection is handled the same way as a failed request.
                requestDataError(selectPosition);
                super.onFailed(error, message);
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState state) {
                requestDataError(selectPosition);
                super.onNetworkDisconnected(state);
            }
        });
    }

    /**
     * With mPageIndex above 1, a page was already loaded, so the current list stays and a toast
     * says there is nothing more. On the first page, the list is reset to the placeholder, which
     * shows the empty view.
     */
    private void emptyData(final int selectionPosition) {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                if (mPageIndex > 1) {
                    toastCenter(R.string.hint_load_more_nodata);
                } else {
                    initItems();
                    mAdapter.notifyDataSetChanged();
                    mList.setSelection(selectionPosition);
                }

                // Every result handler ends with resetViewState, including the empty and failed
                // ones.
                mList.resetViewState();
            }
        });
    }

    /**
     * Always shows the failure toast. Only a failure on the first page also resets the list.
     */
    private void parseDataFailed(final int selectionPosition) {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                toastCenter(R.string.hint_comment_load_failed);

                if (mPageIndex == 1) {
                    initItems();
                    mAdapter.notifyDataSetChanged();
                    mList.setSelection(selectionPosition);
                }

                mList.resetViewState();
            }
        });
    }

    /**
     * On page 1 the list is reset to the placeholder before the comments are appended, which turns
     * a refresh into a replacement. Later pages are appended.
     */
    private void refreshCommentData(final int pageIndex, final List<CommentInfo> comments, final int selectionPosition) {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                if (pageIndex == 1) {
                    initItems();
                }

                if (comments != null) {
                    mItems.addAll(comments);
                }

                mAdapter.notifyDataSetChanged();
                mList.resetViewState();

                if (pageIndex == 1) {
                    mList.setSelection(selectionPosition);
                    // The 300 ms delay gives the list time to lay out the new rows, because
                    // playGifViews only scans attached child views.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playGifViews();
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Same shape as emptyData: load-more failures keep the list and show a toast, and first-page
     * failures fall back to the placeholder.
     */
    private void requestDataError(final int selectionPosition) {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                if (mPageIndex > 1) {
                    toastCenter(R.string.hint_comment_load_failed);
                } else {
                    initItems();
                    mAdapter.notifyDataSetChanged();
                    mList.setSelection(selectionPosition);
                }

                mList.resetViewState();
            }
        });
    }

    /**
     * After a successful post it reloads page 1 and clears the reply target, text, panels and
     * recording. It then raises the count on both mInfo and the header view.
     */
    private void addCommentSucc() {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                toastCenter(R.string.hint_send_comment_succ);

                mPageIndex = 1;
                loadData(mDefaultLoadCount, mList.getHeaderViewsCount());
                cancelReplyComment();
                mEdit.setText("");
                resetInputBar();
                voiceRecordReset();

                // Counted locally instead of re-fetched. finish reports the new total to the
                // calling activity.
                int commentNum = mInfo.getCommentNum() + 1;
                mInfo.setCommentNum(commentNum);
                if (mCommentText != null) {
                    mCommentText.setText("" + commentNum);
                }
            }
        });
    }

    /**
     * Includes the placeholder, so the value is at least 1 after any reset.
     */
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns null outside the list range instead of throwing.
     */
    public CommentInfo getItem(int position) {
        if (position >= 0 && position < mItems.size()) {
            return mItems.get(position);
        }

        return null;
    }

    /**
     * Static, and holds the activity only weakly. Every data call goes back through the activity,
     * and the adapter reports no rows once the activity is gone or finishing.
     */
    static class InterestingCommentAdapter extends BaseAdapter {

        /**
         * One class for all four row layouts. Each create method fills only the fields its layout
         * has, and getView checks for null before using a field.
         */
        static class ViewHolder {
            private ImageView userHead = null;
            private TextView nickName = null;
            private TextView createTime = null;
            private TextView reply = null;
            private LinearLayout voiceBar = null;
            private ImageView voiceIcon = null;
            private TextView voiceLen = null;
            private TextView textComment = null;
            private CircleProgressBar imageProgressBar = null;
            private ImageView staticImageComment = null;
            private GifImageView gifImageComment = null;
            private ImageView imageFailed = null;
            private LinearLayout emptyView = null;
            private View commentView = null;
            private View topSplitLine = null;
            private LinearLayout intentView = null;
            private ImageView brightImage = null;
            private TextView brightNum = null;
            private LinearLayout brightView = null;
        }

        /**
         * Opens the comment's context menu on finger up, placed relative to the touch point. The
         * comment comes from the tag_info tag set in getView. All touches are consumed.
         */
        View.OnTouchListener onCommentTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Object tag = v.getTag(R.string.tag_info);
                    if (tag instanceof CommentInfo) {
                        int h = DisplayUtils.dp2px(IgoApp.getContext(), 40);
                        // The menu sits 50 dp left of the touch and above the row by the row
                        // height plus 20 dp. For example, with a 40 dp height of 120 px, a touch
                        // at y=30 in a 90 px row gives a y offset of 30-90-60 = -120.
                        CommentContextMenu.showMenu(v, (int) event.getX() - DisplayUtils.dp2px(IgoApp.getContext(), 50), (int) (event.getY() - v.getHeight()) - h / 2, (CommentInfo) tag);
                    }
                }

                return true;
            }
        };

        /**
         * Reads the row position and comment from tags that getView rewrites on every bind, so a
         * recycled row always replies to the comment it now shows.
         */
        View.OnClickListener onCommentReplyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterestingDetailActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Object pos = view.getTag(R.string.tag_pos);
                    Object info = view.getTag(R.string.tag_info);
                    if (pos instanceof Integer && info instanceof CommentInfo) {
                        activity.replyComment((Integer) pos, (CommentInfo) info);
                    }
                }
            }
        };

        /**
         * Passes along the row's holder so the thumb-up animation runs on this row's own icon.
         */
        View.OnClickListener onCommentThumbupListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterestingDetailActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Object holder = view.getTag(R.string.tag_view);
                    Object info = view.getTag(R.string.tag_info);
                    if (holder instanceof ViewHolder && info instanceof CommentInfo) {
                        activity.thumbupComment((ViewHolder) holder, (CommentInfo) info);
                    }
                }
            }
        };

        /**
         * The voice bar carries the URL (set per bind) and the icon (set once at creation) as
         * tags. Nothing happens when the URL tag is null.
         */
        View.OnClickListener onVoiceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterestingDetailActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Object url = view.getTag(R.string.tag_url);
                    if (url != null) {
                        ImageView icon = (ImageView) view.getTag(R.string.tag_view);
                        activity.playCommentVoice(url.toString(), icon);
                    }
                }
            }
        };

        /**
         * A weak reference, so the adapter never keeps a finished activity alive.
         */
        private WeakReference<InterestingDetailActivity> mActivity = null;

        public InterestingCommentAdapter(InterestingDetailActivity activity) {
            mActivity = new WeakReference<InterestingDetailActivity>(activity);
        }

        public InterestingDetailActivity getActivity() {
            InterestingDetailActivity activity = null;

            if (mActivity != null) {
                activity = mActivity.get();
            }

            return activity;
        }

        /**
         * Falls back to the foreground activity when this one has been collected, so inflating and
         * measuring can still find a context.
         */
        public Context getContext() {
            Context ctx = getActivity();
            if (ctx == null) {
                ctx = ActivityStack.getForgroundActivity();
            }

            return ctx;
        }

        /**
         * Matches the four row types in getView: 0 text, 1 voice, 2 picture, 3 empty placeholder.
         * Comment types must stay within 0..3.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * The row type is the comment's own type field. -1 is returned when no item exists, which
         * ListView treats as ITEM_VIEW_TYPE_IGNORE.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = -1;

            Object item = getItem(position);
            if (item instanceof CommentInfo) {
                viewType = ((CommentInfo) item).getType();
            }

            return viewType;
        }

        @Override
        public int getCount() {
            InterestingDetailActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                return activity.getItemCount();
            }

            return 0;
        }

        @Override
        public Object getItem(int i) {
            InterestingDetailActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                return activity.getItem(i);
            }

            return null;
        }

        /**
         * Ids are not used. The list relies on positions only.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Placeholder row. Its holder has only emptyView set, so every other holder check in
         * getView skips it.
         */
        private View createEmptyView() {
            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_comment_empty, null, false);

            if (IgoApp.getInstance().isNightMode()) {
                ImageView imageView = (ImageView) emptyView.findViewById(R.id.image_empty);
                imageView.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            }

            ViewHolder holder = new ViewHolder();
            holder.emptyView = (LinearLayout) emptyView.findViewById(R.id.linear_empty);

            emptyView.setTag(holder);
            return emptyView;
        }

        /**
         * Click and touch listeners are attached once at creation. The data they need arrives
         * later through tags set in getView.
         */
        private View createTextItemView() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_comment_item_text, null, false);

            ViewHolder holder = new ViewHolder();

            holder.intentView = (LinearLayout) view.findViewById(R.id.linear_space);
            holder.topSplitLine = view.findViewById(R.id.view_top_split_line);
            holder.userHead = (ImageView) view.findViewById(R.id.image_head);
            holder.nickName = (TextView) view.findViewById(R.id.text_nickname);
            holder.createTime = (TextView) view.findViewById(R.id.text_create_time);
            holder.reply = (TextView) view.findViewById(R.id.text_reply);
            holder.reply.setOnClickListener(onCommentReplyListener);
            holder.brightView = (LinearLayout) view.findViewById(R.id.linear_bright);
            holder.brightView.setOnClickListener(onCommentThumbupListener);
            holder.brightImage = (ImageView) view.findViewById(R.id.image_bright);
            holder.brightNum = (TextView) view.findViewById(R.id.text_bright_num);
            holder.commentView = view.findViewById(R.id.view_comment_area);
            holder.textComment = (TextView) view.findViewById(R.id.text_comment);

            view.setTag(holder);

            holder.commentView.setOnTouchListener(onCommentTouchListener);

            if (IgoApp.getInstance().isNightMode()) {
                holder.userHead.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                holder.brightImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);

                holder.topSplitLine.setBackgroundResource(R.drawable.shape_dash_line_night);
            }

            return view;
        }

        /**
         * Same layout as the text row plus a voice bar whose width reflects the clip length.
         */
        private View createVoiceItemView() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_comment_item_voice, null, false);

            ViewHolder holder = new ViewHolder();

            holder.intentView = (LinearLayout) view.findViewById(R.id.linear_space);
            holder.topSplitLine = view.findViewById(R.id.view_top_split_line);
            holder.userHead = (ImageView) view.findViewById(R.id.image_head);
            holder.nickName = (TextView) view.findViewById(R.id.text_nickname);
            holder.createTime = (TextView) view.findViewById(R.id.text_create_time);
            holder.reply = (TextView) view.findViewById(R.id.text_reply);
            holder.reply.setOnClickListener(onCommentReplyListener);
            holder.brightView = (LinearLayout) view.findViewById(R.id.linear_bright);
            holder.brightView.setOnClickListener(onCommentThumbupListener);
            holder.brightImage = (ImageView) view.findViewById(R.id.image_bright);
            holder.brightNum = (TextView) view.findViewById(R.id.text_bright_num);
            holder.commentView = view.findViewById(R.id.view_comment_area);
            holder.voiceBar = (LinearLayout) view.findViewById(R.id.linear_voice_bar);
            holder.voiceBar.setOnClickListener(onVoiceClickListener);
            holder.voiceIcon = (ImageView) view.findViewById(R.id.image_voice);
            holder.voiceLen = (TextView) view.findViewById(R.id.text_voice_len);

            view.setTag(holder);

            // The icon is stored on the voice bar once, because a recycled view always keeps its
            // own icon. Only the URL tag changes per bind.
            holder.voiceBar.setTag(R.string.tag_view, holder.voiceIcon);

            holder.commentView.setOnTouchListener(onCommentTouchListener);

            if (IgoApp.getInstance().isNightMode()) {
                holder.userHead.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                holder.brightImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);

                holder.topSplitLine.setBackgroundResource(R.drawable.shape_dash_line_night);
            }

            return view;
        }

        /**
         * Holds both a static image view and a GIF view. getView shows one of them based on the
         * file extension.
         */
        private View createPictureItemView() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_comment_item_picture, null, false);

            ViewHolder holder = new ViewHolder();

            holder.intentView = (LinearLayout) view.findViewById(R.id.linear_space);
            holder.topSplitLine = view.findViewById(R.id.view_top_split_line);
            holder.userHead = (ImageView) view.findViewById(R.id.image_head);
            holder.nickName = (TextView) view.findViewById(R.id.text_nickname);
            holder.createTime = (TextView) view.findViewById(R.id.text_create_time);
            holder.reply = (TextView) view.findViewById(R.id.text_reply);
            holder.reply.setOnClickListener(onCommentReplyListener);
            holder.brightView = (LinearLayout) view.findViewById(R.id.linear_bright);
            holder.brightView.setOnClickListener(onCommentThumbupListener);
            holder.brightImage = (ImageView) view.findViewById(R.id.image_bright);
            holder.brightNum = (TextView) view.findViewById(R.id.text_bright_num);
            holder.commentView = view.findViewById(R.id.view_comment_area);
            holder.imageProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage);
            holder.staticImageComment = (ImageView) view.findViewById(R.id.image_static);
            holder.gifImageComment = (GifImageView) view.findViewById(R.id.image_gif_comment);
            holder.imageFailed = (ImageView) view.findViewById(R.id.image_load_failed);

            view.setTag(holder);

            holder.commentView.setOnTouchListener(onCommentTouchListener);

            // A transparent circle with text size 18, tinted for the theme below.
            holder.imageProgressBar.setCricleColor(Color.TRANSPARENT);
            holder.imageProgressBar.setTextSize(18);

            if (IgoApp.getInstance().isNightMode()) {
                holder.userHead.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                holder.brightImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
                holder.staticImageComment.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                holder.gifImageComment.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);

                holder.imageProgressBar.setProgressColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);
                holder.imageProgressBar.setTextColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);

                holder.topSplitLine.setBackgroundResource(R.drawable.shape_dash_line_night);
            } else {
                holder.imageProgressBar.setProgressColor(ColorUtils.DayInterestingItemLoadingProgressBarColor);
                holder.imageProgressBar.setTextColor(ColorUtils.DayInterestingItemLoadingProgressBarColor);
            }

            return view;
        }

        /**
         * Reuses the recycled view when one is given, and builds one of the four layouts
         * otherwise. It then rebinds every tag and field, because a recycled row still holds the
         * previous comment's data.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int viewType = getItemViewType(i);

            if (view == null) {
                if (viewType == 0) {
                    view = createTextItemView();
                } else if (viewType == 1) {
                    view = createVoiceItemView();
                } else if (viewType == 2) {
                    view = createPictureItemView();
                } else if (viewType == 3) {
                    view = createEmptyView();
                }
            }

            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder != null) {
                    // The placeholder row also arrives here. It has no data fields, and its
                    // holder's null fields keep it out of the common steps.
                    CommentInfo info = (CommentInfo) getItem(i);

                    if (holder.commentView != null) {
                        holder.commentView.setTag(R.string.tag_info, info);
                    }

                    // A comment whose level contains "/" shows the intentView and hides its reply
                    // link. All others show the reply link.
                    if (holder.intentView != null) {
                        String level = info.getLevel();
                        if (!TextUtils.isEmpty(level) && level.contains("/")) {
                            holder.intentView.setVisibility(View.VISIBLE);
                            if (holder.reply != null) {
                                holder.reply.setVisibility(View.GONE);
                            }
                        } else {
                            holder.intentView.setVisibility(View.GONE);
                            if (holder.reply != null) {
                                holder.reply.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    if (holder.topSplitLine != null) {
                        // Adapter position 1 is the first real comment, just after the
                        // placeholder, so it gets no divider above it.
                        if (i == 1) {
                            holder.topSplitLine.setVisibility(View.GONE);
                        } else {
                            holder.topSplitLine.setVisibility(View.VISIBLE);
                        }
                    }

                    if (holder.userHead != null) {
                        String faceUrl = AppUrls.getMiddleFaceUrl(info.getCreatorFace());
                        if (!TextUtils.isEmpty(faceUrl)) {
                            ImageUtils.displayHead(holder.userHead, faceUrl);
                        } else {
                            holder.userHead.setImageResource(R.drawable.icon_default_head);
                        }
                    }

                    if (holder.nickName != null) {
                        holder.nickName.setText(info.getCreatorName());
                    }

                    if (holder.createTime != null) {
                        Date date = info.getCreateTime();
                        if (date != null) {
                            long ticks = date.getTime();
                            holder.createTime.setText(DateTimeUtils.getFriendlyDisplayTime(ticks));
                        } else {
                            holder.createTime.setText("");
                        }
                    }

                    // Position and comment are re-tagged on every bind for the reply and thumb-up
                    // listeners.
                    if (holder.reply != null) {
                        holder.reply.setTag(R.string.tag_pos, i);
                        holder.reply.setTag(R.string.tag_info, info);
                    }

                    if (holder.brightView != null) {
                        holder.brightView.setTag(R.string.tag_view, holder);
                        holder.brightView.setTag(R.string.tag_info, info);
                    }

                    // Thumb state is looked up in the local record for the current user and this
                    // comment id, not read from the server row.
                    if (holder.brightImage != null) {
                        if (IgoApp.getInstance().getCommentThumbInfo().isThumbed(IgoApp.getInstance().getUserInfo().getId(), "" + info.getId())) {
                            ImageUtils.display(holder.brightImage, "drawable://" + R.drawable.icon_thumbup_selected);
                        } else {
                            ImageUtils.display(holder.brightImage, "drawable://" + R.drawable.icon_thumbup_normal);
                        }
                    }

                    if (holder.brightNum != null) {
                        holder.brightNum.setText("" + info.getBrightNum());
                        if (IgoApp.getInstance().getCommentThumbInfo().isThumbed(IgoApp.getInstance().getUserInfo().getId(), "" + info.getId())) {
                            if (IgoApp.getInstance().isNightMode()) {
                                holder.brightNum.setTextColor(IgoApp.getContext().getResources().getColor(R.color.night_color_comment_thumbup_num));
                            } else {
                                holder.brightNum.setTextColor(IgoApp.getContext().getResources().getColor(R.color.day_color_comment_thumbup_num));
                            }
                        } else {
                            // Counts that are not thumbed use fixed greys, one for night and one
                            // for day.
                            if (IgoApp.getInstance().isNightMode()) {
                                holder.brightNum.setTextColor(Color.parseColor("#333333"));
                            } else {
                                holder.brightNum.setTextColor(Color.parseColor("#999999"));
                            }
                        }
                    }

                    if (viewType == 0) {
                        holder.textComment.setText(info.getComment());
                    } else if (viewType == 1) {
                        holder.voiceBar.setTag(R.string.tag_url, info.getVoiceUrl());

                        int screenWidth = DisplayUtils.getScreenWidthPx(getContext());
                        int voiceLen = info.getVoiceLen();
                        // Voice bar width grows by one step for every 4 seconds of clip. For
                        // example, with a 1080 px screen, 200 dp = 600 px and 30 dp = 90 px, a
                        // step is 480/15 = 32 px. A 9 s clip then gives (2+1)*32+90 = 186 px.
                        int divWidth = (screenWidth - DisplayUtils.dp2px(getContext(), 200)) / 15;

                        ViewGroup.LayoutParams params = holder.voiceBar.getLayoutParams();
                        params.width = (voiceLen / 4 + 1) * divWidth + DisplayUtils.dp2px(getContext(), 30);
                        holder.voiceBar.setLayoutParams(params);

                        holder.voiceLen.setText(voiceLen + "''");
                    } else if (viewType == 2) {
                        String url = info.getImageUrl();
                        int originWidth = info.getImageWidth();
                        int originHeight = info.getImageHeight();
                        // Images fit into a square of 43% of the screen width, keeping their
                        // aspect ratio. On a 1080 px screen, 464 is the limit: 1600x900 becomes
                        // 464x261, 600x1200 becomes 232x464, and 400x300 keeps its size.
                        int maxSize = (int) (DisplayUtils.getScreenWidthPx(getContext()) * 0.43f);

                        if (originWidth > maxSize || originHeight > maxSize) {
                            if (originWidth > originHeight) {
                                originHeight = (int) ((float) maxSize * originHeight / originWidth);
                                originWidth = maxSize;
                            } else {
                                originWidth = (int) ((float) maxSize * originWidth / originHeight);
                                originHeight = maxSize;
                            }
                        }

                        // A URL ending in ".gif" goes to the GIF view, and anything else to the
                        // static image view. The extension test ignores case.
                        if (!url.toLowerCase().endsWith(".gif")) {
                            // A fresh load shows the progress bar and hides both image views and
                            // the failure icon. The target view is sized before the loader fills
                            // it. Without a reload, only the static view stays visible.
                            if (ImageUtils.isNeedReload(url, holder.staticImageComment)) {
                                holder.staticImageComment.setVisibility(View.GONE);
                                holder.gifImageComment.setVisibility(View.GONE);
                                holder.imageProgressBar.setVisibility(View.VISIBLE);
                                holder.imageProgressBar.setMax(100);
                                holder.imageProgressBar.setProgress(1);
                                holder.imageFailed.setVisibility(View.GONE);

                                ViewGroup.LayoutParams params = holder.staticImageComment.getLayoutParams();
                                params.width = originWidth;
                                params.height = originHeight;
                                holder.staticImageComment.setLayoutParams(params);

                                ImageUtils.displayImageWithProgressBar(url, holder.staticImageComment, holder.staticImageComment, holder.imageProgressBar, holder.imageFailed);
                            } else {
                                holder.imageProgressBar.setVisibility(View.GONE);
                                holder.imageFailed.setVisibility(View.GONE);

                                holder.gifImageComment.setVisibility(View.GONE);
                                holder.staticImageComment.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (GifDrawableGetter.isNeedReload(url, holder.gifImageComment)) {
                                Drawable drawable = holder.gifImageComment.getDrawable();
                                if (drawable instanceof GifDrawable) {
                                    GifDrawable gifDrawable = (GifDrawable) drawable;
                                    // A GIF still playing from the row's previous comment is
                                    // stopped before the view is reloaded with a new URL.
                                    if (gifDrawable != null && !gifDrawable.isRecycled() && gifDrawable.isPlaying()) {
                                        gifDrawable.stop();
                                    }
                                }

                                holder.staticImageComment.setVisibility(View.GONE);
                                holder.gifImageComment.setVisibility(View.GONE);
                                holder.imageProgressBar.setVisibility(View.VISIBLE);
                                holder.imageProgressBar.setMax(100);
                                holder.imageProgressBar.setProgress(1);
                                holder.imageFailed.setVisibility(View.GONE);

                                ViewGroup.LayoutParams params = holder.gifImageComment.getLayoutParams();
                                params.width = originWidth;
                                params.height = originHeight;
                                holder.gifImageComment.setLayoutParams(params);

                                if (url != null) {
                                    GifDrawableGetter.display(url, holder.gifImageComment, holder.gifImageComment, holder.imageProgressBar, holder.imageFailed);
                                }
                            } else {
                                holder.staticImageComment.setVisibility(View.GONE);
                                holder.imageProgressBar.setVisibility(View.GONE);
                                holder.imageFailed.setVisibility(View.GONE);

                                holder.gifImageComment.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (viewType == 3) {
                        // The empty view shows only while the placeholder is the only item.
                        if (getCount() > 1) {
                            holder.emptyView.setVisibility(View.GONE);
                        } else {
                            holder.emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            return view;
        }
    }

    /**
     * Plays the zoom animation on this row's icon right away, before the server answers.
     */
    public void thumbupComment(final InterestingCommentAdapter.ViewHolder holder, final CommentInfo info) {
        PopupAnim.zoomIncOne(IgoApp.getContext(), holder.brightImage);
        thumbupRequest(info);
    }

    /**
     * Posts the user id and comment id. On success the thumb is recorded locally, and the count
     * shown goes up by one without a reload.
     */
    private void thumbupRequest(final CommentInfo info) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", IgoApp.getInstance().getUserInfo().getId());
        params.put("commentId", info.getId());
        HttpUtils.postForm(InterestingDetailActivity.this, AppUrls.getThumbupCommentUrl(), params, new IgoHttpJSONObjectCallback() {
            @Override
            public void onSucceeded(JSONObject jo) {
                CommentThumbUtils.addCommentThumb(IgoApp.getInstance().getUserInfo().getId(), "" + info.getId());
                UIThread.run(new Runnable() {
                    @Override
                    public void run() {
                        toastCenter(R.string.hint_comment_thumbup_succ);
                        info.setBrightNum(info.getBrightNum() + 1);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailed(String error, String description) {
                super.onFailed(error, description);

                // The server reports the thumb as already made. It is recorded locally so the icon
                // shows as selected, but the count is not raised again.
                if ("duplicate_request".equals(error)) {
                    CommentThumbUtils.addCommentThumb(IgoApp.getInstance().getUserInfo().getId(), "" + info.getId());
                    UIThread.run(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * The reply target. Its id and level are sent as "parentId" and "parentLevel" with the next
     * comment of any kind.
     */
    private int mCurrReplyCommentPos = -1;
    private CommentInfo mCurrReplyComment = null;

    public void replyComment(int pos, CommentInfo info) {
        mCurrReplyCommentPos = pos;
        mCurrReplyComment = info;

        String replyTo = getString(R.string.text_reply_who);
        mReplyWho.setText(String.format(replyTo, info.getCreatorName()));

        mReplyWhoBar.setVisibility(View.VISIBLE);

        // Focusing the box fires onEditFocusChangeListener, which opens the keyboard unless it is
        // already showing.
        mEdit.requestFocus();
    }

    /**
     * Called by the cancel link and after every successful post, so a reply target never carries
     * over to the next comment.
     */
    private void cancelReplyComment() {
        mCurrReplyCommentPos = -1;
        mCurrReplyComment = null;

        mReplyWhoBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_voice:
                voiceClick();
                break;
            case R.id.image_emoji:
                emojiClick();
                break;
            case R.id.image_ext_button:
                extClick();
                break;
            case R.id.text_send_button:
                sendText();
                break;
            case R.id.relative_voice_audition:
                // One control toggles between pause and play, depending on whether the audition
                // player is playing.
                if (mVoicePlayer != null && mVoicePlayer.isPlaying()) {
                    pauseVoicePlay();
                } else {
                    playVoice();
                }
                break;
            case R.id.text_voice_send:
                sendVoice();
                break;
            case R.id.text_voice_cancel:
                voiceRecordReset();
                break;
            case R.id.linear_ext_image_button:
                selectPicture();
                break;
            case R.id.text_reply_cancel:
                cancelReplyComment();
                break;
            default:
                break;
        }
    }

    /**
     * Shows panel 0 (voice), 1 (emoji) or 2 (extension) in place of the keyboard. The container is
     * prepared only when it was hidden, and the chosen panel is then switched in.
     */
    private void showExtView(int type) {
        if (mExtArea.getVisibility() != View.VISIBLE) {
            // ADJUST_NOTHING stops the window from resizing as the keyboard closes. The panel,
            // sized to the keyboard height, then takes its place without the list jumping.
            // showInputKeyboard restores ADJUST_RESIZE.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            Activity activity = ActivityStack.getForgroundActivity();
            if (activity != null && !activity.isFinishing()) {
                DisplayUtils.closeInputboard(activity);
            }

            ViewGroup.LayoutParams params = mExtArea.getLayoutParams();
            params.height = KeyboardViewUtils.getKeyboardHeight();
            mExtArea.setLayoutParams(params);
            mExtArea.setVisibility(View.VISIBLE);

            // The bar slides in only when no keyboard was showing.
            if (!DisplayUtils.inputboardIsShowned(this)) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mInputArea.startAnimation(anim);
            }
        }

        // Voice and extension clear the box's focus. Emoji keeps it focused, with the next focus
        // handling turned off, so emoji land in the box while the keyboard stays closed.
        if (type == 0) {
            mEdit.clearFocus();
            mEmojiView.setVisibility(View.GONE);
            mExtView.setVisibility(View.GONE);
            mVoiceView.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            mAllowFocusHandle = false;
            mEdit.requestFocus();
            mExtView.setVisibility(View.GONE);
            mVoiceView.setVisibility(View.GONE);
            mEmojiView.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            mEdit.clearFocus();
            mEmojiView.setVisibility(View.GONE);
            mVoiceView.setVisibility(View.GONE);
            mExtView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Focuses the box and opens the keyboard, then hides the container and all panels 300 ms later
     * and restores ADJUST_RESIZE.
     */
    private void showInputKeyboard() {
        mEdit.requestFocus();

        Activity activity = ActivityStack.getForgroundActivity();
        if (activity != null && !activity.isFinishing()) {
            DisplayUtils.openInputboard(activity);
        }

        // The wait gives the keyboard time to appear before the panels go, so the bar does not
        // drop and rise again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mExtArea.setVisibility(View.GONE);
                mVoiceView.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                mExtView.setVisibility(View.GONE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }, 300);
    }

    /**
     * Closes whatever is open below the bar and deselects all three buttons. With the keyboard up,
     * the panels are hidden at once and the keyboard closed. Otherwise the bar slides out and the
     * panels are hidden when the animation ends.
     */
    private void resetInputBar() {
        mEdit.clearFocus();

        mVoiceBtn.setSelected(false);
        mEmojiBtn.setSelected(false);
        mExtBtn.setSelected(false);

        if (DisplayUtils.inputboardIsShowned(this)) {
            mExtArea.setVisibility(View.GONE);
            mVoiceView.setVisibility(View.GONE);
            mEmojiView.setVisibility(View.GONE);
            mExtView.setVisibility(View.GONE);

            DisplayUtils.closeInputboard(this);
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_from_bottom);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mExtArea.setVisibility(View.GONE);
                    mVoiceView.setVisibility(View.GONE);
                    mEmojiView.setVisibility(View.GONE);
                    mExtView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mInputArea.startAnimation(anim);
        }
    }

    /**
     * A selected voice button goes back to the keyboard. Otherwise the voice panel opens only if
     * RECORD_AUDIO is already granted. When it is not, the request's answer arrives in
     * onRequestPermissionsResult, which opens the panel on a grant.
     */
    private void voiceClick() {
        if (mVoiceBtn.isSelected()) {
            mVoiceBtn.setSelected(false);
            showInputKeyboard();
        } else {
            if (PermissionUtils.checkPermissions(getActivity(), true, S_RECORD_REQUEST_CODE, Manifest.permission.RECORD_AUDIO)) {
                mEmojiBtn.setSelected(false);
                mExtBtn.setSelected(false);
                mVoiceBtn.setSelected(true);
                showExtView(0);
            }
        }
    }

    /**
     * Toggles between the emoji panel and the keyboard, and deselects the other two buttons.
     */
    private void emojiClick() {
        if (mEmojiBtn.isSelected()) {
            mEmojiBtn.setSelected(false);
            showInputKeyboard();
        } else {
            mVoiceBtn.setSelected(false);
            mExtBtn.setSelected(false);
            mEmojiBtn.setSelected(true);
            showExtView(1);
        }
    }

    /**
     * Toggles between the extension panel, which holds the picture button, and the keyboard.
     */
    private void extClick() {
        if (mExtBtn.isSelected()) {
            mExtBtn.setSelected(false);
            showInputKeyboard();
        } else {
            mVoiceBtn.setSelected(false);
            mEmojiBtn.setSelected(false);
            mExtBtn.setSelected(true);
            showExtView(2);
        }
    }

    /**
     * Takes the guard first, and every early exit and every callback releases it, so a single
     * request is in flight at a time.
     */
    private synchronized void sendText() {
        if (mSubmiting) {
            toastCenter(R.string.hint_submiting);
            return;
        } else {
            mSubmiting = true;
        }

        String text = mEdit.getText().toString();
        // The check is on the untrimmed text, while the send button only shows for non-blank text.
        if (TextUtils.isEmpty(text)) {
            mSubmiting = false;
            toastCenter(R.string.hint_comment_cannot_empty);
            return;
        }

        // Text comments are type 0. Voice uses type 1 and picture uses type 2 in the sibling send
        // methods.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("interestingId", mInfo.getId());
        params.put("type", 0);
        params.put("comment", text);

        if (mCurrReplyComment != null) {
            params.put("parentId", mCurrReplyComment.getId());
            params.put("parentLevel", mCurrReplyComment.getLevel());
        }

        // tag3 maps to the "interestingType" sent: 1 means "image", 2 means "video", and any other
        // value means "text". The same mapping is repeated in sendPicture and sendVoice.
        String type = "text";
        if (mInfo.getTag3() == 1) {
            type = "image";
        } else if (mInfo.getTag3() == 2) {
            type = "video";
        }
        params.put("interestingType", type);
        params.put("prevPageLastId", "" + mPrevPageLastId);

        HttpUtils.postForm(InterestingDetailActivity.this, AppUrls.getAddCommnetUrl(), params, new IgoHttpJSONObjectCallback(R.string.hint_send_comment_failed) {
            @Override
            public void onSucceeded(JSONObject jo) {
                // Clearing the pending action stops a later login event from sending this comment
                // again.
                mPendingAction = -1;
                mSubmiting = false;
                addCommentSucc();
            }

            @Override
            public void onFailed(String error, String description) {
                mSubmiting = false;

                // A login requirement records the text send as the one to replay, and starts the
                // automatic login. The base failure toast is skipped in that case.
                if ("require_login".equals(error)) {
                    mPendingAction = 0;
                    LoginUtils.autoLogin(true);
                } else {
                    super.onFailed(error, description);
                }
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState state) {
                mSubmiting = false;

                super.onNetworkDisconnected(state);
            }
        });
    }

    /**
     * Configures the shared picker for a single picture, all types, with the camera offered. The
     * result comes back through onImageSelected.
     */
    private void selectPicture() {
        AndroidImagePicker.getInstance().setSelectMode(0);
        AndroidImagePicker.getInstance().setPictureType(AndroidImagePicker.FilterPictureType.All);
        AndroidImagePicker.getInstance().setShouldShowCamera(true);

        Intent intent = new Intent();
        intent.setClass(this, ImagesGridActivity.class);

        startActivity(intent);
    }

    /**
     * Scales the picture down with BitmapUtils.zoomout and writes it as PNG to a fixed temp name
     * that keeps the source extension. The original path is returned when any step fails, so the
     * caller always gets a file to upload.
     */
    private String getThumbnailPictureFile(String file, int width, int height) {
        try {
            Bitmap originBitmap = BitmapFactory.decodeFile(file);
            Bitmap thumbBitmap = BitmapUtils.zoomout(originBitmap, width, height);

            String thumbFile = DeviceUtils.getWritePath("/douniwan/temp/") + "igocomment";
            // For example, "pic.jpg" gives the temp name igocomment.jpg. A path with no dot gives
            // the bare name igocomment.
            int dotIndex = file.lastIndexOf(".");
            if (dotIndex >= 0) {
                thumbFile += file.substring(dotIndex);
            }

            File thumb = new File(thumbFile);
            if (thumb.exists()) {
                thumb.delete();
            }

            try {
                FileOutputStream fos = new FileOutputStream(thumbFile);
                // PNG is lossless, so the quality argument of 90 is ignored for this format.
                boolean suc = thumbBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                if (suc) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
                // If writing fails, the original file is uploaded. The finally block still
                // recycles both bitmaps.
                return file;
            } finally {
                if (originBitmap != null && !originBitmap.isRecycled()) {
                    originBitmap.recycle();
                }

                if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
                    thumbBitmap.recycle();
                }
            }

            return thumbFile;
        } catch (Exception e) {
        }

        return file;
    }

    /**
     * Prepares the path to upload: a GIF is used as is, and any other picture is reduced to a
     * thumbnail of 800 by 1000. It then asks for confirmation, and sendPicture runs only from the
     * dialog's OK button.
     */
    @Override
    public void onImageSelected(int mode, ImageItem item, int selectedChanged, int count) {
        String path = item.path;
        if (path.toLowerCase().endsWith(".gif")) {
            mPicturePath = path;
        } else {
            mPicturePath = getThumbnailPictureFile(item.path, 800, 1000);
        }

        final String msg = getString(R.string.hint_comment_with_picture);
        final MessageDialog.Builder builder = new MessageDialog.Builder(this);

        // The dialog is built inside UIThread.run, and any failure to show it becomes a "select
        // picture failed" toast.
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                try {
                    builder.setCaption(R.string.app_name)
                            .setNightMode(isNightMode())
                            .setMessage(msg)
                            .setOkButton(R.string.caption_send_message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    sendPicture();
                                    dialogInterface.dismiss();
                                }
                            })
                            .build()
                            .show();
                } catch (Exception e) {
                    toastCenter(R.string.hint_select_picture_failed);
                }
            }
        });
    }

    /**
     * Uploads the file at mPicturePath as a type-2 comment, under the same guard, reply and
     * login-retry rules as sendText.
     */
    private synchronized void sendPicture() {
        if (mSubmiting) {
            toastCenter(R.string.hint_submiting);
            return;
        } else {
            mSubmiting = true;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("interestingId", mInfo.getId());
        params.put("type", 2);
        // The File goes into the form map next to the plain fields for the upload.
        params.put("picture", new File(mPicturePath));

        if (mCurrReplyComment != null) {
            params.put("parentId", mCurrReplyComment.getId());
            params.put("parentLevel", mCurrReplyComment.getLevel());
        }

        String type = "text";
        if (mInfo.getTag3() == 1) {
            type = "image";
        } else if (mInfo.getTag3() == 2) {
            type = "video";
        }
        params.put("interestingType", type);
        params.put("prevPageLastId", "" + mPrevPageLastId);

        HttpUtils.postForm(InterestingDetailActivity.this, AppUrls.getAddCommnetUrl(), params, new IgoHttpJSONObjectCallback(R.string.hint_send_comment_failed) {
            @Override
            public void onSucceeded(JSONObject jo) {
                mPendingAction = -1;
                mSubmiting = false;
                addCommentSucc();
            }

            @Override
            public void onFailed(String error, String description) {
                mSubmiting = false;

                if ("require_login".equals(error)) {
                    mPendingAction = 2;
                    LoginUtils.autoLogin(true);
                } else {
                    super.onFailed(error, description);
                }
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState state) {
                mSubmiting = false;

                super.onNetworkDisconnected(state);
            }
        });
    }

    /**
     * Uploads the shared recording file as a type-1 comment, under the same guard, reply and
     * login-retry rules as sendText.
     */
    private synchronized void sendVoice() {
        if (mSubmiting) {
            toastCenter(R.string.hint_submiting);
            return;
        } else {
            mSubmiting = true;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("interestingId", mInfo.getId());
        params.put("type", 1);
        params.put("voice", new File(getVoiceFileName()));
        // The length is sent in whole seconds, rounded down from ticks. For example, 37 ticks are
        // sent as 3.
        params.put("voiceLen", (mVoiceRecordTicks / 10));

        if (mCurrReplyComment != null) {
            params.put("parentId", mCurrReplyComment.getId());
            params.put("parentLevel", mCurrReplyComment.getLevel());
        }

        String type = "text";
        if (mInfo.getTag3() == 1) {
            type = "image";
        } else if (mInfo.getTag3() == 2) {
            type = "video";
        }
        params.put("interestingType", type);
        params.put("prevPageLastId", "" + mPrevPageLastId);

        HttpUtils.postForm(InterestingDetailActivity.this, AppUrls.getAddCommnetUrl(), params, new IgoHttpJSONObjectCallback(R.string.hint_send_comment_failed) {
            @Override
            public void onSucceeded(JSONObject jo) {
                mPendingAction = -1;
                mSubmiting = false;
                addCommentSucc();
            }

            @Override
            public void onFailed(String error, String description) {
                mSubmiting = false;

                if ("require_login".equals(error)) {
                    mPendingAction = 1;
                    LoginUtils.autoLogin(true);
                } else {
                    super.onFailed(error, description);
                }
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState state) {
                mSubmiting = false;

                super.onNetworkDisconnected(state);
            }
        });
    }

    /**
     * Back goes first to a full-screen video player, then closes an open panel, and only then
     * falls through to the base handling.
     */
    @Override
    protected boolean backPressed() {
        if (JCVideoPlayer.backPress()) {
            return true;
        }

        if (mExtArea.getVisibility() == View.VISIBLE) {
            resetInputBar();
            return true;
        }

        return super.backPressed();
    }

    /**
     * Deletes the file at mPicturePath if it exists, and swallows any error.
     */
    private void removeTempFile() {
        try {
            File file = new File(mPicturePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Leaving the screen releases all video players and stops the tracked GIFs. onResume starts
     * the visible GIFs again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        JCVideoPlayer.releaseAllVideos();
        stopGifViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        playGifViews();
    }

    /**
     * Re-checks the permission without asking again. On a grant it opens the voice panel as
     * voiceClick would have. On a denial where the system will not show a rationale, it counts
     * denials in the config store.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == S_RECORD_REQUEST_CODE) {
            if (PermissionUtils.checkPermissions(getActivity(), false, S_RECORD_REQUEST_CODE, Manifest.permission.RECORD_AUDIO)) {
                mEmojiBtn.setSelected(false);
                mExtBtn.setSelected(false);
                mVoiceBtn.setSelected(true);
                showExtView(0);
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
                    // The key combines the request code that ActivityStack gives this activity
                    // class with this request code, so the count is kept per screen and per
                    // permission.
                    String key = ActivityStack.getRequestCode(getActivity().getClass().getSimpleName()) + "_" + S_RECORD_REQUEST_CODE;
                    int denialCount = IgoApp.getInstance().getConfigInfo().getProperty(key, 0);
                    // The first counted denial only stores 1. From the second on, the dialog
                    // leading to the app settings appears, and the count keeps rising.
                    if (denialCount > 0) {
                        confirmRecordAudioPermission();
                    }

                    ConfigUtils.setProperty(key, denialCount + 1);
                }
            }
        }
    }

    /**
     * Cannot be dismissed by back or outside taps. Its only button opens this app's detail page in
     * the system settings through a "package:" URI.
     */
    private void confirmRecordAudioPermission() {
        MessageDialog dlg = new MessageDialog.Builder(getContext())
                .setCaption(R.string.caption_permission_setting)
                .setMessage(R.string.text_record_audio_permission)
                .setCancelable(false)
                .setNightMode(isNightMode())
                .setOkButton(R.string.caption_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(i);
                        dialog.dismiss();
                    }
                })
                .build();
        dlg.show();
    }

    /**
     * Returns the comment total to the caller only when it is above zero, as "count" = 1 and
     * "output1" = the number as a string. Otherwise no result is set.
     */
    @Override
    public void finish() {
        int commentNum = mInfo.getCommentNum();
        if (commentNum > 0) {
            Intent data = new Intent();
            data.putExtra("count", 1);
            data.putExtra("output1", "" + commentNum);

            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // With no picture chosen, both possible thumbnail names are removed. Only a thumbnail in the
        // temp folder is deleted; a chosen GIF, or an original kept because no thumbnail could be
        // written, is the user's own file and is left in place.
        if (TextUtils.isEmpty(mPicturePath)) {
            String file = DeviceUtils.getWritePath("/douniwan/temp/") + "igocomment";

            mPicturePath = file + ".png";
            removeTempFile();

            mPicturePath = file + ".jpg";
            removeTempFile();
        } else {
            if (!mPicturePath.toLowerCase().endsWith(".gif") && mPicturePath.startsWith(DeviceUtils.getWritePath("/douniwan/temp/") + "igocomment")) {
                removeTempFile();
            }
        }

        // The edit, pager and picker listeners are removed before the base teardown.
        mEdit.removeTextChangedListener(onEditTextChangeListener);

        mEdit.removeOnLayoutChangeListener(onEditLayoutChangeListener);

        mEmojiPager.removeOnPageChangeListener(onEmojiPagerChangeListener);

        AndroidImagePicker.getInstance().removeOnImageItemSelectedListener(this);

        super.onDestroy();
    }

    /**
     * Replays the send that failed for lack of login, chosen by mPendingAction. The event arrives
     * in ASYNC mode, so the send method is called off the event's posting thread.
     */
    @Subscriber(mode = ThreadMode.ASYNC)
    public void atLoginSucc(LoginSuccEvent event) {
        if (mPendingAction == 0) {
            sendText();
        } else if (mPendingAction == 1) {
            sendVoice();
        } else if (mPendingAction == 2) {
            sendPicture();
        }
    }
}
