package com.lordetro.captune;

public final class R {

    public static final class styleable {
        public static final int[] AspectRatioFrameLayout = {
                0x7f040057
        };
        public static final int[] CoordinatorLayout = {
                0x7f04003b,
                0x7f040063
        };
        public static final int[] CoordinatorLayout_Layout = {
                0x010100b3,
                0x7f04003c,
                0x7f04003d,
                0x7f04003e,
                0x7f04003f,
                0x7f040040,
                0x7f040041
        };
        public static final int[] DragSortListView = {
                0x7f04000c,
                0x7f04000d,
                0x7f04001c,
                0x7f04001d,
                0x7f04001e,
                0x7f04001f,
                0x7f040020,
                0x7f040025,
                0x7f040026,
                0x7f040027,
                0x7f040043,
                0x7f040054,
                0x7f040055,
                0x7f040056,
                0x7f040060,
                0x7f040061,
                0x7f040066,
                0x7f040070
        };
        public static final int[] FontFamily = {
                0x7f040029,
                0x7f04002a,
                0x7f04002b,
                0x7f04002c,
                0x7f04002d,
                0x7f04002e
        };
        public static final int[] FontFamilyFont = {
                0x01010532,
                0x01010533,
                0x0101053f,
                0x7f040028,
                0x7f04002f,
                0x7f040030
        };
        public static final int[] LoadingImageView = {
                0x7f04000b,
                0x7f040034,
                0x7f040035
        };
        public static final int[] PagerSlidingTabStrip = {
                0x7f040049,
                0x7f04004a,
                0x7f04004b,
                0x7f04004c,
                0x7f04004d,
                0x7f04004e,
                0x7f04004f,
                0x7f040050,
                0x7f040051,
                0x7f040052,
                0x7f040053
        };
        public static final int[] PlaybackControlView = {
                0x7f040011,
                0x7f040023,
                0x7f040058,
                0x7f04005f
        };
        public static final int[] SignInButton = {
                0x7f040009,
                0x7f04000e,
                0x7f040059
        };
        public static final int[] SimpleExoPlayerView = {
                0x7f040011,
                0x7f040023,
                0x7f040044,
                0x7f040057,
                0x7f040058,
                0x7f04005f,
                0x7f040064,
                0x7f04006e,
                0x7f04006f
        };
        public static final int[] WifiEncryptionState = {
                0x7f040062
        };
        public static final int[] appTheme = {
                0x7f040000,
                0x7f040001,
                0x7f040002,
                0x7f040005,
                0x7f040006,
                0x7f040007,
                0x7f040008,
                0x7f04000a,
                0x7f04000f,
                0x7f040010,
                0x7f040013,
                0x7f040014,
                0x7f040015,
                0x7f040016,
                0x7f040018,
                0x7f040019,
                0x7f04001a,
                0x7f04001b,
                0x7f040021,
                0x7f040022,
                0x7f040024,
                0x7f040031,
                0x7f040032,
                0x7f040033,
                0x7f040036,
                0x7f040037,
                0x7f040038,
                0x7f040039,
                0x7f04003a,
                0x7f040047,
                0x7f040048,
                0x7f04005a,
                0x7f04005b,
                0x7f04005c,
                0x7f04005d,
                0x7f040065,
                0x7f040067,
                0x7f040068,
                0x7f040069,
                0x7f04006a,
                0x7f04006b,
                0x7f04006c,
                0x7f04006d,
                0x7f040071,
                0x7f040072,
                0x7f040073
        };
        public static final int[] circularProgressBar = {
                0x01010095,
                0x01010098,
                0x010100f6,
                0x7f040003,
                0x7f040004,
                0x7f040017,
                0x7f040042,
                0x7f040045,
                0x7f040046,
                0x7f04005e
        };
        public static final int AspectRatioFrameLayout_resize_mode = 0;

        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;

        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;

