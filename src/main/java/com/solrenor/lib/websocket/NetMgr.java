package com.solrenor.lib.websocket;

import com.solrenor.lib.FIMLog;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import net.MsgDefine;

/**
 * Owns the one GameSocket and passes its events on to the NetCallBack given to connect.
 */
public class NetMgr implements NetListener {
    private static final String TAG = "NetMgr";
    /**
     * Ten seconds (10000 ms) is the longest connect may block.
     */
    private static final long CONNECT_TIMEOUT_MS = 10000;
    private static final NetMgr _instance = new NetMgr();

    private volatile GameSocket socket;
    private volatile NetCallBack callBack;

    public static NetMgr getInstance() {
        return _instance;
    }

    /**
     * Blocks until the socket is open, fails or times out, and returns whether it opened.
     */
    public synchronized boolean connect(String ip, int port, NetCallBack cb) {
        // cb replaces the previous callback even if this connect fails.
        callBack = cb;
        GameSocket old = socket;
        if (old != null) {
            // The replaced socket's close must not reach the callback.
            old.setCallBack(null);
            old.close();
        }
        try {
            GameSocket s = new GameSocket(new URI("ws://" + ip + ":" + port + "/"), this);
            // Stored before the wait, so readers outside the lock see the new socket while it
            // connects.
            socket = s;
            boolean open = s.connectBlocking(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            // A failed attempt is closed but stays stored, so reconnect can retry it.
            if (!open) {
                s.close();
            }
            return open;
        } catch (Exception e) {
            FIMLog.i(TAG, "connect " + e);
            return false;
        }
    }

    /**
     * Closes and reopens the current socket; blocks until done.
     */
    public synchronized boolean reconnect() {
        GameSocket s = socket;
        // False until connect has run at least once.
        if (s == null) {
            return false;
        }
        try {
            return s.reconnectBlocking();
        } catch (Exception e) {
            FIMLog.i(TAG, "reconnect " + e);
            return false;
        }
    }

    public boolean isConnected() {
        GameSocket s = socket;
        return s != null && s.isOpen();
    }

    public boolean sendData(MsgDefine.CLIENT_MSG_ID cmd, byte[] data) {
        GameSocket s = socket;
        return s != null && s.sendData(cmd, data);
    }

    /**
     * Forgets the callback, so a close that follows is not reported.
     */
    public void clear() {
        callBack = null;
    }

    public void closeConnect() {
        GameSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    @Override
    public void onConnected(GameSocket socket) {
        // Read once, because clear() may null the field between the check and the call.
        NetCallBack cb = callBack;
        if (cb != null) {
            cb.onConnected();
        }
    }

    @Override
    public void onData(GameSocket socket, MsgDefine.CLIENT_MSG_ID cmd, Object data) {
        NetCallBack cb = callBack;
        if (cb != null) {
            cb.onData(cmd, data);
        }
    }

    @Override
    public void onClose(GameSocket socket) {
        NetCallBack cb = callBack;
        if (cb != null) {
            cb.onClose();
        }
    }

    @Override
    public void onError(GameSocket socket, Exception ex) {
        // A close follows every error.
        FIMLog.i(TAG, "onError " + ex);
    }
}
