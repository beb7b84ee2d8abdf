/*
 * Shows a paged, pull-to-refresh list of games of one type fetched from the server, and switches
 * among loading, retry, empty and list panels. Every load goes through loadData: it waits for
 * ServerInit.connect, requests page mPageIndex of up to mDefaultLoadCount games, parses the rows
 * into GameInfo objects in mItems, and reports the outcome. The adapter shares the same mItems
 * list, so a successful parse only needs notifyDataSetChanged. Success is handled directly on the
 * UI thread, while failure, empty and end-of-list outcomes are posted as codes 0, 1 and 2 through
 * GameListHandler, which calls the handle*View methods. Night mode is stored both here and in the
 * adapter, which restyles each recycled row as it is bound.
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
import com.sellevan.common.activity.WebActivity;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.GameInfo;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.widgets.HorzViewPager;
import com.sellevan.widgets.ListViewEx;
import com.sellevan.widgets.ToastShow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameListView extends LinearLayout implements HorzViewPager.IChildViewInitializer {

    /**
     * Page size sent as the count parameter, and also the last-page threshold: a page with fewer
     * rows than this marks the list as fully loaded.
     */
    private static int mDefaultLoadCount = 50;

    /**
     * Caches the child views of one inflated row and is stored as the row's tag, so getView can
     * rebind a recycled view without searching for its children again.
     */
    static class ViewHolder {
        public RelativeLayout containerView;
        public ImageView iconView;
        public TextView nameView;
        public TextView descView;
        public View bottomLine;
        // 0 = not themed yet, 1 = day theme applied, -1 = night theme applied
        public int themeMode = 0;
    }

    /**
     * Adapter over a list owned by the caller; GameListView passes its own mItems, so items
     * appended there appear after notifyDataSetChanged. Rows are bound in getView and styled by
     * updateViewTheme.
     */
    static class GameListBaseAdapter extends BaseAdapter {

        protected Context mContext = null;
        protected List<GameInfo> mItems = null;
        protected boolean mNightMode;

        public GameListBaseAdapter(Context context, List<GameInfo> items) {
            mContext = context;
            mItems = items;
        }

        /**
         * Only records the mode; rows already on screen pick it up the next time getView binds
         * them.
         */
        public void setNightMode(boolean mode) {
            mNightMode = mode;
        }

        @Override
        public int getCount() {
            // A null list reads as empty, so the list view shows no rows rather than failing.
            return (mItems != null) ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and a null list both return null instead of throwing.
            if ((mItems != null) && (position >= 0) && (position < mItems.size())) {
                return mItems.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates without a parent; the holder attached as the tag is what getView and
         * updateViewTheme read back.
         */
        public View createDefaultView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_game_item, null, false);
            ViewHolder holder = new ViewHolder();
            holder.containerView = (RelativeLayout) view.findViewById(R.id.relative_game_container);
            holder.iconView = (ImageView) view.findViewById(R.id.image_game_icon);
            holder.nameView = (TextView) view.findViewById(R.id.text_game_name);
            holder.descView = (TextView) view.findViewById(R.id.text_game_desc);
            holder.bottomLine = view.findViewById(R.id.view_bottom_splitline);
            view.setTag(holder);

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a missing convertView is inflated; recycled rows keep their holder and the
            // theme state recorded in it.
            if ( convertView == null) {
                convertView = createDefaultView(mContext);
            }

            GameInfo model = mItems.get(position);

            // A null entry leaves the row as it was, showing whatever a recycled view last held.
            if (model != null) {
                ViewHolder holder = (ViewHolder)convertView.getTag();
                if (holder != null) {
                    ImageUtils.display(holder.iconView, model.getIcon());
                    holder.nameView.setText(model.getName());
                    holder.descView.setText(model.getDesc());

                    // Styled after the text is set; the themeMode check makes this a no-op when
                    // the row already matches the current mode.
                    updateViewTheme(holder);
                }
            }

            return convertView;
        }

        /**
         * Applies day or night colors to a row only when its recorded themeMode differs from the
         * wanted mode, then records the new one. For example, a row styled at night has themeMode
         * -1; after the mode switches to day it gets the day background, loses its icon filter and
         * becomes 1.
         */
        private void updateViewTheme(ViewHolder holder) {
            if (mNightMode) {
                if (holder.themeMode != -1) {
                    holder.containerView.setBackgroundResource(R.drawable.drawable_selector_game_item_background_night);
                    // Multiplying the icon by the night filter color darkens it; the day branch
                    // removes the filter instead of setting another one.
                    holder.iconView.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                    holder.nameView.setTextColor(ColorUtils.NightContentColor);
                    holder.descView.setTextColor(ColorUtils.NightContentColor);
                    holder.bottomLine.setBackgroundColor(ColorUtils.NightEditBorderGrayDark);

                    holder.themeMode = -1;
                }
            } else {
                if (holder.themeMode != 1) {
                    holder.containerView.setBackgroundResource(R.drawable.drawable_selector_game_item_background_day);
                    holder.iconView.clearColorFilter();
                    holder.nameView.setTextColor(ColorUtils.DayContentColor);
                    holder.descView.setTextColor(ColorUtils.DayContentColor);
                    holder.bottomLine.setBackgroundColor(ColorUtils.DayEditBorderGrayDark);

                    holder.themeMode = 1;
                }
            }
        }

    }

    /**
     * Delivers load outcomes to the view: 0 means failure with the hint text in obj, 1 means no
     * data, 2 means show the list. The view is held weakly so a queued message does not keep it
     * reachable; if it has been collected, the message is dropped.
     */
    private static class GameListHandler extends Handler {
        private WeakReference<GameListView> mView;

        public GameListHandler(GameListView view)
        {
            mView = new WeakReference(view);
        }

        private GameListView getView()
        {
            if (mView != null) {
                return mView.get();
            }

            return null;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0:
                {
                    GameListView view = getView();
                    if (view != null) {
                        // A null obj becomes an empty hint, which handleFailedView treats as no
                        // toast.
                        view.handleFailedView((msg.obj != null) ? msg.obj.toString() : "");
                    }
                }
                break;

                case 1:
                {
                    GameListView view = getView();
                    if (view != null) {
                        view.handleEmptyView();
                    }
                }
                break;

                case 2:
                {
                    GameListView view = getView();
                    if (view != null) {
                        view.handleDataView();
                    }
                }
                break;
            }
        }
    }

    protected View mLoadingView;
    protected ProgressBar mProgressBar;
    protected View mReloadView;
    protected TextView mReloadText;
    protected ImageView mReloadImage;

    protected LinearLayout mEmptyView;
    protected ImageView mEmptyImage;
    protected TextView mEmptyHint;

    protected ListViewEx mListView;
    protected GameListBaseAdapter mAdapter;
    protected GameListHandler mHandler;
    protected Context mContext;
    /**
     * Set inside the background thread started by init, just before the first load, and read
     * through isInit.
     */
    private boolean mIsInited = false;
    private boolean mIsShowing = false;
    protected boolean mNightMode;
    protected int mGameType;
    /**
     * 1-based page to request next; refresh, reload and firstLoadData reset it to 1, and each
     * non-empty page advances it.
     */
    protected int mPageIndex = 1;
    protected List<GameInfo> mItems = new ArrayList<>();
    /**
     * Becomes true after the first non-empty page, and nothing in this class clears it; while it
     * is true, a failed load shows only a toast and keeps the current list.
     */
    protected boolean mFirstLoadSucc;

    AdapterView.OnItemClickListener onGameItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            try {
                // The click position counts header rows, so the header count is subtracted: with
                // one header, tapping position 1 opens mItems entry 0. A position that maps
                // outside mItems throws and is ignored by the catch below.
                GameInfo model = mItems.get(i - mListView.getHeaderViewsCount());
                if (model != null) {
                    String url = model.getUrl();

                    // Games without a URL are not opened; otherwise the URL opens full screen
                    // along with the quit hint string.
                    if (!TextUtils.isEmpty(url)) {
                        WebActivity.openFullScreen(url,
                                getResources().getString(R.string.hint_game_quit),
                                false, false);
                    }
                }
            } catch (Exception e) {
            }
        }
    };


    public GameListView(Context context) {
        this(context, null);
    }

    public GameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this layout makes the inflated children its own, so the findViewById calls
        // below can resolve them.
        LayoutInflater.from(context).inflate(R.layout.view_game_list, this, true);

        mContext = context;
        // Created in the constructor, so handler messages run on the looper of the thread that
        // constructs the view.
        mHandler = new GameListHandler(this);

        mLoadingView = findViewById(R.id.load_waiting_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_load);

        mReloadView = findViewById(R.id.reload_hotspot_view);
        mReloadView.setOnClickListener(onReloadListener);
        mReloadImage = (ImageView) findViewById(R.id.image_load_hint);
        mReloadText = (TextView) findViewById(R.id.text_load_hint);

        // The adapter receives the same mItems list instance, which is why loadData edits mItems
        // and then only notifies the adapter.
        mAdapter = new GameListBaseAdapter(mContext, mItems);
        mListView = (ListViewEx) findViewById(R.id.list_game_view);
        mListView.setAdapter(mAdapter);

        mListView.setOnExtendListener(new ListViewEx.OnExtendListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and reopens paging, so load-more works again
                // after an earlier last page.
                mPageIndex = 1;
                mListView.setLoadEnd(false);
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Loading more keeps the current mPageIndex, which already points past the last
                // page received.
                loadData();
            }
        });

        mListView.setOnItemClickListener(onGameItemClickListener);

        mEmptyView = (LinearLayout) findViewById(R.id.linear_empty);
        mEmptyImage = (ImageView) findViewById(R.id.image_empty);
        mEmptyHint = (TextView) findViewById(R.id.text_empty_hint);
    }


    @Override
    public void init() {

        // Loading starts on a new thread; results come back through UIThread.run and mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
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
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The same color is also applied to the list so its background matches this container.
        mListView.setBackgroundColor(color);
    }

    @Override
    public void setShowing(boolean isShowing) {
        mIsShowing = isShowing;
    }

    public void setNightMode(boolean isNightMode, boolean notify)
    {
        // Nothing changes when the mode is already set, so repeated calls leave the views
        // untouched.
        if (mNightMode != isNightMode) {
            mNightMode = isNightMode;

            // The list view and the adapter are told separately; adapter rows restyle themselves
            // as they are bound.
            mListView.setNightMode(mNightMode);
            mAdapter.setNightMode(mNightMode);

            if (mNightMode) {
                ImageUtils.display(mReloadImage, "drawable://" + R.drawable.icon_reload_night);
                mReloadText.setTextColor(ColorUtils.NightLoadTextColor);
                // The shared loading drawable is bounded to a 50dp square inset by one pixel on
                // every side; if dp2px returns 100, the bounds run from 1,1 to 99,99.
                ColorUtils.NightLoadDrawable.setBounds(1, 1, DisplayUtils.dp2px(mContext, 50)-1, DisplayUtils.dp2px(mContext, 50)-1);
                mProgressBar.setIndeterminateDrawable(ColorUtils.NightLoadDrawable);

                mEmptyImage.setImageResource(R.drawable.icon_game_night);
                mEmptyHint.setTextColor(ColorUtils.NightHintTextColor);
            } else {
                ImageUtils.display(mReloadImage, "drawable://" + R.drawable.icon_reload_day);
                mReloadText.setTextColor(ColorUtils.DayLoadTextColor);
                ColorUtils.DayLoadDrawable.setBounds(1, 1, DisplayUtils.dp2px(mContext, 50)-1, DisplayUtils.dp2px(mContext, 50)-1);
                mProgressBar.setIndeterminateDrawable(ColorUtils.DayLoadDrawable);

                mEmptyImage.setImageResource(R.drawable.icon_game_day);
                mEmptyHint.setTextColor(ColorUtils.DayHintTextColor);
            }
        }
    }

    public void setGameType(int type)
    {
        mGameType = type;
    }

    protected void firstLoadData() {
        // Unlike reload, this does not show the loading panel first.
        mPageIndex = 1;
        mListView.setLoadEnd(false);
        loadData();
    }

    public void reload()
    {
        // Shows the spinner in place of the retry, empty or list panel, then reloads from page 1.
        showLoadingView();

        mPageIndex = 1;
        mListView.setLoadEnd(false);
        loadData();
    }

    /**
     * Loads page mPageIndex for mGameType once the server connection is set up. On success the
     * rows replace mItems on page 1 or are appended on later pages; for example, 50 rows on page 1
     * move mPageIndex to 2 and leave paging open, while 30 rows also set load end. Every failure
     * path posts code 0 with a hint string.
     */
    private void loadData() {
        ServerInit.connect(new IgoServerInitCallback(false) {

            @Override
            public void onSucceed() {
                Map< String, String > params = new HashMap< String, String >();
                // All parameters are sent as strings: the game type, the page size and the 1-based
                // page index.
                params.put("type", "" + mGameType);
                params.put("count", "" + mDefaultLoadCount);
                params.put("pageIndex", "" + mPageIndex);

                HttpUtils.getJSONObject(IgoApp.getContext(), AppUrls.getGameListUrl(), params,
                        new IgoHttpJSONObjectCallback(R.string.hint_load_more_failed, false) {

                            @Override
                            public void onSucceeded(final JSONObject json) {
                                // Parsing and list changes run on the UI thread, because the
                                // adapter reads mItems there.
                                UIThread.run(new Runnable() {
                                    @Override
                                    public void run() {
                                try {
                                    JSONObject data = json.getJSONObject("data");

                                    if (data != null) {
                                        JSONArray rows = data.getJSONArray("rows");
                                        if (rows != null) {
                                            if (rows.size() > 0) {
                                                // Only the first page clears the list, and only once
                                                // a non-empty response has arrived, so old items
                                                // stay visible until their replacements are ready.
                                                if (mPageIndex == 1) {
                                                    mItems.clear();
                                                }

                                                for (int i = 0; i < rows.size(); i++) {

                                                    GameInfo model = new GameInfo();
                                                    JSONObject row = rows.getJSONObject(i);
                                                    // Each row keeps its fields in a cells object keyed
                                                    // by column name, and each cell has its own value
                                                    // entry; a missing cell throws and ends in the error
                                                    // branch below.
                                                    JSONObject cells = row.getJSONObject("cells");

                                                    model.setId(cells.getJSONObject("Id").getLongValue("value"));
                                                    model.setName(cells.getJSONObject("Name").getString("value"));
                                                    model.setIcon(cells.getJSONObject("Icon").getString("value"));
                                                    model.setType(cells.getJSONObject("Type").getIntValue("value"));
                                                    model.setUrl(cells.getJSONObject("Url").getString("value"));
                                                    model.setDesc(cells.getJSONObject("Description").getString("value"));
                                                    model.setOnlineTime(cells.getJSONObject("OnlineTime").getString("value"));

                                                    mItems.add(model);
                                                }

                                                // Advanced only after a non-empty page, so a failed
                                                // or empty request retries the same page.
                                                mPageIndex++;

                                                if (rows.size() < mDefaultLoadCount) {
                                                    mListView.setLoadEnd(true);
                                                }

                                                // Success calls handleDataView directly because this
                                                // code already runs on the UI thread; the other
                                                // outcomes go through mHandler.
                                                mFirstLoadSucc = true;
                                                handleDataView();
                                            } else if (mPageIndex > 1) {
                                                mListView.setLoadEnd(true);
                                                mHandler.sendEmptyMessage(2);
                                            } else {
                                                mHandler.sendEmptyMessage(1);
                                            }
                                        } else {
                                            mHandler.sendEmptyMessage(1);
                                        }
                                    } else {
                                        mHandler.sendEmptyMessage(1);
                                    }
                                } catch (Exception ex) {
                                    // Any parsing exception reports the error hint rather than the
                                    // failed-load hint.
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = 0;
                                    msg.obj = getResources().getString(R.string.hint_load_more_error);
                                    mHandler.sendMessage(msg);
                                }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMsg) {
                                // The superclass callback runs first, then the view is told of the
                                // failure with the failed-load hint.
                                super.onFailed(errorCode, errorMsg);

                                Message msg = mHandler.obtainMessage();
                                msg.what = 0;
                                msg.obj = getResources().getString(R.string.hint_load_more_failed);
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onNetworkDisconnected(NetUtils.NetState state) {
                                super.onNetworkDisconnected(state);

                                Message msg = mHandler.obtainMessage();
                                msg.what = 0;
                                msg.obj = getResources().getString(R.string.hint_load_more_failed);
                                mHandler.sendMessage(msg);
                            }
                        });
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                super.onFailed(errorCode, errorMsg);

                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.obj = getResources().getString(R.string.hint_load_more_failed);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState state) {
                // A lost network before the server connection gets its own hint, unlike the
                // request-level disconnect, which uses the failed-load hint.
                super.onNetworkDisconnected(state);

                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.obj = getResources().getString(R.string.hint_network_unconnect);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Clicking the retry panel restarts loading from page 1 with the spinner shown.
     */
    View.OnClickListener onReloadListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            reload();
        }
    };

    /**
     * Each of the four show methods makes one of the list, loading, retry and empty panels visible
     * and hides the other three.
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

    public void handleFailedView(String errorHint)
    {
        // resetViewState is called on every outcome, here and in handleEmptyView and
        // handleDataView.
        mListView.resetViewState();

        if (!TextUtils.isEmpty(errorHint)) {
            ToastShow.centerShort(mContext, errorHint);
        }

        // Once a page has loaded, the list stays visible and only the toast reports the failure;
        // before that, the retry panel replaces it.
        if (!mFirstLoadSucc) {
            showRetryView();
        }
    }

    public void handleEmptyView()
    {
        mListView.resetViewState();
        showEmptyView();
    }

    /**
     * Shows the list, then notifies the adapter so its rows rebuild from mItems.
     */
    public void handleDataView() {
        showDataView();
        mListView.resetViewState();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
