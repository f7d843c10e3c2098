/*
 * Runs a repeating waveform measurement for the current point on a background task until it is
 * cancelled. Each round makes sure the Bluetooth SPP link goes to the point's sensor and sends the
 * task id as a Modbus command. It then polls the reporter's parser until data is ready, turns the
 * buffer into sample data, optionally saves it, and posts the outcome to the UI handler.
 * executeCommand relies on the session field assigned in doInBackground, and it passes back send
 * failures through the shared errorCode field.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.comm.MeasureSettings;
import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;

import java.util.Date;

public class ContinuousWaveSampleTask extends BaseSampleTask {
    /**
     * Reset to 0 before each command; set to the positive code from sendModbusCommand on a send
     * failure and forwarded to the UI in the 1021 message.
     */
    int errorCode;
    /**
     * When true, each parsed sample is stored and the point's sample status updated in the
     * database.
     */
    boolean saveData;
    /**
     * Sent as the Modbus command and passed into sample parsing and every UI message; the
     * constructor always overwrites the default of 20.
     */
    private int taskId = 20;

    public ContinuousWaveSampleTask(Handler handler, Context context, SerialReceiver reporter, int taskId, boolean saveData) {
        super(handler, context, reporter);
        org.slf4j.LoggerFactory.getLogger(ContinuousWaveSampleTask.class);
        errorCode = 0;
        this.saveData = false;
        this.taskId = taskId;
        this.saveData = saveData;
    }

    // Returns 0 when measure data arrived, -1 if the command could not be sent, -2 on timeout.
    private int executeCommand(int command, int sampeSeconds) {
        // session is assigned at the start of doInBackground, so this method must only run after
        // that assignment.
        session.waitForCommand();
        // With no stream, the reporter is restarted on the main page's UI handler; I/O modes are
        // loaded only when start succeeds.
        if (reporter.getStream() == null) {
            if (reporter.start(SessionManager.getInstance2().getMainPage().getUiHandler()))
                reporter.loadIoModes();
        }
        errorCode = 0;
        // A positive return is a failed send; it is looked up as a string resource only for
        // logging, and a failed lookup is swallowed.
        int ret = reporter.sendModbusCommand(command);
        if (ret > 0) {
            Log.i("ContinousWaveSampleTask", "executeCommand: Failed to send for command:" + command);
            try {
                String errorMessage = context.getString(ret);
                Log.i("ContinousWaveSampleTask", "executeCommand: error msg is " + errorMessage);
            } catch (Throwable t) {
            }
            errorCode = ret;
            return -1;
        }

        // Poll budget: the loop allows up to maxWaitCount + 1 sleeps of 300 ms, about 45 s for
        // 150; a wait level above 4, such as 8, raises it to about 150 s.
        int maxWaitCount = 150;
        if (sampeSeconds > 4) {
            maxWaitCount = 500;
        }
        int waitCount = 0;
        // Cancellation ends polling early; readiness is checked again afterwards, so data that
        // arrives on the last poll still returns 0.
        while (!reporter.getParser().isReady() && waitCount <= maxWaitCount) {
            SystemClock.sleep(300L);
            waitCount++;
            if (cancelled)
                break;
        }
        Log.i("ContinousWaveSampleTask", "execNiyaCommand:waitCount is :" + waitCount);
        if (reporter.getParser().isReady()) {
            return 0;
        }
        if (finished) {
            Log.i("ContinousWaveSampleTask", "executeCommand:  expired.");
        }
        return -2;
    }

    /**
     * The result comes from isSppConnected after the attempt, not from connect's own return value.
     */
    private boolean connect(String mac) {
        SessionManager.getInstance2().connect(mac);
        boolean result = SessionManager.getInstance2().isSppConnected();
        Log.i("ContinousWaveSampleTask", "connect result is " + result);
        return result;
    }

    /**
     * Failures here are only logged; the caller decides what to do next from the later connect.
     */
    private void disconnect() {
        boolean result = SessionManager.getInstance2().disconnectBluetooth();
        Log.i("ContinousWaveSampleTask", "disconnect return:" + result);
        boolean connected = SessionManager.getInstance2().isSppConnected();
        Log.i("ContinousWaveSampleTask", "Disconnect result is " + connected);
    }


    @Override
    protected String doInBackground(String... args) {
        BluetoothApp app = SessionManager.getInstance2();
        session = (reporter.getParser());
        finished = app.isShowOtherDevices();
        Log.i("ContinousWaveSampleTask", "ContinousWaveSampleTask  start=== ");
        if (cancelled) {
            return "stop";
        }
        int ret;
        long startTime = new Date().getTime();
        SamplePointData pointData;
        VibrationDatabaseHelper db = SessionManager.getInstance2().getDatabaseHelper();
        PathDef currentPath = SessionManager.getInstance2().getCurrentPath();
        PointDef currentPoint = SessionManager.getInstance2().getCurrentPoint();
        // A null or empty sensor MAC leaves sensorMac null.
        String sensorMac = null;
        if (currentPoint.getSensorMac() != null && !currentPoint.getSensorMac().equals("")) {
            sensorMac = currentPoint.getSensorMac();
        }
        MeasureSettings settings = session.getNiyaCommandData();
        SampleDataUtil.configureChannels(currentPoint, settings, false, -1, context);
        // Each enabled flag among auto range, high pass and inverted adds one, so the count is 0
        // to 3.
        int channelCount = 0;
        if (settings.isAutoRange())
            channelCount = 0 + 1;
        if (settings.isHighPass())
            channelCount++;
        if (settings.isInverted())
            channelCount++;
        // Example: 2048 samples at 512 Hz give 4 s; a frequency of 0 or less falls back to 4.
        int sampleSeconds = currentPoint.getSampleFreq() > 0.0F
                ? (int) (currentPoint.getSampleNum() / currentPoint.getSampleFreq()) : 4;
        // Passed to executeCommand as its seconds argument: 4 s with 2 flags gives 8, which
        // selects the long poll budget, while 0 flags gives 0 and the short one.
        int waitLevel = sampleSeconds * channelCount;
        // Exits only on cancel, which returns "success", or on a failed connect, which returns
        // "error"; every other outcome starts another round.
        while (true) {
            if (cancelled) {
                return "success";
            }
            try {
                // true while the link to the point's sensor has to be (re)established
                boolean isConnected = true;
                // The link is kept only when the string returned by the SPP client equals
                // sensorMac, ignoring case; otherwise it is dropped and reopened.
                if (SessionManager.getInstance2().isSppConnected()) {
                    String support = SessionManager.getInstance2().getSppClient().f();
                    if (support != null && support.equalsIgnoreCase(sensorMac)) {
                        isConnected = false;
                    }
                }

                if (isConnected) {
                    Log.i("ContinousWaveSampleTask", "reconnect, waitForDisconnect======");
                    try {
                        disconnect();
                    } catch (Exception e) {
                        Log.e("ContinousWaveSampleTask", "BLE Disconnect error:", e);
                    }
                    try {
                        // A 600 ms pause separates the disconnect from the new connect.
                        Thread.sleep(600L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        Log.i("ContinousWaveSampleTask", "try to connect to " + sensorMac);
                        // If connect throws, the exception is printed and the round still goes on
                        // to the command.
                        isConnected = connect(sensorMac);
                        if (!isConnected) {
                            Message m = new Message();
                            m.what = 1021;
                            m.obj = new Integer[]{taskId, StringResourceIds.unable_connect_to_sensor};
                            handler.sendMessage(m);
                            return "error";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Log.i("ContinousWaveSampleTask", "Connected to " + sensorMac + " Try to excute vibration measure command.");
                    // This 1 s pause happens before every command, including rounds that reuse the
                    // link.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 0 means data is ready, -2 a poll timeout or a cancel, and -1 a failed send.
                ret = executeCommand(taskId, waitLevel);
                if (ret == 0) {
                    // A null buffer is only logged: nothing is saved, yet the last sample time is
                    // set and message 1020 still goes out.
                    if (session.getNiyaData().getBuffer() == null) {
                        Log.e("ContinousWaveSampleTask", "Invalid measure data");
                    } else {
                        if (SessionManager.getInstance2().isSimulated()) {
                            // Simulated data is parsed with the received data version. Real data
                            // goes through acquireSample.
                            pointData = SampleDataUtil.parseSamplePoint(SessionManager.getInstance2().getUiCallback().getNiyaData().getBuffer(), currentPoint, (int) currentPath.getId(), taskId, context, SessionManager.getInstance2().getUiCallback().getNiyaData().getChannelIndex());
                        } else {
                            pointData = SampleDataUtil.acquireSample(SessionManager.getInstance2().getUiCallback().getNiyaData().getBuffer(), currentPoint, (int) currentPath.getId(), taskId, context);
                        }
                        if (saveData) {
                            SampleDataUtil.saveSamplePoint(db, pointData, true);
                            db.updatePointSampleStatus(currentPoint);
                        }
                    }

                    // Set even when the data was not saved.
                    currentPoint.setLastSampleTime(new Date());

                    // a failed UI notification does not abort this round
                    try {
                        Message m = new Message();
                        m.what = 1020;
                        m.obj = "success";
                        handler.sendMessage(m);
                        Log.i("ContinousWaveSampleTask", "send message to UI");
                    } catch (Exception ignored) {
                    }
                } else if (ret == -2) {
                    try {
                        Message m = new Message();
                        m.what = 1022;
                        m.obj = taskId;
                        handler.sendMessage(m);
                        Log.i("ContinousWaveSampleTask", "send message to UI");
                    } catch (Exception ignored) {
                    }
                } else if (ret == -1) {
                    try {
                        Message m = new Message();
                        m.what = 1021;
                        m.obj = new Integer[]{taskId, errorCode};
                        handler.sendMessage(m);
                        Log.i("ContinousWaveSampleTask", "send message to UI");
                    } catch (Exception ignored) {
                    }
                }

                // Elapsed seconds since the task started; used only for logging.
                long span = (new Date().getTime() - startTime) / 1000L;
                Log.i("ManualSampleTask", " loop end span is " + span + " second");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Only logs.
        Log.i("ContinousWaveSampleTask", "Continous Manual Wave SampleTask end==== ");
    }

    @Override
    public void onPreExecute() {
        // Clears the flag that ends the loop, so a stop request from before this run does not end
        // it at once.
        cancelled = false;
    }
}
