package com.solrenor.lib.http.api.been;

/** The login reply's data, also cached in Config under "USER_INFO". */
public class UserBean {
    /**
     * Either part may be null when the cached or received data lacks it.
     */
    private UserInfo user;
    private ServerBeen server;

    public UserInfo getUser() {
        return user;
    }

    public ServerBeen getServer() {
        return server;
    }
}
