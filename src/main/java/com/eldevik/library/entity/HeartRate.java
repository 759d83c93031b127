package com.eldevik.library.entity;

import com.eldevik.library.offlinemap.R;

/**
 * Heart-rate zones by age. The maximum heart rate is 220 - age; each zone is a band of it:
 * <pre>
 *   [0] 热身  below 60 %      (lower limit 0, shown as "&lt;upper")
 *   [1] 燃脂  60 % .. 70 %
 *   [2] 有氧  70 % .. 80 %     (default zone of a heart-rate run, CustomizeActionModel)
 *   [3] 无氧  80 % .. 90 %
 *   [4] 极限  90 % .. 100 %    (its upper limit is the maximum heart rate, BlueToothModel)
 *   [5] 超限  above 100 %     (upper limit Integer.MAX_VALUE, shown with no upper number)
 * </pre>
 * Zones [0]..[4] are the ones a heart-rate run can target (SELECTABLE_ZONE_COUNT); [5] only names
 * a heart rate above the maximum in calculateMode.
 */
public class HeartRate {

    public static final String[] heartRateArray = {"热身", "燃脂", "有氧", "无氧", "极限", "超限"};

    /** Number of leading zones of heartRateArray a heart-rate run may target. */
    public static final int SELECTABLE_ZONE_COUNT = 5;

    /** Zone bounds in percent of the maximum heart rate; -1 = open end. */
    private static final int[] LOWER_PERCENT = {0, 60, 70, 80, 90, 100};
    private static final int[] UPPER_PERCENT = {60, 70, 80, 90, 100, -1};

    private static final int[] RESOURCE_IDS = {
            R.drawable.heartrate_zone_1,
            R.drawable.heartrate_zone_2,
            R.drawable.heartrate_zone_3,
            R.drawable.heartrate_zone_4,
            R.drawable.heartrate_zone_5,
            R.drawable.heartrate_zone_6};

    /** 220 - age. */
    public static int calculateMaxHeartRate(int age) {
        return 220 - age;
    }

    /**
     * Zone index of a mode name, or the default zone [2] for an unknown or null name.
     */
    public static int indexOf(String mode) {
        if (mode != null) {
            for (int i = 0; i < heartRateArray.length; i++) {
                if (heartRateArray[i].equals(mode)) {
                    return i;
                }
            }
        }
        return 2;
    }

    /**
     * @return lower limit in bpm of the zone; 0 for the lowest zone
     */
    public static int calculateHeartRateLowerLimit(int age, String mode) {
        int index = indexOf(mode);
        return calculateMaxHeartRate(age) * LOWER_PERCENT[index] / 100;
    }

    /**
     * @return upper limit in bpm of the zone; the maximum heart rate for [4],
     * Integer.MAX_VALUE for the zone above the maximum
     */
    public static int calculateHeartRateUpperLimit(int age, String mode) {
        int index = indexOf(mode);
        if (UPPER_PERCENT[index] < 0) {
            return Integer.MAX_VALUE;
        }
        return calculateMaxHeartRate(age) * UPPER_PERCENT[index] / 100;
    }

    /**
     * Name of the zone a heart rate lies in. A value on a boundary belongs to the lower zone, so
     * exactly the maximum heart rate is still 极限.
     */
    public static String calculateMode(int age, int heartRate) {
        for (int i = 0; i < heartRateArray.length; i++) {
            if (heartRate <= calculateHeartRateUpperLimit(age, heartRateArray[i])) {
                return heartRateArray[i];
            }
        }
        return heartRateArray[heartRateArray.length - 1];
    }

    /**
     * @return drawable of the zone (a colour per zone), for ImageView.setImageResource
     */
    public static int getResourceId(String mode) {
        return RESOURCE_IDS[indexOf(mode)];
    }
}
