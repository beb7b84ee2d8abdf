/*
 * Shows the signed-in user's own comments as a paged, pull-to-refresh list, each comment drawn
 * together with the post it was written on. loadData connects through ServerInit and then requests
 * one page, parsing the "rows" (posts) and "comments" arrays on the UI thread. Posts go into
 * mOriginalItems keyed by id, and each comment whose post is present becomes one merged entry in
 * mMyCommentItems. MyCommentsAdapter reads both shared collections. Every outcome goes through
 * updateWithDataRequest as a message that handleMessage turns into one of four mutually exclusive
 * views (loading, retry, empty, list). GIF playback, comment voice and video are started and
 * stopped around scrolling, pause and resume.
 */
package com.sellevan.igo.mine.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.DisplayUtils;
import com.sellevan.common.ImageUtils;
import com.sellevan.common.NetUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.RandomColor;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.eventbus.event.FinishEvent;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.interesting.view.InterestingViewBuilder;
import com.sellevan.igo.interesting.view.MyCommentsViewBuilder;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.widgets.ListViewEx;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MyCommentsActivity extends BaseActivity {

    /**
     * Built in onCreate before the list is wired up, so it must exist before setAdapter and
     * updateThemeStyle run.
     */
    protected MyCommentsAdapter mAdapter;
    /**
     * Posts parsed from "rows", keyed by post id. Cleared only when a first page succeeds, so
     * later pages add to it and a comment on page 2 can still match a post from page 1.
     */
    protected Hashtable<Long, InterestingInfo> mOriginalItems = new Hashtable<Long, InterestingInfo>();
    /**
     * One merged entry per comment, in display order. The adapter holds this same list instance,
     * so changes show up after notifyDataSetChanged.
     */
    protected List<InterestingInfo> mMyCommentItems = new ArrayList<>();

    /**
     * Set to true after the first page that returns data. Nothing in this class sets it back to
     * false, so afterwards updateWithDataRequest hides request failures behind an unhandled state.
     */
    protected boolean mFirstLoadSucc;
    /**
     * Page size sent as "count". A page with fewer comments than this marks the list as fully
     * loaded.
     */
    private static int mDefaultLoadCount = 50;
    /**
     * Next page to request. Reset to 1 by refresh, reload and firstLoad, and incremented only
     * after a page with data.
     */
    protected int mPageIndex = 1;
    /**
     * Tells refreshData's delayed runnable whether to start GIFs. Only a first-page load that
     * replaced the lists turns it on, and every new loadData turns it off.
     */
    private boolean mNeedPlayGifViews = false;

    protected View mLoadingView;
    protected View mReloadView;
    protected ProgressBar mProgressBar;
    protected ImageView mReloadImage;
    protected TextView mReloadText;
    protected ListViewEx mListView;
    protected LinearLayout mEmptyView;
    protected TextView mEmptyHint;
    protected Button mStrollButton;

    /**
     * Empty-state button: finishes the top activity and posts a FinishEvent carrying the request
     * code that ActivityStack holds for MineActivity.
     */
    View.OnClickListener onStrollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityStack.finishTop(null);
            FinishEvent event = new FinishEvent();
            event.setFinishActivityRequestCode(ActivityStack.getRequestCode(MineActivity.class.getSimpleName()));
            EventBus.getDefault().post(event);
        }
    };

    /**
     * Playback follows scrolling. When the list comes to rest, the visible GIFs start. Any other
     * scroll state stops tracked GIFs and resets voice, GIF and video playback, so no media keeps
     * running under a moving list.
     */
    ListViewEx.OnListScrollListener onListScrollListener = new ListViewEx.OnListScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                playGifViews();
            } else {
                stopGifViews();
                resetCommentVoiceState();
                resetGifState();
                resetVideoState();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Order matters here: views are looked up before updateThemeStyle styles them, and firstLoad
     * runs last, once the list has its adapter and listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_comments);
        // Replaces the window title area with the titlebar_with_right_action layout.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);

        setTitle(R.string.title_my_comments);
        bindBackEvent();

        // The adapter gets the activity's own map and list references, not copies.
        mAdapter = new MyCommentsAdapter(this, mOriginalItems, mMyCommentItems);

        mLoadingView = findViewById(R.id.load_waiting_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_load);
        mReloadView = findViewById(R.id.reload_hotspot_view);
        mReloadView.setOnClickListener(onReloadListener);
        mReloadImage = (ImageView) findViewById(R.id.image_load_hint);
        mReloadText = (TextView) findViewById(R.id.text_load_hint);

        mListView = (ListViewEx) findViewById(R.id.list_interesting_view);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListenerEx(onListScrollListener);
        // Refresh starts again from page 1 and clears the load-end flag. Load-more requests
        // whatever mPageIndex the last successful page left behind.
        mListView.setOnExtendListener(new ListViewEx.OnExtendListener() {
            @Override
            public void onRefresh() {
                mPageIndex = 1;
                mListView.setLoadEnd(false);
                loadData();
            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        mEmptyView = (LinearLayout) findViewById(R.id.linear_empty);
        mEmptyHint = (TextView) findViewById(R.id.text_empty_hint);

        mStrollButton = (Button) findViewById(R.id.button_stroll);

        mStrollButton.setOnClickListener(onStrollClickListener);

        // Styling runs before the first load, so the loading spinner already shows the theme's
        // drawable.
        updateThemeStyle();
        firstLoad();
    }

    /**
     * Applies the day or night colours to the list, adapter, reload hint and spinner. The spinner
     * drawable is bounded to a 50 dp box inset by 1 px on each side, so at density 2 that gives
     * bounds (1, 1, 99, 99).
     */
    private void updateThemeStyle(){
        mListView.setNightMode(isNightMode());
        mAdapter.setNightMode(isNightMode());

        if (isNightMode()) {
            mListView.setBackgroundColor(ColorUtils.NightBackColor);
            ImageUtils.display(mReloadImage, "drawable://" + R.drawable.icon_reload_night);
            mReloadText.setTextColor(ColorUtils.NightLoadTextColor);

            ColorUtils.NightLoadDrawable.setBounds(1, 1, DisplayUtils.dp2px(MyCommentsActivity.this, 50) - 1,
                    DisplayUtils.dp2px(MyCommentsActivity.this, 50) - 1);
            mProgressBar.setIndeterminateDrawable(ColorUtils.NightLoadDrawable);
        } else {
            mListView.setBackgroundColor(ColorUtils.DayBackColor);
            ImageUtils.display(mReloadImage, "drawable://" + R.drawable.icon_reload_day);
            mReloadText.setTextColor(ColorUtils.DayLoadTextColor);

            ColorUtils.DayLoadDrawable.setBounds(1, 1, DisplayUtils.dp2px(MyCommentsActivity.this, 50) - 1,
                    DisplayUtils.dp2px(MyCommentsActivity.this, 50) - 1);
            mProgressBar.setIndeterminateDrawable(ColorUtils.DayLoadDrawable);
        }
    }

    /**
     * GIF views started by playGifViews, kept so that stopGifViews can stop exactly those.
     */
    private List<GifImageView> mGifViews = new ArrayList<>();
    /**
     * Guards mGifViews so that a scan-and-add in playGifViews and a stop-and-clear in stopGifViews
     * never interleave.
     */
    private Object mGifViewsLock = new Object();

    /**
     * Scans only the list's currently attached child views, not the whole data set. Each visible
     * GIF gets its theme filter applied and is started if idle. Any exception ends the scan
     * quietly.
     */
    public void playGifViews() {
        synchronized (mGifViewsLock) {
            try {
                int childCount = mListView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = mListView.getChildAt(i);
                    if (childView != null) {
                        // Row layouts without a GIF view return null here and are skipped.
                        GifImageView gifImageView = (GifImageView) childView.findViewById(R.id.image_gif_comment);
                        if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                            Drawable drawable = gifImageView.getDrawable();
                            if (drawable instanceof GifDrawable) {
                                GifDrawable gifDrawable = (GifDrawable) drawable;
                                if (gifDrawable != null
                                        && gifDrawable.isRecycled() == false) {
                                    // The tag records which filter is already applied: -1 for
                                    // night, 1 for day, and 0 when the tag is absent. The filter
                                    // is changed only when the tag differs from the current mode,
                                    // so a recycled row reused after a theme switch gets
                                    // refiltered.
                                    Object mode = gifImageView.getTag(R.string.tag_mode);
                                    int currMode = 0;
                                    if (mode instanceof Integer) {
                                        currMode = (Integer) mode;
                                    }

                                    if (IgoApp.getInstance().isNightMode() == true) {
                                        if (currMode != -1) {
                                            gifDrawable.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                                            gifImageView.setTag(R.string.tag_mode, -1);
                                        }
                                    } else {
                                        if (currMode != 1) {
                                            gifDrawable.clearColorFilter();
                                            gifImageView.setTag(R.string.tag_mode, 1);
                                        }
                                    }

                                    // Already-playing drawables are left alone and not added again
                                    // to mGifViews.
                                    if (gifDrawable.isPlaying() == false) {
                                        // ImageView ignores setImageDrawable with the drawable it
                                        // already shows. Swapping in a resource first makes the
                                        // following call rebind the GIF drawable.
                                        gifImageView.setImageResource(R.drawable.icon_default_head);
                                        gifImageView.setImageDrawable(gifDrawable);
                                        gifDrawable.start();
                                        // Recorded so that the next scroll or onPause can stop it.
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
     * Stops every GIF that playGifViews started, skipping recycled or already stopped drawables.
     * The list is then emptied so the next play pass starts fresh.
     */
    public void stopGifViews() {
        synchronized (mGifViewsLock) {
            try {
                for (int i = 0; i < mGifViews.size(); i++) {
                    GifImageView gifImageView = mGifViews.get(i);
                    if (gifImageView != null) {
                        Drawable drawable = gifImageView.getDrawable();
                        if (drawable instanceof GifDrawable) {
                            GifDrawable gifDrawable = (GifDrawable) drawable;
                            if (gifDrawable != null
                                    && !gifDrawable.isRecycled()
                                    && gifDrawable.isPlaying() == true) {
                                gifDrawable.stop();
                            }
                        }
                    }
                }

                // Cleared even if some views were detached, so that stale views are not kept.
                mGifViews.clear();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Stops any comment voice playback in MyCommentsViewBuilder and its playing animation.
     */
    private void resetCommentVoiceState() {
        MyCommentsViewBuilder.stopCommentVoice();
        MyCommentsViewBuilder.stopCommentVoicePlayingAnimation();
    }

    /**
     * Delegates GIF reset to MyCommentsViewBuilder.stopGifImage.
     */
    private void resetGifState() {
        MyCommentsViewBuilder.stopGifImage();
    }

    /**
     * Does nothing unless the shared JCMediaManager player exists and is playing. Otherwise it
     * stops the player on the UI thread, calls onCompletion, and schedules itself again 100 ms
     * later.
     */
    private void resetVideoState() {
        try {
            if (JCMediaManager.instance() == null
                    || JCMediaManager.instance().mediaPlayer == null
                    || JCMediaManager.instance().mediaPlayer.isPlaying() == false) {
                return;
            }

            // The stop runs inside UIThread.run. Any exception is swallowed so that a player in a
            // bad state cannot crash the pause or scroll path.
            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        JCMediaManager.instance().mediaPlayer.stop();
                        // Passing the player to onCompletion lets the library run its normal
                        // end-of-playback handling after the forced stop.
                        JCMediaManager.instance().onCompletion(JCMediaManager.instance().mediaPlayer);
                    } catch (Exception e) {

                    }
                }
            });

            // Check again shortly, until the player is no longer playing
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetVideoState();
                }
            }, 100);
        } catch (Exception e) {

        }
    }

    /**
     * Each of the four show methods makes one of the loading, retry, empty and list views visible
     * and hides the other three.
     */
    public void showDataView() {
        mLoadingView.setVisibility(View.GONE);
        mReloadView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Also makes the stroll button visible, which is the way out of an empty comment list.
     */
    public void showMyCommentsEmptyView() {
        mStrollButton.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mReloadView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public void showRetryView() {
        mListView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mReloadView.setVisibility(View.VISIBLE);
    }

    public void showLoadingView() {
        mReloadView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Retry from the reload view. Unlike firstLoad it shows the loading view first, then starts
     * again from page 1.
     */
    public void reload() {
        showLoadingView();
        mPageIndex = 1;
        mListView.setLoadEnd(false);
        loadData();
    }

    /**
     * Starts page 1 without switching views.
     */
    private void firstLoad() {
        mPageIndex = 1;
        mListView.setLoadEnd(false);

        loadData();
    }

    /**
     * Every request path ends in updateWithDataRequest: success, empty data, parse error, request
     * failure, server-init failure or no network.
     */
    private void loadData() {
        // Cleared before each request so that only a first-page success below can turn it on
        // again.
        mNeedPlayGifViews = false;

        // The page request is sent only after ServerInit.connect reports success. Init failures
        // are reported through this callback's own onFailed and onNetworkDisconnected.
        ServerInit.connect(new IgoServerInitCallback(false) {
            @Override
            public void onSucceed() {
                Map<String, String> parameters = new HashMap<>();
                // mPageIndex is read when the request is built, not when it was scheduled. A
                // refresh that resets it to 1 before this point requests page 1.
                parameters.put("count", "" + mDefaultLoadCount);
                parameters.put("pageIndex", "" + mPageIndex);

                HttpUtils.getJSONObject(IgoApp.getContext(), AppUrls.getMyCommentsUrl(), parameters,
                        new IgoHttpJSONObjectCallback(R.string.hint_load_more_failed, false) {
                            @Override
                            public void onSucceeded(final JSONObject responseInfo) {
                                // Parsing and every change to the shared collections run inside
                                // UIThread.run, so the adapter never sees a half-built list.
                                UIThread.run(new Runnable() {
                                    @Override
                                    public void run() {
                                try {
                                    JSONObject data = responseInfo.getJSONObject("data");

                                    if (data != null) {
                                        JSONArray interestingArray = data.getJSONArray("rows");
                                        JSONArray commentArray = data.getJSONArray("comments");

                                        // A missing array is treated like an empty result: state 2
                                        // with the no-data hint, and the lists are left unchanged.
                                        if (interestingArray == null || commentArray == null) {
                                            updateWithDataRequest(1, 2, R.string.hint_load_more_nodata);
                                            return;
                                        }

                                        // Both arrays must be non-empty. Posts without comments,
                                        // or comments without posts, fall through to the no-data
                                        // branch.
                                        if (interestingArray.size() > 0 && commentArray.size() > 0) {
                                            // Only page 1 replaces the old contents. A refresh
                                            // that comes back empty therefore keeps the previously
                                            // shown items.
                                            if (mPageIndex == 1) {
                                                mOriginalItems.clear();
                                                mMyCommentItems.clear();
                                                mNeedPlayGifViews = true;
                                            }

                                            // Each row's "cells" holds one object per field, and
                                            // each field's actual value sits under "value". A
                                            // missing required field throws and ends in the
                                            // parse-error path.
                                            for (int i = 0; i < interestingArray.size(); i++) {
                                                InterestingInfo info = new InterestingInfo();
                                                JSONObject cells = interestingArray.getJSONObject(i).getJSONObject("cells");

                                                info.setId(cells.getJSONObject("Id").getLong("value"));
                                                info.setSource(cells.getJSONObject("Source").getString("value"));
                                                info.setCreatorName(cells.getJSONObject("CreatorName").getString("value"));
                                                info.setCreatorFace(cells.getJSONObject("CreatorFace").getString("value"));
                                                info.setCreatorSex(cells.getJSONObject("CreatorGender").getIntValue("value"));
                                                info.setCreateTime(cells.getJSONObject("CreateTime").getString("value"));
                                                info.setTag2(cells.getJSONObject("Tag2").getIntValue("value"));
                                                info.setTag3(cells.getJSONObject("Tag3").getIntValue("value"));
                                                info.setText(cells.getJSONObject("Text").getString("value"));

                                                // ImageWidth, ImageHeight, Checked and State are
                                                // optional. When they are absent the InterestingInfo
                                                // keeps its default.
                                                if (cells.containsKey("ImageWidth")) {
                                                    info.setImageWidth(cells.getJSONObject("ImageWidth").getIntValue("value"));
                                                }

                                                if (cells.containsKey("ImageHeight")) {
                                                    info.setImageHeight(cells.getJSONObject("ImageHeight").getIntValue("value"));
                                                }

                                                info.setTopNum(cells.getJSONObject("TopNum").getIntValue("value"));
                                                info.setStampNum(cells.getJSONObject("StampNum").getIntValue("value"));
                                                info.setCommentNum(cells.getJSONObject("CommentNum").getIntValue("value"));
                                                info.setLikeNum(cells.getJSONObject("LikeNum").getIntValue("value"));
                                                info.setShareNum(cells.getJSONObject("ShareNum").getIntValue("value"));
                                                info.setSpeechlessNum(cells.getJSONObject("SpeechlessNum").getIntValue("value"));
                                                info.setAngryNum(cells.getJSONObject("AngryNum").getIntValue("value"));
                                                info.setCryNum(cells.getJSONObject("CryNum").getIntValue("value"));

                                                if (cells.containsKey("Checked")) {
                                                    info.setChecked(cells.getJSONObject("Checked").getIntValue("value"));
                                                }

                                                if (cells.containsKey("State")) {
                                                    info.setState(cells.getJSONObject("State").getIntValue("value"));
                                                }

                                                // Tag2 chooses which media fields are filled: 1 the
                                                // image fields, 2 the GIF fields, 3 the video
                                                // fields. isUseSelfImage decides whether the
                                                // "Image2"/"GifFirstFrame2" cells or the
                                                // "Image"/"GifFirstFrame" cells are read first.
                                                if (info.getTag2() == 1) {
                                                    if (IgoApp.getInstance().getSystemInfo().isUseSelfImage()) {
                                                        if (cells.containsKey("Image2")) {
                                                            String image = cells.getJSONObject("Image2").getString("value");
                                                            info.setSmallImage(image);
                                                            info.setBigImage(image);
                                                        }
                                                    } else {
                                                        // GifFirstFrame, when present, replaces the image as
                                                        // the small picture. An empty Image falls back to
                                                        // Image2, and an empty small picture falls back to
                                                        // the image.
                                                        if (cells.containsKey("Image")) {
                                                            String image = cells.getJSONObject("Image").getString("value");
                                                            String smallImage = image;
                                                            if (cells.containsKey("GifFirstFrame")) {
                                                                smallImage = cells.getJSONObject("GifFirstFrame").getString("value");
                                                            }

                                                            if (TextUtils.isEmpty(image) && cells.containsKey("Image2")) {
                                                                image = cells.getJSONObject("Image2").getString("value");
                                                            }

                                                            if (TextUtils.isEmpty(smallImage)) {
                                                                smallImage = image;
                                                            }

                                                            info.setSmallImage(image);
                                                            info.setBigImage(smallImage);
                                                        }
                                                    }
                                                } else if (info.getTag2() == 2) {
                                                    if (IgoApp.getInstance().getSystemInfo().isUseSelfImage()) {
                                                        if (cells.containsKey("Image2")) {
                                                            info.setGifImage(cells.getJSONObject("Image2").getString("value"));
                                                        }

                                                        if (cells.containsKey("GifFirstFrame2")) {
                                                            info.setSmallImage(cells.getJSONObject("GifFirstFrame2").getString("value"));
                                                        }
                                                    } else {
                                                        // Both fields start empty and fall back one at a
                                                        // time. For example, Image "" with Image2 "x" gives
                                                        // gifImage "x", and GifFirstFrame "" with
                                                        // GifFirstFrame2 "y" gives smallImage "y".
                                                        String gifImage = "";
                                                        String smallImage = "";

                                                        if (cells.containsKey("Image")) {
                                                            gifImage = cells.getJSONObject("Image").getString("value");
                                                        }

                                                        if (cells.containsKey("GifFirstFrame")) {
                                                            smallImage = cells.getJSONObject("GifFirstFrame").getString("value");
                                                        }

                                                        if (TextUtils.isEmpty(gifImage) && cells.containsKey("Image2")) {
                                                            gifImage = cells.getJSONObject("Image2").getString("value");
                                                        }

                                                        if (TextUtils.isEmpty(smallImage) && cells.containsKey("GifFirstFrame2")) {
                                                            smallImage = cells.getJSONObject("GifFirstFrame2").getString("value");
                                                        }

                                                        info.setGifImage(gifImage);
                                                        info.setSmallImage(smallImage);
                                                    }
                                                } else if (info.getTag2() == 3) {
                                                    // Both video branches check only for the video cell,
                                                    // then read the matching first-frame cell directly.
                                                    // That cell must be present too, or the whole page
                                                    // goes to the parse-error path.
                                                    if (IgoApp.getInstance().getSystemInfo().isUseSelfImage()) {
                                                        if (cells.containsKey("Image2")) {
                                                            String video = cells.getJSONObject("Image2").getString("value");
                                                            String smallImage = cells.getJSONObject("GifFirstFrame2").getString("value");

                                                            info.setVideo(video);
                                                            info.setSmallImage(smallImage);
                                                        }
                                                    } else {
                                                        if (cells.containsKey("Image")) {
                                                            String video = cells.getJSONObject("Image").getString("value");
                                                            String smallImage = cells.getJSONObject("GifFirstFrame").getString("value");

                                                            info.setVideo(video);
                                                            info.setSmallImage(smallImage);
                                                        }
                                                    }
                                                }

                                                // The post's own featured comment, kept on the post
                                                // record in mOriginalItems.
                                                info.setHotCommentId(cells.getJSONObject("HotCommentId").getLongValue("value"));
                                                info.setHotCommentCreatorId(cells.getJSONObject("HotCommentCreatorId").getString("value"));
                                                info.setHotCommentCreatorName(cells.getJSONObject("HotCommentCreatorName").getString("value"));
                                                info.setHotCommentCreatorGender(cells.getJSONObject("HotCommentCreatorGender").getIntValue("value"));
                                                info.setHotCommentCreatorFace(cells.getJSONObject("HotCommentCreatorFace").getString("value"));
                                                info.setHotCommentThumbNum(cells.getJSONObject("HotCommentThumbNum").getIntValue("value"));
                                                info.setHotCommentContent(cells.getJSONObject("HotCommentContent").getString("value"));
                                                info.setHotCommentVoice(cells.getJSONObject("HotCommentVoice").getString("value"));
                                                info.setHotCommentVoiceLen(cells.getJSONObject("HotCommentVoiceLen").getIntValue("value"));
                                                info.setHotCommentImage(cells.getJSONObject("HotCommentImage").getString("value"));
                                                info.setHotCommentImageWidth(cells.getJSONObject("HotCommentImageWidth").getIntValue("value"));
                                                info.setHotCommentImageHeight(cells.getJSONObject("HotCommentImageHeight").getIntValue("value"));

                                                // A repeated post id overwrites the earlier entry.
                                                mOriginalItems.put(info.getId(), info);
                                            }

                                            // Each of my comments becomes one list item, combined with the post it belongs to
                                            for (int i = 0; i < commentArray.size(); i++) {
                                                JSONObject cells = commentArray.getJSONObject(i).getJSONObject("cells");

                                                // A comment is linked to its post only through
                                                // InterestingId. Comments whose post is in neither
                                                // this page nor earlier pages are dropped without
                                                // notice.
                                                long interestingId = cells.getJSONObject("InterestingId").getLongValue("value");
                                                if (mOriginalItems.containsKey(interestingId)) {
                                                    InterestingInfo tmpInfo = new InterestingInfo();

                                                    // The merged item stores the user's comment in the
                                                    // HotComment* slots, which is where the list row
                                                    // reads comment content from.
                                                    tmpInfo.setHotCommentId(cells.getJSONObject("Id").getLongValue("value"));
                                                    tmpInfo.setHotCommentContent(cells.getJSONObject("Comment").getString("value"));
                                                    tmpInfo.setHotCommentVoice(cells.getJSONObject("Voice").getString("value"));
                                                    tmpInfo.setHotCommentVoiceLen(cells.getJSONObject("VoiceLen").getIntValue("value"));
                                                    tmpInfo.setHotCommentImage(cells.getJSONObject("Image").getString("value"));
                                                    tmpInfo.setHotCommentImageWidth(cells.getJSONObject("ImageWidth").getIntValue("value"));
                                                    tmpInfo.setHotCommentImageHeight(cells.getJSONObject("ImageHeight").getIntValue("value"));
                                                    tmpInfo.setHotCommentCreatorId(cells.getJSONObject("CreateTime").getString("value"));

                                                    // Post fields are copied one by one from the stored
                                                    // post, so the merged item carries the post's id,
                                                    // text, counters and media.
                                                    InterestingInfo info = mOriginalItems.get(interestingId);

                                                    tmpInfo.setId(info.getId());
                                                    tmpInfo.setCreatorName(info.getCreatorName());
                                                    tmpInfo.setCreatorFace(info.getCreatorFace());
                                                    tmpInfo.setCreatorSex(info.getCreatorSex());
                                                    tmpInfo.setCreateTime(info.getCreateTime());
                                                    tmpInfo.setTag2(info.getTag2());
                                                    tmpInfo.setTag3(info.getTag3());
                                                    tmpInfo.setText(info.getText());
                                                    tmpInfo.setImageWidth(info.getImageWidth());
                                                    tmpInfo.setImageHeight(info.getImageHeight());
                                                    tmpInfo.setTopNum(info.getTopNum());
                                                    tmpInfo.setStampNum(info.getStampNum());
                                                    tmpInfo.setCommentNum(info.getCommentNum());
                                                    tmpInfo.setLikeNum(info.getLikeNum());
                                                    tmpInfo.setShareNum(info.getShareNum());
                                                    tmpInfo.setSpeechlessNum(info.getSpeechlessNum());
                                                    tmpInfo.setAngryNum(info.getAngryNum());
                                                    tmpInfo.setCryNum(info.getCryNum());
                                                    tmpInfo.setChecked(info.getChecked());
                                                    tmpInfo.setState(info.getState());
                                                    tmpInfo.setSmallImage(info.getSmallImage());
                                                    tmpInfo.setBigImage(info.getBigImage());
                                                    tmpInfo.setGifImage(info.getGifImage());
                                                    tmpInfo.setVideo(info.getVideo());

                                                    mMyCommentItems.add(tmpInfo);
                                                }
                                            }

                                            // Advanced only after a page with data, so a failed or
                                            // empty load retries the same page on the next
                                            // load-more.
                                            ++mPageIndex;

                                            // For example, 30 comments against a count of 50 means
                                            // there is no further page, so load-more is switched
                                            // off.
                                            if (commentArray.size() < mDefaultLoadCount) {
                                                mListView.setLoadEnd(true);
                                            }

                                            mFirstLoadSucc = true;

                                            // The adapter is refreshed in the same UI step as the
                                            // change. The update with state 2 then decides between
                                            // the list and the empty view, based on how many items
                                            // are now held.
                                            refreshData();
                                            updateWithDataRequest(1, 2, 0);
                                        } else {
                                            // An empty page also ends paging. The later state-2
                                            // update then shows the list if earlier pages left
                                            // items, or the empty view if none.
                                            mListView.setLoadEnd(true);
                                            updateWithDataRequest(1, 2, R.string.hint_load_more_nodata);
                                        }
                                    } else {
                                        updateWithDataRequest(1, 2, R.string.hint_load_more_nodata);
                                    }
                                } catch (Exception e) {
                                    // Any exception while parsing, such as a missing field,
                                    // reports state 1. Before the first success that shows the
                                    // retry view.
                                    updateWithDataRequest(1, 1, R.string.hint_load_more_error);
                                }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String errorCode, String errorInfo) {
                                // Request failures report state 1 with a failure hint. A
                                // "require_login" error code also starts LoginUtils.autoLogin, but
                                // it does not retry this request.
                                updateWithDataRequest(1, 1, R.string.hint_load_more_failed);

                                if (errorCode.equals("require_login")) {
                                    LoginUtils.autoLogin(false);
                                }
                            }

                            @Override
                            public void onNetworkDisconnected(NetUtils.NetState netState) {
                                updateWithDataRequest(1, 1, R.string.hint_network_unconnect);
                            }
                        });
            }

            @Override
            public void onFailed(String errorCode, String errorInfo) {
                // The base callback runs first, then the view state is updated the same way as for
                // a failed page request.
                super.onFailed(errorCode, errorInfo);
                updateWithDataRequest(1, 1, R.string.hint_load_more_failed);
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState netState) {
                super.onNetworkDisconnected(netState);
                updateWithDataRequest(1, 1, R.string.hint_network_unconnect);
            }
        });
    }

    /**
     * Packs the outcome into a message with what 0, arg1 as the reset flag, arg2 as the view state
     * and obj as the resolved hint text, and hands it to sendMessage. handleMessage below reads
     * the same fields.
     */
    protected void updateWithDataRequest(int refresh, int state, int messageId) {
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = refresh;

        // Once a page has loaded, an error no longer replaces the list with the retry view. State
        // 1 becomes Integer.MAX_VALUE, which processLoadState matches with no view change, so only
        // the toast and list reset happen.
        if (state == 1) {
            if (mFirstLoadSucc == false) {
                msg.arg2 = state;
            } else {
                msg.arg2 = Integer.MAX_VALUE;
            }
        } else {
            msg.arg2 = state;
        }

        // A messageId of 0 leaves obj null, and handleMessage turns that into an empty hint, so no
        // toast is shown.
        if (messageId > 0) {
            msg.obj = IgoApp.getResString(messageId);
        }

        // Callers run both on the UI thread and inside network callbacks. The view changes happen
        // where the message is handled, not in the caller.
        sendMessage(msg);
    }

    /**
     * notifyDataSetChanged runs at once. GIF playback is checked 300 ms later, but only if
     * mNeedPlayGifViews is still true at that moment, meaning no newer loadData has reset it.
     */
    protected void refreshData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mNeedPlayGifViews) {
                        playGifViews();
                    }
                }
            }, 300);
        }
    }

    /**
     * Shows the hint as a centred toast, lets the list clear its pull or load-more state, then
     * switches views by state: 0 loading, 1 retry, 2 list or empty. Any other value leaves the
     * views as they are.
     */
    private void processLoadState(String hintText, boolean resetView, int state) {
        if (TextUtils.isEmpty(hintText) == false) {
            toastCenter(hintText);
        }

        if (resetView) {
            mListView.resetViewState();
        }

        if (state == 0) {
            showLoadingView();
        } else if (state == 1) {
            showRetryView();
        } else if (state == 2) {
            // Whether the list or the empty view shows depends on the items held after the update,
            // not on the size of the last response.
            if (mMyCommentItems != null && mMyCommentItems.size() > 0) {
                showDataView();
            } else {
                showMyCommentsEmptyView();
            }
        }
    }

    /**
     * Playback restarts 300 ms after resume, through a Handler posted to the main thread. The scan
     * then covers the children the list holds at that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playGifViews();
            }
        }, 300);
    }

    /**
     * Stops GIFs, comment voice and video so that nothing keeps playing once the activity leaves
     * the foreground. Each reset is wrapped so one failure does not skip the others.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            stopGifViews();
            resetCommentVoiceState();
            resetGifState();
            resetVideoState();
        } catch (Exception e) {

        }
    }

    /**
     * Handles the what-0 messages built by updateWithDataRequest. Every message, handled or not,
     * is still passed to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                try {
                    String hintText = msg.obj != null ? msg.obj.toString() : "";

                    // Every call in this class passes refresh 1, so the list's pull or load-more
                    // state is always reset here.
                    processLoadState(hintText, msg.arg1 == 1 ? true : false, msg.arg2);
                } catch (Exception e) {
                }
                break;
        }

        return super.handleMessage(msg);
    }

    /**
     * Tapping the reload view after a failed first load runs a full reload.
     */
    View.OnClickListener onReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            reload();
        }
    };

    /**
     * Each row gets two records: the post, looked up in the shared map, and the comment, from the
     * shared list. Both are the activity's own instances.
     */
    static class MyCommentsAdapter extends BaseAdapter {

        protected Context mContext;
        protected boolean mNightMode;
        protected Hashtable<Long, InterestingInfo> mOriginalItems;
        protected List<InterestingInfo> mMyCommentItems;

        /**
         * Background colour carried from one getView call to the next and fed back into
         * RandomColor each time.
         */
        private int mCurrBackColor = Color.rgb(0xEA, 0xEA, 0xEF);

        /**
         * Stores references to the caller's map and list, so the adapter always reads the
         * activity's current contents.
         */
        public MyCommentsAdapter(Context context, Hashtable<Long, InterestingInfo> originalItems, List<InterestingInfo> myCommentItems) {
            mContext = null;
            mOriginalItems = null;
            mMyCommentItems = null;

            mContext = context;
            mOriginalItems = originalItems;
            mMyCommentItems = myCommentItems;
        }

        public void setNightMode(boolean nightMode) {
            mNightMode = nightMode;
        }

        /**
         * The type comes from InterestingViewBuilder, so rows with the same layout are recycled
         * together. Out-of-range positions return -1, which ListView treats as a type to ignore
         * when recycling.
         */
        @Override
        public int getItemViewType(int position) {
            if (mMyCommentItems != null && position >= 0 && position < mMyCommentItems.size()) {
                return InterestingViewBuilder.getViewType(mMyCommentItems.get(position));
            }

            return -1;
        }

        @Override
        public int getViewTypeCount() {
            // Every type that InterestingViewBuilder.getViewType returns must lie in 0 to 6 for
            // this count, or ListView's view recycling breaks.
            return 7;
        }

        @Override
        public int getCount() {
            return mMyCommentItems != null ? mMyCommentItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (mMyCommentItems != null && position >= 0 && position < mMyCommentItems.size()) {
                return mMyCommentItems.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The adapter does not declare stable ids, so ListView does
            // not rely on these values.
            return 0;
        }

        /**
         * Reuses the recycled view when given one. Otherwise it builds a view for the row's type,
         * updates the background and theme, and then fills the row with post and comment data.
         */
        @Override
        public View getView(int position, View conertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            View view = conertView;

            // Reusing a view is safe only because ListView passes views whose type matches
            // getItemViewType for this position.
            if (view == null) {
                view = MyCommentsViewBuilder.createViewByType(mContext, viewType);
            }

            // RandomColor.getRandomColor always returns Color.WHITE, whatever colour it is given.
            mCurrBackColor = RandomColor.getRandomColor(mCurrBackColor);
            MyCommentsViewBuilder.updateViewThemeByNightMode(view, mCurrBackColor, mNightMode);

            // Positions come from ListView within 0 to getCount()-1, so this read needs no bounds
            // check.
            InterestingInfo currItem = mMyCommentItems.get(position);

            if (currItem != null) {
                long newsId = currItem.getId();

                // Merged items carry their post's id, so this lookup normally finds the post. If
                // it misses, the merged item itself stands in as the post.
                if (mOriginalItems.containsKey(newsId)) {
                    currItem = mOriginalItems.get(newsId);
                }

                // The third argument is the post record and the fourth is the merged comment item
                // at this position.
                MyCommentsViewBuilder.fillViewWithData(mContext, view, currItem, mMyCommentItems.get(position));
            }

            return view;
        }
    }
}
