/*
 * Lets the user find a Bluetooth LE device and returns its MAC, name, RSSI, address, bond label
 * and type to the calling activity through setResult. onCreate reads the "rescan" and "findMac"
 * extras and launches a ScanTask, whose onPreExecute calls startScan (BleScanner from API 21, the
 * adapter's legacy LE scan below) and whose background loop waits about 20 s. Scan hits are posted
 * to the UI thread as ScanResultRunnable, and the LeScanListener hooks acceptDevice and
 * updateSelection fill foundDevices and rebuild the list. The activity finishes when the target
 * MAC appears (unless rescan is set), when the user confirms a row, or on home.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.util.regex.Pattern;

import cn.ixbenix.instrument.bluetooth.common.ui.BaseActivity;
import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;

public class actDiscoveryBLE extends BaseActivity implements LeScanListener {

	/**
	 * Result codes from ScanTask.doInBackground; onPostExecute shows a toast only for the
	 * not-started code, so a timeout and a requested stop look the same.
	 */
	private static final int RESULT_BLUETOOTH_NOT_START = 1;
	private static final int RESULT_STOP_REQUESTED = 2;

	/**
	 * When true, finding the target MAC only updates the message instead of finishing, and
	 * onPreExecute pauses 1 s before scanning; set from the extra or the rescan menu item.
	 */
	boolean rescan = false;
	/**
	 * Lets acceptDevice accept names that fail the filter and makes refreshList also show
	 * otherDevices.
	 */
	boolean showMore = false;
	boolean showBonded = false;
	TextView messageText;
	BleScanner scanner=null;
	boolean finished = false;

	/**
	 * Outer-class flag polled every 150 ms by every ScanTask's background loop; cancelWait sets it
	 * and startScan clears it, so it is not tied to one task.
	 */
	private boolean stopRequested;

	private BluetoothAdapter bluetoothAdapter = null;
	private ListView listView = null;
	private ProgressBar progressBar;

	/**
	 * Keyed by MAC address; each value holds string fields "RSSI", "COD", "NAME", "BOND" and
	 * "DEVICE_TYPE". otherDevices is filled only by refreshList, with bonded devices that fail the
	 * name filter.
	 */
	private Hashtable<String, Hashtable<String, String>> foundDevices = null;
	private Hashtable<String, Hashtable<String, String>> otherDevices = null;

	/**
	 * Rows backing the list adapter, cleared and rebuilt from the two maps on every refreshList.
	 */
	private ArrayList<HashMap<String, Object>> listData = null;
	private SimpleAdapter adapter = null;

	/**
	 * Target MAC from the launching intent; getTargetMac treats null and "" alike as no target.
	 */
	private String findMac = null;
    ScanTask scanTask = null;

	/**
	 * Called from ScanTask.onPreExecute, at which point scanTask already refers to the task being
	 * started.
	 */
	private void startScan(){
		try{
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
		}catch (Throwable tt){}
		// stopScan nulls scanTask and sets stopRequested; restoring the reference and clearing the
		// flag keeps the starting task's wait loop alive while still stopping any running scanner.
		ScanTask current = scanTask;
		stopScan();
		scanTask = current;
		stopRequested=false;
		// Start scan again.
		if (foundDevices == null) {
			foundDevices = new Hashtable<String, Hashtable<String, String>>();
			otherDevices = new Hashtable<String, Hashtable<String, String>>();
		} else {
			foundDevices.clear();
			otherDevices.clear();
		}

		Log.i("actDiscoveryBLE","======Build.VERSION:"+Build.VERSION.SDK_INT);
		if(Build.VERSION.SDK_INT >= 21 )	{
			startBleScan();
		}else{
			startLegacyScan();
		}
		// Shows the list right away; it is empty unless showBonded adds bonded devices.
		updateSelection();
	}

	/**
	 * Stops the API 21 scanner, ends the ScanTask wait, then on older APIs stops the legacy scan
	 * started by startLegacyScan. Errors are logged rather than thrown so the callers that finish
	 * the activity still do so.
	 */
	private void stopScan(){
		try {
			if(scanner !=null) {
				scanner.stopScan();
				scanner =null;
			}
			if(scanTask!=null)
			{
				scanTask.cancelWait();
				scanTask =null;
			}
			if(Build.VERSION.SDK_INT < 21 && bluetoothAdapter != null)
			{
				bluetoothAdapter.stopLeScan(leScanCallback);
			}
		}catch (Exception e){
			Log.e("actDiscoveryBLE","stopBluetoothScan error ",e);
		}catch (Throwable t){
			Log.e("actDiscoveryBLE","stopBluetoothScan error ",t);
		}
	}
    /**
     * Turns a numeric type string into a localized label and returns any non-numeric string
     * unchanged. Example: "2" gives device_type_ble, while "-1" (the value acceptDevice stores)
     * matches the signed-digits pattern but no case, so it keeps the default device_type_bredr.
     */
    private String toDeviceTypeText(final String deviceTypeStr) {

        String deviceTypeText="";
        if(Pattern.compile("^[-\\+]?[\\d]+$").matcher(deviceTypeStr).matches())
        {
            final int t = Integer.valueOf(deviceTypeStr);
            int stringId = StringResourceIds.device_type_bredr;
            switch (t){
                case 1:
                    stringId = StringResourceIds.device_type_bredr;
                    break;
                case 2:
                    stringId = StringResourceIds.device_type_ble;
                    break;
                case 3:
                    stringId = StringResourceIds.device_type_dumo;
                    break;
            }

            deviceTypeText = getString(stringId);
        }else{
            deviceTypeText = deviceTypeStr;
        }
        return deviceTypeText;
    }
	/**
	 * Uses leScanCallback, the same object stopScan passes to stopLeScan on these API levels.
	 */
	private void startLegacyScan() {
		Log.i("actDiscoveryBLE", "Build.VERSION.SDK_INT < 21 || mLEScanner==null, use mBT.startLeScan .");
		bluetoothAdapter.startLeScan(leScanCallback);

	}
	private void startBleScan() {
		// stopScan nulls the scanner, so each scan cycle creates a new one from this activity and
		// the adapter.
		if(scanner ==null){
			scanner = new BleScanner(this,bluetoothAdapter );
		}
		scanner.startScan();
	}

	@Override
	public void updateSelection() {
		refreshList();
		String findedMac = this.getTargetMac();
		if ((findedMac != null) && foundDevices.containsKey(findedMac)) {
			// If the device is found, finish this activity; And put the result back to the
			// parent activity.
			Intent intent = new Intent();
			Hashtable<String, String> tempHT = foundDevices.get(findedMac);
			intent.putExtra("MAC", findedMac);
			intent.putExtra("RSSI", tempHT.get("RSSI"));
			intent.putExtra("NAME", tempHT.get("NAME"));
			intent.putExtra("COD", tempHT.get("COD"));
			intent.putExtra("BOND", tempHT.get("BOND"));
			// Scan entries store "-1", so this yields the device_type_bredr label.
			intent.putExtra("DEVICE_TYPE", toDeviceTypeText(tempHT.get("DEVICE_TYPE")));
			if (!this.rescan) {
				if (bluetoothAdapter.isDiscovering()) {
					bluetoothAdapter.cancelDiscovery();
				}
				// Stops the scanner and the wait loop before finishing so no further results
				// arrive for a closing activity.
				stopScan();
				setResult(Activity.RESULT_OK, intent);
				Log.e("actDiscoveryBLE", "Find the mac, finish by self.");
				finished = true;
				finish();
			} else {
				messageText.setText(StringResourceIds.actDiscovery_msg_scan_more_device);
			}
		} else if (foundDevices.size() > 0) {
			String s = getString(StringResourceIds.actDiscovery_msg_scaning_device);
			s += getString(StringResourceIds.actDiscovery_msg_select_device);
			messageText.setText(s);
		}
	}

	/**
	 * Posts each hit to the UI thread as a ScanResultRunnable together with its RSSI; the scan
	 * record is not passed on.
	 */
	private final BluetoothAdapter.LeScanCallback leScanCallback = (device, rssi, scanRecord) -> {

			runOnUiThread(new ScanResultRunnable(this,device, rssi));

	};

	@Override
	public BluetoothAdapter.LeScanCallback getLeScanCallback(){return leScanCallback;}


	@Override
	public boolean acceptDevice(BluetoothDevice device, int rssi) {

		boolean handled = false;

		final Hashtable<String, String> bt_device = new Hashtable<String, String>();

			String deviceName = null;
			if ((device != null)&& (device.getName() != null))
			{
				deviceName = device.getName();
			}
			if (deviceName == null) {
				deviceName = device.getAddress();
			}

			Log.i("actDiscoveryBLE" ,"========to valid name: "+deviceName);
			String lowerName = deviceName.toLowerCase();

			boolean valided;

			if (SessionManager.getInstance2().isPrefixFilterEnabled()) // only accept names starting with ivs or ny-
				valided = (lowerName.startsWith("ivs") || lowerName.startsWith("ny-") || showMore);
			else
				valided = (SessionManager.getInstance2().isDeviceAllowed(lowerName)|| showMore);

		if (valided)
			{
				bt_device.put("RSSI",String.valueOf(rssi));
				bt_device.put("COD",device.getAddress());
				bt_device.put("NAME",deviceName);
				String findedMac = this.getTargetMac();
				// Marks the row with the bound label when it is the target MAC; with no target,
				// equalsIgnoreCase(null) is false and the label is empty.
				bt_device.put("BOND", (device.getAddress().equalsIgnoreCase(findedMac) ? this.getString(StringResourceIds.bound) : ""));
				bt_device.put("DEVICE_TYPE", "-1");
				String key = "Null";
				if (device != null) {
					key = device.getAddress();
				}

				if (!foundDevices.containsKey(key)) {
					foundDevices.put(key, bt_device);
					handled = true;
				}
			}
		return handled;
	}

	// Start of activity's lifecycle.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_discovery);

		Intent i = getIntent();
		Bundle b = i.getExtras();
		// getExtras is dereferenced directly, so the launching intent is expected to carry extras.
		rescan = b.getBoolean("rescan", false);
		findMac = b.getString("findMac");

		super.enableBackButton();
		// Get the local Bluetooth adapter
		bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (bluetoothAdapter == null) {
			Toast.makeText(this, "BLE not supported", Toast.LENGTH_SHORT).show();
			finished = true;
			finish();
			return;
		}

		listView = (ListView) findViewById(ViewIds.actDiscovery_lv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Values come from the tapped row's text views, so the header's offset in the
				// click position does not matter.
				String devName = ((TextView) view.findViewById(ViewIds.device_item_ble_name)).getText().toString();
				String devBand = ((TextView) view.findViewById(ViewIds.device_item_ble_bond)).getText().toString();
				String devMac = ((TextView) view.findViewById(ViewIds.device_item_ble_mac)).getText().toString();
				new AlertDialog.Builder(actDiscoveryBLE.this)
						.setTitle(StringResourceIds.tips)
						.setMessage(getString(StringResourceIds.confirm_binding, devName))
						.setCancelable(true)
						.setNegativeButton(StringResourceIds.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						})
						.setPositiveButton(StringResourceIds.btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

								// Stops scanning before building the result so no callback changes
								// the maps after the user has chosen.
								stopScan();

								Intent intent = new Intent();
								intent.putExtra("MAC", devMac);
								intent.putExtra("NAME", devName);
								intent.putExtra("BOND", devBand);
								int resultCodeLocal=Activity.RESULT_OK;
								// Extra fields are looked up in foundDevices, then otherDevices;
								// if the MAC is in neither, the result is RESULT_CANCELED even
								// though MAC, NAME and BOND are still included.
								if (foundDevices.containsKey(devMac)) {
									intent.putExtra("RSSI", foundDevices.get(devMac).get("RSSI"));
									intent.putExtra("COD", foundDevices.get(devMac).get("COD"));
									intent.putExtra("DEVICE_TYPE", toDeviceTypeText(foundDevices.get(devMac).get("DEVICE_TYPE")));
								} else if (otherDevices.containsKey(devMac)) {
									intent.putExtra("RSSI", otherDevices.get(devMac).get("RSSI"));
									intent.putExtra("COD", otherDevices.get(devMac).get("COD"));
									intent.putExtra("DEVICE_TYPE", toDeviceTypeText(otherDevices.get(devMac).get("DEVICE_TYPE")));
								} else {
									Log.e("actDiscoveryBLE", "Unable found  mac in the mhtFDS or other_mhtFDS.");
									resultCodeLocal= Activity.RESULT_CANCELED;
								}
								setResult(resultCodeLocal, intent);
								Log.e("actDiscoveryBLE", "Click to finish.");
								finished = true;
								finish();
							}
						})
						.show();
			}
		});
		View header = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		// Header and footer use the same layout and are added as non-selectable, so only device
		// rows respond to clicks.
		listView.addHeaderView(header, null, false);
		View footer = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		listView.addFooterView(footer, null, false);
		messageText = (TextView) findViewById(ViewIds.messageView);
		progressBar = (ProgressBar) findViewById(ViewIds.progressbar);
		// Hidden until ScanTask.onPreExecute shows it.
		progressBar.setVisibility(View.INVISIBLE);

		// execute runs onPreExecute synchronously on this thread, so the scan starts here.
		scanTask = new ScanTask();
		scanTask.execute("");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.discover_menu_ble, menu);
		return super.onCreateOptionsMenu(menu);
	}




	/*
	 * Waits up to 20 seconds while the scan runs, then resets the progress display.
	 */
	public class ScanTask extends AsyncTask<String, String, Integer> {

		public void cancelWait() {
			// Writes the shared outer flag, so it ends the wait of whichever task is currently
			// polling it.
			stopRequested = true;
		}

		@Override
		protected Integer doInBackground(String... strings) {

			// With Bluetooth off, returns at once without waiting.
			if (!bluetoothAdapter.isEnabled()) {
				return RESULT_BLUETOOTH_NOT_START;
			}
			// Counts down 20000 ms in 150 ms steps: 134 sleeps, about 20.1 s, checking
			// stopRequested before each one; both the timeout and a stop return
			// RESULT_STOP_REQUESTED.
			int i = 20 * 1000;
			while (i > 0)
			{
				if (stopRequested)
					return RESULT_STOP_REQUESTED;
				i-=150;
				SystemClock.sleep(150);
			}
			return RESULT_STOP_REQUESTED;
		}

		@Override
		public void onProgressUpdate(String... strings) {

		}

		@Override
		public void onPostExecute(Integer result) {
			// Resets the display and cancels classic discovery; the LE scan itself is stopped only
			// through stopScan, not here.
			messageText.setText("");
			progressBar.setVisibility(View.INVISIBLE);
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			if (RESULT_STOP_REQUESTED != result) {
				if (RESULT_BLUETOOTH_NOT_START == result)
					Toast.makeText(actDiscoveryBLE.this, getString(StringResourceIds.actDiscovery_msg_bluetooth_not_start), Toast.LENGTH_SHORT).show();

			}
		}

		@Override
		public void onPreExecute() {
			// Runs on the UI thread; with rescan set, the 1 s sleep holds that thread before
			// startScan runs.
			progressBar.setVisibility(View.VISIBLE);
			messageText.setText(StringResourceIds.actDiscovery_msg_scaning_device);
			if (rescan) {
				SystemClock.sleep(1000);
			}
			startScan();
		}
	}

	@Override
	protected void onDestroy(){
		// Stops the scanner and wait loop before the activity is torn down.
		stopScan();

		super.onDestroy();
	}


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		// Sets rescan so a found target no longer closes the screen, ends the old wait, and starts
		// a new task whose onPreExecute restarts the scan.
		if (itemId == ViewIds.actDiscovery_menu_scan) {
				rescan = true;
				if(scanTask!=null)
				{
					scanTask.cancelWait();
					scanTask =null;
				}
				scanTask = new ScanTask();
				scanTask.execute("");
		} else if (itemId == android.R.id.home) {
				setResult(RESULT_CANCELED);
				finished = true;
				finish();
		} else if (itemId == ViewIds.actDiscovery_menu_showMore) {
				// Toggles the checkmark and the filter bypass; showMore also changes which later
				// scan hits acceptDevice accepts.
				boolean checked = item.isChecked();
				item.setChecked(!checked);
				showMore = !checked;
				refreshList();
		} else if (itemId == ViewIds.actDiscovery_menu_showBonded) {
				// Bonded devices are merged into the maps when the list refreshes; turning this
				// off later does not remove them until the next scan clears the maps.
				boolean checked1 = item.isChecked();
				item.setChecked(!checked1);
				showBonded = !checked1;
				refreshList();
		} else {
				return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	public String getTargetMac() {
		if ((this.findMac != null) && (!this.findMac.equals(""))) {
			return this.findMac;
		} else {
			return null;
		}
	}

	/**
	 * Builds the adapter once, binding NAME, MAC and BOND to the row views, then refills listData
	 * from the maps on each call. Hashtable enumeration order is unspecified, so rows are not in
	 * discovery order.
	 */
	protected void refreshList() {
		if (listData == null) {
			listData = new ArrayList<HashMap<String, Object>>();
		}

		if (adapter == null) {
			adapter = new SimpleAdapter(
					this,
					listData,
					R.layout.list_view_item_devices,
					new String[]{"NAME","MAC","BOND"},
					new int[]{ViewIds.device_item_ble_name,ViewIds.device_item_ble_mac,ViewIds.device_item_ble_bond});
			listView.setAdapter(adapter);
		}

		listData.clear();
		/** and bonded devices **/
		if (showBonded) {
			// Bonded entries replace any scan entry with the same MAC, so that row's RSSI becomes
			// "Null".
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			for (BluetoothDevice device : pairedDevices) {
				final Hashtable<String, String> bt_device = new Hashtable<String, String>();
				bt_device.put("RSSI", "Null");
				// Unnamed bonded devices are filtered as "null", which fails the prefix check and
				// goes to otherDevices when prefix filtering is on.
				String deviceName ="null";
				if (device.getName() == null) {
					bt_device.put("NAME", "Null");
				} else {
					bt_device.put("NAME",device.getName());
					deviceName = device.getName();
					deviceName = deviceName.toLowerCase();
				}

				bt_device.put("COD",  "Null");
				bt_device.put("BOND",  getString(StringResourceIds.actDiscovery_bond_bonded));
				bt_device.put("DEVICE_TYPE", "-1");

				boolean valided =false;
				// Unlike acceptDevice, showMore is not applied here; bonded devices that fail the
				// filter go to otherDevices and show only when showMore is on.
				if (SessionManager.getInstance().isPrefixFilterEnabled())
					valided =  deviceName.startsWith("ivs")|| deviceName.startsWith("ny-");
				else
					valided =  BluetoothApp.getInstance().isDeviceAllowed(deviceName);
				if(valided)
				{
					foundDevices.put(device.getAddress(), bt_device);
				}else {
					otherDevices.put(device.getAddress(), bt_device);
				}
			}
		}

		Enumeration<String> key_set = foundDevices.keys();

        while(key_set.hasMoreElements())
        {
        	HashMap<String, Object> device = new HashMap<String, Object>();
        	String cur_str = key_set.nextElement();
			device.put("MAC",cur_str);
			device.put("NAME",foundDevices.get(cur_str).get("NAME") );
			device.put("RSSI",foundDevices.get(cur_str).get("RSSI") );
			device.put("COD",foundDevices.get(cur_str).get("COD") );
			device.put("BOND",foundDevices.get(cur_str).get("BOND") );
			device.put("DEVICE_TYPE",toDeviceTypeText(foundDevices.get(cur_str).get("DEVICE_TYPE")));
			listData.add(device);
		}

        // Rows from otherDevices are appended after all accepted devices.
        if(showMore)
        {
            Enumeration<String> other_key_set = otherDevices.keys();
            while(other_key_set.hasMoreElements())
            {
            	HashMap<String, Object> device = new HashMap<String, Object>();
            	String cur_str = other_key_set.nextElement();
    			device.put("MAC",cur_str);
    			device.put("NAME",otherDevices.get(cur_str).get("NAME") );
    			device.put("RSSI",otherDevices.get(cur_str).get("RSSI") );
    			device.put("COD",otherDevices.get(cur_str).get("COD") );
    			device.put("BOND",otherDevices.get(cur_str).get("BOND") );
				device.put("DEVICE_TYPE",toDeviceTypeText(otherDevices.get(cur_str).get("DEVICE_TYPE")));
    			listData.add(device);
            }
        }

		// Tells the existing adapter that listData was refilled in place.
		this.adapter.notifyDataSetChanged();

	}

}
