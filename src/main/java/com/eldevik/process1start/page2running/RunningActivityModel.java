/*
 * Coordinates one running session by combining a time model, a location model, a plan model and a
 * Bluetooth sensor model, and reports to a view callback. The constructor starts a counting thread
 * whose runnable calls back into this class through CountSecondsInterface to refresh displayed
 * data, speak voice prompts and advance plan actions and kilometres. Location and Bluetooth
 * readings are pushed in through public methods and read back from the sub-models on each tick.
 * Whenever the counted seconds are a multiple of sixty, and once more at finish, the run is
 * written to a file named by the start time and to a RecordPackage row; for plans a Cursor row
 * also records package progress.
 */
package com.eldevik.process1start.page2running;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.activeandroid.query.Delete;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.entity.HeartRate;
import com.eldevik.library.finish.model.FinishActivityModel;
import com.eldevik.library.finish.model.KilometerListItem;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.Cursor;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.data.RecordPackage;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.library.util.HeatUtils;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page1start.fragment.PlanFragment;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.process2plan.page0currentplan.CurrentPlanActivity;
import com.eldevik.runkansoon.BaseActivity;
import com.eldevik.runkansoon.RunLog;
import com.eldevik.speaker.EldevikSpeaker;
import com.eldevik.util.PaceUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Owns the sub-models for the whole session; finishTraining ends it, and hasFinished makes every
 * later call to finishTraining do nothing.
 */
public class RunningActivityModel implements CountSecondsRunnable.CountSecondsInterface {
    /**
     * Seconds between spoken summaries in outdoor mode, so prompts come at 180, 360, 540 seconds
     * and so on.
     */
    private final static int HEART_RATE_STEP_FREQUENCY_INTERVAL = 180;
    /**
     * Seconds between spoken summaries on the treadmill, so prompts come at 300, 600 seconds and
     * so on.
     */
    private static final int TREADMILL_FIXED_TIME_INTERVAL = 300;
    /**
     * Seconds between periodic saves in timeUpdate; the test is a modulo on the counted seconds,
     * so a save also happens on any tick where that count is 0.
     */
    private static final int WRITE_TO_FILE_INTERVAL = 60;
    private static final String TAG = "RunningActivityModel";
    private final UserInfo userInfo = UserInfo.getUserInfo();
    private final TimeModel timeModel;
    private final LocationModel locationModel;
    private final PlanModel planModel;
    private final BlueToothModel blueToothModel;
    /**
     * 1：室内跑（跑步机）；
     */
    private final int mode;
    private final Handler countSecondsHandler;
    private final CountSecondsRunnable countSecondsRunnable;
    private final RunningActivityModelInterface mCallback;
    private final int planId;
    private final LatLng startLatLng;
    private EldevikSpeaker speaker;
    /**
     * Set once in finishTraining so saving, speaking the summary and the finish callback happen
     * only once per session.
     */
    private boolean hasFinished;
    private boolean isPaused;
    /**
     * Last value from calculateProgress, refreshed in timeUpdate and returned by getProgress
     * without recomputing.
     */
    private double progress;
    /**
     * Assigned only when planId is a plan; otherwise it stays 0. It goes into the run file and is
     * compared in saveCursor.
     */
    private int planPackageOrder;
    /**
     * Distance entered at the end of a treadmill run, set only by finishTraining(int);
     * getFinishInstruction divides it by 1000 to speak kilometres, so it is in metres. While it is
     * 0, saves fall back to a distance estimated from elapsed seconds.
     */
    private int inputTreadmillDistance;

