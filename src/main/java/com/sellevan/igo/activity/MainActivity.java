/*
 * Builds the main screen as a horizontal pager of three feed pages (text, picture, video) followed
 * by a channel page, with a header bound to the pager, a floating publish menu and buttons that
 * open other screens. Each page change and each pause stops media on the current page and adds its
 * whole elapsed seconds to a per-page counter; onPause reports those counters to UMengStatis and
 * then clears them. The night-mode toggle stores the new mode, posts ThemeSwitchEvent and
 * recolours every page and the header. Login, logout and astro-day events arrive on async
 * subscriber threads and become messages that handleMessage uses to refresh the pages.
 */
package com.sellevan.igo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.NetUtils;
import com.sellevan.common.activity.OperateIndicatorActivity;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.channel.view.MoreChannelView;
import com.sellevan.igo.eventbus.event.AstroDayGettedEvent;
import com.sellevan.igo.eventbus.event.LoginSuccEvent;
import com.sellevan.igo.eventbus.event.LogoutSuccEvent;
import com.sellevan.igo.eventbus.event.ThemeSwitchEvent;
import com.sellevan.igo.interesting.activity.ImagePublishActivity;
import com.sellevan.igo.interesting.activity.InterestingDetailActivity;
import com.sellevan.igo.interesting.activity.InterestingReviewActivity;
import com.sellevan.igo.interesting.activity.TextPublishActivity;
import com.sellevan.igo.interesting.view.InterestingBaseView;
import com.sellevan.igo.interesting.view.InterestingImageView;
import com.sellevan.igo.interesting.view.InterestingTextView;
import com.sellevan.igo.interesting.view.InterestingVideoView;
import com.sellevan.igo.interesting.view.InterestingViewBuilder;
import com.sellevan.igo.mine.activity.MineActivity;
import com.sellevan.igo.umeng.statis.UMengStatis;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.LoginPendingAction;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.igo.utils.QQADUtils;
import com.sellevan.widgets.AnimFloatMenu;
import com.sellevan.widgets.HorzViewHeader;
import com.sellevan.widgets.HorzViewPager;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * Main screen: the text, picture and video feeds and the channel page in a horizontal pager,
 * the publish menu and the entries to the other screens.
 */
public class MainActivity extends BaseActivity implements HorzViewPager.OnHorzViewPagerListener {

    /**
     * Makes handleMessage refresh all three feed pages and the channel page; MSG_ASTRO refreshes
     * only the channel page.
     */
    private static final int MSG_REFRESH = 1;
    private static final int MSG_ASTRO = 2;

    private HorzViewPager mViewPager;
    private HorzViewHeader mViewHeader;
    /**
     * Indexed in pager order: 0 text, 1 picture, 2 video. The channel page follows at index 3, so
     * any page index at or past this array's length means the channel page.
     */
    private InterestingBaseView[] mFeedViews;
    private MoreChannelView mMoreChannelView;
    private AnimFloatMenu mPublishMenu;

