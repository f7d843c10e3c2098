/*
 * Builds sample data for one point from a signal index range on a background thread, then posts
 * message 1002 with "success", the same code the buffer task posts. The first execute argument
 * must be a decimal integer string; it is passed on as pid, and anything else makes parseInt
 * throw.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.ixbenix.instrument.vibration.common.comm.IndexRange;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;

public class SendPointTask extends AsyncTask<String, Void, String> {

    private Context context;
    private Handler handler;
    private IndexRange indexRange;
    private PointDef point;
    private int index;

    public SendPointTask(Context context, Handler handler, IndexRange indexRange,
                         PointDef point, int index) {
        this.handler = handler;
        this.indexRange = indexRange;
        this.point = point;
        this.index = index;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... url) {
        int pid = Integer.parseInt(url[0]);
            SampleDataUtil.buildPointFromSignal(indexRange, point,
                    pid, index, context);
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
