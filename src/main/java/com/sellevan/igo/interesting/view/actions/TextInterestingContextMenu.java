/*
 * Shows a small popup context menu for a text item, with actions to copy the text to the
 * clipboard, open the detail screen for commenting, and share. It keeps the same static-state
 * pattern as the image menu. showMenu records the item, page id and controls in static fields,
 * rebuilds the popup when the context changes, restyles it for day or night and shows it. The
 * listeners then act on whatever item those fields hold.
 */
package com.sellevan.igo.interesting.view.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellevan.common.ClipboradUtils;
import com.sellevan.common.DisplayUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.interesting.activity.InterestingDetailActivity;
import com.sellevan.igo.interesting.view.BaseViewControls;
import com.sellevan.igo.interesting.view.InterestingViewBuilder;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.widgets.PopupPanel;
import com.sellevan.widgets.ToastShow;

public class TextInterestingContextMenu {
    /**
     * Context the popup views were built with; showMenu compares it by identity to decide whether
     * the views must be inflated again.
     */
    private static Context mContext;
    private static long mPageFirstId;
    private static PopupPanel mMenu;
    private static BaseViewControls mControls;
    private static InterestingInfo mInfo;

    private static View mMenuView;
    private static LinearLayout mMenuContainer;
    private static Button mItemCopy;
    private static Button mItemComment;
    private static Button mItemShare;
    private static LinearLayout mSplitline;
    private static LinearLayout mSplitline2;

    /**
     * The popup is inflated on the first call and again whenever the parent view's context changes.
     * mContext keeps that context, but the copy handler uses the clicked view's context instead.
     */
    public static void showMenu(View parentView, int x, int y, long pageFirstId, BaseViewControls controls, InterestingInfo info) {
        mPageFirstId = pageFirstId;
        mControls = controls;
        mInfo = info;

        // A new context, for example from another activity, triggers fresh views; the same context
        // reuses the existing popup.
        if (mMenu == null || mContext != parentView.getContext()) {
            mContext = parentView.getContext();
            mMenuView = LayoutInflater.from(mContext).inflate(R.layout.view_interesting_text_context_menu, null);
            initMenu(mMenuView);

            int height = DisplayUtils.dp2px(mContext, 40.0f);

            mMenu = new PopupPanel(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, height, R.style.menu_scale_from_center_horz);
        }
        // Reapplied on each show so that a reused popup follows the current night-mode setting.
        updateThemeStyle();
        mMenu.showAtPosition(parentView, x, y);
    }

    private static void initMenu(View view) {
        mMenuContainer = (LinearLayout) view.findViewById(R.id.linear_menu_container);

        mItemCopy = (Button) view.findViewById(R.id.btn_copy);
        mItemCopy.setOnClickListener(onCopyClickListener);

        mItemComment = (Button) view.findViewById(R.id.btn_comment);
        mItemComment.setOnClickListener(onCommentClickListener);

        mItemShare = (Button) view.findViewById(R.id.btn_share);
        mItemShare.setOnClickListener(onShareClickListener);

        mSplitline = (LinearLayout) view.findViewById(R.id.linear_line);
        mSplitline2 = (LinearLayout) view.findViewById(R.id.linear_line2);
    }

    /**
     * Copy and share sit at the two ends and get the left and right selectors, while comment in
     * the middle gets the plain one; both split lines take the menu background color.
     */
    private static void updateThemeStyle() {
        if (IgoApp.getInstance().isNightMode()) {
            mMenuContainer.setBackgroundResource(R.drawable.shape_interesting_context_menu_night);
            mItemCopy.setBackgroundResource(R.drawable.selector_interesting_context_menu_left_item_background_night);
            mItemCopy.setTextColor(ColorUtils.NightShareMenuTextColor);
            mItemComment.setBackgroundResource(R.drawable.selector_interesting_context_menu_item_background_night);
            mItemComment.setTextColor(ColorUtils.NightShareMenuTextColor);
            mItemShare.setBackgroundResource(R.drawable.selector_interesting_context_menu_right_item_background_night);
            mItemShare.setTextColor(ColorUtils.NightShareMenuTextColor);

            mSplitline.setBackgroundResource(R.color.night_color_share_menu_background);
            mSplitline2.setBackgroundResource(R.color.night_color_share_menu_background);
        } else {
            mMenuContainer.setBackgroundResource(R.drawable.shape_interesting_context_menu_day);
            mItemCopy.setBackgroundResource(R.drawable.selector_interesting_context_menu_left_item_background_day);
            mItemCopy.setTextColor(ColorUtils.DayShareMenuTextColor);
            mItemComment.setBackgroundResource(R.drawable.selector_interesting_context_menu_item_background_day);
            mItemComment.setTextColor(ColorUtils.DayShareMenuTextColor);
            mItemShare.setBackgroundResource(R.drawable.selector_interesting_context_menu_right_item_background_day);
            mItemShare.setTextColor(ColorUtils.DayShareMenuTextColor);

            mSplitline.setBackgroundResource(R.color.day_color_share_menu_background);
            mSplitline2.setBackgroundResource(R.color.day_color_share_menu_background);
        }
    }

    private static void closeMenu() {
        if (mMenu != null) {
            mMenu.directHide();
        }
    }

    private static View.OnClickListener onCopyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();
            // The copy and the toast both use the clicked view's context.
            ClipboradUtils.copy(v.getContext(), mInfo.getText());
            ToastShow.centerShort(v.getContext(), R.string.hint_copy_text_succ);
        }
    };

    private static View.OnClickListener onCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();
            // Skipped when the detail screen is already the foreground activity, so it is not
            // opened on top of itself.
            if (!(ActivityStack.getForgroundActivity() instanceof InterestingDetailActivity)) {
                InterestingViewBuilder.sCommentInteresting = mInfo;

                // Stays -1 when the controls are not an InterestingViewHolder or carry no color
                // tag, because the resulting cast or unboxing exception is swallowed; a real tag
                // of -1 (opaque white) is treated the same way.
                int color = -1;

                try {
                    InterestingViewBuilder.sCommentControlsView = (InterestingViewBuilder.InterestingViewHolder) mControls;
                    color = (Integer) InterestingViewBuilder.sCommentControlsView.mInsideContainerView.getTag(R.string.tag_color);
                } catch (Exception e) {
                }

                if (color != -1) {
                    // The page id and color are passed as decimal strings, e.g. 1024 becomes
                    // "1024".
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class, mInfo, mPageFirstId + "", color + "");
                } else {
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class, mInfo, mPageFirstId + "");
                }
            }
        }
    };

    private static View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();
            // The share menu is anchored on the item's own share view, since this popup has
            // already been hidden.
            ShareInterestingAction.showMenu(mControls.mShare, mInfo);
        }
    };
}
