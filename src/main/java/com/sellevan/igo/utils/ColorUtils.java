/*
 * Holds theme colors, color state lists and progress drawables as static fields, each resolved
 * once from the app's resources through IgoApp's context when the class is first loaded. Most
 * values come in Day and Night pairs for the same element. Because the values are read only at
 * class initialization, IgoApp's context must be available before any field is touched, and later
 * resource changes do not reach these fields.
 */
package com.sellevan.igo.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;

public class ColorUtils {

    /**
     * The three night image filter values are fixed greys built with Color.rgb, not read from
     * resources, so they do not follow the color resources.
     */
    public static int NightImageFilterColor = Color.rgb(88, 88, 88);
    public static int NightImageFilterColor2 = Color.rgb(55, 55, 55);
    public static int NightImageFilterColor3 = Color.rgb(126, 126, 126);

    // 趣闻
    public static int DayInterestingSpaceBackColor = IgoApp.getContext().getResources().getColor(R.color.day_color_interesting_space_background);
    /**
     * The top split line reuses the light gray edit-border colors instead of a color of its own.
     */
    public static int DayInterestingTopSplitlineBackColor = IgoApp.getContext().getResources().getColor(R.color.day_color_edit_border_gray_light);
    public static int NightInterestingTopSplitlineBackColor = IgoApp.getContext().getResources().getColor(R.color.night_color_edit_border_gray_light);

    // Activity背景
    public static int DayActivityBackColor = IgoApp.getContext().getResources().getColor(R.color.day_color_activity_background);
    public static int NightActivityBackColor = IgoApp.getContext().getResources().getColor(R.color.night_color_activity_background);

    // 窗口背景
    public static int DayBackColor = IgoApp.getContext().getResources().getColor(R.color.day_color_body);
    public static int NightBackColor = IgoApp.getContext().getResources().getColor(R.color.night_color_body);

    // 分享项背景
    public static int DayShareMenuItemBackColor = IgoApp.getContext().getResources().getColor(R.color.day_color_share_menu_item_background);
    public static int NightShareMenuItemBackColor = IgoApp.getContext().getResources().getColor(R.color.night_color_share_menu_item_background);

    // 加载进度图像
    public static Drawable DayLoadDrawable = IgoApp.getContext().getResources().getDrawable(R.drawable.anim_progressbar);
    /**
     * Each field holds one Drawable instance, so every view given this field shares that single
     * object and its state.
     */
    public static Drawable NightLoadDrawable = IgoApp.getContext().getResources().getDrawable(R.drawable.anim_progressbar_night);

    // 加载文字
    public static int DayLoadTextColor = IgoApp.getContext().getResources().getColor(R.color.day_color_loading_text);
    /**
     * The text color shown alongside the load drawables above.
     */
    public static int NightLoadTextColor = IgoApp.getContext().getResources().getColor(R.color.night_color_loading_text);

    // 提示文字
    public static int DayHintTextColor = IgoApp.getContext().getResources().getColor(R.color.day_color_hint_text);
    public static int NightHintTextColor = IgoApp.getContext().getResources().getColor(R.color.night_color_hint_text);

    // 内容背景
    public static int NightContentBackColor = IgoApp.getContext().getResources().getColor(R.color.night_color_interesting_background);

    // 边框
    public static int DayEditBorderGray = IgoApp.getContext().getResources().getColor(R.color.day_color_edit_border_gray);
    /**
     * The plain and dark variants come from separate gray border resources, giving four fields in
     * all.
     */
    public static int NightEditBorderGray = IgoApp.getContext().getResources().getColor(R.color.night_color_edit_border_gray);
    public static int DayEditBorderGrayDark = IgoApp.getContext().getResources().getColor(R.color.day_color_edit_border_gray_dark);
    public static int NightEditBorderGrayDark = IgoApp.getContext().getResources().getColor(R.color.night_color_edit_border_gray_dark);

