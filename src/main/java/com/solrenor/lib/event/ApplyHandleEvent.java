/*
 * Reports the handling of a friend application: the result code, the handle type and the other
 * user's uid, all set once by getInstance.
 */
package com.solrenor.lib.event;

public class ApplyHandleEvent {
    private int result;
    private int handleType;
    private int otherUid;

    public static ApplyHandleEvent getInstance(int result, int handleType, int otherUid) {
        ApplyHandleEvent e = new ApplyHandleEvent();
        e.result = result;
        e.handleType = handleType;
        e.otherUid = otherUid;
        return e;
    }

    public int getResult() {
        return result;
    }

    public int getHandleType() {
        return handleType;
    }

    public int getOtherUid() {
        return otherUid;
    }
}
