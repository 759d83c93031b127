/*
 * Runs one 40-second measurement on its own Timer. Every 10 ms it reports the elapsed share of the
 * run as an angle from 0 to 360 and stores the current heart rate from the callback. At the end it
 * reports the integer average of the stored samples and stops. All callbacks run on the Timer
 * thread.
 */
package com.eldevik.library.setting.restingheartrate;

import java.util.Timer;
import java.util.TimerTask;

class RestingHeartRateAnimation {
    public interface RestingHeartRateAnimationInterface {
        void setProgress(float angle);

        void onAnimationFinish(int averageHeartRate);

        int getHeartRate();
    }

    private final RestingHeartRateAnimationInterface callback;
    private final Timer timer = new Timer();

    public RestingHeartRateAnimation(RestingHeartRateAnimationInterface callback) {
        this.callback = callback;
    }

    public void init() {
        // There is one slot per second from second 15 to 39, and each slot keeps the last sample
        // taken during its second.
        final int[] heartRateArray = new int[25];
        final long startTime = System.currentTimeMillis();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long timePass = System.currentTimeMillis() - startTime;
                if (timePass <= GAUGE_SECOND_COUNT * 1000) {
                    float angle = 360 * (float) timePass / (GAUGE_SECOND_COUNT * 1000);
                    // For example, at 20000 ms the angle is 180 and the index is (180/360)*40 - 15
                    // = 5.
                    int currentIndex = (int) ((angle / 360.0) * GAUGE_SECOND_COUNT) - DISCARD_SECOND_COUNT;
                    // Before 15 s the index is negative, and at exactly 40000 ms it is 25, so both
                    // are skipped.
                    if (currentIndex >= 0 && currentIndex < heartRateArray.length) {
                        heartRateArray[currentIndex] = callback.getHeartRate();
                    }

                    callback.setProgress(angle);
                } else {
                    // The reported value is the average of the 25 samples from seconds 15 to 39.
                    int sum = 0;
                    for (int heartRate : heartRateArray) {
                        sum += heartRate;
                    }
                    // Integer division truncates, so a sum of 1512 gives 60; a slot that was never
                    // filled adds 0.
                    callback.onAnimationFinish(sum / heartRateArray.length);
                    timer.cancel();
                }
            }
        }, 0, 10);
    }

    /** Stops a measurement that is still running; nothing more is reported. */
    public void cancel() {
        timer.cancel();
    }

    /**
     * These are the run length and the leading seconds left unsampled; their difference, 25,
     * matches the array length.
     */
    private final static int GAUGE_SECOND_COUNT = 40;
    private final static int DISCARD_SECOND_COUNT = 15;
}
