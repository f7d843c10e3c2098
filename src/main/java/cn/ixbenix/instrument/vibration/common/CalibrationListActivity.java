/*
 * Shows, edits and sends the calibration values of one channel of the current measuring point.
 * onCreate takes the channel at the intent's channelIndex and uses its ongoing calibration data as
 * the baseline. calData, the edited copy, is kept in step with a fixed list of rows through
 * refreshCalValues and refreshItems. Tapping a row opens a picker, text editor or sensor chooser,
 * and onActivityResult writes the answer into calData. Saving runs CalResultSendTask with the
 * handler; on success calData is exported as a JSON file.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.adapter.MenuItem2;
import cn.ixbenix.instrument.vibration.common.adapter.SettingsAdapter;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.comm.ExecutorHolder;
import cn.ixbenix.instrument.vibration.common.model.CalibrationData;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.task.CalResultSendTask;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import h.a.a.b.c;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalibrationListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SampleSource, EditTitleBar.Listener {

    /**
     * Tag used when logging from exportToFile.
     */
    private static String LOG_TAG = "CalibrationListActivity";
    private ListView listView;
    private EditTitleBar titleBar;
    /**
     * Built in onCreate after the early return for a missing point, so refreshItems needs onCreate
     * to have got past that check.
     */
    private SettingsAdapter adapter;
    /**
     * Taken from the intent; only decides whether the full calibration link is shown.
     */
    private int resId;
    private ChannelDef channel;
    /**
     * Working copy that the rows display and that is sent and exported; onCreate replaces this
     * instance with the one from the UI callback.
     */
    protected CalibrationData calData = new CalibrationData();
    /**
     * Baseline that refreshCalValues copies back from when the "last calibration" views are
     * selected; it is replaced when a new direction picks another channel.
     */
    private CalibrationData originalCalData = new CalibrationData();
    protected List<MenuItem2> items = new ArrayList<MenuItem2>();
    /**
     * Static, so every instance of this activity shares the same MenuItem2 objects, and values
     * written by refreshItems stay on them between screens.
     */
    static MenuItem2[] defaultItems = {
            MenuItem2.createSwitch(R.drawable.ic_folder_blue, R.string.sensormacaddr),
            MenuItem2.createSwitch(R.drawable.ic_folder_blue, R.string.direction),
            MenuItem2.createSwitch(R.drawable.ic_folder_blue, R.string.channel_type),
            MenuItem2.createSwitch(R.drawable.ic_folder_blue, R.string.full_range),
            MenuItem2.createSwitch(R.drawable.ic_folder_blue, R.string.zero_avg),
            MenuItem2.createSwitch(R.drawable.ic_folder_blue, R.string.zero_peak),
            MenuItem2.createSwitch(R.drawable.ic_folder_blue, R.string.zero_rms),
            MenuItem2.createSwitch(R.drawable.ic_folder_blue, R.string.full_range_peak),
            MenuItem2.createSwitch(R.drawable.ic_folder_blue, R.string.full_range_rms),
    };
    /**
     * Zero-based index into the measure type names, passed as selIndex to the picker;
     * calData.chType holds the same choice one-based.
     */
    private Integer channelTypeIndex = 0;
    /**
     * Zero-based axis index, one less than the value directionToIndex returns, so "y" gives 1.
     */
    private Integer directionIndex = 0;
    private String sensorMac = "";
    private String macKey = "";
    /**
     * Both flags start true, so the screen first shows the channel's ongoing values rather than
     * the sensor's.
     */
    private boolean showLastZeroCal = true;
    private boolean showLastFullCal = true;
    /**
     * Index into the current point's channel list; startFullCalibration enables only this channel.
     */
    private int channelIndex = 0;

    /**
     * Maps the one-based direction stored in calData to an axis letter: 2 gives "y" and 3 gives
     * "z", while 1, 0 and any other value give "x".
     */
    String axisName(int index) {
        String name = "x";
        switch (index) {
            case 1:
                name = "x";
                break;
            case 2:
                name = "y";
                break;
            case 3:
                name = "z";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Inverse of axisName: "x", "y" and "z" give 1, 2 and 3, and any other string falls back to 1.
     */
    int directionToIndex(String axisName) {
        int index = 1;
        switch (axisName) {
            case "x":
                index = 1;
                break;
            case "y":
                index = 2;
                break;
            case "z":
                index = 3;
                break;
        }
        return index;
    }

    /**
     * Arrays.asList gives a fixed-size view over defaultItems, so items can be updated in place
     * but not grown or shrunk.
     */
    private void initItems() {
        if (items.isEmpty()) {
            items = Arrays.asList(defaultItems);
        }
    }

    /**
     * Reads the selection indexes back from the row texts, so it must run after refreshItems has
     * written them; onCreate calls refreshCalValues first for that reason.
     */
    private void syncSelections() {
        for (MenuItem2 itm : items) {
            int resId = itm.getTitleRes();
            if (resId == R.string.direction) {
                this.directionIndex = directionToIndex(itm.getValue()) - 1;
            } else if (resId == R.string.channel_type) {
                String ct = itm.getValue();
                List<String> contentList = new ArrayList<>();
                // Triaxial sessions use a different name list, so the index is only valid for the
                // list chosen here.
                if (SessionManager.getInstance2().isTriaxial()) {
                    contentList = AppSettings.getMeasureTypeNames(getBaseContext(), true);
                } else {
                    contentList = AppSettings.getMeasureTypeNames(getBaseContext(), false);
                }
                // The last matching name wins; if none matches, channelTypeIndex keeps its
                // previous value.
                for (int i = 0; i < contentList.size(); i++) {
                    if (ct.equals(contentList.get(i))) {
                        this.channelTypeIndex = i;
                    }
                }
            }
        }
    }

    /**
     * Writes each row's text from calData and sensorMac, then redraws the list; rows with any
     * other title are skipped by continue.
     */
    public void refreshItems() {
        String itemName;
        for (MenuItem2 item : items) {
            int id = item.getTitleRes();
            if (id == R.string.sensormacaddr) {
                itemName = sensorMac;
            } else if (id == R.string.direction) {
                itemName = axisName(calData.getDirection());
            } else if (id == R.string.channel_type) {
                List<String> contentList = new ArrayList<>();
                if (SessionManager.getInstance2().isTriaxial()) {
                    contentList = AppSettings.getMeasureTypeNames(this, true);
                } else {
                    contentList = AppSettings.getMeasureTypeNames(this, false);
                }
                // chType is one-based, so chType 1 shows the first name in the list.
                itemName = contentList.get(calData.getChType() - 1);
            } else if (id == R.string.full_range) {
                itemName = String.valueOf(calData.getFullRange());
            } else if (id == R.string.zero_avg) {
                itemName = String.valueOf(calData.getZeroAvg());
            } else if (id == R.string.zero_peak) {
                itemName = String.valueOf(calData.getZeroPeak());
            } else if (id == R.string.zero_rms) {
                itemName = String.valueOf(calData.getZeroRMS());
            } else if (id == R.string.full_range_peak) {
                itemName = String.valueOf(calData.getFullRangePeak());
            } else if (id == R.string.full_range_rms) {
                itemName = String.valueOf(calData.getFullRangeRMS());
            } else {
                continue;
            }
            item.setValue(itemName);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles the outcome messages for the handler passed to CalResultSendTask: 1010 for success,
     * 1011 for failure and 1012 for no response.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String title;
            switch (msg.what) {
                case 1010: // 发送完成
                    dismissProgress();
                    // The success alert is shown whether or not the export works; a failed export
                    // only adds an extra error alert before it.
                    String exportedFile = exportToFile();
                    if(exportedFile == null){
                        DialogHelper.showAlert(getString(R.string.tips), getString(R.string.export_error), CalibrationListActivity.this);
                        title = getString(R.string.calibration_success);
                    } else {
                        BaseUIUtil.scanFile(CalibrationListActivity.this, exportedFile);
                        title = getString(R.string.calibration_success);
                        title += getString(R.string.export_success, exportedFile);
                    }
                    DialogHelper.showAlert(getString(R.string.tips), title, CalibrationListActivity.this);
                    // Runs only after a successful send, so the stored calibration keys for this
                    // sensor are cleared only then.
                    clearCalCache();
                    break;
                case 1011: // 发送失败
                    dismissProgress();
                    // obj is expected to be an Integer array whose second entry is an error string
                    // resource id; with fewer than two entries no message is shown.
                    Integer[] ret = (Integer[]) msg.obj;
                    if(ret.length <= 1)
                        return;
                    Integer errCode = ret[1];
                    // A positive code is used as a string id, so {x, 0} shows only the base text
                    // followed by a period.
                    if (errCode > 0) {
                        title = getString(R.string.fail_to_send_calibration_result) + ":" + getString(errCode);
                    } else {
                        title = getString(R.string.fail_to_send_calibration_result) + ".";
                    }
                    Toast.makeText(CalibrationListActivity.this, title, Toast.LENGTH_LONG).show();
                    break;
                case 1012: // 发送无响应
                    dismissProgress();
                    // The 2 formatted into the text is the same number passed to
                    // CalResultSendTask.
                    title = CalibrationListActivity.this.getString(R.string.send_no_response, 2);
                    Toast.makeText(CalibrationListActivity.this, title, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_list);
        listView = (ListView) findViewById(R.id.list_baseInfo);
        PointDef points = SessionManager.getInstance2().getCurrentPoint();
        // Without a current point the screen stays empty: adapter, channel and title bar are never
        // set up.
        if (points == null) {
            return;
        }
        sensorMac = points.getSensorMac();
        // macKey falls back to "default" when the point has no sensor, the same fallback
        // clearCalCache uses.
        macKey = sensorMac;
        if (sensorMac == null) {
            macKey = "default";
        }
        calData = SessionManager.getInstance2().getUiCallback().getCalibrationData();
        Bundle b = getIntent().getExtras();
        resId = b.getInt("resId", 0);
        channelIndex = b.getInt("channelIndex", 0);
        channel = points.getChannelList().get(channelIndex);// 用户已选择的通道
        // The full calibration link is offered only when the screen was opened for zero batch
        // calibration.
        if (resId == R.string.zeroBatchCalibration) {
            ((TextView) findViewById(R.id.fullCalTextView)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.fullCalTextView)).setVisibility(View.GONE);
        }
        originalCalData = channel.getCalDataOngoing();     // 系统当前值
        initItems();
        adapter = new SettingsAdapter(this, 0, 0, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Must follow the adapter setup, because refreshCalValues ends in refreshItems, which
        // redraws through the adapter.
        refreshCalValues();
        syncSelections();
        titleBar = (EditTitleBar) findViewById(R.id.content_edit_title_bar);
        titleBar.setListener(this);
        titleBar.setSaveButtonTitle(R.string.send);
        titleBar.setTitle(R.string.cali);
        // Registers this screen for the SampleSource callbacks that report the command sent with
        // request code 7.
        SessionManager.getInstance2().addSampleSource(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Builds every key from the sensor address, or "default" when there is none, so only the
     * current sensor's entries are affected.
     */
    private void clearCalCache() {
        c db = new c(this);
        String m = sensorMac == null ? "default" : sensorMac;
        db.m("SYSTEM", "CAL_CHANNEL_ID_" + m);
        db.m("SYSTEM", "CAL_CHANNEL_TYPE_" + m);
        db.m("CAL", "BASELINE_" + m);
        db.m("SYSTEM", "CAL_ZERO_PEAK_" + m);
        db.m("SYSTEM", "CAL_ZERO_RMS_" + m);
        db.m("SYSTEM", "CAL_FULL_" + m);
        db.m("SYSTEM", "CAL_FULL_PEAK_" + m);
        db.m("SYSTEM", "CAL_FULL_RMS_" + m);
        db.c();
    }

    /**
     * Builds sensorMac + "_CAL_" + time formatted as yyyy-MM-dd_HHmm + ".json", so two exports in
     * the same minute get the same name.
     */
    public String buildExportFileName(){
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd_HHmm");
        Calendar c= Calendar.getInstance();
        Date date= new Date();
        String dateStr = sf.format(c.getTime());
        String filename = sensorMac + "_CAL_" + dateStr + ".json";
        return filename;
    }

    /**
     * Writes calData as JSON under the session's output folder in external storage and returns the
     * file's absolute path.
     */
    private String exportToFile(){
        String filename = buildExportFileName();
        File path =Environment.getExternalStorageDirectory(); //获取SDCard的目录
        File file = new File(path, SessionManager.getInstance2().getOutputDirName());
        // mkdirs also returns false when the folder already exists, so this only logs and goes on.
        if (!file.mkdirs()) {
            Log.i(LOG_TAG, "Directory not created, maybe the folder already exists.");
        }
        File exportFile = new File(file, filename);
        // Returns null when the file cannot be created, opened or written.
        if (!exportFile.exists()) {
            try {
                exportFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        FileWriter fw = null;
        try {
            // FileWriter replaces any earlier content, so an export with the same name overwrites
            // the old file.
            fw = new FileWriter(exportFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // writeJson closes this writer, which also closes fw.
        JsonWriter writer = new JsonWriter(fw);
        if (writeJson(calData, writer) == false)
            return null;

        return exportFile.getAbsolutePath();
    }

    /**
     * Serializes calData with Gson, formatting dates as yyyy-MM-dd HH:mm:ss, and returns false if
     * any exception is thrown while writing or flushing.
     */
    public static boolean writeJson(CalibrationData calData, JsonWriter writer) {
        try {
            GsonBuilder gson = new GsonBuilder();
            gson.setDateFormat("yyyy-MM-dd HH:mm:ss");
            gson.create().toJson(calData, new TypeToken<CalibrationData>() {
            }.getType(), writer);
            writer.flush();
        } catch (IOException e) {
            Log.e("writeToJsonFile", e.toString());
            e.printStackTrace();

            return false;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            // The writer is closed in every case, and an error while closing is ignored, so it
            // cannot change the returned result.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {

                }
            }
        }
        return true;
    }

    /**
     * Only the OK button starts the send; cancel and dismissing the dialog do nothing.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirm));
        builder.setMessage(getString(R.string.calibration_confirm, getString(R.string.command_calibration)));
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress shown here is dismissed by the handler when one of the result
                // messages arrives.
                showProcessing();
                new CalResultSendTask(handler, CalibrationListActivity.this,
                        SessionManager.getInstance2().getMainPage().getDeviceManager(),
                        2).executeOnExecutor(ExecutorHolder.getSingleExecutor());
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reports a command result whose text comes from the reason string id. Like the other
     * callbacks it acts only while commandPending is set and clears it, so only the first callback
     * handles a pending command.
     */
    @Override
    public int getSampleCount(int count, int reason) {
        if (!commandPending)
            return -1;
        commandPending = false;
        dismissProgress();
        Toast.makeText(this, "Command " + count + ":" + getString(reason), Toast.LENGTH_LONG).show();
        return -1;
    }

    @Override
    public void onSave() {
        showConfirmDialog();
    }

    @Override
    public boolean isEmpty2() {
        return true;
    }

    /**
     * A channel value of 2 is taken as success of the command sent with request code 7; the export
     * and alerts match the handler's 1010 case but the cache is not cleared here.
     */
    @Override
    public int getSampleAt(int channel) {
        if (!commandPending)
            return -1;

        commandPending = false;

        if (channel == 2) {
            dismissProgress();
            String exportedFile = exportToFile();
            String title = "";
            if(exportedFile == null){
                DialogHelper.showAlert(getString(R.string.tips), getString(R.string.export_error), CalibrationListActivity.this);
                title = getString(R.string.calibration_success);
            } else {
                BaseUIUtil.scanFile(CalibrationListActivity.this, exportedFile);
                title = getString(R.string.calibration_success);
                title += getString(R.string.export_success, exportedFile);
            }
            DialogHelper.showAlert(getString(R.string.tips), title, CalibrationListActivity.this);
        }
        return 0;
    }

    @Override
    public boolean hasData() {
        return commandPending;
    }

    @Override
    public void onBack() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Reports that the command got no response, with location formatted into the message.
     */
    @Override
    public int getRangeAt(int location) {
        if (!commandPending)
            return -1;
        commandPending = false;
        dismissProgress();
        Toast.makeText(this, getString(R.string.send_no_response, location), Toast.LENGTH_LONG).show();
        return -1;
    }

    /**
     * Applies the result of whichever screen onItemClick, startFullCalibration or another caller
     * opened, chosen by request code, then redraws the rows once at the end.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20 && data != null) {
            String name = (String) data.getExtras().get("SensorName");
            sensorMac = (String) data.getExtras().get("SensorMac");
            PointDef points = SessionManager.getInstance2().getCurrentPoint();
            points.setSensorName(name);
            points.setSensorMac(sensorMac);
            // The chosen sensor is saved to the point in the database before the displayed text is
            // set.
            SessionManager.getInstance2().getDatabaseHelper().updatePointSensor(points);

            // A missing or empty address is shown as the "none" text, so sensorMac then holds that
            // label.
            sensorMac = points.getSensorMac() == null ? getString(R.string.none) :
                    points.getSensorMac().equals("") ? getString(R.string.none) : points.getSensorMac();
        } else if (requestCode == 7) {
            showProcessing();
            // Set before sending so that the SampleSource callbacks will act on the answer to
            // command 2.
            commandPending = true;
            SessionManager.getInstance2().getMainPage().getDeviceManager().sendCommand(2);
        } else if (requestCode == 12) {
            if (RESULT_OK == resultCode) {
                Integer result = (Integer) data.getExtras().get("result");
                Integer resId = (Integer) data.getExtras().get("resId");
                String resultTag = (String) data.getExtras().get("resultTag");
                if (result != null) {
                    // result is the picked index and resultTag its text; which row it answers is
                    // told by the returned resId.
                    if (resId == R.string.direction) {
                        // 更新UI中的方向
                        calData.setDirection(directionToIndex(resultTag));
                        this.directionIndex = result;
                        // 更新通道直接值
                        List<ChannelDef> chList = SessionManager.getInstance2().getCurrentPoint().getChannelList();
                        // Switches to the point's channel that has the new direction and the same
                        // channel type. Only its zero values are copied into calData; if no
                        // channel matches, channel and baseline stay as they were.
                        for (ChannelDef ch : chList){
                            if (ch.getDirection() == directionToIndex(resultTag)){
                                if (ch.getChannelType() == this.channel.getChannelType()){
                                    this.channel = ch;
                                    this.originalCalData = ch.getCalDataOngoing();
                                    calData.setZeroAvg(originalCalData.zeroAvg);
                                    calData.setZeroPeak(originalCalData.zeroPeak);
                                    calData.setZeroRMS(originalCalData.zeroRMS);
                                    break;
                                }
                            }
                        }

                    } else if (resId == R.string.channel_type) {
                        // 更新UI中的 通道类型
                        calData.setChType(result + 1);
                        this.channelTypeIndex = result;
                    }
                }
            }
        } else if (requestCode == 13) {
            if (RESULT_OK == resultCode) {
                // Each field comes back as text under its own key and is parsed as a float into
                // the matching calData field.
                int resId = data.getExtras().getInt("resId");
                if (resId == R.string.full_range) {
                    calData.setFullRange(Float.parseFloat(data.getStringExtra("fullRange")));
                } else if (resId == R.string.zero_avg) {
                    calData.setZeroAvg(Float.parseFloat(data.getStringExtra("zeroAvg")));
                } else if (resId == R.string.zero_peak) {
                    calData.setZeroPeak(Float.parseFloat(data.getStringExtra("zeroPeak")));
                } else if (resId == R.string.zero_rms) {
                    calData.setZeroRMS(Float.parseFloat(data.getStringExtra("zeroRMS")));
                } else if (resId == R.string.full_range_peak) {
                    calData.setFullRangePeak(Float.parseFloat(data.getStringExtra("fullRangePeak")));
                } else if (resId == R.string.full_range_rms) {
                    calData.setFullRangeRMS(Float.parseFloat(data.getStringExtra("fullRangeRMS")));
                }
            }
        } else if (requestCode == 6) {
            // 全量程定标结束后，需要更新当前定标值
            refreshCalValues();
        }
        refreshItems();
    }

    /**
     * The two toggles switch between the last (baseline) values and the sensor's current values,
     * relabel the link and reload; any value typed in by hand is overwritten.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.zeroCalTextView) {
            showLastZeroCal = !showLastZeroCal;
            ((TextView) findViewById(R.id.zeroCalTextView)).setText(showLastZeroCal ? R.string.show_last_zero_cal : R.string.show_this_zero_cal);
        } else if (v.getId() == R.id.frCalTextView) {
            showLastFullCal = !showLastFullCal;
            ((TextView) findViewById(R.id.frCalTextView)).setText(showLastFullCal ? R.string.show_last_full_scale_cal : R.string.show_this_full_scale_cal);
        } else {
            // Any other view returns without reloading; only the full calibration link starts a
            // run.
            if (v.getId() == R.id.fullCalTextView) {
                startFullCalibration();
            }
            return;
        }
        refreshCalValues();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View container,
                            int position, long id) {
        // Items with no title match among the special cases are all edited as text with request
        // code 13.
        MenuItem2 item = items.get(position);
        if (null == item) {
            return;
        }
        if (!item.isEnabled()) {
            return;
        }
        if (item.isSwitchable()) {
            return;
        }

        if (item.getTitleRes() == R.string.sensormacaddr) {
            // The request code is also put into the intent so the sensor screen can tell why it
            // was opened.
            Intent intent = SessionManager.getInstance2().createBleMainIntent(this);
            intent.putExtra("requestCode", 20);
            startActivityForResult(intent, 20);
        } else if (item.getTitleRes() == R.string.direction) {
            List<String> contentList = new ArrayList<String>();
            contentList.add("x");
            contentList.add("y");
            contentList.add("z");
            Intent intent = new Intent(CalibrationListActivity.this, ContentListEditActivity.class);
            intent.putExtra("resId", item.getTitleRes());
            // The picker gets the list and the current zero-based index; its result comes back
            // with request code 12.
            intent.putExtra("contentList", (ArrayList) contentList);
            intent.putExtra("selIndex", directionIndex);
            startActivityForResult(intent, 12);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (item.getTitleRes() == R.string.channel_type) {
            Intent intent = new Intent(CalibrationListActivity.this, ContentListEditActivity.class);
            intent.putExtra("resId", item.getTitleRes());
            List<String> contentList = null;
            if (SessionManager.getInstance2().isTriaxial()) {
                contentList = AppSettings.getMeasureTypeNames(getBaseContext(), true);
            } else {
                contentList = AppSettings.getMeasureTypeNames(getBaseContext(), false);
            }
            intent.putExtra("contentList", (ArrayList) contentList);
            // The name list here must match the one used in syncSelections and refreshItems, or
            // the indexes would point to other names.
            intent.putExtra("selIndex", channelTypeIndex);
            startActivityForResult(intent, 12);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            Intent intent = new Intent(CalibrationListActivity.this, ContentTextEditActivity.class);
            intent.putExtra("content", item.getValue());
            intent.putExtra("resId", item.getTitleRes());
            startActivityForResult(intent, 13);
        }
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * chType and direction always come from the baseline; each of the zero and full range groups
     * comes from the baseline when its "last" flag is set, and from the sensor's data otherwise.
     */
    public void refreshCalValues() {
        calData.setChType(originalCalData.chType);
        calData.setDirection(originalCalData.direction);
        CalibrationData calibrationData = channel.getCalDataFromSensor();
        if (showLastZeroCal) {
            calData.setZeroAvg(originalCalData.zeroAvg);
            calData.setZeroPeak(originalCalData.zeroPeak);
            calData.setZeroRMS(originalCalData.zeroRMS);
        } else {
            calData.setZeroAvg(calibrationData.zeroAvg);
            calData.setZeroPeak(calibrationData.zeroPeak);
            calData.setZeroRMS(calibrationData.zeroRMS);
        }
        if (showLastFullCal) {
            calData.setFullRange(originalCalData.fullRange);
            calData.setFullRangePeak(originalCalData.fullRangePeak);
            calData.setFullRangeRMS(originalCalData.fullRangeRMS);
        } else {
            calData.setFullRange(calibrationData.fullRange);
            calData.setFullRangePeak(calibrationData.fullRangePeak);
            calData.setFullRangeRMS(calibrationData.fullRangeRMS);
        }
        refreshItems();
    }

    /**
     * Runs a full range calibration on the selected channel alone; its result comes back with
     * request code 6, which reloads the values.
     */
    public void startFullCalibration() {
        // 只启用当前选择的通道
        for (int i = 0; i < SessionManager.getInstance2().getCurrentPoint().getChannelList().size(); i++) {
            ChannelDef ch = SessionManager.getInstance2().getCurrentPoint().getChannelList().get(i);
            if (i == this.channelIndex) {
                ch.setEnabled(true);
            } else {
                ch.setEnabled(false);
            }
        }
        // Resets the active channel number to 0 before the parameter screen opens.
        SessionManager.getInstance2().setActiveChannel(0);// 通道号归零
        Intent intent = new Intent(this, PointParamActivity.class);
        intent.putExtra("isModbus", SessionManager.getInstance2().getCurrentPoint().isModbus());
        // Marks the run as a full range calibration rather than an ordinary one.
        intent.putExtra("calibrationFull", Boolean.TRUE);
        intent.putExtra("calibration", Boolean.FALSE);
        intent.putExtra("balanceType", 0);
        startActivityForResult(intent, 6);
    }
}
