/*
 * Carries one result code of deleting a chat message to subscribers.
 */
package com.solrenor.lib.event;

public class ChatMessageDelEvent {
    private int result;

    public static ChatMessageDelEvent getInstance(int result) {
        ChatMessageDelEvent e = new ChatMessageDelEvent();
        e.result = result;
        return e;
    }

    public int getResult() {
        return result;
    }
}
