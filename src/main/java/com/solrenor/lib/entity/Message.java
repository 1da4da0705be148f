/*
 * Holds one chat message: chat key, message number, client key, sender, type, time, content and
 * sender display data. It also holds local flags for read, own and send status.
 * EntityUtil.loadFromMessage fills the server fields. ConversationEvent reads msgtype, content,
 * isSelf and isRead to build previews, mention marks and read marks.
 */
package com.solrenor.lib.entity;

/**
 * One chat message, stored in the per-user MESSAGE table. messageInfo is not stored: it is parsed
 * from the JSON content by MessageResult.parse.
 */
public class Message {
    /**
     * This is a boxed Long, so a message built by EntityUtil.loadFromMessage has a null id.
     */
    private Long id;
    private long chatkey;
    private int chatmsgno;
    private String clientkey;
    /**
     * Because this is an int, EntityUtil narrows the protobuf uid with a cast.
     */
    private int uid;
    private int msgtype;
    private long msgtime;
    private String content;
    private String nickname;
    private String headurl;
    /**
     * ConversationEvent.fill treats 1 as read when it marks the last own message.
     */
    private int isRead;
    /**
     * ConversationEvent.fill shows a read mark only when the last message has this flag set.
     */
    private boolean isSelf;
    private int status;
    /**
     * transient keeps messageInfo out of Java serialization and out of Gson output, since Gson
     * skips transient fields by default.
     */
    private transient MessageInfo messageInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getChatkey() {
        return chatkey;
    }

    public void setChatkey(long chatkey) {
        this.chatkey = chatkey;
    }

    public int getChatmsgno() {
        return chatmsgno;
    }

    public void setChatmsgno(int chatmsgno) {
        this.chatmsgno = chatmsgno;
    }

    public String getClientkey() {
        return clientkey;
    }

    public void setClientkey(String clientkey) {
        this.clientkey = clientkey;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public long getMsgtime() {
        return msgtime;
    }

    public void setMsgtime(long msgtime) {
        this.msgtime = msgtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    /**
     * 1 sending, 2 sent, 3 failed.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }
}
