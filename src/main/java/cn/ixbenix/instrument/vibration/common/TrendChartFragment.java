/*
 * Shows the stored samples of the current measuring point as a list of line charts over a chosen
 * time range. onCreateView reads the range and channel from its arguments, computes the span
 * fields in updateTimeLabels and builds the chart data with loadChartData, which fills the shared
 * samples table and channelIndexes. TrendChartAdapter then draws one chart per data set and maps x
 * indexes back to times through that same table and baseTime. The year and month buttons and the
 * picker results only move startTime and endTime and refresh the labels; charts are rebuilt only
 * when an OK button calls onPageStart.
 */
package cn.ixbenix.instrument.vibration.common;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixbenix.instrument.bluetooth.common.ui.TouchHighlightListener;
import cn.ixbenix.instrument.bluetoothcommon.ColorResources;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.task.ExportCsvTask;
import cn.ixbenix.instrument.vibration.common.task.ExportDataTask;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseFragment;

import com.github.mikephil.charting.charts.LineChart;

import g.a.a.a.c.g_2;
import g.a.a.a.c.i_2;
import g.a.a.a.d.j;
import g.a.a.a.d.k;
import g.a.a.a.d.l;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the click listener for every range control wired in onCreateView.
 */
public class TrendChartFragment extends BaseFragment implements View.OnClickListener {

	ListView listView;
	TrendChartAdapter adapter;

	/**
	 * Keyed by measure index (0-based) for ordinary points or by position in the channel list for
	 * point type 2, and emptied at the start of each load.
	 */
	Map<Integer, k> lineDataCache = new HashMap<Integer, k>();
	
	private Date startTime;
	private Date endTime;
	
	private Date firstSampleTime;
	/**
	 * Rows 0 to 9 hold sample values and row 10 holds each sample's offset in milliseconds from
	 * baseTime; the width of 3000 is why each query result is cut to 3000 rows.
	 */
	private float[][] samples = new float[11][3000];
	/**
	 * Maps each list position to the channel its chart shows: a 1-based measure number for
	 * ordinary points, a 0-based channel list position for point type 2. getView reads it by
	 * position, so it is filled in the same order as the result list.
	 */
	private int[] channelIndexes = new int[10];
	/**
	 * Epoch milliseconds of the first sample; the x-axis formatter adds row 10 offsets to it to
	 * rebuild sample times.
	 */
	long baseTime = 0L;

	VibrationDatabaseHelper dataSource;

	private int channelNo = 0;
	ChannelDef channel = null;
	
