/*
 * Keeps the state of one voice call in static fields and drives it through AgoraManager for audio
 * and MessageUtils for call signalling. A chatKey of 0 means no call is in progress: acceptCall
 * then does nothing, the ring timer will not time out, and hangUpCall sets the key back to 0. An
 * outgoing call starts with startCallUsers, which stores the key before sending the call message,
 * and joinChannel enters the audio channel under a key. startCallingTimer counts ticks and hangs
 * up by itself once the count passes MAX_CALL_TIME.
 */
package com.solrenor.lib.voice;

import android.content.Context;

import com.chat.agora.AgoraManager;
import com.solrenor.im.chat.CountTimer;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.event.VoiceCallingEvent;
import com.solrenor.lib.websocket.MessageUtils;

import org.greenrobot.eventbus.EventBus;

public class VoiceUtil {
    private static long uid;
    private static long chatKey;
    private static int callType;//0=打电话,1=接电话
    private static int callTime;//呼叫持续时间
    private static String agoraToken;
    /**
     * Tick count of the current ring timer; only stopCallingTimer resets it.
     */
    private static int callingTime;//呼叫时间
    private static CountTimer callCountTimer;
    private static int MAX_CALL_TIME = 30;
    /**
     * Stored and returned as given; nothing in this class reads it.
     */
    private static int mState;

    public static int getState(){
        return mState;
    }


    public static void setState(int state) {
        mState = state;
    }

    public static int getCallTime() {
        return callTime;
    }

    public static void setCallTime(int callTime) {
        VoiceUtil.callTime = callTime;
    }

    /**
     * Only callers of this method advance callTime; the ring timer here does not touch it.
     */
    public static void plusCallTime() {
        VoiceUtil.callTime++;
    }


    public static long getUid() {
        return uid;
    }

    public static void setUid(long uid) {
        VoiceUtil.uid = uid;
    }

    public static String getAgoraToken() {
        return agoraToken;
    }

    public static void setAgoraToken(String token) {
        VoiceUtil.agoraToken = token;
    }

    public static int getCallType() {
        return callType;
    }

    /**
     * @param type 1=收到电话 0=拨打电话
     */
    public static void setCallType(int type) {
        callType = type;
    }

    public static long getChatKey() {
        return chatKey;
    }

    public static void setChatKey(long chatKey) {
        VoiceUtil.chatKey = chatKey;
    }


    public static void initVoice(Context context) {
        AgoraManager.getInstance().init(context);
    }


    public static void startCallingTimer() {
        // Any earlier timer is cancelled first, so at most one timer ticks at a time.
        if (callCountTimer != null) {
            callCountTimer.cancel();
            callCountTimer = null;
        }
        callCountTimer = new CountTimer(new CountTimer.View() {
            @Override
            public void onTick() {
                callingTime++;
                // Example: with MAX_CALL_TIME at 30, tick 31 makes callingTime 31 and hangs up;
                // hangUpCall sets chatKey to 0, so later ticks do not hang up again.
                if (callingTime > MAX_CALL_TIME && chatKey != 0) {
                    //超时30s挂断
                    hangUpCall();
                    EventBus.getDefault().post(VoiceCallingEvent.getInstance());
                }
            }
        });
        callCountTimer.start();
    }

    public static void stopCallingTimer() {
        if (callCountTimer != null) {
            callCountTimer.cancel();
            callCountTimer = null;
            callingTime = 0;
        }
    }


    public static void startCallUsers(int userId, String token) {
        // The key comes from the callee and the signed-in user. It is stored before the message
        // goes out, so acceptCall, hangUpCall and the timer act on this call.
        long chatKey = FUIKit.createChatKey(userId, UserData.INSTANCE.getUid());
        VoiceUtil.chatKey = chatKey;
        MessageUtils.msg_voice_call(chatKey, token);
    }


    public static void acceptCall() {
        if (chatKey == 0) {
            return;
        }
        MessageUtils.msg_oper_voice_call(chatKey, 1);
    }


    public static void hangUpCall() {
        AgoraManager.getInstance().leaveChannel();
        // Operation code 2 goes out with the key before the key is cleared; clearing it first
        // would send 0.
        MessageUtils.msg_oper_voice_call(chatKey, 2);
        chatKey = 0;
    }

    public static void refuseCall() {
        // Unlike hangUpCall, this sends no operation message and leaves chatKey unchanged.
        AgoraManager.getInstance().leaveChannel();
    }

    public static void joinChannel(String agoraToken, long chatKey) {
        VoiceUtil.chatKey = chatKey;
        AgoraManager.getInstance().joinChannel(agoraToken, chatKey, (int) UserData.INSTANCE.getUid());
    }
}
