/*
 * Sends one calibration command, chosen by calIndex, to the current point's sensor in the
 * background and reports the outcome to the handler. onPreExecute adds the task as a session
 * listener and onPostExecute removes it. In between, the listener callbacks release() and stop()
 * set the connected and disconnected flags that connectDevice and disconnectDevice poll from the
 * worker thread. When the SPP link is not to the point's sensor, the task disconnects, reconnects,
 * and waits before sending the command through the SerialReceiver and polling its parser. Outcomes
 * reach the handler as 1010 (success), 1011 (send failure with error code), 1012 (no reply) or
 * 1021 (could not connect).
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;
import cn.ixbenix.instrument.vibration.common.ScanController;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.common.comm.VibrationProtocol;
import cn.ixbenix.instrument.vibration.common.model.PointDef;

import java.util.Date;

/**
 * Connects to the current point's sensor and sends a calibration command,
 * reporting the result to the handler.
 */
public class CalResultSendTask extends AsyncTask<String, Void, String> implements ScanController {
    VibrationProtocol commandSession;
    SerialReceiver bleCommander;
    /**
     * Both flags are volatile because listener callbacks write them on another thread while the
     * polling loops here read them.
     */
    private volatile boolean connected = false;
    private volatile boolean disconnected = false;
    boolean debug = false;
    /**
     * Set by sendCommand when sending fails; doInBackground puts it in the 1011 message.
     */
    int errorCode = 0;

