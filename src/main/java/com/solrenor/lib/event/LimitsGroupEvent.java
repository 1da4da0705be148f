/*
 * Holds an int result and an int type, both set by getInstance and read through their getters.
 */
package com.solrenor.lib.event;

public class LimitsGroupEvent {
    private int result;
    private int type;

    public static LimitsGroupEvent getInstance(int result, int type) {
        LimitsGroupEvent e = new LimitsGroupEvent();
        e.result = result;
        e.type = type;
        return e;
    }

    public int getResult() {
        return result;
    }

    public int getType() {
        return type;
    }
}
