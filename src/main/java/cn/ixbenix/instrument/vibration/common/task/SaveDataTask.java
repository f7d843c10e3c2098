/*
 * Runs SampleDataUtil.loadWaveData for one sample off the UI thread, then posts message 1002 to
 * the handler.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;

public class SaveDataTask extends AsyncTask<String, Void, String> {

	private Handler handler;
	private Context context;
	private SamplePointData data;
    public SaveDataTask(Handler handler, Context context, SamplePointData data) {
    	this.handler = handler;
    	this.context = context;
    	this.data = data;
    }
	
	@Override
    protected String doInBackground(String... params) {
		SampleDataUtil.loadWaveData(context, data, false);
		// The text is fixed, so the handler receives "success" whatever the load did, provided it
		// returns.
		return "success";
    }

    @Override
    protected void onPostExecute(String result) {
    	Message msg = new Message();
    	// 1002 is the same code ImportWaveTask uses for its result.
    	msg.what = 1002;
    	msg.obj = result;
    	handler.sendMessage(msg);
    }


	@Override
    public void onPreExecute() {
    }
	
}
