// Stand-in for the chart library's base chart view: keeps data, axes, legend and description, draws them plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import g.a.a.a.c.b;
import g.a.a.a.c.c;
import g.a.a.a.c.e_2;
import g.a.a.a.c.g_2;
import g.a.a.a.c.i_2;
import g.a.a.a.d.f_2;
import g.a.a.a.d.h_2;

/**
 * Lays out each frame in a fixed order: range() gives the value bounds, the margins are sized from
 * the y label widths, and then the grid, y labels, x axis, drawData, limit lines and legend are
 * drawn. Unlike the library, it draws nothing when no data is set, where the library shows a
 * no-data message. It also turns the grid background on by default and puts y labels at even steps
 * of the range rather than at rounded values. The right axis repeats the left axis's labels
 * instead of taking its own range. Legend placement is ignored, and touches never drag or zoom.
 */
public class ChartView extends View {
    protected h_2<?> data;
    protected c description = new c();
    protected final e_2 legend = new e_2();
    protected final i_2 xAxis = new i_2();
    protected final g.a.a.a.c.j axisLeft = new g.a.a.a.c.j();
    protected final g.a.a.a.c.j axisRight = new g.a.a.a.c.j();
    protected boolean drawGridBackground = true;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float dp;
    protected float left, top, right, bottom, xMin, xMax, yMin, yMax;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    public void setData(h_2<?> data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(c description) {
        this.description = description;
    }

    public c getDescription() {
        return description;
    }

    public e_2 getLegend() {
        return legend;
    }

    public i_2 getXAxis() {
        return xAxis;
    }

    public g.a.a.a.c.j getAxisLeft() {
        return axisLeft;
    }

    public g.a.a.a.c.j getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    protected float px(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    protected float py(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    protected void text(b style, float size) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.textColor);
        paint.setTextSize(size * dp);
        paint.setTypeface(style.typeface);
    }

    // Sets the value range shown: the data bounds, widened by subclasses as they need.
    protected void range() {
        xMin = data.xMin;
        xMax = data.xMax;
        yMin = data.yMin;
        yMax = data.yMax;
    }

    protected void drawData(Canvas canvas) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        range();
        if (xMax <= xMin) {
            xMin -= 1f;
            xMax += 1f;
        }
        if (yMax <= yMin) {
            yMin -= 1f;
            yMax += 1f;
        }
        yMax += (yMax - yMin) * axisLeft.spaceTop / 100f;
        int yCount = Math.max(axisLeft.labelCount, 2);
        List<String> yLabels = new ArrayList<>();
        float labelWidth = 0f;
        text(axisLeft, axisLeft.textSize);
        for (int i = 0; i < yCount; i++) {
            String s = axisLeft.label(yMin + (yMax - yMin) * i / (yCount - 1));
            yLabels.add(s);
            labelWidth = Math.max(labelWidth, paint.measureText(s));
        }
        boolean leftLabels = axisLeft.enabled && axisLeft.drawLabels;
        boolean rightLabels = axisRight.enabled && axisRight.drawLabels;
        left = (leftLabels ? labelWidth + 4 * dp : 0) + 4 * dp;
        right = getWidth() - (rightLabels ? labelWidth + 4 * dp : 0) - 4 * dp;
        top = 6 * dp;
        bottom = getHeight() - 4 * dp - (xAxis.enabled ? (xAxis.textSize + 4) * dp : 0)
                - (legend.enabled ? (legend.textSize + 6) * dp : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        for (int i = 0; i < yCount; i++) {
            float y = bottom - (bottom - top) * i / (yCount - 1);
            if (axisLeft.enabled && axisLeft.drawGridLines) {
                paint.setColor(axisLeft.gridColor);
                paint.setStrokeWidth(1f);
                canvas.drawLine(left, y, right, y, paint);
            }
            text(axisLeft, axisLeft.textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            if (leftLabels) {
                canvas.drawText(yLabels.get(i), left - 4 * dp, y + paint.getTextSize() / 3, paint);
            }
            text(axisRight, axisRight.textSize);
            paint.setTextAlign(Paint.Align.LEFT);
            if (rightLabels) {
                canvas.drawText(yLabels.get(i), right + 4 * dp, y + paint.getTextSize() / 3, paint);
            }
        }
        drawXAxis(canvas);
        drawData(canvas);
        List<g_2> lines = new ArrayList<>(axisLeft.limitLines);
        lines.addAll(axisRight.limitLines);
        for (g_2 line : lines) {
            if (line.limit < yMin || line.limit > yMax) {
                continue;
            }
            float y = py(line.limit);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.lineColor);
            paint.setStrokeWidth(line.lineWidth * dp);
            paint.setPathEffect(line.dash);
            canvas.drawLine(left, y, right, y, paint);
            paint.setPathEffect(null);
            text(line, line.textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(line.label, right - 4 * dp, y - 4 * dp, paint);
        }
        drawLegend(canvas);
    }

    // X labels sit under the entries of the first set when they are few, otherwise evenly spread.
    private void drawXAxis(Canvas canvas) {
        if (!xAxis.enabled || data.h().isEmpty()) {
            return;
        }
        List<? extends g.a.a.a.d.j> entries = ((f_2<?>) data.f(0)).entries;
        int count = Math.max(xAxis.labelCount, 1);
        List<Float> xs = new ArrayList<>();
        if (!entries.isEmpty() && entries.size() <= count + 1) {
            for (g.a.a.a.d.j e : entries) {
                xs.add(e.f());
            }
        } else if (!entries.isEmpty()) {
            for (int i = 0; i < count; i++) {
                xs.add(count > 1 ? data.xMin + (data.xMax - data.xMin) * i / (count - 1) : data.xMin);
            }
        }
        paint.setStrokeWidth(1f);
        if (xAxis.drawAxisLine) {
            paint.setColor(xAxis.gridColor);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        for (float x : xs) {
            if (xAxis.drawGridLines) {
                paint.setColor(xAxis.gridColor);
                canvas.drawLine(px(x), top, px(x), bottom, paint);
            }
            text(xAxis, xAxis.textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(xAxis.label(x), px(x), bottom + (xAxis.textSize + 2) * dp, paint);
        }
    }

    protected void drawLegend(Canvas canvas) {
        float x = 4 * dp;
        float y = getHeight() - 4 * dp;
        if (legend.enabled) {
            for (Object o : data.h()) {
                f_2<?> set = (f_2<?>) o;
                if (set.label == null || set.label.isEmpty()) {
                    continue;
                }
                float size = legend.textSize * dp;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.colors.get(0));
                canvas.drawRect(x, y - size, x + size, y, paint);
                text(legend, legend.textSize);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(set.label, x + size + 4 * dp, y, paint);
                x += size + paint.measureText(set.label) + (4 + legend.xEntrySpace) * dp;
            }
        }
        if (description.enabled && description.text != null && !description.text.isEmpty()) {
            text(description, description.textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.text, getWidth() - 4 * dp, y, paint);
        }
    }
}
