/*
 * Shows a real-time view of vibration samples from SampleDataUtil.lastData, with a per-channel
 * waveform and spectrum, tables of measured values, and single- or two-channel balancing.
 * loadSampleData filters the sampled channels and builds a map from tab position to the channel's
 * index in lastData. createChannelTabs then builds one tab per filtered channel, plus a merge tab
 * at position channelDataList.size() when there are two or more. buildChartLists turns the
 * selected tab into a one-item list of chart pairs, and ChartAdapter.getView draws that item with
 * the tables and diagnosis text. Balancing callbacks and edit results write into the current
 * point's BalancePara objects and then redraw through onPageStart.
 */
package cn.ixbenix.instrument.vibration.common;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.ixbenix.instrument.bluetooth.common.util.NumberUtil;
import cn.ixbenix.instrument.vibration.common.chart.MarkerPopupView;
import cn.ixbenix.instrument.vibration.common.comm.TabItem;
import cn.ixbenix.instrument.vibration.common.model.BalancePara;
import cn.ixbenix.instrument.vibration.common.model.Bearing;
import cn.ixbenix.instrument.vibration.common.model.BearingFreq;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.FreqValueDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelTrend;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.sample.Complex;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.common.sample.SpectrumUtils;
import cn.ixbenix.instrument.vibration.common.ui.base.BalanceLayout;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseFragment;

import com.github.mikephil.charting.charts.LineChart;

import g.a.a.a.c.g_2;
import g.a.a.a.c.i_2;
import g.a.a.a.d.f_2;
import g.a.a.a.d.j;
import g.a.a.a.d.k;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements BalanceLayout.BalanceListener. The same object is set as the balance layout's
 * listener, passed to each TabItem, and used as the static instance for the sampling callbacks.
 */
public class LineChartFragment extends BaseFragment implements BalanceLayout.BalanceListener {

	/**
	 * Set in onCreateView, so it always refers to the most recently created fragment. ChartAdapter
	 * and the sampling callbacks reach the fragment and its activity through it.
	 */
	@SuppressLint("StaticFieldLeak")
	private static LineChartFragment instance;

	// 使用 Map 存储通道索引映射
	Map<Integer, Integer> channelIndexMap = new HashMap<>();
	// 使用 List 存储过滤后的 channelDataList
	List<SampleChannelData> channelDataList = new ArrayList<>();
	// 使用 Map 缓存通道对应的图表数据
	Map<Integer, k[]> chartCache = new HashMap<>();
	/**
	 * Must be set before loadSampleData runs, because the channel filter asks this activity
	 * whether each channel is checked.
	 */
	RealTimeActivity activity2;
	ViewGroup tabContainer;

	/**
	 * Holds the bearing last queried by fillStatusValues. It is replaced on each redraw whose
	 * lastData has a positive bearing ID.
	 */
	Bearing bearing = null;

	/**
	 * Index i holds the tab for filtered channel i. When there is more than one channel, an extra
	 * last slot holds the merge tab. updateTabHighlight compares selectedChannel against these
	 * positions.
	 */
	private TabItem[] channel_tabs = null;
	// 当前选中的通道索引
	int selectedChannel = 0;
	/**
	 * Seconds between samples, taken from lastData's sample frequency; it is 0 when that frequency
	 * is 0. Waveform x values are sample index times this value. For example, at 2000 Hz it is
	 * 0.0005, so sample 100 plots at x = 0.05.
	 */
	float time = 1f;

	/**
	 * Weight and angle results of the last onCalculate or onDecomposition. They are also written
	 * into the channels' real weight and angle.
	 */
	double trialWeight = 0;
	double trialAngle = 0;
	double leftWeight = 0;
	double leftAngle = 0;
	double rightWeight = 0;
	double rightAngle = 0;
	/**
	 * Passed unchanged as the last argument of the SpectrumUtils balancing computations.
	 * onRadioChecked sets it from the balance layout.
	 */
	public boolean radioStatus = true;

	/**
	 * Created in onCreateView only when at least one channel passed the filter. onPageStart, and
	 * everything that calls it, relies on it being set.
	 */
	ChartAdapter adapter;

	private int blueColor;
	private int grayColor;

	/**
	 * Balance type read from SessionManager in onCreateView. 0 hides balancing; 1 uses channel 0
	 * of the current point; 2 uses channels 0 and 1. The sampling callbacks write it back to the
	 * session before sampling starts.
	 */
	private int balance = 0;

	/**
	 * Holds the chart pairs from buildChartLists; that method adds at most one pair, so the list
	 * shows at most one row. Each pair is a waveform at index 0 and a spectrum at index 1.
	 */
	private class ChartAdapter extends ArrayAdapter<k[]> {
		public ChartAdapter(Context context, List<k[]> data) {
			super(context, 0, data);
		}

		/**
		 * Renders the single row: the channel header, balance panel, both charts, peak, harmonic
		 * and bearing tables, diagnosis text and rpm. Everything is taken from selectedChannel and
		 * SampleDataUtil.lastData rather than from the position.
		 */
		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			k[] mychart = getItem(position);
			if (mychart == null || mychart.length == 0 ||
					channelDataList == null || channelDataList.isEmpty()) {
				return null;
			}

			// In merge mode selectedChannel equals channelDataList.size(), so the header and
			// values fall back to the first filtered channel.
			SampleChannelData mychannelData = channelDataList.get(0);
			if (selectedChannel < channelDataList.size()) {
				mychannelData = channelDataList.get(selectedChannel);
			}

			// On tablets, setupCharts passes 12f to the legend, axes and limit lines.
			boolean isZoom = SessionManager.getInstance2().isTablet();

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_linechart, null);

				holder.balanceLayout = convertView.findViewById(R.id.s_balance_layout);
				// Uses the static instance rather than the enclosing fragment; both are the same
				// object once onCreateView has run.
				holder.balanceLayout.setListener(instance);

				holder.tchChart = convertView.findViewById(R.id.chart_tch);
				holder.fchChart = convertView.findViewById(R.id.chart_fch);
				holder.channelStatusView = convertView.findViewById(R.id.channelStatus_TextView);
				holder.faultInfoView = convertView.findViewById(R.id.faultInfo_text);
				holder.measureValueView = convertView.findViewById(R.id.measureValue_TextView);
				holder.channelNameView = convertView.findViewById(R.id.channelName_TextView);
				holder.brgXNameView = convertView.findViewById(R.id.brgXName_TextView);
				holder.valueListLayout = convertView.findViewById(R.id.layout_valuelist);
				holder.freqXListLayout = convertView.findViewById(R.id.layout_feqXlist);
				holder.brgXListLayout = convertView.findViewById(R.id.layout_brgXlist);
				holder.valueBlistLayout = convertView.findViewById(R.id.layout_valueBlist);
				holder.channelInfoRow = convertView.findViewById(R.id.channelInfoRow);
				holder.freqXInfoRow = convertView.findViewById(R.id.freqXInfoRow);
				holder.brgXInfoRow = convertView.findViewById(R.id.brgXInfoRow);
				holder.brgParaButton = convertView.findViewById(R.id.brgParaBtn);
				holder.rpmView = convertView.findViewById(R.id.rpm_TextView);
				final TextView brgParaButton = holder.brgParaButton;
				brgParaButton.setOnClickListener(v -> openBearingParams());

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 根据通道索引获取对应的背景颜色资源
			int channelIndex = getChannelIndex(selectedChannel);
			// The gradient is picked by the channel's index in lastData. In merge mode
			// getChannelIndex returns 0, so the gradient for lastData index 0 is used.
			int backgroundResource = DisplayConstants.GRADIENT_COLORS[channelIndex];
			// 设置 channelInfoRow 的背景颜色
			holder.channelInfoRow.setBackgroundResource(backgroundResource);

			String direction = AppSettings.getAxisLabel(getContext(), mychannelData.getDirection());
			int selectedValue = selectedChannel;
			if (selectedValue >= channelDataList.size()) {
				selectedValue = 0;
			}
			// Channel type 6 gets no direction suffix. The number in the name is the tab position
			// plus one, or 1 in merge mode.
			if (mychannelData.getChannelType() == 6) {
				holder.channelNameView.setText(mychannelData.getFullName(getContext(), selectedValue + 1) + ":");
			} else {
				holder.channelNameView.setText(mychannelData.getFullName(getContext(), selectedValue + 1) + "-" + direction + ":");
			}
			holder.channelStatusView.setText(mychannelData.getChannelStatusResId());
			holder.channelStatusView.setTextColor(mychannelData.getChannelStatusColor());

