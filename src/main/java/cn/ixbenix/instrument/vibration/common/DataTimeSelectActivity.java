/*
 * Lets the user pick a date and time and returns the pick as separate year, month, day, hour and
 * minute extras. The starting value comes from a "time" extra in yyyy-MM-dd HH:mm:ss form, or from
 * the current moment when that text does not parse. onCreate splits the start time into fields,
 * setupPickers seeds the pickers and wires their listeners, and each listener writes its part back
 * into the fields and refreshes the description text. saveResult reads only those fields, so they
 * are the single source of the result.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataTimeSelectActivity extends BaseActivity implements EditTitleBar.Listener {
	// 标题
	private TextView titleView;
	// 说明
	private TextView descriptionView;
	// 选择器
	private DatePicker datePicker = null;
	private TimePicker timePicker = null;

	private int year;
	/**
	 * Held 1-based (1 to 12), unlike DatePicker and Calendar, which count months from 0; every
	 * hand-off to or from them converts.
	 */
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int resId;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private void saveResult() {
		// 保存编辑结果
		Intent returnIntent = new Intent();
		returnIntent.putExtra("year", this.year);
		// Converted back to 0-based, so the caller receives it in Calendar.MONTH form: March is
		// held as 3 and sent as 2.
		returnIntent.putExtra("month", this.month - 1);
		returnIntent.putExtra("day", this.day);
		returnIntent.putExtra("hour", this.hour);
		returnIntent.putExtra("minute", this.minute);
		setResult(Activity.RESULT_OK, returnIntent);
		this.finish();
	}

	private void setupPickers() {
		// initiate listener functions
		// note that month begin from 0
		this.datePicker.init(year, month - 1, day,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						DataTimeSelectActivity.this.year = year;
						// The picker gives a 0-based month; adding 1 restores the 1-based field
						// before the display reads it.
						DataTimeSelectActivity.this.month = monthOfYear + 1;
						DataTimeSelectActivity.this.day = dayOfMonth;
						updateDisplay(year, month, day, hour, minute);
					}
				});
		
		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						DataTimeSelectActivity.this.hour = hourOfDay;
						DataTimeSelectActivity.this.minute = minute;
						// The date parts come from the fields, so a time change shows the most
						// recently picked date.
						updateDisplay(year, month, day, hourOfDay, minute);
					}
				});
		// Seeds the time picker after its listener is attached, using the 24-hour value taken from
		// HOUR_OF_DAY.
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}

	private void updateDisplay(int year2, int month2, int day2, int hourOfDay,
			int minute2) {
		// %2d pads with spaces, not zeros: month 3 and day 5 show as " 3" and " 5".
		descriptionView.setText(String.format("%4d-%2d-%2d %2d:%2d", year2,
				month2, day2, hourOfDay, minute2));
	}

	@Override
	public void onSave() {
		this.saveResult();
	}

	@Override
	public void onBack() {
		this.finish();
	}

	/**
	 * Saves only for the btn_ok view; clicks from views with any other id are ignored.
	 */
	public void onClick(View view) {
		int id = view.getId();
		if (id == ViewIds.btn_ok) {
			this.saveResult();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_picker);
		// 获取传递进来的参数
		Bundle bundle = this.getIntent().getExtras();
		this.resId = bundle.getInt("resId");
		String time = bundle.getString("time");
		
		Date timeToEdit=new Date();
		try{
			timeToEdit=dateFormat.parse(time);
		}
		catch (ParseException e) {
			// Unparseable text falls back to the current moment.
			timeToEdit=new Date();
		}
		
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(timeToEdit);
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH) + 1;
		this.day = calendar.get(Calendar.DAY_OF_MONTH);
		this.hour = calendar.get(Calendar.HOUR_OF_DAY);
		this.minute = calendar.get(Calendar.MINUTE);

		// 获取标题和界面说明
		this.titleView = (TextView) findViewById(ViewIds.content_edit_title);
		this.descriptionView = (TextView) findViewById(ViewIds.textview_content_edit_descript);
		// 获取日期和时间选择器
		this.datePicker = (DatePicker) findViewById(ViewIds.myDatePicker);
		this.datePicker.setVisibility(View.VISIBLE);
		this.timePicker = (TimePicker) findViewById(ViewIds.myTimePicker);
		this.timePicker.setVisibility(View.VISIBLE);
		// 顶部标题栏初始化
		EditTitleBar titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
		// 设置监听
		titleBar.setListener(this);

		this.setupPickers();

		// resId is used as a string resource for the title text.
		this.titleView.setText(resId);
		this.updateDisplay(this.year, this.month, this.day, this.hour,
				this.minute);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
