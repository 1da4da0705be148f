/*
 * Carries one result code of a chat room admin action to subscribers.
 */
package com.solrenor.lib.event;

public class ChatRoomAdminEvent {
    private int result;

    public static ChatRoomAdminEvent getInstance(int result) {
        ChatRoomAdminEvent e = new ChatRoomAdminEvent();
        e.result = result;
        return e;
    }

    public int getResult() {
        return result;
    }
}
