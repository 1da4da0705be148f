package com.solrenor.lib.entity;

/**
 * Content of a recall message (type 12): the number of the recalled message.
 */
public class MessageTipsReCall {
    /**
     * Equals the recalled message's chatmsgno in the same chat.
     */
    private int chatmsgno;

    public int getChatmsgno() {
        return chatmsgno;
    }
}
