/*
 * Turns readings from a paired band into spoken feedback during a run. updateBlueToothData feeds
 * each new heart rate and step frequency into a ten-entry window. getMonitoringInstruction
 * compares the window averages with the current ActionTarget limits and with a maximum heart rate
 * fixed at construction, using per-call counters and last-spoken times to delay and space out
 * messages. setConnectionState records connection changes and arms an announcement, which
 * getBluetoothConnectionInstruction speaks once and then repeats while the band stays
 * disconnected. The counters advance once per call, so the delays read as seconds only when the
 * monitoring method is called once per second.
 */
package com.eldevik.process1start.page2running;

import com.eldevik.library.entity.HeartRate;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.runkansoon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据心率和步频两个维度来分析，给出运动过程中的实时语音反馈
 * 心率和步频取最近一段时间的平均值，避免数据上下波动
 */

class BlueToothModel {
    private static final long DISCONNECTION_SPEAK_INTERVAL = 30 * 1000;//断开连接语音播报间隔为30秒
    private static final long MONITORING_SPEAK_INTERVAL = 60 * 1000;//语音播报间隔为60秒
    /**
     * Seconds, not milliseconds: setConnectionState multiplies it by 1000 before comparing it with
     * the time since startTime.
     */
    private static final int CONNECTION_HINT_INITIATION_TIME = 10;//启动后10秒内的连接不提示
    private static final int LOW_STEP_FREQUENCY_SPEAK_DELAY = 30;//持续30秒脚频太慢，语音播报
    private static final int NORMAL_STEP_FREQUENCY_SPEAK_DELAY = 30;//持续30秒脚频正常，发出表扬
    //心率持续大于最大心率20秒后，语音提示
    private static final int HEART_RATE_EXCEED_MAXIMUM_SPEAK_DELAY = 20;
    /**
     * Measured from startTime, which is set at construction. Until it passes, the too-high and
     * too-low target messages stay silent, but the over-maximum message does not wait for it.
     */
    private static final long HEART_RATE_RUN_HEART_RATE_SPEAK_DELAY = 200 * 1000;//跑动200秒后实时提醒心率

    /**
     * An entry older than now minus this many milliseconds is dropped from a window, and a window
     * whose newest entry is that old is rebuilt.
     */
    private static final long listDuration = 10 * 1000;//存储脚频和心率列表的的长度为10秒
    /**
     * After every update each window holds exactly this many entries, padded with the newest
     * value, so once data has arrived the average always divides by ten.
     */
    private static final int listMaxSize = 10;

    //存储10秒内脚频和心率列表
    private final List<ListElement> heartRateList = new ArrayList<>();
    private final List<ListElement> stepFrequencyList = new ArrayList<>();

    //是否连接成功
    private boolean connectionState = false;
    //设备是否曾经连接成功，未连接过时报“手环未连接”，连接后报“手环已断开”
    private boolean hasConnected = false;
    //上一次断开蓝牙连接语音播报时间
    private long lastDisconnectionSpeakTime = 0;
    //上一次心率大于最大心率时的语音播报时间
    private long lastExceedMaximumHeartRateSpeakTime = 0;
    //上一次脚频过低播报的时刻
    private long lastLowStepFrequencySpeakTime = 0;
    //上一次心率过高播报的时刻
    private long lastHighHeartRateSpeakTime = 0;
    //上一次心率过低播报的时刻
    private long lastLowHeartRateSpeakTime = 0;
    //脚频持续过低的时间
    private int lowStepFrequencySecondCount = 0;
    //脚频持续正常的时间
    private int normalStepFrequencySecondCount = 0;
    //心率持续超过最大心率的时间，持续20秒以上时做提示
    private int exceedMaximumHeartRateSecondCount = 0;
    //连接状态是否报过
    private boolean hasSpokenConnectionState = true;
    //脚频持续正常的状态下脚频是否报过
    private boolean hasSpokenNormalStepFrequency = true;
    //心率持续正常的状态下心率是否报过
    private boolean hasSpokenNormalHeartRate = true;
    //最新脚频
    private double stepFrequency;
    //最新心率
    private double heartrate;
    //训练开始的时间
    private final long startTime = System.currentTimeMillis();
    //当前用户的最大心率，根据年龄计算
    private final int maxHeartRate;


