/*
 * Shows a popup reaction menu for one item with four choices, numbered 0 to 3, and sends the
 * chosen one to the server. showMenu stores the target item, its row controls and a view type in
 * static fields, builds the popup only when needed, then fills in the counts and applies day or
 * night colors. A tap on a row calls call(index). call checks the reaction stored locally for this
 * user and item, then posts the choice. On success, or on a duplicate_request error, it records
 * the reaction locally, updates the item's icon and count, and for "mylike" or "detail" views
 * posts an InterestingStateChangedEvent. All state is static, so every caller shares one menu and
 * one current target.
 */
package com.sellevan.igo.interesting.view.actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.DisplayUtils;
import com.sellevan.common.ImageUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.eventbus.event.InterestingStateChangedEvent;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.interesting.view.BaseViewControls;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.FellingUtils;
import com.sellevan.widgets.PopupPanel;
import com.sellevan.widgets.ToastShow;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class FellingAction {
    /**
     * Context the popup was inflated from. showMenu compares it by identity with the anchor's
     * context to decide whether to rebuild, and call uses it for toasts and the HTTP request.
     */
    private static Context mContext;
    private static View mMenuView;
    private static PopupPanel mMenu;

    private static LinearLayout mViewContainer;

    private static LinearLayout mThumbupView;
    private static ImageView mThumbupImage;
    private static TextView mThumbupText;
    private static TextView mThumbupNumText;

    private static LinearLayout mSpeechlessView;
    private static ImageView mSpeechlessImage;
    private static TextView mSpeechlessText;
    private static TextView mSpeechlessNumText;

    private static LinearLayout mAngryView;
    private static ImageView mAngryImage;
    private static TextView mAngryText;
    private static TextView mAngryNumText;

    private static LinearLayout mCryView;
    private static ImageView mCryImage;
    private static TextView mCryText;
    private static TextView mCryNumText;

    private static View mSplitline;
    private static View mSplitline2;
    private static View mSplitline3;

    /**
     * Target of the most recent showMenu. The HTTP callbacks in call read these static fields when
     * they run, while the user and item ids they send are captured when call starts.
     */
    private static String mViewType;
    private static InterestingInfo mInfo;
    private static BaseViewControls mControls;

    /**
     * The popup view is inflated and wired on the first call from each context, using that caller's
     * context. Later calls from the same context only rebind the target item and refresh the counts
     * and theme.
     */
    public synchronized static void showMenu(View view, String viewType, BaseViewControls controls, InterestingInfo info) {
        mViewType = viewType;
        mControls = controls;
        mInfo = info;

        // A popup inflated for one context is not reused for another, so opening the menu from a
        // new screen inflates and wires a fresh view tree.
        if (mMenu == null || mContext != view.getContext()) {
            mContext = view.getContext();
            mMenuView = LayoutInflater.from(mContext).inflate(R.layout.view_felling_menu, null);
            initMenu(mMenuView);
            mMenu = new PopupPanel(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.style.menu_scale_from_left_bottom);
        }

        // Counts and colors are refreshed on every show, because the popup views are reused across
        // items and the night mode setting may have changed since the last show.
        fillData(mInfo);
        updateThemeStyle();

        // Moves the popup up by -52 - 13 = -65 dp, converted to pixels, so it appears above the
        // anchor.
        int offsetY = DisplayUtils.dp2px(mContext, -52 - 13);
        // Horizontal offset given directly in pixels, not in dp.
        int offsetX = -3;
        mMenu.showAtPosition(view, offsetX, offsetY);
    }

    /**
     * Each row's listener passes a fixed index: thumbup 0, speechless 1, angry 2, cry 3.
     * updateControlState and the counter increments in call use the same numbering.
     */
    private static View.OnClickListener onThumbupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            call(0);
        }
    };

    private static View.OnClickListener onSpeechlessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            call(1);
        }
    };

    private static View.OnClickListener onAngryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            call(2);
        }
    };

    private static View.OnClickListener onCryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            call(3);
        }
    };

    /**
     * Looks up every row, icon and label under the container and attaches the four listeners. This
     * must run before fillData and updateThemeStyle, which dereference these fields.
     */
    private static void initMenu(View view) {
        mViewContainer = (LinearLayout) view.findViewById(R.id.linear_container);

        mThumbupView = (LinearLayout) mViewContainer.findViewById(R.id.linear_thumbup);
        mThumbupView.setOnClickListener(onThumbupClickListener);
        mThumbupImage = (ImageView) mViewContainer.findViewById(R.id.image_thumbup);
        mThumbupText = (TextView) mViewContainer.findViewById(R.id.text_thumbup);
        mThumbupNumText = (TextView) mViewContainer.findViewById(R.id.text_thumbup_num);

        mSpeechlessView = (LinearLayout) mViewContainer.findViewById(R.id.linear_speechless);
        mSpeechlessView.setOnClickListener(onSpeechlessClickListener);
        mSpeechlessImage = (ImageView) mViewContainer.findViewById(R.id.image_speechless);
        mSpeechlessText = (TextView) mViewContainer.findViewById(R.id.text_speechless);
        mSpeechlessNumText = (TextView) mViewContainer.findViewById(R.id.text_speechless_num);

        mAngryView = (LinearLayout) mViewContainer.findViewById(R.id.linear_angry);
        mAngryView.setOnClickListener(onAngryClickListener);
        mAngryImage = (ImageView) mViewContainer.findViewById(R.id.image_angry);
        mAngryText = (TextView) mViewContainer.findViewById(R.id.text_angry);
        mAngryNumText = (TextView) mViewContainer.findViewById(R.id.text_angry_num);

        mCryView = (LinearLayout) mViewContainer.findViewById(R.id.linear_cry);
        mCryView.setOnClickListener(onCryClickListener);
        mCryImage = (ImageView) mViewContainer.findViewById(R.id.image_cry);
        mCryText = (TextView) mViewContainer.findViewById(R.id.text_cry);
        mCryNumText = (TextView) mViewContainer.findViewById(R.id.text_cry_num);

        mSplitline = (View) mViewContainer.findViewById(R.id.view_splitline);
        mSplitline2 = (View) mViewContainer.findViewById(R.id.view_splitline2);
        mSplitline3 = (View) mViewContainer.findViewById(R.id.view_splitline3);
    }

    /**
     * Changes the item's own reaction icon and count label to match the chosen index, using a
     * separate text color for day and night. It reads the count from mInfo, so it must run after
     * any increment. Null controls or an index outside 0 to 3 leave the item unchanged.
     */
    private static void updateControlState(int felling) {
        if (mControls == null)
            return;

        if (felling == 0) {
            ImageUtils.display(mControls.mFellingImage, "drawable://" + R.drawable.icon_thumbup_selected);
            mControls.mFellingText.setText(mInfo.getTopNum() + "");
            if (IgoApp.getInstance().isNightMode())
                mControls.mFellingText.setTextColor(Color.parseColor("#5F1A0E"));
            else
                mControls.mFellingText.setTextColor(Color.parseColor("#e04023"));
        } else if (felling == 1) {
            ImageUtils.display(mControls.mFellingImage, "drawable://" + R.drawable.icon_felling_speechless);
            mControls.mFellingText.setText(mInfo.getSpeechlessNum() + "");
            if (IgoApp.getInstance().isNightMode())
                mControls.mFellingText.setTextColor(Color.parseColor("#4D3221"));
            else
                mControls.mFellingText.setTextColor(Color.parseColor("#714a31"));
        } else if (felling == 2) {
            ImageUtils.display(mControls.mFellingImage, "drawable://" + R.drawable.icon_felling_angry);
            mControls.mFellingText.setText(mInfo.getAngryNum() + "");
            if (IgoApp.getInstance().isNightMode())
                mControls.mFellingText.setTextColor(Color.parseColor("#661C0B"));
            else
                mControls.mFellingText.setTextColor(Color.parseColor("#e54728"));
        } else if (felling == 3) {
            ImageUtils.display(mControls.mFellingImage, "drawable://" + R.drawable.icon_felling_cry);
            mControls.mFellingText.setText(mInfo.getCryNum() + "");
            if (IgoApp.getInstance().isNightMode())
                mControls.mFellingText.setTextColor(Color.parseColor("#463E2A"));
            else
                mControls.mFellingText.setTextColor(Color.parseColor("#a49163"));
        }
    }

    /**
     * Handles a tap on one reaction. The menu is hidden right after the request is sent or
     * refused, without waiting for the response.
     */
    private static void call(final int felling) {
        final String userId = IgoApp.getInstance().getUserInfo().getId();
        final String interestingId = mInfo.getId() + "";

        // getFelling returns Integer.MAX_VALUE when no reaction is stored for this user and item.
        // Any other value means the user already reacted, so only a hint is shown and no request
        // is sent.
        if (IgoApp.getInstance().getFellingInfo().getFelling(userId, interestingId) != Integer.MAX_VALUE) {
            ToastShow.centerShort(mContext, R.string.hint_felling_publiced);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", userId);
            params.put("interestingId", interestingId);
            params.put("felling", felling);

            // The string passed to the callback is its failure hint. The request carries the user
            // id, the item id and the reaction index as form fields.
            HttpUtils.postForm(mContext, AppUrls.getAddFellingUrl(), params,
                new IgoHttpJSONObjectCallback(R.string.hint_felling_failed) {
                    @Override
                    public void onSucceeded(JSONObject json) {
                        // The success work touches views, so it is posted to the UI thread.
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                // Stores the reaction locally first, so a later tap on this item
                                // takes the already-reacted branch without a request.
                                FellingUtils.addFelling(userId, interestingId, felling);

                                ToastShow.centerShort(FellingAction.mContext, R.string.hint_felling_succ);
                                // Only the counter for the chosen reaction grows. For example,
                                // felling 2 with an angry count of 5 becomes 6, and
                                // updateControlState(2) then shows "6".
                                if (felling == 0)
                                    mInfo.setTopNum(mInfo.getTopNum() + 1);
                                else if (felling == 1)
                                    mInfo.setSpeechlessNum(mInfo.getSpeechlessNum() + 1);
                                else if (felling == 2)
                                    mInfo.setAngryNum(mInfo.getAngryNum() + 1);
                                else if (felling == 3)
                                    mInfo.setCryNum(mInfo.getCryNum() + 1);

                                updateControlState(felling);

                                // Other screens are notified only when the menu was opened from
                                // the "mylike" or "detail" views.
                                if ("mylike".equals(mViewType) || "detail".equals(mViewType))
                                    EventBus.getDefault().post(new InterestingStateChangedEvent(mInfo.getId()));
                            }
                        });
                    }

                    @Override
                    public void onFailed(String errorCode, final String message) {
                        // The base class failure handling runs first for every error code.
                        super.onFailed(errorCode, message);

                        // A duplicate_request error means the server already holds this reaction.
                        // The reaction is recorded locally and the control is updated, but no
                        // counter is incremented.
                        if ("duplicate_request".equals(errorCode)) {
                            UIThread.run(new Runnable() {
                                @Override
                                public void run() {
                                    FellingUtils.addFelling(userId, interestingId, felling);
                                    updateControlState(felling);

                                    if ("mylike".equals(mViewType) || "detail".equals(mViewType))
                                        EventBus.getDefault().post(new InterestingStateChangedEvent(mInfo.getId()));
                                }
                            });
                        }
                    }
                });
        }

        if (mMenu != null)
            mMenu.directHide();
    }

    /**
     * Writes the four counts into the popup. A null item does nothing, each label is null-checked,
     * and any exception is swallowed, so a bad item leaves the old numbers in place.
     */
    private static void fillData(InterestingInfo info) {
        if (info == null)
            return;

        try {
            if (mThumbupNumText != null)
                mThumbupNumText.setText(info.getTopNum() + "");
            if (mSpeechlessNumText != null)
                mSpeechlessNumText.setText(info.getSpeechlessNum() + "");
            if (mAngryNumText != null)
                mAngryNumText.setText(info.getAngryNum() + "");
            if (mCryNumText != null)
                mCryNumText.setText(info.getCryNum() + "");
        } catch (Exception e) {
        }
    }

    /**
     * Night mode darkens the icons with a MULTIPLY color filter. Day mode clears that filter,
     * because the reused image views would otherwise keep a filter set by an earlier night-mode
     * show.
     */
    private static void updateThemeStyle() {
        if (IgoApp.getInstance().isNightMode()) {
            mViewContainer.setBackgroundResource(R.drawable.shape_felling_toolbar_background_night);

            mThumbupImage.setColorFilter(ColorUtils.NightImageFilterColor3, PorterDuff.Mode.MULTIPLY);
            mThumbupText.setTextColor(ColorUtils.NightToolbarTextColor);
            mThumbupNumText.setTextColor(ColorUtils.NightToolbarTextColor);

            mSpeechlessImage.setColorFilter(ColorUtils.NightImageFilterColor3, PorterDuff.Mode.MULTIPLY);
            mSpeechlessText.setTextColor(ColorUtils.NightToolbarTextColor);
            mSpeechlessNumText.setTextColor(ColorUtils.NightToolbarTextColor);

            mAngryImage.setColorFilter(ColorUtils.NightImageFilterColor3, PorterDuff.Mode.MULTIPLY);
            mAngryText.setTextColor(ColorUtils.NightToolbarTextColor);
            mAngryNumText.setTextColor(ColorUtils.NightToolbarTextColor);

            mCryImage.setColorFilter(ColorUtils.NightImageFilterColor3, PorterDuff.Mode.MULTIPLY);
            mCryText.setTextColor(ColorUtils.NightToolbarTextColor);
            mCryNumText.setTextColor(ColorUtils.NightToolbarTextColor);

            mSplitline.setBackgroundColor(ColorUtils.NightShareMenuSplitLineColor);
            mSplitline2.setBackgroundColor(ColorUtils.NightShareMenuSplitLineColor);
            mSplitline3.setBackgroundColor(ColorUtils.NightShareMenuSplitLineColor);
        } else {
            mViewContainer.setBackgroundResource(R.drawable.shape_felling_toolbar_background_day);

            mThumbupImage.clearColorFilter();
            mThumbupText.setTextColor(ColorUtils.DayToolbarTextColor);
            mThumbupNumText.setTextColor(ColorUtils.DayToolbarTextColor);

            mSpeechlessImage.clearColorFilter();
            mSpeechlessText.setTextColor(ColorUtils.DayToolbarTextColor);
            mSpeechlessNumText.setTextColor(ColorUtils.DayToolbarTextColor);

            mAngryImage.clearColorFilter();
            mAngryText.setTextColor(ColorUtils.DayToolbarTextColor);
            mAngryNumText.setTextColor(ColorUtils.DayToolbarTextColor);

            mCryImage.clearColorFilter();
            mCryText.setTextColor(ColorUtils.DayToolbarTextColor);
            mCryNumText.setTextColor(ColorUtils.DayToolbarTextColor);

            mSplitline.setBackgroundColor(ColorUtils.DayShareMenuSplitLineColor);
            mSplitline2.setBackgroundColor(ColorUtils.DayShareMenuSplitLineColor);
            mSplitline3.setBackgroundColor(ColorUtils.DayShareMenuSplitLineColor);
        }
    }
}
