/*
 * Draws a 30 px tall progress strip across the screen width, the done part solid and the rest in
 * the same colour at low alpha. progress is a fraction, so 0.25 on a 1080 px screen fills 270 px.
 * setProgress does not redraw, so callers must invalidate. The width is the screen width from
 * ScreenUtils, not the view's own measured width.
 */
package com.eldevik.library.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.utils.ScreenUtils;

public class PlanProgressView extends View {
    private double progress = 0;
    private int screenWidth;
    private Paint mPaint;

    @SuppressLint("unused")
    public PlanProgressView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("unused")
    public PlanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("unused")
    public PlanProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制已完成部分，再以半透明绘制剩余部分
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.rgb(5, 229, 157));
        // Both rectangles share the truncated split point, so they meet without a gap.
        canvas.drawRect(0, 0, (int) (progress * screenWidth), 30, mPaint);
        // Alpha 52 of 255 keeps the colour but lets the background show through the remaining
        // part.
        mPaint.setAlpha(52);
        canvas.drawRect((int) (progress * screenWidth), 0, screenWidth, 30, mPaint);
        mPaint.setAlpha(255);

    }


    public void setProgress(double progress) {
        this.progress = progress;

    }

    private void init() {
        mPaint = new Paint();
        WindowManager wm = (WindowManager) AppHolder.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = ScreenUtils.getScreenWidth(AppHolder.getInstance());
    }

}
