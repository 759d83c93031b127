/*
 * Loads one plan, its packages and its cursor, and turns them into week rows of day entries. Each
 * day is marked finished or not by comparing its package order with the cursor's finished count.
 * The same count drives abandoning: abandonCurrentPlan resets it in memory and rebuilds the rows,
 * then updateCursor writes it to the stored cursor. Other queries compare this plan with the
 * current sport id kept in PreferencesManager.
 */
package com.eldevik.process2plan.page2plandetail;

import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.Cursor;
import com.eldevik.library.sdk.data.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class PlanDetailModel {

    /**
     * Stays null when the model is built with Plan.UNSPECIFIED. The methods that call
     * plan.getPlanId() need a real plan.
     */
    private Plan plan;
    private List<PlanDetailWeekData> planDetailList = new ArrayList<>();
    /**
     * Packages whose order is below this count show as finished. The constructor never leaves it
     * negative.
     */
    private int finishedPlanPackageCount;

    public PlanDetailModel(int planId) {

        // For Plan.UNSPECIFIED nothing is loaded: the plan is null, the list is empty and the
        // count is 0.
        if(planId != Plan.UNSPECIFIED){
            setPlan(Plan.selectByPlanId(planId));
            List<PlanPackage> planPackageList = PlanPackage.selectByShipPlan(planId);
            Cursor cursor = Cursor.selectByPlanId(planId);
            if(cursor == null){
                finishedPlanPackageCount = 0;
            } else{
                finishedPlanPackageCount = cursor.getCursorPlanpackageFinishedCount();
            }
            // Clamped so that a negative stored count acts as no progress.
            if(finishedPlanPackageCount < 0){
                finishedPlanPackageCount = 0;
            }
            planDetailList = convertToPlanDetailList(planPackageList);
            // The packages are not needed after conversion, since each day entry copies the text
            // and flag it uses.
            planPackageList.clear();
        }
    }

    /**
     * Groups consecutive packages by week order, so the input must arrive sorted by week. Orders
     * 1,1,2 give two weeks with two days and one day, but 1,2,1 gives three weeks.
     */
    private List<PlanDetailWeekData> convertToPlanDetailList(List<PlanPackage> planPackageList) {
        int currentWeekOrder = -1;
        PlanDetailWeekData currentWeekItem = null;
        List<PlanDetailWeekData> result = new ArrayList<>();
        for(PlanPackage planPackage : planPackageList){
            // 如果该PlanPackage不属于currentWeek，则新加一周
            if(planPackage.getPlanPackageWeekorder() != currentWeekOrder){
                if(currentWeekItem != null){
                    result.add(currentWeekItem);
                }
                currentWeekOrder = planPackage.getPlanPackageWeekorder();
                currentWeekItem = new PlanDetailWeekData();
                // For example, week order 3 gives the title "第3周".
                currentWeekItem.weekTitle = String.format("第%d周", currentWeekOrder);
                currentWeekItem.dayList = new ArrayList<>();
            }
            PlanDetailDayData dayData = new PlanDetailDayData();
            // Full-width commas become two spaces here, unlike the single added space in the plan
            // summary.
            dayData.dayTrainingContent = planPackage.getPlanPackageText().replace("，","  ");
            // With a cursor count of 3, packages whose getPlanPackageOrder is 0, 1 or 2
            // show as finished.
            dayData.hasFinished = planPackage.getPlanPackageOrder() < finishedPlanPackageCount;
            if(currentWeekItem != null){
                currentWeekItem.dayList.add(dayData);
            }
        }
        if(currentWeekItem != null){
            result.add(currentWeekItem);
        }
        return result;
    }

    /**
     * 判断当前运动的计划和传入的计划是否相同：
     * 用户还没有计划时也返回true
     */
    public boolean isCurrentPlan(){
        int currentSportId = PreferencesManager.getCurrentSportId();
        // True when no plan is current, or when the current sport id equals this plan's id.
        return !Plan.isPlan(currentSportId) || plan.getPlanId() == currentSportId;
    }

    /**
     * 获取当前运动的计划的名字
     */
    public String getCurrentPlanName(){
        int currentPlanId = PreferencesManager.getCurrentSportId();
        Plan currentPlan = Plan.selectByPlanId(currentPlanId);
        // Returns an empty string when this model has no plan or the current sport id has no
        // stored plan; otherwise returns the current plan's name.
        return plan == null ? "" : currentPlan != null ? currentPlan.getPlanName() : "";
    }

    /**
     * 获取当前的计划是否已经开始
     */
    public boolean isPlanStarted(){
        Cursor cursor = Cursor.selectByPlanId(plan.getPlanId());
        // A plan with no cursor, or whose cursor start flag is 0, counts as not started.
        return cursor != null && cursor.getCursorIsstart() != 0;
    }

    public void abandonCurrentPlan(){
        // Only memory changes here, with every day rebuilt as unfinished. updateCursor must follow
        // to store the reset.
        finishedPlanPackageCount = 0;
        List<PlanPackage> planPackageList = PlanPackage.selectByShipPlan(plan.getPlanId());
        planDetailList = convertToPlanDetailList(planPackageList);
        planPackageList.clear();
    }

    public void updateCursor(){
        Cursor cursor = Cursor.selectByPlanId(plan.getPlanId());
        // With no stored cursor this method does nothing.
        if(cursor != null){
            // Writes the model's count, which is 0 after abandonCurrentPlan, and also clears the
            // current-package, upload and start flags and the update time.
            cursor.setCursorPlanpackageFinishedCount(finishedPlanPackageCount);
            cursor.setCursorHascurrentplanpackagefinished(0);
            cursor.setCursorIsupload(0);
            cursor.setCursorIsstart(0);
            cursor.setCursorUpdatetime(0);
            cursor.update();
        }
    }

    public List<PlanDetailWeekData> getPlanDetailList() {
        return planDetailList;
    }

    public Plan getPlan() {
        return plan;
    }

    private void setPlan(Plan plan) {
        this.plan = plan;
    }

    public int getFinishedPlanPackageCount() {
        return finishedPlanPackageCount;
    }
}
