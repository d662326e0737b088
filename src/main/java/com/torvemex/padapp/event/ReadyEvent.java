/*
 * Carries one message string, fixed when the event is constructed.
 */
package com.torvemex.padapp.event;

public class ReadyEvent {

    public final String message;

    public ReadyEvent(String message) {
        this.message = message;
    }
}
