/*
 * Edits the settings of one measurement channel passed in the starting intent and saves them to
 * the vibration database. onCreate first stores the session's current point and its channels. It
 * then reads the channel and its neighbour ids from the extras, picks one of the static row lists
 * from the session features and the channel index, and fills the row texts from the channel.
 * Tapping a row opens a list picker (request 12) or a text editor (request 11), and
 * onActivityResult writes the returned value into the channel and refreshes the texts. onSave
 * reads the correlation and copy switches from the adapter, stores the channel and, for channel
 * index 1, copies its settings onto the next one or two channels.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.adapter.MenuItem2;
import cn.ixbenix.instrument.vibration.common.adapter.SettingsAdapter;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own row click listener and title bar listener; the title bar's back and save actions
 * end the screen through onBack and onSave.
 */
public class ChannelEditActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, EditTitleBar.Listener {

    private ListView listView;

	/**
	 * The session's database helper; onCreate uses it to store the current point and each channel
	 * of that point before anything is edited.
	 */
	VibrationDatabaseHelper channelStore;
	private EditTitleBar titleBar;

    private SettingsAdapter adapter;

    /**
     * Read from the extras and passed to the acceleration, velocity and displacement configure
     * calls when the channel type changes.
     */
    private boolean isCalibration;

    /**
     * The channel being edited. Every row text is read from it, every returned value is written
     * into it, and onSave stores it as it stands.
     */
    private ChannelDef channel = null;

    /**
     * Ids of the two channels that follow this one, read only on triaxial sessions. A value of 0
     * means no such channel, and onSave checks for values above 0 before linking or copying.
     */
    private long nextChannelId = 0;
    private long nextNextChannelId = 0;

    /**
     * Read only on sessions that are not triaxial. It picks the sensor label list in onItemClick
     * and is passed as isMB to refreshItemTexts, which then forces sensitivity to 1.
     */
    private boolean isRpm;

    /**
     * Set when channel type 3 is chosen; false stops that choice and shows an alert.
     */
    boolean hasSupport = true;

    /**
     * Only overwritten on triaxial sessions; when it is false, an unchecked correlation row is
     * disabled.
     */
    boolean showCorrChannel = true;
    boolean correlationEnabled = false;

    /**
     * Position of the channel, read from the extras. On sessions that are not full featured it
     * doubles as the row layout mode, and the direction row uses it as a fallback axis and
     * disables itself for values above 3.
     */
    int channelIndex = 0;
    //0-3:普通通道；4 数托

    private static int MODE_FULL = 0;
    /**
     * Mode values compared against currentMode. MODE_FULL is 0, so a channelIndex of 0 also
     * selects the full lists.
     */
    private static int MODE_TYPE_B = 1;
    private static int MODE_TYPE_C = 2;
    private static int MODE_TYPE_D = 3;



    /**
     * Rows for full mode on triaxial sessions; they include a sensor type row but no direction
     * row.
     */
    static MenuItem2[] fullItems = {
            MenuItem2.createGroup(StringResourceIds.channel_set),
            MenuItem2.createSwitch(DrawableIds.ic_serial_no, StringResourceIds.channel_type),
            MenuItem2.createGroup(StringResourceIds.empty),
            MenuItem2.createSwitch(DrawableIds.ic_unit, StringResourceIds.measure_unit),
            MenuItem2.createSwitch(DrawableIds.ic_min_scale, StringResourceIds.sensitivity),
            MenuItem2.createSwitch(DrawableIds.ic_upper_range_val, StringResourceIds.full_scale),
            MenuItem2.createSwitch(DrawableIds.ic_alarm_yellow, StringResourceIds.alert_value),
            MenuItem2.createSwitch(DrawableIds.ic_warning, StringResourceIds.danger_value),
            MenuItem2.createSwitch(DrawableIds.ic_looptest, StringResourceIds.measure_type),
            MenuItem2.createSwitch(DrawableIds.ic_looptest, StringResourceIds.sensorType),
    };

