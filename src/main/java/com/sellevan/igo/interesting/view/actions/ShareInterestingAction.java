/*
 * Shows a bottom share menu for one InterestingInfo item and runs whichever share action is
 * tapped. showMenu inflates the menu layout when there is no menu yet or the anchor's context
 * differs from the stored one. The rebuild then caches every child view in static fields, scales
 * the items to the screen width, attaches the listeners and may add an ad banner. On each show,
 * updateThemeStyle applies day or night colours before ContextMenu.showInBottom is called with the
 * anchor. Each listener hides the menu first and then reads the static mInfo at click time, so it
 * acts on the item passed to the most recent showMenu call.
 */
package com.sellevan.igo.interesting.view.actions;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevan.common.BitmapUtils;
import com.sellevan.common.ClipboradUtils;
import com.sellevan.common.DisplayUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.activity.ScreenshotShareActivity;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.umeng.share.UMengShare;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.ContextMenu;
import com.sellevan.widgets.ToastShow;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Static share menu that is built once per screen and reused. All views, the menu and the shared item live in
 * static fields, so only one share menu and one current item exist at a time.
 */
public class ShareInterestingAction {

    private static View mMenuContainer;
    /**
     * Context of the anchor that last built the menu; showMenu compares it by reference to decide
     * whether to inflate again.
     */
    private static Context mContext;
    private static ContextMenu mShareMenu;
    private static View mMenuView;
    private static ViewGroup mBannerContainer;
    /**
     * Null whenever the current menu view was built without a banner; showMenu resets it before
     * every rebuild so an old banner is never reloaded.
     */
    private static BannerView mBannerView;
    private static View mMenuItems;

    /**
     * Rows whose outer margins initMenuItemSize sets: a top margin on the first row and a bottom
     * margin on the second.
     */
    private static LinearLayout mFirstLineView;
    private static LinearLayout mSecondLineView;

    /**
     * Seven button groups, each a container with an icon and a label. findViews replaces them with
     * the children of each newly inflated menu view.
     */
    private static LinearLayout mWeixinFriendView;
    private static ImageView mWeixinFriendImage;
    private static TextView mWeixinFriendText;
    private static LinearLayout mWeixinTimelineView;
    private static ImageView mWeixinTimelineImage;
    private static TextView mWeixinTimelineText;
    private static LinearLayout mQQFriendView;
    private static ImageView mQQFriendImage;
    private static TextView mQQFriendText;
    private static LinearLayout mQQZoneView;
    private static ImageView mQQZoneImage;
    private static TextView mQQZoneText;
    private static LinearLayout mSinaWeiboView;
    private static ImageView mSinaWeiboImage;
    private static TextView mSinaWeiboText;
    private static LinearLayout mCopyLinkView;
    private static ImageView mCopyLinkImage;
    private static TextView mCopyLinkText;
    private static LinearLayout mScreenshotView;
    private static ImageView mScreenshotImage;
    private static TextView mScreenshotText;

    private static Button mShareCancelBtn;

    /**
     * Item set by the latest showMenu and read by the share listeners when clicked; closing the
     * menu does not clear it.
     */
    private static InterestingInfo mInfo;

    /**
     * Every call stores the item that the share buttons will act on. The menu view, banner and
     * item sizes are built on the first call and again whenever the anchor's context changes.
     * Later anchors in the same context only pick where the menu is shown.
     */
    public static synchronized void showMenu(View anchor, InterestingInfo info) {
        // Stored before the rebuild check, so a reused menu also acts on the new item.
        mInfo = info;
        // Reference comparison: an anchor in another activity forces a new inflate, while anchors
        // in the same context reuse the cached views.
        if (mShareMenu == null || mContext != anchor.getContext()) {
            mContext = anchor.getContext();
            // Cleared first because initBanner may return early. Without this, a banner from the
            // previous menu would still get loadAD calls.
            mBannerView = null;
            mMenuView = LayoutInflater.from(mContext).inflate(R.layout.view_share_menu, null);
            // Must run before initBanner: findViews inside it sets mBannerContainer from the new
            // view. On the first call, reversing the order would pass null; on later calls, it
            // would pass the previous menu's container.
            initMenu(mMenuView);
            initBanner(mBannerContainer);
            mShareMenu = new ContextMenu(mMenuView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, R.style.menu_slide_from_down);
        }
        // Runs on every show, not only after a rebuild, so a day or night switch between shows is
        // applied to a reused menu.
        updateThemeStyle();
        mShareMenu.showInBottom(anchor);
        // The banner exists only if initBanner created it when the menu was built. An ad is requested on
        // every show, not just once.
        if (mBannerView != null) {
            mBannerView.loadAD();
        }
    }

