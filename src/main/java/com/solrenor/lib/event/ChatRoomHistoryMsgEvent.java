/*
 * Carries a batch of chat room history messages to subscribers; the list is held by reference.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.Message;
import java.util.List;

public class ChatRoomHistoryMsgEvent {
    private List<Message> list;

    public static ChatRoomHistoryMsgEvent getInstance(List<Message> list) {
        ChatRoomHistoryMsgEvent e = new ChatRoomHistoryMsgEvent();
        e.list = list;
        return e;
    }

    public List<Message> getList() {
        return list;
    }
}
