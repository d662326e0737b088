/*
 * Gives the Robolectric tests shared helpers. They script the local server's answers per path,
 * wait for requests that reach it, and run the main looper until a condition holds or a delay has
 * passed. They also start activities and close them after each test. A test sets up answers first,
 * starts an activity, then uses request, until or idleFor to wait for the app's asynchronous work.
 * The answer maps are static like the server, so resetServer clears them before each test.
 */
package com.torvemex.padapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.torvemex.padapp.ui.HomeActivity;
import com.torvemex.padapp.ui.SplashActivity;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's server for the tests is one local server for the whole run, as HttpHelper builds its
 * HTTP once with Constants.BASE_URL. A path answers with its fixed answer, else with the next one
 * given by answerLater (waiting for it), else 404. Activities started here are closed after each
 * test, so none stays registered on EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * This URL is only compared and loaded into WebViews; the shadow WebView records loaded URLs
     * without fetching them, so the server never answers it.
     */
    protected static final String HOME_URL = "http://127.0.0.1/home";
    protected static final MockWebServer SERVER = new MockWebServer();
    /**
     * Answers fixed per path. They serve every request to that path and take precedence over
     * answers queued by answerLater.
     */
    private static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * One queue per path. Each queued answer serves one request, in order.
     */
    private static final Map<String, BlockingQueue<MockResponse>> later = new ConcurrentHashMap<>();
    /**
     * Every request, kept per path in arrival order, so request() can read them back one by one.
     */
    private static final Map<String, BlockingQueue<RecordedRequest>> requests = new ConcurrentHashMap<>();

    static {
        // The dispatcher runs on the server's own threads, which is why the maps are concurrent
        // and the queues block.
        SERVER.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The request is recorded before any answer is chosen, so a test can see a request
                // whose answer is still being held back.
                queue(requests, request.getPath()).add(request);
                MockResponse answer = answers.get(request.getPath());
                if (answer == null) {
                    // The server thread blocks here until a test calls answerLater or ten seconds
                    // pass; then it answers 404.
                    answer = queue(later, request.getPath()).poll(10, TimeUnit.SECONDS);
                }
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        try {
            // Port 0 lets the system pick a free port, bound to loopback only.
            SERVER.start(InetAddress.getLoopbackAddress(), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set in the static block, so the base URL exists before any test starts the app's
        // networking.
        System.setProperty("padapp.baseUrl", "http://127.0.0.1:" + SERVER.getPort());
    }

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void resetServer() {
        // Clearing here keeps fixed answers, pending answers and recorded requests from one test
        // out of the next.
        answers.clear();
        later.clear();
        requests.clear();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            // Closing runs each activity through destroy, which unregisters it from EventBus in
            // BaseActivity.
            controller.close();
        }
        controllers.clear();
    }

    private static <T> BlockingQueue<T> queue(Map<String, BlockingQueue<T>> map, String path) {
        // computeIfAbsent gives the dispatcher and the test the same queue, whichever touches the
        // path first.
        return map.computeIfAbsent(path, p -> new LinkedBlockingQueue<>());
    }

    protected static void answer(String path, String body) {
        answers.put(path, new MockResponse().setBody(body));
    }

    protected static void answerLater(String path, MockResponse response) {
        queue(later, path).add(response);
    }

    /** The next request to the path, waiting for it. */
    protected static RecordedRequest request(String path) throws InterruptedException {
        RecordedRequest request = queue(requests, path).poll(10, TimeUnit.SECONDS);
        assertNotNull("no request to " + path, request);
        return request;
    }

    protected static String config(String version, String updateType) {
        // For example, config("1.0.6", "1") gives version 1.0.6 and updateType "1". The download
        // url points at /app.apk on this server, which has no answer unless a test sets one.
        return "{\"code\":0,\"message\":\"ok\",\"timestamp\":\"1\",\"data\":{\"homeUrl\":\"" + HOME_URL + "\","
                + "\"versionUpdate\":{\"updateTip\":\"修复问题\",\"updateType\":\"" + updateType + "\",\"version\":\""
                + version + "\",\"url\":\"" + SERVER.url("/app.apk") + "\"}}}";
    }

    /** Runs the main looper, as the callbacks of requests come to it, until the condition holds. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // One ten-second limit for the whole wait. Each pass sleeps so network threads can post
        // their callbacks, then runs them on the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void idleFor(long millis) {
        // Advances the looper's clock and runs whatever falls due, such as the splash's delayed
        // steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start and resume, so it is visible before the
        // test acts on it.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        return controller;
    }

    protected ActivityController<HomeActivity> startHome() {
        // These are the extras the splash puts on its intent to Home, as SplashActivityTest
        // checks.
        return start(HomeActivity.class, new Intent().putExtra("homeUrl", HOME_URL).putExtra("from", "SplashActivity"));
    }

    /** The next activity the app started, or null. */
    protected static Intent next() {
        // Removes the intent it returns, so each call gives the next started activity only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void touch(View view, int action) {
        // The views under test act on the action only, so position and times are all zero.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Answers the splash's permission request as a user who allows all. */
    protected static void allow(SplashActivity splash) {
        // Discards the permission screen's intent, so later reads of started activities find the
        // next real screen.
        shadowOf(splash).getNextStartedActivity();   // the system's permission screen
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /**
     * Starts the splash with the given config, lets its delay pass, allows its permissions and
     * waits until it opens the next screen or shows a dialog.
     */
    protected SplashActivity runSplash(String config) throws InterruptedException {
        answer("/Init/getConfig", config);
        // Recorded before starting, so the wait can tell a new dialog from one left by an earlier
        // test.
        Dialog before = ShadowDialog.getLatestDialog();
        SplashActivity splash = start(SplashActivity.class, new Intent()).get();
        // Lets the splash's 3000 ms delay pass before the permissions are granted.
        idleFor(3000);
        allow(splash);
        until(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != before);
        return splash;
    }
}
