/*
 * Robolectric tests of the start tab, the first tab shown after logging in to the main tabs.
 * Static helpers reach that tab through login and the tab activity's local activity manager. They
 * also feed simulated GPS locations, press buttons with raw touch events, page the goal ViewPager
 * and pick a run mode from the popup window. Tests check the outdoor and treadmill switch, the GPS
 * icon's strength, the seven goal pages and their dots, the plus and minus steps with their
 * estimates, press-and-hold repetition, and the start button's label.
 */
package com.eldevik.runkansoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.TabActivity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.sdk.data.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** The start tab, from the app's start, logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartTabTest {

    /** From the app's start: an account made on the server logs in; returns the main tabs. */
    static Activity mainTabs() throws IOException {
        // Every call registers and logs in from the app's start, so each test begins with new main
        // tabs.
        AppDriver.registerOnServer("13900000004", "pass44");
        return AppDriver.loginToMainTabs("13900000004", "pass44");
    }

    static Activity currentTab(Activity main) {
        // The local activity manager holds one activity per tab; right after login its current one
        // is the start tab.
        return ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
    }

    static Activity startTab() throws IOException {
        return currentTab(mainTabs());
    }

    /** A GPS fix 2 s of app time after the previous one (the app asks for one every 2 s). */
    static void gpsFix(double latitude, double longitude, float accuracy) {
        // Idling first moves app time on by 2 s, so consecutive calls arrive at the interval the
        // app asks for.
        AppDriver.idle(2000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        // Both the wall clock and the elapsed clock are stamped now, so the location carries the
        // current time.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context app = RuntimeEnvironment.getApplication();
        // The shadow location manager hands the location to the app's listeners; the short idle
        // lets the app act on it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppDriver.idle(100);
    }

    static int res(Drawable drawable) {
        // Gives the resource id a drawable was loaded from, or 0 when there is none, so
        // backgrounds can be compared with R.drawable ids.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void touch(View button, int action) {
        // Coordinates and times are all zero; only the action changes between calls.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** A short tap: one step. */
    static void tap(Activity activity, int id) {
        View button = activity.findViewById(id);
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        // UP comes straight after DOWN, so no repeat starts; the idle then lets the single step
        // show.
        AppDriver.idle(600);
    }

    static void page(Activity start, int position) {
        ((ViewPager) start.findViewById(R.id.viewpager)).setCurrentItem(position);
        // The idle lets the pager settle and its dots update before anything is checked.
        AppDriver.idle(100);
    }

    /** The window the mode popup shows, or null when none is showing. */
    private static View popup() {
        // The popup is its own window, so it is found among the window manager's views by its
        // treadmill image rather than in the activity.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.treadmillImageView) != null) {
                return view;
            }
        }
        // null means the popup has closed.
        return null;
    }

    static void chooseMode(Activity start, int imageId) {
        // Opens the popup from the mode image and clicks one of its images; choosing a mode also
        // closes the popup.
        start.findViewById(R.id.modeImageView).performClick();
        popup().findViewById(imageId).performClick();
        AppDriver.idle(100);
    }

    @Test
    public void popupSwitchesOutdoorAndTreadmillWithTitleMapAndGpsIcon() throws IOException {
        Activity start = startTab();
        View map = start.findViewById(R.id.map);
        View gps = start.findViewById(R.id.GPSImageView);
        assertEquals("户外跑", text(start, R.id.titleTextView));

        chooseMode(start, R.id.treadmillImageView);
        assertEquals(null, popup());
        assertEquals("跑步机", text(start, R.id.titleTextView));
        // Treadmill mode hides both the map and the GPS icon.
        assertEquals(View.INVISIBLE, map.getVisibility());
        assertEquals(View.INVISIBLE, gps.getVisibility());

        // The popup marks the current mode; a tap beside the two images only closes it.
        start.findViewById(R.id.modeImageView).performClick();
        // The treadmill image's background marks it as the current mode.
        assertEquals(R.drawable.start_treadmill_click, res(popup().findViewById(R.id.treadmillImageView).getBackground()));
        // A tap on the popup's root, beside the images, closes it without changing the mode.
        popup().findViewById(R.id.rootLayout).performClick();
        assertEquals(null, popup());
        assertEquals("跑步机", text(start, R.id.titleTextView));

        chooseMode(start, R.id.outdoorImageView);
        assertEquals("户外跑", text(start, R.id.titleTextView));
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.VISIBLE, gps.getVisibility());
    }

    @Test
    public void gpsIconIgnoresBadFixesAndTreadmillMode() throws IOException {
        Activity start = startTab();
        View gps = start.findViewById(R.id.GPSImageView);
        gpsFix(31.2304, 121.4737, 19.9f);
        // Accuracy 19.9 shows the strong icon, while 20 further down shows the weak one.
        assertEquals(R.drawable.gps_strong, res(gps.getBackground()));
        // A fix at (0, 0) or without accuracy is no fix.
        gpsFix(0.00005, -0.00003, 5);
        // The location near (0, 0) and the one with accuracy 0 are both ignored, so the icon stays
        // strong.
        gpsFix(31.2305, 121.4737, 0);
        assertEquals(R.drawable.gps_strong, res(gps.getBackground()));
        gpsFix(31.2306, 121.4737, 20);
        assertEquals(R.drawable.gps_weak, res(gps.getBackground()));
        // On the treadmill fixes are ignored; back outdoors the icon shows the last outdoor fix.
        chooseMode(start, R.id.treadmillImageView);
        // This location's accuracy 5 would show strong, so the weak icon after returning outdoors
        // proves it was ignored.
        gpsFix(31.2307, 121.4737, 5);
        chooseMode(start, R.id.outdoorImageView);
        assertEquals(R.drawable.gps_weak, res(gps.getBackground()));
    }

    @Test
    public void goalPagerPagesThroughAllGoalsWithDots() throws IOException {
        Activity start = startTab();
        List<String> fragments = Arrays.asList("CustomizedDistanceFragment", "PlanFragment", "CustomizedHeartRateFragment",
                "CustomizedPaceFragment", "CustomizedStepFrequencyFragment", "CustomizedDurationFragment", "FreeFragment");
        ViewPager pager = start.findViewById(R.id.viewpager);
        ViewGroup dots = start.findViewById(R.id.pagerDotsLayout);
        // Seven goal pages and seven dots, one dot per page.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(7, dots.getChildCount());
        // For each page i, fragments.get(i) must be the visible fragment, and only dot i may show
        // the selected drawable.
        for (int i = 6; i >= 0; i--) {
            page(start, i);
            String shown = null;
            for (Fragment fragment : start.getFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    shown = fragment.getClass().getSimpleName();
                }
            }
            assertEquals(fragments.get(i), shown);
            for (int d = 0; d < 7; d++) {
                assertEquals(d == i ? R.drawable.runsdk_dot_selected : R.drawable.runsdk_dot_normal,
                        res(((ImageView) dots.getChildAt(d)).getDrawable()));
            }
        }
    }

    @Test
    public void plusAndMinusChangeEachTargetAndItsEstimates() throws IOException {
        Activity start = startTab();
        // page, button, then the target and estimate texts after it, as {view id, text} pairs
        Object[][] steps = {
                {0, R.id.minusButton, R.id.distanceAmountTextView, "4.5", R.id.estimatedTimeTextView, "31", R.id.estimatedHeatTextView, "279"},
                {0, R.id.plusButton, R.id.distanceAmountTextView, "5.0", R.id.estimatedTimeTextView, "35", R.id.estimatedHeatTextView, "310"},
                {2, R.id.heartrateMinusButton, R.id.heartrateRangeAmountTextView, "117~136", R.id.estimatedTimeTextView, "35"},
                {2, R.id.heartratePlusButton, R.id.heartrateRangeAmountTextView, "136~156", R.id.estimatedTimeTextView, "35"},
                {2, R.id.distanceMinusButton, R.id.estimatedDistanceTextView, "4.5", R.id.estimatedTimeTextView, "31"},
                {2, R.id.distancePlusButton, R.id.estimatedDistanceTextView, "5.0", R.id.estimatedTimeTextView, "35"},
                {3, R.id.paceMinusButton, R.id.paceAmountTextView, "6'55''", R.id.estimatedTimeTextView, "34"},
                {3, R.id.pacePlusButton, R.id.paceAmountTextView, "7'00''", R.id.estimatedTimeTextView, "35"},
                {3, R.id.distanceMinusButton, R.id.estimatedDistanceTextView, "4.5", R.id.estimatedTimeTextView, "31"},
                {3, R.id.distancePlusButton, R.id.estimatedDistanceTextView, "5.0", R.id.estimatedTimeTextView, "35"},
                {4, R.id.stepFrequencyMinusButton, R.id.stepFrequencyAmountTextView, "139"},
                {4, R.id.stepFrequencyPlusButton, R.id.stepFrequencyAmountTextView, "140"},
                {4, R.id.distanceMinusButton, R.id.distanceAmountTextView, "4.5", R.id.estimatedTimeTextView, "31"},
                {4, R.id.distancePlusButton, R.id.distanceAmountTextView, "5.0", R.id.estimatedTimeTextView, "35"},
                {5, R.id.durationMinusButton, R.id.durationAmountTextView, "00:29:00", R.id.distanceAmountTextView, "4.1", R.id.estimatedHeatTextView, "257"},
                {5, R.id.durationPlusButton, R.id.durationAmountTextView, "00:30:00", R.id.distanceAmountTextView, "4.3", R.id.estimatedHeatTextView, "266"},
        };
        // Each row gives a page, a button, and from index 2 the pairs of view id and expected
        // text. Rows come in minus and plus pairs, so each target returns to its start before the
        // next row. Example: distance 5.0 minus 0.5 gives 4.5, which at 7'00'' per km is 31.5 min,
        // shown as 31, and at 62 heat per km is 279.
        for (Object[] step : steps) {
            page(start, (Integer) step[0]);
            // The button is looked up in the visible fragment's view because several pages reuse
            // ids such as distanceMinusButton.
            View button = shownFragmentView(start).findViewById((Integer) step[1]);
            touch(button, MotionEvent.ACTION_DOWN);
            touch(button, MotionEvent.ACTION_UP);
            AppDriver.idle(600);
            for (int i = 2; i < step.length; i += 2) {
                // The message names the button id and the page, so a failure points to its row.
                assertEquals("button " + step[1] + " on page " + step[0], step[i + 1], shownText(start, (Integer) step[i]));
            }
        }
    }

    private static View shownFragmentView(Activity start) {
        for (Fragment fragment : start.getFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // Returns the first visible fragment's view; the error means no page is showing.
                return fragment.getView();
            }
        }
        throw new AssertionError("no fragment shown");
    }

    private static String shownText(Activity start, int id) {
        return ((TextView) shownFragmentView(start).findViewById(id)).getText().toString();
    }

    @Test
    public void holdingAButtonStepsUntilReleasedAndStopsAtTheBound() throws IOException {
        Activity start = startTab();
        page(start, 0);
        View plus = start.findViewById(R.id.plusButton);
        View minus = start.findViewById(R.id.minusButton);
        // One step at once, then after 400 ms one every 100 ms while held: 8 steps in 1 s.
        touch(plus, MotionEvent.ACTION_DOWN);
        // Held for 1 s, the plus button steps 8 times: 5.0 + 8 × 0.5 = 9.0.
        AppDriver.idle(1000);
        touch(plus, MotionEvent.ACTION_UP);
        assertEquals("9.0", shownText(start, R.id.distanceAmountTextView));
        // After release the value stops changing; 9.0 km at 7'00'' per km gives 63 min.
        AppDriver.idle(1000);
        assertEquals("9.0", shownText(start, R.id.distanceAmountTextView));
        assertEquals("63", shownText(start, R.id.estimatedTimeTextView));

        touch(minus, MotionEvent.ACTION_DOWN);
        // From 9.0 the 0.5 bound is 17 steps away, while 3 s of holding allows 1 + 27 = 28 steps,
        // so the value stops and stays at the bound.
        AppDriver.idle(3000);
        assertEquals("0.5", shownText(start, R.id.distanceAmountTextView));
        touch(minus, MotionEvent.ACTION_UP);
        // A tap further down at the bound leaves the value at 0.5.
        tap(start, R.id.minusButton);
        assertEquals("0.5", shownText(start, R.id.distanceAmountTextView));
        // From the bound a tap the other way is again one step.
        tap(start, R.id.plusButton);
        assertEquals("1.0", shownText(start, R.id.distanceAmountTextView));

        // A press whose gesture is taken away (CANCEL, no UP) is one step too, on every goal page.
        Object[][] presses = {{0, R.id.plusButton, R.id.distanceAmountTextView, "1.5"},
                {4, R.id.stepFrequencyPlusButton, R.id.stepFrequencyAmountTextView, "141"}};
        // A press ended by CANCEL still counts once: distance 1.0 becomes 1.5, and step frequency
        // 140 becomes 141.
        for (Object[] press : presses) {
            page(start, (Integer) press[0]);
            View button = shownFragmentView(start).findViewById((Integer) press[1]);
            touch(button, MotionEvent.ACTION_DOWN);
            touch(button, MotionEvent.ACTION_CANCEL);
            AppDriver.idle(1000);
            assertEquals(press[3], shownText(start, (Integer) press[2]));
        }
    }

    @Test
    public void startButtonSaysBindStartOrModeNotSupported() throws IOException {
        Activity start = startTab();
        View hint = start.findViewById(R.id.flipViewPagerHintTextView);
        // With no bound device the button shows the bind label and the hint stays hidden.
        assertEquals("绑定设备", text(start, R.id.startButton));
        assertEquals(View.INVISIBLE, hint.getVisibility());

        chooseMode(start, R.id.treadmillImageView);
        // In treadmill mode the distance page (0) and the pace page (3) are not supported. The
        // button names the goal with the not-supported text, and the hint to flip pages shows.
        for (int i : new int[]{0, 3}) {
            page(start, i);
            String goal = i == 0 ? "距离跑" : "配速跑";
            assertEquals(goal + "暂不支持当前模式", text(start, R.id.startButton));
            assertEquals(View.VISIBLE, hint.getVisibility());
        }
        // The step frequency page works on the treadmill, so the bind label and the hidden hint
        // return.
        page(start, 4);
        assertEquals("绑定设备", text(start, R.id.startButton));
        assertEquals(View.INVISIBLE, hint.getVisibility());

        // With a bound address the label becomes the start label, on the duration page and, back
        // outdoors, on the pace page.
        UserInfo.getUserInfo().setBindMac("C8FD19A1B2C3");
        page(start, 5);
        assertEquals("开始运动", text(start, R.id.startButton));
        chooseMode(start, R.id.outdoorImageView);
        page(start, 3);
        assertEquals("开始运动", text(start, R.id.startButton));
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }
}
