package com.eldevik.runkansoon;

import android.content.Intent;

import com.eldevik.library.login.welcome.WelcomeActivity;
import com.eldevik.process0login.page6setinformation.SetInformationActivity;

/**
 * Launcher: the library's welcome flow with this app's destinations.
 */
public class RunWelcomeActivity extends WelcomeActivity {

    @Override
    protected void toMainActivity() {
        resetSessionFlags();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void toSetInformationActivity() {
        resetSessionFlags();
        startActivity(new Intent(this, SetInformationActivity.class));
        finish();
    }

    /**
     * The process may outlive a logout: the tabs of a new session load the history and pull the
     * user info again.
     */
    private static void resetSessionFlags() {
        BaseActivity.isHistoryRefreshingNeeded = true;
        BaseActivity.isSettingFirstInOrFromBackground = true;
    }
}
