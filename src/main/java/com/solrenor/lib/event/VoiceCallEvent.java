/*
 * Pairs an int oper type with a long chat key, both set by getInstance and read through their
 * getters.
 */
package com.solrenor.lib.event;

public class VoiceCallEvent {
    private int operType;
    private long chatKey;

    public static VoiceCallEvent getInstance(int operType, long chatKey) {
        VoiceCallEvent e = new VoiceCallEvent();
        e.operType = operType;
        e.chatKey = chatKey;
        return e;
    }

    public int getOperType() {
        return operType;
    }

    public long getChatKey() {
        return chatKey;
    }
}
