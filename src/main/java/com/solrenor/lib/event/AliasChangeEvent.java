/*
 * Announces a user whose alias changed, holding the User object by reference.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.User;

public class AliasChangeEvent {
    private User user;

    public static AliasChangeEvent getInstance(User user) {
        AliasChangeEvent e = new AliasChangeEvent();
        e.user = user;
        return e;
    }

    public User getUser() {
        return user;
    }
}
