/*
 * Runs the outdoor running screen. It reads a plan id and optional start coordinates from the
 * launching intent and builds a RunningActivityModel. That model is fed GPS fixes from an AMap
 * location client and step-frequency and heart-rate readings from a BlueToothController. The model
 * calls back through its interface to refresh the text views, the progress bar and the finish
 * dialog, and to hand off to FinishActivity, while this activity draws the track on the map. A
 * horizontal swipe view switches between a pause page at scroll position 0 and the running page at
 * the end; ScrollStopEvent posts, the back key and the resume and finish buttons all pause or
 * resume the model. Lifecycle callbacks are forwarded to the MapView, and onDestroy stops
 * location, releases Bluetooth, closes the floating window service and unregisters from EventBus.
 */
package com.eldevik.process1start.page2running;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.eldevik.algorithm.Algorithm;
import com.eldevik.library.event.ScrollStopEvent;
import com.eldevik.library.finish.activity.FinishActivity;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.service.FloatingWindowService;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sync.SetCursorSync;
import com.eldevik.library.ui.RunningProgressView;
import com.eldevik.library.ui.SwipeHorizontalScrollView;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.runkansoon.BaseActivity;
import com.eldevik.runkansoon.R;
import com.eldevik.runkansoon.RunLog;
import com.eldevik.runsdk.ble.BlueToothController;
import com.eldevik.runsdk.sync.SetUserInfoSync;
import com.ypy.eventbus.EventBus;

import java.util.Locale;

/**
 * The same instance is the listener for the model, the Bluetooth controller, the location client
 * and the user-info and cursor sync objects, so every callback lands here.
 */