			String strPhraseAngle = "";
			// Phase is shown only outside simple mode and for channel types up to 3. Only then are
			// lastAmp and lastPhase updated for onDecomposition.
			if (SessionManager.getInstance2().isSimpleMode() == false && mychannelData.getChannelType() <= 3) {
				strPhraseAngle = String.format("  %s:%.2f°", getString(R.string.phase_angle), mychannelData.getPhrase());
				lastAmp = mychannelData.getAmp();
				lastPhase = mychannelData.getPhrase();
			}
			// For example, an amplitude of 3.456 with unit mm/s renders as "3.46mm/s " followed by
			// the measure-type label. The phase text is appended after that.
			String strValue = String.format("%.2f%s %s", mychannelData.getAmp(), mychannelData.getUnitName(),
					AppSettings.getMeasureTypeLabel(mychannelData.getMeasureType()));
			strValue += strPhraseAngle;
			holder.measureValueView.setText(strValue);
			// Order matters here. calcSpectrumPeaks must run before computeAlarmThresholds, whose
			// two values feed both the harmonic search and the alarm levels.
			updateBalanceLayout(holder);
			fillBalanceValues(holder);
			setupCharts(holder, isZoom, mychannelData, mychart);
			List<FreqValueDef> peakFreqs = calcSpectrumPeaks();
			float[] alarmThresholds = SpectrumUtils.computeAlarmThresholds(mychannelData.getAlert(), peakFreqs);
			fillOrderTable(holder, mychannelData, peakFreqs);
			List<FreqValueDef> freqHarmList = new ArrayList<>();
			// freqStatus collects five alarm levels. Index 0 is the harmonic level and 1 the
			// bearing level, both set only when rpm > 0. Indices 2 to 4 are amplitude, margin and
			// kurtosis, set in fillStatusValues. All stay 0 when not set.
			int[] freqStatus = new int[5];
			// Without a positive rpm, no harmonics or bearing frequencies can be placed, so both
			// tables are hidden and emptied.
			if (SampleDataUtil.lastData.getRpm() > 0) {
				freqHarmList = calcHarmonics(alarmThresholds[0]);
				freqStatus[0] = SpectrumUtils.freqListAlarmLevel(freqHarmList, alarmThresholds[0], alarmThresholds[1]);
				fillHarmonicTable(holder, mychannelData, freqHarmList);
				BearingFreq bearingFreqs = calcBearingResults(freqStatus, alarmThresholds);
				fillBearingTable(holder, bearingFreqs, mychannelData.getUnitName());
			} else {
				holder.freqXInfoRow.setVisibility(View.INVISIBLE);
				holder.freqXListLayout.removeAllViews();
				holder.brgXInfoRow.setVisibility(View.INVISIBLE);
				holder.brgXListLayout.removeAllViews();
			}

			String tips = fillStatusValues(mychannelData, peakFreqs, freqHarmList, freqStatus);

			// A null result leaves the text view unchanged, so a reused row keeps its previous
			// diagnosis text.
			if (tips != null) {
				holder.faultInfoView.setText(tips);
			}
			SamplePointData lastData = SampleDataUtil.lastData;
			holder.rpmView.setText(String.format("%d", (int) lastData.getRpm()));
			// Editing rpm goes through the fragment's own startActivityForResult, so
			// onActivityResult receives the result with resId rpmAndColon. The click is ignored
			// unless the first visible fragment is a LineChartFragment.
			holder.rpmView.setOnClickListener(v -> {
				Fragment currentFragment = getActiveFragment();
				if (currentFragment instanceof LineChartFragment) {
					Intent i = new Intent(getActivity(), ContentTextEditActivity.class);
					i.putExtra("resId", R.string.rpmAndColon);
					i.putExtra("content", String.valueOf((int) lastData.getRpm()));
					i.putExtra("inputType", InputType.TYPE_NUMBER_FLAG_DECIMAL);
					startActivityForResult(i, 11);
				}
			});

