// Stand-in for the chart library's ChartData: the data sets of one chart, their bounds and value style.
package g.a.a.a.d;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import g.a.a.a.e.g_2;

public class h_2<T> {
    private final List<T> sets;
    public float xMin;
    public float xMax;
    public float yMin;
    public float yMax;
    public g_2 valueFormatter;
    public float valueTextSize = 9f;
    public Typeface valueTypeface;

    public h_2(List<T> sets) {
        this.sets = new ArrayList<>(sets);
        t();
    }

    @SuppressWarnings("unchecked")
    public void a(f_2<?> set) {
        sets.add((T) set);
        t();
    }

    /**
     * An index out of range throws IndexOutOfBoundsException here, whereas the library's
     * getDataSetByIndex gives null.
     */
    public T f(int index) {
        return sets.get(index);
    }

    public List<T> h() {
        return sets;
    }

    public void t() {
        boolean first = true;
        for (T set : sets) {
            for (j e : ((f_2<?>) set).entries) {
                if (first || e.f() < xMin) xMin = e.f();
                if (first || e.f() > xMax) xMax = e.f();
                if (first || e.c() < yMin) yMin = e.c();
                if (first || e.c() > yMax) yMax = e.c();
                first = false;
            }
        }
        // With no entries all four bounds become zero here; the library leaves them at its
        // Float.MAX_VALUE extremes.
        if (first) {
            xMin = xMax = yMin = yMax = 0f;
        }
    }

    public void u(boolean draw) {
        for (T set : sets) {
            ((f_2<?>) set).N(draw);
        }
    }

    public void v(g_2 formatter) {
        valueFormatter = formatter;
    }

    public void w(int color) {
        for (T set : sets) {
            ((f_2<?>) set).I(color);
        }
    }

    public void x(float size) {
        valueTextSize = size;
    }

    public void y(Typeface typeface) {
        valueTypeface = typeface;
    }
}