public class RunningActivity extends BaseActivity implements BlueToothController.BluetoothConnectionInterface,
        AMapLocationListener, RunningActivityModel.RunningActivityModelInterface, SetUserInfoSync.SetUserInfoInterface, SetCursorSync.UploadCursorInterface {
    private AMap aMap;
    private LocationTest locationTest;
    private TextView runningSpeedTextView;
    private TextView heartRateTextView;
    private TextView stepFrequencyTextView;
    private TextView currentTimeTextView;
    private TextView currentDistanceTextView;
    private TextView calorieTextView;
    private ImageView bluetoothImageView;
    private ImageView batteryImageView;
    private TextView rechargeTextView;
    private ImageView GPSImageView;
    private RunningProgressView progressView;
    private MapView mapView;
    /**
     * Marker for the newest track point; the previous one is removed before a new one is added, so
     * at most one current-position circle is on the map.
     */
    private Circle lastCircle;
    private BlueToothController blueToothController;
    private RunningActivityModel runningActivityModel;

    private SwipeHorizontalScrollView swipeHorizontalScrollView;

    /**
     * Created in setMap and set back to null in onDestroy together with locationOption.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_running);
        // Registration lets onEvent(ScrollStopEvent) receive swipe events; it is balanced by the
        // unregister at the end of onDestroy.
        EventBus.getDefault().register(this);

        Algorithm.heartInitAlg();
        Algorithm.heartInitAlg2();

        // The extras bundle is dereferenced directly; absent keys read as 0 through the
        // getInt/getDouble defaults, so a missing planId becomes 0.
        Bundle bundle = getIntent().getExtras();
        int planId = bundle.getInt("planId");
        LatLng latLng = null;
        double latitude = bundle.getDouble("latitude");
        double longitude = bundle.getDouble("longitude");
        // Coordinates within 1e-4 of zero on both axes count as "no start point": (0.00005, 0)
        // leaves latLng null, while (0.0002, 0) builds a LatLng.
        if (Math.abs(latitude) > 1e-4 || Math.abs(longitude) > 1e-4)
            latLng = new LatLng(latitude, longitude);
        // The model must exist before setWidgets, which reads the plan name from it for the title
        // and the progress-bar check.
        runningActivityModel = new RunningActivityModel(this, this, planId, latLng, StartActivity.MODE_OUTDOOR);

        setWidgets(savedInstanceState);

        // setMap moves the camera on aMap, which is only assigned inside setWidgets, so this call
        // has to come after it.
        setMap();
        // 连接蓝牙
        blueToothController = new BlueToothController(this, this);

        // The floating window shown here is closed by the OPERATION_CLOSE intent in onDestroy.
        Intent intent = new Intent(RunningActivity.this, FloatingWindowService.class);
        intent.putExtra("operation", FloatingWindowService.OPERATION_SHOW);  // 开启悬浮窗
        startService(intent);
        isHistoryRefreshingNeeded = true;
    }

    @Override
    protected void onStart() {
        // Assigned before super.onStart() so the value is already set while the base class's
        // onStart runs.
        BaseActivity.activityType = 4;
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume (), 重新绘制加载地图
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause (), 暂停地图的绘制
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState), 保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy (), 销毁地图
        mapView.onDestroy();

        // Destroying the client stops the location updates that feed onLocationChanged.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }

        // The link is disconnected first and the controller released afterwards.
        if (blueToothController != null) {
            blueToothController.disconnect();
            blueToothController.release();
        }

        Intent intent = new Intent(RunningActivity.this, FloatingWindowService.class);
        intent.putExtra("operation", FloatingWindowService.OPERATION_CLOSE);  // 关闭悬浮窗
        startService(intent);

        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理回退键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves the screen. It scrolls to x = 0, the pause page, pauses the model and
        // consumes the key. Every other key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            swipeHorizontalScrollView.smoothScrollTo(0, 0);
            runningActivityModel.pause();
            return true;
        }
        return false;
    }

    @Override
    public void onLocationChanged(final AMapLocation location) {
        // Rejected fixes change nothing: null, accuracy above 20 m, accuracy below 1e-4, or both
        // coordinates near zero. For example, accuracy 25 returns here before the icon, map or
        // model are touched.
        if (null == location || location.getAccuracy() > 20 || location.getAccuracy() < 1e-4 ||
                (Math.abs(location.getLatitude()) < 1e-4 && Math.abs(location.getLongitude()) < 1e-4)) return;

        // 更新GPS图标的状态
        int signalStrength = 1;
        // Because accuracies below 1e-4 have already returned, level 1 (weak) is only reached for
        // accuracy in (1e-4, 0.01]; a typical 5 m fix gives level 2 and the strong icon. The view
        // tag stores the level.
        if (location.getAccuracy() > .01)
            signalStrength = 2;
        GPSImageView.setVisibility(View.VISIBLE);
        if (signalStrength == 1) {  // 信号弱
            GPSImageView.setTag(1);
            GPSImageView.setBackgroundResource(R.drawable.gps_weak);
        }
        else {  // 信号强
            GPSImageView.setTag(2);
            GPSImageView.setBackgroundResource(R.drawable.gps_strong);
        }

        // 画线...
        LatLng lastLatLng = runningActivityModel.getCurrentLocation();
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (lastLatLng != null) { // 如果不是第一个点
            // calculateLineDistance returns meters, so a jump over 1,000 km discards the fix
            // entirely: no drawing, no model update, no camera move.
            double deltaDistance = AMapUtils.calculateLineDistance(lastLatLng, currentLatLng);
            if (deltaDistance > 1.0e6)  // 剔除高速漂移的点
                return;
            if (lastCircle != null)
                lastCircle.remove();
            // The circle uses zIndex 30 and the segment uses 20, so the position marker is drawn
            // above the track line.
            lastCircle = aMap.addCircle(new CircleOptions().center(currentLatLng).radius(1)
                    .strokeColor(Color.argb(50, 1, 1, 1))
                    .fillColor(Color.argb(50, 1, 1, 1)).strokeWidth(25).zIndex(30));
            aMap.addPolyline(new PolylineOptions()
                    .add(lastLatLng, currentLatLng)
                    .color(Color.parseColor("#00f48b"))
                    .width(30)
                    .zIndex(20));
        } else {  // 如果是第一个点
            // The first accepted fix places a start image, 20 m wide and centred on the point,
            // instead of a segment and circle.
            aMap.addGroundOverlay(new GroundOverlayOptions()
                    .anchor(0.5f, 0.5f)
                    .transparency(0.1f)
                    .image(BitmapDescriptorFactory.fromResource(R.drawable.running_start))
                    .position(currentLatLng, 20))
                    .setZIndex(30);
        }

        // Fixes reach the model in both states; the third argument carries whether the model is
        // currently paused.
        if (runningActivityModel.isPaused())
            runningActivityModel.updateLocation(currentLatLng, location.getAltitude(), true);
        else
            runningActivityModel.updateLocation(currentLatLng, location.getAltitude(), false);

        // 移动地图
        changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, 18, 0, 30)));
    }

    @Override
    public void showFinishTrainingDialog() {
        // Confirming ends training through the model, which in turn calls finishTraining(String);
        // cancelling does nothing.
        View.OnClickListener onShow = new View.OnClickListener() {
            @Override
            public void onClick(View v) {  // 结束训练
                runningActivityModel.finishTraining();
            }
        };
        View.OnClickListener onCancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        DialogUtil.getSingleTextViewDialog(this, "结束训练", "是否结束训练？", onShow, onCancel).show();
    }

    @Override
    public void finishTraining(String fileName) {
        // FinishActivity receives the file name and FROM_RUN as its origin marker.
        Intent intent = new Intent(RunningActivity.this, FinishActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("fileName", fileName);
        bundle.putInt("from", FinishActivity.FROM_RUN);
        intent.putExtras(bundle);
        startActivity(intent);
        // This activity finishes before the cursor upload is queued. The request goes on the
        // app-wide queue from AppHolder, with this instance as its callback.
        RunningActivity.this.finish();
        // The plan progress that the model saved goes to the server.
        if (Plan.isPlan(getIntent().getIntExtra("planId", -1))) {
            // Only reached when Plan.isPlan accepts the planId extra, read with -1 as the default;
            // onUploadCursorFinished ignores the result.
            AppHolder.getInstance().getRequestQueue().add(new SetCursorSync(this).getUploadCursorRequest());
        }
    }

    @Override
    public void refreshDisplayedData(double heartRate, double stepFrequency, int currentTime, double currentDistance, double currentSpeed, int calorie) {
        // A heart rate at or below 0.001 is treated as no reading and shown as "--".
        if (heartRate > 1e-3)  // 心率
            heartRateTextView.setText("" + (int) heartRate);
        else
            heartRateTextView.setText("--");
        stepFrequencyTextView.setText("" + (int) stepFrequency); // 步频-step/min
        // currentTime is in seconds: 3725 gives 01:02:05.
        currentTimeTextView.setText(String.format(Locale.PRC, "%02d:%02d:%02d", currentTime / 3600, currentTime / 60 % 60, currentTime % 60)); // 时间
        setCurrentDistanceText(currentDistance);
        // currentSpeed is treated as a pace in fractional minutes: 5.5 becomes 5 and 0.5 × 60 =
        // 30, shown as 5'30''. Seconds are not zero-padded.
        int minute = (int) currentSpeed;  // 速度
        int second = (int) ((currentSpeed % 1) * 60);
        runningSpeedTextView.setText(minute + "'" + second + "''");
        // calorie is divided by 1000 and shown with one decimal: 12345 gives "12.3".
        calorieTextView.setText(String.format("%.1f", (float) calorie / 1000.0));
    }

    @Override
    public void updateProgress(double progress) {
        progressView.setProgress(progress);
    }

    @Override
    public void tryConnectBle() {
        RunLog.i("RunningActivity", "tryReconnect");
        // Reconnection requests from the model are ignored if the controller has not been created.
        if (this.blueToothController != null)
            blueToothController.tryReconnect();
    }

    @Override
    public void onSetUserInfoFinished(int errorCode, String warning) {
    }

    @Override
    public void onUploadCursorFinished(int errorCode, String warning){

    }

    /**
     * 当页面滑动到暂停页面时暂停训练，滑动到训练页时恢复训练
     */
    public void onEvent(ScrollStopEvent event) {
        // State 2 pauses and state 1 resumes; the isPaused checks stop a repeated event from
        // pausing or resuming twice.
        if (event.state == 2 && !runningActivityModel.isPaused()) {
            runningActivityModel.pause();
        } else if (event.state == 1 && runningActivityModel.isPaused()) {
            runningActivityModel.resume();
        }
    }

    /**
     * 模拟位置
     */
    public void onTestLocationChanged(LatLng currentLatLng) {
        // Simulated fixes take the same drift filter as GPS fixes but skip the accuracy checks and
        // the GPS icon. They report altitude 0 and place no start image. The model is updated only
        // when the point is accepted.
        LatLng lastLatLng = runningActivityModel.getCurrentLocation();
        if (lastLatLng != null) { // 如果不是第一个点
            double deltaDistance = AMapUtils.calculateLineDistance(lastLatLng, currentLatLng);
            if (deltaDistance > 1.0e6)  // 剔除高速漂移的点
                return;
            if (lastCircle != null)
                lastCircle.remove();
            lastCircle = aMap.addCircle(new CircleOptions().center(currentLatLng).radius(1)
                    .strokeColor(Color.argb(50, 1, 1, 1))
                    .fillColor(Color.argb(50, 1, 1, 1)).strokeWidth(25));
            aMap.addPolyline(new PolylineOptions()
                    .add(lastLatLng, currentLatLng)
                    .color(getResources().getColor(R.color.main_color))
                    .zIndex(0));
            runningActivityModel.updateLocation(currentLatLng, 0, false);
            // 移动地图
            changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, 18, 0, 0)));
        } else {  // 如果是第一个点
            runningActivityModel.updateLocation(currentLatLng, 0, false);
            changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, 18, 0, 30)));
        }
    }

    /**
     * 初始化界面控件
     */
    private void setWidgets(Bundle savedInstanceState) {
        // 心率、配速等数据
        heartRateTextView = (TextView) findViewById(R.id.heartRateTextView);
        stepFrequencyTextView = (TextView) findViewById(R.id.stepFrequencyTextView);
        currentTimeTextView = (TextView) findViewById(R.id.currentTimeTextView);
        currentDistanceTextView = (TextView) findViewById(R.id.currentDistanceTextView);
        runningSpeedTextView = (TextView) findViewById(R.id.runningSpeedTextView);
        calorieTextView = (TextView) findViewById(R.id.calorieTextView);

        // 蓝牙、电量、GPS图标
        bluetoothImageView = (ImageView) findViewById(R.id.bluetoothImageView);  // 蓝牙图标
        batteryImageView = (ImageView) findViewById(R.id.batteryImageView);
        batteryImageView.setVisibility(View.INVISIBLE);
        rechargeTextView = (TextView) findViewById(R.id.rechargeTextView);
        rechargeTextView.setVisibility(View.INVISIBLE);
        GPSImageView = (ImageView) findViewById(R.id.GPSImageView);
        GPSImageView.setVisibility(View.INVISIBLE);

        // 设置训练进度条
        progressView = (RunningProgressView) findViewById(R.id.progressView);
        // The progress bar is hidden when the plan name equals the free-training string resource.
        if (runningActivityModel.getPlanName().equals(getString(R.string.free_training))) {
            progressView.setVisibility(View.INVISIBLE);
        }

        // 训练名
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(runningActivityModel.getPlanName());

        // 设置地图
        mapView = (MapView) findViewById(R.id.map);
        // mapView.onCreate must receive the saved state before getMap is called.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);

        swipeHorizontalScrollView = (SwipeHorizontalScrollView) findViewById(R.id.horizontalScrollView);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeHorizontalScrollView.scrollToEnd();
            }
        }, 500);

        Button resumeButton = (Button) findViewById(R.id.resumeButton);
        Button finishButton = (Button) findViewById(R.id.finishButton);

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming only happens from the paused state, and swipeToEnd then brings the
                // running page back.
                if (runningActivityModel.isPaused()) {
                    runningActivityModel.resume();
                    swipeHorizontalScrollView.swipeToEnd();
                }
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  // 弹出是否停止对话框
                // A plan id of 0 or below ends the session at once. A plan asks for confirmation,
                // showing the completed percentage.
                if (runningActivityModel.getPlanId() <= 0) {
                    runningActivityModel.finishTraining();
                } else {
                    View.OnClickListener onShow = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            runningActivityModel.finishTraining();
                        }
                    };
                    // Cancelling the dialog resumes a paused session and returns to the running
                    // page.
                    View.OnClickListener onCancel = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (runningActivityModel.isPaused()) {
                                runningActivityModel.resume();
                                swipeHorizontalScrollView.swipeToEnd();
                            }
                        }
                    };
                    // The fraction is truncated to a whole percent and 0 is raised to 1: 0.456
                    // shows 45%, 0.004 shows 1%.
                    int progress = (int)(runningActivityModel.getProgress() * 100);
                    if (progress == 0)
                        progress = 1;
                    DialogUtil.getSingleTextViewDialog(RunningActivity.this, String.format("您只完成今日计划的%d%%", progress), "若此时结束跑步，则视为放弃今日计划进度，是否仍然结束？", onShow, onCancel).show();
                }
            }
        });

        // One LayoutParams object is shared by both buttons, so each is half the screen width.
        ViewGroup.LayoutParams buttonLayoutParams = resumeButton.getLayoutParams();

        buttonLayoutParams.width = ScreenUtils.getScreenWidth(this) / 2;
        resumeButton.setLayoutParams(buttonLayoutParams);
        finishButton.setLayoutParams(buttonLayoutParams);

        TextView swipeToPauseTextView = (TextView) findViewById(R.id.swipeToPauseTextView);
        ViewGroup.LayoutParams swipeToPauseParams = swipeToPauseTextView.getLayoutParams();
        // The swipe hint is one full screen wide, the width of one page of the scroll view.
        swipeToPauseParams.width = ScreenUtils.getScreenWidth(this);
        swipeToPauseTextView.setLayoutParams(swipeToPauseParams);

        // Starts the distance display at "0.00" plus the unit.
        setCurrentDistanceText(0);
    }

    /**
     * 移动地图
     *
     * @param newCameraPosition the position you want to move
     */
    private void changeCamera(CameraUpdate newCameraPosition) {
        aMap.moveCamera(newCameraPosition);
    }

    /**
     * 设置距离文字大小
     *
     * @param distance the total distance
     */
    private void setCurrentDistanceText(double distance) {
        // Distance arrives in meters and is shown in kilometers with two decimals at 22 dp: 1234.5
        // gives "1.23". The km unit is appended at 16 dp.
        SpannableString spanString = new SpannableString(String.format("%.2f", distance / 1000));
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(ScreenUtils.dip2px(this, 22));
        spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString msp = new SpannableString(getResources().getString(R.string.km));
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ScreenUtils.dip2px(this, 16));
        msp.setSpan(absoluteSizeSpan, 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        currentDistanceTextView.setText(spanString);
        currentDistanceTextView.append(msp);
    }

    /**
     * 设置轨迹区域
     */
    private void setMap() {
        Bundle bundle = getIntent().getExtras();
        LatLng latLng = null;
        double latitude = bundle.getDouble("latitude");
        double longitude = bundle.getDouble("longitude");

        // Uses the same near-zero test as onCreate to decide whether a start point was passed in.
        if (Math.abs(latitude) > 1e-4 || Math.abs(longitude) > 1e-4)
            latLng = new LatLng(latitude, longitude);
        if (latLng != null) {
            // With a start point the map opens at zoom 15 there; otherwise it opens at a fixed
            // point at zoom 1.
            changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 15, 0, 0)));
        } else {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(34.341568, 108.940174), 1, 0, 0)));
        }

        // Starts continuous high-accuracy location with this activity as listener; updates arrive
        // in onLocationChanged until onDestroy destroys the client.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 持续定位
        locationOption.setOnceLocation(false);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        locationOption.setInterval(2000);
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    public void updateBatteryData(int batteryState) {
        // The battery icon is hidden until the first report. States 0 to 2 pick high, medium and
        // low, and only state 2 shows the recharge text. Any other value keeps the previous icon.
        batteryImageView.setVisibility(View.VISIBLE);
        switch (batteryState) {
            case 0:
                batteryImageView.setBackgroundResource(R.drawable.battery_high);
                rechargeTextView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                batteryImageView.setBackgroundResource(R.drawable.battery_medium);
                rechargeTextView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                batteryImageView.setBackgroundResource(R.drawable.battery_low);
                rechargeTextView.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    @Override
    public void updateBlueToothConnectionState(boolean isConnected) {
        // The connection state goes to the model before the icon is switched.
        runningActivityModel.updateBlueToothData(isConnected);
        if (isConnected)
            bluetoothImageView.setBackgroundResource(R.drawable.running_bluetooth_connected);
        else
            bluetoothImageView.setBackgroundResource(R.drawable.running_bluetooth_disconnected);
    }

    @Override
    public void updateBlueToothData(float stepFrequency, float heartRate) {
        // The same "--" rule as refreshDisplayedData applies; the text updates at once and the raw
        // values are then forwarded to the model.
        if (heartRate > 1e-3)
            heartRateTextView.setText("" + (int) heartRate);
        else
            heartRateTextView.setText("--");
        stepFrequencyTextView.setText("" + (int) stepFrequency);
        runningActivityModel.updateBlueToothData(stepFrequency, heartRate);
    }

    /**
     * Public entry point that pauses the model without moving the swipe view.
     */
    public void pause() {
        runningActivityModel.pause();
    }
}
