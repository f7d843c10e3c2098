/*
 * Runs the main screen of the vibration app. It lists the current path's points under a header row
 * that opens the path list, with a footer of add, copy and edit actions, and sends bottom-bar and
 * menu actions to other screens through startActivityForResult, whose results return in
 * onActivityResult. Device commands run in ExecCommandTask on a serial executor, which sends over
 * the SerialReceiver, waits for the parser and posts negative outcome codes to uiHandler. The
 * handler passes command ids and errors through the session's sample sources to get a next command
 * id, which dispatchCommandResult sends again. Import, export and upload tasks report to the same
 * handler with codes above 1000. Path list, path index and point index live in SessionManager and
 * refreshList reads them back.
 */
package cn.ixbenix.instrument.vibration.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.adapter.PointListAdapter;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.comm.ExecutorHolder;
import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.task.BatchExportTask;
import cn.ixbenix.instrument.vibration.common.task.BatchUploadTask;
import cn.ixbenix.instrument.vibration.common.task.ExportJsonTask;
import cn.ixbenix.instrument.vibration.common.task.LoadConfigTask;
import cn.ixbenix.instrument.vibration.common.ui.base.BottomBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MainPageActivity extends Activity implements
		AdapterView.OnItemClickListener, BottomBar.BottomBarListener, View.OnClickListener, Animation.AnimationListener {
	
	/**
	 * Static, so it is shared by every instance: each method that starts a task replaces it, and
	 * the handler and onDestroy dismiss it, checking for null first.
	 */
	protected static ProgressDialog progressDialog;
	private static String TAG = "MainPageActivity";
	
	protected PointListAdapter adapter;
	protected BottomBar bottomBar;
	protected ListView pointListView = null;
	protected TextView headerTextView = null;
	protected View headerView = null;
	protected View footerView;

	protected Animation blinkAnimation;

	/**
	 * Taken from the session's debug mode in onCreate; it turns on extra logging in
	 * ExecCommandTask and doubles its response wait from 150 to 300 polls.
	 */
	protected boolean verboseLog = false;
	/**
	 * Set in onDestroy; the polling loop in ExecCommandTask checks it so a waiting task stops
	 * early once the screen is gone.
	 */
	protected boolean destroyed = false;

	// user selected index (selected by OnListItemClicked event).
	protected int selectedIndex = 0;
	/**
	 * Recomputed by onRealtime and openPointCalibration right before it is passed as the
	 * "isModbus" extra.
	 */
	protected boolean isModbus = false;
	
	/**
	 * Only read by isForeground; it is true between onPause and the next onResume.
	 */
	private boolean paused = false;
	/**
	 * Makes onResume request permissions only on the first resume of this instance.
	 */
	private boolean permissionsRequested = false;
	/**
	 * Holds the last text delivered with message 1004, for onUploadStatus to read.
	 */
	protected String uploadStatus = "";
	
	/**
	 * Hook run when the settings screen (request 30) returns OK, before onPointSaved and a list
	 * redraw without reloading points.
	 */
	protected void onSettingsReset() {
		// Should be implemented by concrete class if needed.
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}
	
	public void requestWriteSettings(Activity activity) {
		boolean canWriteSetting = false;
		// From M onward, WRITE_SETTINGS cannot be granted through the runtime dialog, so the
		// system settings screen is opened instead. This is asked once per screen instance, on its
		// first resume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWriteSetting = Settings.System.canWrite(activity);
		} else {
			int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_SETTINGS);
			canWriteSetting = permission == PackageManager.PERMISSION_GRANTED;
		}

		if (!canWriteSetting) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				// The "package:" URI opens the settings entry for this app itself rather than a
				// list of all apps.
				intent.setData(Uri.parse("package:" + this.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
			} else {
				ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_SETTINGS }, 124);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onBackPressed() {
		// Back always goes through the confirmation dialog instead of closing at once.
		confirmExit(true);
	}

	public void onBluetoothRestart() {
		// Do nothing by default. enhance by sub-class.
	}

	public void onBluetoothDeviceFound(BluetoothDevice device) {
	}
	
	/**
	 * With confirm true a dialog is shown whose cancel button does nothing and whose OK button
	 * finishes the screen; with false the screen finishes immediately.
	 */
	protected void confirmExit(boolean confirm) {
		if (confirm) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(StringResourceIds.tips));
			dialog.setMessage(getString(StringResourceIds.exit_confirm));
			dialog.setCancelable(true);
			dialog.setNegativeButton(StringResourceIds.cancel,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			dialog.setPositiveButton(StringResourceIds.btn_ok,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			dialog.create().show();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == ViewIds.item_text_add) {
			intent = new Intent(this, ContentTwoTextEditActivity.class);
			intent.putExtra("resId", StringResourceIds.add_point);
		} else if (v.getId() == ViewIds.item_text_copy) {
			intent = new Intent(this, ContentTwoTextEditActivity.class);
			intent.putExtra("resId", StringResourceIds.copy_sel_point);
			intent.putExtra("selIndex", selectedIndex);
		} else if (v.getId() == ViewIds.item_text_edit) {
			intent = new Intent(this, ContentTwoTextEditActivity.class);
			intent.putExtra("resId", StringResourceIds.edit_point);
			intent.putExtra("selIndex", selectedIndex);
			intent.putExtra("delEnable", true);
		} else {
			return;
		}

		startActivityForResult(intent, 7);
		return;
	}

	/**
	 * Created without a Looper, so it runs on the thread that builds the activity. msg.what picks
	 * the branch: above 1000 are task and status reports, negative values are outcomes posted by
	 * ExecCommandTask, and zero up to 1000 is a command id to send.
	 */
	protected Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what > 1000) {
				// Completion of data tasks: the dialog is always dismissed, but only a "success"
				// payload changes the screen. 1001 reloads points, 1002 only redraws, and 1007
				// shows the import message and then reloads.
				if (msg.what == 1001 || msg.what == 1007 || msg.what == 1002) {
					if (progressDialog != null)
						progressDialog.dismiss();
					int stringId = 0;
					if ("success".equals(msg.obj)) {
						Log.i(TAG, "handleMessage:refreshData");
						switch (msg.what) {
						case 1001:
							refreshList(true);
							break;
						case 1002:
							refreshList(false);
							break;
						case 1007:
							stringId = StringResourceIds.import_success;
							DialogHelper.showAlert(getString(StringResourceIds.tips),
									getString(stringId), MainPageActivity.this);
							// 导入后需要刷新数据
							refreshList(true);
							break;
						default:
							break;
						}
					}
				} else if (msg.what == 1004) {
					Log.i(TAG, "handleMessage:upload upload status");
					// Stores the status text and leaves its display to the onUploadStatus hook.
					uploadStatus = (String)msg.obj;
					onUploadStatus();
				} else if (msg.what == 1009) {
					// BATCH
					Log.i(TAG, "handleMessage:batch upload status");
					// Batch upload finished: the payload text is shown as is in a done dialog.
					String info = (String)msg.obj;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					
					DialogHelper.showAlert(getString(StringResourceIds.done), info, MainPageActivity.this);
				} else if (msg.what == 1008) {
					Log.i(TAG, "handleMessage: batch export status");
					// Progress update only: the dialog stays open and just gets the new text.
					String message = (String) msg.obj;
					if (progressDialog != null) {
						progressDialog.setMessage(message);
					}
				} else if (msg.what == 1003) {
					if (progressDialog != null)
						progressDialog.dismiss(); // 导出完毕，关闭进度条
					// The payload decides the alert: text starting with "Error:" is shown
					// unchanged, the string "true" means an upload succeeded, any other text is
					// taken as the exported file path, which is shown and passed to scanFile, and
					// null shows the export error. For example "Error:timeout" appears as a tips
					// alert with exactly that text.
					String message = (String)msg.obj;
					String errorMsgPrefix = "Error:";
					if (message != null && message.startsWith(errorMsgPrefix)) {
						DialogHelper.showAlert(getString(StringResourceIds.tips), message, MainPageActivity.this);
					} else if (message != null && message.equals("true")) {
						// Upload action success.
						DialogHelper.showAlertFromRes(StringResourceIds.alert, 
								StringResourceIds.upload_success, MainPageActivity.this);

					} else {
						if (message != null) {
							DialogHelper.showAlert(getString(StringResourceIds.tips), 
									getString(StringResourceIds.export_success, message), MainPageActivity.this);
							// use the basic ui util method to show the exported file in explorer.
							BaseUIUtil.scanFile(MainPageActivity.this, message);
						} else {
							DialogHelper.showAlertFromRes(StringResourceIds.alert, StringResourceIds.export_error, MainPageActivity.this);
						}
					}
				} else if (msg.what == 1100) {
					Log.i(TAG, "handleMessage:restart bt.");
					// Bluetooth restart is left to the onBluetoothRestart hook, which does nothing
					// here.
					onBluetoothRestart();
				}
				
				// Returning here keeps every code above 1000 out of command dispatch; codes such
				// as 1005 or 1006 match no branch and are ignored.
				return;
			}

			// Every branch that reaches dispatchCommandResult below assigns this first, because
			// the call unboxes it.
			Integer commandId = null;
			if (msg.what < 0) {
				if (msg.what == -3) {
					// This is for process command with arguments.
					Integer[] inputArgs = (Integer[])msg.obj;
					if (inputArgs.length <= 1) {
						return;
					}
					int arg = inputArgs[1];
					commandId = inputArgs[0];
					if (arg < 1) {
						arg = StringResourceIds.hart_command_receive_wrong_data;
					}
					commandId = sendCommandWithArgs(commandId, arg);
				} else if (msg.what == -1) {
					// The command could not be sent.
					Integer[] inputArgs = (Integer[])msg.obj;
					if (inputArgs.length <= 1) {
						return;
					}
					handleDeviceError(inputArgs[0], inputArgs[1]);
					return;
				} else if (msg.what == -2) {
					// The command got no response.
					commandId = -1;
					Object objCommand = msg.obj;
					if (objCommand instanceof Integer[]) {
						Integer[] nCommandList = (Integer[]) objCommand;
						if (nCommandList.length > 0) {
							commandId = nCommandList[0];
						}
					} else {
						commandId = (Integer) objCommand;
					}
					commandId = handleSendNoResponse(commandId);
				} else if (msg.what == -5) {
					// The bluetooth link is not connected.
					Toast.makeText(MainPageActivity.this, StringResourceIds.bluetooth_not_connected, Toast.LENGTH_LONG).show();
					// Raised when ExecCommandTask finds no SPP connection; only a toast is shown
					// and nothing is dispatched.
					return;
				} else {
					// Any other negative code, for example -4, is dropped.
					return;
				}
			} else {
				// For a command id, msg.obj may carry a string resource id for a warning. Only a
				// positive id is shown, prefixed by the warning label, and the command is sent
				// whether or not a warning exists.
				Object objCommand = msg.obj;
				if (null != objCommand) {
					Integer warningCommandId = (Integer) objCommand;
					if (warningCommandId > 0) {
						String commonWarningMsg = getString(warningCommandId);
						if (commonWarningMsg != null) {
							Toast.makeText(MainPageActivity.this, 
									getString(StringResourceIds.warning) + ":" +
									commonWarningMsg,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				// Some warning may has no error message but still need to send.
				commandId = sendCommand(msg.what);
			}

			// A negative id stops the chain here; a non-negative one is sent as the next command.
			dispatchCommandResult(commandId);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The export folder sits under the external storage root with the session's output folder
		// name. mkdirs returns false both when the folder already exists and when it cannot be
		// made, and either case is only logged.
		File sdcard = Environment.getExternalStorageDirectory();
		// initializing the folder for importing the files.
		File importDirFile =  new File(sdcard, SessionManager.getInstance().getOutputDirName());
		exportDir = new File(sdcard, SessionManager.getInstance().getOutputDirName());
		if (!exportDir.mkdirs()) {
			Log.i(TAG, exportDir.getPath() + "  not created, maybe the folder already exists.");
		}
		
		// When contentInitialized is true, all view, connection and data setup below is skipped.
		if (!contentInitialized) {
			setContentView(R.layout.mainpage);
			
			if (blinkAnimation == null) {
				blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.blink);
				blinkAnimation.setAnimationListener(this);
			}
			
			pointListView = (ListView) findViewById(ViewIds.list_point);
			pointListView.setOnItemClickListener(this);
			
			
			// The header takes list position 0, so points start at position 1; onItemClick depends
			// on this offset.
			headerView = LayoutInflater.from(this).inflate(R.layout.list_header, null);
			pointListView.addHeaderView(headerView);
			headerTextView = (TextView) headerView.findViewById(ViewIds.headerText);

			footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_edit, null);
			pointListView.addFooterView(footerView);
			TextView lastEmptyTextView = (TextView) footerView.findViewById(ViewIds.item_text_add);
			lastEmptyTextView.setOnClickListener(this);
			TextView lastCopyTextView = (TextView) footerView.findViewById(ViewIds.item_text_copy);
			lastCopyTextView.setOnClickListener(this);
			TextView lastEditTextView = (TextView) footerView.findViewById(ViewIds.item_text_edit);
			lastEditTextView.setOnClickListener(this);

			// Starts empty; refreshList fills it from the current path.
			adapter = new PointListAdapter(this, 0, 0, new ArrayList<PointDef>());
			pointListView.setAdapter(adapter);

			bottomBar = ((BottomBar) findViewById(ViewIds.content_bottom_bar));
			bottomBar.setListener(this);

			SessionManager.getInstance().setMainActivity(this);
			// verboseLog is fixed here for the life of this screen.
			verboseLog = SessionManager.getInstance().isDebugMode();
			
			// The receiver reports to uiHandler; I/O modes are loaded only when start succeeds.
			// Its parser is then registered as the session's UI callback.
			niyaConnection = new SerialReceiver();
			if (niyaConnection.start(uiHandler)) {
				niyaConnection.loadIoModes();
			}
			SessionManager.getInstance().setUiCallback(niyaConnection.getParser());
			
			// The database helper must be set before loadPathsAndPoints, which queries it straight
			// away.
			pathDatabase = SessionManager.getInstance().getDatabaseHelper();
			loadPathsAndPoints(0, 0);

			refreshList(true);
		}
	}
	
	protected SerialReceiver niyaConnection;
	protected VibrationDatabaseHelper pathDatabase;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Full-featured sessions get the complete menu; otherwise the reduced menu is inflated.
		if (SessionManager.getInstance().isFullFeatured()) {
			getMenuInflater().inflate(MenuIds.act_main_menu, menu);
		} else {
			// N310 menu.
			getMenuInflater().inflate(MenuIds.act_main_menu_310, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The shared dialog is dismissed and cleared, the receiver stopped, destroyed set so
		// waiting tasks give up, and the session shut down.
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (niyaConnection != null) {
			niyaConnection.stop();
		}
		destroyed = true;

		Log.i(TAG, " onDestroy: Try to close BT connection.");
		SessionManager.getInstance().shutdown();
	}

	// do something when user selects a point.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header and opens the path list. Positions 1 to getCount() are points,
		// so index = position - 1. Higher positions, such as the footer, are ignored. With 3
		// points, position 2 selects index 1 and position 4 is the footer.
		if (position == 0) {
			openPathList();
		} else if (position <= adapter.getCount()) {
			selectedIndex = position - 1;
			adapter.setSelectedIndex(selectedIndex);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Set in onCreate to the export folder under external storage.
	 */
	File exportDir;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onBackPressed and its confirmation, and is reported as
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Looks through the session's sample sources in two passes: first for one where both hasData
	 * and isEmpty2 hold, then for any with hasData. The first match's getRangeCount result is
	 * returned. If no source matches, nCommandIdIn is used as a string resource id for a toast and
	 * -1 is returned.
	 */
	public int handleDeviceError(int nFsFunction, int nCommandIdIn) {
		Iterator<SampleSource> sources = SessionManager.getInstance().getSampleSources().iterator();
		while (sources.hasNext()) {
			SampleSource sampleSource = sources.next();
			if (sampleSource.hasData() && sampleSource.isEmpty2()) {
				return sampleSource.getRangeCount(nFsFunction, nCommandIdIn);
			}
		}

		sources = SessionManager.getInstance().getSampleSources().iterator();
		while (sources.hasNext()) {
			SampleSource sampleSource = sources.next();
			if (sampleSource.hasData()) {
				return sampleSource.getRangeCount(nFsFunction, nCommandIdIn);
			}
		}
		
		Toast.makeText(this, nCommandIdIn, Toast.LENGTH_LONG).show();
		return -1;
	}
	
	/**
	 * Uses the same two-pass choice of sample source as handleDeviceError and returns
	 * getSampleAt's next command id, or -1 when no source has data, which makes
	 * dispatchCommandResult stop.
	 */
	public int sendCommand(int commandId) {
		Iterator<SampleSource> sources = SessionManager.getInstance().getSampleSources().iterator();
		while (sources.hasNext()) {
			SampleSource sampleSource = sources.next();
			if (sampleSource.hasData() && sampleSource.isEmpty2()) {
				return sampleSource.getSampleAt(commandId);
			}
		}

		sources = SessionManager.getInstance().getSampleSources().iterator();
		while (sources.hasNext()) {
			SampleSource sampleSource = sources.next();
			if (sampleSource.hasData()) {
				return sampleSource.getSampleAt(commandId);
			}
		}
		return -1;
	}
	
	/**
	 * Uses the same two-pass choice with getRangeAt. When no source has data it shows a
	 * no-response toast, and for command 1 it also turns on divided-packet mode once, with a
	 * notice, if the mode was off. It then returns -1.
	 */
	public int handleSendNoResponse(int commandId) {
		Iterator<SampleSource> sources = SessionManager.getInstance().getSampleSources().iterator();
		while (sources.hasNext()) {
			SampleSource sampleSource = sources.next();
			if (sampleSource.hasData() && sampleSource.isEmpty2()) {
				return sampleSource.getRangeAt(commandId);
			}
		}

		sources = SessionManager.getInstance().getSampleSources().iterator();
		while (sources.hasNext()) {
			SampleSource sampleSource = sources.next();
			if (sampleSource.hasData()) {
				return sampleSource.getRangeAt(commandId);
			}
		}
		Toast.makeText(this, getString(StringResourceIds.send_no_response, commandId), Toast.LENGTH_LONG).show();
		if (commandId == 1) {
			if (!AppSettings.isDividedPackets(this)) {
				AppSettings.setDividedPackets(this, true);
				Toast.makeText(this, getString(StringResourceIds.sensor_data_package_mode_confirm), Toast.LENGTH_LONG).show();
			}
		}
		return -1;
	}
	
	/**
	 * Same two-pass choice; getSampleCount receives both the command id and the argument from the
	 * -3 message.
	 */
	public int sendCommandWithArgs(int commandId, int userDefinedCommand) {
		Iterator<SampleSource> sources = SessionManager.getInstance().getSampleSources().iterator();
		while (sources.hasNext()) {
			SampleSource sampleSource = sources.next();
			if (sampleSource.hasData() && sampleSource.isEmpty2()) {
				return sampleSource.getSampleCount(commandId, userDefinedCommand);
			}
		}

		sources = SessionManager.getInstance().getSampleSources().iterator();
		while (sources.hasNext()) {
			SampleSource sampleSource = sources.next();
			if (sampleSource.hasData()) {
				return sampleSource.getSampleCount(commandId, userDefinedCommand);
			}
		}
		return -1;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		Intent intent;
		int returnId = 0;
		if (item.getItemId() == ViewIds.back) {
			onBackPressed();
			return true;
		}

		if (item.getItemId() == ViewIds.about) {
			showAbout();
			return true;
		}
		if (item.getItemId() == ViewIds.import1) {
			intent = new Intent(this, ImportListActivity.class);
			returnId = 6;
		} else if (item.getItemId() == ViewIds.export1) {
			startExport();
			return true;
		} else if (item.getItemId() == ViewIds.setting) {
			intent = new Intent(this, SettingListActivity.class);
			returnId = 30;
		} else if (item.getItemId() == ViewIds.bluetooth) {
			openBluetoothPicker();
			return true;
		} else if (item.getItemId() == ViewIds.batchUpload) {
			batchUpload();
			return true;
		} else if (item.getItemId() == ViewIds.batchExport) {
			batchExport();
			return true;
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
		startActivityForResult(intent, returnId);
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only affects isForeground.
		paused = true;
	}

	@Override
	protected void onResume() {
		// Reloads on each resume so changes made in other screens show up.
		super.onResume();
		paused = false;
		refreshList(true);
		if (permissionsRequested) {
			return;
		}
		permissionsRequested = true;
		// Location and storage are requested separately, with codes 101 and 123, and only on API
		// 21 and above; write settings is checked afterwards on every version.
		if (Build.VERSION.SDK_INT >= 21) {
			if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 101);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 123);
			}
		}
		requestWriteSettings(this);
	}
	
	public boolean isForeground() {
		// True from onResume until the next onPause.
		return !paused;
	}
	
	protected void batchExport() {
		// The dialog is created before execute, so handler messages from the task find it.
		// Cancelling the dialog cancels the task with interruption allowed.
		final BatchExportTask exportTask = new BatchExportTask(this.uiHandler, getApplicationContext());
		progressDialog = DialogHelper.showCancellableProgress(
				MainPageActivity.this, exportTask);
		progressDialog.setMessage(getString(StringResourceIds.export_in_process));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				exportTask.cancel(true);
			}
		});
		exportTask.execute();
	}
	
	protected void batchUpload() {
		// When the session uploads to Bluetooth or the cloud, only a hint is shown and no task
		// starts.
		if (SessionManager.getInstance().isUploadToBluetooth() || SessionManager.getInstance().isCloudUpload()) {
			DialogHelper.showAlertFromRes(StringResourceIds.tips, StringResourceIds.choose_upload_method,
					MainPageActivity.this);
			return;
		}

		AlertDialog.Builder dataSourcebuilder = new AlertDialog.Builder(MainPageActivity.this);
		dataSourcebuilder.setTitle(StringResourceIds.choose_upload_data_source);
		// The positive button runs the batch upload with false; the negative button, labelled with
		// the output folder name, runs it with true for exported files. Both replace the shared
		// dialog and cancel the task when it is cancelled.
		dataSourcebuilder.setPositiveButton(StringResourceIds.not_upload_data, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final BatchUploadTask uploadTask = new BatchUploadTask(
						uiHandler, getApplicationContext(), false);
				progressDialog = DialogHelper.showCancellableProgress(MainPageActivity.this, 
						uploadTask);
				progressDialog.setMessage(getString(StringResourceIds.upload_in_process));
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						uploadTask.cancel(true);
					}
				});
				
				uploadTask.execute();
			}
		});
		dataSourcebuilder.setNegativeButton(
				getString(StringResourceIds.exported_files,
						SessionManager.getInstance().getOutputDirName()),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final BatchUploadTask uploadTask = new BatchUploadTask(
								uiHandler, getApplicationContext(), true);
						progressDialog = DialogHelper.showCancellableProgress(MainPageActivity.this, 
								uploadTask);
						progressDialog.setMessage(getString(StringResourceIds.upload_in_process));
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								uploadTask.cancel(true);
							}
						});
						
						uploadTask.execute();
					}
				});
		
		AlertDialog sourceDialog = dataSourcebuilder.create();
		sourceDialog.show();
	}

	/**
	 * Runs one command off the main thread. It returns 0 when sent and, if waited for, answered;
	 * -5 when there is no SPP connection; -1 when sending failed; -2 when no reply came in time.
	 */
	public class ExecCommandTask extends AsyncTask<Void, Void, Integer> {
		private Handler handler;
		private int command;
		private boolean waitResponse = false;
		/**
		 * Stays -1 unless set to the not-connected string id or to a failed send result; it
		 * travels as the second element of the posted array.
		 */
		int errorCode = -1;
		/**
		 * -1 means no delay; dispatchCommandResult passes 1000 so a follow-up command waits about
		 * a second.
		 */
		private int sleepMs = -1;

		public ExecCommandTask(Handler handler, int command, boolean waitResponse) {
			this.handler = handler;
			this.command = command;
			this.waitResponse = waitResponse;
		}
		
		public ExecCommandTask(Handler handler, int command, boolean waitResponse, int sleepMs) {
			this.handler = handler;
			this.command = command;
			this.waitResponse = waitResponse;
			this.sleepMs = sleepMs;
		}

		@Override
		protected Integer doInBackground(Void... args) {
			// Connection is checked before any delay or send, so an unconnected link returns -5 at
			// once.
			if (!(SessionManager.getInstance().isSppConnected())) {
				errorCode = StringResourceIds.bluetooth_not_connected;
				return -5;
			}
			if (sleepMs > 0) {
				Log.i(TAG, "try to sleep " + sleepMs);
				SystemClock.sleep(sleepMs);
			}
			// If the receiver has no stream, it is restarted with this task's handler before
			// sending.
			if (niyaConnection.getStream() == null) {
				if (niyaConnection.start(handler)) {
					niyaConnection.loadIoModes();
				}
			}

			// A pending reply is waited out before sending, so isReady below only reflects
			// this command.
			niyaConnection.getParser().waitForCommand();
			int sendResult = -1;
			// command ids above 100 are modbus commands.
			if (command > 100) {
				sendResult = niyaConnection.sendModbusCommand(command);
			} else {
				sendResult = niyaConnection.sendCommand(command);
			}
			

			// Each poll sleeps 100 ms and the loop allows waitCount to reach waitTime, so 150
			// gives at most 151 polls, about 15 s; verbose mode makes it about 30 s.
			int waitTime = 5 * 30;
			int result;
			// Zero or less from the send call counts as sent; a positive value is treated as the
			// error code.
			if (sendResult <= 0) {
				if (!waitResponse) {
					if (verboseLog) {
						Log.i(TAG, "execNiyaCommand: Success to send for command:"
								+ command);
					}
					// Fire-and-forget commands report success as soon as they are sent.
					return 0;
				} else {
					if (verboseLog) {
						waitTime = 300;
					}
					int waitCount = 0;
					while (!niyaConnection.getParser().isReady()
							&& waitCount <= waitTime) {
						SystemClock.sleep(100);
						waitCount++;
						// Once the screen is destroyed the loop ends early and the readiness check
						// below decides the result.
						if (destroyed) {
							break;
						}
					}
					if (verboseLog) {
						Log.i(TAG, "execNiyaCommand:waitCount is :"
								+ waitCount);
					}
					// Readiness is checked again after the loop, so a reply that lands on the last
					// poll still counts as success.
					if (niyaConnection.getParser().isReady()) {
						return 0;
					} else {
						result = -2;
					}
				}
			} else {
				if (verboseLog) {
					Log.i(TAG, "execNiyaCommand: Failed to send for command:"
							+ command);
				}
				// The positive send result is kept so the handler's -1 branch can pass it to
				// handleDeviceError.
				errorCode = sendResult;
				result = -1;
			}
			// If we reach here, means an error condition occurred.
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only negative results become messages. -5 (not connected) reaches the handler, which
			// shows the not-connected message.
			if (result.intValue() < 0) {
				// Be sure to assign result code to msg.what, so that the
				// update ui handler will not treat it as a ui message.
				Message msg = new Message();
				msg.what = result.intValue();
				// Both the -1 and -2 handler branches read this {command, errorCode} layout.
				msg.obj = new Integer[] { command, errorCode };
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Hook for message 1004; uploadStatus already holds the new text when it runs.
	 */
	protected void onUploadStatus() {
		// Do nothing by default. Should be implemented by sub class if needed.
	}

	public void exportToFile(String fileName) {
		// A plain processing dialog is shown, with no cancel hook, while ExportJsonTask writes the
		// named file and reports to uiHandler.
		progressDialog = DialogHelper.showProcessingProgress(MainPageActivity.this);
		new ExportJsonTask(fileName, uiHandler,
				getApplicationContext()).execute();
	}

	public void startExport() {
		Date d = new Date();
		// The default name is the local time to the minute as twelve digits, then ".json". The
		// editor opens prefilled with it under request 11, and the edited name is normalised in
		// onActivityResult.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
		exportFileName = String.format("%s.json", sdf.format(d));
		
		Intent intent = new Intent(this, ContentTextEditActivity.class);
		intent.putExtra("content", exportFileName);
		intent.putExtra("resId", StringResourceIds.export_config);
		startActivityForResult(intent, 11);
		overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
		return;
	}
	
	/**
	 * Holds the proposed name, then the name the user confirmed.
	 */
	String exportFileName = "";

	/**
	 * The caller waits for a reply; failures come back through uiHandler as negative codes.
	 */
	public void executeCommand(int command) {
		if (niyaConnection.getStream() == null) {
			if (niyaConnection.start(uiHandler)) {
				niyaConnection.loadIoModes();
			}
		}
		// The shared serial executor runs commands one after another, so their responses and
		// waitForCommand calls cannot interleave. The connection is started on this thread first if
		// it has no stream.
		new ExecCommandTask(uiHandler, command, true).executeOnExecutor(ExecutorHolder.getSerialExecutor());
	}

	public void dispatchCommandResult(int result) {
		// Only -2 (no reply) ends the screen, with result 4; other negative results end the
		// command chain quietly.
		if (result < 0) {
			switch (result) {
			case -2:
				finishWithCancel();
				break;

			default:
				break;
			}
			return;
		}

		// update status
		
		new ExecCommandTask(uiHandler, result,
				true, 1000).executeOnExecutor(ExecutorHolder.getSerialExecutor());
	}
	
	public Handler getUiHandler() {
		return uiHandler;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 16) {
			if (-1 != resultCode) {
				return;
			}

			// From the path list or the Bluetooth picker: the session path changes only if the
			// returned index differs, and a path with no points is filled from the database, with
			// the point index reset to 0.
			Integer pathIndex = (Integer) data.getExtras().get(
							"pathIndex");
			if (pathIndex != null && pathIndex != SessionManager.getInstance().getPathIndex()) {
				SessionManager.getInstance().setPathIndex(pathIndex);
			}
			PathDef path = SessionManager.getInstance().getCurrentPath();
			if (path != null && path.getPointList().size() <= 0) {
				List<PointDef> pointList = pathDatabase
						.queryPointsByPathId(path.getId());
				for (PointDef def : pointList) {
					path.addPoint(def);
				}
				SessionManager.getInstance().setPointIndex(0);
			}
		} else if (requestCode == 10) {
			if (-1 == resultCode) { // OK
				// The chosen file is loaded by LoadConfigTask, which reports through uiHandler.
				String fileName = (String) data.getExtras().get("filePath");
				progressDialog = DialogHelper.showProcessingProgress(this);
				new LoadConfigTask(uiHandler,
						getApplicationContext(), fileName).execute();
			}
			return;
		} else if (requestCode == 7) {
			// edit point
			if (-1 != resultCode) {
				return;
			}

			// Missing ids default to 0, which loadPathsAndPoints reads as "first path" and matches
			// no point.
			long pathId = data.getExtras().getLong("pathId", 0);
			long pointId = data.getExtras().getLong("pointId", 0);
			loadPathsAndPoints(pathId, pointId);
		} else if (requestCode == 30) {
			if (-1 == resultCode) {
				onSettingsReset();
				onPointSaved();
				refreshList(false);
			}
			return;
		} else if (requestCode == 1) {
			// Any result from the point parameter screen runs the hook and then reloads the list.
			onPointSaved();
		} else if (requestCode == 11) {
			if (-1 == resultCode) {
				exportFileName = data.getStringExtra("result");
				// ".json" is added unless the name both contains a dot and ends in ".json": "data"
				// becomes "data.json" and "data.txt" becomes "data.txt.json".
				if (!exportFileName.contains(".") || !exportFileName.endsWith(".json")) {
					exportFileName = exportFileName + ".json";
				}
				exportToFile(exportFileName);
			}
			return;
		} else if (requestCode == 6) {
			if (-1 != resultCode) {
				// DO nothing, import cancelled
				return;
			}
		} else {
			return;
		}
		
		refreshList(true);
	}
	
	public SerialReceiver getDeviceManager() {
		return niyaConnection;
	}
	
	/**
	 * Hook run after the point parameter screen returns and after a settings reset.
	 */
	public void onPointSaved() {
		// Do nothing by default. Should be implemented by concrete class if needed.
	}
	
	/**
	 * Checked once in onCreate; setup runs only while it is false.
	 */
	protected boolean contentInitialized = false;
	
	public void openBluetoothPicker() {
		Intent intent = SessionManager.getInstance().createBleMainIntent(this);
		// The request code is also passed as an extra, and the result is handled the same way as
		// the path list's.
		intent.putExtra("requestCode", 16);
		this.startActivityForResult(intent, 16);
	}
	
    public void startBlinkAnimation(View v) {
    	// Uses the blink animation loaded in onCreate; this activity is its listener, but its
    	// callbacks do nothing.
    	v.startAnimation(blinkAnimation);
    }
    
	@Override
	public void onRealtime() {
		// Real-time mode, the selected point and display mode 0 are stored in the session before
		// PointParamActivity opens without calibration, under request 1.
		SessionManager.getInstance().setRealTimeMode(true);
		SessionManager.getInstance().setPointIndex(selectedIndex);
		SessionManager.getInstance().setDisplayMode(0);
		
		Intent intent = new Intent(this, PointParamActivity.class);
		isModbus = isModbusPoint(selectedIndex);
		intent.putExtra("isModbus", isModbus);
		intent.putExtra("calibrationZero", Boolean.FALSE);
		intent.putExtra("calibration", Boolean.FALSE);
		intent.putExtra("balanceType", 0);
		startActivityForResult(intent, 1);
		return;
	}
	
	public boolean isModbusPoint(int pointIndex) {
		// Reads the session's current point, so callers set the point index first.
		return SessionManager.getInstance().getCurrentPoint().isModbus();
	}
	
	@Override
	public void onTrend() {
		// Request 9 has no branch in onActivityResult; the list is refreshed by onResume instead.
		SessionManager.getInstance().setPointIndex(selectedIndex);
		Intent intent = new Intent(this, HistoryTrendActivity.class);
		startActivityForResult(intent, 9);
		return;
	}
	
	@Override
	public void onHistory() {
		// Real-time mode is turned off first. Full-featured sessions open the tabbed history under
		// request 3, others the plain list under request 2.
		SessionManager.getInstance().setRealTimeMode(false);
		Intent intent;
		int pArg = 0;

		if (SessionManager.getInstance().isFullFeatured()) {
			SessionManager.getInstance().setPointIndex(selectedIndex);
			intent = new Intent(this, HistoryListTabActivity.class);
			pArg = 3;
		} else {
			SessionManager.getInstance().setPointIndex(selectedIndex);
			intent = new Intent(this, HistoryListActivity.class);
			pArg = 2;
		}
		startActivityForResult(intent, pArg);
	}
	
	public void openPointCalibration() {
		// Same screen and request code as onRealtime, but with calibration set to true and the
		// session's real-time mode left as it is.
		SessionManager.getInstance().setPointIndex(selectedIndex);
		SessionManager.getInstance().setDisplayMode(0);
		
		Intent intent = new Intent(this, PointParamActivity.class);
		isModbus = isModbusPoint(selectedIndex);
		// point type 2 is also opened as modbus.
		if (!isModbus && SessionManager.getInstance().getCurrentPoint().getPointType() == 2) {
			isModbus = true;
		}
		intent.putExtra("isModbus", isModbus);
		intent.putExtra("calibrationZero", Boolean.FALSE);
		intent.putExtra("calibration", Boolean.TRUE);
		intent.putExtra("balanceType", 0);
		startActivityForResult(intent, 1);
	}
	
	public void showAbout() {
		// Starts session flow 5 from this screen.
		SessionManager.getInstance().startActivityFlow(this, 5);
	}
	
	public void openPathList() {
		Intent intent = new Intent(this, PathListActivity.class);
		// Uses request 16, so the chosen path comes back in onActivityResult.
		this.startActivityForResult(intent, 16);
	}
	
	public void finishWithCancel() {
		// Result code 4 tells the calling screen that the command chain ended without a reply.
		setResult(4);
		finish();
	}
	
	protected void loadPathsAndPoints(long pathId, long pointId) {
		// The session's path list is rebuilt from the database with both indexes reset to 0. When
		// pathId is above 0 the matching path is selected, otherwise the first. Its points are
		// then added to it, and pointIndex becomes the position of pointId. For point ids [4, 9,
		// 12] and pointId 9, pointIndex is 1; pointId 0 leaves it at 0.
		List<PathDef> listPath = pathDatabase.queryPaths();
		SessionManager.getInstance().pathList = listPath;
		SessionManager.getInstance().pathIndex = 0;
		SessionManager.getInstance().pointIndex = 0;
		if (listPath.size() > 0) {
			PathDef path = listPath.get(0);
			if (pathId > 0) {
				for (int i = 0; i < listPath.size(); ++i) {
					PathDef pathDef = listPath.get(i);
					if (pathDef.getId() == pathId) {
						SessionManager.getInstance().pathIndex = i;
						path = pathDef;
						break;
					}
				}
			}

			List<PointDef> listPoint = pathDatabase
					.queryPointsByPathId(path.getId());
			int index = 0;
			for (PointDef def : listPoint) {
				path.addPoint(def);
				if (def.getId() == pointId) {
					SessionManager.getInstance().pointIndex = index;
				}
				++index;
			}
		} else {
			// With no paths both indexes become -1, and LoadConfigTask runs without a file name
			// behind a processing dialog.
			SessionManager.getInstance().pathList = listPath;
			SessionManager.getInstance().pathIndex = -1;
			SessionManager.getInstance().pointIndex = -1;
			progressDialog = DialogHelper.showProcessingProgress(this);
			new LoadConfigTask(uiHandler,
					getApplicationContext()).execute();
		}
	}

	// called in onResume
	protected void refreshList(boolean reloadPoints) {
		// Refresh Points.
		PathDef path = SessionManager.getInstance().getCurrentPath();
		// With reloadPoints the adapter is refilled from the current path and the selection taken
		// from the session, with -1 from an empty path list clamped to 0. Without it, the list is
		// only redrawn; the header shows the path name only when both the path and its name exist.
		if (path != null && reloadPoints) {
			adapter.clear();
			adapter.addAll(path.getPointList());
			selectedIndex = SessionManager.getInstance().getPointIndex();
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}
			adapter.setSelectedIndex(selectedIndex);
		}
		adapter.notifyDataSetChanged();
		if (this.headerTextView != null && path != null && path.getName() != null) {
			headerTextView.setText(path.getName());
		}
	}
}
