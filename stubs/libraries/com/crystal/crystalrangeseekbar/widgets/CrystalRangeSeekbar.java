// Stand-in for Crystal Range Seekbar's CrystalRangeSeekbar (library not served here): only the members this app calls.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * A bar over [min, max] with two thumbs. The set start values take effect on apply(); with a fixed
 * gap the right thumb stays that far from the left one and both move together. The listener hears
 * the thumb values, as whole numbers, when it is set, on apply() and while a thumb is dragged.
 */
public class CrystalRangeSeekbar extends View {

    private float minValue = 0f;
    private float maxValue = 100f;
    private float minStartValue = 0f;
    private float maxStartValue = 100f;
    private float fixGap = -1f;
    private float selectedMin = 0f;
    private float selectedMax = 100f;
    private OnRangeSeekbarChangeListener changeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 0 none, 1 left thumb, 2 right thumb is being dragged. */
    private int dragging;

    public CrystalRangeSeekbar(Context context) {
        super(context);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        // This stub passes the attribute set only to View and reads none of the seekbar's own XML
        // attributes, so the range, start values and colours must be set in code, while the
        // library reads values such as the minimum, maximum and bar colour from the layout.
        super(context, attrs);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CrystalRangeSeekbar setMinValue(float value) {
        minValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float value) {
        maxValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setFixGap(float gap) {
        fixGap = gap;
        return this;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        notifyListener();
    }

    public Number getSelectedMinValue() {
        return Math.round(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return Math.round(selectedMax);
    }

    /** Moves the thumbs to the start values (kept inside the range and the gap) and reports them. */
    public void apply() {
        setThumbs(minStartValue, maxStartValue);
        invalidate();
        notifyListener();
    }

    private void setThumbs(float left, float right) {
        float lo = Math.min(minValue, maxValue);
        float hi = Math.max(minValue, maxValue);
        if (fixGap >= 0) {
            float gap = Math.min(fixGap, hi - lo);
            selectedMin = Math.max(lo, Math.min(left, hi - gap));
            selectedMax = selectedMin + gap;
        } else {
            selectedMin = Math.max(lo, Math.min(left, hi));
            selectedMax = Math.max(selectedMin, Math.max(lo, Math.min(right, hi)));
        }
    }

    private void notifyListener() {
        if (changeListener != null) {
            changeListener.valueChanged(Math.round(selectedMin), Math.round(selectedMax));
        }
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float thumbRadius() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    private float toPixel(float value) {
        if (maxValue == minValue) {
            return barLeft();
        }
        return barLeft() + (value - minValue) / (maxValue - minValue) * (barRight() - barLeft());
    }

    private float toValue(float pixel) {
        float width = barRight() - barLeft();
        if (width <= 0) {
            return minValue;
        }
        return Math.round(minValue + (pixel - barLeft()) / width * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (thumbRadius() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(barLeft(), cy, barRight(), cy, paint);
        float left = toPixel(selectedMin);
        float right = toPixel(selectedMax);
        // The colours are fixed here, unlike the library, where the bar and thumb colours can be
        // set from XML attributes.
        paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        canvas.drawLine(left, cy, right, cy, paint);
        canvas.drawCircle(left, cy, thumbRadius(), paint);
        canvas.drawCircle(right, cy, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(event.getX() - toPixel(selectedMin))
                        <= Math.abs(event.getX() - toPixel(selectedMax)) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragging == 1) {
                    setThumbs(value, Math.max(value, selectedMax));
                } else if (dragging == 2) {
                    if (fixGap >= 0) {
                        setThumbs(value - fixGap, value);
                    } else {
                        setThumbs(Math.min(selectedMin, value), value);
                    }
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragging = 0;
                    performClick();
                }
                invalidate();
                notifyListener();
                return true;
            default:
                dragging = 0;
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
