/*
 * Accumulates GPS points during a run and derives distance, calorie and kilometre-split data from
 * them. insertLocation adds each point, measures the step from the previous point, and raises a
 * flag when the total crosses a whole kilometre. The caller reads that flag, speaks
 * getKilometerInstruction, and then calls finishCurrentKilometer to record the split and clear the
 * flag. Action distance and calories are tracked apart from the totals and reset by
 * finishCurrentAction, so isCurrentActionFinished judges each action from zero.
 */
package com.eldevik.process1start.page2running;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.finish.model.KilometerListItem;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.library.util.HeatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录从运动开始收集的位置、距离、卡路里和公里分段数据
 */

class LocationModel {
    //存储所有的位置记录
    private final List<LatLng> locationList = new ArrayList<>();
    //当前运动的总距离，米数
    private double totalDistance = 0;
    //当前运动项目的距离
    private double currentActionDistance = 0;
    //所有运动公里的分段数据，插入时都在最后插入
    private final List<KilometerListItem> kilometerList = new ArrayList<>();
    //当前高度
    private double currentAltitude = 0;
    //当前运动项目卡路里
    private double currentActionCalorie = 0;
    //当前公里数是否完成
    private boolean currentKilometerFinished = false;


    public LocationModel(int weight) {
    }

    /**
     * Paused points are still stored for the route but add zero distance and calorie; the first
     * point only sets the start.
     */
    public void insertLocation(LatLng location, double altitude, boolean isPause) {
        //插入记点信息
        locationList.add(location);
        //插入高度信息
        currentAltitude = altitude;
        //从位置队列中获取最后两个成员处理距离信息
        if (locationList.size() >= 2) {
            LatLng lastLocation = locationList.get(locationList.size() - 2);
            LatLng currentLocation = locationList.get(locationList.size() - 1);
            LatLng lastPoint = new LatLng(lastLocation.latitude, lastLocation.longitude);
            LatLng currentPoint = new LatLng(currentLocation.latitude, currentLocation.longitude);
            // Straight-line distance in metres between the previous point and the new one.
            double deltaDistance = AMapUtils.calculateLineDistance(lastPoint, currentPoint);
            //如果处在暂停状态，则不累加卡路里和距离
            if (isPause) {
                deltaDistance = 0;
            }
            //总距离增加了一公里，就需要在列表中插入一个运动公里的分段信息了
            if (((int) (totalDistance + deltaDistance)) / 1000 > ((int) totalDistance) / 1000) {
                currentKilometerFinished = true;
            }

            totalDistance += deltaDistance;
            currentActionDistance += deltaDistance;
            currentActionCalorie += HeatUtils.calculateCalorie(deltaDistance);
        }
    }

    /**
     * Finished when either a defined distance target or a defined calorie target is reached; with
     * neither defined, this never returns true.
     */
    public boolean isCurrentActionFinished(ActionTarget currentActionTarget) {
        if ((currentActionTarget.getDistance() != ActionTarget.UNDEFINED && currentActionDistance >= currentActionTarget.getDistance())
                || (currentActionTarget.getCalorie() != ActionTarget.UNDEFINED && currentActionCalorie >= currentActionTarget.getCalorie())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isCurrentKilometerFinished() {
        return currentKilometerFinished;
    }

    //完成当前公里后插入公里分段信息
    public void finishCurrentKilometer(int currentKilometerDuration, int currentKilometerAverageHeartRate) {
        KilometerListItem kilometerListItem = new KilometerListItem();
        // Minutes per kilometre, as the pace samples: for example, 300 s gives 5.0.
        kilometerListItem.averagePace = currentKilometerDuration / 60.0;
        kilometerListItem.duration = currentKilometerDuration;
        // 1-based split number.
        kilometerListItem.index = kilometerList.size() + 1;
        kilometerListItem.averageHeartRate = currentKilometerAverageHeartRate;
        //插入公里分段信息
        kilometerList.add(kilometerListItem);
        //清空一公里完成标志
        currentKilometerFinished = false;
    }

    public void finishCurrentAction() {
        //清空当前训练（Action）的距离和千卡，这是为了便于下一个训练项目的判断。
        currentActionDistance = 0;
        currentActionCalorie = 0;
    }

    public double getCurrentAltitude() {
        return currentAltitude;
    }

    public LatLng getCurrentLocation() {
        // Returns null before the first point.
        return locationList.size() > 0 ? locationList.get(locationList.size() - 1) : null;
    }

    /**
     * Returns the live list itself, so the caller sees later points.
     */
    public List<LatLng> getLocationList() {
        return locationList;
    }

    public double getCurrentActionDistance() {
        return currentActionDistance;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public List<KilometerListItem> getKilometerList() {
        return kilometerList;
    }

    /**
     * Computed from the total distance on each call rather than from the per-action calorie sum,
     * which finishCurrentAction resets.
     */
    public int getTotalCalorie() {
        return HeatUtils.calculateCalorie(totalDistance);
    }

    public void pause() {

    }

    public void resume() {

    }


    /**
     * Empty unless a kilometre is flagged, so it must be called before finishCurrentKilometer
     * clears the flag. The spoken number is the list size plus one because the split is not yet in
     * the list.
     */
    public String getKilometerInstruction(int currentKilometerDuration, double currentKilometerStepFrequency, int totalDuration) {
        String instruction = "";

        if (currentKilometerFinished) {
            instruction += String.format("当前已完成%s公里，", NumberUtils.intToString(kilometerList.size() + 1));
            instruction += String.format("本公里用时%s分钟%s秒", NumberUtils.intToString(currentKilometerDuration / 60),
                    NumberUtils.intToString(currentKilometerDuration % 60));

            instruction += String.format("本公里平均步频为%s，", NumberUtils.intToString((int) currentKilometerStepFrequency));

            // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so the form with hours
            // is used.
            int hour = totalDuration / 3600;
            int minute = totalDuration % 3600 / 60;
            int second = totalDuration % 60;

            if (hour > 0) {
                instruction += String.format("总用时%s小时%s分钟%s秒，",
                        NumberUtils.intToString(hour),
                        NumberUtils.intToString(minute),
                        NumberUtils.intToString(second));
            } else {
                instruction += String.format("总用时%s分钟%s秒，",
                        NumberUtils.intToString(minute),
                        NumberUtils.intToString(second));
            }
            // Metres per second times 3.6 gives kilometres per hour: 5000 m in 1800 s is 10.0.
            double speed = totalDistance * 3.6 / totalDuration;
            instruction += String.format("平均速度%.1f公里每小时，", speed);
        }
        return instruction;
    }
}