        public static final int DragSortListView_click_remove_id = 0;
        public static final int DragSortListView_collapsed_height = 1;
        public static final int DragSortListView_drag_enabled = 2;
        public static final int DragSortListView_drag_handle_id = 3;
        public static final int DragSortListView_drag_scroll_start = 4;
        public static final int DragSortListView_drag_start_mode = 5;
        public static final int DragSortListView_drop_animation_duration = 6;
        public static final int DragSortListView_fling_handle_id = 7;
        public static final int DragSortListView_float_alpha = 8;
        public static final int DragSortListView_float_background_color = 9;
        public static final int DragSortListView_max_drag_scroll_speed = 10;
        public static final int DragSortListView_remove_animation_duration = 11;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 13;
        public static final int DragSortListView_slide_shuffle_speed = 14;
        public static final int DragSortListView_sort_enabled = 15;
        public static final int DragSortListView_track_drag_sort = 16;
        public static final int DragSortListView_use_default_controller = 17;

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        public static final int PagerSlidingTabStrip_pstsDividerColor = 0;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 1;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 2;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 4;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 5;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 6;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 8;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 9;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 10;

        public static final int PlaybackControlView_controller_layout_id = 0;
        public static final int PlaybackControlView_fastforward_increment = 1;
        public static final int PlaybackControlView_rewind_increment = 2;
        public static final int PlaybackControlView_show_timeout = 3;

        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        public static final int SimpleExoPlayerView_controller_layout_id = 0;
        public static final int SimpleExoPlayerView_fastforward_increment = 1;
        public static final int SimpleExoPlayerView_resize_mode = 3;
        public static final int SimpleExoPlayerView_player_layout_id = 2;
        public static final int SimpleExoPlayerView_rewind_increment = 4;
        public static final int SimpleExoPlayerView_show_timeout = 5;
        public static final int SimpleExoPlayerView_surface_type = 6;
        public static final int SimpleExoPlayerView_use_artwork = 7;
        public static final int SimpleExoPlayerView_use_controller = 8;

        public static final int WifiEncryptionState_state_encrypted = 0;

        public static final int appTheme_anthracite_70_background = 0;
        public static final int appTheme_antracite_70 = 1;
        public static final int appTheme_background_tile_drawable = 2;
        public static final int appTheme_bright_color = 3;
        public static final int appTheme_bright_color_actionbar = 4;
        public static final int appTheme_bright_color_alert = 5;
        public static final int appTheme_bright_trans_65_color = 6;
        public static final int appTheme_buttton_stroke_background = 7;
        public static final int appTheme_context_menu_background = 8;
        public static final int appTheme_contract_color = 9;
        public static final int appTheme_dark_color = 10;
        public static final int appTheme_dark_gradient_background = 11;
        public static final int appTheme_dark_gradient_bg = 12;
        public static final int appTheme_dark_trans_80_color = 13;
        public static final int appTheme_divider_bright_gradient = 14;
        public static final int appTheme_divider_bright_gradient_angle90 = 15;
        public static final int appTheme_divider_dark_gradient = 16;
        public static final int appTheme_divider_dark_gradient_angle90 = 17;
        public static final int appTheme_eq_indicator_style = 18;
        public static final int appTheme_everest_effects_element_style = 19;
        public static final int appTheme_firmware_buttton_stroke_background = 20;
        public static final int appTheme_hightlight_antracite_25 = 21;
        public static final int appTheme_hightlight_color = 22;
        public static final int appTheme_horizontal_gradient_background = 23;
        public static final int appTheme_img_color = 24;
        public static final int appTheme_img_inactive_color = 25;
        public static final int appTheme_img_source_lib_color = 26;
        public static final int appTheme_img_source_lib_color_disabled = 27;
        public static final int appTheme_input_field_background = 28;
        public static final int appTheme_progressbar_style = 29;
        public static final int appTheme_progressdialog = 30;
        public static final int appTheme_seekbar_style = 31;
        public static final int appTheme_select_icon_round_button = 32;
        public static final int appTheme_shell_bright_background = 33;
        public static final int appTheme_shell_dark_background = 34;
        public static final int appTheme_switch_style = 35;
        public static final int appTheme_transparent_gradient_background = 36;
        public static final int appTheme_txtcolorAntracite = 37;
        public static final int appTheme_txtcolorHightlight = 38;
        public static final int appTheme_txtcolorShellBright = 39;
        public static final int appTheme_txtcolorShellContract = 40;
        public static final int appTheme_txtcolorShellContract_album = 41;
        public static final int appTheme_txtcolorShellDark = 42;
        public static final int appTheme_vertical_gradient_background = 43;
        public static final int appTheme_view_space_background = 44;
        public static final int appTheme_visualizer_color = 45;

