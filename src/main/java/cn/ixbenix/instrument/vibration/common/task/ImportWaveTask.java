/*
 * Imports a wave file chosen by path: reads its samples, stores them as a sample record in the
 * database, copies the file into the app folder on external storage when it lives elsewhere, and
 * posts the record's description to the handler as message 1002. The path comes from the
 * constructor; arguments passed to execute are ignored.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.FileCopier;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImportWaveTask extends AsyncTask<String, Void, String> {

	private Handler handler;
	private Context context;
	private String filePath;
	
    public ImportWaveTask(Handler handler, Context context, String filePath) {
    	this.handler = handler;
    	this.context = context;
    	this.filePath = filePath;
    }
	
	@Override
    protected String doInBackground(String... path) {
		
		// read the wave data from the wav file, and then save
		// the wave data to database and wav file at app folder
		File inWaveFile = new File(this.filePath);
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(inWaveFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// This string also travels as message 1002, so the handler can tell failure from
			// success only by the text.
			return "error";
		}
		
		SamplePointData data = SampleDataUtil.readWave(context, inputStream);
		// The copy below reuses this name, so the file keeps its name in the app folder.
		data.setFileName(inWaveFile.getName());
		VibrationDatabaseHelper helper = SessionManager.getInstance2().getDatabaseHelper();
		File externalStorage = Environment.getExternalStorageDirectory();
		File folder = new File(externalStorage, SessionManager.getInstance2().getFilesDirName());
		
		Log.i("folder path:", folder.getAbsolutePath());
		Log.i("exist file parent:", inWaveFile.getParent()); 
		
		// Paths are compared as strings: a file at /sdcard/X/a.wav with folder /sdcard/X is not
		// copied.
		boolean moveWave = !folder.getAbsolutePath().equals(inWaveFile.getParent());
		Log.i("moveWave:", String.valueOf(moveWave)); 
		// database
		SampleDataUtil.saveSamplePoint(helper, data, false);
		// wave file
		if (moveWave){
			// Creates the folder if needed so the copy has a target directory.
			folder.mkdirs();
			File outWaveFile = new File(folder, data.getFileName());
			FileCopier.copyFile(inWaveFile.getAbsolutePath(), outWaveFile.getAbsolutePath());
		}
		return data.getDescript();
    }

    @Override
    protected void onPostExecute(String result) {
    	Message msg = new Message();
    	msg.what = 1002;
    	msg.obj = result;
    	handler.sendMessage(msg);
    	
    }


	@Override
    public void onPreExecute() {
    }
	
}
