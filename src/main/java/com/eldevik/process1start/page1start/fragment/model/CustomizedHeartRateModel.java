package com.eldevik.process1start.page1start.fragment.model;

import com.eldevik.library.entity.HeartRate;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.util.PaceUtils;

/**
 * Target of a heart-rate run (CustomizedHeartRateFragment): a heart-rate zone of
 * HeartRate.heartRateArray (index 0 .. getHeartRateMaxIndex(), limits by the user's age) and a
 * distance in steps of 500 m from 0.5 km to 100 km, with the estimated time.
 */
public class CustomizedHeartRateModel extends DistanceTargetModel {

    private int heartRateIndex;

    /**
     * Reads the saved zone and distance; does not call back the fragment (its views do not exist
     * yet).
     */
    public CustomizedHeartRateModel(TargetAdjustor.TargetAdjustmentInterface target) {
        super(target, new CustomizeActionModel().getHeartRateRunDistance());
        this.heartRateIndex = Math.min(HeartRate.indexOf(new CustomizeActionModel().getHeartRateRunMode()), getHeartRateMaxIndex());
    }

    /**
     * Makes the next customised run a heart-rate run in this zone over this distance. The targets
     * are the same for both modes (1 treadmill, 2 outdoor).
     */
    public void savePreferences(int mode) {
        // Loaded afresh, so values the other pages saved meanwhile are kept.
        CustomizeActionModel preferences = new CustomizeActionModel();
        preferences.setTrainingMode(CustomizeActionModel.HEARTRATE_RUN);
        preferences.setHeartRateRunMode(getHeartRateRunMode());
        preferences.setHeartRateRunDistance(distance);
        preferences.save();
    }

    /**
     * Seconds the distance takes at the usual pace; a double, so the fragment shows the minutes
     * with one decimal both when it first fills and after each change.
     */
    public double getEstimatedTime() {
        return PaceUtils.estimateRunningTime(distance);
    }

    /** Index of the chosen zone in HeartRate.heartRateArray. */
    public int getCurrentHeartRateIndex() {
        return heartRateIndex;
    }

    /** Highest zone index a run can target (the zones above the maximum are not offered). */
    public int getHeartRateMaxIndex() {
        return HeartRate.SELECTABLE_ZONE_COUNT - 1;
    }

    /** One zone lower; the fragment redraws itself. */
    public void decreaseHeartRate() {
        if (heartRateIndex > 0) {
            heartRateIndex--;
        }
    }

    /** One zone higher; the fragment redraws itself. */
    public void increaseHeartRate() {
        if (heartRateIndex < getHeartRateMaxIndex()) {
            heartRateIndex++;
        }
    }

    /** bpm; 0 for the lowest zone. */
    public int getHeartRateLowerLimit() {
        return HeartRate.calculateHeartRateLowerLimit(UserInfo.getUserInfo().getAge(), getHeartRateRunMode());
    }

    /** bpm; Integer.MAX_VALUE when the zone has no upper limit. */
    public int getHeartRateUpperLimit() {
        return HeartRate.calculateHeartRateUpperLimit(UserInfo.getUserInfo().getAge(), getHeartRateRunMode());
    }

    /** Name of the chosen zone, e.g. "有氧". */
    public String getHeartRateRunMode() {
        return HeartRate.heartRateArray[heartRateIndex];
    }
}