	/**
	 * Whole days and whole minutes of the selected range, set by updateTimeLabels and read by the
	 * x-axis formatter to pick a label format.
	 */
	long spanDays = 0L;
	long spanMinutes = 0L;
	
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat dayHourFormat = new SimpleDateFormat("MM-dd HH");
	private SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Returns one data set per chart in list order, and along the way sets samples, baseTime,
	 * channelIndexes, channel and pointName. An ordinary point reads one channel and splits each
	 * row into up to eight measures; point type 2 reads every enabled channel and makes one
	 * amplitude chart per channel. An empty list means no rows matched the range.
	 */
	private ArrayList<k> loadChartData(int channelIndex) {
		HistoryTrendActivity parent = (HistoryTrendActivity) getActivity(); 
		ArrayList<k> result = new ArrayList<k>();
		lineDataCache.clear();
		
		PointDef point = SessionManager.getInstance2().getCurrentPoint();
		// getView also reads this field as the source of alert and danger limits for ordinary
		// points.
		channel = point.getChannelList().get(channelIndex);
		pointName = point.getName();
		int pointType = point.getPointType();
		
		if (pointType != 2) {
			List<SampleChannelData> datas = null;
			// 按时间段查询
			datas = dataSource.querySampleChannelDataByTime(channel.getId(),
					startTime, endTime);
			
			int length = datas.size();
			System.out.println("query result size is " + length);
			// Only the first 3000 rows fit the samples table; for example, 4500 rows give 3000
			// chart points.
			if (length > 3000) {
				length = 3000;
			}
			
			if (length == 0) {
				// 没有数据
				return result;
			}

			// x索引时间
			// 日期时间转化，第一个日期为底，后面时间点距离第一个时间点的毫秒数。
			// 循环前首先初始化基准时间
			firstSampleTime = datas.get(0).getCreateTime();
			Date lastSampleTime = datas.get(length - 1).getCreateTime();
			// Falling back to startTime keeps baseTime set even when the first row has no time.
			if (firstSampleTime == null) {
				firstSampleTime = startTime;
			}
			baseTime = firstSampleTime.getTime();
			
			// 曲线数量由最后一条数据的通道类型决定
			int plainChannelCount = 8;
			SampleChannelData data;
			long deltaTime = 0L;
			for (int j = 0; j < length; j++) {
				data = datas.get(j);
				// A row without a time gets offset 0 and is drawn at the first sample's time.
				Date createTime = firstSampleTime;

				if (data.getCreateTime() != null) {
					createTime = data.getCreateTime();
				}
				deltaTime = createTime.getTime() - baseTime;
				// Type 6 rows carry only an amplitude, stored in row 0.
				if (data.getChannelType() == 6) {
					samples[0][j] = data.getAmp();
					// time
					samples[10][j] = deltaTime;
					plainChannelCount = 1;
				} else {
					samples[0][j] = data.getPk2pk();
					samples[1][j] = data.getPk();
					samples[2][j] = data.getRMS();
					samples[3][j] = data.getMargin();
					samples[4][j] = data.getKurtosis();
					samples[5][j] = data.getX1();
					samples[6][j] = data.getX2();
					samples[7][j] = data.getX3();
					
					// time
					samples[10][j] = deltaTime;
					plainChannelCount = 8;
				}
			}
			// Only measures the activity reports as checked get a chart; with measures 0 and 2
			// checked, channelIndexes starts {1, 3} and the result holds two data sets.
			int selectedIndex = 0;
			outer:
			for (int i=0;i<plainChannelCount;i++) {
				if (!parent.isChannelChecked(i)) {
					continue;
				}
				// Stored 1-based; getView subtracts 1 when it looks up the label.
				channelIndexes[selectedIndex++] = i + 1;
				if (lineDataCache.containsKey(i)) {
					result.add(lineDataCache.get(i));
					continue outer;
				}
				k lineData = createLineDataSet(samples[i], length, i);
				
				result.add(lineData);
				lineDataCache.put(i, lineData);
			}
		} else {
			// 各个通道分别为各个测量点
			int index = -1;
			// Counts charts made so far, which is also the next free slot in channelIndexes.
			int spotChecks = 0;
			// A channel's list position is its row in samples and its cache key, so positions 0 to
			// 9 map to value rows and row 10 stays for times.
			for (ChannelDef cd : point.getChannelList()) {
				index++;
				if (!cd.isEnabled()) {
					continue;
				}
				List<SampleChannelData> datas = dataSource.querySampleChannelDataByTime(cd.getId(),
						startTime, endTime);

				int length = datas.size();
				System.out.println("query result size is " + length);
				if (length > 3000) {
					length = 3000;
				}
				
				if (length == 0) {
					// 没有数据
					continue;
				}

				// x索引时间
				// 日期时间转化，第一个日期为底，后面时间点距离第一个时间点的毫秒数。
				// 循环前首先初始化基准时间
				firstSampleTime = datas.get(0).getCreateTime();
				Date lastSampleTime = datas.get(length - 1).getCreateTime();
				if (firstSampleTime == null) {
					firstSampleTime = startTime;
				}
				// baseTime and row 10 are rewritten for each channel. After the loop they hold the
				// times of the last channel that had data, and the axis formatter uses those for
				// every chart.
				baseTime = firstSampleTime.getTime();
				
				SampleChannelData data;
				for (int j = 0; j < length; j++) {
					data = datas.get(j);
					samples[index][j] = data.getAmp();
					Date createTime = data.getCreateTime() != null ? data.getCreateTime() : firstSampleTime;
					samples[10][j] = createTime.getTime() - baseTime;
				}
				
				channelIndexes[spotChecks++] = index;
				if (lineDataCache.containsKey(index)) {
					result.add(lineDataCache.get(index));
				} else {
					k lineData = createLineDataSet(samples[index], length, index);
					
					result.add(lineData);
					lineDataCache.put(index, lineData);
				}
			}
		}

		return result;
	}
	
