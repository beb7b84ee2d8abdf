/*
 * Builds a floating menu from an inflated layout whose root holds two containers, one of captions
 * and one of buttons, paired by index, and shows it through a PopupPanel that the show methods
 * create on first use. When the panel reports it has appeared, pairs are revealed one after
 * another from the last item to the first; each button animation's end starts its caption and the
 * next pair. Hiding runs from the first item to the last, caption before button. Clicking any item
 * clears all items at once, clicks the switch button and reports the item's index to the listener
 * 200 ms later. mShowPos and mHidePos are the cursors these animation chains share.
 */
package com.sellevan.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sellevan.igo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画悬浮菜单，它由2组布局构成，一组为文本，一组为按钮，
 * 两者的子对象数必须相同。通过动画将两组控件显示或隐藏实现悬浮菜单之收展。
 * 
 */
public class AnimFloatMenu
{
	private Context mContext;
	
	/**
	 * Optional toggle button, clicked from code whenever the menu closes; it stays null when the
	 * two-argument constructor is used.
	 */
	private View mSwitchButtonView;
	
	private PopupPanel mMenu;
	
	private ViewGroup mRootView;
	
	/**
	 * Captions in layout order; index i here and in mButtonViews belongs to the same item, and
	 * hideView walks both from index 0.
	 */
	private List<View> mTextViews = new ArrayList<View>();
	
	private List<View> mButtonViews = new ArrayList<View>();
	
	/**
	 * The same views in reverse order, so showView, counting up from 0, reveals the last item
	 * first.
	 */
	private List<View> mReverseTextViews = new ArrayList<View>();
	
	private List<View> mReverseButtonViews = new ArrayList<View>();
	
	private OnAnimFloatMenuClickListener mItemClickListener;
	
	/**
	 * 展开的当前位置
	 * 
	 */
	private int mShowPos;
	
	/**
	 * Cursor of the hide chain: reset to 0 by startHide and advanced once per item as each caption
	 * animation ends.
	 */
	private int mHidePos;
	
