/*
 * Application subclass that stores itself in a static field when constructed, so getInstance
 * returns it from then on, and initialises UpdateAppUtils with itself in onCreate.
 */
package com.torvemex.padapp.base;

import android.app.Application;
import android.util.Log;

import update.UpdateAppUtils;

public class BaseApplication extends Application {

    private static BaseApplication mInstance;

    public BaseApplication() {
        mInstance = this;
    }

    public static BaseApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("-->", "Application -> init done");
        UpdateAppUtils.init(this);

    }
}
