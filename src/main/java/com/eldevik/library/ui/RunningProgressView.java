/*
 * Draws a 14-pixel-tall horizontal bar: the left part, progressLength pixels long, is filled with
 * an orange-to-deeper-orange linear gradient, and the rest is a translucent teal track.
 * setProgress clamps a fraction to 0..1, scales it by the default display width and invalidates
 * the view so onDraw repaints. The paint and path are created once in init and reused on every
 * draw.
 */
package com.eldevik.library.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.utils.ScreenUtils;

/**
 * 带渐变色的横向进度条
 *
 */

public class RunningProgressView extends View {
    /**
     * Pixel length of the gradient part, set only by setProgress; it is 0 until then, so the first
     * draw shows only the track.
     */
    private int progressLength;
    private Paint paint;
    private Path path;

    public RunningProgressView(Context context) {
        super(context);
        init();
    }

    public RunningProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public RunningProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so paint and path exist before the first onDraw.
     */
    private void init() {
        paint = new Paint();
        path = new Path();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path is reused, so reset clears the previous frame before the 0..progressLength by
        // 0..14 rectangle is traced.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(0, 14);
        path.lineTo(progressLength, 14);
        path.lineTo(progressLength, 0);
        path.close();

        // The gradient spans exactly the filled length, so the full colour range shows at any
        // progress; its end point changes, hence a new shader each draw.
        Shader mLinearGradient = new LinearGradient(0, 0, progressLength, 0, Color.rgb(255, 190, 45), Color.rgb(255, 120, 45), Shader.TileMode.CLAMP);
        paint.setShader(mLinearGradient);
        canvas.drawPath(path, paint);
        // Clearing the shader lets the following setColor take effect for the track.
        paint.setShader(null);

        paint.setColor(Color.argb(56, 2, 170, 138));
        canvas.drawRect(progressLength, 0, ScreenUtils.getScreenWidth(AppHolder.getInstance()), 14, paint);
        paint.setAlpha(255);
    }

    /**
     * 设置进度
     */
    public void setProgress(double proportion) {
        //将进度限制在0到1之间
        if (proportion < 0) {
            proportion = 0;
        }
        if (proportion > 1) {
            proportion = 1;
        }

        WindowManager wm = (WindowManager) AppHolder.getInstance().getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();

        // Example: 0.5 on a 1080-pixel-wide display gives 540; the cast truncates.
        progressLength = (int) (width * proportion);

        invalidate();
    }
}
