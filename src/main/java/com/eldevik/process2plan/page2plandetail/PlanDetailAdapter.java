/*
 * Turns a PlanDetailModel's weeks into list rows. Each row holds a title and a nested ListView of
 * that week's days, fed by PlanDetailWeekAdapter. A week's title is faded when every day in it is
 * finished. Rows are read from the model on each call, so changing the model's list and notifying
 * the adapter is enough to refresh the display.
 */
package com.eldevik.process2plan.page2plandetail;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.utils.HeightUtils;
import com.eldevik.runkansoon.R;

public class PlanDetailAdapter extends BaseAdapter {

    /**
     * Not final, because setPlanDetailModel can swap in another model; a following
     * notifyDataSetChanged then redraws from the new one.
     */
    private PlanDetailModel planDetailModel;
    private final LayoutInflater layoutInflater;

    public PlanDetailAdapter(PlanDetailModel planDetailModel){
        this.planDetailModel = planDetailModel;
        layoutInflater = LayoutInflater.from(AppHolder.getInstance());
    }

    @Override
    public int getCount() {
        return planDetailModel.getPlanDetailList().size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, and row ids are just the positions.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
    * 生成主界面ListView的View
    * */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanDetailWeekData item = planDetailModel.getPlanDetailList().get(position);
        // A new row and a new inner adapter are built on every call; convertView is ignored.
        View itemView = layoutInflater.inflate(R.layout.plan_detail_week, parent, false);

        TextView weekTitle = (TextView)itemView.findViewById(R.id.titleTextView);
        weekTitle.setText(item.weekTitle);
        ListView planDetailWeekListView = (ListView)itemView.findViewById(R.id.planDetailWeekListView);

        // 判断这一周是否已经完成
        boolean currentWeekHasFinished = true;
        // A week is greyed only when all of its days are finished.
        for(int i = 0; i < item.dayList.size(); i++){
            boolean hasFinished = item.dayList.get(i).hasFinished;
            if(!hasFinished){
                currentWeekHasFinished = false;
            }
        }

        // For example, days marked finished, finished, not finished leave the flag false, so the
        // title keeps full grey. An empty day list would leave the flag true, but the model never
        // builds a week with no days.
        if(currentWeekHasFinished){
            // This is the same grey with alpha 0x80, about half opacity, matching the finished day
            // rows.
            weekTitle.setTextColor(Color.parseColor("#80666666"));
        } else {
            weekTitle.setTextColor(Color.parseColor("#666666"));
        }
        PlanDetailWeekAdapter adapter = new PlanDetailWeekAdapter(item.dayList);
        planDetailWeekListView.setAdapter(adapter);
        // Runs after setAdapter, so the height helper works from this week's day rows.
        HeightUtils.setListViewHeightBasedOnChildren(planDetailWeekListView);
        return itemView;
    }

    public void setPlanDetailModel(PlanDetailModel planDetailModel) {
        this.planDetailModel = planDetailModel;
    }
}
