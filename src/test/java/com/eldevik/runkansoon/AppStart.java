package com.eldevik.runkansoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.eldevik.library.runData.Plan;
import com.eldevik.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The app's start command (README): starts the stub server, launches the manifest's launcher
 * activity, follows the screens it opens, prints the texts of the screen it reaches and writes a
 * PNG of it to target/screen.png. Excluded from the test run; run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer.startIfNeeded();
        Activity screen = AppDriver.launch(RunWelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        System.out.println("screen: " + screen.getClass().getName() + " " + AppDriver.texts(screen));
        if (ShadowDialog.getLatestDialog() instanceof ProgressDialog) {
            System.out.println("dialog: " + shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
            AppDriver.awaitInitialization();
            System.out.println("plans loaded: " + Plan.selectAllPlans().size());
        }
        for (Activity next = AppDriver.follow(screen, 5000); next != null; next = AppDriver.follow(screen, 5000)) {
            screen = next;
            System.out.println("screen: " + screen.getClass().getName() + " " + AppDriver.texts(screen));
        }
        AppDriver.idle(500);
        File png = new File("target/screen.png");
        AppDriver.screenshot(screen, png);
        System.out.println("visible texts: " + AppDriver.texts(screen));
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
