package com.eldevik.util;

/**
 * Estimates between running time and distance, used where no GPS distance exists (treadmill,
 * plan targets).
 */
public class PaceUtils {
    /**
     * A plain running pace: 7:00 min/km, i.e. 420 seconds per kilometre.
     */
    public static final int DEFAULT_PACE_SECONDS_PER_KM = 420;
    /**
     * Faster than 2:50 min/km (170 s/km) over a run is taken as a typing error.
     */
    public static final int FASTEST_PACE_SECONDS_PER_KM = 170;

    private PaceUtils() {
    }

    /**
     * Metres covered in the given seconds at the plain pace (rounded): 420 s -> 1000 m.
     */
    public static int estimateDistance(int seconds) {
        if (seconds <= 0) {
            return 0;
        }
        return (int) Math.round(seconds * 1000.0 / DEFAULT_PACE_SECONDS_PER_KM);
    }

    /**
     * Seconds needed for the given metres at the plain pace (rounded): 5000 m -> 2100 s.
     */
    public static int estimateRunningTime(int meters) {
        if (meters <= 0) {
            return 0;
        }
        return (int) Math.round(meters * DEFAULT_PACE_SECONDS_PER_KM / 1000.0);
    }

    /**
     * True when covering the metres in the seconds would be faster than 2:50 min/km.
     */
    public static boolean isInputTooFast(double meters, int seconds) {
        if (meters <= 0) {
            return false;
        }
        if (seconds <= 0) {
            return true;
        }
        double secondsPerKm = seconds * 1000.0 / meters;
        return secondsPerKm < FASTEST_PACE_SECONDS_PER_KM;
    }
}
