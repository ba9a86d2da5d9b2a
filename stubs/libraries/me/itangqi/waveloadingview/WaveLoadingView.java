// Stand-in for itangqi's WaveLoadingView (library not served here): only the members this app calls.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A circle filled with the wave colour up to the progress level (0..100), with a border and a
 * bottom title. The water surface is drawn as one gentle wave.
 */
public class WaveLoadingView extends View {

    private int progressValue;
    private int waveColor = Color.rgb(0x00, 0x99, 0xcc);
    private int borderColor = Color.rgb(0x00, 0x99, 0xcc);
    private String bottomTitle;
    private int bottomTitleColor = Color.BLACK;
    /** Bottom title size in sp. */
    private float bottomTitleSize = 18f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveLoadingView(Context context) {
        super(context);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        // Wave, border and title attributes set in XML are not read in this stub, unlike the
        // library, which reads them from its styleable attributes.
        super(context, attrs);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgressValue(int progress) {
        progressValue = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBottomTitle(String title) {
        bottomTitle = title;
        invalidate();
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public void setBottomTitleColor(int color) {
        bottomTitleColor = color;
        invalidate();
    }

    public void setBottomTitleSize(float sizeSp) {
        bottomTitleSize = sizeSp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float border = 2 * density;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float r = size / 2f - border;

        // water up to the level, clipped to the circle
        float level = cy + r - 2 * r * progressValue / 100f;
        float amplitude = progressValue == 0 || progressValue == 100 ? 0 : r * 0.05f;
        path.reset();
        path.moveTo(cx - r, level);
        // The surface is drawn as one still curve in this stub, unlike the library, whose wave
        // keeps moving across the water.
        path.quadTo(cx - r / 2f, level - 2 * amplitude, cx, level);
        path.quadTo(cx + r / 2f, level + 2 * amplitude, cx + r, level);
        path.lineTo(cx + r, cy + r);
        path.lineTo(cx - r, cy + r);
        path.close();
        Path circle = new Path();
        circle.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(waveColor);
        canvas.drawPath(path, paint);
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(borderColor);
        canvas.drawCircle(cx, cy, r, paint);

        if (bottomTitle != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(bottomTitleColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, bottomTitleSize,
                    getResources().getDisplayMetrics()));
            canvas.drawText(bottomTitle, cx, cy + r * 0.7f, paint);
        }
    }
}
