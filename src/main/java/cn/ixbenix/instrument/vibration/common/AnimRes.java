/*
 * Holds one int constant per named animation, and the values rise by one in declaration order from
 * abc_fade_in to zoom_out, with no gaps. Five of them (blink, left_in, left_out, right_in and
 * right_out) get their values in the static initializer instead of inline. That makes them unlike
 * the rest: they are not compile-time constants, so reads of them go to this class at run time
 * instead of being copied into callers, and they cannot serve as switch case labels.
 */
package cn.ixbenix.instrument.vibration.common;

/**
 * Declared final, so it cannot be subclassed; callers use only its static fields.
 */
public final class AnimRes {
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    /**
     * Blank final: Java requires it, like the other four blank fields, to be assigned exactly once
     * in the static block.
     */
    public static final int blink;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771981;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771982;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771983;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771984;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771985;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771986;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771987;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771988;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771989;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771990;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771991;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771992;
    public static final int edit_header_right_in = 2130771993;
    public static final int edit_header_right_out = 2130771994;
    public static final int fade_in = 2130771995;
    public static final int fade_out = 2130771996;
    public static final int flow_to_right = 2130771997;
    public static final int left_fade_in = 2130771998;
    public static final int left_fade_out = 2130771999;
    public static final int left_in;
    public static final int left_out;
    public static final int push_bottom_in = 2130772002;
    public static final int push_bottom_in2 = 2130772003;
    public static final int push_bottom_in_long = 2130772004;
    public static final int push_bottom_out = 2130772005;
    public static final int push_bottom_out_long = 2130772006;
    public static final int right_fade_int = 2130772007;
    public static final int right_fade_out = 2130772008;
    public static final int right_in;
    public static final int right_out;
    public static final int zoom_in = 2130772011;
    public static final int zoom_out = 2130772012;

    static {
        // Each value here continues the inline sequence; for example, blink sits between
        // abc_tooltip_exit and the first btn_checkbox entry.
        blink = 2130771980;
        left_in = 2130772000;
        left_out = 2130772001;
        right_in = 2130772009;
        right_out = 2130772010;
    }
}
