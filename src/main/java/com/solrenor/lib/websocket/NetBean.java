/*
 * Pairs an outgoing command id with its encoded body bytes, which are set and read through plain
 * accessors with no checks.
 */
package com.solrenor.lib.websocket;

import net.MsgDefine;

/**
 * One outgoing command and its encoded body.
 */
public class NetBean {
    private MsgDefine.CLIENT_MSG_ID id;
    /**
     * Null until setData is called.
     */
    private byte[] data;

    public MsgDefine.CLIENT_MSG_ID getId() {
        return id;
    }

    public void setId(MsgDefine.CLIENT_MSG_ID id) {
        this.id = id;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
