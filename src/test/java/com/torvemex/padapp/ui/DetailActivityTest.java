/*
 * Drives the detail screen from both sides: the bridge calls on Home that open it, and
 * DetailActivity itself. showDetail opens Detail only for the showDetail action in any letter
 * case, with a title and a non-empty url. joinClass first posts accessClass and opens Detail only
 * after a success; on a failure it shows the server's message as a toast. Detail loads its url,
 * reloads on refresh, sends links to the browser and takes a new page from onNewIntent. Its return
 * button asks first, then posts leaveClass and goes Home.
 */
package com.torvemex.padapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import com.torvemex.padapp.AppTestBase;
import com.torvemex.padapp.R;
import com.torvemex.padapp.bridge.JavaJsBridge;
import com.torvemex.padapp.data.AppData;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class DetailActivityTest extends AppTestBase {

    /**
     * Shared class data. isclass 1 marks a class session, and token and timetable_id are stored
     * with it.
     */
    private static final String CLASS_DATA = "\"data\":{\"title\":\"课堂\",\"url\":\"https://www.padapp.example/class\","
            + "\"token\":\"tk\",\"timetable_id\":\"7\",\"isclass\":1}";

    private JavaJsBridge bridge(HomeActivity home) {
        return (JavaJsBridge) shadowOf(home._webView).getJavascriptInterface("javaJsBridge");
    }

    private static void assertDetailStarted(String url, String title) {
        Intent intent = next();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    @Test
    public void showDetailOpensDetailWithTheSession() {
        HomeActivity home = startHome().get();

        // An empty url, and then a different action, must each start nothing.
        bridge(home).showDetail("{\"action\":\"showDetail\",\"data\":{\"title\":\"空\",\"url\":\"\"}}");
        bridge(home).showDetail("{\"action\":\"openPage\",\"data\":{\"title\":\"页\",\"url\":\"https://www.padapp.example/p\"}}");
        for (String lacking : new String[] {"{\"action\":\"showDetail\"}", "{\"data\":{\"url\":\"https://www.padapp.example/p\"}}",
                "{\"action\":\"showDetail\",\"data\":{\"title\":\"页\"}}"}) {
            bridge(home).showDetail(lacking);
        }
        // None of the five calls started an activity, and Home's page status stayed PAGE_HOME.
        assertNull(next());
        assertEquals(HomeActivity.PAGE_STATUS.PAGE_HOME, home._pageStatus);

        // The action is matched without regard to case.
        bridge(home).showDetail("{\"action\":\"SHOWDETAIL\"," + CLASS_DATA + "}");
        assertDetailStarted("https://www.padapp.example/class", "课堂");
        assertTrue(AppData.getDefault().isClass);
        assertEquals("tk", AppData.getDefault().token);
        assertEquals("7", AppData.getDefault().ttid);
        assertEquals(HomeActivity.PAGE_STATUS.PAGE_DETAIL, home._pageStatus);
    }

    @Test
    public void joinClassEntersTheClassBeforeOpeningDetail() throws Exception {
        HomeActivity home = startHome().get();
        // A 500 whose body becomes the toast text.
        answerLater("/SmallClass/accessClass", new MockResponse().setResponseCode(500).setBody("课堂已结束"));
        bridge(home).joinClass("{" + CLASS_DATA + "}");
        until(() -> "课堂已结束".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next());

        answer("/SmallClass/accessClass", "{\"code\":0}");
        bridge(home).joinClass("{" + CLASS_DATA + "}");
        // The failed request from the first call is still first in the queue, so it is taken off
        // before the new one is read.
        request("/SmallClass/accessClass");   // the failed one
        String body = request("/SmallClass/accessClass").getBody().readUtf8();
        // Both the token and timetable_id from the data go into the form body.
        assertTrue(body, body.contains("token=tk") && body.contains("timetable_id=7"));
        // Detail starts only when the async answer arrives, so the test waits for it.
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertDetailStarted("https://www.padapp.example/class", "课堂");
        assertTrue(AppData.getDefault().isClass);
        assertEquals(HomeActivity.PAGE_STATUS.PAGE_DETAIL, home._pageStatus);
    }

    @Test
    public void detailShowsItsPageRefreshesAndOpensLinksInTheBrowser() {
        ActivityController<DetailActivity> controller = start(DetailActivity.class,
                new Intent().putExtra("url", "https://www.padapp.example/a").putExtra("title", "课程"));
        DetailActivity detail = controller.get();
        ShadowWebView webView = shadowOf(detail._webView);
        assertEquals("课程", detail._textViewTitle.getText().toString());
        assertEquals("https://www.padapp.example/a", webView.getLastLoadedUrl());

        touch(detail._buttonRefresh, MotionEvent.ACTION_DOWN);
        // Pressing shows the pressed image.
        assertEquals(R.mipmap.button_refresh_pressed, shadowOf(detail._buttonRefresh.getDrawable()).getCreatedFromResId());
        touch(detail._buttonRefresh, MotionEvent.ACTION_UP);
        // Releasing reloads the page once.
        assertEquals(1, webView.getReloadInvocations());

        // Returning true keeps the link out of this WebView; an ACTION_VIEW intent for it goes out
        // instead.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(detail._webView, "https://www.padapp.example/b"));
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.padapp.example/b"), browser.getData());

        controller.newIntent(new Intent().putExtra("url", "https://www.padapp.example/c").putExtra("title", "第二课"));
        assertEquals("https://www.padapp.example/c", webView.getLastLoadedUrl());
        assertEquals("第二课", detail._textViewTitle.getText().toString());
        // An intent with no url leaves the current page as it is.
        controller.newIntent(new Intent());   // brought back by Home
        assertEquals("https://www.padapp.example/c", webView.getLastLoadedUrl());
    }

    @Test
    public void returnAsksThenLeavesTheClassAndGoesHome() throws Exception {
        answer("/SmallClass/leaveClass", "{\"code\":0}");
        // The session is set directly, as joinClass would have left it.
        AppData.getDefault().isClass = true;
        AppData.getDefault().token = "tk";
        AppData.getDefault().ttid = "7";
        DetailActivity detail = start(DetailActivity.class,
                new Intent().putExtra("url", "https://www.padapp.example/a").putExtra("title", "课程")).get();

        touch(detail._buttonReturn, MotionEvent.ACTION_DOWN);
        assertEquals(R.mipmap.button_return_pressed, shadowOf(detail._buttonReturn.getDrawable()).getCreatedFromResId());
        touch(detail._buttonReturn, MotionEvent.ACTION_UP);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog; nothing is started.
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(next());

        // Each release opens a new dialog.
        touch(detail._buttonReturn, MotionEvent.ACTION_UP);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
        // Leaving the class sends the session's token, and ttid as timetable_id.
        String body = request("/SmallClass/leaveClass").getBody().readUtf8();
        assertTrue(body, body.contains("token=tk") && body.contains("timetable_id=7"));
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }
}