    /** Read seconds of the text, picture and video pages, and when the shown page was entered. */
    private int[] mReadSeconds = new int[3];
    /**
     * Pager index of the page now shown. It starts at 0, the text feed, and changes only in
     * onPageChangedListener.
     */
    private int mCurrPage;
    /**
     * Wall-clock millis at which the current page's reading period began. It is reset on resume
     * and after each countReadTime.
     */
    private long mPageEnterTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);
        setTitle(R.string.app_name);
        findViewById(R.id.back_button).setVisibility(View.GONE);
        setMainActivity(true);
        setMinimiWhenExit(true);

        mViewPager = (HorzViewPager) findViewById(R.id.main_view_pager);
        // This order fixes the page indexes shared by mReadSeconds, the captions and the ad
        // refresh flags.
        mFeedViews = new InterestingBaseView[] { new InterestingTextView(this), new InterestingImageView(this),
                new InterestingVideoView(this) };
        int[] captions = { R.string.caption_text, R.string.caption_image, R.string.caption_video };
        for (int i = 0; i < mFeedViews.length; i++) {
            // The second argument is false here at creation and true when the mode is switched
            // later in switchNightMode.
            mFeedViews[i].setNightMode(mNightMode, false);
            mViewPager.addView(mFeedViews[i], getString(captions[i]));
        }
        mMoreChannelView = new MoreChannelView(this);
        mMoreChannelView.setNightMode(mNightMode, false);
        // Added last, so the channel page gets index 3 and lies outside mReadSeconds and
        // mFeedViews.
        mViewPager.addView(mMoreChannelView, getString(R.string.caption_channel));

        mViewHeader = (HorzViewHeader) findViewById(R.id.pageHeader);
        mViewHeader.setViewPager(mViewPager);
        mViewPager.addOnHorzViewPagerListener(this);
        // Must come after every page and the header exist, because applyNightColors touches all of
        // them.
        applyNightColors();

        View publishButton = findViewById(R.id.button_publish);
        mPublishMenu = new AnimFloatMenu(this, publishButton, R.layout.view_publish_menu);
        mPublishMenu.setOnMenuItemClickListener(new AnimFloatMenu.OnAnimFloatMenuClickListener() {
            @Override
            public void onItemClick(int index) {
                // Menu item 0 opens text publishing. Any other index passes "2", which opens image
                // publishing.
                openPublish(index == 0 ? "1" : "2");
            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state flips on every tap, but the menu is shown only when the tap
                // selects. A tap that deselects does nothing more here.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    mPublishMenu.showInBottom();
                }
            }
        });
        // One listener serves every entry button below and dispatches on the clicked view's id.
        View.OnClickListener entries = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.button_mine) {
                    ActivityStack.switchActivity(MineActivity.class, false);
                } else if (id == R.id.button_review) {
                    ActivityStack.switchActivityForResult(InterestingReviewActivity.class);
                } else if (id == R.id.button_feedback) {
                    ActivityStack.switchActivity(FeedbackActivity.class, false);
                } else if (id == R.id.button_about) {
                    ActivityStack.switchActivity(AboutActivity.class, false);
                } else if (id == R.id.button_share_app) {
                    ActivityStack.switchActivity(ShareActivity.class, false, "app");
                } else if (id == R.id.button_night_mode) {
                    switchNightMode();
                }
            }
        };
        for (int id : new int[] { R.id.button_mine, R.id.button_review, R.id.button_feedback, R.id.button_about,
                R.id.button_share_app, R.id.button_night_mode }) {
            findViewById(id).setOnClickListener(entries);
        }

        IgoApp app = IgoApp.getInstance();
        // Reads a per-user flag keyed by the current user's id, with false as the default. The
        // operation hint screen keeps opening until that flag is set for this user.
        if (!app.getConfigInfo().getProperty(app.getUserInfo().getId(), "operate_hint_showed", false)) {
            ActivityStack.switchActivity(OperateIndicatorActivity.class, false);
        }
    }

    private void openPublish(String type) {
        // "1" opens text publishing; every other value opens image publishing.
        ActivityStack.switchActivity("1".equals(type) ? TextPublishActivity.class : ImagePublishActivity.class, false);
    }

    private void switchNightMode() {
        // The app-wide setting is written and the local flag flipped before the pages are updated,
        // so they receive the new mode. ThemeSwitchEvent lets other subscribers follow the switch.
        IgoApp.getInstance().setNightMode(!mNightMode);
        mNightMode = !mNightMode;
        EventBus.getDefault().post(new ThemeSwitchEvent());
        for (InterestingBaseView view : mFeedViews) {
            view.setNightMode(mNightMode, true);
        }
        mMoreChannelView.setNightMode(mNightMode, true);
        applyNightColors();
    }

    private void applyNightColors() {
        int back = mNightMode ? ColorUtils.NightBackColor : ColorUtils.DayBackColor;
        for (InterestingBaseView view : mFeedViews) {
            view.setBackgroundColor(back);
        }
        mMoreChannelView.setBackgroundColor(back);
        mViewHeader.setHeaderBackgroundColor(mNightMode ? ColorUtils.NightActivityBackColor : ColorUtils.DayActivityBackColor);
        mViewHeader.setHeaderTextColor(mNightMode ? ColorUtils.NightNickNameColor : ColorUtils.DayNickNameColor);
        mViewHeader.setHeaderSelectedTextColor(mNightMode ? ColorUtils.NightContentColor : ColorUtils.DayContentColor);
        mViewHeader.updateColors();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new reading period, so time spent while the activity was paused is never
        // counted.
        mPageEnterTime = System.currentTimeMillis();
        mMoreChannelView.resume();
        QQADUtils.prefetch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Media is stopped and the open reading period is closed before reporting, so the counters
        // include time up to this pause.
        stopMedia();
        countReadTime();
        UMengStatis.setTextReadTime(this, mReadSeconds[0]);
        UMengStatis.setPictureReadTime(this, mReadSeconds[1]);
        UMengStatis.setVideoReadTime(this, mReadSeconds[2]);
        // The counters start from zero again, so each pause reports only the time read since the
        // previous one.
        mReadSeconds = new int[3];
    }

    @Override
    protected void onDestroy() {
        // Unhooks this activity from the pager and the header before the base teardown.
        mViewPager.removeOnHorzViewPagerListener(this);
        mViewHeader.setViewPager(null);
        super.onDestroy();
    }

    private void countReadTime() {
        long now = System.currentTimeMillis();
        // Only the three feed pages are timed. On the channel page the elapsed time is dropped,
        // but the start time still moves forward. Example: page 1 entered at 10,000 ms and now
        // 12,900 ms gives mReadSeconds[1] += 2, and the 900 ms remainder is lost to integer
        // division.
        if (mCurrPage < mReadSeconds.length) {
            mReadSeconds[mCurrPage] += (int) ((now - mPageEnterTime) / 1000);
        }
        mPageEnterTime = now;
    }

    private void stopMedia() {
        // Only a feed page has GIF views of its own to stop. The shared stops below run whatever
        // the page.
        if (mCurrPage < mFeedViews.length) {
            mFeedViews[mCurrPage].stopGifViews();
        }
        InterestingViewBuilder.stopGifImage();
        InterestingViewBuilder.stopCommentVoice();
        InterestingViewBuilder.stopCommentVoicePlayingAnimation();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onPageMoveStart() {
    }

    @Override
    public void onPageMoving(float offset) {
    }

    @Override
    public void onPageMoveCanceled() {
    }

    @Override
    public void onPageChangedListener(int currentPageIndex) {
        // Must run before mCurrPage changes, so media is stopped and seconds are credited to the
        // page being left.
        stopMedia();
        countReadTime();
        mCurrPage = currentPageIndex;
        QQADUtils.update();
        // Holds the flags in the same text, picture, video order as mFeedViews, read right after
        // QQADUtils.update.
        boolean[] adRefresh = { QQADUtils.sTextADNeedRefresh, QQADUtils.sImageADNeedRefresh, QQADUtils.sVideoADNeedRefresh };
        if (mCurrPage < mFeedViews.length) {
            // The new feed page is redrawn only when its ad flag asks for it. GIFs resume on every
            // feed page.
            if (adRefresh[mCurrPage]) {
                mFeedViews[mCurrPage].refreshUI();
            }
            mFeedViews[mCurrPage].playGifViews();
        }
    }

    @Override
    protected boolean backPressed() {
        // JCVideoPlayer gets the back press first. The normal back handling runs only when it
        // returns false.
        if (JCVideoPlayer.backPress()) {
            return true;
        }
        return super.backPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results and results without data are ignored. Both branches read the reply from
        // the "output1" extra.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String output = data.getStringExtra("output1");
        if (requestCode == ActivityStack.getRequestCode(InterestingDetailActivity.class.getSimpleName())) {
            if (output != null && InterestingViewBuilder.sCommentInteresting != null) {
                // The detail screen returns the new comment count as text. It is stored on the
                // item last commented on and shown in that item's controls view when one is set.
                InterestingViewBuilder.sCommentInteresting.setCommentNum(Integer.parseInt(output));
                if (InterestingViewBuilder.sCommentControlsView != null) {
                    InterestingViewBuilder.sCommentControlsView.mCommentText.setText(output);
                }
            }
        } else if (requestCode == ActivityStack.getRequestCode(InterestingReviewActivity.class.getSimpleName())) {
            // The review screen can ask for publishing with "1" for text or "2" for pictures.
            // Other values do nothing.
            if ("1".equals(output) || "2".equals(output)) {
                openPublish(output);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_REFRESH) {
            for (InterestingBaseView view : mFeedViews) {
                view.refreshUI();
            }
            mMoreChannelView.refreshUI();
        } else if (msg.what == MSG_ASTRO) {
            mMoreChannelView.refreshUI();
        }
        // Returns true for every message, including unknown what values.
        return true;
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void atLoginSucceed(LoginSuccEvent event) {
        // Runs the action that was left waiting for a login.
        if (LoginPendingAction.hasPendingAction()) {
            LoginPendingAction.call();
        }
        // After a register or password reset that carries user data, the user is logged in with
        // the event's password. The mobile number is used when non-empty and the email otherwise.
        // The callback ignores every result.
        if ((event.isFromRegister() || event.isFromForgetPass()) && event.getUserData() != null) {
            JSONObject user = event.getUserData();
            String name = user.getString("mobile");
            LoginUtils.loginByUserPass(name != null && name.length() > 0 ? name : user.getString("email"),
                    event.getPass(), new LoginUtils.LoginCallback() {
                        @Override
                        public void onSucceed() {
                        }

                        @Override
                        public void onFailed(String errCode, String errMsg) {
                        }

                        @Override
                        public void onNetworkDisconnected(NetUtils.NetState disconnectedState) {
                        }
                    });
        }
        // The views are not touched from this ThreadMode.ASYNC subscriber. The refresh is handed
        // to handleMessage as MSG_REFRESH, which redraws every page.
        sendEmptyMessage(MSG_REFRESH);
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void atLogoutSucceed(LogoutSuccEvent event) {
        // Logout also redraws every page, the same way as a login.
        sendEmptyMessage(MSG_REFRESH);
    }

    @Subscriber(mode = ThreadMode.ASYNC)
    public void atAstroDayGetted(AstroDayGettedEvent event) {
        // A new astro day affects only the channel page, so the lighter MSG_ASTRO is used.
        sendEmptyMessage(MSG_ASTRO);
    }
}
