// Stand-in for the chart library's axis base: label count, grid, formatter and limit lines of an axis.
package g.a.a.a.c;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import g.a.a.a.e.d_2;

/**
 * Granularity here only rounds each label's text, whereas the library uses it as the least step
 * between labels; forceLabels is stored but never read.
 */
public class a extends b {
    public int gridColor = Color.GRAY;
    public boolean drawAxisLine = true;
    public boolean drawGridLines = true;
    public boolean drawLabels = true;
    public float granularity;
    public boolean granularityEnabled;
    public int labelCount = 6;
    public boolean forceLabels;
    public d_2 formatter;
    public final List<g_2> limitLines = new ArrayList<>();

    public void G(int color) {
        gridColor = color;
    }

    public void H(boolean draw) {
        drawAxisLine = draw;
    }

    public void I(boolean draw) {
        drawGridLines = draw;
    }

    public void J(boolean draw) {
        drawLabels = draw;
    }

    public void K(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void L(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void M(int count) {
        labelCount = count;
    }

    public void N(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void Q(d_2 formatter) {
        this.formatter = formatter;
    }

    public void l(g_2 line) {
        limitLines.add(line);
    }

    public String label(float value) {
        if (granularityEnabled && granularity > 0) {
            value = Math.round(value / granularity) * granularity;
        }
        return formatter != null ? formatter.a(value, this) : String.format("%.3g", value);
    }
}