    /**
     * Rows for full mode on sessions that are not triaxial; here channel type is built with
     * createItem instead of createSwitch.
     */
    static MenuItem2[] rpmItems = {
            MenuItem2.createGroup(StringResourceIds.channel_set),
            MenuItem2.createItem(DrawableIds.ic_serial_no, StringResourceIds.channel_type),
            MenuItem2.createGroup(StringResourceIds.empty),
            MenuItem2.createSwitch(DrawableIds.ic_looptest, StringResourceIds.sensorType),
            MenuItem2.createSwitch(DrawableIds.ic_unit, StringResourceIds.measure_unit),
            MenuItem2.createSwitch(DrawableIds.ic_direction, StringResourceIds.direction),
            MenuItem2.createSwitch(DrawableIds.ic_min_scale, StringResourceIds.sensitivity),
            MenuItem2.createSwitch(DrawableIds.ic_upper_range_val, StringResourceIds.full_scale),
            MenuItem2.createSwitch(DrawableIds.ic_alarm_yellow, StringResourceIds.alert_value),
            MenuItem2.createSwitch(DrawableIds.ic_warning, StringResourceIds.danger_value),
            MenuItem2.createSwitch(DrawableIds.ic_looptest, StringResourceIds.measure_type),
    };

    /**
     * Rows for mode B (channelIndex 1). This is the only list with the copy-to-channels-2-and-3
     * row, whose state onSave reads through the adapter.
     */
    static MenuItem2[] correlationItems = {
            MenuItem2.createGroup(StringResourceIds.channel_set),
            MenuItem2.createSwitch(DrawableIds.ic_serial_no, StringResourceIds.channel_type),
            MenuItem2.createSwitch(DrawableIds.ic_unit, StringResourceIds.measure_unit),
            MenuItem2.createSwitch(DrawableIds.ic_upper_range_val, StringResourceIds.full_scale),
            MenuItem2.createSwitch(DrawableIds.ic_alarm_yellow, StringResourceIds.alert_value),
            MenuItem2.createSwitch(DrawableIds.ic_warning, StringResourceIds.danger_value),

            MenuItem2.createSwitch(DrawableIds.ic_looptest, StringResourceIds.measure_type),
            MenuItem2.createSwitch(DrawableIds.ic_direction, StringResourceIds.direction),
            MenuItem2.createSwitchWithEnabled(DrawableIds.ic_corr_channel, StringResourceIds.correlation_channel,true),
            MenuItem2.createSwitch(DrawableIds.ic_g_alert, StringResourceIds.g_alert_low),
            MenuItem2.createSwitch(DrawableIds.ic_g_alert, StringResourceIds.g_alert_high),
            MenuItem2.createSwitchWithEnabled(DrawableIds.ic_unit, StringResourceIds.copied_to_channel23,true),
    };

    /**
     * The same rows as correlationItems without the copy row; used for mode C.
     */
    static MenuItem2[] basicItems = {
            MenuItem2.createGroup(StringResourceIds.channel_set),
            MenuItem2.createSwitch(DrawableIds.ic_serial_no, StringResourceIds.channel_type),
            MenuItem2.createSwitch(DrawableIds.ic_unit, StringResourceIds.measure_unit),
            MenuItem2.createSwitch(DrawableIds.ic_upper_range_val, StringResourceIds.full_scale),
            MenuItem2.createSwitch(DrawableIds.ic_alarm_yellow, StringResourceIds.alert_value),
            MenuItem2.createSwitch(DrawableIds.ic_warning, StringResourceIds.danger_value),

            MenuItem2.createSwitch(DrawableIds.ic_looptest, StringResourceIds.measure_type),
            MenuItem2.createSwitch(DrawableIds.ic_direction, StringResourceIds.direction),
            MenuItem2.createSwitchWithEnabled(DrawableIds.ic_corr_channel, StringResourceIds.correlation_channel,true),
            MenuItem2.createSwitch(DrawableIds.ic_g_alert, StringResourceIds.g_alert_low),
            MenuItem2.createSwitch(DrawableIds.ic_g_alert, StringResourceIds.g_alert_high),
    };

    /**
     * Rows for mode D and for any channelIndex that matches none of the other modes.
     */
    static MenuItem2[] simpleItems = {
            MenuItem2.createGroup(StringResourceIds.channel_set),
            MenuItem2.createSwitch(DrawableIds.ic_serial_no, StringResourceIds.channel_type),
            MenuItem2.createGroup(StringResourceIds.empty),
            MenuItem2.createSwitch(DrawableIds.ic_unit, StringResourceIds.measure_unit),
            MenuItem2.createSwitch(DrawableIds.ic_upper_range_val, StringResourceIds.full_scale),
            MenuItem2.createSwitch(DrawableIds.ic_alarm_yellow, StringResourceIds.alert_value),
            MenuItem2.createSwitch(DrawableIds.ic_warning, StringResourceIds.danger_value),
            MenuItem2.createSwitch(DrawableIds.ic_looptest, StringResourceIds.measure_type),
            MenuItem2.createSwitch(DrawableIds.ic_direction, StringResourceIds.direction),
    };

