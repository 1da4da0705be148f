// Stand-in for the Kotlin Android Extensions synthetic accessors of layout fragment_single_chat.
// Their types are platform types (from a Java call), as the plugin's were.
package kotlinx.android.synthetic.main.fragment_single_chat

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.solrenor.lib.ui.ChatLayout
import com.velvera.live.R

/**
 * This stub looks the view up on every call, whereas the plugin caches the views it has found.
 */
val Fragment.chatLayout get() = Views.find<ChatLayout>(this, R.id.chatLayout)

val Fragment.ivBack get() = Views.find<ImageView>(this, R.id.ivBack)

val Fragment.tvName get() = Views.find<TextView>(this, R.id.tvName)
