/*
 * Scans for nearby Bluetooth devices, lists them and returns the chosen one to the caller as the
 * result extras MAC, NAME, BOND, RSSI, COD and DEVICE_TYPE. ScanTask calls startScan on the UI
 * thread, which registers the found and finished receivers and starts discovery, then polls
 * scanFinished in the background for about ten seconds. Each found device is filed by address into
 * nearbyDevices or otherDevices. Every change goes through applySavedSelection, which rebuilds the
 * list via refreshDeviceList and, unless a rescan was asked for, finishes at once when the last
 * connected MAC turns up among nearbyDevices.
 */
package cn.ixbenix.instrument.bluetoothcommon;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import cn.ixbenix.instrument.bluetooth.common.ui.BaseActivity;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;

public class actDiscovery extends BaseActivity {
	private static String logTag = "actDiscovery";

	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();

	TextView statusText;

	private ProgressBar progressBar;

	private ListView deviceListView = null;

	/**
	 * Keyed by device address, or "Null" when the broadcast has no device; each value holds RSSI,
	 * NAME, COD, BOND and DEVICE_TYPE strings. Devices accepted by isDeviceAllowed land here and
	 * are always listed; the rest go to otherDevices, which is listed only while showOtherDevices
	 * is set. Both tables are created on the first startScan and cleared on each later one.
	 */
	private Hashtable<String, Hashtable<String, String>> nearbyDevices = null;
	private Hashtable<String, Hashtable<String, String>> otherDevices = null;

	/**
	 * Row maps backing listAdapter, refilled in place on each refreshDeviceList.
	 */
	private ArrayList<HashMap<String, Object>> listData = null;
	private SimpleAdapter listAdapter = null;

	/**
	 * Set from the launch extra or the rescan dialog button; while true, a found saved device does
	 * not end the activity, and onPreExecute waits a second before scanning.
	 */
	boolean rescanRequested = false;
	boolean showOtherDevices = false;
	boolean showBondedDevices = false;

	/**
	 * Handles each ACTION_FOUND broadcast: filters by class of device, builds an info table, files
	 * it by address, then reruns applySavedSelection so the list and any automatic selection stay
	 * current.
	 */
	private BroadcastReceiver foundReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.i(logTag, ">>Scan for Bluetooth devices");
			BluetoothDevice btd = (BluetoothDevice) intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			boolean addDevice = true;
			Bundle otherExtras = intent.getExtras();
			String classOfDevice = String.valueOf(otherExtras
					.get(BluetoothDevice.EXTRA_CLASS));
			Log.i(logTag, ">>class of device is " + classOfDevice);
			// Broadcasts whose class-of-device string equals either fixed value built here are
			// dropped before anything is stored.
			String cod1= new String(new byte[] {'1','f','0','0'});
			String cod2= new String(new byte[] {'0'});
		     
			if (classOfDevice.compareTo(cod1)==0||classOfDevice.compareTo(cod2)==0) {
				Log.i(logTag, "===Ignore wrong class name:" + classOfDevice);
				return;
			}

			Log.i(logTag,
					">>name of device is "
							+ (btd.getName() == null ? "Null" : btd.getName()));
			if (btd != null && btd.getName() != null) {
				Log.i(logTag, ">>lower case name of device is "
						+ btd.getName().toLowerCase());
				Log.i(logTag, ">>name of device is "
						+ btd.getName().toLowerCase());
			}

			Log.i(logTag,
					">>name of device is "
							+ (btd.getName() == null ? "Null" : btd.getName()));

			Hashtable<String, String> info = new Hashtable<String, String>();
			// addDevice ends false only for a named device that isDeviceAllowed accepts; false
			// files it in nearbyDevices and true in otherDevices, so unnamed devices always end up
			// in otherDevices.
			if (btd != null && btd.getName() != null
					&& BluetoothApp.getInstance().isDeviceAllowed(btd.getName())) {
				addDevice = false;
			}

