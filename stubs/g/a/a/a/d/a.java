// Stand-in for the chart library's BarData: the bar data sets of a bar chart and their bar width.
package g.a.a.a.d;

import java.util.List;

public class a extends h_2<g.a.a.a.g.b.a> {
    public float barWidth = 0.85f;

    public a(List<g.a.a.a.g.b.a> sets) {
        super(sets);
    }

    public void A(float width) {
        barWidth = width;
    }
}