    public RunningActivityModel(RunningActivityModelInterface callback,
                                Context context, int planId, LatLng startLatLng, int mode) {
        this.mode = mode;
        this.planId = planId;
        this.startLatLng = startLatLng;

        UserInfo userInfo = UserInfo.getUserInfo();
        timeModel = new TimeModel();
        locationModel = new LocationModel(userInfo.getWeight());
        planModel = new PlanModel(planId, mode);
        blueToothModel = new BlueToothModel();
        speaker = new EldevikSpeaker(context);
        mCallback = callback;

        // The counting runnable gets its own looper thread so it runs off the caller's thread;
        // finishTraining quits this looper when the session ends.
        HandlerThread thread = new HandlerThread("CountSecondsThread");
        thread.start();
        countSecondsHandler = new Handler(thread.getLooper());
        countSecondsRunnable = new CountSecondsRunnable(this);
        countSecondsHandler.post(countSecondsRunnable);

        // The opening prompt is the plan's start text followed by the first action's instruction;
        // it is spoken only when the combined text is not empty.
        String startInstruction = planModel.getStartInstruction();
        ActionTarget actionTarget = planModel.getCurrentActionTarget();
        startInstruction += timeModel.getActionInstruction(actionTarget, planId);
        if (!startInstruction.equals("")) {
            speaker.speak(startInstruction, 2);
        }

        if (Plan.isPlan(planId)) {
            planPackageOrder = PlanPackage.getCurrentPlanPackageOrder(planId);
        }

        isPaused = false;
    }

    //每秒执行一次指令，时间或位置信息变化后执行一次更新
    @Override
    public void timeUpdate() {
        // Readings are taken from the sub-models first, so the stored samples, the display and the
        // progress bar all use the same snapshot for this tick.
        double heartRate = blueToothModel.getHeartRate();
        double pace = timeModel.getCurrentPace();
        double altitude = locationModel.getCurrentAltitude();
        double stepFrequency = blueToothModel.getStepFrequency();
        int seconds = countSecondsRunnable.getSecondCount();
        double currentDistance = locationModel.getTotalDistance();
        double currentPace = timeModel.getCurrentPace();
        int calorie = locationModel.getTotalCalorie();
        LatLng location = locationModel.getCurrentLocation();

        // Stores this tick's samples in timeModel; saveRunFile and saveRecord later read these
        // lists.
        timeModel.updateTimeInfo(location, heartRate, pace, altitude, stepFrequency, seconds);
        mCallback.refreshDisplayedData(heartRate, stepFrequency, seconds, currentDistance, currentPace, calorie);
        // Progress is recomputed after the samples are stored and cached in the field before it is
        // passed to the view.
        progress = calculateProgress();
        mCallback.updateProgress(progress);

        // Periodic save, e.g. at 60, 120 and 180 seconds, so a crash loses at most about a minute
        // of data.
        if (countSecondsRunnable.getSecondCount() % WRITE_TO_FILE_INTERVAL == 0) {
            BaseActivity.isHistoryRefreshingNeeded = true;
            try {
                // Uses the same start-time file name as finishTraining, and saveRunFile deletes
                // the old file first, so each save replaces the previous snapshot.
                saveRunFile(timeModel.getStartTime() + "");
            } catch (IOException e) {
                e.printStackTrace();
            }
            saveRecord();
            BaseActivity.isHistoryRefreshingNeeded = true;
        }
    }

    //判断是否需要下达语音指令
    @Override
    public void speakVocalInstruction() {
        // A null target means there is no current action to follow, so only distance and
        // elapsed-time prompts are given.
        ActionTarget actionTarget = planModel.getCurrentActionTarget();
        int secondCount = countSecondsRunnable.getSecondCount();

        if (actionTarget == null) {
            // 按公里提示
            sendKilometerInstruction(secondCount);
            // 根据跑步时长进行提示
            sendFixedTimeInstruction(secondCount);
        } else {
            // With an action target, pace, kilometre, summary and action prompts are spoken only
            // while the Bluetooth sensor is connected.
            if (blueToothModel.getConnectionState()) {
                // 根据动作目标和实际累积的值，判断是否提醒改变速度
                sendMonitoringInstruction(actionTarget);
                // 按公里提醒
                sendKilometerInstruction(secondCount);
                sendFixedTimeInstruction(secondCount);
                sendActionInstruction(actionTarget);
            }
            // 不管怎样都检查蓝牙是否连接着
            sendBluetoothConnectionInstruction(secondCount);
        }
    }

