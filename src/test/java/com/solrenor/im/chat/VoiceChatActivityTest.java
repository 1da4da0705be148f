package com.solrenor.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solrenor.R;
import com.solrenor.lib.FIMApp;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.db.DaoManager;
import com.solrenor.lib.http.GsonMgr;
import com.solrenor.lib.http.api.been.UserInfo;
import com.solrenor.lib.voice.VoiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/** J19, the called side: ring, accept, talk with the caller in the channel, the caller hangs up. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatActivityTest {
    private static final long CHAT = (5L << 32) + 7;

    @Test
    public void acceptTalkAndEndWhenTheCallerLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FUIKit.init(app);
        DaoManager.getInstance().init(7);
        UserData.INSTANCE.setUser(GsonMgr.getGson().fromJson("{\"uid\":7}", UserInfo.class));
        VoiceUtil.initVoice(app);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));

        VoiceChatActivity.Companion.start(app, 5, 1, "token", CHAT);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<VoiceChatActivity> controller = Robolectric.buildActivity(VoiceChatActivity.class, intent).setup();
        VoiceChatActivity activity = controller.get();
        TextView state = activity.findViewById(R.id.voice_state);
        assertTrue(FIMApp.isChatVoiceIng);
        assertEquals(activity.getString(R.string.voice_incoming), state.getText().toString());

        List<String> callerSaw = new ArrayList<>();
        RtcEngine caller = RtcEngine.create(app, "app", new IRtcEngineEventHandler() {
            public void onUserJoined(int uid, int elapsed) {
                callerSaw.add("joined " + uid);
            }

            public void onUserOffline(int uid, int reason) {
                callerSaw.add("offline " + uid);
            }
        });
        caller.joinChannel("token", String.valueOf(CHAT), null, 5);
        activity.findViewById(R.id.voice_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.voice_in_call, 0, 0), state.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(activity.getString(R.string.voice_in_call, 0, 3), state.getText().toString());
        assertEquals("[joined 7]", callerSaw.toString());

        caller.leaveChannel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertFalse(FIMApp.isChatVoiceIng);
        assertEquals(0, VoiceUtil.getChatKey());
    }
}
