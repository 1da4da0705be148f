/*
 * Holds one RTC engine per process and drives it through init, joinChannel and leaveChannel. init
 * must run first: it creates the engine with audio enabled, in live-broadcasting mode and with the
 * broadcaster role. Until then the engine stays null, and join and leave do nothing. The inner
 * event handler passes join, rejoin, leave and remote-user events to whichever listener was set
 * last. It drops them while no listener is set.
 */
package com.chat.agora;

import android.content.Context;
import android.util.Log;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * Single process-wide holder of the RTC engine; callbacks from the engine are forwarded to
 * mListener, set through setListener.
 */
public class AgoraManager {
    /**
     * Null until init succeeds; every engine call below checks it first.
     */
    private RtcEngine mRtcEngine;
    private OnAgoraListener mListener;
    private static AgoraManager instance;

    /**
     * Creates the shared instance on the first call; every call takes the class lock before
     * reading it.
     */
    public static AgoraManager getInstance() {
        synchronized(AgoraManager.class) {
            if(instance == null) {
                synchronized(AgoraManager.class) {
                    if(instance == null) {
                        instance = new AgoraManager();
                    }
                }
            }

            return instance;
        }
    }

    private AgoraManager() {
    }

    public void init(Context context) {
        try {
            // Any exception from engine creation is only printed, leaving mRtcEngine null; a later
            // joinChannel or leaveChannel then does nothing.
            this.mRtcEngine = RtcEngine.create(context, "YOUR_AGORA_APP_ID", this.mHandler);
            this.mRtcEngine.enableAudio();
            // The broadcaster role in this profile lets the client publish its own audio, not only
            // receive others'.
            this.mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            this.mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void joinChannel(String token, long chatKey, int uid) {
        if (this.mRtcEngine == null) {
            return;
        }
        // The channel name is chatKey in decimal, so chatKey 42 joins channel "42". The result
        // code is logged at error level whatever it is; Agora returns 0 on success and a negative
        // code on failure.
        int res = this.mRtcEngine.joinChannel(token, chatKey+"", null, uid);
        Log.e("joinChannel","==>"+res+" chatKey="+chatKey+" uid=>"+uid);
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding, and engine events are then
     * dropped.
     */
    public void setListener(OnAgoraListener listener) { this.mListener = listener; }

    public void leaveChannel() {
        if (this.mRtcEngine != null) {
            this.mRtcEngine.leaveChannel();
        }
    }

    /**
     * Field initializers run during construction, so this handler already exists when init hands
     * it to RtcEngine.create.
     */
    private IRtcEngineEventHandler mHandler = new IRtcEngineEventHandler() {
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            if(AgoraManager.this.mListener != null) {
                AgoraManager.this.mListener.onJoinSuccess(channel, uid, elapsed);
            }

        }

        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            if(AgoraManager.this.mListener != null) {
                AgoraManager.this.mListener.onRejoinSuccess(channel, uid, elapsed);
            }

        }

        public void onLeaveChannel(RtcStats stats) {
            if(AgoraManager.this.mListener != null) {
                AgoraManager.this.mListener.onLeaveChannel(stats);
            }

        }

        public void onUserJoined(int uid, int elapsed) {
            if(AgoraManager.this.mListener != null) {
                AgoraManager.this.mListener.onUserJoined(uid, elapsed);
            }

        }

        public void onUserOffline(int uid, int reason) {
            if(AgoraManager.this.mListener != null) {
                AgoraManager.this.mListener.onUserOffline(uid, reason);
            }

        }
    };

    public void writeAudioStream(byte[] audioData) {
    }
}
