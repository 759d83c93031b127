/*
 * Builds the history list from stored workout records and sends records not yet uploaded to the
 * server. refreshData loads all records newest first on a background thread. It converts them into
 * a flat list where each month starts with a title row holding that month's total distance, then
 * posts an event. The adapter reads the result through getHistoryDetailList.
 */
package com.eldevik.library.history;

import android.content.Context;
import android.text.TextUtils;

import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.RecordPackage;
import com.eldevik.library.sdk.utils.CalendarUtils;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.runsdk.sync.OssUploadSync;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 历史记录Model
 */
class HistoryModel {
    private List<HistoryItem> historyDetailList;
    /**
     * Points to the title of the month being filled, so its distance can be set once that month's
     * records are done.
     */
    private HistoryItem lastTitleItem = new HistoryItem();

    /**
     * Starts with an empty list, because converting no records returns an empty list without
     * touching the title field.
     */
    public HistoryModel() {
        List<RecordPackage> recordPackageList = new ArrayList<>();
        historyDetailList = convertToHistoryDetailList(recordPackageList);
    }

    /**
     * Loading and converting run off the caller's thread. The list reference is replaced whole and
     * the finish event is posted after it is set.
     */
    public void refreshData() {
        new Thread() {
            @Override
            public void run() {
                List<RecordPackage> recordPackageList = RecordPackage.selectAllRecordPackages("DESC");
                historyDetailList = convertToHistoryDetailList(recordPackageList);
                recordPackageList.clear();

                EventBus.getDefault().post(new HistoryModelRefreshFinishEvent());
            }
        }.start();

    }

    /**
     * Runs on the caller's thread, reading each file in turn. Only records flagged as not uploaded
     * and with a non-empty local file are sent; an unreadable file is skipped.
     */
    public void uploadOssData(Context context, OssUploadSync.OssUploadInterface callback) {
        List<RecordPackage> uploadNeededList = RecordPackage.selectByOssIsUpload(0);

        OssUploadSync uploadSync = new OssUploadSync(context, callback);
        for (RecordPackage recordPackage : uploadNeededList) {
            String content = "";
            try {
                content = FileUtils.readRunFile(recordPackage.getRecordPackageId() + "");
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(content)) {
                uploadSync.asyncUploadRunningData(recordPackage.getRecordPackageId(), content);
            }
        }
    }

    /**
     * Parses every item's distance, so each item needs a numeric distance string. An empty list
     * gives 0.
     */
    public static double calculateSumDistance(List<HistoryItem> dayItemList) {
        double result = 0;
        for (HistoryItem item : dayItemList) {
            result += Double.parseDouble(item.distance);
        }

        return result;
    }

    /**
     * Expects records ordered by time so each month's records are contiguous. The record id is a
     * seconds timestamp that decides both the month grouping and the row's time.
     */
    private List<HistoryItem> convertToHistoryDetailList(List<RecordPackage> recordPackageList) {
        List<HistoryItem> result = new ArrayList<>();
        int currentItemDistance = 0;
        if (recordPackageList == null || recordPackageList.size() == 0) {
            return result;
        }

        // This timestamp marks the current month group. It changes only when a new title is added,
        // so each record is compared with the first record of its group.
        long lastRecordPackageTimeStamp = recordPackageList.get(0).getRecordPackageId() * 1000L;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastRecordPackageTimeStamp);
        String year = cal.get(Calendar.YEAR) + "";
        String month = (cal.get(Calendar.MONTH) + 1) + "";
        lastTitleItem = new HistoryItem();
        lastTitleItem.date = year + "-" + month;
        lastTitleItem.type = HistoryItem.TITLE;
        result.add(lastTitleItem);
        for (RecordPackage recordPackage : recordPackageList) {
            long currentRecordPackageTimeStamp = recordPackage.getRecordPackageId() * 1000L;

            // 进入新的月份时先插入月份标题
            if (!CalendarUtils.inSameMonth(lastRecordPackageTimeStamp, currentRecordPackageTimeStamp)) {
                // For example, with two March records of 1000 and 2000 meters followed by one
                // February record of 500, the list is: a March title with 3000, two rows, a
                // February title with 500, one row.
                HistoryItem item = new HistoryItem();
                item.type = HistoryItem.TITLE;

                cal = Calendar.getInstance();
                cal.setTimeInMillis(currentRecordPackageTimeStamp);
                year = cal.get(Calendar.YEAR) + "";
                month = (cal.get(Calendar.MONTH) + 1) + "";
                item.date = year + "-" + month;
                result.add(item);

                lastRecordPackageTimeStamp = currentRecordPackageTimeStamp;

                // Closes the previous month: its title gets the distance summed so far, and the
                // running total restarts at zero for the new title.
                lastTitleItem.distance = "" + currentItemDistance;
                currentItemDistance = 0;
                lastTitleItem = item;
            }

            HistoryItem item = new HistoryItem();
            item.type = HistoryItem.CONTENT;
            item.calorie = recordPackage.getRecordPackageHeat();

            item.distance = "" + recordPackage.getRecordPackageDistance();
            item.duration = "" + recordPackage.getRecordPackageDuration();

            // The stored date must contain at least one hyphen; the first two parts are kept.
            String[] dateArray = recordPackage.getRecordPackageDate().split("-");
            item.date = dateArray[0] + "-" + dateArray[1];
            item.frequency = "" + recordPackage.getRecordPackageCadence();
            item.heartRate = "" + recordPackage.getRecordPackageHeart();
            item.speed = "" + recordPackage.getRecordPackageSpeedavg();

            item.fileName = "" + recordPackage.getRecordPackageId();
            item.timeStamp = recordPackage.getRecordPackageId();

            // The package name decides which icon set is used: names containing "run" use the
            // running icon for the plan, and others use the bike icon.
            if (FileUtils.getPackageName().contains("run")) {
                String planName = recordPackage.getRecordPackagePlanname();
                item.imageIdentifier = Plan.getRunHistoryImageIdentifier(planName);
            } else {
                String modeName = recordPackage.getRecordPackagePlanname();
                item.imageIdentifier = Plan.getBikeImageIdentifier(modeName);
            }

            result.add(item);

            currentItemDistance += recordPackage.getRecordPackageDistance();
        }

        // The last month has no following title to close it, so its total is written here after
        // the loop.
        lastTitleItem.distance = "" + currentItemDistance;
        return result;
    }

    public List<HistoryItem> getHistoryDetailList() {
        return historyDetailList;
    }
}
