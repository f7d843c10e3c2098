/*
 * Exports the sample points recorded in a time range into three tab-separated .csv files, one each
 * for channel ids 1, 2 and 3, in a folder named after the app on external storage. onPreExecute
 * shows a progress dialog. doInBackground reads the range and a filename prefix from its string
 * arguments and calls exportFiles. For each point, the wave data is loaded, peaks are found in
 * each channel's spectrum through SpectrumUtils, and one row is written per peak. Every returned
 * file path is media-scanned, and onPostExecute shows an alert with the X file path or a failure
 * message.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.model.FreqValueDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelTrend;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.common.sample.SpectrumUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExportCsvTask extends AsyncTask<String, Void, String> {
    private static String TAG = "ExportSampleDataTask";
    private Context context;
    /**
     * Created lazily by showProgress and reused if that is called again; dismissProgress closes it
     * in onPostExecute.
     */
    protected ProgressDialog progressDialog = null;

    public ExportCsvTask(Context context) {
        this.context = context;
    }

    /**
     * Queries the points in the range from the session database, writes the three files and scans
     * each returned path. Returns the X file path, or null when writeCsvFiles returns an empty
     * array because opening or writing the files threw an IOException.
     */
    public String exportFiles(long fromTime, long toTime, String prefix){
        List<SamplePointData> samplePointDataList =
                SessionManager.getInstance2().getDatabaseHelper().querySamplePointsByTimeRange(fromTime, toTime);
        Log.i(TAG, "samplePointDataList size is " + samplePointDataList.size());
        String[] csvFilePaths = writeCsvFiles(samplePointDataList, fromTime, toTime, prefix);
        for(int j = 0; j < csvFilePaths.length; j ++) {
            BaseUIUtil.scanFile(context, csvFilePaths[j]);
        }
        // The first entry is always the X file, and a null result makes onPostExecute show the
        // failure alert.
        return csvFilePaths.length > 0? csvFilePaths[0]:null;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Arguments are fromTime, toTime and prefix, in that order. A missing or unparsable time
        // stays 0, so ("1000", "abc") gives fromTime 1000, toTime 0 and prefix "".
        long fromTime = 0, toTime = 0;
        if (strings.length > 0) {
            try {
                fromTime = Long.parseLong(strings[0]);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (strings.length > 1) {
            try {
                toTime = Long.parseLong(strings[1]);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return exportFiles(fromTime, toTime, strings.length > 2? strings[2]: "");
    }

    /**
     * 取消等待框
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(String csvPath) {
        // Dismissed before the alert so the dialog does not cover it.
        dismissProgress();
        if (csvPath != null) {
            DialogHelper.showAlert(context.getString(StringResourceIds.tips),
                    context.getString(StringResourceIds.report_success) + csvPath, context);
        } else {
            DialogHelper.showAlert(context.getString(StringResourceIds.tips),
                    context.getString(StringResourceIds.report_fails), context);
        }
    }

    /**
     * All three files share one name pattern, "<app name>/<from>-<to>_<prefix><axis>.csv", under
     * the external storage root. A channel whose id is not 1, 2 or 3 is not written to any file.
     */
    public String[] writeCsvFiles(List<SamplePointData> samplePointDataList,
                                  long fromTime, long toTime, String prefix) {
        BufferedWriter bwX = null, bwY = null, bwZ = null;
            Date fromDate = new Date(fromTime), toDate = new Date(toTime);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddHHmm");
            // When the two years differ the year is added to the pattern, so the names stay
            // distinct across a year boundary. Within one year the name holds only month, day,
            // hour and minute.
            if (fromDate.getYear() != toDate.getYear()) {
                simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
            }
            String fromTimeStr = simpleDateFormat.format(fromTime), toTimeStr = simpleDateFormat.format(toTime);
            String fileXPath = context.getString(StringResourceIds.app_name) + File.separator + fromTimeStr + "-" + toTimeStr + "_" + prefix +
                    "X" + ".csv";
            String fileYPath = context.getString(StringResourceIds.app_name) + File.separator + fromTimeStr + "-" + toTimeStr + "_" + prefix +
                    "Y" + ".csv";
            String fileZPath = context.getString(StringResourceIds.app_name) + File.separator + fromTimeStr + "-" + toTimeStr + "_" + prefix +
                    "Z" + ".csv";
            File fileX = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    fileXPath);
            File fileY = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    fileYPath);
            File fileZ = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    fileZPath);
            Log.i(TAG, fileX.getAbsolutePath());
            // The three files have the same parent, so creating the X file's folder covers all of
            // them.
            fileX.getParentFile().mkdirs();
            Log.i(TAG, fileX.getParentFile().toString());
            // A failed pre-creation is only logged. Success is decided by opening the streams
            // below, whose IOException ends the method with an empty array.
            if (!fileX.exists()) {
                try {//如果文件不存在，就动态创建文件
                    fileX.createNewFile();//动态创建文件
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
            if (!fileY.exists()) {
                try {//如果文件不存在，就动态创建文件
                    fileY.createNewFile();//动态创建文件
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
            if (!fileZ.exists()) {
                try {//如果文件不存在，就动态创建文件
                    fileZ.createNewFile();//动态创建文件
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }

            try {
                // Files are opened in overwrite mode, so exporting the same range and prefix again
                // replaces the existing file. Java's "UTF-16" charset writes a byte-order mark at
                // the start of each writer.
                bwX = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileX, false), "UTF-16"));
                bwY = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileY, false), "UTF-16"));
                bwZ = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileZ, false), "UTF-16"));
                int count = samplePointDataList.size();

                // Header cells are localized strings. Each cell, including the last, is followed
                // by a tab, and the line ends with CRLF, matching the data rows below.
                StringBuffer head = new StringBuffer();
                head.append(context.getString(StringResourceIds.time));
                head.append("\t");
                head.append(context.getString(StringResourceIds.freq));
                head.append("\t");
                head.append(context.getString(StringResourceIds.value));
                head.append("\t");
                head.append("\r\n");

                bwX.append(head.toString());
                bwY.append(head.toString());
                bwZ.append(head.toString());

                // Errors for a single point are caught inside the loop, so that point is logged
                // and skipped and the export continues with the rest.
                for (int i = 0; i < count; i ++) {
                    try {
                        SamplePointData samplePointData = samplePointDataList.get(i);
                        // This must run before the channel loop, which reads each channel's
                        // spectrum array from the point.
                        SampleDataUtil.loadWaveData(context, samplePointData, true);
                        double sampleFreq = samplePointData.getSampleFreq();
                        sampleFreq *= 1.0;
                        // This is the bin width in Hz: a sampleFreq of 2560 over a sampleLen of
                        // 1024 gives 2.5. Because sampleFreq is a double, a sampleLen of 0 yields
                        // Infinity or NaN here rather than an exception.
                        float freqResolution = (float)(sampleFreq/samplePointData.getSampleLen());
                        String strSampleTime = samplePointData.getStrSampleTime();

                        for (SampleChannelTrend channelTrend: samplePointData.getChannelTrendList()) {
                            StringBuffer sb = new StringBuffer();
                            // Defaults to empty, so a channel with no spectrum array writes no
                            // rows.
                            List<FreqValueDef> peakList = new ArrayList<FreqValueDef>();
                            float[] spectrumArr = channelTrend.getM_pflSampleDataFCH();
                            if (spectrumArr != null) {
                                 // The positive average and the standard deviation are fed with a
                                 // slope series (window 5) and the bin width into findTopPeaks; 5
                                 // and 1.5f are passed to it unchanged.
                                 float avg = SpectrumUtils.averagePositive(spectrumArr);
                                 float stdDev = SpectrumUtils.stdDeviation(spectrumArr, avg);
                                 float[] slopeSeries = SpectrumUtils.computeSlopeSeries(spectrumArr, 5);
                                 peakList = SpectrumUtils.findTopPeaks(spectrumArr, slopeSeries,
                                 freqResolution, avg,stdDev,5, 1.5f);
                            }
                            for (int peakIndex = 0; peakIndex < peakList.size(); peakIndex ++) {
                                FreqValueDef freqValueDef = peakList.get(peakIndex);
                                sb.append(strSampleTime);
                                sb.append("\t");
                                // String.format uses the default locale, so the decimal separator
                                // follows the device setting.
                                sb.append(String.format("%.3f", freqValueDef.getFrequency()));
                                sb.append("\t");
                                sb.append(String.format("%.3f", freqValueDef.getValue()));
                                sb.append("\t");
                                sb.append("\r\n");
                            }

                            // The channel id picks the writer: 1 goes to X, 2 to Y and 3 to Z, and
                            // any other id's rows are dropped.
                            if(channelTrend.getChannelId() == 1){
                                bwX.append(sb.toString());
                            } else if (channelTrend.getChannelId() == 2) {
                                bwY.append(sb.toString());
                            } else if(channelTrend.getChannelId() == 3){
                                bwZ.append(sb.toString());
                            }
                        }

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
                bwX.flush();
                bwY.flush();
                bwZ.flush();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            // An empty array makes exportFiles return null and skip scanning.
            return new String[0];
        } finally {
            // Each writer is closed on its own and close errors are swallowed, so one failing
            // close does not leave the others open.
            if (bwX != null) {
                try {
                    bwX.close();
                } catch (Throwable t) {}
            }
            if (bwY != null) {
                try {
                    bwY.close();
                } catch (Throwable t) {}
            }
            if (bwZ != null) {
                try {
                    bwZ.close();
                } catch (Throwable t) {}
            }
        }
        // The paths are returned only if opening and writing the files succeeded.
        return new String[]{fileX.getAbsolutePath(), fileY.getAbsolutePath(), fileZ.getAbsolutePath()};
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
        // export.
        showProgress();
    }

    /**
     * 打开等待框
     */
    protected void showProgress() {
        // If creation throws, the field stays null and dismissProgress does nothing later.
        if (null == progressDialog) {
            try {
                progressDialog = DialogHelper.showProcessingProgress(context);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            progressDialog.show();
        }
    }
}
