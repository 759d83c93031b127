/*
 * Registration form keyed on a phone number. Getting a code first checks the network and the phone
 * format, then shows a dialog and queues a VerificationCodeSync request. When startCountdown is
 * called, it locks the code button and number field, and a CountdownTimer sends tick and finish
 * messages through sendCountDownMessage into uiHandler. Registering checks the password format,
 * shows a dialog and queues a RegisterSync request with the number, password and typed code. The
 * sync classes call back to store the account, return WELCOME_TO_SET_INFORMATION, or report a
 * message that closes the dialog.
 */
package com.eldevik.library.login.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.eldevik.library.login.CountdownTimer;
import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.sdk.utils.VerificationUtils;
import com.eldevik.library.sync.RegisterSync;
import com.eldevik.library.sync.VerificationCodeSync;
import com.eldevik.runsdk.ui.TopBar;

@SuppressLint({"unused", "Registered"})
public class RegisterActivity extends Activity implements View.OnClickListener,
        RegisterSync.registerInterface, VerificationCodeSync.VerificationCodeInterface, CountdownTimer.CountdownInterface {

    // These values must differ from CountdownTimer.COUNTDOWN_TICK and COUNTDOWN_FINISHED, because
    // all four share uiHandler's switch.
    private static final int SHOW_DIALOG = 4001;
    private static final int DISMISS_DIALOG = 4002;

    private EditText userNameEditText;//用户名编辑框
    private EditText passwordEditText;//密码编辑框
    private EditText verificationCodeTextView;//验证码编辑框
    private ProgressDialog syncProgressDialog;
    private Button registerButton;
    private Button getVerificationCodeButton;
    // Null until the first startCountdown call, then replaced on each later call.
    private CountdownTimer countdownTimer;

    // A single main-thread handler for both dialog and countdown messages, so the timer and the
    // network callbacks never touch views directly.
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //获取信息
            String warnInfo = msg.getData().getString("warnInfo");
            switch (msg.what) {
                case SHOW_DIALOG://显示对话框
                    syncProgressDialog.setMessage(warnInfo);
                    syncProgressDialog.setCancelable(false);
                    syncProgressDialog.show();
                    break;
                case DISMISS_DIALOG://取消对话框
                    syncProgressDialog.dismiss();
                    break;
                case CountdownTimer.COUNTDOWN_TICK://显示倒计时
                    // arg1 holds the remaining count set by the timer; for example, 59 makes the
                    // button read "59".
                    getVerificationCodeButton.setText("" + msg.arg1);
                    break;
                case CountdownTimer.COUNTDOWN_FINISHED://倒计时完成
                    // 终止倒计时
                    if (countdownTimer != null) countdownTimer.stopCountdown();
                    getVerificationCodeButton.setText(getString(R.string.obtain_verification_code));
                    getVerificationCodeButton.setEnabled(true);
                    userNameEditText.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_register);

        setWidgets();
        syncProgressDialog = new ProgressDialog(this);
    }

    private void setWidgets() {
        getVerificationCodeButton = (Button) findViewById(R.id.getVerificationCodeButton);
        getVerificationCodeButton.setOnClickListener(this);

        TopBar topBar = new TopBar(this);
        topBar.setTitle(getString(R.string.register));
        registerButton = (Button) findViewById(R.id.registerButtonRegister);
        registerButton.setOnClickListener(this);

        userNameEditText = (EditText) findViewById(R.id.registerEditTextUsername);
        // Phone keypad, since only a valid phone number lets the code request go out.
        userNameEditText.setInputType(InputType.TYPE_CLASS_PHONE);

        passwordEditText = (EditText) findViewById(R.id.registerEditTextPassword);
        verificationCodeTextView = (EditText) findViewById(R.id.registerEditTextVerificationCode);
        verificationCodeTextView.setInputType(InputType.TYPE_CLASS_PHONE);
        verificationCodeTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String verificationCode = verificationCodeTextView.getText().toString();
                if (verificationCode.length() > 0) {
                    registerButton.setClickable(true);
                } else {
                    registerButton.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps tick messages from reaching uiHandler after the activity
        // is gone.
        if (null != countdownTimer) countdownTimer.stopCountdown();
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, though only the register and code branches use
        // them.
        String username = userNameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (v.getId() == R.id.registerButtonRegister) {
            tryRegister(username, password);
        } else if (v.getId() == R.id.getVerificationCodeButton) {
            if (NetworkUtils.isConnected(this)) {
                // No dialog or request is started unless there is a connection and the number
                // passes the phone check; each failure shows its own toast.
                if (VerificationUtils.isCellPhoneNumber(username)) {
                    getVerificationCode(username);
                } else {
                    Toast.makeText(this, getString(R.string.wrong_account_format), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(this, getString(R.string.please_check_network), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode(String username) {
        showDialog(getString(R.string.getting_verification_code));
        JsonObjectRequest jsonObjectRequest = new VerificationCodeSync(this)
                .getVerificationCodeModel(username, VerificationCodeSync.REGISTER);
        AppHolder.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 尝试注册
     *
     * @param username 用户名
     * @param password 密码
     */
    private void tryRegister(String username, String password) {
        // Only the password format is checked here. The number and code are sent as entered, and
        // the outcome arrives in onRegisterFinished.
        if (VerificationUtils.isPasswordValid(password)) {
            showDialog(getString(R.string.registering));
            String verificationCode = verificationCodeTextView.getText().toString();
            doRegister(username, password, verificationCode);
        } else {
            Toast.makeText(this, getString(R.string.wrong_password_format), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 执行注册
     *
     * @param username 用户名
     * @param password 密码
     */
    private void doRegister(String username, String password, String verificationCode) {
        RegisterSync registerModel = new RegisterSync(this);
        CookieRequest cookieRequest = registerModel.getRegisterModel(username, password, verificationCode);
        AppHolder.getInstance().getRequestQueue().add(cookieRequest);
    }

    @Override
    public void registerToMain() {
        // GuideActivity forwards this code to its caller and finishes too.
        setResult(GuideActivity.WELCOME_TO_SET_INFORMATION);
        finish();
    }

    @Override
    public void saveAccountToLocalFile(String username) {
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfo.setAccount(username);
        userInfo.commit();
    }

    /**
     * 开始倒计时，倒计时期间不能再次获取验证码
     */
    @Override
    public void startCountdown() {
        // The previous timer is stopped before it is replaced, so only one timer ever posts ticks
        // into uiHandler.
        if (null != countdownTimer) countdownTimer.stopCountdown();
        countdownTimer = new CountdownTimer(this);
        countdownTimer.init();
        // Stays locked until the COUNTDOWN_FINISHED case re-enables both views.
        getVerificationCodeButton.setEnabled(false);
        userNameEditText.setEnabled(false);
    }

    /**
     * 发送一个倒计时消息
     */
    @Override
    public void sendCountDownMessage(Message message) {
        // Also used by dismissDialog, so any message passed here ends up in uiHandler.
        uiHandler.sendMessage(message);
    }

    @Override
    public void onRegisterFinished(int code, String warnInfo) {
        // The dialog closes for any code, success or failure; the code itself is ignored.
        showToastInCenter(warnInfo);
        dismissDialog();
    }

    @Override
    public void onGetVerificationCodeFinished(int code, String warnInfo) {
        showToastInCenter(warnInfo);
        dismissDialog();
    }

    private void showDialog(String warnInfo) {
        Message msg = Message.obtain();
        msg.what = SHOW_DIALOG;
        Bundle bundle = new Bundle();
        bundle.putString("warnInfo", warnInfo);
        // The label travels in the bundle under "warnInfo", the key that handleMessage reads.
        msg.setData(bundle);
        msg.setTarget(uiHandler);
        msg.sendToTarget();
    }

    private void showToastInCenter(String content) {
        Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void dismissDialog() {
        Message msg = Message.obtain();
        msg.what = DISMISS_DIALOG;
        // Reuses the countdown forwarding path just to reach uiHandler.
        sendCountDownMessage(msg);
    }
}
