/*
 * Shows the comments of one owner item, whose id and type come from the launching intent, and lets
 * the user post text, recorded voice or picture comments, optionally as a reply to an existing
 * comment. Pages are fetched after ServerInit.connect, parsed from the server's rows/cells JSON
 * into CommentInfo objects and kept in mItems, whose index 0 is always a type-3 placeholder that
 * the nested CommentListAdapter renders as the empty view. The input bar switches between the soft
 * keyboard and three panels (voice, emoji, extras) sized to the keyboard height. A 100 ms tick
 * counter drives the recording timer text, the minimum-length check, the audition progress bar and
 * the uploaded voice length. Sends are guarded by mSubmiting, and a require_login failure stores
 * the action in mPendingAction so atLoginSucc can repeat it once login succeeds.
 */
package com.sellevan.igo.activity;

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
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.CommentInfo;
import com.sellevan.igo.eventbus.event.LoginSuccEvent;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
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
 * Acts as the click listener for every input-bar and voice-panel button, dispatched by view id in
 * onClick, and as the image picker's selection listener, registered in onCreate and removed in
 * onDestroy.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnImageSelectedListener {
    /**
     * One request code ties together the permission check in voiceClick, the result test in
     * onRequestPermissionsResult and the key under which permanent denials are counted.
     */
    private static int S_RECORD_REQUEST_CODE = 1088;
    // 评论所属ID
    private long mCommentOwnerId = 0;
    // 评论所属类型
    private int mCommentOwnerType = 0;
    // 默认加载的评论条数
    private int mDefaultLoadCount = 50;
    // 评论项目列表
    private List<CommentInfo> mItems = new ArrayList<>();
    // 列表适配器
    private CommentListAdapter mAdapter;
    // 输入框右边按钮布局已发生过变化
    private boolean mSendBtnLayouted = false;
    // 输入框单行状态的高度
    private int mSingleLineHeight = 0;
    // 未登陆情况下等待的动作（0：发送文字，1：发送语音，2：发送图片）
    private int mPendingAction = -1;
    // 输入框是否允许获得焦点时处理
    private boolean mAllowFocusHandle = true;
    // 图片地址
    private String mPicturePath = null;
    // 是否正在提交评论
    private boolean mSubmiting = false;
    // 主界面核心组件
    private ListViewEx mList;
    private View mInputArea;
    private LinearLayout mRightBtns;
    private ImageView mVoiceBtn, mEmojiBtn, mExtBtn;// 左边,中间,右边按钮
    private EditText mEdit;
    private TextView mSendBtn;
    // 分页相关属性
    private long mPrevPageLastId = 0;
    /**
     * Next page to request, counted from 1. It is set back to 1 on pull-to-refresh and after a
     * successful post, and it grows by one only after a page that returned rows.
     */
    private int mPageIndex = 1;
    //////////////////////////////////////////////////////////////////
    // 扩展的功能输入区域
    private RelativeLayout mExtArea, mEmojiView;
    private LinearLayout mVoiceView, mExtView;
    private LinearLayout mImageButton;
    private ViewPager mEmojiPager;
    private LinearLayout mEmojiIndicatorView;
    // 录音界面组件
    private RelativeLayout mMicroPhoneView;
    private RelativeLayout mVoiceAuditionView;
    private CircleProgressBar mVoiceProgressBar;
    private ImageView mVoicePlayIcon;
    private TextView mVoiceRecordHint;
    private TextView mVoiceAuditionHint;
    private LinearLayout mVoiceButtonsView;
    private LinearLayout mVoiceAmplitudeView;
    /**
     * Ten left bars and ten right bars form mirrored pairs; pair n takes its height from the
     * mVoiceAmplitudies entry "va" (n = 1) or "va" + n, so the left and right halves always show
     * the same level.
     */
    private LinearLayout mLeftVoiceAmplitude, mLeftVoiceAmplitude2, mLeftVoiceAmplitude3, mLeftVoiceAmplitude4,
            mLeftVoiceAmplitude5, mLeftVoiceAmplitude6, mLeftVoiceAmplitude7, mLeftVoiceAmplitude8,
            mLeftVoiceAmplitude9, mLeftVoiceAmplitude10;
    private LinearLayout mRightVoiceAmplitude, mRightVoiceAmplitude2, mRightVoiceAmplitude3, mRightVoiceAmplitude4,
            mRightVoiceAmplitude5, mRightVoiceAmplitude6, mRightVoiceAmplitude7, mRightVoiceAmplitude8,
            mRightVoiceAmplitude9, mRightVoiceAmplitude10;
    //////////////////////////////////////////////////////////////////
    // 回复评论操作
    private LinearLayout mReplyWhoBar;
    private TextView mReplyWho, mReplyCancel;
    // 当前要回复的评论位置
    private int mCurrReplyCommentPos = -1;
    /**
     * While this is non-null, each send of text, voice or picture adds parentId and parentLevel
     * from it, turning the post into a reply.
     */
    private CommentInfo mCurrReplyComment;
    //////////////////////////////////////////////////////////////////
    // 当前语音播放的进度
    private int mCurrVoiceProgress = 0;
    ////////////////////////////////////////////
    // 事件监听
    ////////////////////////////////////////////
    // 列表滚动事件监听
    ListViewEx.OnListScrollListener onListScrollListener = new ListViewEx.OnListScrollListener() {
        // Idle restarts the GIFs that are on screen. Any movement stops every GIF this screen
        // started, and also stops and releases the comment voice player, because the row whose
        // icon is animating may scroll out of view.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                playGifViews();
            } else {
                // 滑动过程中需要停下动图
                stopGifViews();
                // 停止语音
                stopCommentVoice();
                stopCommentVoicePlayingAnimation();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    // 列表更新事件监听
    ListViewEx.OnExtendListener onListExtendListener = new ListViewEx.OnExtendListener() {
        // A refresh always restarts at page 1, and refreshCommentData then replaces mItems instead
        // of appending. The header count is passed as the selection so the list lands on the first
        // adapter row under the banner header.
        @Override
        public void onRefresh() {
            // 刷新，需要从第1页开始查询
            mPageIndex = 1;
            loadData(mDefaultLoadCount, mList.getHeaderViewsCount());
        }

        // Uses mPageIndex as it stands, which loadData already advanced past the last page that
        // returned rows, so the next page is requested.
        @Override
        public void onLoadMore() {
            loadData(mDefaultLoadCount, mList.getHeaderViewsCount());
        }
    };
    // 输入框Key监听
    View.OnKeyListener onEditKeyListener = new View.OnKeyListener() {
        // Back only drops focus here. Returning false leaves the key event unconsumed, so the
        // activity's normal back handling still runs.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mEdit.clearFocus();
            }
            return false;
        }
    };
    // 输入框获取焦点事件监听
    View.OnFocusChangeListener onEditFocusChangeListener = new View.OnFocusChangeListener() {
        // Focus opens the keyboard and clears every panel button, unless showExtView(1) has just
        // set mAllowFocusHandle to false so the emoji panel can take focus without the keyboard.
        // The flag returns to true after every focus change, so the suppression covers a single
        // event.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // 确定是否允许获得焦点时处理
            if (mAllowFocusHandle) {
                if (hasFocus) {
                    if (!DisplayUtils.inputboardIsShowned(getActivity())) {
                        mVoiceBtn.setSelected(false);
                        mEmojiBtn.setSelected(false);
                        mExtBtn.setSelected(false);
                        showInputKeyboard();
                    }
                }
            }
            // 重置获取焦点处理状态
            mAllowFocusHandle = true;
        }
    };
    // 输入框单击事件监听
    View.OnClickListener onEditClickListener = new View.OnClickListener() {
        // A tap on a box that already has focus fires no focus change, so this is the path that
        // brings the keyboard back while a panel is showing.
        @Override
        public void onClick(View v) {
            if (!DisplayUtils.inputboardIsShowned(getActivity())) {
                mVoiceBtn.setSelected(false);
                mEmojiBtn.setSelected(false);
                mExtBtn.setSelected(false);
                showInputKeyboard();
            }
        }
    };
    // 输入框文字变化监听
    TextWatcher onEditTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text that trims to empty shows the extras button; anything else swaps it for the
            // send button. The two buttons never show together.
            if (TextUtils.isEmpty(s.toString().trim())) {
                mSendBtn.setVisibility(View.GONE);
                mExtBtn.setVisibility(View.VISIBLE);
            } else {
                mExtBtn.setVisibility(View.GONE);
                mSendBtn.setVisibility(View.VISIBLE);
                // The first time the send button appears, the right-hand button group is asked to
                // lay out again, once only, so it measures with the send button in place.
                if (!mSendBtnLayouted) {
                    mRightBtns.requestLayout();
                    mSendBtnLayouted = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    // 输入框布局变化监听
    View.OnLayoutChangeListener onEditLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The first layout pass records the one-line height. Later passes push the voice
            // button and the right-hand buttons down by the extra height so they line up with the
            // last line; for example, one line at 40 px growing to 100 px gives both a top margin
            // of 60 px, and shrinking back to 40 px resets both to 0.
            if (mSingleLineHeight == 0) {
                mSingleLineHeight = bottom - top;
            } else {
                int h = bottom - top;
                if (h > mSingleLineHeight) {
                    ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) mVoiceBtn.getLayoutParams();
                    lp1.topMargin = h - mSingleLineHeight;
                    mVoiceBtn.setLayoutParams(lp1);

                    ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) mRightBtns.getLayoutParams();
                    lp2.topMargin = h - mSingleLineHeight;
                    mRightBtns.setLayoutParams(lp2);
                } else {
                    ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) mVoiceBtn.getLayoutParams();
                    lp1.topMargin = 0;
                    mVoiceBtn.setLayoutParams(lp1);

                    ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) mRightBtns.getLayoutParams();
                    lp2.topMargin = 0;
                    mRightBtns.setLayoutParams(lp2);
                }
            }
        }
    };
    ////////////////////////////////////
    // 语音播放相关
    ////////////////////////////////////
    private Runnable voicePlayProgressRunnable = new Runnable() {
        // Advances the audition progress by one unit every 100 ms while the player reports
        // playing. It stops rescheduling itself as soon as playback is paused or over, and
        // mCurrVoiceProgress is kept so a resume continues counting from where it stopped.
        @Override
        public void run() {
            if (mVoicePlayer != null) {
                if (mVoicePlayer.isPlaying()) {
                    mCurrVoiceProgress++;
                    mVoiceProgressBar.setProgress(mCurrVoiceProgress);

                    // Ten ticks make one second; for example, 735 ticks give 73 s, shown as minute
                    // 1 and second 13 through the timer format string.
                    int seconds = mCurrVoiceProgress / 10;
                    int minutes = seconds / 60;
                    seconds = seconds % 60;

                    String fmtTimer = getString(R.string.text_voice_timer);
                    fmtTimer = String.format(fmtTimer, minutes, seconds);
                    mVoiceRecordHint.setText(fmtTimer);

                    // Each tick posts the next one through a new main-thread Handler; the chain
                    // ends when the player is null or not playing.
                    new Handler().postDelayed(voicePlayProgressRunnable, 100);
                }
            }
        }
    };
    private VoicePlayer.OnPlayListener onVoiceListener = new VoicePlayer.OnPlayListener() {
        // After playback ends, the hint, the progress bar, the tick count and the play icon all
        // return to their ready-to-audition state, so the next tap starts from zero.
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
    private VoicePlayer mVoicePlayer;
    ////////////////////////////////////////////
    // 语音录制相关
    ////////////////////////////////////////////
    // 录音事件监听
    VoiceRecordingController.OnSoundRecordingListener onVoiceRecordListener = new VoiceRecordingController.OnSoundRecordingListener() {
        @Override
        public void start(VoiceRecordingController controller) {
        }

        // Recording that ends on its own counts as a success whatever its length, unlike stop,
        // which checks the length first.
        @Override
        public void finish(VoiceRecordingController controller) {
            resetVoiceAmplitudies();
            updateVoiceAmplitudeView();
            voiceRecordSucceed();
        }

        @Override
        public void stop(VoiceRecordingController controller) {
            resetVoiceAmplitudies();
            updateVoiceAmplitudeView();
            // 检查临时语音录制的时间
            if (mVoiceRecordTicks / 10 >= 1) {
                voiceRecordSucceed();
            } else {
                toastCenter(R.string.hint_voice_record_too_short);
                mVoiceRecordHint.setText(R.string.text_voice_touchdown_record);
                mVoiceAmplitudeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void cancel(VoiceRecordingController controller) {
            resetVoiceAmplitudies();
            updateVoiceAmplitudeView();
            voiceRecordReset();
        }

        @Override
        public void error(int errorCode, String errorMsg) {
            toastCenter(errorMsg);
            mVoiceAmplitudeView.setVisibility(View.GONE);
            resetVoiceAmplitudies();
            updateVoiceAmplitudeView();
            voiceRecordReset();
        }

        @Override
        public void amplitudeChanged(int maxAmplitude) {
            // 将最大振幅换算为0到7的级别
            int levels = maxAmplitude * 7 / 9800;
            // Integer arithmetic scales the maximum amplitude to a level from 0 to 7; for example,
            // 5000 gives 35000 / 9800 = 3, and 14000 gives 10, which is capped to 7. Each bar
            // later draws 3 + 2 × level dp, so 3 dp to 17 dp.
            levels = levels > 7 ? 7 : levels;
            addVoiceAmplitude(levels);
        }
    };
    // 语音录制器对象
    private VoiceRecordingController mVoiceRecorder = new VoiceRecordingController(onVoiceRecordListener);
    // 录音按钮按下的时间计时
    private int mVoiceRecordTicks = 0;
    /**
     * Main-thread handler for the recording timer; the timer stops rescheduling once the recorder
     * is no longer recording.
     */
    private Handler mVoiceTimerHandler = new Handler();
    // 实时更新录制时间
    private Runnable voiceTimerRunnable = new Runnable() {
        // Counts 100 ms ticks while recording, updating the timer text and redrawing the amplitude
        // bars on each tick. The same count later sets the audition progress maximum and the
        // uploaded voice length.
        @Override
        public void run() {
            if (mVoiceRecorder.isRecording()) {
                mVoiceRecordTicks++;
                int seconds = mVoiceRecordTicks / 10;
                int minutes = seconds / 60;
                seconds = seconds % 60;

                String fmtTimer = getString(R.string.text_voice_timer);
                fmtTimer = String.format(fmtTimer, minutes, seconds);
                mVoiceRecordHint.setText(fmtTimer);

                updateVoiceAmplitudeView();

                // The next tick is scheduled only from inside the recording branch, so the loop
                // ends by itself once the recorder stops.
                mVoiceTimerHandler.postDelayed(voiceTimerRunnable, 100);
            }
        }
    };
    // 麦克风录制按钮事件监听
    View.OnTouchListener onMicroPhoneTouchListener = new View.OnTouchListener() {
        // Press-and-hold recording: pressing plays the start sound, highlights the microphone and
        // starts recording; releasing stops it after a short delay. Only press and release are
        // acted on.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // 按下
                case MotionEvent.ACTION_DOWN:
                    playBeginSound();
                    mMicroPhoneView.setSelected(true);
                    startVoiceRecord();
                    break;
                // 弹起
                case MotionEvent.ACTION_UP:
                    stopVoiceRecord();
                    mMicroPhoneView.setSelected(false);
                    break;
            }

            // Returning true consumes the press, which is what makes the view receive the matching
            // release event.
            return true;
        }
    };
    ////////////////////////////////////
    // 表情相关
    ////////////////////////////////////
    ViewPager.OnPageChangeListener onEmojiPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        // Moves the highlighted dot from the old page to the new one. Both indices are
        // range-checked against the dot array, and the night and day images follow the same
        // mapping as initEmojiIndicatorViews, so both places must be changed together.
        @Override
        public void onPageSelected(int position) {
            if (mEmojiCurrIndicatorIndex != position) {
                // 重置前一个索引图标
                if (mEmojiCurrIndicatorIndex >= 0 && mEmojiCurrIndicatorIndex < mEmojiIndicatorViews.length) {
                    if (isNightMode()) {
                        mEmojiIndicatorViews[mEmojiCurrIndicatorIndex].setImageResource(R.drawable.imagepreview_icon_dot_normal);
                    } else {
                        mEmojiIndicatorViews[mEmojiCurrIndicatorIndex].setImageResource(R.drawable.imagepreview_icon_dot_shining);
                    }
                }
                // 高亮当前索引
                if (position >= 0 && position < mEmojiIndicatorViews.length) {
                    if (isNightMode()) {
                        mEmojiIndicatorViews[position].setImageResource(R.drawable.imagepreview_icon_dot_shining);
                    } else {
                        mEmojiIndicatorViews[position].setImageResource(R.drawable.imagepreview_icon_dot_normal);
                    }
                }

                mEmojiCurrIndicatorIndex = position;
            }
        }
    };
    // 表情索引图片集合
    private ImageView[] mEmojiIndicatorViews;
    // 当前表情指示器位置
    private int mEmojiCurrIndicatorIndex = 0;

    ////////////////////////////////////////////////////
    // 针对评论项目的评论中的图片和音频特殊处理
    ////////////////////////////////////////////////////
    // GIF图片列表
    private List<GifImageView> mGifViews = new ArrayList<GifImageView>();
    // GIF图片播放锁对象
    private Object mGifViewsLock = new Object();
    // 当前播放的评论语音播放器
    private VoicePlayer mCommentVoicePlayer;
    // 当前播放的评论语音地址
    private String mCurrPlayingCommentVoiceUrl = null;
    // 当前播放的评论语音动画图标
    private ImageView mCurrPlayingCommentVoiceIcon = null;

    ///////////////////////////////////////////////
    // 系统初始提示声音
    ///////////////////////////////////////////////
    private SoundPool mBeginSound = null;
    /**
     * Zero means no sound is loaded yet; initBeginSound treats it that way and retries the load.
     */
    private int mBeginSoundId = 0;

    /**
     * Builds the screen in a fixed order: it reads the owner id and type, prepares the start
     * sound, registers for picker results, finds the views, adds the banner header and the
     * adapter, applies night mode, then requests page 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras must be present as decimal strings; a missing or non-numeric value makes
            // parsing throw and stops creation.
            mCommentOwnerId = Long.parseLong(intent.getStringExtra("input1"));
            mCommentOwnerType = Integer.parseInt(intent.getStringExtra("input2"));
        }

        setTitle(R.string.title_comment_list);
        bindBackEvent();
        // 初始化系统初始提示声音
        initBeginSound();
        // 注册图片选择发生后的回调
        AndroidImagePicker.getInstance().addOnImageSelectedListener(this);

        // initViews must run before the header and adapter lines below, because they use mList,
        // which it assigns.
        initViews();

        View view = LayoutInflater.from(this).inflate(R.layout.view_comment_banner, null, false);
        ViewGroup container = (ViewGroup) view.findViewById(R.id.frame_banner_container);

        // The banner header is added before setAdapter, and every later call to setSelection uses
        // getHeaderViewsCount, so the list shows the first adapter row just below the banner.
        mList.addHeaderView(view);
        mAdapter = new CommentListAdapter(this);
        mList.setAdapter(mAdapter);

        updateThemeWithNightMode();

        initBanner(container);
        // First load uses the default page index of 1, so the result replaces the list contents.
        loadData(mDefaultLoadCount, mList.getHeaderViewsCount());
    }

    // 初始化视图
    private void initViews() {
        // Finds and wires every view the listeners above use; the listeners and the click handler
        // assume these fields are set.
        KeyboardViewUtils.bindLayout(findViewById(R.id.relative_container));
        mList = (ListViewEx) findViewById(R.id.list_comment);
        mList.setOnExtendListener(onListExtendListener);
        mList.setOnScrollListenerEx(onListScrollListener);

        mReplyWhoBar = (LinearLayout) findViewById(R.id.linear_reply_bar);
        mReplyWho = (TextView) findViewById(R.id.text_reply_who);
        mReplyCancel = (TextView) findViewById(R.id.text_reply_cancel);
        mReplyCancel.setOnClickListener(this);

        ///////////////////////////////////////////////////////////
        // 输入部分
        ///////////////////////////////////////////////////////////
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
        mEdit.setOnKeyListener(onEditKeyListener);
        mEdit.setOnFocusChangeListener(onEditFocusChangeListener);
        mEdit.setOnClickListener(onEditClickListener);
        mEdit.addTextChangedListener(onEditTextChangeListener);
        // Both the text watcher and the layout listener added here are removed again in onDestroy.
        mEdit.addOnLayoutChangeListener(onEditLayoutChangeListener);
        ///////////////////////////////////////////////////////////
        // 扩展区域
        ///////////////////////////////////////////////////////////
        mExtArea = (RelativeLayout) findViewById(R.id.relative_ext_area);
        mVoiceView = (LinearLayout) findViewById(R.id.linear_voice_view);
        mVoiceAmplitudeView = (LinearLayout) findViewById(R.id.linear_voice_amplitude);
        mMicroPhoneView = (RelativeLayout) findViewById(R.id.relative_voice_microphone);
        // Recording is started and stopped from raw touch events rather than clicks, so a
        // recording lasts as long as the press.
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
        TextView sendBtn = (TextView) findViewById(R.id.text_voice_send);
        sendBtn.setOnClickListener(this);
        TextView cancelBtn = (TextView) findViewById(R.id.text_voice_cancel);
        cancelBtn.setOnClickListener(this);
        mEmojiView = (RelativeLayout) findViewById(R.id.relative_emoji_view);
        mEmojiIndicatorView = (LinearLayout) findViewById(R.id.linear_emoji_indicator);
        mExtView = (LinearLayout) findViewById(R.id.linear_ext_view);
        mImageButton = (LinearLayout) findViewById(R.id.linear_ext_image_button);
        mImageButton.setOnClickListener(this);
        mEmojiPager = (ViewPager) findViewById(R.id.vpager_emoji);
        // The emoji pages are built with the edit box passed in, and the indicator gets one dot
        // per page as reported by EmojiUtils.getPagerNum.
        mEmojiPager.setAdapter(new EmojiUtils.EmojiPagerAdapter(EmojiUtils.getEmojiViews(this, mEdit)));
        mEmojiPager.addOnPageChangeListener(onEmojiPagerChangeListener);
        initEmojiIndicatorViews(EmojiUtils.getPagerNum());
    }

    // 更新主题
    private void updateThemeWithNightMode() {
        // Only night mode is applied here; the day look is whatever the layout defines.
        if (isNightMode()) {
            mList.setNightMode(true);
            mList.setBackgroundColor(ColorUtils.NightActivityBackColor);
            mVoiceBtn.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
            mEmojiBtn.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
            mExtBtn.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    // 初始化Banner
    private void initBanner(ViewGroup container) {
        // The banner is built on the foreground activity from the activity stack, and only when
        // one exists and is not finishing. It is added into the container that belongs to the list
        // header.
        if (container != null) {
            Activity activity = ActivityStack.getForgroundActivity();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    BannerView bv = new BannerView(activity, ADSize.BANNER, "YOUR_AD_APP_ID", "YOUR_BANNER_POS_ID");
                    bv.setRefresh(30);
                    container.addView(bv);
                    bv.loadAD();
                }
            }
        }
    }

    // 初始化项目列表
    private void initItems() {
        // Resets the data to a single type-3 placeholder. Index 0 of mItems is always this item;
        // it renders as the empty view, and every real comment starts at index 1.
        mItems.clear();
        CommentInfo ci = new CommentInfo();
        ci.setType(3);
        mItems.add(ci);
    }

    // 播放缓存的GIF图片
    private void playGifViews() {
        // Walks only the list rows currently attached, finds each visible GIF comment view and
        // starts its drawable. Each GIF started here is added to mGifViews so stopGifViews can
        // stop exactly these. The lock keeps this list consistent with stopGifViews, and every
        // exception is swallowed so a recycled drawable cannot break scrolling.
        synchronized (mGifViewsLock) {
            try {
                int count = mList.getChildCount();
                for (int i = 0; i < count; i++) {
                    View childView = mList.getChildAt(i);
                    if (childView != null) {
                        GifImageView gifImage = (GifImageView) childView.findViewById(R.id.image_gif_comment);
                        if (gifImage != null) {
                            if (gifImage.getVisibility() == View.VISIBLE) {
                                Drawable drawable = gifImage.getDrawable();
                                if (drawable instanceof GifDrawable) {
                                    GifDrawable gifDrawable = (GifDrawable) drawable;
                                    if (gifDrawable != null && !gifDrawable.isRecycled()) {
                                        // 根据是否夜间模式来设置一个滤镜
                                        Object modeObj = gifImage.getTag(R.string.tag_mode);
                                        // The tag_mode tag remembers the filter already applied:
                                        // -1 means the night filter is on, 1 means the filter is
                                        // cleared, and 0 (no tag) means nothing yet. The filter is
                                        // changed only when the current mode differs from the tag.
                                        int mode = 0;
                                        if (modeObj instanceof Integer) {
                                            mode = (int) modeObj;
                                        }

                                        if (IgoApp.getInstance().isNightMode()) {
                                            if (mode != -1) {
                                                gifDrawable.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                                                gifImage.setTag(R.string.tag_mode, -1);
                                            }
                                        } else {
                                            if (mode != 1) {
                                                gifDrawable.clearColorFilter();
                                                gifImage.setTag(R.string.tag_mode, 1);
                                            }
                                        }

                                        // Only a GIF that was not already playing is started and
                                        // recorded, so the list does not gain a second entry for
                                        // the same view on each idle event.
                                        if (!gifDrawable.isPlaying()) {
                                            gifDrawable.start();
                                            mGifViews.add(gifImage);
                                        }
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

    // 停止播放缓存的GIF图片
    private void stopGifViews() {
        // Stops every GIF recorded by playGifViews and then empties the list; views that have
        // since scrolled away or been recycled are stopped through the same references.
        synchronized (mGifViewsLock) {
            try {
                for (int i = 0; i < mGifViews.size(); i++) {
                    GifImageView gifImage = mGifViews.get(i);
                    if (gifImage != null) {
                        Drawable drawable = gifImage.getDrawable();
                        if (drawable instanceof GifDrawable) {
                            GifDrawable gifDrawable = (GifDrawable) drawable;
                            if (gifDrawable != null && !gifDrawable.isRecycled()) {
                                if (gifDrawable.isPlaying()) {
                                    gifDrawable.stop();
                                }
                            }
                        }
                    }
                }

                // The list is cleared even for entries that were already stopped, so it never
                // grows across scroll cycles.
                mGifViews.clear();
            } catch (Exception e) {
            }
        }
    }

    // 重新绘制语音振幅显示
    private void updateVoiceAmplitudeView() {
        // Each bar's height is 3 + 2 × level dp, read from mVoiceAmplitudies. Every key must
        // already hold a value, since a missing entry fails on unboxing; that is why
        // resetVoiceAmplitudies runs before each recording and before each redraw in the recorder
        // callbacks.
        ViewGroup.LayoutParams lp = mLeftVoiceAmplitude.getLayoutParams();
        lp.height = DisplayUtils.dp2px(getContext(), 3 + 2 * mVoiceAmplitudies.get("va"));
        mLeftVoiceAmplitude.setLayoutParams(lp);
        // The right bar is given the same params object as its left partner, so each pair always
        // has the same height.
        mRightVoiceAmplitude.setLayoutParams(lp);

        lp = mLeftVoiceAmplitude2.getLayoutParams();
        lp.height = DisplayUtils.dp2px(getContext(), 3 + 2 * mVoiceAmplitudies.get("va2"));
        mLeftVoiceAmplitude2.setLayoutParams(lp);
        mRightVoiceAmplitude2.setLayoutParams(lp);

        lp = mLeftVoiceAmplitude3.getLayoutParams();
        lp.height = DisplayUtils.dp2px(getContext(), 3 + 2 * mVoiceAmplitudies.get("va3"));
        mLeftVoiceAmplitude3.setLayoutParams(lp);
        mRightVoiceAmplitude3.setLayoutParams(lp);

        lp = mLeftVoiceAmplitude4.getLayoutParams();
        lp.height = DisplayUtils.dp2px(getContext(), 3 + 2 * mVoiceAmplitudies.get("va4"));
        mLeftVoiceAmplitude4.setLayoutParams(lp);
        mRightVoiceAmplitude4.setLayoutParams(lp);

        lp = mLeftVoiceAmplitude5.getLayoutParams();
        lp.height = DisplayUtils.dp2px(getContext(), 3 + 2 * mVoiceAmplitudies.get("va5"));
        mLeftVoiceAmplitude5.setLayoutParams(lp);
        mRightVoiceAmplitude5.setLayoutParams(lp);

        lp = mLeftVoiceAmplitude6.getLayoutParams();
        lp.height = DisplayUtils.dp2px(getContext(), 3 + 2 * mVoiceAmplitudies.get("va6"));
        mLeftVoiceAmplitude6.setLayoutParams(lp);
        mRightVoiceAmplitude6.setLayoutParams(lp);

        lp = mLeftVoiceAmplitude7.getLayoutParams();
        lp.height = DisplayUtils.dp2px(getContext(), 3 + 2 * mVoiceAmplitudies.get("va7"));
        mLeftVoiceAmplitude7.setLayoutParams(lp);
        mRightVoiceAmplitude7.setLayoutParams(lp);

        lp = mLeftVoiceAmplitude8.getLayoutParams();
        lp.height = DisplayUtils.dp2px(getContext(), 3 + 2 * mVoiceAmplitudies.get("va8"));
        mLeftVoiceAmplitude8.setLayoutParams(lp);
        mRightVoiceAmplitude8.setLayoutParams(lp);

        lp = mLeftVoiceAmplitude9.getLayoutParams();
        lp.height = DisplayUtils.dp2px(getContext(), 3 + 2 * mVoiceAmplitudies.get("va9"));
        mLeftVoiceAmplitude9.setLayoutParams(lp);
        mRightVoiceAmplitude9.setLayoutParams(lp);

        lp = mLeftVoiceAmplitude10.getLayoutParams();
        lp.height = DisplayUtils.dp2px(getContext(), 3 + 2 * mVoiceAmplitudies.get("va10"));
        mLeftVoiceAmplitude10.setLayoutParams(lp);
        mRightVoiceAmplitude10.setLayoutParams(lp);
    }

    // 语音录制成功
    private void voiceRecordSucceed() {
        // Switches the voice panel from recording to audition mode: the microphone and amplitude
        // bars are hidden, and the play button and the send and cancel buttons are shown.
        mVoiceRecordHint.setText(R.string.text_voice_audition);
        mMicroPhoneView.setVisibility(View.GONE);
        mVoiceAuditionView.setVisibility(View.VISIBLE);
        mVoiceAmplitudeView.setVisibility(View.GONE);
        mVoiceAuditionHint.setVisibility(View.GONE);
        mVoiceButtonsView.setVisibility(View.VISIBLE);

        // The progress maximum is the recorded tick count, so playback, which also advances once
        // per 100 ms, fills the ring in about the recorded time. A zero count is raised to 1 to
        // keep the maximum positive.
        mVoiceProgressBar.setMax(Math.max(1, mVoiceRecordTicks));
        mVoiceProgressBar.setProgress(0);
        mCurrVoiceProgress = 0;
    }

    // 停止评论语音播放动画
    private void stopCommentVoicePlayingAnimation() {
        // Puts the static voice icon back on the row that was animating and forgets that row. It
        // runs before any new playback and on every stop path, so at most one row animates.
        try {
            if (mCurrPlayingCommentVoiceIcon != null) {
                Drawable drawable = mCurrPlayingCommentVoiceIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animDrawable = (AnimationDrawable) drawable;
                    animDrawable.stop();
                    if (isNightMode()) {
                        mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.icon_comment_voice_night);
                    } else {
                        mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.icon_comment_voice_day);
                    }
                }

                // The reference is cleared even when the drawable was not an animation, so a
                // recycled row is never touched again.
                mCurrPlayingCommentVoiceIcon = null;
            }
        } catch (Exception e) {
        }
    }

    /////////////////////////////////////////
    // 请求数据相关
    /////////////////////////////////////////
    /**
     * 请求服务端数据
     *
     * @param pageSize      加载评论的页大小
     * @param selectedIndex 列表加载结束后定位位置
     */
    private void loadData(final int pageSize, final int selectedIndex) {
        // Makes sure the server session is set up first, then requests one page for this owner
        // using the current mPageIndex. Every outcome (rows, no rows, a parse error, a request
        // error or a network error) ends in a helper that posts to the UI thread and resets the
        // list state.
        ServerInit.connect(new IgoServerInitCallback(true) {
            @Override
            public void onSucceed() {
                Map<String, String> params = new HashMap<String, String>();
                // Request parameters, in order: owner id, 1-based page index, page size, and owner
                // type.
                params.put("id", (mCommentOwnerId + ""));// 评论所属ID
                params.put("index", (mPageIndex + ""));// 页索引
                params.put("count", (pageSize + ""));// 页大小
                params.put("owner", (mCommentOwnerType + ""));// 拥有者类型

                HttpUtils.getJSONObject(IgoApp.getContext(), AppUrls.getCommentListUrl(), params, new IgoHttpJSONObjectCallback(R.string.hint_comment_load_failed, false) {
                    @Override
                    public void onSucceeded(JSONObject jsonObject) {
                        try {
                            // Expected shape: data.rows[i].cells.<Field>.value. A missing data
                            // object or rows array is treated the same as an empty page.
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject != null) {
                                JSONArray rows = dataObject.getJSONArray("rows");
                                if (rows != null) {
                                    if (rows.size() > 0) {
                                        List<CommentInfo> tempList = new ArrayList<CommentInfo>();
                                        for (int i = 0; i < rows.size(); i++) {
                                            JSONObject jo = rows.getJSONObject(i);
                                            JSONObject cells = jo.getJSONObject("cells");

                                            CommentInfo ci = new CommentInfo();
                                            // Any missing cell or unreadable value throws and is
                                            // caught below, so a single malformed row discards the
                                            // whole page through parseDataFailed.
                                            ci.setId(cells.getJSONObject("Id").getLong("value"));
                                            ci.setInterestingId(cells.getJSONObject("InterestingId").getLong("value"));
                                            ci.setType(cells.getJSONObject("Type").getInteger("value"));
                                            ci.setComment(cells.getJSONObject("Comment").getString("value"));
                                            ci.setVoiceUrl(cells.getJSONObject("Voice").getString("value"));
                                            ci.setVoiceLen(cells.getJSONObject("VoiceLen").getInteger("value"));
                                            ci.setImageUrl(cells.getJSONObject("Image").getString("value"));
                                            ci.setImageWidth(cells.getJSONObject("ImageWidth").getIntValue("value"));
                                            ci.setImageHeight(cells.getJSONObject("ImageHeight").getIntValue("value"));
                                            ci.setBrightNum(cells.getJSONObject("BrightNum").getInteger("value"));
                                            ci.setBadNum(cells.getJSONObject("BadNum").getInteger("value"));
                                            ci.setCreatorId(cells.getJSONObject("CreatorId").getString("value"));
                                            ci.setCreatorName(cells.getJSONObject("CreatorName").getString("value"));
                                            ci.setCreatorGender(cells.getJSONObject("CreatorGender").getInteger("value"));
                                            ci.setCreatorFace(cells.getJSONObject("CreatorFace").getString("value"));
                                            ci.setState(cells.getJSONObject("State").getInteger("value"));
                                            ci.setCreateTime(cells.getJSONObject("CreateTime").getDate("value"));
                                            ci.setLevel(cells.getJSONObject("Level").getString("value"));

                                            // Voice comments (type 1) start downloading at once,
                                            // so the file is usually already local by the time the
                                            // user taps play.
                                            if (ci.getType() == 1) {
                                                VoiceDownloader.download(ci.getVoiceUrl(), null);
                                            }

                                            tempList.add(ci);
                                        }

                                        // The current page index is handed over as a value before
                                        // the increment, so refreshCommentData still knows whether
                                        // this was page 1. For example, a refresh loads page 1,
                                        // replaces the list, and leaves mPageIndex at 2 for the
                                        // next load-more.
                                        refreshCommentData(mPageIndex, tempList, selectedIndex);
                                        mPageIndex++;
                                    } else {
                                        emptyData(selectedIndex);
                                    }
                                } else {
                                    emptyData(selectedIndex);
                                }
                            } else {
                                emptyData(selectedIndex);
                            }
                        } catch (Exception e) {
                            // Parse failures leave mPageIndex unchanged, so the next load-more
                            // asks for the same page again.
                            parseDataFailed(selectedIndex);
                        }
                    }

                    @Override
                    public void onFailed(String errorCode, String errorDetail) {
                        // A failed request resets or keeps the list through requestDataError
                        // before the base callback does its own failure handling.
                        requestDataError(selectedIndex);
                        super.onFailed(errorCode, errorDetail);
                    }

                    @Override
                    public void onNetworkDisconnected(NetUtils.NetState netState) {
                        requestDataError(selectedIndex);
                        super.onNetworkDisconnected(netState);
                    }
                });
            }

            @Override
            public void onFailed(String errorCode, String errorDetail) {
                // Failures of the server setup step are handled exactly like failures of the list
                // request itself.
                requestDataError(selectedIndex);
                super.onFailed(errorCode, errorDetail);
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState netState) {
                requestDataError(selectedIndex);
                super.onNetworkDisconnected(netState);
            }
        });
    }

    // 无数据
    private void emptyData(final int selectedIndex) {
        // On a later page this only reports that there is no more data and keeps the loaded items.
        // On the first page the list drops back to the placeholder alone, which shows the empty
        // view.
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                if (mPageIndex > 1) {
                    toastCenter(R.string.hint_load_more_nodata);
                } else {
                    initItems();
                    mAdapter.notifyDataSetChanged();
                    mList.setSelection(selectedIndex);
                }

                // Runs on every branch so the list's refresh and load-more state is reset whether
                // or not data arrived.
                mList.resetViewState();
            }
        });
    }

    // 解析数据失败
    private void parseDataFailed(final int selectedIndex) {
        // The toast is shown for any page, but the list is reset to the placeholder only when the
        // failure happened on page 1.
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                toastCenter(R.string.hint_comment_load_failed);
                if (mPageIndex == 1) {
                    initItems();
                    mAdapter.notifyDataSetChanged();
                    mList.setSelection(selectedIndex);
                }
                mList.resetViewState();
            }
        });
    }

    // 更新评论列表的持有数据
    private void refreshCommentData(final int pageIndex, final List<CommentInfo> data, final int selectedIndex) {
        // Page 1 replaces the contents (placeholder plus new rows); any other page appends. This
        // runs on the UI thread because mItems is the adapter's data.
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                if (pageIndex == 1) {
                    // 清空原有数据
                    initItems();
                }

                if (data != null) {
                    mItems.addAll(data);
                }

                // 通知刷新
                mAdapter.notifyDataSetChanged();
                // 刷新列表
                mList.resetViewState();

                // After a first-page load, the list jumps back to the top row and GIF playback
                // starts 300 ms later, once the new rows have been laid out and attached.
                if (pageIndex == 1) {
                    mList.setSelection(selectedIndex);

                    // 稍微延迟一下再播放动图
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 动态图开始播放
                            playGifViews();
                        }
                    }, 300);
                }
            }
        });
    }

    // 请求错误
    private void requestDataError(final int selectedIndex) {
        // Same rule as emptyData: an error on a later page only toasts, while an error on page 1
        // shows the empty view.
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                if (mPageIndex > 1) {
                    toastCenter(R.string.hint_comment_load_failed);
                } else {
                    initItems();
                    mAdapter.notifyDataSetChanged();
                    mList.setSelection(selectedIndex);
                }
                mList.resetViewState();
            }
        });
    }

    // 增加评论成功后的处理
    private void addCommentSucc() {
        // After a successful post: reload from page 1 so the new comment appears, drop any reply
        // target, clear the text, close the input panels and discard the recorded voice.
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
            }
        });
    }

    /**
     * 获取项目个数
     *
     * @return
     */
    public int getItemCount() {
        // The count includes the placeholder at index 0, so it is never below 1 once initItems has
        // run.
        return mItems.size();
    }

    /**
     * 获取位置对应的评论数据
     *
     * @param pos
     * @return
     */
    public CommentInfo getItem(int pos) {
        // Out-of-range positions give null instead of throwing.
        if (pos >= 0 && pos < mItems.size()) {
            return mItems.get(pos);
        }

        return null;
    }

    /**
     * 赞评论
     *
     * @param holder
     * @param commentInfo
     */
    public void thumbupComment(final CommentListAdapter.ViewHolder holder, final CommentInfo commentInfo) {
        // Plays a zoom on the thumb icon at once, before the server answers, then sends the
        // request.
        PopupAnim.zoomIncOne(IgoApp.getContext(), holder.brightImage);

        thumbupRequest(commentInfo);
    }

    // 赞评论请求
    private void thumbupRequest(final CommentInfo commentInfo) {
        // Posts the current user id and the comment id. No local check for an earlier thumb is
        // made here, so a repeat tap reaches the server.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", IgoApp.getInstance().getUserInfo().getId());
        params.put("commentId", commentInfo.getId());

        HttpUtils.postForm(this, AppUrls.getThumbupCommentUrl(), params, new IgoHttpJSONObjectCallback() {
            @Override
            public void onSucceeded(JSONObject jsonObject) {
                // The thumb is recorded locally first, so getView draws the selected icon. The
                // shown count is then raised by one on the UI thread instead of reloading the
                // list.
                CommentThumbUtils.addCommentThumb(IgoApp.getInstance().getUserInfo().getId(), (commentInfo.getId() + ""));

                UIThread.run(new Runnable() {
                    @Override
                    public void run() {
                        toastCenter(R.string.hint_comment_thumbup_succ);
                        // The object changed here is the one held in mItems, so
                        // notifyDataSetChanged is enough to show the new count.
                        commentInfo.setBrightNum(commentInfo.getBrightNum() + 1);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailed(String errorCode, String errorDetail) {
                super.onFailed(errorCode, errorDetail);

                // 对接收到重复请求的错误，认为是已赞过
                if ("duplicate_request".equals(errorCode)) {
                    // A duplicate_request reply is taken to mean the user had already thumbed this
                    // comment: it is recorded locally so the icon turns selected, but the count is
                    // not raised.
                    CommentThumbUtils.addCommentThumb(IgoApp.getInstance().getUserInfo().getId(), (commentInfo.getId() + ""));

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
     * 针对某个评论内容进行回复
     *
     * @param pos     评论所在列表的位置
     * @param comment 评论内容
     */
    public void replyComment(int pos, CommentInfo comment) {
        // Only the target is stored here; the reply takes effect at send time, when the send
        // methods add parentId and parentLevel.
        mCurrReplyCommentPos = pos;
        mCurrReplyComment = comment;

        String fmtHint = getString(R.string.text_reply_who);
        fmtHint = String.format(fmtHint, mCurrReplyComment.getCreatorName());

        mReplyWho.setText(fmtHint);
        mReplyWhoBar.setVisibility(View.VISIBLE);
        // Requesting focus goes through onEditFocusChangeListener, which opens the keyboard when
        // it is not already shown.
        mEdit.requestFocus();
    }

    // 取消评论回复
    private void cancelReplyComment() {
        // Clears the reply target so the next post is a top-level comment, and hides the reply
        // bar.
        mCurrReplyCommentPos = -1;
        mCurrReplyComment = null;
        mReplyWhoBar.setVisibility(View.GONE);
    }

    // 显示扩展扇面
    private void showExtView(int panel) {
        // Panel codes: 0 is voice, 1 is emoji, 2 is extras. On first show the window stops
        // resizing for the keyboard and the keyboard is closed, so the panel can take its place
        // without the list jumping.
        if (mExtArea.getVisibility() != View.VISIBLE) {
            // 扩展区域显示时窗口不随键盘调整
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            Activity ca = ActivityStack.getForgroundActivity();
            if (ca != null) {
                if (!ca.isFinishing()) {
                    DisplayUtils.closeInputboard(ca);
                }
            }

            // The panel area is given the last known keyboard height, so switching between
            // keyboard and panel keeps the input bar at the same height.
            ViewGroup.LayoutParams lp = mExtArea.getLayoutParams();
            lp.height = KeyboardViewUtils.getKeyboardHeight();
            mExtArea.setLayoutParams(lp);
            mExtArea.setVisibility(View.VISIBLE);

            // The slide-in animation plays only when the keyboard is not showing; when it is, the
            // panel replaces it in place.
            if (!DisplayUtils.inputboardIsShowned(this)) {
                Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
                a.setAnimationListener(new Animation.AnimationListener() {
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

                mInputArea.startAnimation(a);
            }
        }

        // Exactly one of the three panels is left visible. The voice and extras panels clear
        // focus, so the keyboard does not return.
        if (panel == 0) {
            mEdit.clearFocus(); // 不获取焦点
            mEmojiView.setVisibility(View.GONE);
            mExtView.setVisibility(View.GONE);
            mVoiceView.setVisibility(View.VISIBLE);
        } else if (panel == 1) {
            // The emoji panel keeps the cursor in the edit box for inserting emoji, and the flag
            // tells the focus listener not to open the keyboard for this one focus change.
            mAllowFocusHandle = false; // 禁止获取焦点时
            mEdit.requestFocus(); // 获取焦点
            mExtView.setVisibility(View.GONE);
            mVoiceView.setVisibility(View.GONE);
            mEmojiView.setVisibility(View.VISIBLE);
        } else if (panel == 2) {
            mEdit.clearFocus(); // 不获取焦点
            mEmojiView.setVisibility(View.GONE);
            mVoiceView.setVisibility(View.GONE);
            mExtView.setVisibility(View.VISIBLE);
        }
    }

    // 显示输入键盘
    private void showInputKeyboard() {
        // Focuses the box and opens the keyboard on the foreground activity, when one exists and
        // is not finishing.
        mEdit.requestFocus();

        Activity ca = ActivityStack.getForgroundActivity();
        if (ca != null) {
            if (!ca.isFinishing()) {
                DisplayUtils.openInputboard(ca);
            }
        }

        // The panels are hidden and resize mode is restored only after 300 ms, giving the keyboard
        // time to appear first; hiding them at once would briefly collapse the input area.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mExtArea.setVisibility(View.GONE);
                mVoiceView.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                mExtView.setVisibility(View.GONE);
                // 重置键盘显示模式
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }, 300);
    }

    // 重置输入区域
    private void resetInputBar() {
        // Collapses everything and clears all three panel-button selections. When the keyboard is
        // up it is closed and the panels are hidden at once; otherwise the input area slides out
        // and the panels are hidden when that animation ends.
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
            Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_out_from_bottom);
            a.setAnimationListener(new Animation.AnimationListener() {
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

            mInputArea.startAnimation(a);
        }
    }

    // 点击了语音按钮
    private void voiceClick() {
        // A second tap on a selected button returns to the keyboard. A first tap opens the voice
        // panel only once the record-audio permission is held.
        if (mVoiceBtn.isSelected()) {
            mVoiceBtn.setSelected(false);
            showInputKeyboard();
        } else {
            // The check is made with the request flag and the shared request code. When it returns
            // false nothing opens here; onRequestPermissionsResult opens the panel if the user
            // then grants the permission.
            boolean hasPermission = PermissionUtils.checkPermissions(getActivity(), true, S_RECORD_REQUEST_CODE, "android.permission.RECORD_AUDIO");
            if (hasPermission) {
                // 录音功能已授权
                mEmojiBtn.setSelected(false);
                mExtBtn.setSelected(false);
                mVoiceBtn.setSelected(true);
                showExtView(0);
            }
        }
    }

    // 点击了表情按钮
    private void emojiClick() {
        // Same toggle as the voice button but without a permission check; selecting it clears the
        // other two buttons.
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

    // 点击了扩展按钮
    private void extClick() {
        // Same toggle for the extras panel, which holds the picture button.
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

    // 开始播放评论语音动画
    private void playCommentVoicePlayingAnimation() {
        // Swaps in the animated voice drawable for the current day or night mode and starts it,
        // but only when a row icon has been recorded as playing.
        try {
            if (mCurrPlayingCommentVoiceIcon != null) {
                if (isNightMode()) {
                    mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.anim_comment_voice_night);
                } else {
                    mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.anim_comment_voice_day);
                }

                Drawable drawable = mCurrPlayingCommentVoiceIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animDrawable = (AnimationDrawable) drawable;
                    animDrawable.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 播放评论语音
     *
     * @param voiceUrl 语音地址
     * @param voiceIcon 语音动画图标
     */
    public void playCommentVoice(String voiceUrl, ImageView voiceIcon) {
        // 先停止当前的播放动画
        stopCommentVoicePlayingAnimation();
        // Tapping the voice that is already current stops it and returns, so a second tap works as
        // stop. Any other URL replaces the current playback, and the previous row's animation has
        // already been stopped above.
        try {
            // 检查是否已经在播放中，如果在播放中，则点一下停止播放
            if (!TextUtils.isEmpty(mCurrPlayingCommentVoiceUrl)) {
                // After playback completes, stopCommentVoice clears mCurrPlayingCommentVoiceUrl,
                // so tapping the same row again plays it again instead of matching here.
                if (mCurrPlayingCommentVoiceUrl.equals(voiceUrl)) {
                    if (mCommentVoicePlayer != null) {
                        if (mCommentVoicePlayer.isPlaying()) {
                            stopCommentVoice();
                        }
                    }
                    return;
                }
            }

            // 取得下载后的文件
            File voiceFile = VoiceDownloader.getFile(voiceUrl);
            // Only a file that VoiceDownloader already holds is played; otherwise the branch below
            // starts or waits for the download.
            if (voiceFile != null) {
                // 记录当前播放的语音图标
                mCurrPlayingCommentVoiceIcon = voiceIcon;

                // 开始播放动画
                playCommentVoicePlayingAnimation();

                // The old player is stopped and released before a new one is made, so at most one
                // comment player exists at a time.
                if (mCommentVoicePlayer != null) {
                    if (mCommentVoicePlayer.isPlaying()) {
                        mCommentVoicePlayer.stop();
                    }

                    mCommentVoicePlayer.release();
                    mCommentVoicePlayer = null;
                }

                // Completion and error callbacks are posted to the UI thread before they touch
                // views; both release the player and reset the icon.
                mCommentVoicePlayer = new VoicePlayer(this, voiceFile.getAbsolutePath());
                mCommentVoicePlayer.setPlayListener(new VoicePlayer.OnPlayListener() {
                    @Override
                    public void completed() {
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

                // The URL is recorded only after play() has been called; if anything above throws,
                // the swallowing catch leaves no URL recorded.
                mCurrPlayingCommentVoiceUrl = voiceUrl;
            } else {
                // The user is told the voice is still downloading, and a download is started only
                // when none is already running for this URL.
                toastCenter(R.string.hint_voice_downloading);
                if (!VoiceDownloader.isDownloading(voiceUrl)) {
                    VoiceDownloader.download(voiceUrl, null);
                }
            }
        } catch (Exception e) {
        }
    }

    // 停止评论语音
    private void stopCommentVoice() {
        // Stops and releases the comment player and forgets its URL. It is called on scroll, on
        // completion, on error and on a second tap.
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

    // 播放语音
    private void playVoice() {
        // The audition player is made lazily over the fixed recording file and kept across pause
        // and resume. voiceRecordReset releases it, so a new recording gets a fresh player.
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

        // Starts the 100 ms progress loop, which stops on its own once the player stops playing.
        new Handler().postDelayed(voicePlayProgressRunnable, 100);
    }

    // 暂停播放语音
    private void pauseVoicePlay() {
        // Pausing shows the play icon and the audition hint; mCurrVoiceProgress is left as it is,
        // so resuming continues the count.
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

    // 重置录制语音
    private void voiceRecordReset() {
        // Returns the voice panel to its press-to-record state and releases the audition player.
        // The recorded file stays on disk until the next recording deletes it.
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

        // Releasing the player here means the next audition opens the file again and hears the
        // newest recording.
        if (mVoicePlayer != null) {
            mVoicePlayer.release();
            mVoicePlayer = null;
        }
    }

    // 获取语音存放的途径名称
    private String getVoiceFileName() {
        // Every recording goes to the same file name in the temp write folder; startVoiceRecord
        // deletes it before recording again, and sendVoice uploads it.
        String sdcardPath = DeviceUtils.getWritePath("/douniwan/temp/");
        return sdcardPath + "igovoice.amr";
    }

    // 开始录制语音
    private void startVoiceRecord() {
        // 清空之前的操作
        mVoiceRecorder.reset();
        // 删除语音文件
        String voiceFile = getVoiceFileName();
        // The recorder is reset and any earlier recording is deleted before a new one begins, so
        // an old file cannot be auditioned or sent by mistake.
        File file = new File(voiceFile);
        if (file.exists()) {
            file.delete();
        }

        // The tick count and the bars are zeroed before the timer starts, because the timer and
        // the stop check read them.
        mVoiceRecordTicks = 0;
        resetVoiceAmplitudies();
        mVoiceAmplitudeView.setVisibility(View.VISIBLE);
        // The timer is posted first; its first tick runs 100 ms later and counts only once the
        // recorder reports it is recording.
        mVoiceTimerHandler.postDelayed(voiceTimerRunnable, 100);
        // The recorder receives 60000 together with the output path.
        mVoiceRecorder.start(60000, voiceFile);
    }

    // 停止录制语音
    private void stopVoiceRecord() {
        // 延迟一下再停止录制
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stop is delayed 200 ms after the finger lifts; the tick timer keeps counting
                // during that time.
                mVoiceRecorder.stop();
            }
        }, 200);
    }

    // 初始化表情指示器
    private void initEmojiIndicatorViews(int count) {
        // Builds one dot per emoji page, sized 28 × 14 px, and highlights page 0. In night mode
        // the current dot uses the shining image; in day mode it uses the normal image. The page
        // listener must use the same mapping.
        mEmojiCurrIndicatorIndex = 0;
        mEmojiIndicatorViews = new ImageView[count];
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(28, 14));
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

    /////////////////////////////////////////
    // 系统初始提示声音
    /////////////////////////////////////////
    // 初始开始提示声音
    private void initBeginSound() {
        // Creates a one-stream SoundPool on the music stream and loads the start sound once. A
        // zero id means the load has not succeeded, so a later call tries again.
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

    // 播放开始提示声音
    private void playBeginSound() {
        // Loads the sound lazily if onCreate's attempt failed, then plays it once at full volume
        // on both channels, with priority 0, no loop and normal rate.
        initBeginSound();
        try {
            if (mBeginSound != null && mBeginSoundId != 0) {
                mBeginSound.play(mBeginSoundId, 1, 1, 0, 0, 1);
            }
        } catch (Exception e) {
        }
    }

    //////////////////////////////////////////
    // 声音振幅相关
    //////////////////////////////////////////
    // 10段声音振幅级别
    Hashtable<String, Integer> mVoiceAmplitudies = new Hashtable<String, Integer>();

    // 重置声音振幅级别
    private void resetVoiceAmplitudies() {
        // Sets all ten levels to 0. Every key must be filled before updateVoiceAmplitudeView reads
        // it.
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

    // 增加新的振幅级别,自动将前一个级别向前移动
    private void addVoiceAmplitude(int amplitude) {
        // Slides the ten-level window by one: each level takes its right neighbour's value, and
        // the new level goes into "va10". For example, levels [0,…,0,3] plus 5 become [0,…,3,5];
        // the oldest value in "va" drops out.
        mVoiceAmplitudies.put("va", mVoiceAmplitudies.get("va2"));
        mVoiceAmplitudies.put("va2", mVoiceAmplitudies.get("va3"));
        mVoiceAmplitudies.put("va3", mVoiceAmplitudies.get("va4"));
        mVoiceAmplitudies.put("va4", mVoiceAmplitudies.get("va5"));
        mVoiceAmplitudies.put("va5", mVoiceAmplitudies.get("va6"));
        mVoiceAmplitudies.put("va6", mVoiceAmplitudies.get("va7"));
        mVoiceAmplitudies.put("va7", mVoiceAmplitudies.get("va8"));
        mVoiceAmplitudies.put("va8", mVoiceAmplitudies.get("va9"));
        mVoiceAmplitudies.put("va9", mVoiceAmplitudies.get("va10"));
        mVoiceAmplitudies.put("va10", amplitude);
    }

    /////////////////////////////////////////////
    // 选择图片相关
    /////////////////////////////////////////////
    // 选择图片
    private void selectPicture() {
        // The shared picker is configured before the grid opens; the chosen image comes back later
        // through onImageSelected, which was registered in onCreate.
        AndroidImagePicker.getInstance().setSelectMode(0);
        AndroidImagePicker.getInstance().setPictureType(AndroidImagePicker.FilterPictureType.All);
        AndroidImagePicker.getInstance().setShouldShowCamera(true);

        Intent intent = new Intent();
        intent.setClass(this, ImagesGridActivity.class);
        startActivity(intent);
    }

    ///////////////////////////////////////////
    // 文字评论相关
    ///////////////////////////////////////////
    // 提交文字
    private synchronized void sendText() {
        // The method is synchronized and checks mSubmiting, so a second send while one is in
        // flight is refused with a toast. Every callback path below clears the flag again.
        if (mSubmiting) {
            toastCenter(R.string.hint_submiting);
            return;
        }

        mSubmiting = true;

        String textComment = mEdit.getText().toString();
        // Only a truly empty string is refused here; the send button is shown only when the
        // trimmed text is non-empty, and the text is posted without trimming.
        if (TextUtils.isEmpty(textComment)) {
            mSubmiting = false;
            toastCenter(R.string.hint_comment_cannot_empty);
            return;
        }

        // Comment type codes sent to the server match the list's item types: 0 text, 1 voice, 2
        // picture.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("interestingId", mCommentOwnerId);
        paramMap.put("owner", mCommentOwnerType);
        paramMap.put("type", 0);
        paramMap.put("comment", textComment);

        // A pending reply target turns this post into a reply.
        if (mCurrReplyComment != null) {
            paramMap.put("parentId", mCurrReplyComment.getId());
            paramMap.put("parentLevel", mCurrReplyComment.getLevel());
        }

        HttpUtils.postForm(this, AppUrls.getAddCommnetUrl(), paramMap,
                new IgoHttpJSONObjectCallback(R.string.hint_send_comment_failed) {
                    @Override
                    public void onSucceeded(JSONObject jsonObject) {
                        // A successful post clears any pending action, so atLoginSucc will not
                        // send it a second time.
                        mPendingAction = -1;
                        mSubmiting = false;

                        addCommentSucc();
                    }

                    @Override
                    public void onFailed(String errorCode, String errorDetail) {
                        mSubmiting = false;

                        // When login is required, the action is remembered as 0 (text) and an
                        // automatic login starts; atLoginSucc sends the text again from the edit
                        // box as it is then. Other errors go to the base handling.
                        if ("require_login".equals(errorCode)) {
                            mPendingAction = 0;
                            // 自动登录
                            LoginUtils.autoLogin(true);
                        } else {
                            super.onFailed(errorCode, errorDetail);
                        }
                    }

                    @Override
                    public void onNetworkDisconnected(NetUtils.NetState netState) {
                        // Connectivity loss only clears the submitting flag; no pending action is
                        // stored, so nothing is retried after login.
                        mSubmiting = false;
                        super.onNetworkDisconnected(netState);
                    }
                });
    }

    /////////////////////////////////////////////
    // 选择图片评论相关
    /////////////////////////////////////////////
    // 提交图片
    private synchronized void sendPicture() {
        // Requires mPicturePath to have been set by onImageSelected; the file at that path is
        // posted as the picture.
        if (mSubmiting) {
            toastCenter(R.string.hint_submiting);
            return;
        }

        mSubmiting = true;

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("interestingId", mCommentOwnerId);
        paramMap.put("owner", mCommentOwnerType);
        paramMap.put("type", 2);
        // The path may point to the scaled temp copy or, for GIFs and failed scaling, to the
        // user's original file.
        paramMap.put("picture", new File(mPicturePath));

        if (mCurrReplyComment != null) {
            paramMap.put("parentId", mCurrReplyComment.getId());
            paramMap.put("parentLevel", mCurrReplyComment.getLevel());
        }

        HttpUtils.postForm(this, AppUrls.getAddCommnetUrl(), paramMap,
                new IgoHttpJSONObjectCallback(R.string.hint_send_comment_failed) {
                    @Override
                    public void onSucceeded(JSONObject jsonObject) {
                        mPendingAction = -1;
                        mSubmiting = false;

                        addCommentSucc();
                    }

                    @Override
                    public void onFailed(String errorCode, String errorDetail) {
                        mSubmiting = false;

                        if ("require_login".equals(errorCode)) {
                            // Login is required: the picture is remembered as pending action 2 and
                            // is resent from the same mPicturePath after login.
                            mPendingAction = 2;
                            // 自动登录
                            LoginUtils.autoLogin(true);
                        } else {
                            super.onFailed(errorCode, errorDetail);
                        }
                    }

                    @Override
                    public void onNetworkDisconnected(NetUtils.NetState netState) {
                        mSubmiting = false;
                        super.onNetworkDisconnected(netState);
                    }
                });
    }

    /////////////////////////////////////////////////////
    // 语音评论相关
    /////////////////////////////////////////////////////
    // 提交语音
    private synchronized void sendVoice() {
        // Uploads the fixed recording file, so it must run before a new recording replaces that
        // file.
        if (mSubmiting) {
            toastCenter(R.string.hint_submiting);
            return;
        }

        mSubmiting = true;

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("interestingId", mCommentOwnerId);
        paramMap.put("owner", mCommentOwnerType);
        paramMap.put("type", 1);
        paramMap.put("voice", new File(getVoiceFileName()));
        // Length is whole seconds from the 100 ms tick count; for example, 125 ticks are sent as
        // 12.
        paramMap.put("voiceLen", (mVoiceRecordTicks / 10));

        if (mCurrReplyComment != null) {
            paramMap.put("parentId", mCurrReplyComment.getId());
            paramMap.put("parentLevel", mCurrReplyComment.getLevel());
        }

        HttpUtils.postForm(this, AppUrls.getAddCommnetUrl(), paramMap,
                new IgoHttpJSONObjectCallback(R.string.hint_send_comment_failed) {
                    @Override
                    public void onSucceeded(JSONObject jsonObject) {
                        mPendingAction = -1;
                        mSubmiting = false;

                        addCommentSucc();
                    }

                    @Override
                    public void onFailed(String errorCode, String errorDetail) {
                        mSubmiting = false;

                        if ("require_login".equals(errorCode)) {
                            // Login is required: the voice is remembered as pending action 1, and
                            // the same file and tick count are used again after login.
                            mPendingAction = 1;
                            // 自动登录
                            LoginUtils.autoLogin(true);
                        } else {
                            super.onFailed(errorCode, errorDetail);
                        }
                    }

                    @Override
                    public void onNetworkDisconnected(NetUtils.NetState netState) {
                        mSubmiting = false;
                        super.onNetworkDisconnected(netState);
                    }
                });
    }

    ///////////////////////////////////
    // 事件监听相关
    ///////////////////////////////////
    @Override
    public void onClick(View v) {
        // Routes each wired view id to its handler; ids not listed do nothing.
        switch (v.getId()) {
            case R.id.image_voice:// 语音按钮点击
                voiceClick();
                break;
            case R.id.image_emoji:// 表情按钮点击
                emojiClick();
                break;
            case R.id.image_ext_button:// 其它按钮点击
                extClick();
                break;
            case R.id.text_send_button:// 发送按钮点击
                sendText();
                break;
            case R.id.text_reply_cancel:// 评论回复取消按钮点击
                cancelReplyComment();
                break;
            case R.id.relative_voice_audition:// 试听语音按钮点击
                // The audition button toggles: it pauses while playing, otherwise it plays,
                // creating the player first when needed.
                if (mVoicePlayer != null) {
                    if (mVoicePlayer.isPlaying()) {
                        pauseVoicePlay();
                    } else {
                        playVoice();
                    }
                } else {
                    playVoice();
                }
                break;
            case R.id.text_voice_cancel:// 取消录制的语音
                voiceRecordReset();
                break;
            case R.id.text_voice_send:// 发送录制的语音
                sendVoice();
                break;
            case R.id.linear_ext_image_button:// 选择发送图片
                selectPicture();
                break;
        }
    }

    // 获取缩略图片
    private String getThumbnailPictureFile(String src, int width, int height) {
        // Produces a scaled copy of the picture to upload. Any failure returns the original path,
        // so the caller always gets a usable file path.
        try {
            // 解析源图片文件
            Bitmap sourceBitmap = BitmapFactory.decodeFile(src);

            // The source is scaled down through BitmapUtils.zoomout to fit the requested size,
            // which is 800 × 1000 from onImageSelected.
            Bitmap scaledBitmap = BitmapUtils.zoomout(sourceBitmap, width, height);

            // The copy is named after the original's extension, for example .jpg or .png, but its
            // bytes are always written as PNG. onDestroy looks for these two names.
            String thumbPath = DeviceUtils.getWritePath("/douniwan/temp/") + "igocomment";

            // A source path without a dot gives a name with no extension.
            int pos = src.lastIndexOf(".");
            if (pos >= 0) {
                String extName = src.substring(pos);
                thumbPath += extName;
            }

            File thumbFile = new File(thumbPath);
            if (thumbFile.exists()) {
                thumbFile.delete();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(thumbPath);
                // The copy is flushed and closed only when compress reports success.
                if (scaledBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
                // A failure while writing falls back to the original path; the finally block below
                // still recycles both bitmaps.
                return src;
            } finally {
                // Both bitmaps are recycled on every path through the inner try, since only the
                // written file is needed afterwards.
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    sourceBitmap.recycle();
                }

                if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                    scaledBitmap.recycle();
                }
            }

            return thumbPath;
        } catch (Exception e) {
            return src;
        }
    }

    /**
     * GIFs are sent unchanged so their animation is kept; every other image is replaced by a
     * scaled temp copy. The user then confirms sending in a dialog, which is built on the UI
     * thread.
     */
    @Override
    public void onImageSelected(int position, ImageItem item, int selectedItemsCount, int maxSelectLimit) {
        String path = item.path;
        // The extension test is case-insensitive, so ".GIF" also skips scaling.
        if (path.toLowerCase().endsWith(".gif")) {
            mPicturePath = path;
        } else {
            mPicturePath = getThumbnailPictureFile(item.path, 800, 1000);
        }

        final String msg = getString(R.string.hint_comment_with_picture);
        final MessageDialog.Builder builder = new MessageDialog.Builder(this);
        // A failure to build or show the dialog is reported as a failed picture selection; the
        // chosen path stays in mPicturePath.
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                try {
                    builder.setCaption(R.string.app_name).setNightMode(isNightMode())
                            .setMessage(msg)
                            .setOkButton(R.string.caption_send_message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sending begins before the dialog is dismissed; sendPicture
                                    // returns at once because the upload runs through the HTTP
                                    // callback.
                                    sendPicture();
                                    dialog.dismiss();
                                }
                            })
                            .build().show();
                } catch (Exception e) {
                    // 提示选择图片失败
                    toastCenter(R.string.hint_select_picture_failed);
                }
            }
        });
    }

    @Override
    protected boolean backPressed() {
        // While any panel area is open, back closes the panels instead of leaving the screen.
        if (mExtArea.getVisibility() == View.VISIBLE) {
            resetInputBar();
            return true;
        }

        return super.backPressed();
    }

    // 删除临时文件
    private void removeTempFile() {
        // Deletes the file at mPicturePath if it exists; errors, including a null path, are
        // swallowed.
        try {
            File fi = new File(mPicturePath);
            if (fi.exists()) {
                fi.delete();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GIFs stop whenever the screen goes to the background.
        stopGifViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visible GIFs restart when the screen returns; playGifViews only restarts those that are
        // not already playing.
        playGifViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again without asking, and the voice panel opens if it is now
        // granted.
        if (requestCode == S_RECORD_REQUEST_CODE) {
            // The false flag means this check only tests the permission and makes no new request.
            boolean authorized = PermissionUtils.checkPermissions(getActivity(), false, S_RECORD_REQUEST_CODE, "android.permission.RECORD_AUDIO");
            if (authorized) {
                // 录音功能已授权
                mEmojiBtn.setSelected(false);
                mExtBtn.setSelected(false);
                mVoiceBtn.setSelected(true);
                showExtView(0);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
                // 彻底拒绝，手工处理
                String key = ActivityStack.getRequestCode(getActivity().getClass().getSimpleName()) + "_" + S_RECORD_REQUEST_CODE;
                // A permanent denial is counted per screen and request code in the saved config.
                // The first one is only recorded; from the second on, the settings dialog is
                // shown. For example, counts 0, 1, 2 show the dialog on the second and third
                // denials.
                int times = IgoApp.getInstance().getConfigInfo().getProperty(key, 0);
                // The count is saved after the check, so the dialog first appears once an earlier
                // permanent denial is on record.
                if (times > 0) {
                    confirmRecordAudioPermission();
                }
                // 保存次数
                ConfigUtils.setProperty(key, times + 1);
            }
        }
    }

    // 确认录音授权
    private void confirmRecordAudioPermission() {
        // A non-cancelable dialog whose only button opens this app's system settings page, where
        // the permission must be granted by hand.
        new MessageDialog.Builder(getContext())
                .setCaption(R.string.caption_permission_setting)
                .setMessage(R.string.text_record_audio_permission)
                .setCancelable(false)
                .setNightMode(isNightMode())
                .setOkButton(R.string.caption_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent appDetailIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The settings screen is chosen by a package: URI built from this app's
                        // own package name.
                        appDetailIntent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(appDetailIntent);

                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    @Override
    protected void onDestroy() {
        // With no picture chosen, both thumbnail names this screen may have written earlier are
        // removed. Only a scaled copy in the temp folder is deleted; a GIF, or an original kept
        // because no copy could be written, is the user's own file.
        if (TextUtils.isEmpty(mPicturePath)) {
            // 清除图片的缩略图
            String path = DeviceUtils.getWritePath("/douniwan/temp/") + "igocomment";
            mPicturePath = path + ".png";
            removeTempFile();
            mPicturePath = path + ".jpg";
            removeTempFile();
        } else {
            if (!mPicturePath.toLowerCase().endsWith(".gif")
                    && mPicturePath.startsWith(DeviceUtils.getWritePath("/douniwan/temp/") + "igocomment")) {
                removeTempFile();
            }
        }
        // Listeners added in initViews are detached before the base class finishes tearing down.
        mEdit.removeTextChangedListener(onEditTextChangeListener);
        mEdit.removeOnLayoutChangeListener(onEditLayoutChangeListener);
        mEmojiPager.removeOnPageChangeListener(onEmojiPagerChangeListener);

        // 不再接收图片选择发生后的回调
        AndroidImagePicker.getInstance().removeOnImageItemSelectedListener(this);

        // The picker listener was removed just above; the picker is a shared instance from
        // getInstance, so a listener left on it would keep delivering selections to this destroyed
        // screen.
        super.onDestroy();
    }

    /**
     * Runs on a background thread for every login-success event and repeats the post that failed
     * with require_login: 0 text, 1 voice, 2 picture. -1 (nothing pending) does nothing.
     */
    @Subscriber(mode = ThreadMode.ASYNC)
    public void atLoginSucc(LoginSuccEvent e) {
        // 登录成功后执行等待的动作
        if (mPendingAction == 0) {
            sendText();
        } else if (mPendingAction == 1) {
            sendVoice();
        } else if (mPendingAction == 2) {
            sendPicture();
        }
    }

    //////////////////////////////////////
    // 列表适配器
    //////////////////////////////////////
    static class CommentListAdapter extends BaseAdapter {
        /**
         * The adapter reaches the activity only through a weak reference, so the adapter itself
         * does not keep the screen alive; each access checks for null and for finishing.
         */
        private WeakReference<CommentActivity> mActivity;

        public CommentListAdapter(CommentActivity ca) {
            mActivity = new WeakReference<CommentActivity>(ca);
        }

        public CommentActivity getActivity() {
            if (mActivity != null) {
                return mActivity.get();
            }

            return null;
        }

        /**
         * Falls back to the foreground activity when this screen is gone, so inflation always gets
         * some context.
         */
        public Context getContext() {
            Activity ca = getActivity();
            return ca == null ? ActivityStack.getForgroundActivity() : ca;
        }

        /**
         * The comment type doubles as the view type: 0 text, 1 voice, 2 picture, 3 placeholder.
         * The list recycles rows only within a type, which is what lets getView reuse convertView
         * without checking its layout.
         */
        @Override
        public int getItemViewType(int position) {
            int itemType = -1;

            Object data = getItem(position);
            if (data instanceof CommentInfo) {
                itemType = ((CommentInfo) data).getType();
            }

            return itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Four types, matching codes 0 to 3 used by getItemViewType and getView.
            return 4;
        }

        @Override
        public int getCount() {
            // Reports no rows once the activity is gone or finishing, so the list stops asking for
            // data from a dead screen.
            CommentActivity uc = getActivity();
            if (uc != null && !uc.isFinishing()) {
                return uc.getItemCount();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            CommentActivity uc = getActivity();
            if (uc != null && !uc.isFinishing()) {
                return uc.getItem(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; callbacks find their comment through view tags instead of
            // ids.
            return 0;
        }

        ///////////////////////////////////////////////
        // 变量优化
        ///////////////////////////////////////////////
        // ViewHolder优化
        static class ViewHolder {
            /**
             * One holder type serves all four layouts; fields a layout does not use stay null,
             * which is why getView null-checks each field before using it.
             */
            private LinearLayout emptyView;
            private LinearLayout intentView;
            private View topSplitLine;
            private ImageView userHead;
            private TextView nickName;
            private TextView createTime;
            private TextView reply;
            private LinearLayout brightView;
            private ImageView brightImage;
            private TextView brightNum;
            private View commentView;
            private TextView textComment;
            private LinearLayout voiceBar;
            private TextView voiceLen;
            private ImageView voiceIcon;
            private CircleProgressBar imageProgressBar;
            private ImageView staticImageComment;
            private GifImageView gifImageComment;
            private ImageView imageFailed;
        }

        ////////////////////////////////////////////
        // 视图创建
        ////////////////////////////////////////////
        // 没有内容显示
        private View createEmptyView() {
            // The placeholder row, tagged with a holder that has only emptyView set. In night mode
            // its image gets the darker filter once, at creation.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_common_comment_empty, null, false);
            if (IgoApp.getInstance().isNightMode()) {
                ImageView emptyImage = (ImageView) view.findViewById(R.id.image_empty);
                emptyImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
            }

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.emptyView = (LinearLayout) view.findViewById(R.id.linear_empty);
            view.setTag(viewHolder);
            return view;
        }

        // 创建文本评论
        private View createTextItemView() {
            // Text row. The reply, thumb and touch listeners are attached once here; getView only
            // refreshes the tags they read.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_comment_item_text, null, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.intentView = (LinearLayout) view.findViewById(R.id.linear_space);
            viewHolder.topSplitLine = view.findViewById(R.id.view_top_split_line);
            viewHolder.userHead = (ImageView) view.findViewById(R.id.image_head);
            viewHolder.nickName = (TextView) view.findViewById(R.id.text_nickname);
            viewHolder.createTime = (TextView) view.findViewById(R.id.text_create_time);
            viewHolder.reply = (TextView) view.findViewById(R.id.text_reply);
            viewHolder.reply.setOnClickListener(onCommentReplyListener);
            viewHolder.brightView = (LinearLayout) view.findViewById(R.id.linear_bright);
            viewHolder.brightView.setOnClickListener(onCommentThumbupListener);
            viewHolder.brightImage = (ImageView) view.findViewById(R.id.image_bright);
            viewHolder.brightNum = (TextView) view.findViewById(R.id.text_bright_num);
            viewHolder.commentView = view.findViewById(R.id.view_comment_area);
            viewHolder.textComment = (TextView) view.findViewById(R.id.text_comment);

            view.setTag(viewHolder);
            // The whole comment area opens the context menu on release; the comment it acts on is
            // the tag_info tag set in getView.
            viewHolder.commentView.setOnTouchListener(onCommentTouchListener);

            if (IgoApp.getInstance().isNightMode()) {
                viewHolder.userHead.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                viewHolder.brightImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
                viewHolder.topSplitLine.setBackgroundResource(R.drawable.shape_dash_line_night);
            }

            return view;
        }

        // 创建语音评论视图
        private View createVoiceItemView() {
            // Voice row: same common parts as the text row, plus the voice bar whose click plays
            // the comment.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_comment_item_voice, null, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.intentView = (LinearLayout) view.findViewById(R.id.linear_space);
            viewHolder.topSplitLine = view.findViewById(R.id.view_top_split_line);
            viewHolder.userHead = (ImageView) view.findViewById(R.id.image_head);
            viewHolder.nickName = (TextView) view.findViewById(R.id.text_nickname);
            viewHolder.createTime = (TextView) view.findViewById(R.id.text_create_time);
            viewHolder.reply = (TextView) view.findViewById(R.id.text_reply);
            viewHolder.reply.setOnClickListener(onCommentReplyListener);
            viewHolder.brightView = (LinearLayout) view.findViewById(R.id.linear_bright);
            viewHolder.brightView.setOnClickListener(onCommentThumbupListener);
            viewHolder.brightImage = (ImageView) view.findViewById(R.id.image_bright);
            viewHolder.brightNum = (TextView) view.findViewById(R.id.text_bright_num);
            viewHolder.commentView = view.findViewById(R.id.view_comment_area);
            viewHolder.voiceBar = (LinearLayout) view.findViewById(R.id.linear_voice_bar);
            viewHolder.voiceBar.setOnClickListener(onVoiceClickListener);
            viewHolder.voiceIcon = (ImageView) view.findViewById(R.id.image_voice);
            viewHolder.voiceLen = (TextView) view.findViewById(R.id.text_voice_len);

            view.setTag(viewHolder);
            // The voice icon is stored on the bar itself, so the click listener can hand the right
            // icon to playCommentVoice for animation.
            viewHolder.voiceBar.setTag(R.string.tag_view, viewHolder.voiceIcon);
            viewHolder.commentView.setOnTouchListener(onCommentTouchListener);

            if (IgoApp.getInstance().isNightMode()) {
                viewHolder.userHead.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                viewHolder.brightImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
                viewHolder.topSplitLine.setBackgroundResource(R.drawable.shape_dash_line_night);
            }

            return view;
        }

        // 创建图片评论视图
        private View createPictureItemView() {
            // Picture row, holding both a static image and a GIF view; getView shows one of them,
            // or the progress or failure view, according to the URL and load state.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_comment_item_picture, null, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.intentView = (LinearLayout) view.findViewById(R.id.linear_space);
            viewHolder.topSplitLine = view.findViewById(R.id.view_top_split_line);
            viewHolder.userHead = (ImageView) view.findViewById(R.id.image_head);
            viewHolder.nickName = (TextView) view.findViewById(R.id.text_nickname);
            viewHolder.createTime = (TextView) view.findViewById(R.id.text_create_time);
            viewHolder.reply = (TextView) view.findViewById(R.id.text_reply);
            viewHolder.reply.setOnClickListener(onCommentReplyListener);
            viewHolder.brightView = (LinearLayout) view.findViewById(R.id.linear_bright);
            viewHolder.brightView.setOnClickListener(onCommentThumbupListener);
            viewHolder.brightImage = (ImageView) view.findViewById(R.id.image_bright);
            viewHolder.brightNum = (TextView) view.findViewById(R.id.text_bright_num);
            viewHolder.commentView = view.findViewById(R.id.view_comment_area);
            viewHolder.imageProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage);
            viewHolder.staticImageComment = (ImageView) view.findViewById(R.id.image_static);
            viewHolder.gifImageComment = (GifImageView) view.findViewById(R.id.image_gif_comment);
            viewHolder.imageFailed = (ImageView) view.findViewById(R.id.image_load_failed);

            view.setTag(viewHolder);
            viewHolder.commentView.setOnTouchListener(onCommentTouchListener);
            // The progress ring has a transparent track and 18-size text, and its colour is set
            // below for the current day or night mode.
            viewHolder.imageProgressBar.setCricleColor(Color.TRANSPARENT);
            viewHolder.imageProgressBar.setTextSize(18);

            if (IgoApp.getInstance().isNightMode()) {
                viewHolder.userHead.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                viewHolder.brightImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
                viewHolder.staticImageComment.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                viewHolder.gifImageComment.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);

                viewHolder.imageProgressBar.setProgressColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);
                viewHolder.imageProgressBar.setTextColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);
                viewHolder.topSplitLine.setBackgroundResource(R.drawable.shape_dash_line_night);
            } else {
                viewHolder.imageProgressBar.setProgressColor(ColorUtils.DayInterestingItemLoadingProgressBarColor);
                viewHolder.imageProgressBar.setTextColor(ColorUtils.DayInterestingItemLoadingProgressBarColor);
            }

            return view;
        }

        /**
         * Fills a row from mItems in a fixed order: the common parts (indent, split line, head,
         * name, time, reply, thumb) first, then the type-specific content.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View view = convertView;

            int itemViewType = getItemViewType(position);

            // A view is inflated only when none is recycled; a recycled view always comes from a
            // row of the same type.
            if (view == null) {
                if (itemViewType == 0) {
                    view = createTextItemView();
                } else if (itemViewType == 1) {
                    view = createVoiceItemView();
                } else if (itemViewType == 2) {
                    view = createPictureItemView();
                } else if (itemViewType == 3) {
                    view = createEmptyView();
                }
            }

            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
                if (viewHolder != null) {
                    CommentInfo comment = (CommentInfo) getItem(position);

                    // The comment area carries its comment so the touch listener can open the menu
                    // for the right item.
                    if (viewHolder.commentView != null) {
                        viewHolder.commentView.setTag(R.string.tag_info, comment);
                    }

                    if (viewHolder.intentView != null) {
                        String level = comment.getLevel();
                        if (!TextUtils.isEmpty(level)) {
                            // A level containing "/" marks a reply: the row is indented and its
                            // reply button is hidden, so replies are offered only on top-level
                            // comments. An empty level counts as top-level.
                            if (level.contains("/")) {
                                viewHolder.intentView.setVisibility(View.VISIBLE);
                                if (viewHolder.reply != null) {
                                    viewHolder.reply.setVisibility(View.GONE);
                                }
                            } else {
                                viewHolder.intentView.setVisibility(View.GONE);
                                if (viewHolder.reply != null) {
                                    viewHolder.reply.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            viewHolder.intentView.setVisibility(View.GONE);
                            if (viewHolder.reply != null) {
                                viewHolder.reply.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    if (viewHolder.topSplitLine != null) {
                        // Position 0 is always the placeholder (the header is not counted in
                        // adapter positions), so position 1 is the first real comment and gets no
                        // line above it.
                        if (position == 1) {
                            viewHolder.topSplitLine.setVisibility(View.GONE);
                        } else {
                            viewHolder.topSplitLine.setVisibility(View.VISIBLE);
                        }
                    }

                    if (viewHolder.userHead != null) {
                        // A head URL from AppUrls.getMiddleFaceUrl is loaded when non-empty;
                        // otherwise the default head image is shown.
                        String middleFaceUrl = AppUrls.getMiddleFaceUrl(comment.getCreatorFace());
                        if (!TextUtils.isEmpty(middleFaceUrl)) {
                            ImageUtils.displayHead(viewHolder.userHead, middleFaceUrl);
                        } else {
                            viewHolder.userHead.setImageResource(R.drawable.icon_default_head);
                        }
                    }

                    if (viewHolder.nickName != null) {
                        viewHolder.nickName.setText(comment.getCreatorName());
                    }

                    if (viewHolder.createTime != null) {
                        Date ctDate = comment.getCreateTime();
                        if (ctDate != null) {
                            long time = ctDate.getTime();
                            // Creation time is shown in the friendly relative form; a null date
                            // shows as empty text so a recycled row keeps no old value.
                            viewHolder.createTime.setText(DateTimeUtils.getFriendlyDisplayTime(time));
                        } else {
                            viewHolder.createTime.setText("");
                        }
                    }

                    if (viewHolder.reply != null) {
                        // Position and comment are written again on every bind, because the row
                        // may be recycled for another comment.
                        viewHolder.reply.setTag(R.string.tag_pos, position);
                        viewHolder.reply.setTag(R.string.tag_info, comment);
                    }

                    if (viewHolder.brightView != null) {
                        // The thumb view carries the holder too, so thumbupComment can animate
                        // this row's icon.
                        viewHolder.brightView.setTag(R.string.tag_view, viewHolder);
                        viewHolder.brightView.setTag(R.string.tag_info, comment);
                    }

                    if (viewHolder.brightImage != null) {
                        // The icon reflects the local thumb record for the current user, which is
                        // filled in when a thumb succeeds or is reported as a duplicate.
                        if (IgoApp.getInstance().getCommentThumbInfo().isThumbed(IgoApp.getInstance().getUserInfo().getId(), (comment.getId() + ""))) {
                            ImageUtils.display(viewHolder.brightImage, "drawable://" + R.drawable.icon_thumbup_selected);
                        } else {
                            ImageUtils.display(viewHolder.brightImage, "drawable://" + R.drawable.icon_thumbup_normal);
                        }
                    }

                    if (viewHolder.brightNum != null) {
                        viewHolder.brightNum.setText((comment.getBrightNum() + ""));

                        // The count colour uses the thumbed colour resources when the user has
                        // thumbed; otherwise fixed greys for day and night.
                        if (IgoApp.getInstance().getCommentThumbInfo().isThumbed(IgoApp.getInstance().getUserInfo().getId(), (comment.getId() + ""))) {
                            if (IgoApp.getInstance().isNightMode()) {
                                viewHolder.brightNum.setTextColor(IgoApp.getContext().getResources().getColor(R.color.night_color_comment_thumbup_num));
                            } else {
                                viewHolder.brightNum.setTextColor(IgoApp.getContext().getResources().getColor(R.color.day_color_comment_thumbup_num));
                            }
                        } else {
                            if (IgoApp.getInstance().isNightMode()) {
                                viewHolder.brightNum.setTextColor(Color.parseColor("#333333"));
                            } else {
                                viewHolder.brightNum.setTextColor(Color.parseColor("#999999"));
                            }
                        }
                    }

                    if (itemViewType == 0) {
                        viewHolder.textComment.setText(comment.getComment());
                    } else if (itemViewType == 1) {
                        // The voice URL goes on the bar for the click listener.
                        viewHolder.voiceBar.setTag(R.string.tag_url, comment.getVoiceUrl());
                        // 根据语音长度计算语音条宽度
                        int screenWidth = DisplayUtils.getScreenWidthPx(getContext());
                        int voiceLen = comment.getVoiceLen();
                        // Bar width grows by one unit for every full 4 seconds. For example, a
                        // 1080 px screen at density 3 gives a unit of (1080 − 600) / 15 = 32 px,
                        // so a 10 s voice is (10 / 4 + 1) × 32 + 90 = 186 px.
                        int extWidth = (screenWidth - DisplayUtils.dp2px(getContext(), 200)) / 15;
                        int layoutWidth = (voiceLen / 4 + 1) * extWidth;
                        layoutWidth += DisplayUtils.dp2px(getContext(), 30);
                        ViewGroup.LayoutParams layoutParams = viewHolder.voiceBar.getLayoutParams();
                        layoutParams.width = layoutWidth;
                        viewHolder.voiceBar.setLayoutParams(layoutParams);

                        viewHolder.voiceLen.setText(voiceLen + "''");
                    } else if (itemViewType == 2) {
                        String imageUrl = comment.getImageUrl();
                        int imageWidth = comment.getImageWidth();
                        int imageHeight = comment.getImageHeight();
                        // Images larger than 43% of the screen width on either side are scaled to
                        // fit that box, keeping their aspect ratio. For example, on a 1080 px
                        // screen the box is 464 px, and a 1000 × 500 image becomes 464 × 232;
                        // smaller images keep their size.
                        int maxBoxSize = (int) (DisplayUtils.getScreenWidthPx(getContext()) * 0.43f);
                        if (imageWidth > maxBoxSize || imageHeight > maxBoxSize) {
                            if (imageWidth > imageHeight) {
                                imageHeight = (int) ((maxBoxSize * 1f * imageHeight) / imageWidth);
                                imageWidth = maxBoxSize;
                            } else {
                                imageWidth = (int) ((maxBoxSize * 1f * imageWidth) / imageHeight);
                                imageHeight = maxBoxSize;
                            }
                        }

                        // URLs not ending in .gif go to the static image view; GIF URLs go to the
                        // GIF view.
                        if (!imageUrl.toLowerCase().endsWith(".gif")) {
                            // A load starts only when ImageUtils.isNeedReload reports that the
                            // view needs it; a view already showing this URL is simply made
                            // visible.
                            if (ImageUtils.isNeedReload(imageUrl, viewHolder.staticImageComment)) {
                                viewHolder.staticImageComment.setVisibility(View.GONE);
                                viewHolder.gifImageComment.setVisibility(View.GONE);
                                viewHolder.imageProgressBar.setVisibility(View.VISIBLE);
                                viewHolder.imageProgressBar.setMax(100);
                                viewHolder.imageProgressBar.setProgress(1);
                                viewHolder.imageFailed.setVisibility(View.GONE);

                                ViewGroup.LayoutParams layoutParams = viewHolder.staticImageComment.getLayoutParams();
                                layoutParams.width = imageWidth;
                                layoutParams.height = imageHeight;
                                viewHolder.staticImageComment.setLayoutParams(layoutParams);
                                ImageUtils.displayImageWithProgressBar(imageUrl, viewHolder.staticImageComment,
                                        viewHolder.staticImageComment,
                                        viewHolder.imageProgressBar,
                                        viewHolder.imageFailed);
                            } else {
                                viewHolder.imageProgressBar.setVisibility(View.GONE);
                                viewHolder.imageFailed.setVisibility(View.GONE);
                                viewHolder.gifImageComment.setVisibility(View.GONE);
                                viewHolder.staticImageComment.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Before a recycled GIF view is loaded with another URL, its current
                            // animation is stopped, so the old GIF does not keep playing in the
                            // new row.
                            if (GifDrawableGetter.isNeedReload(imageUrl, viewHolder.gifImageComment)) {
                                // While the load runs, both image views are hidden and the ring
                                // shows at 1 of 100.
                                Drawable drawable = viewHolder.gifImageComment.getDrawable();
                                if (drawable instanceof GifDrawable) {
                                    GifDrawable gifDrawable = (GifDrawable) drawable;
                                    if (gifDrawable != null && !gifDrawable.isRecycled()) {
                                        if (gifDrawable.isPlaying()) {
                                            gifDrawable.stop();
                                        }
                                    }
                                }

                                viewHolder.staticImageComment.setVisibility(View.GONE);
                                viewHolder.gifImageComment.setVisibility(View.GONE);
                                viewHolder.imageProgressBar.setVisibility(View.VISIBLE);
                                viewHolder.imageProgressBar.setMax(100);
                                viewHolder.imageProgressBar.setProgress(1);
                                viewHolder.imageFailed.setVisibility(View.GONE);

                                ViewGroup.LayoutParams layoutParams = viewHolder.gifImageComment.getLayoutParams();
                                layoutParams.width = imageWidth;
                                layoutParams.height = imageHeight;
                                viewHolder.gifImageComment.setLayoutParams(layoutParams);
                                if (imageUrl != null) {
                                    GifDrawableGetter.display(imageUrl, viewHolder.gifImageComment,
                                            viewHolder.gifImageComment, viewHolder.imageProgressBar,
                                            viewHolder.imageFailed);
                                }
                            } else {
                                viewHolder.staticImageComment.setVisibility(View.GONE);
                                viewHolder.imageProgressBar.setVisibility(View.GONE);
                                viewHolder.imageFailed.setVisibility(View.GONE);
                                viewHolder.gifImageComment.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (itemViewType == 3) {
                        // The placeholder shows the empty view only while it is the single item;
                        // once any comment is loaded it is hidden.
                        if (getCount() > 1) {// 已有内容后
                            viewHolder.emptyView.setVisibility(View.GONE);
                        } else {
                            viewHolder.emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            return view;
        }

        // 赞评论
        View.OnClickListener onCommentThumbupListener = new View.OnClickListener() {
            // Calls thumbupComment with the holder and comment tags set in getView, only while the
            // activity exists and is not finishing.
            @Override
            public void onClick(View v) {
                CommentActivity ca = getActivity();
                if (ca != null) {
                    if (!ca.isFinishing()) {
                        Object viewHolder = v.getTag(R.string.tag_view);
                        Object infoObj = v.getTag(R.string.tag_info);
                        if (viewHolder instanceof ViewHolder && infoObj instanceof CommentInfo) {
                            ca.thumbupComment((ViewHolder) viewHolder, (CommentInfo) infoObj);
                        }
                    }
                }
            }
        };

        // 回复评论事件监听
        View.OnClickListener onCommentReplyListener = new View.OnClickListener() {
            // Uses the position and comment tags set in getView to start a reply on the activity.
            @Override
            public void onClick(View v) {
                CommentActivity ca = getActivity();
                if (ca != null) {
                    if (!ca.isFinishing()) {
                        Object posObj = v.getTag(R.string.tag_pos);
                        Object infoObj = v.getTag(R.string.tag_info);
                        if (posObj instanceof Integer && infoObj instanceof CommentInfo) {
                            ca.replyComment((int) posObj, (CommentInfo) infoObj);
                        }
                    }
                }
            }
        };

        // 评论触摸事件监听(using context menu)
        View.OnTouchListener onCommentTouchListener = new View.OnTouchListener() {
            // On release the menu opens near the touch point: left by 50 dp and up by the view
            // height plus 20 dp. For example, at density 3, a touch at x = 300 px in a 150 px tall
            // area, at y = 100 px, gives ox = 150 and oy = 100 − 150 − 60 = −110.
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Object infoObj = v.getTag(R.string.tag_info);
                        if (infoObj instanceof CommentInfo) {
                            int ih = DisplayUtils.dp2px(IgoApp.getContext(), 40.0F);
                            int ox = (int) e.getX() - DisplayUtils.dp2px(IgoApp.getContext(), 50.0F);
                            int oy = (int) (e.getY() - v.getHeight()) - ih / 2;
                            CommentContextMenu.showMenu(v, ox, oy, (CommentInfo) infoObj);
                        }
                        break;
                }

                // Every event is consumed, so the comment area does not pass touches on to the
                // row.
                return true;
            }
        };

        /**
         * Reads the voice URL and icon tags set on the bar and asks the activity to play or stop
         * that voice.
         */
        View.OnClickListener onVoiceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActivity ca = getActivity();
                if (ca != null) {
                    if (!ca.isFinishing()) {
                        Object urlObj = v.getTag(R.string.tag_url);
                        if (urlObj != null) {
                            Object voiceIconObj = v.getTag(R.string.tag_view);
                            // The icon tag is set once in createVoiceItemView, so it always
                            // belongs to this bar's row.
                            ImageView voiceIcon = (ImageView) voiceIconObj;
                            ca.playCommentVoice(urlObj.toString(), voiceIcon);
                        }
                    }
                }
            }
        };
    }
}