    public BlueToothModel() {
        UserInfo userInfo = UserInfo.getUserInfo();
        // Read once, so a later change to the user's age does not change the limit used by
        // getMonitoringInstruction.
        maxHeartRate = HeartRate.calculateHeartRateUpperLimit(userInfo.getAge(), HeartRate.heartRateArray[4]);
    }

    public double getHeartRate() {
        return heartrate;
    }

    public double getStepFrequency() {
        return stepFrequency;
    }

    public boolean getConnectionState() {
        return connectionState;
    }

    /**
     * Builds one string that may be empty. The step-frequency part and the heart-rate part are
     * judged independently, so one call can append a message from each. Before the first
     * updateBlueToothData both windows are empty and both averages are 0.
     */
    public String getMonitoringInstruction(ActionTarget currentActionTarget) {
        String instruction = "";
        float currentHeartRate = calculateAverage(heartRateList);
        float currentStepFrequency = calculateAverage(stepFrequencyList);

        int lowerLimitStepFrequency = currentActionTarget.getStepFrequencyLowerLimit();
        // When no lower limit is set, neither step-frequency branch runs. A value exactly equal to
        // the limit matches neither branch, and the reset below needs strictly greater, so the low
        // count is left as it was.
        if (lowerLimitStepFrequency != ActionTarget.UNDEFINED && currentStepFrequency < lowerLimitStepFrequency) {
            lowStepFrequencySecondCount++;
            // A low reading ends any normal spell and clears the praise flag, which arms the
            // praise for when the frequency recovers.
            normalStepFrequencySecondCount = 0;
            hasSpokenNormalStepFrequency = false;
            //脚频过低持续一段时间，播报步频过低
            if (lowStepFrequencySecondCount >= LOW_STEP_FREQUENCY_SPEAK_DELAY) {
                // The last-spoken time starts at 0, so the first warning comes on the 30th low
                // call in a row. While the frequency stays low, the next one comes only after more
                // than 60 seconds.
                if (System.currentTimeMillis() - lastLowStepFrequencySpeakTime > MONITORING_SPEAK_INTERVAL) {
                    instruction += String.format(AppHolder.getInstance().getString(R.string.step_frequency_too_low), NumberUtils.intToString((int) currentStepFrequency));
                    hasSpokenNormalStepFrequency = false;
                    lastLowStepFrequencySpeakTime = System.currentTimeMillis();
                }
            }
        } else if (lowerLimitStepFrequency != ActionTarget.UNDEFINED && currentStepFrequency > lowerLimitStepFrequency && !hasSpokenNormalStepFrequency) {
            //说明脚频现在是正常的
            normalStepFrequencySecondCount++;
            // Praise is spoken only after a low spell, because the flag starts true and only a low
            // reading clears it. It then needs more than 30 normal calls in a row, and it is
            // spoken once per spell.
            if (normalStepFrequencySecondCount > NORMAL_STEP_FREQUENCY_SPEAK_DELAY) {
                //报出脚频良好
                instruction += String.format(AppHolder.getInstance().getString(R.string.step_frequency_good), NumberUtils.intToString((int) currentStepFrequency));
                hasSpokenNormalStepFrequency = true;
                normalStepFrequencySecondCount = 0;
            }
        }
        //如果脚频不低，则不需要播报，因此统计时间清零。
        if (currentStepFrequency > lowerLimitStepFrequency) {
            lowStepFrequencySecondCount = 0;
        }


        int upperLimitHeartRate = currentActionTarget.getHeartRateUpperLimit();
        int lowerLimitHeartRate = currentActionTarget.getHeartRateLowerLimit();

        //心率信息的播报
        //如果心率超过预计最大心率,持续提醒。
        if (currentHeartRate > maxHeartRate) {
            exceedMaximumHeartRateSecondCount++;
            if (exceedMaximumHeartRateSecondCount > HEART_RATE_EXCEED_MAXIMUM_SPEAK_DELAY && System.currentTimeMillis() - lastExceedMaximumHeartRateSpeakTime > MONITORING_SPEAK_INTERVAL) {
                instruction += String.format(AppHolder.getInstance().getString(R.string.heartrate_exceed_maximum), NumberUtils.intToString((int) currentHeartRate));
                lastExceedMaximumHeartRateSpeakTime = System.currentTimeMillis();
                hasSpokenNormalHeartRate = false;
            }
        } else if (upperLimitHeartRate != ActionTarget.UNDEFINED && currentHeartRate > upperLimitHeartRate && System.currentTimeMillis() - lastHighHeartRateSpeakTime > MONITORING_SPEAK_INTERVAL && System.currentTimeMillis() > startTime + HEART_RATE_RUN_HEART_RATE_SPEAK_DELAY) {
            //    经过HEART_RATE_RUN_HEART_RATE_SPEAK_DELAY毫秒的跑步后开始实时心率播报
            //    如果心率过高，播报当前心率过高
            instruction += String.format(AppHolder.getInstance().getString(R.string.heartrate_too_high), NumberUtils.intToString((int) currentHeartRate));
            exceedMaximumHeartRateSecondCount = 0;
            lastHighHeartRateSpeakTime = System.currentTimeMillis();
            hasSpokenNormalHeartRate = false;
        } else if (lowerLimitHeartRate != ActionTarget.UNDEFINED && currentHeartRate < lowerLimitHeartRate && System.currentTimeMillis() - lastLowHeartRateSpeakTime > MONITORING_SPEAK_INTERVAL && System.currentTimeMillis() > startTime + HEART_RATE_RUN_HEART_RATE_SPEAK_DELAY) {
            //    如果心率过低，播报心率过低
            instruction += String.format(AppHolder.getInstance().getString(R.string.heartrate_too_low), NumberUtils.intToString((int) currentHeartRate));
            exceedMaximumHeartRateSecondCount = 0;
            lastLowHeartRateSpeakTime = System.currentTimeMillis();
            hasSpokenNormalHeartRate = false;
        } else if (upperLimitHeartRate != ActionTarget.UNDEFINED && currentHeartRate < upperLimitHeartRate && currentHeartRate > lowerLimitHeartRate && !hasSpokenNormalHeartRate) {
            instruction += String.format(AppHolder.getInstance().getString(R.string.heartrate_good), NumberUtils.intToString((int) currentHeartRate));
            exceedMaximumHeartRateSecondCount = 0;
            hasSpokenNormalHeartRate = true;
        } else {
            //其余情况，则重新统计持续时间，不进行播报
            exceedMaximumHeartRateSecondCount = 0;
        }

        return instruction;
    }

