/*
 * Loads the customized-run settings from the private SharedPreferences file "CustomizedActionPref"
 * in the constructor. Any key not yet stored falls back to its default field. The values are held
 * as plain fields that the setters change only in memory, and nothing reaches storage until save()
 * writes every stored setting back in one commit. The heart-rate limits are never stored: they are
 * derived from the user's age and the heart-rate mode through HeartRate, both at construction and
 * in setHeartRateRunMode. ActionTarget reads a fresh instance to turn the saved training mode into
 * run targets.
 */
package com.eldevik.process1start.page1start.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.library.entity.HeartRate;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.UserInfo;

/**
 * 自定义跑步的设置项数据存取类
 */

public class CustomizeActionModel {

    /**
     * These strings are both the values stored under TRAINING_MODE and the labels ActionTarget
     * matches by equality. Changing one means previously saved modes match no case there, and that
     * run gets no target.
     */
    public static final String DISTANCE_RUN = "距离跑";
    public static final String HEARTRATE_RUN = "心率跑";
    public static final String PACE_RUN = "配速跑";
    public static final String STEP_FREQUENCY_RUN = "步频跑";
    public static final String DURATION_RUN = "时间跑";

    /**
     * Read only in the constructor and written only in save(), so values saved afterwards by
     * another instance are not seen by this one.
     */
    private final SharedPreferences customizeActionPreferences;

    /**
     * Each key is read in the constructor and written in save(). A new setting needs an entry in
     * both places, or it will load its default every time.
     */
    private static final String TRAINING_MODE = "trainingMode";
    private static final String DISTANCE_RUN_DISTANCE = "distanceRunDistance";
    private static final String HEART_RATE_RUN_MODE = "heartRateRunMode";
    private static final String HEART_RATE_RUN_DISTANCE = "heartRateRunDistance";
    private static final String PACE_RUN_PACE = "paceRunPace";
    private static final String PACE_RUN_DISTANCE = "paceRunDistance";
    private static final String STEP_FREQUENCY_RUN_STEP_FREQUENCY = "stepFrequencyRunStepFrequency";
    private static final String STEP_FREQUENCY_RUN_DISTANCE = "stepFrequencyRunDistance";
    private static final String DURATION_RUN_DURATION = "durationRunDuration";
    private static final String DURATION_RUN_DISTANCE = "durationRunDistance";

    /**
     * Defaults apply only when a key is absent from the file; with an empty file the training mode
     * is DISTANCE_RUN and every distance is 5000.
     */
    private final String defaultTrainingMode = DISTANCE_RUN;
    private final int defaultDistanceRunDistance = 5000;
    /**
     * The default heart-rate mode is whatever HeartRate.heartRateArray holds at index 2.
     */
    private final String defaultHeartRateRunMode = HeartRate.heartRateArray[2];
    private final int defaultHeartRateRunDistance = 5000;
    private final int defaultPaceRunPace = 420;
    private final int defaultPaceRunDistance = 5000;
    private final int defaultStepFrequencyRunStepFrequency = 140;
    private final int defaultStepFrequencyRunDistance = 5000;
    private final int defaultDurationRunDuration = 1800;
    private final int defaultDurationRunDistance = 5000;

    /**
     * Fetched once, and its age feeds both heart-rate limit calculations. An age change after
     * construction shows only after setHeartRateRunMode is called or a new instance is built.
     */
    private final UserInfo userInfo;


    private String trainingMode;
    private int distanceRunDistance;
    private String heartRateRunMode;
    /**
     * These two derived fields have no preference key, so save() drops them and the next load
     * recomputes them from age and mode.
     */
    private int heartRateRunHeartRateLowerLimit;
    private int heartRateRunHeartRateUpperLimit;
    private int heartRateRunDistance;
    private int paceRunPace;
    private int paceRunDistance;
    private int stepFrequencyRunStepFrequency;
    private int stepFrequencyRunDistance;
    private int durationRunDuration;
    private int durationRunDistance;

    public CustomizeActionModel() {
        userInfo = UserInfo.getUserInfo();

        customizeActionPreferences = AppHolder.getInstance().getSharedPreferences("CustomizedActionPref",
                Context.MODE_PRIVATE);

        trainingMode = customizeActionPreferences.getString(TRAINING_MODE, defaultTrainingMode);
        distanceRunDistance = customizeActionPreferences.getInt(DISTANCE_RUN_DISTANCE,  defaultDistanceRunDistance);
        heartRateRunMode = customizeActionPreferences.getString(HEART_RATE_RUN_MODE,  defaultHeartRateRunMode);
        // Computed only after heartRateRunMode is loaded, because both limits depend on it.
        heartRateRunHeartRateLowerLimit =  HeartRate.calculateHeartRateLowerLimit(
                userInfo.getAge(), heartRateRunMode);
        heartRateRunHeartRateUpperLimit = HeartRate.calculateHeartRateUpperLimit(
                userInfo.getAge(), heartRateRunMode);
        heartRateRunDistance =  customizeActionPreferences.getInt(HEART_RATE_RUN_DISTANCE,  defaultHeartRateRunDistance);
        paceRunPace = customizeActionPreferences.getInt(PACE_RUN_PACE, defaultPaceRunPace);
        paceRunDistance =  customizeActionPreferences.getInt(PACE_RUN_DISTANCE,  defaultPaceRunDistance);
        stepFrequencyRunStepFrequency =  customizeActionPreferences.getInt(STEP_FREQUENCY_RUN_STEP_FREQUENCY,
                defaultStepFrequencyRunStepFrequency);
        stepFrequencyRunDistance =  customizeActionPreferences.getInt(STEP_FREQUENCY_RUN_DISTANCE,
                defaultStepFrequencyRunDistance);
        durationRunDuration =
                customizeActionPreferences.getInt(DURATION_RUN_DURATION,  defaultDurationRunDuration);
        durationRunDistance =  customizeActionPreferences.getInt(DURATION_RUN_DISTANCE, defaultDurationRunDistance);

    }

