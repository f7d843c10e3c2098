/*
 * Loads the path configuration in the background, either from the default source for the context
 * or from a given file path. The result becomes the session's path list with the first path and
 * point selected, and every path, point and channel is stored in the database. The result string
 * is posted to the handler as message 1001.
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PathHelper;
import cn.ixbenix.instrument.vibration.common.model.PointDef;

import java.util.ArrayList;
import java.util.List;

public class LoadConfigTask extends AsyncTask<String, Void, String> {

    private Context context;
    private VibrationDatabaseHelper dbHelper;
    private Handler handler;

    private String path = null;

    public LoadConfigTask(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    public LoadConfigTask(Handler handler, Context context, String path) {
        this.handler = handler;
        this.context = context;
        this.path = path;
    }

    @Override
    protected String doInBackground(String... url) {

        List<PathDef> pathList = new ArrayList<PathDef>();

        try {
            // path is null when the two-argument constructor was used, which selects the
            // context-based load.
            if (path == null) {
                pathList = PathHelper.loadConfig(context);
            } else {
                pathList = PathHelper.loadConfig(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "error";
        }

        for (PathDef p : pathList) {
            p.logSelf();

        }
        // The loaded list replaces the session list instead of being appended to it. It is set
        // before the inserts, so the ids assigned below reach the same objects the session holds.
        SessionManager.getInstance().setPathList(pathList);
        if (pathList.size() > 0) {
            SessionManager.getInstance().setPathIndex(0);
            if (pathList.get(0).getPointList().size() > 0) {
                SessionManager.getInstance().setPointIndex(0);
            }
        }
        dbHelper = SessionManager.getInstance().getDatabaseHelper();
        // Inserts follow the keys: each path id before its points, each point id before its
        // channels.
        for (PathDef p : pathList) {
            long pathId = dbHelper.insertPath(p);
            p.setId(pathId);

            for (PointDef pt : p.getPointList()) {
                long pointId = dbHelper.insertPoint(pt, pathId);
                pt.setId(pointId);
                pt.setPathId((int) pathId);

                for (ChannelDef ch : pt.getChannelList()) {
                    ch.setId(dbHelper.insertChannel(ch, pathId, pointId));
                }
            }
        }
        return "success";
    }

    @Override
    protected void onPostExecute(String s) {
        Message loadPathEvent = new Message();
        loadPathEvent.what = 1001;
        loadPathEvent.obj = s;
        handler.sendMessage(loadPathEvent);
    }

    @Override
    public void onPreExecute() {
    }

}
