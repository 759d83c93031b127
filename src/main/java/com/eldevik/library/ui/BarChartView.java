/*
 * Draws a wide bar chart in which each bar totals the distance of all record packages falling in
 * the same day, week or month. setData loads every stored RecordPackage in ascending order, groups
 * and scales them through convertToBarList, selects the first bar and posts a RefreshBarChartEvent
 * for it. onDraw places bar i at horizontalMargin + i * barInterval, so a scroll offset of n *
 * barInterval brings bar n to half a screen width from the visible left edge; the selected bar
 * gets a highlighted date, a dashed guide line and a marker bitmap at the top. The size fields are
 * static and rewritten by init, so every instance shares the values set by the last view created.
 */
package com.eldevik.library.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.eldevik.library.entity.Bar;
import com.eldevik.library.event.RefreshBarChartEvent;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.RecordPackage;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BarChartView extends View {
    public static final int DAY = 1;
    public static final int WEEK = 2;
    public static final int MONTH = 3;

    public static final int GRAPH_HEIGHT_DP = 233;

    /**
     * Only the newest 120 bars are kept, and onDraw draws no selection at or beyond this index.
     */
    private static final int BAR_COUNT_UPPER_LIMIT = 120;
    /**
     * Pixel band between the bars' base line and the bottom of the graph; date labels are drawn
     * inside it at graphHeight - 49.
     */
    private static final int BAR_BOTTOM_MARGIN = 100;

    /**
     * Pixel distance between bar centres, public because the scroll view divides its offset by it;
     * init replaces this default with 27dp in pixels.
     */
    public static int barInterval = 82;
    private static int strokeWidth = 60;
    private static int selectedTextSize = 30;
    private static int textSize = 20;
    private static int horizontalMargin = 0;

    private static int barMaxHeight = 450;
    private static int graphHeight = 600;// 初始化后为 233dp
    private static int graphWidth = 3240;

    private Paint paint;

    private Bitmap selectedItemBitmap;
    /**
     * -1 means nothing selected; otherwise an index into barList.
     */
    private int selectedPosition = -1;

    /**
     * Null until setData runs; onDraw reads it directly, so setData has to run before the first
     * draw.
     */
    private List<Bar> barList;
    /**
     * DAY, WEEK or MONTH of the current data; 0 before setData.
     */
    private int interval = 0;


    @SuppressLint("unused")
    public BarChartView(Context context) {
        super(context);
        init(context);
    }

    @SuppressLint("unused")
    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    @SuppressLint("unused")
    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(@NonNull Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        // The base line spans this fixed width whatever the bar count; 120 bars at 27dp take
        // 3240dp.
        graphWidth = ScreenUtils.dip2px(context, 3600);
        graphHeight = ScreenUtils.dip2px(context, GRAPH_HEIGHT_DP);
        textSize = ScreenUtils.dip2px(context, 7);
        selectedTextSize = ScreenUtils.dip2px(context, 10);
        barInterval = ScreenUtils.dip2px(context, 27);
        strokeWidth = ScreenUtils.dip2px(context, 20);
        // The tallest bar is 70% of the graph height; convertToBarList scales against this value,
        // so init must run before setData.
        barMaxHeight = (int) (0.7 * graphHeight);
        // Half the screen width of blank space before the first bar.
        horizontalMargin = ScreenUtils.getScreenWidth(context) / 2;
        /* 初始化 选择模块底部的图片 */
        selectedItemBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.barchart_selected_item);
    }

    /**
     * 入口函数
     *
     * @param interval DAY/WEEK/MONTH
     */
    public void setData(int interval) {
        // Oldest first, because convertToBarList groups consecutive packages and depends on time
        // order.
        List<RecordPackage> recordPackageList = RecordPackage
                .selectAllRecordPackages("asc");
        barList = convertToBarList(recordPackageList, interval);
        this.interval = interval;
        recordPackageList.clear();

        // A new data set always starts with bar 0, the oldest kept bar, selected.
        if (barList.size() > 0) {
            selectedPosition = 0;
        } else {
            selectedPosition = -1;
        }
        invalidate();

        // The event for bar 0 matches the initial selection, carrying the same fields the scroll
        // view sends as the offset enters each slot.
        if (barList.size() > 0) {
            RefreshBarChartEvent event = new RefreshBarChartEvent();
            Bar bar = barList.get(0);
            event.interval = interval;
            event.date = bar.date;
            event.heat = bar.heat;
            event.distance = bar.distance;
            event.duration = bar.duration;
            event.heartRate = bar.heartRate;
            event.pace = bar.pace;
            EventBus.getDefault().post(event);
        }


    }

    /**
     * 将数据库中的RecordPackageList分析统计成BarList
     *
     * @param recordPackageList 按时间升序排列的运动记录包，每个包含距离、时间、热量、心率
     * @param interval          DAY/WEEK/MONTH
     * @return List<Bar> 统计信息包括：高度（按最高里程归一化的总里程）、平均心率、配速等
     */
    private List<Bar> convertToBarList(List<RecordPackage> recordPackageList,
                                       int interval) {
        List<Bar> list;
        if (recordPackageList == null || recordPackageList.size() == 0) {
            list = new ArrayList<>();
        } else {
            // Package ids are read as seconds since the epoch and scaled to milliseconds for Date.
            long time = recordPackageList.get(0).getRecordPackageId() * 1000L;
            Date dateToCompare = new Date(time);
            // Accumulates one group; it is closed and replaced each time a package falls outside
            // the current day, week or month.
            Bar bar = new Bar();
            list = new ArrayList<>();
            for (RecordPackage recordPackage : recordPackageList) {
                time = recordPackage.getRecordPackageId() * 1000L;
                Date dateContainingCurrentPackage = new Date(time);
                // Groups are runs of consecutive packages: for DAY, packages at 09:00 and 18:00 on
                // one date share a bar and a package on the next date starts a new one.
                if (!equals(dateToCompare, dateContainingCurrentPackage, interval)) {
                    // A group whose total distance is 0 is dropped.
                    if (bar.height > 0) {
                        bar.dateText = convertToDateText(interval, dateToCompare);
                        bar.date = dateToCompare;
                        // heartRate held a duration-weighted sum, so this gives the average:
                        // durations 30 at 150 and 10 at 130 give (4500 + 1300) / 40 = 145.
                        bar.heartRate = bar.heartRate / bar.duration;
                        // Pace is duration per thousand distance units: duration 1800 over
                        // distance 6000 gives 1800 / 6 = 300.
                        bar.pace = bar.duration / (bar.distance / 1000);
                        list.add(bar);
                    }
                    bar = new Bar();
                    time = recordPackage.getRecordPackageId() * 1000L;
                    // The new group is anchored on the first package outside the old one, and
                    // later packages are compared against it.
                    dateToCompare = new Date(time);
                }
                // height starts as the raw total distance and is rescaled once all groups exist.
                bar.height += recordPackage.getRecordPackageDistance();
                bar.distance += recordPackage.getRecordPackageDistance();
                bar.duration += recordPackage.getRecordPackageDuration();
                bar.heat += recordPackage.getRecordPackageHeat();
                bar.heartRate += recordPackage.getRecordPackageHeart() *
                        recordPackage.getRecordPackageDuration();
            }
            // Closes the last group, which never meets a boundary inside the loop.
            if (bar.height > 0) {
                bar.dateText = convertToDateText(interval, dateToCompare);
                bar.date = dateToCompare;
                bar.heartRate = bar.heartRate / bar.duration;
                bar.pace = bar.duration / (bar.distance / 1000);
                list.add(bar);
            }

            // Scales every bar against the longest: with barMaxHeight 450 and totals 3000 and
            // 6000, heights become 225 and 450.
            if (list.size() > 0) {
                int maxHeight = list.get(0).height;
                for (Bar aList : list) {
                    if (aList.height > maxHeight) {
                        maxHeight = aList.height;
                    }
                }
                for (Bar aList : list) {
                    aList.height = (barMaxHeight * aList.height) / maxHeight;
                }
            }

            // Heights were scaled over all groups, before this trim to the newest 120.
            if (list.size() > BAR_COUNT_UPPER_LIMIT) {
                list = list.subList(list.size() - BAR_COUNT_UPPER_LIMIT,
                        list.size());
            }
        }
        return list;
    }

    @NonNull
    private String convertToDateText(int interval, Date dateToCompare) {
        String dateText;
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateToCompare);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        switch (interval) {
            case DAY:
                dateText = month + "." + date;
                break;
            case WEEK:
                // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so Monday gives 0 and Sunday
                // gives -1, which wraps to 6.
                int daysSinceMonday = day - 2;
                if (daysSinceMonday < 0) {
                    daysSinceMonday += 7;
                }
                // Steps back whole days in milliseconds; for at most 6 days the int product stays
                // at 518,400,000 or below.
                dateToCompare = new Date(dateToCompare.getTime() - 24 * 3600 * 1000 * daysSinceMonday);
                cal.setTime(dateToCompare);
                month = cal.get(Calendar.MONTH) + 1;
                date = cal.get(Calendar.DATE);
                dateText = month + "." + date;
                break;
            case MONTH:
                dateText = month + ".1";
                break;
            default:
                dateText = month + "." + date;
                break;
        }
        return dateText;
    }

    /**
     * 判断两个日期是否是同一天/周/月
     *
     * @param date    RecordPackageId * 1000
     * @param date2   RecordPackageId * 1000
     * @param dateKey DAY | WEEK | MONTH
     * @return 是否相等
     */
    private boolean equals(Date date, Date date2, int dateKey) {
        boolean result = false;

        Calendar calendar = Calendar.getInstance();
        int year, month, dayOfMonth;
        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        int year2, month2, dayOfMonth2;
        calendar.setTime(date2);
        year2 = calendar.get(Calendar.YEAR);
        month2 = calendar.get(Calendar.MONTH);
        dayOfMonth2 = calendar.get(Calendar.DAY_OF_MONTH);

        // DAY and MONTH compare calendar fields; any other key returns false, which puts each
        // package in a group of its own.
        if (dateKey == DAY) {
            result = year == year2 && month == month2 && dayOfMonth == dayOfMonth2;
        } else if (dateKey == WEEK) {
            // A separate Calendar with Monday as first day, so weeks break between Sunday and
            // Monday, matching the Monday labels from convertToDateText.
            Calendar ca = Calendar.getInstance();
            ca.setFirstDayOfWeek(Calendar.MONDAY);
            ca.setTime(date);
            int week = ca.get(Calendar.WEEK_OF_YEAR);
            ca.setTime(date2);
            // The same week number less than seven days apart: the same week of the same year.
            result = ca.get(Calendar.WEEK_OF_YEAR) == week
                    && Math.abs(date.getTime() - date2.getTime()) < 7 * 24 * 3600 * 1000L;
        } else if (dateKey == MONTH) {
            result = year == year2 && month == month2;
        }
        return result;
    }

    /**
     * Called Only By Android System.
     *
     * @param canvas Default
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.parseColor("#748C9E"));
        paint.setStrokeWidth(0);
        // Base line of the bars, BAR_BOTTOM_MARGIN above the bottom of the graph.
        canvas.drawLine(0, graphHeight - BAR_BOTTOM_MARGIN,
                graphWidth, graphHeight - BAR_BOTTOM_MARGIN, paint); // 图形第一条分割线

        // i is the x offset of bar i / barInterval from the margin, stepping one bar spacing at a
        // time.
        for (int i = 0; i < barList.size() * barInterval; i += barInterval) {
            if (FileUtils.getPackageName().contains("run")) {
                paint.setColor(AppHolder.getInstance().getResources().getColor(
                        R.color.run_main_color));
            } else {
                paint.setColor(AppHolder.getInstance().getResources().getColor(
                        R.color.bike_main_color));
            }
            int length = barList.get(i / barInterval).height;
            // The gradient spans only this bar's filled length, so every bar runs through the full
            // colour range whatever its height.
            Shader mLinearGradient = new LinearGradient(horizontalMargin + i, graphHeight - BAR_BOTTOM_MARGIN
                    - length, horizontalMargin + i,
                    graphHeight - BAR_BOTTOM_MARGIN, Color.parseColor("#96F8BF16"),
                    Color.parseColor("#E6FF6E00"), Shader.TileMode.CLAMP);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.rgb(250, 250, 250));
            // Light track from the marker bitmap's height down to the bar's top, filling the space
            // above each bar.
            canvas.drawLine(horizontalMargin + i, selectedItemBitmap.getHeight(), horizontalMargin + i,
                    graphHeight - BAR_BOTTOM_MARGIN - length, paint);
            // The shader takes over from the paint colour for the filled bar and is cleared again
            // before the label.
            paint.setShader(mLinearGradient);
            canvas.drawLine(horizontalMargin + i, graphHeight - BAR_BOTTOM_MARGIN - length, horizontalMargin + i,
                    graphHeight - BAR_BOTTOM_MARGIN, paint);
            String dateText = barList.get(i / barInterval).dateText;
            paint.setColor(Color.parseColor("#999999"));
            paint.setStrokeWidth(2);
            paint.setTextSize(textSize);
            paint.setShader(null);
            /* 在未选中的条形图下方绘制日期，选中的条形图日期另外绘制 */
            if (i / barInterval != selectedPosition) {
                // Labels are centred under their bar by subtracting half the measured text width.
                canvas.drawText(dateText, i - paint.measureText(dateText) / 2 + horizontalMargin,
                        graphHeight - 49, paint);
            }
        }
        // Centres the marker bitmap on the selected bar.
        int bitmapLeftX = selectedPosition * barInterval + horizontalMargin - selectedItemBitmap.getWidth() / 2;
        int lineTopX = selectedPosition * barInterval + horizontalMargin;

        // 绘制选中的条形图日期以及虚线
        if (selectedPosition >= 0 && selectedPosition < BAR_COUNT_UPPER_LIMIT) {
            String dateText = barList.get(selectedPosition).dateText;
            paint.setColor(Color.parseColor("#FCA203"));
            paint.setTextSize(selectedTextSize);
            paint.setFakeBoldText(true);
            canvas.drawText(dateText,
                    selectedPosition * barInterval - paint.measureText(dateText) / 2
                            + horizontalMargin, graphHeight - 49,
                    paint);
            paint.setFakeBoldText(false);

            // Dashed guide of 10 px dashes every 20 px, from the marker bitmap's bottom to 10 px
            // above the selected bar's top.
            for (int y = selectedItemBitmap.getHeight();
                 y < graphHeight - BAR_BOTTOM_MARGIN - barList.get(selectedPosition).height - 10;
                 y += 20) {
                canvas.drawLine(lineTopX, y, lineTopX, y + 10, paint);
            }
            // 绘制选中部分的顶部图片
            canvas.drawBitmap(selectedItemBitmap,
                    bitmapLeftX,
                    0, paint);
        }
    }

    public List<Bar> getBarList() {
        return barList;
    }

    /**
     * 设置选中的条形图
     *
     * @param selectedPosition 选中的条形图位置
     */
    public void setSelectedPosition(int selectedPosition) {
        // Does not redraw; callers invalidate afterwards, as the scroll view does.
        this.selectedPosition = selectedPosition;
    }

    /**
     * @return interval DAY/WEEK/MONTH
     */
    public int getInterval() {
        return interval;
    }

}
