/*
 * Passes one scan result to the discovery activity; its selection is refreshed only when the
 * device is accepted and the activity's finished flag is set.
 */
package cn.ixbenix.instrument.vibration.common;

import android.bluetooth.BluetoothDevice;

class ScanResultRunnable implements Runnable{
	final actDiscoveryBLE activity;
	final BluetoothDevice device;
	final int rssi;
	
	ScanResultRunnable(actDiscoveryBLE activity, BluetoothDevice device, int rssi) {
		this.activity = activity;
		this.device = device;
		this.rssi = rssi;
	}

	@Override
	public void run() {
		if(activity.acceptDevice(device, rssi))
		    if(activity.finished) {
		        activity.updateSelection();
		    }
	}
}
