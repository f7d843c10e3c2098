/*
 * Imports a JSON array of path definitions on a background thread, either from an S3 bucket or
 * from a local file, and hands it to savePathDefs. savePathDefs stores every path, point and
 * channel in the database and appends the paths to the session list. doInBackground returns
 * "success" or "error", and onPostExecute posts that string to the handler as message 1007. The
 * source and the cloud flag are fixed in the constructor, and savePathDefs reports failure through
 * saveFailed instead of throwing.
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
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.sample.S3Util;

import com.amazonaws.internal.SdkFilterInputStream;
import com.amazonaws.services.s3.model.S3Object;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class ImportPathTask extends AsyncTask<String, Void, String> {

    private Handler handler;

    private String source = null;
    private boolean fromCloud = false;
    private VibrationDatabaseHelper dbHelper;
    /**
     * Set by savePathDefs when any step of the save throws; both load paths read it right after
     * the call to choose between "success" and "error".
     */
    private boolean saveFailed = false;

    public ImportPathTask(Handler handler, Context context,
                          String sourcePath, boolean isFromCloud) {
        this.handler = handler;
        this.source = sourcePath;
        this.fromCloud = isFromCloud;
    }

    /**
     * Renames clashing paths, stores each path with its points and channels, appends them to the
     * session list and selects the first imported path. Exceptions are printed and recorded, so
     * callers report an error.
     */
    public void savePathDefs(PathDef[] pds) {

        try {
            List<PathDef> list = SessionManager.getInstance().getPathList();
            // Paths at indexes below this count existed before the import. The clash check
            // compares only against them, and the first imported path lands at this index.
            int orginalSize = list.size();
            // Append "1" to the name of an imported path that clashes with an existing one
            for (int i = 0; i < pds.length; i++) {
                for (int k = 0; k < orginalSize; k++) {
                    PathDef pi = list.get(k);
                    // The match ignores case and the suffix is added once, e.g. importing "Pump"
                    // beside an existing "pump" stores "Pump1"; the new name is not checked again.
                    if (pi.getName().equalsIgnoreCase(pds[i].getName())) {
                        pds[i].setName(pds[i].getName() + "1");

                        break;
                    }
                }
            }
            dbHelper = SessionManager.getInstance().getDatabaseHelper();
            for (int i = 0; i < pds.length; i++) {

                // The path row goes in first because its id keys the point rows, and each point id
                // in turn keys its channel rows; the ids are written back into the model objects.
                long pathId = dbHelper.insertPath(pds[i]);
                pds[i].setId(pathId);

                for (PointDef pt : pds[i].getPointList()) {
                    long pointId = dbHelper.insertPoint(pt, pathId);
                    pt.setId(pointId);
                    pt.setPathId((int) pathId);

                    for (ChannelDef ch : pt.getChannelList()) {
                        ch.setId(dbHelper.insertChannel(ch, pathId, pointId));
                    }
                }
            }
            // Paths are appended only after all inserts returned, so an exception during the
            // inserts leaves the session list as it was.
            for (int i = 0; i < pds.length; i++) {
                list.add(pds[i]);
            }

            SessionManager.getInstance().setPathList(list);
            // Selects the first imported path, e.g. index 3 when 3 paths existed. The point index
            // is set to 0 only when that path has points; otherwise it keeps its previous value.
            if (pds.length > 0) {
                SessionManager.getInstance().setPathIndex(orginalSize);
                if (list.get(orginalSize).getPointList().size() > 0) {
                    SessionManager.getInstance().setPointIndex(0);
                }
            }
        } catch (Exception ex) {
            System.out.println(ex);
            saveFailed = true;
        }
    }

    @Override
    protected String doInBackground(String... url) {
        String fileName = source;

        if (fromCloud) {
            // The bucket name is the device serial number with "report" appended, and the object
            // key is the file name under the "AppConfig/" prefix.
            String bucketName = SessionManager.getInstance().getSerialNumber() + "report";

            PathDef[] pds = null;

            S3Object obj = null;
            try {
                obj = S3Util.getObject("AppConfig/" + fileName, bucketName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A failed fetch, a null stream, unparsable JSON, a null result or an empty array all
            // fall through to the final "error".
            if (obj != null) {
                SdkFilterInputStream is2 = obj.getObjectContent();
                if (is2 != null) {
                    try {
                        com.google.gson.GsonBuilder hJSONSerializerBuilder = new com.google.gson.GsonBuilder();
                        // Any date values in the JSON are parsed with this pattern.
                        hJSONSerializerBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                        com.google.gson.Gson hJSONSerializer  = hJSONSerializerBuilder.create();

                        try {
                            pds = hJSONSerializer.fromJson(new InputStreamReader(is2, "UTF-8"), PathDef[].class);
                        } catch (com.google.gson.JsonSyntaxException | com.google.gson.JsonIOException | UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }
                        if (pds != null && pds.length > 0) {
                            savePathDefs(pds);
                            return saveFailed ? "error" : "success";
                        }
                    } finally {
                        // Runs in every case, including after the early return that follows
                        // saving.
                        try {
                            is2.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        } else {
            return loadPathsFromFile(fileName);
        }

        return "error";
    }

    @Override
    protected void onPostExecute(String  s) {
        Message loadPathEvent = new Message();
        loadPathEvent.what = 1007;
        loadPathEvent.obj = s;
        handler.sendMessage(loadPathEvent);
    }

    @Override
    public void onPreExecute() {
    }


    /**
     * Reads the whole file as a JSON array of paths and saves it. Any exception returns "error",
     * including a missing file, malformed JSON, or a null or empty result that makes pds[0] throw.
     * The reader is closed afterwards only if it was opened.
     */
    public  String loadPathsFromFile(String filePath) {
        BufferedReader buf = null;
        try {
            try {
                buf = new BufferedReader(new FileReader(filePath));
                PathDef[] pds = null;

                com.google.gson.GsonBuilder hJSONSerializerBuilder = new com.google.gson.GsonBuilder();
                hJSONSerializerBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                com.google.gson.Gson hJSONSerializer  = hJSONSerializerBuilder.create();

                pds = hJSONSerializer.fromJson(buf, PathDef[].class);
                System.out.println("Object mode: " + pds[0]);
                savePathDefs(pds);
                if (saveFailed) {
                    return "error";
                }
            } catch (Exception ex) {
                System.out.println(ex);
                return "error";
            }

        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "success";
    }

}
