/*
 * Runs the app from its launcher activity screen by screen. It builds each activity from the
 * intent the previous one started, waits for that activity to start another, and stops at
 * HomeActivity or at the first new dialog it sees showing. The permission screen is not built as
 * an activity; the request is answered as granted and the wait goes on.
 */
package com.torvemex.padapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvemex.padapp.ui.HomeActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's run example, kept out of the default test run: launches the app from its launcher
 * activity against the server that the system property padapp.baseUrl names, and does the host's
 * part (a user who allows the permissions, the system starting each activity the app asks for),
 * printing each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Thirty seconds for the whole run, not per screen.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The class named in the intent is built with that same intent, so extras such as
            // homeUrl reach it.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("screen: " + screen.getSimpleName());
            if (activity instanceof HomeActivity) {
                System.out.println("home page: " + shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
                return;
            }
            Dialog before = ShadowDialog.getLatestDialog();
            // Repeats until the current screen starts another activity.
            for (intent = null; intent == null; ) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError(screen.getSimpleName() + " did not move on");
                }
                Thread.sleep(10);
                // Each pass advances the looper by 100 ms, so a 3000 ms splash delay takes about
                // thirty passes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Compared with the dialog seen before this screen, so an older dialog does not
                // end the run.
                if (dialog != before && dialog.isShowing()) {
                    System.out.println("update prompt: " + ((TextView) dialog.findViewById(R.id.update_title)).getText());
                    return;
                }
                intent = shadowOf(app).getNextStartedActivity();
                // The permission screen is answered in place as a user who grants all, and the
                // loop goes on waiting for the real next screen.
                if (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                    int[] granted = new int[request.requestedPermissions.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                    intent = null;
                }
            }
        }
    }
}
