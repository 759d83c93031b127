/*
 * Counts elapsed seconds on a worker loop and drives the run screen's per-second work. run() posts
 * one message per second while not paused, carrying the count before it is incremented. The
 * handler calls the callback in a fixed order: time update, speech, kilometre check, action and
 * training checks, then band reconnection. pauseThread stops both the messages and the counting
 * without ending the loop; stopThread ends the loop.
 */
package com.eldevik.process1start.page2running;

import android.os.Handler;
import android.os.Message;

import com.eldevik.runkansoon.RunLog;

class CountSecondsRunnable implements Runnable {
    //第一次连接蓝牙的秒数
    private static final int FIRST_CONNECT_SECOND = 2;
    //重连时间间隔，每隔5秒重连一次
    private static final int RECONNECT_INTERVAL = 5;

    private int secondCount = 0;//用于记录跑步时的总计时时长

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs this
     * object, and the callbacks run there rather than on the loop thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://每隔一秒更新跑步时间
                    //更新跑步时间
                    mCallback.timeUpdate();
                    //语音播报
                    mCallback.speakVocalInstruction();

                    //检查当前公里数是否已经完成
                    if (mCallback.hasCurrentKilometerFinished()) {
                        mCallback.finishCurrentKilometer();
                    }

                    //检查当前动作（训练）是否完成
                    if (mCallback.isCurrentActionFinished()) {
                        RunLog.i("CountSecondsRunnable", "CurrentActionFinished");
                        mCallback.finishCurrentAction();
                        //检查整个运动是否已经完成
                        if (mCallback.isTrainingFinished()) {
                            RunLog.i("CountSecondsRunnable", "finishTraining");
                            mCallback.sendFinishInstruction();
                            mCallback.showFinishTrainingDialog();
                        }
                    }

                    //运动开始两秒之后,会连接一次蓝牙
                    if (msg.arg1 == FIRST_CONNECT_SECOND) {
                        mCallback.tryConnectBle();
                    } else if (msg.arg1 > FIRST_CONNECT_SECOND + RECONNECT_INTERVAL * 2
                            && msg.arg1 % RECONNECT_INTERVAL == 0) {
                        //运动开始12秒之后,每隔RECONNECT_INTERVAL再次尝试连接蓝牙
                        mCallback.tryConnectBle();
                    }

                    break;
            }
        }
    };

    private final CountSecondsInterface mCallback;
    private volatile boolean isAlive = true;
    private volatile boolean isRunning = true;

    public CountSecondsRunnable(CountSecondsInterface callback) {
        mCallback = callback;
    }

    @Override
    public void run() {
        // stopThread takes effect only after the current sleep, so the loop may run up to about a
        // second longer. An interrupt is printed and the loop carries on.
        while (isAlive) {
            if (isRunning) {
                Message message = new Message();
                message.what = 1;
                message.arg1 = secondCount;
                handler.sendMessage(message);
                //更新秒数
                secondCount++;
            }
            try {
                //每秒计数一次
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopThread() {
        isAlive = false;
    }

    public void pauseThread() {
        isRunning = false;
    }

    public void resumeThread() {
        isRunning = true;
    }

    public int getSecondCount() {
        return secondCount;
    }

    //用于计算时间的线程与外部的交互接口
    interface CountSecondsInterface {
        //更新时间
        void timeUpdate();

        //语音播报
        void speakVocalInstruction();

        //判断当前公里是否完成
        boolean hasCurrentKilometerFinished();

        //完成当前公里数，插入公里分段信息
        void finishCurrentKilometer();

        //判断当前动作（训练）是否完成
        boolean isCurrentActionFinished();

        //完成当前动作（训练）
        void finishCurrentAction();

        //判断训练是否完成
        boolean isTrainingFinished();

        //完成运动时，语音播报
        void sendFinishInstruction();

        //完成运动时，对话框
        void showFinishTrainingDialog();

        //尝试连接蓝牙
        void tryConnectBle();
    }
}
