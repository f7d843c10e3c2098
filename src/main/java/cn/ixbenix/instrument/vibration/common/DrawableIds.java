/*
 * Holds drawable IDs as public static final int fields, so other code can name a drawable instead
 * of writing a bare number. It has 549 fields. Most are constant variables whose value is written
 * at the declaration. The other 35 are blank finals that get their value only in the static block
 * at the end. Read in declaration order, the values rise by one from 2131165184 to 2131165734,
 * skipping only 2131165341 and 2131165639, so no two fields share a value. The class has no
 * methods and no other state. The JVM runs the static block once, on first active use of the
 * class, before any code can read a blank-final field.
 */
package cn.ixbenix.instrument.vibration.common;

/**
 * Drawable ID 常量类
 */
public final class DrawableIds {
    /**
     * First and lowest value. Each later field, whether inline or set in the static block, equals
     * this number plus its zero-based position in declaration order. After the skip at
     * cal_seek_thumb it is one more than that, and after the skip at lunxun it is two more. For
     * example, abc_btn_check_material is at position 3, so 2131165184 + 3 = 2131165187. Java folds
     * a constant variable like this into every class that reads it, so a change here reaches those
     * classes only when they are recompiled.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165184;
    public static final int abc_action_bar_item_background_material = 2131165185;
    public static final int abc_btn_borderless_material = 2131165186;
    /**
     * Each _anim variant follows its base name and takes the next value: 2131165187 + 1 =
     * 2131165188. Every number is written out, so inserting a field does not renumber the fields
     * after it. Java does not check that two fields differ, so a reused number would still
     * compile.
     */
    public static final int abc_btn_check_material = 2131165187;
    public static final int abc_btn_check_material_anim = 2131165188;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165189;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165190;
    public static final int abc_btn_colored_material = 2131165191;
    public static final int abc_btn_default_mtrl_shape = 2131165192;
    public static final int abc_btn_radio_material = 2131165193;
    public static final int abc_btn_radio_material_anim = 2131165194;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165197;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165198;
    public static final int abc_cab_background_internal_bg = 2131165199;
    public static final int abc_cab_background_top_material = 2131165200;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165201;
    public static final int abc_control_background_material = 2131165202;
    public static final int abc_dialog_material_background = 2131165203;
    public static final int abc_edit_text_material = 2131165204;
    public static final int abc_ic_ab_back_material = 2131165205;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165206;
    public static final int abc_ic_clear_material = 2131165207;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165208;
    public static final int abc_ic_go_search_api_material = 2131165209;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165210;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165211;
    public static final int abc_ic_menu_overflow_material = 2131165212;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165213;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165214;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165215;
    public static final int abc_ic_search_api_material = 2131165216;
    public static final int abc_ic_star_black_16dp = 2131165217;
    public static final int abc_ic_star_black_36dp = 2131165218;
    public static final int abc_ic_star_black_48dp = 2131165219;
    public static final int abc_ic_star_half_black_16dp = 2131165220;
    public static final int abc_ic_star_half_black_36dp = 2131165221;
    public static final int abc_ic_star_half_black_48dp = 2131165222;
    public static final int abc_ic_voice_search_api_material = 2131165223;
    public static final int abc_item_background_holo_dark = 2131165224;
    public static final int abc_item_background_holo_light = 2131165225;
    public static final int abc_list_divider_material = 2131165226;
    public static final int abc_list_divider_mtrl_alpha = 2131165227;
    public static final int abc_list_focused_holo = 2131165228;
    public static final int abc_list_longpressed_holo = 2131165229;
    public static final int abc_list_pressed_holo_dark = 2131165230;
    public static final int abc_list_pressed_holo_light = 2131165231;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165232;
    public static final int abc_list_selector_background_transition_holo_light = 2131165233;
    public static final int abc_list_selector_disabled_holo_dark = 2131165234;
    public static final int abc_list_selector_disabled_holo_light = 2131165235;
    public static final int abc_list_selector_holo_dark = 2131165236;
    public static final int abc_list_selector_holo_light = 2131165237;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165238;
    public static final int abc_popup_background_mtrl_mult = 2131165239;
    public static final int abc_ratingbar_indicator_material = 2131165240;
    public static final int abc_ratingbar_material = 2131165241;
    public static final int abc_ratingbar_small_material = 2131165242;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165243;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165244;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165245;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165246;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165247;
    public static final int abc_seekbar_thumb_material = 2131165248;
    public static final int abc_seekbar_tick_mark_material = 2131165249;
    public static final int abc_seekbar_track_material = 2131165250;
    public static final int abc_spinner_mtrl_am_alpha = 2131165251;
    public static final int abc_spinner_textfield_background_material = 2131165252;
    public static final int abc_switch_thumb_material = 2131165253;
    public static final int abc_switch_track_mtrl_alpha = 2131165254;
    public static final int abc_tab_indicator_material = 2131165255;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165256;
    public static final int abc_text_cursor_material = 2131165257;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165258;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165259;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165260;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165261;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165262;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165263;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165264;
    public static final int abc_textfield_default_mtrl_alpha = 2131165265;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165266;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165267;
    public static final int abc_textfield_search_material = 2131165268;
    /**
     * Last field with the abc_ prefix, at 2131165269. arror_right_blue continues the same count
     * with 2131165270, so the prefix does not start a separate numbering range.
     */
    public static final int abc_vector_test = 2131165269;
    public static final int arror_right_blue = 2131165270;
    public static final int arrows_left = 2131165271;
    public static final int arrows_right = 2131165272;
    public static final int back = 2131165273;
    public static final int bannar01 = 2131165274;
    public static final int bannar02 = 2131165275;
    public static final int bg01 = 2131165276;
    public static final int bg02 = 2131165277;
    public static final int bg_color_circle_selector = 2131165278;
    public static final int bg_color_round_selector = 2131165279;
    public static final int bg_color_selector = 2131165280;
    public static final int bg_datepicker_24dp = 2131165281;
    public static final int bg_datepicker_36dp = 2131165282;
    public static final int bg_round_black = 2131165283;
    public static final int bg_round_white = 2131165284;
    public static final int bg_text_black_round = 2131165285;
    public static final int bg_text_black_round_selector = 2131165286;
    public static final int blue_gradient = 2131165287;
    /**
     * Declared without an initializer, so it is a blank final rather than a constant variable. It
     * gets 2131165288 in the static block, the value between blue_gradient (2131165287) and
     * blue_gradient_s (2131165289). Other classes read it from this field at run time instead of
     * having the number folded in, and the first such read triggers this class's static
     * initializer.
     */
    public static final int blue_gradient_half;
    public static final int blue_gradient_s = 2131165289;
    public static final int bluetooth = 2131165290;
    public static final int border_top = 2131165291;
    public static final int box = 2131165292;
    public static final int box_icon_small = 2131165293;
    public static final int brush_yellow = 2131165294;
    public static final int btn_back_nor = 2131165295;
    public static final int btn_back_pre = 2131165296;
    public static final int btn_background = 2131165297;
    /**
     * btn_bluetooth and btn_bluetooth_connected are both blank finals. They take the consecutive
     * values 2131165298 and 2131165299 in the static block, filling the gap between btn_background
     * (2131165297) and btn_cancel_back (2131165300). Java requires each to be assigned exactly
     * once there, so removing or doubling an assignment line fails to compile.
     */
    public static final int btn_bluetooth;
    public static final int btn_bluetooth_connected;
    public static final int btn_cancel_back = 2131165300;
    public static final int btn_checkbox_checked_mtrl = 2131165301;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165302;
    public static final int btn_checkbox_unchecked_mtrl = 2131165303;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165304;
    public static final int btn_dark_blue_normal = 2131165305;
    public static final int btn_dark_blue_pressed = 2131165306;
    public static final int btn_info = 2131165307;
    public static final int btn_instrument = 2131165308;
    public static final int btn_instrument_blue_36dp = 2131165309;
    public static final int btn_instrument_gray_36dp = 2131165310;
    public static final int btn_middle_color_selector = 2131165311;
    public static final int btn_radio_off_mtrl = 2131165312;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165313;
    public static final int btn_radio_on_mtrl = 2131165314;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165315;
    public static final int btn_rescan_blue_24dp = 2131165316;
    public static final int btn_rescan_blue_36dp = 2131165317;
    public static final int btn_rescan_blue_48dp = 2131165318;
    public static final int btn_rescan_gray = 2131165319;
    public static final int btn_rescan_gray_24dp = 2131165320;
    public static final int btn_rescan_gray_36dp = 2131165321;
    public static final int btn_rescan_gray_48dp = 2131165322;
    public static final int btn_round_back_blue = 2131165323;
    public static final int btn_round_back_blue_100dp = 2131165324;
    public static final int btn_round_back_blue_72dp = 2131165325;
    public static final int btn_round_back_darkblue = 2131165326;
    public static final int btn_round_back_darkblue_100dp = 2131165327;
    public static final int btn_round_back_darkblue_72dp = 2131165328;
    public static final int btn_round_blue_border = 2131165329;
    public static final int btn_round_grey_border = 2131165330;
    public static final int btn_round_white_border = 2131165331;
    public static final int btn_scan_again = 2131165332;
    public static final int btn_small_color_selector = 2131165333;
    public static final int button_back_selector = 2131165334;
    public static final int button_instrument_selector = 2131165335;
    public static final int button_rescan_selector = 2131165336;
    public static final int button_round_inverse_selector = 2131165337;
    public static final int button_round_selector = 2131165338;
    public static final int button_white_line = 2131165339;
    /**
     * Holds 2131165340, the last value before the first skip. cal_seek_thumb on the next line
     * starts at 2131165342, so no field in the class holds 2131165341.
     */
    public static final int cal_progress_horizontal = 2131165340;
    /**
     * Position 157 would give 2131165184 + 157 = 2131165341, but this field holds 2131165342. From
     * here until lunxun, every value is base plus position plus one.
     */
    public static final int cal_seek_thumb = 2131165342;
    public static final int cal_seek_thumb_readonly = 2131165343;
    public static final int cancel_btn_selector = 2131165344;
    public static final int circle_big_yellow = 2131165345;
    public static final int circle_blue = 2131165346;
    public static final int circle_dark_blue = 2131165347;
    public static final int circle_green = 2131165348;
    public static final int close = 2131165349;
    public static final int edit_blue = 2131165350;
    public static final int gradient_blue = 2131165351;
    public static final int gradient_red = 2131165352;
    public static final int green_gradient = 2131165353;
    /**
     * Blank final that receives 2131165354 in the static block, between green_gradient
     * (2131165353) and hart_line (2131165355). Unlike its inline neighbours, it cannot be a case
     * label in a switch or an annotation value, because Java accepts only constant expressions
     * there.
     */
    public static final int green_gradient_half;
    public static final int hart_line = 2131165355;
    public static final int holo_blue_color_selector = 2131165356;
    public static final int hr_gray_white = 2131165357;
    public static final int ic_20ma = 2131165358;
    public static final int ic_4ma = 2131165359;
    public static final int ic_ac_unit_white_36dp = 2131165360;
    public static final int ic_action_device_access_bluetooth_searching = 2131165361;
    public static final int ic_add_circle_outline_white_24dp = 2131165362;
    public static final int ic_add_circle_transparent = 2131165363;
    public static final int ic_add_circle_white = 2131165364;
    public static final int ic_add_circle_white_24dp = 2131165365;
    public static final int ic_add_circle_white_36dp = 2131165366;
    public static final int ic_add_square_white_24dp = 2131165367;
    public static final int ic_add_square_white_36dp = 2131165368;
    public static final int ic_add_white_36dp = 2131165369;
    public static final int ic_alarm_24dp = 2131165370;
    /**
     * ic_alarm_yellow is a blank final set to 2131165371. Its _24dp and _36dp siblings are inline
     * constants holding 2131165372 and 2131165373. The three differ only in how they are
     * initialised, which decides whether a use compiles to a field read or to the literal number.
     */
    public static final int ic_alarm_yellow;
    public static final int ic_alarm_yellow_24dp = 2131165372;
    public static final int ic_alarm_yellow_36dp = 2131165373;
    public static final int ic_apps_white_36dp = 2131165374;
    public static final int ic_arrow_drop_down_circle_black_36dp = 2131165375;
    public static final int ic_arrow_drop_down_circle_white_36dp = 2131165376;
    public static final int ic_assessment_white_24dp = 2131165377;
    public static final int ic_assessment_white_36dp = 2131165378;
    public static final int ic_assignment_white_24dp = 2131165379;
    public static final int ic_bluetooth_blue_24dp = 2131165380;
    public static final int ic_bluetooth_gray_24dp = 2131165381;
    public static final int ic_bluetooth_searching_white = 2131165382;
    public static final int ic_bluetooth_searching_white_24dp = 2131165383;
    public static final int ic_bluetooth_searching_white_36dp = 2131165384;
    public static final int ic_bluetooth_searching_white_48dp = 2131165385;
    public static final int ic_border_color_white_24dp = 2131165386;
    public static final int ic_brightness_5_white_36dp = 2131165387;
    public static final int ic_cal_blue_24dp = 2131165388;
    public static final int ic_cal_gray_24dp = 2131165389;
    public static final int ic_ch1_blue = 2131165390;
    public static final int ic_ch1_blue_24dp = 2131165391;
    public static final int ic_ch1_blue_36dp = 2131165392;
    public static final int ic_ch1_gray = 2131165393;
    public static final int ic_ch1_gray_24dp = 2131165394;
    public static final int ic_ch1_gray_36dp = 2131165395;
    public static final int ic_ch2_blue = 2131165396;
    public static final int ic_ch2_blue_24dp = 2131165397;
    public static final int ic_ch2_blue_36dp = 2131165398;
    public static final int ic_ch2_gray = 2131165399;
    public static final int ic_ch2_gray_24dp = 2131165400;
    public static final int ic_ch2_gray_36dp = 2131165401;
    public static final int ic_ch3_blue = 2131165402;
    public static final int ic_ch3_blue_24dp = 2131165403;
    public static final int ic_ch3_blue_36dp = 2131165404;
    public static final int ic_ch3_gray = 2131165405;
    public static final int ic_ch3_gray_24dp = 2131165406;
    public static final int ic_ch3_gray_36dp = 2131165407;
    public static final int ic_ch4_blue = 2131165408;
    public static final int ic_ch4_blue_24dp = 2131165409;
    public static final int ic_ch4_blue_36dp = 2131165410;
    public static final int ic_ch4_gray = 2131165411;
    public static final int ic_ch4_gray_24dp = 2131165412;
    public static final int ic_ch4_gray_36dp = 2131165413;
    public static final int ic_check_box_outline_blank_white_24dp = 2131165414;
    /**
     * Two adjacent blank finals, given 2131165415 and 2131165416 in the static block. Java gives
     * every static int the value 0 until its assignment runs. Code that read them while
     * DrawableIds was still initialising, before that block had run, would therefore see 0.
     */
    public static final int ic_circle_process_white_36dp;
    public static final int ic_circle_white_36dp;
    public static final int ic_content_copy_white_24dp = 2131165417;
    public static final int ic_content_copy_white_36dp = 2131165418;
    public static final int ic_control_point_white_36dp = 2131165419;
    public static final int ic_copy_white_24dp = 2131165420;
    public static final int ic_copy_white_36dp = 2131165421;
    /**
     * Set to 2131165422 in the static block. Reading a blank final like this is an active use of
     * the class, so the first read runs the whole static initializer once, and later reads just
     * load the stored value.
     */
    public static final int ic_corr_channel;
    public static final int ic_damping = 2131165423;
    public static final int ic_dashboard_white_36dp = 2131165424;
    public static final int ic_date = 2131165425;
    public static final int ic_date_range_white_36dp = 2131165426;
    public static final int ic_datetime_picker = 2131165427;
    public static final int ic_datetime_picker_24dp = 2131165428;
    public static final int ic_datetime_picker_36dp = 2131165429;
    public static final int ic_delete_forever_white_24dp = 2131165430;
    public static final int ic_delete_forever_white_36dp = 2131165431;
    /**
     * ic_desc and, two fields below, ic_direction are blank finals set to 2131165432 and
     * 2131165434. The inline ic_description_white_24dp between them holds 2131165433, so the
     * static-block values interleave with the inline ones rather than forming a range of their
     * own.
     */
    public static final int ic_desc;
    public static final int ic_description_white_24dp = 2131165433;
    public static final int ic_direction;
    public static final int ic_domain_white_36dp = 2131165435;
    public static final int ic_edit_white_24dp = 2131165436;
    public static final int ic_edit_white_36dp = 2131165437;
    public static final int ic_exit_to_app_white = 2131165438;
    public static final int ic_exit_to_app_white_24dp = 2131165439;
    public static final int ic_exit_to_app_white_36dp = 2131165440;
    public static final int ic_expand_more_white_24dp = 2131165441;
    public static final int ic_expand_more_white_36dp = 2131165442;
    public static final int ic_file_download_white = 2131165443;
    public static final int ic_file_download_white_24dp = 2131165444;
    public static final int ic_file_download_white_36dp = 2131165445;
    /**
     * Assigned 2131165446 in the static block; its inline neighbours hold 2131165445 and
     * 2131165447.
     */
    public static final int ic_file_green;
    public static final int ic_file_upload_white = 2131165447;
    public static final int ic_file_upload_white_24dp = 2131165448;
    public static final int ic_file_upload_white_36dp = 2131165449;
    public static final int ic_final_assembly_code = 2131165450;
    /**
     * ic_folder_blue is at position 266, so it gets 2131165184 + 266 + 1 = 2131165451. ic_g_alert,
     * four fields below at position 270, gets 2131165455 by the same rule, again from the static
     * block.
     */
    public static final int ic_folder_blue;
    public static final int ic_folder_white_24dp = 2131165452;
    public static final int ic_folder_white_36dp = 2131165453;
    public static final int ic_format_list_bulleted_white_36dp = 2131165454;
    public static final int ic_g_alert;
    public static final int ic_grid_on_white_24dp = 2131165456;
    public static final int ic_grid_on_white_36dp = 2131165457;
    public static final int ic_history_delete = 2131165458;
    public static final int ic_history_trend = 2131165459;
    public static final int ic_image_white_36dp = 2131165460;
    public static final int ic_info_outline_white = 2131165461;
    public static final int ic_info_outline_white_24dp = 2131165462;
    public static final int ic_info_outline_white_36dp = 2131165463;
    public static final int ic_insert_drive_file_white_36dp = 2131165464;
    public static final int ic_insert_photo_white_36dp = 2131165465;
    public static final int ic_keyboard_arrow_left_white = 2131165466;
    public static final int ic_keyboard_arrow_left_white_36dp = 2131165467;
    public static final int ic_keyboard_arrow_left_white_48dp = 2131165468;
    public static final int ic_keyboard_arrow_right_white = 2131165469;
    public static final int ic_keyboard_arrow_right_white_36dp = 2131165470;
    public static final int ic_launcher = 2131165471;
    public static final int ic_left = 2131165472;
    public static final int ic_left_24dp = 2131165473;
    public static final int ic_left_36dp = 2131165474;
    public static final int ic_left_circle = 2131165475;
    public static final int ic_left_circle_24dp = 2131165476;
    public static final int ic_left_circle_36dp = 2131165477;
    public static final int ic_left_left = 2131165478;
    public static final int ic_left_left_24dp = 2131165479;
    public static final int ic_left_left_36dp = 2131165480;
    /**
     * ic_looptest is blank and gets 2131165481 in the static block, while ic_looptest_24dp and
     * _36dp carry 2131165482 and 2131165483 inline. The same split, with a blank base name and
     * inline size variants, recurs at ic_min_scale, ic_right_circle, ic_serial_no, ic_unit,
     * ic_upper_range_val and ic_warning.
     */
    public static final int ic_looptest;
    public static final int ic_looptest_24dp = 2131165482;
    public static final int ic_looptest_36dp = 2131165483;
    public static final int ic_lower_range = 2131165484;
    public static final int ic_lower_range_val = 2131165485;
    public static final int ic_master_reset = 2131165486;
    /**
     * Gets 2131165487 in the static block, one below ic_min_scale_24dp.
     */
    public static final int ic_min_scale;
    public static final int ic_min_scale_24dp = 2131165488;
    public static final int ic_min_scale_36dp = 2131165489;
    public static final int ic_mode_edit_white_24dp = 2131165490;
    public static final int ic_mode_edit_white_36dp = 2131165491;
    public static final int ic_more = 2131165492;
    public static final int ic_more_horiz_white = 2131165493;
    public static final int ic_more_horiz_white_24dp = 2131165494;
    public static final int ic_more_horiz_white_36dp = 2131165495;
    public static final int ic_msg = 2131165496;
    public static final int ic_note_add_white_36dp = 2131165497;
    public static final int ic_org_code_setting_white = 2131165498;
    public static final int ic_play_arrow_black_24dp = 2131165499;
    public static final int ic_play_arrow_white_36dp = 2131165500;
    public static final int ic_playlist_add_check_white = 2131165501;
    public static final int ic_playlist_add_check_white_24dp = 2131165502;
    public static final int ic_playlist_add_check_white_36dp = 2131165503;
    public static final int ic_playlist_play_white = 2131165504;
    public static final int ic_playlist_play_white_24dp = 2131165505;
    public static final int ic_playlist_play_white_36dp = 2131165506;
    public static final int ic_rangeunit = 2131165507;
    public static final int ic_remove_circle_outline_white_24dp = 2131165508;
    public static final int ic_remove_circle_outline_white_36dp = 2131165509;
    public static final int ic_remove_circle_transparent = 2131165510;
    public static final int ic_reorder_white_36dp = 2131165511;
    public static final int ic_right = 2131165512;
    public static final int ic_right_24dp = 2131165513;
    public static final int ic_right_36dp = 2131165514;
    /**
     * Set to 2131165515 in the static block. It is at position 330, and 2131165184 + 330 + 1 =
     * 2131165515; the extra one comes from the skip before cal_seek_thumb.
     */
    public static final int ic_right_circle;
    public static final int ic_right_circle_24dp = 2131165516;
    public static final int ic_right_circle_36dp = 2131165517;
    public static final int ic_right_right = 2131165518;
    public static final int ic_right_right_24dp = 2131165519;
    public static final int ic_right_right_36dp = 2131165520;
    public static final int ic_save_white_36dp = 2131165521;
    public static final int ic_self_test = 2131165522;
    /**
     * Gets 2131165523 in the static block; ic_serial_no_24dp and _36dp follow inline at 2131165524
     * and 2131165525.
     */
    public static final int ic_serial_no;
    public static final int ic_serial_no_24dp = 2131165524;
    public static final int ic_serial_no_36dp = 2131165525;
    public static final int ic_set_lower_range_value = 2131165526;
    public static final int ic_set_upper_range_value = 2131165527;
    public static final int ic_settings_white_24dp = 2131165528;
    public static final int ic_settings_white_36dp = 2131165529;
    public static final int ic_single_polling = 2131165530;
    public static final int ic_spa_white_36dp = 2131165531;
    public static final int ic_system_rescan = 2131165532;
    public static final int ic_tab_bar_blue = 2131165533;
    public static final int ic_tab_bar_blue_24dp = 2131165534;
    public static final int ic_tab_bar_blue_36dp = 2131165535;
    public static final int ic_tab_bar_blue_48dp = 2131165536;
    public static final int ic_tab_bar_gray = 2131165537;
    public static final int ic_tab_bar_gray_36dp = 2131165538;
    public static final int ic_tab_bar_gray_48dp = 2131165539;
    public static final int ic_tab_bluetooth_blue = 2131165540;
    public static final int ic_tab_bluetooth_blue_36dp = 2131165541;
    public static final int ic_tab_bluetooth_blue_48dp = 2131165542;
    public static final int ic_tab_bluetooth_gray = 2131165543;
    public static final int ic_tab_bluetooth_gray_36dp = 2131165544;
    public static final int ic_tab_bluetooth_gray_48dp = 2131165545;
    public static final int ic_tab_cal_blue = 2131165546;
    public static final int ic_tab_cal_blue_24dp = 2131165547;
    public static final int ic_tab_cal_blue_36dp = 2131165548;
    public static final int ic_tab_cal_blue_48dp = 2131165549;
    public static final int ic_tab_cal_gray = 2131165550;
    public static final int ic_tab_cal_gray_36dp = 2131165551;
    public static final int ic_tab_cal_gray_48dp = 2131165552;
    public static final int ic_tab_history_blue = 2131165553;
    public static final int ic_tab_history_blue_36dp = 2131165554;
    public static final int ic_tab_history_blue_48dp = 2131165555;
    public static final int ic_tab_history_gray = 2131165556;
    public static final int ic_tab_history_gray_36dp = 2131165557;
    public static final int ic_tab_history_gray_48dp = 2131165558;
    public static final int ic_tab_realtime_blue = 2131165559;
    public static final int ic_tab_realtime_blue_36dp = 2131165560;
    public static final int ic_tab_realtime_blue_48dp = 2131165561;
    public static final int ic_tab_realtime_gray = 2131165562;
    public static final int ic_tab_realtime_gray_36dp = 2131165563;
    public static final int ic_tab_realtime_gray_48dp = 2131165564;
    public static final int ic_tab_table_blue = 2131165565;
    public static final int ic_tab_table_blue_36dp = 2131165566;
    public static final int ic_tab_table_blue_48dp = 2131165567;
    public static final int ic_tab_table_gray = 2131165568;
    public static final int ic_tab_table_gray_36dp = 2131165569;
    public static final int ic_tab_table_gray_48dp = 2131165570;
    public static final int ic_tab_trend_blue = 2131165571;
    public static final int ic_tab_trend_blue_36dp = 2131165572;
    public static final int ic_tab_trend_blue_48dp = 2131165573;
    public static final int ic_tab_trend_gray = 2131165574;
    public static final int ic_tab_trend_gray_36dp = 2131165575;
    public static final int ic_tab_trend_gray_48dp = 2131165576;
    /**
     * The only blank final among the ic_tab_ blue and gray families; it gets 2131165577. Uses of
     * it are resolved by a field read at run time, while every other ic_tab_ field is folded in as
     * a literal.
     */
    public static final int ic_tab_wave_blue;
    public static final int ic_tab_wave_blue_36dp = 2131165578;
    public static final int ic_tab_wave_blue_48dp = 2131165579;
    public static final int ic_tab_wave_gray = 2131165580;
    public static final int ic_tab_wave_gray_36dp = 2131165581;
    public static final int ic_tab_wave_gray_48dp = 2131165582;
    public static final int ic_tag = 2131165583;
    public static final int ic_timeline_white_36dp = 2131165584;
    public static final int ic_trending_up_white_24dp = 2131165585;
    public static final int ic_trending_up_white_36dp = 2131165586;
    public static final int ic_trn_func = 2131165587;
    /**
     * Gets 2131165588 in the static block, between ic_trn_func (2131165587) and ic_unit_24dp
     * (2131165589).
     */
    public static final int ic_unit;
    public static final int ic_unit_24dp = 2131165589;
    public static final int ic_unit_36dp = 2131165590;
    public static final int ic_upper_range = 2131165591;
    /**
     * ic_upper_range_val is blank (2131165592), while ic_upper_range just above is inline
     * (2131165591). So of these two names sharing a prefix, only ic_upper_range can appear in a
     * switch case label.
     */
    public static final int ic_upper_range_val;
    public static final int ic_upper_range_val_24dp = 2131165593;
    public static final int ic_upper_range_val_36dp = 2131165594;
    /**
     * Gets 2131165595 in the static block; ic_warning_24dp and _36dp hold 2131165596 and
     * 2131165597 inline.
     */
    public static final int ic_warning;
    public static final int ic_warning_24dp = 2131165596;
    public static final int ic_warning_36dp = 2131165597;
    public static final int ic_write_protect = 2131165598;
    public static final int ic_zero_trim = 2131165599;
    public static final int icon = 2131165600;
    public static final int icon_achieve_normal = 2131165601;
    public static final int icon_achieve_pressed = 2131165602;
    public static final int icon_avatar = 2131165603;
    public static final int icon_bill_normal = 2131165604;
    public static final int icon_bill_pressed = 2131165605;
    public static final int icon_check_no = 2131165606;
    public static final int icon_check_yes = 2131165607;
    public static final int icon_coin = 2131165608;
    public static final int icon_collect = 2131165609;
    public static final int icon_consume_normal = 2131165610;
    public static final int icon_consume_pressed = 2131165611;
    public static final int icon_edit_circle_36dp = 2131165612;
    /**
     * icon_empty and icon_empty_24dp get 2131165613 and 2131165614 in the static block, and
     * icon_empty_36dp stays inline at 2131165615. icon_yes further down repeats this split with
     * 2131165625 and 2131165626, plus an inline 2131165627.
     */
    public static final int icon_empty;
    public static final int icon_empty_24dp;
    public static final int icon_empty_36dp = 2131165615;
    public static final int icon_info_normal = 2131165616;
    public static final int icon_info_pressed = 2131165617;
    public static final int icon_listing_white = 2131165618;
    public static final int icon_listing_white_24dp = 2131165619;
    public static final int icon_listing_white_36dp = 2131165620;
    public static final int icon_looptest_big = 2131165621;
    public static final int icon_setting = 2131165622;
    public static final int icon_setting_normal = 2131165623;
    public static final int icon_setting_pressed = 2131165624;
    public static final int icon_yes;
    public static final int icon_yes_24dp;
    public static final int icon_yes_36dp = 2131165627;
    public static final int img_button_round_circle = 2131165628;
    public static final int info_icon = 2131165629;
    public static final int item_list_selector = 2131165630;
    public static final int layout_bg = 2131165631;
    public static final int light_blue_circle = 2131165632;
    public static final int line01 = 2131165633;
    public static final int line02 = 2131165634;
    public static final int line_blue = 2131165635;
    public static final int line_bluegray = 2131165636;
    public static final int list_activated_background = 2131165637;
    /**
     * Holds 2131165638, the last value before the second skip. lunxun holds 2131165640, so no
     * field here holds 2131165639.
     */
    public static final int list_line = 2131165638;
    /**
     * From here to the end, each value is base plus position plus two. lunxun is at position 454,
     * so 2131165184 + 454 + 2 = 2131165640.
     */
    public static final int lunxun = 2131165640;
    public static final int marker = 2131165641;
    public static final int marker2 = 2131165642;
    public static final int menu_back = 2131165643;
    public static final int menu_exit = 2131165644;
    public static final int menu_home = 2131165645;
    public static final int menu_home_blue = 2131165646;
    public static final int menu_info = 2131165647;
    public static final int menu_item_bg_selector = 2131165648;
    public static final int menu_next = 2131165649;
    public static final int menu_polling = 2131165650;
    public static final int menu_polling_green = 2131165651;
    public static final int menu_revert = 2131165652;
    public static final int menu_scan = 2131165653;
    public static final int more2 = 2131165654;
    public static final int niyahartbox = 2131165655;
    public static final int notification_action_background = 2131165656;
    public static final int notification_bg = 2131165657;
    public static final int notification_bg_low = 2131165658;
    public static final int notification_bg_low_normal = 2131165659;
    public static final int notification_bg_low_pressed = 2131165660;
    public static final int notification_bg_normal = 2131165661;
    public static final int notification_bg_normal_pressed = 2131165662;
    public static final int notification_icon_background = 2131165663;
    public static final int notification_template_icon_bg = 2131165664;
    public static final int notification_template_icon_low_bg = 2131165665;
    public static final int notification_tile_bg = 2131165666;
    public static final int notify_panel_notification_icon_bg = 2131165667;
    public static final int outline_stacked_line_chart_white_24 = 2131165668;
    public static final int outline_stacked_line_chart_white_36 = 2131165669;
    public static final int outline_stacked_line_chart_white_48 = 2131165670;
    public static final int pointer = 2131165671;
    /**
     * Blank final set to 2131165672, one below purplr_gradient (2131165673), which follows it in
     * the list.
     */
    public static final int purple_gradient_half;
    public static final int purplr_gradient = 2131165673;
    public static final int radar_marker = 2131165674;
    public static final int round_box = 2131165675;
    public static final int scanning = 2131165676;
    public static final int search = 2131165677;
    public static final int setting = 2131165678;
    public static final int sprite = 2131165679;
    public static final int stat_notify_sync_24dp = 2131165680;
    public static final int stat_notify_sync_36dp = 2131165681;
    public static final int submit_btn_selector = 2131165682;
    /**
     * Gets 2131165683 in the static block, between submit_btn_selector (2131165682) and
     * tab_bg_color_selector (2131165684).
     */
    public static final int tab_bar_btn;
    public static final int tab_bg_color_selector = 2131165684;
    public static final int tab_bianliang_blue = 2131165685;
    public static final int tab_bianliang_gray = 2131165686;
    public static final int tab_bluetooth_btn = 2131165687;
    public static final int tab_calibation_btn = 2131165688;
    /**
     * The four channel tab fields are blank finals given the run 2131165689 to 2131165692 in the
     * static block, in channel order. tab_calibation_btn before them holds 2131165688, and
     * tab_diagnose_blue after them holds 2131165693.
     */
    public static final int tab_ch1_btn;
    public static final int tab_ch2_btn;
    public static final int tab_ch3_btn;
    public static final int tab_ch4_btn;
    public static final int tab_diagnose_blue = 2131165693;
    public static final int tab_diagnose_gray = 2131165694;
    public static final int tab_history_btn = 2131165695;
    public static final int tab_line = 2131165696;
    /**
     * Both shape fields are blank finals, assigned 2131165697 and 2131165698. tab_line above them
     * holds 2131165696 inline.
     */
    public static final int tab_line_shape_selected;
    public static final int tab_line_shape_transparent;
    public static final int tab_realtime_btn = 2131165699;
    public static final int tab_setting_blue = 2131165700;
    public static final int tab_setting_btn = 2131165701;
    public static final int tab_setting_detail_blue = 2131165702;
    public static final int tab_setting_detail_btn = 2131165703;
    public static final int tab_setting_detail_gray = 2131165704;
    public static final int tab_setting_gray = 2131165705;
    /**
     * tab_table_btn (2131165706) and tab_wave_btn two lines down (2131165708) are blank finals.
     * tab_trend_btn between them is an inline constant holding 2131165707.
     */
    public static final int tab_table_btn;
    public static final int tab_trend_btn = 2131165707;
    public static final int tab_wave_btn;
    public static final int text_selector = 2131165709;
    public static final int toggle_off = 2131165710;
    public static final int toggle_off_24dp = 2131165711;
    public static final int toggle_off_36dp = 2131165712;
    public static final int toggle_on = 2131165713;
    public static final int toggle_on_24dp = 2131165714;
    public static final int toggle_on_36dp = 2131165715;
    public static final int toggle_red_blue = 2131165716;
    public static final int tooltip_frame_dark = 2131165717;
    public static final int tooltip_frame_light = 2131165718;
    public static final int trash = 2131165719;
    public static final int wheel_bg = 2131165720;
    public static final int wheel_val = 2131165721;
    public static final int widget_right_icon = 2131165722;
    public static final int x_mark_red_mi = 2131165723;
    public static final int xlistview_arrow = 2131165724;
    public static final int yibiao_gray_box = 2131165725;
    public static final int yibiao_hart_log = 2131165726;
    public static final int yibiao_instrument = 2131165727;
    public static final int yibiao_red_circle = 2131165728;
    public static final int yibiao_redline = 2131165729;
    public static final int yibiao_shadow = 2131165730;
    public static final int yibiao_wave = 2131165731;
    public static final int yibiao_wave1 = 2131165732;
    public static final int yibiao_wave2 = 2131165733;
    /**
     * Highest value, 2131165734. The 549 fields cover the 551 numbers from 2131165184 to here,
     * less the two skipped ones, so each field has a distinct value. All values stay below
     * 2147483647, the largest int.
     */
    public static final int yibiao_wave3 = 2131165734;