    @Override
    public void sendFinishInstruction() {
        String finishInstruction = "本次训练已完成";
        if (!finishInstruction.equals("")) {
            speaker.speak(finishInstruction, 0);
        }
    }

    @Override
    public boolean isCurrentActionFinished() {
        // An action ends when either the time model or the location model reports its target
        // reached, so a target can end by duration or by distance; with no current action the
        // answer is false.
        ActionTarget actionTarget = planModel.getCurrentActionTarget();
        return actionTarget != null
                && (timeModel.isCurrentActionFinished(actionTarget) || locationModel.isCurrentActionFinished(actionTarget));
    }

    @Override
    public void finishCurrentAction() {
        // All three models advance together so that the plan's action index and the per-action
        // counters in time and location stay in step.
        planModel.finishCurrentAction();
        timeModel.finishCurrentAction();
        locationModel.finishCurrentAction();
    }

    @Override
    public boolean hasCurrentKilometerFinished() {
        return locationModel.isCurrentKilometerFinished();
    }

    @Override
    public void finishCurrentKilometer() {
        // Duration is measured before timeModel.finishCurrentKilometer runs, because that call
        // moves the kilometre start point; e.g. a count of 600 with a start at 290 gives 310
        // seconds for this kilometre.
        int currentKilometerDuration = countSecondsRunnable.getSecondCount() - timeModel.getCurrentKilometerStartSecondCount();
        int currentKilometerAverageHeartRate = timeModel.getCurrentKilometerHeartRate();
        timeModel.finishCurrentKilometer();
        locationModel.finishCurrentKilometer(currentKilometerDuration, currentKilometerAverageHeartRate);
    }

    @Override
    public boolean isTrainingFinished() {
        return planModel.isTrainingFinished();
    }

    @Override
    public void tryConnectBle() {
        RunLog.i(TAG, "tryReconnect");
        mCallback.tryConnectBle();
    }

    @Override
    public void showFinishTrainingDialog() {
        mCallback.showFinishTrainingDialog();
    }

    /**
     * Stops the counter and the time and location models together so paused time counts neither as
     * duration nor as distance.
     */
    public void pause() {
        countSecondsRunnable.pauseThread();
        timeModel.pause();
        isPaused = true;
        locationModel.pause();
        speaker.speak("跑步已暂停", 2);
    }

