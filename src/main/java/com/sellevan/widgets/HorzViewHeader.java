/*
 * Draws a tab strip for a HorzViewPager: a row of equal-width caption TextViews, a bar holding a
 * sliding cursor, and a bottom line. Colors, heights and text sizes are read from XML attributes
 * in the constructor and can be changed through setters, but they reach the child views only when
 * updateColors runs. Once a pager is attached and the view has a nonzero measured width, init
 * splits that width into one tab per page and builds the captions. The pager's listener moves the
 * cursor with a drag. A worker thread then steps it to the selected tab by sending positions
 * through a Handler back to handleMessage.
 */
package com.sellevan.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevan.horzviewpagerex.R;

public class HorzViewHeader extends LinearLayout implements Handler.Callback
{
	private LinearLayout mHeaderContainer;
	private RelativeLayout mCursorBar;
	private LinearLayout mCursor;
	private LinearLayout mFooterContainer;

	/**
	 * Width in pixels of one tab and of the cursor. It stays zero until initCursorWidth runs on a
	 * measured view.
	 */
	private int mTabWidth;
	/**
	 * Set once init has built the tabs, so later measure passes skip it.
	 */
	private boolean mInited;
	/**
	 * Set by a caption click and passed to resetCursorPosition, where true makes the cursor jump
	 * instead of slide.
	 */
	private boolean mDisableAnim;
	private Handler mHandler = new Handler(this);
	/**
	 * Volatile because the UI thread writes it and animation worker threads read it.
	 * onPageMoveStart sets it to end a running slide.
	 */
	private volatile boolean mThreadStop;
	/**
	 * Each resetCursorPosition increments this. A worker keeps the value it started with and stops
	 * once they differ, so only the newest slide keeps moving.
	 */
	private volatile int mCursorAnimId;
	/**
	 * Cursor left edge at drag start, the base that onPageMoving adds the drag offset to.
	 */
	private int mSourceLeft;

	/**
	 * A value of -1 means no plain color was read; updateColors then falls back to the drawable
	 * field.
	 */
	private int mHeaderBackColor;
	private Drawable mHeaderBackDrawable;
	
	private int mHeaderTextColor;
	private int mHeaderSelectedTextColor;
	private int mHeaderTextSize = 14;
	private int mHeaderSelectedTextSize = 19;

	private int mCursorBarColor;
	private Drawable mCursorBarDrawable;

	private int mCursorBackColor;
	private Drawable mCursorBackDrawable;

	private int mBottomLineColor;
	/**
	 * Records whether a bottom line color was given at all; updateColors tests this flag, not the
	 * color value.
	 */
	private boolean mBottomLineColorSet;

	/**
	 * 将px值转换为dip或dp值，保证尺寸大小不变
	 * @param context 上下文对象
	 * @param pxValue 像素值
	 * @return 转换后的尺寸大小 
	 */
	public int px2Dip(Context context, float pxValue)
	{
	    // Example: 42 px at density 3 gives 42 / 3 + 0.5 = 14.5, which rounds to 15.
	    final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
	    return Math.round(pxValue / scale + 0.5f);
	}
	
