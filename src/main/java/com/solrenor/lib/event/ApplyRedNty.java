/*
 * Notifies subscribers of an unread count together with a type code; both are set once in
 * getInstance.
 */
package com.solrenor.lib.event;

public class ApplyRedNty {
    private int unreadNum;
    private int type;

    public static ApplyRedNty getInstance(int unreadNum, int type) {
        ApplyRedNty e = new ApplyRedNty();
        e.unreadNum = unreadNum;
        e.type = type;
        return e;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public int getType() {
        return type;
    }
}
