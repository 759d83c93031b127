package com.eldevik.runkansoon;

import android.content.Intent;

import com.eldevik.library.setting.SettingActivity;

/**
 * "Me" tab: after logout or an expired session it restarts the app at the welcome screen.
 */
public class RunSettingActivity extends SettingActivity {

    @Override
    protected void toWelcomeActivity() {
        Intent intent = new Intent(this, RunWelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
