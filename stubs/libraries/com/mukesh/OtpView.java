// Stand-in for com.mukesh's OtpView (library not served here): only the members this app calls.
package com.mukesh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text for a six-character code, drawn as one character over one line per slot. When the sixth
 * character is in, the completion listener hears the code.
 */
public class OtpView extends AppCompatEditText {

    /**
     * The slot count is fixed at six in this stub, and XML attributes such as item count or line
     * colour are never read, while the library's OtpView takes both from its styled attributes.
     */
    private static final int ITEM_COUNT = 6;

    private OnOtpCompletionListener completionListener;
    private int lineColor = Color.BLACK;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OtpView(Context context) {
        super(context);
        init();
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(ITEM_COUNT)});
        setBackground(null);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == ITEM_COUNT && completionListener != null) {
                    completionListener.onOtpCompleted(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        completionListener = listener;
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    public int getLineColor() {
        return lineColor;
    }

    /** Draws each character centred over its own line. */
    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + getScrollX();
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) ITEM_COUNT;
        float y = getHeight() - getPaddingBottom() / 2f - density;
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = getScrollY() + getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        CharSequence text = getText();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(2 * density);
        for (int i = 0; i < ITEM_COUNT; i++) {
            if (text != null && i < text.length()) {
                canvas.drawText(text, i, i + 1, left + slot * (i + 0.5f), baseline, textPaint);
            }
            canvas.drawLine(left + slot * i + 4 * density, y, left + slot * (i + 1) - 4 * density, y, linePaint);
        }
    }
}
