/*
 * Lists matches as collapsible competition groups inside a BaseRefreshAdapter. The outer data
 * setter groups matches by competitionId and hands the groups to the inner Adapter. The inner
 * setter loads them with setExpandableList and calls onDataChanged. The inner adapter binds group
 * headers (title, top marker, arrow) and match rows (time, teams, status, score and a nested
 * anchor list). The group holder keeps its own collapse flag to swap arrow icons on click, and
 * each bind resets that flag from the adapter's expansion state.
 */
package com.velvera.live.main.schedule

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseRefreshAdapter
import com.velvera.base.util.ImageLoadUtil
import com.velvera.base.util.TimeFormatter
import com.velvera.base.util.getColor
import com.velvera.base.util.getDimen
import com.velvera.base.util.gone
import com.velvera.base.util.inflate
import com.velvera.base.util.invisible
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.Match
import com.velvera.live.entity.MatchGroupEntity
import com.velvera.live.main.schedule.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter
import com.velvera.live.main.schedule.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.velvera.live.main.schedule.expandablerecyclerview.models.ExpandableGroup
import com.velvera.live.main.schedule.expandablerecyclerview.viewholders.ChildViewHolder
import com.velvera.live.main.schedule.expandablerecyclerview.viewholders.GroupViewHolder
import com.velvera.live.room.RoomActivity

/**
 * showDate goes to the inner adapter, where it turns on per-row date labels.
 */
