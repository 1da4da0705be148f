package com.solrenor.lib.event;

/** state: 2 login started, 3 login ok, 4 connecting, 5 connected, 6 login failed, 7 closed. */
public class NetEvent {
    private int state;

    /**
     * Values outside the listed states are stored as given, unchecked.
     */
    public static NetEvent getInstance(int state) {
        NetEvent e = new NetEvent();
        e.state = state;
        return e;
    }

    public int getState() {
        return state;
    }
}
