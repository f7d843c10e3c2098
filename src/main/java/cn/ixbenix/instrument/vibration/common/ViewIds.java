/*
 * Holds a flat table of named int constants, one per identifier, with no methods, no mutable state
 * and nothing that depends on call order. Every field is public, static and final with a literal
 * initializer, so each one is a compile-time constant: the Java compiler copies the number into
 * any class that refers to it, and a changed value here reaches those callers only when they are
 * recompiled too. Being constants, the fields can also serve as case labels in switch statements.
 * Where two fields are declared has no bearing on their values, which are grouped by name rather
 * than by position in the source.
 */
package cn.ixbenix.instrument.vibration.common;

/**
 * Declared final so it cannot be subclassed; no constructor is written, so Java supplies a public
 * no-argument one, but an instance would carry nothing, because every member is static.
 */
public final class ViewIds {

    /**
     * Several nearby names differ only slightly: textViewT, textViewTitle, textView and textview
     * are four separate constants. A caller must pick the exact field, because each holds its own
     * number.
     */
    public static final int textViewT = 2131231223;

    public static final int textViewTitle = 2131231224;
    public static final int faultInfo_text = 2131230950;

    /**
     * Source order does not follow the numbers: TAG_ITEM_RESID is declared second but holds the
     * smaller value (2131230730 against 2131230731), so no code should assume that fields rise in
     * declaration order.
     */
    public static final int TAG_ITEM_TYPE = 2131230731;
    public static final int TAG_ITEM_RESID = 2131230730;

    /**
     * Values in this range follow the text order of the names, with capitals before lower case:
     * DecTextView 2131230722, Layout_auto_set 2131230724, Layout_sensor 2131230725 and LvList
     * 2131230726, because "La" sorts before "Lv".
     */
    public static final int DecTextView = 2131230722;
    public static final int TextView07 = 2131230742;
    public static final int TextViewR = 2131230751;
    public static final int TextViewA = 2131230745;
    public static final int TextViewH = 2131230747;
    public static final int TextViewNext = 2131230748;

