/*
 * Background task that exports sample records not yet marked uploaded from the session database
 * through ServerUploader.saveRecord into two folders on external storage, reporting progress and a
 * final summary to the UI handler. doInBackground creates the folders and calls exportPendingData.
 * That method works through batches of pending rows: it loads each row's channel data and point
 * info, saves the row, and then either marks it uploaded or counts a failure. Its return code
 * decides whether the task finishes, fails or tries again. exportedCount and lastError accumulate
 * over the whole task and feed both the progress messages and the final message.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.IntResultObj;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.common.sample.ServerUploader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.List;

public class BatchExportTask extends AsyncTask<String, Void, String> {
	private static String logTag = "BatchExportDataToFilesTask";
	public static Logger logger = LoggerFactory.getLogger(BatchExportTask.class);
	File exportDir;
	File backupDir;
	/**
	 * Counts rows saved successfully; rows marked uploaded after codes 1 or 3 are not included.
	 */
	int exportedCount = 0;
	/**
	 * Message from the most recent saveRecord failure; thrown exceptions do not update it.
	 */
	String lastError = "";

	private Context context;
	private Handler handler;

	public BatchExportTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	/**
	 * @return 1:所有的数据已完成，0:本轮完成,等待下次处理，2:失败过多
	 */
	private int exportPendingData(VibrationDatabaseHelper db, File exportDir, File backupDir) {
		int r = 0;
		List<SamplePointData> dataList = db.queryUnuploadedSamplePoints(0,10);
		logger.info("Try to export query data list size :" + dataList.size());
		Log.i(logTag, "Try to export query data list size :" + dataList.size());
		try {
			// total counts failed exports, errCount counts query rounds
			int total = 0;
			// An empty first query means nothing is pending, which is reported as 1.
			if (dataList.size() <= 0) {
				return 1;
			}
			// limit caps failures per pass. It is 3, or the list size when fewer rows came back,
			// and it never grows again. Failures add up over the passes of one call, and once they
			// pass limit the export ends with an error. With 10 rows, the fourth failure ends it.
			int limit = 3;
			int errCount = 0;
			// Once any row succeeds this stays true, so later progress messages keep reporting the
			// exported count even after a failure.
			boolean uploadSuccess = false;
			while (dataList.size() > 0) {
				if (isCancelled())
					return 0;
				if (dataList.size() < 3)
					limit = dataList.size();
				for (SamplePointData data : dataList) {
					try {
						// 查询每条数据的通道数据
						List<SampleChannelData> channelDataList = db
								.querySampleChannelDataBySampleId(data.getId());
						// Appends to whatever channel list the row already holds.
						data.getChannelDataList().addAll(channelDataList);
						SampleDataUtil.completePointInfo(data, db);
						String fileName = data.prepareJsonFileName();
						IntResultObj result = ServerUploader.saveRecord(data, fileName, exportDir, backupDir);

						// Codes of zero or below count as success: the row is marked uploaded and
						// counted.
						if (result.getResult() <= 0) {
							db.markSamplePointUploaded(data.getId());
							uploadSuccess = true;
							exportedCount++;
							logger.info("export:" + fileName);
							Log.i(logTag, "export:" + fileName);
						} else {
							lastError = result.getMsg();
							Log.i(logTag, "export error:" + result.getResult() + " reason is " + result.getMsg());
							logger.info("export error:" + result.getResult() + " reason is " + result.getMsg());
							// Codes 3 and 1 are logged as errors but the row is still marked
							// uploaded, so it is not retried and does not add to total; any other
							// code counts as a failure.
							if (result.getResult() == 3 || result.getResult() == 1) {
								db.markSamplePointUploaded(data.getId());
							} else {
								total++;
							}
						}
					} catch (Throwable err) {
						logger.error("Export files to server error:", err);
						total++;
					}

					if (isCancelled())
						break;
					sendExportProgress(uploadSuccess, lastError);
					if (total > limit)
						break;
				}

				// After the fourth pass the call returns 0. doInBackground then pauses and calls
				// again, and total and limit start fresh because they are locals.
				errCount++;
				if (errCount > 3)
					return 0;
				if(isCancelled()){
					return 0;
				}
				if(total>limit){
					return 2;
				}

				dataList = db.queryUnuploadedSamplePoints(0,10);

				if (dataList.size() <= 0) {
					return 1;
				}
				logger.info("Try to export query data list size :"
						+ dataList.size());
				Log.i(logTag,
						"Try to export query data list size :"
								+ dataList.size());
			}
		} catch (Throwable err) {
			logger.error("Export files to server error:", err);
			Log.i(logTag, "Export files to server error:"+err.getLocalizedMessage());
			return 0;
		}
		return r;
	}

	/**
	 * Posts message 1008 carrying the running count on success, or the failure text followed by
	 * errMessage. A null handler or an exception while sending skips the update silently.
	 */
	private void sendExportProgress(boolean success, String errMessage) {
		Message msg = new Message();
		msg.what = 1008;
		if (success) {
			msg.obj = context.getResources().getString(StringResourceIds.export_in_process) + ","
					+ context.getResources().getString(StringResourceIds.exported_number, exportedCount);
		} else {
			msg.obj = context.getResources().getString(StringResourceIds.exportFailure) + errMessage;
		}
		try {
			if (handler != null)
				handler.sendMessage(msg);
		} catch (Exception err) {

		}
	}

	@Override
	protected String doInBackground(String... paras) {
		File databaseFolder = Environment.getExternalStorageDirectory();
		exportDir = new File(databaseFolder, SessionManager.getInstance().getFilesDirName());
		backupDir = new File(databaseFolder, SessionManager.getInstance().getOutputDirName());
		// mkdirs returns false both when the folder already exists and when creation fails; the
		// task continues in either case.
		if (!exportDir.mkdirs()) {
			Log.i(logTag, exportDir.getPath() + " not created, maybe the folder already exists.");
		}
		if (!backupDir.mkdirs()) {
			Log.i(logTag, backupDir.getPath() + "  not created, maybe the folder already exists.");
		}

		VibrationDatabaseHelper db = SessionManager.getInstance().getDatabaseHelper();
		// Repeats passes with 100 ms pauses until one reports everything exported or too many
		// failures, or the task is cancelled.
		while (!isCancelled()) {
			SessionManager.getInstance().getCurrentPath().getPointList();
			int r = exportPendingData(db, exportDir, backupDir);
			if (r == 1) {// 正常完成
				return "success";
			} else if (r == 2) {
				return "error";
			} else {// 0,等待
				if (isCancelled()) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after cancellation, when AsyncTask passes this value to onCancelled(result)
		// instead of onPostExecute.
		return "success";
	}

	/**
	 * Runs once doInBackground has returned; the export loop itself polls isCancelled and stops
	 * between rows.
	 */
	protected void onCancelled(String result) {
		super.onCancelled(result);
		Log.i(logTag, "====onCancelled:" + result);
	}

	// 在Task完成的时候，执行// 参数为doInBackground的返回值
	@Override
	protected void onPostExecute(String result) {
		// Posts 1009 with the exported count, preceded by lastError when the result is not
		// "success". Unlike sendExportProgress, this does not check for a null handler.
		Message msg = new Message();
		msg.what = 1009;
		if (result.equals("success")) {
			msg.obj = context.getResources().getString(StringResourceIds.exported_number, exportedCount);
		} else {
			msg.obj = context.getResources().getString(StringResourceIds.process_has_error, lastError) + " "
					+ context.getResources().getString(StringResourceIds.exported_number, exportedCount);
		}
		handler.sendMessage(msg);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.i(logTag, "onCancelled====");
	}
}
