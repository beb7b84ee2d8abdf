package com.sellevan.horzviewpagerex;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int fontProviderAuthority = 2130903240;
		public static final int fontProviderCerts = 2130903241;
		public static final int fontProviderFetchStrategy = 2130903242;
		public static final int fontProviderFetchTimeout = 2130903243;
		public static final int fontProviderPackage = 2130903244;
		public static final int fontProviderQuery = 2130903245;
		public static final int font = 2130903239;
		public static final int fontStyle = 2130903246;
		public static final int fontWeight = 2130903247;
		public static final int bottomLineColor = 2130903095;
		public static final int bottomLineHeight = 2130903096;
		public static final int cursorBackground = 2130903176;
		public static final int cursorBarBackground = 2130903177;
		public static final int cursorHeight = 2130903178;
		public static final int headerBackground = 2130903251;
		public static final int headerHeight = 2130903252;
		public static final int headerSelectedTextColor = 2130903253;
		public static final int headerSelectedTextSize = 2130903254;
		public static final int headerTextColor = 2130903255;
		public static final int headerTextSize = 2130903256;
	}

	public static final class bool {
		private bool() {
		}

		public static final int abc_action_bar_embed_tabs = 2130968576;
	}

	public static final class color {
		private color() {
		}

		public static final int notification_action_color_filter = 2131034282;
		public static final int notification_icon_bg_color = 2131034283;
		public static final int notification_material_background_media_default_color = 2131034284;
		public static final int primary_text_default_material_dark = 2131034295;
		public static final int ripple_material_light = 2131034300;
		public static final int secondary_text_default_material_dark = 2131034301;
		public static final int secondary_text_default_material_light = 2131034302;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int compat_button_inset_horizontal_material = 2131099723;
		public static final int compat_button_inset_vertical_material = 2131099724;
		public static final int compat_button_padding_horizontal_material = 2131099725;
		public static final int compat_button_padding_vertical_material = 2131099726;
		public static final int compat_control_corner_material = 2131099727;
		public static final int notification_action_icon_size = 2131099736;
		public static final int notification_action_text_size = 2131099737;
		public static final int notification_big_circle_margin = 2131099738;
		public static final int notification_content_margin_start = 2131099739;
		public static final int notification_large_icon_height = 2131099740;
		public static final int notification_large_icon_width = 2131099741;
		public static final int notification_main_column_padding_top = 2131099742;
		public static final int notification_media_narrow_margin = 2131099743;
		public static final int notification_right_icon_size = 2131099744;
		public static final int notification_right_side_padding_top = 2131099745;
		public static final int notification_small_icon_background_padding = 2131099746;
		public static final int notification_small_icon_size_as_large = 2131099747;
		public static final int notification_subtext_size = 2131099748;
		public static final int notification_top_pad = 2131099749;
		public static final int notification_top_pad_large_text = 2131099750;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int ic_launcher = 2131165382;
		public static final int notification_action_background = 2131165584;
		public static final int notification_bg = 2131165585;
		public static final int notification_bg_low = 2131165586;
		public static final int notification_bg_low_normal = 2131165587;
		public static final int notification_bg_low_pressed = 2131165588;
		public static final int notification_bg_normal = 2131165589;
		public static final int notification_bg_normal_pressed = 2131165590;
		public static final int notification_icon_background = 2131165591;
		public static final int notification_template_icon_bg = 2131165592;
		public static final int notification_template_icon_low_bg = 2131165593;
		public static final int notification_tile_bg = 2131165594;
		public static final int notify_panel_notification_icon_bg = 2131165595;
	}

	public static final class id {
		private id() {
		}

		public static final int forever = 2131230835;
		public static final int action0 = 2131230722;
		public static final int action_container = 2131230731;
		public static final int action_divider = 2131230733;
		public static final int action_image = 2131230735;
		public static final int action_text = 2131230743;
		public static final int actions = 2131230744;
		public static final int async = 2131230751;
		public static final int blocking = 2131230757;
		public static final int cancel_action = 2131230781;
		public static final int chronometer = 2131230784;
		public static final int end_padder = 2131230830;
		public static final int footer_border = 2131230833;
		public static final int header_container = 2131230844;
		public static final int icon = 2131230847;
		public static final int icon_group = 2131230848;
		public static final int indicator_container = 2131230926;
		public static final int indicator_cursor = 2131230927;
		public static final int info = 2131230928;
		public static final int italic = 2131230931;
		public static final int line1 = 2131230958;
		public static final int line3 = 2131230959;
		public static final int media_actions = 2131231089;
		public static final int normal = 2131231116;
		public static final int notification_background = 2131231117;
		public static final int notification_main_column = 2131231121;
		public static final int notification_main_column_container = 2131231122;
		public static final int right_icon = 2131231173;
		public static final int right_side = 2131231174;
		public static final int status_bar_latest_event_content = 2131231211;
		public static final int text = 2131231217;
		public static final int text2 = 2131231218;
		public static final int time = 2131231320;
		public static final int title = 2131231321;
	}

	public static final class integer {
		private integer() {
		}

		public static final int cancel_button_image_alpha = 2131296258;
		public static final int status_bar_notification_info_maxnum = 2131296259;
	}

	public static final class layout {
		private layout() {
		}

		public static final int notification_action = 2131361872;
		public static final int notification_action_tombstone = 2131361873;
		public static final int notification_media_action = 2131361874;
		public static final int notification_media_cancel_action = 2131361875;
		public static final int notification_template_big_media = 2131361876;
		public static final int notification_template_big_media_custom = 2131361877;
		public static final int notification_template_big_media_narrow = 2131361878;
		public static final int notification_template_big_media_narrow_custom = 2131361879;
		public static final int notification_template_custom_big = 2131361880;
		public static final int notification_template_icon_group = 2131361881;
		public static final int notification_template_lines_media = 2131361883;
		public static final int notification_template_media = 2131361884;
		public static final int notification_template_media_custom = 2131361885;
		public static final int notification_template_part_chronometer = 2131361886;
		public static final int notification_template_part_time = 2131361887;

		public static final int horz_view_header = 2131361860;
	}

	public static final class string {
		private string() {
		}

		public static final int status_bar_notification_info_overflow = 2131558740;

		public static final int app_name = 2131558449;
	}

	public static final class style {
		private style() {
		}

		public static final int TextAppearance_Compat_Notification = 2131624169;
		public static final int TextAppearance_Compat_Notification_Info = 2131624170;
		public static final int TextAppearance_Compat_Notification_Info_Media = 2131624171;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131624172;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624173;
		public static final int TextAppearance_Compat_Notification_Media = 2131624174;
		public static final int TextAppearance_Compat_Notification_Time = 2131624175;
		public static final int TextAppearance_Compat_Notification_Time_Media = 2131624176;
		public static final int TextAppearance_Compat_Notification_Title = 2131624177;
		public static final int TextAppearance_Compat_Notification_Title_Media = 2131624178;
		public static final int Widget_Compat_NotificationActionContainer = 2131624290;
		public static final int Widget_Compat_NotificationActionText = 2131624291;

		public static final int AppBaseTheme = 2131623941;
		public static final int AppTheme = 2131623943;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] FontFamily = { 2130903240, 2130903241,
				2130903242, 2130903243, 2130903244, 2130903245 };
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] FontFamilyFont = { 2130903239, 2130903246,
				2130903247 };
		public static final int FontFamilyFont_font = 0;
		public static final int FontFamilyFont_fontStyle = 1;
		public static final int FontFamilyFont_fontWeight = 2;
		public static final int[] HorzViewHeader = {2130903095, 2130903096,
				2130903176, 2130903177, 2130903178, 2130903251, 2130903252,
				2130903253, 2130903254, 2130903255, 2130903256 };
		public static final int HorzViewHeader_bottomLineColor = 0;
		public static final int HorzViewHeader_bottomLineHeight = 1;
		public static final int HorzViewHeader_cursorBackground = 2;
		public static final int HorzViewHeader_cursorBarBackground = 3;
		public static final int HorzViewHeader_cursorHeight = 4;
		public static final int HorzViewHeader_headerBackground = 5;
		public static final int HorzViewHeader_headerHeight = 6;
		public static final int HorzViewHeader_headerSelectedTextColor = 7;
		public static final int HorzViewHeader_headerSelectedTextSize = 8;
		public static final int HorzViewHeader_headerTextColor = 9;
		public static final int HorzViewHeader_headerTextSize = 10;
	}
}
