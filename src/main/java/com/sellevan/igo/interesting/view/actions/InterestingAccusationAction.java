/*
 * Shows a bottom-sliding report menu for one InterestingInfo item and sends the chosen report
 * reason to the server. showMenu stores the target item and start id in static fields, builds the
 * menu once per Context, sets whether the image-only row is visible and applies the day or night
 * style. Each reason button's listener reads those static fields and passes a fixed reason code to
 * call, so showMenu must run before any button is clicked. call closes the menu and checks the
 * current user's report record for the item; if there is none, it posts the report after
 * ServerInit.connect succeeds. It handles success, a "require_login" failure (a pending login or a
 * toast) and other failures, and shows a toast when the item is already reported.
 */
package com.sellevan.igo.interesting.view.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.ContextMenu;
import com.sellevan.igo.utils.InterestingAccusationUtils;
import com.sellevan.igo.utils.LoginPendingAction;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.widgets.ToastShow;

import java.util.HashMap;
import java.util.Map;

/**
 * 舉報
 */
public class InterestingAccusationAction {

    /**
     * One menu instance is shared by every caller; it is built from the anchor's Context and rebuilt
     * when an anchor from another Context shows it, so later calls from the same Context reuse its views.
     */
    private static Context mContext;
    /**
     * Root of the inflated layout. Its tag holds the last theme applied ("night" or "day"), which
     * lets updateThemeStyle skip restyling while the mode stays the same. A newly inflated view
     * has a null tag, so it is always styled the first time.
     */
    private static View mMenuView;

    /**
     * Set in initMenu and restyled together in updateThemeStyle; each divider sits below the
     * button before it, and mMenuDividerLine6 is shown or hidden together with
     * mAccusationImageSoVagueBtn.
     */
    private static Button mAccusationSexBtn;
    private static View mMenuDividerLine;
    private static Button mAccusationAdvertBtn;
    private static View mMenuDividerLine2;
    private static Button mAccusationPoliticsBtn;
    private static View mMenuDividerLine3;
    private static Button mAccusationDuplicateBtn;
    private static View mMenuDividerLine4;
    private static Button mAccusationNofunyBtn;
    private static View mMenuDividerLine5;
    private static Button mAccusationImageSoVagueBtn;
    private static View mMenuDividerLine6;
    private static Button mAccusationOtherBtn;
    private static Button mAccusationCancelBtn;

    /**
     * Stays null until the first showMenu; hideMenu checks for null so that a call made before any
     * menu exists does not touch it.
     */
    private static ContextMenu mAccusationMenu;
    /**
     * Target of the most recent showMenu. The listeners read these at click time, not at show
     * time, so a click always reports the item that was shown last.
     */
    private static InterestingInfo mInfo;
    private static long mStartItemId;

    /**
     * Shows the report menu for one item. The view tree is inflated and wired only when the anchor's
     * Context changes; other calls only swap the target item, toggle the image-only row and restyle for the
     * current theme.
     */
    public synchronized static void showMenu(View anchor, InterestingInfo info, long startItemId) {
        mInfo = info;
        mStartItemId = startItemId;
        // Rebuilds on the first call or when the anchor's Context is a different object (compared
        // by reference). Reusing views inflated from an older Context is avoided this way, and the
        // static fields all point at the new tree afterwards.
        if (mAccusationMenu == null || mContext != anchor.getContext()) {
            mContext = anchor.getContext();
            // Inflated with a null parent; the ContextMenu built below is given the size instead,
            // full width and wrapped height.
            mMenuView = LayoutInflater.from(mContext).inflate(R.layout.view_interesting_accusation_menu, null);
            // Buttons must be found before updateThemeStyle runs, because it uses every button and
            // divider field without a null check.
            initMenu(mMenuView);
            mAccusationMenu = new ContextMenu(mMenuView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, R.style.menu_slide_from_down);
        }

        // tag3 == 1 is the same value that call sends as type "image", so reason 5 is offered only
        // for image items. For example, a tag3 of 2 ("video") hides that row and its divider.
        if (info.getTag3() == 1) {
            mAccusationImageSoVagueBtn.setVisibility(View.VISIBLE);
            mMenuDividerLine6.setVisibility(View.VISIBLE);
        } else {
            mAccusationImageSoVagueBtn.setVisibility(View.GONE);
            mMenuDividerLine6.setVisibility(View.GONE);
        }

        // Runs after the visibility change and before showInBottom, so the menu appears already
        // styled for the current mode.
        updateThemeStyle();
        mAccusationMenu.showInBottom(anchor);
    }

