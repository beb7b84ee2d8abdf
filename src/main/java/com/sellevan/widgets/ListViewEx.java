/*
 * A ListView that adds a pull-down refresh header and a push-up load-more footer, driven by touch
 * and scroll callbacks it handles itself. A drag that starts with the first row at the top moves
 * the header through the S_ state values: handleMoveEvent sets the header's top padding, and
 * refreshViewState redraws the arrow, hint text and progress bar for each state. A release past
 * the threshold, or a call to refresh(), calls OnExtendListener.onRefresh and stores the time in
 * SharedPreferences. An idle scroll that ends at the bottom after an upward drag shows the footer
 * and calls onLoadMore. The caller must call resetViewState when the work is done, since both the
 * refreshing state and the loading flag block further pulls until then.
 */
package com.sellevan.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevan.listviewex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @effect
 * 1.自带 Header 和 Footer<br>
 * - Header: 可"下拉刷新", 有刷新提示和刷新状态及上一次刷新时间<br>
 * - Footer: 可"上拉加载更多", 有提示及加载进度图标
 * <p/>
 * 2.可设置监听器，触发刷新事件<br>
 * - 设置 OnExtendListener 监听器
 * <p/>
 * 3.可设置 背景色 + 文字颜色(日间/夜间) + 进度图标(日间/夜间)<br>
 * - 日间/夜间，可切换
 * <p/>
 * 4.刷新方法
 * - 调用 refresh(); 方法可主动刷新
 * - 调用 resetViewState(); 方法刷新完成后，调用，重置(恢复到初始)状态
 */
public class ListViewEx extends ListView implements AbsListView.OnScrollListener {
    // ====================================================================================== 构造

    public ListViewEx(Context context) {
        // With null attrs, initAttrs does nothing, so the text colors stay 0 and both progress
        // drawables stay null, which leaves the progress bars on their default drawable.
        this(context, null);
    }

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Kept so the progress bars created later and the time strings can use the same context.
        mContext = context;

        // Configuration
        String packageName = mContext.getApplicationContext().getPackageName();
        // One preferences file per application, named after the package; each list keeps its last
        // refresh time in it under the key passed to init.
        mConfig = mContext
                .getApplicationContext()
                .getSharedPreferences(packageName, Context.MODE_PRIVATE);

        // Get TouchSlop
        m_TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Init
        initAttrs(context, attrs);
        // The order matters: updateUI reads the colors set by initAttrs and the views created by
        // initViews.
        initViews(context);