    /**
     * Three cases. A pending connected announcement is spoken once. While the band is disconnected
     * and past second 40, the disconnection message repeats whenever more than 30 seconds have
     * passed since the last one. A fresh, unspoken disconnection is spoken at once, even inside
     * those 30 seconds.
     */
    public String getBluetoothConnectionInstruction(int secondCount) {
        String instruction = "";
        //若变为已连接状态且尚未播报，则需要提示
        if (connectionState && !hasSpokenConnectionState) {
            instruction += "手环已连接";
            hasSpokenConnectionState = true;
        } else if (!connectionState && System.currentTimeMillis() - lastDisconnectionSpeakTime > DISCONNECTION_SPEAK_INTERVAL && secondCount > 40) {
            //运动开始40秒后未连接报“手环未连接”和“手环已断开”；
            if (!hasConnected) {
                //若从来没连接过则播报“手环未连接”
                instruction += "手环未连接";
            } else {
                instruction += "手环已断开";
            }
            // Starts at 0, so the first disconnected call after second 40 speaks without waiting.
            lastDisconnectionSpeakTime = System.currentTimeMillis();
            hasSpokenConnectionState = true;
        } else if (!connectionState && !hasSpokenConnectionState && secondCount > 40) {
            if (!hasConnected) {
                instruction += "手环未连接";
            } else {
                instruction += "手环已断开";
            }
            lastDisconnectionSpeakTime = System.currentTimeMillis();
            hasSpokenConnectionState = true;
        }
        return instruction;
    }

