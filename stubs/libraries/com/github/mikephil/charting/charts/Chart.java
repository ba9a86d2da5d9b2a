// Stand-in for MPAndroidChart's Chart/BarLineChartBase (library not served here): a View that keeps its data,
// draws axes, labels, legend and description plainly, and reports the entry nearest a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Locale;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {

    protected T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private Description description = new Description();
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlighted;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;

    /** Visible value ranges, set from the data by notifyDataSetChanged. */
    protected float xMin, xMax, yMin, yMax;
    /** Area the data is drawn in. */
    protected final RectF content = new RectF();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    /** Drops the data; the chart then shows its empty text. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    /** Takes the ranges again from the data (after its entries changed). */
    public void notifyDataSetChanged() {
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        xMin = data.getXMin();
        xMax = data.getXMax();
        yMin = data.getYMin();
        yMax = data.getYMax();
        adjustRanges();
    }

    /** Leaves some room above and below the values. */
    protected void adjustRanges() {
        if (yMin == yMax) {
            yMin -= 1f;
            yMax += 1f;
        }
        float space = (yMax - yMin) * 0.1f;
        yMin -= space;
        yMax += space;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public Highlight getHighlighted() {
        return highlighted;
    }

    /** Zooming is not drawn by this stand-in; the flags are kept only. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    /** The data is drawn at once; this only redraws. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    protected float pixelX(float x) {
        if (xMax == xMin) {
            return content.centerX();
        }
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    protected float pixelY(float y) {
        if (yMax == yMin) {
            return content.centerY();
        }
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    protected static String formatValue(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }

    /** Draws the data sets inside content. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        textPaint.setTextSize(dp(xAxis.getTextSize()));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float[] yLabels = axisLeft.computeLabelValues(yMin, yMax);
        float yLabelWidth = 0;
        for (float v : yLabels) {
            yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(axisLeft.getFormattedLabel(v)));
        }
        XAxis.XAxisPosition position = xAxis.getPosition();
        boolean xTop = xAxis.isEnabled() && (position == XAxis.XAxisPosition.TOP
                || position == XAxis.XAxisPosition.BOTH_SIDED);
        boolean xBottom = xAxis.isEnabled() && (position == XAxis.XAxisPosition.BOTTOM
                || position == XAxis.XAxisPosition.BOTH_SIDED);
        float legendHeight = textHeight + dp(8);

        content.set(
                getPaddingLeft() + dp(6) + (axisLeft.isEnabled() ? yLabelWidth + dp(4) : 0),
                getPaddingTop() + dp(8) + (xTop ? textHeight + dp(4) : 0),
                getWidth() - getPaddingRight() - dp(6) - (axisRight.isEnabled() ? yLabelWidth + dp(4) : 0),
                getHeight() - getPaddingBottom() - legendHeight - (xBottom ? textHeight + dp(4) : 0));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        // grid lines and y labels
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.7f));
        paint.setColor(Color.LTGRAY);
        textPaint.setColor(axisLeft.getTextColor());
        for (float v : yLabels) {
            float py = pixelY(v);
            if (axisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
            String label = axisLeft.getFormattedLabel(v);
            if (axisLeft.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label, content.left - dp(4), py + textHeight / 3, textPaint);
            }
            if (axisRight.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, content.right + dp(4), py + textHeight / 3, textPaint);
            }
        }

        // x labels
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(xAxis.getTextColor());
        for (float v : xAxis.computeLabelValues(xMin, xMax)) {
            float px = pixelX(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
            String label = xAxis.getFormattedLabel(v);
            if (xBottom) {
                canvas.drawText(label, px, content.bottom + dp(4) - fm.ascent, textPaint);
            }
            if (xTop) {
                canvas.drawText(label, px, content.top - dp(4) - fm.descent, textPaint);
            }
        }

        // axis lines
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp(1));
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        if (axisLeft.isEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }

        canvas.save();
        canvas.clipRect(content.left - dp(5), content.top - dp(5), content.right + dp(5), content.bottom + dp(1));
        drawData(canvas);
        // This stub draws crosshair lines through the highlighted point for every chart type,
        // while the library's bar chart instead shades the highlighted bar.
        if (highlighted != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(Color.rgb(255, 187, 115));
            float hx = pixelX(highlighted.getX());
            float hy = pixelY(highlighted.getY());
            canvas.drawLine(hx, content.top, hx, content.bottom, paint);
            canvas.drawLine(content.left, hy, content.right, hy, paint);
        }
        canvas.restore();

        // legend: a colour box and the label of each data set
        float lx = getPaddingLeft() + dp(6);
        float baseline = getHeight() - getPaddingBottom() - dp(4) - fm.descent;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() == null) {
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            float box = dp(8);
            canvas.drawRect(lx, baseline - box, lx + box, baseline, paint);
            lx += box + dp(4);
            canvas.drawText(set.getLabel(), lx, baseline, textPaint);
            lx += textPaint.measureText(set.getLabel()) + dp(10);
        }

        // description
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            textPaint.setTextSize(dp(description.getTextSize()));
            textPaint.setColor(description.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right - dp(4), content.bottom - dp(4), textPaint);
        }
    }

    /** Draws a data set's value texts above its points. */
    protected void drawValues(Canvas canvas, IDataSet<? extends Entry> set) {
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            canvas.drawText(formatValue(e.getY()), pixelX(e.getX()), pixelY(e.getY()) - dp(5), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled here, so dragging, pinch zoom and double-tap zoom do nothing,
        // while the library's chart pans and zooms on these gestures by default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    performClick();
                    selectNearest(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Highlights the entry nearest the tapped x (then y) and tells the listener. */
    private void selectNearest(float touchX, float touchY) {
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        if (data != null) {
            for (int s = 0; s < data.getDataSetCount(); s++) {
                IDataSet<? extends Entry> set = data.getDataSetByIndex(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float dx = Math.abs(pixelX(e.getX()) - touchX);
                    float dy = Math.abs(pixelY(e.getY()) - touchY);
                    if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                        best = e;
                        bestSet = s;
                        bestDx = dx;
                        bestDy = dy;
                    }
                }
            }
        }
        if (best == null) {
            highlighted = null;
            invalidate();
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        // A second tap on the entry that is already highlighted highlights it again in this stub,
        // while the library clears the highlight on such a tap and calls onNothingSelected.
        highlighted = new Highlight(best.getX(), best.getY(), bestSet);
        invalidate();
        if (selectionListener != null) {
            selectionListener.onValueSelected(best, highlighted);
        }
    }
}
