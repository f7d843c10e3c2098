// Stand-in for the chart library's LineData: the line data sets of a line chart.
package g.a.a.a.d;

import java.util.Arrays;

import g.a.a.a.g.b.e_2;

public class k extends h_2<e_2> {
    public k(e_2... sets) {
        super(Arrays.asList(sets));
    }
}
