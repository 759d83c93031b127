/*
 * Plots one series from a LineGraphViewModel as a filled area on a grid of four by four cells,
 * with labels on both axes. setData only builds the model; onDraw reads its y markers, x markers
 * and coordinate list, so setData must run before the first draw. Coordinates are in graph space
 * with y pointing up, and onDraw shifts them right by leftSpaceWidth and flips them against
 * graphHeight. The size fields are static, recomputed in init and shared by every instance.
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
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.eldevik.library.entity.Coordinate;
import com.eldevik.library.finish.model.LineGraphViewModel;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;

import java.util.List;

public class LineGraphView extends View {
    private static int leftSpaceWidth = 80; // 图形左侧预留的纵坐标标注宽度
    private static int topSpaceWidth = 80; // 图形顶部预留宽度
    private static int textSize = 30; // 文本大小
    public static int horizontalLinePixelInterval = 68; // 水平线的之间高度差异
    private static int verticalLinePixelInterval = 180; // 垂直线两两之间的距离
    public static final int HORIZONTAL_LINE_COUNT = 4;
    public static final int VERTICAL_LINE_COUNT = 4;
    /**
     * Recomputed in init once the dp sizes are known; this value uses only the pixel defaults.
     */
    private static int graphHeight = horizontalLinePixelInterval * HORIZONTAL_LINE_COUNT + topSpaceWidth; // 图形的高度
    public static int graphWidth = verticalLinePixelInterval * VERTICAL_LINE_COUNT; // 图形的宽度
    /**
     * Reused on every draw; onDraw sets its colour, text size and shader each time.
     */
    private final Paint paint = new Paint(); // 画笔
    /**
     * Outline of the data, drawn over the filled area.
     */
    private final Paint rimPaint = new Paint();
    /**
     * path is closed down to the x axis and filled; rimPath follows the same points but stays
     * open, tracing the top edge and the drop at the end.
     */
    private final Path path = new Path();
    private final Path rimPath = new Path();

    private LineGraphViewModel lineGraphViewModel;

    @SuppressLint("unused")
    public LineGraphView(Context context) {
        super(context);
        init(context);
    }

    @SuppressLint("unused")
    public LineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    @SuppressLint("unused")
    public LineGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 设置图形大小
     */
    private void init(@NonNull Context context) {
        // With 23dp rows the plot is 4 * 23 = 92dp tall under a 27dp top margin, so graphHeight
        // comes to 119dp in pixels.
        horizontalLinePixelInterval = ScreenUtils.dip2px(context, 23);
        verticalLinePixelInterval = ScreenUtils.dip2px(context, 60);
        leftSpaceWidth = ScreenUtils.dip2px(context, 27);
        topSpaceWidth = ScreenUtils.dip2px(context, 27);
        graphHeight = horizontalLinePixelInterval * HORIZONTAL_LINE_COUNT + topSpaceWidth;
        graphWidth = verticalLinePixelInterval * VERTICAL_LINE_COUNT;
        textSize = ScreenUtils.dip2px(context, 10);
    }

    /**
     * 设置数据源，数据类型Double.
     *
     * @param list          List<Double> 运动数据
     * @param duration      总用时
     * @param sportTypeMode 运动类型
     */
    public void setData(List<Double> list, int duration, int sportTypeMode) {
        // Replaces the model without redrawing; the arguments go to the model unchanged.
        lineGraphViewModel = new LineGraphViewModel(list, duration, sportTypeMode);
    }


    /**
     * Called Only by Android System.
     *
     * @param canvas default
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.parseColor("#C8C8C8"));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        if (FileUtils.getPackageName().contains("run")) {
            rimPaint.setColor(Color.parseColor("#0EAA7A"));
        } else {
            rimPaint.setColor(Color.parseColor("#e5a21c"));
        }
        rimPaint.setStrokeWidth(3);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setAntiAlias(true);

        // draw horizontal lines
        for (int i = 0; i <= HORIZONTAL_LINE_COUNT; ++i) {
            paint.setStrokeWidth(2);
            canvas.drawLine(leftSpaceWidth, graphHeight - horizontalLinePixelInterval * i,
                    graphWidth + leftSpaceWidth, graphHeight - horizontalLinePixelInterval * i, paint);
            // The label colour is switched in for the text and restored for the next grid line.
            paint.setColor(Color.parseColor("#808080"));
            String text = "" + lineGraphViewModel.getYAxisMarkers()[i];
            // Right-aligned 6 px left of the plot and moved down by half the text size to sit
            // level with its line.
            canvas.drawText(text, leftSpaceWidth - paint.measureText(text) - 6,
                    graphHeight + textSize / 2 - horizontalLinePixelInterval * i, paint);
            paint.setColor(Color.parseColor("#C8C8C8"));
        }
        // draw vertical lines
        for (int i = 0; i <= VERTICAL_LINE_COUNT; ++i) {
            paint.setStrokeWidth(2);
            // Dashed verticals of 5 px dashes every 10 px, from the bottom up to topSpaceWidth.
            for (int j = 0; j < graphHeight - topSpaceWidth; j += 10) {
                canvas.drawLine(leftSpaceWidth + verticalLinePixelInterval * i,
                        graphHeight - j, leftSpaceWidth + verticalLinePixelInterval * i, graphHeight - j - 5,
                        paint);
            }
            paint.setColor(Color.parseColor("#808080"));
            String text = lineGraphViewModel.getXAxisMarkers()[i];
            // The marker at i = 0 falls on the y axis and is read but not drawn.
            if (i != 0) {
                canvas.drawText(text, leftSpaceWidth + verticalLinePixelInterval * i - paint.measureText(text) / 2,
                        graphHeight + textSize, paint);
            }
            paint.setColor(Color.parseColor("#C8C8C8"));
        }

        List<Coordinate> coordinateList = lineGraphViewModel.getCoordinateList();
        if (coordinateList.size() > 0) {
            if (FileUtils.getPackageName().contains("run")) {
                paint.setColor(getResources().getColor(R.color.run_main_color));
            } else {
                paint.setColor(getResources().getColor(R.color.bike_main_color));
            }
            paint.setAlpha(120);
            path.reset();
            rimPath.reset();
            // Both paths start at the origin on the x axis, so the area rises from zero to the
            // first point.
            path.moveTo(leftSpaceWidth, graphHeight);
            rimPath.moveTo(leftSpaceWidth, graphHeight);
            for (Coordinate point : coordinateList) {
                path.lineTo(leftSpaceWidth + point.x, graphHeight - point.y);
                rimPath.lineTo(leftSpaceWidth + point.x, graphHeight - point.y);
            }
            // Drops to the axis below the last point, then path returns to the origin so the fill
            // closes.
            path.lineTo(leftSpaceWidth + coordinateList.get(coordinateList.size() - 1).x, graphHeight);
            rimPath.lineTo(leftSpaceWidth + coordinateList.get(coordinateList.size() - 1).x, graphHeight);
            path.lineTo(leftSpaceWidth, graphHeight);
            path.close();

            // Vertical gradient from the x axis up to the top margin, applied to the fill only.
            Shader mLinearGradient = new LinearGradient(leftSpaceWidth, graphHeight,
                    leftSpaceWidth, topSpaceWidth, Color.parseColor("#2806BA98"),
                    Color.parseColor("#A806BA98"), Shader.TileMode.CLAMP);
            paint.setShader(mLinearGradient);
            canvas.drawPath(path, paint);
            canvas.drawPath(rimPath, rimPaint);
            paint.setShader(null);
        }
    }

}
