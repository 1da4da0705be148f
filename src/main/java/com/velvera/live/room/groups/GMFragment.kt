/*
 * Switches one child container between the group list and a single open chat, driven by EventBus
 * events handled on the main thread. A RoomChatPrivateEvent opens a PMCVFragment for the given
 * chat, and a RoomChatBackEvent clears chatId and puts the GroupsFragment list back. The chat id,
 * name and data are kept in fields, so a recreated view restores the last open chat instead of the
 * list. Bus registration lasts from view creation to view destruction.
 */
package com.velvera.live.room.groups

import android.os.Bundle
import android.view.View
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.entity.AutomaticallyData
import com.velvera.live.event.RoomChatBackEvent
import com.velvera.live.event.RoomChatPrivateEvent
import com.velvera.live.room.pm.PMCVFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GMFragment : BaseFragment<DefaultViewModel>() {
    override fun getContentLayout(): Int = R.layout.fragment_chat_with_anchor

    private var chatId: Long = 0
    private var chatName: String? = ""
    private var automaticallyData: MutableList<AutomaticallyData>? = null

    companion object {
        fun newInstance(): GMFragment {
            return GMFragment()
                .apply {
                    arguments = Bundle()
                }
        }
    }

    override fun onContentViewCreated(view: View?) {
        super.onContentViewCreated(view)
        EventBus.getDefault().register(this)
        // A zero chatId means no chat is open (none chosen yet, or the user went back to the list),
        // so the list is shown; otherwise the chat stored by the last showChatFragment is restored.
        if (chatId == 0L) {
            showConversionFragment()
        } else {
            showChatFragment(chatId, chatName, automaticallyData)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Registered with each view in onContentViewCreated, so unregistered with each view.
        EventBus.getDefault().unregister(this)
    }

    fun showChatFragment(chatId: Long, name: String?, data: MutableList<AutomaticallyData>?) {
        this.chatId = chatId
        this.chatName = name
        this.automaticallyData = data
        // When the fragment is not yet added, the transaction is skipped but the fields above are
        // already set, so onContentViewCreated opens this chat once the view exists.
        if (isAdded){
            childFragmentManager.beginTransaction()
                .replace(R.id.container, PMCVFragment.newInstance(chatId, name, data))
                .commit()
        }
    }

    fun showConversionFragment() {
        if (isAdded){
            childFragmentManager.beginTransaction()
                .replace(R.id.container, GroupsFragment.newInstance())
                .commit()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConversionFragmentEvent(event: RoomChatBackEvent) {
        chatId = 0
        showConversionFragment()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatEvent(event: RoomChatPrivateEvent) {
        // The event carries no automatic data, so null is stored and passed on, replacing any data
        // from an earlier call.
        showChatFragment(event.chatId, event.name, null)
    }

}
