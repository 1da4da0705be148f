/*
 * Pairs a chat room key with an ad parsed from message JSON for EventBus subscribers; both values
 * are fixed by getInstance.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.data.MessageAd;

public class AdMessageEvent {
    private int roomKey;
    private MessageAd messageAd;

    public static AdMessageEvent getInstance(int roomKey, MessageAd messageAd) {
        AdMessageEvent e = new AdMessageEvent();
        e.roomKey = roomKey;
        e.messageAd = messageAd;
        return e;
    }

    public int getRoomKey() {
        return roomKey;
    }

    public MessageAd getMessageAd() {
        return messageAd;
    }
}
