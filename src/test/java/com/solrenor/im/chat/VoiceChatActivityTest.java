package com.solrenor.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.solrenor.R;
import com.solrenor.lib.FIMApp;
import com.solrenor.lib.ImTest;
import com.solrenor.lib.voice.VoiceUtil;

import net.ClientLogicMsg.msg_oper_voice_call_rep;
import net.ClientLogicMsg.msg_oper_voice_call_req;
import net.ClientLogicMsg.msg_voice_call_nty;
import net.ClientLogicMsg.msg_voice_call_req;
import net.MsgDefine.CLIENT_MSG_ID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import standin.Directory;
import standin.ImServer;

/**
 * Voice calls between the app and a Peer over the IM stand-in, talking in the RTC stand-in. The
 * app's start (LiveApplication) gives AgoraManager its engine.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatActivityTest extends ImTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void ringTone() {
        // The ring tone gets a 200 ms duration and no preparation delay, so ShadowMediaPlayer can
        // play it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @Test
    public void aPeerCallsTheAppAnswersAndThePeerHangsUp() throws Exception {
        // nanoTime modulo 100000 gives each test a fresh account name, for example vc12345.
        Directory.User me = loginApp("vc" + System.nanoTime() % 100000, "secret1");
        Peer caller = new Peer("vcaller" + me.uid);
        // The call is identified by the two users' chat key; answers and hang-ups must carry it.
        long key = ImServer.chatKey(me.uid, caller.user.uid);
        caller.send(CLIENT_MSG_ID.C2S_MSG_VOICE_CALL_REQ, msg_voice_call_req.newBuilder().setChatkey(key)
                .setToken(ByteString.copyFromUtf8("tok-a")).build());

        // The incoming request alone must make the app start the call screen.
        ActivityController<VoiceChatActivity> screen = openedScreen();
        VoiceChatActivity activity = screen.get();
        TextView state = activity.findViewById(R.id.voice_state);
        assertEquals(activity.getString(R.string.voice_incoming), state.getText().toString());
        assertTrue(FIMApp.isChatVoiceIng);

        List<String> callerSaw = new CopyOnWriteArrayList<>();
        // The caller's engine exists before accepting, so its handler sees the app join.
        RtcEngine callerRtc = otherRtc(callerSaw);
        activity.findViewById(R.id.voice_accept).performClick();
        // Accepting must send the caller a notice with state 2 that carries the caller's own token
        // back.
        waitFor(() -> caller.last(msg_voice_call_nty.class).getState() == 2);
        msg_voice_call_nty answered = caller.last(msg_voice_call_nty.class);
        assertEquals("tok-a", answered.getToken().toStringUtf8());
        // The channel name is the chat key as text; the app must join that same channel.
        callerRtc.joinChannel(answered.getToken().toStringUtf8(), String.valueOf(answered.getChatkey()), null, caller.user.uid);
        waitFor(() -> activity.getString(R.string.voice_in_call, 0, 0).equals(state.getText().toString()));
        assertEquals("[joined " + me.uid + "]", callerSaw.toString());
        // 2.1 s of looper time moves the timer's second argument from 0 to 2; the extra 100 ms
        // covers the last tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(activity.getString(R.string.voice_in_call, 0, 2), state.getText().toString());
        assertTrue(FIMApp.isChatVoiceIng);

        // Opertype 2 from the caller ends the call on the app side.
        caller.send(CLIENT_MSG_ID.C2S_MSG_OPER_VOICE_CALL_REQ, oper(key, 2));
        waitFor(activity::isFinishing);
        waitFor(() -> callerSaw.contains("offline " + me.uid));
        screen.destroy();
        // After destroy both the in-call flag and the stored chat key are cleared.
        assertFalse(FIMApp.isChatVoiceIng);
        assertEquals(0, VoiceUtil.getChatKey());
        callerRtc.leaveChannel();
        caller.close();
    }

    @Test
    public void theAppCallsAPeerWhoAnswersAndTheAppHangsUp() throws Exception {
        Directory.User me = loginApp("vc" + System.nanoTime() % 100000, "secret1");
        Peer callee = new Peer("vcallee" + me.uid);
        // The outgoing call alone must open the call screen, showing the calling state.
        VoiceUtil.startCallUsers(callee.user.uid, "tok-b");

        ActivityController<VoiceChatActivity> screen = openedScreen();
        VoiceChatActivity activity = screen.get();
        TextView state = activity.findViewById(R.id.voice_state);
        assertEquals(activity.getString(R.string.voice_calling), state.getText().toString());
        waitFor(() -> callee.last(msg_voice_call_nty.class) != null);
        msg_voice_call_nty ring = callee.last(msg_voice_call_nty.class);
        assertEquals(me.uid, ring.getSrcUid());
        // The ring carries the caller's uid and the same chat key the server derives for the pair.
        assertEquals(ImServer.chatKey(me.uid, callee.user.uid), ring.getChatkey());

        List<String> calleeSaw = new CopyOnWriteArrayList<>();
        RtcEngine calleeRtc = otherRtc(calleeSaw);
        // Opertype 1 answers; the callee then joins with the token from the ring.
        callee.send(CLIENT_MSG_ID.C2S_MSG_OPER_VOICE_CALL_REQ, oper(ring.getChatkey(), 1));
        calleeRtc.joinChannel(ring.getToken().toStringUtf8(), String.valueOf(ring.getChatkey()), null, callee.user.uid);
        waitFor(() -> activity.getString(R.string.voice_in_call, 0, 0).equals(state.getText().toString()));
        assertEquals("[joined " + me.uid + "]", calleeSaw.toString());
        assertTrue(FIMApp.isChatVoiceIng);

        // Hanging up must send opertype 2, leave the channel and finish the screen.
        activity.findViewById(R.id.voice_hang_up).performClick();
        waitFor(() -> callee.last(msg_oper_voice_call_rep.class).getOpertype() == 2);
        waitFor(() -> calleeSaw.contains("offline " + me.uid));
        assertTrue(activity.isFinishing());
        screen.destroy();
        assertFalse(FIMApp.isChatVoiceIng);
        calleeRtc.leaveChannel();
        callee.close();
    }

    @Test
    public void aCallNobodyAnswersIsHungUpAfterThirtySeconds() throws Exception {
        Directory.User me = loginApp("vc" + System.nanoTime() % 100000, "secret1");
        Peer callee = new Peer("vsilent" + me.uid);
        VoiceUtil.startCallUsers(callee.user.uid, "tok-c");
        ActivityController<VoiceChatActivity> screen = openedScreen();
        waitFor(() -> callee.last(msg_voice_call_nty.class) != null);

        // 29 s: still ringing; 2 s more, 31 in all, passes the 30 s limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(screen.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.get().isFinishing());
        // The timeout hangs up with opertype 2, the same as a user would.
        waitFor(() -> callee.last(msg_oper_voice_call_rep.class) != null);
        assertEquals(2, callee.last(msg_oper_voice_call_rep.class).getOpertype());
        screen.destroy();
        assertFalse(FIMApp.isChatVoiceIng);
        callee.close();
    }

    /** The call screen the app started, created as the system would. */
    private ActivityController<VoiceChatActivity> openedScreen() {
        // Started intents are drained until the call screen's intent shows up; others are skipped.
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && VoiceChatActivity.class.getName().equals(next.getComponent().getClassName())) started.set(next);
            return started.get() != null;
        });
        // setup() runs create, start and resume, as the system would.
        return Robolectric.buildActivity(VoiceChatActivity.class, started.get()).setup();
    }

    /** The Peer's own RTC engine (the Peer speaks only the IM protocol), noting whom it sees. */
    private RtcEngine otherRtc(List<String> saw) throws Exception {
        // Joins and drops are recorded as "joined <uid>" and "offline <uid>" for the tests to
        // compare.
        return RtcEngine.create(app, "peer", new IRtcEngineEventHandler() {
            public void onUserJoined(int uid, int elapsed) { saw.add("joined " + uid); }
            public void onUserOffline(int uid, int reason) { saw.add("offline " + uid); }
        });
    }

    private static msg_oper_voice_call_req oper(long key, int type) {
        return msg_oper_voice_call_req.newBuilder().setChatkey(key).setOpertype(type).build();
    }
}
