/*
 * Holds one history row, either a month title or a workout, as public fields that HistoryModel
 * fills and the adapters read. It is Parcelable, so a row can be written to and rebuilt from a
 * Parcel.
 */
package com.eldevik.library.history;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 历史记录子项实体
 */
public class HistoryItem implements Parcelable {
    /**
     * Values for type. A TITLE row uses only date and distance; a CONTENT row uses the workout
     * fields.
     */
    public static final int TITLE = 1;
    public static final int CONTENT = 2;
    public int type;

    // 历史记录图标资源
    public int imageIdentifier;
    public String fileName;
    public String distance;
    public String duration;
    public int calorie;
    public int timeStamp;
    public String date;

    public String speed;
    public String heartRate;
    public String frequency;

    public HistoryItem(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order. The Parcel constructor must read them back in exactly
     * the same order and with the same types, or the values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.imageIdentifier);
        dest.writeString(this.fileName);
        dest.writeString(this.distance);
        dest.writeString(this.duration);
        dest.writeInt(this.calorie);
        dest.writeInt(this.timeStamp);
        dest.writeString(this.date);
        dest.writeString(this.speed);
        dest.writeString(this.heartRate);
        dest.writeString(this.frequency);
    }

    @SuppressLint("unused")
    public static final Parcelable.Creator<HistoryItem> CREATOR = new Parcelable.Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel in) {
            return new HistoryItem(in);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };

    /**
     * Mirrors writeToParcel field by field: the ints come from readInt and the Strings from
     * readString.
     */
    private HistoryItem(Parcel in) {
        this.type = in.readInt();
        this.imageIdentifier = in.readInt();
        this.fileName = in.readString();
        this.distance = in.readString();
        this.duration = in.readString();
        this.calorie = in.readInt();
        this.timeStamp = in.readInt();
        this.date = in.readString();
        this.speed = in.readString();
        this.heartRate = in.readString();
        this.frequency = in.readString();
    }
}
