/*
 * Runs a Bluetooth LE scan for the listener given at construction and reports each found device to
 * it. startScan builds one service-UUID filter per value of a and starts a balanced scan through
 * the adapter's LE scanner, or falls back to the legacy startLeScan with the listener's own
 * callback when there is no scanner. Results go to acceptDevice, and updateSelection follows
 * whenever a device is accepted. stopScan picks its path from leScanner, which startScan sets, so
 * it must follow startScan to stop the same scan.
 */
package cn.ixbenix.instrument.vibration.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;
import android.util.Log;

import f.a.a.a.a.a.a;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BleScanner {
	private static String TAG = "BLEScanner21";
	BluetoothAdapter bluetoothAdapter;
	LeScanListener listener;
	BluetoothLeScanner leScanner = null;
	/**
	 * Shared by startScan and stopScan, because the platform stops a scan by matching this same
	 * callback object.
	 */
	private ScanCallback scanCallback;
	Logger logger = LoggerFactory.getLogger(BleScanner.class);
	public BleScanner(final LeScanListener sacnListener, final BluetoothAdapter bluetoothAdapter) {
		this.listener = sacnListener;
		this.bluetoothAdapter = bluetoothAdapter;
		scanCallback = new ScanCallback() {
			@Override
			public void onBatchScanResults(List<ScanResult> results) {
				// Batch results call updateSelection at most once, after every result has been
				// offered, and only if some device was accepted.
				boolean refresh = false;
				Iterator<ScanResult> it = results.iterator();
				while (it.hasNext()) {
					ScanResult result = it.next();
					Log.i("GATT",result.toString());
					final BluetoothDevice device = result.getDevice();
					final int rssi = result.getRssi();
					if (sacnListener.acceptDevice(device, rssi)) {
						refresh = true;
					}
				}
				if (refresh) {
				    sacnListener.updateSelection();
				}
			}

			@Override
			public void onScanFailed(int errorCode) {
				Log.e("Scan Failed", "Error Code: " + errorCode);
			}

			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				final BluetoothDevice device = result.getDevice();
				final int rssi = result.getRssi();
				final boolean refresh = sacnListener.acceptDevice(device, rssi);
				if(refresh)
				    sacnListener.updateSelection();
			}
		};
	}

	public void startScan() {
		ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
		// A device matching any one filter is reported, so each added service UUID widens the
		// scan.
		for (a item : a.values()) {
			Log.i(TAG, "Build.VERSION.SDK_INT > 21 filter: ." + item.getOutServiceUUID());
			filters.add(
					new ScanFilter.Builder().setServiceUuid(new ParcelUuid(item.getOutServiceUUID())).build()
			);
		}

	    // Fetched on each start; getBluetoothLeScanner returns null while Bluetooth is off, which
	    // sends the scan down the legacy path.
	    leScanner = bluetoothAdapter.getBluetoothLeScanner();
		ScanSettings settings = new ScanSettings.Builder()
				.setScanMode(ScanSettings.SCAN_MODE_BALANCED)
				.build();
		// Fall back to the legacy LE scan API when no LE scanner is available
		if (leScanner == null) {
			Log.i(TAG, "Build.VERSION.SDK_INT > 21 && mLEScanner==null, use mBT.startLeScan .");
			logger.info("Build.VERSION.SDK_INT > 21 && mLEScanner==null, use mBT.startLeScan .");
			bluetoothAdapter.startLeScan(listener.getLeScanCallback());
		} else {
			leScanner.startScan(filters, settings, scanCallback);
		}
	}

	public void stopScan() {
		if (leScanner == null) {
			Log.i(TAG, "Build.VERSION.SDK_INT > 21 || mLEScanner==null, use mBT.stopLeScan .");
			logger.info("Build.VERSION.SDK_INT > 21 || mLEScanner==null, use mBT.stopLeScan .");
			bluetoothAdapter.stopLeScan(listener.getLeScanCallback());
		} else {
			leScanner.stopScan(scanCallback);
		}
	}
}