    // 用户昵称和时间颜色
    public static int DayNickNameColor = IgoApp.getContext().getResources().getColor(R.color.day_color_nickname_and_time_text);
    /**
     * Nickname and time text share one color resource, set next to the item content text pair.
     */
    public static int NightNickNameColor = IgoApp.getContext().getResources().getColor(R.color.night_color_nickname_and_time_text);
    public static int DayContentColor = IgoApp.getContext().getResources().getColor(R.color.day_color_interesting_text);
    public static int NightContentColor = IgoApp.getContext().getResources().getColor(R.color.night_color_interesting_text);

    // 趣闻工具栏文本颜色
    public static ColorStateList DayInterestingToolbarTextColor = IgoApp.getContext().getResources().getColorStateList(R.drawable.selector_action_textcolor_toolbar_day);
    /**
     * Loaded from R.drawable selector resources as ColorStateList, so the text color varies with
     * view state as each selector defines.
     */
    public static ColorStateList NightInterestingToolbarTextColor = IgoApp.getContext().getResources().getColorStateList(R.drawable.selector_action_textcolor_toolbar_night);

    // 举报按钮文本颜色
    public static ColorStateList DayAccusationTextColor = IgoApp.getContext().getResources().getColorStateList(R.drawable.selector_accusation_textcolor_day);
    public static ColorStateList NightAccusationTextColor = IgoApp.getContext().getResources().getColorStateList(R.drawable.selector_accusation_textcolor_night);

    // 加载滚动条
    public static int DayInterestingItemLoadingProgressBarColor = IgoApp.getContext().getResources().getColor(R.color.day_color_interesting_item_loading_progressbar);
    public static int NightInterestingItemLoadingProgressBarColor = IgoApp.getContext().getResources().getColor(R.color.night_color_interesting_item_loading_progressbar);

    // 工具栏分割线颜色
    public static int DayToolbarSplitlineColor = IgoApp.getContext().getResources().getColor(R.color.day_color_toolbar_split_line);
    /**
     * Toolbar split lines have their own color pair, separate from the interesting top split line
     * near the top of the class.
     */
    public static int NightToolbarSplitlineColor = IgoApp.getContext().getResources().getColor(R.color.night_color_toolbar_split_line);

    // 工具栏文本颜色
    public static ColorStateList DayToolbarTextColor = IgoApp.getContext().getResources().getColorStateList(R.drawable.selector_action_textcolor_toolbar_day);
    /**
     * Reads the same two selector resources as the interesting toolbar pair.
     */
    public static ColorStateList NightToolbarTextColor = IgoApp.getContext().getResources().getColorStateList(R.drawable.selector_action_textcolor_toolbar_night);

    // 全屏文本颜色
    public static int DayFullScreenTextColor = IgoApp.getContext().getResources().getColor(R.color.day_color_fullscreen_text);
    public static int NightFullScreenTextColor = IgoApp.getContext().getResources().getColor(R.color.night_color_fullscreen_text);

    // 分享菜单文本颜色
    public static ColorStateList DayShareMenuTextColor = IgoApp.getContext().getResources().getColorStateList(R.drawable.widget_selector_share_menu_text_color);
    public static ColorStateList NightShareMenuTextColor = IgoApp.getContext().getResources().getColorStateList(R.drawable.widget_selector_share_menu_text_color_night);

    // 分享菜单分割线及背景颜色
    public static int DayShareMenuSplitLineColor = IgoApp.getContext().getResources().getColor(R.color.day_color_share_menu_background);
    /**
     * Reads the share menu background color resource, so the split line and the background share
     * one color.
     */
    public static int NightShareMenuSplitLineColor = IgoApp.getContext().getResources().getColor(R.color.night_color_share_menu_background);

    // 分享取消菜单文本颜色
    public static ColorStateList DayShareMenuCancelTextColor = IgoApp.getContext().getResources().getColorStateList(R.drawable.widget_selector_share_menu_text_cancel_color);
    /**
     * The cancel item text uses its own selectors, separate from the other share menu items.
     */
    public static ColorStateList NightShareMenuCancelTextColor = IgoApp.getContext().getResources().getColorStateList(R.drawable.widget_selector_share_menu_text_cancel_color_night);
}
