/*
 * PopupPanel wraps a given view in a focusable PopupWindow and sends every show and hide through
 * an optional listener that can cancel or delay it. Each show method runs only while the panel is
 * hidden: it asks onShowBefore with a fresh VisibleEvent, then posts the actual show after the
 * event's delay and calls onShowAfter right after it. Hides start from hide(), a touch-down on the
 * content view or the back key; all pass through dispatchHideBeforeListener, whose mHidding flag
 * drops new requests while one is pending, then post directHide. The dismiss listener clears that
 * flag and reports onHideAfter. Every post uses new Handler(), so callers need a thread with a
 * Looper.
 */
package com.sellevan.widgets;

import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class PopupPanel {

    /**
     * The Before callbacks get a mutable event for cancelling or delaying the change; the After
     * callbacks run once the panel has been shown or dismissed.
     */
    public interface OnVisibleChangedListener {
         void onHideBefore(VisibleEvent event);
         void onHideAfter();
         void onShowBefore(VisibleEvent event);
         void onShowAfter();
    }

    /**
     * A new instance is made for each request, so a cancel or delay applies only to that request.
     * The delay goes straight to Handler.postDelayed in milliseconds; the default 0 still defers
     * the work to a later message-loop pass.
     */
    public class VisibleEvent {
        private boolean mCanceled = false;
        private int mDelay = 0;

        public void setDelay(int delay) {
            mDelay = delay;
        }

        public int getDelay() {
            return mDelay;
        }

        public void cancel() {
            mCanceled = true;
        }

        public boolean isCanceled(){
            return mCanceled;
        }
    }

    /**
     * This is where mHidding goes back to false after an accepted hide. So any dismiss, including a
     * direct dismiss() call, ends the hide cycle and fires onHideAfter.
     */
    PopupWindow.OnDismissListener onPanelDismissHideListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            mHidding = false;
            // Because this runs on every dismissal, a directHide() call that skipped onHideBefore
            // still produces an onHideAfter.
            if (mListener != null) {
                mListener.onHideAfter();
            }
        }
    };

    /**
     * Attached to the content view, so any ACTION_DOWN reaching that view's listener starts a hide
     * request with the same cancel and delay rules as hide().
     */
    View.OnTouchListener onOutsideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                final VisibleEvent visibleEvent = dispatchHideBeforeListener();
                if (!visibleEvent.isCanceled()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            directHide();
                        }
                    }, visibleEvent.getDelay());
                }
                // The down event is consumed even when the listener cancelled the hide, so the
                // view never sees the start of that gesture.
                return true;
            }
            return false;
        }
    };

    View.OnKeyListener onBackKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down starts a hide; the matching key-up falls through to false. The
            // content view gets key events only because the constructor makes it focusable.
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                final VisibleEvent visibleEvent = dispatchHideBeforeListener();
                if (!visibleEvent.isCanceled()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            directHide();
                        }
                    }, visibleEvent.getDelay());
                }
                return true;
            }
            return false;
        }
    };

    /**
     * True from an accepted onHideBefore until the dismiss listener runs; set and cleared inside
     * the synchronized hide dispatch, and also cleared by every dismissal.
     */
    private boolean mHidding = false;
    private PopupWindow mPanel;
    private View mView;
    private OnVisibleChangedListener mListener;

    public void setOnVisibleChangedListener(OnVisibleChangedListener listener) {
        mListener = listener;
    }

    public PopupPanel(View view) {
        this(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public PopupPanel(View view, int width, int height) {
        this(view, width, height, 0);
    }

    public PopupPanel(View view, int width, int height, int animationStyle) {
        // The last argument makes the window focusable, which lets the content view receive the
        // back key handled by onBackKeyListener.
        mPanel = new PopupWindow(view, width, height, true);
        mPanel.setTouchable(true);
        mPanel.setOutsideTouchable(true);
        mPanel.setOnDismissListener(onPanelDismissHideListener);
        View contentView = mPanel.getContentView();
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(onBackKeyListener);
        contentView.setOnTouchListener(onOutsideTouchListener);
        mView = view;
        // A value of 0 or below leaves the window's default animation unchanged.
        if (animationStyle > 0) {
            mPanel.setAnimationStyle(animationStyle);
        }
        // Applies the touch, focus and animation settings made above to the window.
        mPanel.update();
    }

    public boolean isShowing() {
        return mPanel.isShowing();
    }

    public void setAnimationStyle(int animationStyle) {
        mPanel.setAnimationStyle(animationStyle);
    }

    /**
     * Shares the instance lock with the hide dispatch, so show and hide listener calls never
     * overlap.
     */
    private synchronized VisibleEvent dispatchShowBeforeListener() {
        VisibleEvent event = new VisibleEvent();
        if (mListener != null) {
            mListener.onShowBefore(event);
        }
        return event;
    }

    private void dispatchShowAfterListener() {
        if (mListener != null) {
            mListener.onShowAfter();
        }
    }

    // A hide already in progress cancels any further hide request
    private synchronized VisibleEvent dispatchHideBeforeListener() {
        // Example: with the panel showing, the first hide() sets mHidding and returns an
        // uncancelled event, so directHide gets posted; a second hide() before the dismissal finds
        // mHidding set and gets a cancelled event without calling the listener.
        VisibleEvent event = new VisibleEvent();
        if (!mHidding) {
            mHidding = true;
            if (mListener != null) {
                mListener.onHideBefore(event);
            }
            // Neither case leads to a dismissal, so the dismiss listener would never reset the
            // flag; it is cleared here so later hides are not blocked. The listener is still asked
            // even when the panel is not showing.
            if (event.isCanceled() || !mPanel.isShowing()) {
                mHidding = false;
            }
        } else {
            event.cancel();
        }
        return event;
    }

    /**
     * The gravity and offsets are final because the posted Runnable reads them after the
     * listener's delay.
     */
    public void show(final int gravity, final int xoff, final int yoff) {
        if (mPanel != null && !mPanel.isShowing()) {
            final VisibleEvent visibleEvent = dispatchShowBeforeListener();
            if (!visibleEvent.isCanceled()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPanel.showAtLocation(mView, gravity, xoff, yoff);
                        dispatchShowAfterListener();
                    }
                }, visibleEvent.getDelay());
            }
        }
    }

    /**
     * Same flow as show(), with the gravity fixed to the screen centre; offsets shift it from that
     * position.
     */
    public void showInCenter(final int xoff, final int yoff) {
        if (mPanel != null && !mPanel.isShowing()) {
            final VisibleEvent visibleEvent = dispatchShowBeforeListener();
            if (!visibleEvent.isCanceled()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPanel.showAtLocation(mView, Gravity.CENTER, xoff, yoff);
                        dispatchShowAfterListener();
                    }
                }, visibleEvent.getDelay());
            }
        }
    }

    /**
     * Centre placement with zero offsets.
     */
    public void showInCenter() {
        showInCenter(0, 0);
    }

    /**
     * Same flow as show(), anchored to the right edge and centred vertically.
     */
    public void showInRight(final int xoff, final int yoff) {
        if (mPanel != null && !mPanel.isShowing()) {
            final VisibleEvent visibleEvent = dispatchShowBeforeListener();
            if (!visibleEvent.isCanceled()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPanel.showAtLocation(mView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, xoff, yoff);
                        dispatchShowAfterListener();
                    }
                }, visibleEvent.getDelay());
            }
        }
    }

    public void showInRight() {
        showInRight(0, 0);
    }

    /**
     * Same flow as show(), anchored to the left edge and centred vertically.
     */
    public void showInLeft(final int xoff, final int yoff) {
        if (mPanel != null && !mPanel.isShowing()) {
            final VisibleEvent visibleEvent = dispatchShowBeforeListener();
            if (!visibleEvent.isCanceled()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPanel.showAtLocation(mView, Gravity.LEFT | Gravity.CENTER_VERTICAL, xoff, yoff);
                        dispatchShowAfterListener();
                    }
                }, visibleEvent.getDelay());
            }
        }
    }

    public void showInLeft() {
        showInLeft(0, 0);
    }

    /**
     * Same flow as show(), anchored to the bottom edge and centred horizontally.
     */
    public void showInBottom(final int xoff, final int yoff) {
        if (mPanel != null && !mPanel.isShowing()) {
            final VisibleEvent visibleEvent = dispatchShowBeforeListener();
            if (!visibleEvent.isCanceled()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPanel.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, xoff, yoff);
                        dispatchShowAfterListener();
                    }
                }, visibleEvent.getDelay());
            }
        }
    }

    public void showInBottom() {
        showInBottom(0, 0);
    }

    /**
     * Same flow as show(), anchored to the top edge and centred horizontally.
     */
    public void showInTop(final int xoff, final int yoff) {
        if (mPanel != null && !mPanel.isShowing()) {
            final VisibleEvent visibleEvent = dispatchShowBeforeListener();
            if (!visibleEvent.isCanceled()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPanel.showAtLocation(mView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, xoff, yoff);
                        dispatchShowAfterListener();
                    }
                }, visibleEvent.getDelay());
            }
        }
    }

    public void showInTop() {
        showInTop(0, 0);
    }

    /**
     * Places the panel as a drop-down from the given anchor instead of using gravity; the offsets
     * shift it from the anchor's lower-left corner.
     */
    public void showAtPosition(final View anchor, final int xoff, final int yoff) {
        if (mPanel != null && !mPanel.isShowing()) {
            final VisibleEvent visibleEvent = dispatchShowBeforeListener();
            if (!visibleEvent.isCanceled()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPanel.showAsDropDown(anchor, xoff, yoff);
                        dispatchShowAfterListener();
                    }
                }, visibleEvent.getDelay());
            }
        }
    }

    /**
     * Skips onHideBefore and any delay; the dismissal still clears mHidding and fires onHideAfter
     * through the dismiss listener.
     */
    public void directHide(){
        if (mPanel != null && mPanel.isShowing()) {
            mPanel.dismiss();
        }
    }

    /**
     * Programmatic hide with the same cancel, delay and duplicate-request rules as the touch and
     * back-key paths.
     */
    public void hide() {
        final VisibleEvent visibleEvent = dispatchHideBeforeListener();
        if (!visibleEvent.isCanceled()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    directHide();
                }
            }, visibleEvent.getDelay());
        }
    }

}
