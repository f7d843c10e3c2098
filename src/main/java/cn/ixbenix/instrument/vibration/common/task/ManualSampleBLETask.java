/*
 * Runs one manual measurement over Bluetooth for the session's current point. It makes sure the
 * link goes to the point's sensor, sends one command, waits for the parser to report a response
 * and posts the outcome to the handler. The listener callbacks release() and stop() set the
 * connected and disconnected flags that connectSensor, waitForDisconnect and executeCommand poll
 * from the worker thread. The task therefore registers itself with SessionManager in onPreExecute
 * and unregisters in onPostExecute. Failures reach the UI as handler messages, not through the
 * returned string.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;
import cn.ixbenix.instrument.vibration.common.ScanController;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.comm.IndexRange;
import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;

import java.util.Date;

public class ManualSampleBLETask extends BaseSampleTask implements ScanController {

    /**
     * Written by the listener callbacks and read by the polling loops on the worker thread, hence
     * volatile.
     */
    private volatile boolean connected = false;
    private volatile boolean disconnected = false;
    org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ManualSampleBLETask.class);
    /**
     * String resource id of the last send failure, or 0; it is posted with message 1021.
     */
    int errorCode = 0;
    /**
     * Starts as the constructor's command id and is rewritten in doInBackground to the command
     * actually sent.
     */
    private int commandType = 1;


    public ManualSampleBLETask(Handler handler, final Context context, SerialReceiver connection, int commandId) {
        super(handler, context, connection);
        commandType = commandId;
    }

    /**
     * Returns 0 when the parser is ready, -1 when sending fails (errorCode then holds the returned
     * string resource id), -4 when the link dropped during the wait and -2 on timeout.
     */
    private int executeCommand(int commandId) {
        session.waitForCommand();
        // With no stream yet, the reporter is started and its io modes are loaded, then 300 ms
        // pass before sending.
        if (reporter.getStream() == null) {
            if (reporter.start(SessionManager.getInstance().getMainPage().getUiHandler())) {
                reporter.loadIoModes();
            }
            SystemClock.sleep(300);
        }
        int errMsg = 0;
        errorCode = 0;

        // Ids above 100 go through sendCommand; 100 and below through sendModbusCommand.
        if (commandId > 100) {
            errMsg = reporter.sendCommand(commandId);
        } else {
            errMsg = reporter.sendModbusCommand(commandId);
        }
        if (errMsg > 0) {
            Log.i("ManualSampleBLETask","executeCommand: Failed to send for command:" + commandId );
            try {
                // A positive send result is treated as a string resource id. It is looked up only
                // for the log, and a failed lookup is ignored.
                String err = context.getString(errMsg);
                Log.i("ManualSampleBLETask","executeCommand: error msg is " + err);
            } catch (Throwable e) {
            }
            errorCode = errMsg;
            return -1;
        }

        // The wait is up to waitTime + 1 polls of 300 ms: 151 polls, about 45 s, normally, or 261
        // polls, about 78 s, when finished is set.
        int testCount = 0;
        int waitTime = 150;
        if (finished) waitTime = 260;

        while (!reporter.getParser().isReady() && testCount <= waitTime) {
            SystemClock.sleep(300);
            testCount++;
            if (cancelled || disconnected) {
                break;
            }
        }
        Log.i("ManualSampleBLETask","execNiyaCommand:waitCount is :" + testCount + " disconnected:" + disconnected);

        if (reporter.getParser().isReady()) {
            return 0;
        } else {
            // A disconnect seen during the wait is reported instead of a timeout; a cancel without
            // a disconnect also ends as -2.
            if (disconnected ) {
                if (finished) {
                    Log.i("ManualSampleBLETask","executeCommand:  disconnected.");
                }
                return -4;
            } else {
                if (finished) {
                    Log.i("ManualSampleBLETask","executeCommand:  expired.");
                }
                return -2;
            }
        }
    }


    /**
     * Posts the connect to the handler's thread, then polls every 500 ms for release(). After 81
     * polls (about 40 s) one more connect is posted, and a second 81 polls ends the wait. Returns
     * false when both attempts time out or on cancel.
     */
    private boolean connectSensor(final String mac) {
        connected = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().connect(mac);
            }
        });
        //等待连接
        int testCount = 0;
        boolean tryAgain = false;
        // connected was cleared above, so only a release() callback after this connect request
        // ends the loop.
        while (!connected) {
            SystemClock.sleep(500);
            testCount++;
            if (testCount > 80) {
                if (tryAgain) {
                    break;
                }
                Log.i("ManualSampleBLETask","===connect tryAgain");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SessionManager.getInstance().connect(mac);
                    }
                });
                testCount = 0;
                tryAgain = true;
            }
            if (cancelled) {
                return false;
            }
        }
        // testCount is above 80 only when the loop broke after the second attempt timed out; a
        // successful connect leaves it at 80 or less.
        if (testCount > 80) {
            Log.i("ManualSampleBLETask","connect retry > 80 times");
            return false;
        } else {
            //等待服务加载完成
            SystemClock.sleep(6000);
            return true;
        }
    }

    /**
     * Asks the session to drop the link and waits up to 21 polls of 500 ms, about 10.5 s, until
     * stop() has been called and SPP reports no connection. It returns at once when the disconnect
     * request is refused, and it reports no timeout, so the caller goes on to connect either way.
     */
    private void waitForDisconnect() {
        int testCount = 0;
        disconnected = false;
        if(!SessionManager.getInstance().disconnectBluetooth()) {
            //有不正常，都退出
            Log.i("ManualSampleBLETask","disconnect return false");
            return;
        }

        while (!disconnected || SessionManager.getInstance().isSppConnected()) {
            SystemClock.sleep(500);
            testCount++;
            if (testCount > 20) {
                Log.i("ManualSampleBLETask","disconnect retry > 20 times");
                break;
            }
            if (cancelled) {
                break;
            }
        }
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
        if (finished) Log.i("ManualSampleBLETask","actionGattDisconnected");
        disconnected = true;
    }

    @Override
    public void release() {
        connected = true;
        if (finished) Log.i("ManualSampleBLETask","actionGattConnected");
    }

    @Override
    protected String doInBackground(String... params) {
        BluetoothApp app = SessionManager.getInstance();
        // session and finished are set here. In this class, finished only lengthens the response
        // wait and turns on extra logs.
        session = reporter.getParser();
        finished = app.isShowOtherDevices();

        Log.i("ManualSampleBLETask","ManualSampleBLETask  start=== ");
        if (cancelled) {
            return "stop";
        }
        PathDef path = SessionManager.getInstance().getCurrentPath();
        PointDef point = SessionManager.getInstance().getCurrentPoint();
        String mac = null;
        // An empty sensor MAC is treated like a missing one and leaves mac null.
        if (point.getSensorMac() != null && !point.getSensorMac().equals("")) {
            mac = point.getSensorMac();
        }
        // When sensor configuration is required, channels the sensor does not support are disabled
        // before any command is built.
        if (SessionManager.getInstance().isSensorConfigRequired()) {
            if (!AppSettings.isSensorSupported(point)) {
                AppSettings.disableUnsupportedChannels(point);
            }
        }
        boolean needReconnect = true;
        long beginTime = new Date().getTime();

        Log.i("ManualSampleBLETask","isBTConnected:" + SessionManager.getInstance().isSppConnected());
        // The existing link is kept only when SPP is connected and its reported address equals the
        // point's MAC, ignoring case; otherwise the task disconnects and reconnects.
        if (SessionManager.getInstance().isSppConnected()) {
            String connectedMac = SessionManager.getInstance().getSppClient().f();
            Log.i("ManualSampleBLETask","connectedMac:" + connectedMac + "  mac:" + mac);
            if (connectedMac != null && connectedMac.equalsIgnoreCase(mac)) {
                needReconnect = false;
            }
        }

        if (needReconnect) {
            Log.i("ManualSampleBLETask","reconnect, waitForDisconnect======");
            try {
                waitForDisconnect();
            } catch (Exception ex) {
                Log.e("ManualSampleBLETask","BLE Disconnect error:", ex);
            }
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                Log.i("ManualSampleBLETask","try to connect to " + mac);
                // A failed connect posts 1021 with the unable-to-connect message and ends the
                // task. An exception thrown here is only printed, and the command is still sent.
                boolean isConnected = connectSensor(mac);
                if (!isConnected) {
                    Message readyMsg = new Message();
                    readyMsg.what = 1021;
                    readyMsg.obj = new Integer[]{commandType, StringResourceIds.unable_connect_to_sensor};
                    handler.sendMessage(readyMsg);
                    return "error";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            // Cleared so that executeCommand reacts only to a disconnect that happens while it
            // waits.
            disconnected = false;

            Log.i("ManualSampleBLETask","Connected to " + mac);
            // 0x65 is 101, so commandType keeps its value and executeCommand sends it through
            // sendCommand after the Modbus range is prepared.
            if (commandType == 101) {
                IndexRange range = session.getModbusSend();
                range.setCount(4);
                range.setStartIndex((short) 0x311a);
                range.setEndIndex((short) 0x1);
                commandType = 0x65;
                Log.i("ManualSampleBLETask","Try to excute modbus command.");
            } else {
                // When channel configuration succeeds the command becomes 9, which executeCommand
                // sends as a Modbus command; otherwise the constructor's id is kept.
                if (SampleDataUtil.configureChannels(point, session.getNiyaCommandData(), false ,-1, context)) {
                    commandType = 9;
                }

                Log.i("ManualSampleBLETask","Try to excute vibration measure command.");
            }
            // After a fresh connect, a further 3 s pass before sending, on top of the 6 s inside
            // connectSensor.
            if (needReconnect) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.i("ManualSampleBLETask"," connected,try to send command span is "
                    + (new Date().getTime() - beginTime) / 1000 + " second");
            int ret = executeCommand(commandType);
            if (ret == 0) {
                SamplePointData pointData = samplePoint(commandType, point,(int)path.getId(), true, logger);

                // Posted as 1027 when the configured data type exceeds the received data version,
                // in addition to the result handling below.
                if (session.getNiyaCommandData().getDataType() > session.getNiyaData().getChannelIndex()) {
                    try {
                        Message readyMsg = new Message();
                        readyMsg.what = 1027;
                        readyMsg.obj = commandType;
                        handler.sendMessage(readyMsg);
                        Log.i("ManualSampleBLETask","send message to UI");
                    } catch (Exception ex) {

                    }
                }

                // For a successful sample this method only logs the last channel's amplitude as
                // the temperature and posts no message of its own.
                if (pointData != null) {

                    int so = pointData.getChannelDataList().size();
                    SampleChannelData temp = pointData.getChannelDataList().get(so - 1);
                    Log.i("ManualSampleBLETask","The current temperature is "
                            + String.valueOf(temp.getAmp()));

                } else {
                    try {
                        // With no send error code, a missing sample is reported as wrong data
                        // received.
                        if (errorCode <= 0) {
                            errorCode = StringResourceIds.hart_command_receive_wrong_data;
                        }
                        Message readyMsg = new Message();
                        readyMsg.what = 1021;
                        readyMsg.obj = new Integer[]{commandType, errorCode};
                        handler.sendMessage(readyMsg);
                        Log.i("ManualSampleBLETask","send message to UI");
                    } catch (Exception ex) {

                    }
                }
            } else {
                try {
                    // Each remaining executeCommand code maps to one message: -2 (timeout) to
                    // 1022, -1 (send failure) to 1021 with the error id, and -4 (disconnect) to
                    // 1023.
                    if (ret == -2) {
                        Message readyMsg = new Message();
                        readyMsg.what = 1022;
                        readyMsg.obj = commandType;
                        handler.sendMessage(readyMsg);
                    } else if (ret == -1) {
                        Message readyMsg = new Message();
                        readyMsg.what = 1021;
                        readyMsg.obj = new Integer[]{commandType, errorCode};
                        handler.sendMessage(readyMsg);
                    } else if (ret == -4) {
                        Message readyMsg = new Message();
                        readyMsg.what = 1023;
                        readyMsg.obj = commandType;
                        handler.sendMessage(readyMsg);
                    }
                    Log.i("ManualSampleBLETask","send message to UI");
                } catch (Exception ex) {

                }
            }
            Log.i("ManualSampleTask","loop end span is "
                    + (new Date().getTime() - beginTime) / 1000 + " second");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "success";
    }

    @Override
    protected void onPostExecute(String s) {
        SessionManager.getInstance().removeListener(this);
        Log.i("ManualSampleBLETask","Manual SampleTask end==== ");
    }

    /**
     * Registering before doInBackground starts lets the connect and disconnect callbacks reach
     * this task.
     */
    @Override
    public void onPreExecute() {
        cancelled = false;
        SessionManager.getInstance().addListener(this);
    }

}
