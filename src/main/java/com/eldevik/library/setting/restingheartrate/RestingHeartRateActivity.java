/*
 * Resting heart rate screen: it keeps a Bluetooth band connected, runs a 40-second measurement and
 * keeps a history of results. A timer retries the connection every five seconds while
 * connectionState is false. Bluetooth callbacks write the live rate into heartRateTextView, and
 * RestingHeartRateAnimation samples it back through getHeartRate, then reports progress and the
 * final average. Animation and download callbacks reach the views only through uiHandler messages.
 * progressState (INITIAL, STARTED, FINISHED) drives the button, hint and back-key behaviour, and
 * the history list comes from RestingHeartRateModel.
 */
package com.eldevik.library.setting.restingheartrate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.library.sdk.activity.WebViewActivity;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.setting.R;
import com.eldevik.runsdk.ble.BlueToothController;
import com.eldevik.runsdk.sync.OssDownloadSync;
import com.eldevik.speaker.EldevikSpeaker;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("unused")
public class RestingHeartRateActivity extends Activity implements BlueToothController.BluetoothConnectionInterface,
        OssDownloadSync.OssDownloadInterface, RestingHeartRateAnimation.RestingHeartRateAnimationInterface {
    private TextView heartRateTextView;
    private TextView heartRateUnitTextView;
    private TextView hintTextView;
    private TextView emptyTextView;
    private ImageView bleStateImageView;
    private ImageView heartImageView;
    private Button startButton;
    private CircularProgressView progressView;
    private ListView historyListView;

    /**
     * Holds one of INITIAL, STARTED or FINISHED and is set only through setProgressState; it
     * decides whether live readings are shown and whether leaving needs confirmation.
     */
    private int progressState;
    private RestingHeartRateAdapter adapter;
    private RestingHeartRateModel model;
    private BlueToothController controller;
    private EldevikSpeaker speaker;
    private Timer timer;
    private RestingHeartRateAnimation animation;
    /**
     * This is the last state the controller reported; the reconnect timer thread and
     * tryStartGauging both read it, and it still holds the previous state while
     * updateBlueToothConnectionState compares against it.
     */
    private boolean connectionState;

    /**
     * Each message code names one UI action that background callbacks ask uiHandler to perform on
     * the main thread.
     */
    private static final int START_ANIMATION = 1;
    private static final int FINISH_ANIMATION = 2;
    private static final int REFRESH_PROGRESS = 3;
    private static final int REFRESH_LIST = 4;
    private static final int DISPLAY_HEART_RATE = 5;
    private static final int SHOW_ALERT_DIALOG = 6;

    /**
     * These three values are the ones progressState can take.
     */
    private static final int INITIAL = 1;
    private static final int STARTED = 2;
    private static final int FINISHED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_resting_heart_rate);
        // The model is created first because setListView builds the adapter from it.
        model = new RestingHeartRateModel();

        // Both heart rate algorithm states are reset on entry, and startGauging resets them again
        // before each measurement.
        Algorithm.heartInitAlg();
        Algorithm.heartInitAlg2();

        // The views must be found before setProgressState and setListView use them; setListView
        // also needs emptyTextView from here.
        setWidgets();
        setProgressState(INITIAL);
        setListView();

        // The controller must exist before initTimer, because the timer's first task runs at once
        // and calls controller.connect().
        controller = new BlueToothController(this, this);
        controller.setNotifyConnectionStateInstantly(true);
        speaker = new EldevikSpeaker(this);

        initTimer();
        // Marking the screen as used hides the red dot on the settings screen at its next resume.
        PreferencesManager.setHasUsedRestingHeartRate(true);
        // History is downloaded on every entry, and a successful download refreshes the list
        // through uiHandler.
        sync();
    }

    private void setWidgets() {
        progressView = (CircularProgressView) findViewById(R.id.circularProgressView);
        heartRateTextView = (TextView) findViewById(R.id.heartRateTextView);
        heartRateUnitTextView = (TextView) findViewById(R.id.heartRateUnitTextView);
        hintTextView = (TextView) findViewById(R.id.hintTextView);
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        heartImageView = (ImageView) findViewById(R.id.heartImageView);
        startButton = (Button) findViewById(R.id.startButton);
        bleStateImageView = (ImageView) findViewById(R.id.bleStateImageView);
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start button goes through the bind and connection checks in tryStartGauging
                // instead of starting directly.
                tryStartGauging();
            }
        });

        // 返回图标
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back icon follows the same confirmation rule as the hardware back
                // key.
                onBackKeyPressed();
            }
        });

        // 信息图标
        ImageView infoImageView = (ImageView) findViewById(R.id.infoImageView);
        infoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RestingHeartRateActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web_view_url", "http://www.company.example/help/rhr/");
                bundle.putString("web_view_title", getString(R.string.resting_heart_rate));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void setListView() {
        historyListView = (ListView) findViewById(R.id.historyListView);

        adapter = new RestingHeartRateAdapter(this, model);
        historyListView.setAdapter(adapter);

        // The empty-state text shows only when the model holds no items at all.
        if (model.getHistoryList().size() > 0) {
            emptyTextView.setVisibility(View.INVISIBLE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                RestingHeartRateItem item = model.getHistoryList().get(position);
                // Only record items can be deleted; a long press on any other item type does
                // nothing.
                if (item.type == RestingHeartRateItem.TYPE_RECORD) {
                    DialogUtil.getSingleTextViewDialog(RestingHeartRateActivity.this, RestingHeartRateActivity.this.getString(R.string.delete),
                            RestingHeartRateActivity.this.getString(R.string.confirm_deletion), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The position captured at the long press is removed, then the
                                    // list is rebuilt from the model.
                                    model.removeRecord(position);
                                    refreshList();
                                }
                            }, null).show();
                }

                // Returning true consumes every long press, so no click follows it.
                return true;
            }
        });
    }

    private void initTimer() {
        timer = new Timer();
        // With a delay of 0 and a period of 5000 ms, the first connect attempt is immediate and
        // later ones come every five seconds while disconnected. The task runs on the Timer's own
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!connectionState) {
                    controller.connect();
                }
            }
        }, 0, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the controller and cancelling the timer stops reconnect attempts once the
        // screen is gone; a measurement still running is stopped too.
        controller.release();
        timer.cancel();
        if (animation != null) {
            animation.cancel();
        }
    }

    // 接收数据
    @Override
    public void updateBlueToothData(float stepFrequency, float heartRate) {
        if (progressState == STARTED) {
            // The float is truncated, so 72.8 shows as 72 and 0.6 as "--". Readings that arrive
            // outside a running measurement are dropped, which keeps a finished result on screen.
            // stepFrequency is not used.
            if ((int) heartRate == 0) {
                heartRateTextView.setText("--");
            } else {
                heartRateTextView.setText(((int) heartRate) + "");
            }
        }
    }

    // 接受连接状态
    @Override
    public void updateBlueToothConnectionState(boolean blueToothState) {
        // The spoken alert happens only on a change from connected to
        // disconnected.
        if (!blueToothState) {
            bleStateImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.setting_bluetooth_disconnected));
            if (connectionState) {
                speaker.speak(this.getString(R.string.bluetooth_disconnected), 0);
            }
        } else {
            bleStateImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.setting_bluetooth_connected));
        }
        // connectionState is updated only after the comparison above, so the disconnect alert can
        // tell a real drop from a repeated disconnected report.
        connectionState = blueToothState;
    }

    @Override
    public void updateBatteryData(int batteryData) {
    }

    @Override
    public void onAsyncDownloadRunningDataSuccess(int dataSize) {
    }

    @Override
    public void onAsyncDownloadRunningDataFailure(int dataSize) {
    }

    @Override
    public void onAsyncDownloadHeartRateSuccess() {
        // The list is refreshed through uiHandler so the adapter and views change on the main
        // thread.
        uiHandler.sendEmptyMessage(REFRESH_LIST);
    }

    @Override
    public void onAsyncDownloadHeartRateFailure() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the back key is consumed and routed through onBackKeyPressed; other keys return
        // false without calling the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKeyPressed();
            result = true;
        }
        return result;
    }

    @Override
    public void setProgress(float angle) {
        // The animation's timer calls this every 10 ms off the main thread, so the redraw is
        // queued as a REFRESH_PROGRESS message.
        progressView.setProgress(angle);
        uiHandler.sendEmptyMessage(REFRESH_PROGRESS);
    }

    @Override
    public void onAnimationFinish(int heartRate) {
        // This runs on the animation's timer thread, so each view change is queued to uiHandler
        // and handled in the order sent: FINISHED state, optional alert, displayed result, then
        // list refresh. The record is added before REFRESH_LIST is sent so the refreshed list
        // includes it.
        uiHandler.sendEmptyMessage(FINISH_ANIMATION);
        if (model.isTooHigh(heartRate)) {
            uiHandler.sendEmptyMessage(SHOW_ALERT_DIALOG);
        }
        model.addRecord(heartRate);

        Message msg = Message.obtain();
        msg.what = DISPLAY_HEART_RATE;
        msg.arg1 = heartRate;
        uiHandler.sendMessage(msg);

        uiHandler.sendEmptyMessage(REFRESH_LIST);
    }

    @Override
    public int getHeartRate() {
        int result = 0;
        try {
            // The text is "--" until the first nonzero reading, and parsing it fails, so such
            // samples count as 0 in the average.
            result = Integer.parseInt(heartRateTextView.getText().toString());
        } catch (NumberFormatException e) {
        }

        return result;
    }

    private void onBackKeyPressed() {
        // During a measurement, leaving needs confirmation in a dialog; in any other state the
        // screen closes at once.
        if (progressState == STARTED) {
            // 确定
            View.OnClickListener okListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };

            DialogUtil.getSingleTextViewDialog(this, getString(R.string.hint), getString(R.string.do_not_leave), okListener, null).show();
        } else {
            finish();
        }
    }

    /**
     * Created without a Looper, the handler is bound to the thread that builds the activity, which
     * is the main thread; all view updates from timer and sync callbacks go through it.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_ANIMATION) {
                setProgressState(STARTED);
            } else if (msg.what == FINISH_ANIMATION) {
                setProgressState(FINISHED);
            } else if (msg.what == REFRESH_PROGRESS) {
                progressView.invalidate();
            } else if (msg.what == REFRESH_LIST) {
                refreshList();
            } else if (msg.what == DISPLAY_HEART_RATE) {
                // A result of 0 shows as "--", the same as a live reading of 0.
                if (msg.arg1 == 0) {
                    heartRateTextView.setText("--");
                } else {
                    heartRateTextView.setText("" + msg.arg1);
                }
            } else if (msg.what == SHOW_ALERT_DIALOG) {
                // 确定
                View.OnClickListener okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Regauge reruns the bind and connection checks before a new measurement
                        // starts.
                        tryStartGauging();
                    }
                };

                DialogUtil.getSingleTextViewDialog(RestingHeartRateActivity.this, getString(R.string.special_hint),
                        getString(R.string.heart_rate_too_high), getString(R.string.roger), null,
                        getString(R.string.regauge), okListener).show();
            }
        }
    };

    private void startGauging() {
        // Each measurement gets fresh algorithm state. A new animation then replaces the field,
        // and the STARTED state resets the display to "--", so getHeartRate reads 0 until data
        // arrives.
        Algorithm.heartInitAlg();
        Algorithm.heartInitAlg2();
        // The animation's timer cancels itself after 40 seconds, or in onDestroy when the screen
        // closes first.
        animation = new RestingHeartRateAnimation(this);
        animation.init();
        setProgressState(STARTED);
    }

    private void setProgressState(int state) {
        progressState = state;
        // INITIAL and FINISHED share the enabled start button and the adult heart rate hint; only
        // INITIAL shows the heart icon in place of the number.
        if (state == INITIAL) {
            heartImageView.setVisibility(View.VISIBLE);
            heartRateUnitTextView.setVisibility(View.INVISIBLE);
            heartRateTextView.setVisibility(View.INVISIBLE);
            startButton.setBackgroundResource(R.drawable.resting_heart_rate_round_corner);
            startButton.setText(getString(R.string.start_gauging));
            startButton.setTextColor(Color.parseColor("#FFFFFF"));
            startButton.setEnabled(true);
            hintTextView.setText(getString(R.string.adult_heart_rate));
        }

        if (state == STARTED) {
            heartImageView.setVisibility(View.INVISIBLE);
            heartRateUnitTextView.setVisibility(View.VISIBLE);
            heartRateTextView.setVisibility(View.VISIBLE);
            // Clearing any previous result keeps old values out of the new average.
            heartRateTextView.setText("--");
            startButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
            startButton.setText(getString(R.string.gauging));
            startButton.setTextColor(Color.parseColor("#66BA98"));
            // The button is disabled during a measurement so it cannot start a second one.
            startButton.setEnabled(false);
            hintTextView.setText(getString(R.string.avoid_slippage));
        } else if (state == FINISHED) {
            heartImageView.setVisibility(View.INVISIBLE);
            heartRateUnitTextView.setVisibility(View.VISIBLE);
            heartRateTextView.setVisibility(View.VISIBLE);
            startButton.setBackgroundResource(R.drawable.resting_heart_rate_round_corner);
            startButton.setText(getString(R.string.regauge));
            startButton.setTextColor(Color.parseColor("#FFFFFF"));
            startButton.setEnabled(true);
            hintTextView.setText(getString(R.string.adult_heart_rate));
        }
    }

    // 向服务器下载数据
    private void sync() {
        // Results come back through the OssDownloadInterface methods above, and of those only
        // heart rate success does anything.
        OssDownloadSync downloadSync = new OssDownloadSync(this, this);
        downloadSync.asyncDownloadHeartRate();
    }

    private void refreshList() {
        // The model reloads first and the adapter then takes its data, so the list and the
        // empty-state check see the same contents.
        model.refreshData();
        adapter.refreshData(model);
        adapter.notifyDataSetChanged();
        historyListView.invalidate();

        if (model.getHistoryList().size() > 0) {
            emptyTextView.setVisibility(View.INVISIBLE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    private void tryStartGauging() {
        // There are three outcomes: with no bound device, a hint whose OK closes the screen; with
        // a bound but disconnected device, the shake_to_activate hint; with a connected device, a
        // confirmation that leads to startGauging.
        if (TextUtils.isEmpty(UserInfo.getUserInfo().getBindMac())) {
            // 确定
            View.OnClickListener okListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };

            DialogUtil.getSingleTextViewDialog(this, getString(R.string.hint), getString(R.string.bind_first),
                    okListener, null).show();
        } else if (!connectionState) {
            DialogUtil.getSingleAlterDialog(this, getString(R.string.hint),
                    getString(R.string.shake_to_activate), getString(R.string.roger), null, true).show();
        } else {
            // 确定
            View.OnClickListener okListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGauging();
                }
            };

            DialogUtil.getSingleTextViewDialog(this, getString(R.string.hint),
                    getString(R.string.resting_heart_rate_hint), okListener, null).show();
        }
    }

}
