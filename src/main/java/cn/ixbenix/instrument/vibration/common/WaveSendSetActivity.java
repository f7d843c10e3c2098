/*
 * Edits the wave sending options: a divided-packets switch plus packet length and packet interval
 * values, all read from AppSettings by refreshValues. Tapping a value row opens the text editor
 * for a result with request code 2, and any OK result triggers a fresh read. onSave writes the
 * length and interval fields back to AppSettings and finishes with RESULT_OK.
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

public class WaveSendSetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EditTitleBar.Listener {
	private ListView listView;
	private SettingsAdapter adapter;
	private EditTitleBar titleBar;

	/**
	 * Defaults that hold only until refreshValues replaces them with the stored values.
	 */
	public int packetLength = 20;
	public int packetInterval = 1;

	public boolean dividedPackets = false;

	/**
	 * Static, so these rows and the values written into them are shared by every instance of this
	 * screen.
	 */
	static MenuItem2[] waveSendItems = {
			MenuItem2.createSwitchWithEnabled(DrawableIds.ic_folder_blue, StringResourceIds.divided_packets, true),
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.packet_length),
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.packet_interval)
	};
	List<MenuItem2> items = new ArrayList<>();

	private void initItems() {
		if(items.isEmpty()) {
			items = Arrays.asList(waveSendItems);
		}
	}

	@Override
	public void onSave() {
		// Only refreshValues updates these fields, so the values saved are those last read from
		// AppSettings; dividedPackets is not written here.
		AppSettings.setPacketLength(this, packetLength);
		AppSettings.setPacketInterval(this, packetInterval);
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBack() {
		finish();
		overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever its request code, re-reads all three settings; cancelled edits
		// leave the list as it was.
		if (-1 == resultCode) {
			refreshValues();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_code_list);
		listView = (ListView) findViewById(ViewIds.list_baseInfo);
		// items must be filled before the adapter takes it, and refreshValues below needs the
		// adapter to exist.
		initItems();
		adapter = new SettingsAdapter(this, 0, 0, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		refreshValues();
		titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
		titleBar.setListener(this);
		titleBar.hideSaveButton();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MenuItem2 item = items.get(position);
		// Null, disabled and switchable rows are ignored, and the transition below is skipped for
		// them.
		if (item == null) {
			return;
		} else if (!item.isEnabled()) {
			return;
		} else if(item.isSwitchable()) {
			return;
		} else {
			// The editor gets the row's current text and its title resource as resId, which
			// identifies the setting being edited.
			Intent intent = new Intent(this, ContentTextEditActivity.class);
			intent.putExtra("content", item.getValue());
			intent.putExtra("resId", item.getTitleRes());

			startActivityForResult(intent, 2);
		}
		overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
	}
	/**
	 * 获取配置参数的值，并刷新listview
	 */
	public void refreshValues() {
		packetLength = AppSettings.getPacketLength(this);
		packetInterval = AppSettings.getPacketInterval(this);
		dividedPackets = AppSettings.isDividedPackets(this);
		// divided_packets gets its checked state, the two packet rows get their numbers as text,
		// and any other title is skipped.
		for (MenuItem2 item : items) {
			int resid = item.getTitleRes();
			String value = "";
			if (resid == StringResourceIds.divided_packets) {
				item.setChecked(dividedPackets);
				continue;
			} else if (resid == StringResourceIds.packet_length) {
				value = String.valueOf(packetLength);
			} else if (resid == StringResourceIds.packet_interval) {
				value = String.valueOf(packetInterval);
			}  else continue;

			item.setValue(value);
		}
		adapter.notifyDataSetChanged();
	}
}
