// Stand-in for devlight's ArcProgressStackView (library not served here): only the members this app calls.
package devlight.io.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Concentric arcs, one per model, outermost first. Each arc's track is drawn in the model's
 * background colour and its progress (percent, 0..100) in the model's colour, with the title at
 * the arc's start.
 */
public class ArcProgressStackView extends View {

    public static class Model {

        private final String title;
        private float progress;
        private final int bgColor;
        private final int color;

        public Model(String title, float progress, int bgColor, int color) {
            this.title = title;
            this.progress = progress;
            this.bgColor = bgColor;
            this.color = color;
        }

        public String getTitle() {
            return title;
        }

        public float getProgress() {
            return progress;
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }

        public int getBgColor() {
            return bgColor;
        }

        public int getColor() {
            return color;
        }
    }

    private final List<Model> models = new ArrayList<>();
    /** Width of each arc, in pixels. */
    private float drawWidthDimension = -1;
    private long animationDuration = 350;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ArcProgressStackView(Context context) {
        super(context);
    }

    public ArcProgressStackView(Context context, AttributeSet attrs) {
        // Styled XML attributes are ignored in this stub, unlike the library, which reads the arc
        // colours, sizes and other settings from them.
        super(context, attrs);
    }

    public ArcProgressStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setModels(List<Model> models) {
        this.models.clear();
        this.models.addAll(models);
        invalidate();
    }

    public List<Model> getModels() {
        return models;
    }

    public void setDrawWidthDimension(float drawWidthDimension) {
        this.drawWidthDimension = drawWidthDimension;
        invalidate();
    }

    /**
     * Stored but never read in this stub; the library animates the arcs up to their progress over
     * this duration.
     */
    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    /** The arcs are drawn at their progress at once; this only redraws. */
    public void animateProgress() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (models.isEmpty()) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float fit = size / 2f / models.size();
        float stroke = drawWidthDimension > 0 ? Math.min(drawWidthDimension, fit) : fit / 2f;
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setTextSize(Math.min(stroke * 0.5f, 14 * density));
        for (int i = 0; i < models.size(); i++) {
            Model m = models.get(i);
            float inset = stroke * i + stroke / 2f;
            oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke * 0.9f);
            paint.setColor(m.getBgColor());
            canvas.drawArc(oval, 0, 360, false, paint);
            float progress = Math.max(0f, Math.min(100f, m.getProgress()));
            paint.setColor(m.getColor());
            canvas.drawArc(oval, -90, 360f * progress / 100f, false, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(m.getTitle() + " " + Math.round(progress) + "%",
                    oval.centerX() + stroke * 0.2f, oval.top + paint.getTextSize() / 3f, paint);
        }
    }
}
