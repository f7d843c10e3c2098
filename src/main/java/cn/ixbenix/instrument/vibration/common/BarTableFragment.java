/*
 * Shows, for the latest sample in SampleDataUtil.lastData, one table per enabled channel (measure
 * type below 4) in a ListView, with a header for rpm, temperature and supply voltage. onCreateView
 * binds the views, fixes showBaseline from the activity's calibration flags, builds the rows and
 * creates the adapter; onPageStart later rebuilds the rows and refills the same adapter. buildRows
 * fills channelDataList in step with the adapter items, so getView can read the channel at the
 * same position. Tapping the rpm value opens an editor; its result is written back into lastData,
 * trend values are recomputed and the page is rebuilt.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BarTableFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept parallel to the adapter's items: entry i holds the channel whose rows are item i.
     * Cleared and refilled only in buildRows.
     */
    List<SampleChannelData> channelDataList = new ArrayList<>();

    ListView listView;

    ChannelRowAdapter adapter;

    private TextView rpmText = null;
    private View rpmInputLayout = null;
    private TextView tempText = null;
    private TextView tempValue = null;
    private TextView powerText = null;
    private TextView powerValue = null;
    /**
     * When true, each channel's table starts with a baseline row. Assigned only in onCreateView,
     * before the first buildRows.
     */
    boolean showBaseline = false;
    LinearLayout tempLayout;

    /**
     * Each row builder returns four cells: label, value with three decimals plus unit, value as a
     * percent of the given reference with two decimals, and channel status text. For example pk2pk
     * 0.5 with reference 2.0 gives "0.500" plus unit and "25.00%".
     */
    private String[] buildPk2PkRow(SampleChannelData channelData, float fullScale) {
        String[] row = new String[4];
        row[0] = getString(StringResourceIds.pkpk);
        row[1] = String.format("%.3f%s", channelData.getPk2pk(), channelData.getUnitName());
        row[2] = String.format("%.2f", (float) (channelData.getPk2pk() * 100.0 / fullScale)) + "%";
        row[3] = getString(channelData.getChannelStatusResId());
        return row;
    }

    private String[] buildPkRow(SampleChannelData channelData, float fullScale) {
        String[] row = new String[4];
        row[0] = getString(StringResourceIds.pk);
        row[1] = String.format("%.3f%s", channelData.getPk(), channelData.getUnitName());
        row[2] = String.format("%.2f", (float) (channelData.getPk() * 100.0 / fullScale)) + "%";
        row[3] = getString(channelData.getChannelStatusResId());
        return row;
    }

    private String[] buildRmsRow(SampleChannelData channelData, float fullScale) {
        String[] row = new String[4];
        row[0] = getString(StringResourceIds.rms);
        row[1] = String.format("%.3f%s", channelData.getRMS(), channelData.getUnitName());
        row[2] = String.format("%.2f", (float) (channelData.getRMS() * 100.0 / fullScale)) + "%";
        row[3] = getString(channelData.getChannelStatusResId());
        return row;
    }

    /**
     * Same layout, but the value carries no unit and the percent is taken against the full scale
     * passed in.
     */
    private String[] buildAutoCorrelationRow(SampleChannelData channelData, float fullScale) {
        String[] row = new String[4];
        row[0] = getString(StringResourceIds.g_value);
        row[1] = String.format("%.3f", channelData.getAutoCorrelation());
        row[2] = String.format("%.2f", (float) (channelData.getAutoCorrelation() * 100.0 / fullScale)) + "%";
        row[3] = getString(channelData.getChannelStatusResId());
        return row;
    }

    /**
     * Kurtosis has no unit, and its percent cell is the raw value with "%" appended rather than a
     * ratio: 3.2 gives "3.200" and "3.20%". buildMarginRow below follows the same rule.
     */
    private String[] buildKurtosisRow(SampleChannelData channelData) {
        String[] row = new String[4];
        row[0] = getString(StringResourceIds.kurtosis);
        row[1] = String.format("%.3f%s", channelData.getKurtosis(), "");
        row[2] = String.format("%.2f", channelData.getKurtosis()) + "%";
        row[3] = getString(channelData.getChannelStatusResId());
        return row;
    }

    private String[] buildMarginRow(SampleChannelData channelData) {
        String[] row = new String[4];
        row[0] = getString(StringResourceIds.margin);
        row[1] = String.format("%.3f%s", channelData.getMargin(), "");
        row[2] = String.format("%.2f", channelData.getMargin()) + "%";
        row[3] = getString(channelData.getChannelStatusResId());
        return row;
    }

    private String[] buildX1Row(SampleChannelData channelData, float fullScale) {
        String[] row = new String[4];
        row[0] = getString(StringResourceIds.x1);
        row[1] = String.format("%.3f%s", channelData.getX1(), channelData.getUnitName());
        row[2] = String.format("%.2f", (float) (channelData.getX1() * 100.0 / fullScale)) + "%";
        row[3] = getString(channelData.getChannelStatusResId());
        return row;
    }

    private String[] buildX2Row(SampleChannelData channelData, float fullScale) {
        String[] row = new String[4];
        row[0] = getString(StringResourceIds.x2);
        row[1] = String.format("%.3f%s", channelData.getX2(), channelData.getUnitName());
        row[2] = String.format("%.2f", (float) (channelData.getX2() * 100.0 / fullScale)) + "%";
        row[3] = getString(channelData.getChannelStatusResId());
        return row;
    }

    private String[] buildX3Row(SampleChannelData channelData, float fullScale) {
        String[] row = new String[4];
        row[0] = getString(StringResourceIds.x3);
        row[1] = String.format("%.3f%s", channelData.getX3(), channelData.getUnitName());
        row[2] = String.format("%.2f", (float) (channelData.getX3() * 100.0 / fullScale)) + "%";
        row[3] = getString(channelData.getChannelStatusResId());
        return row;
    }

    /**
     * The value cell is the zero average from the ongoing calibration of the current point's
     * channel definition with matching type and direction, truncated to int. If several match, the
     * last one wins; with no match it stays 0. The percent cell is always "0%".
     */
    private String[] buildBaselineRow(SampleChannelData channelData) {
        String[] row = new String[4];
        row[0] = getString(StringResourceIds.baseline);
        int offset = 0;
        for (ChannelDef channelDef : SessionManager.getInstance().getCurrentPoint().getChannelList()) {
            if (channelData.getChannelType() == channelDef.getChannelType() && channelData.getDirection() == channelDef.getDirection()) {
                offset = (int) channelDef.getCalDataOngoing().getZeroAvg();
            }
        }
        row[1] = String.valueOf(offset);
        row[2] = "0%";
        row[3] = getString(channelData.getChannelStatusResId());
        return row;
    }

    /**
     * clear then addAll replaces every item, so the adapter never mixes old and new channel
     * tables.
     */
    @Override
    public void onPageStart() {
        ArrayList<List<String[]>> rows = buildRows();
        adapter.clear();
        adapter.addAll(rows);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns one row list per kept channel and, as side effects, refills channelDataList and
     * updates the header views. It reads rpmText, tempLayout and the other header views, so those
     * must be bound before the first call.
     */
    private ArrayList<List<String[]>> buildRows() {
        SamplePointData data = SampleDataUtil.lastData;
        List<SampleChannelData> list = data.getChannelDataList();
        RealTimeActivity activity = (RealTimeActivity) getActivity();
        channelDataList.clear();
        ArrayList<List<String[]>> allRows = new ArrayList<>();
        for (int i = 0; i < list.size(); ++i) {
            SampleChannelData channelData = list.get(i);
            if (channelData.isEnabled() && channelData.getMeasureType() < 4) {
                allRows.add(buildChannelRows(channelData));
                channelDataList.add(channelData);
            }
        }
        // The rpm is truncated to an integer for display; the click listener is re-registered on
        // every rebuild.
        rpmText.setText(String.format("%d", (int) data.getRpm()));
        rpmText.setOnClickListener(this);

        // update temp value
        int index = list.size();
        // The temperature shown is the amp of the last element of the unfiltered channel list
        // (index size - 1), not of the filtered tables.
        if (activity.hasMeasureType4()) {
            tempLayout.setVisibility(View.VISIBLE);
            tempValue.setVisibility(View.VISIBLE);
            tempText.setVisibility(View.VISIBLE);
            tempValue.setText(String.format("%.1f %s", list.get(index - 1).getAmp(), list.get(index - 1).getUnitName()));

            if (data.getPower() > 0) {
                powerValue.setVisibility(View.VISIBLE);
                powerText.setVisibility(View.VISIBLE);
                double power = data.getPower();
                // Power is stored in hundredths of a volt here: 1234 becomes "12.34 V".
                power /= (double) 100;
                powerValue.setText(String.format("%.2f V", (float) power));
            } else {
                powerValue.setVisibility(View.GONE);
                powerText.setVisibility(View.GONE);
            }
        } else {
            // Without a temperature reading the header row is shown only when power is positive,
            // and then only the power cells are visible.
            if (data.getPower() > 0) {
                tempLayout.setVisibility(View.VISIBLE);
                powerValue.setVisibility(View.VISIBLE);
                powerText.setVisibility(View.VISIBLE);
                double power = data.getPower();
                power /= (double) 100;
                powerValue.setText(String.format("%.2f V", (float) power));
                tempValue.setVisibility(View.GONE);
                tempText.setVisibility(View.GONE);
            } else {
                tempLayout.setVisibility(View.GONE);
            }
        }

        return allRows;
    }

    // generate rows for one channel
    public List<String[]> buildChannelRows(SampleChannelData channelData) {
        // Row order is: optional baseline, pkpk, pk, rms, margin, kurtosis, x1, x2, x3, auto
        // correlation, so 9 or 10 rows. A disabled channel yields an empty list.
        List<String[]> rows = new ArrayList<>();
        // rows are only built for an enabled channel
        if (channelData.isEnabled()) {
            if (showBaseline) {
                rows.add(buildBaselineRow(channelData)); // baseline row
            }
            // reference values for the percentage columns
            float fullScale = channelData.getFullScale();
            float va = channelData.getVarA();
            float vb = channelData.getVarB();
            // Non-positive scale factors are replaced by 1 so the ratios below stay finite: va 0
            // and vb 2 become va 1 and vb 2.
            if (va <= 0.0f) {
                va = 1.0f;
            }
            if (vb <= 0.0f) {
                vb = 1.0f;
            }

            // References depend on measure type. Type 2 with full scale 10, va 2, vb 4 gives maxVa
            // 10 and maxVel 10*2/4 = 5. Type 1 halves the full scale first: maxVa 5, maxVel 5*2/4
            // = 2.5. Type 3 gives maxVa 10*4/2 = 20 and maxVel 10. Any other type leaves both at
            // 0.
            float maxVa = 0.0f;
            float maxVel = 0.0f;
            if (channelData.getMeasureType() == 3) {
                maxVa = fullScale * vb / va;
                maxVel = fullScale;
            } else if (channelData.getMeasureType() == 2) {
                maxVa = fullScale;
                maxVel = fullScale * va / vb;
            } else if (channelData.getMeasureType() == 1) {
                maxVa = (float) (fullScale * 0.5);
                maxVel = maxVa * va / vb;
            }

            // Peak-to-peak spans both peaks, so its reference is twice the peak reference.
            rows.add(buildPk2PkRow(channelData, 2 * maxVa)); // pkpk row, 2*maxVa
            rows.add(buildPkRow(channelData, maxVa)); // pk row, maxVa
            rows.add(buildRmsRow(channelData, maxVel)); // rms row, maxVel
            rows.add(buildMarginRow(channelData)); // margin row
            rows.add(buildKurtosisRow(channelData)); // kurtosis row
            rows.add(buildX1Row(channelData, fullScale)); // x1-x3 row
            rows.add(buildX2Row(channelData, fullScale)); // x1-x3 row
            rows.add(buildX3Row(channelData, fullScale)); // x1-x3 row
            rows.add(buildAutoCorrelationRow(channelData, fullScale)); // autoCorrelation row, full scale
        }
        return rows;
    }

    /**
     * Only a RESULT_OK reply is handled, and it is identified by the "resId" extra rather than by
     * the request code; only the rpm label id is acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        String result = (String) data.getExtras().get("result");
        int resId = (Integer) data.getExtras().get("resId");
        if (resId == StringResourceIds.rpmAndColon) {
            // The text is set before parsing, so a non-numeric entry stays on screen until the
            // next rebuild rewrites it from lastData.
            rpmText.setText(result);
            try {
                // Order matters: rpm is stored and the sample marked modified before trend values
                // are recomputed, and only then are the tables rebuilt and the menu refreshed. A
                // parse failure is swallowed and lastData is left unchanged.
                int rpm = Integer.parseInt(result);
                SampleDataUtil.lastData.setRpm(rpm);
                SampleDataUtil.lastData.setModified(true);
                SampleDataUtil.computeTrendValues(SampleDataUtil.lastData);
                onPageStart();
                ((RealTimeActivity) getActivity()).invalidateOptionsMenu();
            } catch (Throwable t) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.rpm_TextView) {
            Intent intent = new Intent(getActivity(), ContentTextEditActivity.class);
            intent.putExtra("resId", StringResourceIds.rpmAndColon);
            intent.putExtra("content", rpmText.getText().toString());
            intent.putExtra("inputType", 8192);
            startActivityForResult(intent, 11);
        }
    }

    /**
     * Each item is one channel's list of four-cell rows; the matching SampleChannelData comes from
     * channelDataList at the same position.
     */
    private class ChannelRowAdapter extends ArrayAdapter<List<String[]>> {

        public ChannelRowAdapter(Context context, List<List<String[]>> channelRows) {
            super(context, 0, channelRows);
        }

        private class ViewHolder {
            TextView channelName;
            TextView channelStatus;
            LinearLayout valueList;
            View channelInfoRow;
            TextView measureTitle;
            TextView measureValue;
        }

        /**
         * Recycled views carry a ViewHolder in their tag, so the findViewById lookups run only
         * when a view is first inflated. The channel's label is numbered from 1 (position + 1),
         * and its background comes from GRADIENT_COLORS at the same position, so that array needs
         * at least one entry per listed channel.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            List<String[]> rows = getItem(position);
            SampleChannelData channelData = channelDataList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_bartable, null);
                holder.channelStatus = (TextView) convertView.findViewById(ViewIds.channelStatus_TextView);
                holder.measureValue = (TextView) convertView.findViewById(ViewIds.measureValue_TextView);
                holder.channelName = (TextView) convertView.findViewById(ViewIds.channelName_TextView);
                holder.measureTitle = (TextView) convertView.findViewById(ViewIds.measureTitle_TextView);
                holder.valueList = (LinearLayout) convertView.findViewById(ViewIds.layout_valuelist);
                holder.channelInfoRow = convertView.findViewById(ViewIds.channelInfoRow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.channelInfoRow.setBackgroundResource(DisplayConstants.GRADIENT_COLORS[position]);
            String directionText = AppSettings.getAxisLabel(getContext(), channelData.getDirection());
            holder.channelName.setText(channelData.getFullName(getContext(), position + 1) + "-" + directionText + ":");
            holder.channelStatus.setText(channelData.getChannelStatusResId());
            holder.channelStatus.setTextColor(channelData.getChannelStatusColor());
            String rpmInfo = "";
            // The phase angle is appended to the measured value only outside temperature mode.
            if (!SessionManager.getInstance().isTemperatureMode()) {
                rpmInfo = String.format("  %s:%.2f°", getString(StringResourceIds.phase_angle), channelData.getPhrase());
            }
            String measureText = String.format("%.2f%s %s", channelData.getAmp(), channelData.getUnitName(), AppSettings.getMeasureTypeLabel(channelData.getMeasureType())) + rpmInfo;
            holder.measureValue.setText(measureText);
            holder.measureTitle.setText(getContext().getString(StringResourceIds.measureValue) + ":");
            // A recycled view still holds the previous channel's value rows, so they are removed
            // before this channel's rows are added.
            holder.valueList.removeAllViewsInLayout();
            int lastIndex = rows.size();
            int i = 0;
            // A row view is inflated for each row, and only its first three cells are bound.
            for (String[] row : rows) {
                View rowLayout = LayoutInflater.from(getContext()).inflate(R.layout.list_view_item_value, null);
                TextView column1 = (TextView) rowLayout.findViewById(ViewIds.value_item_name);
                TextView column2 = (TextView) rowLayout.findViewById(ViewIds.value_item_val);
                TextView column3 = (TextView) rowLayout.findViewById(ViewIds.value_item_percent);
                View column4 = rowLayout.findViewById(ViewIds.value_item_line);

                column1.setText(row[0]);
                column2.setText(row[1]);
                column3.setText(row[2]);
                holder.valueList.addView(rowLayout);
                // The divider is made invisible, not gone, on the last row only, so the space it
                // takes up is kept.
                if (i == lastIndex - 1) {
                    column4.setVisibility(View.INVISIBLE);
                } else {
                    column4.setVisibility(View.VISIBLE);
                }
                ++i;
            }
            return convertView;
        }
    }

    /**
     * Order matters: the header views and tempLayout must be bound, and showBaseline set, before
     * buildRows runs, since buildRows writes to those views and buildChannelRows reads the flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bartable, container, false);
        rpmInputLayout = view.findViewById(ViewIds.input_rpm_layout);
        tempText = view.findViewById(ViewIds.temp_text);
        rpmText = (TextView) view.findViewById(ViewIds.rpm_TextView);
        tempValue = (TextView) view.findViewById(ViewIds.temp_value);
        powerValue = (TextView) view.findViewById(ViewIds.power_value);
        powerText = (TextView) view.findViewById(ViewIds.power_text);
        listView = (ListView) view.findViewById(ViewIds.list_view);

        RealTimeActivity realTimeActivity = ((RealTimeActivity) getActivity());
        // The baseline row appears when either zero or full calibration is active in the activity.
        showBaseline = realTimeActivity.zeroCalibration || realTimeActivity.fullCalibration;
        tempLayout = (LinearLayout) view.findViewById(ViewIds.templayout);
        ArrayList<List<String[]>> rows = buildRows();
        // The list returned by buildRows becomes the adapter's backing list, and onPageStart
        // clears and refills it.
        adapter = new ChannelRowAdapter(getActivity().getApplicationContext(), rows);
        listView.setAdapter(adapter);

        // The flag holds the session's temperature mode. When it is off, the label is switched to
        // the rpm text and the rpm input layout is hidden.
        boolean autoDetectRpm = SessionManager.getInstance().isTemperatureMode();
        if (!autoDetectRpm) {
            tempText.setText(getString(StringResourceIds.rpmAndColon));
            rpmInputLayout.setVisibility(View.GONE);
        }

        return view;
    }
}
