/*
 * Abstract base for fragments that redraw according to a mode read from a host callback.
 * tryRefreshViews redraws at once when the fragment is visible. Otherwise it sets a flag, and the
 * next onResume, including one called from onHiddenChanged, consumes it by calling refreshViews
 * once.
 */
package com.eldevik.process1start.page1start.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;

import com.amap.api.maps.model.LatLng;

import java.text.NumberFormat;

public abstract class BaseFragment extends Fragment {
    public static final int PLUS = 1;
    public static final int MINUS = 2;

    private BaseFragmentInterface callback;
    private boolean isRefreshingNeeded;
    /**
     * Default-locale format that the constructor fixes to exactly one fraction digit with no
     * grouping, so 12000 / 1000.0 prints as 12.0.
     */
    final NumberFormat singleDigitFormat = NumberFormat.getInstance();
    private String baseFragmentTag;

    @SuppressLint("unused")
    public BaseFragment() {
        this.singleDigitFormat.setMinimumFractionDigits(1);
        this.singleDigitFormat.setMaximumFractionDigits(1);
        this.singleDigitFormat.setGroupingUsed(false);
    }
    public void setCallback(BaseFragmentInterface callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.isRefreshingNeeded) {
            this.refreshViews();
            this.isRefreshingNeeded = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // Hiding and showing through a fragment transaction don't run onResume or onPause, so
            // they are called here to let a pending refresh run when the fragment is shown.
            this.onResume();
        } else {
            this.onPause();
        }
    }

    public void tryRefreshViews() {
        if (this.isVisible() == false) {
            this.isRefreshingNeeded = true;
        } else {
            this.refreshViews();
        }
    }

    protected abstract void refreshViews();


    public abstract boolean isStartRunningAllowed(int mode);
    public abstract void startRunning(Context context, LatLng startLatLng);
    public String getBaseFragmentTag() {
        return baseFragmentTag;
    }

    public void setBaseFragmentTag(String baseFragmentTag) {
        this.baseFragmentTag = baseFragmentTag;
    }

    int getCurrentMode() {
        // Throws NullPointerException unless setCallback was called first.
        return this.callback.getCurrentMode();
    }

    public interface BaseFragmentInterface {
        int getCurrentMode();
    }
}
