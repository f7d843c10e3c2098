/*
 * Exports the sample values of the current point, or of every point on the current path, to CSV
 * files in a folder named after the app on external storage. doInBackground turns its string
 * params into a time range and flags and calls exportSamples, which queries samples per point,
 * hands them to writeCsv and passes each written file to BaseUIUtil.scanFile. The joined path list
 * becomes the result, and onPostExecute shows a success alert with it, or a failure alert when it
 * is null. The progress dialog shown in onPreExecute is dismissed at the end.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

public class ExportDataTask extends AsyncTask<String, Void, String> {

    private Dialog progressDialog = null;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private static String TAG = "ExportDataTask";

    public ExportDataTask(Context context) {
        this.context = context;
    }

    /**
     * Returns the paths as one Arrays.toString string, such as "[/a.csv, /b.csv]". It returns null
     * when the path has no points or a file cannot be written.
     */
    public String exportSamples(long startTime, long endTime, String exportAll, String allPath) {
        String fileName = null;
        String [] fileList = null;

        VibrationDatabaseHelper databaseHelper = SessionManager.getInstance2().getDatabaseHelper();
        // Only the exact string "1" selects export of all points; anything else, null included,
        // exports the current point.
        if (allPath != null && allPath.equals("1")) {
            //export all points of the current path
            List<PointDef> pointList = databaseHelper.queryPointsByPathId(SessionManager.getInstance2().getCurrentPath().getId());
            // The array is sized to the point count, so a path with no points leaves it empty and
            // the method returns null.
            fileList = new String[pointList.size()];
            int index = 0;
            for (PointDef pointDef : pointList) {
                List<SamplePointData> list = databaseHelper.querySamplePointsByPathAndPoint(startTime, endTime,
                        pointDef.getPathId(), pointDef.getId());
                fileName = writeCsv(list, startTime, endTime, pointDef.getName(), databaseHelper.queryChannels(pointDef.getId()));
                // The first point that fails makes the whole call return null, while files already
                // written for earlier points stay on disk.
                if (fileName == null) {
                    return null;
                }
                BaseUIUtil.scanFile(context, fileName);
                fileList[index] = fileName;
                index++;
            }
        } else {
            // Single-point mode takes the channels from the current point object, while all-points
            // mode queries them from the database per point.
            PointDef pointDef = SessionManager.getInstance2().getCurrentPoint();
            List<SamplePointData> list = databaseHelper.querySamplePointsByPathAndPoint(startTime, endTime,
                    pointDef.getPathId(), pointDef.getId());
            fileName = writeCsv(list, startTime, endTime, pointDef.getName(), pointDef.getChannelList());
            if (fileName == null) {
                return null;
            }
            BaseUIUtil.scanFile(context, fileName);
            fileList = new String[1];
            fileList[0] = fileName;
        }

        if (fileList.length > 0) {
            return Arrays.toString(fileList);
        }
        return null;
    }

    @Override
    protected String doInBackground(String... params) {
        // A missing or unparsable value leaves that bound at 0.
        long startDateVal = 0;
        if(params.length > 0)
        {
            String startDate = params[0];
            try{
                startDateVal = Long.parseLong(startDate);
            }catch(Throwable ex){
                //ignore
                ex.printStackTrace();
            }
        }
        long endDateVal = 0;
        if(params.length > 1)
        {
            String endDate = params[1];
            try{
                endDateVal = Long.parseLong(endDate);
            }catch(Throwable ex){
                //ignore
                ex.printStackTrace();
            }
        }
        // params[2] and params[3] default to empty strings when not passed; exportSamples compares
        // only the fourth with "1".
        String exportAll ="";
        if(params.length > 2)
        {
            exportAll = params[2];
        }
        String allSubPath ="";
        if(params.length > 3)
        {
            allSubPath = params[3];
        }

        return exportSamples(startDateVal, endDateVal, exportAll, allSubPath);
    }

    protected void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public String writeCsv(List<SamplePointData> data, long startDateVal, long endDateVal, String pointName,
                           List<ChannelDef> channelList) {
        // df builds the compact stamps in the file name; df1 formats the readable times in the
        // header row.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String startDate = df.format(startDateVal);
        String endDate = df.format(endDateVal);
        String appName = context.getString(StringResourceIds.app_name);
        String dataRange = startDate + "-" + endDate;
        // The path is the app name folder with start-end_pointName.csv inside it, both bounds
        // formatted as yyyyMMddHHmm, so the same range and point name give the same file.
        String fileName = appName + File.separator + dataRange + "_" + pointName + ".csv";
        File currentFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
        File parentFile = currentFile.getParentFile();
        // mkdirs creates the app folder on first export; a createNewFile failure is only logged,
        // and opening the stream below decides whether writing succeeds.
        parentFile.mkdirs();

        Log.i(TAG, currentFile.getParentFile().toString());
        if (!currentFile.exists()) {
            try {
                currentFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
        // The file is opened in overwrite mode, so a repeat export replaces the existing file.
        try (BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(currentFile, false), StandardCharsets.UTF_8))) {
            // UTF-8 byte order mark
            String byteMark = new String(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            writer.append(byteMark);

            // The first row holds the point name and the labelled start and end times, each cell
            // followed by a comma; every row ends with CRLF.
            writer.append(pointName)
                    .append(",")
                    .append(context.getString(StringResourceIds.beginDate))
                    .append(",")
                    .append(df1.format(startDateVal))
                    .append(",")
                    .append(context.getString(StringResourceIds.endDate))
                    .append(",")
                    .append(df1.format(endDateVal)).
                    append(",")
                    .append("\r\n");

            writer.append(context.getString(StringResourceIds.DateTime));
            writer.append(",");
            // Column headers come from the channels of the exported point.
            for (ChannelDef channel : channelList) {
                // Each channel header cell is the sensor type name and the unit joined by "|".
                writer.append(AppSettings.getSensorTypeName(context, channel.getChannelType()));
                writer.append("|");
                writer.append(channel.getUnitName());
                writer.append(",");
            }
            writer.append("\r\n");

            // Each sample row is its time string, a comma and its display value written as one
            // string; the writer is flushed after every row.
            for (SamplePointData sample : data) {
                writer.append(sample.getStrSampleTime());
                writer.append(",");
                writer.append(sample.getDisplayValue());
                writer.append("\r\n");
                writer.flush();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        }
        // The path is returned only when writing succeeded; null signals a failure.
        return currentFile.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String result) {
        dismissProgress();
        if (result != null) {
            // The message is the success text followed directly by the bracketed path list from
            // exportSamples.
            String message = context.getString(StringResourceIds.report_success) + result;
            DialogHelper.showAlert(context.getString(StringResourceIds.tips),
                    message, context);
        } else {
            DialogHelper.showAlert(context.getString(StringResourceIds.tips),
                    context.getString(StringResourceIds.report_fails), context);
        }
    }

    protected void showProgress() {
        // The dialog is created once and shown again on later calls; a creation failure is printed
        // and leaves it null, which dismissProgress allows for.
        if (progressDialog == null) {
            try {
                progressDialog = DialogHelper.showProcessingProgress(context);
            } catch (Throwable ex) {
                //ignore
                ex.printStackTrace();
            }
        } else {
            progressDialog.show();
        }
    }

    @Override
    public void onPreExecute() {
        showProgress();
    }
}
