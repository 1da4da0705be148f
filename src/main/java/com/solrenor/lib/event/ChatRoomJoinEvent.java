/*
 * Announces a joined chat room, holding the ChatRoom object by reference for subscribers.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.ChatRoom;

public class ChatRoomJoinEvent {
    private ChatRoom room;

    public static ChatRoomJoinEvent getInstance(ChatRoom room) {
        ChatRoomJoinEvent e = new ChatRoomJoinEvent();
        e.room = room;
        return e;
    }

    public ChatRoom getRoom() {
        return room;
    }
}
