/*
 * A WebSocket client that wraps binary messages in an 8-byte header and hands decoded payloads to
 * a NetListener. Each outgoing frame puts a running packet counter, the command number and the
 * payload length ahead of the payload. Incoming frames are read with the same header layout. Their
 * payload is cut to the stated length and turned into an object by MessageUtils.handle before it
 * reaches the listener. The counter restarts on close or error, so numbering begins at 1 again
 * with the next send.
 */
package com.solrenor.lib.websocket;

import com.solrenor.lib.FIMLog;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;

import net.MsgDefine;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class GameSocket extends WebSocketClient {
    private static final String TAG = "GameSocket";
    private int packCount = 0;
    private NetListener callBack = null;

    public GameSocket(URI serverUri, NetListener callBack) {
        super(serverUri);
        this.callBack = callBack;
        // A timeout of 0 turns off the library's lost-connection ping checks.
        this.setConnectionLostTimeout(0);
    }


    /**
     * Synchronized so that the counter increment and the send happen together, which keeps counter
     * values in send order across threads. Returns true only when the frame was handed to an open
     * socket; a closed socket or a thrown exception gives false.
     */
    public synchronized boolean sendData(MsgDefine.CLIENT_MSG_ID cmd, byte[] buf) {
        // The logged length includes the 8 header bytes, so a 10-byte payload logs len=18.
        FIMLog.i(TAG, "sendData cmd = " + cmd.getNumber() + " len=" + (buf.length + 8) + " time=" + System.currentTimeMillis());

        // 8个头部
        packCount++;
        // The header is 4 bytes of counter, 2 of command and 2 of payload length; the length field
        // holds only what fits in a short.
        byte[] packCountBys = NetUtils.intToBytes(packCount);
        byte[] cmdBys = NetUtils.shortToByteArray((short) cmd.getNumber());
        byte[] lenBys = NetUtils.shortToByteArray((short) buf.length);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(packCountBys, 0, packCountBys.length);
        outputStream.write(cmdBys, 0, cmdBys.length);
        outputStream.write(lenBys, 0, lenBys.length);
        outputStream.write(buf, 0, buf.length);

        boolean socketSent = false;
        try {
            if (isOpen()) {
                send(outputStream.toByteArray());
                socketSent = true;
            } else {
                outputStream.close();
            }
        } catch (Exception ex) {
            FIMLog.i(TAG, ex.toString());
        }
        return socketSent;
    }


    @Override
    public void onOpen(ServerHandshake handshakedata) {
        FIMLog.i(TAG, handshakedata.toString());

        if (callBack != null)
            callBack.onConnected(this);

    }

    @Override
    public void onMessage(String message) {
        System.out.println("onMessage=>" + message);
    }

    @Override
    public void onMessage(ByteBuffer message) {
        super.onMessage(message);
        // A frame shorter than the header is dropped.
        if (message.remaining() < 8) {
            FIMLog.i(TAG, "onMessage frame too short byte=" + message.remaining());
            return;
        }
        // ByteBuffer reads big-endian, so reversing treats the header as little-endian: the bytes
        // 01 00 00 00 give 1.
        int uin = Integer.reverseBytes(message.getInt());
        short cmdid = Short.reverseBytes(message.getShort());
        short len = Short.reverseBytes(message.getShort());

        FIMLog.i(TAG, "uin=" + uin + " cmd=" + cmdid + " len=" + len + " byte=" + message.limit() + " time=" + System.currentTimeMillis());

        // A negative length, or one longer than the bytes left, drops the frame; bytes past the
        // stated length are ignored.
        if (len < 0 || len > message.remaining()) {
            FIMLog.i(TAG, "onMessage invalid len=" + len + " remaining=" + message.remaining());
            return;
        }

        byte[] bytes = new byte[len];
        message.get(bytes);

        MsgDefine.CLIENT_MSG_ID cmd = MsgDefine.CLIENT_MSG_ID.valueOf(cmdid);
        // A failure while decoding or handling the payload is printed and swallowed here rather
        // than thrown out of onMessage.
        try {
            onData(cmd, MessageUtils.handle(cmd, bytes, uin));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onData(final MsgDefine.CLIENT_MSG_ID cmd, final Object data) {
        // A null result from MessageUtils.handle is not passed on; the time the listener takes is
        // logged.
        if (callBack == null || data == null)
            return;
        FIMLog.i(TAG, "onData=>" + cmd.getNumber());
        long startTime = System.currentTimeMillis();
        callBack.onData(this, cmd, data);
        FIMLog.i(TAG, "onData cmd = " + cmd + " time = " + (System.currentTimeMillis() - startTime));
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        packCount = 0;
        FIMLog.i(TAG, "===>" + code + "---->" + remote);

        if (callBack != null)
            callBack.onClose(this);

    }

    @Override
    public void onError(Exception ex) {
        packCount = 0;
        FIMLog.i(TAG, "onError==>" + ex.toString());
        if (callBack != null) {
            callBack.onError(this, ex);

        }
    }

    public void setCallBack(NetListener callBack) {
        this.callBack = callBack;
    }
}
