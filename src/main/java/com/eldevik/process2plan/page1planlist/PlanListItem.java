package com.eldevik.process2plan.page1planlist;

/**
 * A row of the plan library: a goal header (planId -2) or a plan.
 */
public class PlanListItem {
    /** Plan id, or -2 (Plan.UNSPECIFIED) for a goal header row. */
    public int planId;
    /** Goal or plan name. */
    public String itemName;
    /** Goal text or plan introduction. */
    public String introduction;
    /** Plan picture (Plan.getImageIdentifier); 0 for a header. */
    public int imageIdentifier;
    /** True for the plan the user follows now. */
    public boolean isCurrentPlan;
}
