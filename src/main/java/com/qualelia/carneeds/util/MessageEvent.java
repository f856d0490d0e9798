/*
 * Immutable event that carries one text message, set once in the constructor.
 */
package com.qualelia.carneeds.util;

public class MessageEvent {

    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
