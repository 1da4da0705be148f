/*
 * Holds a user's id, nickname, head URL, signature, type, alias and fid.
 * EntityUtil.loadFromBaseInfo fills every field except alias from the server's base_info.
 * ConversationEvent reads nickName, headUrl and userType, treating type 1 as an anchor.
 */
package com.solrenor.lib.entity;

/**
 * A user known to this client, stored in the per-user USER table (id = uid).
 */
public class User {
    private long id;
    private String nickName;
    private String headUrl;
    private String sign;
    private int userType;
    /**
     * loadFromBaseInfo never sets this; ConversationEvent fetches aliases through
     * UserManager.getAlias instead.
     */
    private String alias;
    private int fid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * 0 user, 1 anchor, 2 guild.
     */
    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }
}
