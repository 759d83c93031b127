/*
 * Samples a run once per second under an external clock. updateTimeInfo records heart rate, pace,
 * altitude and step frequency on every tenth second, and recomputes pace from the straight-line
 * distance covered over that 10-second span. Per-action and per-kilometre progress are kept as
 * offsets from the shared currentSecondCount, and finishCurrentAction and finishCurrentKilometer
 * reset them. Callers pull results: getActionInstruction and getMonitoringInstruction return text
 * to speak, and the averaging getters read the stored samples. pause must be called before a break
 * so that pace is not computed across it.
 */
package com.eldevik.process1start.page2running;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.library.util.LineGraphUtils;
import com.eldevik.runkansoon.R;
import com.eldevik.runkansoon.RunLog;

import java.util.ArrayList;
import java.util.List;

/*
 * 负责处理跟时间相关的计算和记录，每10秒钟计算一次速度
 * 每10秒钟记录一次datalist数据
 * 采用pull方式，供外部调用
 */

class TimeModel {
    /**
     * Both intervals are 10, so sampling and pace calculation happen on the same seconds; 30
     * samples at 10 seconds each give the 300-second window used by the five-minute averages.
     */
    private static final int PACE_CALCULATION_TIME_INTERVAL = 10;
    private static final int SAVE_DATA_TIME_INTERVAL = 10;
    /**
     * Counted in calls to getMonitoringInstruction, not in clock time; a message needs more than
     * 30 consecutive calls in the same pace state.
     */
    private static final int LOW_PACE_SPEAK_DELAY = 30;
    /**
     * 60000 ms is the minimum gap between two low-pace messages, measured with
     * System.currentTimeMillis.
     */
    private static final long MONITORING_SPEAK_INTERVAL = 1000 * 60;
    private static final int NORMAL_PACE_SPEAK_DELAY = 30;

    private long lastLowPaceSpeakTime = 0;
    private int lowPaceSecondCount = 0;
    private int normalPaceSecondCount = 0;
    /**
     * Lets the good-pace message be spoken once per stretch of normal pace; it is cleared only
     * when a low-pace message is spoken.
     */
    private boolean hasSpokenNormalPace = false;

    /**
     * Minutes per kilometre from the last pair of positions 10 seconds apart; a larger value means
     * slower.
     */
    private double currentPace;

    /**
     * Each list gets one entry per 10-second tick; the per-kilometre lists get the same samples
     * but finishCurrentKilometer clears them.
     */
    private final List<Double> heartRateList = new ArrayList<>();
    private final List<Double> altitudeList = new ArrayList<>();
    private final List<Double> stepFrequencyList = new ArrayList<>();
    private final List<Double> paceList = new ArrayList<>();
    private final List<Double> currentKilometerStepFrequencyList = new ArrayList<>();
    private final List<Double> currentKilometerHeartRateList = new ArrayList<>();

    /**
     * Wall-clock seconds since the epoch when this model was built, independent of
     * currentSecondCount.
     */
    private final int startTime = (int) (System.currentTimeMillis() / 1000);
    public int finishTime;
    /**
     * Values of currentSecondCount at which the current action and kilometre began; elapsed times
     * are differences from these.
     */
    private int currentActionStartSecondCount = 0;
    private int currentKilometerStartSecondCount = 0;

    /**
     * Null at the start and after pause, in which case the next tick only stores a position.
     */
    private LatLng lastPaceCalculationLocation;

    private int currentSecondCount = 0;

    private boolean currentActionStarted;
    private boolean currentPackageStarted;

    public TimeModel() {
    }

    /*
    * 每秒钟调用一次，调用频率由外部控制
    *
    * */

    public void updateTimeInfo(LatLng newLocation, double heartRate, double pace, double altitude, double stepFrequency,
                               int currentSecondCount) {
        // The caller's counter is stored so the other methods can measure elapsed time against it;
        // nothing in this class advances it.
        this.currentSecondCount = currentSecondCount;
        // Second 0 also matches, so the first sample is taken at the very start.
        if (currentSecondCount % SAVE_DATA_TIME_INTERVAL == 0) {
            heartRateList.add(heartRate);
            paceList.add(pace);
            altitudeList.add(altitude);
            stepFrequencyList.add(stepFrequency);
            currentKilometerStepFrequencyList.add(stepFrequency);
            currentKilometerHeartRateList.add(heartRate);
        }

        if (currentSecondCount % PACE_CALCULATION_TIME_INTERVAL == 0) {
            if (lastPaceCalculationLocation != null
                    && newLocation != null) {
                // Straight-line distance in metres between two fixes 10 seconds apart, ignoring
                // any path taken between them.
                final double distance = AMapUtils
                        .calculateLineDistance(lastPaceCalculationLocation, newLocation);
                // Example: 25 m in 10 s gives 0.1667 / 0.025 ≈ 6.67 minutes per kilometre.
                if (distance > 0) {
                    // 10秒(1/6分钟)内的距离换算为每公里分钟数
                    currentPace = 0.16666666666666666 / (distance / 1000.0);
                } else {
                    // A zero distance would divide by zero, so a fixed 25.0 is used instead.
                    currentPace = 25.0;
                }
            }

            // Updated even when either fix is null, so after a missing fix the next tick has
            // nothing to compare against.
            lastPaceCalculationLocation = newLocation;
        }
    }

