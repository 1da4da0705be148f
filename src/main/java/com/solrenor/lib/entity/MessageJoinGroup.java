package com.solrenor.lib.entity;

import java.util.List;

/**
 * Content of a join-group request message: who invited (hoster), who is to join (users), and
 * whether the group host has handled it.
 */
public class MessageJoinGroup {
    private OtherInfo hoster;
    /**
     * Gson maps keys by field name, so the JSON key must be isHanded. users stays null when
     * absent.
     */
    private List<OtherInfo> users;
    private boolean isHanded;

    public OtherInfo getHoster() {
        return hoster;
    }

    public List<OtherInfo> getUsers() {
        return users;
    }

    public boolean isHanded() {
        return isHanded;
    }

    public void setHanded(boolean handed) {
        isHanded = handed;
    }
}