	public static final int TextView09 = 2131230744;
	public static final int TableRow03 = 2131230734;
	public static final int TableRow04 = 2131230735;
	public static final int TableRow05 = 2131230736;
	public static final int TextViewYXPD = 2131230756;
	public static final int TextViewYXVD = 2131230757;
	public static final int TextViewNo = 2131230749;
	public static final int TextView02 = 2131230738;
	public static final int TextViewType = 2131230754;
	public static final int TextView03 = 2131230739;
	public static final int TextView05 = 2131230740;
	public static final int TextView06 = 2131230741;
	/**
	 * Java names are case-sensitive, so textView here and textview further down are different
	 * constants with different values (2131231218 and 2131231229). A change of letter case
	 * silently selects the other identifier.
	 */
	public static final int textView = 2131231218;
	public static final int TableRow01 = 2131230732;
	public static final int TableRow02 = 2131230733;
	public static final int TextView01 = 2131230737;
	public static final int TextView08 = 2131230743;
	public static final int LvList = 2131230726;
	public static final int bluetooth = 2131230851;
	public static final int setting = 2131231178;
	public static final int about = 2131230762;
	public static final int webView1 = 2131231272;
	public static final int Layout_auto_set = 2131230724;
	public static final int auto_sample = 2131230841;
	public static final int quickSampleBtn = 2131231123;
	public static final int startBtn = 2131231190;
	public static final int value_TextView = 2131231255;
	public static final int power_name = 2131231109;
	public static final int power_value = 2131231111;
	public static final int power_text = 2131231110;
	public static final int table_power = 2131231201;
	public static final int Layout_sensor = 2131230725;
	public static final int temp_value = 2131231212;
	public static final int temp_name = 2131231210;
	public static final int temp_text = 2131231211;
    public static final int waveSampleBtn = 2131231271;
    public static final int startTime_TextView = 2131231191;
    public static final int stopTime_TextView = 2131231195;
    public static final int hProgressBar = 2131230966;
    public static final int time_TextView = 2131231233;
    public static final int autoColl_TextView = 2131230840;
    public static final int channel_TextView = 2131230895;
    public static final int sensitivity_TextView = 2131231175;
    public static final int sensorType_TextView = 2131231176;
    public static final int channelName_TextView = 2131230882;
    public static final int channelStatus_TextView = 2131230883;
    public static final int sampleFreq_TextView = 2131231154;
    public static final int sampleNum_TextView = 2131231155;
    public static final int fileName_TextView = 2131230953;
    public static final int fileTime_TextView = 2131230954;
    public static final int fileValue_TextView = 2131230955;
    public static final int name_TextView = 2131231088;
    public static final int measureTitle_TextView = 2131231070;
    public static final int measureValue_TextView = 2131231071;
    public static final int rollingFreq_TextView = 2131231138;
    public static final int cageFreq_TextView = 2131230860;
    public static final int freqXName_TextView = 2131230963;
    public static final int innerFreq_TextView = 2131230992;
    public static final int outerFreq_TextView = 2131231103;
    public static final int longXName_TextView = 2131231064;
    public static final int longYName_TextView = 2131231066;
    public static final int longZName_TextView = 2131231068;
    public static final int rpm_TextView = 2131231150;
    public static final int valueType_TextView = 2131231254;
    public static final int top10Name_TextView = 2131231242;
    public static final int layout_2 = 2131231014;
    public static final int layoutI2 = 2131231011;
    public static final int value_item_name = 2131231265;
    public static final int value_item_val = 2131231267;
    public static final int edit_query = 2131230941;
    public static final int imageView2 = 2131230983;
    public static final int layout_button = 2131231017;
    /**
     * btn_ok, okBtn and text_okBtn are three separate constants with values 2131230858, 2131231101
     * and 2131231228; they are not aliases of one another.
     */
    public static final int btn_ok= 2131230858;
    public static final int addBtn_in= 2131230830;
    public static final int decreaseIBtn_in= 2131230926;
    public static final int seekBar_in= 2131231171;
    /**
     * seekBar_in, seekbar_high_value_in and seekbar_low_value_in, the last declared much further
     * down, hold consecutive values from 2131231171 to 2131231173. The capital B in seekBar_in
     * places it before the two lower-case seekbar names.
     */
    public static final int seekbar_high_value_in= 2131231172;
    public static final int layout_seekbar_in= 2131231024;


    public static final int content_edit_title= 2131230919;
    public static final int content_edit_result= 2131230917;
    public static final int content_edit_result2= 2131230918;



    public static final int listMode= 2131231048;

    public static final int actMain_msg= 2131230805;

    // actMain
    public static final int actMain_ll_device_ctrl= 2131230804;
    /**
     * The actMain_ values count down as they are declared: actMain_msg is 2131230805,
     * actMain_ll_device_ctrl is 2131230804 and actMain_frame is 2131230803, matching the text
     * order frame, ll, msg.
     */
    public static final int actMain_frame= 2131230803;


    /**
     * The four actDiscovery_ constants take the consecutive values 2131230798 to 2131230801 in the
     * order they are declared, which here is also the text order of their names.
     */
    public static final int actDiscovery_lv= 2131230798;
    public static final int actDiscovery_menu_scan= 2131230799;
    public static final int actDiscovery_menu_showBonded= 2131230800;
    public static final int actDiscovery_menu_showMore= 2131230801;

    /**
     * These three values fall as declared (…931, …930, …929), which is the text order bond, mac,
     * name read backwards.
     */
    public static final int device_item_ble_name= 2131230931;
    public static final int device_item_ble_mac= 2131230930;
    public static final int device_item_ble_bond= 2131230929;

    public static final int service_uuid_info= 2131231177;

    /**
     * This is the lowest of ten lineout constants that hold the unbroken run 2131231038 to
     * 2131231047 but are declared in several separate places. Searching by name prefix finds all
     * of them.
     */
    public static final int lineoutBanResult= 2131231038;


    public static final int clearCacheButton= 2131230909;

    public static final int channelInfoRow= 2131230870;
    public static final int freqXInfoRow= 2131230962;
    public static final int top10InfoRow= 2131231241;
    public static final int brgXInfoRow= 2131230856;
    public static final int longXInfoRow= 2131231063;
    public static final int longYInfoRow= 2131231065;
    public static final int longZInfoRow= 2131231067;

