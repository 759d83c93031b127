/*
 * Custom view drawing a grey full ring with a coloured arc over it. The arc starts at twelve
 * o'clock and its sweep is the angle last given to setProgress. The constructors only set up the
 * two paints, which share one stroke width. Each onDraw fits the largest circle into the padded
 * area and centres it.
 */
package com.eldevik.library.setting.restingheartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the measurement runs (id circularProgressView in
 * activity_resting_heart_rate). setProgress may be called from any thread; the caller invalidates
 * on the UI thread.
 */
public class CircularProgressView extends View {

    private static final int TRACK_COLOR = 0xFFE6E6E6;
    private static final int PROGRESS_COLOR = 0xFF66BA98;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /** Swept angle in degrees, 0..360. */
    private volatile float progress;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 6dp stroke for both ring and arc, e.g. 18px at density 3.
        float strokeWidth = 6 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(PROGRESS_COLOR);
    }

    /**
     * @param angle swept angle in degrees; clamped to 0..360
     */
    public void setProgress(float angle) {
        // Comparisons with NaN are all false, so NaN needs its own check; otherwise it would pass
        // through unclamped.
        if (Float.isNaN(angle) || angle < 0) {
            angle = 0;
        } else if (angle > 360) {
            angle = 360;
        }
        // The volatile write makes a value set on another thread visible to the next onDraw.
        progress = angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half its width to keep the ring
        // inside the view.
        float half = trackPaint.getStrokeWidth() / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example with no padding, a 200x100 view and an 18px stroke: size 100, left 50+9=59, top
        // 9, and the oval spans 59..141 by 9..91.
        float size = Math.min(width, height);
        float left = getPaddingLeft() + (width - size) / 2 + half;
        float top = getPaddingTop() + (height - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);

        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // The volatile field is read once, so the check and the draw use the same value.
        float sweep = progress;
        if (sweep > 0) {
            // 0° is three o'clock on an Android canvas, so -90 starts the arc at the top and a
            // positive sweep runs clockwise.
            canvas.drawArc(oval, -90, sweep, false, progressPaint);
        }
    }
}
