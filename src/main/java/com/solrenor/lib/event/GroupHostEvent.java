/*
 * Holds one int result, set only by getInstance and returned by getResult.
 */
package com.solrenor.lib.event;

public class GroupHostEvent {
    private int result;

    public static GroupHostEvent getInstance(int result) {
        GroupHostEvent e = new GroupHostEvent();
        e.result = result;
        return e;
    }

    public int getResult() {
        return result;
    }
}
