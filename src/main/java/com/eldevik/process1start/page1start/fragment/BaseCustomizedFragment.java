package com.eldevik.process1start.page1start.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.runData.Plan;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2countdown.CountdownActivity;

/**
 * Base of the start-page fragments of a customised run (distance, heart rate, pace, step
 * frequency, duration). Their targets are saved to the "CustomizedActionPref" preferences before
 * the run, which ActionTarget reads for planId -1.
 */
public abstract class BaseCustomizedFragment extends BaseFragment {

    /**
     * Opens the countdown of a customised run (planId -1), like FreeFragment and PlanFragment do:
     * extras planId, latitude/longitude (only with a start position) and mode (2 outdoor, else 1
     * treadmill).
     */
    protected void toCountDownActivity(Context context, LatLng startLatLng) {
        Bundle parameters = new Bundle();
        parameters.putInt("planId", Plan.CUSTOMIZED_PLAN);
        if (startLatLng != null) {
            parameters.putDouble("latitude", startLatLng.latitude);
            parameters.putDouble("longitude", startLatLng.longitude);
        }
        parameters.putInt("mode", getCurrentMode() == StartActivity.MODE_OUTDOOR
                ? StartActivity.MODE_OUTDOOR : StartActivity.MODE_TREADMILL);

        Intent intent = new Intent(context, CountdownActivity.class);
        intent.putExtras(parameters);
        startActivity(intent);
    }
}
