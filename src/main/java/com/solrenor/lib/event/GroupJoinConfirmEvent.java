/*
 * Holds one int result, set only by getInstance and read back through getResult.
 */
package com.solrenor.lib.event;

public class GroupJoinConfirmEvent {
    private int result;

    public static GroupJoinConfirmEvent getInstance(int result) {
        GroupJoinConfirmEvent e = new GroupJoinConfirmEvent();
        e.result = result;
        return e;
    }

    public int getResult() {
        return result;
    }
}
