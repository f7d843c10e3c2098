/*
 * Runs the router's main screen: a list of the current path's points, a header for starting or
 * stopping sampling and for the Bluetooth link, and a footer with add, copy and edit actions.
 * onCreate restores the recording flag from the last run, builds the views, starts the serial
 * receiver and turns on Bluetooth. Once Bluetooth is ready, one SampleTask is started on a
 * one-thread executor. Start, stop and disconnect taps change the shared state in ThisApplication
 * and AppSettings, and onUploadStatus then redraws the header, footer and bottom bar to match.
 */
package cn.ixbenix.instrument.vibration.router;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixbenix.instrument.vibration.common.BluetoothScanActivity;
import cn.ixbenix.instrument.vibration.common.ContentTwoTextEditActivity;
import cn.ixbenix.instrument.vibration.common.MainPageActivity;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.ui.base.BottomBar;
import cn.ixbenix.instrument.vibration.common.adapter.PointListAdapter;
import cn.ixbenix.instrument.vibration.router.sampling.SampleTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RMainPageActivity extends BluetoothScanActivity implements AdapterView.OnItemClickListener,
        BottomBar.BottomBarListener, View.OnClickListener {
    /**
     * Static and single-threaded, so sample tasks from every instance of this screen run one after
     * another rather than in parallel.
     */
    protected static ExecutorService sampleExecutor = Executors.newFixedThreadPool(1);
    public BlastStartCommonActivity blastActivity = null;
    org.slf4j.Logger logger2 = null;
    TextView startButton = null;
    TextView progressText = null;
    TextView statusText2 = null;
    TextView connectInfoText = null;
    TextView connectButton = null;
    SampleTask sampleTask = null;
    /**
     * Kept so onPointSaved can remove its previous header before adding a new one, so repeated
     * calls leave a single header from this method, which onItemClick counts as position 0.
     */
    View headerView2 = null;

    @SuppressLint("InflateParams")
    @Override
    public void onPointSaved() {
        pointListView.removeHeaderView(headerView2);
        // The null parent lets the ListView size the view when it is added as a header, hence the
        // InflateParams suppression.
        headerView2 = LayoutInflater.from(this).inflate(R.layout.list_sample_header, null);
        pointListView.addHeaderView(headerView2);
        // Every header reference is looked up again after inflation, because the old views left
        // the list with the previous header.
        startButton = headerView2.findViewById(R.id.startATextView);
        startButton.setOnClickListener(this);
        progressText = headerView2.findViewById(R.id.TextView_progress);
        connectButton = headerView2.findViewById(R.id.TextView_connect_button);
        connectButton.setOnClickListener(this);
        headerTextView = headerView2.findViewById(R.id.headerText);
        connectInfoText = headerView2.findViewById(R.id.TextView_connectinfo);
        iconView = headerView2.findViewById(R.id.choose_imageView);
        // Freshly inflated views show the layout defaults, so the new header is redrawn to match
        // the current recording or auto-sampling state.
        onUploadStatus();
    }

    @Override
    protected void onBluetoothReady() {
        // Locking on the session singleton makes the null check and the creation one step, so two
        // ready callbacks cannot both start a task.
        synchronized (SessionManager.getInstance2()) {
            if (sampleTask == null) {
                Log.i("RMainPageActivity", "sampleTask  is null, new sampleTask");
                sampleTask = new SampleTask(uiHandler, this, niyaConnection);
                // Queued on the shared one-thread executor; if an earlier task is still running,
                // this one waits behind it.
                sampleTask.executeOnExecutor(sampleExecutor, new String[0]);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateConnectInfo() {

        boolean dbConnected = SessionManager.getInstance2().isSppConnected();
        String macStr = "";

        if (dbConnected) {
            macStr = SessionManager.getInstance2().getSppClient().f();
            // Keeps only the last five characters and drops the colons; a value ending in 4A:5B is
            // shown as 4A5B.
            macStr = macStr.substring(macStr.length() - 5).replace(":", "");
        }
        // The label is set even when disconnected, but it is then hidden below.
        connectInfoText.setText(getString(R.string.bluebooth_connected) + ": " + macStr);
        if (dbConnected) {
            connectButton.setText(R.string.actMain_btn_disconnect);
            connectButton.setVisibility(View.VISIBLE);
            connectInfoText.setVisibility(View.VISIBLE);
        } else {
            connectButton.setVisibility(View.GONE);
            connectInfoText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the add, copy and edit branches leave intent set; every other branch returns before
        // an activity is started.
        Intent intent = null;
        if (v.getId() == R.id.item_text_add) {
            intent = new Intent(this, ContentTwoTextEditActivity.class);
            intent.putExtra("resId", R.string.add_point);
        } else if (v.getId() == R.id.item_text_copy) {
            intent = new Intent(this, ContentTwoTextEditActivity.class);
            intent.putExtra("resId", R.string.copy_sel_point);
            intent.putExtra("selIndex", selectedIndex);
        } else if (v.getId() == R.id.item_text_edit) {
            intent = new Intent(this, ContentTwoTextEditActivity.class);
            intent.putExtra("resId", R.string.edit_point);
            intent.putExtra("selIndex", selectedIndex);
        } else if (v.getId() == R.id.startATextView) {
            // This button has three states: stop recording, else stop auto sampling, else start a
            // new recording after the sensor check.
            if (ThisApplication.getInstance3().isRecording()) {
                // Recording is true in this branch, so this toggle always sets it to false.
                ThisApplication.getInstance3().setRecording(!ThisApplication.getInstance3().isRecording());
                AppSettings.setAutoCollection(this, false);
                AppSettings.setBlastingMode(this, false);
                h.a.a.b.c config = new h.a.a.b.c(this);
                // The section and key are the same ones onCreate passes to d to get autoStart.
                config.r("SYSTEM", "LAST_SAMPLE_STATUS", ThisApplication.getInstance3().isRecording());
                config.c();
            } else if (ThisApplication.getInstance3().isAutoSampling()) {
                ThisApplication.getInstance3().setAutoSampling(false);
                if (blastActivity != null) {
                    blastActivity.executeTask(true);
                }
                // With autoSampling now false, refreshList shows all of the path's points again
                // instead of only the current one.
                refreshList(true);
                AppSettings.setBlastingMode(this, false);
                AppSettings.setAutoCollection(this, false);
            } else {
                //进行连线检测
                List<PointDef> pointDefs = SessionManager.getInstance2().getCurrentPath().getPointList();
                boolean bindSensor = false;
                boolean connectSuccGood = false;
                // Stops at the first point that has a sensor MAC and is enabled. Otherwise it
                // notes whether any point has a sensor.
                for (int i = 0, s = pointDefs.size(); i < s; i++) {
                    if (pointDefs.get(i).getSensorMac() != null && !pointDefs.get(i).getSensorMac().isEmpty()) {
                        bindSensor = true;
                        if (pointDefs.get(i).isEnabled()) {
                            connectSuccGood = true;
                            break;
                        }
                    }
                }
                if (!connectSuccGood) {
                    // Alerts when no point has a sensor, or when no point with a sensor is enabled.
                    if (!bindSensor) {
                        DialogHelper.showAlertFromRes(R.string.tips, R.string.all_point_has_no_sensor, this);
                        // Returns before onUploadStatus, so the screen stays in its stopped
                        // layout.
                        return;
                    } else {
                        DialogHelper.showAlertFromRes(R.string.tips, R.string.all_point_not_enable, this);
                        return;
                    }
                } else {
                    AppSettings.setBlastingMode(this, false);
                    // Reached only when at least one point has a sensor and is enabled.
                    ThisApplication.getInstance3().setRecording(true);
                    h.a.a.b.c config = new h.a.a.b.c(this);
                    config.r("SYSTEM", "LAST_SAMPLE_STATUS", ThisApplication.getInstance3().isRecording());
                    config.c();
                }
                // Reached only after a successful start, because both alert branches return.
                AppSettings.setAutoCollection(this, true);
            }
            // Shared by the stop, auto-sampling stop and start branches to redraw the screen for
            // the new state.
            onUploadStatus();
            return;
        } else if (v.getId() == R.id.TextView_connect_button) {
            // The dialog is kept in MainPageActivity's static field so the posted callback below
            // can dismiss it.
            MainPageActivity.progressDialog = DialogHelper.showProcessingProgress(RMainPageActivity.this);
            // Disconnecting and polling both sleep, so they run off the UI thread.
            new Thread(() -> {
                boolean success = SessionManager.getInstance2().disconnectBluetooth();
                SystemClock.sleep(500);
                if (success) {
                    // Polls every 500 ms after the first 500 ms wait and stops after 21 polls,
                    // about 11 seconds in all, even if the link still reports connected.
                    int c = 0;
                    while (SessionManager.getInstance2().isSppConnected()) {
                        SystemClock.sleep(500);
                        c++;
                        if (c > 20) {
                            Log.i("RMainPageActivity", "disconnect retry > 20 times");
                            break;
                        }
                    }
                }
                // Views may only be changed on the main thread, so the result is posted through a
                // view of this screen.
                connectInfoText.post(() -> {
                    if (MainPageActivity.progressDialog != null) {
                        MainPageActivity.progressDialog.dismiss();
                    }
                    updateConnectInfo();
                });
            }).start();
            return;
        } else {
            // Only the path icon is handled here; taps on any other registered view do nothing.
            if (v.getId() == R.id.choose_imageView) {
                openPathList();
            }
            return;
        }
        // Request code 7 is used for all three point-editing screens.
        startActivityForResult(intent, 7);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle bundle) {
        contentInitialized = true;
        File ext = Environment.getExternalStorageDirectory();
        File devHome = new File(ext, "VibrationRouter");
        // mkdirs also returns false when the folder already exists, so this log does not by itself
        // mean failure.
        if (!devHome.mkdirs()) {
            Log.e("RMainPageActivity", "Directory not created,may already exists.");
        }
        // DEV_HOME is set before the LoggerFactory call below, so it is already in place when the
        // slf4j logger is obtained.
        System.setProperty("DEV_HOME", devHome.getAbsolutePath());
        Log.e("RMainPageActivity", "DEV_HOME is " + devHome.getAbsolutePath());
        logger2 = org.slf4j.LoggerFactory.getLogger(RMainPageActivity.class);
        logger2.info("Router App start====");
        super.onCreate(bundle);
        SessionManager.getInstance2().setMainActivity(this);
        verboseLog = SessionManager.getInstance2().isVerboseLog();
        if (blinkAnimation == null) {
            blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
            blinkAnimation.setAnimationListener(this);
        }
        setContentView(R.layout.mainpage);
        pointListView = (ListView) findViewById(R.id.list_point);
        pointListView.setOnItemClickListener(this);

        onSettingsReset();

        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_edit, null);
        pointListView.addFooterView(footerView);
        adapter = new PointListAdapter(this, 0, 0, new ArrayList<>());
        pointListView.setAdapter(adapter);
        // statusText, subStatusText and hintText hold the add, copy and edit buttons of the
        // footer.
        statusText = (TextView) footerView.findViewById(R.id.item_text_add);
        statusText.setOnClickListener(this);

        subStatusText = (TextView) footerView.findViewById(R.id.item_text_copy);
        subStatusText.setOnClickListener(this);

        hintText = (TextView) footerView.findViewById(R.id.item_text_edit);
        hintText.setOnClickListener(this);
        statusText2 = (TextView) footerView.findViewById(R.id.status_text);

        bottomBar = findViewById(R.id.content_bottom_bar);
        bottomBar.setListener(this);

        // The section and key match those passed to r on each start or stop tap; the result
        // becomes the recording flag and chooses below how Bluetooth is turned on.
        boolean autoStart = (new h.a.a.b.c(this)).d("SYSTEM", "LAST_SAMPLE_STATUS");
        ThisApplication.getInstance3().setRecording(autoStart);
        logger2.info("Router App sampling status:" + autoStart);
        Log.i("RMainPageActivity", "Router App sampling status:" + autoStart);
        originalSamplingStatus = autoStart;

        // An existing niyaConnection is reused; loadIoModes runs only when start returns true.
        if (niyaConnection == null) {
            niyaConnection = new SerialReceiver();
            if (niyaConnection.start(uiHandler)) {
                niyaConnection.loadIoModes();
            }
        }
        // Uses the receiver's parser, so this must follow the block above that makes sure
        // niyaConnection exists.
        SessionManager.getInstance2().setUiCallback(niyaConnection.getParser());

        pathDatabase = SessionManager.getInstance2().getDatabaseHelper();
        // Must follow the footer and bottom bar setup, because onPointSaved calls onUploadStatus,
        // which changes those views without null checks.
        onPointSaved();

        loadPathsAndPoints(0, 0);
        refreshList(true);

        ThisApplication.getInstance3();
        // Installed as the default handler, used by every thread that has no handler of its own.
        Thread.UncaughtExceptionHandler handler = new CrashHandler(this);

        Thread.setDefaultUncaughtExceptionHandler(handler);
        Intent intent = getIntent();
        // The crash flag is only logged here.
        boolean isCrashed = intent.getBooleanExtra("crash", false);
        if (isCrashed) {
            Log.i("RMainPageActivity", "Router App restarted after crash");
            logger2.info("Router App restarted after crash");
        }

        if (autoStart) {
            ensureBluetoothEnabled();
        } else {
            new EnableBluetoothTask(false, true).execute("");
        }

    }


    @Override
    protected void onDestroy() {
        if (sampleTask != null) {
            // Stops the running sampling and drops the reference, so a later onBluetoothReady on
            // this instance would create a new task.
            sampleTask.cancelSampling();
            sampleTask = null;
        }
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // Position 0 is the header and positions past the adapter's count are the footer; with 3
        // points, position 2 selects index 1 and position 4 is ignored.
        if (position != 0 && position <= adapter.getCount()) {
            selectedIndex = position - 1;
            adapter.setSelectedIndex(selectedIndex);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUploadStatus() {
        // Either kind of sampling puts the screen in its running layout, with the editing actions,
        // path icon, bottom bar and connect controls hidden.
        if (ThisApplication.getInstance3().isRecording() || ThisApplication.getInstance3().isAutoSampling()) {
            startButton.setVisibility(View.VISIBLE);
            statusText2.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);

            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }

            if (startButton != null) {
                startButton.setText(R.string.stop);
            }
            if (progressText != null) {
                String progressString = "";
                // The text names the running mode, amplitude sample for auto sampling or auto data
                // for recording, followed by the in-progress suffix.
                if (ThisApplication.getInstance3().isAutoSampling()) {
                    progressString = getString(R.string.amplitude_sample);
                } else {
                    progressString = getString(R.string.auto_data);
                }
                progressString += getString(R.string.inProgess);
                progressText.setText(progressString);
            }
            statusText.setVisibility(View.GONE);
            subStatusText.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            if (connectButton != null) {
                connectButton.setVisibility(View.GONE);
            }
            if (connectInfoText != null) {
                connectInfoText.setVisibility(View.GONE);
            }
            // Upload status is shown only while recording, in red when it starts with the upload
            // failure text.
            if (ThisApplication.getInstance3().isRecording()) {
                if (statusText2 != null) {
                    statusText2.setText(uploadStatus);
                    statusText2.setTextColor(uploadStatus.startsWith(getString(R.string.uploadFailure)) ? Color.RED : Color.WHITE);
                }
            }


        } else {
            // Hidden again below when progressText exists.
            statusText2.setVisibility(View.VISIBLE);

            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }

            if (startButton != null) {
                startButton.setText(R.string.auto_data);
            }
            if (progressText != null) {
                String progressString = getString(R.string.sample) + getString(R.string.stopped);
                // Switching to the stopped layout also clears blasting mode and auto collection in
                // the settings.
                AppSettings.setBlastingMode(this, false);
                AppSettings.setAutoCollection(this, false);

                progressText.setText(progressString);
                statusText2.setVisibility(View.GONE);
            }

            statusText.setVisibility(View.VISIBLE);
            subStatusText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);

            startButton.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);

            // updateConnectInfo then decides whether the connect line and the disconnect button
            // appear.
            if (connectInfoText != null) {
                updateConnectInfo();
            }

        }
    }


    @Override
    protected void refreshList(boolean refresh) {
        // The blasting screen's channel views are updated on every call, even when refresh is
        // false.
        if (blastActivity != null) {
            blastActivity.updateChannelViews();
        }
        PathDef path = SessionManager.getInstance2().getCurrentPath();
        if (path != null && refresh) {
            adapter.clear();
            // During auto sampling the list holds only the session's current point.
            if (ThisApplication.getInstance3().isAutoSampling()) {
                List<PointDef> testSample = new ArrayList<>();
                testSample.add(SessionManager.getInstance2().getCurrentPoint());
                adapter.addAll(testSample);
            } else {
                adapter.addAll(path.getPointList());
            }

            // A negative point index such as -1 is clamped to 0, so the first row is selected.
            selectedIndex = Math.max(SessionManager.getInstance2().getPointIndex(), 0);
            adapter.setSelectedIndex(selectedIndex);
        }

        // Called even when the list was not rebuilt, so a changed selection or item field is still
        // redrawn.
        adapter.notifyDataSetChanged();
        // The header title follows the current path's name whenever one exists.
        if (headerTextView != null && path != null && path.getName() != null) {
            headerTextView.setText(path.getName());
        }

    }


}
