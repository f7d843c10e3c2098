/*
 * Keeps app-wide Bluetooth state: one SPP client connection, the last connected address saved
 * through ConfigFile, the default adapter, and display settings that screens read back. onCreate
 * publishes the object through getInstance. connect creates or reuses the single SppClient and
 * closes it first when a different address is asked for. shutdown drops the link and then turns
 * the adapter off unless keepBluetoothEnabled was set. launchDiscovery opens actDiscovery, which
 * reads the MAC saved here to pick a device by itself.
 */
package cn.ixbenix.instrument.bluetoothcommon;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;

import lib.bluetooth.shared.config.AppSettings;
import lib.bluetooth.shared.config.ConfigFile;
import lib.bluetooth.shared.config.Settings;
import lib.bluetooth.shared.connection.Connection;
import lib.bluetooth.shared.connection.SppClient;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;

public class BluetoothApp extends Application {

	private static String logTag = "BlueTooth";
	/**
	 * Created in onCreate with the app name; null until then.
	 */
	public Settings settings = null;

	private static boolean autoConnect;
	private static int titleResId;
	private static int subtitleResId;
	/**
	 * The single client; null until the first connect and again after releaseConnection, while
	 * closeConnection keeps it for reuse.
	 */
	private SppClient sppClient = null;

	private boolean keepBluetoothEnabled = false;
	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	protected static BluetoothApp instance;
	/**
	 * getDefaultAdapter gives null on hardware without Bluetooth, which restoreBluetoothState
	 * checks for.
	 */
	protected BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private boolean tablet = false;

	public static BluetoothApp getInstance() {
		return instance;
	}

	public int getNoSelectionValue() {
		return -1;
	}

	/**
	 * Stores the address and the sensor name under the SYSTEM section and saves after each write;
	 * getLastConnectMac reads the address back, and actDiscovery uses it to reselect that device.
	 */
	public void saveLastConnect(String mhtAddress, String sensorName) {

		ConfigFile x = new ConfigFile(this);

		x.setValue("SYSTEM", "LAST_CONNECT_MAC", mhtAddress);
		x.save();
		x.setValue("SYSTEM", "LAST_CONNECT_SENSOR_NAME", sensorName);
		x.save();
	}

	public void setAutoConnect(boolean autoConnect) {
		BluetoothApp.autoConnect = autoConnect;
	}

	/**
	 * Drops the connection first, then disables the adapter unless keepBluetoothEnabled is set.
	 */
	public void shutdown() {

		releaseConnection();
		restoreBluetoothState();

	}

	/**
	 * Disconnects but keeps the client object, so connect can reuse it and compare its address;
	 * with a null client nothing happens.
	 */
	public void closeConnection() {

		if (this.sppClient != null) {
			this.sppClient.disconnect(true);
			String mac = this.sppClient.getAddress();
			Log.i(logTag, "close connection:"
					+ (mac == null ? "NULL" : mac));
		}
	}

	public void releaseConnection() {

		this.closeConnection();
		this.sppClient = null;
	}

	/**
	 * Reuses one SppClient: a connected client with a different address is closed first, then any
	 * unconnected client tries connect twice before reporting false. Example: connected to A,
	 * connect(B) closes A and tries B; connect(a) while A is connected returns true at once
	 * because the match ignores case. mhtAddress must be non-null once a client exists, since
	 * equalsIgnoreCase is called on it.
	 */
	public boolean connect(String mhtAddress) {

		boolean newAddress = false;

		if (sppClient == null) {
			sppClient = new SppClient(mhtAddress);
			newAddress=true;
		} else {
			String oldMac = sppClient.getAddress();
			Log.i(logTag, "oldMac is " + oldMac + " new Mac:" + mhtAddress);
			if (!mhtAddress.equalsIgnoreCase(oldMac)) {
				newAddress = true;
			}
		}

		if (sppClient.isConnected()) {
			if (newAddress) {
				Log.i(logTag, "==try to close old connection");
				closeConnection();
			}
		}

		if (!sppClient.isConnected()) {
			if (sppClient.connect(mhtAddress)) {
				Log.i(logTag, "this.btSppClient.mbConectOk is "
						+ sppClient.isConnected() + " for:" + mhtAddress);
				return true;
			} else {
				if (sppClient.connect(mhtAddress)) {
					Log.i(logTag, "this.btSppClient.mbConectOk is "
							+ sppClient.isConnected() + " for:" + mhtAddress);
					return true;
				} else {
					return false;
				}
			}
		} else {
			Log.i(logTag,
					"this.btSppClient is exist== " + sppClient.toString());
			return true;
		}
	}

	public boolean isSppConnected() {
		return sppClient!=null&&sppClient.isConnected();
	}

	/**
	 * Skips quietly when there is no adapter.
	 */
	public void restoreBluetoothState() {
		if (adapter != null && !this.isKeepBluetoothEnabled()) {
			adapter.disable();
			Log.i(logTag, " onDestroy:Disable BT ,back to original state.");
		}
	}

	public Connection getSppClient() {
		return sppClient;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		settings = new AppSettings(this,
				getString(StringResourceIds.app_name));
		instance = this;
		// The tablet flag is read once at startup from a boolean resource.
		tablet = getResources().getBoolean(TabletFlags.isTab);
	}

	public int getBackIconResId() {
		return DrawableResources.ic_keyboard_arrow_left_white;
	}

	public boolean isDebugMode() {
		return false;
	}

	public BluetoothAdapter getAdapter() {
		return adapter;
	}

	public String getLastConnectMac() {
		ConfigFile x = new ConfigFile(this);
		return x.getValue("SYSTEM", "LAST_CONNECT_MAC");
	}

	public int getSubtitleResId() {
		return subtitleResId;
	}


	public int getTitleResId() {
		return titleResId;
	}

	public boolean allowsRescan() {
		return true;
	}

	public boolean isKeepBluetoothEnabled() {
		return keepBluetoothEnabled;
	}

	public boolean isShowOtherDevices() {
		return false;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public boolean isTablet() {
		return tablet;
	}

	public boolean isDeviceAllowed(String name) {
		return true;
	}

	/**
	 * Starts actDiscovery for a result under request code 1; afterDisconnect becomes its "rescan"
	 * extra, which stops it from closing by itself when the saved device reappears.
	 */
	public void launchDiscovery(Activity theParent, boolean afterDisconnect) {
		Intent discoveryActivity = new Intent(theParent, actDiscovery.class);
		discoveryActivity.putExtra("rescan", afterDisconnect);
		theParent.startActivityForResult(discoveryActivity, 1);
	}

	public void setSubtitleResId(int subtitleResId) {
		BluetoothApp.subtitleResId = subtitleResId;
	}

	public void setTitleResId(int titleResId) {
		BluetoothApp.titleResId = titleResId;
	}

	public void setAdapter(BluetoothAdapter adapter) {
		this.adapter = adapter;
	}

	public void setKeepBluetoothEnabled(boolean keepBluetoothEnabled) {
		this.keepBluetoothEnabled = keepBluetoothEnabled;
	}

}
