/*
 * Wraps one Message, set only by getInstance and returned unchanged by getMessage.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.Message;

public class MessageEvent {
    private Message message;

    public static MessageEvent getInstance(Message message) {
        MessageEvent e = new MessageEvent();
        e.message = message;
        return e;
    }

    public Message getMessage() {
        return message;
    }
}
