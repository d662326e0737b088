/*
 * Base activity that draws content edge to edge under a transparent status bar with
 * light-status-bar icons while hiding only the navigation bar. From API 19 it sets these flags in
 * onCreate, and from API 21 it also makes the status bar background transparent. Like the
 * fullscreen base, it reapplies its flags one second after any system UI visibility change and
 * whenever the window regains focus.
 */
package com.torvemex.padapp.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 添加沉浸式窗口功能的基类
 *
 */
public class BaseStbActivity extends BaseActivity {

    /**
     * Created with the activity on the main thread, so delayed runnables posted here run there
     * too.
     */
    private final Handler _handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Clearing translucent status lets the transparent colour set below show instead of
            // the translucent scrim.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Unlike the fullscreen base, no FULLSCREEN flag is set, so the status bar stays
            // visible while the layout extends beneath it.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );

            // The status bar colour only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
            // set, so the flag is added before the colour. Both came with API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            setImmersiveMode();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Waits one second after the change, then restores the flags;
                        // runOnUiThread runs at once because the handler is already on the UI
                        // thread.
                        _handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setImmersiveMode();
                                    }
                                });
                            }
                        }, 1000);
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returning, e.g. after a dialog, can bring the navigation bar back, so the flags
        // are set again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            setImmersiveMode();
        }
    }

    private void setImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int newUiOptions = 0;
            try {
                // If reflection cannot read the sticky flag, the options start at 0 and the
                // remaining flags still apply without sticky behaviour.
                Field field = View.class.getField("SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                newUiOptions = field.getInt(null);
            } catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException e) {
                Log.e("-->", "Reflection fail", e);
            }
            // The same set as onCreate, so reapplying keeps the light status bar and the hidden
            // navigation bar.
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }
}
