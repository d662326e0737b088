/*
 * Exposes methods to JavaScript in a WebView and turns its JSON requests into navigation. Each
 * request is parsed into a DetailBean, the class session (flag, token, timetable id) is stored in
 * AppData, and DetailActivity or ScratchJrActivity is started from the hosting activity. When that
 * host is exactly HomeActivity, its page status is updated to match. joinClass first posts access
 * to the class and opens the detail page only from the response callback.
 */
package com.torvemex.padapp.bridge;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.ejlchina.okhttps.HttpResult;
import com.google.gson.Gson;
import com.torvemex.padapp.bean.DetailBean;
import com.torvemex.padapp.constant.Urls;
import com.torvemex.padapp.data.AppData;
import com.torvemex.padapp.network.HttpHelper;
import com.torvemex.padapp.scratchjr.ScratchJrActivity;
import com.torvemex.padapp.ui.DetailActivity;
import com.torvemex.padapp.ui.HomeActivity;

public class JavaJsBridge {

    private final AppCompatActivity _activity;

    public JavaJsBridge(AppCompatActivity activity) {
        _activity = activity;
    }

    /**
     * Called from page JavaScript on the WebView's own thread, not the UI thread.
     */
    @JavascriptInterface
    public void showDetail(String data) {
        Log.e("-->", "showDetail -> " + data);
        DetailBean detail = new Gson().fromJson(data, DetailBean.class);
        // Example: {"action":"SHOWDETAIL","data":{"url":"u"}} passes, since the action is compared
        // ignoring case; a missing data block or an empty url returns without opening anything.
        if (TextUtils.isEmpty(detail.action) || detail.data == null || TextUtils.isEmpty(detail.data.url) || !detail.action.equalsIgnoreCase("showDetail")) {
            Log.e("-->", "empth retruen");
            return;
        }

        Log.e("-->", detail.action + " " + detail.data.title + " " + detail.data.url + " " + detail.data.token + " " + detail.data.timetable_id);
        setSession(detail);
        startDetail(detail);
    }

    @JavascriptInterface
    public void openJr() {
        Log.e("-->", "openJr");
        // Clearing the session means the return dialog in BaseFusActivity will not post a
        // leave-class request for this visit.
        AppData.getDefault().isClass = false;
        AppData.getDefault().token = "";
        AppData.getDefault().ttid = "";
        Intent intent = new Intent();
        intent.setClass(_activity, ScratchJrActivity.class);
        _activity.startActivity(intent);
        // An exact class match, so a subclass of HomeActivity would not get the status update.
        if (_activity.getClass() == HomeActivity.class) {
            ((HomeActivity)_activity).updatePageStatus(HomeActivity.PAGE_STATUS.PAGE_JR);
        }
    }

    @JavascriptInterface
    public void openJr(String data) {
        Log.e("-->", "openJr -> " + data);
        DetailBean detail = new Gson().fromJson(data, DetailBean.class);
        setSession(detail);
        Intent intent = new Intent();
        intent.setClass(_activity, ScratchJrActivity.class);
        _activity.startActivity(intent);
        if (_activity.getClass() == HomeActivity.class) {
            ((HomeActivity)_activity).updatePageStatus(HomeActivity.PAGE_STATUS.PAGE_JR);
        }
    }

    @JavascriptInterface
    public void joinClass(String data) {
        Log.e("-->", "joinClass -> " + data);
        DetailBean detail = new Gson().fromJson(data, DetailBean.class);
        // The session is stored before the request so the body below carries this token and
        // timetable id.
        setSession(detail);
        HttpHelper.async(Urls.ACCESS_CLASS)
                .addBodyPara("token", AppData.getDefault().token)
                .addBodyPara("timetable_id", AppData.getDefault().ttid)
                .setOnResponse((HttpResult output) -> {
                    Log.i("-->", "ACCESS_CLASS " + output.getBody().toString());
                    // Runs on the main thread through the shared callback executor; if the request
                    // ends in an exception, this callback never runs and the detail page does not
                    // open.
                    startDetail(detail);
                })
                .post();
    }

    private void setSession(DetailBean detail) {
        // Example: isclass 1 with token null and timetable_id "7" stores isClass true, token ""
        // and ttid "7"; any other isclass value stores false.
        AppData.getDefault().isClass = (1 == detail.data.isclass);
        AppData.getDefault().token = (detail.data.token == null) ? "" : detail.data.token;
        AppData.getDefault().ttid = (detail.data.timetable_id != null) ? detail.data.timetable_id : "";
    }

    private void startDetail(DetailBean detail) {
        Intent intent = new Intent();
        intent.setClass(_activity, DetailActivity.class);
        intent.putExtra("url", detail.data.url);
        intent.putExtra("title", detail.data.title);
        _activity.startActivity(intent);
        if (_activity.getClass() == HomeActivity.class) {
            ((HomeActivity)_activity).updatePageStatus(HomeActivity.PAGE_STATUS.PAGE_DETAIL);
        }
    }
}
