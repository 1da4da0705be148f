/*
 * Holds one boolean ok flag, set by getInstance and read through isOk.
 */
package com.solrenor.lib.event;

public class GroupNoticeModifyEvent {
    private boolean ok;

    public static GroupNoticeModifyEvent getInstance(boolean ok) {
        GroupNoticeModifyEvent e = new GroupNoticeModifyEvent();
        e.ok = ok;
        return e;
    }

    public boolean isOk() {
        return ok;
    }
}
