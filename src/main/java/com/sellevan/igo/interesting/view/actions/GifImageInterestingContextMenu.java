/*
 * Shows a four-button popup for a GIF item: play, comment, share and save. showMenu stores the
 * page's first id, the row controls and the item in static fields, and each listener reads them
 * when tapped after closing the popup. Play toggles the item's GIF through
 * InterestingViewBuilder's stop and play calls. Comment opens the detail screen for a result,
 * passing the item, the first id and, when present, a color tag. Share hands off to
 * ShareInterestingAction. Save downloads the GIF to a file named after the MD5 of its URL, or
 * reports the path if that file already exists.
 */
package com.sellevan.igo.interesting.view.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellevan.common.DeviceUtils;
import com.sellevan.common.DisplayUtils;
import com.sellevan.common.NetUtils;
import com.sellevan.common.StringUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.interesting.activity.InterestingDetailActivity;
import com.sellevan.igo.interesting.view.BaseViewControls;
import com.sellevan.igo.interesting.view.InterestingViewBuilder;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.widgets.MessageDialog;
import com.sellevan.widgets.PopupPanel;
import com.sellevan.widgets.ToastShow;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

public class GifImageInterestingContextMenu {
    /**
     * Context the popup was inflated from, compared by identity in showMenu. The save dialog uses
     * it, while the download and its toast use the application context instead.
     */
    private static Context mContext;
    private static View mMenuView;
    private static PopupPanel mMenu;

    private static LinearLayout mMenuContainer;

    private static Button mItemPlay;
    private static Button mItemComment;
    private static Button mItemShare;
    private static Button mItemSave;

    private static LinearLayout mSplitline;
    private static LinearLayout mSplitline2;
    private static LinearLayout mSplitline3;

    /**
     * Sent as a string argument when the comment button opens the detail activity.
     */
    private static long mPageFirstId;
    private static InterestingInfo mInfo;
    private static BaseViewControls mControls;

    /**
     * The popup is created on the first call, and again whenever the view's context changes, with a
     * fixed height of 12 + 28 = 40 dp. Other calls only rebind the target and reapply the theme.
     */
    public static void showMenu(View view, int offsetX, int offsetY, long firstId, BaseViewControls controls, InterestingInfo info) {
        mPageFirstId = firstId;
        mControls = controls;
        mInfo = info;

        // A popup built for another context is not reused, so a new screen gets a freshly inflated
        // and wired menu.
        if (mMenu == null || mContext != view.getContext()) {
            mContext = view.getContext();
            mMenuView = LayoutInflater.from(mContext).inflate(R.layout.view_interesting_gifimage_and_video_context_menu, null);
            initMenu(mMenuView);
            int menuHeight = DisplayUtils.dp2px(mContext, 12 + 28);
            mMenu = new PopupPanel(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, menuHeight,
                R.style.menu_scale_from_center_horz);
        }

        // The theme is reapplied on every show, because the reused buttons may still carry colors
        // from the other mode.
        updateThemeStyle();
        mMenu.showAtPosition(view, offsetX, offsetY);
    }

    private static View.OnClickListener onPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeMenu();

            // Only the InterestingViewHolder type exposes the GIF image view, so any other
            // controls make Play do nothing.
            if (mControls == null || !(mControls instanceof InterestingViewBuilder.InterestingViewHolder))
                return;

            InterestingViewBuilder.InterestingViewHolder holder = (InterestingViewBuilder.InterestingViewHolder) mControls;
            if (holder.mGifImage == null)
                return;

