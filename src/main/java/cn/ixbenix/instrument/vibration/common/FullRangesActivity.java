/*
 * Edits one FullRangeSetting received in the "object" extra through a fixed list of rows: a name,
 * a default switch, then full, peak and valid values under acceleration, velocity and shift group
 * headings. Tapping a row opens ContentTextEditActivity with the negated row position as its key.
 * The returned text is parsed into the setting and copied into the same row. The switch writes
 * isDefault straight into the setting through the adapter callback. Saving checks the setting for
 * missing parameters, clears the stored default when this one is default, then updates or inserts
 * by id.
 */
package cn.ixbenix.instrument.vibration.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.vibration.common.adapter.MenuItem2;
import cn.ixbenix.instrument.vibration.common.adapter.SettingsAdapter;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.FullRangeSetting;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FullRangesActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		EditTitleBar.Listener {

	private EditTitleBar mEditTitleBar;
	private ListView mListView;
	private SettingsAdapter mListAdapter;
	/**
	 * Shared by the switch callback, the edit results and onSave. It is assigned in onCreate from
	 * the "object" extra and stays null when the intent carries no extras.
	 */
	private FullRangeSetting setting;

	@Override
	public void onClick(View v) {
	}

	/**
	 * Row positions are fixed, and the rest of the class depends on them: 0 is the name, 1 the
	 * default switch, and 2, 6 and 10 the group headings. Rows 3-5, 7-9 and 11-13 hold the full,
	 * peak and valid values. Adding or moving a row means changing fillItems, onItemClick and the
	 * case labels in onActivityResult together.
	 */
	List<MenuItem2> items = new ArrayList<MenuItem2>() {
		{
			add(MenuItem2.createSwitchAndRefresh(
					DrawableIds.ic_folder_blue, StringResourceIds.batch_name));
			add(MenuItem2.createSwitchWithEnabled(
					DrawableIds.ic_folder_blue, StringResourceIds.is_default,true));
			add(MenuItem2
					.createGroup(StringResourceIds.acceleration));
			add(MenuItem2.createSwitchAndRefresh(
					DrawableIds.ic_folder_blue, StringResourceIds.full_range));
			add(MenuItem2.createSwitchAndRefresh(
					DrawableIds.ic_folder_blue, StringResourceIds.full_range_peak));
			add(MenuItem2.createSwitchAndRefresh(
					DrawableIds.ic_folder_blue, StringResourceIds.full_range_rms));
			add(MenuItem2.createGroup(StringResourceIds.velocity));
			add(MenuItem2.createSwitchAndRefresh(
					DrawableIds.ic_folder_blue, StringResourceIds.full_range));
			add(MenuItem2.createSwitchAndRefresh(
					DrawableIds.ic_folder_blue, StringResourceIds.full_range_peak));
			add(MenuItem2.createSwitchAndRefresh(
					DrawableIds.ic_folder_blue, StringResourceIds.full_range_rms));
			add(MenuItem2
					.createGroup(StringResourceIds.shift));
			add(MenuItem2.createSwitchAndRefresh(
					DrawableIds.ic_folder_blue, StringResourceIds.full_range));
			add(MenuItem2.createSwitchAndRefresh(
					DrawableIds.ic_folder_blue, StringResourceIds.full_range_peak));
			add(MenuItem2.createSwitchAndRefresh(
					DrawableIds.ic_folder_blue, StringResourceIds.full_range_rms));
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		MenuItem2 item = items.get(position);
		if (position == 1) {// 复选框，保持原样。修改 “默认标记”
			return;
		}
		
		// The position is sent negated as resId, so row 4 goes out as -4 and comes back as case
		// label -4. Row 0 stays 0 and matches case 0. Request code 12 is the one onActivityResult
		// checks.
		Intent i = new Intent(this, ContentTextEditActivity.class);
		i.putExtra("resId", -position);
		i.putExtra("content", item.getValue());
		i.putExtra("inputType", InputType.TYPE_CLASS_TEXT);
		startActivityForResult(i, 12);
		super.overridePendingTransition(AnimRes.right_in,
				AnimRes.left_out);
	}

	private void fillItems() {
		Bundle extras = getIntent().getExtras();
		int id = -1;
		if (extras != null && extras.containsKey("id")) {
			id = extras.getInt("id");
		}

		// Rows are filled from the setting only when the caller passed an id other than -1;
		// otherwise the rows are left as built. Numbers are shown through String.valueOf, so a
		// float of 2 appears as 2.0.
		if (id != -1) {
			items.get(0).setValue(setting.getName());
			items.get(1).setChecked((setting.getIsDefault() == 1));
			items.get(3).setValue(String.valueOf(setting.getAccelerationFull()));
			items.get(4).setValue(
					String.valueOf(setting.getAccelerationPeak()));
			items.get(5).setValue(
					String.valueOf(setting.getAccelerationValid()));
			items.get(7).setValue(String.valueOf(setting.getVelocityFull()));
			items.get(8).setValue(String.valueOf(setting.getVelocityPeak()));
			items.get(9).setValue(String.valueOf(setting.getVelocityValid()));
			items.get(11).setValue(String.valueOf(setting.getDisplacementFull()));
			items.get(12).setValue(
					String.valueOf(setting.getDisplacementPeak()));
			items.get(13).setValue(
					String.valueOf(setting.getDisplacementValid()));
		}
	}

	@Override
	public void onSave() {
		VibrationDatabaseHelper dbHelper = SessionManager.getInstance2().getDatabaseHelper();
		// isNull is checked first, so an incomplete setting only shows an alert and nothing is
		// written or finished.
		if (setting.isNull()) {
			DialogHelper.showAlertFromRes(StringResourceIds.tips,
					StringResourceIds.missing_parameters, this);
			return;
		}

		// The clear runs before the update or insert, so it cannot undo the default flag that is
		// then written for this setting.
		if (setting.getIsDefault() == 1) {
			dbHelper.clearDefaultFullRangeSetting();
		}

		// An id of -1 marks a setting not yet stored, which is inserted; any other id updates the
		// existing record.
		if (setting.getId() != -1) {
			dbHelper.updateFullRangeSetting(setting);
		} else {
			dbHelper.insertFullRangeSetting(setting);
		}

		finish();
	}

	@Override
	public void onBack() {
		finish();
		super.overridePendingTransition(AnimRes.left_in,
				AnimRes.right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// -1 is Activity.RESULT_OK, so cancelled edits change nothing.
		if (-1 == resultCode) {
			if (requestCode == 12) {
				// resId is the negated row position sent by onItemClick, read back from the
				// returned extras.
				Integer resId = (Integer) data.getExtras().get("resId");
				String result = (String) data.getExtras().get("result");

				// Text that does not parse leaves both the row and the setting unchanged.
				try {
					switch (resId) {
					case 0:
						setting.setName(result);
						break;
					case -3:
						setting.setAccelerationFull(Float.parseFloat(result));
						break;
					case -4:
						setting.setAccelerationPeak(Float.parseFloat(result));
						break;
					case -5:
						setting.setAccelerationValid(Float.parseFloat(result));
						break;
					case -7:
						setting.setVelocityFull(Float.parseFloat(result));
						break;
					case -8:
						setting.setVelocityPeak(Float.parseFloat(result));
						break;
					case -9:
						setting.setVelocityValid(Float.parseFloat(result));
						break;
					// Displacement values are parsed as integers, acceleration and velocity as
					// floats.
					case -11:
						setting.setDisplacementFull(Integer.parseInt(result));
						break;
					case -12:
						setting.setDisplacementPeak(Integer.parseInt(result));
						break;
					case -13:
						setting.setDisplacementValid(Integer.parseInt(result));
						break;
					}
				} catch (NumberFormatException e) {
					DialogHelper.showAlertFromRes(StringResourceIds.tips,
							StringResourceIds.tip_input_value, this);
					return;
				}
				// Negating resId again gives the row index, for example -12 becomes row 12. This
				// runs only after the parse succeeded.
				items.get(-resId).setValue(result);
			}

			// Refreshes the list for any successful result, including request codes other than 12.
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			setting = (FullRangeSetting) extras.getSerializable("object");
		}

		setContentView(R.layout.setting_code_list);

		mListView = (ListView) findViewById(ViewIds.list_baseInfo);
		// Overriding the adapter's switch callback sends the default switch straight to
		// setting.isDefault as 1 or 0, without going through ContentTextEditActivity.
		mListAdapter = new SettingsAdapter(this, 0, 0, items) {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setting.setIsDefault(isChecked ? 1 : 0);
			}
		};
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		mEditTitleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
		mEditTitleBar.setListener(this);

		// fillItems runs after the adapter is attached and reads setting, so setting must already
		// be assigned above.
		fillItems();
	}
}
