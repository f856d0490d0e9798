package com.qualelia.carneeds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.MVolley;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: one stub server on loopback for the run, the server setting pointed at
 * it before the application starts, its stored state reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, ShadowSdkSandbox.class})
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("carneeds.server", server.url());
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /** Answers still on their way belong to this test's screens: cancelled, Volley delivers none into the next test. */
    @After
    public void cancelRequests() {
        MVolley.getRequestQueue().cancelAll(request -> true);
    }

    /**
     * Runs the main looper (where Volley delivers answers) until the condition holds, letting its
     * clock go on a little each round as a device's would (image answers come batched, layout on frames).
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Like waitFor, but the clock runs on as tasks run, until nothing is due: the pull-to-refresh frame
     * re-posts its scroll step until its Scroller, timed by the clock, is done.
     */
    protected static void settle(String what, BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() || !looper.isIdle()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The activity the given one started last, as Android would start it. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in the stub server's seeded user (13800000000 / 123456, one car) through LoginActivity. */
    protected static void login() {
        login("13800000000", "123456");
    }

    /** Logs in through LoginActivity as a user would and waits until the app holds the login. */
    protected static void login(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_login_get_phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_login_get_password)).setText(password);
        login.findViewById(R.id.btn_login_login).performClick();
        waitFor("login", () -> CacheTools.getLoginState(RuntimeEnvironment.getApplication()));
    }

    /** Runs the steps with the server setting on a closed port: each request fails as with no network. */
    protected static void offline(Runnable steps) {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        at("http://127.0.0.1:" + port, steps);
    }

    /** Runs the steps with the server setting on a port that takes requests and answers none; closed after them, it fails them. */
    protected static void unanswered(Runnable steps) {
        try (ServerSocket silent = new ServerSocket(0)) {
            at("http://127.0.0.1:" + silent.getLocalPort(), steps);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void at(String url, Runnable steps) {
        String before = System.getProperty("carneeds.server");
        System.setProperty("carneeds.server", url);
        try {
            steps.run();
        } finally {
            System.setProperty("carneeds.server", before);
        }
    }

    /** A finger's tap on the middle of the view, through the activity's window as a touch arrives. */
    protected static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a list clicks after its pressed state; the clock runs on per task, as in settle
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (SystemClock.uptimeMillis() < t + 200) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }
}
