/*
 * Login form. It validates the account and password locally, then queues a login request built by
 * LoginSync on the shared request queue while a non-cancelable progress dialog is shown. LoginSync
 * answers through the LoginModelInterface methods: dataLogin stores the account in UserInfo,
 * loginToMain returns WELCOME_TO_MAIN and closes, and onLoginFinished shows the message and
 * dismisses the dialog. Dialog show and dismiss go through a Handler, so they run on the main
 * thread whatever thread the callback comes from.
 */
package com.eldevik.library.login.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.login.forgetpassword.ForgetPasswordActivity;
import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sdk.utils.VerificationUtils;
import com.eldevik.library.sync.LoginSync;
import com.eldevik.runsdk.ui.TopBar;

/**
 * 登陆页面
 */
@SuppressLint({"unused", "Registered"})
public class LoginActivity extends Activity implements View.OnClickListener, LoginSync.LoginModelInterface {

    // What codes understood only by this activity's handler.
    private static final int SHOW_DIALOG = 3001;
    private static final int DISMISS_DIALOG = 3002;

    private ProgressDialog loggingInDialog;// 登陆消息提示框

    private EditText userNameEditText;//用户名编辑框
    private EditText passwordEditText;//密码编辑框

    // Bound to the main looper because the field is set up while the activity is constructed.
    // loggingInDialog must already exist when a message arrives, and onCreate creates it before
    // any click can post one.
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    loggingInDialog.setMessage(getString(R.string.logging_in));
                    loggingInDialog.setCancelable(false);
                    loggingInDialog.show();
                    break;
                case DISMISS_DIALOG:
                    loggingInDialog.dismiss();
                    break;
                default:
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_login);
        initViews();
        loggingInDialog = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forgetPasswordButton) {
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.loginButton) {
            String username = userNameEditText.getText().toString();
            String password = passwordEditText.getText().toString();

            tryLogin(username, password);
        }
    }

    private void tryLogin(String username, String password) {
        // Checks run in order and stop at the first failure, each with its own toast: empty
        // account, empty password, account that is neither an email nor a phone number, then
        // password format. For example, account "abc" with password "x" passes the first two
        // checks and stops at the third.
        if (username.length() == 0) {
            Toast.makeText(this, getString(R.string.please_enter_account), Toast.LENGTH_SHORT).show();
        } else if (password.length() == 0) {
            Toast.makeText(this, getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
        } else if (!VerificationUtils.isEmail(username) && !VerificationUtils.isCellPhoneNumber(username)) {
            Toast.makeText(this, getString(R.string.wrong_account_format), Toast.LENGTH_SHORT).show();
        } else if (!VerificationUtils.isPasswordValid(password)) {
            Toast.makeText(this, getString(R.string.password_format), Toast.LENGTH_SHORT).show();
        } else {//显示提示信息
            // The dialog is posted rather than shown directly, so it appears on the next loop
            // pass; by then doLogin has already queued the request.
            Message msg = Message.obtain();
            msg.what = SHOW_DIALOG;
            handler.sendMessage(msg);
            doLogin(username, password);
        }
    }

    private void doLogin(String username, String password) {
        LoginSync loginSync = new LoginSync(this);
        // The LoginSync is given this activity, and its result methods below are how the request
        // reports back.
        CookieRequest request = loginSync.getLoginModel(username, password);
        AppHolder.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void loginToMain() {
        // GuideActivity forwards this code to its own caller and finishes as well.
        setResult(GuideActivity.WELCOME_TO_MAIN);
        finish();
    }

    @Override
    public void dataLogin(String username) {
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfo.setAccount(username);
        userInfo.commit();
    }

    @Override
    public void onLoginFinished(int code, String warnInfo) {
        // Runs when a login attempt finishes, shown with the message text only; the code is not
        // used here.
        Toast toast = Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        //通知关闭对话框
        Message msg = new Message();
        msg.what = DISMISS_DIALOG;
        msg.setTarget(handler);
        msg.sendToTarget();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        Button loginButton = (Button) findViewById(R.id.loginButton);
        TextView forgetPasswordButton = (TextView) findViewById(R.id.forgetPasswordButton);

        loginButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);

        TopBar topBar = new TopBar(this);
        topBar.setTitle(getString(R.string.login));
        userNameEditText = (EditText) findViewById(R.id.userNameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);

        userNameEditText.setCursorVisible(true);
        passwordEditText.setCursorVisible(true);
    }
}
