// Stand-in for the chart library's PieData: the one pie data set of a pie chart.
package g.a.a.a.d;

import java.util.Collections;

public class o extends h_2<g.a.a.a.g.b.h_2> {
    public o(p set) {
        super(Collections.singletonList(set));
    }
}
