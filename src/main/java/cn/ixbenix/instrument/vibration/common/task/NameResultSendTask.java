/*
 * Sends one Modbus command, chosen by the id given to the constructor, over the connection and
 * waits for the parser to report a response. It then takes the Bluetooth link down on every path
 * and posts the outcome to the handler as message 1030, 1031 or 1032. The task registers itself as
 * a SessionManager listener so that the stop() callback can end the disconnect wait.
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
import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.common.comm.VibrationProtocol;

import java.util.Date;

public class NameResultSendTask extends AsyncTask<String, Void, String> implements ScanController {

    private Context context;
    VibrationProtocol sampleSender;
    SerialReceiver connection;
    Handler handler;
    /**
     * Set by the listener callbacks on another thread and polled by disconnectBle, hence volatile.
     */
    private volatile boolean connected = false;
    private volatile boolean disconnected = false;
    /**
     * Taken from isShowOtherDevices() at start; it doubles the response wait and turns on extra
     * logs.
     */
    boolean debug = false;
    private boolean cancelled = false;
    private int nameId = 0x0b;

    int errorCode = 0;

    public NameResultSendTask(Handler handler, Context context, SerialReceiver connection,
                              int nameId) {
        this.handler = handler;
        this.context = context;
        this.connection = connection;
        this.nameId = nameId;
    }



    /**
     * Returns 0 when the parser is ready, -1 when sending fails with errorCode holding the
     * returned string resource id, and -2 on timeout or cancel. The wait is up to waitTime + 1
     * polls of 100 ms: 151 polls, about 15 s, or 301 polls, about 30 s, in debug mode.
     */
    private int sendCommand(int commandId) {
        sampleSender.waitForCommand();
        // With no stream yet, the connection is started and its io modes are loaded before
        // sending.
        if (connection.getStream() == null) {
            if (connection.start(SessionManager.getInstance().getMainPage().getUiHandler())) {
                connection.loadIoModes();
            }
        }
        int errMsg = 0;
        errorCode = 0;

        errMsg = connection.sendModbusCommand(commandId);
        if (errMsg > 0) {
            Log.i("NameResultSendTask","executeCommand: Failed to send for command:" + commandId );
            try {
                String err = context.getString(errMsg);
                Log.i("NameResultSendTask","executeCommand: error msg is " + err);
            } catch (Throwable e) {
            }
            errorCode = errMsg;
            return -1;
        }

        int testCount = 0;
        int waitTime = 150;
        if (debug) waitTime = 300;

        while (!connection.getParser().isReady() && testCount <= waitTime) {
            SystemClock.sleep(100);
            testCount++;
            if (cancelled) {
                break;
            }
        }
        Log.i("NameResultSendTask","execNiyaCommand:waitCount is :" + testCount);

        if (connection.getParser().isReady()) {
            return 0;
        } else {
            if (debug) {
                Log.i("NameResultSendTask","executeCommand:  expired.");

            }
            return -2;
        }
    }


    /**
     * When the disconnect request is refused, it only pauses 600 ms and returns without calling
     * closeBluetooth. Otherwise it waits up to 21 polls of 500 ms, about 10.5 s, for stop(), then
     * pauses 600 ms and closes Bluetooth.
     */
    private void disconnectBle() {
        int testCount = 0;
        disconnected = false;

        if(!SessionManager.getInstance().disconnectBluetooth()) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }

        while (!disconnected ) {
            SystemClock.sleep(500);
            testCount++;
            if (testCount > 20) {
                Log.i("NameResultSendTask","disconnect retry > 20 times");
                break;
            }
            if (cancelled) {
                break;
            }
        }
        SystemClock.sleep(600);
        SessionManager.getInstance().closeBluetooth();
    }

    @Override
    public boolean isScanning() {
        return connected;
    }
    @Override
    public boolean isReady() {
        return disconnected;
    }
    @Override
    public void start() {
    }
    @Override
    public void stop() {
        if (debug) Log.i("NameResultSendTask","actionGattDisconnected");
        disconnected = true;
    }

    @Override
    public void release() {
        connected = true;
        if (debug) Log.i("NameResultSendTask","actionGattConnected");
    }

    @Override
    protected String doInBackground(String... params) {
        BluetoothApp app = SessionManager.getInstance();
        sampleSender = connection.getParser();
        debug = app.isShowOtherDevices();
        Log.i("NameResultSendTask","NameResultSendTask  start=== ");
        if (cancelled) {
            return "stop";
        }

        long beginTime = new Date().getTime();

        try {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            int ret = sendCommand(nameId);

            // The link is taken down whatever the result, so the UI gets its message only after
            // Bluetooth was closed or the disconnect request was refused.
            disconnectBle();

            try {
                if (ret == 0) {
                    try {
                        Message readyMsg = new Message();
                        readyMsg.what = 1030;
                        readyMsg.obj = "success";
                        handler.sendMessage(readyMsg);
                        Log.i("NameResultSendTask","send success message to UI");
                    } catch (Exception ex) {

                    }
                } else if (ret == -1) {
                    Message readyMsg = new Message();
                    readyMsg.what = 1031;
                    // A send failure carries the name id and the error's string resource id; the
                    // timeout message 1032 carries only the name id.
                    readyMsg.obj = new Integer[]{nameId, errorCode};
                    handler.sendMessage(readyMsg);

                    Log.i("NameResultSendTask", "send message to UI");
                } else if (ret == -2) {
                    Message readyMsg = new Message();
                    readyMsg.what = 1032;
                    readyMsg.obj = new Integer[]{nameId};
                    handler.sendMessage(readyMsg);
                    Log.i("NameResultSendTask", "send message to UI");
                }
            } catch (Exception ex) {

            }
            Log.i("NameResultSendTask end", "span is "
                    + (new Date().getTime() - beginTime) / 1000 + " second");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Always "success" unless the task was cancelled before starting; the outcome travels only
        // in the handler message.
        return "success";
    }

    @Override
    protected void onPostExecute(String s) {
        SessionManager.getInstance().removeListener(this);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.i("NameResultSendTask","I am canceled.");
    }

    @Override
    public void onPreExecute() {
        cancelled = false;
        SessionManager.getInstance().addListener(this);
    }

}
