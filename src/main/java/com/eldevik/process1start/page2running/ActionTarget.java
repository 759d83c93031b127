/*
 * Builds the run targets shown during a run: duration, distance, and lower/upper limits for heart
 * rate, pace and step frequency. Any target that is not set stays UNDEFINED (-1). For a plan id,
 * getActionTargetList yields one target per action of the current plan package; otherwise it
 * yields a single target, filled from the saved customized-run settings when the id is
 * Plan.CUSTOMIZED_PLAN. An upper limit of Integer.MAX_VALUE means no ceiling, and calorie is
 * UNDEFINED in every instance.
 */
package com.eldevik.process1start.page2running;

import com.eldevik.library.data.Action;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.data.PlanPackageAction;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.util.PaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取屏幕显示用计划跑预定目标值及锁屏界面的预定目标值的数据取得类
 * 未设置的目标值为-1
 * 动作类型：
 * 其他00000001
 * 慢跑00000002
 * 有氧跑00000003
 * 节奏跑00000004
 * 变速跑00000005
 * 恢复跑00000006
 * 间歇跑00000007
 */

public class ActionTarget {
	
	public static final int UNDEFINED = -1;
	
	private int duration;
	private int distance;
	private final int calorie;
	
	private int actionType;
	
	private int heartRateLowerLimit;
	private int heartRateUpperLimit;
	
	private int paceLowerLimit;
	private int paceUpperLimit;
	
	private int stepFrequencyLowerLimit;
	private int stepFrequencyUpperLimit;
	
	public int getCalorie() {
		return calorie;
	}

	/**
	 * @param planId 计划ID或范例跑的ID
	 * @param mode 运动模式，为1时距离目标换算为预计时长
	 * @return 计划跑时为当前计划包各子动作的目标值，否则只含一个目标值
	 */
	public static List<ActionTarget> getActionTargetList(int planId, int mode){
		List<ActionTarget> actionTargetList = new ArrayList<>();
		
		// The current package is picked by index from the selectByShipPlan list, so
		// getCurrentPlanPackageOrder must return a position inside that list, or get() throws.
		if(Plan.isPlan(planId)){
			int planPackageOrder = PlanPackage.getCurrentPlanPackageOrder(planId);
			List<PlanPackage> planPackageList = PlanPackage.selectByShipPlan(planId);
			PlanPackage currentPlanPackage = planPackageList.get(planPackageOrder);
			List<PlanPackageAction> planPackageActionList = 
					PlanPackageAction.selectByShipPlanPackage(currentPlanPackage.getPlanPackageId());
			
			// Each action is looked up by id and converted with the same mode, keeping the list
			// order from selectByShipPlanPackage.
			for(PlanPackageAction planPackageAction : planPackageActionList){
				Action action = Action.selectByActionId(planPackageAction.getShipAction());
				ActionTarget actionTarget = new ActionTarget(action, mode);
				actionTargetList.add(actionTarget);
			}
            
            planPackageList.clear();
		}else{
			ActionTarget actionTarget = new ActionTarget(planId);
			actionTargetList.add(actionTarget);
		}
		
		return actionTargetList;
	}
	
	public int getDuration() {
		return duration;
	}

	public int getDistance() {
		return distance;
	}

	public int getHeartRateLowerLimit() {
		return heartRateLowerLimit;
	}

	public int getHeartRateUpperLimit() {
		return heartRateUpperLimit;
	}


	public int getPaceLowerLimit() {
		return paceLowerLimit;
	}


	public int getPaceUpperLimit() {
		return paceUpperLimit;
	}


	public int getStepFrequencyLowerLimit() {
		return stepFrequencyLowerLimit;
	}


	public int getStepFrequencyUpperLimit() {
		return stepFrequencyUpperLimit;
	}

