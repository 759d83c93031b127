/*
 * Shows a ten-second full-screen countdown, then hands over to the run screen. A Timer ticks each
 * second on a background thread from 10 down to 0 and posts each count to uiHandler. On the main
 * thread, uiHandler updates the text and, at 0, starts RunningActivity for outdoor mode or
 * TreadmillActivity otherwise, passing on the launch extras before finishing. Bluetooth is
 * switched off in onCreate and back on at count 9.
 */
package com.eldevik.process1start.page2countdown;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2running.RunningActivity;
import com.eldevik.process1start.page3treadmill.TreadmillActivity;
import com.eldevik.runkansoon.BaseActivity;
import com.eldevik.runkansoon.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("unused")
public class CountdownActivity extends BaseActivity{

	private Timer countDownTimer;

	private BluetoothAdapter mBluetoothAdapter;

	private TextView textCountdown;

	private Bundle startBundle;
	
	/**
	 * Created as a field on the main thread, so the Timer's messages are delivered there, where
	 * textCountdown may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int count = msg.what;
			textCountdown.setText(String.valueOf(count));
			if(count == 0){
				Intent intent;
				// The launching intent must carry extras, or getExtras() fails here; a missing
				// planId, latitude or longitude reads as 0.
				int mode = getIntent().getExtras().getInt("mode");
				if (mode == StartActivity.MODE_OUTDOOR)
				{
					intent = new Intent(getApplicationContext(), RunningActivity.class);

				}else
				{
					intent = new Intent(getApplicationContext(), TreadmillActivity.class);
				}

				int planId = getIntent().getExtras().getInt("planId");
				intent.putExtra("planId", planId);

				double latitude  = getIntent().getExtras().getDouble("latitude");
				double longitude = getIntent().getExtras().getDouble("longitude");
				intent.putExtra("latitude",latitude);
				intent.putExtra("longitude",longitude);

				// Copies every launch extra after the explicit puts, so keys present at launch
				// keep their original values.
				intent.putExtras(startBundle);

				startActivity(intent);
				finish();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_sport_countdown);
		startBundle = getIntent().getExtras();
		textCountdown = (TextView)findViewById(R.id.textCountdown);
		countDownTimer = new Timer();
		// Counts 10 down to 0 are sent at 1000 ms intervals starting immediately, which is 11
		// messages; the task cancels itself after sending 0.
		countDownTimer.schedule(new TimerTask() {
			private int count = 10;
			public void run(){
				// The adapter is assigned below, after scheduling, and the first tick (count 10)
				// does not touch it. The null check also covers devices with no adapter.
				if(count == 9 && mBluetoothAdapter != null){
					mBluetoothAdapter.enable();
				}

				Message message = new Message();
				message.what = count;
				uiHandler.sendMessage(message);

				if(count == 0){
					this.cancel();
				}
				count --;
			}
		}, 0, 1000);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.disable();
		}

	}

	@Override
	protected void onDestroy() {
		// Stops further ticks if the screen is left before reaching 0.
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so the Activity's own key
		// handling is not run from here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return false;
		}
		return false;
	}
}