    /**
     * Full-featured sessions always use MODE_FULL. Otherwise the channel index itself is returned,
     * so 1, 2 and 3 map to modes B, C and D.
     */
    private int currentMode(){
        SessionManager sm = SessionManager.getInstance2();
        if (sm.isFullFeatured()){
            return MODE_FULL;
        } else {
            return channelIndex;
        }
    }

    private int lastMode = 0;
    /**
     * Static, so this list and the MenuItem2 objects in the static arrays, including the values
     * set on them, are shared by every instance of this screen. The list comes from Arrays.asList
     * and has a fixed size.
     */
    private static List<MenuItem2> currentItems = new ArrayList<MenuItem2>();

    /**
     * Must run before the adapter is built in onCreate, because the adapter receives this list.
     * Example: a session that is not full featured with channelIndex 2 gets basicItems.
     * channelIndex 0 equals MODE_FULL and gets fullItems or rpmItems by the triaxial flag.
     * channelIndex 4 falls through to simpleItems.
     */
    private void refreshItems(){
        int mode = currentMode();
        if (mode == MODE_FULL){
            SessionManager sm = SessionManager.getInstance2();
            if (sm.isTriaxial()){
                currentItems = Arrays.asList(fullItems);
            } else {
                currentItems = Arrays.asList(rpmItems);
            }
        } else if (mode == MODE_TYPE_B){
            currentItems = Arrays.asList(correlationItems);
        } else if (mode == MODE_TYPE_C){
            currentItems = Arrays.asList(basicItems);
        } else if (mode == MODE_TYPE_D){
            currentItems = Arrays.asList(simpleItems);
        } else {
            currentItems = Arrays.asList(simpleItems);
        }

        lastMode = mode;
    }

    /**
     * Finds the channel with the given id in the session's current point by linear search and
     * copies sensor type, channel type, unit, full scale, alert, danger, measure type and both g
     * alert levels onto it in place. Sensitivity, direction and correlation are not copied.
     * Returns the changed channel, or null when no id matches, in which case nothing is touched.
     */
    public ChannelDef updateChannelById(ChannelDef channel, long nextChannelId){
        SessionManager sm = SessionManager.getInstance2();

        ChannelDef findChannel = null;
        List<ChannelDef> chas = sm.getCurrentPoint().getChannelList();
        for (ChannelDef ch : chas) {
            if (ch.getId() == nextChannelId){
                findChannel = ch;
                break;
            }
        }
        if (findChannel != null){
            findChannel.setSensorType(channel.getSensorType());
            findChannel.setChannelType(channel.getChannelType());
            findChannel.setUnitName(channel.getUnitName());
            findChannel.setFullScale(channel.getFullScale());
            findChannel.setAlert(channel.getAlert());
            findChannel.setDanger(channel.getDanger());
            findChannel.setMeasureType(channel.getMeasureType());

            findChannel.setgAlert(channel.getgAlert());
            findChannel.setgAlertH(channel.getgAlertH());
        }
        return findChannel;
    }

