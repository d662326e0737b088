/*
 * Process-wide session state created lazily by getDefault, shared through public fields by the JS
 * bridge, the return dialog and HttpHelper's common request parameters.
 */
package com.torvemex.padapp.data;

public class AppData {

    public boolean isClass;
    public String token;
    public String ttid;
    public String myUuid, myVersion, homeUrl;
    public boolean wantUpdateApp;
    public static AppData mAppData;

    /**
     * Synchronized so concurrent first callers get one instance; a new instance starts with
     * wantUpdateApp true.
     */
    public static synchronized AppData getDefault() {
        if (mAppData == null) {
            mAppData = new AppData();
            mAppData.wantUpdateApp = true;
        }
        return mAppData;
    }
}
