package com.eldevik.process2plan.page2plandetail;

import java.util.List;

/**
 * One week of a plan in the plan detail list.
 */
public class PlanDetailWeekData {
    /** e.g. "第1周". */
    public String weekTitle;
    public List<PlanDetailDayData> dayList;
}
