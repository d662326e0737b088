/*
 * Tests the update prompt that the splash screen shows from the fetched config: the dialog's
 * texts, that its later button leads home, that a forced update can't be put off, which versions
 * count as newer, and that the update button downloads the APK and starts the installer. Each test
 * runs the splash with a config built from a version and a second value ("2" makes the update
 * forced), then checks the latest dialog shown and the next intent started.
 */
package com.torvemex.padapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvemex.padapp.AppTestBase;
import com.torvemex.padapp.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class UpdatePromptTest extends AppTestBase {

    /**
     * findViewById is generic, so the declared return type makes the result a TextView; a view of
     * another type would fail here with ClassCastException.
     */
    private static TextView view(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void offersANewerVersionAndLaterGoesHome() throws Exception {
        SplashActivity splash = runSplash(config("1.0.7", "1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本(1.0.7)", view(dialog, R.id.update_title).getText().toString());
        assertEquals("修复问题", view(dialog, R.id.update_content).getText().toString());
        assertEquals("立刻升级", view(dialog, R.id.update_button).getText().toString());
        assertEquals("以后再说", view(dialog, R.id.cancel_button).getText().toString());
        // While the prompt is up, the splash must not have moved on to any screen yet.
        assertNull(next());

        view(dialog, R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        Intent home = next();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HOME_URL, home.getStringExtra("homeUrl"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aForcedUpdateCannotBePutOff() throws Exception {
        runSplash(config("1.0.7", "2"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A forced update takes away both the cancel button and back-press dismissal, so upgrading
        // is the only way out.
        assertEquals(View.GONE, view(dialog, R.id.cancel_button).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void offersOnlyVersionsNewerInMajorMinorOrPatch() throws Exception {
        // Each version is newer in one part only; 1.0.7 here and 1.0.6 below bracket the app's own
        // version, so an equal version must not be offered.
        for (String newer : new String[] {"2.0.0", "1.1.0", "1.0.7"}) {
            runSplash(config(newer, "1"));
            assertTrue(newer, ShadowDialog.getLatestDialog().isShowing());
            assertNull(newer, next());
            // Dismissed and closed before the next round, so getLatestDialog and next see only
            // this round's dialog and intents.
            ShadowDialog.getLatestDialog().dismiss();
            closeActivities();
        }
        for (String notNewer : new String[] {"1.0.6", "1.0.5", "0.9.9"}) {
            runSplash(config(notNewer, "1"));
            // next() is dereferenced here, so a version that is wrongly offered fails with a
            // NullPointerException, not an assertion message.
            assertEquals(notNewer, HomeActivity.class.getName(), next().getComponent().getClassName());
            closeActivities();
        }
    }

    @Test
    public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
        // 20000 bytes is more than one 8192-byte buffer of the download loop, so the final length
        // check covers bytes from several reads.
        StringBuilder apk = new StringBuilder();
        for (int i = 0; i < 20000; i++) {
            apk.append('a');
        }
        answer("/app.apk", apk.toString());
        runSplash(config("1.0.7", "1"));
        view(ShadowDialog.getLatestDialog(), R.id.update_button).performClick();

        // The download finishes on another thread and reports through the main looper, so the test
        // waits for the "onFinish" log before checking the intent and the file.
        until(() -> logged("onFinish"));
        assertTrue(logged("onStart"));
        // Only 100 is checked, because how many steps are logged before it depends on how the
        // bytes arrive.
        assertTrue(logged("onDownload: 100"));
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.torvemex.padapp.fileprovider", install.getData().getAuthority());
        assertEquals("update.apk", install.getData().getLastPathSegment());
        // The same files dir and name that the download writes to, so the length proves the whole
        // body was saved.
        assertEquals(20000, new File(ShadowDialog.getLatestDialog().getContext().getFilesDir(), "update.apk").length());
    }

    /**
     * Compares the whole message, so "onDownload: 100" matches no other percentage.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("-->").stream().anyMatch(log -> log.msg.equals(message));
    }
}
