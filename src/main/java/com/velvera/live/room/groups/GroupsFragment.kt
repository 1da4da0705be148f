/*
 * Shows only group conversations in a SwipeRecyclerView backed by GroupsAdapter. They come from
 * the observable IMApp.conversation and are kept where FIMUtils.isGroup accepts the id. Tapping a
 * row posts a RoomChatPrivateEvent with the conversation id and name, which GMFragment handles by
 * opening that chat.
 */
package com.velvera.live.room.groups

import android.os.Bundle
import android.view.View
import com.solrenor.im.IMApp
import com.solrenor.lib.entity.Conversation
import com.solrenor.lib.fim.FIMUtils
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.event.RoomChatPrivateEvent
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.greenrobot.eventbus.EventBus

class GroupsFragment : BaseFragment<DefaultViewModel>() {
    override fun getContentLayout(): Int {
        return R.layout.fragment_room_groups
    }

    /**
     * Created once per fragment instance, so the same adapter is reattached when the view is
     * recreated.
     */
    private val adapter: GroupsAdapter by lazy { GroupsAdapter() }

    companion object {
        fun newInstance(): GroupsFragment {
            return GroupsFragment()
                .apply {
                    arguments = Bundle()
                }
        }
    }

    override fun onContentViewCreated(view: View?) {
        super.onContentViewCreated(view)
        requireView().findViewById<SwipeRecyclerView>(R.id.recycler_view).let {
            it.adapter = adapter
        }
        // Observed with the view as owner, so updates stop once the view is destroyed.
        IMApp.conversation.observe(viewLifecycleOwner) {
            // A null list from the source yields null here, which leaves the inner adapter with
            // zero rows.
            adapter.conversations = it?.filter { conversation ->
                FIMUtils.isGroup(conversation.id)
            }
            adapter.finishLoadMore(false)
        }
        adapter.adapter.setOnItemClickListener { _, position ->
            adapter.adapter.data?.getOrNull(position)?.let { item ->
                if (item is Conversation) {
                    EventBus.getDefault()
                        .post(RoomChatPrivateEvent(item.id, item.conversationName))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
