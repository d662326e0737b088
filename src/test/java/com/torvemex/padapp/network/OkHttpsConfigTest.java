/*
 * Checks how HttpHelper requests behave by tag and binding. Requests tagged LOADING share one
 * progress dialog that stays up until the last one ends. A request bound to an activity is
 * cancelled when that activity stops. TOKEN requests carry the stored access token, and a new one
 * is fetched first when the old one is close to expiring.
 */
package com.torvemex.padapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.ejlchina.okhttps.HttpCall;
import com.torvemex.padapp.AppTestBase;
import com.torvemex.padapp.constant.Tags;
import com.torvemex.padapp.ui.HomeActivity;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OkHttpsConfigTest extends AppTestBase {

    @Test
    public void loadingRequestsShareOneDialogUntilTheLastEnds() throws Exception {
        HomeActivity home = startHome().get();
        // Counts completed requests; until() reads it after running the main looper.
        AtomicInteger done = new AtomicInteger();
        HttpHelper.async("/one").bind(home).tag(Tags.LOADING).setOnComplete(state -> done.incrementAndGet()).post();
        Dialog loading = ShadowDialog.getLatestDialog();
        HttpHelper.async("/two").bind(home).tag(Tags.LOADING).setOnComplete(state -> done.incrementAndGet()).post();
        assertTrue(loading instanceof ProgressDialog);
        // The second LOADING request reuses the dialog of the first instead of opening another.
        assertSame(loading, ShadowDialog.getLatestDialog());

        // Answers are held back until this call, so the test can end the requests one at a time.
        answerLater("/one", new MockResponse());
        until(() -> done.get() == 1);
        // One LOADING request is still open, so the dialog stays up.
        assertTrue(loading.isShowing());
        answerLater("/two", new MockResponse());
        until(() -> done.get() == 2);
        assertFalse(loading.isShowing());

        // An unbound request still completes with the LOADING tag, even with no activity to show a
        // dialog in.
        HttpHelper.async("/three").tag(Tags.LOADING).setOnComplete(state -> done.incrementAndGet()).post();   // bound to no context
        answerLater("/three", new MockResponse());
        until(() -> done.get() == 3);
    }

    @Test
    public void aRequestBoundToAnActivityIsCancelledWhenItStops() throws Exception {
        ActivityController<HomeActivity> controller = startHome();
        HttpCall call = HttpHelper.async("/held").bind(controller.get()).post();
        // Waits until the request has reached the server, so the stop cancels a call that is in
        // flight.
        request("/held");
        controller.pause().stop();
        assertTrue(call.isCanceled());
        // Frees the server thread that is waiting to answer the cancelled call.
        answerLater("/held", new MockResponse());
    }

    @Test
    public void tokenRequestsCarryAValidOrRefreshedTokenAndNoneWhenTheRefreshTokenExpired() throws Exception {
        HomeActivity home = startHome().get();
        answer("/token", "{}");
        SharedPreferences tokens = home.getSharedPreferences("token", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // The refresh token is valid for an hour and the access token for ten minutes, so the
        // first request simply sends a1.
        tokens.edit().putString("refreshToken", "r1").putLong("refreshTokenExpiresAt", now + 3600000)
                .putString("accessToken", "a1").putLong("accessTokenExpiresAt", now + 600000).commit();
        HttpHelper.async("/token").bind(home).tag(Tags.TOKEN).post();
        assertEquals("a1", request("/token").getHeader("Access-Token"));

        tokens.edit().putLong("accessTokenExpiresAt", now + 30000).commit();   // expires within 60 s
        // The expiry values are in seconds: 7200 becomes at least now + 7,200,000 ms in the stored
        // accessTokenExpiresAt.
        answer("/oauth/access-token", "{\"refreshToken\":\"r2\",\"accessToken\":\"a2\",\"refreshTokenExpiresIn\":86400,\"accessTokenExpiresIn\":7200}");
        HttpHelper.async("/token").bind(home).tag(Tags.TOKEN).post();
        // The refresh request goes out first and sends the stored refresh token r1 as a form
        // field.
        String refresh = request("/oauth/access-token").getBody().readUtf8();
        assertTrue(refresh, refresh.contains("refreshToken=r1"));
        // The /token request is only sent once the new tokens are stored.
        until(() -> "a2".equals(tokens.getString("accessToken", null)));
        assertEquals("a2", request("/token").getHeader("Access-Token"));
        assertEquals("r2", tokens.getString("refreshToken", null));
        assertTrue(tokens.getLong("accessTokenExpiresAt", 0) >= now + 7200000);

        // With the refresh token expired, no refresh is made and the request goes out with no
        // Access-Token header.
        tokens.edit().putLong("refreshTokenExpiresAt", now).commit();
        HttpHelper.async("/token").bind(home).tag(Tags.TOKEN).post();
        assertNull(request("/token").getHeader("Access-Token"));
    }
}
