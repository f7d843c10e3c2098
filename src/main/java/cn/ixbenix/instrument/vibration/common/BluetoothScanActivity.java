/*
 * Manages the Bluetooth side of the instrument app: it restarts the adapter, scans for BLE devices
 * whose names are allowed, binds the UART service and feeds device replies and auto-sampling data
 * into the path database. It also offers menu items that open calibration screens, gated by a
 * password. The restart is a chain of AsyncTasks: onBluetoothRestart saves and pauses the
 * recording flag, then DisableBluetoothTask turns the adapter off. EnableBluetoothTask turns it
 * back on and binds the UART service, and a scan task chosen by SDK level collects devices for
 * about ten seconds. The scan task then restores the recording flag. The static device map,
 * originalSamplingStatus and receiverRegistered are shared by these tasks, their callbacks and the
 * activity lifecycle.
 */
package cn.ixbenix.instrument.vibration.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ble.uart.ScanServiceUuid;

import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleBatch;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.common.ui.base.BottomBar;

import com.nordicsemi.nrfUARTv2.UartService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class BluetoothScanActivity extends MainPageActivity implements
		AdapterView.OnItemClickListener, BottomBar.BottomBarListener, View.OnClickListener {

	/**
	 * Maps device address to display name for the scan in progress. It is static, so every
	 * instance of this activity shares one map. Each scan task clears it before starting, and scan
	 * callbacks fill it from Bluetooth threads; Hashtable's synchronized methods cover that. The
	 * map's size becomes the scan task's result.
	 */
	private static final Hashtable<String, String> discoveredDevices=new Hashtable<String, String>();

	Logger logger = LoggerFactory.getLogger(BluetoothScanActivity.class);

	/**
	 * Time taken when a calibration menu item is chosen. It is saved as the last login time only
	 * after onActivityResult accepts the password, so the 24-hour window counts from the menu
	 * selection.
	 */
	protected long loginCheckTime=0;
	/**
	 * When true, the next function-6 reply, error or no-response closes the activity. The flag is
	 * cleared first so only one of those paths calls finish().
	 */
	protected boolean exitOnBackPressed=false;

	/**
	 * Set once the UART service is bound and the receiver is registered. It keeps
	 * registerUartReceiver from binding twice and tells onDestroy whether unbindService is
	 * allowed.
	 */
	boolean receiverRegistered=false;

	SessionManager appState=null;
	// Adapters

	BluetoothAdapter bluetoothAdapter = null;

	/**
	 * Recording flag saved before a Bluetooth restart. It is restored after the scan ends, or
	 * after an enable that does not scan, so the restart does not change the recording state.
	 */
	protected boolean originalSamplingStatus=false;


	protected TextView statusText = null;
	protected TextView subStatusText = null;
	protected TextView hintText = null;
 
	protected ImageView iconView = null;

	/* 蓝牙 Service 连接器 */
	private final ServiceConnection uartConnection = new ServiceConnection() {
		// 当 bindService() 被调用时；onServiceConnected 经确认连接后返回。
		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			// The cast works only because the binding targets UartService, whose binder is its
			// LocalBinder.
			UartService streamingService = ((UartService.LocalBinder) rawBinder)
					.getService();
			Log.i("RMainPageBaseActivity", "onServiceConnected mService= "
					+ streamingService);

			// If the service cannot initialize Bluetooth, the activity closes and the service is
			// never stored in the session.
			if (!streamingService.initialize()) {
				Log.e("RMainPageBaseActivity",
						"Unable to initialize Bluetooth");
				finish();
				return;
			}
			// 初始化失败，直接关闭 Activity.
			SessionManager.getInstance2().setUartService(streamingService);

			// Now that the UART service exists, the serial receiver is started again with the UI
			// handler; IO modes load only if start() succeeds.
			if (niyaConnection.start(uiHandler )) {
				niyaConnection.loadIoModes();
			} 

			// Empty here; subclasses override it to act once the UART service is ready.
			onBluetoothReady();
		}

		public void onServiceDisconnected(ComponentName classname) {
			// 该方法当系统调用如果一个服务连接突然丢失；这并不是客户端取消绑定后，而应在这之前由客户端发送。
			Log.i("RMainPageBaseActivity", "onServiceDisconnected  ");
			logger.info("onServiceDisconnected  " );

			// Drops the session's reference so nothing uses a service that has gone away without
			// unbinding.
			SessionManager.getInstance2().clearUartService();
		}
	};
	 

	/* 蓝牙扫描仪 */
	private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		/**
		 * 每次蓝牙扫描到设备时回调；可能回调多次；
		 */
		@Override
		public void onLeScan(final BluetoothDevice device, int arg1,
				byte[] arg2) {

			// A missing device or name becomes "Null", so deviceName is never null. Its lowercase
			// form "null" matches neither prefix, so unnamed devices are dropped.
			String deviceName=device!=null&&device.getName()!=null?device.getName() : "Null" ;
			if(deviceName!=null ) {
				String lowerName = deviceName.toLowerCase();
				// The legacy callback accepts names that begin with "ivs" or "ny-" in any case:
				// for example "IVS-201" becomes "ivs-201" and is accepted. The LE-scanner path
				// asks the session's isDeviceAllowed instead.
				if (lowerName.startsWith("ivs") || lowerName.startsWith("ny-")) {
					// The callback fires again for every advertisement, so only the first sighting
					// of an address is stored; repeats are only logged.
					if (!discoveredDevices.containsKey(device.getAddress())) {
						discoveredDevices.put(device.getAddress(), deviceName);
						Log.d("RMainPageBaseActivity", "LeScanCallback found device: " + deviceName);
						logger.info("LeScanCallback found device: " + deviceName);
					}else{
						Log.d("RMainPageBaseActivity", "LeScanCallback found existing device: " + deviceName);
					}

				}
			}
		}
	};


	@Override
	protected void onSettingsReset() {
		// Settings are cleared first and the beep setting is then reloaded, so beep reflects the
		// reset values.
		SessionManager.getInstance2().clearSettings();
		SessionManager.getInstance2().loadBeepSetting();
	}

 
	@Override
	public void onBluetoothRestart() {
		
		// Recording stays paused while the adapter cycles; the scan task's onPostExecute puts back
		// the value saved here.
		originalSamplingStatus=SessionManager.getInstance2().isRecording();
		SessionManager.getInstance2().setRecording(false);
		
		// Passing true makes the disable task start an enable-and-scan when it finishes.
		DisableBluetoothTask allTask = new DisableBluetoothTask(true);
		allTask.execute("");
	}
	// Bluetooth Listener continue here

	/* 蓝牙扫描线程 */
	public class LegacyScanTask extends
			AsyncTask<String, String, Integer> {

		@Override
		public void onPreExecute() {
			try {
				// Any classic discovery is cancelled before the LE scan, with failures ignored.
				// The 1.5 s sleep runs in onPreExecute, which is on the UI thread.
				if (bluetoothAdapter.isDiscovering()) {
					bluetoothAdapter.cancelDiscovery();
				}
			} catch (Throwable tx) {
			}
			SystemClock.sleep(1500);
		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		protected Integer doInBackground(final String... params) {
			// Cleared here so the returned count covers only this scan.
			discoveredDevices.clear();
			logger.info("Build.VERSION.SDK_INT < 21   mBtAdapter.startLeScan {}" ,Build.VERSION.SDK_INT);
			Log.i("RMainPageBaseActivity","Build.VERSION.SDK_INT < 21  mBtAdapter.startLeScan"+Build.VERSION.SDK_INT);
			 
				bluetoothAdapter.startLeScan(leScanCallback);
			 
				// Waits up to 10000 ms in 150 ms steps, 67 sleeps or about 10 s, and stops early
				// once isForeground() returns false.
				for (int iWait = 10000; iWait > 0 && isForeground(); iWait -= 150) {

					SystemClock.sleep(150);
				}

			// The count of distinct addresses found; onPostExecute only logs it.
			return Integer.valueOf(discoveredDevices.size());

		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public void onPostExecute(Integer iSucc) {
			Log.d("RMainPageBaseActivity", "found device size: " + iSucc);
			logger.info("found device size: " + iSucc);		
 
			try {
				 
					// Stopping must use the same callback object that started the scan; any
					// failure is only printed.
					bluetoothAdapter.stopLeScan(leScanCallback);
				 
			} catch (Throwable tx) {
				tx.printStackTrace();
			}

			// ok, end it
			
			Log.i("RMainPageBaseActivity","originalSamplingStatus: "+originalSamplingStatus);
			logger.info("originalSamplingStatus: {}" ,originalSamplingStatus);
			// Restores the recording flag that onBluetoothRestart saved, then refreshes the status
			// display.
			SessionManager.getInstance2().setRecording( originalSamplingStatus);
			
			onUploadStatus() ;
		}
	}

	/**
	 * If Bluetooth is off, it is only enabled: the first argument false means no scan, and the
	 * recording flag is restored. If it is already on, the full disable, enable and scan cycle
	 * runs through onBluetoothRestart.
	 */
	protected void ensureBluetoothEnabled() {

		if (!bluetoothAdapter.isEnabled()) {

			EnableBluetoothTask enable = new EnableBluetoothTask(false,
					true);
			enable.execute("");

		} else {
			 
			int i=Build.VERSION.SDK_INT;
			logger.info("Analyzer/Router App version is "+i );
 
			 onBluetoothRestart();
		}
	}

	/* 开启蓝牙适配器 */
	public class EnableBluetoothTask extends
			AsyncTask<String, String, Integer> {
		/**
		 * Taken from the first constructor argument. It decides whether onPostExecute starts a
		 * scan or only restores the recording flag.
		 */
		private boolean scanAfterEnable;

		public EnableBluetoothTask(boolean msgOnly2StartScan,
				boolean tryEnableIfOff ) {
			this.scanAfterEnable = msgOnly2StartScan;
		}

		@Override
		public void onPreExecute() {
			 
		}

		@Override
		protected Integer doInBackground(final String... params) {

			// If the adapter is already on, this skips straight to returning 1.
			if (!bluetoothAdapter.isEnabled()) {
				Log.i("RMainPageBaseActivity",
						"StartBluetoothDeviceTask try to enable BT.");

				// Make sure the application enables the Bluetooth interface
				// every time it starts. Broadcast Receiver will change the UI
				// when that happens.
				boolean enableOK = bluetoothAdapter.enable();
				// If enable() refuses, it is retried once after 150 ms, and only if the adapter is
				// still off. A second refusal returns 4. If the adapter came on anyway, the wait
				// loop below confirms it.
				if (!enableOK) {
					Log.i("RMainPageBaseActivity",
							"StartBluetoothDeviceTask enable BtAdapter return false");

					if (!bluetoothAdapter.isEnabled()) {

						SystemClock.sleep(150);

						enableOK = bluetoothAdapter.enable();
						if (!enableOK) {

							Log.i("RMainPageBaseActivity",
									"StartBluetoothDeviceTask enable BtAdapter return false again.");

							return Integer.valueOf(4);// Problem is BT enable
						}
					}
				}

				// Polls every 150 ms for up to 30000 ms, 200 polls. On success it sleeps 150 ms
				// more and breaks before the decrement, so iWait stays positive. If the adapter
				// never turns on, iWait reaches exactly 0 and 4 is returned.
				int iWait = 30000;
				while (iWait > 0) {
					if (bluetoothAdapter.isEnabled()) {

						logger.info("StartBluetoothDeviceTask BtAdapter isEnabled ,iWait is {}", iWait);

						Log.i("RMainPageBaseActivity",
								"StartBluetoothDeviceTask BtAdapter isEnabled ,iWait is "
										+ iWait);

						SystemClock.sleep(150);
						break;
					}

					iWait -= 150;
					SystemClock.sleep(150);
				}

				if (iWait <= 0)
					return Integer.valueOf(4);// Problem is BT enable

			}

			// 1 means on; 4 means enabling failed. onPostExecute checks only these two codes.
			return Integer.valueOf(1);
		}

		@Override
		public void onPostExecute(Integer iSucc) {

			// finish() does not leave this method, so receiver registration and the
			// scan-or-restore step below still run after a failure.
			if (Integer.valueOf(4).equals(iSucc)) {

				Log.i("RMainPageBaseActivity",
						"StartBluetoothDeviceTask BT not enabled,Problem in BT Turning ON");

				logger.info("StartBluetoothDeviceTask BT not enabled,Problem in BT Turning ON");

				Toast.makeText(BluetoothScanActivity.this,
						getString(StringResourceIds.bluetooth_turn_on_failure), Toast.LENGTH_SHORT).show();

				finish();

			} else if (Integer.valueOf(1).equals(iSucc)) {
				Toast.makeText(BluetoothScanActivity.this,
						getString(StringResourceIds.bluetooth_has_turned_on), Toast.LENGTH_SHORT).show();
				logger.info("StartBluetoothDeviceTask Bluetooth has turned on.");
				Log.i("RMainPageBaseActivity",
						"StartBluetoothDeviceTask Bluetooth has turned on.");
			}

			// Binding and registration happen only after Bluetooth is on; registerUartReceiver
			// also checks the flag under its lock.
			if(!receiverRegistered )
			registerUartReceiver();

			if (scanAfterEnable) {

				// BluetoothLeScanner exists from API 21, so older systems use the adapter's
				// startLeScan through LegacyScanTask.
				if (Build.VERSION.SDK_INT >= 21) {

					ScanBluetoothDeviceTask dts = new ScanBluetoothDeviceTask();

					dts.execute("");

				} else {

					LegacyScanTask  dts = new LegacyScanTask();

					dts.execute("");

				}

			} else {
				// With no scan coming, nothing else will restore the recording flag, so it is
				// restored here.
				SessionManager.getInstance2().setRecording( originalSamplingStatus);
				onUploadStatus() ;
			}
		
		}
	}

	public class DisableBluetoothTask extends
			AsyncTask<String, String, Integer> {

		private boolean enableAfterDisable;

		public DisableBluetoothTask(boolean enableAfterStop) {
			this.enableAfterDisable = enableAfterStop;
		}

		protected Integer doInBackground(String... params) {

			// Uses the adapter that onCreate stored in the session. If it is already off, the
			// method returns 1 without waiting.
			if (appState.getAdapter().isEnabled()) {

				Log.i("RMainPageBaseActivity",
						"StopBluetoothDeviceTask try to disable BT.");

				appState.getAdapter().disable();

				// Polls every 150 ms for up to 20000 ms, 134 polls. A 150 ms settle follows the
				// adapter reporting off.
				int iWait = 20000;
				while (iWait > 0) {
					if (!appState.getAdapter().isEnabled()) {
						SystemClock.sleep(150);
						break;
					}

					iWait -= 150;
					SystemClock.sleep(150);
				}

				if (iWait <= 0)
					return Integer.valueOf(4);// Problem is BT disable

			}

			return Integer.valueOf(1);
		}

		public void onPreExecute() {
		}

		/**
		 * A timeout only shows a toast; the re-enable below still runs.
		 */
		public void onPostExecute(Integer iSucc) {

			if (Integer.valueOf(4).equals(iSucc)) {

				Log.i("RMainPageBaseActivity",
						"StopBluetoothDeviceTask BT not disabled at 20 seconds");

				logger.info("StopBluetoothDeviceTask BT not disabled 20 seconds");

				Toast.makeText(BluetoothScanActivity.this,
						getString(StringResourceIds.bluetooth_turn_off_failure), Toast.LENGTH_SHORT).show();
			} else {
				if (Integer.valueOf(1).equals(iSucc)) {
					Toast.makeText(BluetoothScanActivity.this,
							getString(StringResourceIds.bluetooth_has_turned_off), Toast.LENGTH_SHORT)
							.show();
					logger.info("StopBluetoothDeviceTask Bluetooth has turned OFF.");
					Log.i("RMainPageBaseActivity",
							"StopBluetoothDeviceTask Bluetooth has turned OFF.");
				}

			}

			// Both branches of the calibration check start EnableBluetoothTask with scanning on,
			// so a restart always ends in a scan.
			if (enableAfterDisable) {

				if (appState.isCalibrationReady()) {

					EnableBluetoothTask enable = new EnableBluetoothTask(true,
							false);

					enable.execute("");

				} else {

					EnableBluetoothTask enable = new EnableBluetoothTask(true,
							false);
					enable.execute("");

				}
			}
		}
	}

	  /**
	   * Errors for resource 6 are handled here and return -1 without reaching the superclass;
	   * other errors go to the superclass.
	   */
	  public int handleDeviceError(int resId, int errno) {

		  if(resId==6){

			  if (exitOnBackPressed) {
				  exitOnBackPressed = false;
				  finish();
			  }

			  return -1;

		  }

		  return super.handleDeviceError(resId, errno);

	  }
	/**
	 * No-response for function 6 mirrors handleDeviceError: it closes the activity if exit is
	 * pending and returns -1.
	 */
	public int handleSendNoResponse(int funcNO) {
		  
		if (funcNO == 6) {
			
			if (exitOnBackPressed) {
				exitOnBackPressed = false;
				finish();
			}
			
			return -1;
		}

		return super.handleSendNoResponse(funcNO);
	}

	/**
	 * Command 7 during auto sampling is stored through handleSampleData, and command 6 may close
	 * the activity. Both return -1 without reaching the superclass; every other command goes to
	 * the superclass.
	 */
	public int sendCommand(int commandType) {
		Log.i("RMainPageBaseActivity","===commandDone===");
		// During amplitude (blasting) sampling, the streamed command 7 is saved here instead of going to the superclass.
		if (SessionManager.getInstance2().isAutoSampling() &&   (7 == commandType))  {
			Log.i("RMainPageBaseActivity","===handleReceiveDataForSampleContinous===");
			handleSampleData(commandType);

			return -1;
		} else if (commandType == 6) {

			if (exitOnBackPressed) {
				exitOnBackPressed = false;
				finish();
			}
			
			return -1;

		}

		return super.sendCommand(commandType);
	}
	/**
	 * Saves one continuous sample for the session's current path and point, then folds its
	 * amplitude into the current sample batch.
	 */
	public void handleSampleData(int commandType) {
		PathDef currentPath=SessionManager.getInstance2().getCurrentPath();
		
		PointDef pointDef = SessionManager.getInstance2().getCurrentPoint();
		
		// An amplitude of -1 is reset to 0 and nothing is saved on this call. The next command 7
		// is the first one stored.
		if (pointDef.getAmp() == -1) {
			pointDef.setAmp(0);
			return;
		}
		
		// Builds the sample record from the data held by the session's UI callback, plus the
		// current point, the path id and the command type.
		SamplePointData pathSampleData =   SampleDataUtil.readContinuousSample(SessionManager.getInstance2().getUiCallback().getNiyaData() ,pointDef, (int) currentPath.getId(),commandType, this);
		
		SampleDataUtil.saveSamplePoint(this.pathDatabase,pathSampleData,false);

		this.pathDatabase.updatePointSampleStatus(pointDef);
		
		// A negative id means no database row is known, so the point is marked uploaded only for a
		// saved record.
		if(pathSampleData.getId()>=0)		
		this.pathDatabase.markSamplePointUploaded(pathSampleData.getId());

    	SampleBatch currentSampleBatch = SessionManager.getInstance2().getSampleBatch();

			// The batch maximum changes only on a strictly larger amplitude, so ties keep the
			// earlier time. Example: max 3.2 and amp 4.1 give max 4.1, the current time, and the
			// point's unit name.
			if ( (currentSampleBatch.getMaxValue() < pointDef.getAmp())) {

        		currentSampleBatch.setMaxValue(pointDef.getAmp());
        		currentSampleBatch.setMaxValueTime(new Date().getTime());
        		currentSampleBatch.setUnitName(pointDef.getUnitName());
        		
        		// Finds the channel whose amplitude equals the new maximum by exact comparison. If
        		// several match, the last one's id wins.
        		for (int i = 0; i < pathSampleData.getChannelDataList().size(); i++) {
        			if (pathSampleData.getChannelDataList().get(i).getAmp() == currentSampleBatch.getMaxValue()) {
        				currentSampleBatch.setSampleChannelDataId(pathSampleData.getChannelDataList().get(i).getId());
        			}
        		}
        	}
        	
        
        // End time and status 1 are updated on every stored sample, whether or not the maximum
        // changed, and then the batch is saved.
        currentSampleBatch.setEndTime(new Date().getTime());
         
        currentSampleBatch.setStatus(1);
        
        this.pathDatabase.updateSampleBatch(currentSampleBatch);

        
		Log.i("RMainPageBaseActivity","====Save sampleBatch to database");
	}

	/**
	 * Follows the same function-6 rule as sendCommand; other commands go to the superclass.
	 */
	public int sendCommandWithArgs(int commandType, int functionNo) {
		 
		if (commandType == 6) {

			if (exitOnBackPressed) {
				exitOnBackPressed = false;
				finish();
			}
			
			return -1;

		}

		return super.sendCommandWithArgs(commandType, functionNo);
	}

	/* 处理 OnScanFinished 事件 */
	public void onScanFinished() {

	}

	// Bluetooth Listener continue end

	@Override
	public void onBluetoothDeviceFound(final BluetoothDevice device) {
		// Unlike the scan callbacks, this applies no name filter; any first sighting of an address
		// is stored.
		if (!discoveredDevices.containsKey(device.getAddress())) {
			String deviceName = device != null && device.getName() != null ? device.getName()
					: "Null";

				discoveredDevices.put(device.getAddress(), deviceName);
				Log.d("RMainPageBaseActivity", "LeScanCallback found device: " + deviceName);
				logger.info("LeScanCallback found device: " + deviceName);

		}

	}


	protected void onBluetoothReady() {
 
	}


	/**
	 * Lists the UART service broadcasts that the session's UART receiver must get through
	 * LocalBroadcastManager.
	 */
	private static IntentFilter uartIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
		intentFilter.addAction("com.nordicsemi.nrfUART.GATT_STATUS_133");
		return intentFilter;
	}


	private void registerUartReceiver(){
		// The lock together with the flag makes the call idempotent. The flag is set even if
		// bindService returns false, which is only logged.
		synchronized (BluetoothScanActivity.this){
			if (receiverRegistered){
				return;
			}
			Intent bindIntent = new Intent(BluetoothScanActivity.this, UartService.class);
			boolean b = bindService(bindIntent, uartConnection, Context.BIND_AUTO_CREATE);
			Log.d("RMainPageBaseActivity","b status: "+b);
			LocalBroadcastManager.getInstance(this).registerReceiver(SessionManager.getInstance2().getUartReceiver(), uartIntentFilter());
			receiverRegistered=true;
		}

	}


	/* 扫描蓝牙设备 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public class ScanBluetoothDeviceTask extends
			AsyncTask<String, String, Integer> {
		/**
		 * Built in onPreExecute and used by doInBackground and onPostExecute, so one task instance
		 * must run them in that order.
		 */
		ScanSettings settings;
		ArrayList<ScanFilter> filters;
		BluetoothLeScanner mLEScanner;
		ScanCallback mScanCallback;

		public ScanBluetoothDeviceTask() {

		}

		@Override
		public void onPreExecute() {

			try {
				if (bluetoothAdapter.isDiscovering()) {

					boolean bRet = bluetoothAdapter.cancelDiscovery();

					logger.info("cancelDiscovery result is {}", bRet);
					Log.i("RMainPageBaseActivity",
							"cancelDiscovery result is " + bRet);

				}
			} catch (Throwable tx) {
			}
			SystemClock.sleep(1500);

			// getBluetoothLeScanner can return null while the adapter is off. doInBackground
			// fetches it again right before scanning.
			mLEScanner = bluetoothAdapter.getBluetoothLeScanner();
			
			logger.info("Build.VERSION.SDK_INT >= 21,mLEScanner is {}", mLEScanner==null?"Null":mLEScanner );
			Log.i("RMainPageBaseActivity",
					"Build.VERSION.SDK_INT >= 21,mLEScanner is "
							+ (mLEScanner==null?"Null":mLEScanner));

			// Balanced scan mode, with one filter for each ScanServiceUuid value on its advertised
			// service UUID. Android reports a device if it matches any filter.
			settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
			filters = new ArrayList<ScanFilter>();

			for (ScanServiceUuid serviceDefinition : ScanServiceUuid.values()) {
				filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceDefinition.getOutServiceUUID())).build());
			}

			mScanCallback = new ScanCallback() {
				@Override
				public void onBatchScanResults(List<ScanResult> results) {
					for (ScanResult sr : results) {
						Log.i("ScanResult - Results", sr.toString());

						BluetoothDevice device=sr.getDevice();

						String deviceName = device != null && device.getName() != null ? device.getName()
								: "Null";

						Log.d("RMainPageBaseActivity",
								"===ScanBluetoothDevice21Task  onBatchScanResults found device: "
										+ deviceName + " to valid");


						// The batch path tests even the "Null" fallback name against
						// isDeviceAllowed, while onScanResult skips devices with no name.
						if( deviceName!=null  ) {
							String lowerName = deviceName.toLowerCase();
							if (SessionManager.getInstance2().isDeviceAllowed(lowerName)) {
								discoveredDevices.put(device.getAddress(), deviceName);
								Log.d("RMainPageBaseActivity", "batch mScanCallback found device: " + deviceName);
								logger.info("batch mScanCallback found device: " + deviceName);
							}
						}

					}
				}

				@Override
				public void onScanFailed(int errorCode) {
					Log.e("Scan Failed", "Error Code: " + errorCode);

					logger.error("Scan Failed: {}", "Error Code: " + errorCode);

				}

				@Override
				public void onScanResult(final int callbackType, 
						final ScanResult result) {

					BluetoothDevice device=result.getDevice();

					String deviceName=device!=null&&device.getName()!=null?device.getName() : "Null" ;

					if(device!=null &&device.getName()!=null) {
						Log.d("RMainPageBaseActivity",
								"===ScanBluetoothDevice21Task found device: "
										+ deviceName+ " to valid");

						String lowerName = deviceName.toLowerCase();
						if (SessionManager.getInstance2().isDeviceAllowed(lowerName)) {
							// put() replaces the entry, so repeated results for one address leave
							// a single entry.
							discoveredDevices.put(device.getAddress(), deviceName);
							Log.d("RMainPageBaseActivity", "ScanBluetoothDevice21Task found device: " + deviceName);
							logger.info("ScanBluetoothDevice21Task found device: " + deviceName);

						}
					}
				}
			};

			// 在扫描界面显示"扫描进行中"
			Toast.makeText(BluetoothScanActivity.this,
							getString(StringResourceIds.bluetooth_scan_in_progress),
							Toast.LENGTH_LONG).show();
		}

		@Override
		protected Integer doInBackground(final String... params) {
			discoveredDevices.clear();

			// Fetched again because the adapter may have changed since onPreExecute. If there is
			// no scanner, the legacy callback with its prefix filter is used instead.
			mLEScanner = bluetoothAdapter.getBluetoothLeScanner();
			if (mLEScanner == null) {
				logger.info("Build.VERSION.SDK_INT > 21 && mLEScanner==null  mBtAdapter.startLeScan {}" ,Build.VERSION.SDK_INT);
				Log.i("RMainPageBaseActivity",
						"Build.VERSION.SDK_INT > 21 && mLEScanner==null  mBtAdapter.startLeScan"
								+ Build.VERSION.SDK_INT);
				// 没有 BLE 扫描器时退回旧的扫描方式
				bluetoothAdapter.startLeScan(leScanCallback);
			} else {

				mLEScanner.startScan(filters, settings, mScanCallback);
			}

			// Same wait as the legacy task: up to about 10 s, ending early when the activity
			// leaves the foreground.
			for (int iWait = 10000; iWait > 0 && isForeground(); iWait -= 150) {

				SystemClock.sleep(150);
			}
			return Integer.valueOf(discoveredDevices.size());

		}

		 
		@Override
		public void onPostExecute(Integer iSucc) {
			Log.d("RMainPageBaseActivity", "found device size: " + iSucc);
			logger.info("found device size: " + iSucc);

			// mLEScanner was last set in doInBackground, so its null test stops the same kind of
			// scan that was started.
			if (mLEScanner == null) {
				bluetoothAdapter.stopLeScan(leScanCallback);
			} else {

				mLEScanner.stopScan(mScanCallback);
			}

			// ok, end it
			
			Log.i("RMainPageBaseActivity","originalSamplingStatus: "+originalSamplingStatus);
			logger.info("originalSamplingStatus: {}" ,originalSamplingStatus);
			SessionManager.getInstance2().setRecording( originalSamplingStatus);
			
			onUploadStatus() ;
			
			// Empty here; subclasses override it to react after the device map is final and
			// recording is restored.
			onScanFinished();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so appState is already assigned if code reached from the
		// superclass uses it.
		appState = SessionManager.getInstance2();

		super.onCreate(savedInstanceState);

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		// Without an adapter the activity closes and returns, so none of the setup below runs;
		// onDestroy still follows.
		if (bluetoothAdapter == null) {
			Toast.makeText(this, "BLE not supported", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} 
			appState.setAdapter(bluetoothAdapter);
		
		verboseLog= SessionManager.getInstance2().isVerboseLog();
		
		if (blinkAnimation == null) {
			blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(),AnimRes.blink);
			blinkAnimation.setAnimationListener(this);
		}

		// The serial receiver is created and started once. Its parser becomes the session's UI
		// callback, which handleSampleData later reads sample data from.
		if(niyaConnection==null) {
			niyaConnection=new SerialReceiver();
			if (niyaConnection.start(uiHandler )) {
				niyaConnection.loadIoModes();
			}
		SessionManager.getInstance2().setUiCallback(niyaConnection.getParser());
		}

		if (pathDatabase==null) {
			pathDatabase = SessionManager.getInstance2().getDatabaseHelper();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.i("RMainPageBaseActivity", " onDestroy: Try to close BT connection.");

		// Releases the session connection before the receiver and service are torn down.
		SessionManager.getInstance2().releaseConnection();

		try{
			// Any exception while unregistering is only logged, so the unbind and service stop
			// below still happen.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(SessionManager.getInstance2().getUartReceiver());
		} catch (Exception ex){
			Log.e("RMainPageBaseActivity",ex.toString());
		}

		// 只有绑定过服务才能解绑
		if (receiverRegistered) {
			unbindService(uartConnection);
		}

		// Stopping the service comes after unbinding, so this activity no longer holds it.
		SessionManager.getInstance2().stopUartService();
	}

	// 处理菜单项
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		if (item.getItemId() == ViewIds.back) {
			
			onBackPressed();
			
			return true;
		 
		} else if(item.getItemId() == ViewIds.about) {
			showAbout();
			return true;
		}
		else if (item.getItemId() ==    ViewIds.import1) {
			Intent calibraintent = new Intent(this, ImportListActivity.class);
			// Request code 6 is not matched in onActivityResult here, so its result goes to the
			// superclass.
			startActivityForResult(calibraintent,
					6);
			return  true;
		}else if (item.getItemId() ==    ViewIds.calibra) {
			// Each calibration item needs a login within the last 24 hours. Otherwise the password
			// editor opens with its own request code: 32, 33, 34 or 37.
			loginCheckTime = new Date().getTime();
			long time = AppSettings.getLastLoginTime(getApplicationContext());
			// Integer division rounds elapsed time down to whole hours: 23 h 59 min gives 23,
			// allowed; 24 h 0 min gives 24, login needed. A last login time later than now gives
			// negative hours, which is allowed.
			int hours = (int) ((loginCheckTime - time) / 1000 / 60 / 60);
			if (hours < 24) {
				this.openPointCalibration();
			} else {
				Intent loginItnent = new Intent(this,
						ContentTextEditActivity.class);
				loginItnent.putExtra("resId", StringResourceIds.login_pass);
				startActivityForResult(loginItnent,
						32);

			}
			return true;
		} else if (item.getItemId() == ViewIds.calibra2) {

			loginCheckTime = new Date().getTime();
			long time = AppSettings.getLastLoginTime(getApplicationContext());
			int hours = (int) ((loginCheckTime - time) / 1000 / 60 / 60);
			if (hours < 24) {

				AppSettings.ensureCalibrationPath(pathDatabase);

				Intent calibraintent = new Intent(this,
						CalibrationListActivity.class);
				calibraintent.putExtra("resId", StringResourceIds.zeroCalbration);

				startActivityForResult(calibraintent, 111);
			} else {
				Intent loginItnent = new Intent(this,
						ContentTextEditActivity.class);
				loginItnent.putExtra("resId", StringResourceIds.login_pass);
				startActivityForResult(loginItnent, 33);

			}

			return true;
		} else if (item.getItemId() == ViewIds.calibra3) {

			loginCheckTime = new Date().getTime();
			long time = AppSettings.getLastLoginTime(getApplicationContext());
			int hours = (int) ((loginCheckTime - time) / 1000 / 60 / 60);
			if (hours < 24) {

				Intent calibraintent = new Intent(this, CalZeroBatchActivity.class);
				startActivityForResult(calibraintent, 112);

			} else {
				Intent loginItnent = new Intent(this, ContentTextEditActivity.class);
				loginItnent.putExtra("resId", StringResourceIds.login_pass);
				startActivityForResult(loginItnent, 34);
			}

			return true;
		}
		else if (item.getItemId() == ViewIds.calibra4) {

			loginCheckTime = new Date().getTime();
			long time = AppSettings.getLastLoginTime(getApplicationContext());
			int hours = (int) ((loginCheckTime - time) / 1000 / 60 / 60);
			if (hours < 24) {

				Intent calibraintent = new Intent(this, FullRangeSettingActivity.class);
				calibraintent.putExtra("resId", ViewIds.calibra4);

				startActivityForResult(calibraintent, 113);
			} else {
				Intent loginItnent = new Intent(this, ContentTextEditActivity.class);
				loginItnent.putExtra("resId", StringResourceIds.login_pass);
				startActivityForResult(loginItnent, 37);
			}

			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 20 comes from asking the user to turn Bluetooth on. On success the UART service
		// is bound if not already.
		if (requestCode == 20) {// 打开蓝牙
			if (resultCode == RESULT_OK) {
				Toast.makeText(BluetoothScanActivity.this, "Bluetooth has turned ON ",
						Toast.LENGTH_SHORT).show();
				Log.d("RMainPageBaseActivity",
						"onActivityResult:Bluetooth has turned ON");
 
				if(!receiverRegistered )
					registerUartReceiver();

			} else {
				Log.d("RMainPageBaseActivity", "onActivityResult:BT not enabled");

				Toast.makeText(BluetoothScanActivity.this, "Problem in BT Turning ON ",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode ==   32) {

			// Each login result needs RESULT_OK and the editor's echoed resId equal to login_pass;
			// otherwise it is ignored silently.
			if (resultCode != RESULT_OK) {
				return;
			}

			if (data.getExtras().getInt("resId") != StringResourceIds.login_pass) {
				return;
			}

			String password = (String) data.getExtras().get("Password");

			// The password is compared case-insensitively with a fixed value. On a match,
			// loginCheckTime becomes the last login time, which opens the 24-hour window before
			// the calibration screen starts.
			if (password.equalsIgnoreCase("116098")) {
				AppSettings.setLastLoginTime(getApplicationContext(), loginCheckTime);
				openPointCalibration();
			} else {
				Log.d("RMainPageBaseActivity","onActivityResult:Login Password is wrong!");
				Toast.makeText(BluetoothScanActivity.this, "Login Password is wrong!",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == 33) {

			if (resultCode != RESULT_OK) {
				return;
			}

			if (data.getExtras().getInt("resId") != StringResourceIds.login_pass) {
				return;
			}

			String password = (String) data.getExtras().get("Password");

			if (password.equalsIgnoreCase("116098")) {
				AppSettings.setLastLoginTime(getApplicationContext(), loginCheckTime);
				AppSettings.ensureCalibrationPath(pathDatabase);
				Intent calibraintent = new Intent(this, CalibrationListActivity.class);
				calibraintent.putExtra("resId", StringResourceIds.zeroCalbration);

				startActivityForResult(calibraintent, 111);

			} else {
				Log.d("RMainPageBaseActivity","onActivityResult:Login Password is wrong!");

				Toast.makeText(BluetoothScanActivity.this, "Login Password is wrong!",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == 34) {

			if (resultCode != RESULT_OK) {
				return;
			}

			if (data.getExtras().getInt("resId") != StringResourceIds.login_pass) {
				return;
			}
			String password = (String) data.getExtras().get("Password");

			if (password.equalsIgnoreCase("116098")) {
				AppSettings.setLastLoginTime(getApplicationContext(), loginCheckTime);
				Intent calibraintent = new Intent(this, CalZeroBatchActivity.class);
				startActivityForResult(calibraintent, 112);
			} else {
				Log.d("RMainPageBaseActivity","onActivityResult:Login Password is wrong!");

				Toast.makeText(BluetoothScanActivity.this, "Login Password is wrong!",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == 37) {

			if (resultCode != RESULT_OK) {
				return;
			}

			if (data.getExtras().getInt("resId") != StringResourceIds.login_pass) {
				return;
			}
			String password = (String) data.getExtras().get("Password");

			if (password.equalsIgnoreCase("116098")) {
				AppSettings.setLastLoginTime(getApplicationContext(), loginCheckTime);
				Intent calibraintent = new Intent(this, FullRangeSettingActivity.class);
				startActivityForResult(calibraintent, 112);
			} else {
				Toast.makeText(BluetoothScanActivity.this, "Login Password is wrong!",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == 35 || resultCode == 35)

		{

		} else {

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the status display each time the activity returns to the foreground.
		onUploadStatus();

	}

}
