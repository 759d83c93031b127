/*
 * Starts a free run with no plan: startRunning sends planId 0, the start coordinates when known,
 * and the mode to CountdownActivity, and this fragment has no settings and no per-mode view
 * changes.
 */
package com.eldevik.process1start.page1start.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.runkansoon.R;

public class FreeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.start_free_training_fragment, container, false);
    }

    @Override
    public void startRunning(Context context, LatLng startLatLng) {
        Bundle parameters = new Bundle();
        parameters.putInt("planId", 0);
        // Latitude and longitude are added only when a start position exists.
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

    /**
     * Free runs may start in every mode.
     */
    @Override
    public boolean isStartRunningAllowed(int mode) {
        return true;
    }

    @Override
    protected void refreshViews() {
    }
}