    /**
     * Looks up every child once per inflated view. Most lookups go through menu_container, but the
     * cancel button is found from the whole view. If an id is missing from the layout, a later
     * lookup or member call on the null result throws a NullPointerException.
     */
    private static void findViews(View view) {
        mMenuContainer = view.findViewById(R.id.menu_container);
        mMenuItems = mMenuContainer.findViewById(R.id.menu_items);
        // May be null if the layout lacks this id; initBanner returns without a banner in that
        // case.
        mBannerContainer = (ViewGroup) mMenuContainer.findViewById(R.id.frame_banner_container);

        mFirstLineView = (LinearLayout) mMenuContainer.findViewById(R.id.linear_first_line);
        mSecondLineView = (LinearLayout) mMenuContainer.findViewById(R.id.linear_second_line);

        mWeixinFriendView = (LinearLayout) mMenuContainer.findViewById(R.id.linear_weixin_friend);
        mWeixinFriendImage = (ImageView) mWeixinFriendView.findViewById(R.id.image_weixin_friend);
        mWeixinFriendText = (TextView) mWeixinFriendView.findViewById(R.id.text_weixin_friend);

        mWeixinTimelineView = (LinearLayout) mMenuContainer.findViewById(R.id.linear_weixin_timeline);
        mWeixinTimelineImage = (ImageView) mWeixinTimelineView.findViewById(R.id.image_weixin_timeline);
        mWeixinTimelineText = (TextView) mWeixinTimelineView.findViewById(R.id.text_weixin_timeline);

        mQQFriendView = (LinearLayout) mMenuContainer.findViewById(R.id.linear_qq_friend);
        mQQFriendImage = (ImageView) mQQFriendView.findViewById(R.id.image_qq_friend);
        mQQFriendText = (TextView) mQQFriendView.findViewById(R.id.text_qq_friend);

        mQQZoneView = (LinearLayout) mMenuContainer.findViewById(R.id.linear_qq_zone);
        mQQZoneImage = (ImageView) mQQZoneView.findViewById(R.id.image_qq_zone);
        mQQZoneText = (TextView) mQQZoneView.findViewById(R.id.text_qq_zone);

        mSinaWeiboView = (LinearLayout) mMenuContainer.findViewById(R.id.linear_sina_weibo);
        mSinaWeiboImage = (ImageView) mSinaWeiboView.findViewById(R.id.image_sina_weibo);
        mSinaWeiboText = (TextView) mSinaWeiboView.findViewById(R.id.text_sina_weibo);

        mCopyLinkView = (LinearLayout) mMenuContainer.findViewById(R.id.linear_copylink);
        mCopyLinkImage = (ImageView) mCopyLinkView.findViewById(R.id.image_copylink);
        mCopyLinkText = (TextView) mCopyLinkView.findViewById(R.id.text_copylink);

        mScreenshotView = (LinearLayout) mMenuContainer.findViewById(R.id.linear_screenshot);
        mScreenshotImage = (ImageView) mScreenshotView.findViewById(R.id.image_screenshot);
        mScreenshotText = (TextView) mScreenshotView.findViewById(R.id.text_screenshot);

        mShareCancelBtn = (Button) view.findViewById(R.id.menu_share_cancel);
    }

