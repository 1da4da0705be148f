/*
 * Receives voice channel events: joining, rejoining and leaving a channel, and other users joining
 * or going offline.
 */
package com.chat.agora;

import io.agora.rtc.IRtcEngineEventHandler;

public interface OnAgoraListener {
    void onJoinSuccess(String channel, int uid, int elapsed);

    void onRejoinSuccess(String channel, int uid, int elapsed);

    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);
}
