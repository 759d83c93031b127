package com.eldevik.process1start.page1start.fragment.model;

import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.util.HeatUtils;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.runkansoon.R;
import com.eldevik.util.PaceUtils;

/**
 * Target of a duration run (CustomizedDurationFragment): the duration, in steps of one minute from
 * 5 minutes to 5 hours, with the estimated distance and calories.
 */
public class CustomizedDurationModel {
    static final int DURATION_STEP = 60;
    static final int MIN_DURATION = 300;
    static final int MAX_DURATION = 5 * 3600;

    private final TargetAdjustor.TargetAdjustmentInterface target;
    /** Seconds. */
    private int duration;

    /**
     * Reads the saved duration; does not call back the fragment (its views do not exist yet).
     */
    public CustomizedDurationModel(TargetAdjustor.TargetAdjustmentInterface target) {
        this.target = target;
        this.duration = new CustomizeActionModel().getDurationRunDuration();
    }

    /**
     * Makes the next customised run a duration run with this duration (and its estimated
     * distance). The targets are the same for both modes (1 treadmill, 2 outdoor).
     */
    public void savePreferences(int mode) {
        // Loaded afresh, so values the other pages saved meanwhile are kept.
        CustomizeActionModel preferences = new CustomizeActionModel();
        preferences.setTrainingMode(CustomizeActionModel.DURATION_RUN);
        preferences.setDurationRunDuration(duration);
        preferences.setDurationRunDistance(getEstimatedDistance());
        preferences.save();
    }

    public void decreaseDuration() {
        TargetAdjustor.adjust(target, durationName(), -DURATION_STEP, MIN_DURATION, MAX_DURATION);
    }

    public void increaseDuration() {
        TargetAdjustor.adjust(target, durationName(), DURATION_STEP, MIN_DURATION, MAX_DURATION);
    }

    /** Seconds. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    /** Metres covered in the duration at the usual pace. */
    public int getEstimatedDistance() {
        return PaceUtils.estimateDistance(duration);
    }

    /** cal (shown divided by 1000 as kcal). */
    public int getEstimatedHeat() {
        return HeatUtils.calculateCalorie(getEstimatedDistance());
    }

    private static String durationName() {
        return AppHolder.getInstance().getString(R.string.duration);
    }
}
