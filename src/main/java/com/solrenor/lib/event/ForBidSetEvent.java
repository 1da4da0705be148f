/*
 * Holds one int result, set only by getInstance and returned by getResult.
 */
package com.solrenor.lib.event;

public class ForBidSetEvent {
    private int result;

    public static ForBidSetEvent getInstance(int result) {
        ForBidSetEvent e = new ForBidSetEvent();
        e.result = result;
        return e;
    }

    public int getResult() {
        return result;
    }
}
