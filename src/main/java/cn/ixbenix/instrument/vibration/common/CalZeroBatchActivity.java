/*
 * Lists the channels of the current point for batch zero calibration and starts a zero-calibration
 * task for them. The wave-sample button, in wireless mode only, checks the point's sensor binding
 * and sample rate, asks for confirmation, then either starts the task or opens the Bluetooth
 * screen when no link is ready. The task reports to messageHandler, which closes the progress
 * dialog, shows errors and refreshes the list. Tapping a channel opens CalibrationListActivity for
 * that channel, and an OK result refreshes the list. The activity registers itself as a
 * SampleSource in onCreate and unregisters in onDestroy; its callbacks act only while
 * commandPending is set and clear it, so each pending command is handled once.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.adapter.CalChannelAdapter;
import cn.ixbenix.instrument.vibration.common.comm.ExecutorHolder;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.task.BaseSampleTask;
import cn.ixbenix.instrument.vibration.common.task.SendBufferTask;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CalZeroBatchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		EditTitleBar.Listener, CompoundButton.OnCheckedChangeListener, SampleSource {

	/**
	 * Tag used for every log line written by this screen.
	 */
	private static String LOG_TAG = "CalZeroBatchActivity";
	private ListView channelListView = null;
	CalChannelAdapter channelAdapter;
	View bottomBar;

	/**
	 * Despite its name, this is the general database helper; it is passed to
	 * AppSettings.ensureCalibrationPath in onCreate.
	 */
	VibrationDatabaseHelper bearingDao;
	
	EditTitleBar titleBar;
	/**
	 * Kept so onDestroy can cancel sampling that is still running.
	 */
	BaseSampleTask zeroCalTask = null;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * these cases run on the UI thread. The codes are 1011 (failure, obj is Integer[]{command,
	 * string resId}), 1012 (no response, obj is the command), 1010 (channel data changed) and 1013
	 * (close progress).
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// sample failed
			case 1011: {
				dismissProgress();
				Integer[] result = (Integer[]) msg.obj;
				// An array with one element or fewer only dismisses the progress dialog; a resId
				// of 0 or less shows the generic text.
				if (result.length > 1) {
					int failedResId = result[1];
					int command = result[0];
					if (failedResId > 0) {
						Toast.makeText(CalZeroBatchActivity.this,
								"Command " + command + ":"
										+ getString(failedResId),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(CalZeroBatchActivity.this,
								"Sample failed.", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			// command got no response
			case 1012: {
				dismissProgress();
				Integer command = (Integer) msg.obj;
				Toast.makeText(
						CalZeroBatchActivity.this,
						getString(
								StringResourceIds.send_no_response,
								command),
						Toast.LENGTH_LONG).show();
			}
				break;
			// channel data changed
			case 1010:{
				channelAdapter.notifyDataSetChanged();
			}
				break;
			// close the progress dialog
			case 1013: {
				dismissProgress();
			}
				break;
			}
		}
	};

	private void startContinuousZeroCal(int sampleOpts, String mac) {
		Log.i(LOG_TAG, " New ContinousZeroCalTask");
		// The task is created with this activity as its sample source and is run on the shared
		// single-thread executor.
		zeroCalTask = SessionManager.getInstance2().createZeroCalTask(this.messageHandler, this, sampleOpts);
		zeroCalTask.executeOnExecutor(ExecutorHolder.getSingleExecutor());

	}

	private void confirmZeroCalibration(int sampleOpts) {
		PointDef curPoint = SessionManager.getInstance2().getCurrentPoint();
		
		String mac = curPoint.getSensorMac();
		// An empty MAC is treated the same as no MAC, so the wireless check below rejects both.
		if (mac == null || mac.equals("")) {
			mac = null;
		}

		if (SessionManager.getInstance2().isWirelessMode()
				&& mac == null) {
			BaseUIUtil.showAlert(
					getString(StringResourceIds.tips),
					getString(StringResourceIds.should_band_first),
					this);
			return;
		}
		int sampleNum = curPoint.getSampleNum();
		// The cast drops the fraction, so 12000.5 becomes 12000 and passes the limit, while 12800
		// is rejected in wireless mode.
		int sampleFreq = (int) curPoint.getSampleFreq();

		if (SessionManager.getInstance2().isWirelessMode()) {
			if (sampleFreq > 12000) {
				BaseUIUtil.showAlert(
						getString(StringResourceIds.tips),
						getString(StringResourceIds.max_sample_freq_exceeds),
						this);
				return;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(StringResourceIds.confirm));

		String message = getString(StringResourceIds.sample_confirm);

		message = getString(StringResourceIds.calibration_confirm,
				getString(StringResourceIds.zeroCalbration));
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setNegativeButton(StringResourceIds.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		final String mac2 = mac;
		builder.setPositiveButton(StringResourceIds.btn_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Sampling starts only when the Bluetooth adapter is on, a MAC is bound
						// and SPP is connected. Otherwise the Bluetooth screen opens with request
						// code 9, and the MAC if there is one; onActivityResult ignores code 9, so
						// sampling starts only on a later button press.
						if (SessionManager.getInstance2().getAdapter().isEnabled()
								&& mac2 != null
								&& !mac2.equals("")
								&& SessionManager.getInstance2()
										.isSppConnected()) {
							String sampleCaption = getString(StringResourceIds.caling);
							// Progress dialog with a 120 timeout value, shown before the task
							// starts so the handler's dismiss calls have a dialog to close.
							showTimedDialog(
									sampleCaption,
									120);
							startContinuousZeroCal(
									sampleOpts, mac2);
						} else {
							Intent i = SessionManager.getInstance2()
									.createBleMainIntent(CalZeroBatchActivity.this);
							i.putExtra("requestCode", 9);
							PointDef curPoint = SessionManager.getInstance2().getCurrentPoint();
							if (curPoint.getSensorMac() != null
									&& !curPoint.getSensorMac().equals("")) {
								i.putExtra("mac", curPoint.getSensorMac());
							}
							CalZeroBatchActivity.this.startActivityForResult(i, 9);
						}

					}

				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * true reloads the current point's channels and restores the last selection; false only
	 * redraws the rows, which is enough when the ChannelDef objects were changed in place.
	 */
	private void refreshChannelList(boolean bolRefresh) {
		if (bolRefresh) {
			this.channelAdapter.clear();
			PointDef curPoint = SessionManager.getInstance2().getCurrentPoint();
			List<ChannelDef> channels = curPoint
					.getChannelList();
			this.channelAdapter.addAll(channels);
			channelAdapter.notifyDataSetChanged();
			// Skipped while no channel has been tapped (-1).
			if(selectedChannelIndex>=0){
				channelAdapter.refresh(selectedChannelIndex);
			}

			// The selection is posted to the UI thread so it applies after the adapter change.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					channelListView.requestFocus();
					channelListView.setSelection(selectedChannelIndex);
				}
			});
		} else {
			channelAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSave() {
	}

	/**
	 * Index into the channel list of the last tapped channel; -1 until one is tapped.
	 */
	private int selectedChannelIndex = -1;
	
		@Override
		public void onItemClick(AdapterView<?> parent, final View v, int position,
				long id) {
			// Position 0 is the header view added in onCreate, so position 3 opens channel index
			// 2.
			if (position < 1) {
				return;
			}
			int thisSelectedIndex = position - 1;
			selectedChannelIndex =thisSelectedIndex;
			Intent i = new Intent(this, CalibrationListActivity.class);
			i.putExtra("resId", StringResourceIds.zeroBatchCalibration);
			i.putExtra("channelIndex", thisSelectedIndex);
			this.overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
			// Request code 7 is the only result this screen handles.
			this.startActivityForResult(i, 7);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(RESULT_OK != resultCode){
				return;
			}
			if(requestCode == 7){
				// Redraws only; the calibration screen changes the shared channel objects in
				// place.
				this.refreshChannelList(false);
			}
		}
		
		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
			// Handle item selection
			switch (item.getItemId()) {
			case android.R.id.home:
				// The home item returns RESULT_CANCELED, the same as onBack.
				this.setResult(Activity.RESULT_CANCELED);
				finish();
				return true;
			}
			return super.onMenuItemSelected(featureId, item);
		}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onClick(View paramView) {
		if (paramView.getId() == ViewIds.waveSampleBtn) {
			// Continuous sampling is turned off before a one-shot command; in non-wireless mode
			// this is the only effect of the button.
			SessionManager.getInstance2()
			.setContinuousSampling(false);

			if (SessionManager.getInstance2().isWirelessMode()) {
				// 3: wave sample command
				confirmZeroCalibration(3);
			} 
		} else if (paramView.getId() == ViewIds.clearCacheButton) {
			// Zeroes the ongoing zero average, peak and RMS of every channel of the current point
			// in memory only; nothing is written to the database here.
			PointDef pd = SessionManager.getInstance2().getCurrentPoint();
			List<ChannelDef> channelList = pd
					.getChannelList();
			for (ChannelDef cd : channelList) {
				cd.getCalDataOngoing().zeroAvg = 0;
				cd.getCalDataOngoing().zeroPeak = 0;
				cd.getCalDataOngoing().zeroRMS = 0;
			}
			this.channelAdapter.notifyDataSetChanged();
		}
	}

	

	@Override
	public boolean isEmpty2() {
		return false;
	}

	// =============SampleSource Implementation ==========
	@Override
	public int getSampleAt(int sampleType) {
		// Each callback returns -1 at once unless a command is pending, and clears the flag before
		// acting.
		if (!commandPending) {
			return -1;
		}
		commandPending = false;

		if (sampleType == 3) {
			PathDef curPath = SessionManager.getInstance2()
					.getCurrentPath();
			PointDef curPt = SessionManager.getInstance2().getCurrentPoint();
			
			// Type 3 needs the buffer held by the UI callback's data; without it a toast shows the
			// sample type and nothing is sent.
			if (SessionManager.getInstance2().getUiCallback().getNiyaData().getBuffer() == null) {
				Toast.makeText(
						CalZeroBatchActivity.this,
						CalZeroBatchActivity.this.getString(
								StringResourceIds.invalid_response,
								sampleType), Toast.LENGTH_LONG).show();
				return -1;
			}

			SendBufferTask cmdTask = new SendBufferTask(this,
					this.messageHandler,
					SessionManager.getInstance2().getUiCallback().getNiyaData().getBuffer(),
					curPt, sampleType,
					SessionManager.getInstance2().getUiCallback().getNiyaData());
			// Runs with the current path id as its only argument; the method returns -1 in every
			// case.
			cmdTask.execute(String.valueOf(curPath.getId()));
		}
		return -1;
	}

	@Override
	public int getSampleCount(int sampleCount, int freq) {
		// Here sampleCount is used as the command number and freq as a string resource id for the
		// message.
		if (!commandPending) {
			return -1;
		}
		commandPending = false;

		dismissProgress();
		Toast.makeText(
				this,
				"Command "
						+ sampleCount
						+ ":"
						+ getString(freq),
				Toast.LENGTH_LONG).show();
		return -1;
	}

	@Override
	public int getRangeAt(int freq) {
		// freq is used as the command number in the no-response message.
		if (!commandPending) {
			return -1;
		}
		commandPending = false;
		Log.i(LOG_TAG, "commandExpired");
		dismissProgress();
		Toast.makeText(
				this,
				getString(
						StringResourceIds.send_no_response,
						freq), Toast.LENGTH_LONG)
				.show();
		return -1;
	}

	@Override
	public boolean hasData() {
		// Reports whether a command is waiting to be handled by the callbacks above.
		return commandPending;
	}

	// ========================================================

	@Override
	public void onBack() {
		this.setResult(Activity.RESULT_CANCELED);
		this.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only landscape and portrait change the bar; onCreate calls this with the current
		// configuration after bottomBar is assigned, so the bar starts in the right state.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bottomBar.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag first makes any late SampleSource callback return -1 before the source
		// is removed and the task cancelled.
		commandPending = false;
		SessionManager.getInstance2().removeSampleSource(this);
		if (zeroCalTask != null) {
			zeroCalTask.cancelSampling();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cal_zero_batch);
		
		Bundle extras = getIntent().getExtras();
		

		this.channelListView = (ListView) findViewById(ViewIds.list_channel);

		this.channelListView.setOnItemClickListener(this);

		// The header takes list position 0, which onItemClick subtracts.
		View channelListHeader = LayoutInflater.from(this)
				.inflate(R.layout.cal_channel_list_header, null);
		this.channelListView.addHeaderView(channelListHeader);
		
		// Setup adapter
		channelAdapter = new CalChannelAdapter(this, 0, 0, new ArrayList<ChannelDef>());
		
		channelListView.setAdapter(channelAdapter);

		titleBar = (EditTitleBar) this
				.findViewById(ViewIds.content_edit_title_bar);

		titleBar.setTitle(StringResourceIds.zeroBatchCalibration);
		titleBar.hideSaveButton();
		titleBar.setListener(this);
		
		
		bottomBar = this
				.findViewById(ViewIds.bottomBar);

		// Registered before any sampling can start; removed again in onDestroy.
		SessionManager.getInstance2().addSampleSource(this);

		onConfigurationChanged(this.getResources().getConfiguration());

		bearingDao = SessionManager.getInstance2().getDatabaseHelper();
		
		// Needs bearingDao, so it follows the assignment above, and runs before the channel list
		// is first loaded.
		AppSettings.ensureCalibrationPath(bearingDao);
		refreshChannelList(true);
	}

}
