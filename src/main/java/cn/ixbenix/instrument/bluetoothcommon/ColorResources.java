/*
 * Maps color names to fixed int constants, one static final field per name, with no methods or
 * other state. Each field is a compile-time constant, so javac copies its value into every class
 * that reads it. Editing a number here has no effect on already compiled callers until they are
 * rebuilt. Within each numbered series the values rise by one per step.
 */
package cn.ixbenix.instrument.bluetoothcommon;

/**
 * Declared final so it cannot be subclassed. No constructor is written, so Java supplies a public
 * no-argument one, but an instance carries no data because every field is static.
 */
public final class ColorResources {
    public static final int blue_8 = 2131034159;
    /**
     * green sits one below green_1 at 2131034196, and green_3 is 2131034198, two above that.
     */
    public static final int green = 2131034195;
    public static final int bg = 2131034147;
    public static final int pink_1 = 2131034241;
    public static final int pink_3 = 2131034243;
    public static final int holo_blue_bright = 2131034205;
    public static final int holo_blue_dark = 2131034206;
    public static final int forget_font = 2131034184;
    public static final int black2 = 2131034149;
    public static final int yellow_2 = 2131034289;
    public static final int dark_gray = 2131034174;
    /**
     * black, black2 and black_ground take 2131034148, 2131034149 and 2131034150 in turn, and blue
     * follows at 2131034151.
     */
    public static final int black = 2131034148;
    public static final int dark_blue = 2131034173;
    public static final int blue_mix = 2131034162;
    public static final int yellow_4 = 2131034291;
    public static final int sliding_menu_background = 2131034268;
    public static final int gray2 = 2131034187;
    public static final int text_white_selector = 2131034281;
    public static final int red_2 = 2131034256;
    public static final int blue_5 = 2131034156;
    public static final int green_3 = 2131034198;
    public static final int new_blue = 2131034231;
    public static final int backgroundColorPress = 2131034142;
    /**
     * gray, gray1, gray2, gray_1 to gray_4, gray_font, gray_note and gray_time fill 2131034185
     * through 2131034194 with no gap, so gray1 and gray2 take lower values than gray_1.
     */
    public static final int gray = 2131034185;
    public static final int blue_2 = 2131034153;
    public static final int blue_6 = 2131034157;
    public static final int gray_1 = 2131034188;
    public static final int grey_light = 2131034202;
    public static final int purple = 2131034253;
    public static final int weibo_font_color = 2131034285;
    public static final int blue_4 = 2131034155;
    /**
     * Each red_n equals red plus n here; for example, red_4 is 2131034254 plus 4, which is
     * 2131034258.
     */
    public static final int red = 2131034254;
    public static final int grey = 2131034201;
    public static final int main_color = 2131034216;
    public static final int gray_time = 2131034194;
    public static final int pink_2 = 2131034242;
    public static final int gray_note = 2131034193;
    public static final int orange = 2131034238;
    /**
     * blue_1 through blue_8 run from 2131034152 to 2131034159, starting one above blue. No field
     * holds 2131034160, so blue_light at 2131034161 does not extend that run.
     */
    public static final int blue_1 = 2131034152;
    public static final int blue = 2131034151;
    public static final int gray_3 = 2131034190;
    public static final int yellow = 2131034287;
    public static final int gray_font = 2131034192;
    public static final int main_black = 2131034215;
    public static final int green_1 = 2131034196;
    public static final int sliding_menu_item_down = 2131034270;
    public static final int text_tab = 2131034280;
    public static final int red_5 = 2131034259;
    public static final int backgroundColor = 2131034141;
    public static final int transparent = 2131034284;
    public static final int red_6 = 2131034260;
    public static final int text_control_selector = 2131034278;
    public static final int coin = 2131034172;
    public static final int light_black = 2131034210;
    public static final int holo_blue_light = 2131034207;
    public static final int blue_7 = 2131034158;
    public static final int new_red = 2131034233;
    public static final int menu_font = 2131034230;
    public static final int red_3 = 2131034257;
    public static final int male_font_color = 2131034217;
    public static final int sliding_menu_body_background = 2131034269;
    public static final int red_4 = 2131034258;
    public static final int none = 2131034234;
    public static final int gray_4 = 2131034191;
    public static final int red_1 = 2131034255;
    /**
     * pink_1 to pink_3 follow pink's 2131034240 by one, two and three.
     */
    public static final int pink = 2131034240;
    public static final int profile_font = 2131034252;
    public static final int invite_row_black = 2131034209;
    public static final int send_code_font_color = 2131034267;
    public static final int login_font = 2131034214;
    public static final int blue_3 = 2131034154;
    public static final int blue_light = 2131034161;
    public static final int orange_n = 2131034239;
    public static final int gray1 = 2131034186;
    public static final int white = 2131034286;
    public static final int sliding_menu_item_release = 2131034271;
    public static final int brown = 2131034169;
    public static final int yellow_3 = 2131034290;
    public static final int invite_ground = 2131034208;
    public static final int login_button_font = 2131034213;
    public static final int black_ground = 2131034150;
    public static final int light_green = 2131034212;
    /**
     * yellow and yellow_1 to yellow_4 span 2131034287 to 2131034291. yellow_4 is the largest value
     * in the class, and backgroundColor, at 2131034141, is the smallest.
     */
    public static final int yellow_1 = 2131034288;
    public static final int light_blue = 2131034211;
    public static final int green_2 = 2131034197;
    public static final int gray_2 = 2131034189;
}
