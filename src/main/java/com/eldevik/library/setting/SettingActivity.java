/*
 * Settings screen that sends taps to the profile, offline map, about and resting heart rate
 * screens, and lets the user bind or unbind a Bluetooth device. Whether a device is bound comes
 * from the stored user's bind MAC. refreshBindState reads it on every resume, after a BindEvent,
 * after a user-info download and after unbinding. The bind row's click handler then chooses bind
 * or unbind from the visibility that method set. On resume, an expired session clears local data
 * and leaves for the welcome screen, and user info is downloaded once per first entry or return
 * from background; on each pause user info is queued for upload.
 */
package com.eldevik.library.setting;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.ble.BindWeCoachDevice;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.sdk.event.BindEvent;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.setting.about.AboutActivity;
import com.eldevik.library.setting.personalinformation.PersonalInformationActivity;
import com.eldevik.library.setting.restingheartrate.RestingHeartRateActivity;
import com.eldevik.offlinemap1.ui.OfflineMapActivity;
import com.eldevik.runsdk.activity.BaseActivity;
import com.eldevik.runsdk.activity.DoubleClickToExitActivity;
import com.eldevik.runsdk.ble.OnBindSuccessListenerImpl;
import com.eldevik.runsdk.sync.GetUserInfoSync;
import com.eldevik.runsdk.sync.SetUserInfoSync;
import com.ypy.eventbus.EventBus;

public abstract class SettingActivity extends DoubleClickToExitActivity implements View.OnClickListener, SetUserInfoSync.SetUserInfoInterface, GetUserInfoSync.GetUserInfoInterface {
    /**
     * The bind and unbind labels and icons are shown in opposite pairs by refreshBindState, and
     * onClick uses unbindTextView's visibility to tell whether a device is bound.
     */
    private TextView bindTextView;
    private TextView unbindTextView;
    private ImageView bindImageView;
    private ImageView unbindImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, since Android rejects window features requested
        // after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        // The view fields must be filled here before onResume calls refreshBindState and
        // setRedDot, which use them.
        initViews();

        // Registration lasts until onDestroy, so a BindEvent posted while another screen is on top
        // still updates the bind row.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        // activityType is inherited; it is set before super.onStart() so the value 2 is in place
        // when the parent's onStart runs.
        activityType = 2;
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 刷新绑定按钮状态
        refreshBindState();

        // 设置小红点
        setRedDot();

        // 登录是否过期
        if (PreferencesManager.isSessionExpired()) {
            // The flag is reset at once so the toast and logout happen only once per expiry; the
            // return skips the sync below because the screen is finishing.
            Toast.makeText(this, getString(R.string.session_expired), Toast.LENGTH_SHORT).show();
            PreferencesManager.setIsSessionExpired(false);

            SettingModel.clearLocalData();
            toWelcomeActivity();
            finish();
            return;
        }