	/**
	 * Writes each row's display text from the channel by matching the row's title resource, then
	 * asks the adapter to redraw, so the adapter must already exist. When isMB is true, the
	 * channel's sensitivity is forced to 1 before the texts are built.
	 */
	public void refreshItemTexts(int chIdx, boolean isMB){
        if (isMB) channel.setSensitivity(1);

        for (MenuItem2 item : currentItems){
            if (item.getTitleRes() == StringResourceIds.channel_type){
                item.setValue(AppSettings.getSensorTypeName(getBaseContext(), channel.getChannelType()));
                if (isMB) continue;
            }
            if (item.getTitleRes() == StringResourceIds.sensitivity){
                item.setValue(channel.getSensitiveAndUnitText(SessionManager.getInstance2().isTriaxial()));
            } else if (item.getTitleRes() == StringResourceIds.measure_type){
                item.setValue(AppSettings.getMeasureTypeLabel(channel.getMeasureType()));
            } else if (item.getTitleRes() == StringResourceIds.measure_unit){
                item.setValue(channel.getUnitName());
            } else if (item.getTitleRes() == StringResourceIds.full_scale){
                // Formats with two decimals and a decimal point, for example 12.5 shows as
                // "12.50". This text is also what the text editor receives as its starting
                // content.
                item.setValue(String.format(Locale.US, "%.2f",channel.getFullScale()));
            }else if (item.getTitleRes() == StringResourceIds.alert_value){
                item.setValue(String.format(Locale.US, "%.2f",channel.getAlert()));
            }else if (item.getTitleRes() == StringResourceIds.danger_value){
                item.setValue(String.format(Locale.US, "%.2f",channel.getDanger()));
            }else if (item.getTitleRes() == StringResourceIds.direction){
                SessionManager sm = SessionManager.getInstance2();
                // Triaxial sessions label axes x, y and z. Other sessions use the localized
                // vertical, horizontal and axial labels in the same 1, 2, 3 order.
                if (sm.isTriaxial()){
                    // A stored direction of 1, 2 or 3 wins. Otherwise the row falls back to
                    // channelIndex 1 to 3. If neither applies, the row shows an empty value.
                    if (channel.getDirection() == 1){
                        item.setValue("x");
                    }else if (channel.getDirection() == 2){
                        item.setValue("y");
                    }else if (channel.getDirection() == 3){
                        item.setValue("z");
                    }else {
                        if (channelIndex == 1){
                            item.setValue("x");
                        }else if (channelIndex == 2){
                            item.setValue("y");
                        }else if (channelIndex == 3){
                            item.setValue("z");
                        }else {
                            item.setValue("");
                        }
                    }
                    // Channels with an index above 3 show the direction row but cannot open it,
                    // because onItemClick ignores disabled rows.
                    if (channelIndex > 3){
                        item.setEnabled(false);
                    } else {
                        item.setEnabled(true);
                    }
                } else {
                    if (channel.getDirection() == 1){
                        item.setValue(getString(StringResourceIds.vertical));
                    }else if (channel.getDirection() == 2){
                        item.setValue(getString(StringResourceIds.horizontal));
                    }else if (channel.getDirection() == 3){
                        item.setValue(getString(StringResourceIds.axial));
                    }else {
                        if (channelIndex == 1){
                            item.setValue(getString(StringResourceIds.vertical));
                        }else if (channelIndex == 2){
                            item.setValue(getString(StringResourceIds.horizontal));
                        }else if (channelIndex == 3){
                            item.setValue(getString(StringResourceIds.axial));
                        }else {
                            item.setValue("");
                        }
                    }
                    if (channelIndex > 3){
                        item.setEnabled(false);
                    } else {
                        item.setEnabled(true);
                    }
                }
            }else if (item.getTitleRes() == StringResourceIds.correlation_channel){
                // Any correlation id of 1 or more checks the row. Only the unchecked case sets the
                // enabled state, so a checked row keeps whatever enabled state it already had.
                if (channel.getCorrelationCha() >= 1){
                    item.setChecked(true);
                } else if (channel.getCorrelationCha() <= 0){
                    item.setChecked(false);

                    if (!showCorrChannel){
                        item.setEnabled(false);
                    } else {
                        item.setEnabled(true);
                    }
                }
            } else if (item.getTitleRes() == StringResourceIds.g_alert_low){
                item.setValue(String.format(Locale.US, "%.2f",channel.getgAlert()));
            } else if (item.getTitleRes() == StringResourceIds.g_alert_high){
                item.setValue(String.format(Locale.US, "%.2f",channel.getgAlertH()));
            } else if (item.getTitleRes() == StringResourceIds.sensorType){
                SessionManager sm = SessionManager.getInstance2();
                // The label mode flag passed to getSensorModeLabel is false on triaxial sessions
                // and isMB on the others.
                if (sm.isTriaxial()){
                    item.setValue(AppSettings.getSensorModeLabel(getBaseContext(),channel.getSensorType(), false));
                } else {
                    item.setValue(AppSettings.getSensorModeLabel(getBaseContext(),channel.getSensorType(), isMB));
                    if (isMB){
                        continue;
                    }
                }
            }
        }
		adapter.notifyDataSetChanged();
	}

