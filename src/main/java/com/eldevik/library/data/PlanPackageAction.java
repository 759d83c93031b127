/*
 * Maps PlanPackageAction rows that link a plan package, through shipPlanPackage, to an action,
 * through shipAction, with an order value. Lists are saved in a single transaction, and the rows
 * of one package are read back sorted by planPackageActionId. getMaxId runs raw SQL to read the
 * largest planPackageActionId stored.
 */
package com.eldevik.library.data;

import android.annotation.SuppressLint;
import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "PlanPackageAction")
public class PlanPackageAction extends Model {

    @SuppressLint("unused")
    public void insert() {
        this.save();
    }

    /**
     * Same all-or-nothing pattern as the other list inserts: one failing save rolls back every
     * row, and a null list is ignored.
     */
    public static void insertList(List<PlanPackageAction> aPlanPackageActionList) {
        if (aPlanPackageActionList != null) {
            ActiveAndroid.beginTransaction();
            try {
                int len = aPlanPackageActionList.size();
                for (int i = 0; i < len; i++) {
                    aPlanPackageActionList.get(i).save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    @SuppressLint("unused")
    public static int getMaxId() {
        String sql = "SELECT max(planPackageActionId) FROM PlanPackageAction";
        int i = 0;
        Cursor aCursor = Cache.openDatabase().rawQuery(sql, null);
        if (aCursor != null) {
            if (aCursor.getCount() == 0) {
                i = 0;
                aCursor.close();
            } else {
                aCursor.moveToFirst();
                i = aCursor.getInt(0);
                aCursor.close();
            }
        }

        return i;
    }

    public static List<PlanPackageAction> selectByShipPlanPackage(int shipPlanPackage) {
        // Rows of one package, in ascending planPackageActionId order; the id is appended directly
        // into the where clause.
        return new Select().from(PlanPackageAction.class).where("shipPlanPackage = " + shipPlanPackage).orderBy("planPackageActionId ASC").execute();
    }

    @SuppressLint("unused")
    public int getPlanPackageActionId() {
        return planPackageActionId;
    }

    public void setPlanPackageActionId(int planPackageActionId) {
        this.planPackageActionId = planPackageActionId;
    }

    @SuppressLint("unused")
    public int getPlanPackageActionOrder() {
        return planPackageActionOrder;
    }

    public void setPlanPackageActionOrder(int planPackageActionOrder) {
        this.planPackageActionOrder = planPackageActionOrder;
    }

    public int getShipAction() {
        return shipAction;
    }

    public void setShipAction(int shipAction) {
        this.shipAction = shipAction;
    }

    @SuppressLint("unused")
    public int getShipPlanPackage() {
        return shipPlanPackage;
    }

    public void setShipPlanPackage(int shipPlanPackage) {
        this.shipPlanPackage = shipPlanPackage;
    }

    /**
     * Unique with REPLACE, so a repeated planPackageActionId overwrites the existing row on
     * insert.
     */
    @Column(name = "planPackageActionId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int planPackageActionId;

    @Column(name = "planPackageActionOrder")
    private int planPackageActionOrder;

    @Column(name = "shipAction")
    private int shipAction;

    /**
     * Indexed because selectByShipPlanPackage filters on this column.
     */
    @Column(name = "shipPlanPackage", index = true)
    private int shipPlanPackage;
}
