/*
 * Wraps a PopupWindow around a given content view and offers several ways to place it on screen.
 * The popup has a transparent background, takes focus and closes on outside touches. Each show
 * method does nothing while the popup is already visible, and hide() dismisses it only when it is
 * visible.
 */
package com.sellevan.igo.utils;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.sellevan.common.DisplayUtils;

public class ContextMenu {
	
	private PopupWindow mMenu;
	
	public ContextMenu(View view, int width, int height, int anim) {
		
		mMenu = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// A non-null background is what lets PopupWindow close on outside touches on older Android
		// versions.
		mMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mMenu.setOutsideTouchable(true);
		mMenu.setFocusable(true);
		// Zero or a negative value keeps the platform's default animation.
		if (anim > 0) mMenu.setAnimationStyle(anim);
		mMenu.update();
	}
	
	public ContextMenu(View view, int width, int height) {
		this(view, width, height, 0);
	}
	
	public ContextMenu(View view) {
		this(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	public void setAnimationStyle(int anim) {
		mMenu.setAnimationStyle(anim);
	}
	
	public void showInCenter(View parent) {
		
		if (mMenu != null && !mMenu.isShowing()) {
			
			int[] viewPos = new int[2];
			parent.getLocationOnScreen(viewPos);
			
			Rect child = new Rect();
			// Worked example: with the parent at screen position (40, 300), the rect bottom is
			// 380. The popup then appears 80 px below the parent's top, with its left edge 100 px
			// from the screen's right edge.
			child.set(viewPos[0], viewPos[1], viewPos[0] + 200, viewPos[1] + 80);
			
			int screenWidth = DisplayUtils.getScreenWidthPx(parent.getContext());
			mMenu.showAtLocation(parent, Gravity.NO_GRAVITY, screenWidth - 100, child.bottom);
		}
	}
	
	public void showInBottom(View parent) {
		
		if (mMenu != null && !mMenu.isShowing())
			mMenu.showAtLocation(parent, Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL, 0, 0);
	}
	
	public void showInTop(View parent) {
		
		if (mMenu != null && !mMenu.isShowing())
			mMenu.showAtLocation(parent, Gravity.TOP | Gravity.CLIP_HORIZONTAL, 0, 0);
	}
	
	public void showAsDropDown(View anchor, int xOff, int yOff) {
		
		if (mMenu != null && !mMenu.isShowing())
			mMenu.showAsDropDown(anchor, xOff, yOff);
	}
	
	public void hide() {
		if (mMenu != null && mMenu.isShowing()) mMenu.dismiss();
	}
}