        public static final int circularProgressBar_android_layout_margin = 2;
        public static final int circularProgressBar_android_textColor = 1;
        public static final int circularProgressBar_android_textSize = 0;

        public static final int circularProgressBar_bgColor = 3;
        public static final int circularProgressBar_bgStrokeWidth = 4;
        public static final int circularProgressBar_diameter = 5;
        public static final int circularProgressBar_max = 6;
        public static final int circularProgressBar_progressColor = 7;
        public static final int circularProgressBar_progressStrokeWidth = 8;
        public static final int circularProgressBar_showText = 9;

    }

    public static final class style {
        public static final int ActionBarStyle = 0x7f0e0000;
        public static final int ActionBarStyle_bl = 0x7f0e0001;
        public static final int ActionBarStyle_mt_ba = 0x7f0e0002;
        public static final int ActionBarStyle_mt_bc = 0x7f0e0003;
        public static final int ActionBarStyle_mt_bs = 0x7f0e0004;
        public static final int ActionBarStyle_mt_bv = 0x7f0e0005;
        public static final int ActionBarStyle_mt_fr = 0x7f0e0006;
        public static final int ActionBarStyle_mt_ip = 0x7f0e0007;
        public static final int ActionBarStyle_mt_mg = 0x7f0e0008;
        public static final int ActionBarStyle_mt_wh = 0x7f0e0009;
        public static final int ActionBarStyle_mt_ws = 0x7f0e000a;
        public static final int AppBaseTheme = 0x7f0e000b;
        public static final int AppTheme = 0x7f0e000c;
        public static final int AppTheme_ActionBar_TitleTextStyle = 0x7f0e000d;
        public static final int ExoMediaButton = 0x7f0e000e;
        public static final int ExoMediaButton_FastForward = 0x7f0e000f;
        public static final int ExoMediaButton_Next = 0x7f0e0010;
        public static final int ExoMediaButton_Pause = 0x7f0e0011;
        public static final int ExoMediaButton_Play = 0x7f0e0012;
        public static final int ExoMediaButton_Previous = 0x7f0e0013;
        public static final int ExoMediaButton_Rewind = 0x7f0e0014;
        public static final int MyFastScroll = 0x7f0e0015;
        public static final int PopupMenu_bg_bl = 0x7f0e0016;
        public static final int PopupMenu_bg_mt_ba = 0x7f0e0017;
        public static final int PopupMenu_bg_mt_bc = 0x7f0e0018;
        public static final int PopupMenu_bg_mt_bs = 0x7f0e0019;
        public static final int PopupMenu_bg_mt_bv = 0x7f0e001a;
        public static final int PopupMenu_bg_mt_fr = 0x7f0e001b;
        public static final int PopupMenu_bg_mt_ip = 0x7f0e001c;
        public static final int PopupMenu_bg_mt_mg = 0x7f0e001d;
        public static final int PopupMenu_bg_mt_wh = 0x7f0e001e;
        public static final int PopupMenu_bg_mt_ws = 0x7f0e001f;
        public static final int PopupMenu_txt_bl = 0x7f0e0020;
        public static final int PopupMenu_txt_mt_ba = 0x7f0e0021;
        public static final int PopupMenu_txt_mt_bc = 0x7f0e0022;
        public static final int PopupMenu_txt_mt_bs = 0x7f0e0023;
        public static final int PopupMenu_txt_mt_bv = 0x7f0e0024;
        public static final int PopupMenu_txt_mt_fr = 0x7f0e0025;
        public static final int PopupMenu_txt_mt_ip = 0x7f0e0026;
        public static final int PopupMenu_txt_mt_mg = 0x7f0e0027;
        public static final int PopupMenu_txt_mt_wh = 0x7f0e0028;
        public static final int PopupMenu_txt_mt_ws = 0x7f0e0029;
        public static final int SeekBar = 0x7f0e002a;
        public static final int TextAppearance_Compat_Notification = 0x7f0e002b;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0e002c;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0e002d;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e002e;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0e002f;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0e0030;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0e0031;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0e0032;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0e0033;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0e0034;
        public static final int Theme = 0x7f0e0035;
        public static final int Theme_black = 0x7f0e0036;
        public static final int Theme_dior = 0x7f0e0037;
        public static final int Theme_momentum_BlackAnthracite = 0x7f0e0038;
        public static final int Theme_momentum_BlackShiraz = 0x7f0e0039;
        public static final int Theme_momentum_BlueVintage = 0x7f0e003a;
        public static final int Theme_momentum_BrownCopper = 0x7f0e003b;
        public static final int Theme_momentum_Free = 0x7f0e003c;
        public static final int Theme_momentum_IvoryPearl = 0x7f0e003d;
        public static final int Theme_momentum_MustardGold = 0x7f0e003e;
        public static final int Theme_momentum_WarmSilver = 0x7f0e003f;
        public static final int Theme_momentum_White = 0x7f0e0040;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0e0041;
        public static final int Widget_Compat_NotificationActionText = 0x7f0e0042;
        public static final int Widget_Support_CoordinatorLayout = 0x7f0e0043;
        public static final int anthracite_70_background_bl = 0x7f0e0044;
        public static final int anthracite_70_background_mt_ba = 0x7f0e0045;
        public static final int anthracite_70_background_mt_bc = 0x7f0e0046;
        public static final int anthracite_70_background_mt_bs = 0x7f0e0047;
        public static final int anthracite_70_background_mt_bv = 0x7f0e0048;
        public static final int anthracite_70_background_mt_fr = 0x7f0e0049;
        public static final int anthracite_70_background_mt_ip = 0x7f0e004a;
        public static final int anthracite_70_background_mt_mg = 0x7f0e004b;
        public static final int anthracite_70_background_mt_wh = 0x7f0e004c;
        public static final int anthracite_70_background_mt_ws = 0x7f0e004d;
        public static final int buttton_stroke_background_bl = 0x7f0e004e;
        public static final int buttton_stroke_background_mt_ba = 0x7f0e004f;
        public static final int buttton_stroke_background_mt_bc = 0x7f0e0050;
        public static final int buttton_stroke_background_mt_bs = 0x7f0e0051;
        public static final int buttton_stroke_background_mt_bv = 0x7f0e0052;
        public static final int buttton_stroke_background_mt_fr = 0x7f0e0053;
        public static final int buttton_stroke_background_mt_ip = 0x7f0e0054;
        public static final int buttton_stroke_background_mt_mg = 0x7f0e0055;
        public static final int buttton_stroke_background_mt_wh = 0x7f0e0056;
        public static final int buttton_stroke_background_mt_ws = 0x7f0e0057;
        public static final int context_menu_background_bl = 0x7f0e0058;
        public static final int context_menu_background_mt_ba = 0x7f0e0059;
        public static final int context_menu_background_mt_bc = 0x7f0e005a;
        public static final int context_menu_background_mt_bs = 0x7f0e005b;
        public static final int context_menu_background_mt_bv = 0x7f0e005c;
        public static final int context_menu_background_mt_fr = 0x7f0e005d;
        public static final int context_menu_background_mt_ip = 0x7f0e005e;
        public static final int context_menu_background_mt_mg = 0x7f0e005f;
        public static final int context_menu_background_mt_wh = 0x7f0e0060;
        public static final int context_menu_background_mt_ws = 0x7f0e0061;
        public static final int customDialog = 0x7f0e0062;
        public static final int dark_gradient_background_bl = 0x7f0e0063;
        public static final int dark_gradient_background_mt_ba = 0x7f0e0064;
        public static final int dark_gradient_background_mt_bc = 0x7f0e0065;
        public static final int dark_gradient_background_mt_bs = 0x7f0e0066;
        public static final int dark_gradient_background_mt_bv = 0x7f0e0067;
        public static final int dark_gradient_background_mt_fr = 0x7f0e0068;
        public static final int dark_gradient_background_mt_ip = 0x7f0e0069;
        public static final int dark_gradient_background_mt_mg = 0x7f0e006a;
        public static final int dark_gradient_background_mt_wh = 0x7f0e006b;
        public static final int dark_gradient_background_mt_ws = 0x7f0e006c;
        public static final int dark_gradient_bg_bl = 0x7f0e006d;
        public static final int dark_gradient_bg_mt_ba = 0x7f0e006e;
        public static final int dark_gradient_bg_mt_bc = 0x7f0e006f;
        public static final int dark_gradient_bg_mt_bs = 0x7f0e0070;
        public static final int dark_gradient_bg_mt_bv = 0x7f0e0071;
        public static final int dark_gradient_bg_mt_fr = 0x7f0e0072;
        public static final int dark_gradient_bg_mt_ip = 0x7f0e0073;
        public static final int dark_gradient_bg_mt_mg = 0x7f0e0074;
        public static final int dark_gradient_bg_mt_wh = 0x7f0e0075;
        public static final int dark_gradient_bg_mt_ws = 0x7f0e0076;
        public static final int divider_bright_gradient_angle90_bl = 0x7f0e0077;
        public static final int divider_bright_gradient_angle90_mt_ba = 0x7f0e0078;
        public static final int divider_bright_gradient_angle90_mt_bc = 0x7f0e0079;
        public static final int divider_bright_gradient_angle90_mt_bs = 0x7f0e007a;
        public static final int divider_bright_gradient_angle90_mt_bv = 0x7f0e007b;
        public static final int divider_bright_gradient_angle90_mt_fr = 0x7f0e007c;
        public static final int divider_bright_gradient_angle90_mt_ip = 0x7f0e007d;
        public static final int divider_bright_gradient_angle90_mt_mg = 0x7f0e007e;
        public static final int divider_bright_gradient_angle90_mt_wh = 0x7f0e007f;
        public static final int divider_bright_gradient_angle90_mt_ws = 0x7f0e0080;
        public static final int divider_bright_gradient_bl = 0x7f0e0081;
        public static final int divider_bright_gradient_mt_ba = 0x7f0e0082;
        public static final int divider_bright_gradient_mt_bc = 0x7f0e0083;
        public static final int divider_bright_gradient_mt_bs = 0x7f0e0084;
        public static final int divider_bright_gradient_mt_bv = 0x7f0e0085;
        public static final int divider_bright_gradient_mt_fr = 0x7f0e0086;
        public static final int divider_bright_gradient_mt_ip = 0x7f0e0087;
        public static final int divider_bright_gradient_mt_mg = 0x7f0e0088;
        public static final int divider_bright_gradient_mt_wh = 0x7f0e0089;
        public static final int divider_bright_gradient_mt_ws = 0x7f0e008a;
        public static final int divider_dark_gradient_angle90_bl = 0x7f0e008b;
    }
}
