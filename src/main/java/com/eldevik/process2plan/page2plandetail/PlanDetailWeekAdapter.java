/*
 * Renders one week's day entries as rows with an icon and the training text. Finished days show
 * the finish icon in faded grey. Unfinished days at the first three positions get the day-1 to
 * day-3 icons in full grey.
 */
package com.eldevik.process2plan.page2plandetail;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.runkansoon.R;

import java.util.List;

class PlanDetailWeekAdapter extends BaseAdapter {

    /**
     * The week's list is taken from the model and used as given.
     */
    private final List<PlanDetailDayData> dayList;
    private final LayoutInflater layoutInflater;

    public PlanDetailWeekAdapter(List<PlanDetailDayData> dayList){
        this.dayList = dayList;
        layoutInflater = LayoutInflater.from(AppHolder.getInstance());
    }

    @Override
    public int getCount() {
        return dayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is ignored.
        View itemView = layoutInflater.inflate(R.layout.plan_detail_day_training_item, parent, false);
        ImageView dayImageView = (ImageView)itemView.findViewById(R.id.dayImageView);
        TextView dayTextView = (TextView)itemView.findViewById(R.id.dayTextView);
        PlanDetailDayData dayData = dayList.get(position);
        dayTextView.setText(dayData.dayTrainingContent);

        if(dayData.hasFinished){
            dayImageView.setImageResource(R.drawable.plan_day_finish);
            // This is the same grey with alpha 0x80, about half opacity, matching faded week
            // titles.
            dayTextView.setTextColor(Color.parseColor("#80666666"));
        } else{
            // The icon follows the row's position within the week, not the package order, so the
            // second row gets plan_day_2 whatever its package number. Rows past position 2 keep
            // the layout's defaults.
            if(position == 0){
                dayImageView.setImageResource(R.drawable.plan_day_1);
                dayTextView.setTextColor(Color.parseColor("#666666"));
            } else if(position == 1){
                dayImageView.setImageResource(R.drawable.plan_day_2);
                dayTextView.setTextColor(Color.parseColor("#666666"));
            } else if(position == 2){
                dayImageView.setImageResource(R.drawable.plan_day_3);
                dayTextView.setTextColor(Color.parseColor("#666666"));
            }
        }
        return itemView;
    }
}
