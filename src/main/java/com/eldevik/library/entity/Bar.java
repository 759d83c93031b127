package com.eldevik.library.entity;

import java.util.Date;

/**
 * One bar of the history bar chart (BarChartView): the runs of one day, week or month summed up.
 * The figures are doubles so that the averages taken in BarChartView (heart rate per second,
 * seconds per kilometre) never divide integers by zero.
 */
public class Bar {
    /** Bar height in pixels once scaled; before scaling it holds the summed distance in metres. */
    public int height;
    /** Summed distance in metres. */
    public double distance;
    /** Summed duration in seconds. */
    public double duration;
    /** Summed calories in cal (shown divided by 1000 as kcal). */
    public double heat;
    /** Heart rate times duration while summing, then the duration-weighted average in bpm. */
    public double heartRate;
    /** Seconds per kilometre. */
    public double pace;
    /** Label under the bar, e.g. "6.12". */
    public String dateText;
    /** Start of the period the bar stands for. */
    public Date date;
}
