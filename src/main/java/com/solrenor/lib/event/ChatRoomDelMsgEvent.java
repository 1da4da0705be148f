/*
 * Identifies one chat room message for subscribers by room key and message number; both are fixed
 * at creation.
 */
package com.solrenor.lib.event;

public class ChatRoomDelMsgEvent {
    private int roomKey;
    private int msgNo;

    public static ChatRoomDelMsgEvent getInstance(int roomKey, int msgNo) {
        ChatRoomDelMsgEvent e = new ChatRoomDelMsgEvent();
        e.roomKey = roomKey;
        e.msgNo = msgNo;
        return e;
    }

    public int getRoomKey() {
        return roomKey;
    }

    public int getMsgNo() {
        return msgNo;
    }
}
