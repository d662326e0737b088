/*
 * Checks the splash. It shows the app version and posts getConfig with the device id and the
 * version. It opens Home with the config's homeUrl only after three things: the 3000 ms delay, the
 * permission grant and the config answer, which may come in any order. It asks for the config
 * again after a failed answer and after a stop. It shows a toast with a failed response's body or
 * a network error message, and its device id leaves out the placeholder MAC.
 */
package com.torvemex.padapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.torvemex.padapp.AppTestBase;
import com.torvemex.padapp.data.AppData;
import com.torvemex.padapp.network.HttpHelper;
import com.torvemex.padapp.utility.SystemUtility;

import java.net.InetAddress;
import java.net.ServerSocket;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTestBase {

    /**
     * Uses version 1.0.6, the version the splash shows, so this config leads on to Home.
     */
    private static final String CONFIG = config("1.0.6", "1");

    @Test
    public void reachesHomeWithTheConfigsHomeUrl() throws Exception {
        SplashActivity splash = runSplash(CONFIG);

        assertEquals("Version 1.0.6", splash.textViewMyVersion.getText().toString());
        RecordedRequest getConfig = request("/Init/getConfig");
        assertEquals("POST", getConfig.getMethod());
        String body = getConfig.getBody().readUtf8();
        // macid is the device id kept in AppData as myUuid.
        assertTrue(body, body.contains("macid=" + AppData.getDefault().myUuid) && body.contains("version=1.0.6"));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("http://127.0.0.1/home", home.getStringExtra("homeUrl"));
        assertEquals("SplashActivity", home.getStringExtra("from"));
        // The splash finishes itself once Home has been started.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void waitsForTheConfigWhenItComesLast() throws Exception {
        SplashActivity splash = start(SplashActivity.class, new Intent()).get();
        idleFor(3000);
        allow(splash);
        request("/Init/getConfig");
        // The delay and permissions are through, but the config is still held back, so Home must
        // not start yet.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        answerLater("/Init/getConfig", new MockResponse().setBody(CONFIG));
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void waitsForTheDelayAndThePermissionsWhenTheyComeLast() throws Exception {
        answer("/Init/getConfig", CONFIG);
        SplashActivity splash = start(SplashActivity.class, new Intent()).get();
        // Waits until the config has arrived, counted by the log line the splash writes for it,
        // before any time passes.
        until(() -> configsIn() == 1);
        idleFor(1000);
        allow(splash);
        // 1000 + 1900 = 2900 ms, still under the 3000 ms delay; the next 100 ms reaches it.
        idleFor(1900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idleFor(100);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Closes the first splash so it is no longer registered on EventBus when the second one's
        // events arrive.
        closeActivities();

        SplashActivity second = start(SplashActivity.class, new Intent()).get();
        until(() -> configsIn() == 2);
        idleFor(3000);
        // The config and the delay are done and only the permission screen is pending; Home then
        // starts as soon as the grant comes.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(second).peekNextStartedActivity().getAction());
        allow(second);
        assertEquals(HomeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void asksForTheConfigAgainAfterAFailureOrAStop() throws Exception {
        SplashActivity splash = start(SplashActivity.class, new Intent()).get();
        idleFor(3000);
        allow(splash);
        // Fails the request that was sent after the delay and the grant.
        answerLater("/Init/getConfig", new MockResponse().setResponseCode(500).setBody("配置失败"));
        until(() -> "配置失败".equals(ShadowToast.getTextOfLatestToast()));
        answer("/Init/getConfig", CONFIG);
        // Gives the splash time to make its retry, which the fixed answer now serves.
        idleFor(3000);
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        closeActivities();

        // Clears the fixed answer, so the restarted splash's first request waits again.
        resetServer();
        ActivityController<SplashActivity> controller = start(SplashActivity.class, new Intent());
        idleFor(3000);
        allow(controller.get());
        request("/Init/getConfig");
        controller.pause().stop();
        // Releases the server thread still waiting to answer the cancelled request.
        answerLater("/Init/getConfig", new MockResponse().setBody(CONFIG));   // to the cancelled request
        answer("/Init/getConfig", CONFIG);
        // After the restart, the splash sends getConfig again, and the fixed answer serves it.
        controller.restart().resume();
        until(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void deviceIdPassesOverThePlaceholderMac() {
        String id = SystemUtility.getDeviceId(RuntimeEnvironment.getApplication());
        // Android reports 02:00:00:00:00:00 in place of a real MAC, so an id that contains it
        // would be the same on every device.
        assertFalse(id, id.contains("02:00:00:00:00:00"));
    }

    private static long configsIn() {
        // Counts the log lines with tag "-->" that the splash writes once the config is ready.
        return ShadowLog.getLogsForTag("-->").stream().filter(log -> log.msg.equals("onReadyEvent  CONFIG_DATA_READY")).count();
    }

    @Test
    public void showsTheMessageOfAFailedResponseOrNetworkError() throws Exception {
        answerLater("/Init/getConfig", new MockResponse().setResponseCode(500).setBody("服务器错误"));
        start(SplashActivity.class, new Intent());
        until(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));

        int closedPort;
        // Binds a free port and closes it at once, so connecting to that port fails with a network
        // error rather than an HTTP status.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // An absolute URL goes to that closed port instead of the test server.
        HttpHelper.async("http://127.0.0.1:" + closedPort + "/Init/getConfig").post();
        until(() -> "网络错误，请检查WIFI或数据是否开启".equals(ShadowToast.getTextOfLatestToast()));
    }
}
