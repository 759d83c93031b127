/*
 * Drives the start screen: the user picks treadmill or outdoor mode, the GPS icon reflects
 * location accuracy, and the start button decides how a run begins. The activity owns three
 * helpers built in onCreate: LocationProxy for location and map, FragmentProxy for the goal
 * fragments and the actual start of a run, and ViewPagerProxy for the goal pages. It also acts as
 * the callback for each of these and for the mode popup. Mode changes and onResume funnel into
 * refreshViews, which repaints the button, hint, title, map and pages from currentMode. The
 * onEvent methods receive BindEvent and RefreshPlanProgressEvent while the activity is registered
 * with EventBus, from onCreate until onDestroy.
 */
package com.eldevik.process1start.page1start;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.eldevik.library.ble.BindWeCoachDevice;
import com.eldevik.library.event.RefreshPlanProgressEvent;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.sdk.event.BindEvent;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.process1start.page1start.fragment.BaseFragment;
import com.eldevik.runkansoon.R;
import com.eldevik.runsdk.activity.DoubleClickToExitActivity;
import com.eldevik.runsdk.ble.OnBindSuccessListenerImpl;
import com.eldevik.util.DialogUtils;
import com.ypy.eventbus.EventBus;

public class StartActivity extends DoubleClickToExitActivity implements ViewPagerProxy.ViewPagerProxyInterface, BaseFragment.BaseFragmentInterface, LocationProxy.LocationInterface, PopupWindowGenerator.ModeSelectionInterface {
    /**
     * Mode values are held in currentMode and handed to FragmentProxy, which decides from them
     * whether the selected goal may start.
     */
    public static final int MODE_TREADMILL = 1;
    public static final int MODE_OUTDOOR = 2;

    // GPS 信号强弱, 同时用作 GPSImageView 的 tag
    private static final int GPS_WEAK = 1;
    /**
     * Storing the constant itself as the tag lets onStartButtonClick compare getTag() with equals,
     * since the int is boxed to an Integer both when set and when compared.
     */
    private static final int GPS_STRONG = 2;

    private Button startButton;
    private ImageView modeImageView;
    /**
     * The icon is visible only in outdoor mode, and its tag records the last signal level; the tag
     * is null until the first location update, which the start logic treats as not strong.
     */
    private ImageView GPSImageView;
    private TextView titleTextView;
    private FragmentProxy fragmentProxy;
    private ViewPagerProxy viewPagerProxy;
    private LocationProxy locationProxy;

