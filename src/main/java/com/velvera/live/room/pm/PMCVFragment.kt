/*
 * Shows a private or group chat inside a live room, built on a shared chat layout whose mention,
 * reply and resend actions call back through singleton listeners. newInstance puts the chat id, a
 * title and a list of canned replies (as a JSON string) into the arguments, and lazy fields read
 * them back. When the view is created, the title is set, the fragment registers on EventBus and
 * initChat wires up the layout and listeners. onResume repeats that wiring after a delay and adds
 * the canned replies. EventBus callbacks refresh the peer's name or save the draft and
 * conversation on close, and onDestroyView drops the subscription.
 */
package com.velvera.live.room.pm

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.solrenor.R
import com.solrenor.im.chat.ATSelectUserActivity
import com.solrenor.im.chat.action.ActionUtil
import com.solrenor.im.common.NAskDialog
import com.solrenor.lib.BackgroundTasks
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.ChatInfo
import com.solrenor.lib.data.UserData
import com.solrenor.lib.db.MessageManager
import com.solrenor.lib.entity.Message
import com.solrenor.lib.entity.User
import com.solrenor.lib.event.ChatEvent
import com.solrenor.lib.event.UserInfoEvent
import com.solrenor.lib.fim.ChatManagerKit
import com.solrenor.lib.fim.FIMMessageType
import com.solrenor.lib.fim.FIMUtils
import com.solrenor.lib.ui.InputLayout
import com.solrenor.lib.ui.action.ActionManager
import com.solrenor.lib.ui.action.MessageAction
import com.solrenor.lib.ui.action.UserLongClickAction
import com.solrenor.lib.utils.DraftUtil
import com.solrenor.lib.utils.FileUtil
import com.solrenor.lib.utils.MessageInfoUtil
import com.solrenor.lib.utils.ScreenShotHelper
import com.solrenor.lib.utils.ToastUtil
import com.solrenor.lib.websocket.MessageUtils
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.util.gone
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.entity.AutomaticallyData
import com.velvera.live.event.ClosePlay
import com.velvera.live.event.RoomChatBackEvent
import com.velvera.live.networks.JsonUtil
import kotlinx.android.synthetic.main.fragment_single_chat.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every view access goes through the synthetic ids of fragment_single_chat, so code that touches
 * chatLayout, tvName or ivBack must run while the view exists.
 */
class PMCVFragment : BaseFragment<DefaultViewModel>() {
    companion object {
        /**
         * The replies list cannot go into a Bundle directly, so JsonUtil turns it into a string
         * here and the automaticallyData field parses it back.
         */
        fun newInstance(
            chatId: Long,
            nickname: String?,
            automaticallyData: List<AutomaticallyData>?
        ): PMCVFragment {
            return PMCVFragment().apply {
                arguments = Bundle().apply {
                    putLong("chatId", chatId)
                    putString("nickname", nickname)
                    putString(
                        "automaticallyData",
                        JsonUtil.objectToString(automaticallyData)
                    )
                }
            }
        }
    }

    /**
     * Parsed on first access from the string written by newInstance. addEmptyMessage treats a null
     * or empty result as having no canned replies.
     */
    private val automaticallyData: List<AutomaticallyData>? by lazy {
        JsonUtil.stringToList(
            arguments?.getString("automaticallyData"), AutomaticallyData::class.java
        )
    }

    private val chatId by lazy {
        // Bundle.getLong already gives 0 for a missing key, so the fallback only matters when
        // there are no arguments at all.
        arguments?.getLong("chatId") ?: 0L
    }
    private val nickname by lazy {
        // Shown as the title only for group chats. The private-chat title comes from the user name
        // lookup in onContentViewCreated.
        arguments?.getString("nickname") ?: getString(R.string.conversation)
    }

    /**
     * The peer's name for private chats. It stays empty until a cached name is found or
     * onEventUserInfo sets it. initChat copies its current value into ChatInfo.
     */
    private var username = ""
    override fun getContentLayout(): Int {
        return com.velvera.live.R.layout.fragment_single_chat
    }

    override fun onContentViewCreated(view: View?) {
        super.onContentViewCreated(view)
        EventBus.getDefault().post(ChatEvent.getInstance())
        gone(chatLayout.titleBar)
        ivBack.setOnClickListener {
            EventBus.getDefault().post(RoomChatBackEvent())
        }
        // Group chats show the passed nickname. Private chats get the peer's id from chatId and
        // the current uid and show that user's cached name.
        if (FIMUtils.isGroup(chatId)) {
            tvName.text = nickname
        } else {
            val other = FIMUtils.getOtherId(chatId, UserData.uid)
            val name = FIMManager.getInstance().getUserName(other)
            if (TextUtils.isEmpty(name)) {
                // If no name is cached, user info is requested. onEventUserInfo sets the title
                // when a UserInfoEvent for this peer arrives.
                FIMManager.getInstance().getUserInfo("", other, 0, 0)
            } else {
                username = name
            }
            tvName.text = name
        }
        // Registration comes after the title is set and before initChat. onDestroyView
        // unregisters, so each view creation is paired with one unregister.
        EventBus.getDefault().register(this)
        initChat()
    }