        // Update UI
        updateUI();
    }


    // ====================================================================================== 属性

    // ---------- ---------- ----------
    public static final int S_REFRESH_DISTANCE = 20; // 释放刷新所需的下滑距离

    // ---------- ---------- ----------
    public static final int S_NORMAL_STATE = 0; // 正常状态
    /**
     * S_CURRENT_STATE holds one of these four values; only the ACTION_UP handling,
     * handleMoveEvent, refresh and resetViewState change it.
     */
    public static final int S_DROPDOWNING_STATE = 1; // 下滑刷新
    public static final int S_RELEASE_TO_REFRESH_STATE = 2; // 释放刷新
    public static final int S_REFRESHING_STATE = 3; // 刷新中

    // ---------- ---------- ----------
    private boolean mIsNight; // 是否夜间模式
    /**
     * Set when the footer is shown and cleared only by resetViewState. While it is set, pulls are
     * ignored and no further load-more is started.
     */
    private boolean mIsLoadingMore;
    /**
     * Set on ACTION_DOWN when the first visible position is 0, so only a drag that starts at the
     * top can pull the header; cleared on up or cancel.
     */
    private boolean mIsTopScrolled;

    // ---------- ---------- ----------
    private int S_CURRENT_STATE = S_NORMAL_STATE;

    // ---------- ---------- ----------
    private int m_TouchSlop; // 使用系统默认的滑动距离阀值
    private int mDayTextColor; // 日间模式文字颜色
    private int mNightTextColor; // 夜间模式文字颜色
    private int mFirstVisibleItemPosition; // 第一个可见的Item位置
    /**
     * This is one past the last visible index, so it equals mTotalItemCount exactly when the final
     * row, the footer, is on screen.
     */
    private int mLastVisibleItemPosition; // 最后一个可见的Item位置
    private int mTotalItemCount; // Item 列表总数
    /**
     * Measured once, before the header is attached; it is both the negative padding that hides the
     * header and the base of the release threshold.
     */
    private int mHeaderHeight; // Header Item 的高度
    /**
     * Positive for a downward drag and negative for an upward one; it is kept after ACTION_UP, and
     * onScrollStateChanged reads its sign to recognise a push up at the bottom.
     */
    private int mTouchMoveDistance = 0; // 手指触摸移动的距离

    // ---------- ---------- ----------
    private float mTouchDownPosY;

    // ---------- ---------- ----------
    private boolean mLoadAllDone = false; // 是否加载完成，默认：未完成

    // ---------- ---------- ----------
    private String mConfigName;

    // ---------- ---------- ----------
    private View mHeaderView; // 头部View
    private ImageView mArrowImage; // 箭头图标
    private TextView mStateText; // 状态
    private TextView mTimeText; // 上一次刷新的时间
    private ProgressBar mHeaderProgressBar; // 头部进度圆圈

    // ---------- ---------- ----------
    private View mFooterView; // 尾部View
    private TextView mGetMoreText; // 加载更多提示
    private ProgressBar mFooterProgressBar; // 尾部进度圆圈

    // ---------- ---------- ----------
    private RelativeLayout mHeaderProgressContainer; // 头部根容器（圆圈Container）
    private RelativeLayout mFooterProgressContainer; // 尾部根容器（圆圈Container）

    // ---------- ---------- ----------
    private Context mContext; // 上下文

    // ---------- ---------- ----------
    private Drawable mDayProgressDrawable; // 日间模式进度圆圈图标
    private Drawable mNightProgressDrawable; // 夜间模式进度圆图的图标

    // ---------- ---------- ----------
    private SharedPreferences mConfig; // 配置

    // ---------- ---------- ----------
    private OnExtendListener mExtendListener; // 扩展监听器
    private OnListScrollListener mScrollListener; // 滚动监听器


    // ====================================================================================== 接口

    /**
     * 设置配置名称，用于保存上一次刷新时间等
     *
     * @param _ConfigName Config 名称
     */
    public void init(String _ConfigName) {
        // Stores the current time right away, so the first pull shows the "now" text rather than
        // an older time.
        mConfigName = _ConfigName;

        // 刷新时间
        saveRefreshTime();
    }


    // ====================================================================================== 私有方法

    /**
     * 初始化属性
     *
     * @param _Context      上下文
     * @param _AttributeSet 属性
     */
    private void initAttrs(Context _Context, AttributeSet _AttributeSet) {
        if (_AttributeSet != null) {
            // Each attribute falls back to a default: the R.color resources for the text colors,
            // false for night mode, and null for the drawables.
            TypedArray tArray = _Context.obtainStyledAttributes(_AttributeSet, R.styleable.ListViewEx);
            try {
                // 日间/夜间模式 字体颜色
                mDayTextColor = tArray.getColor(R.styleable.ListViewEx_dayTextColor, getResources().getColor(R.color.color_text_day));
                mNightTextColor = tArray.getColor(R.styleable.ListViewEx_nightTextColor, getResources().getColor(R.color.color_text_night));

                // 日间/夜间模式
                mIsNight = tArray.getBoolean(R.styleable.ListViewEx_isNight, false);

                // 日间/夜间模式转圈的图标Drawable
                mDayProgressDrawable = tArray.getDrawable(R.styleable.ListViewEx_indeterminateDrawable);
                mNightProgressDrawable = tArray.getDrawable(R.styleable.ListViewEx_nightIndeterminateDrawable);
            } catch (Exception e) {
            } finally {
                tArray.recycle();
            }
        }
    }

    /**
     * 初始化视图
     *
     * @param _Context 上下文
     */
    private void initViews(Context _Context) {
        LayoutInflater inflater = LayoutInflater.from(_Context);

        // 初始化Header
        mHeaderView = inflater.inflate(R.layout.listview_ex_header, null);

        mHeaderProgressContainer = (RelativeLayout) mHeaderView.findViewById(R.id.progress_container);
        mArrowImage = (ImageView) mHeaderView.findViewById(R.id.image_drop_arrow);
        mStateText = (TextView) mHeaderView.findViewById(R.id.current_action_hint);
        mTimeText = (TextView) mHeaderView.findViewById(R.id.last_refresh_time);

        // The header has not been laid out yet, so it is measured by hand to learn its natural
        // height.
        measureView(mHeaderView);
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        // A top padding of minus the full height moves all of the header above the list's top
        // edge, so it takes up no visible space.
        updateHeaderTopPadding(-mHeaderHeight);
        addHeaderView(mHeaderView);

        // 初始化Footer
        mFooterView = inflater.inflate(R.layout.listview_ex_footer, null);

        mFooterProgressContainer = (RelativeLayout) mFooterView.findViewById(R.id.progress_container);
        mGetMoreText = (TextView) mFooterView.findViewById(R.id.current_action_hint);
        mFooterView.setVisibility(INVISIBLE); // 隐藏尾部

        // The footer stays attached at all times and is only shown or hidden. The list registers
        // itself as its own scroll listener, so outside code gets scroll events through
        // setOnScrollListenerEx.
        addFooterView(mFooterView);

        // 设置滚动监听
        setOnScrollListener(this);
    }

    /**
     * 根据手机的分辨率从 dp 的单位转成为 px(像素)
     *
     * @param _Context    上下文
     * @param _DpPixValue 坐标
     * @return 像素
     */
    public int dip2Px(Context _Context, float _DpPixValue) {
        // applyDimension multiplies by the display density, so 24 dp at a density of 2.0 gives 48
        // px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _DpPixValue, _Context
                .getApplicationContext().getResources().getDisplayMetrics()));
    }


    /**
     * 隐藏头部进度条
     */
    private void HideHeaderProgressBar() {
        // 移除旧的转圈的图标
        if (mHeaderProgressBar != null) {
            // The bar is removed and dropped rather than hidden, so the next show always builds a
            // fresh one.
            mHeaderProgressContainer.removeView(mHeaderProgressBar);
            mHeaderProgressBar = null;
        }
    }

    /**
     * 显示头部进度条
     */
    private void ShowHeaderProgressBar() {
        // 移除旧的转圈的图标
        if (mHeaderProgressBar != null) {
            // Any earlier bar is removed first, so the container never holds more than one.
            mHeaderProgressContainer.removeView(mHeaderProgressBar);
            mHeaderProgressBar = null;
        }

        // 新增进度条
        mHeaderProgressBar = new ProgressBar(mContext);

        // 夜间/日间模式的图标
        if (mIsNight) {
            if (mNightProgressDrawable != null)
                mHeaderProgressBar.setIndeterminateDrawable(mNightProgressDrawable);
        } else {
            if (mDayProgressDrawable != null)
                mHeaderProgressBar.setIndeterminateDrawable(mDayProgressDrawable);
        }

        // Both sides are 24 dp. The drawable is chosen when the bar is created, so a later
        // setNightMode call only affects bars created after it.
        int dipLength = dip2Px(mContext, 24);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(dipLength, dipLength);

        mHeaderProgressBar.setLayoutParams(layoutParams);
        mHeaderProgressContainer.addView(mHeaderProgressBar);
    }


    /**
     * 隐藏尾部进度条
     */
    private void HideFooterProgressBar() {
        // 移除旧的转圈的图标
        if (mFooterProgressBar != null) {
            mFooterProgressContainer.removeView(mFooterProgressBar);
            mFooterProgressBar = null;
        }
    }

    /**
     * 显示尾部进度条
     */
    private void ShowFooterProgressBar() {
        // 移除旧的转圈的图标
        if (mFooterProgressBar != null) {
            mFooterProgressContainer.removeView(mFooterProgressBar);
            mFooterProgressBar = null;
        }

        // 新增进度条
        mFooterProgressBar = new ProgressBar(mContext);

        // 夜间/日间模式的图标
        if (mIsNight) {
            if (mNightProgressDrawable != null)
                mFooterProgressBar.setIndeterminateDrawable(mNightProgressDrawable);
        } else {
            if (mDayProgressDrawable != null)
                mFooterProgressBar.setIndeterminateDrawable(mDayProgressDrawable);
        }

        int dipLength = dip2Px(mContext, 24);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(dipLength, dipLength);

        mFooterProgressBar.setLayoutParams(layoutParams);
        mFooterProgressContainer.addView(mFooterProgressBar);

        // Selecting position getCount() scrolls to the end, so the newly shown footer is in view.
        setSelection(getCount()); // 移到列表最下面
    }


    /**
     * 更新UI
     */
    private void updateUI() {
        if (mIsNight) {
            // MULTIPLY scales each channel by 168/255, so a white pixel becomes (168,168,168) and
            // darker pixels darken by the same ratio.
            mArrowImage.setColorFilter(Color.rgb(168, 168, 168), PorterDuff.Mode.MULTIPLY);

            mStateText.setTextColor(mNightTextColor);
            mTimeText.setTextColor(mNightTextColor);
            mGetMoreText.setTextColor(mNightTextColor);
        } else {
            mArrowImage.clearColorFilter();

            mStateText.setTextColor(mDayTextColor);
            mTimeText.setTextColor(mDayTextColor);
            mGetMoreText.setTextColor(mDayTextColor);
        }
    }


    /**
     * 设置 Night Mode
     */
    public void setNightMode(boolean isNight) {
        // updateUI runs only when the mode actually changes, and it recolors the arrow and the
        // texts but not any progress bar that is already showing.
        if (isNight != mIsNight) {
            mIsNight = isNight;
            updateUI();
        }
    }

    /**
     * 测量 View 大小
     */
    private void measureView(View _view) {
        ViewGroup.LayoutParams params = _view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With 0 passed as the parent spec, the width imposes no real limit. A fixed positive
        // height is measured exactly, and any other height is left unspecified, so the view
        // reports the height of its content.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int childHeightSpec;
        int lpHeight = params.height;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.UNSPECIFIED);
        }
        _view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 加载是否完成
     *
     * @param _loadEnd true: 已全部加载完成
     */
    public void setLoadEnd(boolean _loadEnd) {
        // While this is true, onScrollStateChanged never shows the footer or calls onLoadMore.
        mLoadAllDone = _loadEnd;
    }

    /**
     * 是否加载完成
     *
     * @return true: 完成
     */
    public boolean isLoadEnd() {
        return mLoadAllDone;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);

        // The header and footer are separate views with their own backgrounds, so they are given
        // the same color to match the list.
        mHeaderView.setBackgroundColor(color);
        mFooterView.setBackgroundColor(color);
    }

    /**
     * 更新Head文件的顶距
     *
     * @param _Padding TopPadding
     */
    private void updateHeaderTopPadding(int _Padding) {
        // Only the top padding changes; the other three sides are kept as they are.
        mHeaderView.setPadding(mHeaderView.getPaddingLeft(), _Padding, mHeaderView.getPaddingRight(),
                mHeaderView.getPaddingBottom());
        mHeaderView.invalidate();
    }

    /**
     * 显示尾部
     */
    private void ShowFooter() {
        // The progress bar is added before the footer is made visible, and setSelection inside it
        // scrolls the list down to the footer.
        ShowFooterProgressBar();
        mFooterView.setVisibility(VISIBLE);
    }

    /**
     * 隐藏尾部
     */
    private void HideFooter() {
        // Hiding the footer also removes its progress bar, so the next ShowFooter starts with a
        // new one.
        mFooterView.setVisibility(INVISIBLE);
        HideFooterProgressBar();
    }

    /**
     * 设置监听器
     *
     * @param _OnExtendListener OnExtendListener
     */
    public void setOnExtendListener(OnExtendListener _OnExtendListener) {
        // This listener receives onRefresh and onLoadMore; with none set, the header and footer
        // still change state and the refresh time is still saved.
        mExtendListener = _OnExtendListener;
    }

    /**
     * 设置滚动监听器
     *
     * @param _OnScrollListener OnListScrollListener
     */
    public void setOnScrollListenerEx(OnListScrollListener _OnScrollListener) {
        // Receives every scroll callback that the list forwards from its own listener.
        mScrollListener = _OnScrollListener;
    }

    // ====================================================================================== 重写方法

    /**
     * 拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on every new gesture so that a distance left over from an earlier gesture
                // cannot start a load-more.
                mTouchMoveDistance = 0;

                mTouchDownPosY = event.getY();

                // 第一个 Item 在最顶部，表示 ListView 滚动到顶部
                if (mFirstVisibleItemPosition == 0) {
                    // Position 0 is the header, so this holds only when the list is scrolled fully
                    // to the top.
                    mIsTopScrolled = true;
                    updatePrvRefreshTime();
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * 监听 ListView 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Measured from the down position recorded in onInterceptTouchEvent, and truncated
                // to whole pixels.
                mTouchMoveDistance = (int) ((int) event.getY() - mTouchDownPosY);

                // 只处理下滑事件，且 ListView 到达最顶部
                if (mIsTopScrolled && mTouchMoveDistance >= m_TouchSlop && S_CURRENT_STATE != S_REFRESHING_STATE && !mIsLoadingMore) {
                    // A pull begins only after a downward move of at least the touch slop, and not
                    // while a refresh or load-more is running. Returning true consumes the move,
                    // so the list does not scroll while the header is being pulled.
                    handleMoveEvent(event);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A release only triggers onRefresh when the drag had passed the threshold. A
                // shorter drag just returns to the normal state and hides the header again.
                // Either way the list saw none of the pull's moves, so it gets a cancel, not a tap.
                if (S_CURRENT_STATE == S_RELEASE_TO_REFRESH_STATE || S_CURRENT_STATE == S_DROPDOWNING_STATE) event.setAction(MotionEvent.ACTION_CANCEL);
                // Once the state becomes S_REFRESHING_STATE, the padding stays at 0 and further
                // pulls are ignored until resetViewState.
                if (S_CURRENT_STATE == S_RELEASE_TO_REFRESH_STATE) {
                    S_CURRENT_STATE = S_REFRESHING_STATE;

                    if (mExtendListener != null) mExtendListener.onRefresh();
                    saveRefreshTime();
                    refreshViewState();
                } else if (S_CURRENT_STATE == S_DROPDOWNING_STATE) {
                    S_CURRENT_STATE = S_NORMAL_STATE;
                    refreshViewState();
                }

                // Cleared so that the next gesture must start at the top again to pull the header.
                mIsTopScrolled = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture disarms the pull but leaves the header's state and padding
                // as they were.
                mIsTopScrolled = false;
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 更新上次刷新时间
     */
    private void updatePrvRefreshTime() {
        String timeText = mContext.getString(R.string.text_prev_refresh_time);
        String strValue = mContext.getString(R.string.text_prev_refresh_time_now);

        // The key is the name given to init. A stored value of 0 means no time has been saved yet,
        // and the text stays the "now" string.
        long prvDate = mConfig.getLong(mConfigName, 0);
        if (prvDate > 0) {
            Date pDate = new Date(prvDate);
            Date cDate = new Date(System.currentTimeMillis());

            // 同一天
            if (cDate.getYear() == pDate.getYear() && cDate.getMonth() == pDate.getMonth() && cDate.getDate() == pDate.getDate()) {
                // Example: 90 seconds ago gives sub = 90, which is above 60, so sub becomes 1 and
                // the text is "1" plus the minute suffix; 60 seconds or less keeps the "now" text.
                long sub = System.currentTimeMillis() - prvDate;
                sub = sub / 1000; // : sec

                if (sub > 60) { // > 1 minute
                    sub = sub / 60; // : minute

                    if (sub < 60) { // < 1 hour
                        strValue = sub + mContext.getString(R.string.text_prev_refresh_time_minute);
                    } else { // > 1 hour
                        sub = sub / 60; // : hour

                        if (sub < 12) { // < 12 hour
                            strValue = sub + mContext.getString(R.string.text_prev_refresh_time_hour);
                        } else {
                            // Measured in whole hours: 1 to 11 show the hour count, 12 to 15 show
                            // the half-day text, and 16 or more show the hour count again.
                            if (sub < 16) { // 半天
                                strValue = mContext.getString(R.string.text_prev_refresh_time_half_day);
                            } else {
                                strValue = sub + mContext.getString(R.string.text_prev_refresh_time_hour);
                            }
                        }
                    }
                }

                // 同一个月
            } else if (cDate.getYear() == pDate.getYear() && cDate.getMonth() == pDate.getMonth()) {
                // This is the difference between the day numbers within the same month: 1 gives
                // the yesterday text, 2 to 6 give the count plus the day suffix, and 7 to 9 give
                // the week text.
                long sub = cDate.getDate() - pDate.getDate();
                if (sub == 1) { // 昨天
                    strValue = mContext.getString(R.string.text_prev_refresh_time_yestoday);
                } else if (sub < 7) {
                    strValue = sub + mContext.getString(R.string.text_prev_refresh_time_day);
                } else {
                    if (sub < 10) {
                        strValue = mContext.getString(R.string.text_prev_refresh_time_week);
                    } else { // 其它
                        // Ten or more days back, and any other month or year, shows the stored
                        // date formatted with the text_date_format pattern.
                        String str = mContext.getString(R.string.text_date_format);
                        SimpleDateFormat format = new SimpleDateFormat(str);

                        strValue = format.format(pDate);
                    }
                }

                // 其它
            } else {
                String str = mContext.getString(R.string.text_date_format);
                SimpleDateFormat format = new SimpleDateFormat(str);

                strValue = format.format(pDate);
            }
        }

        // The relative time phrase is inserted into the text_prev_refresh_time template.
        mTimeText.setText(String.format(timeText, strValue));
    }

    /**
     * 保存刷新的时间
     */
    private void saveRefreshTime() {
        // commit() writes to storage synchronously before it returns, under the same key that
        // updatePrvRefreshTime reads.
        mConfig.edit().putLong(mConfigName, System.currentTimeMillis()).commit();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 刷新状态
     */
    private void refreshViewState() {
        // 显示和隐藏Action时的动画
        final RotateAnimation shownAction = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        // New animations are built on each call. setFillAfter keeps the arrow at its end angle, so
        // it stays turned 180 degrees while the drag remains past the threshold.
        shownAction.setDuration(500);
        shownAction.setFillAfter(true);

        final RotateAnimation hiddenAction = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        hiddenAction.setDuration(500);
        hiddenAction.setFillAfter(true);

        switch (S_CURRENT_STATE) {
            case S_NORMAL_STATE:
                // Back to the hidden position; the arrow's animation is cleared so it returns to
                // its unrotated pose.
                updateHeaderTopPadding(-mHeaderHeight);
                mArrowImage.clearAnimation();
                break;

            case S_DROPDOWNING_STATE:
                HideHeaderProgressBar();

                mArrowImage.setVisibility(VISIBLE);
                mStateText.setText(R.string.text_dropdown_to_refresh);

                mArrowImage.clearAnimation();
                // Turns the arrow from 180 back to 0 degrees, which undoes the turn made when the
                // drag first crossed the threshold.
                mArrowImage.setAnimation(hiddenAction);
                break;

            case S_RELEASE_TO_REFRESH_STATE:
                HideHeaderProgressBar();

                mArrowImage.setVisibility(VISIBLE);
                mStateText.setText(R.string.text_release_to_refresh);

                mArrowImage.clearAnimation();
                // Turns the arrow by 180 degrees to show that releasing now will start a refresh.
                mArrowImage.setAnimation(shownAction);
                break;

            case S_REFRESHING_STATE:
                // A padding of 0 shows the whole header at its natural height for as long as the
                // refresh lasts.
                updateHeaderTopPadding(0);

                mArrowImage.setVisibility(GONE);

                ShowHeaderProgressBar();
                mStateText.setText(R.string.text_refreshing);

                mArrowImage.clearAnimation();
                break;
        }
    }

    /**
     * 手动触摸移动方法
     */
    private void handleMoveEvent(MotionEvent _MEvent) {
        // 获取当前按下点的坐标距离
        float curY = _MEvent.getY();
        float y = curY - mTouchDownPosY;

        // Example: with a 100 px header and a 60 px drag, the padding is -40, so 60 px of the
        // header shows and the header follows the finger.
        int paddingTop = (int) (y - mHeaderHeight);

        if (mIsTopScrolled) { // 如果 ListView 滚动到最上面，处理该事件
            switch (S_CURRENT_STATE) {
                case S_NORMAL_STATE:
                    // 下滑
                    if (y > 0) {
                        S_CURRENT_STATE = S_DROPDOWNING_STATE;
                        refreshViewState();
                    }
                    break;

                case S_DROPDOWNING_STATE:
                    updateHeaderTopPadding(paddingTop);

                    // The threshold is the header height plus 20 raw pixels: with a 100 px header,
                    // the state changes once the drag passes 120 px.
                    if (y > mHeaderHeight + S_REFRESH_DISTANCE) {
                        S_CURRENT_STATE = S_RELEASE_TO_REFRESH_STATE;
                        refreshViewState();
                    }
                    break;

                case S_RELEASE_TO_REFRESH_STATE:
                    updateHeaderTopPadding(paddingTop);

                    // 下滑距离不够
                    if (y < mHeaderHeight + S_REFRESH_DISTANCE) {
                        // Dragging back above the threshold returns the state to pulling, and
                        // refreshViewState turns the arrow back.
                        S_CURRENT_STATE = S_DROPDOWNING_STATE;
                        refreshViewState();

                        // 移动到顶部以上
                    } else if (y <= 0) {
                        S_CURRENT_STATE = S_NORMAL_STATE;
                        mIsTopScrolled = false;
                        refreshViewState();
                    }

                    break;

                case S_REFRESHING_STATE:
                    break;
            }
        }
    }

    /**
     * 滚动状态回调
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        mFirstVisibleItemPosition = firstVisibleItem;
        // visibleItemCount counts the header and footer rows as well, because they are list
        // children too.
        mLastVisibleItemPosition = mFirstVisibleItemPosition + visibleItemCount;

        mTotalItemCount = totalItemCount;

        // Forwarded because the list itself holds the only AbsListView scroll listener slot.
        if (mScrollListener != null) mScrollListener.onScroll(view, firstVisibleItem,
                visibleItemCount, totalItemCount);
    }

    /**
     * ScrollState 发生变化后回调
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 在底部，向上推动加载更多
        if (mTouchMoveDistance < 0 && S_CURRENT_STATE == S_NORMAL_STATE && !mLoadAllDone && !mIsLoadingMore
                && mTotalItemCount == mLastVisibleItemPosition
                && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Reaching this point needs all of these together: the last drag was upward, no
            // refresh is running, not everything is loaded, no load is running, the footer row is
            // visible, and scrolling has stopped. Example: 20 rows plus header and footer give a
            // total of 22, and first 15 with 7 visible gives 22, so the condition matches.
            if (!mIsLoadingMore) {
                mIsLoadingMore = true;
            }

            ShowFooter();

            // The flag was set before this call, so a second idle event cannot start another load
            // until resetViewState.
            if (mExtendListener != null) {
                mExtendListener.onLoadMore();
            }
        }

        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 执行 Item 的单击方法
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Rows cannot be clicked while the header is pulled or refreshing, so a release that ends
        // a pull does not open the row under the finger.
        if (S_CURRENT_STATE == S_NORMAL_STATE) return super.performItemClick(view, position, id);
        return false;
    }

    /**
     * 刷新方法
     */
    public void refresh() {
        // Starts the same refresh as a release past the threshold, but from code, and it does not
        // need mIsTopScrolled.
        S_CURRENT_STATE = S_REFRESHING_STATE;

        if (mExtendListener != null) mExtendListener.onRefresh(); // 执行刷新监听
        saveRefreshTime(); // 保存刷新的时间
        refreshViewState();
    }

    /**
     * 手动恢复View到初始状态
     */
    public void resetViewState() {
        // Call this after a refresh or load-more has finished. It hides the header, hides the
        // footer and clears the loading flag, which allows the next pull or load.
        S_CURRENT_STATE = S_NORMAL_STATE;
        mIsTopScrolled = false;
        mIsLoadingMore = false;
        refreshViewState();
        HideFooter();
    }

    // ====================================================================================== 内部类
    // 刷新列表监听器
    public interface OnExtendListener {
        /**
         * Called when a pull is released past the threshold and when refresh() runs.
         */
        void onRefresh();

        /**
         * Called each time the footer is shown at the bottom of the list.
         */
        void onLoadMore();
    }

    // 滚动列表监听器
    public interface OnListScrollListener {
        /**
         * Receives the same arguments as the list's own onScroll, called after the list has stored
         * the positions.
         */
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                      int totalItemCount);

        /**
         * Called after the load-more check, for every scroll state change.
         */
        void onScrollStateChanged(AbsListView view, int scrollState);
    }

}