    public static final int item_code= 2131230995;
    public static final int item_file= 2131230996;
    public static final int item_lastSample= 2131230999;
    public static final int item_sampleValue= 2131231000;

    public static final int layout_valuelist= 2131231027;
    public static final int layoutValid= 2131231012;
    public static final int tip_tryValid= 2131231234;

    public static final int value_item_line= 2131231264;
    public static final int value_item_percent= 2131231266;

    public static final int lineoutT= 2131231045;

    public static final int content_edit_title_bar= 2131230920;//标题栏区域
    public static final int textview_content_edit_descript = 2131231230;

    public static final int edittitlebar = 2131230942;
    public static final int content_bottom_bar = 2131230915;//底部栏区域

    public static final int list_data = 2131231052;
    public static final int list_item = 2131231053;

    /**
     * chart is followed in value by chart_fch, chart_pkpkch and chart_tch (2131230897 to
     * 2131230899), which are declared near the end of the class.
     */
    public static final int chart=2131230896;

    public static final int textView_runtime= 2131231226;
    public static final int layout_progress=2131231023;
    public static final int imageView_progress = 2131230986;
    public static final int imageView_circle = 2131230985;
    public static final int bindTextView = 2131230849;
    public static final int angleTextView = 2131230838 ;
    public static final int angleRTextView = 2131230837 ;
    public static final int brgModel_TextView = 2131230854 ;
    public static final int brgParaBtn = 2131230855 ;
    public static final int calculateTextView = 2131230861 ;
    public static final int factorySetBtn = 2131230948 ;
    public static final int realAngleTextView1 = 2131231128 ;
    public static final int realAngleTextView2 = 2131231129 ;
    public static final int realtimeTextView = 2131231133 ;
    public static final int realWeightTextView1 = 2131231130 ;
    public static final int realWeightTextView2 = 2131231131 ;
    public static final int sBalanceBtn = 2131231151 ;
    public static final int imageview = 2131230988 ;
    /**
     * Compare textView above: the two names differ only in the case of the V. In value,
     * textView_runtime (2131231226) falls between them, because capital V sorts before lower-case
     * v.
     */
    public static final int textview = 2131231229 ;

    public static final int addImageView = 2131230831 ;
    public static final int checkImageView = 2131230901 ;
    public static final int checkImageView1 = 2131230902 ;
    public static final int nextImageView = 2131231091 ;

    public static final int progessText= 2131231115;
    public static final int backImageView= 2131230843;


    public static final int import1= 2131230989;
    public static final int export1= 2131230947;

    public static final int choose_imageView= 2131230907;

    public static final int devider1= 2131230932;
    public static final int devider11= 2131230933;
    public static final int devider12= 2131230935;
    public static final int imageView_bt= 2131230984;



    public static final int hartLayout= 2131230967;
    /**
     * customPanel, dBalanceBtn, decompositionTextView, decor_content_parent, decreaseIBtn_in,
     * default_activity_button and deleteBtn hold 2131230922 to 2131230928 in that text order,
     * although they are declared in five different places.
     */
    public static final int decompositionTextView = 2131230924;
    /**
     * progressbar and progressBar, near the end of the class, differ only in the case of one
     * letter and hold different values (2131231120 and 2131231116).
     */
    public static final int progressbar = 2131231120;
    public static final int relatePtCalTextView = 2131231134;
    public static final int fullCalTextView = 2131230964;
    public static final int frCalTextView = 2131230961;
    public static final int zeroCalTextView = 2131231276;
    public static final int baseLineTextView = 2131230844;
    public static final int seekbar_low_value_in = 2131231173;
    public static final int okBtn = 2131231101;
    public static final int prevYearBtn = 2131231114;
    public static final int nextYearBtn = 2131231093;
    public static final int prevMonthBtn = 2131231113;
    public static final int nextMonthBtn = 2131231092;
    public static final int myDatePicker = 2131231084;
    public static final int myTimePicker = 2131231085;
    public static final int layout_3 = 2131231015;
    public static final int action_bar_root = 2131230810;

