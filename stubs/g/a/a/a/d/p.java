// Stand-in for the chart library's PieDataSet: slices with their colours and spacing.
package g.a.a.a.d;

import java.util.List;

public class p extends f_2<q> implements g.a.a.a.g.b.h_2 {
    public float selectionShift;
    public float sliceSpace;

    public p(List<q> entries, String label) {
        super(entries, label);
    }

    public void X0(float shift) {
        selectionShift = shift;
    }

    public void Y0(float space) {
        sliceSpace = space;
    }
}
