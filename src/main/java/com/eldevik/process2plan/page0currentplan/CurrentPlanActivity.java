/*
 * Shows the user's current training plan on the shared plan-detail layout, using the sport id kept
 * in PreferencesManager. setViews hides the controls that only the standalone detail screen uses.
 * It then either fills the title, summary and week list from a PlanDetailModel, or wires the
 * select button when no plan exists. Both the list icon and the select button open
 * PlanListActivity for a result. A START_PLAN result coming back through that screen switches the
 * stored id, rebuilds the views and moves the main tabs to the sport tab.
 */
package com.eldevik.process2plan.page0currentplan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevik.library.MainActivity;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.process1start.page1start.fragment.PlanFragment;
import com.eldevik.process2plan.page1planlist.PlanListActivity;
import com.eldevik.process2plan.page2plandetail.PlanDetailActivity;
import com.eldevik.process2plan.page2plandetail.PlanDetailAdapter;
import com.eldevik.process2plan.page2plandetail.PlanDetailModel;
import com.eldevik.runkansoon.R;
import com.eldevik.runsdk.activity.DoubleClickToExitActivity;

@SuppressLint("unused")
public class CurrentPlanActivity extends DoubleClickToExitActivity {

    /**
     * Set to true by PlanDetailActivity after a plan is abandoned. onResume then rebuilds the week
     * list once and clears the flag, so later resumes skip the reload.
     */
    public static boolean IS_PROGRESS_REFRESHING_NEEDED = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plan_detail);
        int sportId = PreferencesManager.getCurrentSportId();
        setViews(sportId);
    }

    @Override
    protected void onStart() {
        // Assigned before super.onStart(), so the inherited onStart runs with the value already in
        // place.
        activityType = 2;
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the week list is rebuilt here, since abandoning progress leaves the plan's title
        // and summary unchanged.
        if(IS_PROGRESS_REFRESHING_NEEDED){
            int sportId = PreferencesManager.getCurrentSportId();
            PlanDetailModel planDetailModel = new PlanDetailModel(sportId);
            setListView(planDetailModel);
            IS_PROGRESS_REFRESHING_NEEDED = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // START_PLAN is forwarded by PlanListActivity. The data is the intent that opened the
        // detail screen, so its extras carry "planId".
        if (resultCode == PlanDetailActivity.START_PLAN) {
            // PlanListActivity forwards the detail screen's own intent as data for this result
            // code, so its extras carry the chosen plan id.
            int planId = data.getExtras().getInt("planId");
            // The chosen plan id is stored as the current sport id, which onCreate, onResume and
            // PlanListActivity all read back.
            PreferencesManager.setCurrentSportId(planId);
            setViews(planId);
            // Flags the start-page plan fragment to reload. It then switches the host to its first
            // tab and checks the matching radio button, so the tab and the button stay in step.
            PlanFragment.isRefreshingNeeded = true;
            MainActivity.tabHost.setCurrentTab(0);
            MainActivity.radioGroup.check(R.id.main_sport);
        }
    }

    /**
     * Runs on create and again after a new plan is chosen. A listener set a second time replaces
     * the earlier one.
     */
    private void setViews(int sportId) {
        setViewVisibility(sportId);

        findViewById(R.id.planListImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code is not checked in onActivityResult, so only the result code
                // matters.
                startActivityForResult(new Intent(CurrentPlanActivity.this, PlanListActivity.class), 0);
            }
        });

        // With a plan, the model supplies the summary, title and weeks. Without one, the no-plan
        // panel's select button is the only way into the plan library besides the list icon.
        if(Plan.isPlan(sportId)){
            // 用户已经有计划
            PlanDetailModel planDetailModel = new PlanDetailModel(sportId);
            Plan plan = planDetailModel.getPlan();
            setPlanSummary(plan);
            setTitleLayout(plan);
            setListView(planDetailModel);
        } else {
            // 用户还没有计划
            Button selectPlanButton = (Button)findViewById(R.id.selectPlanButton);
            selectPlanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(CurrentPlanActivity.this, PlanListActivity.class), 0);
                }
            });

        }
    }

    private void setViewVisibility(int sportId) {
        Button resumeButton = (Button)findViewById(R.id.resumeButton);
        // The resume button, its divider, the back arrow and the abandon link belong to the
        // standalone detail screen that shares this layout.
        resumeButton.setVisibility(View.GONE);
        View line = findViewById(R.id.resumeButtonTopLine);
        line.setVisibility(View.GONE);
        findViewById(R.id.backImageView).setVisibility(View.INVISIBLE);
        findViewById(R.id.abandonTextView).setVisibility(View.INVISIBLE);
        // no_plan_layout is hidden only when a plan exists. With no plan it stays visible, and its
        // select button leads to the plan library.
        if(Plan.isPlan(sportId)){
            RelativeLayout noPlanLayout = (RelativeLayout)findViewById(R.id.no_plan_layout);
            noPlanLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setPlanSummary(Plan plan) {
        int imageIdentifier = Plan.getImageIdentifier(plan.getPlanId());
        ImageView trainingPlanImageView = (ImageView)findViewById(R.id.trainingPlanImageView);
        TextView trainingIntroductionTextView = (TextView)findViewById(R.id.trainingIntroductionTextView);
        trainingPlanImageView.setBackgroundResource(imageIdentifier);
        // Full-width commas get a trailing space, so "A，B" shows as "A， B".
        trainingIntroductionTextView.setText(plan.getPlanText().replace("，", "， "));
    }

    private void setTitleLayout(Plan plan) {
        if(plan != null){
            TextView title = (TextView)findViewById(R.id.titleTextView);
            title.setText(plan.getPlanName());
        }
    }

    private void setListView(PlanDetailModel planDetailModel){
        // The list id comes from the runsdk library's R class rather than this app's.
        ListView contentListView = (ListView)findViewById(com.eldevik.runsdk.R.id.contentListView);
        PlanDetailAdapter adapter = new PlanDetailAdapter(planDetailModel);
        contentListView.setAdapter(adapter);
    }
}