	public int getActionType() {

		return actionType;
	}
	/**
	 * actionType is never set here, so it keeps the int default 0. Any id other than
	 * CUSTOMIZED_PLAN leaves every target UNDEFINED.
	 */
	private ActionTarget(int planId){
		this.calorie = UNDEFINED;
		duration = UNDEFINED;
		distance = UNDEFINED;
		heartRateLowerLimit = UNDEFINED;
		heartRateUpperLimit = UNDEFINED;
		paceLowerLimit = UNDEFINED;
		paceUpperLimit = UNDEFINED;
		stepFrequencyLowerLimit = UNDEFINED;
		stepFrequencyUpperLimit = UNDEFINED;

		if(planId == Plan.CUSTOMIZED_PLAN){
			
			CustomizeActionModel customizeActionModel = new CustomizeActionModel();
			
			//自定义跑
			int trainingModeType = -1;
			// Maps the saved mode string to 0–4. An unrecognized string leaves -1, which matches
			// no case below, so every target stays UNDEFINED.
			switch (customizeActionModel.getTrainingMode()){
                case CustomizeActionModel.DISTANCE_RUN:
                    trainingModeType = 0;
                    break;
			    case CustomizeActionModel.HEARTRATE_RUN:
			        trainingModeType = 1;
			        break;
			    case CustomizeActionModel.PACE_RUN:
			        trainingModeType = 2;
			        break;
			    case CustomizeActionModel.STEP_FREQUENCY_RUN:
			        trainingModeType = 3;
			        break;
			    case CustomizeActionModel.DURATION_RUN:
			        trainingModeType = 4;
			        break;
			}
			
			switch (trainingModeType) {
                case 0:
                    distance = customizeActionModel.getDistanceRunDistance();
                    break;
                case 1:
                    // These limits arrive already derived from the user's age and the saved
                    // heart-rate mode.
                    heartRateLowerLimit = customizeActionModel.getHeartRateRunHeartRateLowerLimit();
                    heartRateUpperLimit = customizeActionModel.getHeartRateRunHeartRateUpperLimit();
                    distance = customizeActionModel.getHeartRateRunDistance();
                    break;
                case 2:
                    // The saved pace is only a lower bound, and Integer.MAX_VALUE leaves it open
                    // above; the step-frequency case below uses the same one-sided bound.
                    paceLowerLimit = customizeActionModel.getPaceRunPace();
                    paceUpperLimit = Integer.MAX_VALUE;
                    distance = customizeActionModel.getPaceRunDistance();
                    break;
                case 3:
                    stepFrequencyLowerLimit = customizeActionModel.getStepFrequencyRunStepFrequency();
                    stepFrequencyUpperLimit = Integer.MAX_VALUE;
                    distance = customizeActionModel.getStepFrequencyRunDistance();
                    break;
                case 4:
                    // A duration run sets only the duration, and distance stays UNDEFINED.
                    duration = customizeActionModel.getDurationRunDuration();
                    break;
            }
		}
	}
	/**
	 * The distance and duration blocks are independent, so an action with both sets both, and each
	 * running block applies the same step-frequency and heart-rate limits. An action with neither
	 * leaves every target UNDEFINED apart from actionType.
	 */
	private ActionTarget(Action action, int mode) {
		this.calorie = UNDEFINED;
		duration = UNDEFINED;
		distance = UNDEFINED;
		heartRateLowerLimit = UNDEFINED;
		heartRateUpperLimit = UNDEFINED;
		paceLowerLimit = UNDEFINED;
		paceUpperLimit = UNDEFINED;
		stepFrequencyLowerLimit = UNDEFINED;
		stepFrequencyUpperLimit = UNDEFINED;

		actionType = action.getActionType();

		if(action.getActionDistance() > 0){//距离跑
			distance = action.getActionDistance();

			if(action.getActionFrequence() > 0){//步频跑
				stepFrequencyLowerLimit = action.getActionFrequence();
				stepFrequencyUpperLimit = Integer.MAX_VALUE;
			}

			// Any positive action type enters setHeartRateLimit, but bounds are set only for types
			// 2, 5, 6 and 7.
			if(action.getActionType() > 0){//心率跑
				setHeartRateLimit(action);
			}
		}

		if(action.getActionDuration() > 0){//时间跑
			duration = action.getActionDuration();

			if(action.getActionFrequence() > 0){//步频跑
				stepFrequencyLowerLimit = action.getActionFrequence();
				stepFrequencyUpperLimit = Integer.MAX_VALUE;
			}

			if(action.getActionType() > 0){//心率跑
				setHeartRateLimit(action);
			}
		}

		// For mode 1, the distance is replaced by an estimated duration that overwrites any
		// duration taken from the action, and the distance is cleared.
		if(mode == StartActivity.MODE_TREADMILL && distance > 0){//距离换算为预计时长
			duration = PaceUtils.estimateRunningTime(distance);
			distance = UNDEFINED;
		}
	}

	private void setHeartRateLimit(Action action) {
		UserInfo userinfo = UserInfo.getUserInfo();
		// For age 30 this is 190, so type 2 gives 114 to 152, and type 6 gives 85 (85.5 truncated
		// by the cast) to 114.
		int hrm = 220 - userinfo.getAge();
		switch (action.getActionType()){
			case 1:
				heartRateLowerLimit = UNDEFINED;
				heartRateUpperLimit = UNDEFINED;
				break;
			case 2:
				heartRateLowerLimit = (int)(hrm * 0.6);
				heartRateUpperLimit = (int)(hrm * 0.8);
				break;
			case 3:
				heartRateLowerLimit = UNDEFINED;
				heartRateUpperLimit = UNDEFINED;
				break;
			case 4:
				heartRateLowerLimit = UNDEFINED;
				heartRateUpperLimit = UNDEFINED;
				break;
			case 5:
				// Types 5 and 7 set only a floor; for age 30 that is 171, with no upper limit.
				heartRateLowerLimit = (int)(hrm * 0.9);
				heartRateUpperLimit = UNDEFINED;
				break;
			case 6:
				heartRateLowerLimit = (int)(hrm * 0.45);
				heartRateUpperLimit = (int)(hrm * 0.6);
				break;
			case 7:
				heartRateLowerLimit = (int)(hrm * 0.9);
				heartRateUpperLimit = UNDEFINED;
				break;
			// Types above 7 leave both limits as they were, which is UNDEFINED from the
			// constructor.
			default:break;
		}
	}
}
