// Stand-in for the chart library's LimitLine: a labelled level line drawn across a chart.
package g.a.a.a.c;

import android.graphics.Color;
import android.graphics.DashPathEffect;

/**
 * labelPosition is stored, but the chart always writes the label at the right top.
 */
public class g_2 extends b {
    public enum a { RIGHT_TOP }

    public final float limit;
    public final String label;
    public a labelPosition = a.RIGHT_TOP;
    public int lineColor = Color.RED;
    public float lineWidth = 2f;
    public DashPathEffect dash;

    public g_2(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void l(float lineLength, float spaceLength, float phase) {
        dash = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
    }

    public void t(a position) {
        labelPosition = position;
    }

    public void u(int color) {
        lineColor = color;
    }

    public void v(float width) {
        lineWidth = width;
    }
}
