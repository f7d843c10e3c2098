// Stand-in for the chart library's BarDataSet: bars with their colours.
package g.a.a.a.d;

import android.graphics.Color;

import java.util.List;

public class b extends f_2<c> implements g.a.a.a.g.b.a {
    public int shadowColor = Color.LTGRAY;

    public b(List<c> entries, String label) {
        super(entries, label);
    }

    public void Z0(int color) {
        shadowColor = color;
    }
}
