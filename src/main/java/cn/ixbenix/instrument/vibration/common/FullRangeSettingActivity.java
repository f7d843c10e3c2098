/*
 * Lists the full-range settings stored in the database and lets the user add, edit or delete them.
 * loadSettings fills settings once in onCreate, and the list adapter shows each entry's name.
 * Tapping a row opens FullRangesActivity with that entry and its id; the title bar's save button,
 * labelled add, opens the same screen with id -1. After any return from that screen, and after a
 * delete, the activity is recreated so that onCreate reloads the list from the database.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.FullRangeSetting;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FullRangeSettingActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, EditTitleBar.Listener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Replaced by the query result in loadSettings; positions in the list view index straight into
	 * it.
	 */
	List<FullRangeSetting> settings = new ArrayList<FullRangeSetting>();

	private void loadSettings() {
		VibrationDatabaseHelper dbHelper = SessionManager.getInstance2()
				.getDatabaseHelper();
		// Runs once per activity instance; the list changes only through recreate.
		settings = dbHelper.queryAllFullRangeSettings();
	}

	@Override
	public void onSave() {
		Intent intent = new Intent(FullRangeSettingActivity.this,
				FullRangesActivity.class);
		// Sends an id of -1 and a fresh FullRangeSetting(-1), whereas a row tap sends a stored
		// entry and its id.
		intent.putExtra("id", -1);
		intent.putExtra("object", new FullRangeSetting(-1));
		startActivityForResult(intent,
				2);
		overridePendingTransition(AnimRes.right_in,
				AnimRes.left_out);
	}

	@Override
	public void onBack() {
		this.finish();
		overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Recreates whatever the request and result codes are, so changes saved by the editor show
		// up after the reload in onCreate.
		this.recreate();
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			int resId = bundle.getInt("resId");
		}
		setContentView(R.layout.setting_code_list);
		// 顶部固定添加
		EditTitleBar titleBar = (EditTitleBar) this
				.findViewById(ViewIds.content_edit_title_bar);

		loadSettings();
		// 获取列表
		ListView menuListView = (ListView) findViewById(ViewIds.list_baseInfo);

		// The resource ids are 0 because getView inflates its own row layout.
		ListAdapter menuGridAdapter = new ArrayAdapter<FullRangeSetting>(this,
				0, 0, settings) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FullRangeSetting item = this.getItem(position);
				if (item == null) {
					return null;
				}
				View rootView = convertView;
				if (rootView == null) {
					rootView = LayoutInflater.from(this.getContext()).inflate(
							R.layout.list_menu_item, null);
				}
				// 复用的视图也要刷新名称
				TextView textView = (TextView) rootView
						.findViewById(ViewIds.item_text);
				textView.setText(item.getName());

				return rootView;
			}
		};

		menuListView.setAdapter(menuGridAdapter);
		menuListView.setOnItemClickListener(this);
		menuListView.setOnItemLongClickListener(this);

		titleBar.setListener(this);
		titleBar.setTitle(StringResourceIds.fullRangeSetting);
		titleBar.setSaveButtonTitle(StringResourceIds.add);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
							long arg3) {
		Intent intent = new Intent(FullRangeSettingActivity.this,
				FullRangesActivity.class);
		intent.putExtra("id", settings.get(position).getId());
		intent.putExtra("object", settings.get(position));
		startActivityForResult(intent,
				2);
		overridePendingTransition(AnimRes.right_in,
				AnimRes.left_out);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   final int position, long id) {
		// Deletes by list position, which relies on settings still matching the rows shown;
		// recreate then rebuilds the list from the database.
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(StringResourceIds.confirm_delete))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(
						getResources().getString(StringResourceIds.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								VibrationDatabaseHelper dbHelper = SessionManager
										.getInstance2().getDatabaseHelper();
								dbHelper.deleteFullRangeSetting(settings.get(
										position).getId());
								recreate();
							}
						})
				.setNegativeButton(
						getResources().getString(StringResourceIds.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {

							}
						}).show();
		// Returning true consumes the long press, so onItemClick does not also open the editor.
		return true;
	}
}
