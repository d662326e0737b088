/*
 * Implements the OkHttps Config hook that HttpHelper.getHttp applies once to the shared builder.
 * Response callbacks run on the main thread. LOADING-tagged tasks share one progress dialog kept
 * up by a counter. Each task's bound object is wrapped so a lifecycle stop cancels the task.
 * TOKEN-tagged tasks get an access token from the "token" SharedPreferences file, refreshed
 * through the token endpoint when it is near expiry. Failed responses (other than the refresh
 * itself), timeouts, network errors and exceptions reach the user as NetworkEvents on EventBus.
 */
package com.torvemex.padapp.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.ejlchina.okhttps.Config;
import com.ejlchina.okhttps.HTTP;
import com.ejlchina.okhttps.HttpTask;
import com.ejlchina.okhttps.Mapper;
import com.ejlchina.okhttps.OnCallback;
import com.torvemex.padapp.config.Constants;
import com.torvemex.padapp.constant.Tags;
import com.torvemex.padapp.constant.Urls;
import com.torvemex.padapp.event.NetworkEvent;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class OkHttpsConfig implements Config {

    /**
     * Bound to the main looper, so every callback handed to the callback executor below runs on
     * the UI thread, where dialogs and views may be touched.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One dialog shared by every LOADING task; it is set back to null after dismissal, so the next
     * task builds a fresh one with its own context.
     */
    private ProgressDialog loading = null;
    /**
     * Count of LOADING tasks not yet complete; the dialog is dismissed only when this falls to
     * zero.
     */
    private AtomicInteger loadings = new AtomicInteger(0);

    @Override
    public void with(HTTP.Builder httpBuilder) {
        // Sets the same base URL HttpHelper already gave the builder, so both point at
        // Constants.BASE_URL.
        httpBuilder.baseUrl(Constants.BASE_URL)
                .callbackExecutor(runnable -> mainHandler.post(runnable))                // 设置回调执行器
                .addPreprocessor(chain -> {                     // 设置预处理器：显示加载框
                    HttpTask<?> task = chain.getTask();
                    if (task.isTagged(Tags.LOADING)) {
                        showLoading(context(task));
                    }
                    chain.proceed();
                });

        // Replaces the task's bound object with a wrapper that still holds the original; this is
        // why context() and the complete listener must look through BoundWrapper.
        httpBuilder.addPreprocessor(chain -> {              // 设置预处理器：绑定生命周期
            HttpTask<?> task = chain.getTask();
            Object bound = task.getBound();
            task.bind(new BoundWrapper(task, bound));
            chain.proceed();
        });

        // TOKEN-tagged tasks wait, one at a time, for a usable access token and carry it.
        httpBuilder.addSerialPreprocessor(chain -> {
            HttpTask<?> task = chain.getTask();
            if (!task.isTagged(Tags.TOKEN)) {
                chain.proceed();
                return;
            }
            // chain.proceed runs whether or not a token came back, so a task with no context or no
            // valid token is still sent, just without the Access-Token header.
            requestTokenAndRefreshIfExpired(context(task), chain.getHttp(), token -> {
                if (token != null) {
                    task.addHeader("Access-Token", token);
                }
                chain.proceed();
            });
        });

        httpBuilder.responseListener((task, response) -> { // 监听每次请求的返回
            String url = task.getUrl();
            // Token-refresh responses are left to their own callback, which turns a failure into a
            // null token; any other unsuccessful response is posted as a NetworkEvent, and false
            // keeps the task's own response callback from running.
            if (!url.contains(Urls.TOKEN_REFRESH) && !response.isSuccessful()) {
                showMsgToUser(task, response.getBody().toString());
                return false;
            }
            return true;
        });

        httpBuilder.completeListener((task, state) -> {
            // Unbinding first removes the lifecycle observer once the task is done, so a later
            // stop cannot cancel a finished task.
            Object bound = task.getBound();
            if (bound instanceof BoundWrapper) {    // getBound 函数非 null, 且类型为 BoundWrapper 的话
                ((BoundWrapper) bound).unbind();   // 调用此函数，解绑注册
            }

            // Only these three states are reported; success and cancellation post nothing.
            switch (state) {
                case TIMEOUT:           // 超时
                    showMsgToUser(task, "网络连接超时");
                    break;
                case NETWORK_ERROR:     // 网络异常
                    showMsgToUser(task, "网络错误，请检查WIFI或数据是否开启");
                    break;
                case EXCEPTION:         // 请求异常
                    showMsgToUser(task, "接口请求异常: " + task.getUrl());
                    break;
            }
            // Pairs with the showLoading call in the LOADING preprocessor, keeping the counter
            // balanced.
            if (task.isTagged(Tags.LOADING)) {              // 隐藏加载框
                hideLoading();
            }

            return true;
        });
    }

    private void showLoading(Context context) {
        // A task with no context is counted but shows no dialog.
        if (loading == null && context != null) {
            loading = new ProgressDialog(context);
            loading.setMessage("正在加载，请稍等...");
        }
        // The count goes up even when no dialog exists, so each hideLoading decrement matches one
        // increment; e.g. task A without context and task B with one give count 2, and the dialog
        // built for B closes only after both finish.
        loadings.incrementAndGet();
        if (loading != null) {
            loading.show();
        }
    }

    private void hideLoading() {
        // Example: two LOADING tasks give count 2; the first completion leaves 1 and the dialog
        // stays; the second leaves 0, which dismisses it.
        if (loadings.decrementAndGet() <= 0 && loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    /**
     * The task argument is not used; only the message reaches EventBus subscribers.
     */
    private void showMsgToUser(HttpTask<?> task, String msg) {
        EventBus.getDefault().post(new NetworkEvent(msg));      // 发个EventBus事件
    }

    /**
     * Looks through the BoundWrapper to the original bound: a Context is used as is, a Fragment
     * gives its activity (null when detached), and anything else gives null.
     */
    private Context context(HttpTask<?> task) {
        Object bound = task.getBound();
        if (bound instanceof BoundWrapper) {
            bound = ((BoundWrapper) bound).bound;
        }
        if (bound instanceof Context) {
            return (Context) bound;
        } else if (bound instanceof Fragment) {
            return ((Fragment) bound).getActivity();
        }
        return null;
    }

    private void requestTokenAndRefreshIfExpired(Context context, HTTP http, OnCallback<String> callback) {
        // Without a context the preferences cannot be read, so the task goes out with no token.
        if (context == null) {
            callback.on(null);
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        String refreshToken = sp.getString("refreshToken", null);
        long refreshTokenExpiresAt = sp.getLong("refreshTokenExpiresAt", 0);
        // A refresh token is treated as expired if it lapses within the next 60 seconds; a missing
        // one has expiry 0 and also fails, and in both cases no refresh is tried.
        if (refreshTokenExpiresAt < now + 60000 || refreshToken == null) {
            callback.on(null);   // refreshToken 过期了
            return;
        }
        String accessToken = sp.getString("accessToken", null);
        long accessTokenExpiresAt = sp.getLong("accessTokenExpiresAt", 0);
        // The access token is reused only if it stays valid for more than 60 more seconds; e.g.
        // now = 1,000,000 and expiry = 1,050,000 leaves 50 s, below the margin, so it is
        // refreshed.
        if (accessTokenExpiresAt > now + 60000 && accessToken != null) {
            callback.on(accessToken);   // accessToken 没有过期
            return;
        }
        // 至此说明accessToken过期了，要使用 refreshToken 去刷新
        http.async(Urls.TOKEN_REFRESH)
                .skipPreproc() // 跳过预处理器
                .addBodyPara("refreshToken", refreshToken)
                .setOnResponse(response -> {
                    if (response.isSuccessful()) {
                        Mapper mapper = response.getBody().toMapper();
                        String newRefreshToken = mapper.getString("refreshToken");
                        String newAccessToken = mapper.getString("accessToken");
                        // Lifetimes arrive in seconds; multiplying by 1000L works in long, so e.g.
                        // 7200 becomes refreshedAt + 7,200,000 ms without int overflow.
                        int refreshTokenExpiresIn = mapper.getInt("refreshTokenExpiresIn");
                        int accessTokenExpiresIn = mapper.getInt("accessTokenExpiresIn");

                        long refreshedAt = System.currentTimeMillis();
                        // commit writes synchronously, so the new tokens are stored before the
                        // callback lets the next serial TOKEN task read them.
                        sp.edit()
                                .putString("refreshToken", newRefreshToken)
                                .putString("accessToken", newAccessToken)
                                .putLong("refreshTokenExpiresAt", (refreshedAt + refreshTokenExpiresIn * 1000L))
                                .putLong("accessTokenExpiresAt", (refreshedAt + accessTokenExpiresIn * 1000L))
                                .commit();

                        callback.on(newAccessToken);
                    } else {
                        // A refused refresh, like an exception below, yields null and the waiting
                        // task proceeds without a token.
                        callback.on(null);
                    }
                }).setOnException(e -> callback.on(null)).post();
    }

    /**
     * Carries a task's original bound object; if that object is a LifecycleOwner such as an
     * activity or fragment, the wrapper observes its lifecycle and cancels the task when it
     * reaches ON_STOP, while other bound objects are only carried.
     */
    static class BoundWrapper implements LifecycleObserver {

        HttpTask<?> task;
        Lifecycle lifecycle;
        Object bound;

        BoundWrapper(HttpTask<?> task, Object bound) {
            this.task = task;
            if (bound instanceof LifecycleOwner) {
                this.lifecycle = ((LifecycleOwner) bound).getLifecycle();
                lifecycle.addObserver(this);    // 绑定到生命周期
            }
            this.bound = bound;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            task.cancel();
        }

        /**
         * Only a wrapper built for a LifecycleOwner has a lifecycle to detach from; for others
         * this does nothing.
         */
        void unbind() {
            if (lifecycle != null) {    // 解绑生命周期
                lifecycle.removeObserver(this);
            }
        }
    }
}
