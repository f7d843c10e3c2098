/*
 * Runs the Bluetooth connection screen. onCreate reads a requestCode extra to pick a mode, binds
 * views to inherited fields and checks stored device info. If an SPP link is already up, it shows
 * the connected state and may finish at once; otherwise it may start EnableBluetoothTask. Later
 * connect callbacks from the base class decide whether to hand the device name and MAC back to the
 * caller through setResult. The progress and state methods only swap icons and texts on those
 * views.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetoothcommon.BaseBlueToothActivity;
import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;

import common.lib.data.db.ConfigStore;

public class BTMainActivity extends BaseBlueToothActivity implements
		View.OnClickListener {

	ImageView btImage;

	/**
	 * Set only in onCreate from requestCode. Any of selectMode, bindMode or autoReturn makes
	 * onConnected return the device and finish.
	 */
	boolean selectMode = false;
	boolean bindMode = false;
	boolean autoReturn = false;
	boolean deviceInfoShown = false;

	private void closeActivity() {
		finish();

	}

	/**
	 * Writes the current time only while the stored value is 0, so later launches keep the first
	 * timestamp.
	 */
	private void recordFirstInstall() {
		ConfigStore db = new ConfigStore(this);
		long first = db.getLong("SYSTEM", "FIRST_INSTALL_TIMESTAMP");
		if (first == 0) {
			db.putLong("SYSTEM", "FIRST_INSTALL_TIMESTAMP",
					System.currentTimeMillis());
			db.close();
		}

	}

	 
	@Override
	public void showProgress(int msgId) {

		loadingIcon.setImageResource(DrawableIds.ic_circle_process_white_36dp);
		// Rotates about the icon's own centre (0.5 of its width and height), one turn per 4000 ms,
		// until hideProgress clears the animation.
		RotateAnimation animation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(4000);
		animation.setRepeatCount(-1); // 不会结束
		loadingIcon.startAnimation(animation);
		hintText.setText(msgId);
	}

	@Override
	public void hideProgress() {
		// Removing the animation stops the endless spin from showProgress; both texts are blanked
		// as well.
		loadingIcon.setAnimation(null); 
		hintText.setText("");
		statusText.setText(""); 
	}
 
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Retry cancels the current connect attempt rather than starting a new one; the other
		// button goes to the same flow as the about menu item.
		if (v.getId() == btnRetry.getId()) {
			cancelConnect();
		} else if (v.getId() == btnBack.getId()) {
			closeActivity();
		} else if (v.getId() == btnOther.getId()) {
			onOtherAction();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_main);

		if (getIntent().getExtras() != null) {
			// A missing extra gives 0, so all three modes stay false. For example, code 9 sets
			// only autoReturn.
			int code = getIntent().getExtras().getInt("requestCode", 0);
			if (code == 8) {
				selectMode = true;
			} else if (code == 20) { 
				bindMode = true;
			} else if (code == 7 || code == 10 || code == 9){
				//本界面正常初始化，并且如果已连接蓝牙，则马上返回。如果未连接，则正常打开界面。
				autoReturn = true;
			}
		}
		super.enableBackButton();

		if (SessionManager.getInstance2().getAdapter() == null) {
			// Device does not support Bluetooth
			Toast.makeText(this, "Bluetooth module not found",
					Toast.LENGTH_LONG).show();
			finish();
		}
		recordFirstInstall();

		statusText = (TextView) this.findViewById(ViewIds.actMain_msg);
		hintText = (TextView) this.findViewById(ViewIds.service_uuid_info);
		btImage = (ImageView) this.findViewById(ViewIds.imageView_bt);
		statusCircle = (ImageView) this.findViewById(ViewIds.imageView_circle);
		loadingIcon = (ImageView) this
				.findViewById(ViewIds.imageView_progress);

		this.findViewById(ViewIds.factorySetBtn).setVisibility(View.GONE);
		resetButtons();

		bluetoothHelper = (BluetoothApp) getApplicationContext();

		boolean bluetoothEnabled = false;

		if (showDeviceInfo()) {
			// Any BOND value other than the "bond nothing" string counts as bonded.
			if (!deviceInfo.get("BOND").equals(
					getString(StringResourceIds.actDiscovery_bond_nothing))) {
				// The device is bonded

				bluetoothEnabled = true;

			} else {
				hintText.setText(getString(StringResourceIds.actMain_tv_hint_service_uuid_not_bond));
			}
		}

		if (bluetoothHelper.isSppConnected()) {
			try {
				// A failed lookup is only printed, so device keeps its earlier value.
				device = bluetoothHelper.getAdapter().getRemoteDevice(
						deviceInfo.get("MAC"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			updateConnectionState(true);

			// This early exit returns RESULT_OK without the name and MAC extras that onConnected
			// adds.
			if (selectMode || autoReturn) {
				this.setResult(Activity.RESULT_OK);
				finish();
			}

		} else {
			updateConnectionState(false);
		}

		// The task runs when any of the three checks fails. For example, an SPP link whose device
		// lookup threw, with device still null, still starts the task.
		if (bluetoothHelper.getSppClient() == null
				|| bluetoothEnabled == false || device == null) {
			new EnableBluetoothTask().execute("");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(MenuIds.bluetooth_menu, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and finishes, as onBackPressed does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == ViewIds.about) {
			onOtherAction();
			return true;
		}

		else if (item.getItemId() == android.R.id.home) {
			closeActivity();
			return true;
		}

		else if (item.getItemId() == ViewIds.actDiscovery_menu_scan) {
			cancelConnect();

			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onConnectFailed(final String deviceName,
			final String deviceAddr) {

		// Outside bind mode a failed connect shows nothing. Here OK still returns the name and MAC
		// with RESULT_OK despite the failure, and Cancel leaves the screen open.
		if (bindMode) {
			new AlertDialog.Builder(BTMainActivity.this)
					.setTitle(StringResourceIds.tips)
					.setMessage(StringResourceIds.msg_device_connect_fail_for_bind)
					.setCancelable(true)
					.setNegativeButton(StringResourceIds.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							})
					.setPositiveButton(StringResourceIds.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent data = new Intent();
									data.putExtra("SensorName",
											deviceName);
									data.putExtra("SensorMac",
											deviceAddr);
									setResult(Activity.RESULT_OK, data);

									finish();
								}
							}).show();

		}
	}

	@Override
	public void onConnected(String name, String addr) {
		// With no mode set, the screen stays open after connecting.
		if (selectMode || bindMode || autoReturn) {

			Intent data = new Intent();
			data.putExtra("SensorName", name);
			data.putExtra("SensorMac", addr);
			setResult(Activity.RESULT_OK, data);

			finish();
		}
	}

	@Override
	public void onScanRequested() {

	}

	@Override
	public void onOtherAction() {
		SessionManager.getInstance2()
				.startActivityFlow(this, 5);
	}

	@Override
	public void updateConnectionState(boolean bl) {
		// Connected shows the static circle icon and a hint made of the connected text plus the
		// cancel instruction. Disconnected clears the loading icon with resource 0 and leaves the
		// hint unchanged.
		if (bl) {
			boolean ret = this.deviceInfoShown;
			loadingIcon
					.setImageResource(DrawableIds.ic_circle_white_36dp);
			btImage.setImageResource(DrawableIds.btn_bluetooth_connected);
			hintText.setText(getString(StringResourceIds.actMain_btn_connected)
					+ getString(StringResourceIds.click_button_to_cancel));
		} else {
			boolean ret = this.deviceInfoShown;

			loadingIcon.setImageResource(0);
			btImage.setImageResource(DrawableIds.btn_bluetooth);
		}
	}
}