class MatchListExpandableAdapter(showDate: Boolean = false)
    : BaseRefreshAdapter<MatchListExpandableAdapter.Adapter>(Adapter(showDate = showDate)) {

    override fun getEmptyLayoutWhenNoData(): Int = R.layout.layout_football_empty

    override fun bindHeader(holder: BaseAdapter.BaseViewHolder?) {
    }

    override fun getHeaderLayout(): Int = 0

    class Adapter(private val showDate: Boolean = false) : MultiTypeExpandableRecyclerViewAdapter<GroupViewHolder, ChildViewHolder>() {
        init {
            this.setOnGroupExpandCollapseListener(object : GroupExpandCollapseListener {
                override fun onGroupExpanded(positionStart: Int, itemCount: Int) {

                }

                override fun onGroupCollapsed(positionStart: Int, itemCount: Int) {
                }
            })
        }

        /**
         * A null value clears the field but leaves the previous expandable list loaded, and
         * onDataChanged still runs in both cases.
         */
        var data: List<MatchGroupEntity>? = null
            set(value) {
                field = value
                if (value != null) {
                    setExpandableList(value)
                }
                onDataChanged()
            }

        override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): GroupViewHolder {
            // The parent is asserted non-null with !!, so a null parent throws.
            return ExpandableGroupViewHolder(parent!!.inflate(R.layout.item_schedule_match_group), this)
        }

        override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): ChildViewHolder {
            return ExpandableChildViewHolder(parent!!.inflate(R.layout.item_schedule_match), this)
        }

        override fun onBindChildViewHolder(holder: ChildViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
            // Throws if the group item is not a Match; a null item makes the bind return
            // early.
            val model = group?.items?.get(childIndex) as Match? ?: return

            holder?.let {
                if (showDate) {
                    // matchTime is scaled by 1000 before formatting, so 1700000000 is passed as
                    // 1700000000000.
                    val curDate = ScheduleListFragment.getDateString(model.matchTime * 1000)
                    // the first child of a group has no previous item to compare with
                    val prevDate = if (childIndex > 0) ScheduleListFragment.getDateString((group?.items?.get(childIndex - 1) as Match).matchTime * 1000) else null
                    // Dates are compared as formatted strings. If children 1 and 2 fall on the
                    // same day, child 2 hides tvDate and shows the divider, while a child on a new
                    // day shows its date and hides the divider.
                    if (curDate == prevDate) {
                        //更多条目匹配显示精简日期,分割线显示
                        it.getView(R.id.divider).visible()
                        it.getTextView(R.id.tvDate).gone()
                    } else {
                        //正常日期
                        it.getView(R.id.divider).gone()
                        it.getTextView(R.id.tvDate).apply {
                            this.visible()
                            text = curDate
                        }
                    }
                }

                it.addOnChildClickListener(R.id.ivCollect)

                val living = model.living()

                val showScoreAndColor = model.showScore()

                // Only hot == 1 shows ivHot, and any other value hides it.
                if (model.hot == 1) {
                    it.getImageView(R.id.ivHot).visible()
                    it.getImageView(R.id.ivHot).setImageResource(R.mipmap.remen)
                } else {
                    it.getImageView(R.id.ivHot).invisible()
                }

                it.getTextView(R.id.tvType).text = model.shortNameZh
                it.getTextView(R.id.tvTime).text = TimeFormatter.format(model.matchTime * 1000, "HH:mm")

                // A live row shows status_2 in tvPlayingStatus and the fixed live label in
                // tvStatus, while other rows show status_2 in tvStatus only.
                if (living) {
                    it.getTextView(R.id.tvPlayingStatus).visible()
                    it.getTextView(R.id.tvPlayingStatus).text = model.status_2
                } else {
                    it.getTextView(R.id.tvPlayingStatus).gone()
                }

                it.getTextView(R.id.tvStatus).text = if (living) "直播中" else model.status_2

                // showScore() chooses between the score text and the vs image, and the same flag
                // toggles tvScore with scoreInfo further down.
                if (showScoreAndColor) {
                    it.getTextView(R.id.vs).text = model.score
                    it.getTextView(R.id.vs).visible()
                    it.getImageView(R.id.imgVs).gone()
                } else {
                    it.getTextView(R.id.vs).gone()
                    it.getImageView(R.id.imgVs).visible()
                }

                // The colour is set whether or not the score text is shown, so a recycled row
                // never keeps the previous row's colour.
                it.getTextView(R.id.vs).setTextColor(getColor(if (living) R.color._FC182B else R.color._0D0D0D))

                // isStar decides between the collected and uncollected icon.
                it.getImageView(R.id.ivCollect).setImageResource(if (GlobalViewModel.isStar(model)) R.mipmap.ic_schedule_collected else R.mipmap.ic_schedule_collect)

                it.getImageView(R.id.ivCollect).gone()

                it.getTextView(R.id.tvHome).text = model.homeName
                it.getTextView(R.id.tvVisit).text = model.awayName

                ImageLoadUtil.loadRoundImage(it.getImageView(R.id.ivHome), model.homeLogo, getDimen(R.dimen.dp14))
                ImageLoadUtil.loadRoundImage(it.getImageView(R.id.ivVisit), model.awayLogo, getDimen(R.dimen.dp14))

                if (showScoreAndColor) {
                    it.getTextView(R.id.tvScore).visible()
                    it.getTextView(R.id.tvScore).text = model.scoreInfo
                } else {
                    it.getTextView(R.id.tvScore).gone()
                }

                // A new StreamingAnchorAdapter is built for the current match on every bind.
                val adapter = StreamingAnchorAdapter(model)

                (it.getView(R.id.rvAnchor) as RecyclerView).adapter = adapter

                // The anchor list and its line show only when host is non-null and non-empty, and
                // a null host hides both.
                if (model.host != null && model.host?.size != 0) {
                    it.getView(R.id.lineView).visible()
                    it.getView(R.id.rvAnchor).visible()
                } else {
                    it.getView(R.id.lineView).gone()
                    it.getView(R.id.rvAnchor).gone()
                }
                // The listener is replaced on each bind, so a click opens RoomActivity with the
                // type and id of the match currently bound.
                it.itemView.setOnClickListener { _ ->
                    RoomActivity.start(it.itemView.context, type = model.type, matchId = model.getId())
                }
            }
        }

        override fun onBindGroupViewHolder(holder: GroupViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
            if (holder != null) {
                holder.getTextView(R.id.matchName).text = group?.title
                // ivTop is shown for every group and then hidden only at flat position 0, and it
                // is reset each time because holders are recycled.
                holder.getView(R.id.ivTop).visible()
                // The arrow follows the group, since a recycled holder may have shown another one.
                (holder as? ExpandableGroupViewHolder)?.run {
                    isCollapse = !isGroupExpanded(groupIndex)
                    getImageView(R.id.groupArrow).setImageResource(if (isCollapse) R.mipmap.jiantou1 else R.mipmap.jiantou2)
                }
                if (flatPosition == 0) {
                    holder.getView(R.id.ivTop).gone()
                }
            }
        }
    }

    class ExpandableGroupViewHolder(itemView: View, adapter: BaseAdapter<*>) : GroupViewHolder(itemView, adapter) {

        /**
         * Set from the group's state on each bind and flipped on every click.
         */
        var isCollapse: Boolean = true

        /**
         * The flag flips after the base click handling, and the arrow is swapped at once without
         * waiting for a rebind. jiantou1 means collapsed and jiantou2 means expanded, matching
         * onBindGroupViewHolder.
         */
        override fun onClick(v: View) {
            super.onClick(v)
            isCollapse = !isCollapse
            if (isCollapse) {
                getImageView(R.id.groupArrow).setImageResource(R.mipmap.jiantou1)
            } else {
                getImageView(R.id.groupArrow).setImageResource(R.mipmap.jiantou2)
            }
        }

        /**
         * Arrow updates are handled in onClick and onBindGroupViewHolder instead.
         */
        override fun collapse() {
        }

        override fun expand() {
        }
    }

    class ExpandableChildViewHolder(itemView: View, adapter: BaseAdapter<*>) : ChildViewHolder(itemView, adapter)

    /**
     * Matches A(c1), B(c2), C(c1) become groups c1:[A, C] and c2:[B]. Null elements and null
     * competitionIds are skipped, and a null competitionName throws when that match opens a group.
     * A null list leaves the inner adapter untouched.
     */
    var data: List<Match>? = null
        set(value) {
            field = value
            if (value != null) {
                // one group per competition, in order of first appearance
                val map = LinkedHashMap<String, MatchGroupEntity>()
                value.forEach { match ->
                    if (match?.competitionId != null) {
                        val group = map[match.competitionId!!]
                        if (group == null) {
                            map[match.competitionId!!] = MatchGroupEntity().apply {
                                this.setTitle(match.competitionName!!)
                                this.addItems(match)
                            }
                        } else {
                            group.addItems(match)
                        }
                    }
                }
                // Assigning triggers the inner setter, which reloads the expandable list and calls
                // onDataChanged.
                adapter.data = map.values.toList()
            }
        }
}
