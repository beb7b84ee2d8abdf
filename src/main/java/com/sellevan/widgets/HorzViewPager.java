/*
 * Pages a list of views horizontally and turns ViewPager's scroll callbacks into move-start,
 * moving, canceled and changed events for registered listeners. Views and captions are appended
 * with addView, and attaching to a window calls init, which waits until at least one view exists
 * before it installs the internal adapter and selects the first page. On each selection the chosen
 * page and its direct neighbours get lazy setup through IChildViewInitializer. Touch interception
 * is also gated by canScroll, which the gesture detector may clear and ACTION_UP sets again.
 */
package com.sellevan.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HorzViewPager extends ViewPager {
	

	    
    /**
     * Serves mViews directly, so each page object is the view itself and isViewFromObject is an
     * identity check.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter()
     {
         @Override
         public int getCount() {
             return mViews.size();
         }

         @Override
         public void destroyItem(ViewGroup container, int position, Object object)
         {
             container.removeView(mViews.get(position));
         }

         @Override
         public Object instantiateItem(ViewGroup container, int position)
         {
             container.addView(mViews.get(position), 0);
             return mViews.get(position);
         }

         @Override
         public int getItemPosition(Object object)
         {
             // The default answer keeps existing pages where they are, so after addView the only
             // change notifyDataSetChanged picks up is the larger count.
             return super.getItemPosition(object);
         }

         @Override
         public boolean isViewFromObject(View view, Object object)
         {
             return view == object;
         }
     };

     private boolean mInited=false;
     private List<View> mViews=new ArrayList<View>();
     private List<String> mCaptions=new ArrayList<String>();
     /**
      * -1 means no page has been selected yet; initSelectState replaces it with 0 once views
      * exist.
      */
     private int mCurrentIndex=-1;
     /**
      * True from the first drag of a gesture until settling or a page selection.
      */
     private boolean mIsStart;
     /**
      * Set by the first onPageScrolled after a drag starts, so that first callback sends no moving
      * event.
      */
     private boolean mIsScrolling;
     private boolean canScroll = true;
     private List<OnHorzViewPagerListener> mPageChangedListeners=new ArrayList<OnHorzViewPagerListener>();
     
	public HorzViewPager(Context context) {
		this(context,null);
		
		
	}

	public HorzViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Must be created here, because onInterceptTouchEvent passes down events to it.
		mScrollDetector = new GestureDetector(context, new XScrollDetector());  

		
		setFocusable(false);
		setFocusableInTouchMode(false);

		setOnPageChangeListener(mPageChangeListener);
		
		
		
	}

	private void init()
 	{
		if(mViews.size()>0)
		{
			initSelectState();
			// A limit equal to the page count keeps every page instantiated, so destroyItem is not
			// reached for pages that stay in the list.
			setOffscreenPageLimit(mViews.size());
			setAdapter(mPagerAdapter);
			setCurrentItem(mCurrentIndex, false);
			
			mInited=true;
		}else{
			
			// no pages yet, retry later
			new Handler().postDelayed(new Runnable(){
				public void run() {
					
					init();										
				}
				
			},300);			
			
		}
 	}
    
    private void initSelectState()
    {
	
 		if(mCurrentIndex==-1&&mViews.size()>0)
 		{
 			mCurrentIndex=0;
 			
 			initChildView(mCurrentIndex);
 		}
 		
    }
    private void initChildView(int index)
    {
    	if(  mViews!=null  && mViews.size()>0 )
    	{
    		// initialize the selected page and its direct neighbours
    		for(int i=index-1;i<=index+1;i++)
    		{
    			if(i>=0&&i<mViews.size())
    			{
    				View view = mViews.get(i);
    				if(view instanceof IChildViewInitializer)
    				{
    					IChildViewInitializer initializer = (IChildViewInitializer)view;
    					
    					if(initializer!=null)
    					{
    						initializer.setShowing(i==mCurrentIndex);
    						if(!initializer.isInit())
    						{
    							initializer.init();
    						}
    						
    					}
    					
    					
    				}
    			    
    			}
    		}
    		
    		
    	}
    	
    	
    }
    //-----------------------------------------------------------------------------------------------/
    //                                listener part
    //-----------------------------------------------------------------------------------------------/

    public void addOnHorzViewPagerListener(OnHorzViewPagerListener listener)
    { 		
    	if(listener!=null)
    	{
    		// Listener changes and the notify loops below lock on this same object, so a list is
    		// never changed while it is being walked.
    		synchronized(this)
    		{
    			mPageChangedListeners.add(listener);
    		}
    		
    	}    	
    }
    
    public void removeOnHorzViewPagerListener(OnHorzViewPagerListener listener)
    {
    	if(listener!=null)
    	{
    		synchronized(this)
    		{
    			mPageChangedListeners.remove(listener);
    		}
    	}
    }
    
    
    private void activatePageMoveStart() {
		synchronized (this) {
			for (int i = 0; i < mPageChangedListeners.size(); i++) {
				OnHorzViewPagerListener listener = mPageChangedListeners
						.get(i);
				if (listener != null) {
					listener.onPageMoveStart();

				}
			}
		}
	}

	private void activatePageMoving(float positionOffset) {
		synchronized (this) {
			for (int i = 0; i < mPageChangedListeners.size(); i++) {
				OnHorzViewPagerListener listener = mPageChangedListeners
						.get(i);
				if (listener != null) {
					listener.onPageMoving(positionOffset);

				}
			}
		}
	}

	private void activatePageMoveCanceled() {
		synchronized (this) {
			for (int i = 0; i < mPageChangedListeners.size(); i++) {
				OnHorzViewPagerListener listener = mPageChangedListeners
						.get(i);
				if (listener != null) {
					listener.onPageMoveCanceled();

				}
			}
		}
	}

	private void activatePageChanged(int currentPageIndex) {
		synchronized (this) {
			for (int i = 0; i < mPageChangedListeners.size(); i++) {
				OnHorzViewPagerListener listener = mPageChangedListeners
						.get(i);
				if (listener != null) {
					listener.onPageChangedListener(currentPageIndex);

				}
			}
		}
	}
    
    
	// ------------------------------------------------------------------------/
	// //                               IEvent listener
	// ------------------------------------------------------------------------/
	OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				// Only the first DRAGGING state of a gesture reports a move start; repeated drag
				// states are ignored until mIsStart is cleared.
				if (!mIsStart) {
					mIsStart = true;
					mIsScrolling = false;

					activatePageMoveStart();
				}

			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				mIsStart = false;
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mIsStart) {
				if (mIsScrolling) {
					
					// Dragging back reports the previous position with an offset near 1;
					// subtracting 1 makes it negative, e.g. current 2, position 1, offset 0.9
					// gives -0.1, while a forward drag gives position 2, offset 0.1, so the sign
					// tells the direction.
					if(position<mCurrentIndex)
					{
						positionOffset-=1;
					}
					activatePageMoving(positionOffset);
				} else {
					mIsScrolling = true;
							
					
				}
			} else {
				// Scroll callbacks after settling began, with no onPageSelected to clear
				// mIsScrolling, mean the page snapped back, so a single cancel is sent.
				if (mIsScrolling) {
					mIsScrolling = false;
					activatePageMoveCanceled();
				}
			}
		}

		public void onPageSelected(int position) {
			mIsStart = false;
			mIsScrolling = false;
			
			// The index is stored before initChildView runs, because that method marks as showing
			// the page equal to mCurrentIndex.
			mCurrentIndex=position;
			
			initChildView(mCurrentIndex);

			activatePageChanged(position);
		}
	};

    //-----------------------------------------------------------------------------------------------/
    //                               aceccor
    //-----------------------------------------------------------------------------------------------/

	public int getPageCount()
	{
		return mViews.size();
	}
	
	/**
	 * Captions and views are appended together, so both lists share the same index for each page.
	 */
	public void addView(View view,String caption)
	{
		mCaptions.add(caption);
		mViews.add(view);
		if(mInited)
		{
			setOffscreenPageLimit(mViews.size());
			mPagerAdapter.notifyDataSetChanged();
		}
		
		
	}
	
	public int getSelectedIndex()
	{
		return mCurrentIndex;
	}
	
	public void setSelectedIndex(int position)
	{
		// mCurrentIndex is not changed here; it is updated only when onPageSelected fires.
		if(mCurrentIndex!=position)
		{
			setCurrentItem(position, false);
		}
	}
	
	public View getView(int index)
	{
		if(index>=0&&index<mViews.size())
		{
			return mViews.get(index);
		}else
		{
			return null;
		}
	}

	public String getCaption(int index)
	{
		if(index>=0&&index<mCaptions.size())
		{
			return mCaptions.get(index);
		}else
		{
			// Out of range indexes give an empty string instead of null.
			return "";
		}		
	}
	
    //-----------------------------------------------------------------------------------------------/
    //                               system
    //-----------------------------------------------------------------------------------------------/
	@Override
 	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// init runs at most once per successful setup, because it sets mInited only after the
		// adapter is installed.
		if(!mInited)
		{	
			init();
		}
 	}
	
    //-----------------------------------------------------------------------------------------------/
    //                               listener 
    //-----------------------------------------------------------------------------------------------/
	
	private GestureDetector mScrollDetector;  

    /**
     * Page views that implement this get init called once, and setShowing on each selection near
     * them.
     */
    public interface IChildViewInitializer
    {
    	public void init();
    	public boolean isInit();
    	public boolean isShowing();
    	public void setShowing(boolean showing);    	
    }

    
    public interface OnHorzViewPagerListener
    {
		public void onPageMoveStart();
		public void onPageMoving(float offset);
		public void onPageMoveCanceled();			
		public void onPageChangedListener(int currentPageIndex); 	
    }
    
	
	
	@Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        int action = ev.getAction();  
        // Down events go to the detector; ACTION_UP sets canScroll again for the next gesture.
        if (action == MotionEvent.ACTION_DOWN){  
        	mScrollDetector.onTouchEvent(ev);  
        } else if(ev.getAction() == MotionEvent.ACTION_UP){  
            canScroll = true;  
        }  
        // Paging is intercepted only when ViewPager would intercept and canScroll is still true.
        return super.onInterceptTouchEvent(ev) && canScroll;  
    }  
  
    // only allow paging while the gesture is mostly horizontal
    class XScrollDetector extends GestureDetector.SimpleOnGestureListener{  
        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
            // Once false, canScroll stays false for the gesture; e.g. distanceX 3 and distanceY 5
            // make it false.
            if(canScroll){  
                if(Math.abs(distanceX) >= Math.abs(distanceY) )  
                    canScroll = true;  
                else  
                    canScroll = false;  
            }  
            return canScroll;  
        }  
    }  
	
	
}
