// Stand-in for the chart library's LineChart: keeps its data and draws each data set as a polyline.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import g.a.a.a.c.h_2;
import g.a.a.a.d.f_2;
import g.a.a.a.d.j;
import g.a.a.a.d.k;
import g.a.a.a.d.l;
import g.a.a.a.j.e_2;

/**
 * Joins each set's entries with straight segments in the set's first color and draws its circles
 * in that same color, where the library colors circles apart from the line; touches never drag or
 * zoom as they do in the library's line chart.
 */
public class LineChart extends ChartView {
    private h_2 marker;
    private j picked;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setData(g.a.a.a.d.h_2<?> data) {
        picked = null;
        super.setData(data);
    }

    public k getLineData() {
        return (k) data;
    }

    public void setMarker(h_2 marker) {
        this.marker = marker;
    }

    public float getXChartMin() {
        return data == null ? 0f : data.xMin;
    }

    public void f(int durationMillis) {
        invalidate();
    }

    public void j() {
        data = null;
        picked = null;
        invalidate();
    }

    public void x() {
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (Object o : data.h()) {
            l set = (l) o;
            Path path = new Path();
            for (int i = 0; i < set.entries.size(); i++) {
                j e = set.entries.get(i);
                if (i == 0) {
                    path.moveTo(px(e.f()), py(e.c()));
                } else {
                    path.lineTo(px(e.f()), py(e.c()));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.colors.get(0));
            paint.setStrokeWidth(set.lineWidth * dp);
            canvas.drawPath(path, paint);
            if (set.drawCircles) {
                paint.setStyle(Paint.Style.FILL);
                for (j e : set.entries) {
                    canvas.drawCircle(px(e.f()), py(e.c()), 2 * dp, paint);
                }
            }
        }
        if (marker != null && picked != null) {
            marker.a(picked, new g.a.a.a.f.c());
            e_2 offset = marker.getOffset();
            canvas.save();
            canvas.translate(px(picked.f()) + offset.x, py(picked.c()) + offset.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    // A touch picks the entry nearest in x for the marker.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (marker == null || data == null || right <= left) {
            return super.onTouchEvent(event);
        }
        picked = null;
        for (Object o : data.h()) {
            for (j e : ((f_2<?>) o).entries) {
                if (picked == null || Math.abs(px(e.f()) - event.getX()) < Math.abs(px(picked.f()) - event.getX())) {
                    picked = e;
                }
            }
        }
        invalidate();
        return true;
    }
}