	/**
	 * Order matters here. The point and its channels are written first and the extras are read
	 * next. refreshItems then builds the list before the adapter, and refreshItemTexts runs last
	 * because it calls the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_edit);

        SessionManager sm = SessionManager.getInstance2();
        channelStore = sm.getDatabaseHelper();
        // Stores the session's current point under the current path id, then each of its channels.
        channelStore.updatePoint(sm.getCurrentPoint(), sm.getCurrentPath().getId());
        for (ChannelDef ch : sm.getCurrentPoint().getChannelList()) {
            channelStore.updateChannel(ch);
        }


        listView = (ListView) findViewById(ViewIds.list_baseInfo);

        // The starting intent must carry these extras, including the serialized channel under
        // "channelDef".
        Bundle bundle=getIntent().getExtras();
        isCalibration = bundle.getBoolean("isCalibration");
        channel = (ChannelDef)bundle.getSerializable("channelDef");

        SessionManager sm2 = SessionManager.getInstance2();
        if (sm2.isTriaxial()){
            // Neighbour ids and the correlation flag are read only on triaxial sessions; on other
            // sessions they keep 0, 0 and true.
            nextChannelId = bundle.getLong("nextChannelID");
            nextNextChannelId = bundle.getLong("nextNextChannelID");

            showCorrChannel = bundle.getBoolean("showCorrChan");
        } else {
            isRpm = bundle.getBoolean("isRPM");
        }
        channelIndex = bundle.getInt("channelIndex");

		titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
		titleBar.setListener(this);
		titleBar.setSaveButtonTitle(StringResourceIds.save);

		//计算左侧item内容
        refreshItems();

        adapter = new SettingsAdapter(this, 0, 0, currentItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

        refreshItemTexts(channelIndex, isRpm);
	}

    @Override
    public void onStart()
    {
        super.onStart();
    }


	@Override
	public void onClick(View view) {
	}

	/**
	 * Null, disabled and switchable rows do nothing here. Picker rows start
	 * ContentListEditActivity with request 12 and a preselected index, and free-text rows start
	 * ContentTextEditActivity with request 11. The slide animation follows each started activity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MenuItem2 item = currentItems.get(position);
		if (item == null) {
            return;
        }
        if (!item.isEnabled()){
            return;
        }
        if (item.isSwitchable()){
            return;
        }
		if (item.getTitleRes() == StringResourceIds.channel_type){
            SessionManager sm = SessionManager.getInstance2();
            // Channel type can only be changed on triaxial sessions; elsewhere the tap is ignored
            // and no animation runs.
            if (!sm.isTriaxial()) {
                return ;
            }

			Intent intent = new Intent(this, ContentListEditActivity.class);
			intent.putExtra("resId",item.getTitleRes());
            if (SessionManager.getInstance2().isTriaxial()){
                intent.putExtra("contentList",AppSettings.getMeasureTypeNames(getBaseContext(), true));
            } else {
                intent.putExtra("contentList",AppSettings.getMeasureTypeNames(getBaseContext(), false));
            }
			int valId = channel.getChannelType();
			// Stored types are 1-based and list indices are 0-based, so channel type 2 preselects
			// index 1. onActivityResult adds the 1 back.
			intent.putExtra("selIndex",valId-1);
			startActivityForResult(intent,12);
		}else if (item.getTitleRes() == StringResourceIds.measure_type){
			Intent intent = new Intent(this, ContentListEditActivity.class);
			intent.putExtra("resId",item.getTitleRes());
			intent.putExtra("contentList",AppSettings.getMeasureTypeLabels(getBaseContext()));
            int valId = channel.getMeasureType();
			intent.putExtra("selIndex",valId-1);
			startActivityForResult(intent,12);
		}else if (item.getTitleRes() == StringResourceIds.measure_unit){
			Intent intent = new Intent(this, ContentListEditActivity.class);
			intent.putExtra("resId",item.getTitleRes());
			ArrayList<String> unitList = AppSettings.getUnitLabels(getBaseContext());
			intent.putExtra("contentList",unitList);
            // Preselects by matching the displayed unit text; indexOf gives -1 when that text is
            // not in the list. The text itself is also passed.
            intent.putExtra("selIndex",unitList.indexOf(item.getValue()));
            intent.putExtra("selUnitName",item.getValue());
			startActivityForResult(intent,12);
		}else if (item.getTitleRes() == StringResourceIds.sensitivity){
			Intent intent = new Intent(this, ContentTextEditActivity.class);
			intent.putExtra("resId", item.getTitleRes());
            // Sensitivity passes its unit as extra information and the channel's own sensitivity
            // string instead of the row text.
            intent.putExtra("resInfo",channel.getSensitiveUnit(SessionManager.getInstance2().isTriaxial()));
			intent.putExtra("content", channel.getSensitiveString());
			intent.putExtra("inputType", 1);
			startActivityForResult(intent, 11);
		} else if (item.getTitleRes() == StringResourceIds.direction){
			Intent intent = new Intent(this, ContentListEditActivity.class);
			intent.putExtra("resId", item.getTitleRes());
			ArrayList<String> contentList = AppSettings.getAxisLabels(getBaseContext());
			intent.putExtra("contentList", contentList);
            // Preselects by matching the displayed axis label, which refreshItemTexts may have
            // filled from channelIndex when no direction is stored.
            intent.putExtra("selIndex",contentList.indexOf(item.getValue()));
            intent.putExtra("selDirection",item.getValue());
			startActivityForResult(intent, 12);
        } else if (item.getTitleRes() == StringResourceIds.sensorType){
            Intent intent = new Intent(this, ContentListEditActivity.class);
            intent.putExtra("resId",item.getTitleRes());
            intent.putExtra("contentList", AppSettings.getSensorModeLabels(getBaseContext(), isRpm));
            int valId = channel.getSensorType();
            intent.putExtra("selIndex", valId-1);
            startActivityForResult(intent,12);
		}else {
			// Remaining rows, such as full scale, alert, danger and the g alert levels, open the
			// text editor with the row's current text, for example "12.50".
			Intent intent = new Intent(this, ContentTextEditActivity.class);
			intent.putExtra("resId", item.getTitleRes());
			intent.putExtra("content", item.getValue());
			intent.putExtra("inputType", 1);
			startActivityForResult(intent, 11);
		}
		overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 11 returns edited text in "result". Request 12 returns a 0-based index in
		// "result" and the chosen label in "resultTag". Both echo back "resId". A result other
		// than RESULT_OK, a null result, or an unknown request code or row returns without
		// refreshing.
		if (requestCode == 11){
            if(resultCode != RESULT_OK){
                return;
            }

            String result = (String)data.getExtras().get("result");
            Integer resId = (Integer)data.getExtras().get("resId");

            if(result == null){
                return ;
            }
            // Each numeric row parses the text as a float. Text that does not parse leaves the
            // stored value unchanged, and the row is then refreshed from the channel, so it shows
            // the old value again.
            if (resId == StringResourceIds.sensitivity){
                try {
                    float sen = Float.parseFloat(result);
                    channel.setSensitivity(sen);
                }catch (Throwable t){
                }
            } else if (resId == StringResourceIds.alert_value){
                try {
                    float alert = Float.parseFloat(result);
                    channel.setAlert(alert);
                }catch (Throwable t){
                }
            } else if (resId == StringResourceIds.danger_value){
                try {
                    float danger = Float.parseFloat(result);
                    channel.setDanger(danger);
                }catch (Throwable t){
                }
            }else if (resId == StringResourceIds.full_scale){
                try {
                    float fullscale = Float.parseFloat(result);
                    channel.setFullScale(fullscale);
                }catch (Throwable t){
                }
            } else if (resId == StringResourceIds.g_alert_low){
                try {
                    float gAlert = Float.parseFloat(result);
                    channel.setgAlert(gAlert);
                }catch (Throwable t){
                }
            } else if (resId == StringResourceIds.g_alert_high){
                try {
                    float gAlertH = Float.parseFloat(result);
                    channel.setgAlertH(gAlertH);
                }catch (Throwable t){
                }
            }
        } else if (requestCode == 12) {
            if (RESULT_OK != resultCode) {
                return;
            }
            Integer result = (Integer)data.getExtras().get("result");
            Integer resId = (Integer)data.getExtras().get("resId");
            String tag = (String) data.getExtras().get("resultTag");
            if (result == null) {
                return;
            }
            if (resId == StringResourceIds.channel_type) {
                // Example: index 2 gives channel type 3.
                int realType = result+1;
                if (realType == 3){
                    // Type 3 is checked against the current point first. If it is not supported,
                    // an alert shows and the method returns with the channel unchanged, including
                    // its type.
                    hasSupport = AppSettings.isSensorSupported(SessionManager.getInstance2().getCurrentPoint());
                    if (hasSupport == false){
                        BaseUIUtil.showAlert(getString(StringResourceIds.tips), getString(StringResourceIds.not_support), this);
                        return;
                    }
                    // The unit is set before the configure call here and after it for type 1. So
                    // "g" always wins for type 1, while configureDisplacement can still replace
                    // "um".
                    channel.setUnitName("um");
                    AppSettings.configureDisplacement(channel, isCalibration);
                } else if (realType == 1){
                    AppSettings.configureAcceleration(channel, isCalibration);
                    channel.setUnitName("g");
                } else if (realType == 2){
                    AppSettings.configureVelocity(channel, isCalibration);
                } else if (realType == 4){
                    AppSettings.configureTemperature(channel);
                } else if (realType == 5){
                    // Type 5 gets fixed defaults: unit "%", full scale 100, alert 45, danger 60,
                    // measure type 5 and sensitivity 1.
                    channel.setUnitName("%");
                    channel.setFullScale(100);
                    channel.setAlert(45);
                    channel.setDanger(60);
                    channel.setMeasureType(5);
                    channel.setSensitivity(1);
                }
                // Set after the type-specific defaults for every type that reaches this point.
                channel.setChannelType(realType);
            } else if (resId == StringResourceIds.measure_type) {
                channel.setMeasureType(result+1);
            } else if (resId == StringResourceIds.measure_unit) {
                // Units are stored by label, taken from resultTag rather than from the index.
                channel.setUnitName(tag);
            } else if (resId == StringResourceIds.direction) {
                String labelDir = tag;
                // The direction is mapped back from the chosen label, matching how onItemClick
                // preselected it by label.
                int dir = AppSettings.parseAxisDirection(getBaseContext(), labelDir);
                channel.setDirection(dir);
            } else if (resId == StringResourceIds.sensorType) {
                int sensorType = result+1;
                SessionManager sm = SessionManager.getInstance2();
                // Triaxial sessions store the index-based sensor type directly. Other sessions
                // decide by comparing resultTag with localized labels, so those labels must match
                // the strings in the list the picker was given.
                if (sm.isTriaxial()){
                    channel.setSensorType(result+1);
                } else {
                    if (tag.equals(getString(StringResourceIds.icp_accelerometer))){
                        AppSettings.configureAcceleration(channel, false);
                    } else if (tag.equals(getString(StringResourceIds.icp_velocity)) || tag.equals(getString(StringResourceIds.magnetic_velocity))){
                        AppSettings.configureVelocity(channel, false);
                        // Only the ICP velocity choice sets the sensor type and a sensitivity of 4
                        // in this method. The accelerometer and magnetic velocity branches rely on
                        // the configure calls alone.
                        if (tag.equals(getString(StringResourceIds.icp_velocity))) {
                            channel.setSensitivity(4);
                            channel.setSensorType(sensorType);
                        }
                    } else {
                        AppSettings.configureRpm(channel);
                        channel.setSensorType(result+1);
                    }
                }
            } else {
                return;
            }
        } else {
            return;
        }

        // Rebuilds every row text from the updated channel.
        refreshItemTexts((int)(channel.getId()), isRpm);
    }

	@Override
	public void onBack() {
		finish();
	}

    @Override
    public void onSave() {
        SessionManager sm = SessionManager.getInstance2();

       // The channel is linked to nextChannelId only when the adapter reports the correlation row
       // checked and an id above 0 exists; otherwise the link is cleared to 0.
       boolean correlation = adapter.isCorrelationChannel();
       correlationEnabled = adapter.isCopiedToChannel23();
       if (correlation == true && nextChannelId > 0){
           channel.setCorrelationCha(nextChannelId);
       } else {
           channel.setCorrelationCha(0);
       }

       VibrationDatabaseHelper store = sm.getDatabaseHelper();
       // The edited channel is stored before any copies are made from it.
       store.updateChannel(channel);

        //复制到其他通道，只有C1有下一通道
        if (correlationEnabled && channelIndex == 1){
            // Each neighbour is changed in the session's point list and stored only if it is found
            // there.
            if (nextChannelId > 0){
                ChannelDef next = updateChannelById(channel, nextChannelId);
                if (next != null){
                    store.updateChannel(next);
                }
            }

            if (nextNextChannelId > 0){
                ChannelDef nexNext = updateChannelById(channel, nextNextChannelId);
                if (nexNext != null){
                    store.updateChannel(nexNext);
                }
            }
        }

        // The caller gets RESULT_OK with an empty intent; the saved settings are in the database.
        Intent intent =new Intent();
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
    }

}
