/*
 * ListView adapter over the model's history list, whose items are either month headers or
 * measurements. Each kind has its own view type and layout, so the ListView only hands back a
 * recycled view of the matching kind. Records show a formatted time and a heart rate coloured by
 * the model's isTooHigh. Headers show their title and cannot be clicked.
 */
package com.eldevik.library.setting.restingheartrate;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of RestingHeartRateModel.getHistoryList(): month headers and measurements.
 */
public class RestingHeartRateAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    /**
     * Month, day, then 24-hour time, in the device's default locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());
    /**
     * Replaced by refreshData; every count, item and colour check reads the current model.
     */
    private RestingHeartRateModel model;

    public RestingHeartRateAdapter(Context context, RestingHeartRateModel model) {
        this.layoutInflater = LayoutInflater.from(context);
        this.model = model;
    }

    /** Shows that model's rows from now on; the caller calls notifyDataSetChanged. */
    public void refreshData(RestingHeartRateModel model) {
        this.model = model;
    }

    @Override
    public int getCount() {
        // Each call asks the model for its list, so rows follow the model that is current at that
        // moment.
        return model.getHistoryList().size();
    }

    @Override
    public RestingHeartRateItem getItem(int position) {
        return model.getHistoryList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, header 0 and record 1, so each kind only gets a recycled view of its own
        // layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type == RestingHeartRateItem.TYPE_RECORD ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only measurement rows take clicks; month headers are not selectable.
        return getItem(position).type == RestingHeartRateItem.TYPE_RECORD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RestingHeartRateItem item = getItem(position);
        if (item.type == RestingHeartRateItem.TYPE_RECORD) {
            View view = convertView != null ? convertView
                    : layoutInflater.inflate(R.layout.misc_resting_heart_rate_record, parent, false);
            TextView timeTextView = (TextView) view.findViewById(R.id.miscRestingHeartRateTimeTextView);
            TextView valueTextView = (TextView) view.findViewById(R.id.miscRestingHeartRateValueTextView);
            // item.time is in seconds, and Date wants milliseconds, hence the factor 1000.
            timeTextView.setText(timeFormat.format(new Date(item.time * 1000L)));
            valueTextView.setText(String.valueOf(item.heartRate));
            // Colour depends on the model's isTooHigh for this value.
            valueTextView.setTextColor(model.isTooHigh(item.heartRate) ? Color.parseColor("#E74C3C")
                    : Color.parseColor("#66BA98"));
            return view;
        } else {
            // The header layout's root view is the TextView itself, hence the cast of the whole
            // row.
            TextView view = (TextView) (convertView != null ? convertView
                    : layoutInflater.inflate(R.layout.misc_resting_heart_rate_header, parent, false));
            view.setText(item.title);
            return view;
        }
    }
}
