/*
 * Carries the blacklist as User objects; the list is held by reference, not copied.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.User;
import java.util.List;

public class BlackListEvent {
    private List<User> list;

    public static BlackListEvent getInstance(List<User> list) {
        BlackListEvent e = new BlackListEvent();
        e.list = list;
        return e;
    }

    public List<User> getList() {
        return list;
    }
}
