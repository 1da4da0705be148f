/*
 * Keeps one process-wide chat session that pages messages from the local store into a ChatProvider
 * and keeps read receipts in step. setCurrentChatInfo must run first: it builds a fresh provider
 * and resets the paging flags, and destroyChat drops the provider, the chat info and the collected
 * users. loadChatMessages fetches one page per call, using the last shown message as the cursor.
 * It marks incoming unread messages read, both locally and to the server, and asks the server who
 * has read the user's own messages. The remaining methods edit the provider's list, and only for
 * the open chat.
 */
package com.solrenor.lib.fim;

import android.util.Log;

import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.db.MessageManager;
import com.solrenor.lib.db.MessageResult;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.ui.ChatProvider;
import com.solrenor.lib.ui.video.IUIKitCallBack;
import com.solrenor.lib.websocket.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the one open chat: its info, a provider for its message list, and paging flags. Every
 * public entry point checks safetyCall first, so calls made before
 * setCurrentChatInfo or after destroyChat are ignored.
 */
public class ChatManagerKit {

    private static final String TAG = "ChatManagerKit";


    public static final int MSG_PAGE_COUNT = 20;
    protected ChatProvider mCurrentProvider;
    private static ChatManagerKit mKit;
    /**
     * True after setCurrentChatInfo. It turns false when a page comes back shorter than asked for
     * or the cursor id is 1 or less, and from then on loads return no messages.
     */
    protected boolean mIsMore;
    /**
     * Guards loadChatMessages against re-entry while a page is being built.
     */
    private boolean mIsLoading;
    private ChatInfo mCurrentChatInfo;

    //群消息已读未读逻辑
    private ArrayList<User> userArrayList = new ArrayList<>();

    public void addUser(User user) {
        userArrayList.add(user);
    }

    public void removeUser(User user) {
        if (userArrayList.contains(user)) {
            userArrayList.remove(user);
        }
    }

    public void clearUser() {
        userArrayList.clear();
    }

    public ArrayList<User> getUserList() {
        return userArrayList;
    }

    ChatManagerKit() {
        init();
    }

    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static ChatManagerKit getInstance() {
        if (mKit == null) {
            mKit = new ChatManagerKit();
        }
        return mKit;
    }


    /**
     * A null argument is ignored and the previous chat stays open. Any other value replaces the
     * provider, so the old message list is dropped and paging starts over.
     */
    public void setCurrentChatInfo(ChatInfo chatInfo) {
        if (chatInfo == null) return;
        mCurrentChatInfo = chatInfo;
        mCurrentProvider = new ChatProvider();
        mIsMore = true;
        mIsLoading = false;
    }


    public void init() {
    }

    public void destroyChat() {
        mCurrentProvider = null;
        mCurrentChatInfo = null;
        clearUser();
    }

    public ChatInfo getCurrentChatInfo() {
        return mCurrentChatInfo;
    }

    /**
     * True only when both a provider and chat info are set.
     */
    protected boolean safetyCall() {
        if (mCurrentProvider == null || getCurrentChatInfo() == null) {
            return false;
        }
        return true;
    }

