/*
 * Carries one result code of a chat room kick-out action to subscribers.
 */
package com.solrenor.lib.event;

public class ChatRoomKickOutEvent {
    private int result;

    public static ChatRoomKickOutEvent getInstance(int result) {
        ChatRoomKickOutEvent e = new ChatRoomKickOutEvent();
        e.result = result;
        return e;
    }

    public int getResult() {
        return result;
    }
}