        // 第一次进入或者后台返回
        if (BaseActivity.isSettingFirstInOrFromBackground && NetworkUtils.isConnected(this)) {
            // BaseActivity shares this static flag, and it is cleared before the request so later
            // resumes do not sync again; without a network it stays set, and the sync is tried on
            // the next resume that has one.
            BaseActivity.isSettingFirstInOrFromBackground = false;
            startSync();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Every pause offers the current user info for upload, including pauses caused by opening
        // the sub-screens from this one.
        tryUploadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.userInfoLayout) {
            // This is started for a result so that a logout there reaches onActivityResult and
            // ends the session here.
            startActivityForResult(new Intent(this, PersonalInformationActivity.class), 0);
        } else if (v.getId() == R.id.offlineMapLayout) {
            startActivity(new Intent(this, OfflineMapActivity.class));
        } else if (v.getId() == R.id.bindLayout) {
            // The unbind label is visible exactly when a bind MAC is stored, so a bound device
            // gets the unbind dialog and an unbound one the bind dialog.
            if (unbindTextView.getVisibility() == View.VISIBLE) {
                showUnbindDialog();
            } else {
                showBindDialog();
            }
        } else if (v.getId() == R.id.aboutLayout) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (v.getId() == R.id.restingHeartRateLayout) {
            startActivity(new Intent(this, RestingHeartRateActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not requestCode; a logout clears data and goes to the
        // welcome screen the same way as an expired session.
        if (resultCode == PersonalInformationActivity.RESULT_LOGOUT) {
            SettingModel.clearLocalData();
            toWelcomeActivity();
            finish();
        }
    }

    // 绑定状态改变
    public void onEvent(BindEvent e) {
        // EventBus calls this for each BindEvent posted while the screen is registered, so the row
        // follows binds made elsewhere.
        refreshBindState();
    }

    private void initViews() {
        // 初始化布局
        RelativeLayout userInfoLayout = (RelativeLayout) findViewById(R.id.userInfoLayout);
        RelativeLayout bindLayout = (RelativeLayout) findViewById(R.id.bindLayout);
        RelativeLayout offlineMapLayout = (RelativeLayout) findViewById(R.id.offlineMapLayout);
        RelativeLayout aboutLayout = (RelativeLayout) findViewById(R.id.aboutLayout);
        RelativeLayout restingHeartRateLayout = (RelativeLayout) findViewById(R.id.restingHeartRateLayout);
        unbindTextView = (TextView) findViewById(R.id.unbindTextView);
        bindTextView = (TextView) findViewById(R.id.bindTextView);

        // 设置点击事件
        userInfoLayout.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
        offlineMapLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        restingHeartRateLayout.setOnClickListener(this);

        // 设置图标
        bindImageView = (ImageView) findViewById(R.id.bindImageView);
        unbindImageView = (ImageView) findViewById(R.id.unbindImageView);
    }

    private void showBindDialog() {
        // 检查蓝牙
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Binding goes ahead only with Bluetooth on; otherwise (also without Bluetooth hardware) a
        // toast asks the user to turn it on.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            BindWeCoachDevice bindWecoachService = new BindWeCoachDevice(this, new OnBindSuccessListenerImpl());
            bindWecoachService.showDialog();
        } else {
            Toast.makeText(this, getString(R.string.please_turn_on_bluetooth), Toast.LENGTH_SHORT).show();
        }
    }

    private void showUnbindDialog() {
        // 确定
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 清除绑定信息
                SettingModel.saveUnbindInfo();
                // The cleared bind info is uploaded at once instead of at the next pause, then the
                // row switches back to the bind state.
                tryUploadUserInfo();

                // 刷新状态
                refreshBindState();
            }
        };

        DialogUtil.getSingleTextViewDialog(this, getString(R.string.unbind), getString(R.string.confirm_unbind), okListener, null).show();
    }

    private void tryUploadUserInfo() {
        SetUserInfoSync setUserInfoSync = new SetUserInfoSync(this);
        CookieRequest request = setUserInfoSync.getSetUserInfoModel();
        // A null request means there is no upload to make, so nothing is queued.
        if (request != null) {
            AppHolder.getInstance().getRequestQueue().add(request);
        }
    }

    // 刷新绑定状态
    private void refreshBindState() {
        UserInfo userInfo = UserInfo.getUserInfo();
        // An empty or null bind MAC means no device is bound; INVISIBLE keeps each view's space,
        // so the row layout does not shift between states.
        if (TextUtils.isEmpty(userInfo.getBindMac())) {
            unbindTextView.setVisibility(View.INVISIBLE);
            unbindImageView.setVisibility(View.INVISIBLE);
            bindTextView.setVisibility(View.VISIBLE);
            bindImageView.setVisibility(View.VISIBLE);
        } else {
            unbindTextView.setVisibility(View.VISIBLE);
            unbindImageView.setVisibility(View.VISIBLE);
            bindTextView.setVisibility(View.INVISIBLE);
            bindImageView.setVisibility(View.INVISIBLE);
        }
    }

    // 设置小红点
    private void setRedDot() {
        // The dot stays until the resting heart rate screen has been opened once, because that
        // screen sets this flag in its onCreate.
        if (PreferencesManager.hasUsedRestingHeartRate()) {
            findViewById(R.id.redDotImageView).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.redDotImageView).setVisibility(View.VISIBLE);
        }
    }

    private void startSync() {
        GetUserInfoSync getUserInfoSync = new GetUserInfoSync(this);
        CookieRequest request = getUserInfoSync.getGetUserInfoModel();
        // The sync reports back through onGetUserInfoFinished, since this activity is passed as
        // its listener.
        AppHolder.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onSetUserInfoFinished(int code, String msg) {

    }

    @Override
    public void onGetUserInfoFinished(int code, String msg) {
        // The bind row is refreshed for any result code, so a successful download that changed the
        // stored bind MAC shows up here.
        this.refreshBindState();
    }

    /**
     * This is called just before finish() on logout and on session expiry; each subclass starts
     * its own welcome screen here.
     */
    protected abstract void toWelcomeActivity();
}