    private fun initChat() {
        chatLayout.initDefault()
        // ChatInfo gets the username known at this moment. A name that arrives later changes only
        // tvName until initChat runs again from onResume.
        chatLayout.setChatInfo(ChatInfo(chatId, FIMUtils.isGroup(chatId), username, false))
        ActionUtil.initAction(activity)
        chatLayout.inputLayout.disableSendFileAction(true)
        MessageUtils.msg_get_screenshot(chatId)
        // When a screenshot is taken, a notice is sent only if the conversation is flagged for
        // screenshot notices. It goes through the group or the private send path, chosen by
        // chatId.
        ScreenShotHelper.get().setScreenShotListener {
            if (FIMManager.getInstance().isScreenShotConversation(chatId)) {
                // 10006: screenshot notice message
                val message = MessageInfoUtil.buildMessage(
                    FIMMessageType.CENTER_TIP_SCREENSHOT,
                    MessageInfoUtil.buildScreenShotText(UserData.uid, 0),
                    chatId
                )
                if (FIMUtils.isGroup(chatId)) {
                    MessageUtils.msg_send_group_msg(message)
                } else {
                    MessageUtils.msg_send_private_msg(message)
                }
            }
        }
        chatLayout.inputLayout.setStartActivityListener(object :
            InputLayout.onStartActivityListener {
            override fun onStartGroupMemberSelectActivity() {
                // The member picker for @-mentions opens only in group chats.
                if (FIMUtils.isGroup(chatId)) {
                    ATSelectUserActivity.start(activity as AppCompatActivity, 998, chatId)
                }
            }

            override fun handleStartGroupLiveActivity(): Boolean {
                return false
            }
        })
        // These three listeners sit on singletons, so they serve whichever screen called initChat
        // last. This is why onResume calls initChat again.
        UserLongClickAction.getInstance().setUserLongClickListener { view, uid ->
            showAt(uid)
        }
        MessageAction.getInstance().setStatusClickListener {
            sendMessageAgain(
                it
            )
        }
        ActionManager.getInstance()
            .setReplyClickListener {
                showReply(
                    it
                )
            }
    }