	/**
	 * Shared by every caption and button; the Integer tag set in the constructor gives the item
	 * index.
	 */
	View.OnClickListener onMenuItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view)
		{
			// Skips the hide animation: all items vanish at once before the panel is closed
			// directly.
			for (int i = 0; i < mTextViews.size(); i++)
			{
				mTextViews.get(i).setVisibility(View.INVISIBLE);
				mButtonViews.get(i).setVisibility(View.INVISIBLE);
			}
			mMenu.directHide();
			// 菜单项被点击后，需要将主菜单按钮重置为未被选中状态。
			if (null != mSwitchButtonView)
			{
				mSwitchButtonView.performClick();
			}
			
			if (null != mItemClickListener)
			{
				Object tag = view.getTag();
				if (tag instanceof Integer)
				{
					final int idx = (Integer) tag;
					// The index is copied into a final local so the runnable posted 200 ms later
					// can report it; views whose tag is not an Integer report nothing.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run()
						{
							mItemClickListener.onItemClick(idx);
						}
					}, 200);
				}
			}
		}
	};
	
	/**
	 * The panel drives the animations: showing starts after it appears, hiding starts before it
	 * disappears.
	 */
	PopupPanel.OnVisibleChangedListener onVisibleChangedListener = new PopupPanel.OnVisibleChangedListener()
	{
		
		@Override
		public void onShowAfter()
		{
			startShow();
		}
		
		// 在隐藏前，将隐藏延时设为666毫秒，留出收回动画的时间
		@Override
		public void onHideBefore(PopupPanel.VisibleEvent evt)
		{
			evt.setDelay(666);
			startHide();
		}
		
		@Override
		public void onShowBefore(PopupPanel.VisibleEvent evt)
		{
		}
		
		@Override
		public void onHideAfter()
		{
			// If the switch is still selected after the panel hides, the items are cleared and the
			// switch is clicked.
			if (mSwitchButtonView != null && mSwitchButtonView.isSelected())
			{
				for (int i = 0; i < mTextViews.size(); i++)
				{
					mTextViews.get(i).setVisibility(View.INVISIBLE);
					mButtonViews.get(i).setVisibility(View.INVISIBLE);
				}
				mMenu.directHide();
				mSwitchButtonView.performClick();
			}
		}
		
	};
	
	public AnimFloatMenu(Context context, View switchButton, int menuId)
	{
		mContext = context;
		mSwitchButtonView = switchButton;
		// Inflated without a parent; this root is handed to the PopupPanel in initMenu.
		mRootView = (ViewGroup) LayoutInflater.from(context).inflate(menuId, null, true);
		// Layout mismatches are only logged, and construction goes on.
		if (mRootView.getChildCount() != 2)
		{
			Log.e("sellevan", "指定布局必须有且只有2个子对象。");
		}
		ViewGroup textContainer = (ViewGroup) mRootView.getChildAt(0); // 文本菜单容器
		ViewGroup buttonContainer = (ViewGroup) mRootView.getChildAt(1); // 按钮菜单容器
		if (textContainer.getChildCount() != buttonContainer.getChildCount())
		{
			Log.e("sellevan", "2个子对象内必须包含相同个数的子对象。");
		}
		// With three items, mTextViews holds A0, A1, A2 while mReverseTextViews holds A2, A1, A0.
		for (int i = 0; i < textContainer.getChildCount(); i++)
		{
			View view = textContainer.getChildAt(i);
			view.setTag(Integer.valueOf(i));
			view.setOnClickListener(onMenuItemClickListener);
			
			View button = buttonContainer.getChildAt(i);
			button.setTag(Integer.valueOf(i));
			button.setOnClickListener(onMenuItemClickListener);
			
			mTextViews.add(view);
			mButtonViews.add(button);
			
			// 反向添加，方面展开动画效果
			mReverseTextViews.add(0, view);
			mReverseButtonViews.add(0, button);
		}
	}
	
	public AnimFloatMenu(Context context, int menuId)
	{
		this(context, null, menuId);
	}
	
	/**
	 * Creates the panel once and attaches the visibility listener; every show method calls this
	 * first.
	 */
	private void initMenu()
	{
		if (null == mMenu)
		{
			mMenu = new PopupPanel(mRootView);
			mMenu.setOnVisibleChangedListener(onVisibleChangedListener);
		}
	}
	
	public void setOnMenuItemClickListener(OnAnimFloatMenuClickListener onItemClickListener)
	{
		mItemClickListener = onItemClickListener;
	}
	
	private void showView()
	{
		// Ends the chain once the cursor passes the last item: with three items, calls at 0, 1 and
		// 2 animate and the call at 3 does nothing.
		if (mShowPos >= 0 && mShowPos < mButtonViews.size())
		{
			final View buttonView = mReverseButtonViews.get(mShowPos);
			Animation buttonAnimation = AnimationUtils.loadAnimation(mContext, R.anim.float_button_show);
			buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation)
				{
				}
				
				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					buttonView.setVisibility(View.VISIBLE);
					
					final View textView = mReverseTextViews.get(mShowPos);
					Animation textAnimation = AnimationUtils.loadAnimation(mContext,
																			R.anim.float_button_caption_show);
					textAnimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation)
						{
						}
						
						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}
						
						@Override
						public void onAnimationEnd(Animation animation)
						{
							textView.setVisibility(View.VISIBLE);
						}
					});
					textView.startAnimation(textAnimation);
					
					// Advanced only after the caption was fetched, so the caption matches the
					// button just shown; the next pair then starts while this caption is still
					// animating.
					mShowPos++;
					showView(); // 递归开启下一组
				}
			});
			buttonView.startAnimation(buttonAnimation);
		}
	}
	
	private void hideView()
	{
		// Mirrors showView in forward order, animating the caption before its button.
		if (mHidePos >= 0 && mHidePos < mTextViews.size())
		{
			final View textView = mTextViews.get(mHidePos);
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.float_button_caption_hide);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation)
				{
				}
				
				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					textView.setVisibility(View.INVISIBLE);
					
					final View buttonView = mButtonViews.get(mHidePos);
					Animation buttonAnimation = AnimationUtils.loadAnimation(mContext, R.anim.float_button_hide);
					buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation)
						{
						}
						
						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}
						
						@Override
						public void onAnimationEnd(Animation animation)
						{
							buttonView.setVisibility(View.INVISIBLE);
						}
					});
					buttonView.startAnimation(buttonAnimation);
					
					// Advanced after the button was fetched, so it pairs with the caption that
					// just hid.
					mHidePos++;
					hideView(); // 递归开启下一组
				}
			});
			textView.startAnimation(animation);
		}
	}
	
	private void startShow()
	{
		// Resets the cursor only when the delayed run starts, so each show replays from the first
		// pair.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run()
			{
				mShowPos = 0;
				showView();
			}
		}, 50);
	}
	
	private void startHide()
	{
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run()
			{
				mHidePos = 0;
				hideView();
			}
		}, 50); // 延时50毫秒后开始收回动画
		
		// 重置主菜单按钮的状态
		if (null != mSwitchButtonView)
		{
			// Clicks the switch 200 ms after hiding begins, while the item animations are still
			// running.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run()
				{
					mSwitchButtonView.performClick();
				}
			}, 200);
		}
	}
	
	/**
	 * Each show variant ensures the panel exists and passes placement to it; the argument-free
	 * variants use zero offsets.
	 */
	public void show(int gravity, int offsetX, int offsetY)
	{
		initMenu();
		mMenu.show(gravity, offsetX, offsetY);
	}
	
	public void showInCenter(int offsetX, int offsetY)
	{
		initMenu();
		mMenu.showInCenter(offsetX, offsetY);
	}
	
	public void showInCenter()
	{
		showInCenter(0, 0);
	}
	
	public void showInRight(int offsetX, int offsetY)
	{
		initMenu();
		mMenu.showInRight(offsetX, offsetY);
	}
	
	public void showInRight()
	{
		showInRight(0, 0);
	}
	
	public void showInLeft(int offsetX, int offsetY)
	{
		initMenu();
		mMenu.showInLeft(offsetX, offsetY);
	}
	
	public void showInLeft()
	{
		showInLeft(0, 0);
	}
	
	public void showInBottom(int offsetX, int offsetY)
	{
		initMenu();
		mMenu.showInBottom(offsetX, offsetY);
	}
	
	public void showInBottom()
	{
		showInBottom(0, 0);
	}
	
	public void showInTop(int offsetX, int offsetY)
	{
		initMenu();
		mMenu.showInTop(offsetX, offsetY);
	}
	
	public void showInTop()
	{
		showInTop(0, 0);
	}
	
	public void showAtPosition(View parent, int offsetX, int offsetY)
	{
		initMenu();
		mMenu.showAtPosition(parent, offsetX, offsetY);
	}
	
	public static interface OnAnimFloatMenuClickListener
	{
		/**
		 * Receives the position of the clicked pair within the two containers.
		 */
		public void onItemClick(int index);
	}
	
}
