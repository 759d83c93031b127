/*
 * Adapts a PlanListModel, built for the current plan id, into list rows of two kinds. Items whose
 * planId is Plan.UNSPECIFIED become goal header rows with a name and an introduction. All other
 * items become plan rows with an image, name, introduction and a current-plan marker. getItemId
 * gives the plan id that PlanListActivity uses to decide whether a tap opens a detail screen.
 */
package com.eldevik.process2plan.page1planlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.runData.Plan;
import com.eldevik.runkansoon.R;

class PlanListAdapter extends BaseAdapter {

    private final PlanListModel planListModel;
    private final LayoutInflater layoutInflater;

    public PlanListAdapter(Context context, int currentPlanId){
        // The model is built once, so the list is not reloaded while this adapter is alive.
        planListModel = new PlanListModel(currentPlanId);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return planListModel.getPlanList().size();
    }

    @Override
    public PlanListItem getItem(int position) {
        return planListModel.getPlanList().get(position);
    }

    /*
    * 空的列表项返回-2
    * */
    @Override
    public long getItemId(int position) {
        PlanListItem item = planListModel.getPlanList().get(position);
        // A null slot also maps to Plan.UNSPECIFIED, so the click handler ignores it like a goal
        // row.
        if(item == null){
            return Plan.UNSPECIFIED;
        } else {
            return item.planId;
        }
    }

    /*
    * 主要是填充list
    * */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, since the two row kinds use
        // different layouts.
        PlanListItem item = planListModel.getPlanList().get(position);
        View itemView;
        if (item.planId == Plan.UNSPECIFIED){
            // Passing parent with false gives the row its layout params without attaching it,
            // because the ListView attaches rows itself.
            itemView = layoutInflater.inflate(R.layout.plan_list_goal, parent, false);
            TextView goalTextView = (TextView)itemView.findViewById(R.id.goalTextView);
            TextView goalIntroductionTextView = (TextView)itemView.findViewById(R.id.goalIntroductionTextView);
            goalTextView.setText(item.itemName);
            goalIntroductionTextView.setText(item.introduction);
        } else{
            itemView = layoutInflater.inflate(R.layout.plan_list_plan, parent, false);
            ImageView planImageView = (ImageView)itemView.findViewById(R.id.planImageView);
            TextView planNameTextView = (TextView)itemView.findViewById(R.id.planNameTextView);
            TextView planIntroductionTextView = (TextView)itemView.findViewById(R.id.planIntroductionTextView);
            TextView currentPlanTextView = (TextView)itemView.findViewById(R.id.currentPlanTextView);
            planImageView.setImageResource(item.imageIdentifier);
            planNameTextView.setText(item.itemName);
            planIntroductionTextView.setText(item.introduction);
            // INVISIBLE rather than GONE keeps the marker's space, so plan rows with and without
            // it keep the same layout.
            if(!item.isCurrentPlan){
                currentPlanTextView.setVisibility(View.INVISIBLE);
            }
        }
        return itemView;
    }
}