    override fun onResume() {
        super.onResume()
        // initChat runs again one second after resume, but only if the fragment is still resumed
        // and the layout still exists. This re-binds the shared singleton listeners to this
        // screen and adds the canned replies to the freshly loaded chat if it is empty.
        BackgroundTasks.getInstance().postDelayed({
            if (isResumed && chatLayout != null) {
                initChat()
                addEmptyMessage()
            }
        }, 1000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun addEmptyMessage() {
        // Nothing is added when no canned replies were passed.
        if (automaticallyData.isNullOrEmpty()) {
            return
        }
        val list = ArrayList<Message>()
        automaticallyData?.forEach {
            val reply = MessageInfoUtil.buildTextMessage(it.content).apply {
                msgtype = it.type
                // msgtime is in seconds, while id and clientkey are built from milliseconds.
                msgtime = System.currentTimeMillis() / 1000
                isSelf = false
                // clientkey and id come from the current millisecond plus the reply's place in the
                // list, so replies built in the same millisecond still differ.
                clientkey = "auto_" + (System.currentTimeMillis() + list.size).toString()
                id = System.currentTimeMillis() + list.size
                // Each reply is credited to the peer and marked as not self, so it shows as
                // received. The avatar is set only if the user is cached.
                uid = FIMUtils.getOtherId(chatId, UserData.uid)
                val user: User? = FIMManager.getInstance().getUser(uid.toLong())
                if (user != null) {
                    headurl = user.headUrl
                }
            }
            list.add(reply)
        }
        // The built replies are handed to ChatManagerKit in their list order.
        ChatManagerKit.getInstance().addEmptyMessage(list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventClose(ev: ClosePlay) {
        // On close, the chat info is cleared first, then the draft is saved and the conversation
        // entry is updated.
        chatLayout.setChatInfo(null)
        DraftUtil.saveDraft()
        FIMManager.getInstance().updateConversation(chatId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUserInfo(event: UserInfoEvent) {
        val id = FIMUtils.getOtherId(chatId, UserData.uid)
        // Only an event for this chat's peer changes the title. The event's id is narrowed to Int
        // before the comparison.
        if (event.user.id.toInt() == id) {
            username = event.user.nickName
            tvName.text = username
        }
    }

    private fun showDraft() {
        // Any saved draft for this chat is appended to the input, and the keyboard is shown 200 ms
        // later.
        val draft = DraftUtil.getDraft(chatId)
        if (draft?.isNotEmpty() == true) {
            chatLayout.inputLayout.inputText.append(draft)
            BackgroundTasks.getInstance().postDelayed({
                chatLayout.inputLayout.showSoftInput()
            }, 200)
        }
    }

    private fun showReply(message: Message) {
        // The reply preview uses the name shown for the sender in this chat. It is written onto
        // the message before setReply.
        message.nickname =
            FIMManager.getInstance().getShowName(message.uid, chatId)
        chatLayout.inputLayout.setReply(message)
        chatLayout.inputLayout.resetTextInput()
        BackgroundTasks.getInstance().postDelayed({
            chatLayout.inputLayout.showSoftInput()
        }, 200)
    }

    private fun showAt(uid: Int) {
        // An uncached user gets no mention. A non-empty name from getUserName becomes the user's
        // alias and the mention text; otherwise the nickname is used. For example, an empty lookup
        // and nickname X append "@X ".
        val user: User = FIMManager.getInstance().getUser(uid.toLong()) ?: return
        var name: String? = FIMManager.getInstance().getUserName(uid)
        if (TextUtils.isEmpty(name) == false) {
            user.alias = name
        } else {
            name = user.nickName
        }
        // The user is registered with ChatManagerKit before the mention text is appended.
        ChatManagerKit.getInstance().addUser(user)
        chatLayout.inputLayout.inputText.append("@$name ")
        BackgroundTasks.getInstance().postDelayed({
            chatLayout.inputLayout.showSoftInput()
        }, 200)
    }

    private fun sendMessageAgain(message: Message) {
        // Resending asks for confirmation first. On confirm, the failed copy is removed from
        // storage and from the in-memory list, and its id and clientkey are cleared before it is
        // sent again.
        NAskDialog.show(requireContext(), getString(R.string.ask_title_unsubscribe_anchor),
            getString(R.string.reSendMessage),
            object : NAskDialog.Callback {
                override fun onPositive() {
                    MessageManager.getInstance().removeMessageById(message.id)
                    ChatManagerKit.getInstance()
                        .removeMessageById(message.chatkey, message.id)
                    message.id = null
                    message.clientkey = null
                    // File, image, video and voice messages are sent again from the local path
                    // kept in messageInfo, through the matching FIMUtils call. If that path is
                    // empty, only a toast is shown, and the old copy is already gone by then.
                    if (message.msgtype == FIMMessageType.FILE) {
                        val messageInfo = message.messageInfo
                        if (!TextUtils.isEmpty(messageInfo.path)) {
                            FIMUtils.sendFile(FileUtil.getUriFromPath(messageInfo.path))
                        } else {
                            ToastUtil.toastShortMessage(R.string.fileNotExist)
                        }
                    } else if (message.msgtype == FIMMessageType.IMAGE) {
                        val messageInfo = message.messageInfo
                        if (!TextUtils.isEmpty(messageInfo.path)) {
                            FIMUtils.sendImage(FileUtil.getUriFromPath(messageInfo.path))
                        } else {
                            ToastUtil.toastShortMessage(R.string.fileNotExist)
                        }
                    } else if (message.msgtype == FIMMessageType.VIDEO) {
                        val messageInfo = message.messageInfo
                        if (!TextUtils.isEmpty(messageInfo.path)) {
                            FIMUtils.sendVideo(
                                FileUtil.getUriFromPath(messageInfo.path),
                                messageInfo.time,
                                messageInfo.width,
                                messageInfo.height,
                                messageInfo.size
                            )
                        } else {
                            ToastUtil.toastShortMessage(R.string.fileNotExist)
                        }
                    } else if (message.msgtype == FIMMessageType.VOICE) {
                        val messageInfo = message.messageInfo
                        if (!TextUtils.isEmpty(messageInfo.path)) {
                            FIMUtils.sendAudio(
                                FileUtil.getUriFromPath(messageInfo.path),
                                messageInfo.time
                            )
                        } else {
                            ToastUtil.toastShortMessage(R.string.fileNotExist)
                        }
                    } else {

                        //发送聊天室消息
                        val info = ChatManagerKit.getInstance().currentChatInfo
                        // Any other type is sent as is. The chat-room path wins when the current
                        // chat info is a chat room, and the return ends onPositive there.
                        // Otherwise chatkey selects group or private sending.
                        if (info != null && info.isChatRoom) {
                            MessageUtils.msg_send_chatroom_msg(message)
                            return
                        }
                        if (FIMUtils.isGroup(message.chatkey)) {
                            MessageUtils.msg_send_group_msg(message)
                        } else {
                            MessageUtils.msg_send_private_msg(message)
                        }
                    }
                }

                // Cancelling leaves the failed message as it was.
                override fun onNegative() {}
            })
    }
}
