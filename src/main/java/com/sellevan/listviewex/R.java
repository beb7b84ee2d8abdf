package com.sellevan.listviewex;

/**
 * 自动生成的R
 * 
 */
public final class R
{

	private R()
	{
	}

	public static final class attr
	{
		private attr()
		{
		}

		public static final int dayTextColor = 0x7f03008d;

		public static final int font = 0x7f0300c7;

		public static final int fontProviderAuthority = 0x7f0300c8;

		public static final int fontProviderCerts = 0x7f0300c9;

		public static final int fontProviderFetchStrategy = 0x7f0300ca;

		public static final int fontProviderFetchTimeout = 0x7f0300cb;

		public static final int fontProviderPackage = 0x7f0300cc;

		public static final int fontProviderQuery = 0x7f0300cd;

		public static final int fontStyle = 0x7f0300ce;

		public static final int fontWeight = 0x7f0300cf;

		public static final int indeterminateDrawable = 0x7f0300e8;

		public static final int isNight = 0x7f0300ec;

		public static final int nightIndeterminateDrawable = 0x7f030103;

		public static final int nightTextColor = 0x7f030105;
	}

	public static final class bool
	{
		private bool()
		{
		}

		public static final int abc_action_bar_embed_tabs = 0x7f040000;
	}

	public static final class color
	{
		private color()
		{
		}

		public static final int color_text_day = 0x7f050025;

		public static final int color_text_night = 0x7f050026;

		public static final int notification_action_color_filter = 0x7f0500aa;

		public static final int notification_icon_bg_color = 0x7f0500ab;

		public static final int notification_material_background_media_default_color = 0x7f0500ac;

		public static final int primary_text_default_material_dark = 0x7f0500b7;

		public static final int ripple_material_light = 0x7f0500bc;

		public static final int secondary_text_default_material_dark = 0x7f0500bd;

		public static final int secondary_text_default_material_light = 0x7f0500be;
	}

	public static final class dimen
	{
		private dimen()
		{
		}

		public static final int compat_button_inset_horizontal_material = 0x7f06004b;

		public static final int compat_button_inset_vertical_material = 0x7f06004c;

		public static final int compat_button_padding_horizontal_material = 0x7f06004d;

		public static final int compat_button_padding_vertical_material = 0x7f06004e;

		public static final int compat_control_corner_material = 0x7f06004f;

		public static final int notification_action_icon_size = 0x7f060058;

		public static final int notification_action_text_size = 0x7f060059;

		public static final int notification_big_circle_margin = 0x7f06005a;

		public static final int notification_content_margin_start = 0x7f06005b;

		public static final int notification_large_icon_height = 0x7f06005c;

		public static final int notification_large_icon_width = 0x7f06005d;

		public static final int notification_main_column_padding_top = 0x7f06005e;

		public static final int notification_media_narrow_margin = 0x7f06005f;

		public static final int notification_right_icon_size = 0x7f060060;

		public static final int notification_right_side_padding_top = 0x7f060061;

		public static final int notification_small_icon_background_padding = 0x7f060062;

		public static final int notification_small_icon_size_as_large = 0x7f060063;

		public static final int notification_subtext_size = 0x7f060064;

		public static final int notification_top_pad = 0x7f060065;

		public static final int notification_top_pad_large_text = 0x7f060066;
	}

	public static final class drawable
	{
		private drawable()
		{
		}

		public static final int ic_launcher = 0x7f0700c6;

		public static final int icon_dropdown_arrow = 0x7f070101;

		public static final int icon_dropdown_arrow_night = 0x7f070102;

		public static final int notification_action_background = 0x7f070190;

		public static final int notification_bg = 0x7f070191;

		public static final int notification_bg_low = 0x7f070192;

		public static final int notification_bg_low_normal = 0x7f070193;

		public static final int notification_bg_low_pressed = 0x7f070194;

		public static final int notification_bg_normal = 0x7f070195;

		public static final int notification_bg_normal_pressed = 0x7f070196;

		public static final int notification_icon_background = 0x7f070197;

		public static final int notification_template_icon_bg = 0x7f070198;

		public static final int notification_template_icon_low_bg = 0x7f070199;

		public static final int notification_tile_bg = 0x7f07019a;

		public static final int notify_panel_notification_icon_bg = 0x7f07019b;
	}

	public static final class id
	{
		private id()
		{
		}

		public static final int action0 = 0x7f080002;

		public static final int action_container = 0x7f08000b;

		public static final int action_divider = 0x7f08000d;

		public static final int action_image = 0x7f08000f;

		public static final int action_text = 0x7f080017;

		public static final int actions = 0x7f080018;

		public static final int async = 0x7f08001f;

		public static final int blocking = 0x7f080025;

		public static final int cancel_action = 0x7f08003d;

		public static final int chronometer = 0x7f080040;

		public static final int current_action_hint = 0x7f080049;

		public static final int end_padder = 0x7f08006e;

		public static final int forever = 0x7f080073;

		public static final int icon = 0x7f08007f;

		public static final int icon_group = 0x7f080080;

		public static final int image_drop_arrow = 0x7f08008c;

		public static final int info = 0x7f0800d0;

		public static final int italic = 0x7f0800d3;

		public static final int last_refresh_time = 0x7f0800eb;

		public static final int line1 = 0x7f0800ee;

		public static final int line3 = 0x7f0800ef;

		public static final int media_actions = 0x7f080171;

		public static final int normal = 0x7f08018c;