            // stop becomes false only when the current drawable is a GifDrawable that is not
            // playing. A playing GIF is therefore stopped, a paused GIF is started, and a drawable
            // that is not a GifDrawable is just stopped.
            boolean stop = true;
            Drawable drawable = holder.mGifImage.getDrawable();
            if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                if (!gifDrawable.isPlaying())
                    stop = false;
            }

            // This runs in every case, so whatever GIF is playing is stopped before this one
            // starts.
            InterestingViewBuilder.stopGifImage();

            if (!stop)
                InterestingViewBuilder.playGifImage(holder.mGifImage, holder);
        }
    };

    private static View.OnClickListener onCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeMenu();

            // Comment does nothing when the detail screen is already in front.
            Activity curActivity = ActivityStack.getForgroundActivity();
            if (curActivity instanceof InterestingDetailActivity)
                return;

            // These static fields pass the item and its view holder to the detail flow, outside
            // the activity arguments.
            InterestingViewBuilder.sCommentInteresting = mInfo;
            int color = -1;
            // If the controls are not an InterestingViewHolder, or the container has no Integer
            // color tag, the cast or unboxing throws and color stays -1. A tag that actually
            // equals -1 is treated the same as having no tag.
            try {
                InterestingViewBuilder.sCommentControlsView = (InterestingViewBuilder.InterestingViewHolder) mControls;
                Object colorTag = InterestingViewBuilder.sCommentControlsView.mInsideContainerView.getTag(R.string.tag_color);
                color = (Integer) colorTag;
            } catch (Exception e) {
            }
            // The color is sent as a string fourth argument only when a tag was found. Otherwise
            // the overload without it is used.
            if (color != -1)
                ActivityStack.switchActivityForResult(InterestingDetailActivity.class, mInfo, mPageFirstId + "", color + "");
            else
                ActivityStack.switchActivityForResult(InterestingDetailActivity.class, mInfo, mPageFirstId + "");
        }
    };

    private static View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeMenu();

            // The share menu is anchored to the item's own share view, not to this popup, which is
            // already closing.
            ShareInterestingAction.showMenu(mControls.mShare, mInfo);
        }
    };

    private static View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeMenu();

            // The file name is the MD5 of the GIF URL plus ".gif", so the same URL always maps to
            // the same file under the write path.
            final String filePath = DeviceUtils.getWritePath("/douniwan/images/")
                + StringUtils.md5(mInfo.getGifImage()) + ".gif";
            // If the file already exists, nothing is downloaded and a dialog shows the saved path
            // without a cancel button.
            if (new File(filePath).exists()) {
                String message = IgoApp.getResString(R.string.hint_image_saved);
                new MessageDialog.Builder(mContext).setCaption(R.string.app_name).setNightMode(IgoApp.getInstance().isNightMode())
                    .setMessage(String.format(message, filePath)).hideCancelButton().build().show();
            } else {
                HttpUtils.download(IgoApp.getContext(), mInfo.getGifImage(), filePath, new HttpUtils.HttpDownloadCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long total, long progress) {
                    }

                    @Override
                    public void onSucceeded(File file) {
                        // Only the toast is posted to the UI thread. The media-scan broadcast
                        // below is sent from the thread the callback runs on.
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                ToastShow.centerShort(IgoApp.getContext(), R.string.hint_save_succ);
                            }
                        });

                        // Asks the media scanner to index the new file so it shows up in gallery
                        // apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(filePath));
                        intent.setData(uri);
                        IgoApp.getContext().sendBroadcast(intent);
                    }

                    // A failed download or lost connection shows nothing to the user.
                    @Override
                    public void onFailed(String errorCode, String message) {
                    }

                    @Override
                    public void onNetworkDisconnected(NetUtils.NetState oldNetStatus) {
                    }
                });
            }
        }
    };

    /**
     * Finds the four buttons and the three divider views and attaches the listeners. It must run
     * before updateThemeStyle, which dereferences all of them.
     */
    private static void initMenu(View view) {
        mMenuContainer = (LinearLayout) view.findViewById(R.id.linear_menu_container);
        mItemPlay = (Button) view.findViewById(R.id.btn_play);
        mItemPlay.setOnClickListener(onPlayClickListener);
        mItemComment = (Button) view.findViewById(R.id.btn_comment);
        mItemComment.setOnClickListener(onCommentClickListener);
        mItemShare = (Button) view.findViewById(R.id.btn_share);
        mItemShare.setOnClickListener(onShareClickListener);
        mItemSave = (Button) view.findViewById(R.id.btn_save);
        mItemSave.setOnClickListener(onSaveClickListener);

        mSplitline = (LinearLayout) view.findViewById(R.id.linear_line);
        mSplitline2 = (LinearLayout) view.findViewById(R.id.linear_line2);
        mSplitline3 = (LinearLayout) view.findViewById(R.id.linear_line3);
    }

    /**
     * Play uses the left-item selector, Save uses the right-item selector and the two middle
     * buttons use the plain item selector, each in a day and a night variant.
     */
    private static void updateThemeStyle() {
        if (IgoApp.getInstance().isNightMode()) {
            mMenuContainer.setBackgroundResource(R.drawable.shape_interesting_context_menu_night);

            mItemPlay.setBackgroundResource(R.drawable.selector_interesting_context_menu_left_item_background_night);
            mItemPlay.setTextColor(ColorUtils.NightShareMenuTextColor);
            mItemComment.setBackgroundResource(R.drawable.selector_interesting_context_menu_item_background_night);
            mItemComment.setTextColor(ColorUtils.NightShareMenuTextColor);
            mItemShare.setBackgroundResource(R.drawable.selector_interesting_context_menu_item_background_night);
            mItemShare.setTextColor(ColorUtils.NightShareMenuTextColor);
            mItemSave.setBackgroundResource(R.drawable.selector_interesting_context_menu_right_item_background_night);
            mItemSave.setTextColor(ColorUtils.NightShareMenuTextColor);

            mSplitline.setBackgroundResource(R.color.night_color_share_menu_background);
            mSplitline2.setBackgroundResource(R.color.night_color_share_menu_background);
            mSplitline3.setBackgroundResource(R.color.night_color_share_menu_background);
        } else {
            mMenuContainer.setBackgroundResource(R.drawable.shape_interesting_context_menu_day);

            mItemPlay.setBackgroundResource(R.drawable.selector_interesting_context_menu_left_item_background_day);
            mItemPlay.setTextColor(ColorUtils.DayShareMenuTextColor);
            mItemComment.setBackgroundResource(R.drawable.selector_interesting_context_menu_item_background_day);
            mItemComment.setTextColor(ColorUtils.DayShareMenuTextColor);
            mItemShare.setBackgroundResource(R.drawable.selector_interesting_context_menu_item_background_day);
            mItemShare.setTextColor(ColorUtils.DayShareMenuTextColor);
            mItemSave.setBackgroundResource(R.drawable.selector_interesting_context_menu_right_item_background_day);
            mItemSave.setTextColor(ColorUtils.DayShareMenuTextColor);

            mSplitline.setBackgroundResource(R.color.day_color_share_menu_background);
            mSplitline2.setBackgroundResource(R.color.day_color_share_menu_background);
            mSplitline3.setBackgroundResource(R.color.day_color_share_menu_background);
        }
    }

    /**
     * Hides the popup at once and is a no-op before the first showMenu has built it.
     */
    private static void closeMenu() {
        if (mMenu != null)
            mMenu.directHide();
    }
}
