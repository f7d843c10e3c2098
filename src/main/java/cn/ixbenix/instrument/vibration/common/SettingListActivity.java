/*
 * Shows the settings as a list, choosing the full or the reduced item set from the session, and
 * fills each row from AppSettings through refreshValues. Tapping a row opens a choice list, a
 * dedicated screen or a text editor, all for a result. onActivityResult stores choice-list answers
 * back into AppSettings and then re-reads everything. Switch rows save as soon as they are
 * toggled, except that unchecking the partner version first asks for a password. The public and
 * protected fields mirror the stored settings and are overwritten on every refreshValues.
 */
package cn.ixbenix.instrument.vibration.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.vibration.common.adapter.MenuItem2;
import cn.ixbenix.instrument.vibration.common.adapter.SettingsAdapter;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingListActivity extends BaseActivity implements AdapterView.OnItemClickListener, EditTitleBar.Listener, CompoundButton.OnCheckedChangeListener {
	private ListView listView;
	private SettingsAdapter adapter;
	private EditTitleBar titleBar;

	/**
	 * Defaults shown only until onCreate calls refreshValues, which overwrites every one of these
	 * fields except saveOriginalData from AppSettings.
	 */
	public String orgCode = "demo";
	public String localDeviceCode = "";
	public int sampleInterval = 10;
	public int saveInterval = 30;
	protected boolean cloudServer;
	public boolean localServer = false;
	public boolean localFile = false;
	protected boolean mqttServer;
	public boolean blastingWave = false;
	public boolean runAsStartup = false;
	//保存原始波形
	public boolean saveOriginalData = false;
	//合作版本
	public boolean partnerVersion = false;

	/**
	 * Full item set of ten rows; the reduced set below keeps six of them and drops sample
	 * interval, wave sending, auto sample method and partner version. Both arrays are static, so
	 * their MenuItem2 objects are shared by every instance of this screen.
	 */
	static MenuItem2[] menuItems = {
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.menu_orgCode),
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.local_device_code),
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.upload_method),
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.local_server_set),
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.sample_inteval),
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.local_save),
			MenuItem2.createSwitchWithEnabled(DrawableIds.ic_folder_blue, StringResourceIds.run_as_startup, true),
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.bluetooth_wave_send_set),
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.auto_sample_method),
			MenuItem2.createSwitchWithEnabled(DrawableIds.ic_folder_blue, StringResourceIds.partner_version, true)
	};

	static MenuItem2[] menuItemsSimple = {
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.menu_orgCode),
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.local_device_code),
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.upload_method),
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.local_server_set),
			MenuItem2.createSwitch(DrawableIds.ic_folder_blue, StringResourceIds.local_save),
			MenuItem2.createSwitchWithEnabled(DrawableIds.ic_folder_blue, StringResourceIds.run_as_startup, true)
	};

	/**
	 * Starts empty so initItems knows to fill it; afterwards it is a fixed-size view over one of
	 * the static arrays, and its positions match the ListView positions used by onItemClick.
	 */
	List<MenuItem2> items = new ArrayList<>();

	private void initItems() {
		if(items.isEmpty()) {
			// The session decides once which set backs the list; because of the isEmpty guard, a
			// later call keeps the first choice.
			if(SessionManager.getInstance().isFullFeatured()) {
				items = Arrays.asList(menuItems);
			} else {
				items = Arrays.asList(menuItemsSimple);
			}
		}
	}


	/**
	 * Preselects index 0 when blastingWave is true and 1 otherwise, the same mapping
	 * onActivityResult uses to turn the answer back into a flag. Request code 12 routes the answer
	 * to the choice-list branch.
	 */
	private void openSampleMethodEditor(int itemResId) {
		ArrayList<String> contentList = AppSettings.getBlastingTypeNames(this);

		int selIndex = blastingWave ? 0 : 1;
		Intent intent = new Intent(this, ContentListEditActivity.class);

		intent.putExtra("resId", itemResId);
		intent.putExtra("contentList", contentList);
		intent.putExtra("selIndex", selIndex);
		startActivityForResult(intent, 12);
		overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
	}

	private void openUploadMethodEditor(int itemResId) {
		ArrayList<String> contentList = AppSettings.getUploadOptions(this);
		//0-云平台；1-本地服务器；2-本地文件；3-MQTT服务器；4-不上传
		int selIndex = 0;
		// Priority when several flags are set: cloud, then local server, local file and MQTT; with
		// none set the index is 4.
		if(cloudServer) {
			selIndex = 0;
		} else if(localServer) {
			selIndex = 1;
		} else if(localFile) {
			selIndex = 2;
		} else if(mqttServer) {
			selIndex = 3;
		} else {
			selIndex = 4;
		}
		Intent intent = new Intent(this, ContentListEditActivity.class);

		intent.putExtra("resId", itemResId);
		intent.putExtra("contentList", contentList);
		intent.putExtra("selIndex", selIndex);
		startActivityForResult(intent, 12);
		overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
	}

	@Override
	public void onSave() {
	}

	@Override
	public void onBack() {
		finish();
		overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so cancelled child screens change nothing and skip the
		// refresh.
		if (-1 == resultCode) {
			if (requestCode == 12) {
				// Choice lists echo back the resId they were opened with, which tells upload
				// method and sample method results apart, since both use request code 12.
				Integer itemResId = (Integer) data.getExtras().get("resId");
				if (itemResId == StringResourceIds.upload_method) {
					// Exactly one of the four upload flags ends up true for results 0 to 3, and
					// any other value, such as 4, clears all four. For example, a result of 2
					// leaves only localFile set.
					Integer uploadMethod = (Integer) data.getExtras().get("result");
					//0-云平台；1-本地服务器；2-本地文件；3-MQTT服务器；4-不上传
					if (uploadMethod == 0) {
						cloudServer = true;
						localServer = false;
						localFile = false;
						mqttServer = false;
					} else if (uploadMethod == 1) {
						cloudServer = false;
						localServer = true;
						localFile = false;
						mqttServer = false;
					} else if (uploadMethod == 2) {
						cloudServer = false;
						localServer = false;
						localFile = true;
						mqttServer = false;
					} else if (uploadMethod == 3) {
						cloudServer = false;
						localServer = false;
						localFile = false;
						mqttServer = true;
					} else {
						cloudServer = false;
						localServer = false;
						localFile = false;
						mqttServer = false;
					}
					// All four flags are written, so choosing a new method also clears the
					// previously chosen one in storage.
					AppSettings.setUploadToLocalFile(this, localFile);
					AppSettings.setLocalServer(this, localServer);
					AppSettings.setUploadToCloudServer(this, cloudServer);
					AppSettings.setUploadToMqttServer(this, mqttServer);
				} else if (itemResId == StringResourceIds.auto_sample_method) {
					Integer sampleMethod = (Integer) data.getExtras().get("result");
					// 0 sets blastingWave, 1 clears it, and any other index also sets it.
					if(sampleMethod == 0) {
						blastingWave = true;
					} else if(sampleMethod == 1) {
						blastingWave = false;
					} else {
						blastingWave = true;
					}
					AppSettings.setAutoSampleMethod(this, blastingWave);
				}
			} else if(requestCode == 1){
				int resid = data.getIntExtra("resId", -1);
				if(resid == StringResourceIds.login_pass) {
					String password = data.getStringExtra("Password");
					// Only a matching password turns the partner version off; a wrong one leaves
					// the stored value, so the refresh puts the switch back to checked.
					if("116098".equals(password)) {
						AppSettings.setPartnerVersion(this, false);
					}
				}
			}
			// Re-reads every setting, so each row shows what is now stored.
			refreshValues();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switch views carry their item's title resource under TAG_ITEM_RESID; a view without that
		// tag is ignored, and so is a title with no branch below.
		Integer resId = (Integer) buttonView.getTag(ViewIds.TAG_ITEM_RESID);
		if (resId != null) {
			if (resId == StringResourceIds.local_server) {
				AppSettings.setLocalServer(this, isChecked);
			}  else if (resId == StringResourceIds.run_as_startup) {
				AppSettings.setRunOnStartup(this, isChecked);
			} else if (resId == StringResourceIds.divided_packets) {
				AppSettings.setDividedPackets(this, isChecked);
			} else if(resId == StringResourceIds.partner_version) {
				AppSettings.setPartnerVersion(this, isChecked);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_code_list);
		listView = (ListView) findViewById(ViewIds.list_baseInfo);
		// Must run before the adapter is built, because the adapter is handed this list itself.
		initItems();
		// The adapter's switch handling is overridden only for the partner version. Checking it
		// saves at once, while unchecking opens the password editor with request code 1 and leaves
		// storage unchanged until onActivityResult sees a matching password. Every other switch
		// goes to the adapter's default handling.
		adapter = new SettingsAdapter(this, 0, 0, items){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Integer resId = (Integer) buttonView.getTag(ViewIds.TAG_ITEM_RESID);
				if (resId != null && resId == StringResourceIds.partner_version) {
					if (!isChecked) {
						// turning the partner version off needs the password first
						Intent intent = new Intent(context, ContentTextEditActivity.class);
						intent.putExtra("resId", StringResourceIds.login_pass);
						SettingListActivity.this.startActivityForResult(intent, 1);
					} else {
						AppSettings.setPartnerVersion(context, isChecked);
					}
				} else {
					super.onCheckedChanged(buttonView, isChecked);
				}
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Runs after setAdapter because refreshValues calls notifyDataSetChanged on the adapter.
		refreshValues();
		titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
		titleBar.setListener(this);
		titleBar.hideSaveButton();
		titleBar.setTitle(StringResourceIds.setting);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map straight into items, since the adapter is built over the same list.
		MenuItem2 item = items.get(position);
		if (item == null) {
			return;
		} else if (!item.isEnabled()) {
			return;
		} else if(item.isSwitchable()) {
			return;
		} else if(item.getTitleRes() == StringResourceIds.upload_method) {
			openUploadMethodEditor(item.getTitleRes());
			return;
		} else if(item.getTitleRes() == StringResourceIds.auto_sample_method) {
			openSampleMethodEditor(item.getTitleRes());
			return;
		}  else if(item.getTitleRes() == StringResourceIds.local_server_set) {
			Intent intent = new Intent(this, LocalServerListActivity.class);
			startActivityForResult(intent, 1);
		} else if(item.getTitleRes() == StringResourceIds.bluetooth_wave_send_set) {
			Intent intent = new Intent(this, WaveSendSetActivity.class);
			startActivityForResult(intent, 1);
		} else {
			// Any other row, such as organization code or sample interval, opens the text editor
			// with its current value and with its title resource as resId.
			Intent intent = new Intent(this, ContentTextEditActivity.class);
			intent.putExtra("content", item.getValue());
			intent.putExtra("resId", item.getTitleRes());

			startActivityForResult(intent, 1);
		}
		// Reached only by the branches that launch a screen here; the early returns above skip it.
		overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
	}
	/**
	 * 获取配置参数的值，并刷新listview
	 */
	public void refreshValues() {
		orgCode = AppSettings.getOrganizationCode(this);
		localDeviceCode = AppSettings.getLocalDeviceCode(this);
		sampleInterval = AppSettings.getSampleInterval(this);
		saveInterval = AppSettings.getSampleLocalSaveDays(this);
		localServer = AppSettings.isLocalServer(this);
		localFile = AppSettings.isUploadToLocalFile(this);
		blastingWave = AppSettings.isAutoSampleMethod(this);
		cloudServer = AppSettings.isUploadToCloudServer(this);
		mqttServer = AppSettings.isUploadToMqttServer(this);
		runAsStartup = AppSettings.isRunOnStartup(this);
		partnerVersion = AppSettings.isPartnerVersion(this);
		// Each row is matched by its title. Value rows get a string, switch rows get their checked
		// state and skip setValue, and titles with no branch, such as local_server_set, keep what
		// they had.
		for (MenuItem2 item : items) {
			int resid = item.getTitleRes();
			String value = "";
			if (resid == StringResourceIds.menu_orgCode) {
				value = orgCode;
			} else if (resid == StringResourceIds.local_device_code) {
				value = localDeviceCode;
			} else if (resid == StringResourceIds.sample_inteval) {
				value = String.valueOf(sampleInterval);
			} else if (resid == StringResourceIds.local_save) {
				value = String.valueOf(saveInterval);
			} else if (resid == StringResourceIds.upload_method) {
				int resid2 = 0;
				//0-云平台；1-本地服务器；2-本地文件；3-MQTT服务器；4-不上传
				if(localFile) {
					resid2 = StringResourceIds.local_file;
				} else if(localServer) {
					resid2 = StringResourceIds.local_server;
				} else if(cloudServer) {
					resid2 = StringResourceIds.cloud_server;
				} else if(mqttServer) {
					resid2 = StringResourceIds.mqtt_server;
				} else {
					resid2 = StringResourceIds.not_upload;
				}
				value = getString(resid2);
			} else if (resid == StringResourceIds.auto_sample_method) {
				int resid2 = 0;
				if(blastingWave) {
					resid2 = StringResourceIds.blasting_wave;
				} else {
					resid2 = StringResourceIds.blasting;
				}
				value = getString(resid2);
			}   else if (resid == StringResourceIds.run_as_startup) {
				item.setChecked(runAsStartup);
				continue;
			} else if (resid == StringResourceIds.save_original_data) {
				item.setChecked(saveOriginalData);
				continue;
			} else if(resid == StringResourceIds.partner_version) {
				item.setChecked(partnerVersion);
				continue;
			} else continue;

			item.setValue(value);
		}
		// Items are changed in place, so the adapter only needs a redraw, not a new list.
		adapter.notifyDataSetChanged();
	}
}
