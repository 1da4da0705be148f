/*
 * Carries the result code of a failed chat room message to subscribers; it is set once.
 */
package com.solrenor.lib.event;

public class ChatRoomMessageEventError {
    private int result;

    public static ChatRoomMessageEventError getInstance(int result) {
        ChatRoomMessageEventError e = new ChatRoomMessageEventError();
        e.result = result;
        return e;
    }

    public int getResult() {
        return result;
    }
}
