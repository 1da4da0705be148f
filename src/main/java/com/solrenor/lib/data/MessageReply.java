package com.solrenor.lib.data;

import com.solrenor.lib.entity.Message;

/**
 * Content of a reply message (type 21): the reply text and the quoted message.
 */
public class MessageReply {
    private String content;
    /**
     * The whole quoted message entity, not just its number.
     */
    private Message message;

    public void setContent(String content) {
        this.content = content;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