    public void loadChatMessages(Message lastMsg, int lenth, final IUIKitCallBack callBack) {
        if (!safetyCall()) {
            Log.i(TAG, "loadChatMessages not safetyCall");
            return;
        }

        // A second call made while a load is running returns at once and never calls its callback.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;


        // Once paging has ended, a null item is handed to the provider and the callback receives
        // null instead of the provider.
        if (!mIsMore) {
            mCurrentProvider.addMessageInfo(null);
            callBack.onSuccess(null);
            mIsLoading = false;
            return;
        }

        // Cursor for the query. The first load uses the chat id and Long.MAX_VALUE as the upper id
        // bound. Later loads use the chatkey and id of the last message passed in.
        long chatkey = 0;
        long msgid = Long.MAX_VALUE;
        if (lastMsg == null) {
            // The first load clears the provider, so its page replaces whatever list was shown.
            mCurrentProvider.clear();
            //第一次进来直接从数据库中加载
            chatkey = mCurrentChatInfo.getChatId();

        } else {
            chatkey = lastMsg.getChatkey();
            msgid = lastMsg.getId();
        }

        // A cursor id of 1 or less marks this page as the last.
        if (msgid <= 1) mIsMore = false;


        List<Message> msgList = MessageManager.getInstance()
                .loadMessageList(chatkey, msgid, lenth);

        // For example, asking for 20 and getting 12 back means no older page is left.
        if (msgList.size() < lenth) {
            mIsMore = false;
        }

        //当前登录用户需要更新的已读ID集合
        List<Integer> readIdList = new ArrayList<>();

        //自己发送且尚未被读的消息编号
        List<Integer> selfUnreadIdList = new ArrayList<>();
        for (Message msg : msgList) {
            MessageResult.parse(msg);
            // Incoming unread messages are flagged read in the database, and their chatmsgno is
            // collected for the server confirmation.
            if (msg.getIsRead() == 0 && !msg.getIsSelf()) {
                MessageManager.getInstance().updateMessageReadStatus(msg, 1);
                readIdList.add(msg.getChatmsgno());
            }
            // The user's own unread messages are gathered, and only those with a positive
            // chatmsgno, so the server can report who has read them.
            if (msg.getIsRead() == 0 && msg.getIsSelf() && msg.getChatmsgno() > 0) {
                //这些需要获取到已读用户信息
                selfUnreadIdList.add(msg.getChatmsgno());
            }
        }

        if (selfUnreadIdList.size() != 0) {
            //如果有，则需要获取到这些已读用户信息
            MessageUtils.msg_get_hasread_list(chatkey, selfUnreadIdList);
        }

        //提交当前登录用户需要更新的已读ID集合到服务端
        MessageUtils.msg_confirm_hasread_msg(chatkey, readIdList);

        mCurrentProvider.addMessageList(msgList, true);
        mIsLoading = false;
        // The loading flag is cleared before the callback runs, so the callback may start the next
        // page.
        callBack.onSuccess(mCurrentProvider);
    }

    /**
     * 删除聊天所有信息
     */
    public void clearAllMessage() {
        if (!safetyCall()) {
            Log.i(TAG, "loadChatMessages not safetyCall");
            return;
        }
        mCurrentProvider.clear();
    }

    /**
     * 删除聊天中的一条信息
     */
    public void removeMessage(long chatKey, int position) {
        if (!safetyCall()) {
            Log.i(TAG, "loadChatMessages not safetyCall");
            return;
        }

        // Calls for any chat other than the open one are ignored.
        if (chatKey != mCurrentChatInfo.getChatId()) {
            return;
        }
        mCurrentProvider.deleteMessageInfo(position);
    }

    public void removeMessageById(long chatKey, long id) {
        if (!safetyCall()) {
            Log.i(TAG, "loadChatMessages not safetyCall");
            return;
        }

        if (chatKey != mCurrentChatInfo.getChatId()) {
            return;
        }
        mCurrentProvider.deleteMessageInfoById(id);
    }

    /**
     * 更新信息
     */
    public void updateMessage(List<Message> msgList) {
        if (!safetyCall()) {
            return;
        }
        mCurrentProvider.updateMessageList(msgList);
    }

    /**
     * 列表为空时添加消息
     */
    public void addEmptyMessage(List<Message> msgList) {
        if (!safetyCall()) {
            return;
        }

        // Fills the list only while it is empty, so later calls do nothing once messages are
        // shown.
        if (mCurrentProvider.getDataSource().isEmpty()) {
            mCurrentProvider.addMessageInfoList(msgList);
        }
    }

    /**
     * 添加消息
     */
    public boolean addMessageInfoList(List<Message> msgList) {
        if (!safetyCall()) {
            Log.i(TAG, "loadChatMessages not safetyCall");
            return false;
        }

        // Passes back the provider's own result; it is false only when no chat is open.
        return mCurrentProvider.addMessageInfoList(msgList);
    }

}
