/*
 * Kotlin extensions for views: visibility shortcuts, inflating into a parent, image loading, and
 * resource lookups through the application context. They also include a helper that makes a
 * BaseAdapter holder from a layout id.
 */
package com.velvera.base.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.velvera.base.adapter.BaseAdapter

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Null entries are skipped, so views that may not exist can be passed as they are.
 */
fun gone(vararg views: View?) {
    views.forEach { it?.gone() }
}

/**
 * Inflates with the parent's layout params but without attaching, as RecyclerView holders need.
 */
fun ViewGroup.inflate(@LayoutRes id: Int): View = LayoutInflater.from(context).inflate(id, this, false)

fun ImageView.load(url: String?) {
    com.solrenor.lib.utils.ImageLoadUtil.load(this, url)
}

/**
 * Resolved with the application context, so activity theme attributes do not apply.
 */
fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(App.getApplicationContext(), id)

/** Pixel size of the dimension. */
fun getDimen(@DimenRes id: Int): Int = App.getApplicationContext().resources.getDimensionPixelSize(id)

/**
 * Inflates the layout id given as the view type and ties the holder to the adapter for click
 * reports.
 */
fun newBaseViewHolder(parent: ViewGroup, @LayoutRes viewType: Int, adapter: BaseAdapter<*>): BaseAdapter.BaseViewHolder =
    BaseAdapter.BaseViewHolder(parent.inflate(viewType), adapter)
