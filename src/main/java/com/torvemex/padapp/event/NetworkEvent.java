/*
 * Payload posted on EventBus by OkHttpsConfig carrying a user-facing network error message.
 */
package com.torvemex.padapp.event;

public class NetworkEvent {

    public final String message;

    public NetworkEvent(String message) {
        this.message = message;
    }
}
