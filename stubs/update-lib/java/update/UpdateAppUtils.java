/*
 * Stand-in for the app-update library (packages update, model, listener), which no registry here
 * serves (see README). Only the members padapp calls: it shows the update dialog from the app's
 * custom layout over the resumed activity, downloads the APK with okhttp into the app's files and
 * hands it to the system installer.
 */
package update;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import listener.OnBtnClickListener;
import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateAppUtils {

    private static final UpdateAppUtils INSTANCE = new UpdateAppUtils();
    private static Context appContext;
    private static Activity resumedActivity;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnBtnClickListener cancelBtnClickListener;
    private OnBtnClickListener updateBtnClickListener;
    private UpdateDownloadListener updateDownloadListener;
    private String apkUrl;
    private String updateTitle;
    private String updateContent;
    private UiConfig uiConfig = new UiConfig();
    private UpdateConfig updateConfig = new UpdateConfig();

    /** Keeps the application context and follows which activity is resumed, to show the dialog over it. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static UpdateAppUtils getInstance() {
        return INSTANCE;
    }

    public UpdateAppUtils setCancelBtnClickListener(OnBtnClickListener listener) {
        cancelBtnClickListener = listener;
        return this;
    }

    public UpdateAppUtils setUpdateBtnClickListener(OnBtnClickListener listener) {
        updateBtnClickListener = listener;
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        updateDownloadListener = listener;
        return this;
    }

    public UpdateAppUtils apkUrl(String url) {
        apkUrl = url;
        return this;
    }

    public UpdateAppUtils updateTitle(String title) {
        updateTitle = title;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        updateContent = content;
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig config) {
        uiConfig = config;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig config) {
        updateConfig = config;
        return this;
    }

    /**
     * Shows the dialog. The cancel button is hidden, and the dialog can't be dismissed, when the
     * update is forced or the cancel text is empty. A listener that returns true keeps its button
     * from closing the dialog or starting the download.
     */
    public void update() {
        final Dialog dialog = new Dialog(resumedActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(uiConfig.getCustomLayoutId());
        boolean cancelable = !updateConfig.isForce() && !TextUtils.isEmpty(uiConfig.getCancelBtnText());
        dialog.setCancelable(cancelable);
        find(dialog, "update_title").setText(updateTitle);
        find(dialog, "update_content").setText(updateContent);
        TextView updateButton = find(dialog, "update_button");
        updateButton.setText(uiConfig.getUpdateBtnText());
        updateButton.setOnClickListener(v -> {
            if (!updateBtnClickListener.onClick()) {
                download();
            }
        });
        TextView cancelButton = find(dialog, "cancel_button");
        cancelButton.setText(uiConfig.getCancelBtnText());
        cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(v -> {
            if (!cancelBtnClickListener.onClick()) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static TextView find(Dialog dialog, String idName) {
        return dialog.findViewById(appContext.getResources().getIdentifier(idName, "id", appContext.getPackageName()));
    }

    private void download() {
        final UpdateDownloadListener listener = updateDownloadListener;
        final File apk = new File(appContext.getFilesDir(), "update.apk");
        listener.onStart();
        new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body(); InputStream in = body.byteStream();
                     OutputStream out = new FileOutputStream(apk)) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + apkUrl);
                    }
                    long total = body.contentLength();
                    long done = 0;
                    int reported = -1;
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != reported) {
                            reported = percent;
                            mainHandler.post(() -> listener.onDownload(percent));
                        }
                    }
                } catch (IOException e) {
                    mainHandler.post(() -> listener.onError(e));
                    return;
                }
                mainHandler.post(() -> {
                    listener.onFinish();
                    install(apk);
                });
            }
        });
    }

    private static void install(File apk) {
        Uri uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        appContext.startActivity(intent);
    }
}
