/*
 * Shared display tables: string ids for the measurement menu, labels for measured quantities and
 * axes, and background and chart colours.
 */
package cn.ixbenix.instrument.vibration.common;

public class DisplayConstants {
    public static int[] MENU_LABELS = new int[]{StringResourceIds.pkpk, StringResourceIds.pk, StringResourceIds.rms, StringResourceIds.margin, StringResourceIds.kurtosis,
            StringResourceIds.x1, StringResourceIds.x2, StringResourceIds.x3, StringResourceIds.selectAll, StringResourceIds.selectNo, StringResourceIds.export_top_ten_file
    };
    public static String PKPK = "PKPK";
    public static String PEAK = "Peak";
    public static String RMS = "RMS";
    public static String BATTERY_REMAINING = "Battery Remaining";
    public static String TEMPERATURE = "Temperature";
    public static String[] AXIS_NAMES = {"x", "y", "z", "t"};
    /**
     * Twelve entries cycling blue, green and purple, so entry i uses the same drawable as entry i
     * % 3; entries 0, 3, 6 and 9 are all blue.
     */
    public static int[] GRADIENT_COLORS = {
            DrawableIds.blue_gradient_half,
            DrawableIds.green_gradient_half,
            DrawableIds.purple_gradient_half,
            DrawableIds.blue_gradient_half,
            DrawableIds.green_gradient_half,
            DrawableIds.purple_gradient_half,
            DrawableIds.blue_gradient_half,
            DrawableIds.green_gradient_half,
            DrawableIds.purple_gradient_half,
            DrawableIds.blue_gradient_half,
            DrawableIds.green_gradient_half,
            DrawableIds.purple_gradient_half,
    };
    /**
     * One row per chart colour, each holding red, green and blue values from 0 to 255.
     */
    public static int[][] CHART_COLORS = {
            {80, 192, 244},
            {35, 195, 37},
            {255, 117, 179}};
}