			// A missing RSSI extra falls back to Short.MIN_VALUE, stored as "-32768".
			info.put("RSSI", String.valueOf(intent.getShortExtra(
					BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)));
			if (btd != null&& btd.getName() != null) {
				info.put("NAME", btd.getName());
			} else {
				info.put("NAME", "Null");
			}
			info.put("COD", String.valueOf(otherExtras
					.get(BluetoothDevice.EXTRA_CLASS)));
			info.put("BOND",
					btd.getBondState() == BluetoothDevice.BOND_BONDED ? getString(StringResourceIds.actDiscovery_bond_bonded)
							: getString(StringResourceIds.actDiscovery_bond_nothing));
			// String.valueOf turns an absent extra into "null", which is stored as "-1" so that
			// formatDeviceType still gets a number.
			String deviceType =String.valueOf(otherExtras
					.get("android.bluetooth.device.extra.DEVICE_TYPE"));
			info.put("DEVICE_TYPE", deviceType.equals("null")?"-1":deviceType);
			if (!addDevice) {
				nearbyDevices.put(btd==null?"Null":btd.getAddress(), info);
			} else {
				otherDevices.put(btd==null?"Null":btd.getAddress(), info);
			}

			applySavedSelection();
		}
	};

	/**
	 * Written on the main thread by finishReceiver and read by ScanTask on its worker thread,
	 * hence volatile; startScan resets it.
	 */
	private volatile boolean scanFinished;

	/**
	 * Set by startScan to whether cancelDiscovery succeeded, and cleared once that one stale
	 * finish broadcast has been consumed.
	 */
	private boolean skipFinishBroadcast;

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.i(logTag, ">>Bluetooth scanning is finished");
			// A finished broadcast from a discovery cancelled by startScan belongs to the earlier scan.
			if (skipFinishBroadcast) {
				skipFinishBroadcast = false;
				return;
			}
			scanFinished = true;
			// Both receivers are unregistered here, so a later startScan must register them again;
			// onDestroy copes with their already being gone.
			unregisterReceiver(foundReceiver);
			unregisterReceiver(finishReceiver);

			// With nothing in nearbyDevices the user gets a dialog when nothing was found at all,
			// or otherwise a toast pointing to the other devices.
			if (nearbyDevices == null || nearbyDevices.size() <= 0) {
				progressBar.setVisibility(View.INVISIBLE);
				String message = getString(StringResourceIds.actDiscovery_msg_not_find_device);

				statusText.setText(message);

				if (otherDevices == null || otherDevices.size() <= 0) {
					message += "\n"+ getString(StringResourceIds.actDiscovery_show_bonded_device);
					AlertDialog.Builder dialog = new AlertDialog.Builder(actDiscovery.this).setTitle(StringResourceIds.tips).setMessage(message).setCancelable(true);
					dialog.setNegativeButton(StringResourceIds.cancel,new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).setNeutralButton(StringResourceIds.actMain_menu_rescan, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Setting rescanRequested keeps a rediscovered saved device from
							// closing the screen and makes onPreExecute pause a second before
							// scanning.
							rescanRequested = true;
							new ScanTask().execute("");
						} // end onClick()
					}).setPositiveButton(StringResourceIds.show_bond_device, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Bonded devices are then merged into the tables on this and every
							// later refresh.
							showBondedDevices = true;
							refreshDeviceList();
						}
					}).show();
				} else {
					Toast.makeText(
							actDiscovery.this,
							getString(StringResourceIds.actDiscovery_msg_show_other_device),
							Toast.LENGTH_LONG).show();
				}
			} else {
				String message = getString(StringResourceIds.actDiscovery_scan_finish)
						+ ","
						+ getString(StringResourceIds.actDiscovery_msg_select_device);
				// Only the animation is cancelled; the bar stays visible until
				// ScanTask.onPostExecute hides it.
				progressBar.animate().cancel();
				statusText.setText(message);
			}
		}
	};

	@Override
	protected void onCreate(Bundle theCustomBundleObj) {
		super.onCreate(theCustomBundleObj);

		setContentView(LayoutResources.act_discovery);
		// getExtras is read without a null check, so the launching intent must carry extras;
		// launchDiscovery always sets "rescan".
		this.rescanRequested = getIntent().getExtras().getBoolean("rescan",
				false);

		super.enableBackButton();

		deviceListView = (ListView) findViewById(IdResources.actDiscovery_lv);
		// The row's own text views give name, bond and MAC, and the MAC is then looked up in
		// nearbyDevices first and otherDevices second for the other extras. A MAC in neither table
		// returns RESULT_CANCELED with the partial intent. Discovery is cancelled before finishing
		// so the adapter stops scanning once the choice is made.
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				String name = ((TextView) v.findViewById(IdResources.device_item_ble_name)).getText().toString();
				String bond = ((TextView) v.findViewById(IdResources.device_item_ble_bond)).getText().toString();
				String mac = ((TextView) v.findViewById(IdResources.device_item_ble_mac)).getText().toString();
				Intent intent = new Intent();
				intent.putExtra("MAC", mac);
				intent.putExtra("NAME", name);
				intent.putExtra("BOND", bond);
				if (nearbyDevices.containsKey(mac)) {
					intent.putExtra("RSSI",nearbyDevices.get(mac).get("RSSI"));
					intent.putExtra("COD",nearbyDevices.get(mac).get("COD"));
					intent.putExtra("DEVICE_TYPE",formatDeviceType(nearbyDevices.get(mac).get("DEVICE_TYPE")));
					actDiscovery.this.setResult(RESULT_OK, intent);

				} else if (otherDevices.containsKey(mac)) {
					intent.putExtra("RSSI", otherDevices.get(mac).get("RSSI"));
					intent.putExtra("COD", otherDevices.get(mac).get("COD"));
					intent.putExtra("DEVICE_TYPE",formatDeviceType(otherDevices.get(mac).get("DEVICE_TYPE")));
					actDiscovery.this.setResult(RESULT_OK, intent);
				} else {
					Log.e(logTag, "Unable found  mac in the mhtFDS or other_mhtFDS.");
					actDiscovery.this.setResult(RESULT_CANCELED, intent);
				}
				if (bluetoothAdapter.isDiscovering()) {
					bluetoothAdapter.cancelDiscovery();
				
				}
				actDiscovery.this.finish();
			}
		});
		// Header and footer come from the same layout and are added as non-selectable, which
		// offsets item positions by the header; the click handler reads the row's views instead of
		// using the position.
		LayoutInflater inflater = LayoutInflater.from(this);
		View footer = inflater.inflate(LayoutResources.list_footer, null);
		deviceListView.addHeaderView(footer, null, false);

		inflater = LayoutInflater.from(this);
		footer = inflater.inflate(LayoutResources.list_footer, null);
		deviceListView.addFooterView(footer, null, false);

		statusText = (TextView) findViewById(IdResources.messageView);

		progressBar = (ProgressBar) findViewById(IdResources.progressbar);
		progressBar.setVisibility(View.INVISIBLE);

		
		new ScanTask().execute("");

	}

	/**
	 * Prepares and starts one discovery run: cancel any running one, empty the device tables,
	 * register both receivers, start discovery and refresh the list. It is called only from
	 * ScanTask.onPreExecute, so it runs on the UI thread.
	 */
	private void startScan() {
		this.scanFinished = false;
		this.skipFinishBroadcast = false;
		try {
			if (bluetoothAdapter.isDiscovering()) {
				// The return of cancelDiscovery decides whether the next finish broadcast is
				// treated as stale; an exception here leaves skipFinishBroadcast false and the
				// scan goes ahead.
				skipFinishBroadcast = bluetoothAdapter.cancelDiscovery();
			}
		} catch (Throwable t) {
		}

		if (nearbyDevices == null) {
			nearbyDevices = new Hashtable<String, Hashtable<String, String>>();
			otherDevices = new Hashtable<String, Hashtable<String, String>>();
		} else {
			nearbyDevices.clear();
			otherDevices.clear();
		}

		IntentFilter iFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(finishReceiver, iFilter);
		iFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(foundReceiver, iFilter);

		bluetoothAdapter.startDiscovery();

		// With the tables just cleared, only bonded devices merged by refreshDeviceList can match
		// the saved MAC at this point.
		applySavedSelection();
	}

	/**
	 * A string of digits with an optional sign is parsed, and the classic, LE and dual constants
	 * map to their labels; any other integer, including the "-1" stored for a missing type, falls
	 * back to the classic label. A non-numeric value such as "Null" is returned unchanged.
	 */
	private String formatDeviceType(String deviceType){
		if(Pattern.compile("^[-\\+]?[\\d]+$").matcher(deviceType).matches()){
			int nDevice = Integer.valueOf(deviceType);
			int resID = StringResourceIds.device_type_bredr;
			switch(nDevice){
			case BluetoothDevice.DEVICE_TYPE_CLASSIC:
				resID = StringResourceIds.device_type_bredr;
				break;
			case BluetoothDevice.DEVICE_TYPE_LE:
				resID = StringResourceIds.device_type_ble;
				break;
			case BluetoothDevice.DEVICE_TYPE_DUAL:
				resID = StringResourceIds.device_type_dumo;
				break;
			}
			return getString(resID);
		}
		
		return deviceType;
	}

	/**
	 * Rebuilds the list, then looks for the MAC saved by BluetoothApp among nearbyDevices, using
	 * an exact, case-sensitive key match. On a match, unless rescanRequested is set, discovery is
	 * cancelled and the activity finishes with that device as its result; during a rescan it only
	 * updates the status text.
	 */
	protected void applySavedSelection() {
		refreshDeviceList();

		String lastMhtSelection = BluetoothApp.getInstance().getLastConnectMac();

		if (lastMhtSelection != null && nearbyDevices.containsKey(lastMhtSelection)) {
			Intent intent = new Intent();
			Hashtable<String, String> info = nearbyDevices.get(lastMhtSelection);
			intent.putExtra("MAC", lastMhtSelection);
			intent.putExtra("RSSI", info.get("RSSI"));
			intent.putExtra("NAME", info.get("NAME"));
			intent.putExtra("COD", info.get("COD"));
			intent.putExtra("BOND", info.get("BOND"));
			intent.putExtra("DEVICE_TYPE",formatDeviceType(info.get("DEVICE_TYPE")));
			
			if (!rescanRequested) {
				if (bluetoothAdapter.isDiscovering()) {
					bluetoothAdapter.cancelDiscovery();
				}
				setResult(RESULT_OK, intent);
				this.finish();
			} else {
				statusText
						.setText(getString(StringResourceIds.actDiscovery_msg_scan_more_device));
			}
		} else {
			// Without a saved match, the status changes only once at least one nearby device
			// exists.
			if (nearbyDevices.size() > 0) {
				String message = getString(StringResourceIds.actDiscovery_msg_scaning_device)
						+ getString(StringResourceIds.actDiscovery_msg_select_device);
				statusText.setText(message);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuResources.discover_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The receivers may already be unregistered by finishReceiver, so each unregister sits in
		// its own try and its exception is ignored.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		try {
			unregisterReceiver(foundReceiver);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
		}

	}

	/**
	 * Scan starts a new ScanTask and leaves rescanRequested as it is; the show-more and
	 * show-bonded items flip their check mark and the matching flag, then rebuild the list.
	 * Unchecking show-bonded leaves entries already merged in the tables until the next startScan
	 * clears them.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		final int ItemId = item.getItemId();
		if (ItemId == IdResources.actDiscovery_menu_scan) {
			new ScanTask().execute("");
		} else if (ItemId == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (ItemId == IdResources.actDiscovery_menu_showMore) {
			boolean selected = item.isChecked();
			item.setChecked(!selected);
			showOtherDevices = !selected;
			refreshDeviceList();
		} else if (ItemId == IdResources.actDiscovery_menu_showBonded){
			boolean selected = item.isChecked();
			item.setChecked(!selected);
			showBondedDevices = !selected;
			refreshDeviceList();
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	/**
	 * Builds the adapter lazily, binding only NAME, MAC and BOND to the row views; RSSI, COD and
	 * DEVICE_TYPE are carried along in each row map. Rows follow Hashtable enumeration order, not
	 * the order of discovery.
	 */
	protected void refreshDeviceList() {
		if (listData == null) {
			listData = new ArrayList<HashMap<String, Object>>();
		}

		if (listAdapter == null) {
			listAdapter = new SimpleAdapter(this, listData,
					LayoutResources.list_view_item_devices,
					new String[] {"NAME", "MAC", "BOND" },
					new int[] { IdResources.device_item_ble_name,
							IdResources.device_item_ble_mac,
							IdResources.device_item_ble_bond });
			deviceListView.setAdapter(listAdapter);
		}
		listData.clear();
		// Bonded devices go into the same tables with placeholder RSSI and COD and type "-1"; put
		// replaces any scanned entry for the same MAC, losing its RSSI. Names starting with a
		// listed prefix, compared in lower case, count as nearby. Example: a bonded "VT-Sensor"
		// becomes "vt-sensor", matches "vt" and goes to nearbyDevices.
		if (showBondedDevices) {
			Vector<BluetoothDevice> tempDevices=new Vector<BluetoothDevice>();
			Set<BluetoothDevice> list = bluetoothAdapter.getBondedDevices();
			for (BluetoothDevice device : list) {  
				tempDevices.add(device);
			}
			for(BluetoothDevice device :tempDevices){
				String lowerName;
				Hashtable<String, String> info = new Hashtable<String, String>();
				info.put("RSSI", "Null");
				if (device.getName()==null) {
					info.put("NAME", "Null");
					lowerName = "null";
				}else {
					info.put("NAME", device.getName());
					lowerName = device.getName().toLowerCase();
				}
				info.put("COD", "Null");
				info.put("BOND", getString(StringResourceIds.actDiscovery_bond_bonded));
				info.put("DEVICE_TYPE", "-1");
				if(lowerName.startsWith("hartbox_")
						|| lowerName.startsWith("dualspp")
						|| lowerName.toLowerCase().startsWith("sth")
						|| lowerName.toLowerCase().startsWith("vt")) {
					nearbyDevices.put(device.getAddress(), info);
				}else{
					otherDevices.put(device.getAddress(), info);
				}
			}
		}
		Enumeration<String> macEnum = nearbyDevices.keys();
		while (macEnum.hasMoreElements()) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			String macStr = macEnum.nextElement();
			data.put("MAC", macStr);
			data.put("NAME", nearbyDevices.get(macStr).get("NAME"));
			data.put("RSSI", nearbyDevices.get(macStr).get("RSSI"));
			data.put("COD", nearbyDevices.get(macStr).get("COD"));
			data.put("BOND", nearbyDevices.get(macStr).get("BOND"));
			data.put("DEVICE_TYPE", formatDeviceType(nearbyDevices.get(macStr).get("DEVICE_TYPE")));
			listData.add(data);
		}
		// Other devices are appended after the nearby ones, and only while the show-more option is
		// on.
		if (showOtherDevices) {
			macEnum = otherDevices.keys();
			while (macEnum.hasMoreElements()) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				String macStr = macEnum.nextElement();
				data.put("MAC", macStr);
				data.put("NAME", otherDevices.get(macStr).get("NAME"));
				data.put("RSSI", otherDevices.get(macStr).get("RSSI"));
				data.put("COD", otherDevices.get(macStr).get("COD"));
				data.put("BOND", otherDevices.get(macStr).get("BOND"));
				data.put("DEVICE_TYPE", formatDeviceType(otherDevices.get(macStr).get("DEVICE_TYPE")));
				listData.add(data);
			}
		}

		// Needed because listData is changed in place rather than replaced.
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs one scan: onPreExecute starts it on the UI thread, doInBackground waits for it to end,
	 * and onPostExecute tidies up. Result 1 means the adapter was off; 2 means the wait ended.
	 */
	private class ScanTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... loginInfo) {
			if (!bluetoothAdapter.isEnabled()) {
				return 1;
			}
			// Polls every 150 ms against a 10000 ms budget, looping while the budget is positive:
			// up to 67 sleeps, about 10.05 s, before giving up. Finished or timed out, it returns
			// 2.
			int maxScanTimes = 10000;
			while (maxScanTimes > 0) {

				if (scanFinished) {
					return 2;
				}

				maxScanTimes -= 150;
				SystemClock.sleep(150);
			}

			return 2;
		}

		@Override
		public void onPostExecute(Integer result) {

			statusText.setText("");
			progressBar.setVisibility(View.INVISIBLE);

			// After a timeout, discovery may still be running, so it is stopped here.
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}

			if (2 == result.intValue()) {
			} else if (1 == result.intValue()) { // bluetooth not start
				Toast.makeText(
						actDiscovery.this,
						getString(StringResourceIds.actDiscovery_msg_bluetooth_not_start),
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onProgressUpdate(String... status) {

		}

		@Override
		public void onPreExecute() {
			// Runs on the UI thread before doInBackground; during a rescan it pauses one second,
			// then starts discovery through startScan.
			progressBar.setVisibility(View.VISIBLE);
			statusText.setText(getString(StringResourceIds.actDiscovery_msg_scaning_device));
			if (rescanRequested) {
				SystemClock.sleep(1000);
			}
			startScan();
		}
	}
}
