// Stand-in for the chart library's data set base: a labelled list of entries with its colours.
package g.a.a.a.d;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class f_2<T extends j> {
    public final List<T> entries;
    public final String label;
    public final List<Integer> colors = new ArrayList<>();
    public boolean drawValues = true;
    public boolean drawIcons = true;
    public g.a.a.a.j.e_2 iconsOffset;
    public int valueColor = Color.BLACK;

    public f_2(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(g.a.a.a.j.a.c());
    }

    public void J0(int color) {
        colors.clear();
        colors.add(color);
    }

    public void K0(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public void L0(int[] colors) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    public void M0(boolean draw) {
        drawIcons = draw;
    }

    public void N0(g.a.a.a.j.e_2 offset) {
        iconsOffset = offset;
    }

    public void N(boolean draw) {
        drawValues = draw;
    }

    public void I(int color) {
        valueColor = color;
    }

    // Nothing is cached per set: the chart data works out its bounds in t().
    public void H0() {
    }

    public void O0(T entry) {
        entries.add(entry);
    }

    public void S0() {
        entries.clear();
    }
}
