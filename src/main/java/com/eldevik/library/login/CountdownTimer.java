package com.eldevik.library.login;

import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 60-second countdown of the verification code button. Once a second it hands the screen a
 * Message what=4003 with arg1 = seconds left (60, 59, ..., 1), then what=4004 when the time is
 * up. The messages come from a timer thread; the screen posts them to its own handler.
 */
public class CountdownTimer {
    public static final int COUNTDOWN_TICK = 4003;
    public static final int COUNTDOWN_FINISHED = 4004;
    private static final int COUNTDOWN_SECONDS = 60;

    private final CountdownInterface callback;
    private Timer timer;
    private int secondsLeft;

    public interface CountdownInterface {
        void sendCountDownMessage(Message message);
    }

    public CountdownTimer(CountdownInterface callback) {
        this.callback = callback;
    }

    /**
     * Starts the countdown (again from 60 if it was running).
     */
    public synchronized void init() {
        stopCountdown();
        secondsLeft = COUNTDOWN_SECONDS;
        final Timer thisTimer = new Timer("CountdownTimer", true);
        timer = thisTimer;
        thisTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tick(thisTimer);
            }
        }, 0, 1000);
    }

    private void tick(Timer source) {
        Message message = Message.obtain();
        synchronized (this) {
            if (timer != source) {
                // Stopped or restarted meanwhile.
                return;
            }
            if (secondsLeft > 0) {
                message.what = COUNTDOWN_TICK;
                message.arg1 = secondsLeft;
                secondsLeft--;
            } else {
                message.what = COUNTDOWN_FINISHED;
                timer.cancel();
                timer = null;
            }
        }
        callback.sendCountDownMessage(message);
    }

    /**
     * Stops the countdown; no message follows.
     */
    public synchronized void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
