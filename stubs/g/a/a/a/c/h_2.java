// Stand-in for the chart library's MarkerView: a layout shown at a picked entry of a chart.
package g.a.a.a.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import g.a.a.a.d.j;
import g.a.a.a.f.c;
import g.a.a.a.j.e_2;

/**
 * getOffset always gives zero here, while the library's marker offset can be set.
 */
public class h_2 extends RelativeLayout {
    public View chartView;

    public h_2(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(View chart) {
        chartView = chart;
    }

    public void a(j entry, c highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public e_2 getOffset() {
        return new e_2(0f, 0f);
    }
}
