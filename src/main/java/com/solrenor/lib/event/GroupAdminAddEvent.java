/*
 * Holds one int result, set only by getInstance and read back through getResult.
 */
package com.solrenor.lib.event;

public class GroupAdminAddEvent {
    private int result;

    public static GroupAdminAddEvent getInstance(int result) {
        GroupAdminAddEvent e = new GroupAdminAddEvent();
        e.result = result;
        return e;
    }

    public int getResult() {
        return result;
    }
}
