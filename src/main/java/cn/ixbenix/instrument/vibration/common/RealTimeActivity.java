/*
 * Shows the most recent vibration sample (SampleDataUtil.lastData) for the session's current point
 * in tabbed chart and table pages, and drives sampling, saving, exporting and calibration for it.
 * onCreate reads the launch flags, completes the sample's point info and picks one, two or three
 * tabs. Background tasks and a one-second timer thread report only by posting numbered messages to
 * the shared handler, which updates the progress bar, dialogs and the visible fragment on the UI
 * thread. A normal save first stores the sample without its wave, then asks for a file name in
 * ContentTextEditActivity, and onActivityResult starts the processing task that posts the
 * save-complete message. The timer thread and the handler share secondsElapsed, timing and
 * timerGeneration.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.comm.ExecutorHolder;
import cn.ixbenix.instrument.vibration.common.task.BaseSampleTask;
import cn.ixbenix.instrument.vibration.common.task.ProcessDataTask;
import cn.ixbenix.instrument.vibration.common.task.UploadSampleDataTask;
import cn.ixbenix.instrument.vibration.common.model.CalibrationData;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseFragment;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;

import data.storage.db.helper.CalibrationDbHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance of the activity; each handler branch that ends a
	 * task dismisses it, and onDestroy dismisses and clears it.
	 */
	private static ProgressDialog progressDialog;
	TextView progressText;
	View progressLayout;

	private LayoutInflater inflater;

	private FragmentTabHost tabHost;

	VibrationDatabaseHelper sensorConfig;

	/**
	 * 是否连续自动采样
	 */
	public boolean continuousSampling = false;

	/** 是否为校正零点*/
	boolean zeroCalibration = false;
	/** 是否为校正满量程*/
	boolean fullCalibration = false;

	/**
	 * Set at the start of save(); once true, exitWithConfirm leaves without asking to save.
	 */
	boolean saving = false;

	/**当前点取到的样本*/
	SamplePointData currentSample = null;
	/**
	 * True when any channel of the sample has measure type 4; with exactly one enabled channel
	 * this selects the single-tab layout.
	 */
	boolean hasMeasureType4 = false;
	boolean simpleMode = false;
	int balanceType = 0;
	BaseSampleTask sampleTask = null;

	ProgressBar progressBar = null;
	/**
	 * Seconds shown on the bar, counting from 1 up to the bar's maximum and then wrapping to 1;
	 * writes are made while holding the activity's monitor.
	 */
	volatile int secondsElapsed = 1;
	volatile boolean timing = false;
	/**
	 * Raised by each startSecondsTimer call so an older timer thread sees a different value and
	 * exits. Example: the first timer runs as generation 1, a restart makes it 2, and thread 1
	 * stops at its next wake because 1 != 2.
	 */
	private volatile int timerGeneration = 0;


	/**
	 * Same index order as tabIcons and the first three tabTitles; setupFullTabs opens the last of
	 * these when balanceType is above 0.
	 */
	private Class[] tabClasses = new Class[] { RealTimeBarChartFragment.class, BarTableFragment.class, LineChartFragment.class};

	private int[] tabIcons = new int[] { DrawableIds.tab_bar_btn, DrawableIds.tab_table_btn, DrawableIds.tab_wave_btn};

	private int[] tabTitles = new int[] { StringResourceIds.tab_title_bar, StringResourceIds.tab_title_table, StringResourceIds.tab_title_line, StringResourceIds.tab_title_4, StringResourceIds.tab_title_bar };

	private Class[] singleTabClasses = new Class[]{ RealTimeBarChartFragment.class};
	private Class[] twoTabClasses = new Class[]{ RealTimeBarChartFragment.class, BarTableFragment.class};
	/**
	 * Channel设置更改状态map:Key是channel value, Value是channel是否checked
	 */
	private Map<Integer, Boolean> channelEnabled = new HashMap<Integer, Boolean>();
	
	/**当前样本是否为历史数据, 如果是, 隐藏连续采样菜单*/
	public boolean hasHistory = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainmenu);

		// balanceType is read only outside test mode, so in test mode it stays 0 and the first tab
		// opens.
		Bundle bundle = getIntent().getExtras();
		if(null != bundle) {
			zeroCalibration = bundle.getBoolean("calibrationZero");
			fullCalibration = bundle.getBoolean("calibrationFull");
			simpleMode = bundle.getBoolean("isSimple");
			if (!SessionManager.getInstance2().isTestMode()) {
				balanceType = bundle.getInt("balanceType");
			}
		}
		progressBar = (ProgressBar) this.findViewById(ViewIds.hProgressBar);
		progressText = (TextView) this.findViewById(ViewIds.progessText);
		progressLayout = this.findViewById(ViewIds.progressLayout);
		progressLayout.setVisibility(View.GONE);

		sensorConfig = SessionManager.getInstance2().getDatabaseHelper();

		// When there is no sample only a toast is shown, no tabs are built and the title is not
		// set.
		SamplePointData curSampleData = SampleDataUtil.lastData;
		if (curSampleData == null) {
			Toast toast = Toast.makeText(this, "curSampleData is null", Toast.LENGTH_SHORT);
			toast.show();
		} else {
			//setLocationCode
			PointDef pointDef = SessionManager.getInstance2().getCurrentPoint();
			// The point's name stands in for the location code when the code is null.
			curSampleData.setLocationCode(pointDef.getCode() == null ? pointDef.getName() : pointDef.getCode());
			//process
			SampleDataUtil.completePointInfo(curSampleData, sensorConfig);
			// Counts enabled channels; each enabled channel also starts out checked in
			// channelEnabled.
			int cc = 0;
			for(SampleChannelData scd : curSampleData.getChannelDataList()) {
				if (scd.isEnabled()) {
					channelEnabled.put(scd.getChannelId(), true);
					++cc;
				}
				if (scd.getMeasureType() == 4) {
					hasMeasureType4 = true;
				}
			}
			// Example: one enabled channel of measure type 4 gives only the bar chart tab;
			// otherwise a sample with wave data outside simple mode gets all three tabs, and any
			// other sample gets bar and table.
			if (cc == 1 && hasMeasureType4) {
				setupSingleTab();
			} else if (!simpleMode && curSampleData.getHasWave() != 0) {
				setupFullTabs();
			} else {
				setupTwoTabs();
			}
			updateTitle();

		}

		BaseUIUtil.enabledBack(this);

	}


	/**
	 * 左上角点击事件
	 */
	private void exitWithConfirm() {

		stopSampling();

		SamplePointData curSampleData = SampleDataUtil.lastData;

		// Leave without asking when there is no sample or it is saved and unchanged, or in either
		// calibration mode, or once saving has started. stopSampling runs first so no task keeps
		// running behind the dialog.
		if (curSampleData == null || (curSampleData.getId() >= 0 && !curSampleData.isModified()) || fullCalibration || zeroCalibration || saving) {

			// RESULT_CANCELED is returned on every exit path of this screen, including the
			// dialog's cancel button.
			setResult(RESULT_CANCELED);

			finish();

		}
		else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getString(StringResourceIds.tips));
			builder.setMessage(getString(StringResourceIds.save_confirm));

			builder.setCancelable(true);

			builder.setNegativeButton(StringResourceIds.cancel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					setResult(RESULT_CANCELED);

					finish();
				}
			});

			builder.setPositiveButton(StringResourceIds.btn_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					// Saving from this dialog does not finish the activity; the user stays on the
					// page after the save flow.
					save();
				}
			});

			AlertDialog waringDialog = builder.create();

			waringDialog.show();
		}

	}

	private void exportData() {
		// An id below 0 means the sample has no stored record yet, so it must be saved before it
		// can be uploaded; the upload task reports back with message 1003.
		if (SampleDataUtil.lastData.getId() < 0) {
			DialogHelper.showAlertFromRes(StringResourceIds.alert, StringResourceIds.save_first, this);
		} else {
			progressDialog = DialogHelper.showProcessingProgress(this);

			UploadSampleDataTask task = new UploadSampleDataTask(handler, this.getApplicationContext());

			task.execute();
		}
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * 处理计时、采样完成、保存、导出及命令出错等消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Codes: 2000 timer tick, 1020 sample done, 1003 export or upload done, 1019 save
			// done, 1022 no response, 1021 command error.
			int msgid = message.what;
			switch(msgid) {
			case 2000: // 每秒计时
				if (progressBar != null) {
					// Ticks that arrive after timing was cleared are dropped, so a late tick from
					// a stopping timer does not move the bar.
					if (timing) {
						progressBar.setProgress(secondsElapsed);
						updateSamplingText();
					}
				}
				break;
			case 1020: // 采样完成
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The new sample gets the same location code and point info as the first one does
				// in onCreate.
				SamplePointData csd = SampleDataUtil.lastData;
				PointDef pd = SessionManager.getInstance2().getCurrentPoint();
				csd.setLocationCode(pd.getCode() == null ? pd.getName() : pd.getCode());
				SampleDataUtil.completePointInfo(csd, sensorConfig);
				if (continuousSampling) {//连续自动采样
					// In continuous mode the progress layout stays visible and the counter
					// restarts at 1 for the next round; otherwise it is hidden and the timer
					// stopped.
					progressBar.setProgress(progressBar.getMax());
					synchronized (RealTimeActivity.this) {
						secondsElapsed = 1;
					}
				} else {
					hideProgress();
				}
				// The line chart page reloads the sample before redrawing; other pages only redraw
				// from lastData.
				Fragment fragment = getCurrentFragment();
				if (fragment != null) {
					if (fragment instanceof LineChartFragment) {
						((LineChartFragment)fragment).loadSampleData();
						((LineChartFragment)fragment).onPageStart();
						
					} else {
						((BaseFragment)fragment).onPageStart();
					}
				}
				break;
			case 1003: // 导出/上传完成
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The result is a string: an "Error:" prefix is shown as-is, "true" means an
				// upload succeeded, any other text is an exported file path that is shown and
				// media-scanned, and null means the export failed.
				String sepath = (String)message.obj;
				if (sepath != null) {
					if (sepath.startsWith("Error:")) {
						DialogHelper.showAlert(getString(StringResourceIds.tips), sepath, RealTimeActivity.this);
					} else if (sepath.equals("true")) {
						DialogHelper.showAlertFromRes(StringResourceIds.alert, StringResourceIds.upload_success, RealTimeActivity.this);
					} else {
						String msg = getString(StringResourceIds.export_success, sepath);
						DialogHelper.showAlert(getString(StringResourceIds.tips), msg, RealTimeActivity.this);
						BaseUIUtil.scanFile(RealTimeActivity.this, sepath);
					}
				} else {
					DialogHelper.showAlertFromRes(StringResourceIds.alert, StringResourceIds.export_error, RealTimeActivity.this);
				}
				break;
			case 1019: // 保存完成
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Non-null means the save worked; "none" means no file was written, so nothing is
				// scanned. Rebuilding the menu swaps Save for Export.
				String msg = (String)message.obj;
				if (msg != null) {
					DialogHelper.showAlertFromRes(StringResourceIds.tips, StringResourceIds.save_success, RealTimeActivity.this);
					if (!msg.equalsIgnoreCase("none")) {
						BaseUIUtil.scanFile(RealTimeActivity.this, msg);
					}
					invalidateOptionsMenu();
				} else {
					DialogHelper.showAlertFromRes(StringResourceIds.alert, StringResourceIds.save_error, RealTimeActivity.this);
				}
				break;
			case 1022: // 命令无响应
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The payload is an Integer that is formatted into the no-response text.
				Integer argInt = (Integer)message.obj;
				Toast toast = Toast.makeText(RealTimeActivity.this, getString(StringResourceIds.send_no_response, argInt.intValue()), Toast.LENGTH_LONG);
				toast.show();
				break;
			case 1021: // 命令响应出错
				hideProgress();
				
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The payload holds the command number at index 0 and an error string resource id
				// at index 1; an id of 0 or less gives a generic failure toast, and fewer than two
				// entries shows nothing beyond hiding the progress.
				Integer[] intArgs = (Integer[])message.obj;
				if (intArgs.length <= 1) {
					break;
				}
				int errorResid = intArgs[1];
				int cmdNumber = intArgs[0];
				Toast toastErr;
				if (errorResid > 0) {
					toastErr = Toast.makeText(RealTimeActivity.this, "Command " + cmdNumber + ":" + getString(errorResid), Toast.LENGTH_LONG);
				} else {
					toastErr = Toast.makeText(RealTimeActivity.this, "Sample failed.", Toast.LENGTH_LONG);
				}
				
				toastErr.show();
				break;
			}
		}
	};

	/**
	 * The index picks both the icon and the title; inflater must already be set by one of the
	 * setup methods.
	 */
	private View createTabView(int index) {
		View view = inflater.inflate(R.layout.tab_item_view, null);
		ImageView icon = (ImageView)view.findViewById(ViewIds.imageview);
		icon.setImageResource(tabIcons[index]);
		
		TextView tv_title = (TextView) view.findViewById(ViewIds.textview);
		tv_title.setText(tabTitles[index]);

		return view;
	}

	private void setupFullTabs() {
		inflater = LayoutInflater.from(this);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab so the host knows its fragment manager and content
		// container.
		tabHost.setup(this, getSupportFragmentManager(), ViewIds.realtabcontent);
		
		getSupportFragmentManager();
		int count = tabClasses.length;

		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabTitles[i])).setIndicator(createTabView(i));
			tabHost.addTab(tabSpec, tabClasses[i], null);
		}
		
		// A balance run opens the last tab, the line chart page.
		if (balanceType > 0) {
			tabHost.setCurrentTab(count - 1);
		}

	}

	/**
	 * Bar chart and table only, used in simple mode or when the sample has no wave data.
	 */
	private void setupTwoTabs() {
		inflater = LayoutInflater.from(this);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), ViewIds.realtabcontent);
		
		getSupportFragmentManager();
		int count = twoTabClasses.length;

		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabTitles[i])).setIndicator(createTabView(i));
			tabHost.addTab(tabSpec, twoTabClasses[i], null);
		}
	}

	/**
	 * Only the bar chart, used for a single enabled channel of measure type 4.
	 */
	private void setupSingleTab() {
		inflater = LayoutInflater.from(this);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), ViewIds.realtabcontent);
		
		getSupportFragmentManager();
		int count = singleTabClasses.length;

		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabTitles[i])).setIndicator(createTabView(i));
			tabHost.addTab(tabSpec, singleTabClasses[i], null);
		}
	}
	/**
	 * A positive sample id marks a stored sample: the title shows the history label and hasHistory
	 * hides continuous sampling in the menu. An id of 0 keeps the real-time label.
	 */
	private void updateTitle() {
		PathDef currPath = SessionManager.getInstance2().getCurrentPath();
		PointDef pointDef = SessionManager.getInstance2().getCurrentPoint();
		if (pointDef != null) {
			SamplePointData curSampleData = SampleDataUtil.lastData;
			int resid = StringResourceIds.realtime;
			if (curSampleData.getId() > 0) {
				resid = StringResourceIds.history;
				hasHistory = true;
			}
			ActionBar ab = getActionBar();
			ab.setTitle(getString(resid) + ":  " + currPath.getName() + "/" + pointDef.getName());
		}
	}

	private void updateSamplingText() {
		// The label combines the sampling text, the current seconds count and the seconds unit,
		// enlarged to twice the normal size and tinted with one colour.
		String msg = getString(StringResourceIds.sampling) + "... " + String.valueOf(secondsElapsed) + getString(StringResourceIds.seconds);
		SpannableString ss = new SpannableString(msg);
		RelativeSizeSpan lsp = new RelativeSizeSpan(2.00f);
		ss.setSpan(lsp, 0, ss.length(), 0);
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(32, 178, 170));
		ss.setSpan(fcs, 0, ss.length(), 0);
		progressText.setText(ss);
	}
	
	/**
	 * 停止计时并取消正在运行的采样任务
	 */
	private void stopSampling() {
		// Clearing timing makes the timer thread exit at its next wake; the task is aborted and
		// the progress hidden only while it is still running.
		timing = false;
		if (sampleTask != null) {
			if (sampleTask.getStatus() == AsyncTask.Status.RUNNING) {
				sampleTask.abortSampling();
				hideProgress();
				
			}
			
		}
	}

	public void startSampling(boolean saveAutomatically) {
		PointDef pointDef = SessionManager.getInstance2().getCurrentPoint();
		SessionManager.getInstance2().setAutoConnect(true);
		if (pointDef.getSensorMac() != null && !pointDef.getSensorMac().equals("")) {
			pointDef.getSensorMac();
		}
		// Test mode samples for 1 second, otherwise 20 seconds.
		int sampleSeconds = 1;
		if (!SessionManager.getInstance2().isTestMode()) {
			sampleSeconds = 20;
		}
		sampleTask = SessionManager.getInstance2().createWaveSampleTask(handler, this, sampleSeconds, saveAutomatically);
		
		// The timer starts after the task is submitted and runs until stopSampling, hideProgress
		// or a newer timer ends it.
		sampleTask.executeOnExecutor(ExecutorHolder.getSingleExecutor(), new String[0]);

		startSecondsTimer();
	}

	/**
	 * Runs a single device command through the same handler; no progress bar or timer is started
	 * for it.
	 */
	public void startCommandSampling(int cmdIndex, String para) {
		sampleTask = SessionManager.getInstance2().createSampleTask(handler, this, cmdIndex);
		sampleTask.executeOnExecutor(ExecutorHolder.getSingleExecutor(), new String[0]);
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Called by LineChartFragment when its view is made. The page reads SampleDataUtil.lastData
	 * and the session itself, so the activity has nothing to prepare.
	 */
	public void initChartPage() {
	}

	/**
	 * Returns the first visible fragment in the manager's list, or null when none is visible.
	 */
	public Fragment getCurrentFragment() {
		
		List<Fragment> fs = getSupportFragmentManager().getFragments();
		for(Fragment f : fs) {
			if (f != null && f.isVisible()) {
				return f;
			}
		}
		return null;
	}
	
	/**
	 * Channels never added to the map count as unchecked.
	 */
	public boolean isChannelChecked(Integer key) {
		if (channelEnabled.containsKey(key)) {
			return channelEnabled.get(key);
		}
		return false;
	}

	/**
	 * 保存、导出、连续采样及通道选择菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(MenuIds.realtime_menu, menu);

		MenuItem itemSave = menu.findItem(ViewIds.menu_save);
		MenuItem itemUpload = menu.findItem(ViewIds.menu_export);

		MenuItem itemContinousSample = menu.findItem(ViewIds.menu_continous_sample);
		
		// History samples cannot start continuous sampling.
		if(hasHistory) {
			itemContinousSample.setVisible(false);
		} else {
			itemContinousSample.setVisible(true);
		}

		// While continuous sampling runs, Save and Export are hidden. Otherwise an unsaved (id
		// below 0) or modified sample offers Save, a stored unchanged one offers Export, and no
		// sample offers neither.
		if (continuousSampling) {
			itemContinousSample.setTitle(StringResourceIds.stop_sample);
			itemSave.setVisible(false);
			itemUpload.setVisible(false);
		} else {
			itemContinousSample.setTitle(StringResourceIds.start_continous_sample);

			SamplePointData curSampleData = SampleDataUtil.lastData;
			if (curSampleData == null) {
				itemSave.setVisible(false);
				itemUpload.setVisible(false);
			} else if (curSampleData.getId() < 0 || curSampleData.isModified()) {
				itemSave.setVisible(true);
				itemUpload.setVisible(false);
			} else {
				itemSave.setVisible(false);
				itemUpload.setVisible(true);
			}
		}
		MenuItem subMenu = menu.findItem(ViewIds.action_more);
		SubMenu sub = subMenu.getSubMenu();

		PointDef pd = SessionManager.getInstance2().getCurrentPoint();

		// idx counts every channel, disabled ones too, so only enabled channels among the first
		// three positions are listed. Example: with channel 1 disabled and channels 2 to 4
		// enabled, only 2 and 3 appear.
		int idx = 0;
		for(ChannelDef channel : pd.getChannelList()) {
			++idx;
			//只列出前三个启用的通道
			if (channel.isEnabled() && idx < 4) {
				// Group 1 marks these as channel toggles for onMenuItemSelected, and the item id
				// is the channel id.
				MenuItem mi = sub.add(1, (int) channel.getId(), 0, channel.getFullName(this, idx));
				mi.setCheckable(true);
				mi.setChecked(isChannelChecked((int) channel.getId()));
			}
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (RESULT_OK == resultCode) {
			if (data != null && data.getExtras() != null) {

				// resId tells which screen answered; the save value comes from
				// ContentTextEditActivity, launched by save(), which also set currentSample.
				int resid = data.getExtras().getInt("resId");

				if (resid == StringResourceIds.save) {
					String filename = data.getStringExtra("fileName");

					// A new name also becomes the description without its extension. Example:
					// "pump1.dat" gives "pump1"; a name with no dot is used whole.
					if (currentSample.getFileName() == null || !currentSample.getFileName().equalsIgnoreCase(filename)) {
						currentSample.setFileName(filename);
						
						int dotIdx = filename.lastIndexOf(".");
						String desc = dotIdx > -1 ? filename.substring(0, dotIdx) : filename;
						currentSample.setDescript(desc);
					}
					
					progressDialog = DialogHelper.showProcessingProgress(this);

					// The task works on currentSample and reports with message 1019.
					ProcessDataTask task = new ProcessDataTask(handler, this.getApplicationContext(), currentSample, sensorConfig);

					task.execute();

				} else {
					Fragment fragment = getCurrentFragment();
					// Any other result is passed on to the visible fragment.
					if (fragment != null) {
						((BaseFragment)fragment).onActivityResult(requestCode, resultCode, data);
					}
				}
			}
		}

	}

	public boolean hasMeasureType4() {
		return hasMeasureType4;
	}

	/**
	 * 点击保存
	 */
	public void save() {
		// Set before any branch, so exitWithConfirm stops asking to save even if this save flow is
		// not finished.
		saving = true;
		if (zeroCalibration) {//零点校正：保存数据且为校正零点
			new CalibrationDbHelper(this);
			PointDef pointDef = SessionManager.getInstance2().getCurrentPoint();
			pointDef.getSensorMac();
			// For each enabled channel the ongoing calibration record gets type, direction and the
			// zero average (cut to an int) as the channel's baseline, then the peak and RMS of the
			// first sample channel with the same type and direction.
			List<SampleChannelData> schlist = SampleDataUtil.lastData.getChannelDataList();
			for(ChannelDef channel : pointDef.getChannelList()) {
				if (!channel.isEnabled()) {
					continue;
				}
				CalibrationData cd = channel.getCalDataOngoing();
				cd.setChType(channel.getChannelType());
				cd.setDirection(channel.getDirection());
				channel.setCalBaseline((int)cd.getZeroAvg());
				
				for(int scii = 0; scii < schlist.size(); scii++) {
					SampleChannelData scd = schlist.get(scii);
					if (scd.getChannelType() == channel.getChannelType() 
							&& scd.getDirection() == channel.getDirection()) {
						cd.setZeroPeak(scd.getPk());
						cd.setZeroRMS(scd.getRMS());
						break;
					}
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(StringResourceIds.tips));
			builder.setMessage(getString(StringResourceIds.save_success));

			builder.setPositiveButton(StringResourceIds.btn_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					invalidateOptionsMenu();
				}
			});

			builder.create().show();
		} else if (fullCalibration) {//满量程校正：保存数据为校正满量程
			new CalibrationDbHelper(this);
			PointDef pointDef = SessionManager.getInstance2().getCurrentPoint();
			pointDef.getSensorMac();
			// Counts the disabled channels before the first enabled one, which gives that
			// channel's index. Example: disabled, disabled, enabled gives 2.
			int varInt = 0;
			
			List<SampleChannelData> sdl = SampleDataUtil.lastData.getChannelDataList();
			for(ChannelDef channel : pointDef.getChannelList()) {
				if (!channel.isEnabled()) {
					++varInt;
					continue;
				}
				CalibrationData cd = channel.getCalDataOngoing();
				cd.setChType(channel.getChannelType());
				cd.setDirection(channel.getDirection());
				cd.setFullRange(channel.getFullScale());

				for(int scii = 0; scii < sdl.size(); scii++) {
					SampleChannelData scd = sdl.get(scii);
					if (scd.getChannelType() == channel.getChannelType() 
							&& scd.getDirection() == channel.getDirection()) {
						cd.setFullRangePeak(scd.getPk());
						cd.setFullRangeRMS(scd.getRMS());
						break;
					}
				}
				// The loop ends after the first enabled channel, so only that channel gets
				// full-range values.
				break;
			}

			// Opens the calibration list at that channel's index with request code 7.
			Intent intentChannelList = new Intent(this, CalibrationListActivity.class);
			intentChannelList.putExtra("resId", StringResourceIds.zeroCalbration);
			intentChannelList.putExtra("requestCode", 7);
			intentChannelList.putExtra("channelIndex", varInt);
			this.startActivityForResult(intentChannelList, 7);
			
		} else {

			currentSample = SampleDataUtil.lastData;
			if (currentSample.getId() < 0 || currentSample.isModified()) {
				// The record is stored without its wave; the returned string is parsed as the new
				// id, so the sample counts as saved from here on.
				long sampleId = Long.parseLong(SampleDataUtil.saveSamplePointNoWave(sensorConfig, currentSample));

				currentSample.setId(sampleId);

				// The default wave file name is prepared before it is offered for editing; the
				// edited name comes back with request code 1.
				currentSample.prepareWaveFileName();

				Intent intent = new Intent(this, ContentTextEditActivity.class);
				intent.putExtra("content", currentSample.getFileName());
				intent.putExtra("resId", StringResourceIds.save);
				this.startActivityForResult(intent, 1);
				this.overridePendingTransition(AnimRes.right_in, AnimRes.left_out);


			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(StringResourceIds.tips));
				builder.setMessage(getString(StringResourceIds.save_already));

				builder.setPositiveButton(StringResourceIds.btn_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						invalidateOptionsMenu();
					}
				});

				builder.create().show();
			}

		}

	}

	public void startSecondsTimer() {
		// Touches views, so this must be called on the UI thread; the thread it starts only posts
		// tick messages.
		progressLayout.setVisibility(View.VISIBLE);
		progressBar.setProgress(1);
		synchronized (this) {
			secondsElapsed = 1;
		}
		updateSamplingText();
		timing = true;
		final int generation = ++timerGeneration;
		new Thread(new Runnable() {
			public void run() {
				try {
					// The loop runs while timing is on and this thread's generation is still
					// current, and checks both again after each sleep under the lock.
					while (timing && generation == timerGeneration) {
						Thread.sleep(1000);
						synchronized (RealTimeActivity.this) {
							if (!timing || generation != timerGeneration) {
								break;
							}
							// Example: with a maximum of 20, a count of 19 becomes 20 and a count
							// of 20 wraps to 1.
							if (secondsElapsed < progressBar.getMax()) {
								++secondsElapsed;
							} else {
								secondsElapsed = 1;
							}
						}
						Message msg = new Message();
						msg.what = 2000;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Clearing timing also stops the timer thread and makes later ticks ignored.
	 */
	public void hideProgress() {
		progressLayout.setVisibility(View.GONE);
		timing = false;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Channel items toggle their own check and the map, then every visible BaseFragment
		// redraws so it can read isChannelChecked again.
		if (item.getGroupId() == 1) {
			int id = item.getItemId();
			boolean tag = item.isChecked();
			item.setChecked(!tag);
			channelEnabled.put(id, !tag);
			
			List<Fragment> fs = getSupportFragmentManager().getFragments();
			for(Fragment f : fs) {
				if (f.isVisible() && f instanceof BaseFragment) {
					((BaseFragment)f).onPageStart();
				}
			}
			return super.onMenuItemSelected(featureId, item);
		} else if (item.getItemId() == android.R.id.home) {
			exitWithConfirm();
			return true;
		} else if (item.getItemId() == ViewIds.menu_save) {
			save();
			return true;
		} else if (item.getItemId() == ViewIds.menu_export) {
			exportData();
			return true;
		} else if (item.getItemId() == ViewIds.menu_continous_sample) {
			// The neutral button samples and saves each result automatically, the positive button
			// only samples, and cancel does nothing.
			if (!continuousSampling) {
				SessionManager.getInstance2().setTitleResId(0);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(getString(StringResourceIds.confirm));
				builder.setMessage(getString(StringResourceIds.sample_confirm));

				builder.setCancelable(true);

				builder.setNegativeButton(StringResourceIds.cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});


				builder.setNeutralButton(StringResourceIds.sample_and_save, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						continuousSampling = true;
						invalidateOptionsMenu();
						startSampling(true);
					}
				});

				builder.setPositiveButton(StringResourceIds.sample_only, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						continuousSampling = true;
						invalidateOptionsMenu();
						startSampling(false);
						
					}
				});

				AlertDialog waringDialog = builder.create();

				waringDialog.show();
				
			} else {
				// Stopping clears the mode first so the menu is rebuilt with Save or Export again.
				continuousSampling = false;
				stopSampling();
				hideProgress();
				invalidateOptionsMenu();
			}
			
			return true;
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
	}


	@Override
	protected void onDestroy() {
		// Stops the timer and any running task, and clears the static dialog so a later instance
		// does not dismiss a dialog of this one.
		stopSampling();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}
	
}
