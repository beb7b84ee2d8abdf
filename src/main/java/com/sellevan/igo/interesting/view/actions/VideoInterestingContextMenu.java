/*
 * Shows one shared popup for a video item, with play, comment, share and save actions. showMenu
 * stores the item's page id, controls and info in static fields, and the click listeners read
 * those fields when a button is tapped, so every action works on whichever item opened the menu
 * most recently. The popup is inflated once per host context and restyled for night or day mode on
 * every show. Each listener hides the popup first. Play starts the holder's video view, comment
 * opens the detail screen for a result, share hands off to ShareInterestingAction, and save
 * downloads the video to a file named from a hash of its URL.
 */
package com.sellevan.igo.interesting.view.actions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.sellevan.igo.interesting.view.InterestingViewBuilder.InterestingViewHolder;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.widgets.MessageDialog;
import com.sellevan.widgets.PopupPanel;
import com.sellevan.widgets.ToastShow;

import java.io.File;

public class VideoInterestingContextMenu {

    /**
     * Passed to the detail screen as a string argument when the comment action opens it.
     */
    private static long mPageFirstId;
    private static BaseViewControls mControls;
    private static InterestingInfo mInfo;
    /**
     * Context the current popup was inflated with. showMenu compares it by identity to decide
     * whether to rebuild, and the save dialog and toast also use it.
     */
    private static Context mContext;

    private static LinearLayout mMenuContainer;
    private static Button      mItemPlay;
    private static Button      mItemComment;
    private static Button      mItemShare;
    private static Button      mItemSave;

    /**
     * Recoloured together with the container background in updateThemeStyle.
     */
    private static LinearLayout mSplitline, mSplitline2, mSplitline3;


    /**
     * Null until the first showMenu call, which is why closeMenu checks it.
     */
    private static PopupPanel mMenu;
    private static View       mMenuView;

    private static OnClickListener onPlayClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            closeMenu();

            // Only InterestingViewHolder exposes mVideoView, so for any other controls type this
            // tap only closes the menu.
            if (mControls instanceof InterestingViewHolder) {
                if (((InterestingViewHolder) mControls).mVideoView != null) {
                    ((InterestingViewHolder) mControls).mVideoView.start();
                }
            }
        }
    };

    private static OnClickListener onCommentClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            closeMenu();

            Activity activity = ActivityStack.getForgroundActivity();
            // When the detail screen is already in front, the tap does nothing beyond closing the
            // menu.
            if (!(activity instanceof InterestingDetailActivity)) {
                InterestingViewBuilder.sCommentInteresting = mInfo;
                int titleColor = -1;
                // A failed cast or a missing tag leaves titleColor at -1, and the detail screen is
                // then opened without a colour argument.
                try {
                    InterestingViewBuilder.sCommentControlsView = (InterestingViewHolder) mControls;
                    titleColor = (Integer) InterestingViewBuilder.sCommentControlsView.mInsideContainerView.getTag(R.string.tag_color);
                } catch (Exception e) {
                }

                // A tag value of -1, which as an ARGB int is opaque white, takes the same
                // no-colour branch as a missing tag.
                if (titleColor != -1) {
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class,
                            mInfo,
                            String.valueOf(mPageFirstId),
                            String.valueOf(titleColor));
                } else {
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class,
                            mInfo,
                            String.valueOf(mPageFirstId));
                }
            }
        }
    };
    private static OnClickListener onShareClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            closeMenu();
            // The item's own share view is the anchor for the share menu.
            ShareInterestingAction.showMenu(mControls.mShare, mInfo);
        }
    };

    private static OnClickListener onSaveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();

            // The file name is the MD5 of the video URL plus ".mp4", so the same URL always maps
            // to the same file, and the exists check below can detect an earlier save.
            final String savePath = DeviceUtils.getWritePath("/douniwan/videos/") + StringUtils.md5(mInfo.getVideo()) + ".mp4";
            File saveFile = new File(savePath);
            // For a file that is already saved, a dialog shows its path and no download starts.
            if (saveFile.exists()) {
                String message = IgoApp.getResString(R.string.hint_image_saved);
                new MessageDialog.Builder(mContext)
                        .setCaption(R.string.app_name)
                        .setNightMode(IgoApp.getInstance().isNightMode())
                        .setMessage(String.format(message, savePath))
                        .hideCancelButton()
                        .build().show();
                return;
            }

            HttpUtils.download(IgoApp.getContext(),
                    mInfo.getVideo(),
                    savePath,
                    new HttpUtils.HttpDownloadCallback() {

                        @Override
                        public void onSucceeded(File file) {
                            // The toast is posted through UIThread.run, while the broadcast below
                            // is sent directly from the callback.
                            UIThread.run(new Runnable() {
                                @Override
                                public void run() {
                                    ToastShow.centerShort(mContext, R.string.hint_save_succ);
                                }
                            });
                            // Asks the media scanner to index the new file so it shows up in media
                            // apps.
                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            intent.setData(Uri.fromFile(new File(savePath)));
                            IgoApp.getContext().sendBroadcast(intent);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(long max, long progress) {
                        }

                        @Override
                        public void onFailed(String errorCode, String message) {
                        }

                        @Override
                        public void onNetworkDisconnected(NetUtils.NetState state) {
                        }
                    });
        }
    };

    /**
     * Records the target item first, then builds the popup lazily, and rebuilds it whenever the
     * host's context differs from the one the popup was built with.
     */
    @SuppressLint("InlinedApi") public static void showMenu(View host, int x, int y, long pageid, BaseViewControls controls, InterestingInfo info) {
        mPageFirstId = pageid;
        mControls = controls;
        mInfo = info;
        // The popup is rebuilt when none exists yet or the host belongs to a different context,
        // for example when it is opened from another activity. A rebuild inflates a fresh layout
        // and re-runs initMenu, so the fields point at the new buttons.
        if (mMenu == null || mContext != host.getContext()) {
            mContext = host.getContext();
            mMenuView = LayoutInflater.from(mContext).inflate(R.layout.view_interesting_gifimage_and_video_context_menu,
                    null);

            initMenu(mMenuView);

            // The height is fixed at 40dp, converted to pixels for this display, and the width
            // wraps the buttons.
            int height = DisplayUtils.dp2px(mContext, 40);
            mMenu = new PopupPanel(mMenuView,
                    LayoutParams.WRAP_CONTENT,
                    height,
                    R.style.menu_scale_from_center_horz);
        }

        // Runs on every show, so a reused popup still picks up a night-mode change made since it
        // was built.
        updateThemeStyle();

        mMenu.showAtPosition(host, x, y);
    }


    /**
     * Looks up the buttons and split lines and wires each button to its click listener. This runs
     * each time the popup is created.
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
     * Needs initMenu to have filled the view fields first. The end buttons use left and right
     * selectors and the two middle buttons share one, in both night and day variants.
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
     * Hides the popup immediately and does nothing if it was never built.
     */
    private static void closeMenu() {
        if (mMenu != null) {
            mMenu.directHide();
        }
    }
}
