package com.eldevik.library.setting.restingheartrate;

/**
 * A row of the resting heart-rate history: a month header (TYPE_HEADER) or one measurement
 * (TYPE_RECORD, the only deletable kind).
 */
public class RestingHeartRateItem {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_RECORD = 2;

    public int type;
    /** Header: the month, e.g. "2024年6月". Record: unused. */
    public String title;
    /** Record: time of the measurement in epoch seconds. */
    public int time;
    /** Record: resting heart rate in bpm. */
    public int heartRate;
}
