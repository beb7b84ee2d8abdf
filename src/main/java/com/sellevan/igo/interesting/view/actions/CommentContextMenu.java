/*
 * Shows a small popup at a given position over a comment. Its single item closes the popup and
 * opens the report menu from CommentAccusationAction for the same comment. All state is static, so
 * each showMenu replaces the previous popup, view and comment, and closeMenu hides only the latest
 * popup.
 */
package com.sellevan.igo.interesting.view.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellevan.common.DisplayUtils;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.entity.CommentInfo;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.widgets.PopupPanel;

public class CommentContextMenu {

    private static PopupPanel mMenu;

    private static View mMenuView;

    private static Context mContext;

    private static LinearLayout mMenuContainer;

    private static Button mItemAccusation;

    private static CommentInfo mInfo;

    /**
     * Inflates a new view each time and calls initMenu before updateThemeStyle, because the
     * styling uses the container and button fields that initMenu fills. The height is fixed at 40
     * dp converted to pixels, and the width wraps the content.
     */
    public static void showMenu(View parent, int x, int y, CommentInfo info) {
        mInfo = info;
        mContext = parent.getContext();

        mMenuView = LayoutInflater.from(mContext).inflate(
                R.layout.view_comment_context_menu, null);

        initMenu(mMenuView);

        int height = DisplayUtils.dp2px(mContext, 40.0F);
        mMenu = new PopupPanel(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, height, R.style.menu_scale_from_center_horz);

        updateThemeStyle();

        mMenu.showAtPosition(parent, x, y);
    }

    /**
     * Closes this popup before opening the report menu, so only one menu is visible at a time. The
     * tapped button is passed as the parent, so its context is the one the report menu uses.
     */
    private static View.OnClickListener onAccusationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();
            CommentAccusationAction.showMenu(v, mInfo);
        }
    };

    private static void initMenu(View parent) {
        mMenuContainer = (LinearLayout) parent.findViewById(R.id.linear_menu_container);

        mItemAccusation = (Button) parent.findViewById(R.id.btn_accusation);
        mItemAccusation.setOnClickListener(onAccusationClickListener);
    }

    /**
     * Unlike the report menu, this method has no tag check, so it restyles the freshly inflated
     * view on every showMenu.
     */
    private static void updateThemeStyle() {
        if (IgoApp.getInstance().isNightMode()) {
            mMenuContainer.setBackgroundResource(R.drawable.shape_interesting_context_menu_night);
            mItemAccusation.setBackgroundResource(R.drawable.selector_interesting_context_menu_left_right_item_background_night);
            mItemAccusation.setTextColor(ColorUtils.NightShareMenuTextColor);
        } else {
            mMenuContainer.setBackgroundResource(R.drawable.shape_interesting_context_menu_day);
            mItemAccusation.setBackgroundResource(R.drawable.selector_interesting_context_menu_left_right_item_background_day);
            mItemAccusation.setTextColor(ColorUtils.DayShareMenuTextColor);
        }
    }

    /**
     * Null-checked because the popup may never have been shown. directHide is used here, whereas
     * the report menu uses hide.
     */
    private static void closeMenu() {
        if (mMenu != null) {
            mMenu.directHide();
        }
    }

}
