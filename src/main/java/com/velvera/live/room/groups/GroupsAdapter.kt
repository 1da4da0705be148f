/*
 * Lists chat rows inside a refresh adapter that supplies a header layout and an empty-state layout
 * around an inner adapter. Setting the outer conversations property hands the list to the inner
 * adapter's data, whose setter calls onDataChanged on each assignment. The inner adapter uses one
 * row layout for every position and fills it in two ways. A ChatRoom row shows picture, name, last
 * message and time with the badge and flags hidden. A Conversation row adds unread count, anchor
 * mark, mute, snap, @ and read-state indicators. For an item of any other type, only the click
 * listener is set.
 */
package com.velvera.live.room.groups

import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.ColorUtils
import com.solrenor.lib.entity.ChatRoom
import com.solrenor.lib.entity.Conversation
import com.solrenor.lib.fim.FaceManager
import com.solrenor.lib.ui.gatherimage.UserIconView
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseRefreshAdapter
import com.velvera.base.util.gone
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible
import com.velvera.live.R

class GroupsAdapter : BaseRefreshAdapter<GroupsAdapter.Adapter>(Adapter()) {

    override fun getHeaderLayout(): Int = R.layout.item_room_message_header

    /**
     * The header layout is shown with no data bound to it.
     */
    override fun bindHeader(holder: BaseAdapter.BaseViewHolder?) {

    }

    override fun getEmptyLayoutWhenNoData(): Int = R.layout.item_room_message_no_data

    class Adapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {
        /**
         * Assigning null is allowed and makes getItemCount return 0.
         */
        var data: List<Any>? = null
            set(value) {
                field = value
                onDataChanged()
            }

        /**
         * The layout id is returned as the view type, and newBaseViewHolder receives it as
         * viewType, so one holder kind serves ChatRoom and Conversation items alike.
         */
        override fun getItemViewType(position: Int): Int {
            return R.layout.item_room_group;
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseAdapter.BaseViewHolder {
            return newBaseViewHolder(parent, viewType, this)
        }

        override fun getItemCount(): Int = data?.size ?: 0

        override fun onBindViewHolder(holder: BaseAdapter.BaseViewHolder, position: Int) {
            // getOrNull skips the bind when position falls outside the current list, instead of
            // throwing.
            data?.getOrNull(position)?.let { item ->
                holder.setOnClickListener()
                // 如果是群聊
                if (item is ChatRoom) {
                    // The INVISIBLE assignment a few lines below is the one that holds, so the
                    // badge keeps its space in the row.
                    holder.getView(R.id.badge).gone()
                    // 名字
                    val icon = holder.getView(R.id.ivPortrait) as UserIconView
                    icon.setIconUrls(arrayListOf<Any>(item.pic))
                    holder.getTextView(R.id.tvTitle).text = item.roomname
                    // 未读消息数量
                    holder.getView(R.id.badge).visibility = View.INVISIBLE
                    // 最新消息内容
                    item.lastMsgContent?.let { content ->
                        if (content.isNotEmpty()) {
                            // Only non-empty text goes through emoji rendering; empty or null
                            // content clears the field, so a reused row does not keep the previous
                            // row's message.
                            val defColor = ColorUtils.getColor(R.color.fontColor)
                            FaceManager.handlerEmojiText(
                                holder.getTextView(R.id.tvContent),
                                item.lastMsgContent,
                                false, defColor
                            )
                        } else {
                            holder.getTextView(R.id.tvContent).text = ""
                        }
                    } ?: let {
                        holder.getTextView(R.id.tvContent).text = ""
                    }
                    // 最新消息时间
                    holder.getTextView(R.id.tvTime).text = item.chatRoomTime
                    // 禁言
                    holder.getImageView(R.id.imgMute).gone()
                    // 阅后即焚
                    holder.getImageView(R.id.imgSnapChat).gone()
                } else if (item is Conversation) {
                    val unreadBg = holder.getView(R.id.badge) as CardView
                    // 未读消息数量
                    unreadBg.visibility =
                        if (item.unreadCount > 0) View.VISIBLE else View.INVISIBLE
                    // Counts above 99 are capped, so 150 shows 99+ and 7 shows 7; a count of 0
                    // still sets the text 0, but the badge is INVISIBLE.
                    holder.getTextView(R.id.tvUnread)
                        .text = if (item.unreadCount > 99) {
                        "99+"
                    } else {
                        item.unreadCount.toString()
                    }

                    // 名字
                    val icon = holder.getView(R.id.ivPortrait) as UserIconView
                    icon.setIconUrls(item.iconUrls)
                    // This writes an empty name back into the Conversation object itself, not only
                    // into the view.
                    if (item.conversationName == null) {
                        item.conversationName = ""
                    }

                    icon.showAnchor(item.isAnchor)
                    holder.getTextView(R.id.tvTitle).text = item.conversationName
                    // 更新时间
                    holder.getTextView(R.id.tvTime).text = item.conversionTime
                    holder.getView(R.id.editCheckBox).gone()
                    holder.addOnChildClickListener(R.id.editCheckBox)

                    // 禁言标志
                    if (item.isMute) {
                        // Mute changes only the badge background here; the badge's visibility
                        // still follows unreadCount.
                        unreadBg.setCardBackgroundColor(ColorUtils.getColor(R.color.darkColor2))
                    } else {
                        unreadBg.setCardBackgroundColor(
                            ColorUtils.getColor(
                                R.color.read_dot_bg
                            )
                        )
                    }
                    // 禁言标志
                    holder.getImageView(R.id.imgMute).visibility =
                        if (item.isMute) View.VISIBLE else View.GONE
                    // 阅后即焚标志
                    holder.getImageView(R.id.imgSnapChat).visibility =
                        if (item.isSnap) View.VISIBLE else View.GONE
                    // 最新消息内容
                    FaceManager.handlerTitleEmojiText(
                        holder.getTextView(R.id.tvContent),
                        item.extData,
                        false
                    )

                    // 是否@我
                    if (item.atChatMsgNo > 0) {
                        // Any positive atChatMsgNo shows the @ marker; 0 or below hides it.
                        holder.getImageView(R.id.imgAt).visible()
                    } else {
                        holder.getImageView(R.id.imgAt).gone()
                    }

                    // 是否已读
                    when (item.msgReadType) {
                        1 -> {
                            // 未读
                            holder.getImageView(R.id.imgRead).visible()
                            holder.getImageView(R.id.imgRead)
                                .setImageResource(R.mipmap.ic_unread)
                        }
                        2 -> {
                            // 已读
                            holder.getImageView(R.id.imgRead).visible()
                            holder.getImageView(R.id.imgRead)
                                .setImageResource(R.mipmap.ic_read)
                        }
                        else -> {
                            // Any msgReadType other than 1 or 2, for example 0, hides the
                            // read-state icon.
                            holder.getImageView(R.id.imgRead).gone()
                        }
                    }
                }
            }
        }


    }

    /**
     * Only the setter forwards to the inner adapter; reading returns the list last assigned here,
     * even if adapter.data was set directly.
     */
    var conversations: List<Conversation>? = null
        set(value) {
            field = value
            adapter.data = value
        }

}