	/**
	 * Turns the first length values into entries whose x is the sample index, not a time; the axis
	 * formatter turns that index back into a time through row 10. The label comes from MENU_LABELS
	 * by measure index for ordinary points, or from the channel's name and sensor type name for
	 * point type 2, so channelIndex is 0-based in both cases.
	 */
	private k createLineDataSet(float[] values, int length, int channelIndex) {
		ArrayList<j> yVals = new ArrayList<j>();
		for (int i = 0; i < length; i++) {
			yVals.add(new j(i, values[i]));
		}
		
		l set;
		PointDef point = SessionManager.getInstance2().getCurrentPoint();
		if (point.getPointType() != 2) {
			set = new l(yVals, getString(DisplayConstants.MENU_LABELS[channelIndex]));
		} else {
			ChannelDef channel = point.getChannelList().get(channelIndex);
			set = new l(yVals, channel.getName() + AppSettings.getSensorTypeName(getContext(), channel.getChannelType()));
		}
		
		set.J0(android.graphics.Color.GREEN);
		set.X0(1.5f);
		set.N(false);
		set.Y0(false);
		set.Z0(l.a.LINEAR);
		set.W0(false);
		
		return new k(set);
	}

	/**
	 * Draws one list row per data set and depends on channelIndexes and channel as left by the
	 * last loadChartData.
	 */
	private class TrendChartAdapter extends ArrayAdapter<k> implements
			View.OnClickListener {

		public TrendChartAdapter(Context context, List<k> objects) {
			super(context, 0, objects);
		}
		
		private class ChartViewHolder {
			LineChart chart;
			TextView title;
			View header;
		}
		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			k data = getItem(position);
			
			boolean largeFontStyle = SessionManager.getInstance2().isTablet();
			PointDef point = SessionManager.getInstance2().getCurrentPoint();
			
			// Counts charts in the adapter, not samples; it is passed to M, capped at 4.
			int entryCount = this.getCount();

			ChartViewHolder holder;
			View result = convertView;
			// Recycled rows reuse the views found once and kept in the tag.
			if (convertView == null) {
				holder = new ChartViewHolder();
				result = LayoutInflater.from(getContext()).inflate(R.layout.list_item_trendchart, null);
				holder.chart = (LineChart) result.findViewById(ViewIds.chart_pkpkch);
				holder.title = (TextView) result.findViewById(ViewIds.measureTitle_TextView);
				holder.header = result.findViewById(ViewIds.header);

				result.setTag(holder);
			} else {
				holder = (ChartViewHolder) convertView.getTag();
			}
			
			// The header background is picked by list position, so GRADIENT_COLORS needs at least
			// as many entries as there are charts.
			holder.header.setBackgroundResource(DisplayConstants.GRADIENT_COLORS[position]);
			
			// For ordinary points every chart shares the limits of the one loaded channel; for
			// point type 2 each chart uses its own channel's limits.
			ChannelDef limitChannel = channel;
			if (point.getPointType() != 2) {
				// Subtract 1 because channelIndexes holds 1-based measure numbers for ordinary
				// points.
				holder.title.setText(DisplayConstants.MENU_LABELS[channelIndexes[position] - 1]);
			} else {
				ChannelDef channel = point.getChannelList().get(channelIndexes[position]);
				limitChannel = channel;
				holder.title.setText(channel.getName() + AppSettings.getSensorTypeName(getContext(), channel.getChannelType()) + " " + channel.getUnitName());
			}
			
			data.y(contentTypeface);
			data.w(Color.WHITE);

			g.a.a.a.c.c desc = new g.a.a.a.c.c();
			desc.o("");
			holder.chart.setDescription(desc);
			holder.chart.setDrawGridBackground(false);
			holder.chart.getLegend().g(true);
			holder.chart.getLegend().h(ColorResources.green);
			if (largeFontStyle) {
				holder.chart.getLegend().i(12f);
			}
			
			i_2 xAxis = holder.chart.getXAxis();
			xAxis.U(i_2.a.BOTTOM);
			xAxis.j(contentTypeface);
			xAxis.I(false);
			xAxis.H(false);
			if (entryCount > 4) {
				xAxis.M(4);
			} else {
				xAxis.M(entryCount);
			}
			xAxis.h(Color.WHITE);
			if (largeFontStyle) {
				xAxis.i(12f);
			}
			
			xAxis.K(1f);
			
			// x 轴索引换算为采样时间
			xAxis.Q(new g.a.a.a.e.d_2() {
				@Override
				public String a(float value, g.a.a.a.c.a axis) {
					// The negated test also catches NaN, so negative or NaN values print as plain
					// numbers instead of indexing row 10.
					if (!(value >= 0)) {
						return String.valueOf(value);
					}
					// Truncating the axis value gives the sample index; a value of 12.7 reads slot
					// 12.
					float deltaTime = samples[10][(int)value];
					long realTime = baseTime + (long)deltaTime;
					// For example, a two-hour range gives spanDays 0 and spanMinutes 120, so
					// labels use "HH:mm".
					SimpleDateFormat format = null;
					Date time = null;
					// spanMinutes is the whole span in minutes, so only spans under 5 minutes
					// fall through to "HH:mm:ss".
					if (spanDays >= 1) {
						format = dayHourFormat;
						time = new Date(realTime);
					} else if (spanMinutes >= 5) {
						format = hourMinuteFormat;
						time = new Date(realTime);
					} else {
						format = timeFormat;
						time = new Date(realTime);
					}
					String result = format.format(time);
					return result;
				}
				
			});

			g.a.a.a.c.j leftAxis = holder.chart.getAxisLeft();
			leftAxis.j(contentTypeface);
			leftAxis.N(10, false);
			leftAxis.g0(15f);
			leftAxis.G(Color.GRAY);
			leftAxis.h(Color.WHITE);
			leftAxis.J(true);
			leftAxis.L(true);
			if (largeFontStyle) {
				leftAxis.i(12f);
			}
			
			// set alert/danger level lines
			g_2 alertLine = new g_2(limitChannel.getAlert(),
					getString(StringResourceIds.alert));
			alertLine.u(Color.YELLOW);
			alertLine.h(Color.WHITE);
			alertLine.v(2f);
			alertLine.l(10f,10f,0f);
			alertLine.t(g_2.a.RIGHT_TOP);
			alertLine.i(10f);
			alertLine.j(titleTypeface);
			// The alert and danger lines are both added to the left axis only, at limitChannel's
			// levels.
			leftAxis.l(alertLine);

			g_2 ll2 = new g_2(limitChannel.getDanger(),
					getString(StringResourceIds.danger));
			ll2.u(Color.RED);
			ll2.h(Color.WHITE);
			ll2.v(2f);
			ll2.l(10f,10f,0f);
			ll2.t(g_2.a.RIGHT_TOP);
			ll2.i(10f);
			ll2.j(titleTypeface);
			leftAxis.l(ll2);

			g.a.a.a.c.j rightAxis = holder.chart.getAxisRight();
			rightAxis.j(contentTypeface);
			rightAxis.N(10, false);
			rightAxis.I(false);
			rightAxis.g0(15f);
			rightAxis.G(Color.GRAY);
			rightAxis.h(Color.WHITE);
			if (largeFontStyle) {
				rightAxis.i(12f);
			}
			
			// add data
			holder.chart.setData(data);
			
			holder.chart.f(3000);
			
			return result;
		}

