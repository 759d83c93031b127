package com.eldevik.library.sdk.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One finished run. recordPackageId is the start time in epoch seconds; it also names the run
 * file. Saving a record whose id is already stored replaces that row.
 */
@Table(name = "RecordPackage")
public class RecordPackage extends ORMModel {

    @Column(name = "recordPackageId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int recordPackageId;

    /** metres */
    @Column(name = "recordPackageDistance")
    private int recordPackageDistance;

    /** seconds */
    @Column(name = "recordPackageDuration")
    private int recordPackageDuration;

    /** calories (shown divided by 1000 as kcal) */
    @Column(name = "recordPackageHeat")
    private int recordPackageHeat;

    /** average heart rate, bpm */
    @Column(name = "recordPackageHeart")
    private int recordPackageHeart;

    /** average step frequency, steps per minute */
    @Column(name = "recordPackageCadence")
    private int recordPackageCadence;

    /** average speed, m/s truncated */
    @Column(name = "recordPackageSpeedavg")
    private int recordPackageSpeedavg;

    /** "year-month-day" */
    @Column(name = "recordPackageDate")
    private String recordPackageDate;

    @Column(name = "recordPackagePlanname")
    private String recordPackagePlanname;

    /** 1 when the record is on the server */
    @Column(name = "recordPackageIsupload")
    private int recordPackageIsupload;

    /** 1 when the run file is in the server's storage */
    @Column(name = "recordPackageIsossupload")
    private int recordPackageIsossupload;

    public RecordPackage() {
        super();
    }

    /**
     * All records, oldest first.
     */
    public static List<RecordPackage> selectAllRecordPackages() {
        return selectAllRecordPackages("ASC");
    }

    /**
     * All records ordered by id (= start time); order is "asc" or "desc" in any case, anything
     * else counts as ascending. Never null.
     */
    public static List<RecordPackage> selectAllRecordPackages(String order) {
        String direction = "desc".equalsIgnoreCase(order == null ? null : order.trim()) ? "DESC" : "ASC";
        List<RecordPackage> result = new Select().from(RecordPackage.class)
                .orderBy("recordPackageId " + direction).execute();
        return result == null ? new ArrayList<RecordPackage>() : result;
    }

    /**
     * Records with the given run-file upload flag (0 = file not uploaded yet), oldest first.
     */
    public static List<RecordPackage> selectByOssIsUpload(int isOssUpload) {
        List<RecordPackage> result = new Select().from(RecordPackage.class)
                .where("recordPackageIsossupload = ?", isOssUpload)
                .orderBy("recordPackageId ASC").execute();
        return result == null ? new ArrayList<RecordPackage>() : result;
    }

    /**
     * The record with this id, or null.
     */
    public static RecordPackage selectByRecordPackageId(int recordPackageId) {
        List<RecordPackage> result = new Select().from(RecordPackage.class)
                .where("recordPackageId = ?", recordPackageId).limit(1).execute();
        if (result == null || result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

    /**
     * Sum of the distances of all records, in metres.
     */
    public static int getTotalDistance() {
        int total = 0;
        for (RecordPackage record : selectAllRecordPackages()) {
            total += record.getRecordPackageDistance();
        }
        return total;
    }

    /**
     * Sum of the durations of all records, in seconds.
     */
    public static int getTotalTrainingTime() {
        int total = 0;
        for (RecordPackage record : selectAllRecordPackages()) {
            total += record.getRecordPackageDuration();
        }
        return total;
    }

    /**
     * Sum of the calories of all records (cal; the screen divides by 1000).
     */
    public static int getTotalCalorie() {
        int total = 0;
        for (RecordPackage record : selectAllRecordPackages()) {
            total += record.getRecordPackageHeat();
        }
        return total;
    }

    /**
     * Number of distinct local calendar days with at least one record (by start time).
     */
    public static int getDayCount() {
        Set<String> days = new HashSet<>();
        Calendar calendar = Calendar.getInstance();
        for (RecordPackage record : selectAllRecordPackages()) {
            calendar.setTimeInMillis(record.getRecordPackageId() * 1000L);
            days.add(calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.DAY_OF_YEAR));
        }
        return days.size();
    }

    public int getRecordPackageId() {
        return recordPackageId;
    }

    public void setRecordPackageId(int recordPackageId) {
        this.recordPackageId = recordPackageId;
    }

    public int getRecordPackageDistance() {
        return recordPackageDistance;
    }

    public void setRecordPackageDistance(int recordPackageDistance) {
        this.recordPackageDistance = recordPackageDistance;
    }

    public int getRecordPackageDuration() {
        return recordPackageDuration;
    }

    public void setRecordPackageDuration(int recordPackageDuration) {
        this.recordPackageDuration = recordPackageDuration;
    }

    public int getRecordPackageHeat() {
        return recordPackageHeat;
    }

    public void setRecordPackageHeat(int recordPackageHeat) {
        this.recordPackageHeat = recordPackageHeat;
    }

    public int getRecordPackageHeart() {
        return recordPackageHeart;
    }

    public void setRecordPackageHeart(int recordPackageHeart) {
        this.recordPackageHeart = recordPackageHeart;
    }

    public int getRecordPackageCadence() {
        return recordPackageCadence;
    }

    public void setRecordPackageCadence(int recordPackageCadence) {
        this.recordPackageCadence = recordPackageCadence;
    }

    public int getRecordPackageSpeedavg() {
        return recordPackageSpeedavg;
    }

    public void setRecordPackageSpeedavg(int recordPackageSpeedavg) {
        this.recordPackageSpeedavg = recordPackageSpeedavg;
    }

    public String getRecordPackageDate() {
        return recordPackageDate;
    }

    public void setRecordPackageDate(String recordPackageDate) {
        this.recordPackageDate = recordPackageDate;
    }

    public String getRecordPackagePlanname() {
        return recordPackagePlanname;
    }

    public void setRecordPackagePlanname(String recordPackagePlanname) {
        this.recordPackagePlanname = recordPackagePlanname;
    }

    public int getRecordPackageIsupload() {
        return recordPackageIsupload;
    }

    public void setRecordPackageIsupload(int recordPackageIsupload) {
        this.recordPackageIsupload = recordPackageIsupload;
    }

    public int getRecordPackageIsossupload() {
        return recordPackageIsossupload;
    }

    public void setRecordPackageIsossupload(int recordPackageIsossupload) {
        this.recordPackageIsossupload = recordPackageIsossupload;
    }
}
