/*
 * Runs a review screen where the signed-in user steps through pending items one at a time and
 * passes, rejects or skips each one. loadData fetches a page from the pending-list endpoint, using
 * mPrevPageLastId as a cursor, and keeps in mItems only the rows this user has not yet checked
 * locally. It reports the outcome to handleMessage with code 0 (nothing to show), 1 (show an item)
 * or 2 (request failed). showDataView renders the item at mCheckIndex into mDuanzi, with its
 * counts and any stamp already recorded for it. pass and reject post the decision, record it
 * through CheckUtils and play a stamp animation whose end calls next, which either advances the
 * index or fetches the next page. A decision refused for lack of login is parked in mPendingAction
 * and replayed by atLoginSucceed.
 */
package com.sellevan.igo.interesting.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.ImageUtils;
import com.sellevan.common.NetUtils;
import com.sellevan.common.activity.WebActivity;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.RandomColor;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.CheckInfo;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.entity.UserInfo;
import com.sellevan.igo.eventbus.event.LoginSuccEvent;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.interesting.view.InterestingViewBuilder;
import com.sellevan.igo.utils.CheckUtils;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.widgets.TransLoadingDialog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener itself, so the skip, pass, reject and two publish buttons all
 * route through the single onClick switch.
 */
public class InterestingReviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each show*View method makes exactly one of these panels visible: loading, reload, empty or
     * data.
     */
    protected View mLoadingView;
    protected View mReloadView;
    /**
     * Starts false and is set again after every parsed page to whether mItems holds anything.
     * While false, an empty or failed load replaces the whole screen with the empty or retry
     * panel. Once true, loads run under the translucent dialog and the same outcomes show only a
     * toast.
     */
    private boolean mFirstLoadSucc = false;

    /**
     * Paging cursor sent as prevPageLastId. A value of 0 asks for the first page and makes the
     * success handler clear mItems. Otherwise it holds the Id of the last row parsed from the
     * previous page.
     */
    private long mPrevPageLastId = 0;
    /**
     * Only items that were unchecked when fetched, in server order. Later pages are appended, so
     * indices already in use stay valid.
     */
    private List<InterestingInfo> mItems = new ArrayList<InterestingInfo>();
    /**
     * Index of the item on screen. It stays -1 until the first page adds items, and each page that
     * adds items moves it by one. For example, with 10 items at index 9, a page that adds 5 moves
     * it to 10, the first new item.
     */
    private int mCheckIndex = -1;
    /**
     * Shared by the pass and reject animations, so an animation end calls next only after its
     * start was recorded.
     */
    private boolean mAnimStart = false;

    /**
     * Holds the decision parked while login runs: 0 means none, 1 means pass and -1 means reject.
     * atLoginSucceed reads it.
     */
    private int mPendingAction = 0;

    private RelativeLayout mRootView;
    private LinearLayout mEmptyView;
    private RelativeLayout mDataView;

    /**
     * Holds only the card of the current item; showDataView replaces its child on every call.
     */
    private ViewGroup mDuanzi;
    private TextView mCheckDesc;
    private ImageView mStamp;
    private ImageView mSubject;
    private ImageView mReject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up in initViews come from this layout, so they only exist once it is
        // set.
        setContentView(R.layout.activity_interesting_review);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);
        setTitle(R.string.title_interesting_review);
        setAction(R.string.text_verify, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.open("http://www.funapp.example/verifyrule.xhtml", "审核规则", false);
            }
        });
        // The order matters: views are bound before the theme is applied and before loading
        // starts, because both of those steps touch the fields set in initViews.
        bindBackEvent();

        initViews();
        updateThemeStyle();
        loadData();
    }

    /**
     * Looks up every view once and wires the clicks. All five action controls share this activity
     * as their listener and are told apart by id in onClick.
     */
    private void initViews() {
        mRootView = (RelativeLayout)findViewById(R.id.relative_root);

        mLoadingView = findViewById(R.id.load_waiting_view);
        mReloadView = findViewById(R.id.reload_hotspot_view);
        mReloadView.setOnClickListener(onReloadListener);

        mEmptyView = (LinearLayout)findViewById(R.id.linear_empty);
        mDataView = (RelativeLayout)findViewById(R.id.relative_data);

        mDuanzi = (ViewGroup)findViewById(R.id.frame_duanzi);

        TextView text_skip = (TextView)findViewById(R.id.text_skip);
        text_skip.setOnClickListener(this);
        RelativeLayout relative_subject = (RelativeLayout)findViewById(R.id.relative_subject);
        relative_subject.setOnClickListener(this);
        RelativeLayout relative_reject = (RelativeLayout)findViewById(R.id.relative_reject);
        relative_reject.setOnClickListener(this);
        Button public_text_button = (Button)findViewById(R.id.public_text_button);
        public_text_button.setOnClickListener(this);
        Button public_image_button = (Button)findViewById(R.id.public_image_button);
        public_image_button.setOnClickListener(this);

        mCheckDesc = (TextView)findViewById(R.id.text_check_desc);
        mStamp = (ImageView)findViewById(R.id.image_stamp);
        mSubject = (ImageView)findViewById(R.id.image_subject);
        mReject = (ImageView)findViewById(R.id.image_reject);
    }

    /**
     * Night mode sets the dark background and multiplies the pass and reject icons by the night
     * filter colour. Day mode clears the filter, so repeat calls never stack filters. Only
     * onCreate calls it, so a mode change later has no effect on this screen.
     */
    private void updateThemeStyle() {
        if (isNightMode()) {
            mRootView.setBackgroundColor(ColorUtils.NightBackColor);

            mSubject.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
            mReject.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
        } else {
            mRootView.setBackgroundColor(ColorUtils.DayBackColor);

            mSubject.clearColorFilter();
            mReject.clearColorFilter();
        }
    }

    /**
     * Shown only while no item has ever loaded, through code 0 in handleMessage.
     */
    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        mDataView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mReloadView.setVisibility(View.GONE);
    }

    /**
     * Does nothing to the card when mCheckIndex is outside mItems, but still makes the data panel
     * visible. InterestingViewBuilder picks a view type for the item, creates the card, themes it
     * with a random colour and fills it. If the builder returns null, the previous card and texts
     * stay as they were.
     */
    public void showDataView() {
        if (mCheckIndex >= 0 && mCheckIndex < mItems.size()) {
            InterestingInfo curItem = mItems.get(mCheckIndex);
            int newViewType = InterestingViewBuilder.getViewType(curItem);
            View newView = InterestingViewBuilder.createViewByType(getContext(), newViewType);
            if (null != newView) {
                InterestingViewBuilder.updateViewThemeByNightMode(newView, RandomColor.getRandomColor(0), isNightMode());

                // The accusation link and the interaction toolbar belong to the normal feed card.
                // They are hidden here so that only the content is reviewed.
                View text_accusation = newView.findViewById(R.id.text_accusation);
                if (null != text_accusation) {
                    text_accusation.setVisibility(View.GONE);
                }
                View linear_interesting_toolbar = newView.findViewById(R.id.linear_interesting_toolbar);
                if (null != linear_interesting_toolbar) {
                    linear_interesting_toolbar.setVisibility(View.GONE);
                }

                // Removing the old child first keeps exactly one card inside mDuanzi.
                mDuanzi.removeAllViews();
                mDuanzi.addView(newView);
                // Tag3 equal to 1 turns off the hardware layer for this card. Every other value
                // renders it into a hardware layer.
                if (curItem.getTag3() == 1) {
                    newView.setLayerType(View.LAYER_TYPE_NONE, null);
                } else {
                    newView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                InterestingViewBuilder.fillViewWithData(getContext(), "review", newView, curItem, 999, isNightMode(), false);

                int topNum = curItem.getTopNum();
                int stampNum = curItem.getStampNum();
                // When either count is above zero, both are formatted into the text_check_desc
                // string as decimal strings; for example, topNum 3 and stampNum 0 pass "3" and
                // "0". The no-reviewers text is used only when both counts are zero.
                if (topNum > 0 || stampNum > 0) {
                    String desc_fmt = getString(R.string.text_check_desc);
                    mCheckDesc.setText(String.format(desc_fmt, "" + topNum, "" + stampNum));
                } else {
                    mCheckDesc.setText(R.string.text_no_people_check);
                }

                // Clears any running stamp animation from the previous item, so a half-played
                // stamp does not carry over to the new card.
                mStamp.clearAnimation();
                UserInfo userInfo = IgoApp.getInstance().getUserInfo();
                CheckInfo checkInfo = IgoApp.getInstance().getCheckInfo();
                // Reads the locally recorded decision for this user and item. A value of 1 shows
                // the pass stamp, -1 shows the reject stamp and 0 hides the stamp. These are the
                // same values CheckUtils.addCheck records in the request callbacks.
                int checkState = checkInfo.getCheckedState(userInfo.getId(), "" + curItem.getId());
                if (checkState == 0) {
                    mStamp.setVisibility(View.GONE);
                } else {
                    if (checkState == -1) {
                        ImageUtils.display(mStamp, "drawable://" + R.drawable.icon_check_reject);
                    } else if (checkState == 1) {
                        ImageUtils.display(mStamp, "drawable://" + R.drawable.icon_check_pass);
                    }
                    mStamp.setVisibility(View.VISIBLE);
                }
            }
        }

        // The panels are switched only when the data panel is hidden, so stepping between items
        // does not touch the other three panels again.
        if (mDataView.getVisibility() != View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
            mDataView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mReloadView.setVisibility(View.GONE);
        }
    }

    /**
     * Reached through code 2 while nothing has loaded. Its only way forward is the reload view's
     * click, which calls reload.
     */
    public void showRetryView() {
        mEmptyView.setVisibility(View.GONE);
        mDataView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mReloadView.setVisibility(View.VISIBLE);
    }

    public void showLoadingView() {
        mEmptyView.setVisibility(View.GONE);
        mDataView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mReloadView.setVisibility(View.GONE);
    }

    /**
     * Attached to mReloadView in initViews.
     */
    View.OnClickListener onReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            reload();
        }
    };

    /**
     * Resetting the cursor to 0 makes the next success clear mItems and start again from the first
     * page.
     */
    private void reload() {
        showLoadingView();
        mPrevPageLastId = 0;
        loadData();
    }

    /**
     * The dialog is shown only after a first successful load, because before that the full-screen
     * loading view already covers the wait. The user id and CheckInfo are captured once and used
     * for every row of this page.
     */
    private void loadData() {
        if (mFirstLoadSucc) {
            TransLoadingDialog.show(getContext());
        }

        final String userId = IgoApp.getInstance().getUserInfo().getId();
        final CheckInfo checkInfo = IgoApp.getInstance().getCheckInfo();
        Map<String, String> params = new HashMap<String, String>();
        // The cursor goes as a decimal string; on the first page it is "0".
        params.put("prevPageLastId", "" + mPrevPageLastId);
        HttpUtils.getJSONObject(getContext(), AppUrls.getCheckPendingListUrl(), params, new IgoHttpJSONObjectCallback() {

            @Override
            public void onSucceeded(JSONObject result) {
                // the loading dialog stays open while the next page is requested
                boolean loadingNext = false;

                // A missing data object, a missing rows array or an empty array each end with code
                // 0, which shows the empty panel or the done toast.
                try {
                    JSONObject data = result.getJSONObject("data");
                    if (null == data) {
                        sendEmptyMessage(0);
                        return ;
                    }

                    JSONArray rowsArray = data.getJSONArray("rows");
                    if (null == rowsArray) {
                        sendEmptyMessage(0);
                        return ;
                    }

                    int rowCount = rowsArray.size();
                    if (rowCount <= 0) {
                        sendEmptyMessage(0);
                        return ;
                    }

                    // A cursor of 0 marks a fresh first page, so earlier items are dropped. Later
                    // pages append.
                    if (mPrevPageLastId == 0) {
                        mItems.clear();
                    }

                    boolean refresh = false;
                    // Remembers the cursor before this page. The checks after the loop compare
                    // against it to tell whether any row was parsed.
                    long pageStartId = mPrevPageLastId;
                    for (int i = 0; i < rowCount; ++i) {
                        // Each row has its own try block, so a row missing a required cell is
                        // skipped while the rest of the page is still read. Every cell is an
                        // object whose "value" member holds the data.
                        try {
                            InterestingInfo info = new InterestingInfo();

                            JSONObject row = rowsArray.getJSONObject(i);
                            JSONObject cells = row.getJSONObject("cells");

                            info.setId(cells.getJSONObject("Id").getLong("value"));
                            info.setCreatorName(cells.getJSONObject("CreatorName").getString("value"));
                            info.setCreatorFace(cells.getJSONObject("CreatorFace").getString("value"));
                            info.setCreatorSex(cells.getJSONObject("CreatorGender").getIntValue("value"));
                            info.setCreateTime(cells.getJSONObject("CreateTime").getString("value"));

                            info.setTag2(cells.getJSONObject("Tag2").getIntValue("value"));
                            info.setTag3(cells.getJSONObject("Tag3").getIntValue("value"));

                            info.setText(cells.getJSONObject("Text").getString("value"));
                            // The image size cells are optional and are read only when present.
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

                            // Tag2 chooses how Image2 is read: 1 stores it as both the small and
                            // the big image, 2 as the gif with GifFirstFrame2 as the small image,
                            // and 3 as the video with GifFirstFrame2 as the small image. Other
                            // values leave all media fields unset.
                            if (info.getTag2() == 1) {
                                if (cells.containsKey("Image2")) {
                                    String image2 = cells.getJSONObject("Image2").getString("value");
                                    info.setSmallImage(image2);
                                    info.setBigImage(image2);
                                }
                            } else if (info.getTag2() == 2) {
                                if (cells.containsKey("Image2")) {
                                    info.setGifImage(cells.getJSONObject("Image2").getString("value"));
                                }
                                if (cells.containsKey("GifFirstFrame2")) {
                                    info.setSmallImage(cells.getJSONObject("GifFirstFrame2").getString("value"));
                                }
                            } else if (info.getTag2() == 3) {
                                if (cells.containsKey("Image2")) {
                                    info.setVideo(cells.getJSONObject("Image2").getString("value"));
                                }
                                if (cells.containsKey("GifFirstFrame2")) {
                                    info.setSmallImage(cells.getJSONObject("GifFirstFrame2").getString("value"));
                                }
                            }

                            // The cursor advances only once a row has been parsed up to here, so
                            // it ends up holding the Id of the last row that parsed.
                            mPrevPageLastId = cells.getJSONObject("Id").getLongValue("value");
                            // Rows this user already checked on this device move the cursor
                            // forward but are not added to the list.
                            int checkedState = checkInfo.getCheckedState(userId, "" + info.getId());
                            if (checkedState == 0) {
                                mItems.add(info);
                                refresh = true;
                            }
                        } catch (Exception e) {
                        }
                    }

                    // With an empty list and an advanced cursor, the first page held only checked
                    // rows, so the next page is requested below. Later pages append to a
                    // non-empty list.
                    if (mItems.size() <= 0 && mPrevPageLastId == pageStartId) {
                        sendEmptyMessage(0);
                        return ;
                    }

                    // If every row of a first page was already checked, this stays false, so the
                    // follow-up request below runs without the dialog.
                    mFirstLoadSucc = !mItems.isEmpty();
                    if (refresh){
                        // One step moves from -1 to the first item, or from the last old item to
                        // the first appended one.
                        ++mCheckIndex;
                        sendEmptyMessage(1);
                    } else if (mPrevPageLastId == pageStartId) {
                        // No row of this page parsed, so asking again would return the same page.
                        sendEmptyMessage(0);
                    } else {
                        // Marking the next request in flight stops the finally block from closing
                        // the dialog that the recursive loadData keeps open.
                        loadingNext = true;
                        loadData();
                    }
                } catch (Exception e) {
                    // Anything thrown outside the per-row blocks, such as a non-object data
                    // member, is treated as an empty result.
                    sendEmptyMessage(0);
                } finally {
                    if (mFirstLoadSucc && !loadingNext) {
                        TransLoadingDialog.close();
                    }
                }
            }

            @Override
            public void onFailed(String errorType, String errorDesc) {
                // Both failure paths close the dialog only when it could have been opened, then
                // send code 2.
                if (mFirstLoadSucc) {
                    TransLoadingDialog.close();
                }
                sendEmptyMessage(2);
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState netState) {
                if (mFirstLoadSucc) {
                    TransLoadingDialog.close();
                }
                sendEmptyMessage(2);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (!mFirstLoadSucc) {
                    showEmptyView();
                } else {
                    toastCenter(R.string.hint_check_pending_done);
                }
                break;
            case 1:
                showDataView();
                break;
            case 2:
                if (!mFirstLoadSucc) {
                    showRetryView();
                } else {
                    toastCenter(R.string.hint_check_pending_done);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The replayAfterLogin flag is true only when replaying after login. In that case an item already marked
     * as checked, for example by a duplicate response, gets the stamp animation instead of the
     * "already checked" toast.
     */
    private void pass(boolean replayAfterLogin) {
        // Ignores the tap when no item is on screen, for example while the empty or retry panel
        // shows.
        if (mCheckIndex < 0 || mCheckIndex >= mItems.size()) {
            return ;
        }
        InterestingInfo curItem = mItems.get(mCheckIndex);
        UserInfo userInfo = IgoApp.getInstance().getUserInfo();
        CheckInfo checkInfo = IgoApp.getInstance().getCheckInfo();
        int checkState = checkInfo.getCheckedState(userInfo.getId(), "" + curItem.getId());
        // Only an item with no recorded decision is sent to the server, which keeps a second tap
        // from posting again.
        if (checkState == 0) {
            passRequest(curItem);
        } else {
            if (replayAfterLogin) {
                passAnimation();
            } else {
                toastCenter(R.string.hint_check_already);
            }
        }
    }

    /**
     * Shows the pass stamp over the card and plays the stamp animation. When the animation ends,
     * next moves on, so the stamp is what the user sees between two items.
     */
    private void passAnimation() {
        mStamp.clearAnimation();
        ImageUtils.display(mStamp, "drawable://" + R.drawable.icon_check_pass);
        mStamp.setVisibility(View.VISIBLE);
        Animation stampShow = AnimationUtils.loadAnimation(getContext(), R.anim.stamp_check_show);
        stampShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAnimStart = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag check and its reset mean one started animation leads to at most one
                // next call.
                if (mAnimStart) {
                    mAnimStart = false;
                    next();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        mStamp.startAnimation(stampShow);
    }

    /**
     * Opens the translucent loading view, makes sure the server session is up, and then posts the
     * item id to the approve endpoint. The user is captured before the request, so the decision is
     * recorded under the account that made it.
     */
    private void passRequest(final InterestingInfo info) {
        showTransLoading();
        final UserInfo user = IgoApp.getInstance().getUserInfo();
        ServerInit.connect(new IgoServerInitCallback(true) {
            @Override
            public void onSucceed() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", "" + info.getId());
                HttpUtils.postForm(getActivity(), AppUrls.getApproveUrl(), params, new IgoHttpJSONObjectCallback(R.string.hint_check_failed, true) {
                    @Override
                    public void onSucceeded(JSONObject result) {
                        // Records the pass as 1 before the animation is queued. showDataView and
                        // later pass or reject calls then see this item as checked.
                        CheckUtils.addCheck(user.getId(), "" + info.getId(), 1);
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                // The reply may come after the screen closed.
                                if (!isFinishing()) {
                                    passAnimation();
                                }
                            }
                        });
                        // Called right after queueing the animation, not from inside it, so the
                        // loading view closes even when the screen is finishing.
                        closeTransLoading();
                    }

                    @Override
                    public void onFailed(String errorType, String errorDesc) {
                        // A duplicate_request reply records the pass anyway and redraws the card
                        // so that its stamp appears. The failure is then handed to the base
                        // callback.
                        if ("duplicate_request".equals(errorType)) {
                            CheckUtils.addCheck(user.getId(), "" + info.getId(), 1);
                            UIThread.run(new Runnable() {
                                @Override
                                public void run() {
                                    showDataView();
                                }
                            });

                            super.onFailed(errorType, errorDesc);
                        } else if ("require_login".equals(errorType)){
                            closeTransLoading();
                            mPendingAction = 1;
                            LoginUtils.autoLogin(true);
                        } else {
                            super.onFailed(errorType, errorDesc);
                        }
                    }
                });
            }
        });
    }

    /**
     * Mirrors pass, but for the reject endpoint and the -1 state.
     */
    private void reject(boolean replayAfterLogin) {
        if (mCheckIndex < 0 || mCheckIndex >= mItems.size()) {
            return ;
        }
        InterestingInfo curItem = mItems.get(mCheckIndex);
        UserInfo userInfo = IgoApp.getInstance().getUserInfo();
        CheckInfo checkInfo = IgoApp.getInstance().getCheckInfo();
        int checkState = checkInfo.getCheckedState(userInfo.getId(), "" + curItem.getId());
        if (checkState == 0) {
            rejectRequest(curItem);
        } else {
            if (replayAfterLogin) {
                rejectAnimation();
            } else {
                toastCenter(R.string.hint_check_already);
            }
        }
    }

    /**
     * Same sequence as passAnimation but with the reject icon. It shares mAnimStart, so only one
     * stamp animation drives next at a time.
     */
    private void rejectAnimation() {
        mStamp.clearAnimation();
        ImageUtils.display(mStamp, "drawable://" + R.drawable.icon_check_reject);
        mStamp.setVisibility(View.VISIBLE);
        Animation stampShow = AnimationUtils.loadAnimation(getContext(), R.anim.stamp_check_show);
        stampShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAnimStart = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mAnimStart) {
                    mAnimStart = false;
                    next();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        mStamp.startAnimation(stampShow);
    }

    /**
     * Same flow as passRequest, posting to the reject endpoint and recording -1 instead of 1.
     */
    private void rejectRequest(final InterestingInfo info) {
        showTransLoading();
        final UserInfo user = IgoApp.getInstance().getUserInfo();
        ServerInit.connect(new IgoServerInitCallback(true) {
            @Override
            public void onSucceed() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", "" + info.getId());
                HttpUtils.postForm(getActivity(), AppUrls.getRejectUrl(), params, new IgoHttpJSONObjectCallback(R.string.hint_check_failed, true) {
                    @Override
                    public void onSucceeded(JSONObject result) {
                        // Records -1, which showDataView maps to the reject stamp.
                        CheckUtils.addCheck(user.getId(), "" + info.getId(), -1);
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                // The reply may come after the screen closed.
                                if (!isFinishing()) {
                                    rejectAnimation();
                                }
                            }
                        });
                        closeTransLoading();
                    }

                    @Override
                    public void onFailed(String errorType, String errorDesc) {
                        if ("duplicate_request".equals(errorType)) {
                            CheckUtils.addCheck(user.getId(), "" + info.getId(), -1);
                            UIThread.run(new Runnable() {
                                @Override
                                public void run() {
                                    showDataView();
                                }
                            });

                            super.onFailed(errorType, errorDesc);
                        } else if ("require_login".equals(errorType)) {
                            closeTransLoading();
                            // Parks reject so that atLoginSucceed replays reject(true) after
                            // login.
                            mPendingAction = -1;
                            LoginUtils.autoLogin(true);
                        } else {
                            super.onFailed(errorType, errorDesc);
                        }
                    }
                });
            }
        });
    }

    /**
     * Advances while items remain. For example, with 3 items at index 2, it calls loadData
     * instead, using the current cursor to fetch the following page. When that page adds items the
     * index moves on to the first new one; otherwise code 0 shows the done hint.
     */
    private void next() {
        if (mCheckIndex < mItems.size() - 1) {
            ++mCheckIndex;
            showDataView();
        } else {
            loadData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Skip moves on without recording anything, so the item is fetched again on a later
            // first page.
            case R.id.text_skip:
                next();
                break;
            case R.id.relative_subject:
                pass(false);
                break;
            case R.id.relative_reject:
                reject(false);
                break;
            case R.id.public_text_button:
                // Both publish buttons call ActivityStack.finishTop with null and a one-string
                // array, "1" for the text button and "2" for the image button.
                ActivityStack.finishTop(null, new String[]{"1"});
                break;
            case R.id.public_image_button:
                ActivityStack.finishTop(null, new String[]{"2"});
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a background thread, so the replayed action is posted to the UI thread because it
     * touches views. The parked action runs once.
     */
    @Subscriber(mode = ThreadMode.ASYNC)
    public void atLoginSucceed(LoginSuccEvent event) {
        // The parked action is reset to 0 before it is posted, so a second login event does not
        // replay the same decision.
        if (mPendingAction == 1) {
            mPendingAction = 0;
            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    pass(true);
                }
            });
        } else if (mPendingAction == -1) {
            mPendingAction = 0;
            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    reject(true);
                }
            });
        }
    }

    @Override
    protected boolean backPressed() {
        // When the video player consumes the back press, the screen stays open.
        if (JCVideoPlayer.backPress()) {
            return true;
        }
        return super.backPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every video player when the screen leaves the foreground, so playback
        // does not continue in the background.
        JCVideoPlayer.releaseAllVideos();
    }
}
