package com.eldevik.process1start.page1start.fragment.model;

import com.eldevik.library.util.HeatUtils;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.util.PaceUtils;

/**
 * Target of a distance run (CustomizedDistanceFragment): the distance, in steps of 500 m from
 * 0.5 km to 100 km, with the estimated time and calories.
 */
public class CustomizedDistanceModel extends DistanceTargetModel {


    /**
     * Reads the saved distance; does not call back the fragment (its views do not exist yet).
     */
    public CustomizedDistanceModel(TargetAdjustor.TargetAdjustmentInterface target) {
        super(target, new CustomizeActionModel().getDistanceRunDistance());
    }

    /** Makes the next customised run a distance run with this distance. */
    public void savePreferences() {
        // Loaded afresh, so values the other pages saved meanwhile are kept.
        CustomizeActionModel preferences = new CustomizeActionModel();
        preferences.setTrainingMode(CustomizeActionModel.DISTANCE_RUN);
        preferences.setDistanceRunDistance(distance);
        preferences.save();
    }

    /** Seconds the distance takes at the usual pace. */
    public int getEstimatedTime() {
        return PaceUtils.estimateRunningTime(distance);
    }

    /** cal (shown divided by 1000 as kcal). */
    public int getEstimatedHeat() {
        return HeatUtils.calculateCalorie(distance);
    }
}
