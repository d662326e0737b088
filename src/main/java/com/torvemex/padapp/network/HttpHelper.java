/*
 * Static facade over one lazily built OkHttps HTTP instance. Every method goes through getHttp,
 * which on its first call builds the instance from Constants.BASE_URL and OkHttpsConfig and caches
 * it. async also stamps each task with the common platform, device id and version body parameters
 * and a logging exception handler.
 */
package com.torvemex.padapp.network;

import android.util.Log;

import com.ejlchina.okhttps.Config;
import com.ejlchina.okhttps.ConvertProvider;
import com.ejlchina.okhttps.HTTP;
import com.ejlchina.okhttps.internal.AsyncHttpTask;
import com.ejlchina.okhttps.internal.SyncHttpTask;
import com.ejlchina.okhttps.internal.TaskExecutor;
import com.ejlchina.okhttps.internal.WebSocketTask;
import com.torvemex.padapp.config.Constants;
import com.torvemex.padapp.data.AppData;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class HttpHelper {

    public static final String XML = "xml";
    public static final String JSON = "json";
    public static final String PROTOBUF = "protobuf";
    public static final String FORM = "form";

    private static HTTP http;

    private HttpHelper() {

    }

    /**
     * Synchronized so concurrent first calls build the client only once; all later calls return
     * the cached instance.
     */
    static synchronized HTTP getHttp() {
        if (http != null) {
            return http;
        }
        HTTP.Builder builder = HTTP.builder().baseUrl(Constants.BASE_URL);
        // The app configuration (callback thread, preprocessors, listeners) is applied to the
        // builder before build, so every task created later goes through it.
        new OkHttpsConfig().with(builder);
        ConvertProvider.inject(builder);
        Config.config(builder);        // Config 配置
        http = builder.build();        // 根据 Builder 构建 HTTP 对象
        return http;
    }

    /**
     * The device id and version are read from AppData when each task is created, so they should be
     * set before the first request.
     */
    public static AsyncHttpTask async(String url) {
        return getHttp().async(url)
                .addBodyPara("platform", "apad")
                .addBodyPara("macid", AppData.getDefault().myUuid)
                .addBodyPara("version", AppData.getDefault().myVersion)
                .setOnException(e -> Log.e("-->", "setOnException " + e.getLocalizedMessage()));
    }

    public static SyncHttpTask sync(String url) {
        return getHttp().sync(url);
    }

    public static WebSocketTask webSocket(String url) {
        return getHttp().webSocket(url);
    }

    /**
     * Returns the int reported by HTTP.cancel for the given tag.
     */
    public static int cancel(String taskTag) {
        return getHttp().cancel(taskTag);
    }

    public static void cancelAll() {
        getHttp().cancelAll();
    }

    public static Call request(Request request) {
        return getHttp().request(request);
    }

    public static WebSocket webSocket(Request request, WebSocketListener listener) {
        return getHttp().webSocket(request, listener);
    }

    public static HTTP.Builder newBuilder() {
        return getHttp().newBuilder();
    }

    public static TaskExecutor getExecutor() {
        return getHttp().executor();
    }
}