    public void resume() {
        countSecondsRunnable.resumeThread();
        timeModel.resume();
        isPaused = false;
        locationModel.resume();
        speaker.speak("跑步继续", 2);
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void updateBlueToothData(boolean state) {
        blueToothModel.setConnectionState(state);
    }

    public void updateBlueToothData(float stepFrequency, float heartRate) {
        blueToothModel.updateBlueToothData(stepFrequency, heartRate);
    }

    public void finishTraining() {
        // The guard makes finishing idempotent; stopping the runnable, removing its callbacks and
        // quitting the looper stop further ticks from arriving once it has finished.
        if (!hasFinished) {
            if (countSecondsRunnable != null) {
                countSecondsRunnable.stopThread();
                countSecondsHandler.removeCallbacks(countSecondsRunnable);
                // The looper thread ends once the counting loop has returned.
                countSecondsHandler.getLooper().quitSafely();
            }
            hasFinished = true;
            Context context = AppHolder.getInstance();
            // Start time is in seconds (saveRecord multiplies it by 1000 for a Date), so finish
            // time is start time plus counted seconds.
            timeModel.finishTime = (countSecondsRunnable != null ? countSecondsRunnable.getSecondCount() : 0) + timeModel.getStartTime();
            String fileName = String.valueOf(timeModel.getStartTime());
            // The old speaker is force-released and replaced with a new one so the summary is not
            // held back by prompts still queued on it.
            speaker.forceRelease();
            speaker = new EldevikSpeaker(context);
            String finishInstruction = getFinishInstruction();
            if (!finishInstruction.equals("")) {
                speaker.speak(finishInstruction, 0);
            }
            // An IO failure is only logged; the record, cursor and finish callback still run.
            try {
                saveRunFile(fileName);
            } catch (IOException e) {
                RunLog.i(TAG, "IOException: " + e);
                e.printStackTrace();
            }
            saveRecord();
            BaseActivity.isHistoryRefreshingNeeded = true;

            // Only plans write the current sport id and cursor progress and flag the plan list for
            // refresh.
            if (Plan.isPlan(planId)) {
                PreferencesManager.setCurrentSportId(planId);
                saveCursor();
                PlanFragment.isRefreshingNeeded = true;
            }
            mCallback.finishTraining(fileName);
            speaker.release();
        }
    }

    public void finishTraining(int distance) {
        // Stores the treadmill distance first so that the summary, run file and record built in
        // finishTraining use it.
        inputTreadmillDistance = distance;
        finishTraining();
    }

    public void updateLocation(LatLng newLocation, double altitude, boolean isPaused) {
        locationModel.insertLocation(newLocation, altitude, isPaused);
    }

    public LatLng getCurrentLocation() {
        return locationModel.getCurrentLocation();
    }

    public String getPlanName() {
        String trainingMode;
        // A customized plan takes its name from CustomizeActionModel; other plans are looked up by
        // id.
        if (planId == Plan.CUSTOMIZED_PLAN) {
            CustomizeActionModel model = new CustomizeActionModel();
            trainingMode = model.getTrainingMode();
        } else {
            trainingMode = Plan.getPlanName(planId);
        }
        return trainingMode;
    }

    public int getSecondCount() {
        return countSecondsRunnable.getSecondCount();
    }

    private void saveRunFile(String fileName) throws IOException {
        // Gathers the sample lists and totals; on the treadmill the GPS totals are replaced below.
        List<LatLng> locationList = locationModel.getLocationList();
        List<Double> heartRateList = timeModel.getHeartRateList();
        List<Double> altitudeList = timeModel.getAltitudeList();
        List<Double> stepFrequencyList = timeModel.getStepFrequencyList();
        List<Double> paceList = timeModel.getPaceList();
        List<KilometerListItem> kilometerList = locationModel.getKilometerList();
        double totalDistance = locationModel.getTotalDistance();
        int totalCalorie = locationModel.getTotalCalorie();
        int totalTime = countSecondsRunnable.getSecondCount();
        // Treadmill distance comes from the entered value if it is positive, otherwise from
        // PaceUtils.estimateDistance on elapsed seconds, and calories are derived from that
        // distance.
        if (mode == StartActivity.MODE_TREADMILL) {
            if (inputTreadmillDistance > 0) {
                totalDistance = inputTreadmillDistance;
                totalCalorie = HeatUtils.calculateCalorie(inputTreadmillDistance);
            } else {
                totalDistance = PaceUtils.estimateDistance(countSecondsRunnable.getSecondCount());
                totalCalorie = HeatUtils.calculateCalorie(totalDistance);
            }
        }

        FinishActivityModel finishActivityModel = new FinishActivityModel(locationList, heartRateList, altitudeList, stepFrequencyList, paceList, kilometerList, totalDistance,
                totalCalorie, totalTime, getPlanName(), planPackageOrder, timeModel.getStartTime(), startLatLng, mode);

        // Deletes any earlier snapshot under the same name before writing, so the file always
        // holds the latest state.
        FileUtils.deleteRunFile(fileName);
        finishActivityModel.saveToFile(fileName);
    }

    private void sendMonitoringInstruction(ActionTarget actionTarget) {
        // Time-based and sensor-based monitoring prompts are joined into one utterance, spoken
        // only if either adds text.
        String monitoringInstruction = "";
        monitoringInstruction += timeModel.getMonitoringInstruction(actionTarget);
        monitoringInstruction += blueToothModel.getMonitoringInstruction(actionTarget);
        if (!monitoringInstruction.equals("")) {
            speaker.speak(monitoringInstruction, 5);
        }
    }

    private void sendKilometerInstruction(int secondCount) {
        // Kilometre duration is elapsed seconds minus the second at which the current kilometre
        // began; locationModel decides whether there is anything to say.
        int currentKilometerDuration = secondCount - timeModel.getCurrentKilometerStartSecondCount();
        double currentKilometerStepFrequency = timeModel.getCurrentKilometerStepFrequency();
        String kilometerInstruction = locationModel.getKilometerInstruction(currentKilometerDuration, currentKilometerStepFrequency, secondCount);
        if (!kilometerInstruction.equals("")) {
            speaker.speak(kilometerInstruction, 4);
        }
    }

    private void sendFixedTimeInstruction(int secondCount) {
        // Only outdoor and treadmill modes give summaries; any other mode value gives none.
        if (mode == StartActivity.MODE_OUTDOOR) {
            String fixedTimeInstruction = "";
            // The secondCount > 0 test skips the start, where 0 % 180 would also match; e.g. at
            // 360 seconds the minutes spoken are 360 / 60 = 6.
            if (secondCount % HEART_RATE_STEP_FREQUENCY_INTERVAL == 0 && secondCount > 0) {
                fixedTimeInstruction += String.format("你已经跑步%s分钟", NumberUtils.intToString(secondCount / 60));
                fixedTimeInstruction += String.format("，平均步频为%s", NumberUtils.intToString((int) timeModel.getLast5MinutesAverageStepFrequency()));
                fixedTimeInstruction += String.format("，平均心率为%s", NumberUtils.intToString((int) timeModel.getLast5MinutesAverageHeartRate()));
                fixedTimeInstruction += String.format("，处于%s运动区间", HeartRate.calculateMode(userInfo.getAge(),
                        (int) timeModel.getLast5MinutesAverageHeartRate()));
            }
            if (!fixedTimeInstruction.equals("")) {
                speaker.speak(fixedTimeInstruction, 3);
            }
        } else if (mode == StartActivity.MODE_TREADMILL) {
            String fixedTimeInstruction = "";
            // Same summary on a 300-second cycle, e.g. at 600 seconds it says 10 minutes.
            if (secondCount % TREADMILL_FIXED_TIME_INTERVAL == 0 && secondCount > 0) {
                fixedTimeInstruction += String.format("你已经跑步%s分钟", NumberUtils.intToString(secondCount / 60));
                fixedTimeInstruction += String.format("，最近五分钟平均步频为%s", NumberUtils.intToString((int) timeModel.getLast5MinutesAverageStepFrequency()));
                fixedTimeInstruction += String.format("，平均心率为%s", NumberUtils.intToString((int) timeModel.getLast5MinutesAverageHeartRate()));
                fixedTimeInstruction += String.format("，处于%s运动区间", HeartRate.calculateMode(userInfo.getAge(),
                        (int) timeModel.getLast5MinutesAverageHeartRate()));
            }
            if (!fixedTimeInstruction.equals("")) {
                speaker.speak(fixedTimeInstruction, 3);
            }
        }
    }

    private void sendActionInstruction(ActionTarget actionTarget) {
        String actionInstruction = "";
        actionInstruction += timeModel.getActionInstruction(actionTarget, planId);
        if (!actionInstruction.equals("")) {
            speaker.speak(actionInstruction, 2);
        }
    }

    private void sendBluetoothConnectionInstruction(int secondCount) {
        // Runs on every tick that has an action target, connected or not, so the bluetooth model
        // can prompt about a lost sensor based on secondCount.
        String bluetoothConnectionInstruction = blueToothModel.getBluetoothConnectionInstruction(secondCount);
        if (!bluetoothConnectionInstruction.equals("")) {
            speaker.speak(bluetoothConnectionInstruction, 1);
        }
    }

    private String getFinishInstruction() {

        StringBuilder sb = new StringBuilder();

        // The opening phrase depends on whether the plan reached its end; the rest is the run
        // summary.
        if (planModel.isTrainingFinished()) {
            sb.append("恭喜，本次训练已完成，");
        } else {
            sb.append("本次训练未完成，");
        }

        double totalDistance = locationModel.getTotalDistance();
        // On the treadmill the entered distance is used even if it is 0, and then the pace below
        // stays 0.
        if (mode == StartActivity.MODE_TREADMILL) {
            totalDistance = inputTreadmillDistance;
        }

        sb.append(String.format("总计%.2f公里，", totalDistance / 1000));
        int seconds = countSecondsRunnable.getSecondCount();
        // Hours are spoken only from an hour up, e.g. 3725 seconds gives 1 hour 2 minutes 5
        // seconds, while 725 seconds gives 12 minutes 5 seconds.
        if (seconds >= 3600) {
            sb.append(String.format("用时%s小时%s分%s秒，", NumberUtils.intToString(seconds / 3600),
                    NumberUtils.intToString((seconds % 3600) / 60), NumberUtils.intToString(seconds % 60)));
        } else {
            sb.append(String.format("用时%s分%s秒，", NumberUtils.intToString((seconds % 3600) / 60),
                    NumberUtils.intToString(seconds % 60)));
        }

        // Pace stays 0 when there is no distance, which avoids dividing by zero; e.g. 1800 seconds
        // over 5000 metres gives 360 seconds, spoken as 6 minutes 0 seconds per kilometre.
        int secondsPerKilometer = 0;
        if (totalDistance > 0) {
            secondsPerKilometer = (int) (seconds * 1000.0 / totalDistance);
        }
        int paceMinute = secondsPerKilometer / 60;
        int paceSecond = secondsPerKilometer % 60;
        sb.append(String.format("平均配速%s分%s秒每公里，", NumberUtils.intToString(paceMinute), NumberUtils.intToString(paceSecond)));
        sb.append(String.format("平均步频为%s步每分钟，", NumberUtils.intToString(timeModel.getSmoothenedAverageStepFrequency())));
        sb.append(String.format("平均心率为%s", NumberUtils.intToString(timeModel.getSmoothenedAverageHeartRate())));

        return sb.toString();
    }

    private void saveRecord() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timeModel.getStartTime() * 1000L));
        // Calendar months are zero-based, hence the +1; the date string has no zero padding.
        String date = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);

        // Averages run over every stored sample of the session; an empty list leaves the average
        // at 0 rather than dividing by zero.
        double averageStepFrequency = 0;
        for (double stepFrequency : timeModel.getStepFrequencyList()) {
            averageStepFrequency += stepFrequency;
        }
        if (timeModel.getStepFrequencyList().size() > 0) {
            averageStepFrequency /= timeModel.getStepFrequencyList().size();
        }
        double averageHeartRate = 0;
        for (double heartRate : timeModel.getHeartRateList()) {
            averageHeartRate += heartRate;
        }
        if (timeModel.getHeartRateList().size() > 0) {
            averageHeartRate /= timeModel.getHeartRateList().size();
        }

        RecordPackage recordPackage = new RecordPackage();
        recordPackage.setRecordPackageCadence((int) averageStepFrequency);
        recordPackage.setRecordPackageDate(date);

        // Outdoor runs use GPS totals; otherwise the entered treadmill distance is used if
        // positive, else a distance estimated from elapsed seconds, with calories derived from
        // whichever distance is chosen.
        if (mode == StartActivity.MODE_OUTDOOR) {
            recordPackage.setRecordPackageDistance((int) locationModel.getTotalDistance());
            recordPackage.setRecordPackageHeat(locationModel.getTotalCalorie());
        } else if (inputTreadmillDistance > 0) {
            recordPackage.setRecordPackageDistance(inputTreadmillDistance);
            recordPackage.setRecordPackageHeat(HeatUtils.calculateCalorie(inputTreadmillDistance));
        } else {
            recordPackage.setRecordPackageDistance(PaceUtils.estimateDistance(countSecondsRunnable.getSecondCount()));
            recordPackage.setRecordPackageHeat(HeatUtils.calculateCalorie(PaceUtils.estimateDistance(countSecondsRunnable.getSecondCount())));
        }

        recordPackage.setRecordPackageDuration(countSecondsRunnable.getSecondCount());
        recordPackage.setRecordPackageHeart((int) averageHeartRate);
        recordPackage.setRecordPackageId(timeModel.getStartTime());
        recordPackage.setRecordPackageIsupload(0);
        recordPackage.setRecordPackageIsossupload(0);
        recordPackage.setRecordPackagePlanname(getPlanName());
        // Average speed is the stored distance divided by counted seconds.
        recordPackage.setRecordPackageSpeedavg(recordPackage.getRecordPackageDistance() / countSecondsRunnable.getSecondCount());

        // Any row with this start-time id is deleted before writing, so repeated saves in one
        // session leave one record.
        new Delete().from(RecordPackage.class)
                .where("recordPackageId = " + timeModel.getStartTime())
                .execute();

        recordPackage.update();
    }

    private void saveCursor() {
        // Stores progress through the plan; the second-based current time serves as both the new
        // cursor's id and its update time.
        Cursor cursor = Cursor.selectByPlanId(planId);
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        int hasFinished = planModel.isTrainingFinished() ? 1 : 0;

        if (cursor != null) {
            // If the finished count already equals this package's order plus one, the package is
            // already counted and nothing is changed.
            if (cursor.getCursorPlanpackageFinishedCount() == planPackageOrder + 1) {
                return;
            }
            // A finished session moves the count past this package (order + 1); an unfinished one
            // leaves it at this package's order.
            if (hasFinished != 0) {
                cursor.setCursorPlanpackageFinishedCount(planPackageOrder + 1);
            } else {
                cursor.setCursorPlanpackageFinishedCount(planPackageOrder);
            }
            cursor.setCursorHascurrentplanpackagefinished(hasFinished);
            cursor.setCursorIsstart(1);
            cursor.setCursorIsupload(0);
            cursor.setCursorUpdatetime(currentTime);
            cursor.update();
        } else {
            // A new cursor starts with a finished count of 1 if this session completed the plan,
            // else 0.
            cursor = new Cursor();
            cursor.setCursorId(currentTime);
            cursor.setCursorIsupload(0);
            cursor.setCursorPlanid(planId);
            cursor.setCursorIsstart(1);
            cursor.setCursorHascurrentplanpackagefinished(0);
            cursor.setCursorPlanpackageFinishedCount(hasFinished);
            cursor.setCursorUpdatetime(currentTime);
            cursor.insert();
        }

        CurrentPlanActivity.IS_PROGRESS_REFRESHING_NEEDED = true;
    }

    private double calculateProgress() {
        // Progress is the fraction of actions done plus the part of the current one done, over the
        // number of actions.
        List<ActionTarget> actionTargetList = planModel.getActionTargetList();
        int order = planModel.getCurrentActionOrder();
        ActionTarget currentActionTarget = planModel.getCurrentActionTarget();

        double currentActionProgress = 0.0;
        double progress;

        // 判断是否完成
        if (currentActionTarget == null) {
            progress = 1;
        } else {
            // A defined positive distance target takes precedence over a duration target; with
            // neither, the current action adds 0.
            if (currentActionTarget.getDistance() != ActionTarget.UNDEFINED && currentActionTarget.getDistance() > 0) {
                currentActionProgress = locationModel.getCurrentActionDistance() / currentActionTarget.getDistance();
            } else if (currentActionTarget.getDuration() != ActionTarget.UNDEFINED && currentActionTarget.getDuration() > 0) {
                currentActionProgress = ((double) timeModel.getCurrentActionSecondCount())
                        / currentActionTarget.getDuration();
            }

            // E.g. 4 actions, current order 1, 300 of 1000 metres run: (1 + 0.3) / 4 = 0.325.
            progress = (order + currentActionProgress) / actionTargetList.size();
        }

        return progress;
    }

    public double getProgress() {
        return progress;
    }

    public int getPlanId() {
        return planId;
    }

    /**
     * Callbacks to the running screen; refreshDisplayedData and updateProgress are called on every
     * tick from timeUpdate, and finishTraining receives the start-time file name after the final
     * save.
     */
    public interface RunningActivityModelInterface {
        void refreshDisplayedData(double heartRate, double stepFrequency, int seconds,
                                  double distance, double pace, int calorie);

        void tryConnectBle();

        void updateProgress(double progress);

        void showFinishTrainingDialog();

        void finishTraining(String fileName);
    }

}
