/*
 * Deletes stored samples older than keepDays in batches on a background thread, either for every
 * point or, when pointId is above 0, for one point. doInBackground calls deleteExpiredSamples
 * until it returns 0. Each call removes the data files and database rows of up to 20 expired
 * samples, then removes the expired sample batches. A progress dialog shown in onPreExecute is
 * dismissed afterwards, and message 1005 then goes to the handler.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DeleteSampleDataTask extends AsyncTask<String, Void, String> {

    private Handler handler;
    private Context context;
    private static String TAG = "DeleteSampleDataTask";
    private ProgressDialog progressDialog;
    private int keepDays;
    /**
     * -1 means no point filter; the batch cleanup takes its per-point path only when this is above
     * 0.
     */
    private long pointId = -1;

    public DeleteSampleDataTask(Handler handler, Context context, int keepDays) {
        this.handler = handler;
        this.context = context;
        this.keepDays = keepDays;
    }

    public DeleteSampleDataTask(Handler handler, Context context, int keepDays, long pointId) {
        this.handler = handler;
        this.context = context;
        this.keepDays = keepDays;
        this.pointId = pointId;
    }

    /**
     * The cutoff is now minus keepDays days, so keepDays 30 removes samples taken before this
     * moment 30 days ago. At most 20 records are fetched at offset 0. Deleted rows drop out, so
     * the next call gets the next ones. It returns the number fetched, or 0 if a record could not
     * be deleted, and 0 ends the loop in doInBackground.
     */
    public int deleteExpiredSamples(VibrationDatabaseHelper databaseHelper, File appFolder, int keepDays) {
        // 1. 计算过期时间
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -keepDays);
        Date expiredDate = calendar.getTime();

        // 2. 查询出所有过期文件名，并分批删除文件
        // 3. 删除数据库中的采样数据,并分批处理
        List<SamplePointData> pointDataList = databaseHelper.querySamplePointFileNamesByPoint(expiredDate.getTime(), 0,
                20, this.pointId);
        Log.i(TAG, "Try to delete query data list size :" + pointDataList.size());
        int len = pointDataList.size();
        if (pointDataList.size() > 0) {
            for (SamplePointData point : pointDataList) {
                String sampleDataFile = point.getFileName();
                if (sampleDataFile != null) {
                    try {
                        // File names are resolved under appFolder; a missing file is skipped and
                        // delete errors are only logged, so the rows are still removed.
                        File file = new File(appFolder, sampleDataFile);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "delete file error:", ex);
                    }
                }
                try {
                    databaseHelper.deleteSamplePointData(point.getId());
                    databaseHelper.deleteSampleChannelDataBySample(point.getId());
                } catch (Exception ex) {
                    Log.e(TAG, "delete sample data error:", ex);
                    // A database failure sets the return to 0, so the outer loop stops instead of
                    // fetching the same rows again.
                    len = 0;
                }
            }
        }

        // 4. 在删除完所有点位数据后，删除过期的采样批次
        if (pointId > 0) {
            databaseHelper.deleteSampleBatchesByPoint(expiredDate.getTime(), this.pointId);
        } else {
            databaseHelper.deleteExpiredSampleBatches(expiredDate.getTime());
        }

        Log.i(TAG, "The data deleted successfully");
        return len;
    }

    @Override
    protected String doInBackground(String... params) {
        File file = Environment.getExternalStorageDirectory();
        File appFolder = new File(file, SessionManager.getInstance2().getFilesDirName());
        VibrationDatabaseHelper databaseHelper = SessionManager.getInstance2().getDatabaseHelper();
        // repeat batch deletion until nothing is left
        int len = 10;
        while (len > 0) {
            len = deleteExpiredSamples(databaseHelper, appFolder, keepDays);
        }
        return "success";
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Message message = new Message();
        message.what = 1005;
        // The result is always "success", since doInBackground returns nothing else.
        message.obj = result;
        handler.sendMessage(message);
    }

    @Override
    public void onPreExecute() {
        progressDialog = DialogHelper.showProcessingProgress(context);
    }
}
