/*
 * Maps a PlanPackage row that belongs to a plan through its shipPlan column and can be sent as a
 * Parcel. Lists of packages are saved in one transaction, and a plan's packages are read back in
 * planPackageId order. getCurrentPlanPackageOrder and isPlanFinished combine that list, or the
 * plan id alone, with the plan's Cursor record and its finished-package count to work out
 * progress.
 */
package com.eldevik.library.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.eldevik.library.sdk.data.Cursor;
import com.eldevik.library.sdk.utils.TimeUtils;

import java.util.List;

@Table(name = "PlanPackage")
public class PlanPackage extends Model implements Parcelable {

    public static final Creator<PlanPackage> CREATOR = new Creator<PlanPackage>() {
        @Override
        public PlanPackage createFromParcel(Parcel source) {
            return new PlanPackage(source);
        }

        @Override
        public PlanPackage[] newArray(int size) {
            return new PlanPackage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight ints and two strings are written in this fixed order; the Parcel constructor reads
        // them back in the same order, so both must change together.
        dest.writeInt(this.planPackageId);
        dest.writeInt(this.planPackageOrder);
        dest.writeInt(this.planPackageTargetfrequence);
        dest.writeInt(this.planPackageTargetdistance);
        dest.writeInt(this.planPackageDuration);
        dest.writeInt(this.planPackageHeat);
        dest.writeInt(this.shipPlan);
        dest.writeString(this.planPackageText);
        dest.writeInt(this.planPackageWeekorder);
        dest.writeString(this.planPackageWeektext);
    }

    /**
     * Public no-argument constructor that ActiveAndroid needs to create instances from rows.
     */
    public PlanPackage() {
    }

    @SuppressLint("unused")
    public void update() {
        // Both update and insert only call save, so which SQL runs is decided by save and not by
        // the method name.
        save();
    }

    @SuppressLint("unused")
    public void insert() {
        save();
    }

    public static void insertList(List<PlanPackage> aPlanPackageList) {
        if (aPlanPackageList != null) {
            // All saves share one transaction; setTransactionSuccessful is only reached if every
            // save returns, so an exception makes endTransaction roll back the whole list. A null
            // list does nothing.
            ActiveAndroid.beginTransaction();
            try {
                int len = aPlanPackageList.size();
                for (int i = 0; i < len; i++) {
                    aPlanPackageList.get(i).save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    public int getPlanPackageId() {
        return planPackageId;
    }

    public void setPlanPackageId(int planPackageId) {
        this.planPackageId = planPackageId;
    }

    public int getPlanPackageOrder() {
        return planPackageOrder;
    }

    public void setPlanPackageOrder(int planPackageOrder) {
        this.planPackageOrder = planPackageOrder;
    }

    @SuppressLint("unused")
    public int getPlanPackageTargetfrequence() {
        return planPackageTargetfrequence;
    }

    public void setPlanPackageTargetfrequence(int planPackageTargetfrequence) {
        this.planPackageTargetfrequence = planPackageTargetfrequence;
    }

    public int getPlanPackageTargetdistance() {
        return planPackageTargetdistance;
    }

    public void setPlanPackageTargetdistance(int planPackageTargetdistance) {
        this.planPackageTargetdistance = planPackageTargetdistance;
    }

    public int getPlanPackageDuration() {
        return planPackageDuration;
    }

    public void setPlanPackageDuration(int planPackageDuration) {
        this.planPackageDuration = planPackageDuration;
    }

    public int getPlanPackageHeat() {
        return planPackageHeat;
    }

    public void setPlanPackageHeat(int planPackageHeat) {
        this.planPackageHeat = planPackageHeat;
    }

    @SuppressLint("unused")
    public int getShipPlan() {
        return shipPlan;
    }

    public void setShipPlan(int shipPlan) {
        this.shipPlan = shipPlan;
    }

    public String getPlanPackageText() {
        return planPackageText;
    }

    public void setPlanPackageText(String planPackageText) {
        this.planPackageText = planPackageText;
    }

    public int getPlanPackageWeekorder() {
        return planPackageWeekorder;
    }

    public void setPlanPackageWeekorder(int planPackageWeekorder) {
        this.planPackageWeekorder = planPackageWeekorder;
    }

    public String getPlanPackageWeektext() {
        return planPackageWeektext;
    }

    public void setPlanPackageWeektext(String planPackageWeektext) {
        this.planPackageWeektext = planPackageWeektext;
    }

    private PlanPackage(Parcel in) {
        // Reads in exactly the order writeToParcel wrote; Parcel strings may come back null if
        // null was written.
        this.planPackageId = in.readInt();
        this.planPackageOrder = in.readInt();
        this.planPackageTargetfrequence = in.readInt();
        this.planPackageTargetdistance = in.readInt();
        this.planPackageDuration = in.readInt();
        this.planPackageHeat = in.readInt();
        this.shipPlan = in.readInt();
        this.planPackageText = in.readString();
        this.planPackageWeekorder = in.readInt();
        this.planPackageWeektext = in.readString();
    }

    public static List<PlanPackage> selectByShipPlan(int shipPlan) {
        // Returns every package of the plan, sorted ascending by planPackageId, so list positions
        // follow id order rather than planPackageOrder.
        return new Select().from(PlanPackage.class).where("shipPlan = " + shipPlan).orderBy("planPackageId ASC").execute();
    }

    /**
     * Returns 0 when the plan has no Cursor record or its finished count is 0; otherwise the
     * finished count, less one when the cursor was updated today and its current-package-finished
     * flag is nonzero. Example: count 3, updated today, flag 1 gives 2; the same cursor last
     * updated on an earlier day gives 3.
     */
    public static int getCurrentPlanPackageOrder(int planId) {
        int result = 0;
        Cursor aCursor = Cursor.selectByPlanId(planId);
        if (aCursor == null) {
            result = 0;
        } else {
            result = aCursor.getCursorPlanpackageFinishedCount();
            // The zero case is kept apart so the decrement below can never bring the result under
            // 0.
            if (result == 0) {
                result = 0;
            } else {
                int cursorHasCurrentPlan = aCursor.getCursorHascurrentplanpackagefinished();
                int updateCursorTime = aCursor.getCursorUpdatetime();
                // A package finished today still counts as the current one
                if (TimeUtils.isTimeStampToday(updateCursorTime)) {
                    if (cursorHasCurrentPlan != 0) {
                        result--;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True only when the plan has a Cursor record whose finished count is at least the number of
     * packages stored for the plan. Example: 5 packages with count 5 or 6 gives true, count 4
     * gives false; no cursor gives false whatever the list holds.
     */
    public static boolean isPlanFinished(int planId) {
        boolean result = false;
        Cursor aCursor = Cursor.selectByPlanId(planId);
        List<PlanPackage> aPlanPackageList = PlanPackage.selectByShipPlan(planId);
        if (aCursor == null) {
            result = false;
        } else {
            int order = aCursor.getCursorPlanpackageFinishedCount();
            if (order >= aPlanPackageList.size()) {
                result = true;
                aPlanPackageList.clear();
            } else {
                result = false;
                aPlanPackageList.clear();
            }
        }
        return result;
    }

    /**
     * Unique with REPLACE, so saving a package whose planPackageId already exists replaces the
     * stored row.
     */
    @Column(name = "planPackageId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int planPackageId;

    @Column(name = "planPackageOrder")
    private int planPackageOrder;

    @Column(name = "planPackageTargetfrequence")
    private int planPackageTargetfrequence;

    @Column(name = "planPackageTargetdistance")
    private int planPackageTargetdistance;

    @Column(name = "planPackageDuration")
    private int planPackageDuration;

    @Column(name = "planPackageHeat")
    private int planPackageHeat;

    /**
     * Indexed because selectByShipPlan filters on this column.
     */
    @Column(name = "shipPlan", index = true)
    private int shipPlan;

    /**
     * Text columns may hold null; Parcel writeString and readString carry null through unchanged.
     */
    @Column(name = "planPackageText")
    private String planPackageText;

    @Column(name = "planPackageWeekorder")
    private int planPackageWeekorder;

    @Column(name = "planPackageWeektext")
    private String planPackageWeektext;
}