    public static final int trendTextView= 2131231244;

    /**
     * The six line_chart_ constants run from 2131231032 to 2131231037 in declaration order, and
     * each plain name is followed at once by its F variant.
     */
    public static final int line_chart_1= 2131231032;

    public static final int line_chart_1F= 2131231033;

    public static final int line_chart_2= 2131231034;

    public static final int line_chart_2F= 2131231035;

    public static final int line_chart_3= 2131231036;

    public static final int line_chart_3F= 2131231037;


    public static final int item_icon= 2131230997;
    public static final int item_text= 2131231002;
    public static final int item_text_copy= 2131231004;
    public static final int item_text_add= 2131231003;
    public static final int item_text_edit= 2131231005;

    public static final int pieLChart= 2131231106;
    public static final int pieRChart= 2131231107;

    /**
     * The group's value sits just after its two buttons: radiobutton1 is 2131231125, radiobutton2
     * is 2131231126 and radiogroup1 is 2131231127, because "radiob" sorts before "radiog".
     */
    public static final int radiogroup1= 2131231127;
    public static final int radiobutton1= 2131231125;
    public static final int radiobutton2= 2131231126;

    public static final int historyTextView= 2131230976;
    public static final int qualityTextView= 2131231122;

    public static final int toggleButton= 2131231238;
    public static final int toggleButton1= 2131231239;

    public static final int nextBtn= 2131231090;
    public static final int prevBtn= 2131231112;

    public static final int imageView_toNext= 2131230987;

    public static final int custom= 2131230921;
    public static final int text2= 2131231215;
    public static final int contentPanel= 2131230914;
    public static final int tabWidget1= 2131231199;
    public static final int realtabcontent= 2131231132;
    public static final int mylayout= 2131231086;
    public static final int list_menu_item= 2131231055;
    public static final int parentPanel= 2131231104;
    public static final int textSpacerNoButtons= 2131231216;
    public static final int notification_background= 2131231096;
    public static final int sampleBtn= 2131231153;
    public static final int calibra3= 2131230864;

    public static final int textView2= 2131231219;
    public static final int value_text= 2131231268;
    public static final int line1= 2131231030;
    public static final int line3= 2131231031;
    public static final int list_channel= 2131231050;

    public static final int devider2= 2131230936;

    public static final int action_more= 2131230823;

    public static final int info= 2131230990;
    public static final int deleteBtn= 2131230928;
    
    public static final int headerText= 2131230971;

    public static final int message= 2131231080;
    public static final int messageView= 2131231081;


    public static final int checked= 2131230906;
    public static final int unchecked= 2131231249;

    /**
     * editText, edit_query and edittitlebar hold the consecutive values 2131230940 to 2131230942
     * but are declared in three places. The capital T in editText sorts before the underscore, and
     * the underscore sorts before the lower-case t of edittitlebar.
     */
    public static final int editText= 2131230940;
    public static final int list_view= 2131231059;

    public static final int headerName= 2131230970;
    public static final int headerKeepTime= 2131230969;
    public static final int headerTime= 2131230972;

    public static final int headerValue= 2131230973;
    public static final int list_point= 2131231058;

    public static final int progressLayout= 2131231117;

    public static final int buttonPanel= 2131230859;
    public static final int factory_layout= 2131230949;

    /**
     * From here on the fields are written final static instead of static final. Java treats the
     * two modifier orders as the same, so these are the same kind of compile-time constant as the
     * fields above.
     */
    public final static int nullTextView= 2131231099;

    public final static int action_more_menu= 2131230824;

    public final static int action_rescan= 2131230825;

