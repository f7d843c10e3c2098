/*
 * Holds a single inlined int constant for the discover_menu name.
 */
package cn.ixbenix.instrument.bluetoothcommon;

public final class MenuResources {
    public static final int discover_menu = 2131492868;
}
