package com.eldevik.library.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical dashed line through the horizontal centre of the view, from top to bottom
 * (the marker line of a bar in the history bar chart, id dashLine in history_bar_chart_item).
 */
public class VerticalDashLine extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public VerticalDashLine(Context context) {
        this(context, null);
    }

    public VerticalDashLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalDashLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFCCCCCC);
        paint.setStrokeWidth(Math.max(1f, density));
        paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
        // Dash effects on paths are not drawn with hardware acceleration on older Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        path.reset();
        path.moveTo(x, getPaddingTop());
        path.lineTo(x, getHeight() - getPaddingBottom());
        canvas.drawPath(path, paint);
    }
}
