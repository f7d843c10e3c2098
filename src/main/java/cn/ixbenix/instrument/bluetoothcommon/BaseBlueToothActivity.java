/*
 * Takes a device picked on a discovery screen, pairs with it if needed and opens a connection.
 * Each step shows in a status label, a hint text, a spinning loading icon and optional pair and
 * connect buttons. The chosen device's details go into the static deviceInfo table under "NAME",
 * "MAC", "COD", "RSSI", "DEVICE_TYPE" and "BOND"; onActivityResult fills it and later steps read
 * it. Work off the main thread runs in three AsyncTasks: EnableBluetoothTask turns the adapter on,
 * BondTask pairs and then starts ConnectTask, and ConnectTask reports through the abstract
 * onConnected or onConnectFailed. The ready flag lets startActivityForResult open one child screen
 * until something sets ready again, and the cancelled flag cuts a pairing wait short.
 */
package cn.ixbenix.instrument.bluetoothcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import bluetooth.pairing.util.reflect.BondUtils;
import cn.ixbenix.instrument.bluetooth.common.ui.BaseActivity;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;

public abstract class BaseBlueToothActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Static, so the chosen device is shared by every instance of every subclass; showDeviceInfo
	 * treats a "NAME" entry as proof that a device has been chosen.
	 */
	public static Hashtable<String, String> deviceInfo = new Hashtable<String, String>();
	protected BluetoothApp bluetoothHelper = null;
	protected BluetoothDevice device = null;

	protected ImageView statusCircle, loadingIcon;

	protected TextView statusText = null;
	protected TextView hintText = null;
	/**
	 * Set by EnableBluetoothTask in place of starting discovery when pendingStart is true,
	 * recording that discovery was skipped.
	 */
	protected boolean reconnectPending;
	protected Button pairButton = null;
	protected Button connectButton = null;

	/**
	 * Written by bondReceiver and polled by BondTask's background loop on another thread, so it is
	 * volatile.
	 */
	private volatile boolean bonded = false;
	private ArrayList<String> uuids = new ArrayList<String>();

	public BaseBlueToothActivity() {
		super();
		// 收集设备广播的uuid，此接收器未被注册
		new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (BluetoothDevice.ACTION_UUID.equals(intent.getAction())) {
					Parcelable[] uuidExtra = intent
							.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
					int length = uuidExtra != null ? uuidExtra.length : 0;
					for (int i = 0; i < length; i++) {
						uuids.add(uuidExtra[i].toString());
					}
				}
			}
		};
	}

	/**
	 * 显示已选设备的名称和按钮
	 */
	public boolean showDeviceInfo() {
		if (deviceInfo.containsKey("NAME")) {

			statusText.setText(deviceInfo.get("NAME"));

			if (pairButton != null) {
				pairButton.setVisibility(View.VISIBLE);
			}

			if (connectButton != null) {
				connectButton.setVisibility(View.VISIBLE);
			}
			return true;
		}
		return false;
	}

	/**
	 * 显示提示文字
	 */
	protected void showServiceHint() {

		hintText.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			hintText.setText(getString(StringResourceIds.actMain_msg_does_not_support_uuid_service));
		}
	}

	public abstract void onConnected(String name,String mac);
	public abstract void onConnectFailed(String name,String mac);

	/**
	 * Result 1 means the adapter is on, whether it already was or came on in time; result 4 means
	 * it did not come on within the time limit.
	 */
	public class EnableBluetoothTask extends AsyncTask<String, String, Integer> {
		private ProgressDialog progressDialog;

		@Override
		protected Integer doInBackground(String... params) {
			int result = 1;

			if (!bluetoothHelper.getAdapter().isEnabled()) {
				bluetoothHelper.getAdapter().enable();

				// Polls every 150 ms against a 15000 ms budget, about 100 checks; if the adapter
				// is still off when the budget reaches 0, the result is 4.
				int timeoutMs = 15000;
				while (timeoutMs > 0
						&& !bluetoothHelper.getAdapter().isEnabled()) {
					timeoutMs -= 150;
					SystemClock.sleep(150);
				}

				result = timeoutMs <= 0 ? 4 : 1;
			}
			return result;
		}

		@Override
		public void onPostExecute(Integer result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (4 == result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseBlueToothActivity.this);
				builder.setTitle(getString(StringResourceIds.dialog_title_sys_err));
				builder.setMessage(getString(StringResourceIds.actDiscovery_msg_start_bluetooth_fail));
				builder.setPositiveButton(StringResourceIds.btn_ok,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// After a timeout the user can only acknowledge: the adapter is
								// switched off and the screen finishes.
								bluetoothHelper.getAdapter().disable();
								finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (1 == result) {

				// With a start pending, discovery is not launched here; the flag records that it
				// is owed.
				if (pendingStart) {
					reconnectPending = true;
				} else {
					startBluetooth(false);
				}
			}

		}

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(BaseBlueToothActivity.this);
			progressDialog
					.setMessage(getString(StringResourceIds.actDiscovery_msg_starting_device));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			// Records whether Bluetooth was already on, read on the main thread before
			// doInBackground can turn it on.
			bluetoothHelper.setKeepBluetoothEnabled(bluetoothHelper.getAdapter()
					.isEnabled());
		}
	}

	/**
	 * The icon turns once every 4000 ms around its own centre (pivot 0.5, 0.5) and repeats without
	 * end; id is a string resource for the hint.
	 */
	public void showProgress(int id) {
		loadingIcon.setVisibility(View.VISIBLE);

		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(4000);
		animation.setRepeatCount(Animation.INFINITE);
		loadingIcon.startAnimation(animation);
		hintText.setText(id);
	}

	public void hideProgress() {
		// Clearing the animation stops the spin that showProgress started, and the hint is emptied
		// with it.
		loadingIcon.setAnimation(null);
		loadingIcon.setVisibility(View.INVISIBLE);
		hintText.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode) {
			// -1 is Activity.RESULT_OK: the picked device's extras are copied into deviceInfo
			// before anything reads them.
			if (-1 == resultCode) {
				deviceInfo
						.put("NAME", data.getStringExtra("NAME"));
				deviceInfo.put("MAC", data.getStringExtra("MAC"));
				deviceInfo.put("COD", data.getStringExtra("COD"));
				deviceInfo.put("RSSI", data.getStringExtra("RSSI"));
				deviceInfo.put("DEVICE_TYPE",
						data.getStringExtra("DEVICE_TYPE"));
				deviceInfo.put("BOND",
						data.getStringExtra("BOND"));

				showDeviceInfo();
				String lastDeviceMac = BluetoothApp.getInstance()
						.getLastConnectMac();
				if (null != lastDeviceMac) {
					deviceInfo.get("MAC")
							.equalsIgnoreCase(lastDeviceMac);
				}

				// The device is connected at once in debug mode, or when its BOND text differs
				// from the "not bonded" string. Otherwise the hint explains that pairing is
				// needed, and if canPair allows it, BondTask starts, after a PIN tip dialog when
				// rescans are allowed.
				if (BluetoothApp.getInstance().isDebugMode()
						|| !deviceInfo
								.get("BOND")
								.equals(getString(StringResourceIds.actDiscovery_bond_nothing))) {
					device = bluetoothHelper.getAdapter().getRemoteDevice(
							deviceInfo.get("MAC"));
					showServiceHint();

					if (pairButton != null) {
						pairButton
								.setText(StringResourceIds.actDiscovery_bond_bonded);
						pairButton.setEnabled(false);
					}
					connectDevice(device.getAddress(), 0);
				} else {
					hintText.setText(getString(StringResourceIds.actMain_tv_hint_service_uuid_not_bond));

					if (canPair()) {
						if (BluetoothApp.getInstance().allowsRescan())
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder.setTitle(StringResourceIds.tips);
							builder.setMessage(StringResourceIds.pair_pwd_tips);
							builder.setPositiveButton(
									StringResourceIds.btn_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											new BondTask()
													.execute(deviceInfo.get("MAC"));
										}
									});

							AlertDialog alert = builder.create();
							alert.show();
						}
						else{
                            new BondTask().execute(deviceInfo.get("MAC"));
						}
					}
				}
			} else if (Activity.RESULT_CANCELED == resultCode) {
				// 取消了蓝牙扫描,可以不做任何处理
			} else if (1000 == resultCode) {
				// Result code 1000 from the picker hands control to the subclass to scan again.
				onScanRequested();
			}
		} else if (6 == requestCode) {
			if (2 == resultCode) {
				// Code 2 reopens the launch gate, drops the connection, resets the buttons and
				// forces a new discovery.
				ready = true;
				bluetoothHelper.closeConnection();
				resetButtons();
				startBluetooth(true);
			} else if (3 == resultCode) {
				// Code 3 reports a lost link only when the SPP connection is really down.
				if (!bluetoothHelper.isSppConnected()) {
					updateConnectionState(false);
					bluetoothHelper.closeConnection();
					hintText.setText(StringResourceIds.msg_msg_bt_connect_lost);
				}

			} else if (4 == resultCode
					|| 5 == resultCode) {
				// Codes 4 and 5 always report the loss; if a device address is known, ConnectTask
				// retries it after sleeping 1000 ms.
				updateConnectionState(false);
				bluetoothHelper.closeConnection();
				hintText.setText(StringResourceIds.msg_msg_bt_connect_lost);

					if (null != device && null != device.getAddress()) {
						Log.i("===Reconnect, address:", device.getAddress());
						// 断开后，延迟后重新连接
						connectDevice(device.getAddress(), 1000);
					}

			} else if (6 == resultCode) {
				// Code 6 shows a warning whose button does nothing; a Timer dismisses it after
				// 30000 ms and then cancels itself so its thread ends.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(StringResourceIds.warning);
				builder.setMessage(StringResourceIds.wait_for_operate);
				builder.setNegativeButton(StringResourceIds.btn_ok,
						new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					// 延迟30秒，再关闭提示
					final AlertDialog dlg = alert;
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							dlg.dismiss();
							timer.cancel();
						}
					}, 30000);
				}
			}
		}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnRetry.getId()) {
			cancelConnect();
		} else if (v.getId() == btnBack.getId()) {
			onScanRequested();
		} else if (btnOther != null && v.getId() == btnOther.getId()) {
			onOtherAction();
		}
	}

	public void onClickBtnConn(View view) {
		// Acts as a toggle: a live SPP link is closed, otherwise the remembered device is
		// connected, or a toast asks for a scan when none is known.
		if (bluetoothHelper.isSppConnected()) {
			disconnect();
			updateConnectionState(false);
		} else {
			if (null != device) {
				connectDevice(device.getAddress(), 0);
			} else {
				Toast.makeText(this,
						getString(StringResourceIds.msg_scan_bluetooth),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onClickBtnPair(View view) {
		if (null == pairButton) {
			return;
		}
		// The button's caption picks the action. When it reads the "cancel pairing" text, a
		// confirm dialog closes the connection and removes the bond. Otherwise, when rescans are
		// allowed, a PIN tip dialog starts BondTask and disables the button. In any other case
		// nothing happens.
		if (pairButton.getText().equals(
				getString(StringResourceIds.actMain_btn_pair_cancel))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(StringResourceIds.tips));
			builder.setMessage(getString(StringResourceIds.actMain_confirm_pair_cancel));
			builder.setCancelable(true);
			builder.setNegativeButton(StringResourceIds.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.setPositiveButton(StringResourceIds.btn_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							try {
								bluetoothHelper.closeConnection();
								if (null != connectButton) {
									connectButton
											.setText(StringResourceIds.actMain_btn_comm);
								}
								// 此处的device,为准备连接的设备，为全局变量
								BondUtils.removeBond(device);
								pairButton
										.setText(StringResourceIds.actMain_btn_pair);
							} catch (Exception e) {
								Log.d(getString(StringResourceIds.app_name),
										"removeBond failed!");
								e.printStackTrace();
							}
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		} else if (BluetoothApp.getInstance().allowsRescan())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringResourceIds.tips);
			builder.setMessage(StringResourceIds.pair_pwd_tips);
			builder.setPositiveButton(StringResourceIds.btn_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new BondTask().execute(deviceInfo
									.get("MAC"));
							pairButton.setEnabled(false);
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	@Override
	protected void onResume() {
		// Each return to the screen reopens the launch gate and clears a cancel left from before.
		ready = true;
		cancelled = false;
		super.onResume();
	}

	/**
	 * delay is in milliseconds and is slept on the background thread; 0 or a negative value
	 * connects at once.
	 */
	protected void connectDevice(String address, int delay) {
		new ConnectTask(delay).execute(address);
	}

	protected void disconnect() {
		bluetoothHelper.closeConnection();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (ready) {
			ready = false;
			super.startActivityForResult(intent, requestCode);
		} else {
			Log.i("BaseBlueToothActivity",
					"Clould not start more activity at one time.");
		}
	}

	public abstract void onScanRequested();

	protected boolean canPair() {
		return true;
	}

	protected boolean ready = false;

	protected void resetButtons() {
		if (pairButton != null) {
			pairButton.setEnabled(false);
		}

		updateConnectionState(false);
	}

	public abstract void onOtherAction();

	protected void startBluetooth(boolean forceDiscovery) {
		// forceDiscovery is passed through to BluetoothApp.launchDiscovery.
		BluetoothApp.getInstance().launchDiscovery(this, forceDiscovery);
	}

	private volatile boolean cancelled = false;
	protected boolean pendingStart = false;

	public void cancelConnect() {
		// Raising cancelled first lets a running BondTask leave its wait loop early, before the
		// connection is closed and discovery is forced.
		cancelled = true;
		bluetoothHelper.closeConnection();
		resetButtons();

		startBluetooth(true);
	}

	protected TextView btnRetry, btnBack, btnOther;
	/**
	 * Acts only on bond-state changes; bonded becomes true when the device in the intent reaches
	 * BOND_BONDED and false on any other state.
	 */
	private BroadcastReceiver bondReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				bonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
			}
		}
	};

	/**
	 * Pairs with the MAC address passed as its single parameter. onPreExecute clears bonded and
	 * registers bondReceiver; doInBackground requests the bond and waits; onPostExecute
	 * unregisters, then either marks the device bonded and connects, or removes the partial bond
	 * and enables the pair button again. Result 0 means bonded and 1 means failure.
	 */
	private class BondTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			Integer result = 0;

			try {
				// Stores the device in the activity's field, so the later connect and removeBond
				// calls use this device.
				device = bluetoothHelper.getAdapter().getRemoteDevice(
						params[0]);

				BondUtils.createBond(device);
				// Waits in 150 ms steps against a 60000 ms budget, at most 400 polls, and stops
				// early once bonded or cancelled.
				int timeoutMs = 60000;
				while (!bonded && timeoutMs > 0 && !cancelled) {
					SystemClock.sleep(150);
					timeoutMs -= 150;
				}
			} catch (Exception e) {
				Log.d(getString(StringResourceIds.app_name), "create Bond failed!");
				e.printStackTrace();
				result = 1;
			}

			// A timeout or a cancel leaves bonded false without any exception, so the result is
			// still failure.
			if (!bonded) {
				result = 1;
			}

			return result;
		}

		@Override
		public void onPostExecute(Integer result) {
			unregisterReceiver(bondReceiver);

			if (null != connectButton) {
				connectButton.setEnabled(true);
			}
			hideProgress();

			if (result == 0) {
				hintText.setText(StringResourceIds.actMain_msg_bluetooth_Bond_Success);
				if (pairButton != null) {
					pairButton
							.setText(getString(StringResourceIds.actDiscovery_bond_bonded));
					pairButton.setEnabled(false);
				}
				// Updates the shared table so later code that reads "BOND" sees the device as
				// bonded.
				deviceInfo.put("BOND",
						getString(StringResourceIds.actDiscovery_bond_bonded));

				connectDevice(device.getAddress(), 0);
			} else {
				hintText.setText(StringResourceIds.actMain_msg_bluetooth_Bond_fail);
				try {
					// 此处的device,为准备连接的设备，为全局变量
					BondUtils.removeBond(device);
				} catch (Exception e) {
					Log.d(getString(StringResourceIds.app_name),
							"removeBond failed!");
					e.printStackTrace();
				}

				if (pairButton != null) {
					pairButton.setText(getString(StringResourceIds.actMain_btn_pair));
					pairButton.setEnabled(true);
				}
			}
		}

		@Override
		public void onPreExecute() {
			showProgress(StringResourceIds.actMain_msg_bluetooth_Bonding);
			bonded = false;
			registerReceiver(
					bondReceiver,
					new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
			registerReceiver(bondReceiver, new IntentFilter(
					BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		}

	}

	// connect operation
	private class ConnectTask extends AsyncTask<String, String, Integer> {
		private int delayMs = -1;

		public ConnectTask(int delayMs) {
			this.delayMs = delayMs;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Zero or negative delays skip the sleep; the -1 default is always replaced by the
			// constructor.
			if (delayMs > 0) {
				SystemClock.sleep(delayMs);
			}
			// 2 means connect returned true and 1 means it failed; onPostExecute checks only for
			// 2.
			int result = bluetoothHelper.connect(params[0]) ? 2
					: 1;

			return result;
		}

		@Override
		public void onPostExecute(Integer result) {
			hideProgress();

			// On success the MAC and name are saved as the last connection before the subclass is
			// told, using the values in deviceInfo, not the connected address.
			if (2 == result) {
				hintText.setText(StringResourceIds.actMain_msg_device_connect_succes);
				updateConnectionState(true);
				showDeviceInfo();
				BluetoothApp.getInstance().saveLastConnect(
						deviceInfo.get("MAC"),
						deviceInfo.get("NAME"));
				onConnected(deviceInfo.get("NAME"), deviceInfo.get("MAC"));

			} else {
				updateConnectionState(false);
				hintText.setText(StringResourceIds.actMain_msg_device_connect_fail);
				onConnectFailed(deviceInfo.get("NAME"), deviceInfo.get("MAC"));

			}
		}

		@Override
		public void onPreExecute() {
			showProgress(StringResourceIds.actMain_msg_device_connecting);
		}
	}

	/**
	 * With no device, the connect button is hidden and nothing else changes. Otherwise the button
	 * is shown, enabled and labelled disconnect or connect, and the status circle turns green or
	 * blue.
	 */
	public void updateConnectionState(boolean connected) {
		if (null == device) {
			if (null != connectButton) {
				connectButton.setVisibility(View.INVISIBLE);
			}
			return;
		}

		if (connected) {
			if (null != connectButton) {
				connectButton.setVisibility(View.VISIBLE);
				connectButton.setEnabled(true);
				connectButton
						.setText(getString(StringResourceIds.actMain_btn_disconnect));
			}
			statusCircle
					.setImageResource(DrawableResources.circle_green);
		} else {
			if (null != connectButton) {
				connectButton.setVisibility(View.VISIBLE);
				connectButton.setEnabled(true);
				connectButton.setText(StringResourceIds.actMain_btn_comm);
			}
			statusCircle.setImageResource(DrawableResources.circle_blue);
		}
	}
}
