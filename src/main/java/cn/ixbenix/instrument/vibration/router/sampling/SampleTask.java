/*
 * Runs a background sampling service that repeatedly walks every point of the current path,
 * connects to each point's sensor, sends measurement or Modbus commands, saves the results,
 * uploads pending records and deletes expired ones. doInBackground waits 20 s, then calls
 * runSampleLoop until it returns false or the task is cancelled. Each round calls processPoint per
 * point, which uses connectDevice, sendCommand and waitForDisconnect; these poll the volatile
 * serviceDiscovered and disconnected flags, which only the ScanController callbacks start() and
 * stop() set to true. The shared cancelled flag is polled by every wait loop, and progress or
 * restart requests reach the UI as handler messages.
 */
package cn.ixbenix.instrument.vibration.router.sampling;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.ScanController;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.comm.HandlerWorkerThread;
import cn.ixbenix.instrument.vibration.common.comm.IndexRange;
import cn.ixbenix.instrument.vibration.common.comm.MeasureSettings;
import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.task.BaseSampleTask;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.IntResultObj;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.FtpClientUtil;
import cn.ixbenix.instrument.vibration.common.sample.LongSampler;
import cn.ixbenix.instrument.vibration.common.sample.MqttClientUtil;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.common.sample.ServerUploader;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.router.R;
import cn.ixbenix.instrument.vibration.router.ThisApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SampleTask extends BaseSampleTask implements ScanController {
    @SuppressLint("SimpleDateFormat")
    protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Assigned at the start of doInBackground; waitForDisconnect reads it, so it is null until the
     * task has started running.
     */
    ThisApplication app;
    Logger logger = LoggerFactory.getLogger(SampleTask.class);

    /**
     * Taken from isShowOtherDevices() in doInBackground; when true, sendCommand waits twice as
     * long and a few extra Log lines are written.
     */
    boolean verbose = false;
    /**
     * Starts at 600 000 ms (10 minutes) but is recomputed at the end of every round from the
     * configured interval, or from 2 minutes after a connection error.
     */
    long sampleIntervalMillis = 600 * 1000L;
    /**
     * Zero means no restart request has been sent yet; otherwise it is the time of the last 1100
     * message and limits restart requests to one per 30 minutes.
     */
    long lastRestartTime = 0;
    /**
     * Handed to each LongSampler and shut down with quitSafely once the sampling loop in
     * doInBackground ends.
     */
    private final HandlerWorkerThread workerThread = new HandlerWorkerThread("myThread");

    public SampleTask(Handler handler, Context context, SerialReceiver reporter) {
        super(handler, context, reporter);
    }

    /**
     * upload sample data to server
     *
     * @param vibrationDatabaseHelper database helper
     * @param dataDir                 sample files directory
     * @param waveDir                 output directory
     */
    private void uploadPendingData(VibrationDatabaseHelper vibrationDatabaseHelper, File dataDir, File waveDir) {
        // Fetches a batch of records not yet uploaded; the same query is re-run after each pass,
        // so records marked uploaded drop out and failed ones come back.
        List<SamplePointData> uploadList = vibrationDatabaseHelper.queryUnuploadedSamplePoints(0, 10);
        logger.info("Try to upload query data list size :" + uploadList.size());
        Log.i("SampleTask", "Try to upload query data list size :" + uploadList.size());
        // i counts passes over a batch; at most four passes run, because the loop breaks once i
        // exceeds 3.
        int i = 0;
        boolean success = false;
        int errorCount = 0;
        // Allowed number of failed uploads before giving up. It shrinks to the batch size for
        // small batches: with 2 records the limit is 2, so the third failure, which can come on
        // the second pass, stops the upload.
        int maxErrorCount = 3;
        try {
            // An empty first query skips the loop entirely, leaves i at 0 and so sends no status
            // message.
            while ((!uploadList.isEmpty()) && !cancelled) {
                int count = uploadList.size();
                if (count < 3) {
                    maxErrorCount = count;//maximum continue error count
                }
                for (SamplePointData pointData : uploadList) {
                    String fileName = null;
                    try {
                        List<SampleChannelData> sampleChannelDataList = vibrationDatabaseHelper.querySampleChannelDataBySampleId(pointData.getId());
                        // Channel rows are appended to the point freshly loaded in this pass, so
                        // the upload carries the point together with all its channel data.
                        pointData.getChannelDataList().addAll(sampleChannelDataList);

                        SampleDataUtil.completePointInfo(pointData, vibrationDatabaseHelper);
                        fileName = pointData.prepareJsonFileName();
                        IntResultObj uploadResult = ServerUploader.uploadKeepConnected(pointData, fileName, dataDir,waveDir);
                        // A null result is only logged; the record is neither counted as an error
                        // nor marked, so it is retried on the next pass.
                        if (uploadResult == null) {
                            logger.error("uploadResult is NULL ");
                        } else if (uploadResult.getResult() > 0) {
                            String msg = "upload error:" + uploadResult.getResult() + " reason is " + uploadResult.getMsg();
                            Log.i("SampleTask",msg);
                            logger.info("upload error:" + uploadResult.getResult() + " reason is " + uploadResult.getMsg());
                            // Result codes 1 and 3 mark the record as uploaded so it is not
                            // retried; any other positive code counts as an error and leaves the
                            // record pending.
                            if (uploadResult.getResult() == 3 || uploadResult.getResult() == 1) {
                                //ok, drop this data
                                vibrationDatabaseHelper.markSamplePointUploaded(pointData.getId());
                            } else {
                                errorCount++;
                            }
                        } else {
                            // When uploading is disabled the record stays unmarked, but the pass
                            // still counts as a success for the status message.
                            if(!SessionManager.getInstance2().isUploadDisabled()) {
                                vibrationDatabaseHelper.markSamplePointUploaded(pointData.getId());
                            }
                            success = true;
                            logger.info("Uploaded:" + fileName);
                            Log.i("SampleTask","Uploaded:" + fileName);
                        }
                    } catch (Throwable e) {
                        // Any failure while preparing or sending one record counts as one error,
                        // and the loop goes on with the next record.
                        logger.error("Upload files to server error:", e);
                        errorCount++;
                    }
                    // Also ends the current pass early; the check after the loop then ends the
                    // whole upload.
                    if (cancelled || errorCount > maxErrorCount) {
                        break;
                    }
                }
                i++;
                if (i > 3 || cancelled || errorCount > maxErrorCount) {
                    break;
                }
                uploadList = vibrationDatabaseHelper.queryUnuploadedSamplePoints(0, 10);
                logger.info("Try to upload query data list size :" + uploadList.size());
                Log.i("SampleTask","Try to upload query data list size :" + uploadList.size());

            }
        } catch (Throwable ex) {
            logger.error("Upload files to server error:", ex);
            Log.i("SampleTask","Upload files to server error:"+ex.getLocalizedMessage());

        }finally {
            // The connection is closed on every exit, including after an exception: FTP when
            // uploading over Bluetooth, otherwise MQTT when that channel is enabled.
            if(!SessionManager.getInstance2().isUploadToBluetooth()) {
                if(SessionManager.getInstance2().isUploadToMqtt()) {
                    MqttClientUtil.disconnect();
                }
            }else {
                FtpClientUtil.disconnect();
            }
        }
        // The status message is sent only if at least one pass finished; it shows the time of this
        // upload if any record succeeded, otherwise the failure text.
        if (i > 0) {
            Message msg2 = new Message();
            msg2.what = 1004;//show last upload time
            String lastTime;
            if (success) {
                Date d1 = new Date();
                String uploadTimeStr = dateFormat.format(d1);
                lastTime = context.getResources().getString(R.string.lastUpload) + "  " + uploadTimeStr;
            } else {
                lastTime = context.getResources().getString(R.string.uploadFailure);
            }
            msg2.obj = lastTime;
            try {
                if (handler != null) {
                    handler.sendMessage(msg2);
                }
            } catch (Exception ex) {
                //ignore;
            }
        }
    }

    /**
     * Polled by connectDevice and returned by isScanning; set true only by start() and cleared by
     * connectDevice before each attempt and by stop().
     */
    private volatile boolean serviceDiscovered = false;

    /**
     * Sends one command and waits for the parser's answer, returning true only if the parser
     * reports ready. Codes above 100 go out as Modbus commands. The reporter stream is started on
     * demand, and a positive send error code is treated as a string resource id and logged.
     */
    private boolean sendCommand(int action) {
        // Wait out a pending reply first so only a response to this command ends the wait. Note that
        // the response is then polled through reporter.getParser(), not through the session
        // field.
        session.waitForCommand();
        if(reporter.getStream()==null && reporter.start(handler)){
            reporter.loadIoModes();
        }
        int errorCode;
        if(action > 100){//for modbus
            errorCode = reporter.sendModbusCommand(action);
        }else{
            errorCode = reporter.sendCommand(action);
        }
        if (errorCode > 0) {
            logger.info("executeCommand: Failed to send for command:" + action);
            Log.i("SampleTask","executeCommand: Failed to send for command:" + action);

            try {
                // The error code may not be a valid resource id, so a failed lookup is ignored and
                // only the earlier log line remains.
                String errorMsg = context.getString(errorCode);
                logger.info("executeCommand: error msg is " + errorMsg);
                Log.i("SampleTask","executeCommand: error msg is " + errorMsg);
            } catch (Throwable e) {
                //not need to worry about this
            }
            return false;
        }
        // The loop runs while count <= maxCount, so it polls up to 151 times every 300 ms (about
        // 45 s), or 301 times (about 90 s) when verbose. Cancelling ends the wait early.
        int maxCount = 150;
        if(verbose){
            maxCount = 300;
        }
        int count = 0;

        while (!reporter.getParser().isReady() && count <= maxCount) {
            SystemClock.sleep(300);
            count++;
            if (cancelled) {
                break;
            }
        }
        Log.i("SampleTask","execNiyaCommand:waitCount is :"+ count);

        if (reporter.getParser().isReady()) {
            return true;
        }
        logger.info("executeCommand:  expired.");
        if (verbose) {
            Log.i("SampleTask","executeCommand:  expired.");
        }
        return false;
    }

    /**
     * Samples one point and returns false only when recording has stopped, which makes
     * runSampleLoop skip the remaining points. Points without a sensor name and disabled points
     * are passed over with true. Connection failures and failed commands raise the point's
     * connect-error count, and runSampleLoop uses that count to shorten the interval or request a
     * restart.
     */
    private boolean processPoint(PathDef pathDef,PointDef pointDef, int sampleInterval, ThisApplication app, VibrationDatabaseHelper vibrationDatabaseHelper) {
        if (pointDef.getSensorName() != null && !pointDef.getSensorName().isEmpty() && pointDef.isEnabled()) {
            if (!app.isRecording()) return false;
            String mac = pointDef.getSensorMac();
            Date sampleTime = new Date();
            boolean doit = true;
            // For intervals above 2 minutes, a short sample is skipped if the point had no connect
            // error and was last sampled after recording started, less than interval/2+1 minutes
            // ago. Example: interval 10 gives a threshold of 6, so a point sampled 5 minutes ago
            // is skipped.
            if (sampleInterval > 2) {
                if (pointDef.getConnectError() == 0 && pointDef.getCountTime() <= 0) {
                    if (pointDef.getLastSampleTime() != null) {
                        long lastTime = pointDef.getLastSampleTime().getTime();
                        if (lastTime > ThisApplication.getInstance3().getRecordStartTime()) {
                            long timeSpan = sampleTime.getTime() - lastTime;
                            int minutes = (int) (timeSpan / 60000);
                            if (minutes < sampleInterval / 2 + 1) {
                                doit = false;
                                logger.info("==Ignore this sample because of short time span " + minutes + " for point " + pointDef.getName() + " mac is " + mac);
                                Log.i("SampleTask","==Ignore this sample because of short time span " + minutes + " for point " + pointDef.getName() + " mac is " + mac);
                            }
                        }
                    }
                }
            }
            if (doit) {
                // Long sampling runs synchronously through LongSampler, with no BLE connect or
                // disconnect here, and then sends a 1002 message.
                if (pointDef.getCountTime() > 0) {//长采样
                    if (pointDef.getChannelList().isEmpty()) {
                        AppSettings.refreshPointChannels(pointDef, pathDef.getId(), vibrationDatabaseHelper);
                    }
                    LongSampler longSampler = new LongSampler(context, pointDef, handler, workerThread, reporter, this);
                    longSampler.runLongSample();//长采样已结束

                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = "success";
                    handler.sendMessage(msg);
                } else {
                    boolean finished = false;
                    try {
                        try {
                            // The 2-second pause comes before connecting, after the disconnect
                            // done earlier in the round or by the previous point.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            Log.e("SampleTask", e.getMessage(), e);
                        }
                        logger.info("SampleTask try to connect to " + mac);
                        Log.i("SampleTask","try to connect to " + mac);
                        boolean connected = connectDevice(mac);
                        if (connected) {
                            Log.i("SampleTask","Connected to " + mac);
                            logger.info("SampleTask  connected to " + mac);
                            pointDef.setConnected(true);
                        } else {
                            // A failed connection returns true, so the other points of the path
                            // are still processed in this round.
                            pointDef.setConnectError(pointDef.getConnectError() + 1);
                            pointDef.setConnected(false);
                            try {
                                Message msg = new Message();
                                msg.what = 1002;
                                msg.obj = "success";
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                //ignore;
                            }
                            return true;
                        }
                        if (pointDef.getChannelList().isEmpty()) {
                            //refresh sampling parameter and channels
                            AppSettings.refreshPointChannels(pointDef, pathDef.getId(), vibrationDatabaseHelper);
                        }

                        if(!AppSettings.isSensorSupported(pointDef)){
                            AppSettings.disableUnsupportedChannels(pointDef);
                        }
                        // From here on, session is the UI callback object and no longer the parser
                        // set in doInBackground; the command data and the Modbus request below are
                        // read from it.
                        session = SessionManager.getInstance2().getUiCallback();
                        if(reporter.getStream()==null && reporter.start(handler)){
                            reporter.loadIoModes();
                        }
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            Log.e("SampleTask", e.getMessage(), e);
                        }
                        // The sensor is treated as Modbus if the point name contains "modbus" in
                        // any letter case.
                        boolean modbusSensor = pointDef.getName().toLowerCase().contains("modbus");
                        // Default command for the first channel: 8 when long-sample mode is off, 1
                        // when it is on. Later channels reuse the previous command.
                        int longMode = !ThisApplication.getInstance3().isLongSampleMode() ? 8 : 1;

                        for (int i = 0; i < pointDef.getChannelList().size(); i++) {
                            ChannelDef channelDef = pointDef.getChannelList().get(i);
                            if (!channelDef.isEnabled()) {
                                continue;
                            }
                            Log.i("SampleTask"," Loop point name:" + pointDef.getName() + " i:" + i);
                            logger.info("SampleTask Loop point name:" + pointDef.getName() + " i:" + i);
                            int currentChannelIndex;
                            int actionCmd;
                            if(!modbusSensor){
                                MeasureSettings measureSettings = session.getNiyaCommandData();
                                // chooseChannelIndex may also change the point's sample frequency;
                                // a result of -1 still sends this command, but the loop then stops
                                // after this channel.
                                currentChannelIndex = chooseChannelIndex(pointDef);//choose channel to sample
                                Log.i("SampleTask","currentChannelIndex is " + currentChannelIndex + " for :" + pointDef.getName());
                                logger.info("currentChannelIndex is " + currentChannelIndex + " for :" + pointDef.getName());
                                if (currentChannelIndex < 0) {
                                    logger.info("SampleTask BREAK from loop currentChannelIndex :" + currentChannelIndex + " for :" + pointDef.getName());
                                }
                                boolean changedParam = SampleDataUtil.configureChannels(pointDef, measureSettings, true, currentChannelIndex, this.context);
                                // Command 9 is sent when configureChannels reports changed
                                // parameters, otherwise the default command.
                                if (changedParam){
                                    actionCmd = 9;
                                }else{
                                    actionCmd = longMode;
                                }
                                Log.i("SampleTask","SampleFreq is " + pointDef.getSampleFreq() + " SampleNumber is " + pointDef.getSampleNum() + " lastSampleChannelIndex is " + pointDef.getLastSampleChannelIndex());
                                // Records the frequency used now, which chooseChannelIndex reads
                                // on the next call to pick the next channel or frequency.
                                pointDef.setLastSampleFreq((int) pointDef.getSampleFreq());
                                logger.info("Try to execute command,SampleFreq is " + pointDef.getSampleFreq() + ",SampleNumber is " + pointDef.getSampleNum() + ",lastSampleChannelIndex is " + pointDef.getLastSampleChannelIndex());
                            }else{//for modbus sensor
                                // The Modbus request is filled with fixed values and sent as
                                // command 101, which sendCommand routes to sendModbusCommand;
                                // currentChannelIndex -1 limits a Modbus point to one command per
                                // visit.
                                IndexRange modbusRequest = session.getModbusSend();
                                modbusRequest.setCount(4);
                                modbusRequest.setStartIndex((short) 12570);
                                modbusRequest.setEndIndex(((short) 1));
                                logger.info("Try to execute modbus command.");
                                currentChannelIndex = -1;
                                actionCmd = 101;
                            }
                            boolean isOK = false;
                            try {
                                isOK = sendCommand(actionCmd);
                            } catch (Exception ex) {
                                logger.error("executeCommand error", ex);
                                Log.e("SampleTask",ex.getMessage(), ex);
                            } finally {
                                try {
                                    // Every command, successful or not, is followed by a
                                    // disconnect; finished is true only if the stop() callback was
                                    // seen, otherwise the outer finally tries to disconnect again.
                                    waitForDisconnect();
                                    finished = disconnected;
                                    logger.info("BLE Disconnect after executeCommand ");
                                } catch (Exception ex) {
                                    logger.error("BLE Disconnect error:", ex);
                                }
                            }
                            //the last executed command is the default for the next channel
                            longMode = actionCmd;
                            if (isOK) {
                                pointDef.setConnectError(0);

                                long pathId = pathDef.getId();
                                // samplePoint is called with the command just sent; a null result
                                // means the received data was rejected and nothing is saved.
                                SamplePointData samplePointData = samplePoint(actionCmd, pointDef, (int) pathId, false, logger);//采样
                                // Only logs a warning when the command's data type exceeds the
                                // value the sensor reported; sampling carries on.
                                if(!modbusSensor && session.getNiyaCommandData().getDataType() > session.getNiyaData().getChannelIndex()){
                                    Log.i("SampleTask","Sensor's version should larger than "+session.getNiyaCommandData().getDataType()+", but current version is "+session.getNiyaData().getChannelIndex());
                                    logger.info("Sensor's version should larger than "+session.getNiyaCommandData().getDataType()+", but current version is "+session.getNiyaData().getChannelIndex());
                                }
                                if (samplePointData != null) {
                                    logger.info("Sample is done,value is " + pointDef.getAmp() + " UploadTimes is " + pointDef.getUploadTimes());
                                    // Data is stored when the point's upload counter is 0, which
                                    // chooseChannelIndex forces for frequencies above 2000, or
                                    // when the alert status changed.
                                    if (pointDef.getUploadTimes() == 0 || samplePointData.isAlertStatusChanged()) {
                                        logger.info("try to save data for mac: " + mac + " pointDef.getUploadTimes() is " + pointDef.getUploadTimes());
                                        SampleDataUtil.saveSamplePoint(vibrationDatabaseHelper, samplePointData, true);
                                        vibrationDatabaseHelper.updatePointSampleStatus(pointDef);
                                    }
                                } else {
                                    logger.info("Receive data is not valid. ");
                                }
                            }else{
                                Log.e("SampleTask","executeCommand return false for point:"+pointDef.getName());
                                logger.error("SampleTask executeCommand return false for point:"+pointDef.getName());
                                pointDef.setConnectError(pointDef.getConnectError() + 1);
                                pointDef.setConnected(false);
                                try {
                                    Message msg = new Message();
                                    msg.what = 1002;
                                    msg.obj = "success";

                                    handler.sendMessage(msg);
                                } catch (Exception e) {
                                    //ignore;
                                }
                            }
                            // One channel per visit is the usual case: the loop goes on only when
                            // chooseChannelIndex found a next channel and no connect error was
                            // recorded.
                            if (currentChannelIndex == -1 || pointDef.getConnectError() > 0) {
                                //cancel loop
                                Log.i("SampleTask"," BREAK from loop currentChannelIndex :" + currentChannelIndex + " pointDef.getConnectError():" + pointDef.getConnectError());
                                logger.info("SampleTask BREAK from loop currentChannelIndex :" + currentChannelIndex + " pointDef.getConnectError():" + pointDef.getConnectError());
                                break;
                            }
                        }
                        if (!SessionManager.getInstance2().isUploadToBluetooth() && !SessionManager.getInstance2().isUploadToWifi()) {
                            pointDef.setUploadTimes(pointDef.getUploadTimes());
                        }
                    } catch (Exception e) {
                        logger.error("BLE connect or read data error", e);
                        Log.e("SampleTask",e.getMessage(), e);
                    }finally {
                        // Skipped when the command loop already confirmed a disconnect, so the
                        // link is not torn down twice.
                        if (!finished) {
                            try {
                                waitForDisconnect();
                                logger.info("BLE Disconnect  finally ");
                            } catch (Exception ex) {
                                logger.error("BLE Disconnect error:", ex);
                            }
                        }
                    }
                }

            }
        } else {
            // Also reached when the sensor name is empty or the point is disabled.
            logger.info("==pointDef  sensor name is NULL  for point " + pointDef.getName());
        }
        return true;
    }

    /**
     * Samples all points of the current path, uploads and cleans up data, then waits for the next round.
     *
     * @param filesDir                sample files directory
     * @param outputDir               output directory
     * @param app                     application
     * @param vibrationDatabaseHelper db helper
     * @return false if the task was cancelled
     */
    private boolean runSampleLoop(File filesDir, File outputDir, ThisApplication app, VibrationDatabaseHelper vibrationDatabaseHelper) {
        // The path is read again every round, so a change of the current path takes effect at the
        // start of the next round.
        PathDef path = SessionManager.getInstance2().getCurrentPath();
        List<PointDef> pointDefList = path.getPointList();
        // While recording is paused, connect errors are cleared and the method returns true after
        // 1 s, so doInBackground polls about once a second.
        if (!app.isRecording()) {
            for (PointDef p:pointDefList){
                p.setConnectError(0);//clear error for all points
            }
            SystemClock.sleep(1000);//sleep 1 second
            return true;
        }
        logger.info("SampleTask loop start=== ");
        Log.i("SampleTask","SampleTask loop start=== ");

        Date startTime = new Date();
        boolean finished = false;
        try {
            // Ensures no BLE connection from an earlier round is still open before points are
            // visited.
            waitForDisconnect();
        } catch (Exception ex) {
            logger.error("BLE Disconnect error:", ex);
            Log.e("SampleTask",ex.getMessage(), ex);
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Log.e("SampleTask",e.getMessage(), e);
        }
        int sampleInterval = AppSettings.getSampleInterval(context);
        boolean hasConnectionError = false;
        for (PointDef pointDef:pointDefList){
            // finished is false only when recording stopped during the round; the remaining points
            // are then skipped.
            finished = processPoint(path,pointDef,sampleInterval,app,vibrationDatabaseHelper);
            if(!finished){
                break;
            }
        }
        // Cancellation is checked between phases, so uploading and cleanup are skipped and the
        // loop ends as soon as the task is cancelled.
        if (cancelled) return false;
        if (!SessionManager.getInstance2().isUploadDisabled()) {
            uploadPendingData(vibrationDatabaseHelper, filesDir, outputDir);//上传采样结果
        }
        if (cancelled) return false;
        deleteOldSamples(vibrationDatabaseHelper, filesDir);
        if (cancelled) {
            return false;
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Log.e("SampleTask",e.getMessage(), e);
        }
        Date endTime = new Date();
        boolean needRelease = false;
        boolean needResetError = false;
        for (PointDef p:pointDefList){
            // Any point with a connect error shortens the wait before the next round to at most 2
            // minutes.
            if(p.getConnectError()>0){
                Log.i("SampleTask","connect error  for "+p.getCode()+" "+p.getName()+" error times is "+p.getConnectError());
                logger.info("connect error  for "+p.getCode()+" "+p.getName()+" error times is "+p.getConnectError());
                hasConnectionError = true;
            }
            // More than 2 connect errors ask for a restart, but only if none was sent yet or the
            // last one was over 30 minutes ago. Example: a restart 20 minutes ago means this one
            // is ignored and the errors are kept.
            if(p.getConnectError()>2) {
                Log.i("SampleTask","connect error larger than 2 times for "+p.getCode()+" "+p.getName());
                logger.info("connect error larger than 2 times for "+p.getCode()+" "+p.getName());
                if(lastRestartTime <=0) {
                    needRelease = true;
                    needResetError = true;
                }else {
                    long timeSpan = endTime.getTime() - lastRestartTime;
                    long minutes = timeSpan / 60000;
                    if (minutes > 30) {
                        needRelease = true;
                        needResetError = true;
                    }else{
                        Log.i("SampleTask","===Ignore restart request because short time span from last start"+p.getCode()+" "+p.getName());
                        logger.info("===Ignore restart request because short time span from last start"+p.getCode()+" "+p.getName());
                    }
                }
                if(needRelease) {
                    lastRestartTime = endTime.getTime();
                    break;
                }
            }
        }
        // A restart request sends message 1100 and clears every point's error count, so the next
        // restart needs more than two new failures.
        if (needRelease) {
            Log.i("SampleTask","send restart message ");
            logger.info("send restart message ");
            try {
                Message msg = new Message();
                msg.what = 1100;
                msg.obj = "success";
                handler.sendMessage(msg);
            } catch (Exception e) {
                //ignore;
            }
            if (needResetError) {
                for (PointDef p : pointDefList) {
                    p.setConnectError(0);
                }
            }
        }
        // The wait is the interval minus the round's duration. Example: 10 minutes with a 90 s
        // round gives 600 000 − 90 000 = 510 000 ms; a round longer than the interval still waits
        // 3000 ms.
        long span = endTime.getTime() - startTime.getTime();
        logger.info("SampleTask loop end, span is " + span / 1000 + " second");
        int minutes = AppSettings.getSampleInterval(context);
        if(hasConnectionError && minutes>2){
            minutes = 2;
            logger.info("Sample minutes set to 2 minutes because of connection error");
        }
        logger.info("Sample minutes is " + minutes);
        Log.i("SampleTask","Sample minutes is " + minutes);
        sampleIntervalMillis = minutes * 60L * 1000L;
        span = sampleIntervalMillis - span;
        if (span < 3000) {//最坏也要有3秒间隔
            span = 3000;
        }
        int count = 0;
        // Sleeps in 500 ms steps so that cancelling or stopping recording ends the wait within
        // about half a second; count must exceed span, so a 3000 ms wait lasts 3500 ms.
        while (!cancelled && app.isRecording()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e("SampleTask",e.getMessage(), e);
            }
            count += 500;
            if (count > span) {
                break;
            }
        }
        return true;
    }

    /**
     * Returns the id of the channel to sample next, or -1 to keep the channel and move to a
     * different frequency, and stores the new frequency on the point. Nothing changes for a
     * disabled point or one with no frequency list.
     */
    private int chooseChannelIndex(PointDef pointDef) {
        int currentChannelIndex = -1;
        if(pointDef.isEnabled() && pointDef.getSampleFreqList().length>0){
            if(pointDef.getLastSampleFreq()>=0){
                boolean useNextFreq = true;
                // Above 2000 with a known last channel, the first three channels are scanned for
                // the enabled channel that follows the last one. Example: ids 0, 1, 2 enabled and
                // last id 0 give 1; last id 2 has no successor, so the frequency advances.
                if(pointDef.getLastSampleFreq() > 2000 && pointDef.getLastSampleChannelIndex()>=0) {//try the channel after the last sampled one
                    int channelCount = pointDef.getChannelList().size();
                    if(channelCount>3){
                        channelCount = 3;
                    }
                    int j = 0;
                    for (int i = 0; i < channelCount; i++) {
                        ChannelDef c = pointDef.getChannelList().get(i);
                        if (c.isEnabled()) {
                            if (j == 1) {
                                currentChannelIndex = (int) c.getId();
                                break;
                            }
                            if (pointDef.getLastSampleChannelIndex() == c.getId()) j = 1;//set j to 1
                        }
                    }
                    if (currentChannelIndex >= 0) {//use the next channel
                        useNextFreq = false;
                    }
                }
                if(useNextFreq){//use next sampling frequency
                    // Steps to the next listed frequency and wraps to the first after the last
                    // one. Example: list {1000, 5000} with last 5000 gives 1000. If the last
                    // frequency is not in the list, the frequency stays as it is.
                    for (int i=0;i< pointDef.getSampleFreqList().length;i++){
                        if(pointDef.getLastSampleFreq() == pointDef.getSampleFreqList()[i]){
                            int newFreq = pointDef.getSampleFreqList()[0];
                            if(i<pointDef.getSampleFreqList().length-1){
                                newFreq = pointDef.getSampleFreqList()[i+1];
                            }
                            pointDef.setSampleFreq(newFreq);
                            break;
                        }
                    }
                }
            }else{//use first sampling frequency
                // A negative last frequency means nothing has been sampled at this point yet, so
                // sampling starts with the first listed frequency.
                pointDef.setSampleFreq(pointDef.getSampleFreqList()[0]);
            }
            if(pointDef.getSampleFreq()>2000){//bigger than 2KHz
                pointDef.setUploadTimes(0);
            }
        }
        return currentChannelIndex;
    }



    /**
     * Set true only by stop() and cleared at the start of each waitForDisconnect and by start();
     * processPoint copies it into finished after each command.
     */
    private volatile boolean disconnected = false;

    /**
     * Returns false when both attempts time out (80 polls of 500 ms, 40 s, each, about 80 s in
     * total) or on cancel. The wait ends when start() sets serviceDiscovered.
     */
    private boolean connectDevice(String mac) {
        // Clearing the flag first makes sure only a start() callback for this attempt ends the
        // wait; the connect call runs on the handler's thread.
        serviceDiscovered = false;
        handler.post(() -> SessionManager.getInstance2().connect(mac));
        int timeout = 0;
        boolean tryAgain = false;
        while (!serviceDiscovered) {
            SystemClock.sleep(500);
            timeout++;
            if (timeout > 80) {//max 40 seconds
                if (tryAgain) {
                    break;
                }
                Log.i("SampleTask","connect tryAgain");
                handler.post(() -> SessionManager.getInstance2().connect(mac));
                tryAgain = true;
                timeout = 0;
            }
            // Cancelling returns false at once, without waiting for the second attempt.
            if (cancelled) {
                return false;
            }
        }
        if (timeout > 80) {
            Log.i("SampleTask","connect retry > 80 times");
            logger.info("connect retry > 40 times");
            return false;
        }
        return true;
    }

    /**
     * Asks the session to disconnect and waits up to 21 polls of 500 ms (about 10.5 s) for stop().
     * If disconnectBluetooth returns false, it only pauses 600 ms and leaves disconnected false.
     * While recording, Bluetooth is closed after a further 600 ms.
     */
    private void waitForDisconnect() {
        Log.i("SampleTask","SampleTask waitForDisconnect-------");
        disconnected = false;
        if (!SessionManager.getInstance2().disconnectBluetooth()) {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                Log.e("SampleTask",e.getMessage(), e);
            }
            return;
        }
        int timeout = 0;
        while (!disconnected) {
            SystemClock.sleep(500);
            timeout++;
            if (timeout > 20) {//max 10 seconds
                Log.i("SampleTask", "disconnect retry > 20 times");
                logger.info("disconnect retry > 20 times");
                break;
            }
            if (cancelled) {
                break;
            }
        }
        if (app.isRecording()) {
            SystemClock.sleep(600);
            SessionManager.getInstance2().closeBluetooth();
        }
    }

    @Override
    public boolean isScanning() {
        // True between a start() callback and the next stop() or connect attempt.
        return serviceDiscovered;
    }

    @Override
    public void cancelSampling() {
        // Only sets the flag; each loop and wait in this class notices it on its next poll.
        cancelled = true;
        logger.info("destroy, set mbThreadStop to true .");
    }

    @Override
    public boolean isReady() {
        // Reports whether the last disconnect request was confirmed by stop().
        return disconnected;
    }

    @Override
    public void start() {
        // Setting serviceDiscovered ends the polling loop in connectDevice with success.
        serviceDiscovered = true;
        disconnected = false;
        logger.info("SampleTask actionGattServiceDiscovered=====");
    }

    @Override
    public void stop() {
        logger.info("SampleTask actionGattDisconnected----- ");
        if (verbose) {
            Log.i("SampleTask","actionGattDisconnected");
        }
        serviceDiscovered = false;
        // Setting disconnected ends the polling loop in waitForDisconnect early.
        disconnected = true;
    }

    @Override
    public void release() {
        logger.info("SampleTask actionGattConnected++++++ ");
        if (verbose) {
            Log.i("SampleTask","actionGattConnected");
        }
    }

    /**
     * delete old samples from DB and local files
     *
     * @param vibrationDatabaseHelper DB
     * @param filesDir                sensor files directory
     */
    public void deleteOldSamples(VibrationDatabaseHelper vibrationDatabaseHelper, File filesDir) {
        // The session's sample rate is used as the number of days to keep; the cutoff is now minus
        // that many days.
        int keepDays = SessionManager.getInstance2().getSampleRate();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -keepDays);
        Date before = calendar.getTime();
        // Only one batch of records older than the cutoff is handled per call, as bounded by the 0
        // and 20 arguments, and the call is made once per round.
        List<SamplePointData> dataSamples = vibrationDatabaseHelper.querySamplePointFileNames(before.getTime(), 0, 20);
        logger.info("Try to delete query data list size :" + dataSamples.size());
        Log.i("SampleTask","Try to delete query data list size :" + dataSamples.size());
        if ((dataSamples.isEmpty()) || cancelled) return;
        for (SamplePointData pointData : dataSamples) {
            String fileName = pointData.getFileName();
            try {
                // A missing file is not an error; the database rows are still deleted.
                File file = new File(filesDir, fileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception ex) {
                logger.error("delete file error:", ex);
                Log.e("SampleTask","delete file error:", ex);
            }
            try {
                // Record and channel rows are deleted even if removing the file failed; a failure
                // here is logged and the next record is processed.
                vibrationDatabaseHelper.deleteSamplePointData(pointData.getId());
                vibrationDatabaseHelper.deleteSampleChannelDataBySample(pointData.getId());
            } catch (Exception ex) {
                logger.error("delete sample data error:", ex);
                Log.e("SampleTask","delete sample data error:", ex);
            }
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        app = ThisApplication.getInstance3();
        // Commands and their answers go through the reporter's parser; processPoint later replaces
        // this with the UI callback.
        session = reporter.getParser();
        verbose = app.isShowOtherDevices();
        File sdcardDir = Environment.getExternalStorageDirectory();
        File filesDir = new File(sdcardDir, SessionManager.getInstance2().getFilesDirName());
        File outputDir = new File(sdcardDir, SessionManager.getInstance2().getOutputDirName());
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        VibrationDatabaseHelper vibrationDatabaseHelper = SessionManager.getInstance2().getDatabaseHelper();
        try {
            // Sampling begins only after a 20 s delay.
            Thread.sleep(20000);
        } catch (InterruptedException e) {
            Log.e("SampleTask",e.getMessage(), e);
        }
        logger.info("SampleTask start=== ");
        Log.i("SampleTask","SampleTask  start=== ");
        boolean continueFlag = true;
        // Rounds run back to back; runSampleLoop returns false only after a cancel, so the loop
        // ends when the task is cancelled.
        while (!cancelled&&continueFlag) {// 开始采样
            continueFlag = runSampleLoop(filesDir, outputDir, app, vibrationDatabaseHelper);
        }

        if(workerThread.isAlive())
            workerThread.quitSafely();//close thread
        return "success";
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.i("SampleTask","I am canceled.");
    }

    @Override
    public void onPreExecute() {
        // cancelled is reset before the task starts, and the task registers as a listener so the
        // ScanController callbacks can reach it.
        cancelled = false;
        ThisApplication.getInstance3().addListener(this);
        ThisApplication.getInstance3().loadAutoScanSetting();
    }

    @Override
    protected void onPostExecute(String result) {
        // Unregisters the listener once doInBackground has returned.
        ThisApplication.getInstance3().removeListener(this);
        logger.info("SampleTask end====onPostExecute ");
    }
}
