/*
 * Shows the plan library and opens PlanDetailActivity for whichever plan row is tapped, passing
 * that row's id under PLAN_ID. When the detail screen returns START_PLAN, the same result and
 * intent are passed up to the caller and this screen closes. That is how the choice reaches
 * CurrentPlanActivity.
 */
package com.eldevik.process2plan.page1planlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.process2plan.page2plandetail.PlanDetailActivity;
import com.eldevik.runkansoon.BaseActivity;
import com.eldevik.runkansoon.R;
import com.eldevik.runsdk.ui.TopBar;

@SuppressLint("unused")
public class PlanListActivity extends BaseActivity {

    /**
     * The same key is read literally as "planId" by PlanDetailActivity and CurrentPlanActivity, so
     * changing it here alone breaks both readers.
     */
    public static final String PLAN_ID = "planId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plan_list);

        int sportId = PreferencesManager.getCurrentSportId();
        ListView contentListView = (ListView)findViewById(com.eldevik.runsdk.R.id.contentListView);
        // The current sport id lets the adapter mark which plan row is the current one.
        final PlanListAdapter planListAdapter = new PlanListAdapter(this, sportId);
        contentListView.setAdapter(planListAdapter);
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                long selectedId = planListAdapter.getItemId(position);
                // Goal header rows report Plan.UNSPECIFIED as their id, so tapping them does
                // nothing.
                if(selectedId != Plan.UNSPECIFIED){
                    Intent intent = new Intent(PlanListActivity.this, PlanDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt(PLAN_ID, (int)selectedId);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            }
        });
        TopBar topBar = new TopBar(this);
        topBar.setTitle(getString(R.string.plan_library));
    }

    @Override
    protected void onStart() {
        activityType = 2;
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out of the detail screen, leaves the list open.
        if (resultCode == PlanDetailActivity.START_PLAN) {
            setResult(PlanDetailActivity.START_PLAN, data);
            finish();
        }
    }
}
