/*
 * Checks HomeActivity. It loads the homeUrl extra with the bridge attached, sizes its status bar
 * frame to the system status bar and opens links in its own WebView. On a new intent from the
 * splash, it restarts the screen its page status records. On any other new intent, it resets the
 * status to PAGE_HOME and starts nothing.
 */
package com.torvemex.padapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torvemex.padapp.AppTestBase;
import com.torvemex.padapp.bridge.JavaJsBridge;
import com.torvemex.padapp.scratchjr.ScratchJrActivity;
import com.torvemex.padapp.utility.SystemUtility;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void loadsTheHomeUrlWithTheBridgeAndKeepsLinksInside() {
        HomeActivity home = startHome().get();

        ShadowWebView webView = shadowOf(home._webView);
        assertEquals(HOME_URL, webView.getLastLoadedUrl());
        assertTrue(webView.getJavascriptInterface("javaJsBridge") instanceof JavaJsBridge);
        // The frame above the page takes the height of the status bar.
        assertEquals(SystemUtility.getStatusBarHeight(home), home._frameLayoutStatusbar.getLayoutParams().height);
        // Unlike Detail, Home loads the link itself and starts no activity.
        webView.getWebViewClient().shouldOverrideUrlLoading(home._webView, "https://www.padapp.example/course");
        assertEquals("https://www.padapp.example/course", webView.getLastLoadedUrl());
        assertNull(next());
    }

    @Test
    public void bringsBackTheOpenScreenWhenComingFromTheSplash() {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        Intent fromSplash = new Intent().putExtra("homeUrl", HOME_URL).putExtra("from", "SplashActivity");

        // Sets the status the bridge would set when opening Detail.
        home.updatePageStatus(HomeActivity.PAGE_STATUS.PAGE_DETAIL);
        controller.newIntent(fromSplash);
        Intent detail = next();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The intent is meant to bring back an open Detail; a Detail built fresh from it finishes
        // at once.
        assertTrue(start(DetailActivity.class, detail).get().isFinishing());   // none was open
        home.updatePageStatus(HomeActivity.PAGE_STATUS.PAGE_JR);
        controller.newIntent(fromSplash);
        assertEquals(ScratchJrActivity.class.getName(), next().getComponent().getClassName());
        home.updatePageStatus(HomeActivity.PAGE_STATUS.PAGE_HOME);
        controller.newIntent(fromSplash);
        // With PAGE_HOME nothing needs to be brought back.
        assertNull(next());

        home.updatePageStatus(HomeActivity.PAGE_STATUS.PAGE_DETAIL);
        controller.newIntent(new Intent());   // back from Detail or ScratchJr
        // The status goes back to PAGE_HOME without starting anything.
        assertEquals(HomeActivity.PAGE_STATUS.PAGE_HOME, home._pageStatus);
        assertNull(next());
    }
}