		public static final int notification_background = 0x7f08018d;

		public static final int notification_main_column = 0x7f080191;

		public static final int notification_main_column_container = 0x7f080192;

		public static final int progress_container = 0x7f08019b;

		public static final int right_icon = 0x7f0801c5;

		public static final int right_side = 0x7f0801c6;

		public static final int status_bar_latest_event_content = 0x7f0801eb;

		public static final int text = 0x7f0801f1;

		public static final int text2 = 0x7f0801f2;

		public static final int time = 0x7f080258;

		public static final int title = 0x7f080259;
	}

	public static final class integer
	{
		private integer()
		{
		}

		public static final int cancel_button_image_alpha = 0x7f090002;

		public static final int status_bar_notification_info_maxnum = 0x7f090003;
	}

	public static final class layout
	{
		private layout()
		{
		}

		public static final int listview_ex_footer = 0x7f0a004d;

		public static final int listview_ex_header = 0x7f0a004e;

		public static final int notification_action = 0x7f0a0050;

		public static final int notification_action_tombstone = 0x7f0a0051;

		public static final int notification_media_action = 0x7f0a0052;

		public static final int notification_media_cancel_action = 0x7f0a0053;

		public static final int notification_template_big_media = 0x7f0a0054;

		public static final int notification_template_big_media_custom = 0x7f0a0055;

		public static final int notification_template_big_media_narrow = 0x7f0a0056;

		public static final int notification_template_big_media_narrow_custom = 0x7f0a0057;

		public static final int notification_template_custom_big = 0x7f0a0058;

		public static final int notification_template_icon_group = 0x7f0a0059;

		public static final int notification_template_lines_media = 0x7f0a005b;

		public static final int notification_template_media = 0x7f0a005c;

		public static final int notification_template_media_custom = 0x7f0a005d;

		public static final int notification_template_part_chronometer = 0x7f0a005e;

		public static final int notification_template_part_time = 0x7f0a005f;
	}

	public static final class string
	{
		private string()
		{
		}

		public static final int app_name = 0x7f0d0031;

		public static final int status_bar_notification_info_overflow = 0x7f0d0154;

		public static final int text_date_format = 0x7f0d0167;

		public static final int text_default_refresh_time = 0x7f0d0168;

		public static final int text_dropdown_to_refresh = 0x7f0d016a;

		public static final int text_get_more_loading = 0x7f0d016d;

		public static final int text_prev_refresh_time = 0x7f0d017a;

		public static final int text_prev_refresh_time_day = 0x7f0d017b;

		public static final int text_prev_refresh_time_half_day = 0x7f0d017c;

		public static final int text_prev_refresh_time_hour = 0x7f0d017d;

		public static final int text_prev_refresh_time_minute = 0x7f0d017e;

		public static final int text_prev_refresh_time_now = 0x7f0d017f;

		public static final int text_prev_refresh_time_week = 0x7f0d0180;

		public static final int text_prev_refresh_time_yestoday = 0x7f0d0181;

		public static final int text_refreshing = 0x7f0d0184;

		public static final int text_release_to_refresh = 0x7f0d0188;
	}

	public static final class style
	{
		private style()
		{
		}

		public static final int AppBaseTheme = 0x7f0e0005;

		public static final int AppTheme = 0x7f0e0007;

		public static final int TextAppearance_Compat_Notification = 0x7f0e00e9;

		public static final int TextAppearance_Compat_Notification_Info = 0x7f0e00ea;

		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0e00eb;

		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e00ec;

		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0e00ed;

		public static final int TextAppearance_Compat_Notification_Media = 0x7f0e00ee;

		public static final int TextAppearance_Compat_Notification_Time = 0x7f0e00ef;

		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0e00f0;

		public static final int TextAppearance_Compat_Notification_Title = 0x7f0e00f1;

		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0e00f2;

		public static final int Widget_Compat_NotificationActionContainer = 0x7f0e0162;

		public static final int Widget_Compat_NotificationActionText = 0x7f0e0163;
	}

	public static final class styleable
	{
		private styleable()
		{
		}

		public static final int FontFamilyFont_font = 0x00000000;

		public static final int FontFamilyFont_fontStyle = 0x00000001;

		public static final int FontFamilyFont_fontWeight = 0x00000002;

		public static final int FontFamily_fontProviderAuthority = 0x00000000;

		public static final int FontFamily_fontProviderCerts = 0x00000001;

		public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;

		public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;

		public static final int FontFamily_fontProviderPackage = 0x00000004;

		public static final int FontFamily_fontProviderQuery = 0x00000005;

		public static final int ListViewEx_dayTextColor = 0x00000000;

		public static final int ListViewEx_indeterminateDrawable = 0x00000001;

		public static final int ListViewEx_isNight = 0x00000002;

		public static final int ListViewEx_nightIndeterminateDrawable = 0x00000003;

		public static final int ListViewEx_nightTextColor = 0x00000004;

		public static final int[] FontFamily = { R.attr.fontProviderAuthority, R.attr.fontProviderCerts,
				R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage,
				R.attr.fontProviderQuery };

		public static final int[] FontFamilyFont = { R.attr.font, R.attr.fontStyle, R.attr.fontWeight };

		public static final int[] ListViewEx = new int[] { R.attr.dayTextColor, R.attr.indeterminateDrawable,
				R.attr.isNight, R.attr.nightIndeterminateDrawable, R.attr.nightTextColor };
	}
}
