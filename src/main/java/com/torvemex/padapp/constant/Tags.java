/*
 * String constants: the log tag, two task tags read by OkHttpsConfig, and three message names.
 */
package com.torvemex.padapp.constant;

public class Tags {

    public static final String LOG_TAG = "-->";

    /**
     * Tasks tagged LOADING show the shared progress dialog; tasks tagged TOKEN get the
     * Access-Token header.
     */
    public static final String LOADING = "LOADING";
    public static final String TOKEN = "TOKEN";

    public static final String HIDE_SPLASH = "HIDE_SPLASH";
    public static final String PERMISSIONS_READY = "PERMISSIONS_READY";
    public static final String CONFIG_DATA_READY = "CONFIG_DATA_READY";
}
