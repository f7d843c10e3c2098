/*
 * Uploads the latest sample, SampleDataUtil.lastData, in the background and reports the outcome to
 * a Handler as message 1003. It first creates the output and sample folders on external storage
 * and completes the point's info from the database. It then calls
 * ServerUploader.uploadAndDisconnect. The result code and message are mapped to one string, and
 * onPostExecute media-scans the sample files when that string starts with "File:".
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
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.IntResultObj;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.common.sample.ServerUploader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

public class UploadSampleDataTask extends AsyncTask<String, Void, String> {
    public static Logger logger = LoggerFactory.getLogger(UploadSampleDataTask.class);
    private static String TAG = "ExportSampleDataTask";
    private Handler handler;
    private Context context;
    /**
     * Set in doInBackground and read in onPostExecute, so they are only valid after the background
     * step has run.
     */
    File sampleDir, jsonDir;

    public UploadSampleDataTask(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        //第一步，准备json数据文件名
        String jsonFileName = SampleDataUtil.lastData.prepareJsonFileName();
        File sdCard = Environment.getExternalStorageDirectory();
        jsonDir = new File(sdCard,   SessionManager.getInstance2().getOutputDirName());
        sampleDir = new File(sdCard,   SessionManager.getInstance2().getFilesDirName());
        // mkdirs also returns false when the folder already exists, so this is only logged.
        if(!jsonDir.mkdirs()){
            Log.i(TAG, jsonDir.getPath() + " not created, maybe the folder already exists.");
        }
        if(!sampleDir.mkdirs()){
            Log.i(TAG, sampleDir.getPath() + "  not created, maybe the folder already exists.");
        }

        VibrationDatabaseHelper vibrationDatabaseHelper = SessionManager.getInstance2().getDatabaseHelper();
        SampleDataUtil.completePointInfo(SampleDataUtil.lastData, vibrationDatabaseHelper);
        IntResultObj uploadResult = ServerUploader.uploadAndDisconnect(SampleDataUtil.lastData, jsonFileName,
                sampleDir, jsonDir);
        if(uploadResult != null) {
            // A positive code is reported as an error string. Codes 1 and 3 still mark the point
            // uploaded before the error is returned.
            if(uploadResult.getResult() > 0) {
                Log.i(TAG, String.valueOf(uploadResult));
                logger.info("{}: Upload result is {}", TAG, uploadResult);
                if (uploadResult.getResult() == 3 || uploadResult.getResult() == 1) {
                    vibrationDatabaseHelper.markSamplePointUploaded(SampleDataUtil.lastData.getId());
                }
                return "Error:" + uploadResult.getMsg();
            } else {
                // For a zero or negative code, the point is marked uploaded only when
                // isUploadToWifi is false.
                if(!SessionManager.getInstance2().isUploadToWifi()){
                    vibrationDatabaseHelper.markSamplePointUploaded(SampleDataUtil.lastData.getId());
                }
                Log.i(TAG, "Uploaded:" +jsonFileName);
                // A message starting with "File:" is passed through so onPostExecute can scan the
                // written files.
                if(uploadResult.getMsg() != null && uploadResult.getMsg().startsWith("File:")){
                    return uploadResult.getMsg();
                } else {
                    return "true";
                }
            }
        }
        return "Error: uploadResult is NULL==";
    }

    @Override
    protected void onPostExecute(String result) {
        // doInBackground always returns a string, so result is never null here.
        if(result.startsWith("File:")){
            BaseUIUtil.scanFile(context, sampleDir.getAbsolutePath());
            BaseUIUtil.scanFile(context, sampleDir.getAbsolutePath() + "/" + SampleDataUtil.lastData.getFileName());
            // Drops the five-character "File:" prefix, so "File:x" is sent to the Handler as "x".
            result = result.substring(5);
        }
        Message message = new Message();
        message.what = 1003;
        message.obj = result;
        handler.sendMessage(message);
    }

    @Override
    public void onPreExecute() {

    }
}
