/*
 * Holds one boolean joined flag, set by getInstance and read through isJoined.
 */
package com.solrenor.lib.event;

public class JoinBlackListEvent {
    private boolean joined;

    public static JoinBlackListEvent getInstance(boolean joined) {
        JoinBlackListEvent e = new JoinBlackListEvent();
        e.joined = joined;
        return e;
    }

    public boolean isJoined() {
        return joined;
    }
}