    public final static int accessibility_action_clickable_span= 2131230763;
    /**
     * The numeric suffixes follow text order, not number order: _1 is 2131230765, _10 is
     * 2131230766 and _19 is 2131230775, so _2 only comes at 2131230776. Code that derives one of
     * these by adding an index to _0 would not get the matching field.
     */
    public final static int accessibility_custom_action_0= 2131230764;
    public final static int accessibility_custom_action_1= 2131230765;
    public final static int accessibility_custom_action_10= 2131230766;
    public final static int accessibility_custom_action_11= 2131230767;
    public final static int accessibility_custom_action_12= 2131230768;
    public final static int accessibility_custom_action_13= 2131230769;
    public final static int accessibility_custom_action_14= 2131230770;
    public final static int accessibility_custom_action_15= 2131230771;
    public final static int accessibility_custom_action_16= 2131230772;
    public final static int accessibility_custom_action_17= 2131230773;
    public final static int accessibility_custom_action_18= 2131230774;
    public final static int accessibility_custom_action_19= 2131230775;
    public final static int accessibility_custom_action_2= 2131230776;
    public final static int accessibility_custom_action_20= 2131230777;
    public final static int accessibility_custom_action_21= 2131230778;
    public final static int accessibility_custom_action_22= 2131230779;
    public final static int accessibility_custom_action_23= 2131230780;
    public final static int accessibility_custom_action_24= 2131230781;
    public final static int accessibility_custom_action_25= 2131230782;
    public final static int accessibility_custom_action_26= 2131230783;
    public final static int accessibility_custom_action_27= 2131230784;
    public final static int accessibility_custom_action_28= 2131230785;
    public final static int accessibility_custom_action_29= 2131230786;
    public final static int accessibility_custom_action_3= 2131230787;
    public final static int accessibility_custom_action_30= 2131230788;
    public final static int accessibility_custom_action_31= 2131230789;
    public final static int accessibility_custom_action_4= 2131230790;
    public final static int accessibility_custom_action_5= 2131230791;
    public final static int accessibility_custom_action_6= 2131230792;
    public final static int accessibility_custom_action_7= 2131230793;
    public final static int accessibility_custom_action_8= 2131230794;
    public final static int accessibility_custom_action_9= 2131230795;

    /**
     * The run 2131230806 to 2131230828 is shared with fields declared elsewhere: 2131230810 is
     * action_bar_root and 2131230823 to 2131230825 are action_more, action_more_menu and
     * action_rescan. That is why this block skips those numbers.
     */
    public final static int action0= 2131230806;
    public final static int action_bar= 2131230807;
    public final static int action_bar_activity_content= 2131230808;
    public final static int action_bar_container= 2131230809;
    public final static int action_bar_spinner= 2131230811;
    public final static int action_bar_subtitle= 2131230812;
    public final static int action_bar_title= 2131230813;
    public final static int action_container= 2131230814;
    public final static int action_context_bar= 2131230815;
    public final static int action_divider= 2131230816;
    public final static int action_image= 2131230817;
    public final static int action_menu_divider= 2131230818;
    public final static int action_menu_presenter= 2131230819;
    public final static int action_mode_bar= 2131230820;
    public final static int action_mode_bar_stub= 2131230821;
    public final static int action_mode_close_button= 2131230822;
    public final static int action_text= 2131230826;
    public final static int actions= 2131230827;
    public final static int activity_chooser_view_content= 2131230828;

    public final static int alertTitle= 2131230834;
    public final static int async= 2131230839;
    public final static int blocking= 2131230850;

    public final static int cancel_action= 2131230866;
    public final static int checkbox= 2131230905;

    public final static int content= 2131230913;
    public final static int customPanel= 2131230922;
    /**
     * dBalanceBtn has a counterpart sBalanceBtn declared earlier; the two hold unrelated values
     * (2131230923 and 2131231151) because each sits among the names that sort next to it.
     */
    public final static int dBalanceBtn= 2131230923;
    public final static int decor_content_parent= 2131230925;
    public final static int default_activity_button= 2131230927;
    public final static int dialog_button= 2131230937;

    public final static int end= 2131230943;
    public final static int end_padder= 2131230944;
    public final static int expand_activities_button= 2131230945;
    public final static int expanded_menu= 2131230946;

    public final static int forever= 2131230960;
    public final static int group_divider= 2131230965;

    public final static int home= 2131230977;
    public final static int icon= 2131230979;
    public final static int icon_group= 2131230980;
    public final static int italic= 2131230994;

    public final static int left= 2131231029;

    public final static int list_menu_group= 2131231054;

    public final static int list_menu_radio= 2131231057;

    public final static int media_actions= 2131231072;

