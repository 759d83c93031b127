/*
 * Edits a run duration and, in outdoor mode, shows the distance and heat the model estimates from
 * it. Each ACTION_DOWN on either duration button changes the model once and marks a button as
 * held. The duration target, named by the duration string, is read and written through the
 * target-adjustment methods. In treadmill mode refreshViews greys only the estimate fields and
 * their labels, and setInitialValue puts "--" there. The duration stays editable in every mode.
 */
package com.eldevik.process1start.page1start.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.sdk.utils.TimeUtils;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page1start.fragment.model.CustomizedDurationModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.runkansoon.R;

/**
 * Duration target editor. The duration buttons are never hidden; only the distance and heat
 * estimates grey out in treadmill mode.
 */
public class CustomizedDurationFragment extends BaseCustomizedFragment implements View.OnTouchListener,
        TargetAdjustor.TargetAdjustmentInterface {
    private final CustomizedDurationModel model = new CustomizedDurationModel(this);
    private TextView distanceAmountTextView;
    private TextView durationAmountTextView;
    private TextView estimatedHeatTextView;
    private TextView distanceAmountNameTextView;
    private TextView estimatedHeatNameTextView;
    /**
     * Set on ACTION_DOWN on either duration button and cleared by ACTION_UP or ACTION_CANCEL. It
     * is read through isPressed.
     */
    private boolean isDurationAdjustmentButtonPressed;

    @SuppressLint("unused")
    public CustomizedDurationFragment() {
    }

    @Override
    public void startRunning(Context context, LatLng startLatLng) {
        // The current mode is passed into the save before the base class moves on to the countdown
        // screen.
        this.model.savePreferences(this.getCurrentMode());
        super.toCountDownActivity(context, startLatLng);
    }

    @Override
    public boolean isStartRunningAllowed(int mode){
        // Every mode may start, since the duration buttons stay usable in treadmill mode.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.start_customized_duration_fragment, viewGroup, false);
        this.setWidgets(view);
        return view;
    }

    // ACTION_DOWN: the finger first touches the screen
    // ACTION_UP: the finger leaves the screen
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN changes the duration, so one press steps it once; holding is reported
        // through the flag.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            switch(view.getId()) {
                case R.id.durationMinusButton:
                    isDurationAdjustmentButtonPressed = true;
                    this.model.decreaseDuration();
                    break;
                case R.id.durationPlusButton:
                    isDurationAdjustmentButtonPressed = true;
                    this.model.increaseDuration();
                    break;
                // Touches from any other view change nothing.
                default:
            }
        } else if(motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            this.isDurationAdjustmentButtonPressed = false;
        }
        // Returning true consumes every event, so the buttons' own touch handling never runs.
        return true;
    }

    @Override
    public void setTargetValue(String targetName, int value) {
        if (targetName.equals(this.getString(R.string.duration))) {
            // Stored in the model before the estimates below are read, so they reflect the new
            // duration.
            this.model.setDuration(value);
            // The duration text is updated in every mode. The estimates change only in outdoor
            // mode, so in treadmill mode the "--" stays.
            this.durationAmountTextView.setText(TimeUtils.intToTime(value));
            if (this.getCurrentMode() == StartActivity.MODE_OUTDOOR) {
                double distance = this.model.getEstimatedDistance() / 1000.0;   // meters to kilometers
                this.distanceAmountTextView.setText(this.singleDigitFormat.format(distance));
                // Heat uses integer division: 245600 shows as 245.
                this.estimatedHeatTextView.setText("" + this.model.getEstimatedHeat() / 1000);
            }
        }
    }

    @Override
    public int getTargetValue(String targetName) {
        if (targetName.equals(this.getString(R.string.duration))) {
            // Returns the model's stored value, not the formatted text.
            return this.model.getDuration();
        }

        // Any other target name reads as 0.
        return 0;
    }

    @Override
    public boolean isPressed(String targetName) {
        // Any other target name gives false, even while a duration button is held.
        return targetName.equals(this.getString(R.string.duration)) && this.isDurationAdjustmentButtonPressed;
    }

    @Override
    protected void refreshViews() {
        int startType = this.getCurrentMode();
        // durationAmountTextView keeps its colour in both branches; only the estimates and their
        // labels change.
        if (startType == StartActivity.MODE_TREADMILL) {
            this.distanceAmountTextView.setTextColor(Color.rgb(204, 204, 204));
            this.estimatedHeatTextView.setTextColor(Color.rgb(204, 204, 204));
            this.distanceAmountNameTextView.setTextColor(Color.rgb(204, 204, 204));
            this.estimatedHeatNameTextView.setTextColor(Color.rgb(204, 204, 204));
        } else {
            this.distanceAmountTextView.setTextColor(Color.parseColor("#C0000000"));
            this.estimatedHeatTextView.setTextColor(Color.parseColor("#C0000000"));
            this.distanceAmountNameTextView.setTextColor(Color.parseColor("#C0000000"));
            this.estimatedHeatNameTextView.setTextColor(Color.parseColor("#C0000000"));
        }
        // Runs after the colours are set, so the fields are refilled for the mode just read.
        this.setInitialValue(startType);
    }

    private void setWidgets(View view) {
        ImageButton minusButton = (ImageButton) view.findViewById(R.id.durationMinusButton);
        ImageButton plusButton = (ImageButton) view.findViewById(R.id.durationPlusButton);
        this.durationAmountTextView = (TextView) view.findViewById(R.id.durationAmountTextView);
        this.distanceAmountTextView = (TextView) view.findViewById(R.id.distanceAmountTextView);
        this.estimatedHeatTextView = (TextView) view.findViewById(R.id.estimatedHeatTextView);
        this.distanceAmountNameTextView = (TextView) view.findViewById(R.id.distanceAmountNameTextView);
        this.estimatedHeatNameTextView = (TextView) view.findViewById(R.id.estimatedHeatNameTextView);

        // Both buttons report to onTouch, which tells them apart by view id. They are kept only as
        // locals, so no other method can reach them.
        minusButton.setOnTouchListener(this);
        plusButton.setOnTouchListener(this);
        // The first draw assumes outdoor mode. refreshViews later redraws for the real mode.
        this.setInitialValue(StartActivity.MODE_OUTDOOR);
    }

    /**
     * Outdoor mode writes all three values. Any other mode replaces only the two estimates with
     * "--", so the duration written during setWidgets stays visible after a switch to treadmill.
     */
    private void setInitialValue(int startMode) {
        if (startMode == StartActivity.MODE_OUTDOOR) {
            int distance = this.model.getEstimatedDistance();
            int duration = this.model.getDuration();

            // Meters to kilometers with one fraction digit: 5300 shows as 5.3.
            double displayedDistance = distance / 1000.0;

            String distanceInString = this.singleDigitFormat.format(displayedDistance);
            this.distanceAmountTextView.setText(distanceInString);
            // Uses the same TimeUtils.intToTime call as setTargetValue, so both paths show the
            // duration the same way.
            this.durationAmountTextView.setText(TimeUtils.intToTime(duration));
            this.estimatedHeatTextView.setText("" + this.model.getEstimatedHeat() / 1000);
        } else {
            this.distanceAmountTextView.setText("--");
            this.estimatedHeatTextView.setText("--");
        }
    }
}
