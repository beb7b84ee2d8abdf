/*
 * Shows a scrollable list of channels fetched from the server and switches between four panels
 * inside one layout: loading spinner, retry hotspot, empty notice and the list itself. A load
 * first connects through ServerInit, then requests the channel list and parses it into ChannelInfo
 * objects. The callbacks never touch the views directly; they post a message code to
 * MoreChannelHandler, which calls handleFailedView, handleEmptyView or handleDataView on the
 * handler's looper thread. The view and its adapter share one ChannelInfo list, so a reload only
 * has to refill that list and notify the adapter. Rows of type "astro_day" get a richer layout
 * filled from AstroUtils, and all rows follow a day or night theme.
 */
package com.sellevan.igo.channel.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.DisplayUtils;
import com.sellevan.common.ImageUtils;
import com.sellevan.common.NetUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.channel.activity.AstroSelectActivity;
import com.sellevan.igo.channel.activity.EntertainmentActivity;
import com.sellevan.igo.channel.activity.GameActivity;
import com.sellevan.igo.entity.ChannelInfo;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.utils.AstroUtils;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.widgets.HorzViewPager;
import com.sellevan.widgets.ListViewEx;
import com.sellevan.widgets.StarLevelView;
import com.sellevan.widgets.ToastShow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as a HorzViewPager page: the pager calls init once to start the first load, and tracks
 * visibility through setShowing and isShowing.
 */
public class MoreChannelView extends LinearLayout implements HorzViewPager.IChildViewInitializer {
	protected Context mContext;

	/**
	 * Receives codes 0 (failed, with a message string in obj), 1 (empty) and 2 (data) from the
	 * load callbacks.
	 */
	protected MoreChannelHandler mHandler;

	protected MoreChannelBaseAdapter mAdapter;

	protected ListViewEx mListView;
	protected View mLoadingView;
	protected View mReloadView;
	protected ProgressBar mProgressBar;
	protected ImageView mReloadImage;
	protected TextView mReloadText;

	protected LinearLayout mEmptyView;
	protected ImageView mEmptyImage;
	protected TextView mEmptyHint;

	/**
	 * Set once a load has filled the list; after that, later failures only show a toast and leave
	 * the existing list on screen instead of the retry panel.
	 */
	protected boolean mFirstLoadSucc;
	/**
	 * Starts false, so a first setNightMode(false, ...) call changes nothing and the layout keeps
	 * its own day styling.
	 */
	protected boolean mNightMode;

	private boolean mIsInited = false;
	private boolean mIsShowing = false;

	/**
	 * The adapter is built around this same list object, so loadData refills it in place with
	 * clear and addAll rather than replacing the reference.
	 */
	protected List<ChannelInfo> mItems = new ArrayList<ChannelInfo>();

	public MoreChannelView(Context context) {
		this(context, null);
	}

