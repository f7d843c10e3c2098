/*
 * Runs a one-field editing screen whose mode, title and hint come from the launching Intent's
 * extras. onCreate reads the extras, fills the field, and calls configureInput, which sets the
 * keyboard type, length filters, hint text and delete button for the mode named by resId. onSave
 * checks for empty input and then, depending on resId, either writes the value to AppSettings or
 * the database, or returns it to the caller, always ending with RESULT_OK and finish. Path modes
 * work on SessionManager's path list and database helper: rename, copy with all points and
 * channels, or delete after confirmation.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import h.a.a.b.c;

/**
 * The title bar calls onBack and onSave through EditTitleBar.Listener, so its buttons share the
 * back-key and save logic below.
 */
public class ContentTextEditActivity extends BaseActivity implements EditTitleBar.Listener {
    /**
     * A string resource id from the extras. It prefixes the title and selects the branch in
     * configureInput and in onSave; 0 gives no title prefix.
     */
    private int resId;
    /**
     * An index into the current path's point list or the session path list; -1 means no selection,
     * which turns off the point and path branches of configureInput.
     */
    private int selIndex = -1;
    /**
     * maxValue and countTime are read from the extras only when resId is auto_data_colon. A
     * missing extra gives -1, so maxValue <= 0 hides the range hint and countTime < 0 selects the
     * text keyboard.
     */
    private int maxValue = 1360;
    private int countTime = 10;
    /**
     * The hint shown under the field, set by configureInput.
     */
    private String descriptText = "";

    private EditText inputEdit;
    private TextView descriptView;
    private EditTitleBar titleBar;
    private TextView deleteButton;

