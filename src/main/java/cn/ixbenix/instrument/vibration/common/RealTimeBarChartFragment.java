/*
 * Shows the latest sample as a list of bar charts, one per enabled channel that is checked in the
 * hosting RealTimeActivity and has a measure type below 4, with a strip below for temperature or
 * rpm and supply voltage. buildChannelCharts filters the channels of SampleDataUtil.lastData and
 * fills sampleChannels in step with the returned chart list, so one adapter position indexes both.
 * Chart objects are kept per channel id in chartCache, which onPageStart empties so each refresh
 * builds every chart from the newest sample. ChannelAdapter binds each row, styling the axes and
 * adding alert and danger lines from the channel's percentages. onCreateView creates chartAdapter,
 * and onResume refreshes only once it exists.
 */
package cn.ixbenix.instrument.vibration.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixbenix.instrument.vibration.common.chart.LabelFormatter;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseFragment;

import com.github.mikephil.charting.charts.BarChart;

import g.a.a.a.c.g_2;
import g.a.a.a.c.i_2;
import g.a.a.a.c.j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeBarChartFragment extends BaseFragment {

	/**
	 * Channels shown, in the same order as the adapter's items; getView looks up the channel for a
	 * row by the same position.
	 */
	List<SampleChannelData> sampleChannels = new ArrayList<SampleChannelData>();
	/**
	 * Chart objects keyed by channel id; filled in buildChannelCharts and emptied in onPageStart.
	 */
	Map<Integer, g.a.a.a.d.a> chartCache = new HashMap<Integer, g.a.a.a.d.a>();
	ChannelAdapter chartAdapter = null;

	private TextView tempText = null;
	private TextView tempValue = null;
	private TextView powerText = null;
	private TextView powerValue = null;

	private LinearLayout tempLayout = null;

	/**
	 * Binds one row per chart; the row's channel text comes from sampleChannels at the same
	 * position.
	 */
	private class ChannelAdapter extends ArrayAdapter<g.a.a.a.d.a> {

		public ChannelAdapter(Context context, List<g.a.a.a.d.a> charts) {
			super(context, 0, charts);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			g.a.a.a.d.a chart = getItem(position);
			ChannelViewHolder holder = null;
			View view = convertView;
			// Relies on sampleChannels matching the adapter's items one to one, as
			// buildChannelCharts fills both together.
			SampleChannelData chaData = sampleChannels.get(position);
			boolean isTab = SessionManager.getInstance2().isTablet();
			// Row views are recycled, so all the chart styling below is applied again on every
			// bind, not only when a view is first inflated.
			if (convertView == null) {
				holder = new ChannelViewHolder();
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item_barchart, null);
				holder.chart = (BarChart) view.findViewById(ViewIds.chart);
				holder.statusView = (TextView) view
						.findViewById(ViewIds.channelStatus_TextView);
				holder.valueView = (TextView) view
						.findViewById(ViewIds.measureValue_TextView);
				holder.nameView = (TextView) view
						.findViewById(ViewIds.channelName_TextView);
				holder.titleView = (TextView) view.findViewById(ViewIds.measureTitle_TextView);
                holder.infoRow = view.findViewById(ViewIds.channelInfoRow);

				view.setTag(holder);
			} else {
				holder = (ChannelViewHolder) convertView.getTag();
			}
			// The row background is picked by position, so the number of rows shown must not
			// exceed the length of GRADIENT_COLORS.
			holder.infoRow.setBackgroundResource(DisplayConstants.GRADIENT_COLORS[position]);
			String direction = AppSettings.getAxisLabel(getContext(), chaData.getDirection());
			// The label numbers rows from 1 by list position, followed by the localized axis name
			// of the channel's direction.
			holder.nameView.setText(chaData.getFullName(getContext(), position+1)+"-"+direction+":");
			holder.statusView.setText(chaData.getChannelStatusResId());
			holder.statusView.setTextColor(chaData.getChannelStatusColor());
			// The phase angle part is left empty in temperature mode; otherwise it shows two
			// decimals, e.g. a phase of 12.345 gives "12.35°" after the localized label.
			String phaseStr = SessionManager.getInstance2().isTemperatureMode()?"":String.format("  %s:%.2f°", 
					getString(StringResourceIds.phase_angle),
					chaData.getPhrase());// 相位角
			// Amplitude with two decimals and its unit, then the measure type label and the
			// optional phase part; an amp of 1.234 gives "1.23" followed by the unit.
			String chaDataStr = String.format("%.2f%s", chaData.getAmp(), chaData.getUnitName()) + "  "
					+ AppSettings.getMeasureTypeLabel(chaData.getMeasureType())
					+ phaseStr;

			holder.valueView.setText(chaDataStr);
			holder.titleView.setText(getContext().getString(StringResourceIds.measureValue)+":");

			// contentTypeface and titleTypeface come from BaseFragment.
			chart.y(contentTypeface);
			chart.w(Color.WHITE);

			// no description text
			g.a.a.a.c.c desc = new g.a.a.a.c.c();
			desc.o("");

			holder.chart.setDescription(desc);
			holder.chart.setDrawGridBackground(false);
			holder.chart.getLegend().h(Color.WHITE);
			
			

			LabelFormatter lt = new LabelFormatter(getContext());
            

			// X轴标签格式化
			i_2 xAxis = holder.chart.getXAxis();
			xAxis.U(i_2.a.BOTTOM);
			xAxis.j(contentTypeface);
			xAxis.I(false);
			xAxis.h(Color.WHITE);
			xAxis.Q(lt);
			xAxis.M(8);
			// On tablets the axes get 12f through i(...); on other devices i is not called on
			// them.
			if(isTab){
				xAxis.i(12f);
			}

			// Y轴左线
			j leftAxis = holder.chart.getAxisLeft();	
			leftAxis.j(contentTypeface);
			leftAxis.N(5, false);
			leftAxis.g0(15f);
			leftAxis.G(Color.GRAY);
			leftAxis.h(Color.WHITE);
			leftAxis.J(true);
            if(isTab){
            	leftAxis.i(12f);
			}
            
            String alertStr = getString(StringResourceIds.alert);
            String dangerStr = getString(StringResourceIds.danger);

			
			// Alert line at the channel's alert percentage with the localized alert label; the
			// danger line below is built the same way, differing only in its value, label and the
			// color passed (yellow here, red there).
			g_2 limitLine = new g_2(
					chaData.getAlertPercent(), 
					alertStr);
			
			limitLine.u(Color.YELLOW);
			limitLine.h(Color.WHITE); 
			limitLine.v(2f);
			limitLine.l(10, 10, 0f);
			limitLine.t(g_2.a.RIGHT_TOP);
			limitLine.j(titleTypeface);
			// The limit-line labels get 12f on tablets and 10f otherwise.
			if(isTab){
				limitLine.i(12f);
			}else{
				limitLine.i(10f);
			}
			

			leftAxis.l(limitLine);
			
			g_2 limitLine2 = new g_2(
					chaData.getDangerPercent(), 
					dangerStr);
			
			limitLine2.u(Color.RED);
			limitLine2.h(Color.WHITE); 
			limitLine2.v(2f);
			limitLine2.l(10, 10, 0f);
			limitLine2.t(g_2.a.RIGHT_TOP);
			limitLine2.j(titleTypeface);
			if(isTab){
				limitLine2.i(12f);
			}else{
				limitLine2.i(10f);
			}
			

			leftAxis.l(limitLine2);

			// The right axis gets the same settings as the left, apart from J(true) and the limit
			// lines.
			j rightAxis = holder.chart.getAxisRight();
			rightAxis.j(contentTypeface);
			rightAxis.N(5, false);
			rightAxis.g0(15f);
			rightAxis.G(Color.GRAY);
			rightAxis.h(Color.WHITE);
            if(isTab){
            	rightAxis.i(12f);
			}

			

			// set data
			holder.chart.setData(chart);

			holder.chart.setFitBars(true); // make the x-axis fit exactly all
											// bars

			holder.chart.g(700);

			return view;
		}

		/**
		 * Holds a row's views so recycled rows skip the findViewById calls.
		 */
		private class ChannelViewHolder {
		    View infoRow;
			BarChart chart;
			TextView nameView;
			TextView statusView;
			TextView valueView;
			TextView titleView;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the refresh until onCreateView has created the adapter, since onPageStart uses chartAdapter.
		if (chartAdapter != null)
			onPageStart();
	}

	/**
	 * Builds the chart list for the current sample and refreshes the temperature and power strip;
	 * the cast requires the host activity to be a RealTimeActivity.
	 */
	private ArrayList<g.a.a.a.d.a> buildChannelCharts() {

		// Reads the shared latest sample; sampleChannels is cleared first so it always matches the
		// returned list.
		SamplePointData data = SampleDataUtil.lastData;
		List<SampleChannelData> channels = data.getChannelDataList();

		RealTimeActivity rta = (RealTimeActivity) getActivity();
		sampleChannels.clear();
		ArrayList<g.a.a.a.d.a> charts = new ArrayList<g.a.a.a.d.a>();
		g.a.a.a.d.a cs;
		for (int i = 0; i < channels.size(); i++) {

			SampleChannelData channel = channels.get(i);

			Integer key = channel.getChannelId();
			if (channel.isEnabled()) {
				// A channel is shown only when enabled, checked in RealTimeActivity and of measure
				// type 0 to 3; the others add nothing to either list.
				if (rta.isChannelChecked(key) && channel.getMeasureType() < 4) {
					// A cached chart for the channel id is reused; otherwise a new one is built
					// with its 1-based position in the full channel list.
					if (chartCache.containsKey(key)) {
						cs = chartCache.get(key);
					} else {
						cs = createChannelDataSet(channel, i + 1);
						chartCache.put(key, cs);
					}
					charts.add(cs);
					sampleChannels.add(channel);
				}
			}
		}

		// When RealTimeActivity reports a type-4 measure, the last channel in the list supplies
		// the value, so the list must not be empty in that case.
		int pos = channels.size();
		if (rta.hasMeasureType4()) {
			this.tempLayout.setVisibility(View.VISIBLE);
			this.tempText.setVisibility(View.VISIBLE);
			// temp
			this.tempValue.setVisibility(View.VISIBLE);
			// Temperature or rpm with one decimal, e.g. 36.54 gives "36.5" and the unit name.
			this.tempValue.setText(String.format("%.1f %s",
					channels.get(pos - 1).getAmp(),
					channels.get(pos - 1).getUnitName()));
			if(data.getPower() > 0){
				this.powerValue.setVisibility(View.VISIBLE);
				this.powerText.setVisibility(View.VISIBLE);
				// Power is stored in hundredths of a volt: 1234 gives "12.34 V". The power views
				// are hidden when power is zero or less.
				this.powerValue.setText(String.format("%.2f V", (float) (data.getPower() / 100.0)));
			}else{
				this.powerValue.setVisibility(View.GONE);
				this.powerText.setVisibility(View.GONE);
			}
	
		} else {
			// Without a type-4 measure, the strip shows only power when power is positive, with
			// the temperature views hidden.
			if(data.getPower() > 0){
				this.tempLayout.setVisibility(View.VISIBLE);
				this.powerValue.setVisibility(View.VISIBLE);
				this.powerText.setVisibility(View.VISIBLE);
				this.powerValue.setText(String.format("%.2f V", (float) (data.getPower() / 100.0)));
			}else{
				// 隐藏temp
				this.tempLayout.setVisibility(View.GONE);
				// With neither a type-4 measure nor power, the whole strip is hidden, so the
				// temperature views are not touched.
				return charts;
			}
			// 隐藏temp
			this.tempValue.setVisibility(View.GONE);
			this.tempText.setVisibility(View.GONE);
		}
		return charts;
	}

	@Override
	public void onPageStart() {
		// Clearing the cache forces every chart to be rebuilt from the newest sample before the
		// adapter's contents are replaced.
		this.chartCache.clear();
		ArrayList<g.a.a.a.d.a> charts = buildChannelCharts();
		this.chartAdapter.clear();
		this.chartAdapter.addAll(charts);
		this.chartAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the bar data for one channel; i is the 1-based index used in the data set's name.
	 */
	private g.a.a.a.d.a createChannelDataSet(SampleChannelData channel, int i) {
		// 图表
		ArrayList<g.a.a.a.d.c> barEntries1 = new ArrayList<g.a.a.a.d.c>();
		// A disabled channel gets an empty entry list but still a named data set.
		if (channel.isEnabled()) {
			float fullScale = channel.getFullScale();

			float varA = channel.getVarA();
			float varB = channel.getVarB();

			float a = 0f;
			float b = 0f;

			if (varA < 0) {
				a = -1.0f;
			} else if (varA == 0) {
				a = 0f;
			} else {
				a = 1.0f;
			}

			if (varB < 0) {
				b = -1.0f;
			} else if (varB == 0) {
				b = 0f;
			} else {
				b = 1.0f;
			}

			// Each branch adds nine entries at x 0 to 8 in the order listed in the comment below,
			// one bar per statistic.
			if (channel.getMeasureType() == 3
					|| channel.getMeasureType() == 2) {
				// 0-峰峰值 1-峰值 2-均方根值 3-裕度 4-峭度 5 X1分频 6 X2分频 7 X3分频 8 自相关
				barEntries1.add(new g.a.a.a.d.c(0F, channel.getPk2pk()));
				barEntries1.add(new g.a.a.a.d.c(1F, channel.getPk()));
				barEntries1.add(new g.a.a.a.d.c(2F, channel.getRMS()));
				barEntries1.add(new g.a.a.a.d.c(3F, channel.getMargin()));
				barEntries1.add(new g.a.a.a.d.c(4F, channel.getKurtosis()));

				barEntries1.add(new g.a.a.a.d.c(5F, channel.getX1()));
				barEntries1.add(new g.a.a.a.d.c(6F, channel.getX2()));
				barEntries1.add(new g.a.a.a.d.c(7F, channel.getX3()));
				barEntries1.add(new g.a.a.a.d.c(8F, channel.getAutoCorrelation()));
			} else {
				barEntries1.add(new g.a.a.a.d.c(0F, channel.getPk2pk()));
				barEntries1.add(new g.a.a.a.d.c(1F, channel.getPk()));
				barEntries1.add(new g.a.a.a.d.c(2F, channel.getRMS()));
				barEntries1.add(new g.a.a.a.d.c(3F, channel.getMargin()));
				barEntries1.add(new g.a.a.a.d.c(4F, channel.getKurtosis()));

				barEntries1.add(new g.a.a.a.d.c(5F, channel.getX1()));
				barEntries1.add(new g.a.a.a.d.c(6F, channel.getX2()));
				barEntries1.add(new g.a.a.a.d.c(7F, channel.getX3()));
				barEntries1.add(new g.a.a.a.d.c(8F, channel.getAutoCorrelation()));
			}

		}

		// Wraps the entries in a single data set named after the channel, then into the object
		// getView passes to setData.
		g.a.a.a.d.b barDataSet1 = new g.a.a.a.d.b(
				barEntries1, channel.getFullName(getActivity(), i));

		barDataSet1.L0(g.a.a.a.j.a.e);// 设置值颜色

		barDataSet1.Z0(Color.rgb(203, 203, 203));

		ArrayList<g.a.a.a.g.b.a> dataSets = new ArrayList<g.a.a.a.g.b.a>();

		dataSets.add(barDataSet1);

		// create a data object with the datasets
		g.a.a.a.d.a data = new g.a.a.a.d.a(
				dataSets);

		data.A(0.9f);

		return data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Finds the list and the strip views first, since buildChannelCharts writes to the strip
		// views.
		View view = inflater.inflate(R.layout.fragment_barchart, container, false);
		ListView listView = (ListView) view.findViewById(ViewIds.list_view);
		tempText = (TextView) view.findViewById(ViewIds.temp_text);
		tempValue = (TextView) view.findViewById(ViewIds.temp_value);
		tempLayout = (LinearLayout) view.findViewById(ViewIds.templayout);
		powerValue = (TextView) view.findViewById(ViewIds.power_value);
		powerText = (TextView) view.findViewById(ViewIds.power_text);
		// Outside temperature mode the temperature label shows the rpm label instead, and the
		// value from the type-4 channel is shown under it.
		if (!SessionManager.getInstance2().isTemperatureMode()) {
			tempText.setText(getString(StringResourceIds.rpmAndColon));
		}
		// The adapter is given the application context, so getView inflates rows and reads strings
		// through it.
		ArrayList<g.a.a.a.d.a> charts = buildChannelCharts();
		// chartAdapter stays null until this point, which is why onResume checks it before refreshing.
		listView.setAdapter(chartAdapter = new ChannelAdapter(getActivity().getApplicationContext(), charts));
		return view;
	}
}
