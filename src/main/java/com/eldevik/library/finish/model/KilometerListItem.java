package com.eldevik.library.finish.model;

/**
 * One finished kilometre of a run (LocationModel fills it, the finish screen lists it).
 */
public class KilometerListItem {
    /** 1-based number of the kilometre. */
    public int index;
    /** Seconds the kilometre took. */
    public int duration;
    /** Minutes per kilometre: duration / 60. */
    public double averagePace;
    /** Average heart rate in bpm over the kilometre. */
    public int averageHeartRate;
}
