package com.eldevik.process1start.page1start.fragment.model;

import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.runkansoon.R;
import com.eldevik.util.PaceUtils;

/**
 * Target of a step-frequency run (CustomizedStepFrequencyFragment): the lowest step frequency in
 * steps per minute (1 at a time, 100 .. 220), and a distance in steps of 500 m from 0.5 km to
 * 100 km, with the estimated time.
 */
public class CustomizedStepFrequencyModel extends DistanceTargetModel {
    static final int STEP_FREQUENCY_STEP = 1;
    static final int MIN_STEP_FREQUENCY = 100;
    static final int MAX_STEP_FREQUENCY = 220;

    /** Steps per minute. */
    private int stepFrequency;

    /**
     * Reads the saved step frequency and distance; does not call back the fragment (its views do
     * not exist yet).
     */
    public CustomizedStepFrequencyModel(TargetAdjustor.TargetAdjustmentInterface target) {
        super(target, new CustomizeActionModel().getStepFrequencyRunDistance());
        this.stepFrequency = new CustomizeActionModel().getStepFrequencyRunStepFrequency();
    }

    /**
     * Makes the next customised run a step-frequency run with this step frequency over this
     * distance. The targets are the same for both modes (1 treadmill, 2 outdoor).
     */
    public void savePreferences(int mode) {
        // Loaded afresh, so values the other pages saved meanwhile are kept.
        CustomizeActionModel preferences = new CustomizeActionModel();
        preferences.setTrainingMode(CustomizeActionModel.STEP_FREQUENCY_RUN);
        preferences.setStepFrequencyRunStepFrequency(stepFrequency);
        preferences.setStepFrequencyRunDistance(distance);
        preferences.save();
    }

    public void decreaseStepFrequency() {
        TargetAdjustor.adjust(target, stepFrequencyName(), -STEP_FREQUENCY_STEP, MIN_STEP_FREQUENCY, MAX_STEP_FREQUENCY);
    }

    public void increaseStepFrequency() {
        TargetAdjustor.adjust(target, stepFrequencyName(), STEP_FREQUENCY_STEP, MIN_STEP_FREQUENCY, MAX_STEP_FREQUENCY);
    }

    /** Steps per minute. */
    public void setStepFrequency(int stepFrequency) {
        this.stepFrequency = stepFrequency;
    }

    public int getStepFrequency() {
        return stepFrequency;
    }

    /**
     * Estimated time of the distance in whole MINUTES (the fragment shows this number as it is,
     * where the other pages show minutes too).
     */
    public int getEstimatedDuration() {
        return PaceUtils.estimateRunningTime(distance) / 60;
    }

    private static String stepFrequencyName() {
        return AppHolder.getInstance().getString(R.string.step_frequency);
    }
}