    /**
     * Applies night or day resources only when the view's tag differs from the current mode.
     * Example: two night-mode shows in a row restyle once, because the second finds tag "night".
     * Switching to day finds "night", which is not "day", so it restyles and sets the tag to
     * "day".
     */
    private static void updateThemeStyle() {
        if (IgoApp.getInstance().isNightMode()) {
            // Menu
            if (!"night".equals(mMenuView.getTag())) {
                LinearLayout menuContainer = (LinearLayout) mMenuView.findViewById(R.id.menu_container);
                menuContainer.setBackgroundResource(R.drawable.widget_share_menu_night);

                // The first button uses the top-rounded background, the middle buttons the plain
                // item background, and Cancel the bordered variant with its own text color.
                mAccusationSexBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_top_round_background_night);
                mAccusationSexBtn.setTextColor(ColorUtils.NightShareMenuTextColor);
                mMenuDividerLine.setBackgroundColor(ColorUtils.NightShareMenuSplitLineColor);

                mAccusationAdvertBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_night);
                mAccusationAdvertBtn.setTextColor(ColorUtils.NightShareMenuTextColor);
                mMenuDividerLine2.setBackgroundColor(ColorUtils.NightShareMenuSplitLineColor);

                mAccusationPoliticsBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_night);
                mAccusationPoliticsBtn.setTextColor(ColorUtils.NightShareMenuTextColor);
                mMenuDividerLine3.setBackgroundColor(ColorUtils.NightShareMenuSplitLineColor);

                mAccusationDuplicateBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_night);
                mAccusationDuplicateBtn.setTextColor(ColorUtils.NightShareMenuTextColor);
                mMenuDividerLine4.setBackgroundColor(ColorUtils.NightShareMenuSplitLineColor);

                mAccusationNofunyBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_night);
                mAccusationNofunyBtn.setTextColor(ColorUtils.NightShareMenuTextColor);
                mMenuDividerLine5.setBackgroundColor(ColorUtils.NightShareMenuSplitLineColor);

                mAccusationImageSoVagueBtn
                        .setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_night);
                mAccusationImageSoVagueBtn.setTextColor(ColorUtils.NightShareMenuTextColor);
                mMenuDividerLine6.setBackgroundColor(ColorUtils.NightShareMenuSplitLineColor);

                mAccusationOtherBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_night);
                mAccusationOtherBtn.setTextColor(ColorUtils.NightShareMenuTextColor);

                mAccusationCancelBtn
                        .setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_border_night);
                mAccusationCancelBtn.setTextColor(ColorUtils.NightShareMenuCancelTextColor);

                mMenuView.setTag("night");
            }
        } else {
            if (!"day".equals(mMenuView.getTag())) {
                LinearLayout menuContainer = (LinearLayout) mMenuView.findViewById(R.id.menu_container);
                menuContainer.setBackgroundResource(R.drawable.widget_share_menu);

                // Same layout of resources as the night branch, using the day drawables and the
                // day colors from ColorUtils.
                mAccusationSexBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_top_round_background);
                mAccusationSexBtn.setTextColor(ColorUtils.DayShareMenuTextColor);
                mMenuDividerLine.setBackgroundColor(ColorUtils.DayShareMenuSplitLineColor);

                mAccusationAdvertBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background);
                mAccusationAdvertBtn.setTextColor(ColorUtils.DayShareMenuTextColor);
                mMenuDividerLine2.setBackgroundColor(ColorUtils.DayShareMenuSplitLineColor);

                mAccusationPoliticsBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background);
                mAccusationPoliticsBtn.setTextColor(ColorUtils.DayShareMenuTextColor);
                mMenuDividerLine3.setBackgroundColor(ColorUtils.DayShareMenuSplitLineColor);

                mAccusationDuplicateBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background);
                mAccusationDuplicateBtn.setTextColor(ColorUtils.DayShareMenuTextColor);
                mMenuDividerLine4.setBackgroundColor(ColorUtils.DayShareMenuSplitLineColor);

                mAccusationNofunyBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background);
                mAccusationNofunyBtn.setTextColor(ColorUtils.DayShareMenuTextColor);
                mMenuDividerLine5.setBackgroundColor(ColorUtils.DayShareMenuSplitLineColor);

                mAccusationImageSoVagueBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background);
                mAccusationImageSoVagueBtn.setTextColor(ColorUtils.DayShareMenuTextColor);
                mMenuDividerLine6.setBackgroundColor(ColorUtils.DayShareMenuSplitLineColor);

                mAccusationOtherBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background);
                mAccusationOtherBtn.setTextColor(ColorUtils.DayShareMenuTextColor);

                mAccusationCancelBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_border);
                mAccusationCancelBtn.setTextColor(ColorUtils.DayShareMenuCancelTextColor);

                mMenuView.setTag("day");
            }
        }
    }

    /**
     * Binds each button and divider field to its view in the given tree and attaches the shared
     * static listeners. It is called only from showMenu, right after inflation.
     */
    private static void initMenu(View v) {
        mAccusationSexBtn = (Button) v.findViewById(R.id.menu_accusation_is_sex);
        mAccusationSexBtn.setOnClickListener(onAccusationSexListener);

        mMenuDividerLine = v.findViewById(R.id.view_menu_divider_line); // 分割线

        mAccusationAdvertBtn = (Button) v.findViewById(R.id.menu_accusation_is_advert);
        mAccusationAdvertBtn.setOnClickListener(onAccusationAdvertListener);

        mMenuDividerLine2 = v.findViewById(R.id.view_menu_divider_line2); // 分割线

        mAccusationPoliticsBtn = (Button) v.findViewById(R.id.menu_accusation_is_politics);
        mAccusationPoliticsBtn.setOnClickListener(onAccusationPoliticsListener);

        mMenuDividerLine3 = v.findViewById(R.id.view_menu_divider_line3); // 分割线

        mAccusationDuplicateBtn = (Button) v.findViewById(R.id.menu_accusation_is_duplication);
        mAccusationDuplicateBtn.setOnClickListener(onAccusationDuplicateListener);

        mMenuDividerLine4 = v.findViewById(R.id.view_menu_divider_line4); // 分割线

        mAccusationNofunyBtn = (Button) v.findViewById(R.id.menu_accusation_is_no_funy);
        mAccusationNofunyBtn.setOnClickListener(onAccusationNofunyListener);

        mMenuDividerLine5 = v.findViewById(R.id.view_menu_divider_line5); // 分割线

        mAccusationImageSoVagueBtn = (Button) v.findViewById(R.id.menu_accusation_is_no_dynamic);
        mAccusationImageSoVagueBtn.setOnClickListener(onAccusationImageSoVagueListener);

        mMenuDividerLine6 = v.findViewById(R.id.view_menu_divider_line6); // 分割线

        mAccusationOtherBtn = (Button) v.findViewById(R.id.menu_accusation_other);
        mAccusationOtherBtn.setOnClickListener(onAccusationOtherListener);

        mAccusationCancelBtn = (Button) v.findViewById(R.id.menu_accusation_cancel);
        mAccusationCancelBtn.setOnClickListener(onCancelAccusationListener);
    }

    /**
     * Closes the current menu if one has been built; otherwise it does nothing.
     */
    private static void hideMenu() {
        if (mAccusationMenu != null) {
            mAccusationMenu.hide();
        }
    }
    /**
     * The listeners are static, so one instance serves every rebuilt menu. Each sends its own
     * fixed reason code with loginIfNeed true, which means these buttons can start a login on
     * "require_login".
     */
    static View.OnClickListener onAccusationSexListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            call(mInfo, mStartItemId, 0, true);
        }
    };
    static View.OnClickListener onAccusationAdvertListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            call(mInfo, mStartItemId, 1, true);
        }
    };
    static View.OnClickListener onAccusationPoliticsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            call(mInfo, mStartItemId, 2, true);
        }
    };
    static View.OnClickListener onAccusationDuplicateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            call(mInfo, mStartItemId, 3, true);
        }
    };
    static View.OnClickListener onAccusationNofunyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            call(mInfo, mStartItemId, 4, true);
        }
    };
    static View.OnClickListener onAccusationImageSoVagueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            call(mInfo, mStartItemId, 5, true);
        }
    };
    static View.OnClickListener onAccusationOtherListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            call(mInfo, mStartItemId, 999, true);
        }
    };
    /**
     * Only closes the menu; no request is sent and the stored item is left unchanged.
     */
    static View.OnClickListener onCancelAccusationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideMenu();
        }
    };

    /*
     * 0 色情 1 广告 2 政治 3 重复 4 无趣 5 图片不清晰 999 其他
     */
    public synchronized static void call(final InterestingInfo info, final long startItemId, final int reasonType,
                                         final boolean loginIfNeed) {
        // The menu is closed first, so it goes away whichever branch follows, including the
        // already-reported case.
        hideMenu();

        // The report record is looked up by the current user's id and the item id as a string.
        // When it is found, no request is sent at all.
        boolean isReported = IgoApp.getInstance().getInterestingAccusationInfo()
                .isReported(IgoApp.getInstance().getUserInfo().getId(), info.getId() + "");
        if (!isReported) {
            // The request is built and posted only inside onSucceed, so nothing is sent unless the
            // server connection step succeeds.
            ServerInit.connect(new IgoServerInitCallback(true) {

                @Override
                public void onSucceed() {
                    // Every value is sent as a string; prevPageLastId carries the startItemId
                    // given by the caller.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("sid", IgoApp.getInstance().getSystemInfo().getSessionId());
                    params.put("id", info.getId() + "");
                    params.put("reason", reasonType + "");
                    params.put("prevPageLastId", startItemId + "");

                    // tag3 maps to the type field: 1 gives "image", 2 gives "video", and any other
                    // value (for example 0 or 3) gives "text".
                    int type = info.getTag3();
                    if (type == 1) {
                        params.put("type", "image");
                    } else if (type == 2) {
                        params.put("type", "video");
                    } else {
                        params.put("type", "text");
                    }
                    // The callback is built with hint_accusation_failed, which is the message used
                    // for failures passed on to super.onFailed below.
                    HttpUtils.postForm(IgoApp.getContext(), AppUrls.getInterestingAccusationUrl(), params, new IgoHttpJSONObjectCallback(
                            R.string.hint_accusation_failed, false) {

                        @Override
                        public void onSucceeded(JSONObject responseInfo) {
                            // The toast and the addAccusation call are posted through UIThread.run
                            // and use mContext, the Context stored by the last showMenu.
                            UIThread.run(new Runnable() {

                                @Override
                                public void run() {
                                    ToastShow.centerShort(mContext, R.string.hint_accusation_succ);
                                    InterestingAccusationUtils.addAccusation(IgoApp.getInstance().getUserInfo()
                                            .getId(), info.getId() + "");
                                }
                            });
                        }

                        @Override
                        public void onFailed(String error_code, String error_message) {
                            // Only the "require_login" code is handled here; any other code falls
                            // through to the default handling.
                            if ("require_login".equals(error_code)) {
                                if (loginIfNeed) {
                                    // The item, start id and reason go into LoginPendingAction's
                                    // static fields with S_TYPE 1 before autoLogin(true) is
                                    // started. Any later report then overwrites any pending one.
                                    LoginPendingAction.S_TYPE = 1;
                                    LoginPendingAction.S_INTERESTING = info;
                                    LoginPendingAction.S_CURR_PAGE_START_ID = startItemId;
                                    LoginPendingAction.S_REASON_TYPE = reasonType;
                                    LoginUtils.autoLogin(true);
                                }
                                else {
                                    // With loginIfNeed false, the user only sees a please-login
                                    // toast and nothing is stored.
                                    UIThread.run(new Runnable() {

                                        @Override
                                        public void run() {
                                            ToastShow.centerShort(mContext, R.string.hint_please_login_first);
                                        }
                                    });
                                }
                            } else {
                                super.onFailed(error_code, error_message);
                            }
                        }
                        
                    });
                }
            });
        }
        else {
            // Already reported
            UIThread.run(new Runnable() {
                
                @Override
                public void run() {
                    ToastShow.centerShort(mContext, R.string.hint_accusation_already);
                }
            });
        }
    }

}
