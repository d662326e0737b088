/*
 * Common envelope for server responses: numeric code, message text and timestamp.
 */
package com.torvemex.padapp.base;

public class BaseBean {

    public int code;
    public String message;
    public String timestamp;
}
