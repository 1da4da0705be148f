/*
 * Gson target for a red-packet-taken tip, read by EntityUtil.getMessageTipsRedBag. Field names,
 * redbag_id included, must match the JSON keys.
 */
package com.solrenor.lib.entity;

/**
 * Content of a red-packet-taken tip (type 8).
 */
public class MessageTipsRedBag {
    private long recvuid;
    private long senduid;
    private int redbag_id;

    public long getRecvuid() {
        return recvuid;
    }

    public long getSenduid() {
        return senduid;
    }

    public int getRedbag_id() {
        return redbag_id;
    }
}
