/*
 * Wraps one User, set only by getInstance and returned by getUser.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.User;

public class UserInfoEvent {
    private User user;

    public static UserInfoEvent getInstance(User user) {
        UserInfoEvent e = new UserInfoEvent();
        e.user = user;
        return e;
    }

    public User getUser() {
        return user;
    }
}
