/*
 * Robolectric tests of the me tab. setUp registers an account on the stub server, logs it in to
 * the main tabs and switches to the me tab, keeping both the tab activity and the me tab's
 * activity. A row's screen is driven by hand. open clicks the row, pauses the tabs and returns the
 * started screen. back hands the screen's result to the me tab and resumes the tabs. settle gives
 * the server and the network threads real time between looper idles. The tests cover each row's
 * screen, binding and unbinding, personal information edits, logout, an expired session and the
 * about screen.
 */
package com.eldevik.runkansoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.activity.WebViewActivity;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.data.RecordPackage;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.setting.about.AboutActivity;
import com.eldevik.library.setting.personalinformation.PersonalInformationActivity;
import com.eldevik.library.setting.restingheartrate.RestingHeartRateActivity;
import com.eldevik.offlinemap1.ui.OfflineMapActivity;
import com.eldevik.runsdk.ble.OnBindSuccessListenerImpl;
import com.eldevik.stubserver.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** The me tab, personal information, logout, expired session, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * setUp resets the server before registering this number, so every test can register it again
     * from empty data.
     */
    private static final String ACCOUNT = "13900000020";
    /**
     * The device address that each bind in these tests stores, and that the server's copy is
     * compared with.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:02";
    /**
     * Pauses and resumes the main tabs directly around each child screen, since those calls are
     * not made for them here.
     */
    private final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
    private Activity main;
    /**
     * The me tab's activity, run by ShadowLocalActivityManager with the tab activity as its
     * parent; rows are clicked and results are returned on it.
     */
    private Activity me;

    @Before
    public void setUp() throws Exception {
        // Clearing the stored user first keeps one test's login from carrying into the next.
        UserInfo.clear();
        ApiServer.startIfNeeded();
        ApiServer.reset();
        AppDriver.registerOnServer(ACCOUNT, "abc12345");
        main = AppDriver.loginToMainTabs(ACCOUNT, "abc12345");
        // The me tab's first entry asks the server for the user info; the answer comes on the next idle.
        ((RadioButton) main.findViewById(R.id.main_set)).setChecked(true);
        // The tab switch above went through the local activity manager, so its current activity is
        // now the me tab.
        me = ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
    }

    /** Taps a row of the me tab and opens the screen it starts (the tabs pause meanwhile). */
    private Activity open(int row) {
        me.findViewById(row).performClick();
        // The click only asks for the screen. The tabs are paused as if the screen covered them,
        // and follow then returns the started screen.
        instrumentation.callActivityOnPause(main);
        return AppDriver.follow(me, 100);
    }

    /** Back on the main tabs from a screen the me tab opened. */
    private void back(Activity child) {
        // The child's result reaches the me tab before the tabs resume; a logout result is acted
        // on there.
        AppDriver.returnResult(child, me);
        instrumentation.callActivityOnResume(main);
        AppDriver.idle(300);
    }

    /** The main looper runs while the stub server and Volley's threads get real time to answer. */
    private static void settle() throws InterruptedException {
        // Ten rounds give 300 ms of wall-clock sleep and ten idles of 50; the sleeps let the other
        // threads answer between idles.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            AppDriver.idle(50);
        }
    }

    /** The user info on the server, asked with the app's session. */
    private static String serverInfo(String key) throws Exception {
        // Reads one field of the nested "user_info" object as a string, so a cleared bind reads as
        // "" and an age reads as "31".
        return new JSONObject(AppDriver.post("/user/get_user_info/", "{}")).getJSONObject("user_info").getString(key);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sdk_dialog_message)).getText().toString();
    }

    /** After logout or expiry: the launcher again, with the user's data gone and the plans kept. */
    private void assertBackAtLauncherCleared() {
        // Peeking leaves the start request in place, so follow at the end can still open the
        // launcher.
        Intent launcher = shadowOf(me).peekNextStartedActivity();
        assertEquals(RunWelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        // The launcher must start on a cleared task with the me tab finishing, so no screen of the
        // logged-in session stays behind it.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && me.isFinishing());
        assertEquals("", UserInfo.getUserInfo().getAccount());
        assertEquals("", UserInfo.getUserInfo().getBindMac());
        assertEquals("", CookieRequest.getStoredCookie());
        assertFalse(PreferencesManager.isLogin());
        // Records and resting heart rates must be gone, while all eight plans must survive.
        assertEquals(0, RecordPackage.selectAllRecordPackages().size());
        assertEquals("[]", me.getSharedPreferences("RestingHeartRate", 0).getString("records", "[]"));
        assertEquals(8, Plan.selectAllPlans().size());
        // From the launcher, the screen it starts after the longer wait must be the guide.
        assertTrue(AppDriver.follow(AppDriver.follow(me, 100), 1500) instanceof GuideActivity);
    }

    /** Local data of the user that logout must remove: a run record and a resting heart rate. */
    private void someLocalData() {
        RecordPackage record = new RecordPackage();
        // One saved record is enough for selectAllRecordPackages to be non-empty before the
        // logout.
        record.setRecordPackageId(1700000000);
        record.update();
        me.getSharedPreferences("RestingHeartRate", 0).edit()
                .putString("records", "[{\"time\":1700000000,\"heart_rate\":64}]").commit();
        // Binding through the listener stores MAC, which the cleared-state check then expects to
        // be empty.
        new OnBindSuccessListenerImpl().onBindSuccess(MAC);
    }

    @Test
    public void rowsOpenTheirScreens() {
        // screens and rows are parallel arrays: row i must open screens[i].
        Class<?>[] screens = {PersonalInformationActivity.class, OfflineMapActivity.class, AboutActivity.class,
                RestingHeartRateActivity.class};
        int[] rows = {R.id.userInfoLayout, R.id.offlineMapLayout, R.id.aboutLayout, R.id.restingHeartRateLayout};
        for (int i = 0; i < rows.length; i++) {
            Activity screen = open(rows[i]);
            assertEquals(screens[i], screen.getClass());
            // Finishing the screen and returning from it puts the tabs back as they were, so the
            // next row starts from the me tab again.
            screen.finish();
            back(screen);
        }
        assertFalse(me.isFinishing());
    }

    @Test
    public void unbindAsksThenShowsBindRow() throws Exception {
        // Bound while the first download is on its way: the older server copy must not undo it.
        new OnBindSuccessListenerImpl().onBindSuccess(MAC);
        settle();
        assertEquals(View.VISIBLE, me.findViewById(R.id.unbindTextView).getVisibility());
        // Pausing the tabs is what sends the local bind to the server here, so the server's copy
        // is checked only after this second settle.
        instrumentation.callActivityOnPause(main);
        settle();
        assertEquals(MAC, serverInfo("bind_mac"));

        me.findViewById(R.id.bindLayout).performClick();
        // While bound, a press on the bind row asks for confirmation instead of unbinding.
        assertEquals(me.getString(R.string.confirm_unbind), dialogMessage());
        // The left button declines, so the stored address is kept.
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_dialog_left_button).performClick();
        assertEquals(MAC, UserInfo.getUserInfo().getBindMac());

        me.findViewById(R.id.bindLayout).performClick();
        // The right button confirms: the row shows the bind label and the server's address becomes
        // empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_dialog_right_button).performClick();
        settle();
        assertEquals(View.VISIBLE, me.findViewById(R.id.bindTextView).getVisibility());
        assertEquals(View.INVISIBLE, me.findViewById(R.id.unbindTextView).getVisibility());
        assertEquals("", serverInfo("bind_mac"));

        // A phone without Bluetooth is asked to turn it on, as one with Bluetooth off is.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        me.findViewById(R.id.bindLayout).performClick();
        assertEquals(me.getString(R.string.please_turn_on_bluetooth), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalInformationEditsPersistAndReachServer() throws Exception {
        Activity personal = open(R.id.userInfoLayout);
        ListView list = personal.findViewById(R.id.personalInformationListView);
        // Position 3 is the age row. Its dialog holds a NumberPicker in the first child of the
        // custom view, starting at 25; confirming 31 stores the age and uploads it.
        list.performItemClick(null, 3, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup custom = dialog.findViewById(android.R.id.custom);
        NumberPicker picker = (NumberPicker) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        assertEquals(25, picker.getValue());
        picker.setValue(31);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(AppDriver.texts(personal).contains("31岁"));
        assertEquals("31", serverInfo("age"));

        // An empty nickname is refused and nothing changes.
        list.performItemClick(null, 1, 1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 is the nickname row; confirming with the field left empty is refused with a
        // toast, and the nickname stays empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(50);
        assertEquals(personal.getString(R.string.misc_nickname_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("", UserInfo.getUserInfo().getNickname());

        personal.findViewById(R.id.personalBackTextView).performClick();
        back(personal);
        assertFalse(me.isFinishing());
        // The age is also kept in the "UserInfo" shared preferences.
        assertEquals(31, me.getSharedPreferences("UserInfo", 0).getInt("age", 0));

        // Changed on another phone: pulled when the app comes back from the background.
        AppDriver.post("/user/set_user_info/", "{\"user_info\":{\"age\":40}}");
        // The age was set on the server directly; sending the tabs to the background and back
        // makes the app download it.
        AppDriver.toBackgroundAndBack(main);
        settle();
        assertEquals(40, UserInfo.getUserInfo().getAge());
    }

    @Test
    public void logoutBringsLauncherBackWithDataCleared() {
        someLocalData();
        Activity personal = open(R.id.userInfoLayout);
        personal.findViewById(R.id.personalLogoutButton).performClick();
        // The logout button only sets this result code, and the me tab acts on it when back
        // returns the result.
        assertEquals(PersonalInformationActivity.RESULT_LOGOUT, shadowOf(personal).getResultCode());
        back(personal);
        assertBackAtLauncherCleared();
    }

    @Test
    public void expiredSessionBringsLauncherBackWithDataCleared() throws Exception {
        someLocalData();
        // After the reset the server no longer knows the stored session, so the next sync meets an
        // expired session.
        ApiServer.reset();  // the server forgets the session (and all else)
        // Any sync meeting the expired session marks it; here the resting heart rate download.
        Activity screen = open(R.id.restingHeartRateLayout);
        settle();
        // The flag is set during the sync, but nothing leaves the screen until the tabs resume.
        assertTrue(PreferencesManager.isSessionExpired());
        screen.finish();
        back(screen);
        // On resume the me tab shows the toast, clears the flag and logs out in the same way as
        // the logout button.
        assertEquals(me.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferencesManager.isSessionExpired());
        assertBackAtLauncherCleared();
    }

    @Test
    public void aboutShowsVersionAndOpensTerms() {
        Activity about = open(R.id.aboutLayout);
        // The version line is the label, a space and the version name.
        assertTrue(AppDriver.texts(about).contains(about.getString(R.string.current_version) + " 1.0.3"));
        about.findViewById(R.id.termOfUseTextView).performClick();
        Activity web = AppDriver.follow(about, 100);
        assertTrue(web instanceof WebViewActivity);
        assertTrue(AppDriver.texts(web).contains(about.getString(R.string.term_of_use)));
        WebView view = web.findViewById(R.id.sdk_web_view);
        assertEquals("http://company.example/protocol/terms.html", shadowOf(view).getLastLoadedUrl());
        // The web screen's back button finishes it.
        web.findViewById(R.id.sdk_web_view_back).performClick();
        assertTrue(web.isFinishing());
    }
}