    /**
     * The activity starts in outdoor mode, so the map and GPS icon are shown on the first resume
     * until the user picks treadmill.
     */
    private int currentMode = MODE_OUTDOOR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to run before setContentView, otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);

        activityType = 1;

        initViews(savedInstanceState);
        locationProxy = new LocationProxy(this, this);
        // Every lifecycle step (create, resume, pause, save state, destroy) is forwarded to
        // LocationProxy alongside the activity's own.
        locationProxy.onCreate(savedInstanceState);
        // Both proxies must exist before onResume, because refreshViews dereferences them.
        fragmentProxy = new FragmentProxy(this, this);
        viewPagerProxy = new ViewPagerProxy(this, this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        locationProxy.onResume();

        // Refreshing on every resume rereads the bound MAC, the plan id and the mode-dependent
        // state, so changes made on other screens show up here.
        refreshViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        locationProxy.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        locationProxy.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        locationProxy.onDestroy();
        // Unregistering stops EventBus from delivering events to views of a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLocationChanged(AMapLocation newLocation) {
        int state = GPS_WEAK;
        // Only accuracy strictly between 0.01 and 20 counts as strong; for example 15 gives
        // strong, while 25 or 0 stay weak.
        if (newLocation.getAccuracy() > 0.01 && newLocation.getAccuracy() < 20)
            state = GPS_STRONG;

        // In treadmill mode the icon stays hidden as refreshMap left it, and the tag keeps its
        // last outdoor value, so the start logic checks visibility too.
        if (currentMode == MODE_OUTDOOR) {
            GPSImageView.setVisibility(View.VISIBLE);

            if (state == GPS_WEAK) {
                GPSImageView.setTag(GPS_WEAK);
                GPSImageView.setBackgroundResource(R.drawable.gps_weak);
            } else {
                GPSImageView.setTag(GPS_STRONG);
                GPSImageView.setBackgroundResource(R.drawable.gps_strong);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The fragment is switched first because both refreshes read the newly selected fragment
        // through fragmentProxy.
        fragmentProxy.switchFragment(position);
        refreshStartButton();
        refreshFlipViewPagerHint();
    }

    @Override
    public boolean isStartRunningAllowed(String tag) {
        // ViewPagerProxy calls this for each page tag; it is paired with the current mode so that
        // pages that cannot start are greyed.
        return fragmentProxy.isStartRunningAllowed(tag, getCurrentMode());
    }

    @Override
    public void onTreadmillModeSelected() {
        currentMode = MODE_TREADMILL;
        modeImageView.setImageResource(R.drawable.start_switch_treadmill);

        refreshViews();
    }

    @Override
    public void onOutdoorModeSelected() {
        currentMode = MODE_OUTDOOR;
        modeImageView.setImageResource(R.drawable.start_switch_outdoor);

        refreshViews();
    }

    @Override
    public int getCurrentMode() {
        return this.currentMode;
    }

    public void onEvent(BindEvent event) {
        // After a bind succeeds the button no longer offers binding, so only its text is updated,
        // without a full refresh.
        startButton.setText(getString(R.string.start_sport));
    }

    public void onEvent(RefreshPlanProgressEvent event) {
        refreshPlanView();
        // After the plan page is repainted, the fragment proxy is switched to position 1.
        fragmentProxy.switchFragment(1);
    }

    private void initViews(Bundle savedInstanceState) {
        startButton = (Button) findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartButtonClick();
            }
        });

        modeImageView = (ImageView) findViewById(R.id.modeImageView);
        modeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup generator is created on each tap, and the choice comes back through
                // onTreadmillModeSelected or onOutdoorModeSelected.
                new PopupWindowGenerator().showModeSelectionPopupWindow(StartActivity.this, StartActivity.this, v);
            }
        });

        GPSImageView = (ImageView) findViewById(R.id.GPSImageView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);

        // 跑步机教程
        final RelativeLayout treadmillGuidanceLayout = (RelativeLayout) findViewById(R.id.treadmillGuidanceLayout);

        // The guidance overlay stays visible until it is tapped once; the tap hides it and records
        // through PreferencesManager that it should not show again.
        if (PreferencesManager.isGuidanceNeeded()) {
            treadmillGuidanceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    treadmillGuidanceLayout.setVisibility(View.INVISIBLE);
                    PreferencesManager.banGuidance();
                }
            });
        } else {
            treadmillGuidanceLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 判断当前的模式是否已经有了定位信息<br>
     * 跑步机模式不需要定位信息来启动跑步
     */
    private void onStartButtonClick() {
        // The checks run in priority order: a disallowed goal does nothing, an unbound device
        // opens the bind dialog, a missing plan shows a toast, and only after these is the signal
        // considered.
        if (fragmentProxy.isStartRunningAllowed(currentMode)) {
            // An empty bound MAC means no device has been bound yet.
            if (UserInfo.getUserInfo().getBindMac().equals("")) {
                BindWeCoachDevice bindWecoachService = new BindWeCoachDevice(this, new OnBindSuccessListenerImpl());
                bindWecoachService.showDialog();
            } else if (fragmentProxy.isPlanSelectionRequired()) {
                Toast.makeText(this, getString(R.string.please_select_plan), Toast.LENGTH_SHORT).show();
            } else {
                // A strong outdoor signal starts the run at once; the null check comes first
                // because getTag() is null before any location update.
                if (GPSImageView.getVisibility() == View.VISIBLE && GPSImageView.getTag() != null && GPSImageView.getTag().equals(GPS_STRONG)) {
                    fragmentProxy.startRunning(this, locationProxy.getStartLatLng());
                } else if (currentMode == MODE_TREADMILL) {
                    if (PreferencesManager.isTreadmillHintDialogNeeded()) {
                        showTreadmillHintDialog();
                    } else {
                        fragmentProxy.startRunning(this, locationProxy.getStartLatLng());
                    }
                } else {
                    // For outdoor mode with a weak or unknown signal, the user must confirm in a
                    // dialog before the run starts, and cancelling does nothing.
                    View.OnClickListener okListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragmentProxy.startRunning(StartActivity.this, locationProxy.getStartLatLng());
                        }
                    };
                    DialogUtil.getSingleTextViewDialog(this, getString(R.string.weak_signal_title), getString(R.string.weak_signal_hint),
                            getString(R.string.resume_sport), okListener,
                            getString(com.eldevik.shareutil.R.string.cancel), null).show();
                }
            }
        }
    }

    /**
     * 显示跑步机提示对话框
     */
    private void showTreadmillHintDialog() {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = factory.inflate(R.layout.dialog_treadmill, null);

        TextView warnInfoTextView = (TextView) dialogView.findViewById(com.eldevik.runsdk.R.id.warnInfo);
        warnInfoTextView.setText(getString(R.string.treadmill_hint));

        View title = DialogUtils.getCustomTitle(getString(R.string.hint));
        // Because the dialog is not cancelable, the back key does not dismiss it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).
                setView(dialogView).
                setCustomTitle(title).
                setCancelable(false).
                create();

        // The opt-out is saved only when the user continues; cancelling with the box ticked leaves
        // the hint enabled.
        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkbox);

        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentProxy.startRunning(StartActivity.this, locationProxy.getStartLatLng());
                if (checkBox.isChecked()) {
                    PreferencesManager.banTreadmillHint();
                }
            }
        };

        DialogUtils.setButtons(
                alertDialog, dialogView,
                okListener, getString(R.string._continue), null,
                getString(com.eldevik.shareutil.R.string.cancel), true);

        alertDialog.show();
    }

    private void setGuidanceVisibility() {

    }

    /**
     * This is the single repaint path after mode changes and on resume, and each step derives its
     * state from currentMode and the proxies rather than from arguments.
     */
    private void refreshViews() {
        refreshStartButton();
        refreshFlipViewPagerHint();
        refreshPlanView();
        refreshTitle();
        fragmentProxy.refresh();
        refreshMap();
        viewPagerProxy.refresh();
    }

    private void refreshMap() {
        // Hiding the GPS icon in treadmill mode is what routes onStartButtonClick past the
        // strong-signal branch.
        if (currentMode == MODE_TREADMILL) {
            locationProxy.setMapInvisible();
            GPSImageView.setVisibility(View.INVISIBLE);
        } else {
            locationProxy.setMapVisible();
            GPSImageView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshStartButton() {
        if (fragmentProxy.isStartRunningAllowed(currentMode)) {
            if (UserInfo.getUserInfo().getBindMac().equals("")) {
                startButton.setText(getString(R.string.bind_service));
            } else {
                startButton.setText(getString(R.string.start_sport));
            }
            // On the plan page the text is dimmed to alpha 150 while the stored sport id is not a
            // plan; otherwise it is fully opaque.
            if (fragmentProxy.isPlanFragmentCurrentlySelected()) {
                if (!Plan.isPlan(PreferencesManager.getCurrentSportId())) {
                    startButton.setTextColor(Color.argb(150, 255, 255, 255));
                } else {
                    startButton.setTextColor(Color.argb(255, 255, 255, 255));
                }
            } else {
                startButton.setTextColor(Color.argb(255, 255, 255, 255));
            }
            startButton.setBackgroundResource(R.drawable.start_button_round_corner_normal);
        } else {
            // When the goal is unavailable in this mode, the label becomes the fragment tag
            // followed by the unsupported-mode text, on a disabled background.
            startButton.setText(fragmentProxy.getCurrentFragmentTag() + getString(R.string.mode_not_supported));
            startButton.setTextColor(Color.argb(150, 255, 255, 255));
            startButton.setBackgroundResource(R.drawable.start_button_round_corner_disabled);
        }
    }

    private void refreshPlanView() {
        viewPagerProxy.refreshPlanPage();
    }

    private void refreshTitle() {
        if (currentMode == MODE_OUTDOOR) {
            titleTextView.setText(getString(R.string.outdoor_run));
        } else {
            titleTextView.setText(getString(R.string.treadmill));
        }
    }

    private void refreshFlipViewPagerHint() {
        // The hint is shown exactly when the current goal cannot start in this mode, which matches
        // the disabled state of the start button.
        if (fragmentProxy.isStartRunningAllowed(currentMode)) {
            findViewById(R.id.flipViewPagerHintTextView).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.flipViewPagerHintTextView).setVisibility(View.VISIBLE);
        }
    }
}
