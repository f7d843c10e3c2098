/*
 * Holds int identifiers for view and menu item names as static final compile-time constants, which
 * javac inlines into any code that reads them.
 */
package cn.ixbenix.instrument.bluetoothcommon;

public final class IdResources {
    public static final int actDiscovery_lv = 2131230798;
    public static final int actDiscovery_menu_scan = 2131230799;
    public static final int actDiscovery_menu_showMore = 2131230801;
    /**
     * showBonded is declared after showMore yet has the lower value, 2131230800 against
     * 2131230801, so declaration order here does not follow value order.
     */
    public static final int actDiscovery_menu_showBonded = 2131230800;
    public static final int action_more = 2131230823;
    public static final int action_more_menu = 2131230824;
    /**
     * The three device_item_ble_* fields take consecutive values, 2131230929 to 2131230931.
     */
    public static final int device_item_ble_bond = 2131230929;
    public static final int device_item_ble_mac = 2131230930;
    public static final int device_item_ble_name = 2131230931;
    public static final int addImageView = 2131230831;
    public static final int edittitlebar = 2131230942;
    public static final int textViewTitle = 2131231224;
    public static final int imageView2 = 2131230983;
    public static final int backImageView = 2131230843;
    public static final int messageView = 2131231081;
    public static final int footer_content = 2131230959;
    public static final int list_menu_group = 2131231054;
    public static final int progressbar = 2131231120;
    public static final int saveTextView = 2131231156;
}
