/*
 * Runs the launch screen, which waits for three separate signals before leaving: a 3-second
 * display timer, the end of a runtime permission request started after 1 second, and the server
 * config fetched from "/Init/getConfig". Each signal is posted through EventBus as a ReadyEvent
 * and handled by onReadyEvent on the main thread, which sets the matching flag. Once all three
 * flags are set, it opens HomeActivity with the config's home URL, or shows the update dialog when
 * the server version is newer and AppData says updates are wanted. The config request repeats
 * every 3 s until it succeeds while the screen is started, and onRestart begins it again if it
 * never arrived.
 */
package com.torvemex.padapp.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ejlchina.okhttps.HttpResult;
import com.google.gson.Gson;
import com.torvemex.padapp.R;
import com.torvemex.padapp.base.BaseStbActivity;
import com.torvemex.padapp.bean.ConfigData;
import com.torvemex.padapp.data.AppData;
import com.torvemex.padapp.event.ReadyEvent;
import com.torvemex.padapp.network.HttpHelper;
import com.torvemex.padapp.utility.SystemUtility;

import java.util.Vector;

import listener.OnBtnClickListener;
import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import update.UpdateAppUtils;

public class SplashActivity extends BaseStbActivity {

    /**
     * Filled in onCreate with "Version " plus the installed version name.
     */
    @BindView(R.id.textview_my_version)
    TextView textViewMyVersion;
    /**
     * Each of these three flags is set only by onReadyEvent for its own message, and navigation
     * waits until all three are true.
     */
    private boolean _hideSplash = false;
    /**
     * Recomputed from scratch each time CONFIG_DATA_READY is handled.
     */
    private boolean _needUpdate = false;
    private boolean _configDataReady = false;
    private boolean _permissionsRequestDone = false;
    /**
     * Each delayed task has its own Handler, so onRestart can clear pending config retries with
     * removeCallbacksAndMessages without cancelling the splash timer or the permission request.
     */
    private final Handler _handlerHideSplash = new Handler();
    private final Handler _handlerRequestPermissions = new Handler();
    private final Handler _handlerGetConfig = new Handler();
    /**
     * Null until the first successful config response; onReadyEvent reads it only after
     * CONFIG_DATA_READY, which is posted right after it is assigned.
     */
    private ConfigData _configData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Must run before textViewMyVersion is used below, because binding is what assigns that
        // field.
        ButterKnife.bind(SplashActivity.this);

        // getUUID keeps the ID in shared preferences, so the same value comes back on every
        // launch.
        AppData.getDefault().myUuid = SystemUtility.getUUID(this);
        Log.i("-->", AppData.getDefault().myUuid);
        AppData.getDefault().myVersion = SystemUtility.getAppVersionName(this);
        Log.i("-->", AppData.getDefault().myVersion);
        textViewMyVersion.setText("Version " + AppData.getDefault().myVersion);

        // Started before the timers, so the network request overlaps the 3-second splash instead
        // of adding to it.
        getConfigData();

