/*
 * Shows a small popup context menu for an image item, with actions to preview the big image, open
 * the detail screen for commenting, share, and save the image to storage. All state is static.
 * showMenu stores the item, page id and view controls in static fields, builds the popup if
 * needed, applies day or night styling and shows it. The click listeners later read those same
 * fields, so each action works on whichever item was passed to the most recent showMenu call.
 * Every listener hides the popup before doing its work.
 */
package com.sellevan.igo.interesting.view.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.sellevan.imagepreview.activity.ImagePreviewActivity;
import com.sellevan.imagepreview.entity.ImageItem;
import com.sellevan.widgets.MessageDialog;
import com.sellevan.widgets.PopupPanel;
import com.sellevan.widgets.ToastShow;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StaticImageInterestingContextMenu {
    /**
     * Context the popup views were inflated with; showMenu compares it by identity to decide
     * whether to rebuild, and the save listener uses it for its dialog and toast.
     */
    private static Context mContext;
    /**
     * Id handed to the detail screen as a decimal string when the comment action opens it.
     */
    private static long mPageFirstId;
    private static PopupPanel mMenu;
    private static BaseViewControls mControls;
    private static InterestingInfo mInfo;

    private static View mMenuView;
    private static LinearLayout mMenuContainer;
    private static Button mItemBigPicture;
    private static Button mItemComment;
    private static Button mItemShare;
    private static Button mItemSave;
    private static LinearLayout mSplitline;
    private static LinearLayout mSplitline2;
    private static LinearLayout mSplitline3;

    /**
     * The popup is built on the first call and again whenever the parent view's context changes,
     * using that call's context. Later calls from the same context reuse it.
     */
    public static void showMenu(View parentView, int x, int y, long pageFirstId, BaseViewControls controls, InterestingInfo info) {
        mPageFirstId = pageFirstId;
        mControls = controls;
        mInfo = info;

        // A different context, for example from another activity instance, forces fresh views so
        // the popup is never shown with views inflated for an older context.
        if (mMenu == null || mContext != parentView.getContext()) {
            mContext = parentView.getContext();
            // Inflated with no parent, so the root layout's own layout params are not applied; the
            // popup size comes from the PopupPanel constructor below.
            mMenuView = LayoutInflater.from(mContext).inflate(R.layout.view_interesting_staticimage_context_menu, null);
            initMenu(mMenuView);

            int height = DisplayUtils.dp2px(mContext, 40.0f);

            mMenu = new PopupPanel(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, height, R.style.menu_scale_from_center_horz);
        }
        // Styling runs on every show, not only on rebuild, so a reused popup picks up a night-mode
        // change made since it was built.
        updateThemeStyle();
        mMenu.showAtPosition(parentView, x, y);
    }

    private static void initMenu(View view) {
        mMenuContainer = (LinearLayout) view.findViewById(R.id.linear_menu_container);

        mItemBigPicture = (Button) view.findViewById(R.id.btn_big_picture);
        mItemBigPicture.setOnClickListener(onBigPictureClickListener);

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
     * The first and last buttons get the left and right item selectors and the middle two get the
     * plain one; the three split lines take the menu background color.
     */
    private static void updateThemeStyle() {
        if (IgoApp.getInstance().isNightMode()) {
            mMenuContainer.setBackgroundResource(R.drawable.shape_interesting_context_menu_night);
            mItemBigPicture.setBackgroundResource(R.drawable.selector_interesting_context_menu_left_item_background_night);
            mItemBigPicture.setTextColor(ColorUtils.NightShareMenuTextColor);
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
            mItemBigPicture.setBackgroundResource(R.drawable.selector_interesting_context_menu_left_item_background_day);
            mItemBigPicture.setTextColor(ColorUtils.DayShareMenuTextColor);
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

    private static void closeMenu() {
        if (mMenu != null) {
            mMenu.directHide();
        }
    }

    private static View.OnClickListener onBigPictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();
            // With no foreground activity the click only closes the menu.
            Activity activity = ActivityStack.getForgroundActivity();
            if (activity != null) {
                List<ImageItem> images = new ArrayList<ImageItem>();
                // One-image list with an empty description; the extras below turn off the
                // description and the page dots for the preview.
                images.add(new ImageItem(mInfo.getBigImage(), ""));
                Intent intent = new Intent(activity, ImagePreviewActivity.class);
                intent.putExtra("title", "大图预览");
                intent.putExtra("show_desc", false);
                intent.putExtra("show_dot", false);
                // Cast so the Serializable overload of putExtra is chosen; ArrayList implements
                // Serializable.
                intent.putExtra("images", (Serializable) images);
                intent.putExtra("auto_hide", true);
                activity.startActivity(intent);
            }
        }
    };

    private static View.OnClickListener onCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();
            // Does nothing when the detail screen is already in front, so it is not opened on top
            // of itself.
            if (!(ActivityStack.getForgroundActivity() instanceof InterestingDetailActivity)) {
                InterestingViewBuilder.sCommentInteresting = mInfo;

                // -1 marks "no color". A failed cast of the controls or a missing tag (null
                // unboxing) throws, is swallowed, and leaves -1. If the cast fails,
                // sCommentControlsView keeps its previous value. A stored tag that really equals
                // -1, which is opaque white as an ARGB int, also takes the no-color branch.
                int color = -1;

                try {
                    InterestingViewBuilder.sCommentControlsView = (InterestingViewBuilder.InterestingViewHolder) mControls;
                    color = (Integer) InterestingViewBuilder.sCommentControlsView.mInsideContainerView.getTag(R.string.tag_color);
                } catch (Exception e) {
                }

                if (color != -1) {
                    // Numbers travel as strings by concatenation, e.g. page id 1024 and color
                    // 0xFF336699 become "1024" and "-13408615".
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
            // The share menu is anchored on the controls' share view, not on this popup, which is
            // already hidden.
            ShareInterestingAction.showMenu(mControls.mShare, mInfo);
        }
    };

    private static View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();
            // The name is derived from the big-image URL, so saving the same image again maps to
            // the same file and is caught by the exists check.
            String fileName = StringUtils.md5(mInfo.getBigImage()) + ".jpeg";
            final String filePath = DeviceUtils.getWritePath("/douniwan/images/") + fileName;
            File file = new File(filePath);
            // An existing file is not downloaded again; the dialog formats the saved path into the
            // hint message and has only a confirm button.
            if(file.exists()) {
                String message = IgoApp.getResString(R.string.hint_image_saved);
                MessageDialog dialog = new MessageDialog.Builder(mContext).setCaption(R.string.app_name)
                    .setNightMode(IgoApp.getInstance().isNightMode())
                    .setMessage(String.format(message, filePath)).hideCancelButton().build();
                dialog.show();
            } else {
                // Uses the application context for the download; the disconnect, start, progress
                // and failure callbacks are empty, so the user gets no feedback on failure.
                HttpUtils.download(IgoApp.getContext(), mInfo.getBigImage(), filePath, new HttpUtils.HttpDownloadCallback() {
                    @Override
                    public void onNetworkDisconnected(NetUtils.NetState netState) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long total, long progress) {
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                    }

                    @Override
                    public void onSucceeded(File file) {
                        // Only the toast is posted through UIThread; the media-scan broadcast
                        // below is sent directly on whatever thread runs this callback.
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                // Tell the user the image was saved
                                ToastShow.centerShort(mContext, R.string.hint_save_succ);
                            }
                        });

                        // Asks the media scanner to index the new file so it appears in gallery
                        // apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(filePath)));
                        IgoApp.getContext().sendBroadcast(intent);
                    }
                });
            }
        }
    };
}
