/*
 * Holds one bar's summed totals, date label and scaled height.
 */
package com.eldevik.library.history;

//数据实体类
public class HistoryStatisticsBar {
    public String dateText;
    public double distance;
    public double pace;
    public double duration;
    public double heat;
    public float height;
}
