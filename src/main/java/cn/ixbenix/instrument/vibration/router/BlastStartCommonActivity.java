/*
 * Runs a timed amplitude-sampling screen. The user picks a duration in minutes (1 to 255) with a
 * seek bar or plus/minus buttons, and the start button toggles a sampling run on the current
 * point. Starting saves the minutes, caps the point's sample frequency and count while remembering
 * the originals, records a new sample batch, launches a command-5 SendCommandTask and starts a
 * per-second countdown. Stopping, whether by button, by the countdown reaching zero or by
 * confirming the back dialog, launches a command-6 task and restores the original frequency and
 * count. Task results return through handler, whose msg.what picks the callback, and the
 * application-wide auto-sampling flag drives both updateButtons and whether the countdown keeps
 * rescheduling.
 */
package cn.ixbenix.instrument.vibration.router;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.comm.ExecutorHolder;
import cn.ixbenix.instrument.vibration.common.comm.MeasureSettings;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.task.SendCommandTask;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleBatch;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.SampleSource;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import java.io.Serializable;

/**
 * commandPending and the getRangeCount and getSampleCount callbacks are not declared here and come
 * from BaseActivity; in onCreate the activity links itself into the main page as blastActivity,
 * and onDestroy clears that link.
 */
public class BlastStartCommonActivity extends BaseActivity implements SampleSource,
		EditTitleBar.Listener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, Serializable {

	private SeekBar seekBar;

	private TextView valueView, unitView;

	private CheckBox checkBox;
	private Button startButton;

	private EditTitleBar titleBar;
	RMainPageActivity mainPage;

	protected VibrationDatabaseHelper sampleStore;

	/**
	 * Starting duration in minutes; onCreate replaces it with the saved blasting minutes before
	 * showDefaults displays it.
	 */
	int defaultMinutes = 10;
	
	/**
	 * Inclusive bounds that adjustValue clamps to; maxValue is also the seek bar maximum.
	 */
	int maxValue = 255, minValue = 1;

	private TextView channelName11View, remainTimeView;
	/**
	 * Seconds left in the run, set to minutes times 60 on start, so 10 minutes gives 600, and
	 * decremented once per countdown tick.
	 */
	long remainSeconds = 0;
	
	private View seekBarLayout, noteLayout;
	private TableLayout tableLayout;
	
	/**
	 * Latest start task, kept so that a new start can cancel one that has not finished.
	 */
	SendCommandTask sampleTask = null;

	boolean debugEnabled = false;
	
	/**
	 * Set once any enabled channel value has been displayed, and never cleared here.
	 */
	boolean hasData = false;

	private void setSeekProgress(int value) {
		seekBar.setProgress(value);
	}

	/**
	 * Chooses the idle or running layout from the application's auto-sampling flag, so callers
	 * must change that flag first and call this afterwards.
	 */
	private void updateButtons() {
		if (ThisApplication.getInstance3().isAutoSampling()) {
			startButton.setText(R.string.stop);
			titleBar.setSaveButtonTitle(R.string.stop);
			seekBar.setEnabled(false);
			addButton.setEnabled( false);
			decreaseButton.setEnabled(false);
			checkBox.setEnabled(false);
			
			tableLayout.setVisibility(View.VISIBLE);
			channelName11View.setVisibility(View.VISIBLE);
			remainTimeView.setVisibility(View.VISIBLE);

			if (channelName11View != null){
				String text= getString(R.string.amplitude_sample) + getString(R.string.inProgess);
				channelName11View.setText(text);
			}
			
			noteLayout.setVisibility(View.GONE);
			seekBarLayout.setVisibility(View.GONE);
		} else {
			startButton.setText(R.string.start);
			titleBar.setSaveButtonTitle(R.string.start);
			seekBar.setEnabled(true);
			addButton.setEnabled( true);
			decreaseButton.setEnabled(true);
			checkBox.setEnabled(true);
			
			// After a run the table stays visible if values were shown, so the last amplitudes
			// remain readable.
			if (!hasData){
				tableLayout.setVisibility(View.GONE);
			}
			channelName11View.setVisibility(View.GONE);
			remainTimeView.setVisibility(View.GONE);
			
			noteLayout.setVisibility(View.VISIBLE);
			seekBarLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps the text field and seek bar in step, since adjustValue later reads the value back from
	 * the text.
	 */
	private void showDefaults() {
		// 初始值
		valueView.setText(String.valueOf(defaultMinutes));
		unitView.setText(R.string.minutes);
		setSeekProgress(defaultMinutes);
	}

	/**
	 * Parses the displayed number, adds the step and clamps it to minValue..maxValue; for example
	 * 255 plus 1 stays 255 and 1 minus 1 stays 1.
	 */
	private void adjustValue(int increment) {
		String value = valueView.getText().toString();
		int val = Integer.parseInt(value);
		val += increment;
		if (val > maxValue) {
			val = maxValue;
		}else if (val < minValue) {
			val = minValue;
		}
		value = String.valueOf(val);
		valueView.setText(value);
		// 调整滚动条数值
		setSeekProgress(val);
	}

	@SuppressLint("LongLogTag")
	protected void prepareSample() {
		PathDef path = SessionManager.getInstance2().getCurrentPath();
		PointDef point = SessionManager.getInstance2().getCurrentPoint();
		MeasureSettings mcSetting = mainPage.getDeviceManager().getParser().getNiyaCommandData();

		// The cached mode is passed on as the command's sample count.
		int mode = ThisApplication.getInstance3().loadCachedMode();
		mcSetting.setSampleCount(mode);
		
		// Channels are loaded from the store only when the point has none in memory.
		if (point.getChannelList().isEmpty()) {
			AppSettings.refreshPointChannels(point, path.getId(), sampleStore);
		}
		int channelAmount = 0;
		// Resets every enabled channel's amplitude to -1, which updateChannelViews shows as 0, and
		// counts enabled channels with measure type below 4.
		for (int i = 0; i < point.getChannelList().size(); i++) {
			ChannelDef channel = point.getChannelList().get(i);
			if (channel.isEnabled()) {
				channel.setAmp(-1);
				if (channel.getMeasureType() < 4) {
					channelAmount++;
				}
			}
		}
		point.setAmp(-1);

		int number = 500;
		int maxNumber = 1024;
		float maxFreq = 1000;

		// One counted channel allows up to 1024 samples at 1000 Hz; two or more lower the limits
		// to 1000 samples and 500 Hz, with 500 as the replacement count.
		if (channelAmount <= 1) {
			maxNumber = 1024;
			number = 1024;
		} else {
			maxNumber = 1000;
			number = 500;

			maxFreq = 500;
		}
		
		
		// The low-frequency option overrides both cases with a 300 Hz cap.
		if (AppSettings.isLowFrequency(this)){
			maxFreq = 300;
		}

		// The originals are stored before capping so that executeTask can put them back after the
		// run.
		AppSettings.setOriginalSampleFrequency(this, point.getId(), point.getSampleFreq());
		if (point.getSampleFreq() > maxFreq) {
			point.setSampleFreq(maxFreq);
		}
		AppSettings.setOriginalSampleNumber(this, point.getId(), point.getSampleNum());
		// An over-limit count is replaced by number, not by maxNumber: with three channels a count
		// of 1024 becomes 500, and with one channel 2048 becomes 1024.
		if (point.getSampleNum() > maxNumber) {
			point.setSampleNum(number);
		}
		if (debugEnabled) {
			Log.i("BlastStartCommonActivity", "real sample num:" + point.getSampleNum());
			Log.i("BlastStartCommonActivity", "real sample freq:" + point.getSampleFreq());
		}

		SampleDataUtil.configureChannels(point, mcSetting, false, -1,this);

		// The database id returned by the insert is copied onto the batch before it is published
		// to the application.
		SampleBatch sampleBatch = new SampleBatch();
		sampleBatch.setPathId(path.getId());
		sampleBatch.setPointId(point.getId());
		long id = (sampleStore.insertSampleBatch(sampleBatch));
		sampleBatch.setId(id);
		ThisApplication.getInstance3().setSampleBatch(sampleBatch);
	}

	@SuppressLint({"SetTextI18n", "DefaultLocale"})
	public void updateChannelViews() {
		PathDef path = SessionManager.getInstance2().getCurrentPath();
		PointDef point = SessionManager.getInstance2().getCurrentPoint();
		if (path != null) {
			int index = 0;
			for (ChannelDef channel : point.getChannelList()) {
				if (channel.isEnabled()){
					channelNameViews[index].setVisibility(View.VISIBLE);
					channelValueViews[index].setVisibility(View.VISIBLE);
					// The label number is the channel's list position plus one, followed by its
					// axis label.
					channelNameViews[index].setText(getString(R.string.channel) +(index + 1) + "(" + AppSettings.getAxisLabel(this,channel.getDirection()) + "): ");
					float amp = channel.getAmp();
					// A value of -1 or below means no reading yet and is shown as 0.00.
					if (amp <= -1) {
						amp = 0;
					}
					String value = String.format("%.2f %s",
							amp,
							channel.getUnitName());
					hasData = true;
					channelValueViews[index].setText(value);
				}else {
					channelNameViews[index].setVisibility(View.GONE);
					channelValueViews[index].setVisibility(View.GONE);
					channelNameViews[index].setText("");
					channelValueViews[index].setText("");
				}
				
				index++;
			}
		}
	}

	/**
	 * Sends command 6 on the same executor as the start task, then restores the frequency and
	 * count that prepareSample saved for the current point.
	 */
	public void executeTask (boolean sendClose){
		SendCommandTask task = new SendCommandTask(handler, this, mainPage.getDeviceManager(), 6, sendClose);
		task.executeOnExecutor(ExecutorHolder.getSingleExecutor(), new String[0]);
		
		PointDef point = SessionManager.getInstance2().getCurrentPoint();
		point.setSampleFreq(AppSettings.getOriginalSampleFrequency(this, point.getId()));
		point.setSampleNum(AppSettings.getOriginalSampleNumber(this, point. getId()));
	}
	/**
	 * The flag is set before prepareSample and the task are launched, and an unfinished earlier
	 * start task is cancelled first.
	 */
	public void startSampling() {
		ThisApplication.getInstance3().setAutoSampling(true);
		if (sampleTask != null && sampleTask.getStatus() != AsyncTask.Status.FINISHED) {
			sampleTask.cancel();
		}

		prepareSample();

		SendCommandTask task = new SendCommandTask(handler, this, mainPage.getDeviceManager(), 5, true);
		sampleTask = task;
		task.executeOnExecutor(ExecutorHolder.getSingleExecutor(), new String[0]);
	}

	@Override
	public void finish() {
		commandPending = false;
		SessionManager.getInstance2().removeSampleSource(this);
		super.finish();
	}

	@Override
	public void onSave() {
		if (ThisApplication.getInstance3().isAutoSampling()) {
			ThisApplication.getInstance3().setAutoSampling(false);
			executeTask(true);
			
			AppSettings.setBlastingMode(this, false);
			AppSettings.setAutoCollection(this, false);
			
			updateChannelViews();
		} else {
			String value = valueView.getText().toString();
			int val = Integer.parseInt(value);
			AppSettings.setBlastingMinutes(this, val);
			
			startSampling();
			
			// For example 5 minutes gives 300 seconds; any pending countdown is removed first so
			// that only one chain runs.
			remainSeconds = val * 60L;
			handler.removeCallbacks(countdownTask);
			// The first tick fires after half a second, so a 300-second run shows 04:59 almost at
			// once.
			handler.postDelayed(countdownTask, 500);
		}
		updateButtons();
		updateChannelViews();
	}

	@Override
	public boolean isEmpty2() {
		return true;
	}

	@Override
	public boolean hasData() {
		return commandPending;
	}
	
	@Override
	public void onBack() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public int getSampleAt(int index) {
		if (!commandPending)
			return -1;
		
		commandPending = false;
		
		return -1;
	}

	@Override
	public int getRangeAt(int command) {
		int result = super.getRangeAt(command);

		if (command == 5) {
			ThisApplication.getInstance3().setAutoSampling(false);
			updateButtons();
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		if (ThisApplication.getInstance3().isAutoSampling()){
			new AlertDialog.Builder(this).setTitle(R.string.confirm)
			.setMessage(R.string.exit_main_page_confirm).setCancelable(true)
			.setNegativeButton(R.string.cancel, (dialog, which) -> {
			}).setPositiveButton(R.string.btn_ok, (dialog, which) -> {
				ThisApplication.getInstance3().setAutoSampling(false);
				executeTask(true);
			}).show();
		}
		super.onBackPressed();
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@SuppressLint("SetTextI18n")
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;

			if (msgWhat >= 0) {
				if (msg.obj != null) {

					if (msg.obj instanceof Integer[]) {
						Integer[] array = ((Integer[]) msg.obj);
						if (array.length > 1) {
							// Element 0 holds the command and element 1 the error code; a code of
							// 0 or below gives a generic failure toast, and a positive one is a
							// string resource.
							int errorCode = array[1];
							int command = array[0];
							if (errorCode <= 0) {
								Toast.makeText(BlastStartCommonActivity.this, "Sample failed.",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										BlastStartCommonActivity.this,
										"Command " + command + ":"
												+ getString(errorCode), Toast.LENGTH_LONG)
										.show();
							}
						}
					} else if (msg.obj instanceof Integer) {
						int message = (Integer) msg.obj;
						// A positive Integer is a warning string resource; zero and negatives show
						// nothing.
						if (message > 0) {
							String text = getString(message);
							Toast.makeText(
									BlastStartCommonActivity.this,
									getString(R.string.warning) + ":"
											+ text, Toast.LENGTH_LONG)
									.show();
						}
					}
				}

				// Each non-negative message consumes the pending result whether or not an error
				// was shown.
				int position = msgWhat;
				getSampleAt(position);

			} else if (msgWhat == -1) {
				Integer[] array = ((Integer[]) msg.obj);
				if (array.length > 1) {

					int errorCode = array[1];

					int command = array[0];
					getRangeCount(command, errorCode);

				}

			} else if (msgWhat == -2) {
				// The command may arrive as a bare Integer or as the first element of an array; an
				// empty array leaves -1.
				int n = -1;
				if (msg.obj instanceof Integer[]) {
					Integer[] array = ((Integer[]) msg.obj);
					if (array.length > 0) {
						n = array[0];
					}
				} else {
					n = (Integer) msg.obj;
				}

				getRangeAt(n);

			} else if (msgWhat == -3) {
				Integer[] array = ((Integer[]) msg.obj);
				if (array.length > 1) {

					int errorCode = array[1];
					// An error code below 1 is replaced with the wrong-data message.
					errorCode = errorCode < 1 ? R.string.hart_command_receive_wrong_data : errorCode;
					int command = array[0];

					getSampleCount(command, errorCode);
				}
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		checkBox.setChecked(isChecked);
		
		AppSettings.setLowFrequency(this, isChecked);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.startBtn) {
			onSave();
		}
	}

	/**
	 * Counts down once per second while the shared flag stays set; at zero it clears the flag and
	 * sends command 6 without the close flag, which ends the chain.
	 */
	private Runnable countdownTask = new Runnable () {
		@SuppressLint("SetTextI18n")
		void tick (){
			--remainSeconds;
			if (remainSeconds <= 0){
				ThisApplication.getInstance3().setAutoSampling(false);
				executeTask(false);

				updateButtons();
			}

			if (ThisApplication.getInstance3().isAutoSampling()){

				updateChannelViews();
				
				// Splits the seconds into a zero-padded mm:ss display, for example 125 seconds as
				// 02:05.
				int minutes = (int)remainSeconds/60;
				int seconds =(int) remainSeconds % 60;
				String minute = String.valueOf(minutes);
				String second = String.valueOf(seconds);
				if (minutes < 10){
					minute = "0" + minute;
				}
				if (seconds < 10){
					second = "0" + second;
				}

				if (remainTimeView != null){
					remainTimeView.setText(getString(R.string.remain_time) + ": " + minute +":"+second);
				}
			}
		}

		@Override
		public void run() {
			tick ();
			if (ThisApplication.getInstance3().isAutoSampling()){
				handler.postDelayed(this, 1000);
			}
		}
		
	};
	
	/**
	 * Plus and minus buttons: a tap steps by one, and a long press starts RepeatRunnable until the
	 * finger lifts or leaves.
	 */
	private ImageView decreaseButton = null;// 减小给定具体模式
	private ImageView addButton = null;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blast_start_common);

		// 获取传递过来的参数
		getIntent().getExtras();
		// Only the saved minutes are read here; the seek bar progress set below is overwritten by
		// showDefaults.
		defaultMinutes = AppSettings.getBlastingMinutes(this);

		// 滚动条
		seekBar = (SeekBar) findViewById(R.id.seekBar_in);
		seekBar.setMax(maxValue);

		// 当前滚动条数值
		seekBar.setProgress(20);
		
		valueView = (TextView) findViewById(R.id.textView_value);
		unitView = (TextView) findViewById(R.id.textView_measureUnit);

		checkBox = (CheckBox) findViewById(R.id.checkBox);
		checkBox.setChecked(AppSettings.isLowFrequency(this));
		checkBox.setOnCheckedChangeListener(this);
		
		// 按钮
		startButton = (Button) findViewById(R.id.startBtn);
		decreaseButton = (ImageView) findViewById(R.id.decreaseIBtn_in);
		addButton = (ImageView) findViewById(R.id.addBtn_in);

		startButton.setOnClickListener(this);

		channelNameViews[0] = (TextView) findViewById(R.id.channelName1);
		channelNameViews[1] = (TextView) findViewById(R.id.channelName2);
		channelNameViews[2] = (TextView) findViewById(R.id.channelName3);
		channelNameViews[3] = (TextView) findViewById(R.id.channelName4);
		channelNameViews[4] = (TextView) findViewById(R.id.channelName5);
		channelNameViews[5] = (TextView) findViewById(R.id.channelName6);
		channelNameViews[6] = (TextView) findViewById(R.id.channelName7);
		channelNameViews[7] = (TextView) findViewById(R.id.channelName8);
		channelNameViews[8] = (TextView) findViewById(R.id.channelName9);
		channelNameViews[9] = (TextView) findViewById(R.id.channelName10);
		
		channelValueViews[0] = (TextView) findViewById(R.id.channelValue1);
		channelValueViews[1] = (TextView) findViewById(R.id.channelValue2);
		channelValueViews[2] = (TextView) findViewById(R.id.channelValue3);
		channelValueViews[3] = (TextView) findViewById(R.id.channelValue4);
		channelValueViews[4] = (TextView) findViewById(R.id.channelValue5);
		channelValueViews[5] = (TextView) findViewById(R.id.channelValue6);
		channelValueViews[6] = (TextView) findViewById(R.id.channelValue7);
		channelValueViews[7] = (TextView) findViewById(R.id.channelValue8);
		channelValueViews[8] = (TextView) findViewById(R.id.channelValue9);
		channelValueViews[9] = (TextView) findViewById(R.id.channelValue10);

		channelName11View = (TextView) findViewById(R.id.channelName11);
		remainTimeView = (TextView) findViewById(R.id.channelValue11);

		noteLayout = findViewById(R.id.layout_note);
		seekBarLayout = findViewById(R.id.layout_seekbar_in);
		tableLayout = (TableLayout) findViewById(R.id.tableLayout);

		// Returning true consumes the long press, so the click handler does not add one more step
		// when the finger is released.
		decreaseButton.setOnLongClickListener((v) -> {
			decreasing = true;
			
			repeatHandler.post(new RepeatRunnable());
			return true;
		});
		
		decreaseButton.setOnClickListener((v) -> {
			adjustValue(-1);
		});
		decreaseButton.setOnTouchListener((v, event) -> {
			// Clearing the flag stops RepeatRunnable at its next run, at most 50 ms later.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { 
				// 当松开或拖出时移除
				if (decreasing){
					decreasing = false;
				}
			}
			return false;
		});
		
		addButton.setOnLongClickListener((v) -> {
			increasing = true;
			
			repeatHandler.post(new RepeatRunnable());

			return true;
		});

		addButton.setOnClickListener((v) -> {
			adjustValue(1);
		});
		addButton.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// 当松开或拖出时移除
				if (increasing) {
					increasing = false;

				}
			}
			return false;
		});
		titleBar = (EditTitleBar) findViewById(R.id.content_edit_title_bar);

		titleBar.setListener(this);

		titleBar.setTitle(R.string.amplitude_sample);
		titleBar.setSaveButtonTitle(R.string.start);

		sampleStore = SessionManager.getInstance2().getDatabaseHelper();

		debugEnabled  = SessionManager.getInstance2().isDebugMode();
		showDefaults();

		// 滚动条滑动
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// 停止滑动
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.d("MainActivity", "onStopTrackingTouch");
			}

			// 开始滑动
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.d("MainActivity", "onStartTrackingTouch");
			}

			// 进度发生变化
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					String value = String.valueOf(progress);
					valueView.setText(value);
				}
			}
		});

	    // The main page supplies the device manager that every command task needs, so it must be
	    // set before any start or stop.
	    mainPage = (RMainPageActivity) ThisApplication.getInstance3().getMainPage();
		mainPage.blastActivity = this;
		
		updateButtons();
	}
	
	@Override
	protected void onDestroy() {
		increasing = false;
		decreasing = false;
		handler.removeCallbacks(countdownTask);
		countdownTask = null;
		
		mainPage.blastActivity = null;
		super.onDestroy();
	}
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 onBack();
			 return true;
		 }
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hold-to-repeat flags, set by the long-press listeners and cleared on touch up or cancel and
	 * in onDestroy.
	 */
	private boolean increasing = false;
	private boolean decreasing = false;
	private final Handler repeatHandler = new Handler();
	
	/**
	 * Ten name and value rows, filled in onCreate in layout order and indexed by channel position
	 * in updateChannelViews.
	 */
	private final TextView[] channelNameViews = new TextView[10];

	private final TextView[] channelValueViews = new TextView[10];
	
	/**
	 * Each run steps the value once and posts a new instance after 50 ms, so holding a button
	 * changes the value by about 20 per second.
	 */
	class RepeatRunnable implements Runnable {
	    @Override
	    public void run() {
	        if (increasing) {
	        	adjustValue(1);
				repeatHandler.postDelayed(new RepeatRunnable(), 50);
	        }else if (decreasing) {
	        	adjustValue(-1);
				repeatHandler.postDelayed(new RepeatRunnable(), 50);
	        }
	    }
	}
}
