/*
 * Holds an int result and an int redbag id, both fixed by getInstance and read back through
 * getResult and getRedbagId.
 */
package com.solrenor.lib.event;

public class RedBagGetEvent {
    private int result;
    private int redbagId;

    public static RedBagGetEvent getInstance(int result, int redbagId) {
        RedBagGetEvent e = new RedBagGetEvent();
        e.result = result;
        e.redbagId = redbagId;
        return e;
    }

    public int getResult() {
        return result;
    }

    public int getRedbagId() {
        return redbagId;
    }
}
