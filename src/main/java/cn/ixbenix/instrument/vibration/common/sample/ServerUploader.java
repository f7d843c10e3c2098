/*
 * Saves or sends one sample point's JSON record and its wave file to the destination picked by the
 * SessionManager flags, checked in a fixed order: a local device folder in Wi-Fi mode, nothing
 * when uploads are disabled, an MQTT publish, or otherwise FTP (Bluetooth mode) or S3 through
 * uploadJsonOrWave. The JSON goes first and the wave file second; a missing wave file is logged
 * but still ends in success. Results are IntResultObj codes: 0 for success, 2 for a failed write,
 * upload or wait, and 3 for several failures before anything is sent, such as a file that cannot
 * be opened, an unsupported encoding, empty JSON or an MQTT client that is missing or not
 * connected. The disconnect variants close the shared FTP or MQTT connection in finally blocks,
 * while the keep-connected variants leave it open for later calls.
 */
package cn.ixbenix.instrument.vibration.common.sample;

import android.util.Log;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.model.BooleanResultObj;
import cn.ixbenix.instrument.vibration.common.model.IntResultObj;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;

import com.google.gson.stream.JsonWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

// 数据服务器上传类
public class ServerUploader {

    /**
     * Shared slf4j logger. Calls such as log.error(logTag, e) pass logTag as the message text and
     * the exception as the cause.
     */
    public static Logger log = LoggerFactory.getLogger(ServerUploader.class);
    /**
     * Tag for the android.util.Log calls, also reused as the slf4j message in error logs.
     */
    private static String logTag = "UploadToServerUtil";

    /**
     * Always writes locally through writeRecordAndWave, whatever upload mode the session has.
     */
    public static IntResultObj saveRecord(SamplePointData samplePoint, String remoteName, File waveDir,  File recordDir) {
        IntResultObj local = writeRecordAndWave(samplePoint, remoteName, waveDir ,recordDir);
        return local;
    }

    /**
     * Writes the record as JSON to localRecordDir/deviceName/remoteName, then copies the wave file
     * into the same folder. Returns 0 with the record's absolute path, or 2 with a message.
     */
    public static IntResultObj writeRecordAndWave(SamplePointData samplePoint, String remoteName, File waveDir, File localRecordDir) {

        // prepareWaveFileName fills in the sample's file name, so waveName must be read after this
        // step.
        if(samplePoint.getFileName()==null|| samplePoint.getFileName().equalsIgnoreCase("")) {
            samplePoint.prepareWaveFileName();
        }
        String waveName = samplePoint.getFileName();

        // Each device gets its own subfolder; the result of mkdirs is not checked, so a failure
        // shows up later when the file is created.
        String deviceName = SessionManager.getInstance2().getDeviceName();
        File deviceDir = new File(localRecordDir, deviceName);
        if(!deviceDir.exists()){
            deviceDir.mkdirs();
        }

        // An IOException here ends the save with code 2 before any JSON is written.
        File recordFile = new File(deviceDir, remoteName);
        if (!recordFile.exists())
            try {
                recordFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return new IntResultObj(2, e.toString());
            }

        // Waits in one-second steps until no other process holds a lock on the record file. An
        // interrupt ends the wait and the save returns code 2.
        while (isFileLocked(recordFile)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                log.error(logTag, e);
                Thread.currentThread().interrupt();
                return new IntResultObj(2, e.toString());
            }
        }

        FileWriter fileWriter = null;
        try {
            // FileWriter without an append flag truncates an existing record, so a repeated save
            // replaces the earlier JSON rather than adding to it.
            fileWriter = new FileWriter(recordFile);
        } catch (IOException e) {
            e.printStackTrace();
            return new IntResultObj(2, e.toString());
        }


        // A failed export returns 2 and skips the wave copy, which leaves the record file in
        // whatever state the writer reached.
        BooleanResultObj result = SampleDataUtil.writeToJsonFile(samplePoint, new JsonWriter(fileWriter));
        if(!result.isSuccess()) {
            String errMsg = "Error: Failed to export json file,reason is " + result.getMsg();
            return new IntResultObj(2, errMsg);
        }


