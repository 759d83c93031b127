/*
 * Shows one plan's details for the "planId" extra of its intent, and lets the user start that plan
 * or abandon progress on it. onCreate builds a PlanDetailModel and wires the resume button. It
 * then hides the controls used only by CurrentPlanActivity on the shared layout and fills the
 * summary, title, abandon link and week list. Starting returns START_PLAN with this screen's own
 * intent, so the caller can read the plan id from its extras. Abandoning resets the model and the
 * stored cursor, refreshes the list through the adapter field, raises refresh flags for other
 * screens and queues a cursor upload.
 */
package com.eldevik.process2plan.page2plandetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.sync.SetCursorSync;
import com.eldevik.process1start.page1start.fragment.PlanFragment;
import com.eldevik.process2plan.page0currentplan.CurrentPlanActivity;
import com.eldevik.runkansoon.BaseActivity;
import com.eldevik.runkansoon.R;

@SuppressLint("unused")
public class PlanDetailActivity extends BaseActivity implements SetCursorSync.UploadCursorInterface{

    /**
     * Result code checked by PlanListActivity and CurrentPlanActivity.
     */
    public static final int START_PLAN = 42;

    /**
     * Shared by every listener here. The abandon handler changes it in place, and the adapter
     * reads its list on each refresh.
     */
    private PlanDetailModel planDetailModel;
    private Button resumeButton;
    /**
     * Kept as a field so the abandon handler can call notifyDataSetChanged after the model
     * rebuilds its list.
     */
    private PlanDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plan_detail);
        // Without the extra, the model is built for Plan.UNSPECIFIED and holds no plan.
        int planId = getIntent().getIntExtra("planId", Plan.UNSPECIFIED);
        planDetailModel = new PlanDetailModel(planId);
        setResumeButton();
        setViewVisibility();
        setPlanSummary();
        setTitleLayout();
        setListView();
    }

    @Override
    protected void onStart() {
        activityType = 2;
        super.onStart();
    }

    /**
     * 设置完成按钮的监听器和文案
     * 开始或切换运动方案
     */
    private void setResumeButton() {
        resumeButton = (Button) findViewById(R.id.resumeButton);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When another plan is current, the user must confirm the switch in a dialog that
                // names that plan. isCurrentPlan is also true when no plan is current, so a first
                // plan starts without asking.
                if(!planDetailModel.isCurrentPlan()){
                    View.OnClickListener okListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getIntent() is returned as the data, so its "planId" extra travels
                            // back through PlanListActivity to CurrentPlanActivity.
                            setResult(START_PLAN, getIntent());
                            finish();
                        }
                    };
                    DialogUtil.getSingleTextViewDialog(PlanDetailActivity.this,
                            String.format(getString(R.string.plan_not_finished), planDetailModel.getCurrentPlanName()),
                            getString(R.string.change_plan_confirm), okListener, null).show();
                } else {
                    setResult(START_PLAN, getIntent());
                    finish();
                }
            }
        });
        // A plan that has already started keeps the button text set in the layout.
        if(!planDetailModel.isPlanStarted()){
            resumeButton.setText(getString(R.string.start_plan));
        }
    }

    /**
     * 设置放弃按钮的可见性和监听器
     * 放弃当前运动方案
     */
    private void setAbandonTextView() {
        final TextView abandonTextView = (TextView)findViewById(R.id.abandonTextView);
        abandonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View.OnClickListener okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 放弃当前运动方案
                        planDetailModel.abandonCurrentPlan();
                        // 更新数据
                        planDetailModel.updateCursor();
                        // By this point the model holds a count of 0 and a list with no finished
                        // days, and updateCursor has stored that count. These flags make the start
                        // page and CurrentPlanActivity reload on their next refresh.
                        PlanFragment.isRefreshingNeeded = true;
                        CurrentPlanActivity.IS_PROGRESS_REFRESHING_NEEDED = true;
                        // The adapter reads the model's new list through its getter each time, so
                        // a notify is enough and no new adapter is needed.
                        adapter.notifyDataSetChanged();
                        SetCursorSync setCursorSync = new SetCursorSync(PlanDetailActivity.this);
                        CookieRequest request = setCursorSync.getUploadCursorRequest();
                        // The cursor upload goes on the app-wide request queue, with this activity
                        // registered as the SetCursorSync callback.
                        AppHolder.getInstance().getRequestQueue().add(request);
                        // 设置放弃不可见
                        abandonTextView.setVisibility(View.INVISIBLE);
                        //设置完成按钮的文案
                        resumeButton.setText(getString(R.string.start_plan));
                    }
                };
                DialogUtil.getSingleTextViewDialog(PlanDetailActivity.this,
                        AppHolder.getInstance().getString(R.string.abandon_plan),
                        AppHolder.getInstance().getString(R.string.abandon_plan_confirm), okListener, null).show();
            }
        });
        // With nothing finished there is nothing to abandon, so the link starts hidden. The model
        // clamps negative counts to 0, so only this zero check is needed.
        if(planDetailModel.getFinishedPlanPackageCount() == 0){
            abandonTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void setViewVisibility() {
        RelativeLayout noPlanLayout = (RelativeLayout)findViewById(R.id.no_plan_layout);
        // The no-plan panel and the plan-library icon on the shared layout are used only by
        // CurrentPlanActivity.
        noPlanLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.planListImageView).setVisibility(View.INVISIBLE);
    }

    private void setPlanSummary() {
        int imageIdentifier = Plan.getImageIdentifier(planDetailModel.getPlan().getPlanId());
        ImageView trainingPlanImageView = (ImageView)findViewById(R.id.trainingPlanImageView);
        TextView trainingIntroductionTextView = (TextView)findViewById(R.id.trainingIntroductionTextView);
        trainingPlanImageView.setBackgroundResource(imageIdentifier);
        // Full-width commas in the plan text get a trailing space, the same way as in
        // CurrentPlanActivity.
        trainingIntroductionTextView.setText(planDetailModel.getPlan().getPlanText().replace("，", "， "));
    }

    private void setTitleLayout() {
        TextView title = (TextView)findViewById(R.id.titleTextView);
        title.setText(planDetailModel.getPlan().getPlanName());

        ImageView backImageView = (ImageView)findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The abandon link is wired here, as part of the title setup.
        setAbandonTextView();
    }

    private void setListView(){
        ListView contentListView = (ListView)findViewById(com.eldevik.runsdk.R.id.contentListView);
        adapter = new PlanDetailAdapter(planDetailModel);
        contentListView.setAdapter(adapter);
    }

    @Override
    public void onUploadCursorFinished(int code, String warnInfo) {

    }
}
