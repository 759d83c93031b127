package com.eldevik.process1start.page1start.model;

import android.os.Handler;
import android.os.Looper;

/**
 * Steps a target of a start-page fragment with press-and-hold: one step at once, then, while the
 * fragment still reports the button as pressed, another step every REPEAT_INTERVAL ms (after a
 * first pause of FIRST_REPEAT_DELAY ms). The value is read from and written to the fragment
 * through TargetAdjustmentInterface, so the fragment redraws with every step. Stepping stops at
 * the bounds.
 */
public class TargetAdjustor {

    /** Pause before the repeated steps begin, so a tap gives exactly one step. */
    static final long FIRST_REPEAT_DELAY = 400;
    /** Interval of the repeated steps while the button is held. */
    static final long REPEAT_INTERVAL = 100;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Implemented by the fragments whose targets are stepped. targetName is the text of
     * R.string.distance, duration, pace or step_frequency.
     */
    public interface TargetAdjustmentInterface {
        void setTargetValue(String targetName, int value);

        int getTargetValue(String targetName);

        boolean isPressed(String targetName);
    }

    /**
     * Steps the target once by step, clamped to min..max, and keeps stepping while
     * target.isPressed(targetName). Call it on the main thread (from the button's ACTION_DOWN).
     */
    public static void adjust(final TargetAdjustmentInterface target, final String targetName,
                              final int step, final int min, final int max) {
        if (!stepOnce(target, targetName, step, min, max)) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (target.isPressed(targetName) && stepOnce(target, targetName, step, min, max)) {
                    handler.postDelayed(this, REPEAT_INTERVAL);
                }
            }
        }, FIRST_REPEAT_DELAY);
    }

    /**
     * @return false when the value was already at the bound in the step's direction
     */
    private static boolean stepOnce(TargetAdjustmentInterface target, String targetName, int step, int min, int max) {
        int current;
        try {
            current = target.getTargetValue(targetName);
        } catch (NumberFormatException e) {
            // The fragment shows no value ("--") for this target in the current mode.
            return false;
        }
        int next = Math.max(min, Math.min(max, current + step));
        if (next == current) {
            return false;
        }
        target.setTargetValue(targetName, next);
        return next != min && next != max;
    }
}
