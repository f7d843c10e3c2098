/*
 * Runs zero calibration for the current point as a background task. It first makes sure the SPP
 * link goes to the point's sensor MAC, reconnecting if it does not. It then walks each channel of
 * the point, sends a sampling command and waits for the parser to report ready. From the first
 * matching channel's peak and RMS it fills the UI callback's calibration data with zero and
 * full-range values, then sends command 2. Connection state arrives through the ScanController
 * methods, release() setting connected and stop() setting disconnected, which the polling loops
 * read from this background thread, hence volatile; progress and failures go to the handler as
 * messages.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.ScanController;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.common.model.CalibrationData;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.FullRangeSetting;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;

import java.util.Date;
import java.util.List;

public class ContinuousZeroCalTask extends BaseSampleTask implements ScanController {

    /**
     * Holds the code from the last failed send; each send method resets it to 0 first, and
     * doInBackground puts it into message 1011 when a send returns -1.
     */
    int errorCode = 0;
    /**
     * The value sent as the sampling command and carried in most handler messages; the constructor
     * always overwrites this default.
     */
    private int channelIndex = 3;

    private volatile boolean connected = false;
    private volatile boolean disconnected = false;

    public ContinuousZeroCalTask(Handler handler, Context context, SerialReceiver sensorReceiver, int channelIndex) {
        super(handler, context, sensorReceiver);
        this.channelIndex = channelIndex;
    }

    //发送命令等待应答结果
    private int sendCommandAndWait(int lastCommand) {
        // Returns 0 when the parser reports ready, -1 when reporter.sendCommand gives a positive
        // code, and -2 on timeout or cancel. The reporter stream is started, and its IO modes
        // loaded, only when no stream exists yet and start succeeds.
        session.waitForCommand();
        if (reporter.getStream() == null
                && reporter.start(SessionManager.getInstance2().getMainPage().getUiHandler())) {
            reporter.loadIoModes();
        }
        errorCode = 0;
        // This local shadows the field, so the field stays 0 unless the send fails, where the code
        // is copied into it below.
        int errorCode = reporter.sendCommand(lastCommand);
        if (errorCode > 0) {
            Log.i("ContinousZeroCalTask", "executeCommand: Failed to send for command:" + lastCommand);
            try {
                Log.i("ContinousZeroCalTask", "executeCommand: error msg is " + context.getString(errorCode));
            } catch (Throwable ex) {
                //ignore
            }
            this.errorCode = errorCode;
            return -1;
        }

        // Polls every 100 ms; since waitCount runs from 0 through maxCount inclusive, the loop
        // sleeps up to 301 times (about 30 s), or 501 times (about 50 s) when finished is set.
        int maxCount = 3 * 100;
        if (finished) {
            maxCount = 5 * 100;
        }

        int waitCount = 0;
        while (!(reporter.getParser().isReady()) && waitCount <= maxCount) {
            SystemClock.sleep(100);
            waitCount++;
            // A cancel ends the wait early; the method still returns 0 if the parser became ready
            // meanwhile, else -2.
            if (cancelled) {
                break;
            }
        }
        Log.i("ContinousZeroCalTask", "execNiyaCommand:waitCount is :" + waitCount);
        if ((reporter.getParser().isReady())) {
            return 0;
        } else if (finished) {
            Log.i("ContinousZeroCalTask", "executeCommand:  expired.");
        }
        return -2;
    }

    //发送命令等待应答结果
    private int sendSampledCommandAndWait(int lastCommand, int sampleDelay) {
        // Same contract as sendCommandAndWait (0 ready, -1 send failure with the field set, -2
        // timeout or cancel) but with a slower poll sized for a sampling run.
        session.waitForCommand();
        if (reporter.getStream() == null
                && reporter.start(SessionManager.getInstance2().getMainPage().getUiHandler())) {
            reporter.loadIoModes();
        }
        errorCode = 0;
        int errorCode = reporter.sendCommand(lastCommand);
        if (errorCode > 0) {
            Log.i("ContinousZeroCalTask", "executeCommand: Failed to send for command:" + lastCommand);
            try {
                Log.i("ContinousZeroCalTask", "executeCommand: error msg is " + context.getString(errorCode));
            } catch (Throwable ex) {
                //ignore
            }
            this.errorCode = errorCode;
            return -1;
        }

        // Polls every 300 ms: up to 151 polls, about 45 s, by default, and 501 polls, about 150 s,
        // when sampleDelay is above 4. A delay of 4 keeps the short limit; a delay of 10 gets the
        // long one.
        int maxCount = 15 * 10;
        if (sampleDelay > 4) {
            maxCount = 5 * 100;
        }

        //wait for sampling.
        int waitCount = 0;
        while (!(reporter.getParser().isReady()) && waitCount <= maxCount) {
            SystemClock.sleep(300);
            waitCount++;
            if (cancelled) {
                break;
            }
        }
        Log.i("ContinousZeroCalTask", "execNiyaCommand:waitCount is :" + waitCount);
        if ((reporter.getParser().isReady())) {
            return 0;
        } else if (finished) {
            Log.i("ContinousZeroCalTask", "executeCommand:  expired.");
        }
        return -2;
    }

    /**
     * Posts the connect to the handler, then polls every 500 ms until release() sets connected.
     * After 81 polls (about 40 s) it posts the connect once more and restarts the count. A second
     * timeout or a cancel returns false.
     */
    private boolean connectSensor(final String mac) {
        //connect to sensor
        connected = false;
        // The connect call runs on the handler's thread while this background thread sleeps and
        // polls the connected flag.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance2().connect(mac);
            }
        });
        int count = 0;
        boolean tryAgain = false;
        while (!connected) {
            SystemClock.sleep(500);
            count ++;
            if (count > 80) {
                if (tryAgain) {
                    break;
                }
                tryAgain = true;
                Log.i("ContinousZeroCalTask", "connect tryAgain");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SessionManager.getInstance2().connect(mac);
                    }
                });
                count = 0;
            }
            if (cancelled) {
                return false;
            }
        }
        // Count can only be above 80 here when the second timeout broke the loop; a successful
        // connect exits with count at most 80, because the count was reset after the first
        // timeout.
        if (count > 80) {
            Log.i("ContinousZeroCalTask", "connect retry > 80 times");
            return false;
        }
        return true;
    }
    /**
     * Asks SessionManager to drop Bluetooth and returns at once if that call reports false.
     * Otherwise it polls every 500 ms until the disconnected flag is set and SPP reports no
     * connection, giving up after 21 polls (about 10.5 s) or on cancel. Only stop() sets the flag,
     * and only while finished is true, so with finished false the wait ends by timeout or cancel.
     */
    private void disconnectSensor() {
        disconnected = false;
        if (!SessionManager.getInstance2().disconnectBluetooth()) {
            Log.i("ContinousZeroCalTask", "disconnect return false");
            return ;
        }
        int count = 0;
        while (!disconnected || SessionManager.getInstance2().isSppConnected()) {
            SystemClock.sleep(500);
            count ++;
            if (count > 20) {
                Log.i("ContinousZeroCalTask", "disconnect retry > 20 times");
                break;
            }
            if (cancelled) {
                break;
            }
        }
    }

    /**
     * The ScanController methods report this task's link state rather than a scan: isScanning()
     * gives connected and isReady() gives disconnected.
     */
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

    /**
     * Marks the sensor disconnected only while finished is true; otherwise the call has no effect.
     */
    @Override
    public void stop() {
        if (finished) {
            disconnected = true;
        }
    }

    /**
     * Marks the sensor connected unconditionally, which ends the poll in connectSensor; finished
     * only decides whether a log line is written.
     */
    @Override
    public void release() {
        connected = true;
        if (finished) {
            Log.i("ContinousZeroCalTask", "actionGattConnected");
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Returns "stop" on cancel, "error" when connecting fails, otherwise "success" once every
        // channel has been tried; per-channel failures go to the handler and do not stop the loop.
        // The finished flag read from isShowOtherDevices() changes the wait limits and what stop()
        // does.
        BluetoothApp app = SessionManager.getInstance2();
        session = reporter.getParser();
        finished = app.isShowOtherDevices();
        Log.i("ContinousZeroCalTask", "ContinousZeroCalTask  start=== ");
        if (cancelled) {
            return "stop";
        }
        // Used only to log the elapsed seconds at the end of each channel.
        long startTime = (new java.util.Date()).getTime();

        FullRangeSetting fullSetting = SessionManager.getInstance2().getDatabaseHelper().queryDefaultFullRangeSetting();
        PathDef path = SessionManager.getInstance2().getCurrentPath();
        PointDef point = SessionManager.getInstance2().getCurrentPoint();
        // strNewMac stays null when the point has no sensor MAC, and needReConnect then stays
        // true.
        String strNewMac = null;
        if (point.getSensorMac() != null && !point.getSensorMac().equals("")) {
            strNewMac = point.getSensorMac();
        }
        boolean needReConnect = true;
        // The reconnect is skipped only when an SPP link exists and the client's f() result equals
        // strNewMac, ignoring case.
        if (SessionManager.getInstance2().isSppConnected()) {
            String mac = SessionManager.getInstance2().getSppClient().f();
            if (mac != null && mac.equalsIgnoreCase(strNewMac)) {
                needReConnect = false;
            }
        }
        if (needReConnect) {
            Log.e("ContinousZeroCalTask", "reconnect======");
            // Disconnect errors are only logged, so the connect is still tried after a 600 ms
            // pause.
            try {
                disconnectSensor();
            } catch (Exception ex) {
                Log.e("ContinousZeroCalTask", "BLE Disconnect error:", ex);
            }
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //connect to sensor
            try {
                Log.i("ContinousZeroCalTask", "try to connect to " + strNewMac);
                boolean connect = connectSensor(strNewMac);
                // Message 1021 carries the channel index and the string resource id for the
                // failure, and the task then ends with "error".
                if (!connect) {
                    Message msg = new Message();
                    msg.what = 1021;
                    Integer[] arrayParams = new Integer[]{channelIndex, StringResourceIds.unable_connect_to_sensor};
                    msg.obj = arrayParams;
                    handler.sendMessage(msg);
                    return "error";
                }
            } catch (Exception ex) {
                // Any exception thrown on the connect path is printed and the task goes on to
                // sampling.
                ex.printStackTrace();
            }
        }

        int count = 1;
        float freq = point.getSampleFreq();
        float sampleNum = point.getSampleNum();
        // capacity is the length of one sampling run in whole seconds, sampleNum / freq truncated:
        // 10240 samples at 2560 Hz gives 4. A freq of 0 or less keeps the default 4. The product
        // picks the wait limit in sendSampledCommandAndWait.
        int capacity = 4;
        if (freq > 0) {
            capacity = (int) (sampleNum / freq);
        }

        int delaySeconds = capacity * count;

        int index = 0;
        List<ChannelDef> channelList = point.getChannelList();
        for (ChannelDef channel : channelList) {
            //use different calibration setting for each channel
            channel.setEnabled(true);
            channel.setSampleEnable(true);
            // Each channel starts from cleared ongoing calibration data and gets its own sampler
            // configuration written into the session's command data before the command is sent.
            channel.clearCalDataOngoing();
            SampleDataUtil.configureSampler(point, session.getNiyaCommandData(), channel, context);
            try {
                Log.i("ContinousZeroCalTask", "try to connect to " + strNewMac);
                // After a reconnect every channel, not only the first, waits 3 s before its
                // command.
                if (needReConnect) {
                    try {
                        Thread.sleep(3000); //wait for sensor to be ready.
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The command sent is channelIndex from the constructor for every channel, not the
                // loop position.
                int errorCode = sendSampledCommandAndWait(channelIndex, delaySeconds);
                if (errorCode == 0) {
                    SamplePointData sample = null;
                    // When the session's buffer is null, sample stays null and only the baseline
                    // below is updated for this channel.
                    if (session.getNiyaData().getBuffer() == null) {
                        Log.e("ContinousZeroCalTask", "Invalid measure data");
                    } else {
                        // Plain sampling builds the sample with acquireSample; extended sampling
                        // uses parseSamplePoint with the channel index carried in the received
                        // data.
                        if (!SessionManager.getInstance2().isExtendedSampling()) {
                            sample = SampleDataUtil.acquireSample(SessionManager.getInstance2().getUiCallback().getNiyaData().getBuffer(), point, (int) path.getId(), channelIndex, context);
                        } else {
                            sample = SampleDataUtil.parseSamplePoint(SessionManager.getInstance2().
                                    getUiCallback().getNiyaData().getBuffer(), point, (int) path.getId(), channelIndex, context, SessionManager.getInstance2().
                                    getUiCallback().getNiyaData().getChannelIndex());
                        }
                    }
                    CalibrationData calOngoingData = channel.getCalDataOngoing();
                    calOngoingData.setChType(channel.getChannelType());
                    calOngoingData.setDirection(channel.getDirection());
                    // The baseline is the ongoing data's zero average cast to int, set whether or
                    // not a sample was obtained.
                    channel.setCalBaseline((int) calOngoingData.getZeroAvg());

                    if (sample != null) {
                        List<SampleChannelData> channelDataList = sample.getChannelDataList();
                        // Only the first entry whose type and direction both match this channel is
                        // used; the break after command 2 ignores any later match.
                        for (int i = 0; i < channelDataList.size(); i++) {
                            SampleChannelData channelData = channelDataList.get(i);
                            // skip other channels and the temperature axis (4)
                            if (!(channelData.getChannelType() == channel.getChannelType() &&
                                    channelData.getDirection() == channel.getDirection() && channelData.getDirection() != 4 && channelData.getChannelType() != 4)) {
                                continue;
                            }
                            calOngoingData.setZeroPeak(channelData.getPk());
                            calOngoingData.setZeroRMS(channelData.getRMS());

                            //now set the new data
                            CalibrationData calNewData = SessionManager.getInstance2().getUiCallback().getCalibrationData();
                            // The shared calibration object from the UI callback gets this
                            // channel's zero values, then full-range values chosen by channel type
                            // 1, 2 or 3; any other type keeps the full-range values it already
                            // held.
                            calNewData.setChType(channelData.getChannelType());
                            calNewData.setDirection(channelData.getDirection());
                            calNewData.setZeroPeak(calOngoingData.getZeroPeak());
                            calNewData.setZeroAvg(calOngoingData.getZeroAvg());
                            calNewData.setZeroRMS(calOngoingData.getZeroRMS());
                            if (fullSetting != null) {
                                switch (calNewData.getChType()) {
                                    case 1:
                                        calNewData.setFullRangePeak(fullSetting.getAccelerationPeak());
                                        calNewData.setFullRangeRMS(fullSetting.getAccelerationValid());
                                        calNewData.setFullRange(fullSetting.getAccelerationFull());
                                        break;
                                    case 2:
                                        calNewData.setFullRangePeak(fullSetting.getVelocityPeak());
                                        calNewData.setFullRangeRMS(fullSetting.getVelocityValid());
                                        calNewData.setFullRange(fullSetting.getVelocityFull());
                                        break;
                                    case 3:
                                        calNewData.setFullRangePeak(fullSetting.getDisplacementPeak());
                                        calNewData.setFullRangeRMS(fullSetting.getDisplacementValid());
                                        calNewData.setFullRange(fullSetting.getDisplacementFull());
                                        break;
                                }
                            } else {
                                // Without a stored default full-range setting, fixed constants per
                                // channel type are used instead.
                                switch (calNewData.getChType()) {
                                    case 1:
                                        calNewData.setFullRangePeak(133);
                                        calNewData.setFullRangeRMS(93);
                                        calNewData.setFullRange(2);
                                        break;
                                    case 2:
                                        calNewData.setFullRangePeak(294);
                                        calNewData.setFullRangeRMS(204);
                                        calNewData.setFullRange(20);
                                        break;
                                    case 3:
                                        calNewData.setFullRangePeak(590);
                                        calNewData.setFullRangeRMS(410);
                                        calNewData.setFullRange(1000);
                                        break;
                                }
                            }
                            // Command 2 is sent once the calibration data is filled; its result is
                            // not checked.
                            sendCommandAndWait(2);
                            break;
                        }
                    }
                    // The last sample time and message 1010 with the channel position follow every
                    // 0 result, even when no sample was built.
                    point.setLastSampleTime(new Date());
                    try {
                        Message msg = new Message();
                        msg.what = 1010;
                        msg.obj = index;
                        handler.sendMessage(msg);
                        Log.i("ContinousZeroCalTask", "send message to UI");
                    } catch (Exception ex) {
                        //ignore
                    }
                } else {
                    try {
                        // -2 (timeout or cancel) sends 1012 with channelIndex; -1 sends 1011 with
                        // channelIndex and the send code kept in the field.
                        if (errorCode == -2) {
                            Message msg = new Message();
                            msg.what = 1012;
                            msg.obj = channelIndex;

                            handler.sendMessage(msg);
                            Log.i("ContinousZeroCalTask", "send message to UI");
                        } else if (errorCode == -1) {
                            Message msg = new Message();
                            msg.what = 1011;
                            Integer[] params1 = new Integer[]{channelIndex, this.errorCode};
                            msg.obj = params1;

                            handler.sendMessage(msg);
                            Log.i("ContinousZeroCalTask", "send message to UI");
                        }
                    } catch (Exception ex) {
                        //ignore
                    }
                }
                Date endTime = new java.util.Date();
                Log.i("ContinousZeroCalTask", " loop end span is " + ((endTime.getTime() - startTime) / 1000) + " second");

            } catch (Exception ex) {
                // An exception inside one channel is printed and the loop goes on to the next
                // channel.
                ex.printStackTrace();
            }
            // A cancel is checked after each channel and returns before the remaining channels are
            // sampled.
            if (cancelled) {
                return "stop";
            }

            index++;
            // On a normal pass the channel is disabled again, so it is enabled only during its own
            // sampling.
            channel.setEnabled(false);
            channel.setSampleEnable(false);
        }

        //report that sampling is completed
        try {
            // Message 1013 signals the end of the run and carries channelIndex.
            Message msg = new Message();
            msg.what = 1013;
            msg.obj = channelIndex;

            handler.sendMessage(msg);
            Log.i("ContinousZeroCalTask", "send message to UI");
        } catch (Exception ex) {
            //ignore here.
        }
        return "success";
    }

    @Override
    protected void onPostExecute(String result) {
        // Drops the listener registration made in onPreExecute.
        SessionManager.getInstance2().removeListener(this);
        Log.i("ContinousZeroCalTask", "ContinousZeroCalTask end==== ");
    }

    @Override
    public void onPreExecute() {
        // Clears any earlier cancel and registers this task with SessionManager as a listener
        // before the background work starts.
        cancelled = false;
        SessionManager.getInstance2().addListener(ContinuousZeroCalTask.this);
    }
}
