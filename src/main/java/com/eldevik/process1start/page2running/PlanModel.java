/*
 * Holds the ordered action targets of the chosen plan, tracks which one is in progress, and builds
 * the spoken opening line. finishCurrentAction only advances the index. getCurrentActionTarget
 * returns null once the index passes the end, and isTrainingFinished also treats a last action
 * with neither a distance nor a duration target as complete. For a stored plan, the opening line
 * names the week and the session within it.
 */
package com.eldevik.process1start.page2running;

import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.Cursor;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;

import java.util.List;
import java.util.Locale;

/**
 * 当前类的职责为提供用户的跑步计划，以及管理用户运动过程中所完成的训练项目的完成过程
 *
 */

class PlanModel {
    //用户的计划ID
    private final int planId;
    //计划中所有的训练项目目标
    private final List<ActionTarget> actionTargetList;
    //当前正在进行的训练项目序号
    private int currentActionOrder;

    /**
     * @param planId 计划ID，0为自由跑，-1为自定义训练
     * @param mode   运动模式
     */
    public PlanModel(int planId, int mode) {
        this.planId = planId;
        actionTargetList = ActionTarget.getActionTargetList(planId, mode);
        currentActionOrder = 0;
    }

    public ActionTarget getCurrentActionTarget() {
        return currentActionOrder < actionTargetList.size() ?
                actionTargetList.get(currentActionOrder) : null;
    }

    public void finishCurrentAction() {
        currentActionOrder++;
    }

    public boolean isTrainingFinished() {
        //最后一个训练项目既没有距离也没有时长目标时，视为训练完成
        if (currentActionOrder == actionTargetList.size() - 1) {
            ActionTarget currentActionTarget = actionTargetList.get(currentActionOrder);
            if (currentActionTarget.getDistance() == ActionTarget.UNDEFINED && currentActionTarget.getDuration() == ActionTarget.UNDEFINED) {
                return true;
            }
        }

        // An empty list returns true here, since index 0 already equals its size.
        return currentActionOrder >= actionTargetList.size();
    }

    public String getStartInstruction() {
        String instruction;
        if (planId == Plan.FREE_TRAINING) {
            instruction = "当前为自由跑，准备，开始！";
        } else if (planId == Plan.CUSTOMIZED_PLAN) {
            CustomizeActionModel actionModel = new CustomizeActionModel();
            String runMode = actionModel.getTrainingMode();
            instruction = String.format("当前为%s，准备，开始！", runMode);
        } else {
            int weekNumber = 0;
            int dayNumber = 0;
            List<PlanPackage> planPackageList = PlanPackage.selectByShipPlan(planId);
            //查找记录，判断用户是第一次进入还是并不是第一次进入
            Cursor cursor = Cursor.selectByPlanId(planId);
            // No stored cursor leaves the count at week 1, session 1.
            if (cursor == null) {
                weekNumber = 1;
                dayNumber = 1;
            } else {
                int currentPlanPackageOrder = PlanPackage.getCurrentPlanPackageOrder(planId);
                // Walks the packages in list order, restarting the session count at each new week
                // and stopping at the current package. Example: weeks 1,1,1,2,2 with the current
                // package fifth give week 2, session 2. If the current package is never found, the
                // last package's values remain.
                for (PlanPackage planPackage : planPackageList) {
                    if (planPackage.getPlanPackageWeekorder() != weekNumber) {
                        weekNumber = planPackage.getPlanPackageWeekorder();
                        dayNumber = 1;
                    } else {
                        dayNumber++;
                    }
                    if (planPackage.getPlanPackageOrder() == currentPlanPackageOrder) {
                        break;
                    }
                }
            }

            Plan plan = Plan.selectByPlanId(planId);
            String planName = "";
            // A missing plan record leaves the name empty.
            if (plan != null) {
                planName = plan.getPlanName();
            }
            instruction = String.format(Locale.CHINA, "当前为%s训练，第%d周，第%d次，准备，开始！", planName, weekNumber, dayNumber);
        }
        return instruction;
    }

    public List<ActionTarget> getActionTargetList() {
        return actionTargetList;
    }

    public int getCurrentActionOrder() {
        return currentActionOrder;
    }
}