    public final static int multiply= 2131231083;
    public final static int none= 2131231094;
    public final static int normal= 2131231095;

    public final static int notification_main_column= 2131231097;
    public final static int notification_main_column_container= 2131231098;

    public final static int off= 2131231100;
    public final static int on= 2131231102;

    public final static int percentage_TextView= 2131231105;

    public final static int progress_circular= 2131231118;
    public final static int progress_horizontal= 2131231119;

    public final static int radio= 2131231124;
    public final static int right= 2131231135;
    public final static int right_icon= 2131231136;
    public final static int right_side= 2131231137;


    public final static int scrollIndicatorDown= 2131231158;

    public final static int scrollIndicatorUp= 2131231159;
    public final static int scrollView= 2131231160;

    public final static int search_badge= 2131231161;

    public final static int search_bar= 2131231162;
    public final static int search_button= 2131231163;
    public final static int search_close_btn= 2131231164;

    public final static int search_edit_frame= 2131231165;
    public final static int search_go_btn= 2131231166;
    public final static int search_mag_icon= 2131231167;

    public final static int search_plate= 2131231168;
    public final static int search_src_text= 2131231169;
    public final static int search_voice_btn= 2131231170;

    public final static int select_dialog_listview= 2131231174;

    public final static int shortcut= 2131231179;
    public final static int spacer= 2131231183;

    public final static int split_action_bar= 2131231184;
    public final static int src_atop= 2131231185;
    public final static int src_in= 2131231186;
    public final static int src_over= 2131231187;
    public final static int start= 2131231188;
    public final static int status_bar_latest_event_content= 2131231193;
    public final static int status_text= 2131231194;
    public final static int submenuarrow= 2131231196;

    public final static int submit_area= 2131231197;
    public final static int tabMode= 2131231198;
    public final static int tag_accessibility_actions= 2131231202;

    public final static int tag_accessibility_clickable_spans= 2131231203;
    public final static int tag_accessibility_heading= 2131231204;

    public final static int tag_accessibility_pane_title= 2131231205;
    public final static int tag_screen_reader_focusable= 2131231206;
    public final static int tag_transition_group= 2131231207;

    public final static int tag_unhandled_key_event_manager= 2131231208;
    public final static int tag_unhandled_key_listeners= 2131231209;
    public final static int textSpacerNoTitle= 2131231217;
    public final static int textView3= 2131231220;
    public final static int textView4= 2131231221;

    /**
     * time, time_TextView, tip_tryValid and title hold the consecutive values 2131231232 to
     * 2131231235, although time_TextView is declared near the top and tip_tryValid in the middle.
     */
    public final static int time= 2131231232;
    public final static int title= 2131231235;

    public final static int titleDividerNoCustom= 2131231236;


    public final static int top= 2131231240;
    public final static int topPanel= 2131231243;
    public final static int txt_delete= 2131231246;
    public final static int txt_empty= 2131231247;
    public final static int txt_undo= 2131231248;
    public final static int uniform= 2131231250;

    public final static int up= 2131231251;

    public final static int view1= 2131231270;

    public final static int wrap_content= 2131231275;

    public final static int content_edit_header= 2131230916;

    /**
     * The lineout constants declared here fill the places between lineoutBanResult (2131231038)
     * and lineoutT (2131231045) declared earlier. With lineoutResult, lineoutPC and lineoutT2
     * below, no value from 2131231038 to 2131231047 is left unused.
     */
    public final static int lineoutSigBan= 2131231044;
    public final static int lineoutCA= 2131231040;
    public final static int lineoutButton= 2131231039;
    public final static int lineoutT1= 2131231046;
    public final static int lineoutDec= 2131231041;
    public final static int afterWeiSample= 2131230832;
    public final static int afterWeiSampleR= 2131230833;
    public final static int bottomBar= 2131230853;
    public final static int textView_measureUnit= 2131231225;
    public final static int lineoutResult= 2131231043;
    public final static int menu_export= 2131231075;
    public final static int menu_trend= 2131231079;
    public final static int menu_save= 2131231078;
    public final static int menu_delete= 2131231074;
    public final static int menu_help= 2131231076;

