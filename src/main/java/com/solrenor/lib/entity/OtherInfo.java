/*
 * Read-only Gson target for one user of join-group request JSON. Fields are set by reflection, so
 * absent keys leave 0 or null.
 */
package com.solrenor.lib.entity;

/**
 * A user entry of a join-group request (MessageJoinGroup JSON).
 */
public class OtherInfo {
    private long uid;
    private String nickname;
    private String headurl;
    private String realNickName;

    public long getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadurl() {
        return headurl;
    }

    public String getRealNickName() {
        return realNickName;
    }
}
