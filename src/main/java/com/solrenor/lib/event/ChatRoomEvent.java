/*
 * Carries a list of ChatRoom entries to subscribers; the list is held by reference, not copied.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.ChatRoom;
import java.util.List;

public class ChatRoomEvent {
    private List<ChatRoom> list;

    public static ChatRoomEvent getInstance(List<ChatRoom> list) {
        ChatRoomEvent e = new ChatRoomEvent();
        e.list = list;
        return e;
    }

    public List<ChatRoom> getList() {
        return list;
    }
}
