/*
 * Maps an Action table row of six integer columns that can also be sent between Android components
 * as a Parcel. The CREATOR rebuilds an Action through the private Parcel constructor, which reads
 * the values in the same order writeToParcel writes them. selectByActionId loads one stored row by
 * its actionId column.
 */
package com.eldevik.library.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.eldevik.library.sdk.data.ORMModel;

import java.util.List;

@Table(name = "Action")
public class Action extends ORMModel implements Parcelable {
    @SuppressLint("unused")
    public final static Creator<Action> CREATOR = new Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel source) {
            return new Action(source);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the object carries no file descriptors, only plain ints.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these six writes is the wire format; the Parcel constructor must read the
        // same fields in the same order, so a new field has to be added in both places at the same
        // position.
        dest.writeInt(this.actionId);
        dest.writeInt(this.actionType);
        dest.writeInt(this.actionDistance);
        dest.writeInt(this.actionDuration);
        dest.writeInt(this.actionFrequence);
        dest.writeInt(this.actionHeat);
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getActionDistance() {
        return actionDistance;
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    public int getActionDuration() {
        return actionDuration;
    }

    public void setActionDuration(int actionDuration) {
        this.actionDuration = actionDuration;
    }

    public int getActionFrequence() {
        return actionFrequence;
    }

    public void setActionFrequence(int actionFrequence) {
        this.actionFrequence = actionFrequence;
    }

    public int getActionHeat() {
        return actionHeat;
    }

    public void setActionHeat(int actionHeat) {
        this.actionHeat = actionHeat;
    }

    /**
     * ActiveAndroid builds rows through a public no-argument constructor, so this one must stay.
     */
    public Action() {
    }

    private Action(Parcel in) {
        this.actionId = in.readInt();
        this.actionType = in.readInt();
        this.actionDistance = in.readInt();
        this.actionDuration = in.readInt();
        this.actionFrequence = in.readInt();
        this.actionHeat = in.readInt();
    }

    public static Action selectByActionId(int actionId) {
        // The id is appended straight into the where clause, so actionId 7 becomes "actionId = 7";
        // limit(1) keeps at most one row, and null is returned when nothing matches.
        List<Action> queryResult = new Select().from(Action.class).where("actionId = " + actionId).limit(1).execute();
        if (queryResult == null || queryResult.size() == 0) {
            return null;
        }
        else
            return queryResult.get(0);
    }

    /**
     * Unique with REPLACE, so inserting a second Action with the same actionId replaces the stored
     * row instead of failing.
     */
    @Column(name = "actionId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int actionId;

    @Column(name = "actionType")
    private int actionType;

    @Column(name = "actionDistance")
    private int actionDistance;


    @Column(name = "actionDuration")
    private int actionDuration;

    @Column(name = "actionFrequence")
    private int actionFrequence;

    @Column(name = "actionHeat")
    private int actionHeat;
}
