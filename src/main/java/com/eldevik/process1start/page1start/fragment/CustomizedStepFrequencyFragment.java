/*
 * Lets the user set a custom step frequency and distance before a run, and shows the resulting
 * estimated time. The values are kept in a CustomizedStepFrequencyModel built with this fragment
 * as its adjustment interface. onTouch turns button presses into model increments or decrements
 * and tracks press flags, and the model reports new values through setTargetValue, which updates
 * the text views. refreshViews greys and locks only the distance controls on treadmill, leaving
 * step frequency editable. startRunning saves the choices before going to the countdown.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page1start.fragment.model.CustomizedStepFrequencyModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.runkansoon.R;

public class CustomizedStepFrequencyFragment extends BaseCustomizedFragment implements
        View.OnTouchListener, TargetAdjustor.TargetAdjustmentInterface {

    /**
     * Built in the constructor before any view exists; it owns the step frequency and distance,
     * and the text views only mirror it.
     */
    private final CustomizedStepFrequencyModel model;

    private ImageView distanceMinusButton;
    private ImageView distancePlusButton;
    private TextView stepFrequencyAmountTextView;
    private TextView distanceAmountTextView;
    private TextView estimatedTimeTextView;

    private TextView distanceAmountNameTextView;
    private TextView estimatedTimeNameTextView;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL of that pair's buttons. They
     * are reported by target name through isPressed.
     */
    private boolean isStepFrequencyButtonPressed;
    private boolean isDistanceButtonPressed;

    @SuppressLint("unused")
    public CustomizedStepFrequencyFragment() {
        model = new CustomizedStepFrequencyModel(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_customized_step_frequency_fragment, container, false);
        setWidgets(view);
        return view;
    }

    /**
     * The chosen values are saved with the current mode before switching to the countdown.
     */
    @Override
    public void startRunning(Context context, LatLng startLatLng) {
        model.savePreferences(getCurrentMode());
        super.toCountDownActivity(context, startLatLng);
    }

    /**
     * Any mode may start, treadmill included, and there the step frequency controls stay shown.
     */
    @Override
    public boolean isStartRunningAllowed(int mode) {
        return true;
    }

    /**
     * Returning true on ACTION_DOWN keeps the UP and CANCEL of the same gesture coming here, and
     * keeps the buttons' own touch handling from running.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN sets the press flags; UP, or CANCEL when the gesture is taken away, clears them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.stepFrequencyMinusButton:
                    isStepFrequencyButtonPressed = true;
                    model.decreaseStepFrequency();
                    break;
                case R.id.stepFrequencyPlusButton:
                    isStepFrequencyButtonPressed = true;
                    model.increaseStepFrequency();
                    break;
                case R.id.distanceMinusButton:
                    isDistanceButtonPressed = true;
                    model.decreaseDistance();
                    break;
                case R.id.distancePlusButton:
                    isDistanceButtonPressed = true;
                    model.increaseDistance();
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            switch (v.getId()) {
                case R.id.stepFrequencyMinusButton:
                    isStepFrequencyButtonPressed = false;
                    break;
                case R.id.stepFrequencyPlusButton:
                    isStepFrequencyButtonPressed = false;
                    break;
                case R.id.distanceMinusButton:
                    isDistanceButtonPressed = false;
                    break;
                case R.id.distancePlusButton:
                    isDistanceButtonPressed = false;
                    break;
            }
        }
        return true;
    }

    /**
     * Handles the step frequency and distance names and ignores any other. A step frequency change
     * rewrites the estimate only in outdoor mode, where the time field is not showing "--". A
     * distance change rewrites it in every mode.
     */
    @SuppressWarnings("all")
    @Override
    public void setTargetValue(String targetName, int value) {
        if (targetName.equals(getString(R.string.step_frequency))) {
            int stepFrequency = value;
            model.setStepFrequency(stepFrequency);
            // Step frequency is shown as the plain number.
            stepFrequencyAmountTextView.setText("" + stepFrequency);
            if (getCurrentMode() == StartActivity.MODE_OUTDOOR) {
                estimatedTimeTextView.setText("" + model.getEstimatedDuration());
            }
        } else if (targetName.equals(getString(R.string.distance))) {
            int distance = value;
            model.setDistance(distance);
            // Distance is divided by 1000 before formatting, so 2500 is formatted as 2.5.
            double distanceInKilometer = distance / 1000.0;
            distanceAmountTextView.setText(singleDigitFormat.format(distanceInKilometer));
            // Unlike in the pace fragment, the estimated duration is shown exactly as the model
            // returns it, without dividing by 60.
            estimatedTimeTextView.setText("" + model.getEstimatedDuration());
        }
    }

    /**
     * An unknown target name returns 0.
     */
    @Override
    public int getTargetValue(String targetName) {
        if (targetName.equals(getString(R.string.step_frequency))) {
            return model.getStepFrequency();
        } else if (targetName.equals(getString(R.string.distance))) {
            return model.getDistance();
        } else {
            return 0;
        }
    }

    /**
     * Each pair of buttons shares one flag, so either button of a pair reports that target's
     * state.
     */
    @Override
    public boolean isPressed(String targetName) {
        if (targetName.equals(getString(R.string.step_frequency))) {
            return isStepFrequencyButtonPressed;
        } else if (targetName.equals(getString(R.string.distance))) {
            return isDistanceButtonPressed;
        } else {
            return false;
        }
    }

    /**
     * Only the distance side changes with mode. On treadmill the distance buttons are hidden with
     * INVISIBLE, keeping their space, and the distance and time views are greyed. The step
     * frequency buttons are not kept as fields, so they stay visible in every mode.
     */
    @Override
    protected void refreshViews() {
        int type = getCurrentMode();
        if (type == StartActivity.MODE_TREADMILL) {
            distanceMinusButton.setVisibility(View.INVISIBLE);
            distancePlusButton.setVisibility(View.INVISIBLE);

            distanceAmountTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedTimeTextView.setTextColor(Color.rgb(204, 204, 204));

            distanceAmountNameTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedTimeNameTextView.setTextColor(Color.rgb(204, 204, 204));
        } else {
            distanceMinusButton.setVisibility(View.VISIBLE);
            distancePlusButton.setVisibility(View.VISIBLE);

            distanceAmountTextView.setTextColor(Color.parseColor("#C0000000"));
            distanceAmountTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedTimeTextView.setTextColor(Color.parseColor("#C0000000"));

            distanceAmountNameTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedTimeNameTextView.setTextColor(Color.parseColor("#C0000000"));
        }
        setInitialValue(type);
    }

    private void setWidgets(View view) {
        // The step frequency buttons stay local because nothing after listener registration needs
        // them; refreshViews never changes them.
        ImageButton stepFrequencyMinusButton;
        ImageButton stepFrequencyPlusButton;//步频自定义参数增加减少按钮
        stepFrequencyMinusButton = (ImageButton) view.findViewById(R.id.stepFrequencyMinusButton);
        stepFrequencyPlusButton = (ImageButton) view.findViewById(R.id.stepFrequencyPlusButton);
        stepFrequencyAmountTextView = (TextView) view.findViewById(R.id.stepFrequencyAmountTextView);

        distanceMinusButton = (ImageView) view.findViewById(R.id.distanceMinusButton);
        distancePlusButton = (ImageView) view.findViewById(R.id.distancePlusButton);
        distanceAmountTextView = (TextView) view.findViewById(R.id.distanceAmountTextView);
        estimatedTimeTextView = (TextView) view.findViewById(R.id.estimatedTimeTextView);

        distanceAmountNameTextView = (TextView) view.findViewById(R.id.distanceAmountNameTextView);
        estimatedTimeNameTextView = (TextView) view.findViewById(R.id.estimatedTimeNameTextView);

        stepFrequencyMinusButton.setOnTouchListener(this);
        stepFrequencyPlusButton.setOnTouchListener(this);
        distanceMinusButton.setOnTouchListener(this);
        distancePlusButton.setOnTouchListener(this);

        // Fills the fields with outdoor values until refreshViews applies the current mode.
        setInitialValue(StartActivity.MODE_OUTDOOR);
    }

    /**
     * Outdoors shows step frequency, distance divided by 1000, and the model's estimated duration.
     * Other modes put "--" in distance and time only, so step frequency keeps its last shown
     * value.
     */
    @SuppressWarnings("all")
    private void setInitialValue(int type) {
        if (type == StartActivity.MODE_OUTDOOR) {
            int distance = model.getDistance();
            String kilometers = singleDigitFormat.format(distance / 1000.0);
            stepFrequencyAmountTextView.setText(model.getStepFrequency() + "");
            distanceAmountTextView.setText(kilometers + "");
            estimatedTimeTextView.setText(model.getEstimatedDuration() + "");
        } else {
            distanceAmountTextView.setText("--");
            estimatedTimeTextView.setText("--");
        }
    }
}
