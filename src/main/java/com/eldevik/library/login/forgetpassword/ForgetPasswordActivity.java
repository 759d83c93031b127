/*
 * Runs a two-step password reset: request a verification code for a phone number or email, then
 * submit that code with a new password. Both requests go on the shared Volley queue and report
 * back through the finished callbacks, which show a toast with the result and dismiss the progress
 * dialog. startCountdown creates a CountdownTimer and disables the code button. The timer posts
 * tick and finish messages through sendCountDownMessage to uiHandler, which also shows and hides
 * the dialog, so these view changes run on the handler's thread. Reset is attempted only while the
 * countdown is running.
 */
package com.eldevik.library.login.forgetpassword;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.eldevik.library.login.CountdownTimer;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.http.HttpCode;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sdk.utils.VerificationUtils;
import com.eldevik.library.sync.ResetPasswordSync;
import com.eldevik.library.sync.VerificationCodeSync;
import com.eldevik.runsdk.ui.TopBar;

@SuppressLint({"unused", "Registered"})
public class ForgetPasswordActivity extends Activity implements View.OnClickListener, VerificationCodeSync.VerificationCodeInterface, ResetPasswordSync.ResetPasswordInterface, CountdownTimer.CountdownInterface {
    private static final int SHOW_DIALOG = 4001;
    private static final int DISMISS_DIALOG = 4002;
    private EditText userNameEditText;
    private EditText verificationCodeEditText;
    private EditText passwordEditText;
    private Button getVerificationCodeButton;
    private Button resetPasswordButton;
    private ProgressDialog syncProgressDialog;
    private CountdownTimer countdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_forget_password);
        initViews();
        syncProgressDialog = new ProgressDialog(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running countdown when the screen is destroyed.
        if (countdownTimer != null) {
            countdownTimer.stopCountdown();
        }
    }

    private void initViews() {
        TopBar topBar = new TopBar(this);
        topBar.setTitle(this.getString(R.string.forget_password));

        userNameEditText = (EditText) findViewById(R.id.userNameEditText);
        verificationCodeEditText = (EditText) findViewById(R.id.verificationCodeEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        getVerificationCodeButton = (Button) findViewById(R.id.getVerificationCodeButton);
        resetPasswordButton = (Button) findViewById(R.id.resetPasswordButton);
        getVerificationCodeButton.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);

        // setOnClickListener has already made the reset button clickable, so this toggle only
        // takes effect after the first edit of the code field.
        verificationCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = verificationCodeEditText.getText().toString();
                if (text.length() > 0) {
                    resetPasswordButton.setClickable(true);
                } else {
                    resetPasswordButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.resetPasswordButton) {
            // The code button is disabled only while a countdown runs, so taps before a code is
            // requested or after the countdown ends are ignored without feedback.
            if (!getVerificationCodeButton.isEnabled()) {
                tryResetPassword();
            }
        } else if (v.getId() == R.id.getVerificationCodeButton) {
            String username = userNameEditText.getText().toString();
            // Only a phone number or an email is sent; any other input gets a toast and no
            // request.
            if (VerificationUtils.isCellPhoneNumber(username) || VerificationUtils.isEmail(username)) {
                getVerificationCode(username);
                // The account field is locked while its code is pending so that the reset uses the
                // same account. It is unlocked when the countdown finishes or when the server
                // reports that the account does not exist.
                userNameEditText.setEnabled(false);
            } else {
                Toast.makeText(this, this.getString(R.string.wrong_account_format), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getVerificationCode(String username) {
        showDialog(getString(R.string.getting_verification_code));

        VerificationCodeSync syncModel = new VerificationCodeSync(this);
        JsonObjectRequest jsonObjectRequest = syncModel.getVerificationCodeModel(username, VerificationCodeSync.FORGET_PASSWORD);

        AppHolder.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void tryResetPassword() {
        String username = userNameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String verificationCode = verificationCodeEditText.getText().toString();


        // Only the password is checked here; the server judges the code and the account.
        if (VerificationUtils.isPasswordValid(password)) {
            showDialog(getString(R.string.modifying_password));
            doResetPassword(username, password, verificationCode);
        } else {
            Toast.makeText(this, this.getString(R.string.wrong_password_format), Toast.LENGTH_SHORT).show();
        }
    }

    private void doResetPassword(String username, String password, String verificationCode) {
        ResetPasswordSync resetPasswordModel = new ResetPasswordSync(this);
        CookieRequest cookieRequest = resetPasswordModel.getResetPasswordModel(username, password, verificationCode);
        AppHolder.getInstance().getRequestQueue().add(cookieRequest);
    }

    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String warnInfo = msg.getData().getString("warnInfo");
            switch (msg.what) {
                case SHOW_DIALOG:
                    syncProgressDialog.setMessage(warnInfo);
                    syncProgressDialog.setCancelable(false);
                    syncProgressDialog.show();
                    break;
                case DISMISS_DIALOG:
                    syncProgressDialog.dismiss();
                    break;
                // countdown tick: show remaining seconds
                case CountdownTimer.COUNTDOWN_TICK:
                    getVerificationCodeButton.setText(msg.arg1 + "");
                    break;
                // countdown finished
                case CountdownTimer.COUNTDOWN_FINISHED:
                    // Clears the running timer, then unlocks both the button and the account field
                    // for a new request.
                    if (countdownTimer != null) {
                        countdownTimer.stopCountdown();
                    }
                    getVerificationCodeButton.setText(ForgetPasswordActivity.this.getString(R.string.obtain_verification_code));
                    getVerificationCodeButton.setEnabled(true);
                    userNameEditText.setEnabled(true);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void sendCountDownMessage(Message msg) {
        uiHandler.sendMessage(msg);
    }


    @Override
    public void startCountdown() {
        // Any earlier timer is stopped first so that two timers never post ticks to the same
        // button.
        if (countdownTimer != null) {
            countdownTimer.stopCountdown();
        }
        countdownTimer = new CountdownTimer(this);
        countdownTimer.init();
        getVerificationCodeButton.setEnabled(false);
    }


    // Reset results are handled the same way as code results: a toast, the dialog closed, and the
    // account unlocked on the not-existent code.
    @Override
    public void onResetPasswordFinished(int code, String warnInfo) {
        onGetVerificationCodeFinished(code, warnInfo);
    }


    @Override
    public void onGetVerificationCodeFinished(int responseCode, String warnInfo) {
        // Centred toast with the server's message, shown for success and failure alike.
        Toast toast = Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Message message = new Message();
        message.what = DISMISS_DIALOG;
        uiHandler.sendMessage(message);
        // A missing account unlocks the username field so the user can correct it; any other
        // outcome leaves the field locked until the countdown ends.
        if (responseCode == Integer.parseInt(HttpCode.ACCOUNT_IS_NOT_EXISTENT)) {
            userNameEditText.setEnabled(true);
        }
    }

    // Posts the request instead of showing the dialog directly, so it can be called from any
    // thread; the text travels in the bundle under warnInfo.
    private void showDialog(String warnInfo) {
        Message msg = Message.obtain();
        msg.what = SHOW_DIALOG;
        Bundle bundle = new Bundle();
        bundle.putString("warnInfo", warnInfo);
        msg.setData(bundle);
        msg.setTarget(uiHandler);
        msg.sendToTarget();
    }

}
