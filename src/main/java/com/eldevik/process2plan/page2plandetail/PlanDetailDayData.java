package com.eldevik.process2plan.page2plandetail;

/**
 * One training day of a plan in the plan detail list.
 */
public class PlanDetailDayData {
    public String dayTrainingContent;
    public boolean hasFinished;
}
