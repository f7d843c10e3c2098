/*
 * Offers two import sources in a list: a cloud import that asks for a file name through
 * ContentTextEditActivity, and a local import that picks a file through OpenFileActivity. When
 * either returns RESULT_OK, onActivityResult shows the static processing dialog and starts an
 * ImportPathTask for .json names or an ImportWaveTask for .wave paths, passing handler. The tasks
 * report back as messages. Codes 1001, 1002, 1003 and 1007 carry a status string that closes the
 * dialog and leads to a success toast or an alert, and other non-negative codes carry a string
 * resource id that is shown as a warning toast.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.adapter.MenuItem2;
import cn.ixbenix.instrument.vibration.common.adapter.SettingsAdapter;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.task.ImportPathTask;
import cn.ixbenix.instrument.vibration.common.task.ImportWaveTask;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImportListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EditTitleBar.Listener {
    private static String logTag = ImportListActivity.class.getSimpleName();
    private ListView listView;
    private SettingsAdapter adapter;

    /**
     * Static and shared across instances. Each import replaces it with a new dialog, the handler
     * dismisses it when a result arrives, and onDestroy dismisses and clears it.
     */
    protected static ProgressDialog progressDialog2;

    /**
     * The checked state that refreshItems applies to any item titled StringResourceIds.cloud. It
     * starts as false.
     */
    public boolean cloudEnabled = false;

    /**
     * Shared static items. onCreate wraps them with Arrays.asList, so the list is fixed-size and
     * backed by this array.
     */
    static MenuItem2[] defaultItems = {
            MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.cloud_import),
            MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.local_import),
    };

    List<MenuItem2> items = new ArrayList<MenuItem2>();

    private EditTitleBar titleBar;

    @Override
    public void onSave() {

    }

    @Override
    public void onBack() {
        this.finish();
        overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (RESULT_OK == resultCode) {
            if (requestCode == 1) {
                // Cloud import: the returned name gets .json appended unless it already ends with
                // .json. Example: route becomes route.json, route.txt becomes route.txt.json, and
                // route.json stays unchanged.
                Bundle bundle = data.getExtras();
                String fileNameOrJson = (String) bundle.get("fileName");

                if (!fileNameOrJson.contains(".") || !fileNameOrJson.endsWith(".json"))
                    fileNameOrJson += ".json";

                progressDialog2 = DialogHelper.showProcessingProgress(this);
                // The last argument is true here and false for a local .json file.
                new ImportPathTask(handler, getApplicationContext(), fileNameOrJson, true).execute();
            } else if (requestCode == 2 && RESULT_OK == resultCode) {
                Bundle bundle = data.getExtras();

                String filePath = (String) bundle.get("filePath");

                progressDialog2 = DialogHelper.showProcessingProgress(this);

                // Only paths that end in .json or .wave start a task, and the extension decides
                // which task runs.
                if (filePath.contains(".") && filePath.endsWith(".json"))
                    new ImportPathTask(handler, getApplicationContext(), filePath, false).execute();
                else if (filePath.contains(".") && filePath.endsWith(".wave")) {
                    new ImportWaveTask(handler, getApplicationContext(), filePath).execute();
                }
            }
        }
    }

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes above 1000 are task results with a status string in msg.obj. Codes above 1000
            // that match no branch below reach the return and are ignored.
            if (msg.what > 1000) {
                if (msg.what == 1002) {
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }

                    String executeStatus = (String) msg.obj;

                    // Any status other than the exact string success becomes the alert text, and
                    // pressing OK closes this screen through onBack.
                    if (!"success".equals(executeStatus)) {
                        new AlertDialog.Builder(ImportListActivity.this).setTitle(getString(StringResourceIds.tips)).setMessage((String) msg.obj)
                                .setPositiveButton(StringResourceIds.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBack();
                                    }
                                }).show();
                    } else {
                        Log.i(logTag, "handleMessage:refreshData");

                        Toast.makeText(ImportListActivity.this, getString(StringResourceIds.import_success), Toast.LENGTH_LONG).show();
                    }
                } else if (msg.what == 1007 || msg.what == 1001) {
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }

                    String executeStatus = (String) msg.obj;

                    if (!"success".equals(executeStatus)) {
                        new AlertDialog.Builder(ImportListActivity.this).setTitle(getString(StringResourceIds.tips)).setMessage((String) msg.obj)
                                .setPositiveButton(StringResourceIds.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBack();
                                    }
                                }).show();
                    } else {
                        Log.i(logTag, "handleMessage:refreshData");

                        Toast.makeText(ImportListActivity.this, getString(StringResourceIds.import_success), Toast.LENGTH_LONG).show();
                    }
                } else if (msg.what == 1003) {
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }

                    String executeStatus = (String) msg.obj;

                    // For 1003, a status that starts with Error: is shown as an error and the
                    // string true means an upload succeeded. Any other non-null string is an
                    // exported file path, which is shown in the message and passed to
                    // BaseUIUtil.scanFile, and null means the export failed.
                    if (executeStatus != null && executeStatus.startsWith("Error:")) {
                        DialogHelper.showAlert(
                                getString(StringResourceIds.tips), executeStatus,
                                ImportListActivity.this);
                    } else {
                        if (executeStatus != null && executeStatus.equals("true")) {
                            DialogHelper.showAlertFromRes(
                                    StringResourceIds.alert, StringResourceIds.upload_success,
                                    ImportListActivity.this);
                        } else {
                            if (executeStatus != null) {
                                DialogHelper
                                        .showAlert(
                                                getString(StringResourceIds.tips),
                                                getString(StringResourceIds.export_success,
                                                        executeStatus),
                                                ImportListActivity.this);

                                BaseUIUtil.scanFile(ImportListActivity.this, executeStatus);
                            } else {
                                DialogHelper.showAlertFromRes(
                                        StringResourceIds.alert,
                                        StringResourceIds.export_error,
                                        ImportListActivity.this);
                            }
                        }
                    }
                }

                return;
            }

            // The remaining messages must have a non-negative code and an Integer string resource
            // id in msg.obj; null, zero or negative ids are dropped. Example: what 0 with a
            // positive id shows a toast made of the warning label, a colon and that string.
            if (msg.what < 0)
                return;

            if (msg.obj == null)
                return;

            int resId = (Integer) msg.obj;

            if (resId <= 0)
                return;

            String msgText = getString(resId);

            if (msgText == null)
                return;

            Toast.makeText(ImportListActivity.this, getString(StringResourceIds.warning) + ":" + msgText, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_code_list);

        listView = (ListView) findViewById(ViewIds.list_baseInfo);

        // A fixed-size list view of defaultItems, so the same static MenuItem2 objects back every
        // instance of this screen.
        items = Arrays.asList(defaultItems);

        adapter = new SettingsAdapter(this, 0, 0, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        refreshItems();

        titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
        titleBar.setListener(this);
        titleBar.hideSaveButton();
        titleBar.setTitle(StringResourceIds.import_config);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // position indexes items directly, because the adapter was built from the same list.
        MenuItem2 item = items.get(position);

        if (item == null)
            return;

        // Clicks on disabled or switchable items do nothing; only an enabled, non-switch item
        // reaches the launch below.
        if (!item.isEnabled())
            return;

        if (item.isSwitchable())
            return;

        if (item.getTitleRes() == StringResourceIds.cloud_import) {
            Intent intent = new Intent(this, ContentTextEditActivity.class);
            intent.putExtra("resId", StringResourceIds.cloud_import);
            // Request code 1 sends the returned name to the cloud branch of onActivityResult, and
            // request code 2 below sends the picked path to the local branch.
            startActivityForResult(intent, 1);
            overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
        } else if (item.getTitleRes() == StringResourceIds.local_import) {
            Intent intent = new Intent(this, OpenFileActivity.class);
            startActivityForResult(intent, 2);
            overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
        }
    }

    public void refreshItems() {
        for (MenuItem2 mi : items) {
            // Only an item titled StringResourceIds.cloud takes cloudEnabled. Other items keep their
            // checked state.
            if (mi.getTitleRes() == StringResourceIds.cloud) {
                mi.setChecked(cloudEnabled);
            }
        }

        // Redraws the list after the check states change.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the static dialog from outliving this activity, and clearing the
        // reference makes later handler messages skip it.
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        super.onDestroy();
    }
}
