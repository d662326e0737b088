/*
 * Checks the bridge's openJr and the ScratchJr screen. With a JSON argument, openJr stores the
 * class session in AppData; with none, it clears the session. Either way it starts
 * ScratchJrActivity. The screen loads its page from the assets, and its return button leads back
 * to Home after a confirm.
 */
package com.torvemex.padapp.scratchjr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.torvemex.padapp.AppTestBase;
import com.torvemex.padapp.R;
import com.torvemex.padapp.bridge.JavaJsBridge;
import com.torvemex.padapp.data.AppData;
import com.torvemex.padapp.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ScratchJrActivityTest extends AppTestBase {

    @Test
    public void openJrSetsOrClearsTheSession() {
        HomeActivity home = startHome().get();
        WebView webView = home.findViewById(R.id.webview);
        // The page's script reaches the bridge under the name javaJsBridge; the test calls its
        // methods directly.
        JavaJsBridge bridge = (JavaJsBridge) shadowOf(webView).getJavascriptInterface("javaJsBridge");

        // isclass 1 becomes isClass true, and timetable_id becomes ttid.
        bridge.openJr("{\"data\":{\"token\":\"tk\",\"timetable_id\":\"7\",\"isclass\":1}}");
        assertEquals(ScratchJrActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(AppData.getDefault().isClass);
        assertEquals("tk", AppData.getDefault().token);
        assertEquals("7", AppData.getDefault().ttid);
        assertEquals(HomeActivity.PAGE_STATUS.PAGE_JR, home._pageStatus);

        // Called with no argument, it resets the session to false and empty strings.
        bridge.openJr();
        assertEquals(ScratchJrActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(AppData.getDefault().isClass);
        assertEquals("", AppData.getDefault().token);
        assertEquals("", AppData.getDefault().ttid);
    }

    @Test
    public void showsTheEditorPageAndReturnsHome() throws Exception {
        // AppData outlives each test, so the class flag is set here rather than left over from an
        // earlier test.
        AppData.getDefault().isClass = false;
        ScratchJrActivity jr = start(ScratchJrActivity.class, new Intent()).get();
        WebView webView = jr.findViewById(R.id.webview);
        assertEquals("file:///android_asset/scratchjr/index.html", shadowOf(webView).getLastLoadedUrl());
        // Checks that the asset exists, since the shadow WebView only records the URL it was
        // given.
        assertNotNull(jr.getAssets().open("scratchjr/index.html"));

        touch(jr._buttonReturn, MotionEvent.ACTION_DOWN);
        touch(jr._buttonReturn, MotionEvent.ACTION_UP);
        // The release opens a confirm dialog; its OK button is what starts Home.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }
}
