/*
 * Shows a paged, pull-to-refresh feed of posts that a horizontal pager initializes lazily through
 * init(). loadData first connects to the server, then requests one page from mInterestingUrl,
 * parses each row on the UI thread into InterestingInfo objects and appends them to mItems; on a
 * first page it replaces the list and splices ad placeholders into fixed slots. Each outcome goes
 * through updateWithDataRequest as a message to InterestingHandler, which toasts the text and
 * switches between the loading, retry, empty and list panes. The nested adapter reads the same
 * mItems list and ad-slot array by reference. Scroll state decides when GIF, voice and video
 * playback start or stop.
 */
package com.sellevan.igo.interesting.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.RandomColor;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.LikeUtils;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.igo.utils.QQADUtils;
import com.sellevan.widgets.HorzViewPager;
import com.sellevan.widgets.ListViewEx;
import com.sellevan.widgets.ToastShow;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressADView;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The constructor calls the overridable initData and initUI, so they read mViewType as it stands
 * during construction, which is "unknown" unless it has been changed before then.
 */
public class InterestingBaseView extends LinearLayout implements HorzViewPager.IChildViewInitializer {

	/**
	 * Set on the worker thread started by init(), before the first load has finished, and read
	 * back through isInit().
	 */
	private boolean mIsInited = false;
	private boolean mIsShowing = false;

	/**
	 * Page size sent as "count". A page with fewer rows ends paging, and the adapter uses the same
	 * number to find page boundaries.
	 */
	private static int mDefaultLoadCount = 50;

	protected Context mContext;
	protected View mLoadingView;
	protected ProgressBar mProgressBar;
	protected View mReloadView;
	protected ImageView mReloadImage;
	protected TextView mReloadText;
	protected ListViewEx mListView;
	protected LinearLayout mEmptyView;
	protected TextView mEmptyHint;
	protected Button mStrollButton;
	protected Button mTextButton;
	protected Button mImageButton;
	protected LinearLayout mRefreshButton;
	protected boolean mNightMode;
	protected InterestingBaseAdapter mAdapter;
	/**
	 * Created while the view is being constructed, so the no-argument Handler constructor binds it
	 * to that thread's looper. processLoadState therefore runs on the thread that built the view.
	 */
	protected InterestingHandler mHandler = new InterestingHandler(this);
	protected String mInterestingUrl;
	protected String mViewType = "unknown";
	/**
	 * Cursor holding the Id of the last row received; 0 marks a first-page request. It is sent as
	 * prevPageLastId unless mUsePageIndex is set.
	 */
	protected long mPrevPageLastId = 0;
	private boolean mUsePageIndex = false;
	/**
	 * One-based page number, sent only in page-index mode and incremented after each non-empty
	 * page.
	 */
	protected int mPageIndex = 1;
	/**
	 * Once true, updateWithDataRequest turns a failure state 1 into Integer.MAX_VALUE, so a later
	 * failure keeps the loaded list on screen instead of the retry pane.
	 */
	protected boolean mFirstLoadSucc;
	protected List<InterestingInfo> mItems = new ArrayList<>();
	/**
	 * List indices of the ad slots. Slot i holds the i-th ad view for this feed. The indices count
	 * the ads placed before them, so ads at 3 and 10 have six data rows between them.
	 */
	protected int[] mAdPositionList = new int[] {3, 10, 17, 24, 31, 38, 45};
	/**
	 * Shared with the adapter, which uses only its size to count how many ad rows come before a
	 * given row.
	 */
	protected Map<Integer, View> mAdViews;

	/**
	 * Holds the view weakly, so a queued message does not keep a discarded view from being garbage
	 * collected.
	 */
	static class InterestingHandler extends Handler {

		private WeakReference<InterestingBaseView> mViewRef;

		public InterestingHandler(InterestingBaseView view) {
			mViewRef = new WeakReference<>(view);
		}

		/**
		 * Returns null once the view has been collected, and handleMessage then drops the message.
		 */
		private InterestingBaseView getView() {
			if (mViewRef != null) {
				return mViewRef.get();
			}
			return null;
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 0 carries a load state with the toast text in obj. Exceptions are swallowed
			// so a view that is being torn down does not crash the handler.
			switch (msg.what) {
				case 0:
					InterestingBaseView view = getView();
					if (view != null) {
						try {
							// obj:msg, arg1:resetState, arg2:state
							view.processLoadState(msg.obj != null ? msg.obj.toString() : "", msg.arg1 == 1, msg.arg2);
						} catch (Exception e) {
						}
					}
					break;
			}
		}
	}

