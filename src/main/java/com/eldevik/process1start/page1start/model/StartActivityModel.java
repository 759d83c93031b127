package com.eldevik.process1start.page1start.model;

import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.PreferencesManager;

/**
 * The current plan as the plan page of the start tab shows it: name and "day i/n".
 */
public class StartActivityModel {

    public static boolean hasSelectedPlan() {
        return Plan.isPlan(PreferencesManager.getCurrentSportId());
    }

    public static String getCurrentPlanName() {
        return Plan.getPlanName(PreferencesManager.getCurrentSportId());
    }

    /**
     * 1-based day of the plan the user is on today (the training day PlanFragment shows), at most
     * the day count; n when the plan is finished.
     */
    public static int getCurrentDayIndex() {
        int planId = PreferencesManager.getCurrentSportId();
        int total = getTotalDayCount();
        int index = PlanPackage.getCurrentPlanPackageOrder(planId) + 1;
        return Math.min(index, total);
    }

    /** Number of training days of the current plan. */
    public static int getTotalDayCount() {
        return PlanPackage.selectByShipPlan(PreferencesManager.getCurrentSportId()).size();
    }
}
