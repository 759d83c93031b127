package com.eldevik.process1start.page1start.fragment.model;

import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.runkansoon.R;

/**
 * The distance target that the distance, heart-rate, pace and step-frequency pages share: steps of
 * 500 m from 0.5 km to 100 km, adjusted through the fragment's TargetAdjustmentInterface.
 */
abstract class DistanceTargetModel {
    static final int DISTANCE_STEP = 500;
    static final int MIN_DISTANCE = 500;
    static final int MAX_DISTANCE = 100000;

    final TargetAdjustor.TargetAdjustmentInterface target;
    /** Metres. */
    int distance;

    DistanceTargetModel(TargetAdjustor.TargetAdjustmentInterface target, int distance) {
        this.target = target;
        this.distance = distance;
    }

    public void decreaseDistance() {
        TargetAdjustor.adjust(target, distanceName(), -DISTANCE_STEP, MIN_DISTANCE, MAX_DISTANCE);
    }

    public void increaseDistance() {
        TargetAdjustor.adjust(target, distanceName(), DISTANCE_STEP, MIN_DISTANCE, MAX_DISTANCE);
    }

    /** Metres. */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }

    private static String distanceName() {
        return AppHolder.getInstance().getString(R.string.distance);
    }
}