	public MoreChannelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_channel_list, this,
				true);

		mContext = context;
		// Created in the constructor, so the handler binds to the looper of the thread that builds
		// the view, normally the UI thread; callbacks from other threads reach the views only
		// through it.
		mHandler = new MoreChannelHandler(this);

		mLoadingView = findViewById(R.id.load_waiting_view);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_load);
		mReloadView = findViewById(R.id.reload_hotspot_view);
		mReloadView.setOnClickListener(onReloadListener);
		mReloadImage = (ImageView) findViewById(R.id.image_load_hint);
		mReloadText = (TextView) findViewById(R.id.text_load_hint);
		mAdapter = new MoreChannelBaseAdapter(mContext, mItems);
		mListView = (ListViewEx) findViewById(R.id.list_channel_view);
		mListView.setAdapter(mAdapter);
		mListView.setLoadEnd(true);
		// A pull-to-refresh reloads without showing the loading panel, so the current list stays
		// visible while the request runs.
		mListView.setOnExtendListener(new ListViewEx.OnExtendListener() {
			@Override
			public void onRefresh() {
				loadData();
			}

			@Override
			public void onLoadMore() {
			}
		});
		mListView.setOnItemClickListener(onChannelItemClickListener);

		mEmptyView = (LinearLayout) findViewById(R.id.linear_empty);
		mEmptyImage = (ImageView) findViewById(R.id.image_empty);
		mEmptyHint = (TextView) findViewById(R.id.text_empty_hint);
	}

	@Override
	public void init() {
		// The first load starts on a new thread; its results come back to the views only through
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is set inside the worker thread, so isInit can still report false for a
				// short time after init returns.
				mIsInited = true;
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
	public void setShowing(boolean isShowing) {
		mIsShowing = isShowing;
	}

	/**
	 * The list gets the same color, since its own background would otherwise cover the
	 * container's.
	 */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		mListView.setBackgroundColor(color);
	}

	/**
	 * Does nothing when the mode is unchanged; with reset true the adapter is notified so visible
	 * rows rebind and updateViewTheme applies the new colors.
	 */
	public void setNightMode(boolean nightMode, boolean reset) {
		if (this.mNightMode != nightMode) {
			this.mNightMode = nightMode;

			mListView.setNightMode(mNightMode);

			mAdapter.setNightMode(mNightMode);

			if (this.mNightMode) {
				ImageUtils.display(mReloadImage, "drawable://" + R.drawable.icon_reload_night);
				mReloadText.setTextColor(ColorUtils.NightLoadTextColor);

				// The spinner drawable is a shared static in ColorUtils, sized here to a 50dp
				// square inset by one pixel; if dp2px returns 150, the bounds are (1, 1, 149,
				// 149).
				ColorUtils.NightLoadDrawable.setBounds(1, 1, DisplayUtils.dp2px(
						mContext, 50.0F) - 1, DisplayUtils.dp2px(mContext, 50.0F) - 1);
				mProgressBar.setIndeterminateDrawable(ColorUtils.NightLoadDrawable);

				mEmptyImage.setImageResource(R.drawable.icon_channel_night);
				mEmptyHint.setTextColor(ColorUtils.NightHintTextColor);
			} else {
				ImageUtils.display(mReloadImage, "drawable://" + R.drawable.icon_reload_day);
				mReloadText.setTextColor(ColorUtils.DayLoadTextColor);

				ColorUtils.DayLoadDrawable.setBounds(1, 1, DisplayUtils.dp2px(
						mContext, 50.0F) - 1, DisplayUtils.dp2px(mContext, 50.0F) - 1);
				mProgressBar.setIndeterminateDrawable(ColorUtils.DayLoadDrawable);

				mEmptyImage.setImageResource(R.drawable.icon_channel_day);
				mEmptyHint.setTextColor(ColorUtils.DayHintTextColor);
			}

			if (reset && mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	}

	AdapterView.OnItemClickListener onChannelItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			try {
				// List positions count header rows, so their number is subtracted; a tap on a
				// header gives a negative index, the get throws, and the catch below turns the tap
				// into a no-op.
				ChannelInfo channel = mItems.get(position
						- mListView.getHeaderViewsCount());
				if (channel != null) {
					// Of the four types, only "yule" and "game" open a screen; any type not listed
					// here is ignored as well.
					if ("astro_day".equals(channel.getType())) {
						// Nothing is opened for this type.
					} else if ("yule".equals(channel.getType())) {
						ActivityStack.switchActivity(EntertainmentActivity.class, false);
					} else if ("game".equals(channel.getType())) {
						ActivityStack.switchActivity(GameActivity.class, false);
					} else if ("web".equals(channel.getType())) {
						// Nothing is opened for this type.
					}
				}
			} catch (Exception ee) {
			}
		}
	};

	View.OnClickListener onReloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			reload();
		}
	};

	/**
	 * Kept as a separate step from loadData so a subclass can change what the first load does;
	 * here it only loads.
	 */
	protected void firstLoadData() {
		loadData();
	}

	/**
	 * Used by the retry hotspot: shows the spinner first, because loadData itself never changes
	 * which panel is visible.
	 */
	public void reload() {
		showLoadingView();
		loadData();
	}

	/**
	 * Runs in two stages: ServerInit.connect must succeed before the channel list is requested,
	 * and each stage reports failure or disconnection as a code 0 message.
	 */
	private void loadData() {
		// Called with the same argument as resume, so astro data is refreshed on every load as
		// well as on resume.
		AstroUtils.updateAstroDayInfo(3);
		ServerInit.connect(new IgoServerInitCallback(false) {
			@Override
			public void onSucceed() {
				HttpUtils.getJSONObject(IgoApp.getContext(),
						AppUrls.getChannelListUrl(), null,
						new IgoHttpJSONObjectCallback(R.string.hint_load_more_failed,
								false) {
							@Override
							public void onSucceeded(JSONObject json) {
								// Any exception while parsing lands in the catch below and is
								// reported as code 0 with the load-error string, not the
								// load-failed one.
								try {
									JSONObject data = json.getJSONObject("data");
									// A missing "data" object, a missing "rows" array and an empty
									// array all end the same way, as code 1, and leave mItems as
									// it was.
									if (data != null) {
										JSONArray rows = data.getJSONArray("rows");
										if (rows != null) {
											if (rows.size() > 0) {
												// Rows are parsed into a separate list first, so if
												// any row throws, the shared list keeps its previous
												// contents instead of holding a partial result.
												List<ChannelInfo> parsed = new ArrayList<ChannelInfo>();
												for (int i = 0; i < rows.size(); i++) {
													ChannelInfo channel = new ChannelInfo();
													JSONObject item = rows
															.getJSONObject(i);
													// Each row keeps its fields under "cells", one
													// object per field with the actual content under
													// "value"; a missing field object makes the chained
													// call throw and fails the whole load.
													JSONObject cells = item
															.getJSONObject("cells");
													channel.setId(cells
															.getJSONObject("Id")
															.getLongValue("value"));
													channel.setName(cells
															.getJSONObject("Name")
															.getString("value"));
													channel.setIcon(cells
															.getJSONObject("Icon")
															.getString("value"));
													channel.setType(cells
															.getJSONObject("Type")
															.getString("value"));
													channel.setUrl(cells
															.getJSONObject("Url")
															.getString("value"));
													// Only a value of exactly 1 gives true; 0, any other
													// number or an absent "value" gives false.
													channel.setShowTitleBar(cells
															.getJSONObject("ShowTitleBar")
															.getIntValue("value") == 1);
													channel.setUseProgressBar(cells
															.getJSONObject("UseProgressBar")
															.getIntValue("value") == 1);
													channel.setDesc(cells
															.getJSONObject("Description")
															.getString("value"));
													parsed.add(channel);
												}
												// The shared list is refilled here, but the adapter
												// is only notified later in handleDataView, after
												// the handler has processed the code 2 message.
												mItems.clear();
												mItems.addAll(parsed);

												mFirstLoadSucc = true;
												mHandler.sendEmptyMessage(2);
											} else
												mHandler.sendEmptyMessage(1);
										} else
											mHandler.sendEmptyMessage(1);
									} else
										mHandler.sendEmptyMessage(1);
								} catch (Exception ex) {
									// obtainMessage takes a recycled Message that is already
									// targeted at mHandler, so sendMessage delivers it back to
									// handleMessage.
									Message msg = mHandler.obtainMessage();
									msg.what = 0;
									msg.obj = getResources().getString(
											R.string.hint_load_more_error);
									mHandler.sendMessage(msg);
								}
							}

							@Override
							public void onFailed(String code, String message) {
								super.onFailed(code, message);
								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								msg.obj = getResources().getString(
										R.string.hint_load_more_failed);
								mHandler.sendMessage(msg);
							}

							@Override
							public void onNetworkDisconnected(NetUtils.NetState state) {
								super.onNetworkDisconnected(state);
								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								msg.obj = getResources().getString(
										R.string.hint_load_more_failed);
								mHandler.sendMessage(msg);
							}
						});
			}

			@Override
			public void onFailed(String code, String message) {
				super.onFailed(code, message);
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.obj = getResources().getString(R.string.hint_load_more_failed);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onNetworkDisconnected(NetUtils.NetState state) {
				super.onNetworkDisconnected(state);
				// Only a disconnect during the server-init stage uses the network-unconnected
				// hint; a disconnect during the list request uses the generic load-failed hint.
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.obj = getResources().getString(
						R.string.hint_network_unconnect);
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Each of the four show methods hides the other three panels and makes one visible, so exactly
	 * one panel is shown after any call.
	 */
	public void showDataView() {
		mLoadingView.setVisibility(View.GONE);
		mReloadView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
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

	public void showEmptyView() {
		mListView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mReloadView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty or null message skips the toast. The retry panel replaces the list only while no
	 * load has succeeded yet; after that, a failed refresh keeps the old rows on screen.
	 */
	public void handleFailedView(String message) {
		// Resets the list's own state, such as a pull-to-refresh header left open by onRefresh;
		// each of the three handle methods does this.
		mListView.resetViewState();

		if (!TextUtils.isEmpty(message))
			ToastShow.centerShort(mContext, message);

		// If first load fail, show retry view.
		if (!mFirstLoadSucc)
			showRetryView();
	}

	/**
	 * Reached for an empty result even if an earlier load succeeded, so the empty panel can
	 * replace a list that still holds old items.
	 */
	public void handleEmptyView() {
		mListView.resetViewState();

		showEmptyView();
	}

	/**
	 * The list is made visible before being reset and notified, so the rebind happens on the view
	 * that is now showing.
	 */
	public void handleDataView() {
		showDataView();

		mListView.resetViewState();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	public void resume() {
		AstroUtils.updateAstroDayInfo(3);
	}

	/**
	 * Rebinds rows only when there are items, for example so the astro row picks up changed
	 * AstroUtils data without a new request.
	 */
	public void refreshUI() {
		if (mItems != null && mItems.size() > 0 && mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Static, holding the view only weakly, so pending messages do not keep the view alive; if the
	 * view has been collected, the message is dropped.
	 */
	private static class MoreChannelHandler extends Handler {
		private WeakReference<MoreChannelView> mView;

		public MoreChannelHandler(MoreChannelView view) {
			this.mView = new WeakReference<MoreChannelView>(view);
		}

		private MoreChannelView getView() {
			if (this.mView != null)
				return this.mView.get();

			return null;
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0: // Failed
			{
				MoreChannelView view = getView();
				if (view != null)
					view.handleFailedView(message.obj != null ? message.obj
							.toString() : "");
			}
				break;

			case 1: // Empty
			{
				MoreChannelView view = getView();
				if (view != null)
					view.handleEmptyView();
			}
				break;

			case 2: // Data
			{
				MoreChannelView view = getView();
				if (view != null)
					view.handleDataView();
			}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Draws three row kinds: type 0 for ordinary channels, type 1 for the "astro_day" row, and an
	 * untagged empty layout for any other type value.
	 */
	static class MoreChannelBaseAdapter extends BaseAdapter {
		protected Context mContext = null;
		/**
		 * The same list object the outer view fills; the adapter never copies it, so a change to
		 * that list shows up at the next notifyDataSetChanged.
		 */
		protected List<ChannelInfo> mItems = null;

		protected boolean mNightMode;

		public MoreChannelBaseAdapter(Context context, List<ChannelInfo> items) {
			this.mContext = context;
			this.mItems = items;
		}

		public void setNightMode(boolean night) {
			mNightMode = night;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			if (mItems != null && position >= 0 && position < mItems.size()) {
				if ("astro_day".equals(mItems.get(position).getType()))
					return 1;

				return 0;
			}

			// Positions outside the list give -1, which AdapterView treats as a type it does not
			// recycle.
			return -1;
		}

		@Override
		public int getCount() {
			return mItems != null ? mItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (mItems != null && position >= 0 && position < mItems.size())
				return mItems.get(position);

			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row ids cannot tell items apart.
			return 0;
		}

		public View createNormalView(Context context) {
			View convertView = LayoutInflater.from(context).inflate(R.layout.view_channel_item_normal, null, false);

			ViewHolder holder = new ViewHolder();
			holder.containerView = (RelativeLayout) convertView.findViewById(R.id.relative_channel_container);
			holder.iconView = (ImageView) convertView.findViewById(R.id.image_channel_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.text_channel_name);
			holder.descView = (TextView) convertView.findViewById(R.id.text_channel_desc);
			holder.topLine = convertView.findViewById(R.id.view_top_splitline);
			holder.bottomLine = convertView.findViewById(R.id.view_bottom_splitline);

			// The holder is stored as the view's tag; getView reads it back to rebind a recycled
			// row without further findViewById calls.
			convertView.setTag(holder);
			return convertView;
		}

		/**
		 * One listener is shared by every astro row; its button opens AstroSelectActivity,
		 * independent of the list's item click handler.
		 */
		OnClickListener onSelectAstroClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Show select astro view
				ActivityStack.switchActivity(AstroSelectActivity.class, false);
			}
		};

		public View createAstroDayView(Context context) {
			View convertView = LayoutInflater.from(context).inflate(R.layout.view_channel_item_astro_day, null, false);

			ViewHolder holder = new ViewHolder();
			holder.containerView = (RelativeLayout) convertView.findViewById(R.id.relative_channel_container);
			holder.astroIconView = (GifImageView) convertView.findViewById(R.id.gif_astro);
			holder.nameView = (TextView) convertView.findViewById(R.id.text_astro_name);
			holder.astroChangeView = (TextView) convertView.findViewById(R.id.text_change_astro);

			holder.allStar = (StarLevelView) convertView.findViewById(R.id.star_all);
			holder.loveStar = (StarLevelView) convertView.findViewById(R.id.star_love);
			holder.workStar = (StarLevelView) convertView.findViewById(R.id.star_work);
			holder.moneyStar = (StarLevelView) convertView.findViewById(R.id.star_money);

			holder.guirenText = (TextView) convertView.findViewById(R.id.text_guiren);
			holder.colorText = (TextView) convertView.findViewById(R.id.text_color);
			holder.numberText = (TextView) convertView.findViewById(R.id.text_number);
			holder.healthText = (TextView) convertView.findViewById(R.id.text_health);
			holder.commentText = (TextView) convertView.findViewById(R.id.text_comment);

			holder.allLab = (TextView) convertView.findViewById(R.id.text_all_lab);
			holder.loveLab = (TextView) convertView.findViewById(R.id.text_love_lab);
			holder.workLab = (TextView) convertView.findViewById(R.id.text_work_lab);
			holder.moneyLab = (TextView) convertView.findViewById(R.id.text_money_lab);
			holder.guirenLab = (TextView) convertView.findViewById(R.id.text_guiren_lab);
			holder.colorLab = (TextView) convertView.findViewById(R.id.text_color_lab);
			holder.numberLab = (TextView) convertView.findViewById(R.id.text_number_lab);
			holder.healthLab = (TextView) convertView.findViewById(R.id.text_health_lab);
			holder.commentLab = (TextView) convertView.findViewById(R.id.text_comment_lab);

			convertView.setTag(holder);

			holder.astroChangeView.setOnClickListener(onSelectAstroClickListener);
			return convertView;
		}

		/**
		 * Sets no tag, so getView finds no holder and returns this row without binding or theming
		 * it.
		 */
		public View createEmptyView(Context context) {
			return LayoutInflater.from(context).inflate(R.layout.view_channel_item_empty, null, false);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			// Only a new view needs inflating; a recycled convertView already has the layout of
			// this viewType because of the per-type pools.
			if (convertView == null) {
				if (viewType == 0)
					convertView = createNormalView(mContext);
				else if (viewType == 1)
					convertView = createAstroDayView(mContext);
				else
					convertView = createEmptyView(mContext);
			}

			ChannelInfo channelInfo = mItems.get(position);
			if (channelInfo != null) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				if (holder != null) {
					if (viewType == 1) {
						// An index from 0 to 11 selects one of twelve icons; any other value sets
						// nothing, so a recycled row keeps the icon it showed before.
						int currAstro = AstroUtils.getCurrAstro();
						String astroName = AstroUtils.getAstroName(currAstro);
						String astroDateRange = AstroUtils.getAstroDateRange(currAstro);
						if (currAstro == 0)
							holder.astroIconView.setImageResource(R.drawable.icon_astro_shuiping);
						else if (currAstro == 1)
							holder.astroIconView.setImageResource(R.drawable.icon_astro_shuangyu);
						else if (currAstro == 2)
							holder.astroIconView.setImageResource(R.drawable.icon_astro_baiyang);
						else if (currAstro == 3)
							holder.astroIconView.setImageResource(R.drawable.icon_astro_jinniu);
						else if (currAstro == 4)
							holder.astroIconView.setImageResource(R.drawable.icon_astro_shuangzi);
						else if (currAstro == 5)
							holder.astroIconView.setImageResource(R.drawable.icon_astro_juxie);
						else if (currAstro == 6)
							holder.astroIconView.setImageResource(R.drawable.icon_astro_shizi);
						else if (currAstro == 7)
							holder.astroIconView.setImageResource(R.drawable.icon_astro_chunv);
						else if (currAstro == 8)
							holder.astroIconView.setImageResource(R.drawable.icon_astro_tiancheng);
						else if (currAstro == 9)
							holder.astroIconView.setImageResource(R.drawable.icon_astro_tianxie);
						else if (currAstro == 10)
							holder.astroIconView.setImageResource(R.drawable.icon_astro_sheshou);
						else if (currAstro == 11)
							holder.astroIconView.setImageResource(R.drawable.icon_astro_mojie);

						// The title is the name followed by the date range in parentheses.
						holder.nameView.setText(astroName + "(" + astroDateRange + ")");

						holder.allStar.setStarNum(AstroUtils.sAstroDay.getAllFate());
						holder.loveStar.setStarNum(AstroUtils.sAstroDay.getLoveFate());
						holder.workStar.setStarNum(AstroUtils.sAstroDay.getWorkFate());
						holder.moneyStar.setStarNum(AstroUtils.sAstroDay.getMoneyFate());

						int helpAstro = AstroUtils.sAstroDay.getHelpAstro();
						holder.guirenText.setText(AstroUtils.getAstroName(helpAstro));
						holder.colorText.setText(AstroUtils.sAstroDay.getLuckyColor());
						// Prefixing "" turns the number into a String; passing an int to setText
						// would be read as a string resource id instead.
						holder.numberText.setText(""
								+ AstroUtils.sAstroDay.getLuckyNum());
						// The health value is shown with a percent sign appended, e.g. 80 becomes
						// "80%".
						holder.healthText.setText(AstroUtils.sAstroDay.getHealthIndex() + "%");
						holder.commentText.setText(AstroUtils.sAstroDay.getComment());
					} else if (viewType == 0) {
						ImageUtils.display(holder.iconView, channelInfo.getIcon());
						holder.nameView.setText(channelInfo.getName());
						holder.descView.setText(channelInfo.getDesc());
					}

					// Theming runs after the content is bound and for both row types, since a
					// recycled row may still carry colors from the other mode.
					updateViewTheme(holder, viewType);
				}
			}

			return convertView;
		}

		/**
		 * themeMode caches which colors a holder last received: 0 for none yet, -1 for night, 1
		 * for day. Colors are only reapplied when the mode changes, while the star views get the
		 * current mode on every call.
		 */
		private void updateViewTheme(ViewHolder holder, int viewType) {
			if (mNightMode) {
				if (holder.themeMode != -1) {

					// The astro row gets a plain body color, while ordinary rows get a drawable
					// background that changes with the pressed state.
					if (holder.containerView != null) {
						if (viewType == 1)
							holder.containerView.setBackgroundResource(R.color.night_color_body);
						else
							holder.containerView.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_night);
					}
					// Most fields exist only in one of the two row layouts, so each one is
					// null-checked; the fields missing from a holder's layout stay null.
					if (holder.iconView != null)
						holder.iconView.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
					if (holder.nameView != null)
						holder.nameView.setTextColor(ColorUtils.NightContentColor);
					if (holder.descView != null)
						holder.descView.setTextColor(ColorUtils.NightContentColor);

					if (holder.allLab != null)
						holder.allLab.setTextColor(ColorUtils.NightNickNameColor);
					if (holder.loveLab != null)
						holder.loveLab.setTextColor(ColorUtils.NightNickNameColor);
					if (holder.workLab != null)
						holder.workLab.setTextColor(ColorUtils.NightNickNameColor);
					if (holder.moneyLab != null)
						holder.moneyLab.setTextColor(ColorUtils.NightNickNameColor);
					if (holder.guirenLab != null)
						holder.guirenLab.setTextColor(ColorUtils.NightNickNameColor);
					if (holder.colorLab != null)
						holder.colorLab.setTextColor(ColorUtils.NightNickNameColor);
					if (holder.numberLab != null)
						holder.numberLab.setTextColor(ColorUtils.NightNickNameColor);
					if (holder.healthLab != null)
						holder.healthLab.setTextColor(ColorUtils.NightNickNameColor);
					if (holder.commentLab != null)
						holder.commentLab.setTextColor(ColorUtils.NightNickNameColor);

					if (holder.guirenText != null)
						holder.guirenText.setTextColor(ColorUtils.NightContentColor);
					if (holder.colorText != null)
						holder.colorText.setTextColor(ColorUtils.NightContentColor);
					if (holder.numberText != null)
						holder.numberText.setTextColor(ColorUtils.NightContentColor);
					if (holder.healthText != null)
						holder.healthText.setTextColor(ColorUtils.NightContentColor);
					if (holder.commentText != null)
						holder.commentText.setTextColor(ColorUtils.NightContentColor);

					if (holder.topLine != null)
						holder.topLine.setBackgroundColor(ColorUtils.NightEditBorderGray);
					if (holder.bottomLine != null)
						holder.bottomLine.setBackgroundColor(ColorUtils.NightEditBorderGrayDark);
					if (holder.astroIconView != null)
						holder.astroIconView.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);

					// Recorded only after every color is applied, so a second call in the same
					// mode skips all of the above.
					holder.themeMode = -1;
				}
			} else {
				if (holder.themeMode != 1) {

					if (holder.containerView != null) {
						if (viewType == 1)
							holder.containerView.setBackgroundResource(R.color.day_color_body);
						else
							holder.containerView.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background);
					}
					if (holder.iconView != null)
						holder.iconView.clearColorFilter();
					if (holder.nameView != null)
						holder.nameView.setTextColor(ColorUtils.DayContentColor);
					if (holder.descView != null)
						holder.descView.setTextColor(ColorUtils.DayContentColor);

					if (holder.allLab != null)
						holder.allLab.setTextColor(ColorUtils.DayNickNameColor);
					if (holder.loveLab != null)
						holder.loveLab.setTextColor(ColorUtils.DayNickNameColor);
					if (holder.workLab != null)
						holder.workLab.setTextColor(ColorUtils.DayNickNameColor);
					if (holder.moneyLab != null)
						holder.moneyLab.setTextColor(ColorUtils.DayNickNameColor);
					if (holder.guirenLab != null)
						holder.guirenLab.setTextColor(ColorUtils.DayNickNameColor);
					if (holder.colorLab != null)
						holder.colorLab.setTextColor(ColorUtils.DayNickNameColor);
					if (holder.numberLab != null)
						holder.numberLab.setTextColor(ColorUtils.DayNickNameColor);
					if (holder.healthLab != null)
						holder.healthLab.setTextColor(ColorUtils.DayNickNameColor);
					if (holder.commentLab != null)
						holder.commentLab.setTextColor(ColorUtils.DayNickNameColor);

					if (holder.guirenText != null)
						holder.guirenText.setTextColor(ColorUtils.DayContentColor);
					if (holder.colorText != null)
						holder.colorText.setTextColor(ColorUtils.DayContentColor);
					if (holder.numberText != null)
						holder.numberText.setTextColor(ColorUtils.DayContentColor);
					if (holder.healthText != null)
						holder.healthText.setTextColor(ColorUtils.DayContentColor);
					if (holder.commentText != null)
						holder.commentText.setTextColor(ColorUtils.DayContentColor);

					if (holder.topLine != null)
						holder.topLine.setBackgroundColor(ColorUtils.DayEditBorderGray);
					if (holder.bottomLine != null)
						holder.bottomLine.setBackgroundColor(ColorUtils.DayEditBorderGrayDark);
					if (holder.astroIconView != null)
						holder.astroIconView.clearColorFilter();

					holder.themeMode = 1;
				}
			}

			// These calls sit outside the cache check and run on every bind, so star views follow
			// the current mode even when themeMode has not changed.
			if (holder.allStar != null)
				holder.allStar.setNightMode(mNightMode);
			if (holder.loveStar != null)
				holder.loveStar.setNightMode(mNightMode);
			if (holder.workStar != null)
				holder.workStar.setNightMode(mNightMode);
			if (holder.moneyStar != null)
				holder.moneyStar.setNightMode(mNightMode);
		}
	}

	/**
	 * Serves both row layouts: each creator fills only the fields its layout has, and the rest
	 * stay null.
	 */
	static class ViewHolder {
		/**
		 * Starts at 0, which matches neither -1 nor 1, so the first updateViewTheme call always
		 * applies colors in either mode.
		 */
		public int themeMode = 0;
		public TextView nameView;
		public TextView descView;

		public RelativeLayout containerView;

		public View topLine;
		public View bottomLine;

		public ImageView iconView;

		public TextView astroChangeView;
		public StarLevelView allStar;
		public StarLevelView loveStar;
		public StarLevelView workStar;
		public StarLevelView moneyStar;
		public TextView guirenText;
		public TextView colorText;
		public TextView numberText;
		public TextView healthText;
		public TextView commentText;

		public TextView allLab;
		public TextView loveLab;
		public TextView workLab;
		public TextView moneyLab;
		public TextView guirenLab;
		public TextView colorLab;
		public TextView numberLab;
		public TextView healthLab;
		public TextView commentLab;

		public GifImageView astroIconView;
	}
}
