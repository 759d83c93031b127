/*
 * Runs a treadmill session screen. RunningActivityModel keeps the session clock and plan, and
 * calls back into this activity to refresh heart rate, cadence and elapsed time, update progress,
 * ask for a Bluetooth reconnect and finish. BlueToothController reports connection state, battery
 * level and sensor readings, which are shown here and forwarded to the model. The user pauses by
 * swiping the horizontal scroll view or pressing back, and resumes by swiping back or with the
 * resume button. Finishing needs a distance typed in kilometres, which is checked, converted to
 * metres and passed to the model. The model's finishTraining callback then opens the finish screen
 * and, for plans, uploads the plan cursor.
 */
package com.eldevik.process1start.page3treadmill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.library.event.ScrollStopEvent;
import com.eldevik.library.finish.activity.FinishActivity;
import com.eldevik.library.finish.activity.TreadmillFinishActivity;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.library.service.FloatingWindowService;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sync.SetCursorSync;
import com.eldevik.library.ui.RunningProgressView;
import com.eldevik.library.ui.SwipeHorizontalScrollView;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2running.RunningActivityModel;
import com.eldevik.runkansoon.BaseActivity;
import com.eldevik.runkansoon.R;
import com.eldevik.runkansoon.RunLog;
import com.eldevik.runsdk.ble.BlueToothController;
import com.eldevik.runsdk.sync.SetUserInfoSync;
import com.eldevik.util.DialogUtils;
import com.eldevik.util.PaceUtils;
import com.ypy.eventbus.EventBus;

import java.util.Locale;