    public final static int menu_continous_sample= 2131231073;
    public final static int lineoutPC= 2131231042;
    public final static int batchExport= 2131230845;
    public final static int layout_1= 2131231013;
    public final static int layout_feqXlist= 2131231021;
    public final static int validWeiSample= 2131231253;
    public final static int beforeWeiSample= 2131230847;
    public final static int layout_valueBlist= 2131231026;
    public final static int lineoutT2= 2131231047;


    /**
     * The fch, pkpkch, tch order of the values comes from the text order of the suffixes, not from
     * the order in which these three lines are written.
     */
    public final static int chart_tch= 2131230899;
    public final static int chart_fch= 2131230897;
    public final static int chart_pkpkch = 2131230898;
    public final static int layout_brgXlist= 2131231016;
    public final static int brgXName_TextView= 2131230857;

    /**
     * These four fill the gaps in the TextView constants near the top. Together with TextViewA
     * 2131230745, TextViewH 2131230747 to TextViewNo 2131230749, TextViewR 2131230751 and
     * TextViewType 2131230754, they form an unbroken run from 2131230745 to 2131230754.
     */
    public final static int TextViewBase= 2131230746;
    public final static int TextViewPK= 2131230750;
    public final static int TextViewRMS= 2131230752;
    public final static int TextViewSensor= 2131230753;
    public final static int add= 2131230829;
    public final static int back= 2131230842;
    public final static int batchUpload= 2131230846;
    public final static int bottom= 2131230852;
    public final static int calibra= 2131230862;
    public final static int calibra2= 2131230863;
    public final static int calibra4= 2131230865;
    public final static int chronometer= 2131230908;
    public final static int devider112= 2131230934;
    public final static int fftLen_TextView= 2131230951;
    public final static int fftLen_name= 2131230952;
    public final static int footer_content= 2131230959;
    public final static int header= 2131230968;
    public final static int image= 2131230982;
    public final static int input_rpm_layout= 2131230993;
    public final static int layout2= 2131231010;
    public final static int layout_content_date_descrit1= 2131231018;
    public final static int layout_content_edit_descrit= 2131231019;
    public final static int layout_content_edit_descrit2= 2131231020;
    public final static int list_baseInfo= 2131231049;
    public final static int list_content= 2131231051;
    public final static int list_menu_multiline= 2131231056;
    public final static int longSample= 2131231062;
    public final static int menu_sample= 2131231077;
    public final static int name= 2131231087;
    public final static int polling= 2131231108;
    /**
     * See progressbar earlier: this field has a capital B and a different value, and
     * progress_circular and progress_horizontal are separate constants again (2131231118 and
     * 2131231119).
     */
    public final static int progressBar= 2131231116;
    public final static int qualityRTextView= 2131231121;
    public final static int s_balance_layout= 2131231152;
    public final static int saveTextView= 2131231156;
    public final static int screen= 2131231157;
    public final static int state_TextView= 2131231192;
    public final static int templayout= 2131231213;
    public final static int text= 2131231214;
    public final static int textView5= 2131231222;
    public final static int textView_value= 2131231227;
    public final static int text_okBtn= 2131231228;
    public final static int textview_content_edit_descript2= 2131231231;
    public final static int title_template= 2131231237;
    public final static int tvContent= 2131231245;
    /**
     * value_brg1x_val through value_freq_val take 2131231256 to 2131231263. That places them
     * between value_TextView (2131231255) and value_item_line (2131231264), so any new constant
     * given a number in this range would share it with an existing field.
     */
    public final static int value_brg1x_val= 2131231256;
    public final static int value_brg2x_val= 2131231257;
    public final static int value_brg3x_val= 2131231258;
    public final static int value_brgx_hz= 2131231259;
    public final static int value_brgx_name= 2131231260;
    public final static int value_freq_hz= 2131231261;
    public final static int value_freq_name= 2131231262;
    public final static int value_freq_val= 2131231263;
    /**
     * whole_layout is 2131231273, just after webView1 (2131231272) and before wrap_content
     * (2131231275), so these three names keep their text order in value as well.
     */
    public final static int whole_layout= 2131231273;

}
