/*
 * Static helpers that return device identifiers, an MD5 hex digest, the status bar height, and the
 * app and OS versions. getDeviceId tries several hardware identifiers in turn and falls back to
 * getUUID, which generates an ID once and keeps it in the "data" preferences.
 */
package com.torvemex.padapp.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class SystemUtility {
    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, always 32 characters.
     * It returns null for null input or if MD5 is unavailable.
     */
    public static String md5String(String str) {
        String md5 = "";
        try {
            if (str == null) {
                md5 = null;
            } else {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bytes = digest.digest(str.getBytes());
                StringBuilder sb = new StringBuilder();
                for (byte aByte : bytes) {
                    int b = aByte & 0xFF;
                    String s = Integer.toHexString(b);
                    // Pads single-digit bytes, so a byte of 0x0A becomes "0a" rather than "a",
                    // keeping each byte two characters wide.
                    if (b < 16) {
                        sb.append('0');
                    }
                    sb.append(s);
                }
                md5 = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            md5 = null;
        }
        return md5;
    }

    public static String getMac(Context context){
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        // A null or empty address is replaced by an all-zero one, so callers never get null from
        // this method.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "00:00:00:00:00:00";
        }
        return macAddress;
    }

    //获取系统状态栏高度
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // If the system has no dimension with this name, the id is 0 and getDimensionPixelSize
        // throws Resources.NotFoundException.
        int resid = resources.getIdentifier("status_bar_height", "dimen","android");
        return resources.getDimensionPixelSize(resid);
    }

    public static String getDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        // The result always starts with "a", followed by a tag naming its source; for example, a
        // real Wi-Fi address gives "awifi" plus that address. Sources are tried in order: Wi-Fi
        // MAC, IMEI, SIM serial, then the stored UUID.
        sb.append("a");
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String wifiMac = wifiInfo.getMacAddress();
            // Android 6 and later give every app the same placeholder address instead of the real one.
            if (!TextUtils.isEmpty(wifiMac) && !"02:00:00:00:00:00".equals(wifiMac)) {
                sb.append("wifi");
                sb.append(wifiMac);
                return sb.toString();
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission this call throws SecurityException; the catch below
            // then appends "id" and the UUID.
            String imei =tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                sb.append("imei");
                sb.append(imei);
                return sb.toString();
            }
            String sn = tm.getSimSerialNumber();
            if (!TextUtils.isEmpty(sn)) {
                sb.append("sn");
                sb.append(sn);
                return sb.toString();
            }
            String uuid = getUUID(context);
            if (!TextUtils.isEmpty(uuid)) {
                sb.append("id");
                sb.append(uuid);
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("id").append(getUUID(context));
        }
        return sb.toString();
    }

    public static String getUUID(Context context) {
        SharedPreferences mShare = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String uuid = "";
        if(mShare != null){
            uuid = mShare.getString("uuid", "");
        }
        if(TextUtils.isEmpty(uuid)){
            // Built only on first use, from the Android ID joined to the current time as text and
            // hashed to 32 hex characters. Later calls return the stored value.
            uuid = md5String(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + (new Date()).toString());
            SharedPreferences.Editor mShareEdit = mShare.edit();
            mShareEdit.putString("uuid",uuid);
            // commit writes synchronously, so the new ID is saved before it is returned.
            mShareEdit.commit();
        }
        return uuid;
    }


    //得到程序的版本号
    public static  String getAppVersionName(Context context)
    {
        // Stays null if the package lookup throws, and callers receive that null.
        String versionName = null;
        try
        {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            versionName = packInfo.versionName;
        }
        catch (Exception e)
        {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    // 得到系统版本
    public static String getOsVersion() {
        // The SDK level as a decimal string, such as "29".
        return Build.VERSION.SDK_INT + "";
    }
}