		@Override
		public void onClick(View v) {

		}
	}
	
	/**
	 * Choosing the second item sends flag "1" and the first sends "0". The task gets start and end
	 * as epoch-millisecond strings, then pointName, then the flag.
	 */
	void showExportDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(StringResourceIds.confirm_export);
		builder.setItems(new CharSequence[]{getString(StringResourceIds.current_point), getString(StringResourceIds.all_points_in_path)},
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String exportAll = "0";
				if (which == 1) {
					exportAll = "1";
				}
				new ExportDataTask(getActivity()).execute(String.valueOf(startTime.getTime()), String.valueOf(endTime.getTime()), pointName, exportAll);
			}
		});
		builder.create().show();
	}
	
	private String pointName; 
	/**
	 * Exports the same range and point as the dialog, with no export-scope flag.
	 */
	public void exportData() {
		new ExportCsvTask(getActivity()).execute(String.valueOf(startTime.getTime()), String.valueOf(endTime.getTime()), pointName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 2 match the start and end pickers launched in onClick. Calendar.set
		// takes a 0-based month, so the month extra must be 0-based, and all five extras must be
		// present, since unboxing a missing one throws NullPointerException. Only the labels
		// change here; charts reload on OK.
		switch (requestCode) {
		case 1:
			if (Activity.RESULT_OK != resultCode)
				break;
			
			int year = (Integer) data.getExtras().get("year");
			int month = (Integer) data.getExtras().get("month");
			int day = (Integer) data.getExtras().get("day");
			int hour = (Integer) data.getExtras().get("hour");
			int minute = (Integer) data.getExtras().get("minute");
			// Milliseconds keep the current clock value, because this Calendar.set overload leaves
			// them alone.
			int second = 0;
			
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day, hour, minute, second);
			startTime = calendar.getTime();
			updateTimeLabels();
			break;

		case 2:
			if (Activity.RESULT_OK != resultCode)
				break;
			
			year = (Integer) data.getExtras().get("year");
			month = (Integer) data.getExtras().get("month");
			day = (Integer) data.getExtras().get("day");
			hour = (Integer) data.getExtras().get("hour");
			minute = (Integer) data.getExtras().get("minute");
			// Second 59 keeps the chosen end minute inside the range; picking 10:15 ends at
			// 10:15:59.
			second = 59;
			
			calendar = Calendar.getInstance();
			calendar.set(year, month, day, hour, minute, second);
			endTime = calendar.getTime();
			updateTimeLabels();
			break;

		default:
			break;
		}
	}

	TextView prevYearButton;
	TextView nextYearButton;
	TextView prevMonthButton;
	TextView nextMonthButton;
	TextView startTimeView;
	TextView stopTimeView;
	View okButton;
	View textOkButton;
	
	@Override
	public void onPageStart() {
		// recalculate values
		ArrayList<k> datas = loadChartData(channelNo);
		// Replacing the adapter's contents with the fresh list makes the list redraw every chart.
		adapter.clear();
		adapter.addAll(datas);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		Calendar calendar;
		if (v.getId() == ViewIds.prevYearBtn) {
			calendar = Calendar.getInstance();
			calendar.setTime(startTime);
			calendar.add(Calendar.YEAR, -1);
			startTime = calendar.getTime();
			calendar.clear();
			calendar.setTime(endTime);
			calendar.add(Calendar.YEAR, -1);
		} else if (v.getId() == ViewIds.nextYearBtn) {
			calendar = Calendar.getInstance();
			calendar.setTime(startTime);
			calendar.add(Calendar.YEAR, 1);
			startTime = calendar.getTime();
			calendar.clear();
			calendar.setTime(endTime);
			calendar.add(Calendar.YEAR, 1);
		} else if (v.getId() == ViewIds.prevMonthBtn) {
			calendar = Calendar.getInstance();
			calendar.setTime(startTime);
			calendar.add(Calendar.MONTH, -1);
			startTime = calendar.getTime();
			calendar.clear();
			calendar.setTime(endTime);
			calendar.add(Calendar.MONTH, -1);
		} else if (v.getId() == ViewIds.nextMonthBtn) {
			calendar = Calendar.getInstance();
			calendar.setTime(startTime);
			calendar.add(Calendar.MONTH, 1);
			startTime = calendar.getTime();
			calendar.clear();
			calendar.setTime(endTime);
			calendar.add(Calendar.MONTH, 1);
		} else if (v.getId() == ViewIds.startTime_TextView
				|| v.getId() == ViewIds.stopTime_TextView) {
			
			// Request codes 1 and 2 route the picked time to startTime or endTime in
			// onActivityResult; the current label text goes along as "time".
			Intent intent = new Intent(getActivity(), DataTimeSelectActivity.class);
			if (v.getId() == ViewIds.startTime_TextView) {
				intent.putExtra("resId", StringResourceIds.startTime);
				intent.putExtra("time", startTimeView.getText());
				startActivityForResult(intent, 1);
			} else {
				intent.putExtra("resId", StringResourceIds.stopTime);
				intent.putExtra("time", stopTimeView.getText());
				startActivityForResult(intent, 2);
			}
			return;
		} else if (v.getId() == ViewIds.okBtn
			|| v.getId() == ViewIds.text_okBtn) {
			// Rebuilds the charts for the range currently shown in the labels.
			onPageStart();
			
			return;
		} else {
			return;
		}
		
		endTime = calendar.getTime();

		updateTimeLabels();
	}

	/**
	 * Must run after every change to startTime or endTime. Both divisions truncate, and an end
	 * before the start gives negative spans, which select "HH:mm:ss".
	 */
	private void updateTimeLabels() {
		startTimeView.setText(dateTimeFormat.format(startTime));
		stopTimeView.setText(dateTimeFormat.format(endTime));
		
		
		// Example: a span of 90,061,000 ms gives spanDays 1 and spanMinutes 1501. The axis
		// formatter reads these fields when it draws.
		long span = endTime.getTime() - startTime.getTime();
		spanDays = span / 86400000L;
		spanMinutes = span / 60000L;
	}
	
	/**
	 * The order here matters: the range must be set, then dataSource, then the span fields, all
	 * before the first loadChartData.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 传递参数
		Bundle bundle = getArguments();
		long startTimeTmp = 0L;
		long endTimeTmp = 0L;
		if (bundle != null) {
			channelNo = bundle.getInt("channelNo", 0);
			startTimeTmp = bundle.getLong("startTime", 0);
			endTimeTmp = bundle.getLong("endTime", 0);
		}

		// A missing or non-positive start defaults to one month before now, and a missing end
		// defaults to now.
		if (startTimeTmp <= 0L) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, -1);
			startTime = calendar.getTime();
		} else {
			startTime = new Date(startTimeTmp);
		}
		
		if (endTimeTmp <= 0L) {
			endTime = new Date();
		} else {
			endTime = new Date(endTimeTmp);
		}
		
		// 初始化界面控件
		View rootView = inflater.inflate(R.layout.fragment_trendchart, container, false);
		
		// Must be assigned before loadChartData below queries it.
		dataSource = SessionManager.getInstance2().getDatabaseHelper();
		
		prevYearButton = (TextView) rootView.findViewById(ViewIds.prevYearBtn);
		nextYearButton = (TextView) rootView.findViewById(ViewIds.nextYearBtn);
		prevMonthButton = (TextView) rootView.findViewById(ViewIds.prevMonthBtn);
		nextMonthButton = (TextView) rootView.findViewById(ViewIds.nextMonthBtn);
		startTimeView = (TextView) rootView.findViewById(ViewIds.startTime_TextView);
		stopTimeView = (TextView) rootView.findViewById(ViewIds.stopTime_TextView);
		okButton = rootView.findViewById(ViewIds.okBtn);
		textOkButton = rootView.findViewById(ViewIds.text_okBtn);

		listView = (ListView) rootView.findViewById(ViewIds.list_view);
		
		prevYearButton.setOnClickListener(this);
		nextYearButton.setOnClickListener(this);
		prevMonthButton.setOnClickListener(this);
		nextMonthButton.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		stopTimeView.setOnClickListener(this);
		okButton.setOnClickListener(this);
		textOkButton.setOnClickListener(this);

		TouchHighlightListener startViewListener = new TouchHighlightListener(getActivity());
		startTimeView.setOnTouchListener(startViewListener);
		startTimeView.setOnHoverListener(startViewListener);
		TouchHighlightListener stopViewListener = new TouchHighlightListener(getActivity());
		stopTimeView.setOnTouchListener(stopViewListener);
		stopTimeView.setOnHoverListener(stopViewListener);
		
		updateTimeLabels();
		
		// 初始化曲线
		ArrayList<k> datas = loadChartData(channelNo);
		// The adapter shares the list returned by the first load; later loads replace its contents
		// in onPageStart.
		adapter = new TrendChartAdapter(getActivity().getApplicationContext(), datas);
		listView.setAdapter(adapter);
		
		// Also sets pointName, which the export tasks read.
		updateActionBarTitle(channelNo);
			
		return rootView;
	}
	
	/**
	 * Titles the action bar as path name, slash, point name, and refreshes pointName even when
	 * there is no action bar.
	 */
	private void updateActionBarTitle(int channelIndex) {
		PathDef parent = SessionManager.getInstance2().getCurrentPath();
		PointDef point = SessionManager.getInstance2().getCurrentPoint();
		pointName = point.getName();
		
		ActionBar actionBar = getActivity().getActionBar();
		if (null != actionBar) {
			actionBar.setTitle(parent.getName() + "/" + point.getName());
        }
	}
}
