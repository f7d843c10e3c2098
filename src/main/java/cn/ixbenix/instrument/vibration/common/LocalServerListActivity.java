/*
 * Shows four labelled settings rows (ip_address, user_name, user_code, root_folder) whose values
 * come from SessionManager. Tapping a non-switch row opens ContentTextEditActivity with its
 * current value and title. Any RESULT_OK return reloads every value from SessionManager and does
 * not read the returned Intent.
 */
package cn.ixbenix.instrument.vibration.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.vibration.common.adapter.MenuItem2;
import cn.ixbenix.instrument.vibration.common.adapter.SettingsAdapter;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalServerListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EditTitleBar.Listener {
    /**
     * These four fields cache the values read in refreshItemValues. Their defaults hold only until
     * onCreate calls it.
     */
    public String ipAddress = "";

    public String userName = "";

    public String userCode = "";

    public String rootFolder = "/stsfolder";

    private ListView listView;
    private SettingsAdapter adapter;

    /**
     * Static rows shared by every instance, so values set through setValue stay on these objects
     * after the activity closes.
     */
    static MenuItem2[] defaultItems = {
            MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.ip_address),
            MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.user_name),
            MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.user_code),
            MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.root_folder),
    };

    List<MenuItem2> items = new ArrayList<MenuItem2>();

    private EditTitleBar titleBar;

    private void initItems() {
        // items starts as an empty ArrayList, so the first call swaps in a fixed-size view of
        // defaultItems. A non-empty list is left as it is.
        if (items.isEmpty()) {
            items = Arrays.asList(defaultItems);
        }
    }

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

        // Any result other than RESULT_OK, such as a cancelled edit, leaves the rows unchanged.
        if (RESULT_OK == resultCode) {
            refreshItemValues();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_code_list);

        listView = (ListView) findViewById(ViewIds.list_baseInfo);

        initItems();

        adapter = new SettingsAdapter(this, 0, 0, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        refreshItemValues();

        titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
        titleBar.setListener(this);
        titleBar.hideSaveButton();
        titleBar.setTitle(StringResourceIds.setting);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        MenuItem2 item = items.get(position);

        if (item == null)
            return;

        if (!item.isEnabled())
            return;

        if (item.isSwitchable())
            return;

        Intent intent = new Intent(this, ContentTextEditActivity.class);

        // The row's current value and title resource go to the editor. onActivityResult does not
        // check request code 2.
        intent.putExtra("content", item.getValue());

        intent.putExtra("resId", item.getTitleRes());
        startActivityForResult(intent, 2);

        overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
    }

    public void refreshItemValues() {
        // Each field takes the SessionManager getter shown here: ipAddress from getMacAddress,
        // userName from getUnitName, userCode from getFirmwareVersion and rootFolder from
        // getUserName.
        this.ipAddress = SessionManager.getInstance2().getMacAddress();

        this.userName = SessionManager.getInstance2().getUnitName();

        this.userCode = SessionManager.getInstance2().getFirmwareVersion();

        this.rootFolder = SessionManager.getInstance2().getUserName();

        for (MenuItem2 mi : items) {
            int titleRes = mi.getTitleRes();

            String value = "";

            if (titleRes == StringResourceIds.ip_address) {
                value = this.ipAddress;
            } else if (titleRes == StringResourceIds.user_name) {
                value = this.userName;
            } else if (titleRes == StringResourceIds.user_code) {
                value = this.userCode;
            } else if (titleRes == StringResourceIds.root_folder) {
                value = this.rootFolder;
            } else {
                // Rows with any other title keep their existing value.
                continue;
            }

            mi.setValue(value);
        }

        // Redraws the list with the updated values.
        adapter.notifyDataSetChanged();
    }
}
