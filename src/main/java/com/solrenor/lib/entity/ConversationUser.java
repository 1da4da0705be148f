package com.solrenor.lib.entity;

/**
 * One (conversation, user) row: a user who wrote in the conversation.
 */
public class ConversationUser {
    /**
     * The setters store both ids as given: no check on zero, duplicates or existing rows.
     */
    private long conversationId;
    private long userId;

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
