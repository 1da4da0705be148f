package com.solrenor.lib.data;

/**
 * Content of a join-request result message (type 10002): the number of the request message.
 */
public class MessageJoinGroupConfirm {
    /**
     * This matches the chatmsgno of the join request that this result answers.
     */
    private int chatmsgno;

    public int getChatmsgno() {
        return chatmsgno;
    }
}
