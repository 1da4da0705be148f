// Stand-in for io.agora.rtc.RtcEngine of the Agora RTC SDK 3.x. Engines of one process meet in
// named channels held in memory: joining reports onJoinChannelSuccess to the joiner and
// onUserJoined to both sides, leaving reports onLeaveChannel and onUserOffline. No audio is
// carried. Callbacks are posted to the main looper.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static int nextUid = 1000;
    private static final int USER_OFFLINE_QUIT = 0;

    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private int uid;
    private long joinedAt;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new Exception("RtcEngine: context and app id are required");
        }
        return new RtcEngine(handler);
    }

    public int enableAudio() {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (channel != null) {
                return -17; // ERR_JOIN_CHANNEL_REJECTED: already in a channel
            }
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : nextUid++;
            joinedAt = SystemClock.elapsedRealtime();
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        final String ch = channelName;
        final int me = uid;
        // Callbacks run on the main looper here, but the real SDK calls the handler on a thread of
        // its own, so handler code that touches views works only in this stub. The elapsed time is
        // always 0.
        main.post(() -> handler.onJoinChannelSuccess(ch, me, 0));
        for (RtcEngine other : others) {
            final int otherUid = other.uid;
            // Every member is reported here. In the SDK's live-broadcast profile only hosts
            // trigger onUserJoined, and setClientRole is a no-op in this stub.
            other.main.post(() -> other.handler.onUserJoined(me, 0));
            main.post(() -> handler.onUserJoined(otherUid, 0));
        }
        return 0;
    }

    public int leaveChannel() {
        List<RtcEngine> others;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        final int me;
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            others = new ArrayList<>(members);
            stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
            me = uid;
            channel = null;
        }
        main.post(() -> handler.onLeaveChannel(stats));
        for (RtcEngine other : others) {
            other.main.post(() -> other.handler.onUserOffline(me, USER_OFFLINE_QUIT));
        }
        return 0;
    }
}
