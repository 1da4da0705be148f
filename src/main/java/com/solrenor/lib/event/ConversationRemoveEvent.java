/*
 * Holds one chat key, set only by the static getInstance factory and read back through getChatKey.
 */
package com.solrenor.lib.event;

public class ConversationRemoveEvent {
    private long chatKey;

    public static ConversationRemoveEvent getInstance(long chatKey) {
        ConversationRemoveEvent e = new ConversationRemoveEvent();
        e.chatKey = chatKey;
        return e;
    }

    public long getChatKey() {
        return chatKey;
    }
}
