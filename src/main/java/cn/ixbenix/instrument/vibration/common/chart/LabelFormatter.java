/*
 * Turns a chart axis value into a label by truncating it to an index into nine string resources;
 * any index outside that table gives "N/A".
 */
package cn.ixbenix.instrument.vibration.common.chart;

import android.content.Context;

import cn.ixbenix.instrument.vibration.common.StringResourceIds;

import g.a.a.a.e.d_2;

public class LabelFormatter implements d_2 {
	private Context context;
	protected int[] labelIds = {StringResourceIds.pkpk, StringResourceIds.pk, StringResourceIds.rms, StringResourceIds.margin,
			StringResourceIds.kurtosis, StringResourceIds.x1, StringResourceIds.x2, StringResourceIds.x3, StringResourceIds.g_value };

	public LabelFormatter(Context context) {
		this.context = context;
	}

	@Override
	public String a(float value, g.a.a.a.c.a axis) {
		// The cast truncates toward zero, so 2.9 becomes index 2 and -0.5 becomes 0, which still
		// gets a label.
		int index = (int) value;
		if (index < 0 || index >= labelIds.length) {
			return "N/A";
		} else {
			return context.getString(labelIds[index]);
		}
	}
}
