/*
 * Carries one chat room message to subscribers; the Message object is shared, not copied.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.Message;

public class ChatRoomMessageEvent {
    private Message message;

    public static ChatRoomMessageEvent getInstance(Message message) {
        ChatRoomMessageEvent e = new ChatRoomMessageEvent();
        e.message = message;
        return e;
    }

    public Message getMessage() {
        return message;
    }
}
