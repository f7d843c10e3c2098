/*
 * Parses a received byte buffer into sample data for one point on a background thread, then posts
 * message 1002 with "success" to the handler. The first execute argument must be a decimal integer
 * string, passed on as pid; a non-numeric value makes parseInt throw.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.ixbenix.instrument.vibration.common.comm.MeasureSettings;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;

import java.nio.ByteBuffer;

public class SendBufferTask extends AsyncTask<String, Void, String> {

    private Context context;
    private Handler handler;
    private ByteBuffer buffer;
    private PointDef point;
    private int index;
    private MeasureSettings settings;

    public SendBufferTask(Context context, Handler handler, ByteBuffer buffer,
                          PointDef point, int index, MeasureSettings settings) {
        this.handler = handler;
        this.buffer = buffer;
        this.point = point;
        this.index = index;
        this.context = context;
        this.settings = settings;
    }

    @Override
    protected String doInBackground(String... url) {
        int pid = Integer.parseInt(url[0]);
        // The channel index comes from the measure settings given at construction.
        SampleDataUtil.parseSamplePoint(buffer, point,
                pid, index, context, settings.getChannelIndex());
        return "success";
    }

    @Override
    protected void onPostExecute(String s) {
        Message ev = new Message();
        ev.what = 1002;
        ev.obj = s;
        handler.sendMessage(ev);
    }

    @Override
    public void onPreExecute() {

    }

}
