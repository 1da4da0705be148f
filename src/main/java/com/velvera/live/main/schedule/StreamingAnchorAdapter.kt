/*
 * Lists the anchor names of one match, one padded text view per name, in the order of the host
 * list.
 */
package com.velvera.live.main.schedule

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvera.live.entity.Match

/**
 * One text row per anchor streaming the match.
 */
class StreamingAnchorAdapter(private val match: Match) : RecyclerView.Adapter<StreamingAnchorAdapter.Holder>() {

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        /**
         * 4 dp in pixels; at density 2.5 it is 10, as toInt drops the fraction.
         */
        val padding = (parent.resources.displayMetrics.density * 4).toInt()
        return Holder(TextView(parent.context).apply { setPadding(padding, padding, padding, padding) })
    }

    /**
     * A null host list gives no rows, so onBindViewHolder is never called and host is never read.
     */
    override fun getItemCount(): Int = match.host?.size ?: 0

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.textView.text = match.host[position]
    }
}
