/*
 * Logs in through StartTabTest.mainTabs, then drives the tab host's radio buttons and the back
 * key. settingsIcon reads which drawable resource the settings button shows. back sends a full key
 * stroke and idles, so the activity has handled it before the next assertion.
 */
package com.eldevik.runkansoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process2plan.page0currentplan.CurrentPlanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The main tabs, from the app's start, logged in. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private static int settingsIcon(Activity main) {
        // Resolves the radio button's drawable to its resource id through StartTabTest.res, so it
        // can be compared with an R.drawable constant.
        return StartTabTest.res(((RadioButton) main.findViewById(R.id.main_set)).getButtonDrawable());
    }

    @Test
    public void tabsSwitchByTheirButtons() throws IOException {
        Activity main = StartTabTest.mainTabs();
        assertTrue(AppDriver.texts(main).containsAll(java.util.Arrays.asList("开始", "计划", "历史", "我")));
        assertEquals(R.drawable.main_checkbox_icon_menu_3_dot, settingsIcon(main));  // until resting heart rate is used
        assertEquals(StartActivity.class, StartTabTest.currentTab(main).getClass());
        int[] buttons = {R.id.main_plan, R.id.main_history, R.id.main_set, R.id.main_sport};
        Class<?>[] tabs = {CurrentPlanActivity.class, RunHistoryActivity.class, RunSettingActivity.class, StartActivity.class};
        // Buttons and expected tab classes are paired by index. The loop ends on the start button,
        // so the host comes back to StartActivity.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            AppDriver.idle(300);
            assertTrue(((RadioButton) main.findViewById(buttons[i])).isChecked());
            assertEquals(tabs[i], StartTabTest.currentTab(main).getClass());
        }
    }

    @Test
    public void backShowsHintAndBackAgainWithinTwoSecondsClosesTheTabs() throws IOException {
        Activity main = StartTabTest.mainTabs();
        back(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next press counts as a first press again.
        // The third press comes 1000 ms after that one, falls inside the new window and finishes
        // the activity.
        AppDriver.idle(2100);
        back(main);  // too late: the hint again
        assertFalse(main.isFinishing());
        AppDriver.idle(1000);
        back(main);
        assertTrue(main.isFinishing());
    }

    private static void back(Activity main) {
        // A press is a down event followed by an up event. The 100 ms idle lets the toast or the
        // finish happen before the caller asserts.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(100);
    }
}
