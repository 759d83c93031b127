/*
 * Edits a heart-rate zone and, in outdoor mode, a distance, showing the zone's range, an intensity
 * image chosen by HeartRate.getResourceId and an estimated time. Heart-rate buttons go through
 * adjustHeartRate, which steps the model's zone index within 0 to getHeartRateMaxIndex, shows or
 * hides the buttons at the ends and redraws the range. Distance buttons change the model and set a
 * held flag. Only the distance target is exposed through the target-adjustment methods. In
 * treadmill mode refreshViews hides the distance buttons, greys the estimates and shows "--" for
 * them, while the heart-rate controls stay active.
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
import com.eldevik.library.entity.HeartRate;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page1start.fragment.model.CustomizedHeartRateModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.runkansoon.R;

public class CustomizedHeartRateFragment extends BaseCustomizedFragment implements View.OnTouchListener,
        TargetAdjustor.TargetAdjustmentInterface {
    /**
     * Built with this fragment at field initialisation, so setWidgets can read its limits and
     * distance during onCreateView.
     */
    private final CustomizedHeartRateModel model = new CustomizedHeartRateModel(this);
    private ImageButton heartRateMinusButton;
    private ImageButton heartRatePlusButton;
    private TextView heartRateRangeAmountTextView;
    private ImageView intensityNameImageView;
    /**
     * The distance buttons are typed as ImageView; only their visibility and touch listener are
     * used.
     */
    private ImageView distanceMinusButton;
    private ImageView distancePlusButton;
    private TextView estimatedDistanceTextView;
    private TextView estimatedTimeTextView;
    /**
     * Held state of the distance buttons, reported through isPressed; heart-rate presses never set
     * it.
     */
    private boolean isDistanceAdjustmentButtonPressed;
    private TextView estimatedDistanceNameTextView;
    private TextView estimatedTimeNameTextView;

    @SuppressLint("unused")
    public CustomizedHeartRateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.start_customized_heartrate_fragment, viewGroup, false);
        this.setWidgets(view);
        return view;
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
        // Every mode may start; treadmill mode only hides the distance buttons.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN acts, so each press moves the zone or the distance by one step.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {                // if button is pressed on view
            switch(view.getId()) {                                              // get id of view
                case R.id.heartrateMinusButton:                                 // if id was for heartrateminusbutton
                this.adjustHeartRate(MINUS);
                break;
                case R.id.heartratePlusButton:                                  // if id was for heartrateplusbutton
                this.adjustHeartRate(PLUS);
                break;
                case R.id.distanceMinusButton:                                  // if id was for distanceminusbutton
                    isDistanceAdjustmentButtonPressed = true;
                    this.model.decreaseDistance();
                    break;
                case R.id.distancePlusButton:                                   // if id was for distanceplusbutton
                    isDistanceAdjustmentButtonPressed = true;
                    this.model.increaseDistance();
                    break;
                default:
            }
        } else if(motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {      // when button is unpressed,
            // Any ACTION_UP or ACTION_CANCEL clears the distance flag, even one from a heart-rate button.
            this.isDistanceAdjustmentButtonPressed = false;
        }
        // Returning true consumes every event, so the buttons' own touch handling never runs.
        return true;
    }

    @Override
    public void setTargetValue(String targetName, int value) {
        if (targetName.equals(this.getString(R.string.distance))) {
            this.model.setDistance(value);
            double displayedDistance = value / 1000.0;                          // meters to kilometers

            this.estimatedDistanceTextView.setText(this.singleDigitFormat.format(displayedDistance));
            // The cast applies before the division: 1859.7 is truncated to 1859, then integer
            // division by 60 gives 30.
            this.estimatedTimeTextView.setText("" + (int) this.model.getEstimatedTime() / 60);
        }
    }

    @Override
    public int getTargetValue(String targetName) {
        int distance = 0;

        if (targetName.equals(this.getString(R.string.distance))) {
            // Reads back the shown text rather than the model, so the result keeps only the
            // display's one decimal: a model distance of 12460 shows as 12.5 and returns 12500.
            double displayedDistance = Double.parseDouble(this.estimatedDistanceTextView.getText().toString());
            distance = (int) (displayedDistance * 1000);
        }

        // Any other target name reads as 0.
        return distance;
    }

    @Override
    public boolean isPressed(String targetName) {
        // False for any name but the distance one, so holding a heart-rate button is never
        // reported.
        return targetName.equals(this.getString(R.string.distance)) && this.isDistanceAdjustmentButtonPressed;
    }

    @Override
    protected void refreshViews() {
        int startType = this.getCurrentMode();

        // Treadmill mode hides only the distance buttons. The heart-rate buttons and range stay
        // active.
        if (startType == StartActivity.MODE_TREADMILL) {
            this.distanceMinusButton.setVisibility(View.INVISIBLE);
            this.distancePlusButton.setVisibility(View.INVISIBLE);
            this.estimatedDistanceTextView.setTextColor(Color.rgb(204, 204, 204));
            this.estimatedTimeTextView.setTextColor(Color.rgb(204, 204, 204));
            this.estimatedDistanceNameTextView.setTextColor(Color.rgb(204, 204, 204));
            this.estimatedTimeNameTextView.setTextColor(Color.rgb(204, 204, 204));

        } else {
            this.distanceMinusButton.setVisibility(View.VISIBLE);
            this.distancePlusButton.setVisibility(View.VISIBLE);
            this.estimatedDistanceTextView.setTextColor(Color.parseColor("#C0000000"));
            this.estimatedTimeTextView.setTextColor(Color.parseColor("#C0000000"));
            this.estimatedDistanceNameTextView.setTextColor(Color.parseColor("#C0000000"));
            this.estimatedTimeNameTextView.setTextColor(Color.parseColor("#C0000000"));
        }
        // Refills the estimates for the mode after the colours are set.
        this.setInitialValue(startType);
    }

    private void setWidgets(View view) {
        this.heartRateMinusButton = (ImageButton) view.findViewById(R.id.heartrateMinusButton);
        this.heartRatePlusButton = (ImageButton) view.findViewById(R.id.heartratePlusButton);
        this.heartRateRangeAmountTextView = (TextView) view.findViewById(R.id.heartrateRangeAmountTextView);
        this.intensityNameImageView = (ImageView) view.findViewById(R.id.intensityNameImageView);
        this.distanceMinusButton = (ImageView) view.findViewById(R.id.distanceMinusButton);
        this.distancePlusButton = (ImageView) view.findViewById(R.id.distancePlusButton);
        this.estimatedDistanceTextView = (TextView) view.findViewById(R.id.estimatedDistanceTextView);
        this.estimatedTimeTextView = (TextView) view.findViewById(R.id.estimatedTimeTextView);
        this.estimatedDistanceNameTextView = (TextView) view.findViewById(R.id.estimatedDistanceNameTextView);
        this.estimatedTimeNameTextView = (TextView) view.findViewById(R.id.estimatedTimeNameTextView);

        // All four buttons share onTouch, which tells them apart by view id.
        this.heartRateMinusButton.setOnTouchListener(this);
        this.heartRatePlusButton.setOnTouchListener(this);
        this.distanceMinusButton.setOnTouchListener(this);
        this.distancePlusButton.setOnTouchListener(this);
        // The first draw assumes outdoor mode. refreshViews later redraws for the real mode.
        this.setInitialValue(StartActivity.MODE_OUTDOOR);
    }

    /**
     * Steps the zone index by one, kept within 0 to getHeartRateMaxIndex, and uses a local copy of
     * the index to pick button visibility. With a max index of 4: minus from 1 gives 0 and hides
     * minus, and minus from 4 gives 3 and shows plus. Plus from 0 gives 1 and shows minus, and
     * plus from 3 gives 4 and hides plus. A press at either end leaves the model unchanged.
     */
    private void adjustHeartRate(int adjustType) {
        int currentHeartRateIndex = this.model.getCurrentHeartRateIndex();

        if (adjustType == MINUS) {
            if (currentHeartRateIndex > 0) {                                                // if heartrate index greater than 0,
                this.model.decreaseHeartRate();                                             // decrease heartrate
                // The local index is kept in step with the model, so the checks below see the new
                // value without reading it again.
                currentHeartRateIndex--;
            }
            // hide the minus button at the lowest zone, show plus again when leaving the top
            if (currentHeartRateIndex == 0) {
                this.heartRateMinusButton.setVisibility(View.INVISIBLE);
            } else if (currentHeartRateIndex == this.model.getHeartRateMaxIndex() - 1) {
                this.heartRatePlusButton.setVisibility(View.VISIBLE);
            }
        } else if (adjustType == PLUS) {
            if (currentHeartRateIndex < this.model.getHeartRateMaxIndex()) {                // if heartrate index less than maximum heartrate index
                this.model.increaseHeartRate();                                             // increase heartrate
                currentHeartRateIndex++;
            }
            // Checked after the step: reaching 1 means the index just left 0, so minus comes back.
            if (currentHeartRateIndex == 1) {
                this.heartRateMinusButton.setVisibility(View.VISIBLE);
            } else if (currentHeartRateIndex == this.model.getHeartRateMaxIndex()) {
                this.heartRatePlusButton.setVisibility(View.INVISIBLE);
            }
        }
        // Redraws the range and intensity image in every mode.
        this.refreshDisplayedHeartRate();
        // The estimated time is rewritten only in outdoor mode. In treadmill mode the "--" stays.
        if (this.getCurrentMode() == StartActivity.MODE_OUTDOOR) {
            this.estimatedTimeTextView.setText("" + (int) this.model.getEstimatedTime() / 60);
        }
    }

    /**
     * A lower limit of 0 shows only the upper bound, e.g. <120. An upper limit of
     * Integer.MAX_VALUE leaves the bound empty, e.g. 160~.
     */
    private void refreshDisplayedHeartRate() {
        String lowerLimit = "" + this.model.getHeartRateLowerLimit();
        String upperLimit = "" + this.model.getHeartRateUpperLimit();
        if (this.model.getHeartRateUpperLimit() == Integer.MAX_VALUE) {
            upperLimit = "";
        }
        // Compares the string form, so only a lower limit of exactly 0 takes this branch.
        if (lowerLimit.equals("0")) {
            this.heartRateRangeAmountTextView.setText("<" + upperLimit);
        } else {
            this.heartRateRangeAmountTextView.setText(lowerLimit + "~" + upperLimit);
        }
        this.intensityNameImageView.setImageResource(HeartRate.getResourceId(this.model.getHeartRateRunMode()));
    }

    private void setInitialValue(int startMode) {
        // Builds the same range text as refreshDisplayedHeartRate, but tests the int lower limit
        // directly.
        int lowerLimit = this.model.getHeartRateLowerLimit();
        String upperLimit = "" + this.model.getHeartRateUpperLimit();
        if (this.model.getHeartRateUpperLimit() == Integer.MAX_VALUE) {
            upperLimit = "";
        }
        this.heartRateRangeAmountTextView.setText(lowerLimit + "~" + upperLimit);
        if (lowerLimit == 0) {
            // A zero lower limit replaces the text just set with the upper-bound form.
            this.heartRateRangeAmountTextView.setText("<" + upperLimit);
        } else {
            this.heartRateRangeAmountTextView.setText(lowerLimit + "~" + upperLimit);
        }

        this.intensityNameImageView.setImageResource(HeartRate.getResourceId(this.model.getHeartRateRunMode()));
        // In any mode other than outdoor, both estimates show "--".
        if (startMode == StartActivity.MODE_OUTDOOR) {
            int distance = this.model.getDistance();
            double displayedDistance = distance / 1000.0;
            // Meters to kilometers with one fraction digit: 12460 shows as 12.5.
            String distanceInString = this.singleDigitFormat.format(displayedDistance);
            this.estimatedDistanceTextView.setText("" + distanceInString);

            this.estimatedTimeTextView.setText("" + (int) this.model.getEstimatedTime() / 60);
        } else {
            this.estimatedDistanceTextView.setText("--");
            this.estimatedTimeTextView.setText("--");
        }
    }
}
