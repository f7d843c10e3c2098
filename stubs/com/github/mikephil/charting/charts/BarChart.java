// Stand-in for the chart library's BarChart: keeps its data and draws each entry as a bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import g.a.a.a.d.a;
import g.a.a.a.d.f_2;
import g.a.a.a.d.j;

/**
 * Draws each entry as a filled bar reaching from zero to its value and does not handle touches, so
 * a tapped bar is never highlighted as it is by default in the library's bar chart.
 */
public class BarChart extends ChartView {
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitBars(boolean fit) {
        fitBars = fit;
        invalidate();
    }

    public void g(int durationMillis) {
        invalidate();
    }

    private float barWidth() {
        return data instanceof a ? ((a) data).barWidth : 0.85f;
    }

    // Bars stand on zero, and with fitBars the outer bars are shown whole.
    @Override
    protected void range() {
        super.range();
        yMin = Math.min(yMin, 0f);
        yMax = Math.max(yMax, 0f);
        if (fitBars) {
            xMin -= barWidth() / 2;
            xMax += barWidth() / 2;
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = barWidth() / 2;
        for (Object o : data.h()) {
            f_2<?> set = (f_2<?>) o;
            for (int i = 0; i < set.entries.size(); i++) {
                j e = set.entries.get(i);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.colors.get(i % set.colors.size()));
                canvas.drawRect(px(e.f() - half), Math.min(py(e.c()), py(0f)), px(e.f() + half),
                        Math.max(py(e.c()), py(0f)), paint);
                if (set.drawValues) {
                    paint.setColor(set.valueColor);
                    paint.setTextSize(data.valueTextSize * dp);
                    paint.setTypeface(data.valueTypeface);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(String.format("%.2f", e.c()), px(e.f()), py(e.c()) - 2 * dp, paint);
                }
            }
        }
    }
}
