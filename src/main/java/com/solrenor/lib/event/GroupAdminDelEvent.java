/*
 * Holds one int result, set only by getInstance and read back through getResult.
 */
package com.solrenor.lib.event;

public class GroupAdminDelEvent {
    private int result;

    public static GroupAdminDelEvent getInstance(int result) {
        GroupAdminDelEvent e = new GroupAdminDelEvent();
        e.result = result;
        return e;
    }

    public int getResult() {
        return result;
    }
}