    /**
     * Adds an ad banner only when ads are enabled, a container exists and a foreground activity is
     * alive. If any check fails, mBannerView stays null and showMenu skips loading ads. Because
     * this runs only when the menu is built, a banner skipped then is not created until the menu
     * is built again.
     */
    private static void initBanner(ViewGroup bannerContainer) {
        // First of three guards; any failing guard leaves mBannerView null, as reset by showMenu.
        if (!IgoApp.getInstance().getSystemInfo().isShowADMarkets()) {
            return;
        }
        if (bannerContainer == null) {
            return;
        }
        Activity activity = ActivityStack.getForgroundActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The banner is tied to the foreground activity of the show that built the menu, not to the anchor's
        // context.
        mBannerView = new BannerView(activity, ADSize.BANNER, "AD_APP_ID_PLACEHOLDER", "AD_POS_ID_PLACEHOLDER");
        mBannerView.setRefresh(0);
        // The banner is added to the container of the menu being built, so each rebuild adds it to
        // a fresh container.
        bannerContainer.addView(mBannerView);
    }

    /**
     * Sizes come from screen width alone. Example: 1080 px wide gives itemHeight 270, iconSize
     * (int)(270 × 0.54) = 145 and padding (270 − 145) / 4 = 31.
     */
    private static void initMenuItemSize() {
        int screenWith = DisplayUtils.getScreenWidthPx(mContext);
        // itemHeight is only used to derive iconSize and padding; no view's height is set to it
        // here.
        int itemHeight = screenWith / 4;
        int iconSize = (int) (itemHeight * 0.54f);
        int padding = (itemHeight - iconSize) / 4;

        // The cast requires the rows' parent to supply MarginLayoutParams, otherwise it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams firstLineParams = (ViewGroup.MarginLayoutParams) mFirstLineView.getLayoutParams();
        firstLineParams.topMargin = padding;
        mFirstLineView.setLayoutParams(firstLineParams);

        ViewGroup.MarginLayoutParams secondLineParams = (ViewGroup.MarginLayoutParams) mSecondLineView.getLayoutParams();
        secondLineParams.bottomMargin = padding;
        mSecondLineView.setLayoutParams(secondLineParams);

        // The same padding goes on all four sides of every item, so the gap between two adjacent
        // icons is twice the padding.
        mWeixinFriendView.setPadding(padding, padding, padding, padding);
        mWeixinTimelineView.setPadding(padding, padding, padding, padding);
        mQQFriendView.setPadding(padding, padding, padding, padding);
        mQQZoneView.setPadding(padding, padding, padding, padding);
        mSinaWeiboView.setPadding(padding, padding, padding, padding);
        mCopyLinkView.setPadding(padding, padding, padding, padding);
        mScreenshotView.setPadding(padding, padding, padding, padding);

        // Icons are forced square at iconSize, whatever size the layout declares.
        ViewGroup.LayoutParams weixinFriendImageParams = mWeixinFriendImage.getLayoutParams();
        weixinFriendImageParams.width = iconSize;
        weixinFriendImageParams.height = iconSize;
        mWeixinFriendImage.setLayoutParams(weixinFriendImageParams);

        ViewGroup.LayoutParams weixinTimelineImageParams = mWeixinTimelineImage.getLayoutParams();
        weixinTimelineImageParams.width = iconSize;
        weixinTimelineImageParams.height = iconSize;
        mWeixinTimelineImage.setLayoutParams(weixinTimelineImageParams);

        ViewGroup.LayoutParams qqFriendImageParams = mQQFriendImage.getLayoutParams();
        qqFriendImageParams.width = iconSize;
        qqFriendImageParams.height = iconSize;
        mQQFriendImage.setLayoutParams(qqFriendImageParams);

        ViewGroup.LayoutParams qqZoneImageParams = mQQZoneImage.getLayoutParams();
        qqZoneImageParams.width = iconSize;
        qqZoneImageParams.height = iconSize;
        mQQZoneImage.setLayoutParams(qqZoneImageParams);

        ViewGroup.LayoutParams sinaWeiboImageParams = mSinaWeiboImage.getLayoutParams();
        sinaWeiboImageParams.width = iconSize;
        sinaWeiboImageParams.height = iconSize;
        mSinaWeiboImage.setLayoutParams(sinaWeiboImageParams);

        ViewGroup.LayoutParams copyLinkImageParams = mCopyLinkImage.getLayoutParams();
        copyLinkImageParams.width = iconSize;
        copyLinkImageParams.height = iconSize;
        mCopyLinkImage.setLayoutParams(copyLinkImageParams);

        ViewGroup.LayoutParams screenshotImageParams = mScreenshotImage.getLayoutParams();
        screenshotImageParams.width = iconSize;
        screenshotImageParams.height = iconSize;
        mScreenshotImage.setLayoutParams(screenshotImageParams);
    }

