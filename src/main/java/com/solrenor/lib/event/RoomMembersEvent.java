/*
 * Wraps a list of users; getInstance stores the reference as given and getList returns it.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.User;
import java.util.List;

public class RoomMembersEvent {
    private List<User> list;

    public static RoomMembersEvent getInstance(List<User> list) {
        RoomMembersEvent e = new RoomMembersEvent();
        e.list = list;
        return e;
    }

    public List<User> getList() {
        return list;
    }
}
