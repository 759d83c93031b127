/*
 * Turns every stored record package into chart bars, one for each calendar day, week or month. The
 * constructor loads all packages once and sorts them by ascending id, which the grouping reads as
 * a timestamp in seconds. Grouping compares each record only with the start of the current bar, so
 * it depends on that order. Each bar sums distance, duration and heat, and gets a pace and a date
 * label when it closes. Heights are then scaled so the tallest bar is 1.
 */
package com.eldevik.library.history;

import com.eldevik.library.sdk.data.RecordPackage;
import com.eldevik.library.sdk.utils.CalendarUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HistoryStatisticsModel {
    public final static int DAY = 1;
    public final static int WEEK = 2;
    public final static int MONTH = 3;
    private final List<RecordPackage> recordPackageList = RecordPackage.selectAllRecordPackages();
    private final NumberFormat format = NumberFormat.getInstance();

    public HistoryStatisticsModel() {
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        Collections.sort(recordPackageList, new Comparator<RecordPackage>() {
            @Override
            public int compare(RecordPackage lhs, RecordPackage rhs) {
                if (lhs.getRecordPackageId() < rhs.getRecordPackageId()) {
                    return -1;
                } else if (lhs.getRecordPackageId() > rhs.getRecordPackageId()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Always two fraction digits, e.g. 5.0 becomes 5.00 and 5.236 becomes 5.24, using the default
     * locale's separators.
     */
    public String format(double value) {
        return format.format(value);
    }

    //生成数据列表
    public List<HistoryStatisticsBar> generateBarLengthList(int frequency) {

        List<HistoryStatisticsBar> barList;

        if (recordPackageList == null || recordPackageList.size() == 0) {
            barList = new ArrayList<HistoryStatisticsBar>();
        } else {
            long time = recordPackageList.get(0).getRecordPackageDuration() * 1000L;
            Calendar calendarOfPreviousBar = Calendar.getInstance();
            calendarOfPreviousBar.setTimeInMillis(time);

            //worst time complexity O(n)
            HistoryStatisticsBar currentBar = new HistoryStatisticsBar();
            barList = new ArrayList<HistoryStatisticsBar>();

            for (RecordPackage runningRecord : recordPackageList) {
                long timeOfRunningRecord = runningRecord.getRecordPackageId() * 1000L;
                Calendar calendarOfCurrentRecord = Calendar.getInstance();
                calendarOfCurrentRecord.setTimeInMillis(timeOfRunningRecord);

                // A record outside the current bar's period closes that bar and opens a new one
                // anchored at this record's time.
                if (!inSameBar(calendarOfPreviousBar, calendarOfCurrentRecord, frequency)) {
                    // Bars with no distance are dropped, so an empty starting bar never reaches
                    // the list and the pace division never meets a zero distance.
                    if (currentBar.height > 0) {
                        // For weeks this moves calendarOfPreviousBar back to Monday, which does no
                        // harm because it is replaced just below.
                        currentBar.dateText = convertToDateText(frequency, calendarOfPreviousBar);
                        // Duration for each 1000 distance units, e.g. 1800 over 6000 gives 300.
                        currentBar.pace = currentBar.duration / (currentBar.distance / 1000f);
                        barList.add(currentBar);
                    }

                    currentBar = new HistoryStatisticsBar();
                    time = runningRecord.getRecordPackageId() * 1000L;
                    calendarOfPreviousBar = Calendar.getInstance();
                    calendarOfPreviousBar.setTimeInMillis(time);
                }

                // Height starts as raw distance and becomes a fraction only after the loop.
                currentBar.height += runningRecord.getRecordPackageDistance();
                currentBar.distance += runningRecord.getRecordPackageDistance();
                currentBar.duration += runningRecord.getRecordPackageDuration();
                currentBar.heat += runningRecord.getRecordPackageHeat();
            }

            // The loop never closes the last open bar, so it is flushed here.
            if (currentBar.height > 0) {
                currentBar.dateText = convertToDateText(frequency, calendarOfPreviousBar);
                currentBar.pace = currentBar.duration / (currentBar.distance / 1000f);
                barList.add(currentBar);
            }

            if (barList.size() > 0) {

                // Every kept bar has a positive height, so maxHeight is positive; e.g. heights
                // 2000 and 5000 become 0.4 and 1.0.
                float maxHeight = barList.get(0).height;
                for (HistoryStatisticsBar bar : barList) {
                    if (bar.height > maxHeight) {
                        maxHeight = bar.height;
                    }
                }

                for (HistoryStatisticsBar bar : barList) {
                    bar.height = bar.height / maxHeight;
                }
            }
        }
        return barList;
    }

    /**
     * Month bars are labelled with the first of the month, e.g. 3.1, week bars with the Monday of
     * their week, and day bars with month.day. For weeks the passed calendar is changed in place.
     */
    private String convertToDateText(int frequency, Calendar calendar) {
        String dateText;
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        switch (frequency) {
            case MONTH:
                dateText = month + "." + 1;
                break;
            case WEEK:
                // Calendar.MONDAY is 2 and SUNDAY is 1, so Wednesday (4) steps back 2 days, while
                // Sunday first gives -1 and then wraps to 6.
                int difference = dayOfWeek - Calendar.MONDAY;
                if (difference < 0) {
                    difference = dayOfWeek + 7 - Calendar.MONDAY;
                }

                // Steps back whole 24-hour days; the largest step of 6 days is 518400000 ms, which
                // still fits int arithmetic.
                Date firstDayOfWeek = new Date(calendar.getTimeInMillis() - 24 * 3600 * 1000 * difference);
                calendar.setTime(firstDayOfWeek);

                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
                dateText = month + "." + day;
                break;
            case DAY:
            default:
                dateText = month + "." + day;
        }
        return dateText;
    }

    /**
     * Unknown frequencies return false, so every record would start its own bar.
     */
    private boolean inSameBar(Calendar c1, Calendar c2, int frequency) {
        switch (frequency) {
            case DAY:
                return CalendarUtils.inSameDay(c1, c2);
            case WEEK:
                return CalendarUtils.inSameWeek(c1, c2);
            case MONTH:
                return CalendarUtils.inSameMonth(c1, c2);
        }
        return false;
    }
}
