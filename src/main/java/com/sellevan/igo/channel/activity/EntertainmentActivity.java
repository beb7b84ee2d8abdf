/*
 * Shows a paged entertainment news list with ad rows mixed in, and opens a tapped item either as a
 * wrapped web page or as an image gallery. loadData runs ServerInit.connect first, then requests
 * one page keyed by the id of the last row held. The rows land in mItems, which is the same list
 * instance the adapter renders. Failure, empty and redraw outcomes reach the main thread through
 * EntListHandler, while success is parsed inside a UIThread.run block; both paths end in one of
 * four mutually exclusive screen states. Ads are inserted only after a first page, at fixed slots,
 * and reading time is summed across resume and pause and reported in onDestroy.
 */
package com.sellevan.igo.channel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.activity.CommentActivity;
import com.sellevan.igo.entity.EntertainmentInfo;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.umeng.statis.UMengStatis;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.QQADUtils;
import com.sellevan.igo.utils.TextReplacer;
import com.sellevan.imagepreview.activity.ImagePreviewActivity;
import com.sellevan.imagepreview.entity.ImageItem;
import com.sellevan.widgets.ListViewEx;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntertainmentActivity extends BaseActivity implements ImagePreviewActivity.OnCommentClickListener {

    /**
     * Delivers list outcomes to the thread that built it, which is the main thread since it is
     * created in onCreate. Message code 0 shows a failure using the text in obj, 1 shows the empty
     * state and 2 redraws the list.
     */
    private static class EntListHandler extends Handler {
        /**
         * Held weakly so a message still queued after the activity closes does not keep it in
         * memory; a cleared reference or a finishing activity turns each message into a no-op.
         */
        private WeakReference<EntertainmentActivity> mActivity;

        public EntListHandler(EntertainmentActivity activity) {
            mActivity = new WeakReference<EntertainmentActivity>(activity);
        }

        private EntertainmentActivity getActivity() {
            if (mActivity != null) {
                return mActivity.get();
            }
            return null;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    EntertainmentActivity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // A failure message sent without obj becomes an empty string, which
                        // handleFailedView treats as no toast.
                        String failedText = msg.obj != null ? msg.obj.toString() : "";
                        activity.handleFailedView(failedText);
                    }
                    break;
                case 1:
                    activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.handleEmptyView();
                    }
                    break;
                case 2:
                    activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.handleDataView();
                    }
                    break;
            }
        }
    }

    /**
     * Page size sent as the count parameter; a page returning fewer rows than this marks the list
     * as fully loaded.
     */
    private static int mDefaultLoadCount = 50;
    /**
     * Paging cursor: 0 means the next response is a first page that replaces mItems; otherwise it
     * holds the id of the last row appended and is sent as maxId.
     */
    protected long mLastId = 0;
    protected TextView mEmptyHint;
    protected LinearLayout mEmptyView;
    protected ProgressBar mProgressBar;
    protected ImageView mReloadImage;
    protected TextView mReloadText;
    protected View mReloadView;
    protected View mLoadingView;
    protected ListViewEx mListView;
    protected EntAdapter mAdapter;
    /**
     * Shared by reference with EntAdapter, so any change here shows on the next
     * notifyDataSetChanged. Ad placeholder rows of type 999 live in this same list.
     */
    protected List<EntertainmentInfo> mItems = new ArrayList<EntertainmentInfo>();
    protected Map<Integer, View> mAdViews;
    /**
     * Row indices that receive ads, 7 apart. The adapter finds the ad for a row by looking up its
     * position in this array, so insertion and lookup must use the same array.
     */
    protected int[] mAdPositionList = new int[]{3, 10, 17, 24, 31, 38, 45};
    /**
     * Set once any page with rows has loaded; after that, failures only toast and keep the
     * existing list instead of switching to the retry view.
     */
    protected boolean mFirstLoadSucc;

    private EntListHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_entertainment);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);
        setTitle(R.string.title_entertainment);
        bindBackEvent();
        // Registered so taps on the comment control inside the image preview reach commentClick;
        // onDestroy removes it again.
        ImagePreviewActivity.addCommentClickListener(this);

        mAdViews = new HashMap<Integer, View>();
        mHandler = new EntListHandler(this);
        // The adapter takes the same list and slot array as the activity, so it must be built
        // after those fields exist and before the list view is bound to it.
        mAdapter = new EntAdapter(this, mItems, mAdPositionList, mAdViews);
        mLoadingView = findViewById(R.id.load_waiting_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_load);
        mReloadView = findViewById(R.id.reload_hotspot_view);
        mReloadView.setOnClickListener(onReloadListener);
        mReloadImage = (ImageView) findViewById(R.id.image_load_hint);
        mReloadText = (TextView) findViewById(R.id.text_load_hint);
        mListView = (ListViewEx) findViewById(R.id.list_ent_view);
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh resets the cursor and end flag as reload does, but keeps the list on
        // screen instead of switching to the loading view. Load-more keeps the cursor, so the next
        // page is appended.
        mListView.setOnExtendListener(new ListViewEx.OnExtendListener() {

            @Override
            public void onRefresh() {
                mLastId = 0;
                mListView.setLoadEnd(false);
                loadData();
            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        mListView.setOnItemClickListener(onEntItemClickListener);
        mEmptyView = (LinearLayout) findViewById(R.id.linear_empty);
        mEmptyHint = (TextView) findViewById(R.id.text_empty_hint);

        updateThemeStyle();
        // The theme runs first so the loading view that reload shows already carries the themed
        // progress drawable.
        reload(true);
    }

    /**
     * Picks day or night colors for the list background, retry icon, hint text and spinner, and
     * passes the mode to the list and adapter. The adapter reads the mode only when it binds rows.
     */
    private void updateThemeStyle() {
        mListView.setNightMode(isNightMode());
        mAdapter.setNightMode(isNightMode());
        if (isNightMode()) {
            mListView.setBackgroundColor(ColorUtils.NightBackColor);
            ImageUtils.display(mReloadImage, "drawable://" + R.drawable.icon_reload_night);
            mReloadText.setTextColor(ColorUtils.NightLoadTextColor);
            // Bounds are a 50 dp square inset by one pixel on each side; at density 3 that is 150
            // px, giving (1, 1, 149, 149). The drawable is a static in ColorUtils, so these bounds
            // apply to every user of it.
            ColorUtils.NightLoadDrawable.setBounds(1, 1, DisplayUtils.dp2px(this, 50) - 1, DisplayUtils.dp2px(this, 50) - 1);
            mProgressBar.setIndeterminateDrawable(ColorUtils.NightLoadDrawable);
        } else {
            mListView.setBackgroundColor(ColorUtils.DayBackColor);
            ImageUtils.display(mReloadImage, "drawable://" + R.drawable.icon_reload_day);
            mReloadText.setTextColor(ColorUtils.DayLoadTextColor);
            ColorUtils.DayLoadDrawable.setBounds(1, 1, DisplayUtils.dp2px(this, 50) - 1, DisplayUtils.dp2px(this, 50) - 1);
            mProgressBar.setIndeterminateDrawable(ColorUtils.DayLoadDrawable);
        }
    }

    AdapterView.OnItemClickListener onEntItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // List positions count header rows, so the header count is subtracted to index
                // mItems; with one header, tap position 4 reads mItems[3].
                EntertainmentInfo item = mItems.get(position - mListView.getHeaderViewsCount());
                if (item != null) {
                    // Type 0 rows load their URL as an article page, and type 1 rows fetch a
                    // gallery by DetailId.
                    if (item.getType() == 0) {
                        openWebPage(item.getUrl(), item.getTitle(), item.getCommentNum(), item.getId());
                    } else if (item.getType() == 1) {
                        openPictureLibs(item.getDetailId(), item.getTitle(), item.getCommentNum(), item.getId());
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Shows the blocking loader and requests the gallery rows for mainId. It turns each row's
     * Image and Description cells into an ImageItem, then starts ImagePreviewActivity with the
     * title, images and this item's comment count and id.
     */
    private void openPictureLibs(String mainId, final String title, final int commentNum, final long id) {
        showTransLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mainid", mainId);
        HttpUtils.getJSONObject(this, AppUrls.getEntDetailUrl(), params, new IgoHttpJSONObjectCallback(R.string.hint_open_failed, true) {
            @Override
            public void onSucceeded(JSONObject json) {
                try {
                    // The list stays empty when data or rows is missing, so the preview can open
                    // with no images. A row without the expected cells throws and takes the catch
                    // path instead.
                    final List<ImageItem> payload = new ArrayList<ImageItem>();
                    JSONObject data = json.getJSONObject("data");
                    if (data != null) {
                        JSONArray rows = data.getJSONArray("rows");
                        if (rows != null && rows.size() > 0) {
                            for (int i = 0; i < rows.size(); i++) {
                                JSONObject cells = rows.getJSONObject(i).getJSONObject("cells");
                                String image = cells.getJSONObject("Image").getString("value");
                                String desc = cells.getJSONObject("Description").getString("value");
                                payload.add(new ImageItem(image, desc));
                            }
                        }
                    }
                    // The callback thread is not assumed to be the main thread, so the activity is
                    // started from UIThread.run, and only while it is still present and not
                    // finishing.
                    UIThread.run(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = EntertainmentActivity.this.getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                Intent intent = new Intent(activity, ImagePreviewActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("show_desc", true);
                                intent.putExtra("show_dot", true);
                                // The list is an ArrayList, which is serializable; that lets it
                                // travel in the Intent extras.
                                intent.putExtra("images", (Serializable) payload);
                                intent.putExtra("showComment", true);
                                intent.putExtra("commentNum", commentNum);
                                intent.putExtra("commentOwnerId", id);
                                intent.putExtra("commentOwnerType", 1);
                                activity.startActivity(intent);
                            }
                        }
                    });
                } catch (Exception ex) {
                    UIThread.run(new Runnable() {
                        @Override
                        public void run() {
                            toastCenter(R.string.hint_open_failed);
                        }
                    });
                } finally {
                    // Runs after either branch has queued its UI work, so the loader closes even
                    // when parsing throws.
                    closeTransLoading();
                }
            }
        });
    }

    /**
     * Downloads the item's URL as text, wraps it in a full HTML document with a fixed head and the
     * escaped title, and opens the result in WebActivity. Each of the three outcomes closes the
     * loader on the UI thread.
     */
    private void openWebPage(final String url, final String title, final int commentNum, final long id) {
        showTransLoading();
        HttpUtils.getText(this, url, null, new HttpUtils.HttpTextCallback() {
            @Override
            public void onSucceeded(String text) {
                // The title passes through String.valueOf before escaping, so a null title becomes
                // the text null instead of throwing. The downloaded text goes after the head
                // unescaped, so it supplies the page body as markup.
                final String html = "<html style=\"font-size: 48px; margin: 0px; padding: 0px;\"><head><meta charset=\"utf-8\"/><title>" + TextUtils.htmlEncode(String.valueOf(title)) + "</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\"/><meta name=\"apple-mobile-web-app-capable\" content=\"yes\"/><meta name=\"format-detection\" content=\"telephone=no\"/><meta name=\"referrer\" content=\"always\"/><link rel=\"stylesheet\" type=\"text/css\" href=\"http://mjs.sinaimg.cn/wap/online/cms/article/V4/online/article_normalv4.css\"/><style type=\"text/css\">.igo_body {background-color: white; padding: 8px 0 0 0;}</style></head>" + text + "</html>";
                UIThread.run(new Runnable() {
                    @Override
                    public void run() {
                        closeTransLoading();
                        WebActivity.open(html, true, true, "", true, "", true, commentNum, id, 1, false);
                    }
                });
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // Falls back to the generic open-failed string when the server gives no message,
                // for example an empty errorMessage.
                final String msg = TextUtils.isEmpty(errorMessage) ? getString(R.string.hint_open_failed) : errorMessage;
                UIThread.run(new Runnable() {
                    @Override
                    public void run() {
                        closeTransLoading();
                        toastCenter(msg);
                    }
                });
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState state) {
                UIThread.run(new Runnable() {
                    @Override
                    public void run() {
                        closeTransLoading();
                        toastCenter(R.string.hint_network_unconnect);
                    }
                });
            }
        });
    }

    /**
     * Tap target on the retry view; it reloads behind the full-screen loading view.
     */
    View.OnClickListener onReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reload(true);
        }
    };

    /**
     * Starts over from the first page. Clearing the cursor makes the response replace mItems and
     * insert ads again, and clearing the end flag lets load-more run again. Passing false skips
     * the loading screen.
     */
    private void reload(boolean showLoadingView) {
        if (showLoadingView) {
            showLoadingView();
        }
        mLastId = 0;
        mListView.setLoadEnd(false);
        loadData();
    }

    /**
     * Each of these four show methods makes exactly one of the list, empty, retry and loading
     * views visible and hides the other three.
     */
    public void showDataView() {
        mLoadingView.setVisibility(View.GONE);
        mReloadView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    public void showEmptyView() {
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
     * Puts an ad placeholder at the slot mAdPositionList[index] when the list already reaches past
     * it. If a row already at that slot is an ad (type above 900), it is replaced rather than
     * pushed down, so reloading never stacks two ads at one slot. Each later slot is 7 rows after
     * the one before, and entries are placed in index order, so each insert shifts the rows that
     * later slots will see.
     */
    private synchronized void setAdView(EntertainmentInfo info, View adView, int index) {
        // Worked case, first page of 10 rows: slot 3 fits and the size becomes 11, slot 10 fits
        // and the size becomes 12, slot 17 does not fit, so only two ads are placed.
        int position = mAdPositionList[index];
        if (mItems.size() > position) {
            EntertainmentInfo existing = mItems.get(position);
            if (existing != null && existing.getType() > 900) {
                mItems.remove(mAdPositionList[index]);
            }
            mItems.add(mAdPositionList[index], info);
        }
    }

    /**
     * Request chain: ServerInit.connect, then the list request with count and maxId, then parsing
     * on the UI thread. Every failure along the way becomes message 0 with a hint string, and an
     * empty first page becomes message 1.
     */
    private void loadData() {
        ServerInit.connect(new IgoServerInitCallback(false) {
            @Override
            public void onSucceed() {
                Map<String, String> params = new HashMap<String, String>();
                // The numbers are turned into strings for the request parameters; the first
                // request sends maxId 0.
                params.put("count", "" + mDefaultLoadCount);
                params.put("maxId", mLastId + "");
                HttpUtils.getJSONObject(IgoApp.getContext(), AppUrls.getEntListUrl(), params, new IgoHttpJSONObjectCallback(R.string.hint_load_more_failed, false) {

                    @Override
                    public void onSucceeded(final JSONObject json) {
                        // Parsing runs on the UI thread because it changes mItems, which the
                        // adapter reads during layout.
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                        try {
                            JSONObject data = json.getJSONObject("data");
                            if (data != null) {
                                JSONArray rows = data.getJSONArray("rows");
                                if (rows != null) {
                                    if (rows.size() > 0) {
                                        boolean refresh = false;
                                        // Only a first page clears old rows, and only once the
                                        // response is known to hold rows, so an empty or failed
                                        // refresh leaves the previous rows in mItems.
                                        if (mLastId == 0) {
                                            mItems.clear();
                                            refresh = true;
                                        }
                                        for (int i = 0; i < rows.size(); i++) {
                                            // Each row's fields sit under cells, then a named
                                            // object, then value. A missing cell throws, and the
                                            // page is reported through the catch as a load error.
                                            JSONObject cells = rows.getJSONObject(i).getJSONObject("cells");
                                            EntertainmentInfo item = new EntertainmentInfo();
                                            item.setId(cells.getJSONObject("Id").getLongValue("value"));
                                            item.setTitle(cells.getJSONObject("Title").getString("value"));
                                            item.setImages(cells.getJSONObject("Images").getString("value"));
                                            item.setType(cells.getJSONObject("Type").getIntValue("value"));
                                            item.setKind(cells.getJSONObject("Kind").getIntValue("value"));
                                            item.setSource(cells.getJSONObject("Source").getString("value"));
                                            item.setUrl(cells.getJSONObject("Url").getString("value"));
                                            item.setDetailId(cells.getJSONObject("DetailId").getString("value"));
                                            item.setCreateTime(cells.getJSONObject("CreateTime").getString("value"));
                                            item.setCommentNum(cells.getJSONObject("CommentNum").getIntValue("value"));
                                            mItems.add(item);
                                            // The cursor follows the last row appended, so the
                                            // next request sends this page's final id as maxId.
                                            mLastId = item.getId();
                                        }
                                        // A short page ends paging: 50 rows leaves load-more on,
                                        // while 32 rows turns it off.
                                        if (rows.size() < mDefaultLoadCount) {
                                            mListView.setLoadEnd(true);
                                        }
                                        // Ads go in only after a full refresh, at slots counted in
                                        // the fresh list; later pages are appended below and get
                                        // no ads of their own.
                                        if (refresh) {
                                            insertAdViews();
                                        }
                                        // Called directly rather than through mHandler because
                                        // this block already runs on the UI thread.
                                        mFirstLoadSucc = true;
                                        handleDataView();
                                    } else if (mLastId != 0) {
                                        // An empty later page ends the list and keeps the
                                        // pages already displayed.
                                        mListView.setLoadEnd(true);
                                        mHandler.sendEmptyMessage(2);
                                    } else {
                                        // This branch, the missing-rows branch and the
                                        // missing-data branch all show the empty view through
                                        // message 1.
                                        mHandler.sendEmptyMessage(1);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(1);
                                }
                            } else {
                                mHandler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {
                            // obtainMessage takes a pooled Message already aimed at mHandler, so
                            // sendMessage delivers it to handleMessage.
                            Message failedMsg = mHandler.obtainMessage();
                            failedMsg.what = 0;
                            failedMsg.obj = getResources().getString(R.string.hint_load_more_error);
                            mHandler.sendMessage(failedMsg);
                        }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        // The superclass handler runs first; the message then resets the list,
                        // toasts the load-failed hint and may show the retry view.
                        super.onFailed(errorCode, errorMessage);
                        Message failedMsg = mHandler.obtainMessage();
                        failedMsg.what = 0;
                        failedMsg.obj = getResources().getString(R.string.hint_load_more_failed);
                        mHandler.sendMessage(failedMsg);
                    }

                    @Override
                    public void onNetworkDisconnected(NetUtils.NetState state) {
                        super.onNetworkDisconnected(state);
                        Message failedMsg = mHandler.obtainMessage();
                        failedMsg.what = 0;
                        failedMsg.obj = getResources().getString(R.string.hint_load_more_failed);
                        mHandler.sendMessage(failedMsg);
                    }
                });
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                super.onFailed(errorCode, errorMessage);
                Message failedMsg = mHandler.obtainMessage();
                failedMsg.what = 0;
                failedMsg.obj = getResources().getString(R.string.hint_load_more_failed);
                mHandler.sendMessage(failedMsg);
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState state) {
                super.onNetworkDisconnected(state);
                Message failedMsg = mHandler.obtainMessage();
                failedMsg.what = 0;
                // A disconnect before the list request uses the network hint, while the other
                // failure paths use the load-failed hint.
                failedMsg.obj = getResources().getString(R.string.hint_network_unconnect);
                mHandler.sendMessage(failedMsg);
            }
        });
    }

    /**
     * Builds one type-999 placeholder for each non-null ad view from QQADUtils and passes the ad's
     * index as the slot index. Ad i goes to mAdPositionList[i], and a null ad leaves its slot
     * without an ad.
     */
    private void insertAdViews() {
        List<NativeExpressADView> ads = QQADUtils.getEntAdViews();
        if (ads != null) {
            for (int i = 0; i < ads.size(); i++) {
                NativeExpressADView view = ads.get(i);
                if (view != null) {
                    EntertainmentInfo adInfo = new EntertainmentInfo();
                    adInfo.setType(999);
                    setAdView(adInfo, view, i);
                }
            }
        }
    }

    /**
     * Handles message 0: it resets the list's refresh and load-more state, toasts a non-empty
     * message, and shows the retry view only while nothing has ever loaded.
     */
    public void handleFailedView(String msg) {
        mListView.resetViewState();
        if (!TextUtils.isEmpty(msg)) {
            toastCenter(msg);
        }
        if (!mFirstLoadSucc) {
            showRetryView();
        }
    }

    /**
     * Hides the list even when earlier rows are still in mItems.
     */
    public void handleEmptyView() {
        mListView.resetViewState();
        showEmptyView();
    }

    /**
     * Shows the list and redraws it from mItems. It runs directly after a page parses, and through
     * message 2 when an empty later page ends paging.
     */
    public void handleDataView() {
        mListView.resetViewState();
        showDataView();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cached child views of one row layout, stored as the row's tag so that recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        /**
         * Stays 0 until night-mode color filters are applied to this row view, then becomes -1, so
         * the filters are set once per view instead of on every bind.
         */
        int themeMode = 0;
        RelativeLayout container;
        TextView titleText;
        ImageView thumbnailImage;
        ImageView thumbnailImage2;
        ImageView thumbnailImage3;
        TextView kindText;
        ImageView commentImage;
        TextView commentText;
        TextView timeText;
        View topLine;
        View bottomLine;
    }

    /**
     * Renders mItems with three row kinds: type 0 rows in the one-image layout, type 1 rows in the
     * three-image layout, and type 999 rows as ad views at the slot positions.
     */
    static class EntAdapter extends BaseAdapter {
        protected Context mContext = null;
        protected List<EntertainmentInfo> mItems = null;
        protected int[] mAdPositionList;
        protected Map<Integer, View> mAdViews;
        protected boolean mNightMode;

        public EntAdapter(Context context, List<EntertainmentInfo> items, int[] adPositionList, Map<Integer, View> adViews) {
            mContext = context;
            mItems = items;
            mAdPositionList = adPositionList;
            mAdViews = adViews;
        }

        public void setNightMode(boolean isNight) {
            mNightMode = isNight;
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * Maps row type 0 to view type 0, type 1 to 1 and type 999 to 2; any other type or an
         * out-of-range position gives -1, which getView renders with the empty layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                int type = mItems.get(position).getType();
                if (type == 0) {
                    return 0;
                } else if (type == 1) {
                    return 1;
                } else if (type == 999) {
                    return 2;
                }
            }
            return -1;
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private View createEmptyView() {
            return LayoutInflater.from(mContext).inflate(R.layout.view_ent_item_empty, null, false);
        }

        private View createOneImageView() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.view_ent_item_one_image, null, false);
            ViewHolder holder = new ViewHolder();
            holder.titleText = (TextView) view.findViewById(R.id.text_desc);
            holder.thumbnailImage = (ImageView) view.findViewById(R.id.image_thumbnail);
            holder.kindText = (TextView) view.findViewById(R.id.text_kind);
            holder.commentImage = (ImageView) view.findViewById(R.id.img_comment);
            holder.commentText = (TextView) view.findViewById(R.id.text_comment_num);
            holder.timeText = (TextView) view.findViewById(R.id.text_time);
            holder.topLine = view.findViewById(R.id.view_top_splitline);
            holder.bottomLine = view.findViewById(R.id.view_bottom_splitline);
            view.setTag(holder);

            // The thumbnail is a quarter of the screen width at a 4:3 ratio; on a 1080 px wide
            // screen that is 270 by 202, with 202.5 truncated.
            int screenWidth = DisplayUtils.getScreenWidthPx(mContext);
            int imgWidth = screenWidth / 4;
            int imgHeight = (int) (imgWidth * 0.75f);
            ViewGroup.LayoutParams lp = holder.thumbnailImage.getLayoutParams();
            lp.width = imgWidth;
            lp.height = imgHeight;
            holder.thumbnailImage.setLayoutParams(lp);
            return view;
        }

        private View createThreeImagesView() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.view_ent_item_three_images, null, false);
            ViewHolder holder = new ViewHolder();
            holder.titleText = (TextView) view.findViewById(R.id.text_desc);
            holder.thumbnailImage = (ImageView) view.findViewById(R.id.image_thumbnail);
            holder.thumbnailImage2 = (ImageView) view.findViewById(R.id.image_thumbnail2);
            holder.thumbnailImage3 = (ImageView) view.findViewById(R.id.image_thumbnail3);
            holder.kindText = (TextView) view.findViewById(R.id.text_kind);
            holder.commentImage = (ImageView) view.findViewById(R.id.img_comment);
            holder.commentText = (TextView) view.findViewById(R.id.text_comment_num);
            holder.timeText = (TextView) view.findViewById(R.id.text_time);
            holder.topLine = view.findViewById(R.id.view_top_splitline);
            holder.bottomLine = view.findViewById(R.id.view_bottom_splitline);
            view.setTag(holder);

            // 26 dp of horizontal space is reserved before splitting the rest three ways, and only
            // heights are set, so the layout decides widths. At density 3 on 1080 px: 1080 - 78 =
            // 1002, width 334, height 250.
            int availableWidth = DisplayUtils.getScreenWidthPx(mContext) - DisplayUtils.dp2px(mContext, 26);
            int imgWidth = availableWidth / 3;
            int imgHeight = (int) (imgWidth * 0.75f);
            ViewGroup.LayoutParams lp = holder.thumbnailImage.getLayoutParams();
            lp.height = imgHeight;
            holder.thumbnailImage.setLayoutParams(lp);

            lp = holder.thumbnailImage2.getLayoutParams();
            lp.height = imgHeight;
            holder.thumbnailImage2.setLayoutParams(lp);

            lp = holder.thumbnailImage3.getLayoutParams();
            lp.height = imgHeight;
            holder.thumbnailImage3.setLayoutParams(lp);
            return view;
        }

        /**
         * True when the position is one of the ad slots; it decides whether a row's top separator
         * shows right below an ad.
         */
        private boolean isAdPosition(int position) {
            for (int i = 0; i < mAdPositionList.length; i++) {
                if (mAdPositionList[i] == position) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Finds the slot index for this position and asks QQADUtils for that ad, with the index
         * left at -1 when the position is no slot. When no ad view comes back, an empty row layout
         * is inflated instead.
         */
        private View getAdView(int position) {
            int index = -1;
            for (int i = 0; i < mAdPositionList.length; i++) {
                if (mAdPositionList[i] == position) {
                    index = i;
                    break;
                }
            }
            View adView = QQADUtils.getEntAdView(index);
            if (adView == null) {
                adView = createEmptyView();
            }
            return adView;
        }

        /**
         * Ad rows ignore convertView and always return the ad's own view, so one ad view is never
         * rebound as another row. Article rows reuse a convertView of the same view type and
         * rebind it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                if (view == null) {
                    view = createOneImageView();
                }
            } else if (viewType == 1) {
                if (view == null) {
                    view = createThreeImagesView();
                }
            } else if (viewType == 2) {
                view = getAdView(position);
                if (view instanceof NativeExpressADView) {
                    Object status = view.getTag(R.string.tag_state);
                    // The tag_state tag records that render has run on this ad view, so render is
                    // called once per ad view even though getView runs on every scroll.
                    boolean isRender = status != null && Boolean.parseBoolean(status.toString());
                    if (!isRender) {
                        ((NativeExpressADView) view).render();
                        view.setTag(R.string.tag_state, true);
                    }
                }
            } else if (view == null) {
                // The empty layout carries no ViewHolder, and an unknown view type matches neither
                // binding branch, so nothing is bound for it.
                view = createEmptyView();
            }

            // Ad views carry no ViewHolder, so only article rows go through binding.
            if (viewType != 2) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder != null) {
                    EntertainmentInfo item = mItems.get(position);
                    if (item != null) {
                        if (viewType == 0) {
                            // The top separator shows only when the row above is an ad slot; for
                            // example the row at position 4 sits under slot 3.
                            if (!isAdPosition(position - 1)) {
                                holder.topLine.setVisibility(View.GONE);
                            } else {
                                holder.topLine.setVisibility(View.VISIBLE);
                            }
                            String desc = TextReplacer.ReplaceSymbols(item.getTitle());
                            holder.titleText.setText(desc);
                            ImageUtils.displayHead(holder.thumbnailImage, item.getImages());

                            // Night filters are applied at most once per row view and are never
                            // removed here; mNightMode is set once in onCreate.
                            if (holder.themeMode == 0 && mNightMode) {
                                holder.thumbnailImage.setColorFilter(ColorUtils.NightImageFilterColor3, PorterDuff.Mode.MULTIPLY);
                                holder.commentImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                                holder.themeMode = -1;
                            }

                            // Kinds 0 to 3 each get their own label, and any other kind gets a
                            // general fallback label.
                            if (item.getKind() == 0) {
                                holder.kindText.setText("明星");
                            } else if (item.getKind() == 1) {
                                holder.kindText.setText("电影");
                            } else if (item.getKind() == 2) {
                                holder.kindText.setText("电视剧");
                            } else if (item.getKind() == 3) {
                                holder.kindText.setText("八卦");
                            } else {
                                holder.kindText.setText("娱乐");
                            }
                            int commentNum = item.getCommentNum();
                            // Counts above 9 show as 9+. Zero or less hides the count but keeps
                            // its space, since INVISIBLE still takes up layout room.
                            if (commentNum > 0) {
                                if (commentNum > 9) {
                                    holder.commentText.setText("9+");
                                } else {
                                    holder.commentText.setText("" + commentNum);
                                }
                                holder.commentText.setVisibility(View.VISIBLE);
                            } else {
                                holder.commentText.setVisibility(View.INVISIBLE);
                            }
                            holder.timeText.setText(item.getCreateTime());
                        } else if (viewType == 1) {
                            if (!isAdPosition(position - 1)) {
                                holder.topLine.setVisibility(View.GONE);
                            } else {
                                holder.topLine.setVisibility(View.VISIBLE);
                            }
                            String desc = TextReplacer.ReplaceSymbols(item.getTitle());
                            holder.titleText.setText(desc);
                            // The value holds image URLs joined by '#': "a#b" fills the first two
                            // slots and hides the third, and URLs past the third are ignored.
                            String[] images = item.getImages().split("#");
                            for (int i = 0; i < 3; i++) {
                                // A missing image is set INVISIBLE rather than GONE, so its slot
                                // keeps its space in the row.
                                if (i < images.length) {
                                    if (i == 0) {
                                        ImageUtils.displayHead(holder.thumbnailImage, images[i]);
                                        holder.thumbnailImage.setVisibility(View.VISIBLE);
                                    } else if (i == 1) {
                                        ImageUtils.displayHead(holder.thumbnailImage2, images[i]);
                                        holder.thumbnailImage2.setVisibility(View.VISIBLE);
                                    } else if (i == 2) {
                                        ImageUtils.displayHead(holder.thumbnailImage3, images[i]);
                                        holder.thumbnailImage3.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (i == 0) {
                                        holder.thumbnailImage.setVisibility(View.INVISIBLE);
                                    } else if (i == 1) {
                                        holder.thumbnailImage2.setVisibility(View.INVISIBLE);
                                    } else if (i == 2) {
                                        holder.thumbnailImage3.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }

                            if (holder.themeMode == 0 && mNightMode) {
                                holder.thumbnailImage.setColorFilter(ColorUtils.NightImageFilterColor3, PorterDuff.Mode.MULTIPLY);
                                holder.thumbnailImage2.setColorFilter(ColorUtils.NightImageFilterColor3, PorterDuff.Mode.MULTIPLY);
                                holder.thumbnailImage3.setColorFilter(ColorUtils.NightImageFilterColor3, PorterDuff.Mode.MULTIPLY);
                                holder.commentImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                                holder.themeMode = -1;
                            }

                            // Unlike the one-image row, this layout labels only kinds 0 to 2 and
                            // leaves the label blank for any other kind.
                            if (item.getKind() == 0) {
                                holder.kindText.setText("明星");
                            } else if (item.getKind() == 1) {
                                holder.kindText.setText("电影");
                            } else if (item.getKind() == 2) {
                                holder.kindText.setText("电视剧");
                            } else {
                                holder.kindText.setText("");
                            }
                            int commentNum = item.getCommentNum();
                            if (commentNum > 0) {
                                if (commentNum > 9) {
                                    holder.commentText.setText("9+");
                                } else {
                                    holder.commentText.setText("" + commentNum);
                                }
                                holder.commentText.setVisibility(View.VISIBLE);
                            } else {
                                holder.commentText.setVisibility(View.INVISIBLE);
                            }
                            holder.timeText.setText(item.getCreateTime());
                        }
                    }
                }
            }

            return view;
        }
    }

    /**
     * Whole seconds read so far, added to in onPause and topped up in uploadReadTime.
     */
    private long mReadSecond = 0;
    /**
     * Start of the current visible span; set at construction and reset in each onResume.
     */
    private long mPrevEnterTime = new Date().getTime();

    private void uploadReadTime() {
        long curTime = new Date().getTime();
        // Adds the span since the last resume or pause, truncated to seconds. The total is
        // reported only when it is over 5 seconds.
        mReadSecond += ((curTime - mPrevEnterTime) / 1000);
        // Example: a resume followed by a pause 12.7 s later adds 12; a destroy shortly after adds
        // 0, so 12 is reported. A total of exactly 5 is not reported.
        if (mReadSecond > 5) {
            UMengStatis.setYuleReadTime(this, (int) mReadSecond);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new visible span so the next onPause counts only from here.
        mPrevEnterTime = new Date().getTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adds the whole seconds of this span and moves the start to now, so uploadReadTime does
        // not count the same span again; a 12.7 s span adds 12.
        long curTime = new Date().getTime();
        mReadSecond += ((curTime - mPrevEnterTime) / 1000);
        mPrevEnterTime = curTime;
    }

    @Override
    protected void onDestroy() {
        uploadReadTime();
        // Undoes the registration made in onCreate so ImagePreviewActivity stops calling this
        // activity after it is destroyed.
        ImagePreviewActivity.removeCommentClickListener(this);
        super.onDestroy();
    }

    @Override
    public boolean commentClick(long ownerId, int ownerType) {
        ActivityStack.switchActivity(CommentActivity.class, false, new String[]{ownerId + "", ownerType + ""});
        return false;
    }
}
