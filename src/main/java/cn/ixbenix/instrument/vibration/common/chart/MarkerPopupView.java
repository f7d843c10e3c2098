/*
 * Chart marker that shows one line of text built from the highlighted entry. a formats e.f() with
 * the x formatter and e.c() with the y formatter, each behind its label. It then delegates to the
 * base class. getOffset shifts the view relative to its anchor.
 */
package cn.ixbenix.instrument.vibration.common.chart;

import android.content.Context;
import android.widget.TextView;

import cn.ixbenix.instrument.vibration.common.R;
import cn.ixbenix.instrument.vibration.common.ViewIds;

import g.a.a.a.c.h_2;
import g.a.a.a.d.j;
import g.a.a.a.e.d_2;
import g.a.a.a.f.c;
import g.a.a.a.j.e_2;

public class MarkerPopupView extends h_2 {

	private TextView contentText;
	private d_2 xFormatter;
	private d_2 yFormatter;
	private String xLabel = "x";
	private String yLabel = "y";

	public MarkerPopupView(Context context, d_2 xFormatter, d_2 yFormatter, String xLabel, String yLabel) {
		super(context, R.layout.custom_marker_view);

		this.xFormatter = xFormatter;
		this.yFormatter = yFormatter;
		contentText = (TextView) findViewById(ViewIds.tvContent);
		this.xLabel = xLabel;
		this.yLabel = yLabel;
	}

	@Override
	public void a(j e, c highlight) {

		// Both formatters receive a null axis, so any formatter passed in must not depend on that
		// argument.
		contentText.setText(xLabel + ":" + xFormatter.a(e.f(), null)
				+ ", " + yLabel + ":" + yFormatter.a(e.c(), null));
		super.a(e, highlight);
	}

	@Override
	public e_2 getOffset() {

		// With width 200 and height 80 the offset is (-100, -80): left by half the width and up by
		// the full height.
		return new e_2(-(getWidth() / 2), -getHeight());
	}
}
