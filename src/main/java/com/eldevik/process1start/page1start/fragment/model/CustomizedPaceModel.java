package com.eldevik.process1start.page1start.fragment.model;

import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.runkansoon.R;

/**
 * Target of a pace run (CustomizedPaceFragment): the pace in seconds per kilometre, in steps of
 * 5 s from 3'00'' to 15'00'', and a distance in steps of 500 m from 0.5 km to 100 km, with the
 * duration they give.
 */
public class CustomizedPaceModel extends DistanceTargetModel {
    static final int PACE_STEP = 5;
    static final int MIN_PACE = 180;
    static final int MAX_PACE = 900;

    /** Seconds per kilometre. */
    private int pace;

    /**
     * Reads the saved pace and distance; does not call back the fragment (its views do not exist
     * yet).
     */
    public CustomizedPaceModel(TargetAdjustor.TargetAdjustmentInterface target) {
        super(target, new CustomizeActionModel().getPaceRunDistance());
        this.pace = new CustomizeActionModel().getPaceRunPace();
    }

    /**
     * Makes the next customised run a pace run with this pace over this distance. The targets are
     * the same for both modes (1 treadmill, 2 outdoor).
     */
    public void savePreferences(int mode) {
        // Loaded afresh, so values the other pages saved meanwhile are kept.
        CustomizeActionModel preferences = new CustomizeActionModel();
        preferences.setTrainingMode(CustomizeActionModel.PACE_RUN);
        preferences.setPaceRunPace(pace);
        preferences.setPaceRunDistance(distance);
        preferences.save();
    }

    /** A lower number: faster. */
    public void decreasePace() {
        TargetAdjustor.adjust(target, paceName(), -PACE_STEP, MIN_PACE, MAX_PACE);
    }

    /** A higher number: slower. */
    public void increasePace() {
        TargetAdjustor.adjust(target, paceName(), PACE_STEP, MIN_PACE, MAX_PACE);
    }

    /** Seconds per kilometre. */
    public void setPace(int pace) {
        this.pace = pace;
    }

    public int getPace() {
        return pace;
    }

    /** Seconds the distance takes at this pace. */
    public int getEstimatedDuration() {
        return (int) ((long) pace * distance / 1000);
    }

    private static String paceName() {
        return AppHolder.getInstance().getString(R.string.pace);
    }
}