        // 0 means a wave file was found and will be copied; 1 means none was found under either
        // name.
        int needUpload = 0;
        File waveFile = new File(waveDir, waveName);
        if (!waveFile.exists()) {
            if (samplePoint.getDescript() != null && samplePoint.getDescript().length() > 0) {
                // Fallback lookup by description; for example, a description of "P1" looks for
                // waveDir/P1.wave.
                waveFile = new File(waveDir, samplePoint.getDescript() + ".wave");
                log.info("try to find wave file:" + waveFile.getName());
                if (!waveFile.exists()) {
                    needUpload = 1; // No wave file found,
                    String errMsg="Unable find wave file:" + waveFile.getName();
                    log.warn(errMsg);
                }
            } else {
                needUpload = 1;
                String errMsg="Unable find wave file:" + waveFile.getName();
                log.warn(errMsg);
            }
        }
        // 4, copy wave file next to the record
        if(needUpload==0) {


            // The copy is always named after getFileName(), so a file found through the
            // description fallback is renamed at its destination.
            File recordWaveFile =new File(deviceDir, samplePoint.getFileName());
            FileCopier.copyFile(waveFile.getAbsolutePath(), recordWaveFile.getAbsolutePath());
        }

        // Success is reported even when no wave file was found, because only the record write
        // decides the code.
        return new IntResultObj(0, "File:" + recordFile.getAbsolutePath());
    }



    /**
     * Sends one sample to the session's chosen destination and then closes the FTP or MQTT
     * connection.
     */
    public static IntResultObj uploadAndDisconnect(SamplePointData samplePoint, String remoteName, File waveDir, File recordDirectory) {

        // Wi-Fi mode is tested first, so it wins even if the disabled or MQTT flags are also set;
        // disabled mode returns 0 with an empty message.
        if(SessionManager.getInstance2().isUploadToWifi()  ){

            log.info("doUploadAndDisConnect,try to upload To local files ===");
            IntResultObj local = writeRecordAndWave(samplePoint, remoteName, waveDir ,recordDirectory);
            return local;

        } else if(SessionManager.getInstance2().isUploadDisabled()){
            log.info("doUploadAndDisConnect,NO need to upload  ===");
            return new IntResultObj(0,"");
        }
        else if (SessionManager.getInstance2().isUploadToMqtt() ){

            log.info("doUploadAndDisConnect,try to uploadToMQTT===");
            return uploadToMqtt(samplePoint,true);
        }
        else {

            log.info("doUploadAndDisConnect,try to upload To FTP or AWS===");
            return uploadDataToServer(samplePoint, remoteName, waveDir, true );
        }

    }

    /**
     * Sends an arbitrary stream to S3 under the AppConfig/ prefix and maps the boolean result to
     * code 0 or 2.
     */
    public static IntResultObj uploadStream(String remoteFilePath, InputStream inputStream, long csvSize) {
        return uploadStreamSafely(remoteFilePath, inputStream, csvSize, true);
    }


    /**
     * Uses the same checks in the same order as uploadAndDisconnect, but leaves the FTP or MQTT
     * connection open for the next sample.
     */
    public static IntResultObj uploadKeepConnected(SamplePointData samplePoint, String remoteName, File waveDir  ,File recordDir) {

        if(SessionManager.getInstance2().isUploadToWifi() ){
            return writeRecordAndWave(samplePoint, remoteName, waveDir ,recordDir);
        } else if(SessionManager.getInstance2().isUploadDisabled()){
            return new IntResultObj(0, "");
        }
        else if (SessionManager.getInstance2().isUploadToMqtt() ){
            log.info("Try to Upload to MQTT===");
            return uploadToMqtt(samplePoint,false);
        }
        else {

            return uploadDataToServer(samplePoint, remoteName, waveDir, false);
        }

    }

    /**
     * Reports true when another process holds a lock on the file (tryLock returns null), or when
     * this process already holds one. Any other failure to open or lock the file, such as a
     * missing directory or no write access, is reported as false.
     */
    public static boolean isFileLocked(File file) {
        boolean locked = false;

        try {
            // Mode "rw" creates the file if it is absent, so probing a missing path leaves an
            // empty file behind.
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                FileChannel channel = raf.getChannel();
                FileLock lock = channel.tryLock();
                // tryLock returns null when another program holds a lock on the file.
                locked = lock == null;
                if (lock != null) {
                    // The probe lock is released at once, so checking a file never keeps it
                    // locked.
                    lock.close();
                }
            } catch (Throwable e) {
                // Closes the file on any failure before rethrowing, so no file handle is left
                // open; the outer catch then decides the result.
                try {
                    raf.close();
                } catch (Throwable ignored) {
                }

                throw e;
            }

            raf.close();
        } catch (Exception e) {
            // This exception means a lock in this same JVM already overlaps the file, which counts
            // as locked; every other exception counts as unlocked.
            locked = e instanceof OverlappingFileLockException;
        }

        return locked;
    }

    /**
     * Catches everything, including Errors, and turns it into code 2, so callers get a result
     * object rather than an exception.
     */
    private static IntResultObj uploadStreamSafely(String remoteFilePath, InputStream inputStream, long csvSize, boolean closeWhenSuccess) {
        IntResultObj res = null;

        try {
            BooleanResultObj result = uploadToServer(inputStream, remoteFilePath, csvSize, true);
            res = result.isSuccess() ? new IntResultObj(0, "") : new IntResultObj(2, result.getMsg());
        } catch (Exception e) {
            res = new IntResultObj(2, e.toString());
        } catch (Throwable e) {
            res = new IntResultObj(2, e.toString());
        }

        return res;
    }



    // 上传记录文件和波形文件
    public static IntResultObj uploadFiles(String remoteFilePath, String waveName, File waveDir, String localDeviceCode, boolean closeWhenSuccess) {
        // Uploads an existing JSON file and then its wave file from waveDir into the remote folder
        // localDeviceCode. A missing wave file still counts as success.
        Log.i(logTag, "localDeviceCode is " + localDeviceCode);
        FileInputStream stream = null;
        // remoteFilePath is used both as the local file name inside waveDir and as the remote file
        // name.
        File file = new File(waveDir, remoteFilePath);
        try {
            // This return happens before the try block, so the finally disconnect below does not
            // run for a missing JSON file.
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new IntResultObj(3, "FileNotFoundException" + e.toString());
        }
        // The length is read after the stream is opened and passed on as the upload size.
        long csv_size = file.length();


        try {
            // A null or empty localDeviceCode makes uploadJsonOrWave fall back to the session
            // device name.
            BooleanResultObj result = uploadJsonOrWave(stream, remoteFilePath, localDeviceCode, csv_size, true);
            if (!result.isSuccess()) {
                return new IntResultObj(2, result.getMsg());
            }

            File waveFile = new File(waveDir, waveName);
            Log.i(logTag, "upload wave file:" + waveFile.getAbsolutePath());
            // With no wave file the JSON upload alone is reported as success.
            if (!waveFile.exists()) {
                String errMsg = "Unable find wave file:" + waveFile.getName();
                log.warn(errMsg);
                return new IntResultObj(0, "");
            }

            long waveSize = waveFile.length();
            FileInputStream waveStream;
            try {
                waveStream = new FileInputStream(waveFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return new IntResultObj(3, "FileNotFoundException" + e.toString());
            }
            BooleanResultObj waveResult = uploadJsonOrWave(waveStream, waveName, localDeviceCode, waveSize, false);
            if (waveResult.isSuccess()) {
                return new IntResultObj(0, "");
            }
            return new IntResultObj(2, waveResult.getMsg());
        } catch (Exception ex) {
            return new IntResultObj(2, ex.toString());
        } catch (Throwable ex) {
            return new IntResultObj(2, ex.toString());
        } finally {

            // Despite the name, this runs after failures too, and only FTP (Bluetooth mode) is
            // disconnected here.
            if (closeWhenSuccess) {

                if (SessionManager.getInstance2().isUploadToBluetooth()) {

                    FtpClientUtil.disconnect();
                }
            }
        }


    }

    /**
     * Serializes the sample in memory, uploads it under jsonFileName, waits three seconds, then
     * uploads the wave file under the sample's file name. FTP is disconnected afterwards if
     * disconnect is true.
     */
    public static IntResultObj uploadDataToServer(SamplePointData samplePoint, String jsonFileName, File waveDir,   boolean disconnect) {
        if(samplePoint.getFileName()==null|| samplePoint.getFileName().equalsIgnoreCase("")) {
            samplePoint.prepareWaveFileName();
        }
        String waveName = samplePoint.getFileName();


        // The JSON is built in memory as UTF-8, so its size is known before the upload and no
        // local record file is written.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonWriter writer;
        try {
            writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            log.error(logTag, e);
            String errMsg = e.getLocalizedMessage()==null?e.toString():e.getLocalizedMessage();
            return new IntResultObj(3, errMsg);
        }
        BooleanResultObj result = SampleDataUtil.writeToJsonFile(samplePoint, writer);
        if(!result.isSuccess()) {
            return new IntResultObj(3, result.getMsg());
        }

        // The byte array holds only what the writer had flushed into out by this point.
        byte[] byteArray = out.toByteArray();
        long csv_size = byteArray.length;
        InputStream stream = new ByteArrayInputStream(byteArray);



        try {
            // A null folder name selects the session device name as the remote folder.
            BooleanResultObj result2 = uploadJsonOrWave(stream, jsonFileName, null, csv_size, true);
            // After a successful JSON upload the code pauses three seconds; an interrupt during
            // that pause reaches the Exception handler and returns 2.
            if (!result2.isSuccess()) {
                return new IntResultObj(2, result2.getMsg());
            }else{
                // 2， 等 3秒钟
                Thread.sleep(3000);
            }


            int needUpload = 0;
            // Uses the same description fallback as writeRecordAndWave, for example "P1" gives
            // waveDir/P1.wave.
            File waveFile = new File(waveDir, waveName);
            if (!waveFile.exists()) {
                if (samplePoint.getDescript() != null && !samplePoint.getDescript().isEmpty()) {
                    waveFile = new File(waveDir, samplePoint.getDescript() + ".wave");
                    log.info("try to find wave file:" + waveFile.getAbsolutePath());
                    if (!waveFile.exists()) {
                        needUpload = 1; // No wave file found,
                        String errMsg="Unable find wave file:" + waveFile.getAbsolutePath();
                        log.warn(errMsg);
                    }
                } else {
                    needUpload = 1;
                    String errMsg="Unable find wave file:" + waveFile.getAbsolutePath();
                    log.warn(errMsg);
                }
            }

            // 4, up波形文件
            if(needUpload==01) {
                // 01 is the int literal 1, so a missing wave file returns success after the JSON
                // has already been sent.
                return new IntResultObj(0, "");
            }else{
                // Waits in one-second steps while the wave file is locked, so a file that is still
                // being written is not read. An interrupt returns 2.
                while (isFileLocked(waveFile)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        log.error(logTag, e);
                        Thread.currentThread().interrupt();
                        return new IntResultObj(2, e.toString());
                    }
                }
                FileInputStream stream2;
                long csv_size2 = waveFile.length();
                // The remote name is getFileName() even when the description fallback supplied the
                // local file.
                String jsonUsed =samplePoint.getFileName();
                try {
                    stream2 = new FileInputStream(waveFile);
                } catch (FileNotFoundException e) {
                    String errMsg = "FileNotFoundException" + e.toString();
                    log.warn(errMsg);
                    return new IntResultObj(3, errMsg);
                }
                BooleanResultObj result3 = uploadJsonOrWave(stream2, jsonUsed,  null,  csv_size2, false);
                if(result3.isSuccess()){
                    return new IntResultObj(0,"");
                }else{
                    return new IntResultObj(2, result3.getMsg());
                }
            }
        } catch (Exception e) {
            return new IntResultObj(2, e.toString());
        } catch (Throwable e) {
            return new IntResultObj(2, e.toString());
        } finally {

            // Runs after the returns above; only Bluetooth mode has an FTP link to close here.
            if (disconnect) {

                if (SessionManager.getInstance2().isUploadToBluetooth()) {

                    FtpClientUtil.disconnect();
                }
            }
        }
    }
    /**
     * Publishes the sample's JSON through the MqttClientUtil singleton, connecting first if
     * needed. When disconnect is true it disconnects after the publish attempt.
     */
    private static IntResultObj uploadToMqtt(SamplePointData samplePoint,boolean disconnect) {
        log.info("Try to uploadToMQTT need disconnect: "+disconnect);
        String jsonStr = SampleDataUtil.toJson(samplePoint);
        // A null or empty serialization returns 3 without touching the MQTT client.
        if(jsonStr==null || jsonStr.isEmpty()){

            log.error("uploadTooMQTT,jsonStr is null for "+ samplePoint.getId());
            return new IntResultObj(3, "jsonStr is null");
        }else{

            // getInstance may return null; that case skips connecting and ends with code 3 below.
            MqttClientUtil mClient = MqttClientUtil.getInstance();
            if(mClient != null){

                try {
                    if(!mClient.isConnected()) {
                        IntResultObj ret =mClient.connect();
                        // Any positive connect code is returned as is. This return is outside the
                        // later try, so no disconnect follows it.
                        if(ret.getResult()> 0){
                            log.error("mqttClient connect failed=====");
                            Log.e(logTag,"mqttClient connect failed");
                            return ret;
                        }
                    }
                }
                catch (Exception e) {

                    log.error(e.toString());
                    return new IntResultObj(2,e.toString());
                }
            }

            try {
                // The connection is checked again, so a connect call that returned 0 but left the
                // client disconnected still gives code 3.
                if(mClient!=null && mClient.isConnected()) {
                     IntResultObj ret = mClient.publish(jsonStr);
                     return  ret;

                }else{
                    if (mClient == null) {
                        log.error("Mqtt Instance is NULL");
                    } else if (!mClient.isConnected()) {
                        log.error("Mqtt Instance is not connected");
                    }
                    return new IntResultObj(3, "Mqtt instance is null or not connected");
                }

            } catch (Exception e) {
                log.error(e.toString());
                return new IntResultObj(2,e.toString());

            } finally {

                // Runs after a publish, a publish exception or a not-connected result, but only
                // when a client instance exists.
                if(disconnect && mClient!=null) {
                    MqttClientUtil.disconnect();
                }

            }

        }
    }


    // S3上传
    public static BooleanResultObj uploadToServer(InputStream stream, String remoteFilePath, long csv_size, boolean closeWhenSuccess) {

        // Uploads a stream to S3 under the key AppConfig/ plus remoteFilePath. It returns false
        // with the exception message on failure, and an empty message when the upload returns
        // false without throwing.
        String logInfo = "";
        boolean result = false;
        try {
            // The last argument is the serial number followed by "report"; for example, serial
            // "A1" gives "A1report".
            result = S3Util.uploadStream(stream,"AppConfig/"+remoteFilePath,csv_size,SessionManager.getInstance2().getSerialNumber() + "report");

        }
        catch (FileNotFoundException e) {
            Log.e(logTag, "FileNotFoundException" , e);
            log.error("uploadToServer", e);
            logInfo = "uploadToServer:"+ (e.getLocalizedMessage()==null?e.toString():e.getLocalizedMessage());
        }
        catch (Exception e) {
            Log.e(logTag, "uploadToS3 error" , e);
            log.error("uploadToServer", e);
            logInfo = "uploadToServer:"+ (e.getLocalizedMessage()==null?e.toString():e.getLocalizedMessage());
        }catch (Throwable e) {
            Log.e(logTag, "uploadToS3 error" , e);
            log.error("uploadToServer", e);
            logInfo = "uploadToServer:"+ (e.getLocalizedMessage()==null?e.toString():e.getLocalizedMessage());
        }  finally {


            // The stream is closed here whether or not the upload succeeded, so callers must not
            // reuse it.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new BooleanResultObj(result,logInfo);

    }

    /**
     * Uploads one JSON or wave stream by FTP in Bluetooth mode and by S3 otherwise. It closes the
     * stream and returns true only when the chosen uploader does.
     */
    public static BooleanResultObj uploadJsonOrWave(InputStream stream, String fileName,String dicName, long csv_size, boolean isJson) {


        String logInfo = "";
        boolean result = false;
        try {
            String suffix = "json";
            // The suffix is joined to the serial number to form the upload's extra name argument,
            // for example "A1json" or "A1wave".
            if(!isJson)suffix ="wave";


            // A null or empty folder falls back to the session device name, so uploads from one
            // device share a remote folder.
            if(dicName==null || dicName.length()<1){

                dicName = SessionManager.getInstance2().getDeviceName();
            }
            // The FTP path ignores csv_size; only the S3 path passes the size on.
            if(SessionManager.getInstance2().isUploadToBluetooth() == true){

                result = FtpClientUtil.uploadFile(stream, SessionManager.getInstance2().getSerialNumber() +suffix , dicName, fileName   );

            }else{
                // S3 key is folder/name; for example, device "D1" and file "a.json" give
                // "D1/a.json".
                result = S3Util.uploadStream(stream,dicName+"/"+fileName ,csv_size,SessionManager.getInstance2().getSerialNumber() + suffix);
            }
        }
        catch (FileNotFoundException e) {
            Log.e(logTag, "FileNotFoundException" , e);
            log.error("uploadToServer", e);
            logInfo = "uploadToServer:"+ (e.getLocalizedMessage()==null?e.toString():e.getLocalizedMessage());
        }
        catch (Exception e) {
            Log.e(logTag, "uploadToServer" , e);
            log.error("uploadToServer", e);
            logInfo = "uploadToServer:"+ (e.getLocalizedMessage()==null?e.toString():e.getLocalizedMessage());
        } catch (Throwable e) {
            Log.e(logTag, "uploadToServer" , e);
            log.error("uploadToServer", e);
            logInfo = "uploadToServer:"+ (e.getLocalizedMessage()==null?e.toString():e.getLocalizedMessage());
        }  finally {


            // Closing in finally releases file streams from uploadFiles and uploadDataToServer on
            // every path through this method.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // logInfo stays empty on success and on a plain false return; it only carries text after
        // an exception.
        return new BooleanResultObj(result,logInfo);

    }

}