    static {
        // Assigns each of the 35 blank-final fields declared above exactly once. It runs when the
        // JVM initialises DrawableIds on first active use, and the inline constants do not depend
        // on it. The lines follow declaration order, but any order gives the same result, because
        // no assignment reads another field.
        blue_gradient_half = 2131165288;
        btn_bluetooth = 2131165298;
        btn_bluetooth_connected = 2131165299;
        // Fills the slot between green_gradient and hart_line. Assigning a field that already has
        // an initializer at its declaration would not compile, so only blank finals can appear in
        // this block.
        green_gradient_half = 2131165354;
        ic_alarm_yellow = 2131165371;
        // Two consecutive values for two adjacent fields. Swapping these right-hand sides would
        // swap which drawable each name refers to without any compile error, since Java only
        // checks that each blank final is assigned once.
        ic_circle_process_white_36dp = 2131165415;
        ic_circle_white_36dp = 2131165416;
        ic_corr_channel = 2131165422;
        ic_desc = 2131165432;
        ic_direction = 2131165434;
        ic_file_green = 2131165446;
        ic_folder_blue = 2131165451;
        ic_g_alert = 2131165455;
        // Lands between ic_left_left_36dp (2131165480) and ic_looptest_24dp (2131165482), matching
        // the base-plus-position-plus-one rule for position 296.
        ic_looptest = 2131165481;
        ic_min_scale = 2131165487;
        ic_right_circle = 2131165515;
        // Position 515 gives 2131165184 + 515 + 1 = 2131165523, matching this assignment.
        ic_serial_no = 2131165523;
        ic_tab_wave_blue = 2131165577;
        ic_unit = 2131165588;
        ic_upper_range_val = 2131165592;
        ic_warning = 2131165595;
        // icon_empty_36dp does not appear here, because its declaration already gives it
        // 2131165615.
        icon_empty = 2131165613;
        icon_empty_24dp = 2131165614;
        icon_yes = 2131165625;
        icon_yes_24dp = 2131165626;
        purple_gradient_half = 2131165672;
        tab_bar_btn = 2131165683;
        // These four take the values that directly follow tab_calibation_btn's inline 2131165688,
        // one per line.
        tab_ch1_btn = 2131165689;
        tab_ch2_btn = 2131165690;
        tab_ch3_btn = 2131165691;
        tab_ch4_btn = 2131165692;
        // Consecutive pair matching the two blank shape fields declared next to each other.
        tab_line_shape_selected = 2131165697;
        tab_line_shape_transparent = 2131165698;
        tab_table_btn = 2131165706;
        // Last assignment. 2131165708 is one past tab_trend_btn's inline 2131165707, and once this
        // line runs every field in the class holds its final value.
        tab_wave_btn = 2131165708;
    }
}