    public boolean isCurrentActionFinished(ActionTarget actionTarget) {
        int duration = actionTarget.getDuration();

        RunLog.i("TimeModel", "currentSecondCount: " + currentSecondCount);
        RunLog.i("TimeModel", "currentActionStartSecondCount: " + currentActionStartSecondCount);
        RunLog.i("TimeModel", "duration: " + duration);

        // The comparison is strict: with a duration of 60 and an action started at second 120,
        // this first returns true at second 181. A duration of 0 or less never finishes by time.
        return duration > 0 && currentSecondCount - currentActionStartSecondCount > duration;
    }

    public int getCurrentActionSecondCount() {
        return currentSecondCount - currentActionStartSecondCount;
    }

    public double getCurrentKilometerStepFrequency() {
        if (currentKilometerStepFrequencyList.size() == 0) {
            return 0;
        }

        double sumStepFrequency = 0.0;
        for (double stepFrequency: currentKilometerStepFrequencyList) {
            sumStepFrequency += stepFrequency;
        }

        // The average is truncated to a whole number before being returned as a double.
        return (int) (sumStepFrequency / currentKilometerStepFrequencyList.size());
    }

    public int getCurrentKilometerHeartRate() {
        if (currentKilometerHeartRateList.size() == 0) {
            return 0;
        }

        double sumHeartRate = 0.0;
        for (double heartRate: currentKilometerHeartRateList) {
            sumHeartRate += heartRate;
        }

        return (int) (sumHeartRate / currentKilometerHeartRateList.size());
    }

    public void finishCurrentKilometer() {
        currentKilometerStartSecondCount = currentSecondCount;
        currentKilometerStepFrequencyList.clear();
        currentKilometerHeartRateList.clear();
    }

    public void finishCurrentAction() {
        // Clearing the flag makes the next getActionInstruction call announce the new action.
        currentActionStartSecondCount = currentSecondCount;
        currentActionStarted = false;
    }

    /*
    * 返回当前运动指示语的内容（跟基于时间变化的指示语相关，其它触发的指示语由其它源触发）
    * action: 当前正在做的action
    *
    * return：外部驱动使用进行语音播报等
    *
    * */
    public String getActionInstruction(ActionTarget actionTarget, int planId) {
        // Every call after the first for the same action returns empty text, because the flag
        // below is set at once.
        String instruction = "";

        if (!currentActionStarted) {
            // Set before the plan checks, so free training and customised plans also use up their
            // single announcement and stay silent.
            currentActionStarted = true;

            if (planId == Plan.FREE_TRAINING) {
                return "";
            }

            if (planId == Plan.CUSTOMIZED_PLAN) {
                return "";
            }

            final int distance = actionTarget.getDistance();
            final int duration = actionTarget.getDuration();

            // Only the first announced action of the session gets the opening prefix; every later
            // one gets the follow-up prefix.
            if (!currentPackageStarted) {
                instruction += "首先，";
                currentPackageStarted = true;
            } else {
                instruction += "接下来，";
            }
            // An action type outside 1 to 7 adds no word, which leaves only the prefix and the
            // target.
            switch (actionTarget.getActionType()) {
                case 1:
                    instruction += "走路";
                    break;
                case 2:
                    instruction += "跑步";
                    break;
                case 3:
                    instruction += "快走";
                    break;
                case 4:
                    instruction += "休息";
                    break;
                case 5:
                    instruction += "加速跑";
                    break;
                case 6:
                    instruction += "慢跑";
                    break;
                case 7:
                    instruction += "快跑";
                    break;
            }
            // Distance wins when both are set. Duration is spoken in whole minutes by integer
            // division, so 90 seconds becomes 1.
            if (distance != ActionTarget.UNDEFINED) {
                instruction += String.format("%s米", NumberUtils.intToString(distance));
            } else if (duration != ActionTarget.UNDEFINED) {
                instruction += String.format("%s分钟", NumberUtils.intToString(duration / 60));
            }
        }

        return instruction;
    }

