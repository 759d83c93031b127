package com.eldevik.library.event;

import java.util.Date;

/**
 * Posted by BarChartView and BarChartHorizontalScrollView when another bar becomes the selected
 * one; carries that bar's figures (same types and units as com.eldevik.library.entity.Bar).
 */
public class RefreshBarChartEvent {
    /** BarChartView.DAY, WEEK or MONTH (1, 2, 3). */
    public int interval;
    public Date date;
    public double heat;
    public double distance;
    public double duration;
    public double heartRate;
    public double pace;
}
