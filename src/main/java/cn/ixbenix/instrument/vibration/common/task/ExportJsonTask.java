/*
 * Serializes every stored path, with its points and each point's channels, from the database into
 * a JSON array. The JSON is written to a file in the app-named folder on external storage, then
 * uploaded through ServerUploader. writeJson builds the tree in memory by querying points per path
 * and channels per point, skipping records whose id is zero or negative. It then writes with Gson
 * and closes the writer in every case. doInBackground returns the file path, or a string starting
 * with "Error:", and onPostExecute posts it to the Handler as message 1003.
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
import cn.ixbenix.instrument.vibration.common.model.BooleanResultObj;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.sample.ServerUploader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class ExportJsonTask extends AsyncTask<String, Void, String> {
    static {
        LoggerFactory.getLogger(ExportJsonTask.class);
    }

    private Handler handler;
    private Context context;
    private String fileName;

    public ExportJsonTask(String fileName, Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
        this.fileName = fileName;
    }


    /**
     * The writer passed in is closed here in all cases, including failures, so callers must not
     * reuse it. Returns success with an empty message, or failure with "writeToJsonFile" followed
     * by the exception text.
     */
    public static BooleanResultObj writeJson(JsonWriter out){
        VibrationDatabaseHelper databaseHelper = SessionManager.getInstance2().getDatabaseHelper();
        List<PathDef> pathDefs = databaseHelper.queryPaths();
        String errMsg = null;
        try {
            //1.在内存中组装路径、测点和通道
            for(PathDef path: pathDefs) {
                // Ids of zero or below are skipped at each level, and the skipped records are left
                // out of the nested output.
                if(path.getId() <= 0)
                    continue;
                List<PointDef> pointDefs = databaseHelper.queryPointsByPathId(path.getId());
                for(PointDef point: pointDefs){
                    if(point.getId() <= 0)
                        continue;
                    List<ChannelDef> channelDefs = databaseHelper.queryChannels(point.getId());
                    for(ChannelDef channel: channelDefs){
                        if(channel.getId() <= 0)
                            continue;
                        // Channels are attached before the point is added to the path, so each
                        // point is complete when it joins the tree.
                        point.addChannel(channel);
                    }
                    path.addPoint(point);
                }
            }

            // The date pattern applies to any Date fields Gson finds in the model objects.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // The anonymous TypeToken keeps the generic element type, so Gson serializes the list
            // as List<PathDef>.
            Type type = new TypeToken<List<PathDef>>() {
            }.getType();
            gson.toJson(pathDefs, type ,out);
            out.flush();
            return new BooleanResultObj(true, "");
        } catch (IOException e) {
            Log.e("writeToJsonFile", e.toString());
            e.printStackTrace();
            errMsg = "writeToJsonFile" + e.toString();
        } catch (Exception e){
            e.printStackTrace();
            errMsg = "writeToJsonFile" + e.toString();
        }finally {
            try {
                if (out != null)
                    out.close();
            } catch (Throwable t) {

            }
        }
        return new BooleanResultObj(false, errMsg);
    }

    @Override
    protected String doInBackground(String... strings) {
        String fileName = this.fileName;
        // The only input is the constructor's fileName; the relative path is "<app
        // name>/<fileName>" under the external storage root.
        String fullPath = context.getString(StringResourceIds.app_name) + File.separator + fileName;
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                fullPath);
        file.getParentFile().mkdirs();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter fileWriter = null;
        try {
            // FileWriter truncates any existing file with this name and encodes with the platform
            // default charset.
            fileWriter = new FileWriter(file);
        } catch (IOException e) {
            e.printStackTrace();
            return "Error: Failed to export json file,reason is " + e.toString();
        }
        // JsonWriter.close also closes the FileWriter, so the file is complete before its length
        // is read below.
        BooleanResultObj resultObj = writeJson(new JsonWriter(fileWriter));
        if(!resultObj.isSuccess()){
            return "Error: Failed to export json file,reason is " + resultObj.getMsg();
        }
        String filePath = file.getAbsolutePath();
        long fileSize = file.length();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file.getPath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The uploader's outcome is not checked; the file path is returned once the JSON was
        // written.
        ServerUploader.uploadStream(fileName, inputStream, fileSize);
        return filePath;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    protected void onPostExecute(String fileName) {
        Message message = new Message();
        // Uses the same what code, 1003, as UploadSampleDataTask. obj holds either the file path
        // or an "Error:" string.
        message.what = 1003;
        message.obj = fileName;
        handler.sendMessage(message);
    }
}