    /**
     * Overrides the stored training mode in memory only; the saved value changes only if save() is
     * called afterwards.
     */
    public CustomizeActionModel(String trainingMode) {
        this();
        this.trainingMode = trainingMode;
    }

    public String getTrainingMode() {
        return trainingMode;
    }

    public void setTrainingMode(String trainingMode) {
        this.trainingMode = trainingMode;
    }

    public int getDistanceRunDistance() {
        return distanceRunDistance;
    }

    public void setDistanceRunDistance(int distanceRunDistance) {
        this.distanceRunDistance = distanceRunDistance;
    }

    public int getHeartRateRunHeartRateLowerLimit() {
        return heartRateRunHeartRateLowerLimit;
    }

    /**
     * Sets the limit in memory only. It is not saved and is replaced by setHeartRateRunMode or by
     * the next construction.
     */
    public void setHeartRateRunHeartRateLowerLimit(int heartRateRunHeartRateLowerLimit) {
        this.heartRateRunHeartRateLowerLimit = heartRateRunHeartRateLowerLimit;
    }

    public int getHeartRateRunHeartRateUpperLimit() {
        return heartRateRunHeartRateUpperLimit;
    }

    public void setHeartRateRunHeartRateUpperLimit(int heartRateRunHeartRateUpperLimit) {
        this.heartRateRunHeartRateUpperLimit = heartRateRunHeartRateUpperLimit;
    }

    public int getHeartRateRunDistance() {
        return heartRateRunDistance;
    }

    public void setHeartRateRunDistance(int heartRateRunDistance) {
        this.heartRateRunDistance = heartRateRunDistance;
    }

    public int getPaceRunPace() {
        return paceRunPace;
    }

    public void setPaceRunPace(int paceRunPace) {
        this.paceRunPace = paceRunPace;
    }

    public int getPaceRunDistance() {
        return paceRunDistance;
    }

    public void setPaceRunDistance(int paceRunDistance) {
        this.paceRunDistance = paceRunDistance;
    }

    public int getStepFrequencyRunStepFrequency() {
        return stepFrequencyRunStepFrequency;
    }

    public void setStepFrequencyRunStepFrequency(int stepFrequencyRunStepFrequency) {
        this.stepFrequencyRunStepFrequency = stepFrequencyRunStepFrequency;
    }

    public int getStepFrequencyRunDistance() {
        return stepFrequencyRunDistance;
    }

    public void setStepFrequencyRunDistance(int stepFrequencyRunDistance) {
        this.stepFrequencyRunDistance = stepFrequencyRunDistance;
    }

    public int getDurationRunDuration() {
        return durationRunDuration;
    }

    public void setDurationRunDuration(int durationRunDuration) {
        this.durationRunDuration = durationRunDuration;
    }

    public String getHeartRateRunMode() {
        return heartRateRunMode;
    }

    public int getDurationRunDistance() {
        return durationRunDistance;
    }

    public void setDurationRunDistance(int durationRunDistance) {
        this.durationRunDistance = durationRunDistance;
    }

    /**
     * Recomputes both limits from the new mode and the age fetched at construction, overwriting
     * any values given to the two limit setters.
     */
    public void setHeartRateRunMode(String heartRateRunMode) {
        this.heartRateRunMode = heartRateRunMode;
        heartRateRunHeartRateLowerLimit =  HeartRate.calculateHeartRateLowerLimit(
                userInfo.getAge(), heartRateRunMode);
        heartRateRunHeartRateUpperLimit = HeartRate.calculateHeartRateUpperLimit(
                userInfo.getAge(), heartRateRunMode);
    }

    /**
     * Writes the ten stored settings with commit(), which writes synchronously, so a new instance
     * built right after reads the new values. The heart-rate limits are not written.
     */
    @SuppressLint("CommitPrefEdits")
    public void save() {
        SharedPreferences.Editor editor = customizeActionPreferences.edit();
        editor.putString(TRAINING_MODE, trainingMode);
        editor.putInt(DISTANCE_RUN_DISTANCE, distanceRunDistance);
        editor.putString(HEART_RATE_RUN_MODE, heartRateRunMode);
        editor.putInt(HEART_RATE_RUN_DISTANCE, heartRateRunDistance);
        editor.putInt(PACE_RUN_PACE, paceRunPace);
        editor.putInt(PACE_RUN_DISTANCE, paceRunDistance);
        editor.putInt(STEP_FREQUENCY_RUN_STEP_FREQUENCY, stepFrequencyRunStepFrequency);
        editor.putInt(STEP_FREQUENCY_RUN_DISTANCE, stepFrequencyRunDistance );
        editor.putInt(DURATION_RUN_DURATION, durationRunDuration);
        editor.putInt(DURATION_RUN_DISTANCE, durationRunDistance);
        editor.commit();
    }
}
