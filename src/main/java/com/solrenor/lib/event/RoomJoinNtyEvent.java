/*
 * Pairs an int room key with a User, both set by getInstance and read back through getRoomKey and
 * getUser.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.User;

public class RoomJoinNtyEvent {
    private int roomKey;
    private User user;

    public static RoomJoinNtyEvent getInstance(int roomKey, User user) {
        RoomJoinNtyEvent e = new RoomJoinNtyEvent();
        e.roomKey = roomKey;
        e.user = user;
        return e;
    }

    public int getRoomKey() {
        return roomKey;
    }

    public User getUser() {
        return user;
    }
}