	/**
	 * First visible index from the previous scroll callback, compared with the new one to tell the
	 * scroll direction.
	 */
	private int mFirstVisiblePosition = 0;
	ListViewEx.OnListScrollListener onListScrollListener = new ListViewEx.OnListScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Only the text, image and video feeds use the floating refresh button. Moving back up
			// (first visible index going from 12 to 11) shows it, moving down hides it, and
			// reaching index 0 hides it.
			if ("text".equals(mViewType) || "image".equals(mViewType) || "video".equals(mViewType)) {
				if (firstVisibleItem > 0) {
					if (firstVisibleItem < mFirstVisiblePosition) {
						mRefreshButton.setVisibility(View.VISIBLE);
					} else if (firstVisibleItem > mFirstVisiblePosition) {
						mRefreshButton.setVisibility(View.GONE);
					}

				} else {
					mRefreshButton.setVisibility(View.GONE);
				}

				mFirstVisiblePosition = firstVisibleItem;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// GIFs run only while the list is idle. Any touch scroll or fling stops them and also
			// stops comment voice, GIF and video playback in the shared builder and player.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				playGifViews();
			} else {
				stopGifViews();
				resetCommentVoiceState();
				resetGifState();
				resetVideoState();
			}
		}
	};

	/**
	 * The GIF views that playGifViews started, so stopGifViews can stop exactly those. Access is
	 * guarded by mGifViewsLock.
	 */
	private List<GifImageView> mGifViews = new ArrayList<>();
	private Object mGifViewsLock = new Object();

	public InterestingBaseView(Context context) {
		this(context, null);
	}

	public InterestingBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with attachToRoot true makes the layout's children children of this
		// LinearLayout, which is what lets the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_interesting_list, this, true);
		mContext = context;
		mAdViews = new HashMap<>();
		// Must run before setAdapter below, because it is what creates mAdapter.
		initData();
		mLoadingView = findViewById(R.id.load_waiting_view);
		mProgressBar = findViewById(R.id.progress_load);
		mReloadView = findViewById(R.id.reload_hotspot_view);
		mReloadView.setOnClickListener(onReloadListener);
		mReloadImage = findViewById(R.id.image_load_hint);
		mReloadText = findViewById(R.id.text_load_hint);
		mListView = findViewById(R.id.list_interesting_view);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListenerEx(onListScrollListener);
		// Pull-to-refresh resets the cursor, the page index and the load-end flag before loading,
		// so the response counts as a first page. Load-more keeps the current cursor.
		mListView.setOnExtendListener(new ListViewEx.OnExtendListener() {
			@Override
			public void onRefresh() {
				mPrevPageLastId = 0;
				mPageIndex = 1;
				mListView.setLoadEnd(false);
				loadData();
			}

			@Override
			public void onLoadMore() {
				loadData();
			}
		});
		mEmptyView = findViewById(R.id.linear_empty);
		mEmptyHint = findViewById(R.id.text_empty_hint);
		mStrollButton = findViewById(R.id.button_stroll);
		mTextButton = findViewById(R.id.public_text_button);
		mImageButton = findViewById(R.id.public_image_button);
		mRefreshButton = findViewById(R.id.linear_refresh_action);
		mRefreshButton.setOnClickListener(onRefreshClickListener);
		// Runs last because it needs mListView to be bound.
		initUI();
	}

	@Override
	public void init() {
		// The first load starts on a worker thread and marks the view as initialized right away,
		// not when the load finishes. Results are handed to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mIsInited = true;
				// Called off the UI thread. loadData only starts the server connection; parsed
				// rows reach the UI thread through UIThread.run, and pane changes go through
				// mHandler.
				firstLoadData();
			}
		}).start();
	}

	@Override
	public boolean isInit() {
		return mIsInited;
	}

	@Override
	public boolean isShowing() {
		return mIsShowing;
	}

	@Override
	public void setShowing(boolean showing) {
		mIsShowing = showing;
	}

	/**
	 * Walks only the rows currently attached to the list. For each visible comment GIF it applies
	 * the day or night filter and starts the drawable if it is stopped, recording the view in
	 * mGifViews.
	 */
	public void playGifViews() {
		synchronized (mGifViewsLock) {
			try {
				int itemCount = mListView.getChildCount();
				for (int i = 0; i < itemCount; i++) {
					View itemView = mListView.getChildAt(i);
					if (itemView != null) {
						GifImageView gifView = itemView.findViewById(R.id.image_gif_comment);
						if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
							Drawable drawable = gifView.getDrawable();
							if (drawable instanceof GifDrawable) {
								GifDrawable gifDrawable = (GifDrawable) drawable;
								if (gifDrawable != null && !gifDrawable.isRecycled()) {
									// The tag caches which filter is applied (-1 for night, 1 for
									// day, 0 when unset), so the color filter is changed only when
									// the mode differs from the cached one.
									Object tagModeObj = gifView.getTag(R.string.tag_mode);
									int tag_mode = tagModeObj instanceof Integer ? (Integer)tagModeObj : 0;
									if (IgoApp.getInstance().isNightMode()) {
										if (tag_mode != -1) {
											gifDrawable.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
											gifView.setTag(R.string.tag_mode, -1);
										}
									} else {
										if (tag_mode != 1) {
											gifDrawable.clearColorFilter();
											gifView.setTag(R.string.tag_mode, 1);
										}
									}
									if (!gifDrawable.isPlaying()) {
										// ImageView ignores setImageDrawable when given the
										// drawable it already holds, so a placeholder resource is
										// set first to force the GIF drawable to be attached again
										// before it starts.
										gifView.setImageResource(R.drawable.icon_default_head);
										gifView.setImageDrawable(gifDrawable);
										gifDrawable.start();
										mGifViews.add(gifView);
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
	 * Stops only the drawables that playGifViews started, skipping recycled ones, then empties the
	 * list so the next idle state starts from scratch.
	 */
	public void stopGifViews() {
		synchronized (mGifViewsLock) {
			try {
				for (int i = 0; i < mGifViews.size(); i++) {
					GifImageView gifView = mGifViews.get(i);
					if (gifView != null) {
						Drawable drawable = gifView.getDrawable();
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
				mGifViews.clear();
			} catch (Exception e) {
			}
		}
	}

	private void resetCommentVoiceState() {
		InterestingViewBuilder.stopCommentVoice();
		InterestingViewBuilder.stopCommentVoicePlayingAnimation();
	}

	private void resetGifState() {
		InterestingViewBuilder.stopGifImage();
	}

	/**
	 * If the shared player is playing, stops it on the UI thread and fires its completion handler
	 * so the player UI resets. It then checks again after 100 ms and repeats until the player no
	 * longer reports playing.
	 */
	private void resetVideoState() {
		try {
			if (JCMediaManager.instance() != null && JCMediaManager.instance().mediaPlayer != null && JCMediaManager.instance().mediaPlayer.isPlaying()) {
				UIThread.run(new Runnable() {
					@Override
					public void run() {
						try {
							JCMediaManager.instance().mediaPlayer.stop();
							JCMediaManager.instance().onCompletion(JCMediaManager.instance().mediaPlayer);
						} catch (Exception e) {
						}
					}
				});
				// The Handler binds to the calling thread's looper, which is the UI thread when
				// this runs from onScrollStateChanged.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						resetVideoState();
					}
				}, 100);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Chooses the paging parameter: true sends pageIndex, false sends prevPageLastId as a cursor.
	 */
	public void setUsePageIndex(boolean usePageIndex) {
		mUsePageIndex = usePageIndex;
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		// The list paints its own background, so it has to be recolored along with the container.
		mListView.setBackgroundColor(color);
	}

	/**
	 * Does nothing when the mode is unchanged. Otherwise it swaps the reload icon, the hint color
	 * and the spinner drawable. With notify false, existing rows keep their old theme until the
	 * adapter is next notified.
	 */
	public void setNightMode(boolean nightMode, boolean notify) {
		if (mNightMode != nightMode) {
			mNightMode = nightMode;
			mListView.setNightMode(mNightMode);
			mAdapter.setNightMode(mNightMode);
			if (mNightMode) {
				ImageUtils.display(mReloadImage, "drawable://" + R.drawable.icon_reload_night);
				mReloadText.setTextColor(ColorUtils.NightLoadTextColor);
				// The ColorUtils drawables are static and shared, so these bounds apply wherever
				// they are used. If dp2px returns 100 for 50dp, the bounds are 1,1 to 99,99, a
				// one-pixel inset.
				ColorUtils.NightLoadDrawable.setBounds(1, 1, DisplayUtils.dp2px(mContext, 50) - 1, DisplayUtils.dp2px(mContext, 50) - 1);
				mProgressBar.setIndeterminateDrawable(ColorUtils.NightLoadDrawable);
			} else {
				ImageUtils.display(mReloadImage, "drawable://" + R.drawable.icon_reload_day);
				mReloadText.setTextColor(ColorUtils.DayLoadTextColor);
				ColorUtils.DayLoadDrawable.setBounds(1, 1, DisplayUtils.dp2px(mContext, 50) - 1, DisplayUtils.dp2px(mContext, 50) - 1);
				mProgressBar.setIndeterminateDrawable(ColorUtils.DayLoadDrawable);
			}
			if (notify) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * The adapter keeps references to mItems, mAdPositionList and mAdViews, not copies of them.
	 * Any change to mItems shows in the list after notifyDataSetChanged.
	 */
	protected void initData() {
		mAdapter = new InterestingBaseAdapter(mContext, mItems, mAdPositionList, mAdViews);
		mAdapter.setViewType(mViewType);
	}

	protected void initUI() {
		// The key is derived from the feed type, so each feed stores its own last-refresh time,
		// for example "text_refresh_time".
		mListView.init(mViewType + "_refresh_time");
	}

	/**
	 * Performs the same reset as pull-to-refresh, so the first response is treated as a first
	 * page.
	 */
	protected void firstLoadData() {
		mPrevPageLastId = 0;
		mPageIndex = 1;
		mListView.setLoadEnd(false);
		loadData();
	}

	/**
	 * Packs a pane state into message 0: arg1 asks for a list state reset, arg2 is 0 for loading,
	 * 1 for retry and 2 for content, and obj carries the toast text. Integer.MAX_VALUE matches no
	 * branch in processLoadState, so only the toast and the reset happen.
	 */
	protected void updateWithDataRequest(int resetFlag, int state, int id) {
		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = resetFlag;
		if (state == 1) {
			if (!mFirstLoadSucc) {
				msg.arg2 = state;
			} else {
				msg.arg2 = Integer.MAX_VALUE;
			}
		} else {
			msg.arg2 = state;
		}
		// An id of 0 leaves obj null, which the handler turns into "" and shows no toast.
		if (id > 0) {
			msg.obj = IgoApp.getResString(id);
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Puts adInfo at list index mAdPositionList[adPositionIndex], shifting later rows down one. A
	 * row there with tag2 above 900 is an earlier placeholder and is replaced rather than stacked.
	 * With 50 rows, filling slot 3 moves the old row 3 to index 4.
	 */
	private synchronized void setAdView(InterestingInfo adInfo, View adView, int adPositionIndex) {
		int dataPos = mAdPositionList[adPositionIndex];
		// An ad is placed only if the list already reaches past its slot. A first page shorter
		// than 4 rows gets no ads, and one with 9 rows gets only the first.
		if (mItems.size() > dataPos) {
			InterestingInfo currentInfo = mItems.get(dataPos);
			if (currentInfo != null && currentInfo.getTag2() > 900) {
				mItems.remove(dataPos);
			}
			mItems.add(dataPos, adInfo);
		}
	}

	private void loadQQAdDataItem(String posId) {
		int itemHeight = 80;
		int screenWidthPx = DisplayUtils.getScreenWidthPx(mContext);
		int screenWidthDP = DisplayUtils.px2dp(mContext, screenWidthPx);
		if ("image".equals(mViewType) || "video".equals(mViewType)) {
			itemHeight = 300;
		}
		ADSize adSize = new ADSize(screenWidthDP, itemHeight);
	}

	/**
	 * Takes the ad views QQADUtils has cached for this feed type and pairs the i-th ad with the
	 * i-th slot. Each gets a placeholder row tagged 999, which setAdView's tag2 check recognizes.
	 * Other feed types get no ads.
	 */
	private void insertAdViews() {
		List<NativeExpressADView> adViews = null;
		if ("text".equals(mViewType)) {
			adViews = QQADUtils.getTextAdViews();
		} else if ("image".equals(mViewType)) {
			adViews = QQADUtils.getImageAdViews();
		} else if ("video".equals(mViewType)) {
			adViews = QQADUtils.getVideoAdViews();
		}
		if (adViews != null) {
			for (int i = 0; i < adViews.size(); i++) {
				NativeExpressADView adView = adViews.get(i);
				if (adView != null) {
					InterestingInfo adItem = new InterestingInfo();
					adItem.setTag2(999);
					adItem.setTag3(999);
					setAdView(adItem, adView, i);
				}
			}
		}
	}

	private void loadQQData() {
		mAdIndex = 0;
		String posId = "";
		if ("text".equals(mViewType)) {
			posId = "YOUR_TEXT_AD_POS_ID";
		} else if ("image".equals(mViewType)) {
			posId = "YOUR_IMAGE_AD_POS_ID";
		} else if ("video".equals(mViewType)) {
			posId = "YOUR_VIDEO_AD_POS_ID";
		}
		loadQQAdDataItem(posId);
	}

	int mAdIndex = 0;
	/**
	 * Cleared at the start of each load and set only when a first page arrives, so refreshData's
	 * delayed GIF start follows a first page but not load-more.
	 */
	private boolean mNeedPlayGifViews = false;

	/**
	 * Works in two asynchronous steps: ServerInit.connect, then the HTTP request. Every outcome
	 * ends in updateWithDataRequest, so the panes and the list's loading state are resolved on
	 * each path.
	 */
	protected void loadData() {
		mNeedPlayGifViews = false;
		ServerInit.connect(new IgoServerInitCallback(false) {

			@Override
			public void onSucceed() {
                // Request body: the user id, the page size, and either the cursor or the page
                // index.
                Map<String, String> data = new HashMap<>();
                data.put("userId", IgoApp.getInstance().getUserInfo().getId());
                data.put("count", "" + mDefaultLoadCount);
                if (!mUsePageIndex) {
					data.put("prevPageLastId", "" + mPrevPageLastId);
				} else {
					data.put("pageIndex", "" + mPageIndex);
				}
				HttpUtils.getJSONObject(IgoApp.getContext(), mInterestingUrl, data, new IgoHttpJSONObjectCallback(R.string.hint_load_more_failed, false) {
					@Override
					public void onSucceeded(final JSONObject json) {
						// Parsing and every change to mItems happen on the UI thread, the same
						// thread on which the adapter reads the list.
						UIThread.run(new Runnable() {
							@Override
							public void run() {
						try {
							JSONObject dataJson = json.getJSONObject("data");
							if (dataJson != null) {
								JSONArray rows = dataJson.getJSONArray("rows");
								if (rows != null) {
									if (rows.size() > 0) {
										boolean needInsertAdViews = false;
										List<InterestingInfo> newItems = new ArrayList<>();
										long lastId = mPrevPageLastId;
										// A first page is one requested with cursor 0, or page 1
										// in page-index mode. It replaces the list and gets ad
										// slots.
										if (mPrevPageLastId == 0 || (mUsePageIndex && mPageIndex == 1)) {
											needInsertAdViews = true;
											mNeedPlayGifViews = true;
										}
										for (int i = 0; i < rows.size(); i++) {
											InterestingInfo item = new InterestingInfo();
                                            // Each row wraps its fields as cells, then name, then
                                            // a "value" entry. A missing required cell yields null
                                            // from getJSONObject, and the NullPointerException
                                            // lands in the catch below as a load error. Only
                                            // ImageWidth, ImageHeight, Checked, State and the
                                            // media cells are checked with containsKey.
                                            JSONObject cellsJson = rows.getJSONObject(i).getJSONObject("cells");
                                            item.setId(cellsJson.getJSONObject("Id").getLong("value"));
                                            item.setSource(cellsJson.getJSONObject("Source").getString("value"));
                                            item.setCreatorName(cellsJson.getJSONObject("CreatorName").getString("value"));
                                            item.setCreatorFace(cellsJson.getJSONObject("CreatorFace").getString("value"));
                                            item.setCreatorSex(cellsJson.getJSONObject("CreatorGender").getIntValue("value"));
                                            item.setCreateTime(cellsJson.getJSONObject("CreateTime").getString("value"));
                                            item.setTag2(cellsJson.getJSONObject("Tag2").getIntValue("value"));
                                            item.setTag3(cellsJson.getJSONObject("Tag3").getIntValue("value"));
                                            item.setText(cellsJson.getJSONObject("Text").getString("value"));
                                            if (cellsJson.containsKey("ImageWidth")) {
                                                item.setImageWidth(cellsJson.getJSONObject("ImageWidth").getIntValue("value"));
                                            }
                                            if (cellsJson.containsKey("ImageHeight")) {
                                                item.setImageHeight(cellsJson.getJSONObject("ImageHeight").getIntValue("value"));
                                            }
                                            item.setTopNum(cellsJson.getJSONObject("TopNum").getIntValue("value"));
                                            item.setStampNum(cellsJson.getJSONObject("StampNum").getIntValue("value"));
                                            item.setCommentNum(cellsJson.getJSONObject("CommentNum").getIntValue("value"));
                                            item.setLikeNum(cellsJson.getJSONObject("LikeNum").getIntValue("value"));
                                            item.setShareNum(cellsJson.getJSONObject("ShareNum").getIntValue("value"));
                                            item.setSpeechlessNum(cellsJson.getJSONObject("SpeechlessNum").getIntValue("value"));
                                            item.setAngryNum(cellsJson.getJSONObject("AngryNum").getIntValue("value"));
                                            item.setCryNum(cellsJson.getJSONObject("CryNum").getIntValue("value"));
                                            if (cellsJson.containsKey("Checked")) {
                                                item.setChecked(cellsJson.getJSONObject("Checked").getIntValue("value"));
                                            }
                                            if (cellsJson.containsKey("State")) {
                                                item.setState(cellsJson.getJSONObject("State").getIntValue("value"));
                                            }
                                            // tag2 selects how media fields are read: 1 fills
                                            // small and big images, 2 fills a GIF and its still
                                            // frame, 3 fills a video and its still frame. With
                                            // isUseSelfImage the Image2 family is read; otherwise
                                            // the Image family is read, with Image2 as a fallback
                                            // where the branch provides one.
                                            if (item.getTag2() == 1) {
                                                if (IgoApp.getInstance().getSystemInfo().isUseSelfImage()) {
                                                    if (cellsJson.containsKey("Image2")) {
                                                        String image = cellsJson.getJSONObject("Image2").getString("value");
                                                        item.setSmallImage(image);
                                                        item.setBigImage(image);
                                                    }
                                                } else {
                                                    if (cellsJson.containsKey("Image")) {
                                                        String image = cellsJson.getJSONObject("Image").getString("value");
                                                        String gifFirstFrame;
                                                        if (cellsJson.containsKey("GifFirstFrame")) {
                                                            gifFirstFrame = cellsJson.getJSONObject("GifFirstFrame").getString("value");
                                                        } else {
                                                            gifFirstFrame = image;
                                                        }
                                                        // For example, with Image empty, Image2 "b" and no
                                                        // GifFirstFrame: gifFirstFrame copies the empty
                                                        // image, image becomes "b", and gifFirstFrame then
                                                        // falls back to "b", so both images are "b".
                                                        if (TextUtils.isEmpty(image) && cellsJson.containsKey("Image2")) {
                                                            image = cellsJson.getJSONObject("Image2").getString("value");
                                                        }
                                                        if (TextUtils.isEmpty(gifFirstFrame)) {
                                                            gifFirstFrame = image;
                                                        }
                                                        item.setSmallImage(image);
                                                        item.setBigImage(gifFirstFrame);
                                                    }
                                                }
                                            } else if (item.getTag2() == 2) {
                                                if (IgoApp.getInstance().getSystemInfo().isUseSelfImage()) {
                                                    if (cellsJson.containsKey("Image2")) {
                                                        item.setGifImage(cellsJson.getJSONObject("Image2").getString("value"));
                                                    }
                                                    if (cellsJson.containsKey("GifFirstFrame2")) {
                                                        item.setSmallImage(cellsJson.getJSONObject("GifFirstFrame2").getString("value"));
                                                    }
                                                } else {
                                                    String gifImage = "";
                                                    if (cellsJson.containsKey("Image")) {
                                                        gifImage = cellsJson.getJSONObject("Image").getString("value");
                                                    }
                                                    String gifSmallImage = "";
                                                    if (cellsJson.containsKey("GifFirstFrame")) {
                                                        gifSmallImage = cellsJson.getJSONObject("GifFirstFrame").getString("value");
                                                    }
                                                    if (TextUtils.isEmpty(gifImage)) {
                                                        if (cellsJson.containsKey("Image2")) {
                                                            gifImage = cellsJson.getJSONObject("Image2").getString("value");
                                                        }
                                                    }
                                                    if (TextUtils.isEmpty(gifSmallImage)) {
                                                        if (cellsJson.containsKey("GifFirstFrame2")) {
                                                            gifSmallImage = cellsJson.getJSONObject("GifFirstFrame2").getString("value");
                                                        }
                                                    }
                                                    item.setGifImage(gifImage);
                                                    item.setSmallImage(gifSmallImage);
                                                }
                                            } else if (item.getTag2() == 3) {
                                                if (IgoApp.getInstance().getSystemInfo().isUseSelfImage()) {
                                                    if (cellsJson.containsKey("Image2")) {
                                                        String videoUrl = cellsJson.getJSONObject("Image2").getString("value");
                                                        // GifFirstFrame2 is read without a containsKey
                                                        // check, so a video row that has Image2 but lacks
                                                        // that cell makes the whole page take the error
                                                        // path.
                                                        String sourceImage = cellsJson.getJSONObject("GifFirstFrame2").getString("value");
                                                        item.setVideo(videoUrl);
                                                        item.setSmallImage(sourceImage);
                                                    }
                                                } else {
                                                    if (cellsJson.containsKey("Image")) {
                                                        String videoUrl = cellsJson.getJSONObject("Image").getString("value");
                                                        String sourceImage = cellsJson.getJSONObject("GifFirstFrame").getString("value");
                                                        item.setVideo(videoUrl);
                                                        item.setSmallImage(sourceImage);
                                                    }
                                                }
                                            }
                                            // The hot-comment cells are all read unconditionally,
                                            // so each row must carry every one of them.
                                            item.setHotCommentId(cellsJson.getJSONObject("HotCommentId").getLongValue("value"));
                                            item.setHotCommentCreatorId(cellsJson.getJSONObject("HotCommentCreatorId").getString("value"));
                                            item.setHotCommentCreatorName(cellsJson.getJSONObject("HotCommentCreatorName").getString("value"));
                                            item.setHotCommentCreatorGender(cellsJson.getJSONObject("HotCommentCreatorGender").getIntValue("value"));
                                            item.setHotCommentCreatorFace(cellsJson.getJSONObject("HotCommentCreatorFace").getString("value"));
                                            item.setHotCommentCreateTime(cellsJson.getJSONObject("HotCommentCreateTime").getString("value"));
                                            item.setHotCommentThumbNum(cellsJson.getJSONObject("HotCommentThumbNum").getIntValue("value"));
                                            item.setHotCommentContent(cellsJson.getJSONObject("HotCommentContent").getString("value"));
                                            item.setHotCommentVoice(cellsJson.getJSONObject("HotCommentVoice").getString("value"));
                                            item.setHotCommentVoiceLen(cellsJson.getJSONObject("HotCommentVoiceLen").getIntValue("value"));
                                            item.setHotCommentImage(cellsJson.getJSONObject("HotCommentImage").getString("value"));
                                            item.setHotCommentImageWidth(cellsJson.getJSONObject("HotCommentImageWidth").getIntValue("value"));
                                            item.setHotCommentImageHeight(cellsJson.getJSONObject("HotCommentImageHeight").getIntValue("value"));
											newItems.add(item);
                                            lastId = cellsJson.getJSONObject("Id").getLongValue("value");
											// In the liked-items feed, every id received is
											// recorded in LikeUtils for the current user.
											if ("mylike".equals(mViewType)) {
												LikeUtils.addLike(IgoApp.getInstance().getUserInfo().getId(), "" + item.getId());
											}
										}
										// Clearing waits until the whole page has parsed, so a
										// parse failure leaves the previous list untouched.
										if (needInsertAdViews) {
											mItems.clear();
										}
										mItems.addAll(newItems);
										// The cursor moves to the last row's Id. If a page ends
										// with Id 1234, the next load-more sends
										// prevPageLastId=1234.
										mPrevPageLastId = lastId;
										// Ads are inserted after addAll, so the slot indices refer
										// to the new list.
										if (needInsertAdViews) {
											insertAdViews();
										}
                                        ++mPageIndex;
										// A short page ends paging: with 37 of 50 rows, load-more
										// is switched off until a refresh clears the flag.
										if (rows.size() < mDefaultLoadCount) {
											mListView.setLoadEnd(true);
										}
										mFirstLoadSucc = true;
										// The adapter is notified in the same UI step as the
										// change, before the state message shows the list.
										refreshData();
										updateWithDataRequest(1, 2, 0);
									} else {
										// An empty page ends paging and leaves mItems as it was,
										// so a refresh that returns no rows keeps the old items on
										// screen.
										mListView.setLoadEnd(true);
										updateWithDataRequest(1, 2, R.string.hint_load_more_nodata);
									}
								} else {
									updateWithDataRequest(1, 2, R.string.hint_load_more_nodata);
								}
							} else {
								updateWithDataRequest(1, 2, R.string.hint_load_more_nodata);
							}
						} catch (Exception ex) {
							// Any parsing exception becomes state 1, which shows the retry pane
							// unless a first load has already succeeded.
							updateWithDataRequest(1, 1, R.string.hint_load_more_error);
						}
							}
						});
					}

					@Override
					public void onFailed(String error, String message) {
						updateWithDataRequest(1, 1, R.string.hint_load_more_failed);
						// A require_login error starts an automatic login. This load itself is not
						// retried.
						if (error.equals("require_login")) {
							LoginUtils.autoLogin(false);
						}
					}

					@Override
					public void onNetworkDisconnected(NetUtils.NetState state) {
						updateWithDataRequest(1, 1, R.string.hint_network_unconnect);
					}
				});
			}

			@Override
			public void onFailed(String error, String message) {
				super.onFailed(error, message);
				updateWithDataRequest(1, 1, R.string.hint_load_more_failed);
			}

			@Override
			public void onNetworkDisconnected(NetUtils.NetState state) {
				super.onNetworkDisconnected(state);
				updateWithDataRequest(1, 1, R.string.hint_network_unconnect);
			}

		});
	}

	/**
	 * Each show method makes one of the list, loading, retry and empty panes visible and hides the
	 * other three.
	 */
	public void showDataView() {
		mLoadingView.setVisibility(View.GONE);
		mReloadView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * The liked-items empty pane offers the stroll button, while the own-posts variant below
	 * offers the text and image buttons instead.
	 */
	public void showMyLikeEmptyView() {
		mEmptyHint.setText(R.string.hint_mylike_empty);
		mStrollButton.setVisibility(View.VISIBLE);
		mTextButton.setVisibility(View.GONE);
		mImageButton.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mReloadView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}

	public void showMyCreateEmptyView() {
		mEmptyHint.setText(R.string.hint_mycreate_empty);
		mTextButton.setVisibility(View.VISIBLE);
		mImageButton.setVisibility(View.VISIBLE);
		mStrollButton.setVisibility(View.GONE);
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
	 * Performs the same reset as pull-to-refresh, but first replaces the content with the loading
	 * pane. The retry pane's click handler calls it.
	 */
	public void reload() {
		showLoadingView();
		mPrevPageLastId = 0;
		mPageIndex = 1;
		mListView.setLoadEnd(false);
		loadData();
	}

	/**
	 * Notifies the adapter, then plays GIFs 300 ms later when the last load was a first page.
	 * playGifViews walks attached children, so the new rows need to be laid out first.
	 */
	protected void refreshData() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();

			// Clear the ad refresh flag for this view type
			if ("text".equals(mViewType)) {
				QQADUtils.sTextADNeedRefresh = false;
			} else if ("image".equals(mViewType)) {
				QQADUtils.sImageADNeedRefresh = false;
			} else if ("video".equals(mViewType)) {
				QQADUtils.sVideoADNeedRefresh = false;
			}
			// The Handler binds to the calling thread's looper; loadData calls this method inside
			// UIThread.run.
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
	 * Toasts only while this page is the one showing in the pager. It then maps the state: 0 shows
	 * loading, 1 shows retry, and 2 shows the list or, for the two personal feeds, an empty pane.
	 * Any other value changes no pane.
	 */
	private void processLoadState(String msg, boolean resetState, int state) {
		if (isShowing()) {
			if (!TextUtils.isEmpty(msg)) {
				ToastShow.bottomLong(mContext, msg);
			}
		}

		if (resetState) {
			mListView.resetViewState();
		}
		if (state == 0) {
			showLoadingView();
		} else if (state == 1) {
			showRetryView();
		} else if (state == 2) {
			// Only the mylike and mycreate feeds have an empty pane; other feeds show the list
			// even when it holds no rows.
			if ("mylike".equals(mViewType)) {
				if (mItems != null && mItems.size() > 0) {
					showDataView();
				} else {
					showMyLikeEmptyView();
				}
			} else if ("mycreate".equals(mViewType)) {
				if (mItems != null && mItems.size() > 0) {
					showDataView();
				} else {
					showMyCreateEmptyView();
				}
			} else {
				showDataView();
			}

		}
	}

	OnClickListener onReloadListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			reload();
		}
	};

	/**
	 * Jumps to the top first, then starts the list's refresh 200 ms later.
	 */
	OnClickListener onRefreshClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			mListView.setSelection(0);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.refresh();
				}
			}, 200);
		}
	};

	public void refreshUI() {
		// Re-notifies the adapter only when rows exist, which also runs refreshData's ad-flag
		// clearing and its GIF check.
		if (mItems != null && mItems.size() > 0) {
			refreshData();
		}
	}

	/**
	 * Renders the rows of the shared mItems list. Ad slots come from QQADUtils' cached views, and
	 * all other rows are built and filled through InterestingViewBuilder.
	 */
	static class InterestingBaseAdapter extends BaseAdapter {

		protected Context mContext = null;
		protected List<InterestingInfo> mItems = null;
		protected boolean mNightMode;
		protected String mViewType = "unknown";
		private int mCurrBackColor = Color.rgb(234, 234, 239);

		protected int[] mAdPositionList;
		protected Map<Integer, View> mAdViews;

		public InterestingBaseAdapter(Context context, List<InterestingInfo> items, int[] adPositionList, Map<Integer, View> adViews) {
			mContext = context;
			mItems = items;
			mAdPositionList = adPositionList;
			mAdViews = adViews;
		}

		@Override
		public int getItemViewType(int position) {
			// -1 is the value ListView treats as an ignored view type, so an out-of-range position
			// is not recycled.
			if (mItems != null && position >= 0 && position < mItems.size()) {
				return InterestingViewBuilder.getViewType(mItems.get(position));
			}
			return -1;
		}

		@Override
		public int getViewTypeCount() {
			// ListView requires every getItemViewType result for a real row to fall between 0 and
			// 6 under this count.
			return 7;
		}

		@Override
		public int getCount() {
			return mItems != null ? mItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (mItems != null && position >= 0 && position < mItems.size()) {
				return mItems.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setNightMode(boolean nightMode) {
			mNightMode = nightMode;
		}

		public void setViewType(String viewType) {
			mViewType = viewType;
		}

		/**
		 * True when position is slot i and the feed has at least i+1 cached ad views. With two
		 * text ads, positions 3 and 10 qualify but 17 does not.
		 */
		private boolean isAdPosition(int position) {
			int adViewSize = 0;
			if ("text".equals(mViewType)) {
				adViewSize = QQADUtils.getTextAdViewSize();
			} else if ("image".equals(mViewType)) {
				adViewSize = QQADUtils.getImageAdViewSize();
			} else if ("video".equals(mViewType)) {
				adViewSize = QQADUtils.getVideoAdViewSize();
			}
			for (int i = 0; i < mAdPositionList.length; i++) {
				if (mAdPositionList[i] == position) {
					if (i + 1 <= adViewSize) {
						return true;
					}
					break;
				}
			}
			return false;
		}

		/**
		 * Finds the slot index for position. If position is not a slot, -1 is passed to QQADUtils.
		 * A null result, including for feed types without ads, becomes an empty view.
		 */
		private View getAdView(int position) {
			View result = null;
			int adIndex = -1;
			for (int i = 0; i < mAdPositionList.length; i++) {
				if (mAdPositionList[i] == position) {
					adIndex = i;
					break;
				}
			}
			if ("text".equals(mViewType)) {
				result = QQADUtils.getTextAdView(adIndex);
			} else if ("image".equals(mViewType)) {
				result = QQADUtils.getImageAdView(adIndex);
			} else if ("video".equals(mViewType)) {
				result = QQADUtils.getVideoAdView(adIndex);
			}
			if (result == null) {
				result = InterestingViewBuilder.createEmptyView(mContext);
			}
			return result;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			if (viewType == InterestingViewBuilder.S_AD_TYPE) {
				// Ad rows ignore convertView and return the cached ad view itself, so each slot
				// always shows the same instance.
				convertView = getAdView(position);
				if (convertView instanceof NativeExpressADView) {
					boolean needRender = true;
					// The tag marks an ad view that has already been rendered, so render() runs
					// once per instance, not on every bind.
					Object stateTag = convertView.getTag(R.string.tag_state);
					if (stateTag != null) {
						needRender = !Boolean.parseBoolean(stateTag.toString());
					}
					if (needRender) {
						((NativeExpressADView) convertView).render();
						convertView.setTag(R.string.tag_state, true);
					}
				}
			} else {
				if (convertView == null) {
					convertView = InterestingViewBuilder.createViewByType(mContext, viewType);
				}
			}
			if (viewType != InterestingViewBuilder.S_AD_TYPE) {
				if (viewType != InterestingViewBuilder.S_FANLI_TYPE) {
					// RandomColor.getRandomColor always returns Color.WHITE, whatever color it is given.
					mCurrBackColor = RandomColor.getRandomColor(mCurrBackColor);
					InterestingViewBuilder.updateViewThemeByNightMode(convertView, mCurrBackColor, mNightMode);
				}
				InterestingInfo item = mItems.get(position);
				if (item != null) {
					long pageFirstItemId = 0;
					// Converts the list position into a data-row index by subtracting the ads that
					// come before it. With two entries in mAdViews, position 15 is past slot 10 (i
					// = 1), which gives 15 - 2 = 13.
					int dataPositionDecAdViews = position;
					for (int i = mAdPositionList.length - 1; i >= 0; i--) {
						if (i + 1 <= mAdViews.size()) {
							if (position > mAdPositionList[i]) {
								dataPositionDecAdViews = position - i - 1;
								break;
							}
						}
					}
					// Rounds down to the start of this row's page and steps back one. Data index
					// 120 gives 100 - 1 = 99, whose id is read straight from mItems. Rows on the
					// first page give -1, so the id stays 0.
					int pageFirstItemPosition = (dataPositionDecAdViews - (dataPositionDecAdViews % mDefaultLoadCount)) - 1;
					if (pageFirstItemPosition >= 0 && pageFirstItemPosition < mItems.size()) {
						pageFirstItemId = mItems.get(pageFirstItemPosition).getId();
					}
					// The last argument tells the builder whether the row directly above is a
					// filled ad slot.
					InterestingViewBuilder.fillViewWithData(mContext, mViewType, convertView, item, pageFirstItemId, mNightMode, isAdPosition(position - 1));
				}
			}
			return convertView;
		}
	}
}
