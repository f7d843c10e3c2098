/*
 * Gives 746 names fixed int values as public static final constants on a final class that has no
 * methods and holds no other state. The names are listed in case-sensitive character order,
 * capitals first, and the values rise in that same order from 2131623936 to 2131624704, with every
 * value distinct. Each initialiser is an int literal, so javac copies the number into every class
 * that reads it, and a caller keeps the old number until it is itself recompiled. Because the
 * values are distinct compile-time constants, callers may use them as switch case labels. The run
 * skips 23 values, so an ID can never be found by counting from a neighbour.
 */
package cn.ixbenix.instrument.vibration.common;

/**
 * 字符串资源ID列表
 */
public final class StringResourceIds{
	/**
	 * Names that start with a capital letter come first because character order puts every
	 * upper-case letter before every lower-case one. That is why Clearance_Solution (2131623936)
	 * holds the lowest value even though the lower-case names after it begin with 'a'. A new
	 * capitalised name placed here must still get a value no other constant uses, or a switch
	 * listing both as case labels stops compiling.
	 */
	public static final int Clearance_Solution = 2131623936;
	public static final int DateTime = 2131623937;
	public static final int Friction_Solution = 2131623938;
	public static final int Loose_Solution = 2131623939;
	public static final int Misalign_Solution = 2131623940;
	/**
	 * PVDamp sorts before Pls_input_serial_number because 'V' (86) is below 'l' (108). The
	 * neighbouring values 2131623941 and 2131623942 follow that order.
	 */
	public static final int PVDamp = 2131623941;
	public static final int Pls_input_serial_number = 2131623942;
	/**
	 * RangeLRV, RangeURV and RangeUnit take 2131623943 to 2131623945 in a row. RangeURV comes
	 * before RangeUnit because the capital 'R' at the sixth place sorts below the lower-case 'n'.
	 */
	public static final int RangeLRV = 2131623943;
	public static final int RangeURV = 2131623944;
	public static final int RangeUnit = 2131623945;
	/**
	 * SetPVZero (2131623946) and the lower-case setPVZero names further down, such as
	 * setPVZeroDescript (2131624576), are separate constants with unrelated values. Java names are
	 * case-sensitive, so swapping one for the other compiles and silently yields a different
	 * number.
	 */
	public static final int SetPVZero = 2131623946;
	public static final int Shaftbend_Solution = 2131623947;
	/**
	 * Tips1 to Tips3, TipsCJ and TipsCLZ hold five values in a row, 2131623948 to 2131623952. They
	 * share nothing with the lower-case tips (2131624633) beyond the spelling.
	 */
	public static final int Tips1 = 2131623948;
	public static final int Tips2 = 2131623949;
	public static final int Tips3 = 2131623950;
	public static final int TipsCJ = 2131623951;
	public static final int TipsCLZ = 2131623952;
	/**
	 * Unbalance_Solution (2131623953) is the last capitalised name. Like the other five names
	 * ending in _Solution, it sits where its first word sorts, not beside the rest of its family.
	 */
	public static final int Unbalance_Solution = 2131623953;
	public static final int abc_action_bar_home_description = 2131623954;
	public static final int abc_action_bar_up_description = 2131623955;
	public static final int abc_action_menu_overflow_description = 2131623956;
	public static final int abc_action_mode_done = 2131623957;
	public static final int abc_activity_chooser_view_see_all = 2131623958;
	public static final int abc_activitychooserview_choose_application = 2131623959;
	public static final int abc_capital_off = 2131623960;
	public static final int abc_capital_on = 2131623961;
	public static final int abc_menu_alt_shortcut_label = 2131623962;
	public static final int abc_menu_ctrl_shortcut_label = 2131623963;
	public static final int abc_menu_delete_shortcut_label = 2131623964;
	public static final int abc_menu_enter_shortcut_label = 2131623965;
	public static final int abc_menu_function_shortcut_label = 2131623966;
	public static final int abc_menu_meta_shortcut_label = 2131623967;
	public static final int abc_menu_shift_shortcut_label = 2131623968;
	public static final int abc_menu_space_shortcut_label = 2131623969;
	public static final int abc_menu_sym_shortcut_label = 2131623970;
	public static final int abc_prepend_shortcut_label = 2131623971;
	public static final int abc_search_hint = 2131623972;
	public static final int abc_searchview_description_clear = 2131623973;
	public static final int abc_searchview_description_query = 2131623974;
	public static final int abc_searchview_description_search = 2131623975;
	public static final int abc_searchview_description_submit = 2131623976;
	public static final int abc_searchview_description_voice = 2131623977;
	public static final int abc_shareactionprovider_share_with = 2131623978;
	public static final int abc_shareactionprovider_share_with_application = 2131623979;
	public static final int abc_toolbar_collapse_description = 2131623980;
	/**
	 * Here the values jump from 2131623980 to 2131623982, so no name in this class holds
	 * 2131623981. Code that walks these constants by adding one to a neighbour's value would reach
	 * an int that matches none of them. This is the first of the 23 skipped values.
	 */
	public static final int acceleration = 2131623982;
	/**
	 * The act-prefixed names run from actAbout_name (2131623983) through actMain_tv_select_mode
	 * (2131624045). That is 62 constants over a span of 63 values, because 2131624042 is skipped
	 * inside the actMain block.
	 */
	public static final int actAbout_name = 2131623983;
	public static final int actByteStream_btn_send_desc = 2131623984;
	public static final int actByteStream_input_hint = 2131623985;
	public static final int actByteStream_name = 2131623986;
	public static final int actByteStream_tv_receive_text = 2131623987;
	public static final int actCmdLine_dialog_title_end_flg = 2131623988;
	public static final int actCmdLine_et_hint_end_flg_val = 2131623989;
	public static final int actCmdLine_input_hint = 2131623990;
	public static final int actCmdLine_msg_helper = 2131623991;
	public static final int actCmdLine_name = 2131623992;
	/**
	 * The actDiscovery_ names are 15 constants in an unbroken run, 2131623993 to 2131624007.
	 * Within the block they follow character order, so actDiscovery_bond_bonded sorts before
	 * actDiscovery_bond_nothing and both come before the _menu_ and _msg_ names.
	 */
	public static final int actDiscovery_bond_bonded = 2131623993;
	public static final int actDiscovery_bond_nothing = 2131623994;
	public static final int actDiscovery_menu_scan = 2131623995;
	public static final int actDiscovery_msg_bluetooth_not_start = 2131623996;
	public static final int actDiscovery_msg_not_find_device = 2131623997;
	public static final int actDiscovery_msg_scan_more_device = 2131623998;
	public static final int actDiscovery_msg_scaning_device = 2131623999;
	public static final int actDiscovery_msg_select_device = 2131624000;
	public static final int actDiscovery_msg_show_other_device = 2131624001;
	public static final int actDiscovery_msg_start_bluetooth_fail = 2131624002;
	public static final int actDiscovery_msg_starting_device = 2131624003;
	public static final int actDiscovery_name = 2131624004;
	public static final int actDiscovery_scan_finish = 2131624005;
	public static final int actDiscovery_show_bonded_device = 2131624006;
	public static final int actDiscovery_to_setting_bluetooth = 2131624007;
	/**
	 * actHelp_name (2131624008) sits between the actDiscovery_ and actKeyBoard_ blocks only
	 * because 'H' sorts between 'D' and 'K'. Its value is not grouped with the other _name
	 * constants such as actAbout_name or actMain's names.
	 */
	public static final int actHelp_name = 2131624008;
	/**
	 * The actKeyBoard_ names fill 2131624009 to 2131624020 with no gap. In them, _msg_ sorts
	 * before _name, and _name sorts before _set_ and _tv_, which is why the send-value names
	 * follow actKeyBoard_name.
	 */
	public static final int actKeyBoard_msg_helper_endflg = 2131624009;
	public static final int actKeyBoard_msg_repeat_freq_set = 2131624010;
	public static final int actKeyBoard_name = 2131624011;
	public static final int actKeyBoard_set_btn_down_send_value = 2131624012;
	public static final int actKeyBoard_set_btn_hold_send_value = 2131624013;
	public static final int actKeyBoard_set_btn_up_send_value = 2131624014;
	public static final int actKeyBoard_set_send_value_hint = 2131624015;
	public static final int actKeyBoard_tv_Init = 2131624016;
	public static final int actKeyBoard_tv_long_pass_freq_hint = 2131624017;
	public static final int actKeyBoard_tv_set_btnname = 2131624018;
	public static final int actKeyBoard_tv_set_btnname_hint = 2131624019;
	public static final int actKeyBoard_tv_set_keyboard_helper = 2131624020;
	/**
	 * The 24 actMain_ names cover 2131624021 to 2131624045 except 2131624042. That is 25 slots
	 * minus one, so counting positions inside this block stops matching the values once you pass
	 * actMain_msg_pair_pwd_error.
	 */
	public static final int actMain_btn_comm = 2131624021;
	public static final int actMain_btn_connected = 2131624022;
	public static final int actMain_btn_disconnect = 2131624023;
	public static final int actMain_btn_pair = 2131624024;
	public static final int actMain_btn_pair_cancel = 2131624025;
	public static final int actMain_btn_paired = 2131624026;
	public static final int actMain_confirm_pair_cancel = 2131624027;
	public static final int actMain_device_info = 2131624028;
	public static final int actMain_device_info_simple = 2131624029;
	public static final int actMain_find_service_uuids = 2131624030;
	public static final int actMain_link_device_info_title = 2131624031;
	public static final int actMain_link_device_service_uuid = 2131624032;
	public static final int actMain_menu_rescan = 2131624033;
	/**
	 * The three actMain_msg_bluetooth_ names take 2131624034 to 2131624036 in the order
	 * Bond_Success, Bond_fail, Bonding. The capital 'S' after "Bond_" sorts below 'f', and the '_'
	 * in "Bond_" sorts below the 'i' in "Bonding".
	 */
	public static final int actMain_msg_bluetooth_Bond_Success = 2131624034;
	public static final int actMain_msg_bluetooth_Bond_fail = 2131624035;
	public static final int actMain_msg_bluetooth_Bonding = 2131624036;
	public static final int actMain_msg_device_connect_fail = 2131624037;
	public static final int actMain_msg_device_connect_succes = 2131624038;
	public static final int actMain_msg_device_connecting = 2131624039;
	public static final int actMain_msg_does_not_support_uuid_service = 2131624040;
	public static final int actMain_msg_pair_pwd_error = 2131624041;
	/**
	 * The value after actMain_msg_pair_pwd_error (2131624041) is 2131624043, so 2131624042 belongs
	 * to no name here. This is the second skipped value, and the same one the actMain block count
	 * leaves out.
	 */
	public static final int actMain_not_find_service_uuids = 2131624043;
	public static final int actMain_tv_hint_service_uuid_not_bond = 2131624044;
	public static final int actMain_tv_select_mode = 2131624045;
	/**
	 * action_settings (2131624046) comes after every act-prefixed block because "acti" sorts above
	 * "actM", "actK" and the other capitals in fourth place. It comes before actual_ because 'i'
	 * sorts below 'u'.
	 */
	public static final int action_settings = 2131624046;
	public static final int actual_lweight_pic = 2131624047;
	public static final int actual_rweight_pic = 2131624048;
	public static final int actual_weight_angle = 2131624049;
	public static final int actual_weight_quality = 2131624050;
	public static final int add = 2131624051;
	public static final int add_path = 2131624052;
	public static final int add_point = 2131624053;
	public static final int after_left_trail = 2131624054;
	public static final int after_right_trail = 2131624055;
	public static final int after_trial = 2131624056;
	public static final int after_weight_sample = 2131624057;
	public static final int after_weight_sample_left = 2131624058;
	public static final int after_weight_sample_right = 2131624059;
	/**
	 * The values leap from after_weight_sample_right (2131624059) to alarmType (2131624062),
	 * leaving 2131624060 and 2131624061 held by no name. That is two skipped values at once, so
	 * the gap between neighbours is three here.
	 */
	public static final int alarmType = 2131624062;
	public static final int alert = 2131624063;
	public static final int alert_value = 2131624064;
	/**
	 * Another two-value skip, over 2131624065 and 2131624066, separates alert_value (2131624064)
	 * from all_points_in_path (2131624067). A loop or a table sized by the difference between
	 * first and last value would include these unnamed ints.
	 */
	public static final int all_points_in_path = 2131624067;
	public static final int amplitude_sample = 2131624068;
	public static final int amplitude_unit = 2131624069;
	public static final int analog_output = 2131624070;
	public static final int app_file_name = 2131624071;
	public static final int app_name = 2131624072;
	public static final int apply = 2131624073;
	public static final int auto_collection = 2131624074;
	public static final int auto_conver_sample = 2131624075;
	public static final int auto_data = 2131624076;
	public static final int auto_data_colon = 2131624077;
	/**
	 * auto_data_colon (2131624077) is followed by auto_sample (2131624079), so 2131624078 is
	 * skipped. This is a single-value skip inside the auto_ names.
	 */
	public static final int auto_sample = 2131624079;
	public static final int auto_sample_method = 2131624080;
	public static final int axial = 2131624081;
	public static final int back = 2131624082;
	/**
	 * barChart, baseLine, base_actMain_name and baseline take 2131624083 to 2131624086. The sort
	 * is exact: 'L' (76) comes before '_' (95), which comes before 'l' (108). So the two
	 * differently cased baseline names end up two values apart rather than side by side.
	 */
	public static final int barChart = 2131624083;
	public static final int baseLine = 2131624084;
	public static final int base_actMain_name = 2131624085;
	public static final int baseline = 2131624086;
	public static final int batch_export = 2131624087;
	public static final int batch_name = 2131624088;
	public static final int batch_upload = 2131624089;
	public static final int battery_remaining = 2131624090;
	public static final int before_weight_sample = 2131624091;
	public static final int beginDate = 2131624092;
	public static final int bind = 2131624093;
	/**
	 * From bind (2131624093) the values jump to blasting (2131624096), skipping 2131624094 and
	 * 2131624095. The four blasting names that follow are consecutive.
	 */
	public static final int blasting = 2131624096;
	public static final int blasting_mode = 2131624097;
	public static final int blasting_version_tip = 2131624098;
	public static final int blasting_wave = 2131624099;
	/**
	 * The bluebooth_ names come before bluetooth because "blueb" sorts below "bluet". They take
	 * 2131624100 and 2131624101, apart from the bluetooth_ block that starts at 2131624102.
	 */
	public static final int bluebooth_connect = 2131624100;
	public static final int bluebooth_connected = 2131624101;
	/**
	 * The bluetooth names run 2131624102 to 2131624112 with no gap. The plain bluetooth entry
	 * sorts first because a shorter name that is a prefix of a longer one always sorts before it.
	 */
	public static final int bluetooth = 2131624102;
	public static final int bluetooth_has_turned_off = 2131624103;
	public static final int bluetooth_has_turned_on = 2131624104;
	public static final int bluetooth_name = 2131624105;
	public static final int bluetooth_not_connected = 2131624106;
	public static final int bluetooth_not_started = 2131624107;
	public static final int bluetooth_scan_complete = 2131624108;
	public static final int bluetooth_scan_in_progress = 2131624109;
	public static final int bluetooth_turn_off_failure = 2131624110;
	public static final int bluetooth_turn_on_failure = 2131624111;
	public static final int bluetooth_wave_send_set = 2131624112;
	public static final int bound = 2131624113;
	public static final int brgModel = 2131624114;
	public static final int brgPara = 2131624115;
	public static final int brgX = 2131624116;
	public static final int brgparam_apply_curdata = 2131624117;
	public static final int brgparam_apply_curdata_point = 2131624118;
	public static final int btn_click_me = 2131624119;
	public static final int btn_nextMonth = 2131624120;
	public static final int btn_nextYear = 2131624121;
	public static final int btn_ok = 2131624122;
	public static final int btn_prevMonth = 2131624123;
	public static final int btn_prevYear = 2131624124;
	public static final int cage = 2131624125;
	public static final int cage_freq = 2131624126;
	public static final int calc_param_invalid = 2131624127;
	public static final int calculate = 2131624128;
	/**
	 * cali, calibrate_data, calibration and caling take values 2131624129 onwards in character
	 * order. So calibration_success (2131624135) lands before caling (2131624136), because "calib"
	 * sorts below "calin".
	 */
	public static final int cali = 2131624129;
	public static final int calibrate_data = 2131624130;
	public static final int calibration = 2131624131;
	public static final int calibrationOut = 2131624132;
	public static final int calibration_allow_one_channel = 2131624133;
	public static final int calibration_confirm = 2131624134;
	public static final int calibration_success = 2131624135;
	public static final int caling = 2131624136;
	public static final int cancel = 2131624137;
	public static final int cancel_apply = 2131624138;
	public static final int cancel_edit = 2131624139;
	public static final int cancel_task = 2131624140;
	/**
	 * The channel names cover 2131624141 to 2131624150. channelNo and channelType (capitals) come
	 * before channel_num, channel_set and channel_type. So channelType (2131624147) and
	 * channel_type (2131624150) are two distinct constants three values apart, and mixing them up
	 * still compiles.
	 */
	public static final int channel = 2131624141;
	public static final int channel1 = 2131624142;
	public static final int channel2 = 2131624143;
	public static final int channel3 = 2131624144;
	public static final int channel4 = 2131624145;
	public static final int channelNo = 2131624146;
	public static final int channelType = 2131624147;
	public static final int channel_num = 2131624148;
	public static final int channel_set = 2131624149;
	public static final int channel_type = 2131624150;
	public static final int characteristics_sample = 2131624151;
	public static final int characters = 2131624152;
	public static final int check_meter_value = 2131624153;
	public static final int check_network = 2131624154;
	public static final int choose_apply_mode = 2131624155;
	public static final int choose_upload_data_source = 2131624156;
	public static final int choose_upload_method = 2131624157;
	public static final int clearCache = 2131624158;
	public static final int click_button_to_cancel = 2131624159;
	public static final int click_button_to_connect = 2131624160;
	public static final int click_for_more = 2131624161;
	public static final int cloud = 2131624162;
	public static final int cloud_import = 2131624163;
	public static final int cloud_import_tip = 2131624164;
	public static final int cloud_server = 2131624165;
	/**
	 * code (2131624166) and codeAndColon (2131624167) are adjacent because the shorter name is a
	 * prefix of the longer one. The same prefix rule places current before currentAndmA and rpm
	 * before rpmAndColon.
	 */
	public static final int code = 2131624166;
	public static final int codeAndColon = 2131624167;
	public static final int command_calibration = 2131624168;
	public static final int command_execute_expire = 2131624169;
	public static final int command_measure = 2131624170;
	public static final int command_polling = 2131624171;
	public static final int command_receive_less_data = 2131624172;
	public static final int command_send_fail = 2131624173;
	public static final int command_send_no_response = 2131624174;
	/**
	 * The confirm-prefixed names run from 2131624175 to 2131624181 in character order. So
	 * confirmUpgrade (capital 'U') precedes confirm_binding, and confirm_delete_again follows
	 * confirm_delete as its longer extension.
	 */
	public static final int confirm = 2131624175;
	public static final int confirmUpgrade = 2131624176;
	public static final int confirm_binding = 2131624177;
	public static final int confirm_cancel_apply = 2131624178;
	public static final int confirm_delete = 2131624179;
	public static final int confirm_delete_again = 2131624180;
	public static final int confirm_export = 2131624181;
	public static final int connect_fail = 2131624182;
	public static final int connect_refer_meter = 2131624183;
	public static final int copied_to_channel23 = 2131624184;
	public static final int copy = 2131624185;
	public static final int copy_above_chanel = 2131624186;
	public static final int copy_sel_path = 2131624187;
	public static final int copy_sel_path_desc = 2131624188;
	public static final int copy_sel_point = 2131624189;
	public static final int copy_sel_point_desc = 2131624190;
	public static final int correlation_channel = 2131624191;
	public static final int current = 2131624192;
	public static final int currentAndmA = 2131624193;
	public static final int current_connect = 2131624194;
	public static final int current_point = 2131624195;
	/**
	 * current_point (2131624195) is followed by current_point_no_sensor (2131624197), leaving
	 * 2131624196 held by no name. The step of two falls between a name and its own longer
	 * extension.
	 */
	public static final int current_point_no_sensor = 2131624197;
	public static final int cycle_colon = 2131624198;
	/**
	 * d_dynamic_balance (2131624199) sits ahead of danger because '_' (95) sorts below 'a' (97).
	 * s_dynamic_balance, further down, is placed by the same rule.
	 */
	public static final int d_dynamic_balance = 2131624199;
	public static final int danger = 2131624200;
	public static final int danger_value = 2131624201;
	public static final int date = 2131624202;
	public static final int datesetDescript = 2131624203;
	public static final int days = 2131624204;
	/**
	 * After days (2131624204) comes decomposition (2131624207), so 2131624205 and 2131624206 are
	 * both skipped. This is one of the two-value skips, and IDs past this point sit three further
	 * from their position count.
	 */
	public static final int decomposition = 2131624207;
	public static final int delete = 2131624208;
	public static final int delete_all = 2131624209;
	public static final int delete_all_point = 2131624210;
	public static final int delete_confirm = 2131624211;
	public static final int delete_obsolete = 2131624212;
	public static final int delete_obsolete_point = 2131624213;
	public static final int descriptor = 2131624214;
	public static final int deviceId = 2131624215;
	public static final int deviceInfo = 2131624216;
	public static final int deviceSelfTest = 2131624217;
	public static final int deviceTag = 2131624218;
	/**
	 * The three device_type_ names hold 2131624219 to 2131624221. They are ordered by their
	 * suffixes ble, bredr and dumo, not by any ranking the values might suggest.
	 */
	public static final int device_type_ble = 2131624219;
	public static final int device_type_bredr = 2131624220;
	public static final int device_type_dumo = 2131624221;
	/**
	 * The 15 dialog_ names occupy 2131624222 to 2131624236 without a break. dialog_end_flg_,
	 * dialog_io_mode_ and dialog_title_ form subgroups only because of shared prefixes.
	 * actCmdLine_dialog_title_end_flg (2131623988) is a separate constant far from
	 * dialog_title_end_flg (2131624232).
	 */
	public static final int dialog_end_flg_hex_val = 2131624222;
	public static final int dialog_end_flg_n = 2131624223;
	public static final int dialog_end_flg_other = 2131624224;
	public static final int dialog_end_flg_rn = 2131624225;
	public static final int dialog_end_flg_select = 2131624226;
	public static final int dialog_io_mode_ascii = 2131624227;
	public static final int dialog_io_mode_hex = 2131624228;
	public static final int dialog_io_mode_input_set = 2131624229;
	public static final int dialog_io_mode_output_set = 2131624230;
	public static final int dialog_title_alert = 2131624231;
	public static final int dialog_title_end_flg = 2131624232;
	public static final int dialog_title_io_mode_set = 2131624233;
	public static final int dialog_title_keyboard_long_pass_frea = 2131624234;
	public static final int dialog_title_keyboard_set = 2131624235;
	public static final int dialog_title_sys_err = 2131624236;
	public static final int direction = 2131624237;
	/**
	 * direction_X, direction_Y and direction_Z take 2131624238 to 2131624240, so a caller can list
	 * them in X, Y, Z order by value. The plain direction (2131624237) comes just before them.
	 */
	public static final int direction_X = 2131624238;
	public static final int direction_Y = 2131624239;
	public static final int direction_Z = 2131624240;
	public static final int disconnecting = 2131624241;
	public static final int divided_packets = 2131624242;
	/**
	 * divided_packets (2131624242) is followed by done (2131624245), a skip of two values,
	 * 2131624243 and 2131624244.
	 */
	public static final int done = 2131624245;
	public static final int edit = 2131624246;
	public static final int edit_path = 2131624247;
	public static final int edit_point = 2131624248;
	public static final int edit_point_name = 2131624249;
	public static final int editdescript = 2131624250;
	public static final int electric_vortex = 2131624251;
	public static final int empty = 2131624252;
	public static final int enabled = 2131624253;
	public static final int end = 2131624254;
	public static final int endAndColon = 2131624255;
	public static final int endDate = 2131624256;
	public static final int enter_fixed_current_mode = 2131624257;
	public static final int enter_polling_confirm = 2131624258;
	public static final int error_invalid_selection = 2131624259;
	public static final int exit_auto_control = 2131624260;
	public static final int exit_confirm = 2131624261;
	public static final int exit_fixed_current_mode = 2131624262;
	/**
	 * exit_fixed_current_mode (2131624262) is followed by export (2131624264), so 2131624263 is
	 * held by no name here. The 11 export names after it are consecutive up to exported_number
	 * (2131624274).
	 */
	public static final int export = 2131624264;
	public static final int exportFailure = 2131624265;
	public static final int export_config = 2131624266;
	public static final int export_error = 2131624267;
	public static final int export_files_folder = 2131624268;
	public static final int export_in_process = 2131624269;
	public static final int export_success = 2131624270;
	public static final int export_to = 2131624271;
	public static final int export_top_ten_file = 2131624272;
	public static final int exported_files = 2131624273;
	public static final int exported_number = 2131624274;
	public static final int factory_settings = 2131624275;
	public static final int fail_to_send_calibration_result = 2131624276;
	public static final int fftLen = 2131624277;
	public static final int fftwave = 2131624278;
	public static final int file_list_help = 2131624279;
	public static final int file_name = 2131624280;
	public static final int file_time = 2131624281;
	public static final int final_assemly_num = 2131624282;
	public static final int fixedCurrentMode = 2131624283;
	public static final int fld_dev_rev = 2131624284;
	public static final int freq = 2131624285;
	public static final int freqX = 2131624286;
	public static final int fullRangeSetting = 2131624287;
	public static final int fullScaleCalbration = 2131624288;
	public static final int fullScaleMeasCalbration = 2131624289;
	public static final int fullStop = 2131624290;
	public static final int full_cycle = 2131624291;
	public static final int full_range = 2131624292;
	public static final int full_range_peak = 2131624293;
	public static final int full_range_rms = 2131624294;
	public static final int full_scale = 2131624295;
	/**
	 * g_alert_high (2131624296) and g_alert_low (2131624297) share a prefix and sort high before
	 * low alphabetically. highAlarm (2131624331) and lowAlarm (2131624387) are separate constants
	 * placed far apart by the same sort.
	 */
	public static final int g_alert_high = 2131624296;
	public static final int g_alert_low = 2131624297;
	public static final int g_value = 2131624298;
	public static final int getVersionInfoFails = 2131624299;
	public static final int hardware = 2131624300;
	public static final int hardware_info = 2131624301;
	public static final int hardware_rev = 2131624302;
	/**
	 * The 24 hart_ names run from 2131624303 to 2131624326 with no skip. They are two
	 * hart_command_ names, twenty hart_error_ names from 2131624305 to 2131624324, and two
	 * hart_warning_ names. Inside each subgroup the order is by name, not by any code the names
	 * might stand for.
	 */
	public static final int hart_command_execute_failure = 2131624303;
	public static final int hart_command_receive_wrong_data = 2131624304;
	public static final int hart_error_access_restricted = 2131624305;
	public static final int hart_error_applied_process_too_high = 2131624306;
	public static final int hart_error_applied_process_too_low = 2131624307;
	public static final int hart_error_command_not_implemented = 2131624308;
	public static final int hart_error_device_is_busy = 2131624309;
	public static final int hart_error_device_specific_command_error = 2131624310;
	public static final int hart_error_in_write_protect_mode = 2131624311;
	public static final int hart_error_incorrect_loop_current_mode_or_value = 2131624312;
	public static final int hart_error_invalid_span = 2131624313;
	public static final int hart_error_invalid_units_code = 2131624314;
	public static final int hart_error_loop_current_not_active = 2131624315;
	public static final int hart_error_lower_range_value_too_high = 2131624316;
	public static final int hart_error_lower_range_value_too_low = 2131624317;
	public static final int hart_error_passed_parameter_too_large = 2131624318;
	public static final int hart_error_passed_parameter_too_small = 2131624319;
	public static final int hart_error_range_value_out_of_limits = 2131624320;
	public static final int hart_error_set_to_nearest_value = 2131624321;
	public static final int hart_error_too_few_data_bytes_received = 2131624322;
	public static final int hart_error_upper_range_value_too_high = 2131624323;
	public static final int hart_error_upper_range_value_too_low = 2131624324;
	public static final int hart_warning_new_lower_range_value_pushed = 2131624325;
	public static final int hart_warning_span_too_small = 2131624326;
	public static final int have = 2131624327;
	public static final int have_put_try_weight = 2131624328;
	public static final int have_put_try_weight_d = 2131624329;
	public static final int hello_world = 2131624330;
	public static final int highAlarm = 2131624331;
	/**
	 * highAlarm (2131624331) is followed by history (2131624333), so 2131624332 is skipped.
	 */
	public static final int history = 2131624333;
	public static final int history_list = 2131624334;
	public static final int horizontal = 2131624335;
	public static final int icp_accelerometer = 2131624336;
	public static final int icp_velocity = 2131624337;
	public static final int import_config = 2131624338;
	public static final int import_success = 2131624339;
	public static final int inProgess = 2131624340;
	public static final int influence_coefficient1 = 2131624341;
	public static final int influence_coefficient2 = 2131624342;
	public static final int inner = 2131624343;
	public static final int inner_freq = 2131624344;
	public static final int input_code = 2131624345;
	public static final int input_code_note = 2131624346;
	public static final int input_meter_value = 2131624347;
	public static final int input_min_max = 2131624348;
	public static final int input_param = 2131624349;
	public static final int input_pass = 2131624350;
	public static final int invalid_change_frequency = 2131624351;
	public static final int invalid_current_value = 2131624352;
	public static final int invalid_number_value = 2131624353;
	public static final int invalid_response = 2131624354;
	public static final int ip_address = 2131624355;
	public static final int is_default = 2131624356;
	/**
	 * ivs101, ivs101H and ivs101L take 2131624357 to 2131624359. The bare name comes first because
	 * it is a prefix of the other two, and 'H' sorts below 'L'.
	 */
	public static final int ivs101 = 2131624357;
	public static final int ivs101H = 2131624358;
	public static final int ivs101L = 2131624359;
	public static final int keep_time = 2131624360;
	public static final int keyPhaseAndColon = 2131624361;
	public static final int kurtosis = 2131624362;
	public static final int language = 2131624363;
	/**
	 * language (2131624363) is followed by lastSample (2131624365), a one-value skip over
	 * 2131624364. lastSample and lastUpload then stay consecutive.
	 */
	public static final int lastSample = 2131624365;
	public static final int lastUpload = 2131624366;
	public static final int left_actual_weight_angle = 2131624367;
	public static final int left_actual_weight_quality = 2131624368;
	public static final int left_test = 2131624369;
	public static final int left_trail_weight_angle = 2131624370;
	public static final int left_trail_weight_quality = 2131624371;
	public static final int lineChart = 2131624372;
	public static final int linear = 2131624373;
	public static final int loading = 2131624374;
	public static final int local_device_code = 2131624375;
	public static final int local_file = 2131624376;
	public static final int local_import = 2131624377;
	public static final int local_save = 2131624378;
	public static final int local_server = 2131624379;
	public static final int local_server_set = 2131624380;
	public static final int login_in = 2131624381;
	public static final int login_pass = 2131624382;
	public static final int long_sample = 2131624383;
	public static final int loopTest = 2131624384;
	public static final int loopTestDescript = 2131624385;
	public static final int looptest_write = 2131624386;
	public static final int lowAlarm = 2131624387;
	public static final int low_frequency_tips = 2131624388;
	public static final int low_frequency_tips2 = 2131624389;
	public static final int mac_address = 2131624390;
	public static final int magnetic_resistance = 2131624391;
	public static final int magnetic_velocity = 2131624392;
	public static final int manufacturer = 2131624393;
	public static final int margin = 2131624394;
	public static final int master_reset = 2131624395;
	public static final int master_reset_descript = 2131624396;
	public static final int max_sample_freq_exceeds = 2131624397;
	public static final int max_sample_len_for_1_channel = 2131624398;
	public static final int max_sample_len_for_2_channel = 2131624399;
	public static final int max_sample_len_for_3_channel = 2131624400;
	public static final int max_value = 2131624401;
	public static final int measureValue = 2131624402;
	public static final int measure_type = 2131624403;
	public static final int measure_unit = 2131624404;
	/**
	 * The 14 menu_ names span 2131624405 to 2131624418 with no gap. menu_orgCode keeps its capital
	 * 'C', and menu_set_ names sort after menu_save_to_file because 'e' sorts above 'a'.
	 */
	public static final int menu_about = 2131624405;
	public static final int menu_clear = 2131624406;
	public static final int menu_clear_cmd_history = 2131624407;
	public static final int menu_close = 2131624408;
	public static final int menu_help = 2131624409;
	public static final int menu_io_mode = 2131624410;
	public static final int menu_more = 2131624411;
	public static final int menu_orgCode = 2131624412;
	public static final int menu_save_to_file = 2131624413;
	public static final int menu_set_button_long_pass_freq = 2131624414;
	public static final int menu_set_key_board_end = 2131624415;
	public static final int menu_set_key_board_event = 2131624416;
	public static final int menu_set_key_board_start = 2131624417;
	public static final int menu_set_stop_flg = 2131624418;
	public static final int merge = 2131624419;
	public static final int message = 2131624420;
	/**
	 * message (2131624420) is followed by minSpan (2131624422), so 2131624421 is held by no name
	 * here. minSpan sorts before minutes because 'S' is an upper-case letter.
	 */
	public static final int minSpan = 2131624422;
	public static final int minutes = 2131624423;
	public static final int missing_parameters = 2131624424;
	public static final int model = 2131624425;
	public static final int modify_bluetooth_name = 2131624426;
	public static final int modify_failed = 2131624427;
	public static final int modify_success = 2131624428;
	public static final int mqtt_server = 2131624429;
	public static final int msg_confirm_unbind = 2131624430;
	public static final int msg_device_connect_fail = 2131624431;
	public static final int msg_device_connect_fail_for_bind = 2131624432;
	public static final int msg_disconnected = 2131624433;
	public static final int msg_finish = 2131624434;
	public static final int msg_helper_endflg_nothing = 2131624435;
	public static final int msg_msg_bt_connect_lost = 2131624436;
	public static final int msg_not_hex_string = 2131624437;
	public static final int msg_receive_data_stop = 2131624438;
	public static final int msg_receive_data_wating = 2131624439;
	public static final int msg_save_file_fail = 2131624440;
	public static final int msg_scan_bluetooth = 2131624441;
	public static final int msg_send_data_fail = 2131624442;
	/**
	 * The four multiple_polling_ names take 2131624443 to 2131624446, each base name sitting just
	 * before its _dec extension. So multiple_polling_1_dec lands between multiple_polling_1 and
	 * multiple_polling_2.
	 */
	public static final int multiple_polling_1 = 2131624443;
	public static final int multiple_polling_1_dec = 2131624444;
	public static final int multiple_polling_2 = 2131624445;
	public static final int multiple_polling_2_dec = 2131624446;
	public static final int myAlphaNumeric = 2131624447;
	public static final int new_path_name = 2131624448;
	public static final int new_point_name = 2131624449;
	public static final int next = 2131624450;
	public static final int no = 2131624451;
	/**
	 * no (2131624451) is followed by no_auto_sample (2131624453), so 2131624452 is skipped. The
	 * no_ names follow, and none (2131624458) comes after all of them because '_' sorts below 'n'.
	 */
	public static final int no_auto_sample = 2131624453;
	public static final int no_bluetooth_connection = 2131624454;
	public static final int no_box_connected = 2131624455;
	public static final int no_full_cycle = 2131624456;
	public static final int no_tear_down = 2131624457;
	public static final int none = 2131624458;
	public static final int normal = 2131624459;
	public static final int not_support = 2131624460;
	public static final int not_upload = 2131624461;
	public static final int not_upload_data = 2131624462;
	public static final int num_req_preams = 2131624463;
	public static final int number = 2131624464;
	public static final int ok = 2131624465;
	public static final int openFile = 2131624466;
	public static final int operation = 2131624467;
	public static final int operation_confirm = 2131624468;
	public static final int original_vibration = 2131624469;
	public static final int other = 2131624470;
	public static final int other_auto_frequency = 2131624471;
	public static final int other_freq = 2131624472;
	/**
	 * other_freq_310 and other_num_310 sit right after other_freq and other_num, at 2131624473 and
	 * 2131624475. The suffixed forms are separate constants with their own values, not derived
	 * from the base ones.
	 */
	public static final int other_freq_310 = 2131624473;
	public static final int other_num = 2131624474;
	public static final int other_num_310 = 2131624475;
	public static final int other_unit = 2131624476;
	public static final int other_value = 2131624477;
	public static final int outer = 2131624478;
	public static final int outer_freq = 2131624479;
	public static final int packet_interval = 2131624480;
	public static final int packet_length = 2131624481;
	public static final int pair_pwd_tips = 2131624482;
	public static final int param = 2131624483;
	public static final int partner_version = 2131624484;
	public static final int path = 2131624485;
	public static final int pathAndColon = 2131624486;
	public static final int percent = 2131624487;
	public static final int percentage = 2131624488;
	public static final int phase_angle = 2131624489;
	public static final int phase_rpm = 2131624490;
	public static final int photoelectric = 2131624491;
	public static final int pk = 2131624492;
	public static final int pkpk = 2131624493;
	public static final int pls_input_current_value = 2131624494;
	public static final int pls_input_value = 2131624495;
	public static final int pls_input_value_s = 2131624496;
	public static final int pls_select_channel = 2131624497;
	public static final int point = 2131624498;
	public static final int pointAndColon = 2131624499;
	public static final int pointParam = 2131624500;
	public static final int point_name = 2131624501;
	/**
	 * The polling names run from polling (2131624502) to polling_success (2131624506).
	 * singlepolling (2131624595) and multiple_polling_1 (2131624443) sort elsewhere and have no
	 * numeric link to this block.
	 */
	public static final int polling = 2131624502;
	public static final int polling_end = 2131624503;
	public static final int polling_no_response = 2131624504;
	public static final int polling_start = 2131624505;
	public static final int polling_success = 2131624506;
	public static final int power = 2131624507;
	public static final int primary_variable = 2131624508;
	public static final int process_has_error = 2131624509;
	public static final int processing = 2131624510;
	public static final int proximity = 2131624511;
	public static final int quick_sample = 2131624512;
	public static final int realtime = 2131624513;
	/**
	 * realtime (2131624513) is followed by report_fails (2131624515), skipping 2131624514.
	 */
	public static final int report_fails = 2131624515;
	public static final int report_success = 2131624516;
	public static final int revisionInfo = 2131624517;
	public static final int right_actual_weight_angle = 2131624518;
	public static final int right_actual_weight_quality = 2131624519;
	public static final int right_test = 2131624520;
	public static final int right_trail_weight_angle = 2131624521;
	public static final int right_trail_weight_quality = 2131624522;
	public static final int rms = 2131624523;
	public static final int rolling = 2131624524;
	public static final int rolling_freq = 2131624525;
	public static final int root_folder = 2131624526;
	public static final int rpm = 2131624527;
	public static final int rpmAndColon = 2131624528;
	public static final int rpm_full_cycle_sample = 2131624529;
	public static final int run_as_startup = 2131624530;
	/**
	 * s_dynamic_balance (2131624531) comes before sample because '_' sorts below 'a', just as
	 * d_dynamic_balance does earlier.
	 */
	public static final int s_dynamic_balance = 2131624531;
	public static final int sample = 2131624532;
	/**
	 * sample (2131624532) is followed by sampleFreqAndColon (2131624534), so 2131624533 is
	 * skipped. The capitalised sample names then come before sample_and_save because 'F' and 'N'
	 * both sort below '_'.
	 */
	public static final int sampleFreqAndColon = 2131624534;
	public static final int sampleNumAndColon = 2131624535;
	public static final int sample_and_save = 2131624536;
	public static final int sample_confirm = 2131624537;
	public static final int sample_inteval = 2131624538;
	public static final int sample_lost_bel_connection = 2131624539;
	/**
	 * sample_lost_bel_connection (2131624539) and sample_lost_bel_connection_310 (2131624540) are
	 * adjacent distinct constants. A caller choosing between them must select by name, since
	 * nothing in the values marks the suffix.
	 */
	public static final int sample_lost_bel_connection_310 = 2131624540;
	public static final int sample_only = 2131624541;
	public static final int sample_refresh_after_seconds = 2131624542;
	public static final int sample_time = 2131624543;
	/**
	 * sample_time (2131624543) is followed by sampling (2131624545), a one-value skip over
	 * 2131624544.
	 */
	public static final int sampling = 2131624545;
	public static final int save = 2131624546;
	public static final int save_already = 2131624547;
	public static final int save_confirm = 2131624548;
	public static final int save_error = 2131624549;
	public static final int save_first = 2131624550;
	public static final int save_original_data = 2131624551;
	public static final int save_success = 2131624552;
	public static final int search_menu_title = 2131624553;
	public static final int seconds = 2131624554;
	public static final int selectAll = 2131624555;
	public static final int selectNo = 2131624556;
	public static final int send = 2131624557;
	public static final int send_fail = 2131624558;
	public static final int send_no_response = 2131624559;
	public static final int sending_command = 2131624560;
	public static final int sensitivity = 2131624561;
	/**
	 * The sensor names run 2131624562 to 2131624571 in strict character order, so sensorUSL
	 * (2131624567) precedes sensorUnit (2131624568). sensormacaddr is last of the block because
	 * 'm' sorts above '_'.
	 */
	public static final int sensor = 2131624562;
	public static final int sensorAndColon = 2131624563;
	public static final int sensorLSL = 2131624564;
	public static final int sensorNo = 2131624565;
	public static final int sensorType = 2131624566;
	public static final int sensorUSL = 2131624567;
	public static final int sensorUnit = 2131624568;
	public static final int sensor_data_package_mode_confirm = 2131624569;
	public static final int sensor_version_not_match = 2131624570;
	public static final int sensormacaddr = 2131624571;
	public static final int serial_number = 2131624572;
	public static final int serial_number_is_empty = 2131624573;
	/**
	 * The set names cover 2131624574 to 2131624581. Capitalised ones come first, with
	 * setLowerRangeValue before setPVZeroDescript before setUpperRangeValue, and setting comes
	 * last because 't' sorts above every capital letter.
	 */
	public static final int setLowerRangeValue = 2131624574;
	public static final int setLowerRangeValueDescript = 2131624575;
	public static final int setPVZeroDescript = 2131624576;
	public static final int setPVZeroTip = 2131624577;
	public static final int setPVZero_zeroInput = 2131624578;
	public static final int setUpperRangeValue = 2131624579;
	public static final int setUpperRangeValueDescript = 2131624580;
	public static final int setting = 2131624581;
	public static final int share = 2131624582;
	public static final int share_msg = 2131624583;
	public static final int shift = 2131624584;
	public static final int shift_not_support = 2131624585;
	public static final int should_band_first = 2131624586;
	public static final int should_not_empty = 2131624587;
	public static final int show_bond_device = 2131624588;
	public static final int show_last_full_scale_cal = 2131624589;
	public static final int show_last_zero_cal = 2131624590;
	public static final int show_other_device = 2131624591;
	public static final int show_this_full_scale_cal = 2131624592;
	public static final int show_this_zero_cal = 2131624593;
	public static final int signalCondition = 2131624594;
	public static final int singlepolling = 2131624595;
	public static final int singlepollingdec = 2131624596;
	public static final int software_rev = 2131624597;
	public static final int spectrum = 2131624598;
	/**
	 * spectrum (2131624598) is followed by squareRoot (2131624600), so 2131624599 is held by no
	 * name. This is the last of the 23 skipped values; from here to the end every step is exactly
	 * one.
	 */
	public static final int squareRoot = 2131624600;
	/**
	 * start, startAndColon, startTime and start_continous_sample take 2131624601 to 2131624604.
	 * The capitalised extensions sort ahead of the underscore form.
	 */
	public static final int start = 2131624601;
	public static final int startAndColon = 2131624602;
	public static final int startTime = 2131624603;
	public static final int start_continous_sample = 2131624604;
	public static final int state = 2131624605;
	public static final int status = 2131624606;
	public static final int status_bar_notification_info_overflow = 2131624607;
	public static final int step = 2131624608;
	/**
	 * stop (2131624609) is followed by stopTime, stop_sample and stopped. 'T' sorts below '_', and
	 * '_' sorts below 'p', so stopped (2131624612) ends the group.
	 */
	public static final int stop = 2131624609;
	public static final int stopTime = 2131624610;
	public static final int stop_sample = 2131624611;
	public static final int stopped = 2131624612;
	public static final int str_button1 = 2131624613;
	/**
	 * The eight tab_ names take 2131624614 to 2131624621 with no gap. tab_channel_1 to
	 * tab_channel_4 are consecutive, so for these four only, adding a channel index to
	 * tab_channel_1's value minus one yields the right constant.
	 */
	public static final int tab_channel_1 = 2131624614;
	public static final int tab_channel_2 = 2131624615;
	public static final int tab_channel_3 = 2131624616;
	public static final int tab_channel_4 = 2131624617;
	public static final int tab_title_4 = 2131624618;
	public static final int tab_title_bar = 2131624619;
	public static final int tab_title_line = 2131624620;
	public static final int tab_title_table = 2131624621;
	public static final int tear_down = 2131624622;
	public static final int temperature = 2131624623;
	public static final int templet_hold_time = 2131624624;
	public static final int templet_rxd = 2131624625;
	public static final int templet_txd = 2131624626;
	public static final int text_currentTime = 2131624627;
	public static final int text_multiline = 2131624628;
	public static final int time = 2131624629;
	public static final int tip_another_code = 2131624630;
	public static final int tip_another_name = 2131624631;
	public static final int tip_input_value = 2131624632;
	public static final int tips = 2131624633;
	public static final int tips_click_to_hide = 2131624634;
	public static final int tips_click_to_show = 2131624635;
	/**
	 * The eleven title_activity_ names fill 2131624636 to 2131624646.
	 * title_activity_fragment_page1 to page4 are consecutive at 2131624639 to 2131624642.
	 * title_last (2131624647) follows them because 'l' sorts above 'a'.
	 */
	public static final int title_activity_content_edit = 2131624636;
	public static final int title_activity_file_list = 2131624637;
	public static final int title_activity_forth_menu = 2131624638;
	public static final int title_activity_fragment_page1 = 2131624639;
	public static final int title_activity_fragment_page2 = 2131624640;
	public static final int title_activity_fragment_page3 = 2131624641;
	public static final int title_activity_fragment_page4 = 2131624642;
	public static final int title_activity_mainmenu = 2131624643;
	public static final int title_activity_open_file = 2131624644;
	public static final int title_activity_path_list = 2131624645;
	public static final int title_activity_polling_page = 2131624646;
	public static final int title_last = 2131624647;
	public static final int to_help = 2131624648;
	public static final int trail_weight_angle = 2131624649;
	public static final int trail_weight_quality = 2131624650;
	public static final int transferFunction = 2131624651;
	public static final int trend = 2131624652;
	public static final int trimDACGain = 2131624653;
	public static final int trimDACGainDescript = 2131624654;
	public static final int trimDACZero = 2131624655;
	public static final int trimDACZeroDescript = 2131624656;
	public static final int try_again = 2131624657;
	public static final int tv_receive_area_title = 2131624658;
	public static final int tv_send_area_title = 2131624659;
	public static final int unable_connect_to_sensor = 2131624660;
	public static final int unbind = 2131624661;
	public static final int universal_rev = 2131624662;
	/**
	 * The upload names run from upload (2131624663) to uploaded_number (2131624669). uploadFailure
	 * comes second because 'F' sorts below '_', so upload_success and uploadFailure are not next
	 * to each other.
	 */
	public static final int upload = 2131624663;
	public static final int uploadFailure = 2131624664;
	public static final int upload_in_process = 2131624665;
	public static final int upload_method = 2131624666;
	public static final int upload_success = 2131624667;
	public static final int upload_to = 2131624668;
	public static final int uploaded_number = 2131624669;
	public static final int user_code = 2131624670;
	public static final int user_name = 2131624671;
	public static final int value = 2131624672;
	public static final int valueType = 2131624673;
	public static final int velocity = 2131624674;
	public static final int verify = 2131624675;
	public static final int verify_sample = 2131624676;
	public static final int version = 2131624677;
	public static final int versionCheck = 2131624678;
	public static final int versionIsLatest = 2131624679;
	public static final int version_upgrade = 2131624680;
	public static final int vertical = 2131624681;
	public static final int wait_and_try = 2131624682;
	public static final int wait_for_operate = 2131624683;
	/**
	 * The want_to_ names take 2131624685 to 2131624688. want_to_cal11 sits between want_to_cal and
	 * want_to_cal_d because '1' (49) sorts below '_' (95).
	 */
	public static final int wait_for_read = 2131624684;
	public static final int want_to_cal = 2131624685;
	public static final int want_to_cal11 = 2131624686;
	public static final int want_to_cal_d = 2131624687;
	public static final int want_to_validate = 2131624688;
	public static final int warning = 2131624689;
	public static final int warning_canbalance = 2131624690;
	public static final int warning_dbalance = 2131624691;
	public static final int warning_sbalance = 2131624692;
	public static final int wave = 2131624693;
	public static final int welcome_blance_d = 2131624694;
	public static final int welcome_blance_s = 2131624695;
	public static final int write_protect = 2131624696;
	/**
	 * x1, x2 and x3 hold 2131624697 to 2131624699, consecutive in the order their digits suggest.
	 */
	public static final int x1 = 2131624697;
	public static final int x2 = 2131624698;
	public static final int x3 = 2131624699;
	/**
	 * zeroBatchCalibration and zeroCalbration precede the zero_ names because the capitals 'B' and
	 * 'C' sort below '_'. The block ends the class at its highest value.
	 */
	public static final int zeroBatchCalibration = 2131624700;
	public static final int zeroCalbration = 2131624701;
	public static final int zero_avg = 2131624702;
	public static final int zero_peak = 2131624703;
	/**
	 * zero_rms holds the largest value here, 2131624704, which is 15,858,943 below
	 * Integer.MAX_VALUE (2147483647). Every value in the class is positive and fits in an int, and
	 * a literal above that limit would not compile as an int.
	 */
	public static final int zero_rms = 2131624704;
}
