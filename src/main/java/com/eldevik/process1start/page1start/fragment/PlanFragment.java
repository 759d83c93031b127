/*
 * Shows the current plan unit's target distance, estimated time and heat, and starts a plan run.
 * The plan id is read from PreferencesManager each time it is needed rather than stored here.
 * onResume reloads the figures when isRefreshingNeeded is set. startRunning refuses when no plan
 * is chosen and offers a finish dialog when the plan is done. Resetting from that dialog clears
 * the plan's cursor, refreshes the figures, posts RefreshPlanProgressEvent and uploads the cleared
 * cursor, with this fragment as the upload callback.
 */
package com.eldevik.process1start.page1start.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.MainActivity;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.event.RefreshPlanProgressEvent;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.Cursor;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.sync.SetCursorSync;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.runkansoon.R;
import com.ypy.eventbus.EventBus;

import java.text.NumberFormat;
import java.util.List;

public class PlanFragment extends BaseFragment implements SetCursorSync.UploadCursorInterface {

    private TextView goalDistanceTextView;//tab1中计划里程Tv
    private TextView estimatedTimeTextView;//tab1中预计时间Tv
    private TextView estimatedHeatTextView;//tab1中预计热量Tv
    /**
     * Public and static, so any class can set it to make the next onResume reload the figures; it
     * is set for each new view and cleared after a reload.
     */
    public static boolean isRefreshingNeeded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_plan_fragment, container, false);
        setWidgets(view);
        isRefreshingNeeded = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when flagged and then clears the flag, so later resumes keep the shown
        // figures until something sets it again.
        if (isRefreshingNeeded) {
            int planId = PreferencesManager.getCurrentSportId();
            refreshWidgets(planId);
            isRefreshingNeeded = false;
        }
    }

    @Override
    public void startRunning(Context context, LatLng startLatLng) {
        int planId = PreferencesManager.getCurrentSportId();
        // Two checks run before starting: with no plan chosen a toast is shown and nothing starts,
        // and a finished plan opens the finish dialog instead.
        if (!Plan.isPlan(planId)) {
            Toast.makeText(context, "请选择计划", Toast.LENGTH_SHORT).show();
            return;
        }
        if (PlanPackage.isPlanFinished(planId)) {
            showPlanFinishDialog();
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putInt("planId", planId);
        if (startLatLng != null) {
            parameters.putDouble("latitude", startLatLng.latitude);
            parameters.putDouble("longitude", startLatLng.longitude);
        }
        Intent intent = new Intent(context, CountdownActivity.class);
        // Any mode other than outdoor is sent as treadmill.
        if (getCurrentMode() == StartActivity.MODE_OUTDOOR) {
            parameters.putInt("mode", StartActivity.MODE_OUTDOOR);
        } else {
            parameters.putInt("mode", StartActivity.MODE_TREADMILL);
        }
        intent.putExtras(parameters);
        startActivity(intent);

    }

    @Override
    public boolean isStartRunningAllowed(int mode) {
        return true;
    }

    @Override
    protected void refreshViews() {
    }

    private void refreshWidgets(int planId) {
        // Always two decimals and no grouping, so a target distance of 5000 divided by 1000 shows
        // as 5.00, and 12500 shows as 12.50.
        NumberFormat fmt = NumberFormat.getInstance();
        fmt.setGroupingUsed(false);//不进行千位分隔
        fmt.setMaximumFractionDigits(2);//最大小数数目
        fmt.setMinimumFractionDigits(2);//最小小数数目

        //设置距离，时间和消耗的运动数据
        if (Plan.isPlan(planId)) {
            int planPackageOrder = PlanPackage.getCurrentPlanPackageOrder(planId);//获取当前单元的位置
            List<PlanPackage> planPackageList = PlanPackage.selectByShipPlan(planId);
            // An order past the end is clamped to the last unit: with 10 units and order 10, index
            // 9 is shown.
            if (planPackageOrder >= planPackageList.size()) {
                planPackageOrder = planPackageList.size() - 1;
            }
            PlanPackage planPackage = planPackageList.get(planPackageOrder);

            if (goalDistanceTextView != null) {
                goalDistanceTextView.setText(fmt.format(planPackage.getPlanPackageTargetdistance() / 1000.0) + "");
            }

            if (estimatedTimeTextView != null) {
                // Duration is shown divided by 60, and heat is shown divided by 1000 in the next
                // step.
                estimatedTimeTextView.setText(planPackage.getPlanPackageDuration() / 60 + "");
            }

            if (estimatedHeatTextView != null) {
                estimatedHeatTextView.setText(planPackage.getPlanPackageHeat() / 1000 + "");
            }
        }
    }

    private void setWidgets(View view) {
        goalDistanceTextView = (TextView) view.findViewById(R.id.goalDistanceTextView);
        estimatedTimeTextView = (TextView) view.findViewById(R.id.estimatedTimeTextView);
        estimatedHeatTextView = (TextView) view.findViewById(R.id.estimatedHeatTextView);

    }

    /**
     * In the first dialog, "另选计划" switches MainActivity to tab 1 and checks the main_plan radio
     * button. "重新开始" does not clear anything; it opens a second dialog to confirm.
     */
    private void showPlanFinishDialog() {
        View.OnClickListener clearListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        };
        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.tabHost.setCurrentTab(1);
                MainActivity.radioGroup.check(R.id.main_plan);
            }
        };
        DialogUtil.getSingleTextViewDialog(getActivity(), "你已经完成该计划",
                "新选一个计划，或者重新开始本计划(进度清零)", "另选计划", finishListener, "重新开始", clearListener).show();
    }

    /**
     * Only the "是" button acts; "否" is given a null listener.
     */
    private void showConfirmDialog() {
        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plan id is read again at click time. The local cursor is cleared first, so
                // refreshWidgets and listeners of RefreshPlanProgressEvent see the reset progress.
                // Only then is the upload request queued, with this fragment receiving its result.
                int planId = PreferencesManager.getCurrentSportId();
                Cursor.clearCursor(planId);
                refreshWidgets(planId);
                EventBus.getDefault().post(new RefreshPlanProgressEvent());
                SetCursorSync setCursorSync = new SetCursorSync(PlanFragment.this);
                CookieRequest request = setCursorSync.getUploadCursorRequest();
                AppHolder.getInstance().getRequestQueue().add(request);
            }
        };
        DialogUtil.getSingleTextViewDialog(getActivity(), "你已经完成该计划",
                "是否确认清除记录重新开始？", "是", finishListener, "否", null).show();
    }


    @Override
    public void onUploadCursorFinished(int result, String msg) {

    }
}
