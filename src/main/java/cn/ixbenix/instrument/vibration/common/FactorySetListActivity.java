/*
 * Shows a one-item settings list for the sensor's Bluetooth name and lets the user pick a new name
 * from fixed model-name variants. onCreate reads the saved name and derives deviceSuffix, either
 * from the text after its first space or from the last characters of the session's MAC address,
 * then fills the list. Tapping the name row opens ContentListEditActivity with the candidate
 * names. onActivityResult stores the returned name in AppSettings, and refreshItems writes it into
 * the row.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.vibration.common.adapter.MenuItem2;
import cn.ixbenix.instrument.vibration.common.adapter.SettingsAdapter;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FactorySetListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, EditTitleBar.Listener {

	/**
	 * Static, so the MenuItem2 objects, and the values refreshItems sets on them, are shared by
	 * every instance of this screen.
	 */
	static MenuItem2[] items = {
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue,
					StringResourceIds.bluetooth_name)
	};

	List<MenuItem2> itemList = new ArrayList<MenuItem2>();
	// 顶部标题
	private EditTitleBar titleBar;
	// 列表视图
	private ListView listView;
	// 列表对应的适配器
	private SettingsAdapter adapter;
	// 选择的索引
	private Integer selIndex = 0;
	private String resultTag;

	private String deviceSuffix = "";

	private void ensureItems() {
		if (itemList.isEmpty()) {
			// Arrays.asList wraps the static array without copying it, so the list is fixed-size
			// and holds the same item objects.
			itemList = Arrays.asList(items);
		}
	}

	@Override
	public void onSave() {
	}

	@Override
	public void onBack() {
		// Back always reports RESULT_OK, even when no name was chosen.
		setResult(Activity.RESULT_OK);
		this.finish();
		overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			// The chosen name comes back under "resultTag"; it also becomes the bluetoothName
			// extra on the next selection.
			resultTag = (String) bundle.get("resultTag");
			// Kept, so the screen shows the sensor's new name when it is opened again.
			AppSettings.setSensorBluetoothName(this, resultTag);
			refreshItems();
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
		ensureItems();
		adapter = new SettingsAdapter(this, 0, 0, itemList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		resultTag = AppSettings.getSensorBluetoothName(this);
		String mac = "";
		// A saved name with a space gives the text after it as the suffix: "iVS101A 12AB" gives
		// "12AB", "iVS101A " (sent with no suffix) gives "". Names without a space use the MAC path.
		if (resultTag != null && resultTag.length() > 0 && resultTag.contains(" ")) {
			deviceSuffix = resultTag.substring(resultTag.indexOf(" ") + 1);
			deviceSuffix = deviceSuffix.trim();
		} else {
			mac = SessionManager.getInstance2().getMacAddress();
			// Takes the last five characters and drops the middle one: a value ending in "12:AB"
			// gives "12AB". An address of five characters or fewer leaves the suffix empty.
			if (mac.length() > 5) {
				mac = mac.substring(mac.length() - 5);
				mac = mac.substring(mac.length() - 5, mac.length() - 3) + mac.substring(mac.length() - 2);
				deviceSuffix = mac;
				deviceSuffix = deviceSuffix.trim();
			}
		}

		refreshItems();

		titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
		titleBar.setListener(this);

		titleBar.hideSaveButton();
		// 标题
		titleBar.setTitle(StringResourceIds.setting);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
							long arg3) {
		MenuItem2 item = itemList.get(position);
		// Null, disabled and switchable rows open nothing.
		if (item == null) {
			return;
		}
		if (!item.isEnabled()) {
			return;
		}

		if (item.isSwitchable()) {
			return;
		}

		if (item.getTitleRes() == StringResourceIds.bluetooth_name) {
			// Each candidate is a model prefix followed by the same deviceSuffix. The prefixes
			// that end in a space keep that space before the suffix, and the space split in
			// onCreate relies on it to recover the suffix from a saved name.
			ArrayList<String> contentList = new ArrayList<String>();
			contentList.add("iVS101A " + deviceSuffix);
			contentList.add("iVS101Ah" + deviceSuffix);
			contentList.add("iVS101Al" + deviceSuffix);
			contentList.add("iVS101B " + deviceSuffix);
			contentList.add("iVS101Bh" + deviceSuffix);
			contentList.add("iVS101Bl" + deviceSuffix);
			contentList.add("iVS101Bt" + deviceSuffix);
			contentList.add("iVS101G " + deviceSuffix);
			Intent selectIntent = new Intent(this, ContentListEditActivity.class);
			selectIntent.putExtra("resId", item.getTitleRes());
			selectIntent.putExtra("contentList", contentList);
			selectIntent.putExtra("selIndex", selIndex);
			selectIntent.putExtra("bluetoothName", resultTag);

			// onActivityResult handles any RESULT_OK result the same way, whatever the request
			// code.
			this.startActivityForResult(selectIntent,
					17);
			this.overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
		}

	}

	public void refreshItems() {
		for (MenuItem2 item : itemList) {
			if (item.getTitleRes() == StringResourceIds.bluetooth_name) {
				item.setValue(resultTag);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
