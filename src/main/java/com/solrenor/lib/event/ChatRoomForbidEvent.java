/*
 * Carries one result code of a chat room forbid action to subscribers.
 */
package com.solrenor.lib.event;

public class ChatRoomForbidEvent {
    private int result;

    public static ChatRoomForbidEvent getInstance(int result) {
        ChatRoomForbidEvent e = new ChatRoomForbidEvent();
        e.result = result;
        return e;
    }

    public int getResult() {
        return result;
    }
}