	private void initAttrs(Context context, AttributeSet attrs)
	{
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorzViewHeader);
		try
		{
			// A default of -1 means the attribute is absent, so the inflated layout height is
			// kept.
			int value = (int) a.getDimension(R.styleable.HorzViewHeader_headerHeight,-1);
			if(value != -1)
			{
				final ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
				params.height = value;
				mHeaderContainer.setLayoutParams(params);
			}
			// The attribute may be a color or a drawable. If reading a color yields the default
			// -1, it is read again as a drawable.
			mHeaderBackColor = a.getColor(R.styleable.HorzViewHeader_headerBackground, -1);
			if(mHeaderBackColor == -1)
			{
				mHeaderBackDrawable = a.getDrawable(R.styleable.HorzViewHeader_headerBackground);
			}

			mHeaderTextColor = a.getColor(R.styleable.HorzViewHeader_headerTextColor, Color.rgb(100, 100, 100));
			mHeaderSelectedTextColor = a.getColor(R.styleable.HorzViewHeader_headerSelectedTextColor, mHeaderTextColor);

			float fvalue = a.getDimension(R.styleable.HorzViewHeader_headerTextSize, 0);
			if(fvalue > 0f)
				mHeaderTextSize = px2Dip(getContext(), fvalue) - 1;
			
			fvalue = a.getDimension(R.styleable.HorzViewHeader_headerSelectedTextSize, 0);
			if(fvalue > 0f)
				mHeaderSelectedTextSize = px2Dip(getContext(), fvalue) - 1;
			
			value = (int) a.getDimension(R.styleable.HorzViewHeader_cursorHeight,-1);
			if(value != -1)
			{
				final ViewGroup.LayoutParams params = mCursorBar.getLayoutParams();
				params.height = value;
				mCursorBar.setLayoutParams(params);
			}

			mCursorBarColor = a.getColor(R.styleable.HorzViewHeader_cursorBarBackground, -1);
			if(mCursorBarColor == -1)
			{
				mCursorBarDrawable = a.getDrawable(R.styleable.HorzViewHeader_cursorBarBackground);
			}

			mCursorBackColor = a.getColor(R.styleable.HorzViewHeader_cursorBackground, -1);
			if(mCursorBackColor == -1)
			{
				mCursorBackDrawable = a.getDrawable(R.styleable.HorzViewHeader_cursorBackground);
			}

			value = (int) a.getDimension(R.styleable.HorzViewHeader_bottomLineHeight,-1);
			if(value != -1)
			{
				final ViewGroup.LayoutParams params = mFooterContainer.getLayoutParams();
				params.height = value;
				mFooterContainer.setLayoutParams(params);
			}

			mBottomLineColor = a.getColor(R.styleable.HorzViewHeader_bottomLineColor, -1);
			// Uses hasValue so the flag records presence of the attribute regardless of which
			// color it holds.
			mBottomLineColorSet = a.hasValue(R.styleable.HorzViewHeader_bottomLineColor);
		}
		finally
		{
			a.recycle();
		}
	}

	/**
	 * Each setter only stores its value; call updateColors to apply it to the views.
	 */
	public void setHeaderBackgroundColor(int color)
	{
		mHeaderBackColor = color;
	}
	
	public void setHeaderBackgroundDrawable(Drawable drawable)
	{
		mHeaderBackDrawable = drawable;
	}

	public void setHeaderTextColor(int color)
	{
		mHeaderTextColor = color;
	}

	public void setHeaderSelectedTextColor(int color)
	{
		mHeaderSelectedTextColor = color;
	}
	
	public void setCursorBarBackgroundColor(int color)
	{
		mCursorBarColor = color;
	}
	
	public void setCursorBarBackgroundDrawable(Drawable drawable)
	{
		mCursorBarDrawable = drawable;
	}

	public void setCursorBackgroundColor(int color)
	{
		mCursorBackColor = color;
	}
	
	public void setCursorBackgroundDrawable(Drawable drawable)
	{
		mCursorBackDrawable = drawable;
	}

	public void setBottomLineColor(int color)
	{
		mBottomLineColor = color;
		// Marks the color as given, so updateColors uses it instead of the header fallback.
		mBottomLineColorSet = true;
	}
	
	public void updateColors()
	{
		if(mHeaderBackColor != -1)
		{
			mHeaderContainer.setBackgroundColor(mHeaderBackColor);
		}
		else if(mHeaderBackDrawable != null)
		{
			mHeaderContainer.setBackgroundDrawable(mHeaderBackDrawable);
		}
		
		// The cursor bar and the cursor each try their own color, then their own drawable, then
		// the header color, then the header drawable. If none applies, the background is left as
		// it was.
		if(mCursorBarColor != -1)
		{
			mCursorBar.setBackgroundColor(mCursorBarColor);
		}
		else if(mCursorBarDrawable != null)
		{
			mCursorBar.setBackgroundDrawable(mCursorBarDrawable);
		}
		else if(mHeaderBackColor != -1)
		{
			mCursorBar.setBackgroundColor(mHeaderBackColor);
		}
		else if(mHeaderBackDrawable != null)
		{
			mCursorBar.setBackgroundDrawable(mHeaderBackDrawable);
		}

		if(mCursorBackColor != -1)
		{
			mCursor.setBackgroundColor(mCursorBackColor);
		}
		else if(mCursorBackDrawable != null)
		{
			mCursor.setBackgroundDrawable(mCursorBackDrawable);
		}
		else if(mHeaderBackColor != -1)
		{
			mCursor.setBackgroundColor(mHeaderBackColor);
		}
		else if(mHeaderBackDrawable != null)
		{
			mCursor.setBackgroundDrawable(mHeaderBackDrawable);
		}

		// The bottom line has no drawable option; without its own color it takes the header color,
		// otherwise it is left alone.
		if(mBottomLineColorSet)
		{
			mFooterContainer.setBackgroundColor(mBottomLineColor);
		}
		else if(mHeaderBackColor != -1)
		{
			mFooterContainer.setBackgroundColor(mHeaderBackColor);
		}
		
		// Caption colors are refreshed only when a pager is attached. Only the color changes here;
		// text size is handled by selectTab and unselectTab.
		if(mPager != null)
		{
			int count = mHeaderContainer.getChildCount();
			int selectedIndex = mPager.getSelectedIndex();
			for(int i=0; i<count;i++)
			{
				View view = mHeaderContainer.getChildAt(i);
				if(view instanceof TextView)
				{
					TextView tv = (TextView)view;
					if(i == selectedIndex)
					{
						tv.setTextColor(mHeaderSelectedTextColor);
					}
					else
					{
						tv.setTextColor(mHeaderTextColor);
					}
				}
			}
		}
	}

	public HorzViewHeader(Context context)
	{
		this(context, null);
	}

	public HorzViewHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflating into this view must come before the lookups below, and initAttrs edits the
		// layout params of these children, so the order matters.
		layoutInflater.inflate(R.layout.horz_view_header, this, true);

		mHeaderContainer = (LinearLayout) findViewById(R.id.header_container);
		mCursorBar = (RelativeLayout) findViewById(R.id.indicator_container);
		mCursor = (LinearLayout) findViewById(R.id.indicator_cursor);
		mFooterContainer = (LinearLayout) findViewById(R.id.footer_border);
		
		initAttrs(context, attrs);
		updateColors();
	}

	private HorzViewPager mPager;

	/**
	 * Removes the listener from the previous pager before adding it to the new one, so the header
	 * follows a single pager. Passing null only detaches.
	 */
	public void setViewPager(HorzViewPager horzViewPager)
	{
		if(mPager != null)
		{
			mPager.removeOnHorzViewPagerListener(onPageChangeListener);
		}
		mPager = horzViewPager;
		if(mPager != null)
		{
			mPager.addOnHorzViewPagerListener(onPageChangeListener);
		}
	}
	
	private void resetCursorPosition(final boolean disableAnim)
	{
		// Clears the stop flag left by onPageMoveStart so this new slide can run.
		mThreadStop = false;
		final int animId = ++mCursorAnimId;
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				int left = mCursor.getLeft();
				// Example: selected index 2 with tabs 120 px wide gives a target of 240.
				int targetLeft = (mPager.getSelectedIndex() * mTabWidth);
				boolean goOn = true;
				if(!disableAnim)
				{
					while(goOn)
					{
						try
						{
							if((left == targetLeft) || mThreadStop || (mCursorAnimId != animId))
							{
								goOn = false;
								break;
							}
			        		// Moves 4 px per step, clamped so it never passes the target. Example:
			        		// from 0 to 10 the steps are 4, 8, 10.
			        		if(targetLeft > left)
			        		{
			        			left += 4;
			        			if(left > targetLeft)
				        			left = targetLeft;
			        		}
			        		else
			        		{
			        			left -= 4;
			        			if(left < targetLeft)
				        			left = targetLeft;
			        		}
			        		Message msg = new Message();
			    			msg.what = 0;
			    			msg.arg1 = left;
			    			// The Handler was created during construction, so handleMessage runs
			    			// on that thread's looper, not on this worker.
			    			mHandler.sendMessage(msg);
			    			
			    			// A 5 ms pause per step gives roughly 4 px per 5 ms.
			    			Thread.sleep(5);
			        	}
						catch (Exception e)
						{
						}
					}
				}
				else
				{
					Message msg = new Message();
	    			msg.what = 0;
	    			// With animation off, a single message places the cursor on the target.
	    			msg.arg1 = targetLeft;
	    			mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	HorzViewPager.OnHorzViewPagerListener onPageChangeListener = new HorzViewPager.OnHorzViewPagerListener()
	{
		@Override
		public void onPageMoveStart()
		{
			// Ends any running slide so it does not fight the drag, and records where the drag
			// began.
			mThreadStop = true;
			mSourceLeft = (mPager.getSelectedIndex() * mTabWidth);
		}

		@Override
		public void onPageMoving(float rate)
		{
			// Example: source 120, tab width 120 and rate 0.5 give a left edge of 180. Negative
			// positions are skipped.
			int cursorLeft = mSourceLeft + ((int)(mTabWidth * rate));
			if(cursorLeft >= 0)
			{
				int top = mCursor.getTop();
				int height = mCursor.getHeight();
				mCursor.layout(cursorLeft, top, cursorLeft+mTabWidth, top+height);
			}
		}

		@Override
		public void onPageMoveCanceled()
		{
			resetCursorPosition(mDisableAnim);
		}

		@Override
		public void onPageChangedListener(int pageIndex)
		{
			resetCursorPosition(mDisableAnim);
			updateSelectState();
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// init is attempted on every measure pass until it succeeds.
		if(!mInited)
			init();
	}
	
	private void initCursorWidth()
	{
		// Integer division, for example 361 / 3 = 120, so leftover pixels are left uncovered.
		// Needs mPager set and a nonzero page count.
		mTabWidth = getMeasuredWidth() / mPager.getPageCount();
		ViewGroup.LayoutParams params = mCursor.getLayoutParams();
		params.width = mTabWidth;
		mCursor.setLayoutParams(params);
	}
	
	private void buildHeader(int index, String title)
	{
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText(title);
		tv.setTextColor(mHeaderTextColor);
		tv.setTextSize(mHeaderTextSize);
		// The tag carries the page index that the click handler parses back.
		tv.setTag(index);
		// Zero width with weight 1 splits the container evenly.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		tv.setLayoutParams(params);
		
		tv.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Object tagObj = v.getTag();
				if(tagObj != null)
				{
					try
					{
						// From this click on, resetCursorPosition receives true, so the cursor
						// jumps to the tab instead of sliding.
						mDisableAnim = true;
						int index = Integer.parseInt(tagObj.toString());
						mPager.setSelectedIndex(index);						
					}catch(Exception e){}
				}
			}
		});
		
		mHeaderContainer.addView(tv);
	}
	
	private void initTabs()
	{
		int count = mPager.getPageCount();
		// Adds captions in page order, so child index equals page index; selectTab and unselectTab
		// rely on this.
		for(int index=0;index<count;index++)
		{
			buildHeader(index, mPager.getCaption(index));
		}
	}
	
	/**
	 * Index of the tab currently styled as selected, or -1 before any selection.
	 */
	private int mOldSelectedIndex = -1;
	public void setSelectedIndex(int index)
	{
		if(mOldSelectedIndex >= 0)
			unselectTab(mOldSelectedIndex);
			selectTab(index);

		mOldSelectedIndex = index;
	}
	
	private void updateSelectState()
	{
		// Indices outside 0..pageCount-1 are ignored and leave the styling unchanged.
		int index = mPager.getSelectedIndex();
		if((index >= 0) && (index < mPager.getPageCount()))
		{
			if(mOldSelectedIndex >= 0)
				unselectTab(mOldSelectedIndex);
			selectTab(index);

			mOldSelectedIndex = index;
		}
	}

	private void unselectTab(int index)
	{
		if(mHeaderContainer != null)
		{
			// getChildAt returns null for an index out of range, which the null check then skips.
			TextView tv = (TextView)mHeaderContainer.getChildAt(index);
			if(tv != null)
			{
				tv.setTextColor(mHeaderTextColor);
				// Text size is set only when the two sizes differ, which avoids a needless
				// relayout.
				if(mHeaderTextSize != mHeaderSelectedTextSize)
				{
					tv.setTextSize(mHeaderTextSize);
				}
			}
		}
	}

	private void selectTab(int index)
	{
		if(mHeaderContainer != null)
		{
			TextView tv = (TextView)mHeaderContainer.getChildAt(index);
			if(tv != null)
			{
				tv.setTextColor(mHeaderSelectedTextColor);
				if(mHeaderTextSize != mHeaderSelectedTextSize)
				{
					tv.setTextSize(mHeaderSelectedTextSize);
				}
			}
		}
	}
	
	private void init()
	{
		if(!mInited)
		{
			if(mPager != null)
			{
				initCursorWidth();
				// A zero width means the view has not been measured with space yet, so the build
				// is retried after 300 ms.
				if(mTabWidth > 0)
				{
					initTabs();
					updateSelectState();
					mInited = true;
				}
				else
				{
					new Handler().postDelayed(new Runnable()
					{
						
						@Override
						public void run()
						{
							init();
						}
					}, 300);
				}
			}
			else
			{
				// With no pager attached yet, init keeps rescheduling itself every 300 ms until
				// setViewPager supplies one.
				new Handler().postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						init();
					}
				}, 300);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Re-places the cursor after each layout pass for a selected index above zero; otherwise
		// the parent layout would reset the position set through mCursor.layout.
		if(mCursor != null && mOldSelectedIndex > 0 && mTabWidth > 0)
		{
			int cursorLeft = mOldSelectedIndex * mTabWidth;
			int top = mCursor.getTop();
			int height = mCursor.getHeight();
			mCursor.clearAnimation();
			mCursor.layout(cursorLeft, top, cursorLeft+mTabWidth, top+height);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		int what = msg.what;
		if(what == 0)
		{
			// arg1 carries the new left edge. Width and height stay fixed at the tab width and the
			// current height.
			int cursorLeft = msg.arg1;
			int top = mCursor.getTop();
			int height = mCursor.getHeight();
			mCursor.clearAnimation();
			mCursor.layout(cursorLeft, top, cursorLeft+mTabWidth, top+height);
		}
		// Returning false lets the Handler also run its own handleMessage after this one.
		return false;
	}
}
