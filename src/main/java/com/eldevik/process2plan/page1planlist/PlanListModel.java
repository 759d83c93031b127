/*
 * Builds the plan library rows once, in the constructor, from the plan summaries and plans. Goals
 * are sorted by index, and each goal with at least one plan becomes a header row followed by its
 * plans in plan-id order. For example, goals 2 and 1, with goal 1 holding plans 5 and 3, give:
 * header 1, plan 3, plan 5, then goal 2's rows.
 */
package com.eldevik.process2plan.page1planlist;

import com.eldevik.library.runData.Plan;
import com.eldevik.library.runData.PlanSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of the plan library: each goal (SummaryPlan, by its index) as a header row (planId -2),
 * followed by its plans (Plan.planIndex = the goal's index, by plan id).
 */
public class PlanListModel {

    /**
     * getPlanList returns this same list object, not a copy.
     */
    private final List<PlanListItem> planList = new ArrayList<>();

    /**
     * @param currentPlanId the plan the user follows now (marked isCurrentPlan)
     */
    public PlanListModel(int currentPlanId) {
        // Sorted on a copy, so the list selectAllPlanSummaries returns is not reordered.
        List<PlanSummary> summaries = new ArrayList<>(PlanSummary.selectAllPlanSummaries());
        Collections.sort(summaries, new Comparator<PlanSummary>() {
            @Override
            public int compare(PlanSummary a, PlanSummary b) {
                return Integer.compare(a.getPlanIndex(), b.getPlanIndex());
            }
        });

        for (PlanSummary summary : summaries) {
            List<Plan> plans = new ArrayList<>(Plan.selectByPlanIndex(summary.getPlanIndex()));
            // A goal with no plans gets no header row either.
            if (plans.isEmpty()) {
                continue;
            }
            Collections.sort(plans, new Comparator<Plan>() {
                @Override
                public int compare(Plan a, Plan b) {
                    return Integer.compare(a.getPlanId(), b.getPlanId());
                }
            });

            PlanListItem goal = new PlanListItem();
            // Headers keep imageIdentifier 0 and isCurrentPlan false from the field defaults.
            goal.planId = Plan.UNSPECIFIED;
            goal.itemName = summary.getPlanName();
            goal.introduction = summary.getPlanText();
            planList.add(goal);

            for (Plan plan : plans) {
                PlanListItem item = new PlanListItem();
                item.planId = plan.getPlanId();
                item.itemName = plan.getPlanName();
                item.introduction = plan.getPlanIntroduction();
                item.imageIdentifier = Plan.getImageIdentifier(plan.getPlanId());
                // Marks each row whose id equals currentPlanId.
                item.isCurrentPlan = plan.getPlanId() == currentPlanId;
                planList.add(item);
            }
        }
    }

    public List<PlanListItem> getPlanList() {
        return planList;
    }
}
