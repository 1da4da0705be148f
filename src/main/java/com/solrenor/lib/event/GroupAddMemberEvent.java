/*
 * Holds one int result, set only by getInstance and read back through getResult.
 */
package com.solrenor.lib.event;

public class GroupAddMemberEvent {
    private int result;

    public static GroupAddMemberEvent getInstance(int result) {
        GroupAddMemberEvent e = new GroupAddMemberEvent();
        e.result = result;
        return e;
    }

    public int getResult() {
        return result;
    }
}
