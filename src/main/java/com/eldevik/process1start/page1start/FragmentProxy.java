package com.eldevik.process1start.page1start;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.process1start.page1start.fragment.BaseFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedDistanceFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedDurationFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedHeartRateFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedPaceFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedStepFrequencyFragment;
import com.eldevik.process1start.page1start.fragment.FreeFragment;
import com.eldevik.process1start.page1start.fragment.PlanFragment;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.process1start.page1start.model.TargetMode;
import com.eldevik.runkansoon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one fragment per mode, in the order of TargetMode.generateModeList. Only the first is
 * added at start. The others are added on first selection and afterwards only hidden or shown, so
 * each fragment keeps its state.
 */
class FragmentProxy {

    private BaseFragment currentFragment;
    private final FragmentManager fragmentManager;
    private final List<BaseFragment> fragmentList = new ArrayList<>();

    /**
     * initialize the FragmentProxy
     */
    public FragmentProxy(Activity activity, BaseFragment.BaseFragmentInterface callback) {
        List<String> modeList = TargetMode.generateModeList();

        for ( String mode : modeList ) {
            // Every mode must match a tag handled in generateFragmentByTag. An unmatched mode
            // yields null, and setCallback then throws NullPointerException.
            BaseFragment fragment = generateFragmentByTag(mode);
            fragment.setCallback(callback);
            fragment.setBaseFragmentTag(mode);
            fragmentList.add(fragment);
        }

        fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The mode list must not be empty. Index 0 is the fragment shown first.
        fragmentTransaction.add(R.id.fragment_container, fragmentList.get(0));
        fragmentTransaction.commit();
        currentFragment = fragmentList.get(0);
    }

    /**
     * generate corresponding fragment instance based on its tag
     *
     * @param tag fragment tag
     */
    private BaseFragment generateFragmentByTag(String tag) {
        // Stays null for any tag not listed below.
        BaseFragment fragment = null;
        if ( tag.equals("计划") )
            fragment = new PlanFragment();
        else if ( tag.equals(CustomizeActionModel.DISTANCE_RUN) )
            fragment = new CustomizedDistanceFragment();
        else if ( tag.equals(CustomizeActionModel.HEARTRATE_RUN) )
            fragment = new CustomizedHeartRateFragment();
        else if ( tag.equals(CustomizeActionModel.PACE_RUN) )
            fragment = new CustomizedPaceFragment();
        else if ( tag.equals(CustomizeActionModel.STEP_FREQUENCY_RUN) )
            fragment = new CustomizedStepFrequencyFragment();
        else if ( tag.equals(CustomizeActionModel.DURATION_RUN) )
            fragment = new CustomizedDurationFragment();
        else if ( tag.equals("自由跑") )
            fragment = new FreeFragment();

        if ( fragment != null )
            fragment.setBaseFragmentTag(tag);

        return fragment;
    }

    /**
     * switch from the current fragment to the one at the given index
     *
     * @param index the index of the new fragment
     */
    public void switchFragment(int index) {
        // The index must lie within fragmentList. The comparison is by reference, so selecting the
        // already shown fragment does nothing.
        if ( currentFragment != fragmentList.get(index) ) {
            switchContent(currentFragment, fragmentList.get(index));
            // switchContent has already replaced currentFragment, so this refreshes the newly
            // shown fragment.
            currentFragment.tryRefreshViews();
        }
    }

    /**
     * refresh the current fragment's views
     */
    public void refresh() {
        currentFragment.tryRefreshViews();
    }

    /**
     * get the current fragment tag
     *
     * @return current fragment tag
     */
    public String getCurrentFragmentTag() {
        return currentFragment.getBaseFragmentTag();
    }

    /**
     * check whether the current fragment is plan fragment
     *
     * @return if the current fragment is plan Fragment
     */
    public boolean isPlanFragmentCurrentlySelected() {
        return currentFragment instanceof PlanFragment;
    }

    /**
     * switch the fragment based on its selected mode
     *
     * @param from origin fragment
     * @param to target fragment
     */
    private void switchContent(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment is added to the container only once. Later switches just hide and show it.
        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.fragment_container, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
        }

        // Updated at once, although the committed transaction runs later on the main thread.
        currentFragment = to;
    }

    /**
     * check whether the current running mode is matched
     * with the selected mode
     *
     * @param position the selected mode
     * @return is start running allowed
     */
    public boolean isStartRunningAllowed(int position) {
        return currentFragment.isStartRunningAllowed(position);
    }

    /**
     * check whether any fragment with the given tag allows starting
     *
     * @param fragmentTag the fragment that needs to check
     * @param position the selected mode
     * @return is start running allowed
     */
    public boolean isStartRunningAllowed(String fragmentTag, int position) {
        for (BaseFragment baseFragment : fragmentList) {
            // Several fragments may share a tag. True if any of them allows the start. False when
            // none has the tag.
            if (baseFragment.getBaseFragmentTag().equals(fragmentTag) && baseFragment.isStartRunningAllowed(position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * check whether plan selection is needed
     *
     * @return if the plan selection is required
     */
    public boolean isPlanSelectionRequired() {
        // True only while the plan fragment is shown and the current sport id is not a plan.
        return currentFragment instanceof PlanFragment && !Plan.isPlan(PreferencesManager.getCurrentSportId());
    }

    /**
     * start running
     *
     * @param activity the outer activity
     * @param locationLatLng the current location latitude & longitude
     */
    public void startRunning(Activity activity, LatLng locationLatLng) {
        currentFragment.startRunning(activity, locationLatLng);
    }
}
