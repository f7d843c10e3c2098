/*
 * Declares what a scan-result consumer supplies: the legacy LE callback, a per-device accept check
 * with RSSI, and a list refresh.
 */
package cn.ixbenix.instrument.vibration.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public interface LeScanListener {
    void updateSelection();
    BluetoothAdapter.LeScanCallback getLeScanCallback();
    boolean acceptDevice(final BluetoothDevice device, int rssi);
}
