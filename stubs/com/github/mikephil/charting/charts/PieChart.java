// Stand-in for the chart library's PieChart: keeps its data and draws the entries as arcs of a ring.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import g.a.a.a.a.b;
import g.a.a.a.d.f_2;
import g.a.a.a.d.j;

/**
 * Sweeps each entry of the first set over its share of 360 degrees as an arc of a stroked ring,
 * then fills the hole and writes the center text. Percent values, drag friction, transparent
 * circle, rotation and tap settings, and entry label style are only stored and never reach the
 * drawing. No entry labels are drawn, unlike in the library, and the start angle defaults to 0
 * here rather than the library's 270.
 */
public class PieChart extends ChartView {
    private boolean usePercentValues;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float dragDecelerationFrictionCoef;
    private CharSequence centerText = "";
    private int centerTextColor;
    private boolean drawHole = true;
    private int holeColor;
    private int transparentCircleColor;
    private int transparentCircleAlpha;
    private float holeRadius = 50f;
    private float transparentCircleRadius;
    private boolean drawCenterText = true;
    private float rotationAngle;
    private boolean rotationEnabled;
    private boolean highlightPerTap;
    private int entryLabelColor;
    private float entryLabelTextSize = 10f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean use) {
        usePercentValues = use;
    }

    public void y(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setDrawHoleEnabled(boolean draw) {
        drawHole = draw;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean draw) {
        drawCenterText = draw;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void h(int durationMillis, b.c easing) {
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void r(g.a.a.a.f.c[] highlights) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.h().isEmpty()) {
            return;
        }
        float l = offsetLeft * dp, t = offsetTop * dp;
        float w = getWidth() - l - offsetRight * dp, h = getHeight() - t - offsetBottom * dp;
        float radius = Math.min(w, h) / 2;
        float cx = l + w / 2, cy = t + h / 2;
        f_2<?> set = (f_2<?>) data.f(0);
        float total = 0f;
        for (j e : set.entries) {
            total += e.c();
        }
        float ring = drawHole ? radius * (1 - holeRadius / 100f) : radius;
        float r = radius - ring / 2;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        float angle = rotationAngle;
        for (int i = 0; i < set.entries.size() && total > 0; i++) {
            float sweep = set.entries.get(i).c() / total * 360f;
            paint.setColor(set.colors.get(i % set.colors.size()));
            canvas.drawArc(oval, angle, sweep, false, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius - ring, paint);
        }
        if (drawCenterText && centerText != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(centerTextColor);
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText.toString(), cx, cy + paint.getTextSize() / 3, paint);
        }
        drawLegend(canvas);
    }
}
