/*
 * Wraps one UserInfo, set only by getInstance and returned unchanged by getUser.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.http.api.been.UserInfo;

public class UserChangeEvent {
    private UserInfo user;

    public static UserChangeEvent getInstance(UserInfo user) {
        UserChangeEvent e = new UserChangeEvent();
        e.user = user;
        return e;
    }

    public UserInfo getUser() {
        return user;
    }
}
