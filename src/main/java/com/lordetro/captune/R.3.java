package com.lordetro.captune;

public final class R {

    public static final class drawable {
        public static final int audiosource_favoriten =
                0x7f070000;
        public static final int background_battery_charging =
                0x7f070001;
        public static final int background_input_field =
                0x7f070002;
        public static final int background_input_field_dior =
                0x7f070003;
        public static final int background_input_field_mt_ba =
                0x7f070004;
        public static final int background_input_field_mt_bc =
                0x7f070005;
        public static final int background_input_field_mt_bs =
                0x7f070006;
        public static final int background_input_field_mt_bv =
                0x7f070007;
        public static final int background_input_field_mt_fr =
                0x7f070008;
        public static final int background_input_field_mt_ip =
                0x7f070009;
        public static final int background_input_field_mt_mg =
                0x7f07000a;
        public static final int background_input_field_mt_wh =
                0x7f07000b;
        public static final int background_input_field_mt_ws =
                0x7f07000c;
        public static final int background_tab =
                0x7f07000d;
        public static final int background_tile_selector =
                0x7f07000e;
        public static final int background_tile_selector_dior =
                0x7f07000f;
        public static final int background_tile_selector_mt_ba =
                0x7f070010;
        public static final int background_tile_selector_mt_bc =
                0x7f070011;
        public static final int background_tile_selector_mt_bs =
                0x7f070012;
        public static final int background_tile_selector_mt_bv =
                0x7f070013;
        public static final int background_tile_selector_mt_fr =
                0x7f070014;
        public static final int background_tile_selector_mt_ip =
                0x7f070015;
        public static final int background_tile_selector_mt_mg =
                0x7f070016;
        public static final int background_tile_selector_mt_wh =
                0x7f070017;
        public static final int background_tile_selector_mt_ws =
                0x7f070018;
        public static final int background_with_blue_border =
                0x7f070019;
        public static final int background_with_grey_border =
                0x7f07001a;
        public static final int button_background_gradient =
                0x7f07001b;
        public static final int button_background_gradient_mt_ba =
                0x7f07001c;
        public static final int button_background_gradient_mt_bc =
                0x7f07001d;
        public static final int button_background_gradient_mt_bs =
                0x7f07001e;
        public static final int button_background_gradient_mt_bv =
                0x7f07001f;
        public static final int button_background_gradient_mt_fr =
                0x7f070020;
        public static final int button_background_gradient_mt_ip =
                0x7f070021;
        public static final int button_background_gradient_mt_mg =
                0x7f070022;
        public static final int button_background_gradient_mt_wh =
                0x7f070023;
        public static final int button_background_gradient_mt_ws =
                0x7f070024;
        public static final int common_full_open_on_phone =
                0x7f070025;
        public static final int common_google_signin_btn_icon_dark =
                0x7f070026;
        public static final int common_google_signin_btn_icon_dark_disabled =
                0x7f070027;
        public static final int common_google_signin_btn_icon_dark_focused =
                0x7f070028;
        public static final int common_google_signin_btn_icon_dark_normal =
                0x7f070029;
        public static final int common_google_signin_btn_icon_dark_pressed =
                0x7f07002a;
        public static final int common_google_signin_btn_icon_light =
                0x7f07002b;
        public static final int common_google_signin_btn_icon_light_disabled =
                0x7f07002c;
        public static final int common_google_signin_btn_icon_light_focused =
                0x7f07002d;
        public static final int common_google_signin_btn_icon_light_normal =
                0x7f07002e;
        public static final int common_google_signin_btn_icon_light_pressed =
                0x7f07002f;
        public static final int common_google_signin_btn_text_dark =
                0x7f070030;
        public static final int common_google_signin_btn_text_dark_disabled =
                0x7f070031;
        public static final int common_google_signin_btn_text_dark_focused =
                0x7f070032;
        public static final int common_google_signin_btn_text_dark_normal =
                0x7f070033;
        public static final int common_google_signin_btn_text_dark_pressed =
                0x7f070034;
        public static final int common_google_signin_btn_text_light =
                0x7f070035;
        public static final int common_google_signin_btn_text_light_disabled =
                0x7f070036;
        public static final int common_google_signin_btn_text_light_focused =
                0x7f070037;
        public static final int common_google_signin_btn_text_light_normal =
                0x7f070038;
        public static final int common_google_signin_btn_text_light_pressed =
                0x7f070039;
        public static final int control_slider =
                0x7f07003a;
        public static final int dark_background_gradient =
                0x7f07003b;
        public static final int dark_background_gradient_mt_ba =
                0x7f07003c;
        public static final int dark_background_gradient_mt_bc =
                0x7f07003d;
        public static final int dark_background_gradient_mt_bs =
                0x7f07003e;
        public static final int dark_background_gradient_mt_bv =
                0x7f07003f;
        public static final int dark_background_gradient_mt_fr =
                0x7f070040;
        public static final int dark_background_gradient_mt_ip =
                0x7f070041;
        public static final int dark_background_gradient_mt_mg =
                0x7f070042;
        public static final int dark_background_gradient_mt_wh =
                0x7f070043;
        public static final int dark_background_gradient_mt_ws =
                0x7f070044;
        public static final int dark_gradient =
                0x7f070045;
        public static final int dark_gradient_mt_ba =
                0x7f070046;
        public static final int dark_gradient_mt_bc =
                0x7f070047;
        public static final int dark_gradient_mt_bs =
                0x7f070048;
        public static final int dark_gradient_mt_bv =
                0x7f070049;
        public static final int dark_gradient_mt_fr =
                0x7f07004a;
        public static final int dark_gradient_mt_ip =
                0x7f07004b;
        public static final int dark_gradient_mt_mg =
                0x7f07004c;
        public static final int dark_gradient_mt_wh =
                0x7f07004d;
        public static final int dark_gradient_mt_ws =
                0x7f07004e;
        public static final int device_autopauseplay =
                0x7f07004f;
        public static final int device_battery_0 =
                0x7f070050;
        public static final int device_battery_100 =
                0x7f070051;
        public static final int device_battery_25 =
                0x7f070052;
        public static final int device_battery_50 =
                0x7f070053;
        public static final int device_battery_75 =
                0x7f070054;
        public static final int device_bt =
                0x7f070055;
        public static final int device_callenhance =
                0x7f070056;
        public static final int device_noisegard =
                0x7f070057;
        public static final int device_sidetone =
                0x7f070058;
        public static final int device_soundmodes =
                0x7f070059;
        public static final int device_theme =
                0x7f07005a;
        public static final int device_voiceprompt =
                0x7f07005b;
        public static final int devices_dlna_render =
                0x7f07005c;
        public static final int devices_earbuds =
                0x7f07005d;
        public static final int devices_everest =
                0x7f07005e;
        public static final int devices_generic_bt =
                0x7f07005f;
        public static final int devices_generic_wired =
                0x7f070060;
        public static final int devices_headphone =
                0x7f070061;
        public static final int devices_headphone_bt =
                0x7f070062;
        public static final int devices_speaker_internal =
                0x7f070063;
        public static final int divider_bright_gradient =
                0x7f070064;
        public static final int divider_bright_gradient_angle90 =
                0x7f070065;
        public static final int divider_bright_gradient_angle90_mt_ba =
                0x7f070066;
        public static final int divider_bright_gradient_angle90_mt_bc =
                0x7f070067;
        public static final int divider_bright_gradient_angle90_mt_bs =
                0x7f070068;
        public static final int divider_bright_gradient_angle90_mt_bv =
                0x7f070069;
        public static final int divider_bright_gradient_angle90_mt_fr =
                0x7f07006a;
        public static final int divider_bright_gradient_angle90_mt_ip =
                0x7f07006b;
        public static final int divider_bright_gradient_angle90_mt_mg =
                0x7f07006c;
        public static final int divider_bright_gradient_angle90_mt_wh =
                0x7f07006d;
        public static final int divider_bright_gradient_angle90_mt_ws =
                0x7f07006e;
        public static final int divider_bright_gradient_mt_ba =
                0x7f07006f;
        public static final int divider_bright_gradient_mt_bc =
                0x7f070070;
        public static final int divider_bright_gradient_mt_bs =
                0x7f070071;
        public static final int divider_bright_gradient_mt_bv =
                0x7f070072;
        public static final int divider_bright_gradient_mt_fr =
                0x7f070073;
        public static final int divider_bright_gradient_mt_ip =
                0x7f070074;
        public static final int divider_bright_gradient_mt_mg =
                0x7f070075;
        public static final int divider_bright_gradient_mt_wh =
                0x7f070076;
        public static final int divider_bright_gradient_mt_ws =
                0x7f070077;
        public static final int divider_dark_gradient =
                0x7f070078;
        public static final int divider_dark_gradient_angle90 =
                0x7f070079;
        public static final int divider_dark_gradient_angle90_mt_ba =
                0x7f07007a;
        public static final int divider_dark_gradient_angle90_mt_bc =
                0x7f07007b;
        public static final int divider_dark_gradient_angle90_mt_bs =
                0x7f07007c;
        public static final int divider_dark_gradient_angle90_mt_bv =
                0x7f07007d;
        public static final int divider_dark_gradient_angle90_mt_fr =
                0x7f07007e;
        public static final int divider_dark_gradient_angle90_mt_ip =
                0x7f07007f;
        public static final int divider_dark_gradient_angle90_mt_mg =
                0x7f070080;
        public static final int divider_dark_gradient_angle90_mt_wh =
                0x7f070081;
        public static final int divider_dark_gradient_angle90_mt_ws =
                0x7f070082;
        public static final int divider_dark_gradient_mt_ba =
                0x7f070083;
        public static final int divider_dark_gradient_mt_bc =
                0x7f070084;
        public static final int divider_dark_gradient_mt_bs =
                0x7f070085;
        public static final int divider_dark_gradient_mt_bv =
                0x7f070086;
        public static final int divider_dark_gradient_mt_fr =
                0x7f070087;
        public static final int divider_dark_gradient_mt_ip =
                0x7f070088;
        public static final int divider_dark_gradient_mt_mg =
                0x7f070089;
        public static final int divider_dark_gradient_mt_wh =
                0x7f07008a;
        public static final int divider_dark_gradient_mt_ws =
                0x7f07008b;
        public static final int eq_bars =
                0x7f07008c;
        public static final int eq_curve =
                0x7f07008d;
        public static final int eq_equalizer_on =
                0x7f07008e;
        public static final int eq_fx =
                0x7f07008f;
        public static final int exo_controls_fastforward =
                0x7f070090;
        public static final int exo_controls_next =
                0x7f070091;
        public static final int exo_controls_pause =
                0x7f070092;
        public static final int exo_controls_play =
                0x7f070093;
        public static final int exo_controls_previous =
                0x7f070094;
        public static final int exo_controls_rewind =
                0x7f070095;
        public static final int firmware_button =
                0x7f070096;
        public static final int firmware_button_mt_ba =
                0x7f070097;
        public static final int firmware_button_mt_bc =
                0x7f070098;
        public static final int firmware_button_mt_bs =
                0x7f070099;
        public static final int firmware_button_mt_bv =
                0x7f07009a;
        public static final int firmware_button_mt_fr =
                0x7f07009b;
        public static final int firmware_button_mt_ip =
                0x7f07009c;
        public static final int firmware_button_mt_mg =
                0x7f07009d;
        public static final int firmware_button_mt_wh =
                0x7f07009e;
        public static final int firmware_button_mt_ws =
                0x7f07009f;
        public static final int general_add =
                0x7f0700a0;
        public static final int general_back =
                0x7f0700a1;
        public static final int general_back_to_home =
                0x7f0700a2;
        public static final int general_burgermenu =
                0x7f0700a3;
        public static final int general_close =
                0x7f0700a4;
        public static final int general_cover =
                0x7f0700a5;
        public static final int general_down =
                0x7f0700a6;
        public static final int general_edit =
                0x7f0700a7;
        public static final int general_entry_textlist_320_2x =
                0x7f0700a8;
        public static final int general_folder =
                0x7f0700a9;
        public static final int general_forward =
                0x7f0700aa;
        public static final int general_help =
                0x7f0700ab;
        public static final int general_logo =
                0x7f0700ac;
        public static final int general_search =
                0x7f0700ad;
        public static final int general_settings =
                0x7f0700ae;
        public static final int general_up =
                0x7f0700af;
        public static final int intro_guide_01 =
                0x7f0700b0;
        public static final int intro_guide_02 =
                0x7f0700b1;
        public static final int intro_guide_03 =
                0x7f0700b2;
        public static final int intro_guide_04 =
                0x7f0700b3;
        public static final int logo_sennheiser =
                0x7f0700b4;
        public static final int notification_action_background =
                0x7f0700b5;
        public static final int notification_bg =
                0x7f0700b6;
        public static final int notification_bg_low =
                0x7f0700b7;
        public static final int notification_bg_low_normal =
                0x7f0700b8;
        public static final int notification_bg_low_pressed =
                0x7f0700b9;
        public static final int notification_bg_normal =
                0x7f0700ba;
        public static final int notification_bg_normal_pressed =
                0x7f0700bb;
        public static final int notification_icon_background =
                0x7f0700bc;
        public static final int notification_template_icon_bg =
                0x7f0700bd;
        public static final int notification_template_icon_low_bg =
                0x7f0700be;
        public static final int notification_tile_bg =
                0x7f0700bf;
        public static final int notify_panel_notification_icon_bg =
                0x7f0700c0;
        public static final int player_backward =
                0x7f0700c1;
        public static final int player_cover =
                0x7f0700c2;
        public static final int player_forward =
                0x7f0700c3;
        public static final int player_mute =
                0x7f0700c4;
        public static final int player_pause =
                0x7f0700c5;
        public static final int player_play =
                0x7f0700c6;
        public static final int player_playlist =
                0x7f0700c7;
        public static final int player_queue =
                0x7f0700c8;
        public static final int player_repeat_all =
                0x7f0700c9;
        public static final int player_repeat_one =
                0x7f0700ca;
        public static final int player_shuffle =
                0x7f0700cb;
        public static final int player_sources =
                0x7f0700cc;
        public static final int player_volume =
                0x7f0700cd;
        public static final int product_image_cx_700_bt =
                0x7f0700ce;
        public static final int product_image_dior_550 =
                0x7f0700cf;
        public static final int product_image_generic_headphone =
                0x7f0700d0;
        public static final int product_image_internal_speaker =
                0x7f0700d1;
        public static final int product_image_mb_660 =
                0x7f0700d2;
        public static final int product_image_mb_660_ms =
                0x7f0700d3;
        public static final int product_image_momentum =
                0x7f0700d4;
        public static final int product_image_momentum_inear =
                0x7f0700d5;
        public static final int product_image_pxc_550 =
                0x7f0700d6;
        public static final int profile_car =
                0x7f0700d7;
        public static final int profile_culture =
                0x7f0700d8;
        public static final int profile_default =
                0x7f0700d9;
        public static final int profile_home =
                0x7f0700da;
        public static final int profile_party =
                0x7f0700db;
        public static final int profile_relax =
                0x7f0700dc;
        public static final int profile_sport =
                0x7f0700dd;
        public static final int profile_travel =
                0x7f0700de;
        public static final int profile_work =
                0x7f0700df;
        public static final int round_button =
                0x7f0700e0;
        public static final int round_button_mt_ba =
                0x7f0700e1;
        public static final int round_button_mt_bc =
                0x7f0700e2;
        public static final int round_button_mt_bs =
                0x7f0700e3;
        public static final int round_button_mt_bv =
                0x7f0700e4;
        public static final int round_button_mt_fr =
                0x7f0700e5;
        public static final int round_button_mt_ip =
                0x7f0700e6;
        public static final int round_button_mt_mg =
                0x7f0700e7;
        public static final int round_button_mt_wh =
                0x7f0700e8;
        public static final int round_button_mt_ws =
                0x7f0700e9;
        public static final int seekbar_progress =
                0x7f0700ea;
        public static final int seekbar_progress_dior =
                0x7f0700eb;
        public static final int seekbar_progress_mt_ba =
                0x7f0700ec;
        public static final int seekbar_progress_mt_bc =
                0x7f0700ed;
        public static final int seekbar_progress_mt_bs =
                0x7f0700ee;
        public static final int seekbar_progress_mt_bv =
                0x7f0700ef;
        public static final int seekbar_progress_mt_fr =
                0x7f0700f0;
        public static final int seekbar_progress_mt_ip =
                0x7f0700f1;
        public static final int seekbar_progress_mt_mg =
                0x7f0700f2;
        public static final int seekbar_progress_mt_wh =
                0x7f0700f3;
        public static final int seekbar_progress_mt_ws =
                0x7f0700f4;
        public static final int select_gradient =
                0x7f0700f5;
        public static final int silhouette_cx_700_bt =
                0x7f0700f6;
        public static final int silhouette_dlna_render =
                0x7f0700f7;
        public static final int silhouette_everest_android =
                0x7f0700f8;
        public static final int silhouette_headphones =
                0x7f0700f9;
        public static final int silhouette_momentum =
                0x7f0700fa;
        public static final int silhouette_momentum_inear =
                0x7f0700fb;
        public static final int silhouette_speaker =
                0x7f0700fc;
        public static final int source_library =
                0x7f0700fd;
        public static final int source_mediaserver =
                0x7f0700fe;
        public static final int source_tidal =
                0x7f0700ff;
        public static final int source_tidal_genre =
                0x7f070100;
        public static final int source_tidal_mymusic =
                0x7f070101;
        public static final int source_tidal_playlist =
                0x7f070102;
        public static final int source_tidal_playlist_charts =
                0x7f070103;
        public static final int source_tidal_playlist_dinner =
                0x7f070104;
        public static final int source_tidal_playlist_events =
                0x7f070105;
        public static final int source_tidal_playlist_focus =
                0x7f070106;
        public static final int source_tidal_playlist_guests =
                0x7f070107;
        public static final int source_tidal_playlist_history =
                0x7f070108;
        public static final int source_tidal_playlist_love =
                0x7f070109;
        public static final int source_tidal_playlist_media =
                0x7f07010a;
        public static final int source_tidal_playlist_party =
                0x7f07010b;
        public static final int source_tidal_playlist_relax =
                0x7f07010c;
        public static final int source_tidal_playlist_season =
                0x7f07010d;
        public static final int source_tidal_playlist_training =
                0x7f07010e;
        public static final int source_tidal_rising =
                0x7f07010f;
        public static final int source_tidal_whatsnew =
                0x7f070110;
        public static final int switch_thumb =
                0x7f070111;
        public static final int switch_thumb_dior =
                0x7f070112;
        public static final int switch_thumb_mt_ba =
                0x7f070113;
        public static final int switch_thumb_mt_bc =
                0x7f070114;
        public static final int switch_thumb_mt_bs =
                0x7f070115;
        public static final int switch_thumb_mt_bv =
                0x7f070116;
        public static final int switch_thumb_mt_fr =
                0x7f070117;
        public static final int switch_thumb_mt_ip =
                0x7f070118;
        public static final int switch_thumb_mt_mg =
                0x7f070119;
        public static final int switch_thumb_mt_wh =
                0x7f07011a;
        public static final int switch_thumb_mt_ws =
                0x7f07011b;
        public static final int switch_thumb_off =
                0x7f07011c;
        public static final int switch_thumb_off_mt_ba =
                0x7f07011d;
        public static final int switch_thumb_off_mt_bc =
                0x7f07011e;
        public static final int switch_thumb_off_mt_bs =
                0x7f07011f;
        public static final int switch_thumb_off_mt_bv =
                0x7f070120;
        public static final int switch_thumb_off_mt_fr =
                0x7f070121;
        public static final int switch_thumb_off_mt_ip =
                0x7f070122;
        public static final int switch_thumb_off_mt_mg =
                0x7f070123;
        public static final int switch_thumb_off_mt_wh =
                0x7f070124;
        public static final int switch_thumb_off_mt_ws =
                0x7f070125;
        public static final int switch_thumb_on =
                0x7f070126;
        public static final int switch_thumb_on_dior =
                0x7f070127;
        public static final int switch_thumb_on_mt_ba =
                0x7f070128;
        public static final int switch_thumb_on_mt_bc =
                0x7f070129;
        public static final int switch_thumb_on_mt_bs =
                0x7f07012a;
        public static final int switch_thumb_on_mt_bv =
                0x7f07012b;
        public static final int switch_thumb_on_mt_fr =
                0x7f07012c;
        public static final int switch_thumb_on_mt_ip =
                0x7f07012d;
        public static final int switch_thumb_on_mt_mg =
                0x7f07012e;
        public static final int switch_thumb_on_mt_wh =
                0x7f07012f;
        public static final int switch_thumb_on_mt_ws =
                0x7f070130;
        public static final int switch_track =
                0x7f070131;
        public static final int switch_track_mt_ba =
                0x7f070132;
        public static final int switch_track_mt_bc =
                0x7f070133;
        public static final int switch_track_mt_bs =
                0x7f070134;
        public static final int switch_track_mt_bv =
                0x7f070135;
        public static final int switch_track_mt_fr =
                0x7f070136;
        public static final int switch_track_mt_ip =
                0x7f070137;
        public static final int switch_track_mt_mg =
                0x7f070138;
        public static final int switch_track_mt_wh =
                0x7f070139;
        public static final int switch_track_mt_ws =
                0x7f07013a;
        public static final int tidal_promo =
                0x7f07013b;
        public static final int tile_style_gradient_with_top_border_gradient_stroke =
                0x7f07013c;
        public static final int tile_style_gradient_with_top_border_gradient_stroke_dior =
                0x7f07013d;
        public static final int tile_style_gradient_with_top_border_gradient_stroke_mt_ba =
                0x7f07013e;
        public static final int tile_style_gradient_with_top_border_gradient_stroke_mt_bc =
                0x7f07013f;
        public static final int tile_style_gradient_with_top_border_gradient_stroke_mt_bs =
                0x7f070140;
        public static final int tile_style_gradient_with_top_border_gradient_stroke_mt_bv =
                0x7f070141;
        public static final int tile_style_gradient_with_top_border_gradient_stroke_mt_fr =
                0x7f070142;
        public static final int tile_style_gradient_with_top_border_gradient_stroke_mt_ip =
                0x7f070143;
        public static final int tile_style_gradient_with_top_border_gradient_stroke_mt_mg =
                0x7f070144;
        public static final int tile_style_gradient_with_top_border_gradient_stroke_mt_wh =
                0x7f070145;
        public static final int tile_style_gradient_with_top_border_gradient_stroke_mt_ws =
                0x7f070146;
        public static final int tile_style_gradient_without_top_border =
                0x7f070147;
        public static final int tile_style_gradient_without_top_border_mt_ba =
                0x7f070148;
        public static final int tile_style_gradient_without_top_border_mt_bc =
                0x7f070149;
        public static final int tile_style_gradient_without_top_border_mt_bs =
                0x7f07014a;
        public static final int tile_style_gradient_without_top_border_mt_bv =
                0x7f07014b;
        public static final int tile_style_gradient_without_top_border_mt_fr =
                0x7f07014c;
        public static final int tile_style_gradient_without_top_border_mt_ip =
                0x7f07014d;
        public static final int tile_style_gradient_without_top_border_mt_mg =
                0x7f07014e;
        public static final int tile_style_gradient_without_top_border_mt_wh =
                0x7f07014f;
        public static final int tile_style_gradient_without_top_border_mt_ws =
                0x7f070150;
        public static final int transparent_gradient =
                0x7f070151;
        public static final int transparent_gradient_mt_ba =
                0x7f070152;
        public static final int transparent_gradient_mt_bc =
                0x7f070153;
        public static final int transparent_gradient_mt_bs =
                0x7f070154;
        public static final int transparent_gradient_mt_bv =
                0x7f070155;
        public static final int transparent_gradient_mt_fr =
                0x7f070156;
        public static final int transparent_gradient_mt_ip =
                0x7f070157;
        public static final int transparent_gradient_mt_mg =
                0x7f070158;
        public static final int transparent_gradient_mt_wh =
                0x7f070159;
        public static final int transparent_gradient_mt_ws =
                0x7f07015a;
        public static final int vertical_gradient =
                0x7f07015b;
        public static final int vertical_gradient_mt_ba =
                0x7f07015c;
        public static final int vertical_gradient_mt_bc =
                0x7f07015d;
        public static final int vertical_gradient_mt_bs =
                0x7f07015e;
        public static final int vertical_gradient_mt_bv =
                0x7f07015f;
        public static final int vertical_gradient_mt_fr =
                0x7f070160;
        public static final int vertical_gradient_mt_ip =
                0x7f070161;
        public static final int vertical_gradient_mt_mg =
                0x7f070162;
        public static final int vertical_gradient_mt_wh =
                0x7f070163;
        public static final int vertical_gradient_mt_ws =
                0x7f070164;
        public static final int whats_new_01 =
                0x7f070165;
        public static final int white_round_corner =
                0x7f070166;
    }

}
