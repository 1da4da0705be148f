package com.solrenor.lib.websocket;

import net.MsgDefine;

/**
 * What a GameSocket reports to its owner.
 */
public interface NetListener {
    void onConnected(GameSocket socket);

    void onData(GameSocket socket, MsgDefine.CLIENT_MSG_ID cmd, Object data);

    void onClose(GameSocket socket);

    /**
     * NetMgr only logs errors; nothing from here reaches its NetCallBack.
     */
    void onError(GameSocket socket, Exception ex);
}
