/*
 * Builds and manages the swipeable goal pages of the start screen, one page per goal string from
 * TargetMode; the "计划" entry gets a plan page showing the selected plan's name and day progress.
 * Each page's tag is its goal string, which is how pages are found again and how the owning
 * activity is asked, through ViewPagerProxyInterface, whether a goal can start. Page selections
 * move the dot indicator and are forwarded to the callback. refresh recolours the goal text and
 * refills the plan page only when PlanFragment.isRefreshingNeeded is set.
 */
package com.eldevik.process1start.page1start;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.eldevik.library.MainActivity;
import com.eldevik.library.login.guide.GuidePagerAdapter;
import com.eldevik.library.ui.PlanProgressView;
import com.eldevik.process1start.page1start.fragment.PlanFragment;
import com.eldevik.process1start.page1start.model.StartActivityModel;
import com.eldevik.process1start.page1start.model.TargetMode;
import com.eldevik.runkansoon.R;
import com.eldevik.runsdk.ui.PagerDots;

import java.util.ArrayList;
import java.util.List;

class ViewPagerProxy implements ViewPager.OnPageChangeListener {
    private final ViewPager vp;
    private final GuidePagerAdapter vpAdapter;
    /**
     * The list is kept so that refresh can walk every page directly; it also backs the adapter,
     * and its order follows TargetMode's mode list.
     */
    private final List<View> viewPagerPages;
    private final PagerDots pageDots;
    private final ViewPagerProxyInterface callback;

    public interface ViewPagerProxyInterface {
        boolean isStartRunningAllowed(String tag);

        void onPageSelected(int position);
    }

    public ViewPagerProxy(Activity activity, ViewPagerProxyInterface callback) {
        this.callback = callback;

        //实例化ViewPager & ViewPager Adapter
        vp = (ViewPager) activity.findViewById(R.id.viewpager);
        viewPagerPages = generatePages(activity);
        vpAdapter = new GuidePagerAdapter(viewPagerPages);

        vp.setOnPageChangeListener(this);
        vp.setAdapter(vpAdapter);

        //实例化滑动点
        pageDots = new PagerDots(activity, viewPagerPages.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes both the dots and viewPagerPages, because the dots were sized from
        // that list.
        pageDots.setCurrentDot(position);
        callback.onPageSelected(position);
    }

    public void refreshPlanPage() {
        // The plan page is found by its tag; if none is attached, the overload does nothing
        // because it checks for null.
        View view = vp.findViewWithTag("计划");
        refreshPlanPage(view);
        vp.invalidate();
        // notifyDataSetChanged is called after page views are edited in place, even though the
        // page list itself does not change.
        vpAdapter.notifyDataSetChanged();
    }

    public void refresh() {
        refreshViewPager();
        vp.invalidate();
        vpAdapter.notifyDataSetChanged();
    }

    private void refreshViewPager() {
        for (View view : viewPagerPages) {
            refreshNormalPage(view);
        }
        // Normal pages are recoloured on every refresh, but the plan page is refilled only when
        // PlanFragment sets its flag.
        if (PlanFragment.isRefreshingNeeded) {
            refreshPlanPage();
        }
    }

    /**
     * 刷新 ViewPager 页面目标文字的颜色
     */
    private void refreshNormalPage(View view) {
        TextView goalTextView = (TextView) view.findViewById(R.id.goalTextView);
        if (goalTextView != null) {
            // Each page with a goal text starts green and turns grey when the callback says its
            // tag cannot start in the current mode; pages without that view are skipped.
            goalTextView.setTextColor(Color.parseColor("#02AA8A"));
            if (!callback.isStartRunningAllowed((String) view.getTag())) {
                goalTextView.setTextColor(Color.rgb(204, 204, 204));
            }
        }
    }

    private void refreshPlanPage(View view) {
        //判断用户是否选择了一项计划
        if (view != null && view.findViewById(R.id.no_plan_layout) != null) {
            // With no selected plan the overlay is shown again, covering whatever displayPlanInfo
            // last wrote beneath it.
            if (StartActivityModel.hasSelectedPlan()) {
                displayPlanInfo(view);
            } else {
                view.findViewById(R.id.no_plan_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * called when a plan page is displayed
     */
    private void displayPlanInfo(View view) {
        view.findViewById(R.id.no_plan_layout).setVisibility(View.INVISIBLE);
        TextView goalTextView = (TextView) view.findViewById(R.id.goalTextView);
        goalTextView.setText(StartActivityModel.getCurrentPlanName());

        TextView progressTextView = (TextView) view.findViewById(R.id.progressTextView);
        int currentDayIndex = StartActivityModel.getCurrentDayIndex();
        int totalDayCount = StartActivityModel.getTotalDayCount();
        // For example, day 3 of 10 shows "3/10" and a progress of 0.3; the cast to double is
        // needed because int division would give 0.
        progressTextView.setText(String.format("%d/%d", currentDayIndex, totalDayCount));

        PlanProgressView progressView = (PlanProgressView) view.findViewById(R.id.progressView);
        progressView.setProgress(((double) currentDayIndex) / totalDayCount);

        progressView.invalidate();
    }

    /**
     * 依次生成ViewPager的所有页面
     */
    private List<View> generatePages(Activity activity) {
        List<String> goals = TargetMode.generateModeList();
        List<View> views = new ArrayList<View>();
        for (String goal : goals) {
            // The string "计划" both selects the plan layout here and becomes that page's tag, which
            // refreshPlanPage searches for.
            if (goal.equals("计划")) {
                views.add(generatePlanPage(activity));
            } else {
                views.add(generatePage(activity, goal));
            }
        }
        return views;
    }

    private View generatePage(Activity activity, String goal) {
        View view = activity.getLayoutInflater().inflate(R.layout.start_viewpager_page,
                null);
        TextView goalTextView = (TextView) view.findViewById(R.id.goalTextView);
        goalTextView.setText(goal);

        // The tag is the goal string, which is later passed back to the activity's
        // isStartRunningAllowed.
        view.setTag(goal);
        return view;
    }

    private View generatePlanPage(final Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.start_viewpager_page_plan, null);
        // The plan button listener is attached whether or not a plan is selected, since the
        // overlay shows again when a refresh finds no plan.
        if (StartActivityModel.hasSelectedPlan()) {
            displayPlanInfo(view);
        }
        view.findViewById(R.id.planButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the main screen to tab 1 and checks the matching radio button, so that
                // the two stay in step.
                MainActivity.tabHost.setCurrentTab(1);
                MainActivity.radioGroup.check(R.id.main_plan);
            }
        });

        view.setTag("计划");
        return view;
    }
}
