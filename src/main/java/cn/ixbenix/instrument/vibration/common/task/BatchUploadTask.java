/*
 * Uploads vibration sample data to a server in the background, either from database sample points
 * not yet marked uploaded or from .json/.wave file pairs under the output directory, chosen by
 * fromFiles. doInBackground runs one pass of uploadRecords or uploadFiles at a time, stops when a
 * pass returns 1 (nothing left) or 2 (too many failures) or when cancelled, and sleeps 100 ms
 * between passes. Successful items accumulate in uploadedCount across passes. That count is
 * reported to the handler as message 1008 after each batch and 1009 at the end. Each pass ends by
 * disconnecting the FTP client unless the session reports upload as disabled.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.IntResultObj;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.FileCopier;
import cn.ixbenix.instrument.vibration.common.sample.FtpClientUtil;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.common.sample.ServerUploader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BatchUploadTask extends AsyncTask<String, Void, String> {
    public static Logger logger = LoggerFactory.getLogger(BatchUploadTask.class);
    private Context context;
    /**
     * Reset to zero at the start of doInBackground, raised once per uploaded item, and read by
     * sendProgress and onPostExecute.
     */
    int uploadedCount = 0;
    private static String logTag = "BatchUploadDataTask";
    private Handler handler;
    /**
     * True selects uploadFiles, false selects uploadRecords for every pass of doInBackground.
     */
    boolean fromFiles = false;
    /**
     * Both are set in doInBackground; onPostExecute reads outputDir, so it relies on
     * doInBackground having run.
     */
    File dataDir, outputDir;

    /**
     * Sends message 1008: with proc true the text is the in-process string plus the uploaded
     * count, otherwise the failure string.
     */
    private void sendProgress(boolean proc) {
        Message msg = new Message();
        msg.what = 1008;
        String log;
        if (proc) {
            Date date1 = new Date();
            log = context.getResources().getString(StringResourceIds.upload_in_process)
                    + "," + context.getResources().getString(
                    StringResourceIds.uploaded_number, uploadedCount);
        } else
            log = context.getResources().getString(StringResourceIds.uploadFailure);
        msg.obj = log;
        try {
            // A missing handler or a send failure is swallowed, so progress reporting can never
            // stop an upload pass.
            if (handler != null)
                handler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    public BatchUploadTask(Handler handler, Context context, Boolean fromFiles) {
        super();
        this.handler = handler;
        this.context = context;
        this.fromFiles = fromFiles;
    }

    /**
     * @return 1: nothing left to upload; 2: too many failures; 0: a batch was processed or an error occurred
     */
    private int uploadRecords(VibrationDatabaseHelper databaseHelper, File outputDir) {
        // The arguments 0 and 10 are passed as given; the same query is repeated after each batch,
        // so points marked uploaded drop out and the rest come back.
        List<SamplePointData> list = databaseHelper.queryUnuploadedSamplePoints(0, 10);
        logger.info("Try to upload query data list size :" + list.size());
        Log.i(logTag, "Try to upload query data list size :" + list.size());
        boolean progress = false;
        if (list.size() > 0) {
            // deviceStopCount and tryCount live for the whole call, so failures and batches add up
            // across the batches handled here.
            int deviceStopCount = 0;
            int tryCount = 0;
            int maxTryCount = 3;
            try {
                while (list.size() > 0 && !isCancelled()) {
                    int size = list.size();
                    // Lowers the failure budget to the batch size when fewer than 3 points come
                    // back, and never raises it again. Example: a first batch of 2 sets it to 2,
                    // and a later batch of 10 keeps 2, so the third failure in this call ends it.
                    maxTryCount = size < 3 ? size : maxTryCount;
                    for (SamplePointData data : list) {
                        try {
                            // Channel data is appended before completePointInfo and
                            // prepareJsonFileName, since the uploaded point carries its channels.
                            List<SampleChannelData> list1 = databaseHelper.querySampleChannelDataBySampleId(data.getId());
                            data.getChannelDataList().addAll(list1);
                            SampleDataUtil.completePointInfo(data, databaseHelper);
                            String fileName = data.prepareJsonFileName();
                            IntResultObj result = ServerUploader.uploadDataToServer(data, fileName, outputDir, false);
                            if (result.getResult() > 0) {
                                Log.i(logTag, "upload error:" + result.getResult() + " reason is " + result.getMsg());
                                logger.info("upload error:" + result.getResult() + " reason is " + result.getMsg());
                                // Result codes 1 and 3 still mark the point uploaded so it is not
                                // queried again. Any other positive code counts as a failure and
                                // leaves the point for a later query. Zero or below is success.
                                if (result.getResult() == 3 || result.getResult() == 1) {
                                    databaseHelper.markSamplePointUploaded(data.getId());
                                } else {
                                    deviceStopCount++;
                                }
                            } else {
                                databaseHelper.markSamplePointUploaded(data.getId());
                                logger.info("Uploaded:" + fileName);
                                Log.i(logTag, "Uploaded:" + fileName);
                                uploadedCount++;
                                progress = true;
                            }
                        } catch (Throwable ex) {
                            logger.error("Upload files to server error:", ex);
                            deviceStopCount++;
                        }
                        if (isCancelled() || deviceStopCount > maxTryCount) {
                            break;
                        }
                    }

                    // At most four batches per call: on the fourth the loop breaks before
                    // sendProgress and the call returns 0, so doInBackground starts another pass.
                    tryCount++;
                    if (tryCount > 3 || isCancelled())
                        break;
                    // progress is never reset inside the call, so once any point succeeds, every
                    // later batch reports in-process.
                    sendProgress(progress);
                    if (deviceStopCount > maxTryCount) {
                        // Returning 2 still runs the finally block, so the FTP client is
                        // disconnected before doInBackground ends with "error".
                        return 2;
                    }
                    list = databaseHelper.queryUnuploadedSamplePoints(0, 10);
                    if (list.size() > 0) {
                        logger.info("Try to upload  data list size :" + list.size());
                        Log.i(logTag, "Try to upload  data list size :" + list.size());
                    } else
                        return 1;
                }
            } catch (Throwable ex) {
                logger.error("Upload files to server error:", ex);
                Log.i(logTag, "Upload files to server error:" + ex.getLocalizedMessage());

            } finally {
                if (!SessionManager.getInstance2().isUploadDisabled())
                    FtpClientUtil.disconnect();
            }
            return 0;
        }
        // Reached only when the first query is empty, so the disconnect still happens without
        // entering the upload loop.
        if (!SessionManager.getInstance2().isUploadDisabled())
            FtpClientUtil.disconnect();
        return 1;
    }

    /**
     * @return 1: nothing left to upload; 2: too many failures; 0: a batch was processed or an error occurred
     */
    private int uploadFiles(File dataDir, File outputDir) {
        // Gathers [folder name, .json file name] pairs from each subfolder of outputDir except
        // "error". The break at 30 leaves only the current folder, so each later folder can still
        // add one pair before the check stops it again.
        List<String[]> fileList = new ArrayList<>();
        File files[] = outputDir.listFiles();
        int deviceStopCount = 0;
        for (File file : files) {
            if (!file.isDirectory() || file.getName().equalsIgnoreCase("error"))
                continue;
            File wandataFiles[] = file.listFiles();
            for (File waveFile : wandataFiles) {
                if (waveFile.isFile() && waveFile.getName().endsWith(".json")) {
                    fileList.add(new String[]{file.getName(), waveFile.getName()});
                    if (fileList.size() >= 30)
                        break;
                }
            }
        }

        // Created up front so a failed pair can be copied into error/<folder>/ below.
        File errorFolder = new File(outputDir, "error");
        if (!errorFolder.exists()) {
            errorFolder.mkdirs();
        }

        logger.info("Try to upload file list size :" + fileList.size());
        Log.i(logTag, "Try to upload file list size :" + fileList.size());
        boolean progress = false;
        try {
            if (fileList.size() > 0) {
                // Per-call budget of 3, or one less than the list size for up to three pairs, so a
                // call ends with 2 once every pair of a short list has failed.
                int maxTryCount = fileList.size();
                maxTryCount = maxTryCount <= 3 ? maxTryCount - 1 : 3;
                for (String[] info : fileList) {
                    try {
                        String folderName = info[0];
                        String name = info[1];
                        File folder = new File(outputDir, folderName);
                        // Swaps the five-character ".json" suffix for ".wave", e.g. "p1.json"
                        // becomes "p1.wave".
                        String waveName = name.substring(0, name.length() - 5) + ".wave";
                        Log.i(logTag, "waveName:" + waveName);
                        IntResultObj result = ServerUploader.uploadFiles(name, waveName, folder, folderName, false);
                        if (result.getResult() > 0) {
                            Log.i(logTag, "upload error:" + result.getResult() + " reason is " + result.getMsg());
                            logger.info("upload error:" + result.getResult() + " reason is " + result.getMsg());
                            // On failure both files are copied under error/<folder>/ and then
                            // deleted from the source folder, so the next scan does not pick them
                            // up again.
                            new File(errorFolder, folderName).mkdirs();
                            FileCopier.copyFile(folder.getAbsolutePath() + "/" + name,
                                    errorFolder.getAbsolutePath() + "/" + folderName + "/" + name);
                            FileCopier.copyFile(folder.getAbsolutePath() + "/" + waveName,
                                    errorFolder.getAbsolutePath() + "/" + folderName + "/" + waveName);
                            File waveFile = new File(folder.getAbsolutePath() + "/" + name);
                            waveFile.delete();
                            waveFile = new File(folder.getAbsolutePath() + "/" + waveName);
                            waveFile.delete();
                            deviceStopCount++;
                        } else {
                            // On success both files are deleted, so a pair leaves its folder
                            // whether the upload succeeds or fails, unless something throws first.
                            File waveFile = new File(folder.getAbsolutePath() + "/" + name);
                            waveFile.delete();
                            waveFile = new File(folder.getAbsolutePath() + "/" + waveName);
                            waveFile.delete();
                            uploadedCount++;
                            logger.info("Uploaded:" + name);
                            Log.i(logTag, "Uploaded:" + name);
                            progress = true;
                        }

                    } catch (Throwable ex) {
                        logger.error("Upload files to server error:", ex);
                        deviceStopCount++;
                    }
                    if (isCancelled() || deviceStopCount > maxTryCount) {
                        break;
                    }
                }
                // One progress message per call, after the whole list or the early break.
                sendProgress(progress);

                if (deviceStopCount > maxTryCount) {
                    return 2;
                }
            } else {
                // No pairs found: 1 ends doInBackground with "success".
                return 1;
            }
        } catch (Throwable ex) {
            logger.error("Upload files to server error:", ex);
            Log.i(logTag, "Upload files to server error:" + ex.getLocalizedMessage());
            return 0;
        } finally {
            if (!SessionManager.getInstance2().isUploadDisabled())
                FtpClientUtil.disconnect();
        }
        return 0;
    }

    @Override
    protected String doInBackground(String... params) {
        File sdcard = Environment.getExternalStorageDirectory();
        dataDir = new File(sdcard, SessionManager.getInstance2().getFilesDirName());
        outputDir = new File(sdcard, SessionManager.getInstance2().getOutputDirName());
        // mkdirs also returns false when the folder already exists, so a false result is only
        // logged.
        if (!dataDir.mkdirs()) {
            Log.i(logTag, dataDir.getPath() + " not created, maybe the folder already exists.");
        }
        if (!outputDir.mkdirs()) {
            Log.i(logTag, outputDir.getPath() + "  not created, maybe the folder already exists.");
        }
        VibrationDatabaseHelper databaseHelper = SessionManager.getInstance2().getDatabaseHelper();

        uploadedCount = 0;
        while (!isCancelled()) {
            SessionManager.getInstance2().getCurrentPath().getPointList();
            int ret = 0;
            if (fromFiles) {
                ret = uploadFiles(dataDir, outputDir);
            } else
                ret = uploadRecords(databaseHelper, dataDir);

            // 1 maps to "success", 2 to "error"; 0 falls through to another pass.
            if (ret == 1)
                return "success";
            if (ret == 2) {
                return "error";
            }
            if (isCancelled())
                break;
            try {
                // Short pause between passes, so a pass that keeps returning 0 does not spin
                // without rest.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // Reached only after cancellation; AsyncTask then calls onCancelled instead of
        // onPostExecute, so no 1009 message is sent.
        return "success";
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
        Log.i(logTag, "onCancelled:" + s);
    }

    @Override
    protected void onPostExecute(String result) {
        // Passes outputDir to BaseUIUtil.scanFile before the final report.
        BaseUIUtil.scanFile(context, outputDir.getAbsolutePath());
        Message msg = new Message();
        // Message 1009 carries the final text: the uploaded count for "success", otherwise the
        // process-error string built around the check-network text, followed by the count.
        msg.what = 1009;
        String log;
        if (result.equals("success")) {
            log = context.getResources().getString(StringResourceIds.uploaded_number,
                    uploadedCount);
        } else {
            String error = context.getResources().getString(StringResourceIds.check_network);
            error = context.getResources().getString(StringResourceIds.process_has_error, error)
                    + " "
                    + context.getResources().getString(StringResourceIds.uploaded_number,
                    uploadedCount);
            log = error;
        }
        msg.obj = log;
        handler.sendMessage(msg);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.i(logTag, "onCancelled");
    }
}
