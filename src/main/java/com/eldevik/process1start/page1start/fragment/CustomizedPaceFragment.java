/*
 * Lets the user set a custom pace and distance before a run, and shows the estimated time that
 * follows from them. The values live in a CustomizedPaceModel, which is built with this fragment
 * as its adjustment interface. Touches on the four plus and minus buttons reach onTouch, which
 * changes the model and sets press flags. The model's results come back through setTargetValue,
 * which writes the new value and the recomputed estimate to the text views. refreshViews switches
 * between an editable outdoor look and a greyed, locked treadmill look, and startRunning saves the
 * chosen values before leaving for the countdown.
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
import com.eldevik.process1start.page1start.fragment.model.CustomizedPaceModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.runkansoon.R;

public class CustomizedPaceFragment extends BaseCustomizedFragment implements View.OnTouchListener,
        TargetAdjustor.TargetAdjustmentInterface {

    /**
     * Created in the constructor with this fragment as its argument, so it exists before any view
     * does; it holds the pace and distance, and the text views only display them.
     */
    private final CustomizedPaceModel model;

    private ImageButton paceMinusButton;
    private ImageButton pacePlusButton;
    private ImageView distanceMinusButton;
    private ImageView distancePlusButton;
    private TextView paceAmountTextView;
    private TextView estimatedDistanceTextView;
    private TextView estimatedTimeTextView;

    private TextView paceAmountNameTextView;
    private TextView estimatedDistanceNameTextView;
    private TextView estimatedTimeNameTextView;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL of a pace or distance button.
     * They are read back by target name through isPressed, so whoever holds this interface can
     * tell whether a button of that pair is still held.
     */
    private boolean isPaceButtonPressed;
    private boolean isDistanceButtonPressed;

    @SuppressLint("unused")
    public CustomizedPaceFragment() {
        model = new CustomizedPaceModel(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.start_customized_pace_fragment, container, false);
        setWidgets(view);
        return view;
    }

    /**
     * Preferences are saved with the current mode first, so the chosen pace and distance are
     * stored before the countdown starts.
     */
    @Override
    public void startRunning(Context context, LatLng startLatLng) {
        model.savePreferences(getCurrentMode());
        super.toCountDownActivity(context, startLatLng);
    }

    /**
     * Custom pace runs may start only in outdoor mode; every other mode, treadmill included,
     * returns false.
     */
    @Override
    public boolean isStartRunningAllowed(int mode) {
        return (mode == StartActivity.MODE_OUTDOOR);
    }

    /**
     * Returning true on ACTION_DOWN is what keeps the later UP and CANCEL events of the same
     * gesture coming to this listener; it also means the buttons' own touch handling never runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN sets the press flags; UP, or CANCEL when the gesture is taken away, clears them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.paceMinusButton:
                    isPaceButtonPressed = true;
                    model.decreasePace();
                    break;
                case R.id.pacePlusButton:
                    isPaceButtonPressed = true;
                    model.increasePace();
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
                case R.id.paceMinusButton:
                    isPaceButtonPressed = false;
                    break;
                case R.id.pacePlusButton:
                    isPaceButtonPressed = false;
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
     * Accepts only the names matching the pace and distance string resources, and ignores any
     * other name. getString needs the fragment to be attached to a context.
     */
    @SuppressWarnings("all")
    @Override
    public void setTargetValue(String targetName, int value) {
        if (targetName.equals(getString(R.string.pace))) {
            int pace = value;
            model.setPace(pace);
            // Pace is split into whole minutes and leftover seconds, so 330 gives 5 and 30 and is
            // shown as 5'30''.
            int minute = pace / 60;
            int second = pace % 60;
            paceAmountTextView.setText(String.format("%d'%02d''", minute, second));
            // The model's estimated duration is divided by 60 and cut toward zero, so 1799 shows
            // as 29.
            estimatedTimeTextView.setText("" + (int) (model.getEstimatedDuration() / 60d));
        } else if (targetName.equals(getString(R.string.distance))) {
            int distance = value;
            model.setDistance(distance);
            // Distance is divided by 1000 before formatting, so 5000 is formatted as 5.
            double distanceInKilometer = distance / 1000.0;
            estimatedDistanceTextView.setText(singleDigitFormat.format(distanceInKilometer));
            estimatedTimeTextView.setText("" + (int) (model.getEstimatedDuration() / 60d));
        }
    }

    /**
     * A name that is neither pace nor distance returns 0.
     */
    @Override
    public int getTargetValue(String targetName) {
        if (targetName.equals(getString(R.string.pace))) {
            return model.getPace();
        } else if (targetName.equals(getString(R.string.distance))) {
            return model.getDistance();
        } else {
            return 0;
        }
    }

    /**
     * Both pace buttons share one flag and both distance buttons share another, so releasing
     * either button of a pair reports that target as not pressed.
     */
    @Override
    public boolean isPressed(String targetName) {
        if (targetName.equals(getString(R.string.pace))) {
            return isPaceButtonPressed;
        } else if (targetName.equals(getString(R.string.distance))) {
            return isDistanceButtonPressed;
        } else {
            return false;
        }
    }

    /**
     * On treadmill the four buttons are hidden with INVISIBLE, which keeps their layout space, and
     * all six text views are greyed. Every other mode shows the buttons with the darker colour.
     * setInitialValue then tests for MODE_OUTDOOR rather than MODE_TREADMILL, so a mode that is
     * neither gets visible buttons but dashes.
     */
    @Override
    protected void refreshViews() {
        int type = getCurrentMode();
        if (type == StartActivity.MODE_TREADMILL) {
            paceMinusButton.setVisibility(View.INVISIBLE);
            pacePlusButton.setVisibility(View.INVISIBLE);
            distanceMinusButton.setVisibility(View.INVISIBLE);
            distancePlusButton.setVisibility(View.INVISIBLE);

            paceAmountTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedDistanceTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedTimeTextView.setTextColor(Color.rgb(204, 204, 204));
            paceAmountNameTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedDistanceNameTextView.setTextColor(Color.rgb(204, 204, 204));
            estimatedTimeNameTextView.setTextColor(Color.rgb(204, 204, 204));
        } else {
            paceMinusButton.setVisibility(View.VISIBLE);
            pacePlusButton.setVisibility(View.VISIBLE);
            distanceMinusButton.setVisibility(View.VISIBLE);
            distancePlusButton.setVisibility(View.VISIBLE);

            paceAmountTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedDistanceTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedTimeTextView.setTextColor(Color.parseColor("#C0000000"));

            paceAmountNameTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedDistanceNameTextView.setTextColor(Color.parseColor("#C0000000"));
            estimatedTimeNameTextView.setTextColor(Color.parseColor("#C0000000"));
        }
        // Runs after the colours are set so the shown values match the mode: model values
        // outdoors, dashes otherwise.
        setInitialValue(type);
    }

    /**
     * The text views must be found before setInitialValue at the end of this method writes to
     * them.
     */
    private void setWidgets(View view) {
        paceMinusButton = (ImageButton) view.findViewById(R.id.paceMinusButton);
        pacePlusButton = (ImageButton) view.findViewById(R.id.pacePlusButton);
        paceAmountTextView = (TextView) view.findViewById(R.id.paceAmountTextView);
        distanceMinusButton = (ImageView) view.findViewById(R.id.distanceMinusButton);
        distancePlusButton = (ImageView) view.findViewById(R.id.distancePlusButton);
        estimatedDistanceTextView = (TextView) view.findViewById(R.id.estimatedDistanceTextView);
        estimatedTimeTextView = (TextView) view.findViewById(R.id.estimatedTimeTextView);

        paceAmountNameTextView = (TextView) view.findViewById(R.id.paceAmountNameTextView);
        estimatedDistanceNameTextView = (TextView) view.findViewById(R.id.estimatedDistanceNameTextView);
        estimatedTimeNameTextView = (TextView) view.findViewById(R.id.estimatedTimeNameTextView);

        paceMinusButton.setOnTouchListener(this);
        pacePlusButton.setOnTouchListener(this);
        distanceMinusButton.setOnTouchListener(this);
        distancePlusButton.setOnTouchListener(this);
        // The first fill always uses outdoor values, whatever the current mode, until refreshViews
        // applies the real mode.
        setInitialValue(StartActivity.MODE_OUTDOOR);
    }

    /**
     * Outdoors shows pace as minutes and seconds, distance divided by 1000, and estimated time
     * divided by 60. Any other mode puts "--" in all three value fields and leaves the name labels
     * as they are.
     */
    @SuppressWarnings("all")
    private void setInitialValue(int type) {
        if (type == StartActivity.MODE_OUTDOOR) {
            int distance = model.getDistance();
            String kilometers = singleDigitFormat.format(distance / 1000.0);
            int min = model.getPace() / 60;
            int sec = model.getPace() % 60;
            paceAmountTextView.setText(String.format("%d'%02d''", min, sec));
            estimatedDistanceTextView.setText(kilometers + "");
            estimatedTimeTextView.setText((int) (model.getEstimatedDuration() / 60d) + "");
        } else {
            paceAmountTextView.setText("--");
            estimatedDistanceTextView.setText("--");
            estimatedTimeTextView.setText("--");
        }
    }
}
