/*
 * Stores plan summaries in the ActiveAndroid table SummaryPlan, kept unique by summaryPlanIndex,
 * and makes them Parcelable. insertList saves a whole list in one transaction, and the static
 * selects return every summary or the one with a given index. The getters and setters carry
 * plan-style names but read and write the summaryPlan columns.
 */
package com.eldevik.library.runData;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "SummaryPlan")
public class PlanSummary extends Model implements Parcelable {

    @SuppressLint("unused")
    public static final int HEALTH = 1000;
    @SuppressLint("unused")
    public static final int LOSE_WEIGHT = 1001;
    @SuppressLint("unused")
    public static final int BODYBUILDING = 1002;
    public static final int FREE_TRAINING = 0;

    @Column(name = "summaryPlanLevel")
    private int summaryPlanLevel;

    /**
     * The column is unique with REPLACE, so saving a summary whose index is already stored
     * replaces that row; indexes count up from 0.
     */
    @Column(name = "summaryPlanIndex", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int summaryPlanIndex;                   // 0 1 2 ...

    @Column(name = "summaryPlanName")
    private String summaryPlanName;

    @Column(name = "summaryPlanText")
    private String summaryPlanText;                 // detail information about plan.

    @SuppressLint("unused")
    public void insert() {
        save();
    }

    public static void insertList(List<PlanSummary> aPlanSummaryList) {
        // A null list returns without touching the database. The saves share one transaction, so
        // an exception in any save leaves none of them committed.
        if (null == aPlanSummaryList) {
            return;
        }
        ActiveAndroid.beginTransaction();
        try {
            for (int i = 0, len = aPlanSummaryList.size(); i < len; ++i) {
                PlanSummary planSummary = aPlanSummaryList.get(i);
                planSummary.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        }finally {
            ActiveAndroid.endTransaction();
        }
    }

    @SuppressLint("unused")
    public void update() {
        save();
    }

    /**
     * ActiveAndroid uses this no-argument constructor when it builds rows from query results.
     */
    public PlanSummary() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressLint("unused")
    public int getPlanLevel() {
        return summaryPlanLevel;
    }

    public void setPlanLevel(int planLevel) {
        this.summaryPlanLevel = planLevel;
    }

    public int getPlanIndex() {
        return summaryPlanIndex;
    }

    public void setPlanIndex(int planIndex) {
        this.summaryPlanIndex = planIndex;
    }

    public String getPlanName() {
        return summaryPlanName;
    }

    public void setPlanName(String planName) {
        this.summaryPlanName = planName;
    }

    public String getPlanText() {
        return summaryPlanText;
    }

    public void setPlanText(String planText) {
        this.summaryPlanText = planText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match PlanSummary(Parcel): level, index, name, text.
        dest.writeInt(summaryPlanLevel);
        dest.writeInt(summaryPlanIndex);
        dest.writeString(summaryPlanName);
        dest.writeString(summaryPlanText);
    }

    @SuppressLint("unused")
    public static final Creator<PlanSummary> CREATOR = new Creator<PlanSummary>() {

        @Override
        public PlanSummary createFromParcel(Parcel in) {
            return new PlanSummary(in);
        }

        @Override
        public PlanSummary[] newArray(int size) {
            return new PlanSummary[size];
        }
    };

    /**
     * The constructor is private, so parcel copies are made only through CREATOR.
     */
    private PlanSummary(Parcel in) {
        summaryPlanLevel = in.readInt();
        summaryPlanIndex = in.readInt();
        summaryPlanName = in.readString();
        summaryPlanText = in.readString();
    }
    public static List<PlanSummary> selectAllPlanSummaries(){
        return new Select().from(PlanSummary.class)
                .execute();
    }
    @SuppressLint("unused")
    public static PlanSummary selectByPlanIndex(int planIndex){
        // summaryPlanIndex is unique, so at most one row matches; when no row matches, the result
        // is null.
        List<PlanSummary> queryResult = new Select().from(PlanSummary.class)
                .where("summaryPlanIndex = ?",planIndex).execute();
        if(null == queryResult || queryResult.size() == 0) {
            return null;
        }else {
            return queryResult.get(0);
        }
    }
}