    public String getMonitoringInstruction(ActionTarget actionTarget) {
        String instruction = "";
        // This local shadows the field. The check uses the last sampled pace from paceList, not
        // the distance-based value, and uses 0 when nothing has been sampled yet.
        double currentPace = 0;
        if (paceList.size() > 0) {
            currentPace = paceList.get(paceList.size() - 1);
        }
        int paceLimit = actionTarget.getPaceLowerLimit();
        // Pace is minutes per kilometre, so a value above the limit is too slow; a value near zero
        // also counts as low.
        if (     paceLimit != ActionTarget.UNDEFINED
                && (currentPace < 0.0001
                || currentPace > paceLimit)) {
            lowPaceSecondCount ++;
            normalPaceSecondCount = 0;
            // Example: a pace of 8 against a limit of 7 on 31 calls in a row, with the last
            // low-pace message more than a minute ago, produces the message and restarts the
            // one-minute gap.
            if (lowPaceSecondCount > LOW_PACE_SPEAK_DELAY
                    && System.currentTimeMillis() - lastLowPaceSpeakTime > MONITORING_SPEAK_INTERVAL) {
                instruction += String.format(AppHolder.getInstance().getString(R.string.pace_too_low), NumberUtils.intToString((int)currentPace));
                hasSpokenNormalPace = false;
                lastLowPaceSpeakTime = System.currentTimeMillis();
            }
        } else if (paceLimit != ActionTarget.UNDEFINED && currentPace < paceLimit) {
            lowPaceSecondCount = 0;
            normalPaceSecondCount ++;
            if (normalPaceSecondCount > NORMAL_PACE_SPEAK_DELAY && !hasSpokenNormalPace) {
                instruction += String.format(AppHolder.getInstance().getString(R.string.pace_good), NumberUtils.intToString((int)currentPace));
                hasSpokenNormalPace = true;
            }
        }

        return instruction;
    }

    public void pause() {
        // Forgets the last fix so the first tick after resuming does not measure distance across
        // the pause.
        lastPaceCalculationLocation = null;
    }

    public void resume() {
    }

    public double getCurrentPace() {
        return currentPace;
    }

    /**
     * Returns the internal list itself, so the caller sees later samples and any change it makes
     * alters the stored data.
     */
    public List<Double> getHeartRateList() {
        return heartRateList;
    }

    public int getStartTime() {
        return startTime;
    }

    public List<Double> getAltitudeList() {
        return altitudeList;
    }

    public List<Double> getStepFrequencyList() {
        return stepFrequencyList;
    }

    public List<Double> getPaceList() {
        return paceList;
    }

    public int getCurrentKilometerStartSecondCount() {
        return currentKilometerStartSecondCount;
    }

    public double getLast5MinutesAverageStepFrequency() {
        if (stepFrequencyList.size() == 0) {
            return 0.0;
        }

        int start;
        int end;
        // With fewer than 30 samples, all of them are averaged. Example: 45 samples average
        // indexes 15 to 44.
        if (30 > stepFrequencyList.size()) {
            start = 0;
            end = stepFrequencyList.size();
        } else {
            start = stepFrequencyList.size() - 30;
            end = stepFrequencyList.size();
        }

        double sumStepFrequency = 0.0;

        for (int i = start; i < end; i ++) {
            sumStepFrequency += stepFrequencyList.get(i);
        }

        return sumStepFrequency / (end - start);
    }

    public double getLast5MinutesAverageHeartRate() {
        if (heartRateList.size() == 0) {
            return 0.0;
        }

        int start;
        int end;
        // Same window as the step-frequency version: at most the last 30 samples.
        if (30 > heartRateList.size()) {
            start = 0;
            end = heartRateList.size();
        } else {
            start = heartRateList.size() - 30;
            end = heartRateList.size();
        }

        double sumHeartRate = 0.0;

        for (int i = start; i < end; i ++) {
            sumHeartRate += heartRateList.get(i);
        }

        return sumHeartRate / (end - start);
    }

    public int getSmoothenedAverageStepFrequency() {

        // Smoothing runs on a copy, so whatever smoothen does to its argument leaves the stored
        // samples unchanged; the empty check comes after smoothing.
        List<Double> tempStepFrequencyList = new ArrayList<>(stepFrequencyList);
        LineGraphUtils.smoothen(tempStepFrequencyList);

        if (tempStepFrequencyList.size() == 0) {
            return 0;
        }

        double sumStepFrequency = 0.0;
        for (double stepFrequency: tempStepFrequencyList) {
            sumStepFrequency += stepFrequency;
        }

        return (int) (sumStepFrequency / tempStepFrequencyList.size());
    }

    public int getSmoothenedAverageHeartRate() {
        // Same copy-then-smooth steps as the step-frequency version, with the result truncated to
        // an int.
        List<Double> tempHeartRateList = new ArrayList<>(heartRateList);
        LineGraphUtils.smoothen(tempHeartRateList);

        if (tempHeartRateList.size() == 0) {
            return 0;
        }

        double sumHeartRate = 0.0;
        for (double heartRate: tempHeartRateList) {
            sumHeartRate += heartRate;
        }

        return (int) (sumHeartRate / tempHeartRateList.size());
    }
}
