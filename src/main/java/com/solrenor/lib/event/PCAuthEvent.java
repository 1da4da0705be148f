/*
 * Holds one int result, set by getInstance and read through getResult.
 */
package com.solrenor.lib.event;

public class PCAuthEvent {
    private int result;

    public static PCAuthEvent getInstance(int result) {
        PCAuthEvent e = new PCAuthEvent();
        e.result = result;
        return e;
    }

    public int getResult() {
        return result;
    }
}
