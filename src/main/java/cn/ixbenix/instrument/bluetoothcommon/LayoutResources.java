/*
 * Holds layout identifiers as inlined int constants; act_discovery and activity_main are two
 * apart, at 2131427357 and 2131427359.
 */
package cn.ixbenix.instrument.bluetoothcommon;

public final class LayoutResources {
    public static final int edit_titlebar = 2131427382;
    public static final int list_footer = 2131427398;
    public static final int list_view_item_devices = 2131427415;
    public static final int act_discovery = 2131427357;
    public static final int activity_main = 2131427359;
}
