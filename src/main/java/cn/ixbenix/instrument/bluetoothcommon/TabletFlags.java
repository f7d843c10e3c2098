/*
 * Holds the boolean resource id that BluetoothApp.onCreate reads for its tablet flag.
 */
package cn.ixbenix.instrument.bluetoothcommon;

public final class TabletFlags {
  public static final int isTab = 2130968579;
}
