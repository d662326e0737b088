/*
 * Static configuration: application id, debug switch, request paths and the server base URL.
 * BASE_URL, which HttpHelper and OkHttpsConfig use, comes from the JVM system property
 * padapp.baseUrl when set and otherwise from the built-in default.
 */
package com.torvemex.padapp.config;

public class Constants {

    public static final String APPLICATION_ID = "com.torvemex.padapp";
    public static boolean DEBUG = true;

    public static final String GET_CONFIG = "Init/getConfig";
    public static final String LOGIN_URL = "https://api-student.padapp.example";

    public static final String BASE_URL = System.getProperty("padapp.baseUrl", "https://api-student.padapp.example");

    public static final String GET_CLASS_TOKEN = "/SmallClass/accessClass";
    public static final String GET_USER_LIST = "/SmallClass/getClassUserList";
    public static final String REPORT_LEAVE_CLASS = "/SmallClass/leaveClass";

    /**
     * Returns a fixed query string; nothing in it depends on the device or build.
     */
    public static String commonFileds() {
        return "platform=ipad&macid=00-0000-0000-000&version=1.0.0";
    }
}
