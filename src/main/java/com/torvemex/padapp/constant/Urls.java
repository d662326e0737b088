/*
 * Request paths relative to the base URL, with a leading slash, plus the log tag and a base URL
 * string.
 */
package com.torvemex.padapp.constant;

public class Urls {

    public static final String LOG_TAG = "-->";

    public static final String BASE_URL = "https://api-student.padapp.example";

    /**
     * OkHttpsConfig posts to this path with preprocessors skipped and leaves its failures out of
     * the user error messages.
     */
    public static final String TOKEN_REFRESH = "/oauth/access-token";
    public static final String GET_CONFIG = "/Init/getConfig";

    public static final String ACCESS_CLASS = "/SmallClass/accessClass";
    public static final String LEAVE_CLASS = "/SmallClass/leaveClass";
}