    /**
     * selPoint and selPath are set only by the point and path branches of configureInput. selPath
     * stays null in other modes, so the delete handler checks it, while the copy and edit branches
     * of onSave read it directly.
     */
    private PointDef selPoint = null;
    private PathDef selPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_text_edit);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Each key has a default, but the caller must put at least one extra, because getExtras
        // returns null for an Intent that has none.
        Bundle extras = getIntent().getExtras();
        resId = extras.getInt("resId", 0);
        // The title is this prefix plus the resInfo extra; for example, resId 0 with resInfo "Fan"
        // gives the title "Fan".
        String resInfoFront = resId > 0 ? getResources().getString(resId) : "";
        selIndex = extras.getInt("selIndex", -1);
        if (resId == StringResourceIds.auto_data_colon) {
            maxValue = extras.getInt("maxValue", -1);
            countTime = extras.getInt("countTime", -1);
        }
        String content = extras.getString("content", "");
        String resInfo = resInfoFront + extras.getString("resInfo", "");
        int inputType = extras.getInt("inputType", InputType.TYPE_CLASS_TEXT);

        inputEdit = (EditText) findViewById(ViewIds.content_edit_result);
        descriptView = (TextView) findViewById(ViewIds.textview_content_edit_descript);

        titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
        titleBar.setListener(this);
        // The button reads "confirm" for password entry, config export and cloud import, and
        // "save" for every other mode.
        titleBar.setSaveButtonTitle((resId == StringResourceIds.login_pass || resId == StringResourceIds.export_config || resId == StringResourceIds.cloud_import) ? StringResourceIds.confirm : StringResourceIds.save);

        // The extras' input type and text apply first. configureInput runs later and may override
        // both, for example with a point or path name or with countTime.
        inputEdit.setInputType(inputType);
        inputEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputEdit.setText(content);
        titleBar.setTitle(resInfo);

        deleteButton = (TextView) findViewById(ViewIds.deleteBtn);
        // Hidden with GONE here; configureInput then switches it to INVISIBLE, or to VISIBLE only
        // for edit_path when more than one path exists.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only path deletion is wired to this button, so it does nothing when no
                        // path was selected.
                        if (selPath == null) return;

                        AlertDialog.Builder builder = new AlertDialog.Builder(ContentTextEditActivity.this);//创建出dialog的建造器的对象
                        builder.setTitle(StringResourceIds.tips);//设置标题
                        builder.setMessage(getString(StringResourceIds.delete_confirm, selPath.getName()));//设置内容
                        //确定按键
                        builder.setPositiveButton(StringResourceIds.btn_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        VibrationDatabaseHelper db = SessionManager.getInstance2().getDatabaseHelper();

                                        long pathId = selPath.getId();
                                        // Rows are removed child first: for each point its channel
                                        // sample data, its point sample data, its channels and
                                        // then the point itself, and the path row only after all
                                        // of them.
                                        for (PointDef point : selPath.getPointList()) {
                                            long pointId = point.getId();
                                            db.deleteSampleChannelDataByPoint(pointId);
                                            db.deleteSamplePointData(pointId);
                                            db.deleteChannelsByPointId(pointId);
                                            db.deletePoint(pointId);
                                        }
                                        db.deletePath(pathId);

                                        Intent intent = new Intent();
                                        // The deleted path's id goes back under the key "path",
                                        // not the "pathId" key that onSave uses, so the caller can
                                        // tell a deletion from a save.
                                        intent.putExtra("path", pathId);
                                        ContentTextEditActivity.this.setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                });
                        // Cancel has an empty handler, so the dialog closes and nothing is
                        // deleted.
                        builder.setNegativeButton(StringResourceIds.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        builder.create().show();//创建dialog并且显示出来
                    }
                }
        );

        // This must follow setText above, so that the name or count that configureInput writes
        // replaces the content extra.
        configureInput(resId);
        // Applies the current configuration once at start, the same call the system makes on
        // rotation.
        onConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * The first matching branch wins. Most branches set the input type, filters and descriptText
     * and then reach the final setText. The local_save, sample_inteval and unmatched branches
     * return early and leave the description view as it was. The auto_data_colon branch also
     * returns early, but it sets the hint itself when maxValue > 0.
     */
    private void configureInput(int titleRes) {
        // INVISIBLE keeps the button's layout space while hiding it, so the layout does not shift
        // between modes.
        deleteButton.setVisibility(View.INVISIBLE);

        if (titleRes == StringResourceIds.login_pass) {
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            descriptText = getString(StringResourceIds.input_pass, 12, getString(StringResourceIds.number));
        } else if (titleRes == StringResourceIds.sensitivity) {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The 12-character cap matches the 12 named in the hint; the same pair is used for the
            // alert and danger values below.
            InputFilter[] filters = {new InputFilter.LengthFilter(12)};
            inputEdit.setFilters(filters);
            descriptText = getString(StringResourceIds.editdescript, 12, getString(StringResourceIds.number));
        } else if (titleRes == StringResourceIds.descriptor) {
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            // A 16-character cap combined with the filter that
            // DialogHelper.createPrintableAsciiFilter builds; both filters must accept each edit.
            InputFilter[] filters = {new InputFilter.LengthFilter(16), DialogHelper.createPrintableAsciiFilter()};
            inputEdit.setFilters(filters);
            descriptText = getString(StringResourceIds.editdescript, 16, getString(StringResourceIds.characters));
        } else if (selIndex > -1 && (titleRes == StringResourceIds.copy_sel_point || titleRes == StringResourceIds.edit_point)) {
            // selIndex must be within the current path's point list; unlike the path branch, there
            // is no clamping here.
            selPoint = SessionManager.getInstance2().getCurrentPath().getPointList().get(selIndex);
            inputEdit.setText(selPoint.getName());
            if (titleRes == StringResourceIds.copy_sel_point) {
                descriptText = getString(StringResourceIds.copy_sel_point_desc);
            } else if (titleRes == StringResourceIds.edit_point) {
                descriptText = getString(StringResourceIds.edit_point_name);
            }
            // The point and path branches set the hint here and then also reach the final setText,
            // so it is written twice with the same text.
            descriptView.setText(descriptText);
        } else if (selIndex > -1 && (titleRes == StringResourceIds.copy_sel_path || titleRes == StringResourceIds.edit_path)) {
            int pathCount = SessionManager.getInstance2().getPathList().size();
            // Clamps a stale index to the last path: with 3 paths and selIndex 5 it becomes 2;
            // with one path it becomes 0.
            if (selIndex >= pathCount) {
                if (pathCount > 1) selIndex = pathCount - 1;
                else selIndex = 0;
            }
            selPath = SessionManager.getInstance2().getPathList().get(selIndex);
            inputEdit.setText(selPath.getName());
            if (titleRes == StringResourceIds.copy_sel_path) {
                descriptText = getString(StringResourceIds.copy_sel_path_desc);
            } else if (titleRes == StringResourceIds.edit_path) {
                descriptText = getString(StringResourceIds.editdescript, 20, getString(StringResourceIds.number));
                // The delete button appears only when more than one path exists, so the last
                // remaining path cannot be deleted from this screen.
                if (pathCount > 1) deleteButton.setVisibility(View.VISIBLE);
            }
            descriptView.setText(descriptText);
        } else if (titleRes == StringResourceIds.g_alert_low || titleRes == StringResourceIds.g_alert_high || titleRes == StringResourceIds.alert_value || titleRes == StringResourceIds.danger_value) {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            InputFilter[] filters = {new InputFilter.LengthFilter(12)};
            inputEdit.setFilters(filters);
            descriptText = getString(StringResourceIds.editdescript, 12, getString(StringResourceIds.number));
        } else if (titleRes == StringResourceIds.packet_length) {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The 20 to 1000 range is only shown in the hint; onSave checks only that the text is
            // not empty before parsing it.
            descriptText = getString(StringResourceIds.pls_input_value, 20, 1000);
        } else if (titleRes == StringResourceIds.packet_interval) {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            descriptText = getString(StringResourceIds.pls_input_value, 1, 100);
        } else if (titleRes == StringResourceIds.cloud_import) {
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            descriptText = getString(StringResourceIds.cloud_import_tip);
        } else if (titleRes == StringResourceIds.sampleFreqAndColon) {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            descriptText = getString(StringResourceIds.pls_input_value, 100, 25600);
        } else if (titleRes == StringResourceIds.sampleNumAndColon) {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            descriptText = getString(StringResourceIds.pls_input_value, 10, 1000);
        } else if (titleRes == StringResourceIds.local_save || titleRes == StringResourceIds.sample_inteval) {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Returns before the hint is set, so these two modes show no range text.
            return;
        } else if (titleRes == StringResourceIds.auto_data_colon) {
            if (maxValue > 0) {
                descriptText = getString(StringResourceIds.pls_input_value_s, 0, maxValue);
                descriptView.setText(descriptText);
            }

            // A number keyboard for the long-sample seconds, text for a custom frequency list such
            // as "500,2000", which comes without a countTime extra.
            inputEdit.setInputType(countTime < 0 ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
            // The count replaces any content extra as the field's starting text.
            inputEdit.setText(String.valueOf(countTime));
            return;
        } else if (titleRes == StringResourceIds.rpmAndColon) {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The range text gets a literal "S" appended, for example "...0...20000" followed by
            // "S".
            descriptText = getString(StringResourceIds.pls_input_value, 0, 20000) + "S";
        } else if (titleRes == StringResourceIds.inner_freq || titleRes == StringResourceIds.outer_freq || titleRes == StringResourceIds.rolling_freq || titleRes == StringResourceIds.cage_freq) {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            descriptText = getString(StringResourceIds.pls_input_value, 0, 100);
        } else {
            // For any other resId the extras' input type and the layout's description stay
            // unchanged.
            return;
        }

        descriptView.setText(descriptText);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    public void onBack() {
        finish();
        // The back transition uses left_in and right_out, here and for the hardware back key.
        overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
    }

    /**
     * Validation runs first and returns without finishing, so the user stays on the screen;
     * otherwise exactly one branch builds the result Intent.
     */
    @Override
    public void onSave() {
        if ((resId == StringResourceIds.add_path || resId == StringResourceIds.copy_sel_path || resId == StringResourceIds.edit_path)) {
            // Only an exact empty string is rejected; text made of spaces passes as a path name.
            if ("".equals(inputEdit.getText().toString())) {
                String tips = getString(StringResourceIds.tips);
                String msg = getString(StringResourceIds.should_not_empty, getString(StringResourceIds.path));
                BaseUIUtil.showAlert(tips, msg, this);
                return;
            }
        } else if ((resId == StringResourceIds.packet_length || resId == StringResourceIds.packet_interval || resId == StringResourceIds.sample_inteval || resId == StringResourceIds.local_save)) {
            if ("".equals(inputEdit.getText().toString())) {
                String tips = getString(StringResourceIds.tips);
                String msg = getString(StringResourceIds.tip_input_value);
                BaseUIUtil.showAlert(tips, msg, this);
                return;
            }
        }

        Intent intent;
        if (resId == StringResourceIds.add_path) {
            PathDef path = new PathDef();
            path.setName(inputEdit.getText().toString());
            // insertPath returns the new row id, which is put under both "pointId" and "pathId".
            long pathId = SessionManager.getInstance2().getDatabaseHelper().insertPath(path);

            intent = new Intent();
            intent.putExtra("pointId", pathId);
            intent.putExtra("pathId", pathId);
        } else if (resId == StringResourceIds.copy_sel_path) {
            // The comparison ignores case, so "Line A" is rejected as a copy of "line a".
            if (inputEdit.getText().toString().equalsIgnoreCase(selPath.getName())) {
                String tips = getString(StringResourceIds.tips);
                String msg = getString(StringResourceIds.tip_another_name);
                BaseUIUtil.showAlert(tips, msg, this);
                return;
            }

            PathDef path = null;
            try {
                // clone gives a separate PathDef carrying selPath's fields. Its id is set to -1
                // before insertPath, and the returned id is stored after, so channel inserts can
                // use it.
                path = selPath.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            path.setName(inputEdit.getText().toString());
            path.setId(-1l);
            VibrationDatabaseHelper db = SessionManager.getInstance2().getDatabaseHelper();
            long pathId = db.insertPath(path);

            path.setId(pathId);
            // These are selPath's own point objects. Each point's code and id, and its channels'
            // ids, are set back to the source values once the copy rows are inserted.
            for (PointDef point : selPath.getPointList()) {
                long srcPointId = point.getId();
                String srcCode = point.getCode();
                // A point's code becomes its source code plus "_1"; when it has no code, its id is
                // used instead, so a point with id 7 and no code is inserted as "7_1", and one
                // with code "P1" as "P1_1".
                point.setCode((srcCode == null ? String.valueOf(srcPointId) : srcCode) + "_1");
                point.setId(-1l);
                // The new point id returned here is used for every channel of this point, so the
                // channels attach to the copy, not the source.
                long pointId = db.insertPoint(point, pathId);

                point.setId(srcPointId);
                point.setCode(srcCode);
                for (ChannelDef channel : point.getChannelList()) {
                    // Each channel is inserted under the new path and the new point, then keeps
                    // its own source id.
                    long srcChannelId = channel.getId();
                    channel.setId(-1l);
                    db.insertChannel(channel, pathId, pointId);
                    channel.setId(srcChannelId);
                }
            }

            intent = new Intent();
            intent.putExtra("pathId", pathId);
        } else if (resId == StringResourceIds.edit_path) {
            // selPath is the object taken from the session's path list, so the new name is seen
            // there as well as in the database row.
            selPath.setName(inputEdit.getText().toString());
            SessionManager.getInstance2().getDatabaseHelper().updatePath(selPath);

            intent = new Intent();
            intent.putExtra("pathId", selPath.getId());
        } else if (resId == StringResourceIds.menu_orgCode) {
            AppSettings.setOrganizationCode(this, inputEdit.getText().toString());
            // After the organization code is stored, SessionManager reloads its serial number.
            SessionManager.getInstance2().loadSerialNumber();

            intent = new Intent();
        } else if (resId == StringResourceIds.local_device_code) {
            AppSettings.setLocalDeviceCode(this, inputEdit.getText().toString());
            SessionManager.getInstance2().loadDeviceName();

            intent = new Intent();
        } else if (resId == StringResourceIds.sample_inteval) {
            // The text is parsed only after the empty check above; the number keyboard set in
            // configureInput limits input to digits.
            AppSettings.setSampleInterval(this, Integer.parseInt(inputEdit.getText().toString()));
            SessionManager.getInstance2().clearSettings();

            intent = new Intent();
        } else if (resId == StringResourceIds.local_save) {
            AppSettings.setSampleLocalSaveDays(this, Integer.parseInt(inputEdit.getText().toString()));
            SessionManager.getInstance2().loadSampleRate();

            intent = new Intent();
        } else if (resId == StringResourceIds.direction) {
            c settings = new c(this);
            settings.q("SYSTEM", "LOCAL_DEVICE_CODE", inputEdit.getText().toString());
            settings.c();

            // The caller gets the text under "direction" together with resId, so it can tell which
            // field changed.
            intent = new Intent();
            intent.putExtra("direction", inputEdit.getText().toString());
            intent.putExtra("resId", resId);
        } else if (resId == StringResourceIds.channel_type) {
            // The channel and range modes below only return the text, each under its own key
            // together with resId; nothing is stored here.
            intent = new Intent();
            intent.putExtra("chType", inputEdit.getText().toString());
            intent.putExtra("resId", resId);
        } else if (resId == StringResourceIds.full_range) {
            intent = new Intent();
            intent.putExtra("fullRange", inputEdit.getText().toString());
            intent.putExtra("resId", resId);
        } else if (resId == StringResourceIds.zero_avg) {
            intent = new Intent();
            intent.putExtra("zeroAvg", inputEdit.getText().toString());
            intent.putExtra("resId", resId);
        } else if (resId == StringResourceIds.zero_peak) {
            intent = new Intent();
            intent.putExtra("zeroPeak", inputEdit.getText().toString());
            intent.putExtra("resId", resId);
        } else if (resId == StringResourceIds.zero_rms) {
            intent = new Intent();
            intent.putExtra("zeroRMS", inputEdit.getText().toString());
            intent.putExtra("resId", resId);
        } else if (resId == StringResourceIds.full_range_peak) {
            intent = new Intent();
            intent.putExtra("fullRangePeak", inputEdit.getText().toString());
            intent.putExtra("resId", resId);
        } else if (resId == StringResourceIds.full_range_rms) {
            intent = new Intent();
            intent.putExtra("fullRangeRMS", inputEdit.getText().toString());
            intent.putExtra("resId", resId);
        } else if (resId == StringResourceIds.save) {
            intent = new Intent();
            intent.putExtra("fileName", inputEdit.getText().toString());
            intent.putExtra("resId", resId);
        } else if (resId == StringResourceIds.login_pass) {
            intent = new Intent();
            intent.putExtra("Password", inputEdit.getText().toString());
            intent.putExtra("resId", resId);
        } else if (resId == StringResourceIds.ip_address) {
            AppSettings.setIpAddress(this, inputEdit.getText().toString());

            intent = new Intent();
        } else if (resId == StringResourceIds.user_name) {
            AppSettings.setUserName(this, inputEdit.getText().toString());

            intent = new Intent();
        } else if (resId == StringResourceIds.user_code) {
            AppSettings.setUserCode(this, inputEdit.getText().toString());

            intent = new Intent();
        } else if (resId == StringResourceIds.root_folder) {
            AppSettings.setRootFolder(this, inputEdit.getText().toString());

            intent = new Intent();
        } else if (resId == StringResourceIds.packet_length) {
            AppSettings.setPacketLength(this, Integer.parseInt(inputEdit.getText().toString()));

            intent = new Intent();
        } else if (resId == StringResourceIds.packet_interval) {
            AppSettings.setPacketInterval(this, Integer.parseInt(inputEdit.getText().toString()));

            intent = new Intent();
        } else if (resId == StringResourceIds.cloud_import) {
            intent = new Intent();
            // Lower-cased before return, while configureInput set a capitals keyboard for cloud
            // import, so typing "ABC" returns "abc".
            intent.putExtra("fileName", inputEdit.getText().toString().toLowerCase());
            intent.putExtra("resId", resId);
        } else if (resId == StringResourceIds.export_config) {
            intent = new Intent();
            intent.putExtra("result", inputEdit.getText().toString().toLowerCase());
            intent.putExtra("resId", resId);
        } else {
            // Any unmatched mode returns the raw text under "result" with resId.
            intent = new Intent();
            intent.putExtra("result", inputEdit.getText().toString());
            intent.putExtra("resId", resId);
        }

        // Every branch that gets this far finishes with RESULT_OK, including modes that only
        // changed settings and return an empty Intent.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the hardware back key like the title bar's back button and consumes the event,
        // so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every way out of this screen ends here: back, save, and path deletion. Each one clears
        // commandPending, inherited from BaseActivity.
        commandPending = false;
        super.finish();
    }
}
