// Stand-in for MPAndroidChart's BarChart (library not served here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Draws each entry as a bar from zero to its value, centred on its x. */
public class BarChart extends Chart<BarData> {

    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** With shadow, each bar's full height is drawn grey behind it. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    @Override
    protected void adjustRanges() {
        // This stub always widens the x range by half a bar on each side, while the library does
        // this only after setFitBars(true) and by default leaves the outer bars cut in half.
        float half = data.getBarWidth() / 2f;
        xMin -= half;
        xMax += half;
        yMin = Math.min(0f, yMin);
        yMax = Math.max(0f, yMax);
        if (yMin == yMax) {
            yMax = 1f;
        }
        float space = (yMax - yMin) * 0.1f;
        if (yMax > 0) {
            yMax += space;
        }
        if (yMin < 0) {
            yMin -= space;
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = data.getBarWidth() / 2f;
        for (BarDataSet set : data.getDataSets()) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = pixelX(e.getX() - half);
                float right = pixelX(e.getX() + half);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                paint.setColor(set.getColor());
                canvas.drawRect(left, pixelY(Math.max(0f, e.getY())), right, pixelY(Math.min(0f, e.getY())), paint);
            }
            drawValues(canvas, set);
        }
    }
}
