/*
 * Holds one friend application: applicant uid, state, time, nickname, head URL and greeting text.
 * Only uid, applyTime and hellMsg can be read back through this class; the other fields are
 * write-only here.
 */
package com.solrenor.lib.entity;

/**
 * A friend application received by the current user.
 */
public class FriendApply {
    private long uid;
    private int applyState;
    private long applyTime;
    private String nickName;
    private String headUrl;
    private String hellMsg;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setApplyState(int applyState) {
        this.applyState = applyState;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getHellMsg() {
        return hellMsg;
    }

    public void setHellMsg(String hellMsg) {
        this.hellMsg = hellMsg;
    }
}
