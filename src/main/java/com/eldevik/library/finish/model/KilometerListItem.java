package com.eldevik.library.finish.model;

/**
 * One finished kilometre of a run (LocationModel fills it, the finish screen lists it).
 */
public class KilometerListItem {
    /** 1-based number of the kilometre. */
    public int index;
    /** Seconds the kilometre took. */
    public int duration;
    /** The value LocationModel stores: 1000 / (60 * duration); not finite when duration is 0. */
    public double averagePace;
    /** Average heart rate in bpm over the kilometre. */
    public int averageHeartRate;
}