    /**
     * findViews must come first, because both the sizing and the listener wiring read the fields
     * it fills. The listeners are shared static instances and are attached again to each new view.
     */
    private static void initMenu(View view) {
        findViews(view);
        initMenuItemSize();
        mWeixinFriendView.setOnClickListener(onWeixinFirendShareListener);
        mWeixinTimelineView.setOnClickListener(onWeixinTimelineShareListener);
        mQQFriendView.setOnClickListener(onQQFirendShareListener);
        mQQZoneView.setOnClickListener(onQQZoneShareListener);
        mSinaWeiboView.setOnClickListener(onSinaShareListener);
        mCopyLinkView.setOnClickListener(onCopylinkShareListener);
        mScreenshotView.setOnClickListener(onScreenshotShareListener);
        mShareCancelBtn.setOnClickListener(onCancelShareListener);
    }

    /**
     * The tag on mMenuView records the theme last applied, so repeated shows in one mode return
     * early. Because the tag lives on the view, a newly inflated menu without a matching tag gets
     * styled.
     */
    private static void updateThemeStyle() {
        boolean isNightMode = IgoApp.getInstance().isNightMode();
        if (isNightMode) {
            if ("night".equals(mMenuView.getTag())) {
                return;
            }
            // In night mode, the container and item backgrounds take different colours, and each
            // icon is darkened with a MULTIPLY colour filter.
            mMenuContainer.setBackgroundColor(ColorUtils.NightShareMenuSplitLineColor);
            mMenuItems.setBackgroundColor(ColorUtils.NightShareMenuItemBackColor);

            mWeixinFriendImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
            mWeixinFriendText.setTextColor(ColorUtils.NightShareMenuTextColor);

            mWeixinTimelineImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
            mWeixinTimelineText.setTextColor(ColorUtils.NightShareMenuTextColor);

            mQQFriendImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
            mQQFriendText.setTextColor(ColorUtils.NightShareMenuTextColor);

            mQQZoneImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
            mQQZoneText.setTextColor(ColorUtils.NightShareMenuTextColor);

            mSinaWeiboImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
            mSinaWeiboText.setTextColor(ColorUtils.NightShareMenuTextColor);

            mCopyLinkImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
            mCopyLinkText.setTextColor(ColorUtils.NightShareMenuTextColor);

            mScreenshotImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
            mScreenshotText.setTextColor(ColorUtils.NightShareMenuTextColor);

            mShareCancelBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_border_night);
            mShareCancelBtn.setTextColor(ColorUtils.NightShareMenuCancelTextColor);

            // The tag is set only after every view has been restyled, so the early return above
            // fires only once the theme has been fully applied.
            mMenuView.setTag("night");
        } else {
            if ("day".equals(mMenuView.getTag())) {
                return;
            }
            // The day branch clears each icon's colour filter, undoing the night tint on a menu
            // that was shown in night mode before.
            mMenuContainer.setBackgroundColor(ColorUtils.DayActivityBackColor);
            mMenuItems.setBackgroundColor(ColorUtils.DayShareMenuItemBackColor);

            mWeixinFriendImage.clearColorFilter();
            mWeixinFriendText.setTextColor(ColorUtils.DayShareMenuTextColor);

            mWeixinTimelineImage.clearColorFilter();
            mWeixinTimelineText.setTextColor(ColorUtils.DayShareMenuTextColor);

            mQQFriendImage.clearColorFilter();
            mQQFriendText.setTextColor(ColorUtils.DayShareMenuTextColor);

            mQQZoneImage.clearColorFilter();
            mQQZoneText.setTextColor(ColorUtils.DayShareMenuTextColor);

            mSinaWeiboImage.clearColorFilter();
            mSinaWeiboText.setTextColor(ColorUtils.DayShareMenuTextColor);

            mCopyLinkImage.clearColorFilter();
            mCopyLinkText.setTextColor(ColorUtils.DayShareMenuTextColor);

            mScreenshotImage.clearColorFilter();
            mScreenshotText.setTextColor(ColorUtils.DayShareMenuTextColor);

            mShareCancelBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_border);
            mShareCancelBtn.setTextColor(ColorUtils.DayShareMenuCancelTextColor);

