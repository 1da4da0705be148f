package com.velvera.live.room

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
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
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, GMFragment.newInstance())
                .commit()
        }
    }
}
