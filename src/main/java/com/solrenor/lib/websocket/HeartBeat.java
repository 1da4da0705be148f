package com.solrenor.lib.websocket;

import com.solrenor.lib.fim.FIMSockManager;

import java.util.Timer;
import java.util.TimerTask;

import net.ClientLogicMsg;
import net.MsgDefine;

/**
 * Sends C2S_MSG_HEART every PERIOD_MS. When no reply has come for TIMEOUT_MS (local clock), asks
 * FIMSockManager to reconnect. A reply is seen as a change of nowSendTime, which FIMSockManager
 * sets to the server time of each reply.
 */
public class HeartBeat {
    private static final long PERIOD_MS = 10000;
    private static final long TIMEOUT_MS = 30000;

    public static long serverTime;
    public static long nowSendTime;

    private static Timer timer;
    private static long seenSendTime;
    private static long lastReplyLocal;

    public static synchronized void start() {
        // A second start() while running does nothing.
        if (timer != null) {
            return;
        }
        // The value seen before starting is the baseline, so it does not count as a reply.
        seenSendTime = nowSendTime;
        lastReplyLocal = System.currentTimeMillis();
        // A daemon timer does not keep the process alive.
        timer = new Timer("HeartBeat", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                beat();
            }
        }, PERIOD_MS, PERIOD_MS);
    }

    public static synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static void beat() {
        long now = System.currentTimeMillis();
        // Any change counts as a reply. Server time is never compared with the local clock.
        if (nowSendTime != seenSendTime) {
            seenSendTime = nowSendTime;
            lastReplyLocal = now;
        }
        // With the last reply at 0 s, the beats at 10 s, 20 s and 30 s pass (30000 is not over
        // 30000). The reconnect comes at the 40 s beat.
        if (now - lastReplyLocal > TIMEOUT_MS) {
            // Counted afresh, so a failed reconnect is retried after another timeout.
            lastReplyLocal = now;
            FIMSockManager.getInstance().heartTimeOutConnect();
            return;
        }
        // The local time goes in the request's svr time field.
        byte[] body = ClientLogicMsg.msg_heart_test.newBuilder().setSvrTime(now).build().toByteArray();
        FIMSockManager.getInstance().sendData(MsgDefine.CLIENT_MSG_ID.C2S_MSG_HEART, body);
    }
}
