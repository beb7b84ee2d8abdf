/*
 * Shows a slide-up menu for reporting a comment and sends the report. showMenu inflates the menu,
 * wires four reason buttons and a cancel button, applies day or night colors and shows it at the
 * bottom. Every field is static, so the listeners act on whatever comment, context and views the
 * latest showMenu stored. Each reason button calls call with a fixed reason code and login
 * allowed. call hides the menu, then skips the request if this user has already reported the
 * comment locally; otherwise it gets a session, posts the id and reason, records the report on
 * success, and on "require_login" either parks the report and auto logs in or shows a toast.
 */
package com.sellevan.igo.interesting.view.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.NetUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.CommentInfo;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.CommentAccusationUtils;
import com.sellevan.igo.utils.ContextMenu;
import com.sellevan.igo.utils.LoginPendingAction;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.widgets.ToastShow;

import java.util.HashMap;
import java.util.Map;

public class CommentAccusationAction {

    /**
     * Taken from the parent passed to the latest showMenu. Every toast in call uses it, including
     * toasts for calls made from outside the menu.
     */
    private static Context mContext;

    private static View mMenuView;

    /**
     * Replaced on each showMenu. The reason listeners pass this field, not a captured value, so
     * they always report the comment shown last.
     */
    private static CommentInfo mInfo;

    private static ContextMenu mAccusationMenu;

    private static Button mAccusationSexBtn;

    private static Button mAccusationAdvertBtn;

    private static Button mAccusationPoliticsBtn;

    private static Button mAccusationOtherBtn;

    private static Button mAccusationCancelBtn;

    private static View mMenuDividerLine;

    private static View mMenuDividerLine2;

    private static View mMenuDividerLine3;

