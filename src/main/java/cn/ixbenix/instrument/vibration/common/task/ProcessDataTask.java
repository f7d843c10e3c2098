/*
 * Wraps a single SampleDataUtil.saveWaveFile call so it runs on the AsyncTask worker thread, with
 * onPostExecute delivering the result on the UI side.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;

/**
 * Runs SampleDataUtil.saveWaveFile off the UI thread and posts its returned string to the
 * handler as message 1019. The Context argument is accepted but not stored.
 */
public class ProcessDataTask extends AsyncTask<String, Void, String> {

    static {
        org.slf4j.LoggerFactory.getLogger(ProcessDataTask.class);
    }
    
	private Handler handler;
	/**
	 * Package-private, so same-package code can read or swap the sample and helper before the task
	 * runs.
	 */
	SamplePointData data;
	VibrationDatabaseHelper config;
    public ProcessDataTask(Handler handler, Context context, SamplePointData data, VibrationDatabaseHelper config) {
    	this.handler = handler;
    	this.data = data;
    	this.config = config;
    }
	
	@Override
    protected String doInBackground(String... params) {
		
		// The sample's own id is passed as the third argument, and the execute parameters are
		// ignored.
		return SampleDataUtil.saveWaveFile(config, this.data, this.data.getId());
		
    }

    @Override
    protected void onPostExecute(String result) {
    	Message msg = new Message();
    	msg.what = 1019;
    	msg.obj = result;
    	handler.sendMessage(msg);
    }


	@Override
    public void onPreExecute() {
    }
	
}
