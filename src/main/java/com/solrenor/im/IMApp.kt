package com.solrenor.im

import androidx.lifecycle.MutableLiveData
import com.solrenor.lib.entity.Conversation
import com.solrenor.lib.event.ConversationEvent
import com.solrenor.lib.event.ConversationRemoveEvent
import com.velvera.net.retrofit.RetrofitManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** App settings and the conversation list the screens observe. */
object IMApp {
    /** Base URL of the HTTP API; stored in RetrofitManager.HOST, so both names read one value. */
    var HOST: String
        get() = RetrofitManager.HOST
        set(value) {
            RetrofitManager.HOST = value
        }

    /** The latest conversation list, fed from the sticky ConversationEvent. */
    val conversation = MutableLiveData<List<Conversation>?>()

    init {
        // Runs once, on first access to IMApp. An empty host falls back to the local default
        // before any request builds a client.
        if (HOST.isEmpty()) HOST = "http://127.0.0.1:8080"
        // Registering delivers at once any sticky ConversationEvent posted before IMApp was first
        // used.
        EventBus.getDefault().register(this)
    }

    @Subscribe(sticky = true)
    fun onConversationEvent(event: ConversationEvent) {
        // postValue, so the event may arrive on any thread.
        conversation.postValue(event.list)
    }

    @Subscribe
    fun onConversationRemoveEvent(event: ConversationRemoveEvent) {
        ConversationEvent.remove(event.chatKey)
    }
}
