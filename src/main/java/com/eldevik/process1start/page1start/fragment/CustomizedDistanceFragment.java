/*
 * Edits a distance target for outdoor mode and shows the estimated time and heat the model derives
 * from it. Each ACTION_DOWN on the plus or minus button changes the model's distance once and
 * marks a button as held. For the target named by the distance string, the fragment reports the
 * model's distance and the held state. It also accepts new values, storing them in the model and
 * redrawing the three numbers. refreshViews greys every field, hides both buttons and shows "--"
 * in treadmill mode, and restores them in any other mode.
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
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page1start.fragment.model.CustomizedDistanceModel;
import com.eldevik.process1start.page1start.model.TargetAdjustor;
import com.eldevik.runkansoon.R;

public class CustomizedDistanceFragment extends BaseCustomizedFragment implements View.OnTouchListener,
        TargetAdjustor.TargetAdjustmentInterface {
    /**
     * Built with this fragment at field initialisation, so it already exists during onCreateView,
     * where setInitialValue reads its distance.
     */
    private final CustomizedDistanceModel model = new CustomizedDistanceModel(this);
    /**
     * True from ACTION_DOWN on plus or minus until ACTION_UP or ACTION_CANCEL clears it. It is
     * reported through isPressed.
     */
    private boolean isDistanceAdjustmentButtonPressed;
    private ImageButton plusButton;
    private ImageButton minusButton;
    private TextView distanceAmountTextView;
    private TextView estimatedTimeTextView;
    private TextView estimatedHeatTextView;
    private TextView estimatedTimeNameTextView;
    private TextView estimatedHeatNameTextView;
    private TextView distanceAmountNameTextView;

    @SuppressLint("unused")
    public CustomizedDistanceFragment() {
    }

    @Override
    public void startRunning(Context context, LatLng startLatLng) {
        // Preferences are saved before the base class moves on to the countdown screen.
        this.model.savePreferences();
        super.toCountDownActivity(context, startLatLng);
    }

    @Override
    public boolean isStartRunningAllowed(int mode){
        // Starting is allowed only in outdoor mode. In treadmill mode refreshViews hides the
        // distance buttons.
        return mode == StartActivity.MODE_OUTDOOR;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.start_customized_distance_fragment, viewGroup, false);
        this.setWidgets(view);
        return view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN changes the distance, so one press moves it once; a held button is
        // reported through the flag instead.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {                // If button is pressed
            switch(view.getId()) {                                              // and button.ID is minusButton or plusButton,
                case R.id.minusButton:                                          // decrease or increase distance
                this.isDistanceAdjustmentButtonPressed = true;
                this.model.decreaseDistance();
                break;
                case R.id.plusButton:
                this.isDistanceAdjustmentButtonPressed = true;
                this.model.increaseDistance();
                break;
                default:
            }
        } else if(motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {      // If button is unpressed
            this.isDistanceAdjustmentButtonPressed = false;                     // button no longer pressed
        }
        // Returning true consumes every event, so the button's own touch handling never runs.
        return true;
    }

    @Override
    public void setTargetValue(String targetName, int value) {
        // Any other target name is ignored.
        if (targetName.equals(this.getString(R.string.distance))) {
            this.model.setDistance(value);                                      // value is in meters
            // Meters to kilometers: 5300 shows as 5.3 and 4000 as 4.0, since the format always
            // keeps one fraction digit.
            double displayedDistance = value / 1000.0;
            double displayedTime = this.model.getEstimatedTime();
            int displayedHeat = this.model.getEstimatedHeat();

            this.distanceAmountTextView.setText(this.singleDigitFormat.format(displayedDistance));
            // The cast applies before the division, so the time is truncated and then divided by
            // 60 in integer arithmetic: 1859.7 gives 1859, then 30.
            this.estimatedTimeTextView.setText("" + (int) displayedTime / 60);
            // Integer division drops the remainder: 245600 shows as 245.
            this.estimatedHeatTextView.setText("" + displayedHeat / 1000);
        }
    }

    @Override
    public int getTargetValue(String targetName) {
        if (targetName.equals(this.getString(R.string.distance))) {
            // Returns the model's stored meters rather than the shown text, so nothing is lost to
            // the one-decimal display.
            return this.model.getDistance();
        }

        // Any other target name reads as 0.
        return 0;
    }

    @Override
    public boolean isPressed(String targetName) {
        if (targetName.equals(this.getString(R.string.distance))) {
            return this.isDistanceAdjustmentButtonPressed;
        }

        return false;
    }


    @Override
    protected void refreshViews() {
        // Read from the host on every call, so a redraw after a mode switch uses the new mode.
        int startType = this.getCurrentMode();
        // Treadmill mode greys the text and hides the buttons. Any other mode restores the darker
        // colour and shows them.
        if (startType == StartActivity.MODE_TREADMILL) {
            this.plusButton.setVisibility(View.INVISIBLE);
            this.minusButton.setVisibility(View.INVISIBLE);
            // Grey rgb(204, 204, 204) marks the disabled state; the other branch uses #C0000000,
            // which is black at alpha 0xC0, about 75% opacity.
            this.distanceAmountTextView.setTextColor(Color.rgb(204, 204, 204));
            this.estimatedTimeTextView.setTextColor(Color.rgb(204, 204, 204));
            this.estimatedHeatTextView.setTextColor(Color.rgb(204, 204, 204));
            this.estimatedTimeNameTextView.setTextColor(Color.rgb(204, 204, 204));
            this.estimatedHeatNameTextView.setTextColor(Color.rgb(204, 204, 204));
            this.distanceAmountNameTextView.setTextColor(Color.rgb(204, 204, 204));
        }
        else {
            // Restoring visibility here undoes the treadmill branch when the mode switches back.
            this.plusButton.setVisibility(View.VISIBLE);
            this.minusButton.setVisibility(View.VISIBLE);

            this.distanceAmountTextView.setTextColor(Color.parseColor("#C0000000"));
            this.estimatedTimeTextView.setTextColor(Color.parseColor("#C0000000"));
            this.estimatedHeatTextView.setTextColor(Color.parseColor("#C0000000"));
            this.estimatedTimeNameTextView.setTextColor(Color.parseColor("#C0000000"));
            this.estimatedHeatNameTextView.setTextColor(Color.parseColor("#C0000000"));
            this.distanceAmountNameTextView.setTextColor(Color.parseColor("#C0000000"));
        }
        // Runs after the colours are set. In treadmill mode it replaces the values with "--".
        this.setInitialValue(startType);
    }

    /**
     * Both buttons send their touches to this fragment's onTouch, which tells them apart by view
     * id.
     */
    private void setWidgets(View view) {
        this.plusButton = (ImageButton) view.findViewById(R.id.plusButton);
        this.minusButton = (ImageButton) view.findViewById(R.id.minusButton);
        this.plusButton.setOnTouchListener(this);
        this.minusButton.setOnTouchListener(this);
        this.distanceAmountTextView = (TextView) view.findViewById(R.id.distanceAmountTextView);
        this.estimatedTimeTextView = (TextView) view.findViewById(R.id.estimatedTimeTextView);
        this.estimatedHeatTextView = (TextView) view.findViewById(R.id.estimatedHeatTextView);
        this.estimatedTimeNameTextView = (TextView) view.findViewById(R.id.estimatedTimeNameTextView);
        this.estimatedHeatNameTextView = (TextView) view.findViewById(R.id.estimatedHeatNameTextView);
        this.distanceAmountNameTextView = (TextView) view.findViewById(R.id.distanceAmountNameTextView);

        // The first draw assumes outdoor mode. The next refreshViews redraws for the real mode.
        this.setInitialValue(StartActivity.MODE_OUTDOOR);
    }

    /**
     * Outdoor mode shows the model's distance and both estimates. Any other mode puts "--" in the
     * three number fields and leaves the labels' text alone.
     */
    private void setInitialValue(int startMode) {
        if (startMode == StartActivity.MODE_OUTDOOR) {
            int distance = this.model.getDistance();
            double displayedDistance = distance / 1000.0;
            String distanceInString = this.singleDigitFormat.format(displayedDistance);
            this.distanceAmountTextView.setText(distanceInString);
            this.estimatedTimeTextView.setText("" + this.model.getEstimatedTime() / 60);
            // Heat uses integer division by 1000, as in setTargetValue.
            this.estimatedHeatTextView.setText("" + this.model.getEstimatedHeat() / 1000);
        } else {
            this.distanceAmountTextView.setText("--");
            this.estimatedTimeTextView.setText("--");
            this.estimatedHeatTextView.setText("--");
        }
    }
}
