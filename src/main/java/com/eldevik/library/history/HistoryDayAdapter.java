/*
 * Fills a list of workout rows for a given list of HistoryItem entries, using the same distance,
 * calorie and duration formatting as the main history list. In place of a full date, each row
 * shows the day of the month with a morning or afternoon label. Every row uses one layout, so
 * recycled views always carry a ViewHolder.
 */
package com.eldevik.library.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.app.AppHolder;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 历史记录子项Adapter
 */
class HistoryDayAdapter extends BaseAdapter {
    private final List<HistoryItem> dayItemList;
    private final LayoutInflater layoutInflater;

    public HistoryDayAdapter(List<HistoryItem> dayItemList, LayoutInflater layoutInflater) {
        this.dayItemList = dayItemList;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return dayItemList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HistoryItem item = dayItemList.get(position);
        final ViewHolder viewHolder;

        // Every row here shares one layout, so any recycled view has a ViewHolder tag and only
        // null needs a new inflate.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.history_detail_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.historyItemImageView = (ImageView) convertView.findViewById(R.id.historyItemImageView);
            viewHolder.distanceTextView = (TextView) convertView.findViewById(R.id.distanceTextView);
            viewHolder.calorieTextView = (TextView) convertView.findViewById(R.id.calorieTextView);
            viewHolder.durationTextView = (TextView) convertView.findViewById(R.id.durationTextView);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.historyItemImageView.setBackgroundResource(item.imageIdentifier);
        DecimalFormat df = new DecimalFormat("0.00");
        // Meters are divided by 1000 and rounded to two places. For example, "12040" is shown as
        // "12.04" plus the km suffix.
        viewHolder.distanceTextView.setText(df.format(Double.parseDouble(item.distance) / 1000)
                + AppHolder.getInstance().getString(R.string.km));

        DecimalFormat df1 = new DecimalFormat("0.0");
        viewHolder.calorieTextView.setText(df1.format(item.calorie / 1000.00)
                + AppHolder.getInstance().getString(R.string.kcal));

        // Seconds are split into hours, minutes and seconds. For example, 59 is shown as 00:00:59
        // and 7200 as 02:00:00.
        int duration = Integer.parseInt(item.duration);
        String durationStr = String.format(Locale.PRC,"%02d:%02d:%02d",
                duration / 3600,
                duration / 60 % 60,
                duration % 60);
        viewHolder.durationTextView.setText(durationStr);

        viewHolder.timeTextView.setText(getTimeText(item.timeStamp));

        return convertView;
    }

    /**
     * Converts a seconds timestamp, widened through 1000L, into the device's local calendar. It
     * returns the day of the month, the date suffix string, and a half-day label.
     */
    private String getTimeText(int timeStamp){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp * 1000L);

        StringBuilder sb = new StringBuilder();
        sb.append(cal.get(Calendar.DAY_OF_MONTH) + "");
        sb.append(AppHolder.getInstance().getString(R.string.date));

        // Hours 0 to 11 get the morning string and hours 12 to 23 the afternoon string. For
        // example, 09:30 is morning and 12:00 is afternoon.
        if(cal.get(Calendar.HOUR_OF_DAY) < 12){
            sb.append(AppHolder.getInstance().getString(R.string.morning));
        }
        else {
            sb.append(AppHolder.getInstance().getString(R.string.afternoon));
        }

        return sb.toString();
    }

    private static class ViewHolder {
        ImageView historyItemImageView;
        TextView distanceTextView;
        TextView calorieTextView;
        TextView durationTextView;
        TextView timeTextView;
    }
}
