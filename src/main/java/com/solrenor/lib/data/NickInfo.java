/*
 * Holds one member's uid and the nickname that member uses in a group;
 * GroupMananger.setGroupNickNames keys its in-memory nickname map by this uid.
 */
package com.solrenor.lib.data;

/**
 * A member's nickname inside one group.
 */
public class NickInfo {
    private long uid;
    private String nickName;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