    /**
     * The reason codes sent as "reason" are 0 for sex, 1 for advert, 2 for politics and 999 for
     * other. All four listeners pass loginIfNeed true.
     */
    static View.OnClickListener onAccusationSexListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            call(mInfo, 0, true);
        }
    };

    static View.OnClickListener onAccusationAdvertListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            call(mInfo, 1, true);
        }
    };

    static View.OnClickListener onAccusationPoliticsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            call(mInfo, 2, true);
        }
    };

    static View.OnClickListener onAccusationOtherListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            call(mInfo, 999, true);
        }
    };

    static View.OnClickListener onCancelAccusationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideMenu();
        }
    };

    /**
     * Inflates a new view on every call, so its tag starts empty and updateThemeStyle always
     * styles it. initMenu must run before updateThemeStyle because the styling uses the button and
     * divider fields that initMenu fills.
     */
    public synchronized static void showMenu(View parent, CommentInfo commentInfo) {
        mInfo = commentInfo;
        mContext = parent.getContext();

        // Menu
        mMenuView = LayoutInflater.from(mContext).inflate(R.layout.view_comment_accusation_menu, null);
        initMenu(mMenuView);

        // The menu spans the full width, wraps its height and slides in from below, as shown by
        // showInBottom.
        mAccusationMenu = new ContextMenu(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.menu_slide_from_down);

        updateThemeStyle();

        mAccusationMenu.showInBottom(parent);
    }

    /**
     * Looks up the five buttons and three dividers in the given view. Each button and divider
     * lookup must succeed, because updateThemeStyle dereferences all of them without checks.
     */
    private static void initMenu(View parent) {
        mAccusationSexBtn = (Button) parent.findViewById(R.id.menu_accusation_is_sex);
        mAccusationSexBtn.setOnClickListener(onAccusationSexListener);
        mMenuDividerLine = parent.findViewById(R.id.view_menu_divider_line);

        mAccusationAdvertBtn = (Button) parent.findViewById(R.id.menu_accusation_is_advert);
        mAccusationAdvertBtn.setOnClickListener(onAccusationAdvertListener);
        mMenuDividerLine2 = parent.findViewById(R.id.view_menu_divider_line2);

        mAccusationPoliticsBtn = (Button) parent.findViewById(R.id.menu_accusation_is_politics);
        mAccusationPoliticsBtn.setOnClickListener(onAccusationPoliticsListener);
        mMenuDividerLine3 = parent.findViewById(R.id.view_menu_divider_line3);

        mAccusationOtherBtn = (Button) parent.findViewById(R.id.menu_accusation_other);
        mAccusationOtherBtn.setOnClickListener(onAccusationOtherListener);

        mAccusationCancelBtn = (Button) parent.findViewById(R.id.menu_accusation_cancel);
        mAccusationCancelBtn.setOnClickListener(onCancelAccusationListener);
    }

    /**
     * The view's tag records the last theme applied ("night" or "day"), so calling this again on
     * the same view skips restyling unless the mode has changed.
     */
    private static void updateThemeStyle() {
        if (IgoApp.getInstance().isNightMode()) {
            if (!"night".equals(mMenuView.getTag())) {
                LinearLayout menuContainer = ((LinearLayout)mMenuView.findViewById(R.id.menu_container));
                menuContainer.setBackgroundResource(R.drawable.widget_share_menu_night);

                // The top button gets a top-rounded background, the middle buttons get plain item
                // backgrounds and cancel gets a bordered one. The day branch mirrors this.
                mAccusationSexBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_top_round_background_night);
                mAccusationSexBtn.setTextColor(ColorUtils.NightShareMenuTextColor);

                mMenuDividerLine.setBackgroundColor(ColorUtils.NightShareMenuSplitLineColor);

                mAccusationAdvertBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_night);
                mAccusationAdvertBtn.setTextColor(ColorUtils.NightShareMenuTextColor);

                mMenuDividerLine2.setBackgroundColor(ColorUtils.NightShareMenuSplitLineColor);

                mAccusationPoliticsBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_night);
                mAccusationPoliticsBtn.setTextColor(ColorUtils.NightShareMenuTextColor);

                mMenuDividerLine3.setBackgroundColor(ColorUtils.NightShareMenuSplitLineColor);

                mAccusationOtherBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_night);
                mAccusationOtherBtn.setTextColor(ColorUtils.NightShareMenuTextColor);

                mAccusationCancelBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_border_night);
                mAccusationCancelBtn.setTextColor(ColorUtils.NightShareMenuCancelTextColor);

                mMenuView.setTag("night");
            }
        } else {
            if (!"day".equals(mMenuView.getTag())) {

                LinearLayout menuContainer = ((LinearLayout)mMenuView.findViewById(R.id.menu_container));
                menuContainer.setBackgroundResource(R.drawable.widget_share_menu);

                mAccusationSexBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_top_round_background);
                mAccusationSexBtn.setTextColor(ColorUtils.DayShareMenuTextColor);

                mMenuDividerLine.setBackgroundColor(ColorUtils.DayShareMenuSplitLineColor);

                mAccusationAdvertBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background);
                mAccusationAdvertBtn.setTextColor(ColorUtils.DayShareMenuTextColor);

                mMenuDividerLine2.setBackgroundColor(ColorUtils.DayShareMenuSplitLineColor);

                mAccusationPoliticsBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background);
                mAccusationPoliticsBtn.setTextColor(ColorUtils.DayShareMenuTextColor);

                mMenuDividerLine3.setBackgroundColor(ColorUtils.DayShareMenuSplitLineColor);

                mAccusationOtherBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background);
                mAccusationOtherBtn.setTextColor(ColorUtils.DayShareMenuTextColor);

                mAccusationCancelBtn.setBackgroundResource(R.drawable.widget_selector_share_menu_item_background_border);
                mAccusationCancelBtn.setTextColor(ColorUtils.DayShareMenuCancelTextColor);

                mMenuView.setTag("day");
            }
        }
    }

    /**
     * Null-checked because call can run before any menu has been shown.
     */
    private static void hideMenu() {
        if (mAccusationMenu != null) {
            mAccusationMenu.hide();
        }
    }

    /**
     * Synchronized only while the request is being started. The network results arrive later,
     * outside the lock. With loginIfNeed false, a "require_login" reply only shows a toast.
     */
    public synchronized static void call(final CommentInfo info, final int reasonType, final boolean loginIfNeed) {
        // Runs first so the menu closes whichever branch follows.
        hideMenu();

        // The local report record is keyed by the current user id and the comment id as a string
        // (id 42 becomes "42"). An entry found there means no request is sent.
        if (!IgoApp.getInstance().getCommentAccusationInfo().isReported(IgoApp.getInstance().getUserInfo().getId(), info.getId() + "")) {

            ServerInit.connect(new IgoServerInitCallback(true){

                @Override
                public void onSucceed() {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("sid", IgoApp.getInstance().getSystemInfo().getSessionId());
                    // The id and reason are sent as strings; the advert button sends "1".
                    params.put("id", info.getId() + "");
                    params.put("reason", reasonType + "");

                    HttpUtils.postForm(IgoApp.getContext(), AppUrls.getCommentAccusationUrl(), params, new IgoHttpJSONObjectCallback(R.string.hint_accusation_failed, false) {
                        @Override
                        public void onSucceeded(JSONObject result) {
                            UIThread.run(new Runnable() {
                                @Override
                                public void run() {
                                    ToastShow.centerShort(mContext, R.string.hint_accusation_succ);
                                    // The report is recorded only after the server accepts it, so
                                    // the next call for the same user and comment goes to the
                                    // "already reported" toast.
                                    CommentAccusationUtils.addAccusation(IgoApp.getInstance().getUserInfo().getId(), info.getId() + "");
                                }
                            });
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            if ("require_login".equals(code)) {
                                if (loginIfNeed) {
                                    // Before autoLogin starts, the comment and reason are stored
                                    // in LoginPendingAction's static fields with type 2.
                                    LoginPendingAction.S_TYPE = 2;
                                    LoginPendingAction.S_COMMENT = info;
                                    LoginPendingAction.S_REASON_TYPE = reasonType;

                                    LoginUtils.autoLogin(true);
                                } else {
                                    // When login is not allowed, nothing is stored and only a
                                    // prompt to log in first is shown.
                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastShow.centerShort(mContext, R.string.hint_please_login_first);
                                        }
                                    });
                                }
                            } else {
                                super.onFailed(code, message);
                            }
                        }
                    });
                }

                // If the session cannot be obtained, the default handling runs and then a toast
                // shows a fixed text followed by the failure message.
                @Override
                public void onFailed(String code, final String message) {
                    super.onFailed(code, message);
                    UIThread.run(new Runnable() {
                        @Override
                        public void run() {
                            ToastShow.centerShort(mContext, "33333: 获取session出错 - " + message);
                        }
                    });
                }

                // If the network is disconnected, the default handling runs and then a fixed toast
                // is shown; no request is sent.
                @Override
                public void onNetworkDisconnected(NetUtils.NetState netState) {
                    super.onNetworkDisconnected(netState);
                    UIThread.run(new Runnable() {
                        @Override
                        public void run() {
                            ToastShow.centerShort(mContext, "44444: 获取session出错 - 网络未连接");
                        }
                    });
                }
            });
        } else {
            // Already reported: only a toast is shown, posted to the UI thread, and the server is
            // not contacted.
            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    ToastShow.centerShort(mContext, R.string.hint_accusation_already);
                }
            });
        }
    }

}
