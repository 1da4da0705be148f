/*
 * Carries no data; subscribers react to the event itself.
 */
package com.solrenor.lib.event;

public class ChatEvent {
    public static ChatEvent getInstance() {
        return new ChatEvent();
    }
}
