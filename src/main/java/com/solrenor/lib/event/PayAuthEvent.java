/*
 * Holds an int result and a code string, both set by getInstance and read through their getters.
 */
package com.solrenor.lib.event;

public class PayAuthEvent {
    private int result;
    private String code;

    public static PayAuthEvent getInstance(int result, String code) {
        PayAuthEvent e = new PayAuthEvent();
        e.result = result;
        e.code = code;
        return e;
    }

    public int getResult() {
        return result;
    }

    public String getCode() {
        return code;
    }
}
