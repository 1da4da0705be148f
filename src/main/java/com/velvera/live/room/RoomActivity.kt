package com.velvera.live.room

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.solrenor.lib.ui.ChatLayout
import com.solrenor.lib.ui.action.UserLongClickAction
import com.velvera.live.R
import com.velvera.live.room.groups.GMFragment

/**
 * The room of one match: hosts the room chat (GMFragment).
 */
class RoomActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context, type: Int, matchId: Int) {
            val intent = Intent(context, RoomActivity::class.java)
                .putExtra("type", type)
                .putExtra("matchId", matchId)
            // A context that is not an Activity, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is built in code, so the fragment is placed by R.id.container alone.
        setContentView(FrameLayout(this).apply { id = R.id.container })
        // After recreation the fragment manager restores GMFragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, GMFragment.newInstance())
                .commit()
        }
    }

    /**
     * The member picked in ATSelectUserActivity (started with request 998 when "@" is typed):
     * the typed "@" gives way to the chat's own mention of that member.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other requests, cancelled picks and results without data are left alone.
        if (requestCode != 998 || resultCode != RESULT_OK || data == null) return
        // With no chat layout or input text yet there is nothing to edit.
        val text = findViewById<ChatLayout>(R.id.chatLayout)?.inputLayout?.inputText?.text ?: return
        // Only a trailing "@" is removed; an "@" elsewhere in the text stays.
        if (text.endsWith("@")) text.delete(text.length - 1, text.length)
        // A missing "uid" extra gives 0, and the long is narrowed to Int for the call.
        UserLongClickAction.getInstance().userLongClick(null, data.getLongExtra("uid", 0).toInt())
    }
}
