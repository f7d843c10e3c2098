/*
 * Holds integer menu resource ids as one shared base plus offsets 0 through 10, each offset used
 * exactly once, so no two constants are equal.
 */
package cn.ixbenix.instrument.vibration.common;

public final class MenuIds {
	public static final int bluetooth_menu = 2131492864 + 3;

	public static final int about_menu = 2131492864;
	public static final int mainmenu = 2131492864 + 7;
	public static final int pointparam_menu = 2131492864 + 8;
	public static final int act_main_menu = 2131492864 + 1;
	public static final int act_main_menu_310 = 2131492864 + 2;

	public static final int discover_menu = 2131492864 + 4;
	public static final int discover_menu_ble = 2131492864 + 5;

	public static final int history_menu = 2131492864 + 6;
	public static final int realtime_menu = 2131492864 + 9;
	public static final int trend_menu = 2131492864 + 10;


}
