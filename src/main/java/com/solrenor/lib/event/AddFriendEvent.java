/*
 * Carries one result code of adding a friend to subscribers; it is fixed at creation.
 */
package com.solrenor.lib.event;

public class AddFriendEvent {
    private int result;

    public static AddFriendEvent getInstance(int result) {
        AddFriendEvent e = new AddFriendEvent();
        e.result = result;
        return e;
    }

    public int getResult() {
        return result;
    }
}
