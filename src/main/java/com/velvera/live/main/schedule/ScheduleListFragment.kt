/*
 * Schedule page: newInstance stores the matches as a parcelable list argument. onCreateView builds
 * a RecyclerView whose date-showing expandable adapter gets that list. getDateString formats a
 * time for a row's date.
 */
package com.velvera.live.main.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.util.TimeFormatter
import com.velvera.live.entity.Match

/**
 * The schedule: the matches of the "matches" argument grouped by competition, each row with its
 * date.
 */
class ScheduleListFragment : Fragment() {

    companion object {
        fun newInstance(matches: ArrayList<Match>): ScheduleListFragment =
            ScheduleListFragment().apply {
                // Stored as an argument so the list comes back when the system recreates the
                // fragment.
                arguments = Bundle().apply { putParcelableArrayList("matches", matches) }
            }

        /**
         * Epoch milliseconds become the date and short weekday name in the device locale and time
         * zone.
         */
        fun getDateString(millis: Long): String = TimeFormatter.format(millis, "yyyy-MM-dd EEE")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val adapter = MatchListExpandableAdapter(showDate = true)
        // Null when the fragment was created without newInstance's argument.
        adapter.data = arguments?.getParcelableArrayList<Match>("matches")
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }
}