public class TreadmillActivity extends BaseActivity implements
        BlueToothController.BluetoothConnectionInterface,
        RunningActivityModel.RunningActivityModelInterface,
        SetUserInfoSync.SetUserInfoInterface,
        SetCursorSync.UploadCursorInterface {

    /**
     * Created in onCreate after the algorithm init and before setViews, which reads the plan name
     * from it.
     */
    private RunningActivityModel runningActivityModel;

    private TextView heartRateTextView;
    private TextView stepFrequencyTextView;
    private TextView currentTimeTextView;
    private SwipeHorizontalScrollView swipeHorizontalScrollView;
    private ImageView bluetoothImageView;
    private ImageView batteryImageView;
    private TextView rechargeTextView;
    private RunningProgressView progressView;

    private BlueToothController blueToothController;

    /**
     * Screen-bright lock held while the activity is in the foreground: acquired in onResume and
     * released in onPause.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_treadmill);
        // Registration lets onEvent receive ScrollStopEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);

        // Both initialisations run before the model is created.
        Algorithm.heartInitAlg();
        Algorithm.heartInitAlg2();

        // getExtras must not be null here: this screen expects to be started with a planId extra.
        final int planId = getIntent().getExtras().getInt("planId");

        runningActivityModel = new RunningActivityModel(this, this, planId, null, StartActivity.MODE_TREADMILL);

        // setViews needs runningActivityModel for the plan name, so it must follow the model's
        // construction.
        setViews();

        // Created after the views exist, so its callbacks find the icon and text fields already
        // bound.
        blueToothController = new BlueToothController(this, this);

        Intent startFloat = new Intent(this, FloatingWindowService.class);
        startFloat.putExtra("operation", FloatingWindowService.OPERATION_SHOW);
        // The service is started here with OPERATION_SHOW, and onDestroy sends OPERATION_CLOSE to
        // the same service.
        startService(startFloat);

        isHistoryRefreshingNeeded = true;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; the lifecycle methods below take it and drop it.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
    }

    @Override
    protected void onStart() {
        // Assigned before super.onStart, so the value is already 4 when the base implementation
        // runs.
        activityType = 4;
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWakeLock.release();
    }

    @Override
    public void showFinishTrainingDialog() {
        // Called when the model asks to finish. The elapsed seconds are passed so the dialog can
        // reject a distance that is too fast for that time.
        showInputDistanceDialog(runningActivityModel.getSecondCount());
    }

    @Override
    public void finishTraining(String fileName) {
        // TreadmillFinishActivity receives the saved file name and the FROM_RUN origin, and this
        // screen then closes.
        final Intent intent = new Intent(this, TreadmillFinishActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        bundle.putInt("from", FinishActivity.FROM_RUN);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        // The plan progress that the model saved goes to the server.
        if (Plan.isPlan(getIntent().getIntExtra("planId", -1))) {
            AppHolder.getInstance().getRequestQueue().add(new SetCursorSync(this).getUploadCursorRequest());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is disconnected first and then released.
        if (blueToothController != null) {
            blueToothController.disconnect();
            blueToothController.release();
        }

        // Closes the floating window opened in onCreate by sending OPERATION_CLOSE through
        // startService.
        Intent stopFloat = new Intent(TreadmillActivity.this, FloatingWindowService.class);
        stopFloat.putExtra("operation", FloatingWindowService.OPERATION_CLOSE);
        startService(stopFloat);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void refreshDisplayedData(double heartRate, double stepFrequency, int currentSecondCount,
                                     double currentTotalDistance, double currentPace, int currentKiloCalorie) {
        // Readings at or below 0.001 are shown as "--"; distance, pace and calories are not
        // displayed on this screen.
        if (heartRate > 0.001) {
            heartRateTextView.setText((int) heartRate + "");
        } else {
            heartRateTextView.setText("--");
        }
        stepFrequencyTextView.setText((int) stepFrequency + "");

        // Example: 3725 seconds gives 01:02:05; hours are not wrapped, so 100 hours shows as 100.
        final String currentTime = String.format(Locale.PRC, "%02d:%02d:%02d",
                currentSecondCount / 3600,
                currentSecondCount / 60 % 60,
                currentSecondCount % 60);

        currentTimeTextView.setText(currentTime);

        RunLog.i("RunningActivity", "stepFrequency: " + stepFrequency);
    }

    @Override
    public void updateProgress(double progress) {
        progressView.setProgress(progress);
    }

    @Override
    public void tryConnectBle() {
        RunLog.i("RunningActivity", "tryReconnect");
        if (blueToothController != null) {
            blueToothController.tryReconnect();
        }
    }

    /**
     * The results of these sync callbacks are not acted on.
     */
    @Override
    public void onSetUserInfoFinished(int result, String detail) {

    }

    @Override
    public void onUploadCursorFinished(int result, String detail) {

    }

    public void onEvent(ScrollStopEvent e) {
        // State 2 pauses and state 1 resumes; the isPaused checks keep a repeated event from
        // pausing or resuming twice.
        if (e.state == 2 && !runningActivityModel.isPaused()) {
            runningActivityModel.pause();
        } else if (e.state == 1 && runningActivityModel.isPaused()) {
            runningActivityModel.resume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not leave the screen: it scrolls to the start, pauses and returns true to
        // consume the key. Other keys return false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            swipeHorizontalScrollView.smoothScrollTo(0, 0);
            runningActivityModel.pause();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void updateBatteryData(int batteryState) {
        batteryImageView.setVisibility(View.VISIBLE);
        // The values 0, 1 and 2 pick the high, medium and low icons, and only low shows the
        // recharge text. Any other value leaves the icon visible with its previous background.
        switch (batteryState) {
            case 0:
                batteryImageView.setBackgroundResource(R.drawable.battery_high);
                rechargeTextView.setVisibility(View.INVISIBLE);
                break ;
            case 1:
                batteryImageView.setBackgroundResource(R.drawable.battery_medium);
                rechargeTextView.setVisibility(View.INVISIBLE);
                break ;
            case 2:
                batteryImageView.setBackgroundResource(R.drawable.battery_low);
                rechargeTextView.setVisibility(View.VISIBLE);
                break ;
        }
    }

    @Override
    public void updateBlueToothConnectionState(boolean connected) {
        // The model is told first, then the icon is switched.
        runningActivityModel.updateBlueToothData(connected);
        if (connected) {
            bluetoothImageView.setBackgroundResource(R.drawable.running_bluetooth_connected);
        } else {
            bluetoothImageView.setBackgroundResource(R.drawable.running_bluetooth_disconnected);
        }
    }

    @Override
    public void updateBlueToothData(float cadence, float heartRate) {
        // Displayed at once, ahead of the model's own refresh, using the same "--" rule as
        // refreshDisplayedData.
        if (heartRate > 0.001) {
            heartRateTextView.setText((int) heartRate + "");
        } else {
            heartRateTextView.setText("--");
        }
        stepFrequencyTextView.setText((int) cadence + "");
        runningActivityModel.updateBlueToothData(cadence, heartRate);
    }

    public void pause() {
        runningActivityModel.pause();
    }

    private void setViews() {

        heartRateTextView = (TextView) findViewById(R.id.heartRateTextView);
        stepFrequencyTextView = (TextView) findViewById(R.id.stepFrequencyTextView);
        currentTimeTextView = (TextView) findViewById(R.id.currentTimeTextView);
        bluetoothImageView = (ImageView) findViewById(R.id.bluetoothImageView);
        batteryImageView = (ImageView) findViewById(R.id.batteryImageView);
        // The battery icon and recharge text stay hidden until the first updateBatteryData call.
        batteryImageView.setVisibility(View.INVISIBLE);
        rechargeTextView = (TextView) findViewById(R.id.rechargeTextView);
        rechargeTextView.setVisibility(View.INVISIBLE);
        progressView = (RunningProgressView) findViewById(R.id.progressView);

        // Progress is hidden when the plan name matches the free-training string; the check near
        // the end repeats this and adds one more named plan.
        if (runningActivityModel.getPlanName().equals(getString(R.string.free_training))) {
            progressView.setVisibility(View.INVISIBLE);
        }

        final TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(runningActivityModel.getPlanName());

        swipeHorizontalScrollView = (SwipeHorizontalScrollView) findViewById(R.id.horizontalScrollView);
        // Posted 500 ms later rather than run now, so it happens after onCreate returns. The end
        // of the scroll view is the position used while running, and scrolling to the start goes
        // with pausing, as in onKeyDown.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                swipeHorizontalScrollView.scrollToEnd();
            }
        }, 500);

        final Button resumeButton = (Button) findViewById(R.id.resumeButton);
        final Button finishButton = (Button) findViewById(R.id.finishButton);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons act only while paused, so a tap during the run does nothing.
                if (runningActivityModel.isPaused()) {
                    runningActivityModel.resume();
                    swipeHorizontalScrollView.swipeToEnd();
                }
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (runningActivityModel.isPaused()) {
                    showInputDistanceDialog(runningActivityModel.getSecondCount());
                }
            }
        });
        // The same LayoutParams object, set to half the screen width, is shared by both buttons,
        // so the two stay the same width.
        ViewGroup.LayoutParams layoutParams = resumeButton.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(this) / 2;
        resumeButton.setLayoutParams(layoutParams);
        finishButton.setLayoutParams(layoutParams);

        TextView swipeToPauseTextView = (TextView) findViewById(R.id.swipeToPauseTextView);
        // The swipe hint is made one full screen width wide.
        layoutParams = swipeToPauseTextView.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(this);
        swipeToPauseTextView.setLayoutParams(layoutParams);

        final String planName = runningActivityModel.getPlanName();
        if (planName.equals("心率跑") || planName.equals(getString(R.string.free_training))) {
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * secondCount is captured when the dialog opens and used for the speed check on confirm.
     */
    private void showInputDistanceDialog(final int secondCount) {
        final String title = getString(R.string.enter_distance);
        final String okText = getString(R.string.confirm);
        final String cancelText = getString(R.string.back_to_sport);

        final LayoutInflater inflater = (LayoutInflater) AppHolder.getInstance().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_input_distance, null);

        final TextView titleTextView = (TextView) layout.findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        final EditText distanceEditText = (EditText) layout
                .findViewById(R.id.distanceEditText);

        // Not cancelable, so the dialog can only be left through its two buttons.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(layout).setCustomTitle(null).setCancelable(false).create();

        final View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String inputString = distanceEditText.getText().toString();
                // Empty input gets its own message; anything else goes through the parse and range
                // checks.
                if (inputString.equals("")) {
                    Toast.makeText(TreadmillActivity.this, getString(R.string.input_cannot_be_empty),
                            Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        final double inputDistance = Double.parseDouble(inputString);
                        // Zero or negative distances are thrown into the same catch as unparsable
                        // text, so both show the illegal-input message.
                        if (inputDistance <= 0.0001) {
                            throw new NumberFormatException();
                        }
                        // Input is in kilometres. Example: "5.2" becomes 5200 metres for the speed
                        // check and for the model, and the model's value is truncated to an int.
                        if (PaceUtils.isInputTooFast(inputDistance * 1000, secondCount)) {
                            Toast.makeText(TreadmillActivity.this, getString(R.string.run_too_fast),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            runningActivityModel.finishTraining((int) (inputDistance * 1000));
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(TreadmillActivity.this, getString(R.string.input_illegal),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        final View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns to the run, resuming only if the session is paused.
                if (runningActivityModel.isPaused()) {
                    runningActivityModel.resume();
                    swipeHorizontalScrollView.swipeToEnd();
                }
            }
        };

        DialogUtils.setButtons(alertDialog, layout, okListener, okText, cancelListener, cancelText, true);
        alertDialog.show();
    }
}