			return convertView;
		}

		// 定义 ViewHolder 类来缓存视图组件
		private class ViewHolder {
			BalanceLayout balanceLayout;
			LinearLayout valueBlistLayout;
			LineChart tchChart;
			LineChart fchChart;
			TextView channelNameView;
			TextView channelStatusView;
			TextView measureValueView;
			TextView brgXNameView;
			TextView faultInfoView;
			LinearLayout valueListLayout;
			LinearLayout freqXListLayout;
			LinearLayout brgXListLayout;
			View channelInfoRow;
			View freqXInfoRow;
			View brgXInfoRow;
			TextView brgParaButton = null;
			TextView rpmView = null;
		}
	}

	/**
	 * Maps a tab position to the channel's index in lastData. Positions not in the map, including
	 * the merge tab, map to 0. That is the first channel in lastData, which is not always the
	 * first filtered one.
	 */
	private int getChannelIndex(int position) {
		if (channelIndexMap.containsKey(position)) {
			return channelIndexMap.get(position);
		}
		return 0;
	}

	/**
	 * Returns the [waveform, spectrum] pair for a position in lastData, or null when lastData or
	 * this channel has no trend. The cache key is the channel ID, or the position when the ID is
	 * negative. A cached pair keeps the label it was built with until loadSampleData clears the
	 * cache.
	 */
	private k[] getChannelCharts(int channelIndex) {
		SamplePointData lastData = SampleDataUtil.lastData;
		// Both lists are indexed by the lastData index, not by tab position. A channel past the
		// end of the trend list produces no charts.
		List<SampleChannelData> channelDataList = lastData.getChannelDataList();
		List<SampleChannelTrend> chartList = lastData.getChannelTrendList();
		if (chartList == null || chartList.isEmpty()) {
			return null;
		}

		SampleChannelData channelData = channelDataList.get(channelIndex);
		SampleChannelTrend chartData = null;
		if (channelIndex < chartList.size()) {
			chartData = chartList.get(channelIndex);
		}

		// 缓存键优先使用通道 ID，无效时使用通道索引
		int channelID = (int) channelData.getId();
		if (channelID < 0) {
			channelID = channelIndex;
		}
		// 检查缓存中是否存在
		if (chartCache.containsKey(channelID)) {
			Log.i("Line", "get data from cache:" + channelID);
			return chartCache.get(channelID);
		}
		// The number in the chart label comes from selectedChannel, not from channelIndex. This is
		// why buildChartLists sets selectedChannel to each merged channel's position before
		// calling here.
		if (chartData != null) {
			List<k> dataSets = new ArrayList<>();
			Log.i("Line", "get data from caculation:" + channelID);
			int channelNum = selectedChannel;
			if (channelNum >= this.channelDataList.size()) {
				channelNum = 0;
			}

			String fullName = channelData.getFullName(getActivity(), channelNum + 1);
			dataSets.add(createWaveformSet(chartData, fullName));
			dataSets.add(createSpectrumSet(chartData, fullName));

			// 将 List 转换为 k[]
			k[] result = dataSets.toArray(new k[0]);
			// 存入缓存
			chartCache.put(channelID, result);
			return result;
		}
		return null;
	}

	/**
	 * Builds a one-item list for the adapter. In merge mode the item pairs two fresh k objects
	 * that collect every filtered channel's waveform and spectrum data sets. Otherwise the item is
	 * the selected channel's cached pair, and the list stays empty when that channel has no trend.
	 */
	private ArrayList<k[]> buildChartLists() {
		ArrayList<k[]> charts = new ArrayList<>();
		// 选中合并选项卡时，合并所有过滤后的通道
		if (selectedChannel == channelDataList.size()) {
			// 创建合并后的 ChartData
			k tempDataT = new k();
			k tempDataF = new k();

			channelIndexMap.forEach((index, dataIndex) -> {
				// selectedChannel is changed on each iteration only so getChannelCharts numbers
				// the label for that channel. It is restored to the merge position after the loop.
				selectedChannel = index;
				k[] data = getChannelCharts(dataIndex);
				if (data != null) {
					// The data set comes from chartCache, so what is passed to J0 here stays on
					// that cached object. It carries that setting when the channel is later shown
					// on its own. The row of CHART_COLORS is picked by the channel's position in
					// lastData, not by its tab, and the three rows repeat from the fourth channel on.
					int[] rgb = DisplayConstants.CHART_COLORS[dataIndex % DisplayConstants.CHART_COLORS.length];
					f_2 dataSetT = (g.a.a.a.d.l) data[0].f(0);
					dataSetT.J0(Color.rgb(rgb[0], rgb[1], rgb[2]));
					tempDataT.a(dataSetT);
					f_2 dataSetF = (g.a.a.a.d.l) data[1].f(0);
					dataSetF.J0(Color.rgb(rgb[0], rgb[1], rgb[2]));
					tempDataF.a(dataSetF);
				}
			});
			k[] datas = new k[2];
			datas[0] = tempDataT;
			datas[1] = tempDataF;
			charts.add(datas);
			selectedChannel = channelDataList.size();
		} else {
			// For example, with lastData channels 0, 2 and 3 passing the filter, tab 1 maps to
			// lastData index 2.
			k[] data = getChannelCharts(getChannelIndex(selectedChannel));
			if (data != null) {
				charts.add(data);
			}
		}
		return charts;
	}

	/**
	 * Returns an empty k when time is 0. Otherwise it places each time-domain sample i at x = i *
	 * time, with the raw sample value as y.
	 */
	private k createWaveformSet(SampleChannelTrend cd, String strChInfo) {
		if (time == 0) {
			return new k();
		}

		ArrayList<j> values1 = new ArrayList<>();
		// 添加时域数据
		if (cd.getM_pflSampleDataTCH() != null && cd.getM_pflSampleDataTCH().length > 0) {
			for (int i = 0; i < cd.getM_pflSampleDataTCH().length; i++) {
				values1.add(new j(i * time,
						cd.getM_pflSampleDataTCH()[i]));
			}
		}
		g.a.a.a.d.l waveformSet = new g.a.a.a.d.l(values1, strChInfo + " " + getString(R.string.lineChart));

		waveformSet.J0(Color.WHITE);
		waveformSet.X0(0.5f);
		waveformSet.N(false);
		waveformSet.Y0(false);
		waveformSet.Z0(g.a.a.a.d.l.a.LINEAR);
		waveformSet.W0(false);
		return new k(waveformSet);
	}

	/**
	 * Plots only the first half of the frequency array. Returns an empty k when dXMax is 0.
	 */
	private k createSpectrumSet(SampleChannelTrend cd, String strChInfo) {
		ArrayList<j> values2 = new ArrayList<>();
		if (cd.getdXMax() == 0f) {
			return new k();
		}
		// For example, with dXMax = 1.024 this is 1000. An array of 2048 values gives spectrumSize
		// 1024, so point 512 plots at x = 512 * 1000 / 1024 = 500.
		float freqStepSize = (float) (cd.getdXMax() * 1000.0 / 1024.0);
		if (cd.getM_pflSampleDataFCH() != null) {
			int spectrumSize = cd.getM_pflSampleDataFCH().length / 2;
			for (int i = 0; i < spectrumSize; i++) {
				values2.add(new j(i * freqStepSize / spectrumSize, cd.getM_pflSampleDataFCH()[i]));
			}
		}

		// Only a full name exactly equal to channel1, channel2 or channel3, ignoring case, is
		// shortened. Other names are used as they are.
		if (strChInfo.equalsIgnoreCase("channel1")) {
			strChInfo = "CH1";
		} else if (strChInfo.equalsIgnoreCase("channel2")) {
			strChInfo = "CH2";
		} else if (strChInfo.equalsIgnoreCase("channel3")) {
			strChInfo = "CH3";
		}
		g.a.a.a.d.l spectrumSet = new g.a.a.a.d.l(values2, strChInfo + " " + getString(R.string.spectrum));

		spectrumSet.J0(Color.WHITE);
		spectrumSet.X0(0.5f);
		spectrumSet.N(false);
		spectrumSet.Y0(false);
		spectrumSet.Z0(g.a.a.a.d.l.a.LINEAR);
		spectrumSet.W0(false);

		return new k(spectrumSet);
	}

	/**
	 * Amplitude and phase of the channel last rendered with a phase angle. onDecomposition reads
	 * them.
	 */
	float lastAmp = 0.0f;
	float lastPhase = 0.0f;

	/**
	 * Vector shown by the balance layout. onCalculate sets it for balance type 1, and
	 * onDecomposition passes it to SpectrumUtils.
	 */
	Complex im = new Complex(0, 0);

	private void updateBalanceLayout(ChartAdapter.ViewHolder holder) {
		if (!SessionManager.getInstance2().isSimpleMode() && SessionManager.getInstance2().isBalanceSupported()) {
			holder.balanceLayout.showData(im);
		}
	}

	/**
	 * The highlighted tab is the one whose position equals selectedChannel; every other tab gets
	 * the gray style.
	 */
	private void updateTabHighlight() {
		for (int i = 0; i < channel_tabs.length; i++) {
			if (selectedChannel == i) {
				channel_tabs[i].updateStyle(blueColor, View.VISIBLE);
			} else {
				channel_tabs[i].updateStyle(grayColor, View.INVISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the balance value rows from the current point's channels, using the unit of channel
	 * 0. Type 1 has three rows: original, after trial and verify, all from channel 0. Type 2 adds
	 * a header row and a row for the right trial, for five rows in total, reading both channels.
	 */
	@SuppressLint("SetTextI18n")
	private void fillBalanceValues(ChartAdapter.ViewHolder holder) {

		holder.valueBlistLayout.removeAllViewsInLayout();
		if (balance > 0) {
			int rowCount = 0;
			int rows = 3;

			PointDef point = SessionManager.getInstance2().getCurrentPoint();

			ChannelDef mychannelData0 = point.getChannelList().get(0);
			BalancePara bp0 = mychannelData0.getBalanceP();
			String strUnit = mychannelData0.getUnitName();

			BalancePara bp1 = null;
			// rowCount shifts the value rows down by one so that row 0 can hold the step, left and
			// right header for two-channel balancing.
			if (balance == 2) {
				rows = 5;
				rowCount = 1;
				ChannelDef mychannelData1 = point.getChannelList().get(1);
				bp1 = mychannelData1.getBalanceP();
			}
			// Each row is inflated fresh, so the text and divider settings below never carry over
			// from an earlier render.
			for (int i = 0; i < rows; i++) {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.list_view_item_value,
						null);
				TextView tvName = view.findViewById(R.id.value_item_name);
				TextView tvVal = view.findViewById(R.id.value_item_val);
				TextView tvPercent = view.findViewById(R.id.value_item_percent);
				View valueLine = view.findViewById(R.id.value_item_line);

				if (i == 0 && balance == 2) {
					tvName.setText(getString(R.string.step));
					tvVal.setText(getString(R.string.left_test));
					tvPercent.setText(getString(R.string.right_test));
				} else if (i == rowCount) {
					valueLine.setVisibility(View.VISIBLE);
					tvName.setText(getString(R.string.original_vibration));

					if (balance == 1) {
						tvVal.setText(getString(R.string.value) + ": " + NumberUtil.getFormatValue(2, bp0.getOrigVP().getVibration()) + strUnit);
						tvPercent.setText("∠" + NumberUtil.getFormatValue(2, bp0.getOrigVP().getPhase()) + "°");
					} else if (balance == 2) {
						tvVal.setText(NumberUtil.getFormatValue(2, bp0.getOrigVP().getVibration()) + strUnit +
								" ∠" + NumberUtil.getFormatValue(2, bp0.getOrigVP().getPhase()) + "°");

						tvPercent.setText(NumberUtil.getFormatValue(2, bp1.getOrigVP().getVibration()) + strUnit +
								" ∠" + NumberUtil.getFormatValue(2, bp1.getOrigVP().getPhase()) + "°");
					}
				} else if (i == rowCount + 1) {
					if (balance == 1) {
						tvName.setText(getString(R.string.after_trial));
						tvVal.setText(getString(R.string.value) + ": " + NumberUtil.getFormatValue(2, bp0.getlTrailVP().getVibration()) + strUnit);
						tvPercent.setText("∠" + NumberUtil.getFormatValue(2, bp0.getlTrailVP().getPhase()) + "°");
					} else if (balance == 2) {
						tvName.setText(getString(R.string.after_left_trail));
						tvVal.setText(NumberUtil.getFormatValue(2, bp0.getlTrailVP().getVibration()) + strUnit +
								" ∠" + NumberUtil.getFormatValue(2, bp0.getlTrailVP().getPhase()) + "°");
						tvPercent.setText(NumberUtil.getFormatValue(2, bp0.getrTrailVP().getVibration()) + strUnit +
								" ∠" + NumberUtil.getFormatValue(2, bp0.getrTrailVP().getPhase()) + "°");
					}
				} else if (i == rowCount + 2) {
					if (balance == 1) {
						tvName.setText(getString(R.string.verify));
						tvVal.setText(getString(R.string.value) + ": " + NumberUtil.getFormatValue(2, bp0.getVerifyVP().getVibration()) + strUnit);
						tvPercent.setText("∠" + NumberUtil.getFormatValue(2, bp0.getVerifyVP().getPhase()) + "°");
					} else if (balance == 2) {

						tvName.setText(getString(R.string.after_right_trail));
						tvVal.setText(NumberUtil.getFormatValue(2, bp1.getlTrailVP().getVibration()) + strUnit +
								" ∠" + NumberUtil.getFormatValue(2, bp1.getlTrailVP().getPhase()) + "°");

						tvPercent.setText(NumberUtil.getFormatValue(2, bp1.getrTrailVP().getVibration()) + strUnit +
								" ∠" + NumberUtil.getFormatValue(2, bp1.getrTrailVP().getPhase()) + "°");
					}
				} else {
					if (balance == 2) {
						tvName.setText(getString(R.string.verify));
						tvVal.setText(NumberUtil.getFormatValue(2, bp0.getVerifyVP().getVibration()) + strUnit +
								" ∠" + NumberUtil.getFormatValue(2, bp0.getVerifyVP().getPhase()) + "°");

						tvPercent.setText(NumberUtil.getFormatValue(2, bp1.getVerifyVP().getVibration()) + strUnit +
								" ∠" + NumberUtil.getFormatValue(2, bp1.getVerifyVP().getPhase()) + "°");
					}
				}
				holder.valueBlistLayout.addView(view);
			}

		}
	}

	/**
	 * Hides the bearing row when no bearing frequencies were computed. Otherwise it writes a
	 * header and four rows: inner, outer, rolling element and cage. Row i reads measure frequency
	 * i and alert colours 3*i to 3*i+2; for example, the cage row uses colours 9, 10 and 11.
	 */
	@SuppressLint("SetTextI18n")
	private void fillBearingTable(ChartAdapter.ViewHolder holder, BearingFreq bearingFreqs, String unitSymbol) {
		holder.brgXListLayout.removeAllViewsInLayout();
		if (bearingFreqs == null) {
			holder.brgXInfoRow.setVisibility(View.INVISIBLE);
			return;
		}
		// The amplitude unit is appended to the model text only when a non-empty unit is given.
		if (unitSymbol != null && unitSymbol.isEmpty() == false) {
			holder.brgXNameView.setText(getString(R.string.brgModel) + ":" + bearingFreqs.getsModel() + " " + getString(R.string.amplitude_unit) + ":" + unitSymbol);
		} else {
			holder.brgXNameView.setText(getString(R.string.brgModel) + ":" + bearingFreqs.getsModel());
		}
		holder.brgXInfoRow.setVisibility(View.VISIBLE);
		// 添加表头
		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.list_brgfreqx_item_value,
				null);
		TextView headerTvName = headerView.findViewById(R.id.value_brgx_name);
		TextView headerTvHz = headerView.findViewById(R.id.value_brgx_hz);
		TextView headerVaCount = headerView.findViewById(R.id.value_brg1x_val);
		TextView headerVaChn0 = headerView.findViewById(R.id.value_brg2x_val);
		TextView headerVaCph0 = headerView.findViewById(R.id.value_brg3x_val);
		View headerTvLine = headerView.findViewById(R.id.value_item_line);
		headerTvName.setText(getString(R.string.batch_name));
		headerTvHz.setText(getString(R.string.freq) + "(Hz)");
		headerVaCount.setText(getString(R.string.x1));
		headerVaChn0.setText(getString(R.string.x2));
		headerVaCph0.setText(getString(R.string.x1));
		holder.brgXListLayout.addView(headerView);
		headerTvLine.setVisibility(View.VISIBLE);
		// 添加数据行
		for (int i = 0; i < 4; i++) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.list_brgfreqx_item_value,
					null);
			TextView tvName = view.findViewById(R.id.value_brgx_name);
			TextView tvVal = view.findViewById(R.id.value_brgx_hz);
			TextView tvCount = view.findViewById(R.id.value_brg1x_val);
			TextView tvChn0 = view.findViewById(R.id.value_brg2x_val);
			TextView tvCph0 = view.findViewById(R.id.value_brg3x_val);
			View valueLine = view.findViewById(R.id.value_item_line);
			tvVal.setText(NumberUtil.getFormatValue(2, bearingFreqs.getMeasureFreqArray().get(i)));
			if (i == 0) {
				tvName.setText(getString(R.string.inner));

				tvCount.setText(NumberUtil.getFormatValue(2, bearingFreqs.getfInnerFreq01()));
				tvChn0.setText(NumberUtil.getFormatValue(2, bearingFreqs.getfInnerFreq02()));
				tvCph0.setText(NumberUtil.getFormatValue(2, bearingFreqs.getfInnerFreq03()));

				AppSettings.setAlertColor(bearingFreqs.getbyFreqColor()[0], tvCount);
				AppSettings.setAlertColor(bearingFreqs.getbyFreqColor()[1], tvChn0);
				AppSettings.setAlertColor(bearingFreqs.getbyFreqColor()[2], tvCph0);

			} else if (i == 1) {
				tvName.setText(getString(R.string.outer));

				tvCount.setText(NumberUtil.getFormatValue(2, bearingFreqs.getfOuterFreq01()));
				tvChn0.setText(NumberUtil.getFormatValue(2, bearingFreqs.getfOuterFreq02()));
				tvCph0.setText(NumberUtil.getFormatValue(2, bearingFreqs.getfOuterFreq03()));

				AppSettings.setAlertColor(bearingFreqs.getbyFreqColor()[3], tvCount);
				AppSettings.setAlertColor(bearingFreqs.getbyFreqColor()[4], tvChn0);
				AppSettings.setAlertColor(bearingFreqs.getbyFreqColor()[5], tvCph0);
			} else if (i == 2) {
				tvName.setText(getString(R.string.rolling));

				tvCount.setText(NumberUtil.getFormatValue(2, bearingFreqs.getfRollerFreq01()));
				tvChn0.setText(NumberUtil.getFormatValue(2, bearingFreqs.getfRollerFreq02()));
				tvCph0.setText(NumberUtil.getFormatValue(2, bearingFreqs.getfRollerFreq03()));

				AppSettings.setAlertColor(bearingFreqs.getbyFreqColor()[6], tvCount);
				AppSettings.setAlertColor(bearingFreqs.getbyFreqColor()[7], tvChn0);
				AppSettings.setAlertColor(bearingFreqs.getbyFreqColor()[8], tvCph0);

			} else {
				tvName.setText(getString(R.string.cage));

				tvCount.setText(NumberUtil.getFormatValue(2, bearingFreqs.getfCageFreq01()));
				tvChn0.setText(NumberUtil.getFormatValue(2, bearingFreqs.getfCageFreq02()));
				tvCph0.setText(NumberUtil.getFormatValue(2, bearingFreqs.getfCageFreq03()));

				AppSettings.setAlertColor(bearingFreqs.getbyFreqColor()[9], tvCount);
				AppSettings.setAlertColor(bearingFreqs.getbyFreqColor()[10], tvChn0);
				AppSettings.setAlertColor(bearingFreqs.getbyFreqColor()[11], tvCph0);
			}

			holder.brgXListLayout.addView(view);
			// The last row hides its divider so the table ends without a trailing line.
			if (i == 3) {
				valueLine.setVisibility(View.INVISIBLE);
			} else {
				valueLine.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Hides the harmonic row when rpm is not positive or no harmonics were found. Otherwise it
	 * lists each harmonic as (i+1)X with its frequency and value.
	 */
	@SuppressLint("SetTextI18n")
	private void fillHarmonicTable(ChartAdapter.ViewHolder holder, SampleChannelData mychannelData, List<FreqValueDef> harmonicList) {

		holder.freqXListLayout.removeAllViewsInLayout();
		if (SampleDataUtil.lastData.getRpm() <= 0) {
			holder.freqXInfoRow.setVisibility(View.INVISIBLE);
			return;
		}
		holder.freqXInfoRow.setVisibility(View.VISIBLE);
		int listSize = harmonicList.size();
		if (listSize < 1) {
			holder.freqXInfoRow.setVisibility(View.INVISIBLE);
			return;
		} else {
			holder.freqXInfoRow.setVisibility(View.VISIBLE);
		}

		if (listSize > 0) {
			// 添加表头
			View headerView = LayoutInflater.from(getContext()).inflate(R.layout.list_freqx_item_value,
					null);
			TextView headerTvName = headerView.findViewById(R.id.value_freq_name);
			TextView headerTvHz = headerView.findViewById(R.id.value_freq_hz);
			TextView headerTvVal = headerView.findViewById(R.id.value_freq_val);
			View headerTvLine = headerView.findViewById(R.id.value_item_line);

			headerTvName.setText("nX");
			headerTvHz.setText(getString(R.string.freq) + "(Hz)");
			headerTvVal.setText(getString(R.string.value) + "(" + mychannelData.getUnitName() + ")");
			holder.freqXListLayout.addView(headerView);
			headerTvLine.setVisibility(View.VISIBLE);
			// 添加数据行
			for (int i = 0; i < listSize; i++) {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.list_freqx_item_value,
						null);
				TextView tvName = view.findViewById(R.id.value_freq_name);
				TextView tvHz = view.findViewById(R.id.value_freq_hz);
				TextView tvVal = view.findViewById(R.id.value_freq_val);
				View valueLine = view.findViewById(R.id.value_item_line);

				tvName.setText((i + 1) + "X");
				tvHz.setText(NumberUtil.getFormatValue(2, harmonicList.get(i).getFrequency()));
				tvVal.setText(NumberUtil.getFormatValue(2, harmonicList.get(i).getValue()));

				// A colour level of 2 is shown red and 1 yellow. Any other level keeps the default
				// colour of the freshly inflated row.
				if (harmonicList.get(i).getbyFreqColor() == 2) {
					tvVal.setTextColor(Color.RED);
				} else if (harmonicList.get(i).getbyFreqColor() == 1) {
					tvVal.setTextColor(Color.YELLOW);
				}

				holder.freqXListLayout.addView(view);
				if (i == listSize - 1) {
					valueLine.setVisibility(View.INVISIBLE);
				} else {
					valueLine.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The balance panel and balance values are shown only when all of these hold: not simple mode,
	 * balance supported, a balance type of at least 1, and the merge tab selected.
	 */
	private void updateChartVisibility(ChartAdapter.ViewHolder holder) {
		if (SessionManager.getInstance2().isSimpleMode() || SessionManager.getInstance2().isBalanceSupported() == false) {
			holder.balanceLayout.setVisible(View.GONE);
			holder.valueBlistLayout.setVisibility(View.GONE);

		} else if (balance < 1) {
			holder.balanceLayout.setVisible(View.GONE);
			holder.valueBlistLayout.setVisibility(View.GONE);
		} else if (selectedChannel == channelDataList.size()) {
			holder.balanceLayout.setVisible(View.VISIBLE);
			holder.valueBlistLayout.setVisibility(View.VISIBLE);
		} else {
			holder.balanceLayout.setVisible(View.GONE);
			holder.valueBlistLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies display settings to both charts, then hands them the waveform at index 0 and the
	 * spectrum at index 1. Only the waveform chart gets the alert and danger limit lines, drawn at
	 * the channel's alert and danger values in yellow and red.
	 */
	private void setupCharts(ChartAdapter.ViewHolder holder, boolean isZoom, SampleChannelData mychannelData, k[] mychart) {
		// 处理 tchChart
		g.a.a.a.c.c description = new g.a.a.a.c.c();
		// One description object with empty text is shared by both charts.
		description.o("");
		updateChartVisibility(holder);

		mychart[0].y(contentTypeface);
		mychart[0].w(Color.WHITE);
		holder.tchChart.setDescription(description);
		holder.tchChart.setDrawGridBackground(false);

		g.a.a.a.c.b l = holder.tchChart.getLegend();
		l.g(true);
		l.h(Color.WHITE);
		if (isZoom) {
			l.i(12f);
		}

		// 添加 X 轴标签
		i_2 xAxis = holder.tchChart.getXAxis();
		xAxis.U(i_2.a.BOTTOM); // 底部显示
		xAxis.j(contentTypeface);
		xAxis.I(false);
		xAxis.H(false);
		xAxis.M(8);
		xAxis.h(Color.WHITE);
		if (isZoom) {
			xAxis.i(12f);
		}

		g.a.a.a.c.j yAxis = holder.tchChart.getAxisLeft();
		yAxis.j(contentTypeface);
		yAxis.N(10, false);
		yAxis.g0(15.f);
		yAxis.G(Color.GRAY);
		yAxis.h(Color.WHITE);
		yAxis.J(true);
		if (isZoom) {
			yAxis.i(12f);
		}
		g_2 chaoxian = new g_2(mychannelData.getAlert(), getString(R.string.alert));
		chaoxian.u(Color.YELLOW);
		chaoxian.h(Color.WHITE);
		chaoxian.v(2.0f);
		chaoxian.l(10f, 10f, 0f);
		chaoxian.t(g_2.a.RIGHT_TOP);
		chaoxian.j(titleTypeface);
		if (isZoom) {
			chaoxian.i(12f);
		} else {
			chaoxian.i(10f);
		}
		yAxis.l(chaoxian);

		g_2 baojing = new g_2(mychannelData.getDanger(), getString(R.string.danger));
		baojing.u(Color.RED);
		baojing.h(Color.WHITE);
		baojing.v(2.0f);
		baojing.l(10f, 10f, 0f);
		baojing.t(g_2.a.RIGHT_TOP);
		baojing.i(10f);
		baojing.j(titleTypeface);
		yAxis.l(baojing);
		if (isZoom) {
			baojing.i(12f);
		} else {
			baojing.i(10f);
		}

		g.a.a.a.c.j rightAxis = holder.tchChart.getAxisRight();
		rightAxis.j(contentTypeface);
		rightAxis.N(10, false);
		rightAxis.I(false);
		rightAxis.g0(15.f);
		rightAxis.G(Color.GRAY);
		rightAxis.h(Color.WHITE);
		if (isZoom) {
			rightAxis.i(12f);
		}

		// Both marker values are formatted with two decimals. The marker labels are time and value
		// for the waveform, and frequency and value for the spectrum.
		g.a.a.a.e.d_2 mvtch = (value, axis) -> String.format("%.2f", value);

		g.a.a.a.c.h_2 mv = new MarkerPopupView(getContext(), mvtch, mvtch, getString(R.string.time), getString(R.string.value));
		mv.setChartView(holder.tchChart);
		holder.tchChart.setMarker(mv);

		holder.tchChart.setData(mychart[0]);
		holder.tchChart.invalidate();

		holder.tchChart.f(3000);
		updateChartVisibility(holder);

		// 处理fchChart
		mychart[1].y(contentTypeface);
		mychart[1].w(Color.YELLOW);
		holder.fchChart.setDescription(description);
		holder.fchChart.setDrawGridBackground(false);

		g.a.a.a.c.b l2 = holder.fchChart.getLegend();
		l2.g(true);
		l2.h(Color.WHITE);
		if (isZoom) {
			l2.i(12f);
		}

		// 添加 X 轴标签
		i_2 xAxis2 = holder.fchChart.getXAxis();
		xAxis2.U(i_2.a.BOTTOM); // 底部显示
		xAxis2.j(contentTypeface);
		xAxis2.I(false);
		xAxis2.H(false);
		xAxis2.M(8);
		xAxis2.h(Color.WHITE);
		if (isZoom) {
			xAxis2.i(12f);
		}

		g.a.a.a.c.j yAxis2 = holder.fchChart.getAxisLeft();
		yAxis2.j(contentTypeface);
		yAxis2.N(10, false);
		yAxis2.g0(15.f);
		yAxis2.G(Color.GRAY);
		yAxis2.h(Color.WHITE);
		yAxis2.J(true);
		if (isZoom) {
			yAxis2.i(12f);
		}

		g.a.a.a.c.j rightAxis2 = holder.fchChart.getAxisRight();
		rightAxis2.j(contentTypeface);
		rightAxis2.N(10, false);
		rightAxis2.I(false);
		rightAxis2.g0(15.f);
		rightAxis2.G(Color.GRAY);
		rightAxis2.h(Color.WHITE);
		if (isZoom) {
			rightAxis2.i(12f);
		}

		g.a.a.a.e.d_2 mvfch = (value, axis) -> String.format("%.2f", value);

		g.a.a.a.c.h_2 mv2 = new MarkerPopupView(getContext(), mvfch, mvfch, getString(R.string.freq), getString(R.string.value));
		mv2.setChartView(holder.fchChart); // For bounds control
		holder.fchChart.setMarker(mv2);
		holder.fchChart.setData(mychart[1]);
		holder.fchChart.invalidate();
		holder.fchChart.f(3000);
	}

	/**
	 * Finds up to five spectrum peaks for the selected channel, passing a multiplier of 1.5 to
	 * findTopPeaks. Returns an empty list when the channel has no frequency data.
	 */
	private List<FreqValueDef> calcSpectrumPeaks() {
		int dataIdx = getChannelIndex(selectedChannel);
		SamplePointData lastData = SampleDataUtil.lastData;
		SampleChannelTrend mychartData = lastData.getChannelTrendList().get(dataIdx);
		float[] fftFreqValues = mychartData.getM_pflSampleDataFCH();
		float freqRes = (float) (mychartData.getdXMax() * 1000.0 / 1024.0);
		// Frequency step per array entry. For example, with freqRes 1000 and a sample length of
		// 2048, this is 1000 / 1024, about 0.977 Hz.
		float harmFreqRes = (float) (freqRes / (lastData.getSampleLen() / 2.0));
		int topFreqCount = 5;
		List<FreqValueDef> peakFreqs = new ArrayList<>();
		if (fftFreqValues != null) {
			float avgFftValue = SpectrumUtils.averagePositive(fftFreqValues);
			float stdFftValue = SpectrumUtils.stdDeviation(fftFreqValues, avgFftValue);
			peakFreqs = SpectrumUtils.findTopPeaks(fftFreqValues,
					SpectrumUtils.computeSlopeSeries(fftFreqValues, topFreqCount),
					harmFreqRes, avgFftValue, stdFftValue, topFreqCount, 1.5f);
		}
		return peakFreqs;
	}

	/**
	 * Always adds the header row. Its divider is hidden when there are no peaks, and each peak
	 * becomes a numbered row with its frequency and value.
	 */
	@SuppressLint("SetTextI18n")
	private void fillOrderTable(ChartAdapter.ViewHolder holder, SampleChannelData mychannelData, List<FreqValueDef> freqList) {
		holder.valueListLayout.removeAllViewsInLayout();

		int listSize = freqList.size();

		// 添加表头
		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.list_view_item_value,
				null);
		TextView headerTvName = headerView.findViewById(R.id.value_item_name);
		TextView headerTvVal = headerView.findViewById(R.id.value_item_val);
		TextView headerTvPercent = headerView.findViewById(R.id.value_item_percent);
		View headerValueLine = headerView.findViewById(R.id.value_item_line);

		headerTvName.setText(getString(R.string.serial_number));
		headerTvVal.setText(getString(R.string.freq) + "(Hz)");
		headerTvPercent.setText(getString(R.string.value) + "(" + mychannelData.getUnitName() + ")");
		holder.valueListLayout.addView(headerView);

		if (listSize == 0) {
			headerValueLine.setVisibility(View.INVISIBLE);
		} else {
			headerValueLine.setVisibility(View.VISIBLE);
		}
		// 添加数据行
		for (int i = 0; i < listSize; i++) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.list_view_item_value,
					null);
			TextView tvName = view.findViewById(R.id.value_item_name);
			TextView tvVal = view.findViewById(R.id.value_item_val);
			TextView tvPercent = view.findViewById(R.id.value_item_percent);
			View valueLine = view.findViewById(R.id.value_item_line);

			tvName.setText(String.valueOf(i + 1));
			tvVal.setText(NumberUtil.getFormatValue(2, freqList.get(i).getFrequency()));
			tvPercent.setText(NumberUtil.getFormatValue(2, freqList.get(i).getValue()));
			holder.valueListLayout.addView(view);
			if (i == listSize - 1) {
				valueLine.setVisibility(View.INVISIBLE);
			} else {
				valueLine.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Computes bearing fault frequencies for the selected channel. Returns null when no bearing ID
	 * is known, when the database has no bearing for it, or when the spectrum is missing.
	 */
	private BearingFreq calcBearingFreq() {
		int dataIdx = getChannelIndex(selectedChannel);
		SamplePointData lastData = SampleDataUtil.lastData;
		List<SampleChannelTrend> chartList = lastData.getChannelTrendList();
		SampleChannelTrend mychartData = chartList.get(dataIdx);
		float[] fftFreqValues = mychartData.getM_pflSampleDataFCH();
		float freqRes = (float) (mychartData.getdXMax() * 1000.0 / 1024.0);
		float harmFreqRes = (float) (freqRes / (lastData.getSampleLen() / 2.0));
		int iBearingID = lastData.getBearingID();
		PointDef pd = SessionManager.getInstance2().getCurrentPoint();
		// The current point's bearing ID is used only when lastData carries none.
		if (iBearingID <= 0 && pd.getBearingID() > 0) {
			iBearingID = pd.getBearingID();
		}
		if (iBearingID > 0) {
			Bearing bearing = SessionManager.getInstance2().getDatabaseHelper().queryBearingById(iBearingID);
			if (fftFreqValues != null && bearing != null) {
				return SpectrumUtils.computeBearingFreq(fftFreqValues, harmFreqRes, lastData.getRpm(), bearing);
			}
		}
		return null;
	}

	/**
	 * Returns an empty list when rpm is not positive or the channel has no frequency data.
	 * alarmValue is passed through to findRpmHarmonics.
	 */
	private List<FreqValueDef> calcHarmonics(float alarmValue) {
		int dataIdx = getChannelIndex(selectedChannel);
		SamplePointData lastData = SampleDataUtil.lastData;
		List<FreqValueDef> freqHarmList = new ArrayList<>();
		if (lastData.getRpm() > 0) {
			List<SampleChannelTrend> chartList = lastData.getChannelTrendList();
			SampleChannelTrend mychartData = chartList.get(dataIdx);
			float[] fftFreqValues = mychartData.getM_pflSampleDataFCH();
			float freqRes = (float) (mychartData.getdXMax() * 1000.0 / 1024.0);
			float harmFreqRes = (float) (freqRes / (lastData.getSampleLen() / 2.0));
			if (fftFreqValues != null) {
				freqHarmList = SpectrumUtils.findRpmHarmonics(fftFreqValues, harmFreqRes, alarmValue, lastData.getRpm());
			}
		}
		return freqHarmList;
	}

	/**
	 * Any exception from the bearing computation or its alarm level is logged, never thrown. A
	 * failure leaves the result null or freqStatus[1] unchanged, and fillBearingTable then hides
	 * the bearing row.
	 */
	private BearingFreq calcBearingResults(int[] freqStatus, float[] alarmThresholds) {
		BearingFreq bearingFreqs = null;
		try {
			bearingFreqs = calcBearingFreq();
		} catch (Exception e) {
			Log.e(TAG, "calcBearingList: " + e.getMessage());
		}

		// 计算轴承频率颜色
		if (bearingFreqs != null) {
			try {
				freqStatus[1] = SpectrumUtils.bearingAlarmLevel(bearingFreqs, alarmThresholds[0], alarmThresholds[1]);
			} catch (Exception e) {
				Log.e(TAG, "calcBearingList: " + e.getMessage());
			}
		}
		return bearingFreqs;
	}

	/**
	 * Fills freqStatus indices 2 to 4, then builds diagnosis text only when lastData has a
	 * positive bearing ID. Unlike calcBearingFreq, it does not fall back to the point's bearing
	 * ID, so it returns null otherwise.
	 */
	private String fillStatusValues(SampleChannelData mychannelData, List<FreqValueDef> peakFreqs, List<FreqValueDef> freqHarmList, int[] freqStatus) {
		String faultTips = null;
		freqStatus[2] = SpectrumUtils.measureValueAlarmLevel(mychannelData.getAmp(), mychannelData.getAlert(), mychannelData.getDanger());
		// Margin levels use the limits 20 and 30, and kurtosis levels use 9 and 12.
		freqStatus[3] = SpectrumUtils.marginAlarmLevel(mychannelData.getMargin(), 20.0f, 30.0f);
		freqStatus[4] = SpectrumUtils.kurtosisAlarmLevel(mychannelData.getKurtosis(), 9.0f, 12.0f);
		int freqPeakCount = peakFreqs.size();
		float firstChannelStatus = freqPeakCount > 0 ? peakFreqs.get(0).getValue() : 0;
		for (int j = 1; j < freqPeakCount; j++) {
			firstChannelStatus = peakFreqs.get(j).getValue();
		}
		int freqHarmCount = freqHarmList.size();
		float[] harmFreqValues = new float[freqHarmCount];
		for (int i = 0; i < freqHarmCount; i++) {
			harmFreqValues[i] = freqHarmList.get(i).getValue();
		}
		SamplePointData lastData = SampleDataUtil.lastData;
		int iBearingID = lastData.getBearingID();
		if (iBearingID > 0) {
			bearing = SessionManager.getInstance2().getDatabaseHelper().queryBearingById(iBearingID);
			faultTips = SpectrumUtils.buildDiagnosisText(getContext(), freqStatus,
					harmFreqValues, mychannelData.getAmp(), bearing, firstChannelStatus);
		}
		return faultTips;
	}

	/**
	 * Opens the bearing parameter editor for lastData's bearing ID with resId brgPara. It is
	 * started through the activity, so Android delivers the result to the activity's
	 * onActivityResult.
	 */
	private void openBearingParams() {
		Fragment currentFragment = getActiveFragment();
		if (currentFragment instanceof LineChartFragment) {
			SamplePointData lastData = SampleDataUtil.lastData;
			Intent i = new Intent(getActivity(),
					BrgParamActivity.class);
			i.putExtra("resId", R.string.brgPara);
			i.putExtra("resBearingID", lastData.getBearingID());
			getActivity().startActivityForResult(i, 11);
		}
	}

	/**
	 * The order of steps matters. instance and activity2 must be set before loadSampleData filters
	 * channels. balance must be read before createChannelTabs picks the first tab. Tabs set
	 * selectedChannel, which buildChartLists reads.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {

		instance = this;
		activity2 = (RealTimeActivity) getActivity();
		if (activity2 != null) {
			activity2.initChartPage();
		}
		View view = inflater.inflate(R.layout.fragment_linechart, container,
				false);
		tabContainer = view.findViewById(R.id.tabWidget1);

		ListView lv = (ListView) view.findViewById(R.id.list_view);

		balance = SessionManager.getInstance2().getBalanceType();
		// 加载示例数据
		loadSampleData();
		// 创建通道选项卡
		createChannelTabs();

		Log.i("Line", "onCreateView");
		// When no channel passed the filter, no adapter is created and the list stays empty.
		ArrayList<k[]> charts = buildChartLists();
		if (channelDataList != null && !channelDataList.isEmpty()) {
			adapter = new ChartAdapter(getActivity().getApplicationContext(), charts);
			lv.setAdapter(adapter);
		}
		updateTabHighlight();
		return view;
	}

	/**
	 * Rebuilds the adapter's items for the current selectedChannel. Pairs come from chartCache, so
	 * new trend data appears in the charts only after loadSampleData clears the cache.
	 */
	@Override
	public void onPageStart() {

		Log.i("Line", "reloadData");
		ArrayList<k[]> charts = buildChartLists();
		adapter.clear();
		adapter.addAll(charts);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Starts sampling for stage 0 on the current point, passing the point's sensor MAC. An empty
	 * or null MAC is passed as null. The activity used is the one held by the static instance.
	 */
	@Override
	public void onBeforeSample() {
		SessionManager.getInstance2().setBalanceType(balance);
		SessionManager.getInstance2().setSampleStage(0);

		PointDef pd = SessionManager.getInstance2().getCurrentPoint();
		SessionManager.getInstance2().setSampleStarted(true);
		String sensorMac = null;
		if (pd.getSensorMac() != null && pd.getSensorMac().isEmpty() == false) {
			sensorMac = pd.getSensorMac();
		}
		instance.activity2.startCommandSampling(20, sensorMac);
		instance.activity2.startSecondsTimer();
	}

	/**
	 * Same as onBeforeSample, except that the sample stage is not changed.
	 */
	@Override
	public void onAfterSample() {
		SessionManager.getInstance2().setBalanceType(balance);
		PointDef pd = SessionManager.getInstance2().getCurrentPoint();
		SessionManager.getInstance2().setSampleStarted(true);
		String sensorMac = null;
		if (pd.getSensorMac() != null && pd.getSensorMac().isEmpty() == false) {
			sensorMac = pd.getSensorMac();
		}
		instance.activity2.startCommandSampling(20, sensorMac);
		instance.activity2.startSecondsTimer();
	}

	// 计算
	@Override
	public void onCalculate() {
		// Reads the balancing inputs from the current point and writes the computed real weight
		// and angle back into it. Does nothing for balance type 0, but still redraws.
		PointDef pd = SessionManager.getInstance2().getCurrentPoint();
		if (balance > 0) {
			if (balance == 1) {
				ChannelDef cd = pd.getChannelList().get(0);
				BalancePara bp = cd.getBalanceP();
				Map<Integer, Double> results = SpectrumUtils.computeVectorAngles(
						bp.getOrigVP().getVibration(), bp.getOrigVP().getPhase(),
						bp.getlTrailVP().getVibration(), bp.getlTrailVP().getPhase(),
						bp.getTrailWA().getWeight(), bp.getTrailWA().getAngle(), false, radioStatus);
				// The result map's keys 0 and 1 hold weight and angle; keys 2 and 3 hold the real
				// and imaginary parts of the vector for the balance layout.
				trialWeight = results.get(0);
				trialAngle = results.get(1);
				double realResult = results.get(2);
				double imagResult = results.get(3);
				im.setRealImag(realResult, imagResult);
				cd.getBalanceP().getRealWA().setWeight((float) trialWeight);
				cd.getBalanceP().getRealWA().setAngle((float) trialAngle);
			} else if (balance == 2) {
				// Two-channel balancing uses channel 0 as the left plane and channel 1 as the
				// right. The results are at keys 0 and 1 for left and keys 2 and 3 for right. im
				// is not updated in this branch.
				ChannelDef cd1 = pd.getChannelList().get(0);
				ChannelDef cd2 = pd.getChannelList().get(1);
				BalancePara bp1 = cd1.getBalanceP();
				BalancePara bp2 = cd2.getBalanceP();

				Map<Integer, Double> results = SpectrumUtils.computeDualVectorAngles(
						bp1.getOrigVP().getVibration(), bp1.getOrigVP().getPhase(),
						bp2.getOrigVP().getVibration(), bp2.getOrigVP().getPhase(),
						bp1.getTrailWA().getWeight(), bp1.getTrailWA().getAngle(),
						bp1.getlTrailVP().getVibration(), bp1.getlTrailVP().getPhase(),
						bp1.getrTrailVP().getVibration(), bp1.getrTrailVP().getPhase(),
						bp2.getTrailWA().getWeight(), bp2.getTrailWA().getAngle(),
						bp2.getlTrailVP().getVibration(), bp2.getlTrailVP().getPhase(),
						bp2.getrTrailVP().getVibration(), bp2.getrTrailVP().getPhase(),
						false, radioStatus);
				leftWeight = results.get(0);
				leftAngle = results.get(1);
				rightWeight = results.get(2);
				rightAngle = results.get(3);
				bp1.getRealWA().setWeight((float) leftWeight);
				bp1.getRealWA().setAngle((float) leftAngle);
				bp2.getRealWA().setWeight((float) rightWeight);
				bp2.getRealWA().setAngle((float) rightAngle);
			}
		}

		// Redraws so the balance panel and value rows show the new results.
		onPageStart();
	}

	/**
	 * Returns the first non-null fragment for which isVisible() is true, or null when there is none.
	 */
	public Fragment getActiveFragment() {
		// Returns the first non-null fragment for which isVisible() is true, or null when there is
		// none.
		for (Fragment Fragment : getActivity()
				.getSupportFragmentManager().getFragments()) {
			if (Fragment != null && Fragment.isVisible()) {
				return Fragment;
			}
		}

		return null;
	}

	@Override
	public void onRadioChecked(boolean status) {
		radioStatus = status;
	}

	/**
	 * Handles edit results, where -1 is Activity.RESULT_OK. The resId extra tells which value was
	 * edited: rpm, bearing parameters, or one of the trial weights or angles.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (-1 == resultCode && null != data && null != data.getExtras()) {
			String inputText = (String) data.getExtras().get("result");
			Integer resId = (Integer) data.getExtras().get("resId");

			if (resId == R.string.rpmAndColon) {
				try {
					// The rpm text is parsed as a whole number. Any parse failure is caught and
					// logged, and rpm stays unchanged.
					int mychannelData = Integer.parseInt(inputText);

					SampleDataUtil.lastData.setRpm(mychannelData);
					SampleDataUtil.lastData.setModified(true);

					// 计算趋势数据
					SampleDataUtil.computeTrendValues(SampleDataUtil.lastData);

					// Redraws with the new rpm; the harmonic and bearing tables depend on it.
					onPageStart();
					// 刷新菜单
					Activity act = (RealTimeActivity) getActivity();
					if (act != null) {
						act.invalidateOptionsMenu();
					}
				} catch (Throwable th) {
					Log.e(TAG, "onActivityResult: " + th.getMessage());
				}
			} else if (resId == R.string.brgPara) {
				onPageStart();
				// 刷新菜单
				Activity act = (RealTimeActivity) getActivity();
				if (act != null) {
					act.invalidateOptionsMenu();
				}
			} else {
				// Trial weight and angle edits go to channel 0 for the left plane and channel 1
				// for the right. Empty or null text stores 0. These branches do not redraw.
				ChannelDef cd;
				if (resId == R.string.trail_weight_quality) {
					String strValue = data
							.getStringExtra("result");

					float weight;
					weight = 0;
					if (strValue != null && !strValue.isEmpty()) {
						weight = Float.valueOf(strValue);
					}

					//获取试重
					cd = SessionManager.getInstance2().getCurrentPoint().getChannelList().get(0);
					cd.getBalanceP().getTrailWA().setWeight(weight);

				} else if (resId == R.string.trail_weight_angle) {
					String strValue = data
							.getStringExtra("result");

					float angle;
					angle = 0;
					if (strValue != null && !strValue.isEmpty()) {
						angle = Float.valueOf(strValue);
					}

					//获取试角
					getActiveFragment();
					cd = SessionManager.getInstance2().getCurrentPoint().getChannelList().get(0);
					cd.getBalanceP().getTrailWA().setAngle(angle);
				} else if (resId == R.string.right_trail_weight_quality) {
					String strValue = data
							.getStringExtra("result");

					float weight;
					weight = 0;
					if (strValue != null && !strValue.isEmpty()) {
						weight = Float.valueOf(strValue);
					}

					//获取试重
					cd = SessionManager.getInstance2().getCurrentPoint().getChannelList().get(1);
					cd.getBalanceP().getTrailWA().setWeight(weight);

				} else if (resId == R.string.right_trail_weight_angle) {

					String strValue = data
							.getStringExtra("result");

					float angle;
					angle = 0;
					if (strValue != null && !strValue.isEmpty()) {
						angle = Float.valueOf(strValue);
					}

					//获取试角
					cd = SessionManager.getInstance2().getCurrentPoint().getChannelList().get(1);
					cd.getBalanceP().getTrailWA().setAngle(angle);

				}
			}

		}
	}

	/**
	 * Clears the chart cache, recomputes time, and rebuilds the filtered channel list and the
	 * position map from lastData. It must run before createChannelTabs and buildChartLists.
	 */
	public void loadSampleData() {
		// 清空缓存
		chartCache.clear();
		// 获取当前点位
		SamplePointData lastData = SampleDataUtil.lastData;
		List<SampleChannelData> candidateChannelList = lastData.getChannelDataList();
		if (lastData.getSampleFreq() == 0) {
			time = 0;
		} else {
			time = (float) (1 / (lastData.getSampleFreq() * 1.0));
		}
		int index = 0;
		channelDataList.clear();
		channelIndexMap.clear();
		// 遍历所有通道并根据条件过滤
		for (int i = 0; i < candidateChannelList.size(); i++) {
			SampleChannelData candidateChannel = candidateChannelList.get(i);
			Integer measureType = candidateChannel.getChannelId();
			// A channel is kept only if it is enabled and checked in the activity. In simple mode
			// its measure type must also be below 4; otherwise up to 4 is allowed. For example,
			// with four channels and the second one dropped, the map becomes {0→0, 1→2, 2→3}.
			if (candidateChannel.isEnabled() && activity2.isChannelChecked(measureType)) {
				if (SessionManager.getInstance2().isSimpleMode()) {
					if (candidateChannel.getMeasureType() < 4) {
						channelIndexMap.put(index, i);
						channelDataList.add(candidateChannel);
						index++;
					}
				} else if (candidateChannel.getMeasureType() <= 4) {
					channelIndexMap.put(index, i);
					channelDataList.add(candidateChannel);
					index++;
				}
			}
		}
	}

	/**
	 * Adds one tab per filtered channel, labelled with its position plus one. When there are at
	 * least two channels, a merge tab with index channelDataList.size() is added first.
	 */
	public void createChannelTabs() {
		View lastView = null;
		if (channelDataList.size() > 1) {
			channel_tabs = new TabItem[channelDataList.size() + 1];
			channel_tabs[channelDataList.size()] = new TabItem(getString(R.string.merge), this, channelDataList.size());
			tabContainer.addView(channel_tabs[channelDataList.size()].createView());
		} else {
			channel_tabs = new TabItem[channelDataList.size()];
		}

		for (int i = 0; i < channelDataList.size(); i++) {
			channel_tabs[i] = new TabItem(getString(R.string.channel) + (i + 1), this, i);
			tabContainer.addView(channel_tabs[i].createView());
			lastView = channel_tabs[i].createView();
		}

		// A right-arrow image is added when there are more than two channels and the view returned
		// by the last createView call is INVISIBLE.
		if (channelDataList.size() > 2 && lastView.getVisibility() == View.INVISIBLE) {
			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(R.drawable.ic_right_circle);
			tabContainer.addView(imageView);
		}

		// Balancing starts on the merge position; otherwise the first channel tab is selected.
		if (balance > 0) {
			selectedChannel = channelDataList.size();
		} else {
			selectedChannel = 0;
		}
		blueColor = getResources().getColor(R.color.blue_9);
		grayColor = getResources().getColor(R.color.gray_time);
	}


	/**
	 * Same as onBeforeSample, but it sets the sample stage to 3.
	 */
	@Override
	public void onValidSample() {
		SessionManager.getInstance2().setBalanceType(balance);
		SessionManager.getInstance2().setSampleStage(3);
		PointDef pd = SessionManager.getInstance2().getCurrentPoint();
		SessionManager.getInstance2().setSampleStarted(true);
		String sensorMac = null;
		if (pd.getSensorMac() != null && pd.getSensorMac().isEmpty() == false) {
			sensorMac = pd.getSensorMac();
		}
		instance.activity2.startCommandSampling(20, sensorMac);
		instance.activity2.startSecondsTimer();

	}

	/**
	 * Opens the numeric editor with the given resId and content, through the activity. The edited
	 * value comes back tagged with that resId, as handled in onActivityResult.
	 */
	@Override
	public void onTrailWeight(String content, int resId) {
		Intent i = new Intent(getActivity(), ContentTextEditActivity.class);
		i.putExtra("resId", resId);
		i.putExtra("content", content);
		i.putExtra("inputType", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		getActivity().startActivityForResult(i, 11);
		// 指定打开和关闭动画
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public void onDecomposition() {
		ChannelDef cd = SessionManager.getInstance2().getCurrentPoint().getChannelList().get(0);
		// Uses lastAmp and lastPhase from the last render that showed a phase, together with im.
		// The weight and angle result is written to channel 0.
		Map<Integer, Double> results = SpectrumUtils.computeAngleFromVector(
				lastAmp, lastPhase, im);
		trialWeight = results.get(0);
		trialAngle = results.get(1);
		cd.getBalanceP().getRealWA().setWeight((float) trialWeight);
		cd.getBalanceP().getRealWA().setAngle((float) trialAngle);
		onPageStart();
	}

	/**
	 * index is a tab position, and channelDataList.size() means the merge tab. The charts are
	 * rebuilt immediately for the new selection.
	 */
	public void selectChannel(int index) {
		// 更新是哪个选项卡
		selectedChannel = index;

		updateTabHighlight();

		onPageStart();
	}

}