        //延时3秒
        _handlerHideSplash.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the minimum display time: even if config and permissions finish
                        // after 1 s, the screen stays until this event arrives.
                        EventBus.getDefault().post(new ReadyEvent("HIDE_SPLASH"));
                    }
                });
            }
        }, 3000);

        //延时1秒检查权限
        _handlerRequestPermissions.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Its outcome, granted or not, ends with PERMISSIONS_READY, either
                        // directly or through onRequestPermissionsResult.
                        requestPermissions();
                    }
                });
            }
        }, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("-->", "Splash onNewIntent");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The config request is cancelled when the splash stops, so a missing config is asked for
        // again on its return.
        if (!_configDataReady) {
            // Drops any retry still queued so that only one request chain runs after the restart.
            _handlerGetConfig.removeCallbacksAndMessages(null);
            getConfigData();
        }
    }

    //检查权限
    final private int SCRATCHJR_CAMERA_MIC_PERMISSION = 1;
    /**
     * All three start as denied and are overwritten by the check in requestPermissions and again
     * by the dialog result.
     */
    public int cameraPermissionResult = PackageManager.PERMISSION_DENIED;
    public int micPermissionResult = PackageManager.PERMISSION_DENIED;
    public int readExtPermissionResult = PackageManager.PERMISSION_DENIED;

    /**
     * Asks only for permissions not yet held. For example, if camera is granted but microphone and
     * storage are not, the request array is [RECORD_AUDIO, READ_EXTERNAL_STORAGE]. If all three
     * are held, it posts PERMISSIONS_READY at once and shows no dialog.
     */
    public void requestPermissions() {
        cameraPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        micPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        readExtPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (cameraPermissionResult != PackageManager.PERMISSION_GRANTED || micPermissionResult != PackageManager.PERMISSION_GRANTED || readExtPermissionResult != PackageManager.PERMISSION_GRANTED) {
            Vector<String> v = new Vector<String>(3);
            if (cameraPermissionResult != PackageManager.PERMISSION_GRANTED) {
                v.add(Manifest.permission.CAMERA);
            }
            if (micPermissionResult != PackageManager.PERMISSION_GRANTED) {
                v.add(Manifest.permission.RECORD_AUDIO);
            }
            if (readExtPermissionResult != PackageManager.PERMISSION_GRANTED) {
                v.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            String[] permissions = v.toArray(new String[0]);

            // The answer comes back in onRequestPermissionsResult under this same request code.
            ActivityCompat.requestPermissions(SplashActivity.this, permissions, SCRATCHJR_CAMERA_MIC_PERMISSION);
        } else {
            EventBus.getDefault().post(new ReadyEvent("PERMISSIONS_READY"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults runs parallel to permissions, so i pairs each name with its result.
        // PERMISSIONS_READY is posted whatever the user chose, so a refusal does not block leaving
        // the splash.
        if (requestCode == SCRATCHJR_CAMERA_MIC_PERMISSION) {
            int i = 0;
            for (String key : permissions) {
                if (key.equals(Manifest.permission.CAMERA)) {
                    cameraPermissionResult = grantResults[i];
                }
                if (key.equals(Manifest.permission.RECORD_AUDIO)) {
                    micPermissionResult = grantResults[i];
                }
                if (key.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    readExtPermissionResult = grantResults[i];
                }
                i++;
            }
            EventBus.getDefault().post(new ReadyEvent("PERMISSIONS_READY"));
        }
    }

    private void getConfigData() {
        HttpHelper.async("/Init/getConfig").bind(SplashActivity.this)
                .setOnResponse((HttpResult result) -> {
                    // The body is parsed into ConfigData with Gson; the log line below reads
                    // data.versionUpdate, so the response must contain those objects.
                    String json = result.getBody().toString();
                    Log.i("-->", "ConfigData ->" + json);
                    //解析json
                    Gson gson = new Gson();
                    _configData = gson.fromJson(json, ConfigData.class);
                    Log.i("-->", _configData.message + " " + _configData.timestamp + " " + _configData.data.homeUrl + "  " + _configData.data.versionUpdate.version);
                    // onReadyEvent sets _configDataReady on the main thread when it handles this
                    // event, which also stops the retry loop below.
                    EventBus.getDefault().post(new ReadyEvent("CONFIG_DATA_READY"));
                })
                .setOnComplete((HttpResult.State state) -> {
                    // Until the config is in, it is asked for again 3 s after each request, while
                    // the splash shows.
                    _handlerGetConfig.postDelayed(() -> {
                        // Checked when the delay expires, not when it is scheduled, so a success
                        // in the meantime ends the chain. Because the complete callback also runs
                        // after a successful request, one last check fires and does nothing. If
                        // the screen has dropped below STARTED, the chain ends and onRestart
                        // starts it again.
                        if (!_configDataReady && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            getConfigData();
                        }
                    }, 3000);
                }).post();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onReadyEvent(ReadyEvent event) {
        Log.i("-->", "onReadyEvent  " + event.message);
        if (event.message.equalsIgnoreCase("HIDE_SPLASH")) {
            _hideSplash = true;
        } else if (event.message.equalsIgnoreCase("PERMISSIONS_READY")) {
            _permissionsRequestDone = true;
        } else if (event.message.equalsIgnoreCase("CONFIG_DATA_READY")) {
            _configDataReady = true;
            _needUpdate = false;
            //检查是否需要升级
            String[] n = _configData.data.versionUpdate.version.split("\\.");
            String[] c = AppData.getDefault().myVersion.split("\\.");
            // Versions are compared only when both have exactly three dot-separated parts;
            // otherwise _needUpdate stays false and the app goes straight home. Each part must be
            // numeric text for parseInt.
            if (3 == n.length && 3 == c.length) {
                Log.i("-->", "N:" + n[0] + n[1] + n[2]);
                Log.i("-->", "C:" + c[0] + c[1] + c[2]);
                Integer n0 = Integer.parseInt(n[0]);
                Integer n1 = Integer.parseInt(n[1]);
                Integer n2 = Integer.parseInt(n[2]);
                Integer c0 = Integer.parseInt(c[0]);
                Integer c1 = Integer.parseInt(c[1]);
                Integer c2 = Integer.parseInt(c[2]);
                // Compared numerically from major to patch. For server "1.3.0" against app
                // "1.2.9", the majors are equal and minor 3 > 2, so an update is needed. Equal
                // versions leave it false.
                if (n0 > c0) {
                    _needUpdate = true;
                } else if (n0.equals(c0)) {
                    if (n1 > c1) {
                        _needUpdate = true;
                    } else if (n1.equals(c1)) {
                        if (n2 > c2) {
                            _needUpdate = true;
                        }
                    }
                }
            }
        }

        if (_permissionsRequestDone && _hideSplash && _configDataReady) {
            //如果需要升级, 且用户说不升级, 那么跳转到主页, 否则就会有升级弹框
            //如果不需要升级, 跳转到主页
            if (_needUpdate && false == (_needUpdate && !AppData.getDefault().wantUpdateApp)) {
                //这里升级
                if (_needUpdate) {
                    boolean isForceUpdate = false;
                    // updateType "2" means a forced update; any other number shows the dialog with
                    // a cancel option.
                    int needUpdateFlag = Integer.parseInt(_configData.data.versionUpdate.updateType);
                    if (2 == needUpdateFlag) {
                        isForceUpdate = true;
                    }


                    UiConfig uiConfig = new UiConfig();
                    uiConfig.setUiType("CUSTOM");
                    uiConfig.setCustomLayoutId(R.layout.view_update_dialog);
                    // A forced update gets an empty cancel label, matching setForce(true) below.
                    uiConfig.setCancelBtnText(isForceUpdate ? "" : "以后再说");
                    uiConfig.setUpdateBtnText("立刻升级");
                    UpdateConfig updateConfig = new UpdateConfig();
                    updateConfig.setForce(isForceUpdate);
                    updateConfig.setCheckWifi(false);
                    updateConfig.setShowNotification(true);
                    updateConfig.setNotifyImgRes(R.mipmap.splash_logo);
                    updateConfig.setShowDownloadingToast(false);
                    updateConfig.setAlwaysShowDownLoadDialog(true);

                    UpdateAppUtils.getInstance()
                            .setCancelBtnClickListener(new OnBtnClickListener()
                            {
                                @Override
                                public boolean onClick ()
                                {
                                    // Declining the update opens HomeActivity with the same extras
                                    // as the no-update path.
                                    Log.i("-->", "User cancell");
                                    Intent intent = new Intent();
                                    intent.setClass(SplashActivity.this, HomeActivity.class);
                                    intent.putExtra("homeUrl", _configData.data.homeUrl);
                                    intent.putExtra("from", "SplashActivity");
                                    startActivity(intent);
                                    finish();
                                    return false;
                                }
                            })
                            .setUpdateBtnClickListener(new OnBtnClickListener() {
                                @Override
                                public boolean onClick() {
                                    Log.i("-->", "update");
                                    return false;
                                }
                            })
                            .setUpdateDownloadListener(new UpdateDownloadListener() {
                                @Override
                                public void onStart() {
                                    Log.i("-->", "onStart");
                                }

                                @Override
                                public void onDownload(int progress) {
                                    Log.i("-->", "onDownload: " + progress);
                                }

                                @Override
                                public void onFinish() {
                                    Log.i("-->", "onFinish");
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            })
                            .apkUrl(_configData.data.versionUpdate.url)
                            .updateTitle("发现新版本(" + _configData.data.versionUpdate.version + ")")
                            .updateContent(_configData.data.versionUpdate.updateTip)
                            .uiConfig(uiConfig)
                            .updateConfig(updateConfig)
                            .update();
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(this, HomeActivity.class);
                intent.putExtra("homeUrl", _configData.data.homeUrl);
                intent.putExtra("from", "SplashActivity");
                startActivity(intent);
                finish();
            }
        }

        Log.i("-->", "onReadyEvent END");
    }
}