    /**
     * connect to remote device
     */
    private boolean connectDevice(final String mac) {
        // Cleared before the connect is posted, so only a release() callback arriving after this
        // point ends the wait.
        connected = false;
        // The connect call runs on the handler's thread while this worker thread polls connected.
        handler.post(new Runnable() {

            @Override
            public void run() {
                SessionManager.getInstance2().connect(mac);

            }
        });

        int waitTime = 0;
        boolean retry = false;
        while (!connected) {
            SystemClock.sleep(500);
            waitTime++;
            // Each wait is 81 ticks of 500 ms, about 40 s. After the first one the connect is
            // posted again once, and the second one leaves the loop. false is returned only when
            // the task is cancelled during the wait.
            if (waitTime > 80) {
                if (retry)
                    break;
                else {
                    Log.i(logTag, "connect tryAgain");
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            SessionManager.getInstance2().connect(mac);

                        }
                    });
                    retry = true;
                    waitTime = 0;
                }
            }
            if (isCancelled())
                return false;
        }
        return true;

    }

    /**
     * disconnect from bluetooth device
     */
    private void disconnectDevice() {
        int times = 0;
        disconnected = false;
        // If the session reports no disconnect under way, there is nothing to wait for.
        if (!SessionManager.getInstance2().disconnectBluetooth())
            return;
        while (!disconnected) {
            SystemClock.sleep(500);
            times++;
            // Polls every 500 ms for at most 21 ticks, about 10.5 s, then gives up waiting.
            if (times > 20) {
                Log.i(logTag, "disconnect retry > 20 times");
                break;
            }
            if (isCancelled())
                break;
        }
    }

    /**
     * @param index command index to send
     * @return -1 : failed to send;-2: timeout ,device no response 0: success
     */
    private int sendCommand(int index) {
        commandSession.waitForCommand();
        // Without a stream the receiver is started with the main page's UI handler, and I/O modes
        // are loaded only if start succeeds.
        if (bleCommander.getStream() == null) {
            if (bleCommander.start(
                    SessionManager.getInstance2().getMainPage().getUiHandler()))
                bleCommander.loadIoModes();
        }
        errorCode = 0;
        int err = bleCommander.sendModbusCommand(index);
        // A positive result is used as a string resource id for the log and kept in errorCode for
        // the 1011 message.
        if (err > 0) {
            Log.i(logTag, "executeCommand: Failed to send for command:" + index);
            try {
                Log.i(logTag, "executeCommand: error msg is " + context.getString(err));
            } catch (Throwable e) {

            }
            errorCode = err;
            return -1;
        }
        int count = 0;
        // Polls every 100 ms while count is at most waitTime, so up to 301 ticks (about 30 s), or
        // 501 (about 50 s) in debug.
        int waitTime = 300;
        if (debug)
            waitTime = 500;
        while (!bleCommander.getParser().isReady() && count <= waitTime) {
            SystemClock.sleep(100);
            count++;
            if (isCancelled())
                break;
        }
        Log.i(logTag, "execNiyaCommand:waitCount is :" + count);
        // The result depends only on parser readiness after the loop, so a cancelled wait gives -2
        // unless a reply already arrived.
        if (bleCommander.getParser().isReady())
            return 0;
        else {
            if (debug)
                Log.i(logTag, "executeCommand:  expired.");
            return -2;
        }
    }

    private static final String logTag = "CalResultSendTask";

    private Context context;
    private int calIndex;
    Handler handler;

    public CalResultSendTask(Handler handler, Context context,
                             SerialReceiver ble, int calIndex) {
        super();
        this.handler = handler;
        this.context = context;
        this.bleCommander = ble;
        this.calIndex = calIndex;
    }

    @Override
    protected String doInBackground(String... params) {
        BluetoothApp app = SessionManager.getInstance2();
        // sendCommand waits on and reads this same parser.
        this.commandSession = this.bleCommander.getParser();
        // The show-other-devices setting turns on extra logging and the longer reply wait.
        this.debug = app.isShowOtherDevices();
        Log.i(logTag, "ManualSampleTask  start=== ");
        if (this.isCancelled()) {
            return "stop";
        }
        long startTime = new Date().getTime();
        SessionManager.getInstance2().getCurrentPath();
        PointDef point = SessionManager.getInstance2().getCurrentPoint();
        String defaultMac = null;
        // defaultMac stays null when the point has no sensor MAC.
        if (point.getSensorMac() != null && !point.getSensorMac().equals(""))
            defaultMac = point.getSensorMac();
        boolean needConnect = true;
        // needConnect becomes false only when SPP is connected and the value from
        // getSppClient().f() equals defaultMac ignoring case; a null defaultMac always forces a
        // reconnect.
        if (SessionManager.getInstance2().isSppConnected()) {
            String mac = SessionManager.getInstance2().getSppClient().f();
            if (mac != null && mac.equalsIgnoreCase(defaultMac))
                needConnect = false;
        }
        if (needConnect) {
            Log.e(logTag, "reconnect======");
            try {
                disconnectDevice();
            } catch (Exception ex) {
                Log.e(logTag, "BLE Disconnect error:", ex);
            }
            try {
                // A 600 ms pause separates the disconnect from the new connect.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                Log.i(logTag, "try to connect to " + defaultMac);
                if (!connectDevice(defaultMac)) {
                    Message msg = new Message();
                    msg.what = 1021;
                    // 1021 carries calIndex and the unable-to-connect resource id.
                    msg.obj = new Integer[]{calIndex, StringResourceIds.unable_connect_to_sensor};
                    handler.sendMessage(msg);
                    return "error";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            int xret;
            try {
                Log.i(logTag, "Connected to " + defaultMac);
                if (needConnect) {
                    try {
                        // A 1000 ms pause after a fresh connection, before the command goes out.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                xret = sendCommand(calIndex);
            } catch (Exception e) {
                e.printStackTrace();
                return "success";
            }
            try {
                // 0 maps to 1010, -1 to 1011 with calIndex and errorCode, and -2 to 1012 with
                // calIndex.
                if (xret == 0) {
                    Message msg = new Message();
                    msg.what = 1010;
                    msg.obj = "success";
                    handler.sendMessage(msg);
                    Log.i(logTag, "send success message to UI");
                } else if (xret == -1) {
                    Message msg = new Message();
                    msg.what = 1011;
                    msg.obj = new Integer[]{calIndex, errorCode};
                    handler.sendMessage(msg);
                    Log.i(logTag, "send message to UI");
                } else if (xret == -2) {
                    Message msg = new Message();
                    msg.what = 1012;
                    msg.obj = new Integer[]{calIndex};
                    handler.sendMessage(msg);
                    Log.i(logTag, "send message to UI");
                }
            } catch (Exception e) {
                // failures while notifying the UI are ignored
            }

            Date endDate = new Date();
            try {
                Log.i("ManualSampleTaskLoopEnd", "span is "
                        + (endDate.getTime() - startTime) / 1000
                        + " second");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "success";
        } finally {

        }

    }

    @Override
    public boolean isScanning() {
        return this.connected;
    }


    @Override
    public boolean isReady() {
        // Reports the disconnected flag that stop() sets.
        return this.disconnected;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        if (debug) {
            Log.i(logTag, "actionGattDisconnected");
        }
        disconnected = true;
    }

    @Override
    public void release() {
        this.connected = true;
        if (debug)
            Log.i(logTag, "actionGattConnected");
    }

    @Override
    protected void onPostExecute(String result) {
        // Removing the listener here ends the callbacks added in onPreExecute once the task
        // completes normally.
        SessionManager.getInstance2().removeListener(this);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.i(logTag, "I am canceled.");
    }

    @Override
    public void onPreExecute() {
        SessionManager.getInstance2().addListener(this);

    }

}
