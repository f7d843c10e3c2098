/*
 * Shows a list of string choices passed in through the launching intent's extras and returns the
 * user's pick to the caller through setResult. The "resId" extra decides the list kind. It selects
 * either a plain single-choice adapter or a radio adapter; the radio adapter also adds the initial
 * value when it is missing and, when custom entries are allowed, a trailing custom row that opens
 * ContentTextEditActivity. Values typed there come back in onActivityResult and are inserted
 * before that custom row. For the Bluetooth-name kind, saving asks for confirmation and starts
 * NameResultSendTask. The screen also registers as a SampleSource, so SessionManager callbacks can
 * report success, failure or no response while commandPending is set.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.vibration.common.adapter.ListItem;
import cn.ixbenix.instrument.vibration.common.adapter.RadioAdapter;
import cn.ixbenix.instrument.vibration.common.adapter.StringChoiceAdapter;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.comm.ExecutorHolder;
import cn.ixbenix.instrument.vibration.common.comm.VibrationProtocol;
import cn.ixbenix.instrument.vibration.common.task.NameResultSendTask;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ContentListEditActivity extends BaseActivity implements EditTitleBar.Listener,
        AdapterView.OnItemClickListener, SampleSource {
    private ListView listView;
    /**
     * Replaced in onCreate by the caller's list; holds display strings and, when the radio adapter
     * is used, matches itemList index for index.
     */
    ArrayList<String> contentList = new ArrayList<String>();
    StringChoiceAdapter plainAdapter;
    RadioAdapter choiceAdapter;
    List<ListItem> itemList = new ArrayList<ListItem>();

    /**
     * Index of the chosen row, read from the "selIndex" extra in onCreate and moved by
     * loadContent, onItemClick and onActivityResult.
     */
    int selIndex = -1;
    private int contentResId;
    private EditTitleBar titleBar;
    /**
     * When true, the last row of the radio list is the custom-entry row rather than a value.
     */
    boolean allowCustom = true;
    String selectedValue = null; //传递被选中的结果
    String initialValue = null;
    private int maxValue;
    private int countTime;

    /**
     * Handler given to NameResultSendTask; the message code picks success, failure with an Integer
     * array payload, or no response.
     */
    private final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1030: {
                    dismissProgress();
                    String strMsg = getString(StringResourceIds.bluetooth_name)
                            + getString(StringResourceIds.modify_success);
                    Intent i = new Intent();
                    // On success only "resultTag" is returned, not the "result" index or "resId"
                    // that onSave puts in.
                    i.putExtra("resultTag", selectedValue);
                    ContentListEditActivity.this.setResult(RESULT_OK, i);
                    finish();
                }
                break;
                case 1031: {
                    dismissProgress();
                    Integer[] result = (Integer[]) msg.obj;
                    // The failure payload needs at least two entries, because index 1 carries the
                    // reason's string resource id.
                    if (result.length <= 1) return;
                    int resId = result[1].intValue();
                    result[0].intValue();
                    String failedReason;
                    // A positive id is treated as a string resource and appended after a colon;
                    // otherwise the generic message ends with a period.
                    if (resId > 0) {
                        failedReason = getString(StringResourceIds.modify_failed)
                                + ":" + getString(resId);
                    } else {
                        failedReason = getString(StringResourceIds.modify_failed) + ".";
                    }
                    Toast.makeText(ContentListEditActivity.this, failedReason, Toast.LENGTH_LONG).show();
                }
                break;
                case 1032: {
                    dismissProgress();
                    // 0x0b is 11, the same command code the confirm dialog passes to
                    // NameResultSendTask.
                    Toast.makeText(ContentListEditActivity.this,
                            getString(StringResourceIds.send_no_response, 0x0b), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    };

    /**
     * Cancel only closes the dialog; OK shows progress and starts the name task with command code
     * 11.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(StringResourceIds.confirm));
        builder.setMessage(getString(StringResourceIds.calibration_confirm, getString(StringResourceIds.modify_bluetooth_name)));
        builder.setCancelable(true);
        builder.setNegativeButton(StringResourceIds.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.setPositiveButton(StringResourceIds.btn_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProcessing();
                String name = SessionManager.getInstance2().getUiCallback().getNiyaCommandData().getName();
                // The task gets this handler, this activity and the session's device manager, and
                // runs on the executor ExecutorHolder.getSingleExecutor returns.
                new NameResultSendTask(resultHandler, ContentListEditActivity.this,
                        SessionManager.getInstance2().getMainPage().getDeviceManager(),
                        11).executeOnExecutor(
                        ExecutorHolder.getSingleExecutor(), new String[0]);
            }
        });
        builder.create().show();
    }

    /**
     * Maps the list kind to the label of its custom row. The frequency kind picks between two
     * labels by isFullFeatured, and the sample-number kind allows a custom row only when full
     * featured. Kinds not listed get the plain adapter, with no inserted initial value and no
     * custom row.
     */
    private void initList() {
        if (contentResId == StringResourceIds.measure_unit) {
            loadContent(StringResourceIds.other_unit, true);
            return;
        }
        if (contentResId == StringResourceIds.sampleFreqAndColon) {
            if (SessionManager.getInstance2().isFullFeatured()) {
                loadContent(StringResourceIds.other_freq, true);
            } else {
                loadContent(StringResourceIds.other_freq_310, true);
            }
            return;
        }
        if (contentResId == StringResourceIds.sampleNumAndColon) {
            loadContent(StringResourceIds.other_num, SessionManager.getInstance2().isFullFeatured());
            return;
        }
        if (contentResId == StringResourceIds.auto_data_colon) {
            loadContent(StringResourceIds.other_auto_frequency, true);
            return;
        }

        if (contentResId == StringResourceIds.bluetooth_name) {
            loadContent(StringResourceIds.other, true);
            return;
        }
        plainAdapter = new StringChoiceAdapter(getBaseContext(), 0, 0, contentList);
        plainAdapter.setSelectedPosition(selIndex);
        listView.setAdapter(plainAdapter);
    }

    /**
     * Example: contentList ["A","B"] and initialValue "b" give selIndex 1 and two items, then the
     * custom label is appended as row 2. With initialValue "C", "C" is appended at index 2 and
     * selected, and the custom row becomes row 3.
     */
    private void loadContent(int otherIndex, boolean allowCustom1) {
        allowCustom = allowCustom1;
        boolean added = false;
        for (int i = 0; i < contentList.size(); i++) {
            ListItem item = new ListItem(contentList.get(i), ListItem.TYPE_NORMAL);
            itemList.add(item);
            // Matching ignores case and does not stop early, so with duplicates the last match is
            // selected.
            if (initialValue.equalsIgnoreCase(contentList.get(i))) {
                selIndex = i;
                added = true;
            }
        }
        if (!added) {
            contentList.add(initialValue);
            selIndex = contentList.size() - 1;
            ListItem item = new ListItem(initialValue, ListItem.TYPE_NORMAL);
            itemList.add(item);
        }
        if (allowCustom) {
            contentList.add(getString(otherIndex));
            ListItem item = new ListItem(getString(otherIndex), ListItem.TYPE_CUSTOM);
            itemList.add(item);
        }
        choiceAdapter = new RadioAdapter(getBaseContext(), 0, 0, itemList);
        choiceAdapter.setSelectedPosition(selIndex);
        listView.setAdapter(choiceAdapter);
    }

    /**
     * Reacts only while a command is pending and clears the flag first, so repeated callbacks are
     * ignored; it shows the count and result text and returns -1.
     */
    @Override
    public int getSampleCount(int count, int resultId) {
        if (!commandPending) return -1;
        commandPending = false;
        dismissProgress();
        Toast.makeText(this, "Command " + count + ":" + getString(resultId), Toast.LENGTH_LONG).show();
        return -1;
    }
    @Override
    public void finish() {
        commandPending = false;
        super.finish();
    }

    @Override
    public void onSave() {
        if (contentResId == StringResourceIds.bluetooth_name) {
            // For the Bluetooth-name kind, initList always builds the radio adapter, so
            // choiceAdapter is set here.
            selectedValue = choiceAdapter.getItem(selIndex).getValue();
            VibrationProtocol ui = SessionManager.getInstance2().getUiCallback();
            if (ui != null) {
                ui.getNiyaCommandData().setName(selectedValue);
                showConfirmDialog();
            } else {
                Toast.makeText(this, "Please connect sensor first", Toast.LENGTH_LONG).show();
            }
        } else {
            // Whichever adapter is non-null shows which branch initList took.
            if (choiceAdapter != null) {
                selectedValue = choiceAdapter.getItem(selIndex).getValue();
            } else {
                selectedValue = plainAdapter.getItem(selIndex);
            }
            Intent i = new Intent();
            // The caller gets the row index, its text and the list kind, so one result handler can
            // serve several fields.
            i.putExtra("result", selIndex);
            i.putExtra("resultTag", selectedValue);
            i.putExtra("resId", contentResId);
            ContentListEditActivity.this.setResult(RESULT_OK, i);
            finish();
            overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
        }
    }

    @Override
    public boolean hasData() {
        return true;
    }

    /**
     * While a command is pending, any code clears the flag and returns 0, but only code 11 is
     * acted on; otherwise it returns -1.
     */
    @Override
    public int getSampleAt(int resultId) {
        if (!commandPending) return -1;
        commandPending = false;
        if (resultId == 11) {
            dismissProgress();
            String strMsg = getString(StringResourceIds.bluetooth_name)
                    + getString(StringResourceIds.modify_success);
            DialogHelper.showAlert(getString(StringResourceIds.tips), strMsg, this);
            Intent i = new Intent();
            i.putExtra("result", selIndex);
            i.putExtra("resultTag", selectedValue);
            i.putExtra("resId", contentResId);
            ContentListEditActivity.this.setResult(RESULT_OK, i);
            // The result is set before the Bluetooth link is dropped and the screen finishes.
            SessionManager.getInstance2().disconnectBluetooth();
            finish();
            overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
        }
        return 0;
    }

    /**
     * Reports whether a command is still waiting for its reply.
     */
    @Override
    public boolean isEmpty2() {
        return commandPending;
    }

    @Override
    public void onBack() {
        finish();
        overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
    }

    /**
     * While pending, shows the no-response text formatted with the given code and returns -1.
     */
    @Override
    public int getRangeAt(int resultId) {
        if (!commandPending) return -1;
        commandPending = false;
        dismissProgress();
        Toast.makeText(this, getString(StringResourceIds.send_no_response, resultId), Toast.LENGTH_LONG).show();
        return -1;
    }

    /**
     * Request 15 carries the long-sample value; any other request code takes the custom-value
     * path. Both requests are started only from onItemClick's radio-adapter branch, so
     * choiceAdapter is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();

            selectedValue = (String) bundle.get("result");
            if (requestCode != 15) {
                int selPos = selIndex;
                boolean added = false;
                for (int i = 0; i < contentList.size(); i++) {
                    // The first case-insensitive match wins, so an existing value is reselected
                    // rather than duplicated.
                    if (selectedValue.equalsIgnoreCase(contentList.get(i))) {
                        selPos = i;
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    // Inserts before the last row, the custom row. Example: ["A","B","Other"] plus
                    // "C" gives ["A","B","C","Other"], and selPos is 4 − 2 = 2.
                    contentList.add(contentList.size() - 1, selectedValue);
                    selPos = contentList.size() - 2;
                    ListItem item = new ListItem(selectedValue, ListItem.TYPE_NORMAL);
                    itemList.add(selPos, item);
                }
                selIndex = selPos;
            } else {
                // Row 2 is rewritten in place; for example "30" becomes the long-sample label
                // followed by ":30s". Title and value both change, and selIndex is left as set by
                // the tap.
                contentList.set(2, getString(StringResourceIds.long_sample) + ":" + selectedValue + "s");
                itemList.get(2).setTitle(contentList.get(2));
                itemList.get(2).setValue(contentList.get(2));
            }
            choiceAdapter.setSelectedPosition(selIndex);
            choiceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The key that holds the initial value depends on the list kind; kinds not listed keep
     * initialValue null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_list_choise);
        Bundle bundle = getIntent().getExtras();
        contentResId = bundle.getInt("resId");
        contentList = bundle.getStringArrayList("contentList");
        selIndex = bundle.getInt("selIndex");

        if (contentResId == StringResourceIds.measure_unit) {
            initialValue = bundle.getString("selUnitName");
        }
        if (contentResId == StringResourceIds.sampleFreqAndColon) {
            initialValue = bundle.getString("selFreq");
        }
        if (contentResId == StringResourceIds.sampleNumAndColon) {
            initialValue = bundle.getString("selNum");
        }
        if (contentResId == StringResourceIds.auto_data_colon) {
            // This kind also reads maxValue and countTime, which onItemClick forwards to the
            // long-sample editor.
            initialValue = bundle.getString("selAuto");
            String auto = bundle.getString("selAutoValue");
            maxValue = bundle.getInt("maxValue");
            countTime = bundle.getInt("countTime");
        }
        if (contentResId == StringResourceIds.cycle_colon) {
            initialValue = bundle.getString("selCycle");
        }
        if (contentResId == StringResourceIds.direction) {
            initialValue = bundle.getString("selDirection");
        }
        if (contentResId == StringResourceIds.correlation_channel) {
            initialValue = bundle.getString("selCorrChannel");
        }
        if (contentResId == StringResourceIds.bluetooth_name) {
            initialValue = bundle.getString("bluetoothName");
        }
        listView = (ListView) findViewById(ViewIds.list_content);
        titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
        titleBar.setListener(this);
        // Only the Bluetooth-name kind relabels Save as Send and registers for the command
        // callbacks.
        if (contentResId == StringResourceIds.bluetooth_name) {
            titleBar.setSaveButtonTitle(StringResourceIds.send);
            SessionManager.getInstance2().addSampleSource(this);
        } else {
            titleBar.setSaveButtonTitle(StringResourceIds.save);
        }

        // Must run after listView is found, because it sets the adapter.
        initList();
        listView.setOnItemClickListener(this);
        // Jumps to the preselected row, then scrolls it to the top over 500 ms.
        listView.setSelection(selIndex);
        listView.smoothScrollToPositionFromTop(selIndex, 0, 500);
    }

    @Override
    protected void onDestroy() {
        // removeSampleSource is called for every kind, including kinds that never registered.
        contentList.clear();
        SessionManager.getInstance2().removeSampleSource(this);
        super.onDestroy();
    }

    //listener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The previous index is kept so that tapping the custom row leaves the selection
        // unchanged.
        int previousIndex = selIndex;
        selIndex = position;
        if (choiceAdapter != null) {
            // The last row opens the text editor with request 21 only when custom entries are
            // allowed.
            if (position == choiceAdapter.getCount() - 1 && allowCustom) {
                selIndex = previousIndex;
                Intent intent = new Intent(this, ContentTextEditActivity.class);
                intent.putExtra("resId", contentResId);
                startActivityForResult(intent, 21);
                overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
                return;
            } else if (position == 2 && contentResId == StringResourceIds.auto_data_colon) {
                Intent intent = new Intent(this, ContentTextEditActivity.class);
                intent.putExtra("resId", contentResId);
                intent.putExtra("maxValue", maxValue);
                intent.putExtra("countTime", countTime);
                startActivityForResult(intent, 15);
                overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
                return;
            }
            choiceAdapter.setSelectedPosition(selIndex);
            choiceAdapter.notifyDataSetChanged();
        } else if (plainAdapter != null) {
            // The plain adapter highlights the tapped row; selIndex was already updated above.
            plainAdapter.setSelectedPosition(position);
            plainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setResult, so the caller receives a cancelled result, with the
        // same slide-out animation as onBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
