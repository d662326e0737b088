/*
 * Base activity that keeps the window full screen: below API 19 with the fullscreen window flag,
 * from API 19 with sticky immersive system UI flags hiding both status and navigation bars.
 * Immersive mode is reapplied whenever the window regains focus and one second after any system UI
 * visibility change, such as the user swiping the bars into view. Subclasses also get the shared
 * return-button handler, which asks for confirmation, reports leaving the class when AppData marks
 * a class session, and then opens HomeActivity.
 */
package com.torvemex.padapp.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.ejlchina.okhttps.HttpResult;
import com.torvemex.padapp.R;
import com.torvemex.padapp.data.AppData;
import com.torvemex.padapp.network.HttpHelper;
import com.torvemex.padapp.ui.HomeActivity;

import java.lang.reflect.Field;

/**
 * 添加沉浸式窗口功能的基类 API >= 19(Android 4.4)
 *
 */
public class BaseFusActivity extends BaseActivity {

    /**
     * Created with the activity on the main thread, so its delayed runnables also run on the main
     * thread.
     */
    private final Handler _handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.i("-->", "Setting non-immersive full screen");
            // Hide the status bar in Android 4.4 earlier versions.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setImmersiveMode();
        }

        // Each visibility change schedules a reapply one second later, giving the bars time to
        // show before they are hidden again; the runOnUiThread call runs at once because the
        // handler already posts to the UI thread.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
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
        // Regaining focus, for example after a dialog closes, can leave the bars showing, so the
        // flags are set again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            setImmersiveMode();
        }
    }

    private void setImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.i("-->", "Setting immersive mode");
            int newUiOptions = 0;
            try {
                // The sticky flag is read by reflection; if the lookup fails the options start at
                // 0 and the other flags still apply, only without sticky behaviour.
                Field field = View.class.getField("SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                newUiOptions = field.getInt(null);
            } catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException e) {
                Log.e("-->", "Reflection fail", e);
            }
            // HIDE_NAVIGATION and FULLSCREEN hide the bars, while the LAYOUT flags let content
            // stay laid out as if both were hidden, so the view does not jump when they reappear.
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }

    /**
     * The return button of DetailActivity and ScratchJrActivity: pressed image on touch down; on
     * touch up the exit dialog, whose OK leaves the class, if any, and goes back to HomeActivity.
     */
    protected void onReturnTouch(ImageButton buttonReturn, MotionEvent event) {
        // Other touch actions, such as moves, leave the button and dialog untouched.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // The image is found by resource name through getIdentifier rather than a generated R
            // constant.
            buttonReturn.setImageResource(getResources().getIdentifier("button_return_pressed", "mipmap", getBaseContext().getPackageName()));
        } else if(MotionEvent.ACTION_UP == event.getAction()) {
            buttonReturn.setImageResource(getResources().getIdentifier("button_return_normal", "mipmap", getBaseContext().getPackageName()));
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
            // The dialog is shown first; its window size and content are set afterwards.
            dialog.show();
            Display display = getWindowManager().getDefaultDisplay();
            Point p = new Point();
            display.getSize(p);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            // Sizing the dialog window to the display's full width and height lets the dialog
            // layout cover the screen.
            wl.width = p.x;
            wl.height = p.y;
            window.setAttributes(wl);
            window.setContentView(R.layout.dialog_layout);
            ImageButton button = window.findViewById(R.id.button_cancel);
            // Each button is wired only when the dialog layout contains it; cancel just closes the
            // dialog.
            if(null != button) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            button = window.findViewById(R.id.button_ok);
            if(null != button){
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The leave request goes only for a class session set by JavaJsBridge; it
                        // is fire-and-forget, so HomeActivity opens without waiting for the reply,
                        // which is only logged.
                        if (AppData.getDefault().isClass) {
                            HttpHelper.async("/SmallClass/leaveClass")
                                    .addBodyPara("token", AppData.getDefault().token)
                                    .addBodyPara("timetable_id", AppData.getDefault().ttid)
                                    .setOnResponse((HttpResult output) -> {
                                        Log.i("-->", "LEAVE_CLASS " + output.getBody().toString());
                                    })
                                    .post();
                        }
                        Intent intent = new Intent();
                        intent.setClass(BaseFusActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
