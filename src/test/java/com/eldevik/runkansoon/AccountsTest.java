/*
 * Robolectric tests that drive the app's account screens from the launcher against a stub server.
 * The server is started once and reset before each test, and the user info is cleared. Each test
 * either registers through the screens or first calls AppDriver.registerOnServer. The
 * openFromGuide helper stores the welcome and guide activities in fields; backToLauncherAndFollow
 * later uses them to pass results back down the chain. Waits run on the main looper:
 * toastAfterClick polls for a new toast, and idleFor moves the clock for countdowns.
 */
package com.eldevik.runkansoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.eldevik.library.login.forgetpassword.ForgetPasswordActivity;
import com.eldevik.library.login.register.RegisterActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.Cursor;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.process0login.page6setinformation.SetInformationActivity;
import com.eldevik.stubserver.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Accounts from the app's start against the stub server: register, set information, login,
 * forgotten password and a second start with the kept session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * These values pass the login screen's format checks, unlike the malformed account and the
     * five-character password tried in the login test.
     */
    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "secret123";

    /**
     * Set only by openFromGuide, so backToLauncherAndFollow works only after openFromGuide in the
     * same test.
     */
    private Activity welcome;
    private Activity guide;

    @Before
    public void setUp() {
        // The server process persists between tests, so reset clears accounts and codes left by an
        // earlier test.
        ApiServer.startIfNeeded();
        ApiServer.reset();
        UserInfo.clear(); // a new process: no user info from an earlier test's application
    }

    @Test
    public void registerWithCodeAndCountdownOpensSetInformation() {
        Activity register = openFromGuide(R.id.registerButton);
        assertTrue(register instanceof RegisterActivity);
        type(register, R.id.registerEditTextUsername, PHONE);
        assertEquals("操作成功", toastAfterClick(register, R.id.getVerificationCodeButton));
        TextView codeButton = register.findViewById(R.id.getVerificationCodeButton);
        // Asking for a code starts a 60-second countdown and locks both the button and the phone
        // field.
        assertEquals("60", codeButton.getText().toString());
        assertFalse(codeButton.isEnabled());
        assertFalse(register.findViewById(R.id.registerEditTextUsername).isEnabled());
        // idleFor advances the looper clock. One second shows 59; sixty more pass the end and
        // bring back the button's own label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", codeButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled() && register.findViewById(R.id.registerEditTextUsername).isEnabled());

        type(register, R.id.registerEditTextPassword, PASSWORD);
        String code = ApiServer.lastCodeFor(PHONE);
        // The typed code is always different from the server's: if the server sent 123456, 654321
        // is typed.
        type(register, R.id.registerEditTextVerificationCode, code.equals("123456") ? "654321" : "123456");
        assertEquals("验证码错误", toastAfterClick(register, R.id.registerButtonRegister));
        // A wrong code leaves the register screen open, so the right code is then typed on the
        // same screen.
        assertFalse(register.isFinishing());
        type(register, R.id.registerEditTextVerificationCode, code);
        assertEquals("操作成功,自动帮您登录", toastAfterClick(register, R.id.registerButtonRegister));

        // Registration logs in by itself, and the launcher then opens set information, which shows
        // the account.
        Activity setInformation = backToLauncherAndFollow(register);
        assertTrue(setInformation instanceof SetInformationActivity);
        assertTrue(PreferencesManager.isLogin());
        assertTrue(AppDriver.texts(setInformation).contains(PHONE));
    }

    @Test
    public void setInformationEditsItemsUploadsThemAndFinishOpensMainTabs() throws Exception {
        Activity register = openFromGuide(R.id.registerButton);
        type(register, R.id.registerEditTextUsername, PHONE);
        toastAfterClick(register, R.id.getVerificationCodeButton);
        type(register, R.id.registerEditTextPassword, PASSWORD);
        type(register, R.id.registerEditTextVerificationCode, ApiServer.lastCodeFor(PHONE));
        toastAfterClick(register, R.id.registerButtonRegister);
        Activity setInformation = backToLauncherAndFollow(register);
        ListView list = setInformation.findViewById(R.id.personalInformationListView);

        // Row 2 opens a choice dialog. Clicking position 1 picks the second option, which the row
        // then shows and which the server stores as gender 1.
        clickRow(list, 2); // gender: single choice
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        clickRow(list, 5); // weight: number picker
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) find(dialog.getWindow().getDecorView(), NumberPicker.class)).setValue(72);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's button click arrives as a message
        assertEquals("女", rowText(list, 2));
        assertEquals("72kg", rowText(list, 5));
        // The upload is asynchronous, so the looper runs for a second before the server copy is
        // read.
        AppDriver.idle(1000);
        // Reading back through the server proves the upload happened, not just the local change.
        JSONObject onServer = postWithSession("/user/get_user_info/", "{}").getJSONObject("user_info");
        assertEquals(1, onServer.getInt("gender"));
        assertEquals(72, onServer.getInt("weight"));

        setInformation.findViewById(R.id.finishButton).performClick();
        assertTrue(setInformation.isFinishing());
        assertTrue(AppDriver.follow(setInformation, 100) instanceof MainActivity);
    }

    @Test
    public void loginRefusesBadInputAndWrongPasswordThenReachesMainTabs() throws Exception {
        AppDriver.registerOnServer(PHONE, PASSWORD);
        Activity login = openFromGuide(R.id.loginButton);
        // The checks are reached in order: empty account, empty password, account format, password
        // format, then the server's answer. Each refusal gives its own toast.
        assertEquals("请输入账号", toastAfterClick(login, R.id.loginButton));
        type(login, R.id.userNameEditText, PHONE);
        assertEquals("请输入密码", toastAfterClick(login, R.id.loginButton));
        type(login, R.id.userNameEditText, "runner@mail");
        type(login, R.id.passwordEditText, PASSWORD);
        assertEquals("账号格式不正确", toastAfterClick(login, R.id.loginButton));
        type(login, R.id.userNameEditText, PHONE);
        type(login, R.id.passwordEditText, "12345");
        assertEquals("密码格式不正确", toastAfterClick(login, R.id.loginButton));
        type(login, R.id.passwordEditText, "secret124");
        // A wrong password is refused by the server, not locally, and the login screen stays open.
        assertEquals("登录失败", toastAfterClick(login, R.id.loginButton));
        assertFalse(login.isFinishing());

        type(login, R.id.passwordEditText, PASSWORD);
        assertEquals("登录成功", toastAfterClick(login, R.id.loginButton));
        assertTrue(backToLauncherAndFollow(login) instanceof MainActivity);
        assertEquals(PHONE, UserInfo.getUserInfo().getAccount());
    }

    @Test
    public void forgottenPasswordResetsAndTheNewOneLogsIn() throws Exception {
        AppDriver.registerOnServer(PHONE, PASSWORD);
        Activity login = openFromGuide(R.id.loginButton);
        login.findViewById(R.id.forgetPasswordButton).performClick();
        Activity forget = AppDriver.follow(login, 100);
        assertTrue(forget instanceof ForgetPasswordActivity);
        type(forget, R.id.userNameEditText, PHONE);
        assertEquals("操作成功", toastAfterClick(forget, R.id.getVerificationCodeButton));
        assertEquals("60", ((TextView) forget.findViewById(R.id.getVerificationCodeButton)).getText().toString());
        type(forget, R.id.verificationCodeEditText, ApiServer.lastCodeFor(PHONE));
        type(forget, R.id.passwordEditText, "newpass99");
        assertEquals("操作成功", toastAfterClick(forget, R.id.resetPasswordButton));
        // Back finishes the forget screen, so the later typing goes into the login screen opened
        // earlier.
        forget.findViewById(R.id.back).performClick();
        assertTrue(forget.isFinishing());

        type(login, R.id.userNameEditText, PHONE);
        type(login, R.id.passwordEditText, PASSWORD);
        // The old password is refused after the reset, which proves the reset reached the server.
        assertEquals("登录失败", toastAfterClick(login, R.id.loginButton));
        type(login, R.id.passwordEditText, "newpass99");
        assertEquals("登录成功", toastAfterClick(login, R.id.loginButton));
        assertTrue(backToLauncherAndFollow(login) instanceof MainActivity);
    }

    @Test
    public void secondStartWithKeptSessionSyncsUserInfoAndPlanProgressToMainTabs() throws Exception {
        AppDriver.registerOnServer(PHONE, PASSWORD);
        assertTrue(AppDriver.loginToMainTabs(PHONE, PASSWORD) instanceof MainActivity);
        // another phone of the same account changes the data on the server meanwhile
        postWithSession("/user/set_user_info/", "{\"user_info\":{\"weight\":72}}");
        postWithSession("/run/set_plan_progress/", "{\"plan_progresses\":[{\"plan_id\":1001,\"last_run_time\":1700000000,"
                + "\"progress\":3,\"progress_state\":0}]}");

        // A new start with the kept session goes straight to the main tabs. The 5000 ms allow for
        // the startup syncs.
        Activity second = AppDriver.start();
        assertTrue(AppDriver.follow(second, 5000) instanceof MainActivity);
        assertEquals(72, UserInfo.getUserInfo().getWeight());
        // The test expects the server's progress for plan_id 1001 to land on the HEALTH_BASIC
        // cursor as its finished count.
        assertEquals(3, Cursor.selectByPlanId(Plan.HEALTH_BASIC).getCursorPlanpackageFinishedCount());
        assertFalse(PreferencesManager.isSessionExpired());
    }

    @Test
    public void codeRequestsForTakenOrUnknownAccountsShowTheServerMessage() throws Exception {
        AppDriver.registerOnServer(PHONE, PASSWORD);
        Activity register = openFromGuide(R.id.registerButton);
        type(register, R.id.registerEditTextUsername, PHONE);
        // A taken account gets the server's message and no countdown, so the button stays enabled.
        assertEquals("该账号已注册", toastAfterClick(register, R.id.getVerificationCodeButton));
        assertTrue(register.findViewById(R.id.getVerificationCodeButton).isEnabled());

        Activity login = openFromGuide(R.id.loginButton);
        login.findViewById(R.id.forgetPasswordButton).performClick();
        Activity forget = AppDriver.follow(login, 100);
        type(forget, R.id.userNameEditText, "nobody@mail.example");
        // For an unknown account the field stays editable, so another account can be typed.
        assertEquals("该账号不存在", toastAfterClick(forget, R.id.getVerificationCodeButton));
        assertTrue(forget.findViewById(R.id.userNameEditText).isEnabled());
    }

    @Test
    public void startWithSessionTheServerForgotIsMarkedExpired() throws Exception {
        AppDriver.registerOnServer(PHONE, PASSWORD);
        AppDriver.loginToMainTabs(PHONE, PASSWORD);
        // After the reset the server no longer knows the session the app kept. The startup sync
        // then gets the session-expired code.
        ApiServer.reset();
        Activity second = AppDriver.start();
        // Startup still reaches the main tabs while the expiry flag is set.
        assertTrue(AppDriver.follow(second, 5000) instanceof MainActivity); // both syncs count, failed or not
        assertTrue(PreferencesManager.isSessionExpired());
    }

    // ------------------------------------------------------------------ helpers

    /** From the app's start to the guide, then the screen its button opens. */
    private Activity openFromGuide(int buttonId) {
        welcome = AppDriver.start();
        guide = AppDriver.follow(welcome, 1500);
        AppDriver.passGuide(guide);
        guide.findViewById(buttonId).performClick();
        return AppDriver.follow(guide, 100);
    }

    /** The finished login or register screen's result goes back through the guide to the launcher. */
    private Activity backToLauncherAndFollow(Activity child) {
        // The result travels back in two steps, child to guide and guide to welcome, before
        // following where the launcher goes.
        assertTrue(child.isFinishing());
        AppDriver.returnResult(child, guide);
        AppDriver.returnResult(guide, welcome);
        return AppDriver.follow(welcome, 5000);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks and waits for the toast that answers (local check or server reply). */
    private static String toastAfterClick(Activity activity, int id) {
        int before = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        // Polls up to 100 times at 100 ms each, about 10 s. If no new toast comes, the latest
        // earlier toast's text is returned.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == before; i++) {
            AppDriver.idle(100);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void clickRow(ListView list, int position) {
        // A fresh row view is passed as the clicked view. Idling then lets the dialog the click
        // opens appear.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(ListView list, int position) {
        // A row view is built anew from the adapter, so it shows the current data and not a cached
        // view.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.personalInformationTextView)).getText().toString();
    }

    /**
     * Depth-first search of the view tree. It returns the first view of the type, or null when
     * none is found.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** POSTs to the stub server with the session cookie the app keeps; the answer must be errno 0. */
    private static JSONObject postWithSession(String path, String json) throws Exception {
        // AppDriver.post sends the session cookie the app keeps, so these calls act as the
        // logged-in user.
        JSONObject answer = new JSONObject(AppDriver.post(path, json));
        assertEquals("0", answer.getString("errno"));
        return answer;
    }
}
