package com.eldevik.library.setting.restingheartrate;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs a 40-second measurement on the main looper, every 10 ms. It reports the progress angle
 * from 0 to 360 and samples the heart rate once the first 15 seconds have passed.
 */
class RestingHeartRateAnimation {
    public interface RestingHeartRateAnimationInterface {
        void setProgress(float angle);

        void onAnimationFinish(int averageHeartRate);

        int getHeartRate();
    }

    private final RestingHeartRateAnimationInterface callback;

    public RestingHeartRateAnimation(RestingHeartRateAnimationInterface callback) {
        this.callback = callback;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Stops the measurement: nothing more is reported. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void init() {
        final int[] heartRateArray = new int[25];
        final long startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long timePass = SystemClock.uptimeMillis() - startTime;
                if (timePass <= GAUGE_SECOND_COUNT * 1000) {
                    // For example, 20000 ms gives 360 * 20000 / 40000 = 180 degrees.
                    float angle = 360 * (float) timePass / (GAUGE_SECOND_COUNT * 1000);
                    // This is elapsed whole seconds minus 15, e.g. 20.5 s gives 20 - 15 = 5. Slots
                    // 0–24 cover seconds 15 to 39; earlier seconds give negative indices and are
                    // skipped.
                    int currentIndex = (int) ((angle / 360.0) * GAUGE_SECOND_COUNT) - DISCARD_SECOND_COUNT;
                    if (currentIndex >= 0 && currentIndex < heartRateArray.length) {
                        heartRateArray[currentIndex] = callback.getHeartRate();
                    }

                    callback.setProgress(angle);
                    handler.postDelayed(this, 10);
                } else {
                    // The reported value is the last slot, the sample from second 39, not an
                    // average of the array.
                    callback.onAnimationFinish(heartRateArray[24]);
                }
            }
        });
    }

    private final static int GAUGE_SECOND_COUNT = 40;
    private final static int DISCARD_SECOND_COUNT = 15;
}
