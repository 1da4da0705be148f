package com.solrenor.lib.websocket;

import net.MsgDefine;

/**
 * What NetMgr reports to its user (FIMSockManager).
 */
public interface NetCallBack {
    /**
     * NetMgr drops every event while no callback is set, e.g. after clear().
     */
    void onConnected();

    void onData(MsgDefine.CLIENT_MSG_ID cmd, Object data);

    void onClose();
}
