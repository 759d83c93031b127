package com.eldevik.runkansoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.stubserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** Drives the app under Robolectric the way the launcher joins its screens: start, wait, follow. */
public final class AppDriver {

    /** The controllers of the screens launched here in the current test's application, until the app has finished them. */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new IdentityHashMap<>();
    private static Application application;

    private AppDriver() {
    }

    /** Lets the main looper run for ms of app time, giving the network threads real time to answer. */
    public static void idle(long ms) {
        long step = 50;
        for (long t = 0; t < ms; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        T activity = controller.setup().get();
        if (application != activity.getApplication()) {
            application = activity.getApplication();
            CONTROLLERS.clear();
        }
        CONTROLLERS.put(activity, controller);
        return activity;
    }

    /** Launches the launcher activity and lets its data initialization end. */
    public static Activity start() {
        Activity welcome = launch(RunWelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        awaitInitialization();
        return welcome;
    }

    /**
     * Waits in real time, with the app's clock standing, until the launcher's initialization thread
     * has ended and its dialog, the one shown last, has closed.
     */
    public static void awaitInitialization() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3000 && dialog != null && dialog.isShowing(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Stops and destroys the screens the app has finished, as the system does once they are gone. */
    private static void closeFinished() {
        for (Activity activity : new ArrayList<>(CONTROLLERS.keySet())) {
            if (activity.isFinishing()) {
                CONTROLLERS.remove(activity).close();
            }
        }
    }

    /** The app goes to the background (its screen paused and stopped), then comes back to the front. */
    public static void toBackgroundAndBack(Activity activity) {
        ActivityController<? extends Activity> controller = CONTROLLERS.get(activity);
        controller.pause().stop();
        idle(100);
        controller.restart().resume();
        idle(100);
    }

    /** Swipes the guide to its last page and taps its start button, which uncovers login and register. */
    public static void passGuide(Activity guide) {
        ViewPager pager = guide.findViewById(com.eldevik.library.offlinemap.R.id.viewpager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            idle(300);
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(com.eldevik.library.offlinemap.R.id.start);
            if (start.getVisibility() == View.VISIBLE) {
                start.performClick();
                idle(100);
                return;
            }
        }
        throw new AssertionError("no start button on the guide's last page");
    }

    /** Waits up to ms for the activity to start another one, then creates, starts and resumes that one. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from, long ms) {
        for (long t = 0; t <= ms; t += 100) {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null) {
                shadowOf(from).getNextStartedActivity();
                try {
                    Class<? extends Activity> cls =
                            (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    Activity launched = launch(cls, next);
                    closeFinished();
                    return launched;
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            idle(100);
        }
        return null;
    }

    /** Hands a finished child's result back to the parent that started it for a result. */
    public static void returnResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle(100);
        closeFinished();
    }

    /** POSTs a JSON body to the stub server, with the app's session if it has one; returns the answer's text. */
    public static String post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8888" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Cookie", CookieRequest.getStoredCookie());
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /** Creates an account on the stub server (code, then register), as a phone elsewhere would. */
    public static void registerOnServer(String account, String password) throws IOException {
        ApiServer.startIfNeeded();
        post("/user/get_verification_key/", "{\"username\":\"" + account + "\",\"usertype\":0,\"is_register\":1,\"company_id\":1}");
        post("/user/register/", "{\"username\":\"" + account + "\",\"usertype\":0,\"password\":\"" + password
                + "\",\"verification_key\":\"" + ApiServer.lastCodeFor(account) + "\"}");
    }

    /**
     * From the app's start: launcher, guide, login screen with the account, back through the guide
     * and the launcher's two syncs to the main tabs, which it returns.
     */
    public static Activity loginToMainTabs(String account, String password) {
        Activity welcome = start();
        Activity guide = follow(welcome, 1500);
        passGuide(guide);
        guide.findViewById(com.eldevik.library.offlinemap.R.id.loginButton).performClick();
        Activity login = follow(guide, 100);
        ((TextView) login.findViewById(com.eldevik.library.offlinemap.R.id.userNameEditText)).setText(account);
        ((TextView) login.findViewById(com.eldevik.library.offlinemap.R.id.passwordEditText)).setText(password);
        login.findViewById(com.eldevik.library.offlinemap.R.id.loginButton).performClick();
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            idle(100);
        }
        returnResult(login, guide);
        returnResult(guide, welcome);
        return follow(welcome, 5000);
    }

    /**
     * The texts a user can see on the activity's window: of every visible TextView (buttons
     * included) that no opaque sibling drawn above it covers.
     */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!covered(group, i)) {
                    collect(group.getChildAt(i), out);
                }
            }
        }
    }

    /** Whether a visible sibling drawn after the group's child paints over all of the child. */
    private static boolean covered(ViewGroup group, int index) {
        View child = group.getChildAt(index);
        for (int i = index + 1; i < group.getChildCount(); i++) {
            View above = group.getChildAt(i);
            if (above.getVisibility() == View.VISIBLE && above.getLeft() <= child.getLeft() && above.getTop() <= child.getTop()
                    && above.getRight() >= child.getRight() && above.getBottom() >= child.getBottom() && paintsAll(above)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the view is opaque all over: its own background, or a child's that fills it where it is scrolled to. */
    private static boolean paintsAll(View view) {
        if (view.getBackground() != null && view.getBackground().getOpacity() == PixelFormat.OPAQUE) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && child.getLeft() <= group.getScrollX() && child.getTop() <= group.getScrollY()
                        && child.getRight() >= group.getScrollX() + group.getWidth()
                        && child.getBottom() >= group.getScrollY() + group.getHeight() && paintsAll(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
