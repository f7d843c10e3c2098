/*
 * Shows and edits the sampling settings of the session's current measuring point, and starts
 * samples from it. onCreate reads the mode flags from the intent, builds the views and registers
 * the activity as a sample source. refreshView then fills the channel list and the setting texts
 * from the point that SessionManager holds, and the arrow buttons move the session's point index.
 * Each setting is edited in a separate list or text screen, and onActivityResult writes the
 * returned value to the point and the database. Sample buttons go through startSampleCommand to a
 * background task; the sample-source callbacks consume the commandPending flag and pass received
 * data to send tasks, which are given handler so their messages can open the wave screen or show
 * errors.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.adapter.ChannelToggleAdapter;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.comm.ExecutorHolder;
import cn.ixbenix.instrument.vibration.common.database.PointCalibrationCopier;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.task.BaseSampleTask;
import cn.ixbenix.instrument.vibration.common.task.SendBufferTask;
import cn.ixbenix.instrument.vibration.common.task.SendPointTask;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * Acts as its own list, click, title-bar, toggle and sample-source listener, so every callback
 * below runs on this one instance and shares its fields.
 */
public class PointParamActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener,EditTitleBar.Listener,CompoundButton.OnCheckedChangeListener,SampleSource {
	/**
	 * Row 0 of this list is the all-channels toggle header, so list positions are one ahead of
	 * adapter indices.
	 */
	protected ListView channelListView=null;
	protected ChannelToggleAdapter channelAdapter;
	View bottomBar;
	protected ActionBar actionBar;
	/**
	 * Adapter index of the last clicked channel, or -1 before any click; refreshView re-highlights
	 * and scrolls to it.
	 */
	protected int selectedPosition;
	protected Handler handler;
	protected EditTitleBar titleBar;
	/**
	 * Database helper taken from the session in onCreate; refreshView passes it when it reloads a
	 * point's channels, so it must be set before the first refresh.
	 */
	VibrationDatabaseHelper pointStore;
	/**
	 * Positions of the shown values in the editor option lists, sent as selIndex;
	 * syncSelectedIndex updates them and keeps the old value when no entry matches.
	 */
	private Integer sampleNumIndex = 0;
	private Integer sampleFreqIndex = 0;
	private Integer autoCollIndex = 0;
	protected TextView sampleNumView=null,sampleFreqView=null,rpmView=null,
	        autoSampleView=null,bindView=null,autoCollView=null;
	private TextView sensorNameView=null;
	private ImageView prevView=null,nextView=null;
	/**
	 * Read from the calibration intent extra; together with ajust it makes refreshView reset
	 * channels to defaults, and it decides which buttons are shown.
	 */
	protected boolean isCalibration=false;
	/**
	 * calibrationZero is set by the zero-calibration button and sent on to the next screen;
	 * calibrationFull comes from the intent and selects the full-calibration button layout.
	 */
	boolean calibrationZero=false,calibrationFull=false;
	/**
	 * Set by the full-range calibration button and sent to the next screen under the
	 * calibrationFull key, in place of the intent flag.
	 */
	boolean fullCalRequested=false;
	/**
	 * isModbus switches sampling to command 101 and hides the settings layout; isSimple is true
	 * only after the simple sample button; showAllChannels is re-read from the point's sensor on
	 * each refreshView.
	 */
	protected boolean isModbus=false,isSimple=false,showAllChannels=true;
	protected boolean isFullCycle=false;
	/**
	 * 0 for a plain wave sample, 1 or 2 after the single or dual balance button; sent to the next
	 * screen only in wired mode.
	 */
	protected int balanceType=0;
	/**
	 * Last task started by startManualSample, kept so onDestroy can cancel its sampling.
	 */
	BaseSampleTask manualSampleTask=null;
	/**
	 * Header toggle that enables or disables all channels; refreshView moves it only when every
	 * channel or no channel is enabled.
	 */
	ToggleButton allChannelsToggle=null;
	/**
	 * Starts with no channel selected and creates the handler before any task can be started.
	 */
	public PointParamActivity(){
		selectedPosition=-1;
		// The no-argument Handler binds to the looper of the thread running the constructor; the
		// framework constructs activities on the main thread, so handleMessage may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// The send task finished: the harmonic wave screen opens for sensors whose
					// name starts with iHS101, the real-time screen for all others, each with the
					// calibration and mode flags.
					case 1020 :
						dismissProgress();
						Intent intent=null;
						if(SessionManager.getInstance2().getCurrentPoint().getSensorName().startsWith("iHS101")){
							intent=new Intent(PointParamActivity.this, HarmonicWaveActivity.class);
						}else
						{
							intent=new Intent(PointParamActivity.this, RealTimeActivity.class);
						}

						intent.putExtra("calibrationZero", calibrationZero);
						// This extra carries fullCalRequested, set by the full-range calibration
						// button, not the calibrationFull flag read from this activity's own
						// intent.
						intent.putExtra("calibrationFull", fullCalRequested);
						intent.putExtra("isSimple", isSimple);
						// Only wired mode passes the balance type; wireless screens get no
						// balanceType extra.
						if(!SessionManager.getInstance2().isWirelessMode())
							intent.putExtra("balanceType", balanceType);

						// Request 6: onActivityResult closes this screen as well when that screen
						// returns result 0.
						startActivityForResult(intent,6);
						break;
					// No response to a command; msg.obj holds the command number shown in the
					// toast.
					case 1022 :
						dismissProgress();
						Integer cmd = (Integer) msg.obj;
						Toast.makeText(PointParamActivity.this, PointParamActivity.this.getString(R.string.send_no_response, cmd), Toast.LENGTH_LONG).show();
						// For command 1, divided-packet mode is switched on once and an alert
						// explains it; later timeouts of command 1 only show the toast, because
						// the setting is then already true.
						if(cmd == 1 && !AppSettings.isDividedPackets(PointParamActivity.this)){
							AppSettings.setDividedPackets(PointParamActivity.this, true);
							BaseUIUtil.showAlert(PointParamActivity.this.getString(R.string.tips),PointParamActivity.this.getString(R.string.sensor_data_package_mode_confirm),PointParamActivity.this);
						}
						break;
					// msg.obj holds the number shown in the version-mismatch toast.
					case 1027 :
						dismissProgress();
						Integer version = (Integer) msg.obj;
						Toast.makeText(PointParamActivity.this, PointParamActivity.this.getString(R.string.sensor_version_not_match,version), Toast.LENGTH_LONG).show();
						break;
					// msg.obj holds the command number and a string resource id; with fewer than
					// two entries handling stops once the progress dialog is closed, and an id of
					// zero or below gets a generic text.
					case 1021:
						dismissProgress();
						Integer[] ids = (Integer[]) msg.obj;
						if(ids.length <= 1)
							return;
						if(ids[1] > 0)
							Toast.makeText(PointParamActivity.this,"Command "+ids[0] +":"+ PointParamActivity.this.getString(ids[1])+ " "+ PointParamActivity.this.getString(R.string.wait_and_try), Toast.LENGTH_LONG).show();
						else
							Toast.makeText(PointParamActivity.this, "Sample failed.", Toast.LENGTH_LONG).show();
						break;
					// Connection lost during sampling; the wireless text names the command taken
					// from msg.obj, the wired text does not.
					case 1023:
						dismissProgress();
						Integer command = (Integer) msg.obj;
						if(!SessionManager.getInstance2().isWirelessMode())
							Toast.makeText(PointParamActivity.this, PointParamActivity.this.getString(R.string.sample_lost_bel_connection_310), Toast.LENGTH_LONG).show();
						else
							Toast.makeText(PointParamActivity.this,"Command " + command +
											":" + PointParamActivity.this.getString(R.string.sample_lost_bel_connection),
											Toast.LENGTH_LONG).show();
						break;
					// Any other code goes to handleExtraMessage, so subclasses can add messages
					// without touching this switch.
					default :
						handleExtraMessage(msg);
						break;
				}
			}
		};
	}
	
	/**
	 * The base ignores messages the switch above does not handle.
	 */
	protected void handleExtraMessage(Message msg) {
	}
	/**
	 * Rebuilds the screen from the session's current path and point. When ajust is true in
	 * calibration mode each listed channel is reset to defaults, so navigation passes true and
	 * returns from editors pass false. Without a current point only the arrow buttons are updated.
	 */
	protected void refreshView(boolean ajust){
		PathDef path = SessionManager.getInstance2().getCurrentPath();
		PointDef point = SessionManager.getInstance2().getCurrentPoint();
		// Re-read on each refresh, because moving between points changes the point and so its
		// sensor.
		showAllChannels=AppSettings.isSensorSupported(point);
		isFullCycle = AppSettings.isCycle(this);

		if (null != path&& null!=actionBar ) {
			actionBar.setTitle(path.getName());
		}
		if (null != point) {

			// A point without channels is filled from the database first, so the list is not left
			// empty.
			if (point.getChannelList().isEmpty()&&null!=path) {
				AppSettings.refreshPointChannels(point,path.getId(),pointStore);
			}

			channelAdapter.clear();
			// The filtered view leaves out channels of measure type 4; e.g. of channels with types
			// 1, 4 and 2 only the first and third are listed, and only those get the defaults
			// reset.
			if(!showAllChannels)
			{
				ArrayList<ChannelDef> showList=new ArrayList<ChannelDef>();
				for(ChannelDef channel:point.getChannelList())
				{
					if(channel.getMeasureType()==4)
						continue;
					if(isCalibration&&ajust){
						AppSettings.applyChannelDefaults(channel);
					}
					showList.add(channel);
				}
				channelAdapter.addAll(showList);
			}else {

				// A point holding fewer channels than the session's channel count is reloaded
				// first, so all channels can be listed; in this branch type 4 channels are shown
				// too.
				if (point.getChannelList().size() < SessionManager.getInstance2().getChannelCount()&&null!=path){
					AppSettings.refreshPointChannels(point,path.getId(),pointStore);
				}

				for (ChannelDef channel : point.getChannelList()) {
					if(isCalibration&&ajust){
						AppSettings.applyChannelDefaults(channel);
					}
				}
				channelAdapter.addAll(point.getChannelList());
			}

			channelAdapter.notifyDataSetChanged();

			// Re-highlights the last edited row after the adapter was refilled.
			if(selectedPosition>=0)
			{
				channelAdapter.refresh(selectedPosition);
			}

			// The path name prefixes the title, except in single-point mode.
			if(!SessionManager.getInstance2().isSinglePointMode()) {
				if (null != path) {
					titleBar.setTitle(path.getName() + "/"
							+ point.getName());
				}
			}else {
				titleBar.setTitle(point.getName());
			}
			sampleNumView.setText(String.valueOf(point.getSampleNum()));
			sampleFreqView.setText(String.format("%d",(int)point.getSampleFreq()));
			rpmView.setText(String.format("%d", (int)point.getRpm()));

			// An enabled point shows its mode: a long sample with its seconds when countTime is
			// positive, otherwise frequency-list or plain auto sampling, depending on whether a
			// frequency list is stored.
			if(point.isEnabled()){
				String sampletips=null;
				if(point.getCountTime()>0)
				{
				    sampletips=getString(R.string.long_sample)+":"+point.getCountTime()+"S";
				    autoCollView.setText(sampletips);
				}else {
					sampletips =point.getSampleFreqArray()!=null&&!point.getSampleFreqArray().equalsIgnoreCase("")?
								getString(R.string.auto_conver_sample):getString(R.string.auto_sample);
					autoCollView.setText(sampletips);
				}

			}else {
				// A disabled point shows no auto sampling in wireless mode; in wired mode it shows
				// whether full-cycle sampling is on.
				int resId = 0;
				if(SessionManager.getInstance2().isWirelessMode())
					resId=R.string.no_auto_sample;
				else
					resId = isFullCycle ? R.string.full_cycle : R.string.no_full_cycle;
				autoCollView.setText(getString(resId));
			}

			sampleNumView.setEnabled(true);
			sampleFreqView.setEnabled(true);

			// Sets the sensor name first and then the sensor-dependent buttons, which read that
			// name back from the view.
			updateSensorView(point,false);

			// Only all-on or all-off moves the toggle; a mixed state leaves it as it was, and an
			// empty list passes both tests and ends checked. setChecked calls onCheckedChanged
			// only on a change, which then sets every channel to the state they already share.
			if(null!=allChannelsToggle){
				int enabled_cnt=0;
				for(ChannelDef item:point.getChannelList()){
					if(item.isEnabled())
						enabled_cnt++;
				}

				if(enabled_cnt==0)
					allChannelsToggle.setChecked(false);

				if(enabled_cnt==point.getChannelList().size())
					allChannelsToggle.setChecked(true);
			}

			// Gives the list focus and scrolls to the selected row.
			runOnUiThread( () -> {
				channelListView.requestFocus();
				channelListView.setSelection(selectedPosition);
			});
		}

		// Runs even without a current point, so the arrows always match the index.
		updateNavButtons();
	}

	/**
	 * Hides the previous arrow at index 0 and the next arrow at the last point; e.g. with 5
	 * points, index 4 hides next. Without a path or point list the next arrow keeps its state.
	 */
	protected void updateNavButtons() {
		PathDef path = SessionManager.getInstance2().getCurrentPath();
		if (SessionManager.getInstance2().pointIndex == 0) {
			prevView.setVisibility(View.INVISIBLE);
		} else {
			prevView.setVisibility(View.VISIBLE);
		}

		if(null!=path&&null!=path.getPointList()) {
			int maxIndex = path.getPointList().size() - 1;
			if (SessionManager.getInstance2().pointIndex >= maxIndex) {
				nextView.setVisibility(View.INVISIBLE);
			} else {
				nextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the sensor name, or the none text for a null or empty name. A bound sensor turns the
	 * button to unbind and refreshes the sensor buttons; otherwise it reads bind. The auto-sample
	 * view is hidden each time.
	 */
	protected void updateSensorView(PointDef point, boolean checkEnabled) {
		sensorNameView.setText(point.getSensorName() != null&&!point.getSensorName().isEmpty() ? point.getSensorName() :getString(R.string.none));
		if(point.getSensorName() != null&&!point.getSensorName().isEmpty()) {
			if(!SessionManager.getInstance2().isWirelessMode()) {
				bindView.setText(R.string.unbind);
				updateSensorButtons();
			}else {
				bindView.setText(R.string.unbind);
				updateSensorButtons();
			}
		} else {
			bindView.setText(R.string.bind);
		}
		autoSampleView.setVisibility(View.GONE);
	}
	
	
	/**
	 * Checks the current point before sampling: a bound sensor in wireless mode, at least one
	 * enabled channel and checkSampleAllowed. It then opens the progress dialog and starts the
	 * task.
	 */
	protected void startSampleCommand(int command) {
		PointDef point = SessionManager.getInstance2().getCurrentPoint();
		String mac = point.getSensorMac();
		int c = 0, vc = 0;
		// In wireless mode a null MAC, or the empty MAC that unbinding stores, is refused.
		if(SessionManager.getInstance2().isWirelessMode()&&(null==mac||mac.isEmpty())) {
			BaseUIUtil.showAlert(getString(R.string.tips), getString(R.string.should_band_first), PointParamActivity.this);
		    return;
		}

		// c counts enabled channels with measure type below 4; vc becomes 1 if any enabled channel
		// has type 4 or more. Two enabled type-1 channels and one enabled type-4 channel give c =
		// 2 and vc = 1.
		for (ChannelDef channel : point.getChannelList()) {
			if (channel.isEnabled()) {
				if (channel.getMeasureType() < 4) {
					c++;
				}else
				{
					vc = 1;
				}
			}
		}
		// With neither kind enabled there is nothing to sample.
		if (c == 0 && vc == 0) {
			String msg = getString(R.string.pls_select_channel);
			BaseUIUtil.showAlert(getString(R.string.tips), msg, this);
			return;
		}
		
		// Only c, the count of lower-type channels, is passed to the check.
		if(!checkSampleAllowed(c, point.getSampleNum(), (int) point.getSampleFreq())){
			return;
		}
		showDialog(getString(R.string.sampling));
		// 101 is the Modbus sample command
		startManualSample(isModbus ? 101 : command);
	}

	/**
	 * Runs after the channel editor returns: loads the point with copied channel calibration from
	 * the database and puts it into the current path's point list at the session's point index,
	 * before the refresh that follows.
	 */
	private void saveCurrentPoint() {
		PathDef path = SessionManager.getInstance2().getCurrentPath();

		PointDef point = SessionManager.getInstance2().getCurrentPoint();

		PointDef point2 = PointCalibrationCopier.copyChannelCalibration(
				pointStore, point.getId());

		path.getPointList().set(
				SessionManager.getInstance2().getPointIndex(), point2);

	}

	/**
	 * Finds where the text now shown in a setting view sits in the matching option list and stores
	 * that index for the editor; for cycle the index is 1 when cycling is on, else 0. With no
	 * match the old index stays, with duplicates the last match wins.
	 */
	private void syncSelectedIndex(int resId)
	{
		if(resId == R.string.sampleNumAndColon) {
			String sampleNum = sampleNumView.getText().toString();
			// Wireless and wired modes offer different sample-count lists; openSampleNumEditor
			// makes the same choice, so the stored index fits the list the editor shows.
			ArrayList<String> list = SessionManager.getInstance2().isWirelessMode() ? AppSettings.getFftSizesSmall() :
					AppSettings.getFftSizesLarge();
			for(int i = 0;i<list.size();i++)
			{
				if(sampleNum.equals(list.get(i)))
					sampleNumIndex = i;
			}
		}else if(resId == R.string.sampleFreqAndColon)
		{
			String sampleFreq = sampleFreqView.getText().toString();
			// Same list choice as openSampleFreqEditor, so the index points into the list the
			// editor shows.
			ArrayList<String> list = SessionManager.getInstance2().isWirelessMode() ? AppSettings.getCycleIntervals() :
					AppSettings.getFftSizes();
			for(int i = 0;i<list.size();i++)
			{
				if(sampleFreq.equals(list.get(i)))
					sampleFreqIndex = i;
			}
		}else if(resId == R.string.auto_data_colon)
		{
			String autoColl = autoCollView.getText().toString();
			ArrayList<String>  list=  AppSettings.getSampleCollectionModes(this);
			for(int i = 0;i<list.size();i++)
			{
				if(autoColl.equals(list.get(i)))
					autoCollIndex = i;
			}
		}else if(resId == R.string.cycle_colon)
		{
			autoCollIndex = AppSettings.isCycle(this) ? 1:0;
		}

	}

	/**
	 * Opens the free-text editor; its result returns as request 11 together with resId, so
	 * onActivityResult knows which setting changed.
	 */
	private void openRpmEditor(int resId,String content, int inputType) {
		Intent intent = new Intent(this, ContentTextEditActivity.class);
		intent.putExtra("resId", resId);
		intent.putExtra("content", content);
		intent.putExtra("inputType", inputType);
		startActivityForResult(intent, 11);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * All list editors use request 15; the resId extra tells onActivityResult which setting the
	 * returned value belongs to.
	 */
	private void openSampleNumEditor(int resId,String sampleNum) {
		ArrayList<String> list = SessionManager.getInstance2().isWirelessMode() ? AppSettings.getFftSizesSmall() :
				AppSettings.getFftSizesLarge();
		// Updates sampleNumIndex from the shown text before it is sent.
		syncSelectedIndex(resId);
		Intent intent = new Intent(this, ContentListEditActivity.class);
		intent.putExtra("resId", resId);
		intent.putExtra("contentList", list);
		intent.putExtra("selIndex", sampleNumIndex);
		intent.putExtra("selNum", sampleNum);
		startActivityForResult(intent, 15);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	private void openSampleFreqEditor(int resId,String sampleFreq) {
		ArrayList<String> list = SessionManager.getInstance2().isWirelessMode() ? AppSettings.getCycleIntervals() :
		 		AppSettings.getFftSizes();
		syncSelectedIndex(resId);
		Intent intent = new Intent(this, ContentListEditActivity.class);
		intent.putExtra("resId", resId);
		intent.putExtra("contentList", list);
		intent.putExtra("selIndex", sampleFreqIndex);
		intent.putExtra("selFreq", sampleFreq);
		startActivityForResult(intent, 15);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Wired-mode editor for full-cycle sampling; a returned index of 0 turns it off.
	 */
	private void openCycleEditor(int resId,String autoColl) {
		ArrayList<String> list = AppSettings.getCycleModes(this);
		syncSelectedIndex(resId);
		Intent intent = new Intent(this, ContentListEditActivity.class);
		intent.putExtra("resId", resId);
		intent.putExtra("contentList", list);
		intent.putExtra("selIndex", autoCollIndex);
		intent.putExtra("selCycle", autoColl);
		startActivityForResult(intent, 15);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	/**
	 * Builds the wireless auto-collection choices. For sensors whose name starts with ivs101g a
	 * long-sample entry with the current seconds is inserted at index 2, and maxValue carries the
	 * longest allowed time; for other sensors maxValue and countTime stay 0.
	 */
	private void openAutoCollectEditor(int resId,String autoColl) {
		ArrayList<String> list = AppSettings.getSampleCollectionModes(this);
		PointDef point = SessionManager.getInstance2().getCurrentPoint();
		syncSelectedIndex(resId);
		Intent intent = new Intent(this, ContentListEditActivity.class);
		int value = 0,countTime=0;
		if(null!=point.getSensorName()&&!point.getSensorName().isEmpty()&&
				point.getSensorName().toLowerCase().startsWith("ivs101g")){
			list.add(2, getString(R.string.long_sample) +":"+point.getCountTime()+"s");
			// Counts enabled channels of channel type 3 or below and clears every channel's
			// balance parameters on the way.
			for(int i = 0;i < point.getChannelList().size();i++) {
				point.getChannelList().get(i).clearBalancePara();
				if (point.getChannelList().get(i).isEnabled() &&
						point.getChannelList().get(i).getChannelType() <= 3) {
					value++;
				}
			}

			// longest sample time in seconds that fits the sensor memory
			int	second = (int) ((long) ((8388608 / (value * 256 + 21) - 1) * 128) / (long) point.getSampleFreq());
			// With 2 counted channels at 1000 Hz: 8388608 / 533 = 15738, minus 1 is 15737, times
			// 128 is 2014336, divided by 1000 gives 2014 seconds.
			value = second;
			countTime = point.getCountTime();
		}
		// An empty or unparsable stored list is replaced by the three default frequencies before
		// being shown.
		String freqs = point.getSampleFreqArray();
		if(!isFrequencyListValid(freqs)){
			freqs = "1000,8000,12000";
	    }
        // The last option gets the frequency list after a colon, e.g. label:1000,8000,12000; when
        // that option is the current choice the full text is sent as the selection, so the editor
        // can match it.
        String item = list.get(list.size() - 1)+":"+freqs;
		list.set(list.size()-1,item );
		String selAuto = autoCollIndex == (list.size()-1)?item:autoColl;
		intent.putExtra("resId", resId);
		intent.putExtra("contentList", list);
		intent.putExtra("selIndex", autoCollIndex);
		intent.putExtra("selAuto", selAuto);
		intent.putExtra("maxValue", value);
		intent.putExtra("countTime", countTime);
		startActivityForResult(intent, 15);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	
	
	/**
	 * Moves the session to the next point unless it is already at the last one, then rebuilds the
	 * view with calibration defaults applied.
	 */
	private void nextPoint() {
		PathDef path = SessionManager.getInstance2().getCurrentPath();
		int maxIndex = path.getPointList().size() - 1;
		if (SessionManager.getInstance2().pointIndex >= maxIndex) {
			return;
		}
		SessionManager.getInstance2().pointIndex++;
		refreshView(true);
	}
	
	/**
	 * Same for the previous point, with index 0 as the lower limit.
	 */
	private void prevPoint() {
		if (SessionManager.getInstance2().pointIndex == 0) {
			return;
		}
		SessionManager.getInstance2().pointIndex--;
		refreshView(true);
	}
	
	/**
	 * The session builds the task for the command, given this handler and this activity as sample
	 * source; it runs on the executor from ExecutorHolder.
	 */
	private void startManualSample(int command) {
		Log.i("PointParamActivity", " New ManualSampleTask");
		manualSampleTask = SessionManager.getInstance2().createSampleTask(handler, this,
				command);
		manualSampleTask.executeOnExecutor(ExecutorHolder.getSingleExecutor());
	}

	@Override
	protected
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Screens that return anything but RESULT_OK change nothing. Of the handled requests only
		// 1, 7 and 20 reach the refresh at the end; the others return on their own.
		if (RESULT_OK != resultCode)
			return;
		// Request 1 returns a path index; the same index or none leaves the session as it is.
		if (requestCode == 1) {
			Bundle extras = data.getExtras();
			Integer index = (Integer) extras.get("pathIndex");
			if (null == index
					|| index.equals(SessionManager.getInstance2()
					.getPathIndex()))
				return;
			SessionManager.getInstance2().setPathIndex(index);
		}else if(requestCode == 15)
		{
			Bundle extras = data.getExtras();
			int resId = (int) extras.get("resId");
			String value = (String) data.getExtras().get("resultTag");
			PointDef point = SessionManager.getInstance2().getCurrentPoint();
			PathDef path = SessionManager.getInstance2().getCurrentPath();

			// A missing value changes nothing; an unparsable one shows a toast and stores 1024
			// instead. The count is shown, set on the point and written to the database.
			if(resId == R.string.sampleNumAndColon)
			{
				int sampleNum = 1024;
				if (null == value || value.isEmpty()) {
					return;
				}

				try {
					if (null != value && !value.isEmpty()) {
						try {
							sampleNum = Integer.parseInt(value);
						} catch (Throwable e) {
							Toast.makeText(this,R.string.invalid_number_value,Toast.LENGTH_LONG).show();
						}
					}
					sampleNumView.setText(String.valueOf(sampleNum));
					point.setSampleNum(sampleNum);
					SessionManager.getInstance2().getDatabaseHelper().updatePoint(point,
							path.getId());
				} catch (Throwable e) {
					Log.e("PointParamActivity", e.getMessage(), e);
				}
			}else if(resId == R.string.sampleFreqAndColon)
			{
				// Same pattern, with 1000 as the fallback frequency.
				int sampleFreq = 1000;
				if (null == value || value.isEmpty()) {
					return;
				}

				try {
					if (null != value && !value.isEmpty()) {
						try {
							sampleFreq = Integer.parseInt(value);
						} catch (Throwable e) {
							Toast.makeText(this,R.string.invalid_number_value,Toast.LENGTH_LONG).show();
						}
					}
					sampleFreqView.setText(String.valueOf(sampleFreq));
					point.setSampleFreq(sampleFreq);
					SessionManager.getInstance2().getDatabaseHelper().updatePoint(point,
							path.getId());
				} catch (Throwable e) {
					Log.e("PointParamActivity", e.getMessage(), e);
				}
			}else if(resId == R.string.cycle_colon)
			{
				// Any choice other than 0 turns full-cycle sampling on, which needs a positive
				// rpm; without one an alert is shown and nothing is stored.
				Integer select = (Integer) data.getExtras().get("result");
				if (null == value || value.isEmpty()) {
					return;
				}
				if(select != 0&&point.getRpm()<=0)
				{
					DialogHelper.showAlertFromRes(R.string.tips,R.string.rpm_full_cycle_sample,this);
					return;
				}

				autoCollView.setText(value);
				try{
					AppSettings.setCycle(this, select==0?false:true);
				} catch (Throwable e) {
					Log.e("PointParamActivity", e.getMessage(), e);
				}
			}else if(resId == R.string.auto_data_colon) {
				// Index 0 disables auto sampling and 1 enables it; 2 is a long sample whose
				// seconds are parsed from the text; higher indices take the frequency list after
				// the colon. countTime is reset to 0 first, so only the long-sample choice keeps
				// one.
				Integer select = (Integer) data.getExtras().get("result");
				if (null == value || value.isEmpty()) {
					return;
				}
				String freqs = "";
				point.setCountTime(0);
				if (select < 2) {
					autoCollView.setText(value);
					point.setEnabled(select == 0 ? false : true);
				} else {
					int mode = select;
					point.setEnabled(true);
					if (mode == 2) {
						String countRes = "";
						if (value.contains(":")) {
							// For a returned text T:45s countRes is 45; without a colon it stays
							// empty and 30 seconds is used.
							countRes = value.substring(value.indexOf(":") + 1, value.indexOf("s"));
						}
						countRes = countRes.isEmpty() ? "30" : countRes;
						point.setCountTime(Integer.parseInt(countRes));
						autoCollView.setText(value);
					} else {
						// E.g. label:1000,8000 leaves 1000,8000; an invalid list is replaced by
						// the default after a toast.
						if (value.contains(":")) {
							value = value.substring(value.indexOf(":") + 1);
						}
						freqs = value;
						if (!isFrequencyListValid(value)) {
							Toast.makeText(this, R.string.invalid_change_frequency, Toast.LENGTH_LONG).show();
							freqs = "1000,8000,12000";
						}
						String sampletips=  getString(R.string.auto_conver_sample);
						autoCollView.setText(sampletips);
					}
				}

				// freqs stays empty for choices 0 to 2, so storing it clears any earlier frequency
				// list.
				try {
					point.setSampleFreqArray(freqs);
					SessionManager.getInstance2().getDatabaseHelper().updatePoint(point,
							path.getId());
				} catch (Throwable e) {
					Log.e("PointParamActivity", e.getMessage(), e);
				}
			}
			return;
		}
		else if (requestCode == 11) {
			// Request 11 is the rpm text editor: an empty value stores 0, and an unparsable one
			// shows a toast and also stores 0.
			Bundle extras = data.getExtras();
			String value = (String) extras.get("result");
			int resId = (int) data.getExtras().get("resId");
			PointDef point = SessionManager.getInstance2().getCurrentPoint();
			PathDef path = SessionManager.getInstance2().getCurrentPath();
			if (resId == R.string.rpmAndColon) {
				try {
					float rpm = 0;
					if (null != value && !value.isEmpty()) {
						try {
							rpm = Float.parseFloat(value);
						} catch (Throwable e) {
							Toast.makeText(this,
									R.string.invalid_number_value,
									Toast.LENGTH_LONG).show();
						}
					}
					rpmView.setText(String.valueOf(rpm));
					point.setRpm(rpm);
					SessionManager.getInstance2().getDatabaseHelper().updatePoint(point,
							path.getId());
				} catch (Throwable e) {
					Log.e("PointParamActivity", e.getMessage(), e);
				}
			}
			return;
		} else if (requestCode == 7) {
			// After a channel edit the point is reloaded with its calibration before the refresh
			// at the end.
			saveCurrentPoint();
		} else if (requestCode == 8
				|| requestCode == 9
				|| requestCode == 10
				) {
			// Requests 8 to 10 may bring a chosen sensor, which is stored first; sampling then
			// starts at once under the progress dialog.
			showDialog(getString(R.string.sampling));
			PointDef point = SessionManager.getInstance2().getCurrentPoint();
			if (null != data && null != data.getExtras()) {
				String sensorName = (String) data.getExtras().get("SensorName");
				String sensorMac = (String) data.getExtras().get("SensorMac");
				if (null != sensorMac) {
					point.setSensorName(sensorName);
					point.setSensorMac(sensorMac);
					SessionManager.getInstance2().getDatabaseHelper().updatePointSensor(point);
					updateSensorView(point,false);
				}
			}
			// 101 for Modbus; otherwise 20 when wired, 12 for wireless iHS101 sensors and 1 for
			// other wireless sensors, replaced by 3 for request 9 and 4 for request 10.
			int command;
			if (isModbus) {
				command = 101;
			}else {
				command = !SessionManager.getInstance2().isWirelessMode() ? 20 :
						(SessionManager.getInstance2().getCurrentPoint().getSensorName().startsWith("iHS101") ? 12 : 1);
				if (requestCode == 9) {
					command = 3;
				} else if (requestCode == 10) {
					command = 4;
				}
				// Pauses 1.5 s before the command is sent.
				SystemClock.sleep(1500);
			}

			startManualSample(command);
			return;
		}
		else if (requestCode == 20) {
			// Request 20 is the bind screen. Wireless mode binds the sensor to the current point
			// only; wired mode binds it to every point of the current path, both in memory and in
			// the database.
			PointDef point = SessionManager.getInstance2().getCurrentPoint();
			Bundle extras = data.getExtras();
			String sensorName = (String) extras.get("SensorName");
			String sensorMac = (String) data.getExtras().get("SensorMac");
			point.setSensorName(sensorName);
			point.setSensorMac(sensorMac);
			if (SessionManager.getInstance2().isWirelessMode()) {
				SessionManager.getInstance2().getDatabaseHelper().updatePointSensor(
						point);
			} else {
				PathDef path = SessionManager.getInstance2().getCurrentPath();
				for (PointDef pd : path.getPointList()) {
					pd.setSensorName(sensorName);
					pd.setSensorMac(sensorMac);
				}
				SessionManager.getInstance2().getDatabaseHelper().updatePointSensorByPath(path,sensorName,sensorMac);
			}
			updateSensorView(point,false);
		} else if (requestCode == 34) {
			// Request 34, the quick sample screen, closes this screen too and passes 34 on to its
			// caller.
			setResult(34);
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return;
		}
		else if (requestCode == 6 ) {
			// Request 6 is the wave screen opened by message 1020; its result 0 closes this screen
			// as well.
			Bundle extras = data.getExtras();
			int type = extras.getInt("result");
			if(type == 0){
				finish();
		    }
			return;
		} else {
			return;
		}

		refreshView(false);
	}

	/**
	 * Sets every channel of the current point to the toggle state, including channels hidden from
	 * the list, then redraws.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		for(ChannelDef channel:SessionManager.getInstance2().getCurrentPoint().getChannelList()){
			channel.setEnabled(b);
		}
		channelAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id; several branches set the session's real-time mode and balance
		// type before sampling.
		if (view.getId() == R.id.prevBtn) {
			prevPoint();
		} else if (view.getId() == R.id.nextBtn) {
			nextPoint();
		} else if (view.getId() == R.id.waveSampleBtn) {
			SessionManager.getInstance2().setRealTimeMode(true);
			balanceType = 0;
			SessionManager.getInstance2().setBalanceType(0);
			if (SessionManager.getInstance2().isWirelessMode()) {
				if (null != SessionManager.getInstance2().getCurrentPoint()
						&& null != SessionManager.getInstance2().getCurrentPoint().getSensorName()
						&& SessionManager.getInstance2().getCurrentPoint().getSensorName().startsWith("iHS101")) {
					startSampleCommand(12);
				} else {
					startSampleCommand(1);
				}
				isSimple = false;
				return;
			}
			startSampleCommand(20);
		} else if (view.getId() == R.id.sampleBtn) {
			// Simple sample is wireless only and sends command 15 with isSimple set.
			SessionManager.getInstance2().setRealTimeMode(false);
			if (!SessionManager.getInstance2().isWirelessMode()) {
				return;
			}
			isSimple = true;
			startSampleCommand(15);
		} else if (view.getId() == R.id.longSample) {
			startActivity(new Intent(this, GsViewActivity.class));
		} else if (view.getId() == R.id.quickSampleBtn) {
			// Quick sample is wireless only and needs a bound sensor; it turns blasting mode on
			// and auto collection off, then opens the session's quick sample screen as request 34.
			SessionManager.getInstance2().setRealTimeMode(false);
			if (!SessionManager.getInstance2().isWirelessMode()) {
				return;
			}
			PointDef point = SessionManager.getInstance2().getCurrentPoint();
			if (null != point.getSensorMac() && !point.getSensorMac().isEmpty()) {
				AppSettings.setBlastingMode(this, true);
				AppSettings.setAutoCollection(this, false);
				Intent intent = SessionManager.getInstance2().getQuickSampleIntent();
				if (null == intent) {
					return;
				}
				startActivityForResult(intent, 34);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				return;
			}
			DialogHelper.showAlertFromRes(R.string.tips, R.string.current_point_no_sensor, this);
		} else if (view.getId() == R.id.zeroCalTextView) {
			// Zero calibration sends command 3; the flags set here reach the next screen through
			// message 1020.
			SessionManager.getInstance2().setRealTimeMode(false);
			calibrationZero = true;
			fullCalRequested = false;
			isSimple = false;
			startSampleCommand(3);
			SessionManager.getInstance2().setRealTimeMode(false);
		} else if (view.getId() == R.id.frCalTextView) {
			// Full-range calibration sends command 4 and sets fullCalRequested for the next
			// screen.
			calibrationZero = false;
			fullCalRequested = true;
			isSimple = false;
			startSampleCommand(4);
		} else if (view.getId() == R.id.sampleNum_TextView) {
			openSampleNumEditor(R.string.sampleNumAndColon, sampleNumView.getText().toString());
		} else if (view.getId() == R.id.sampleFreq_TextView) {
			openSampleFreqEditor(R.string.sampleFreqAndColon, sampleFreqView.getText().toString());
		} else if (view.getId() == R.id.rpm_TextView) {
			// 8192: decimal number input
			openRpmEditor(R.string.rpmAndColon, rpmView.getText().toString(), 8192);
		} else if (view.getId() == R.id.bindTextView) {
			// The button text decides: anything but the bind text means a sensor is bound and gets
			// released. Releasing disconnects Bluetooth, waits 1.5 s, clears name and MAC,
			// disables auto sampling, hides the long sample button and stores the point.
			if (!bindView.getText().equals(getString(R.string.bind))) {
				showProgress(getString(R.string.disconnecting));
				SessionManager.getInstance2().disconnectBluetooth();
				SystemClock.sleep(1500);
				PointDef point = SessionManager.getInstance2().getCurrentPoint();
				point.setSensorName("");
				point.setSensorMac("");
				point.setEnabled(false);
				if (null != autoCollView) {
					autoCollView.setText(getString(R.string.no_auto_sample));
				}
				findViewById(R.id.longSample).setVisibility(View.GONE);
				SessionManager.getInstance2().getDatabaseHelper().updatePointSensor(point);
				updateSensorView(point, false);
				dismissProgress();
				return;
			}
			// Otherwise the bind screen opens; its result returns as request 20.
			Intent intent = SessionManager.getInstance2().createBleMainIntent(this);
			intent.putExtra("requestCode", 20);
			startActivityForResult(intent, 20);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		} else if (view.getId() == R.id.autoColl_TextView) {
			// Wireless points edit auto collection, wired ones the full-cycle setting.
			if (SessionManager.getInstance2().isWirelessMode()) {
				openAutoCollectEditor(R.string.auto_data_colon, autoCollView.getText().toString());
				return;
			}
			openCycleEditor(R.string.cycle_colon, autoCollView.getText().toString());
		} else if (view.getId() == R.id.sBalanceBtn) {
			// Single balance needs at least two enabled channels, one of channel type 6. Every
			// channel's balance parameters are cleared while counting, even when a check then
			// fails. On success the balance type is set, the sample stage is reset to 0 and
			// command 20 is sent.
			PointDef point = SessionManager.getInstance2().getCurrentPoint();
			int size = point.getChannelList().size();
			int enabledCount = 0;
			boolean hasRefChannel = false;
			for (int i = 0; i < size; i++) {
				point.getChannelList().get(i).clearBalancePara();
				if (point.getChannelList().get(i).isEnabled()) {
					if (point.getChannelList().get(i).getChannelType() == 6) {
						hasRefChannel = true;
					}
					enabledCount++;
				}
			}
			if (enabledCount < 2) {
				DialogHelper.showAlertFromRes(R.string.tips, R.string.warning_sbalance, this);
				return;
			}
			if (!hasRefChannel) {
				DialogHelper.showAlertFromRes(R.string.tips, R.string.warning_canbalance, this);
				return;
			}
			SessionManager.getInstance2().setRealTimeMode(true);
			balanceType = 1;
			SessionManager.getInstance2().setBalanceType(1);
			SessionManager.getInstance2().setSampleStage(0);
			startSampleCommand(20);
		} else if (view.getId() == R.id.dBalanceBtn) {
			// Dual balance runs the same checks with at least three enabled channels; e.g. two
			// enabled channels, one of type 6, pass single but not dual balance.
			PointDef point = SessionManager.getInstance2().getCurrentPoint();
			int size = point.getChannelList().size();
			int enabledCount = 0;
			boolean hasRefChannel = false;
			for (int i = 0; i < size; i++) {
				point.getChannelList().get(i).clearBalancePara();
				if (point.getChannelList().get(i).isEnabled()) {
					if (point.getChannelList().get(i).getChannelType() == 6) {
						hasRefChannel = true;
					}
					enabledCount++;
				}
			}
			if (enabledCount < 3) {
				DialogHelper.showAlertFromRes(R.string.tips, R.string.warning_dbalance, this);
				return;
			}
			if (!hasRefChannel) {
				DialogHelper.showAlertFromRes(R.string.tips, R.string.warning_canbalance, this);
				return;
			}
			SessionManager.getInstance2().setRealTimeMode(true);
			balanceType = 2;
			SessionManager.getInstance2().setBalanceType(2);
			SessionManager.getInstance2().setSampleStage(0);
			startSampleCommand(20);
		}
	}

	/**
	 * Hides the bottom bar in landscape and shows it in portrait; other orientations leave it as
	 * it is. onCreate calls it with the current configuration to apply the start orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bottomBar.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Order matters: intent flags are read before buttons and title bar are set up, and pointStore
	 * is set before the first refreshView, which may reload channels with it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_param);
		SessionManager.getInstance2();
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			isCalibration = extras.getBoolean("calibration");
			isModbus = extras.getBoolean("isModbus");
			calibrationFull = extras.getBoolean("calibrationFull");
		}
		channelListView = (ListView) findViewById(R.id.list_channel);
		channelListView.setOnItemClickListener(this);
		View header = LayoutInflater.from(this).inflate(R.layout.channel_list_header, null);
		allChannelsToggle = (ToggleButton) header.findViewById(R.id.toggleButton);
		allChannelsToggle.setOnCheckedChangeListener(this);
		// The header is added before setAdapter, which older Android versions require; it takes
		// list position 0.
		channelListView.addHeaderView(header);
		channelAdapter = new ChannelToggleAdapter(this, 0, 0, new ArrayList<>());
		channelListView.setAdapter(channelAdapter);
		sampleNumView = (TextView) findViewById(R.id.sampleNum_TextView);
		sampleFreqView = (TextView) findViewById(R.id.sampleFreq_TextView);
		autoSampleView = (TextView) findViewById(R.id.auto_sample);
		rpmView = (TextView) findViewById(R.id.rpm_TextView);
		TextView deviceInfoView = (TextView) findViewById(R.id.TextView01);
		prevView = (ImageView) findViewById(R.id.prevBtn);
		nextView = (ImageView) findViewById(R.id.nextBtn);
		titleBar = (EditTitleBar) findViewById(R.id.content_edit_title_bar);
		// Calibration screens hide the save button except under Modbus; otherwise it is labelled
		// as a sample button and onSave handles the press.
		if (isCalibration || calibrationFull) {
			if (!isModbus) {
				titleBar.hideSaveButton();
			} else {
				titleBar.setSaveButtonTitle(R.string.sample);
			}
		} else {
			titleBar.setSaveButtonTitle(R.string.sample);
		}
		titleBar.setListener(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.mylayout);
		// Modbus points hide this settings layout.
		if (isModbus) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
		bottomBar = findViewById(R.id.bottomBar);
		View sensorLayout = findViewById(R.id.Layout_sensor);
		View autoSetLayout = findViewById(R.id.Layout_auto_set);
		sensorNameView = (TextView) findViewById(R.id.TextViewSensor);
		autoCollView = (TextView) findViewById(R.id.autoColl_TextView);
		bindView = (TextView) findViewById(R.id.bindTextView);
		sensorLayout.setVisibility(View.VISIBLE);
		autoSampleView.setVisibility(View.GONE);
		autoCollView.setVisibility(View.VISIBLE);
		updateButtonVisibility();
		// Registers for the sample-source callbacks; onDestroy removes the registration.
		SessionManager.getInstance2().addSampleSource(this);
		onConfigurationChanged(getResources().getConfiguration());
		pointStore = SessionManager.getInstance2().getDatabaseHelper();
		refreshView(true);
		// These run after refreshView because they read the texts it has just set.
		syncSelectedIndex(R.string.sampleNumAndColon);
		syncSelectedIndex(R.string.sampleFreqAndColon);
		updateSensorButtons();
		if (!SessionManager.getInstance2().isWirelessMode()) {
			deviceInfoView.setText(getString(R.string.deviceInfo));
		} else {
			autoSetLayout.setVisibility(View.VISIBLE);
			bindView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the pending flag so that late callbacks do nothing, unregisters, and stops the
	 * running sample.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		commandPending = false;
		SessionManager.getInstance2().removeSampleSource(this);
		if (null != manualSampleTask) {
			manualSampleTask.cancelSampling();
		}
	}

	/**
	 * Full calibration shows only the full-range button; normal screens hide the calibration
	 * buttons and let updateSensorButtons pick the rest; calibration hides sample and balance
	 * buttons and shows the baseline button only for Modbus.
	 */
	private void updateButtonVisibility(){
		if (calibrationFull) {
			findViewById(R.id.sampleBtn).setVisibility(View.GONE);
			findViewById(R.id.waveSampleBtn).setVisibility(View.GONE);
			findViewById(R.id.zeroCalTextView).setVisibility(View.GONE);
			findViewById(R.id.baseLineTextView).setVisibility(View.GONE);
			findViewById(R.id.frCalTextView).setVisibility(View.VISIBLE);
			findViewById(R.id.sBalanceBtn).setVisibility(View.GONE);
			findViewById(R.id.dBalanceBtn).setVisibility(View.GONE);
		} else if (!isCalibration) {
			updateSensorButtons();
			findViewById(R.id.zeroCalTextView).setVisibility(View.GONE);
			findViewById(R.id.baseLineTextView).setVisibility(View.GONE);
			findViewById(R.id.frCalTextView).setVisibility(View.GONE);
		} else {
			findViewById(R.id.sampleBtn).setVisibility(View.GONE);
			findViewById(R.id.waveSampleBtn).setVisibility(View.GONE);
			if (isModbus) {
				findViewById(R.id.baseLineTextView).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.baseLineTextView).setVisibility(View.GONE);
			}
			findViewById(R.id.zeroCalTextView).setVisibility(View.VISIBLE);
			findViewById(R.id.frCalTextView).setVisibility(View.VISIBLE);
			findViewById(R.id.sBalanceBtn).setVisibility(View.GONE);
			findViewById(R.id.dBalanceBtn).setVisibility(View.GONE);
		}
	}

	/**
	 * Both balance buttons start hidden. Wireless: quick sample unless in calibration, simple
	 * sample for ivs101a or ivs101b names on partner versions when isCalibration is false, long
	 * sample for ivs101g names, compared in lower case from the name view. Wired: balance buttons
	 * for point sensor names starting with VT300Pro, case-sensitive, or when the session supports
	 * balance.
	 */
	private void updateSensorButtons() {
		String sensorName = sensorNameView.getText().toString().toLowerCase();
		findViewById(R.id.sBalanceBtn).setVisibility(View.GONE);
		findViewById(R.id.dBalanceBtn).setVisibility(View.GONE);
		if(SessionManager.getInstance2().isWirelessMode()){
			if(isCalibration || calibrationFull)
				findViewById(R.id.quickSampleBtn).setVisibility(View.GONE);
			else
				findViewById(R.id.quickSampleBtn).setVisibility(View.VISIBLE);
			if((sensorName.startsWith("ivs101a") || sensorName.startsWith("ivs101b"))&& !isCalibration &&
					AppSettings.isPartnerVersion(this)) {
				findViewById(R.id.sampleBtn).setVisibility(View.VISIBLE);
			}else
			{
				findViewById(R.id.sampleBtn).setVisibility(View.GONE);
			}
			if(sensorName.startsWith("ivs101g")){
               findViewById(R.id.longSample).setVisibility(View.VISIBLE);
            }else
				findViewById(R.id.longSample).setVisibility(View.GONE);
		}else {
			PointDef point = SessionManager.getInstance2().getCurrentPoint();
			if(null!=point&&null!=point.getSensorName()&&(point.getSensorName().startsWith("VT300Pro")||SessionManager.getInstance2().isBalanceSupported())){
				findViewById(R.id.sBalanceBtn).setVisibility(View.VISIBLE);
				findViewById(R.id.dBalanceBtn).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.quickSampleBtn).setVisibility(View.GONE);
			findViewById(R.id.sampleBtn).setVisibility(View.GONE);
		}
	}

	/**
	 * The sample-source callbacks share one rule: with no command pending they return -1 and do
	 * nothing; otherwise they clear the flag first, so a pending command is handled by one
	 * callback only. This one closes the progress dialog and shows the command with the given
	 * string resource.
	 */
	@Override
	public int getSampleCount(int command,int id) {
		if(!commandPending)
			return -1;

		commandPending=false;
		dismissProgress();
		Toast.makeText(this, "Command " + command +":"+getString(id), Toast.LENGTH_LONG).show();
		return -1;
	}
	/**
	 * Save button of the title bar: starts a real-time sample with command 1 in wireless mode or
	 * 20 in wired mode.
	 */
	@Override
	public void onSave(){
		SessionManager.getInstance2().setRealTimeMode(true);
		if (SessionManager.getInstance2().isWirelessMode()) {
			startSampleCommand(1);
		}else
			startSampleCommand(20);
	}
	@Override
	public boolean isEmpty2() {
		return false;
	}
	/**
	 * Commands 1, 20, 3, 4 and 8 pass the received buffer and the point to SendBufferTask, run
	 * with the path id as its argument, or show a toast when there is no buffer. Command 101
	 * passes the Modbus receive data to SendPointTask. Other commands clear the flag and start
	 * nothing.
	 */
	@Override
	public int getSampleAt(int command) {
		PointDef point;
		if(!commandPending)
			return -1;

		commandPending=false;

		switch(command){
		case 1:
		case 20:
		case 3:
		case 4:
		case 8:
			PathDef path=SessionManager.getInstance2().getCurrentPath();
			point=SessionManager.getInstance2().getCurrentPoint();
			if(SessionManager.getInstance2().getUiCallback().getNiyaData().getBuffer() == null) {
				Toast.makeText(this, getString(R.string.invalid_response,command), Toast.LENGTH_LONG).show();
				return -1;
			}
			new SendBufferTask(this,handler, SessionManager.getInstance2()
					.getUiCallback().getNiyaData().getBuffer(),point, command,
					SessionManager.getInstance2().getUiCallback().getNiyaData()).execute(new String[] { String.valueOf(path.getId()) });
			break;
		case 101:
			path=SessionManager.getInstance2().getCurrentPath();
			point=SessionManager.getInstance2().getCurrentPoint();
			new SendPointTask(this,handler,SessionManager.getInstance2().getUiCallback().getModbusReceive(),point,command).execute(new String[]{String.valueOf(path.getId())});
			break;
		}
		return -1;
	}
	/**
	 * True while a command is waiting for its answer.
	 */
	@Override
	public boolean hasData() {
		return commandPending;
	}
	/**
	 * Back button of the title bar: leaves with RESULT_CANCELED.
	 */
	@Override
	public void onBack() {
		setResult(RESULT_CANCELED);
		finish();
	}
	/**
	 * Treats the pending command as expired: closes the progress dialog and shows a no-response
	 * toast.
	 */
	@Override
	public int getRangeAt(int command) {
		if(!commandPending)
			return -1;

		commandPending=false;
		Log.i("PointParamActivity", "commandExpired");
		dismissProgress();
		Toast.makeText(this, getString(R.string.send_no_response, command), Toast.LENGTH_LONG).show();
		return -1;
	}
	
	/**
	 * Position 0 is the header toggle. Wireless: rows 1 and 2 show correlated channels and send
	 * the ids of the following channels; row 1 sends those at adapter indices 1 and 2, row 2 only
	 * index 2, each only if it exists. Wired: the last row is flagged as RPM.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position<1)
			return;

		selectedPosition=position-1;

		boolean isRPM=false;
		boolean showCorrChan = false;
		long nextChannelID=0,nextNextChannelID=0;

		if(SessionManager.getInstance2().isWirelessMode())
		{
			showCorrChan = position<3;
			if(position<3&&position<channelAdapter.getCount())
			{
				ChannelDef channel = channelAdapter.getItem(position);
				nextChannelID = null != channel? channel.getId():0;
			}

			if(position+1<3&&position+1<channelAdapter.getCount())
			{
				ChannelDef channel = channelAdapter.getItem(position+1);
				nextNextChannelID = null != channel? channel.getId():0;
			}
		}else {
			// Rows are shifted by the header, so the last row has position equal to getCount; e.g.
			// with 5 channels position 5 is the RPM row.
			isRPM = position == channelAdapter.getCount();
		}
		
		ChannelDef channel = channelAdapter.getItem(position - 1);

		// Modbus mode forces measure, sensor and channel type to 4 before the channel is edited.
		if (isModbus&&null != channel) {
			channel.setMeasureType(4);
			channel.setSensorType(4);
			channel.setChannelType(4);
		}

		Intent intent = new Intent(PointParamActivity.this,
				ChannelEditActivity.class);
		intent.putExtra("channelDef", channel);
		intent.putExtra("isCalibration",isCalibration);
		if(SessionManager.getInstance2().isWirelessMode())
		{
			intent.putExtra("nextChannelID",nextChannelID);
			intent.putExtra("nextNextChannelID",nextNextChannelID);
			intent.putExtra("showCorrChan",showCorrChan);
		}else {
			intent.putExtra("isRPM",isRPM);
		}
		intent.putExtra("channelIndex",position);
		// Request 7: a successful edit is followed by saveCurrentPoint and a refresh.
		startActivityForResult(intent, 7);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The up arrow leaves with RESULT_CANCELED.
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * True when the text is one integer or integers split by commas: 1000,8000,12000 and 1000, are
	 * valid, since split drops the trailing empty part; null, empty, ,1000 and 1000, 8000 with a
	 * space fail parsing.
	 */
	protected boolean isFrequencyListValid(String str){
		boolean isValid = true;

		try {
			if(null == str || str.equalsIgnoreCase("")){
				isValid = false;
				return isValid;
			}
			if(!str.contains(",")) {
				int value = Integer.parseInt(str);
			}else
			{
				String[] freqs = str.split(",");
				for(String freq:freqs){
					int value = Integer.parseInt(freq);
				}
			}
		}catch (Throwable e){
			isValid = false;
		}

		return isValid;
	}

	// Subclasses may refuse a sample for the given settings.
	protected boolean checkSampleAllowed(int enableCnt,int sampleNum,int sampleFreq) {
		// The base allows every sample; enableCnt is the count of enabled channels with measure
		// type below 4.
		return true;
	}

}
