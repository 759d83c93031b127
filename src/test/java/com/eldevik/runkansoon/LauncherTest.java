/*
 * Checks the app's first start against the stored plans and preferences, then the guide screen.
 * planIds reads every stored plan's id so a test can count the rows and compare two starts. The
 * tests drive the screens through AppDriver and assert on the activity each step leads to.
 */
package com.eldevik.runkansoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.login.login.LoginActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's start and the guide: the first start loads the bundled plans once and opens the guide. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Keeps the ids in the order Plan.selectAllPlans returns them, so comparing two lists catches
     * rows that were replaced or reordered, not only a changed count.
     */
    private static List<Long> planIds() {
        List<Long> ids = new ArrayList<>();
        for (Plan plan : Plan.selectAllPlans()) {
            ids.add(plan.getId());
        }
        return ids;
    }

    @Test
    public void firstStartLoadsPlansOnceAndOpensGuide() {
        assertTrue(PreferencesManager.isFirstIn());
        Activity welcome = AppDriver.start();
        List<Long> ids = planIds();
        assertEquals(8, ids.size());
        assertEquals("初学者5公里", Plan.selectByPlanId(Plan.BEGINNER_5KM).getPlanName());
        assertFalse(PreferencesManager.isFirstIn());
        assertEquals(10003, PreferencesManager.getAppVersion());

        Activity guide = AppDriver.follow(welcome, 1500);
        assertTrue(guide instanceof GuideActivity);

        // A second start keeps the rows loaded by the first one.
        AppDriver.start();
        // Equal id lists show that the second start added no duplicate plans and rebuilt none.
        assertEquals(ids, planIds());
    }

    @Test
    public void plansLoadBehindTheDialogWhileTheScreenGoesOn() {
        ActiveAndroid.beginTransaction();  // the database is busy, so loading the plans has to wait
        Activity welcome = AppDriver.launch(RunWelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ActiveAndroid.endTransaction();
        // The plans load once the transaction ends. After AppDriver.awaitInitialization the dialog
        // must be gone and all eight plans must be stored.
        AppDriver.awaitInitialization();
        assertFalse(dialog.isShowing());
        assertEquals(8, planIds().size());
        assertTrue(AppDriver.follow(welcome, 1500) instanceof GuideActivity);
    }

    @Test
    public void guideLastPageStartButtonUncoversLoginAndRegister() {
        Activity guide = AppDriver.follow(AppDriver.start(), 1500);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(Collections.emptyList(), AppDriver.texts(guide));  // the first page covers the buttons

        AppDriver.passGuide(guide);
        // Passing the guide hides the pager, and that uncovers the login and register buttons.
        assertEquals(View.INVISIBLE, pager.getVisibility());
        assertTrue(AppDriver.texts(guide).containsAll(Arrays.asList("登录", "注册")));
        guide.findViewById(R.id.loginButton).performClick();
        Activity login = AppDriver.follow(guide, 100);
        assertTrue(login instanceof LoginActivity);
    }
}