    /**
     * The windows feed the averages used for monitoring; the raw latest values are kept only for
     * the getters.
     */
    public void updateBlueToothData(float stepFrequency, float heartRate) {
        addToQueue(heartRateList, heartRate);
        addToQueue(stepFrequencyList, stepFrequency);

        this.stepFrequency = stepFrequency;
        this.heartrate = heartRate;
    }

    /**
     * A repeated report of the same state changes nothing, so only a real change arms an
     * announcement. A disconnection is always armed, but getBluetoothConnectionInstruction holds
     * it back until second 40 has passed.
     */
    public void setConnectionState(boolean inputConnectionState) {
        //只有连接状态变化时才会进入监控
        if (this.connectionState != inputConnectionState) {
            this.connectionState = inputConnectionState;
            hasSpokenConnectionState = false;
            //一旦手环连接过则修改标志位hasConnected，这个是要用来判断断开连接时到底播报“手环未连接”还是“手环已断开”
            if (inputConnectionState) {
                hasConnected = true;
                //开场10秒内的连接，不播报。
                if (System.currentTimeMillis() - startTime < CONNECTION_HINT_INITIATION_TIME * 1000) {
                    hasSpokenConnectionState = true;
                }
            }
        }
    }

    /**
     * The window keeps the newest 10 entries of the last 10 seconds and is padded with the newest
     * value up to 10 entries, so a reading counts more when few samples fall within 10 seconds.
     * On the first value, e.g. 150, the list becomes ten entries of 150 and the average is exactly
     * 150. If the newest entry is older than 10 seconds, updates have stopped, so the window is
     * rebuilt rather than mixing in stale values.
     */
    private void addToQueue(List<ListElement> list, float value) {
        //如果列表为空，则直接写入listMaxSize条数据，以便将来求平均值
        if (list.size() == 0) {
            for (int i = 0; i < listMaxSize; i++) {
                list.add(new ListElement(value));
            }
        } else if (list.get(list.size() - 1).timeStamp < System.currentTimeMillis() - listDuration) {
            //如果最新的记录离现在已经超过listDuration，说明数据停止更新过，此时应该清空数据，然后重新填入listMaxSize条。
            list.clear();
            for (int i = 0; i < listMaxSize; i++) {
                list.add(new ListElement(value));
            }
        } else {
            //移除超过listDuration的旧记录
            while (list.size() != 0 && list.get(0).timeStamp < System.currentTimeMillis() - listDuration) {
                list.remove(0);
            }
            //列表已满时移除最旧的一条，给最新数据让位
            if (list.size() == listMaxSize) {
                // When nothing has aged out, the oldest entry is dropped so that the single new
                // value can be added.
                list.remove(0);
            }
            //用最新数据补足到listMaxSize条
            while (list.size() < listMaxSize) {
                list.add(new ListElement(value));
            }
        }
    }

    //求数列的平均值函数
    private float calculateAverage(List<ListElement> list) {
        float total = 0;
        for (ListElement listElement : list) {
            total += listElement.value;
        }
        return (list.size() == 0) ? 0 : total / list.size();
    }

    //用于存储10秒内心率和步频的小类，
    private class ListElement {
        final float value;
        final long timeStamp;

        public ListElement(float value) {
            this.value = value;
            this.timeStamp = System.currentTimeMillis();
        }
    }
}
