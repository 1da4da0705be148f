/*
 * Holds one int snap time, set by getInstance and read through getSnapTime.
 */
package com.solrenor.lib.event;

public class SnapChatChangeEvent {
    private int snapTime;

    public static SnapChatChangeEvent getInstance(int snapTime) {
        SnapChatChangeEvent e = new SnapChatChangeEvent();
        e.snapTime = snapTime;
        return e;
    }

    public int getSnapTime() {
        return snapTime;
    }
}