            mMenuView.setTag("day");
        }
    }

    /**
     * Each share listener follows the same order: hide the menu, then hand the current mInfo and a
     * target platform to UMengShare.shareWeb.
     */
    static View.OnClickListener onSinaShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();
            UMengShare.shareWeb(mInfo, SHARE_MEDIA.SINA);
        }
    };

    static View.OnClickListener onQQFirendShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();
            UMengShare.shareWeb(mInfo, SHARE_MEDIA.QQ);
        }
    };

    static View.OnClickListener onQQZoneShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();
            UMengShare.shareWeb(mInfo, SHARE_MEDIA.QZONE);
        }
    };

    static View.OnClickListener onWeixinFirendShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();
            UMengShare.shareWeb(mInfo, SHARE_MEDIA.WEIXIN);
        }
    };

    static View.OnClickListener onWeixinTimelineShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();
            UMengShare.shareWeb(mInfo, SHARE_MEDIA.WEIXIN_CIRCLE);
        }
    };

    static View.OnClickListener onCopylinkShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The link is built from the item's id. A tag3 value of 2 selects the second page
            // address, and any other value keeps the first.
            closeMenu();

            //复制分享的URL到剪贴板
            String targetUrl = "http://www.share-site.example/interesting_new.xhtml?i=" + mInfo.getId();
            if (mInfo.getTag3() == 2) {//视频趣闻
                targetUrl = "http://www.share-site.example/interesting_video.xhtml?i=" + mInfo.getId();
            }
            // The application context is used for both the clipboard and the toast, so neither
            // depends on the activity that showed the menu.
            ClipboradUtils.copy(IgoApp.getContext(), targetUrl);
            ToastShow.centerShort(IgoApp.getContext(), R.string.hint_copy_link_succ);
        }
    };

    static View.OnClickListener onScreenshotShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu is hidden before the capture is requested. If there is no foreground
            // activity, the click does nothing beyond closing the menu.
            closeMenu();

            Activity activity = ActivityStack.getForgroundActivity();
            if (activity != null) {
                // The capture is taken from the current foreground activity, which is then
                // switched to ScreenshotShareActivity.
                BitmapUtils.screenshot(activity);
                ActivityStack.switchActivity(ScreenshotShareActivity.class, false);
            }
        }
    };

    static View.OnClickListener onCancelShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeMenu();
        }
    };

    /**
     * Does nothing when no menu has been built yet; otherwise it hides the single shared menu,
     * whichever anchor it was last shown on.
     */
    static void closeMenu() {
        if (mShareMenu != null) {
            mShareMenu.hide();
        }
    }
}
