/*
 * Runs one voice call screen. onCreate copies the extras into VoiceUtil's shared call state,
 * starts its calling timer, and shows either accept and refuse (incoming) or hang-up alone
 * (outgoing). The call then moves on through three sources: the buttons, AgoraManager's listener
 * (a peer joining starts the talk clock, a peer going offline ends the call), and EventBus events
 * matched by chatKey. Every ending goes through endCall, and its ended flag lets only the first
 * one act, so onDestroy's endCall(true) hangs up only when nothing ended the call earlier.
 * onDestroy then releases the timers, sound, listener and subscription and clears
 * FIMApp.isChatVoiceIng.
 */
package com.solrenor.im.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chat.agora.AgoraManager
import com.chat.agora.OnAgoraListener
import com.solrenor.R
import com.solrenor.lib.FIMApp
import com.solrenor.lib.FIMManager
import com.solrenor.lib.event.VoiceCallEvent
import com.solrenor.lib.event.VoiceCallingEvent
import com.solrenor.lib.utils.MediaUtil
import com.solrenor.lib.voice.VoiceUtil
import io.agora.rtc.IRtcEngineEventHandler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One voice call with another user, placed or received. While the screen is open
 * FIMApp.isChatVoiceIng is set. An unanswered call ends after VoiceUtil's 30 s; leaving the screen
 * hangs up.
 */
class VoiceChatActivity : AppCompatActivity() {
    companion object {
        /** answerOrCall: 0 = this user calls, 1 = this user is called. */
        fun start(ctx: Context, otherId: Int, answerOrCall: Int, token: String?, chatKey: Long) {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such
            // as a service or the application.
            ctx.startActivity(
                Intent(ctx, VoiceChatActivity::class.java)
                    .putExtra("otherId", otherId)
                    .putExtra("answerOrCall", answerOrCall)
                    .putExtra("token", token)
                    .putExtra("chatKey", chatKey)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    private lateinit var tvState: TextView
    private lateinit var btnAccept: View
    private lateinit var btnRefuse: View
    private lateinit var btnHangUp: View
    /**
     * Identifies this call; server events carrying another key are ignored.
     */
    private var chatKey = 0L
    /**
     * Set by the first endCall; it blocks a second hang-up and stops talking() from running after
     * the end.
     */
    private var ended = false
    /**
     * Each tick adds one second to VoiceUtil's call time and shows it as minutes and seconds, e.g.
     * 75 s gives 1 and 15.
     */
    private val talkTimer = CountTimer {
        VoiceUtil.plusCallTime()
        val t = VoiceUtil.getCallTime()
        tvState.text = getString(R.string.voice_in_call, t / 60, t % 60)
    }

    private val agoraListener = object : OnAgoraListener {
        override fun onJoinSuccess(channel: String?, uid: Int, elapsed: Int) {}
        override fun onRejoinSuccess(channel: String?, uid: Int, elapsed: Int) {}
        override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {}
        // runOnUiThread runs the step at once on the main thread, or posts it there from any other
        // thread.
        override fun onUserJoined(uid: Int, elapsed: Int) {
            runOnUiThread { talking() }
        }

        // The other user leaving, whatever the reason code, ends the call through endCall(true),
        // so VoiceUtil.hangUpCall() is also called.
        override fun onUserOffline(uid: Int, reason: Int) {
            runOnUiThread { endCall(true) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_chat)
        val otherId = intent.getIntExtra("otherId", 0)
        // Any answerOrCall other than 1, including a missing extra, is treated as an outgoing
        // call.
        val incoming = intent.getIntExtra("answerOrCall", 0) == 1
        chatKey = intent.getLongExtra("chatKey", 0)
        FIMApp.isChatVoiceIng = true
        VoiceUtil.setUid(otherId.toLong())
        VoiceUtil.setCallType(if (incoming) 1 else 0)
        VoiceUtil.setAgoraToken(intent.getStringExtra("token"))
        VoiceUtil.setChatKey(chatKey)
        // Call time restarts at zero here; the talk timer counts up from it.
        VoiceUtil.setCallTime(0)

        val name = FIMManager.getInstance().getUserName(otherId)
        // Falls back to the numeric id when FIMManager has no name, e.g. 1001.
        findViewById<TextView>(R.id.voice_name)!!.text = if (name.isNullOrEmpty()) otherId.toString() else name
        tvState = findViewById<TextView>(R.id.voice_state)!!
        btnAccept = findViewById<View>(R.id.voice_accept)!!
        btnRefuse = findViewById<View>(R.id.voice_refuse)!!
        btnHangUp = findViewById<View>(R.id.voice_hang_up)!!
        btnAccept.setOnClickListener { accept() }
        btnRefuse.setOnClickListener { endCall(true) }
        btnHangUp.setOnClickListener { endCall(true) }

        // The listener and the subscription are set before the calling timer starts, so a timeout
        // or answer that follows reaches this screen.
        AgoraManager.getInstance().setListener(agoraListener)
        EventBus.getDefault().register(this)
        // talking() stops this timer once the other user joins the channel.
        VoiceUtil.startCallingTimer()
        if (incoming) {
            MediaUtil.playCall()
            tvState.setText(R.string.voice_incoming)
            btnHangUp.visibility = View.GONE
        } else {
            tvState.setText(R.string.voice_calling)
            btnAccept.visibility = View.GONE
            btnRefuse.visibility = View.GONE
        }
    }

    /** The caller joins the channel when the server tells it the call was answered. */
    private fun accept() {
        // Stops the ring tone before joining; the talk clock starts only when the other user shows
        // up in the channel, through onUserJoined.
        MediaUtil.stop()
        VoiceUtil.acceptCall()
        VoiceUtil.joinChannel(VoiceUtil.getAgoraToken(), chatKey)
        tvState.setText(R.string.voice_connecting)
        btnAccept.visibility = View.GONE
        btnRefuse.visibility = View.GONE
        btnHangUp.visibility = View.VISIBLE
    }

    private fun talking() {
        // A join reported after the call ended must not restart the clock.
        if (ended) return
        VoiceUtil.stopCallingTimer()
        // Shows 0:00 at once; the first tick comes one second later.
        tvState.text = getString(R.string.voice_in_call, 0, 0)
        talkTimer.start()
    }

    /** hangUp: tell the other side (refuse or hang up); otherwise the other side ended the call. */
    private fun endCall(hangUp: Boolean) {
        if (ended) return
        ended = true
        // When the other side ended the call, only the chat key in VoiceUtil is cleared and no
        // hang-up is sent.
        if (hangUp) VoiceUtil.hangUpCall() else VoiceUtil.setChatKey(0)
        tvState.setText(R.string.voice_ended)
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceCall(event: VoiceCallEvent) {
        // operType 1 only updates the text while the call is live; operType 2 means the other side
        // ended it.
        if (event.chatKey != chatKey) return
        if (event.operType == 1 && !ended) tvState.setText(R.string.voice_connecting)
        if (event.operType == 2) endCall(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallTimeout(event: VoiceCallingEvent) {
        // VoiceUtil has already hung up.
        endCall(false)
    }

    override fun onDestroy() {
        // Leaving the screen by any route hangs up, unless an earlier endCall already ran.
        endCall(true)
        VoiceUtil.stopCallingTimer()
        talkTimer.cancel()
        MediaUtil.stop()
        AgoraManager.getInstance().setListener(null)
        EventBus.getDefault().unregister(this)
        FIMApp.isChatVoiceIng = false
        super.onDestroy()
    }
}
