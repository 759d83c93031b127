package com.eldevik.library.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 60-second countdown of the verification code button. Once a second it hands the screen a
 * Message what=4003 with arg1 = seconds left (60, 59, ..., 1), then what=4004 when the time is
 * up. It runs on the main looper (the app's clock); the screen posts the messages to its handler.
 */
public class CountdownTimer {
    public static final int COUNTDOWN_TICK = 4003;
    public static final int COUNTDOWN_FINISHED = 4004;
    private static final int COUNTDOWN_SECONDS = 60;

    private final CountdownInterface callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Message message = Message.obtain();
            if (secondsLeft > 0) {
                message.what = COUNTDOWN_TICK;
                message.arg1 = secondsLeft--;
                handler.postDelayed(this, 1000);
            } else {
                message.what = COUNTDOWN_FINISHED;
            }
            callback.sendCountDownMessage(message);
        }
    };

    public interface CountdownInterface {
        void sendCountDownMessage(Message message);
    }

    public CountdownTimer(CountdownInterface callback) {
        this.callback = callback;
    }

    /**
     * Starts the countdown (again from 60 if it was running).
     */
    public void init() {
        stopCountdown();
        secondsLeft = COUNTDOWN_SECONDS;
        handler.post(tick);
    }

    /**
     * Stops the countdown; no message follows.
     */
    public void stopCountdown() {
        handler.removeCallbacks(tick);
    }
}
