/*
 * Shows a dismissible popup with a cover image, and a tap on the image or the join button both
 * dismisses it and passes the tapped view to a Callback. The companion show() builds the dialog,
 * puts the url and cover strings into the arguments Bundle and keeps the callback as a plain
 * field. onViewCreated then reads the cover lazily from those arguments to load the image and wire
 * the clicks.
 */
package com.velvera.live.common

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.velvera.base.dialog.BaseDialog
import com.velvera.base.util.ImageLoadUtil
import com.velvera.base.util.getDimen
import com.velvera.base.util.load
import com.velvera.live.R

class ActivityDialog : BaseDialog() {
    private val url: String? by lazy {
        arguments?.getString("url")
    }

    private val cover: String? by lazy {
        arguments?.getString("cover")
    }

    override fun getLayout(): Int = R.layout.dialog_activtiy

    override fun getMargin(): Int = getDimen(R.dimen.dp10)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Covers ending in ".gif" go through loadGif, and anything else, including a null cover,
        // goes to the plain load extension.
        if (cover?.endsWith(".gif") == true) {
            ImageLoadUtil.loadGif(requireView().findViewById(R.id.buttonActivity), cover, 0)
        } else {
            requireView().findViewById<ImageView>(R.id.buttonActivity).load(cover)
        }
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            close()
        }
        requireView().findViewById<ImageView>(R.id.buttonActivity).setOnClickListener {
            // close() runs before the callback, so the dialog is already dismissed when onActivity
            // fires.
            close()
            onClickActivity(it)
        }
        requireView().findViewById<Button>(R.id.join).setOnClickListener {
            close()
            onClickActivity(it)
        }
    }

    /**
     * Set only by show(); while it is null, taps just dismiss the dialog.
     */
    private var callback: Callback? = null

    interface Callback {
        fun onActivity(view: View)
    }

    private fun onClickActivity(view: View) {
        callback?.onActivity(view)
    }

    private fun close() {
        dismiss()
    }

    companion object {

        fun show(context: Context, url: String?, cover: String?, callback: Callback) {
            // For any other Context, show() returns without building a dialog.
            if (context is FragmentActivity) {
                val dialog = ActivityDialog().apply {
                    this.callback = callback
                    this.arguments = Bundle()
                        .apply {
                            putString("url", url)
                            putString("cover", cover)
                        }
                }
                // The new instance's hash code is used as the fragment tag.
                dialog.show(context.supportFragmentManager, dialog.hashCode().toString())
            }
        }
    }
}
