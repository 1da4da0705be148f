/*
 * Runs the client's websocket session: it connects to the user's default server, sends a login
 * request once the socket opens, and receives every decoded server message through onData, which
 * calls one handler per message id. Each handler updates the local stores (messages,
 * conversations, groups, friends, users, chat rooms) and posts EventBus events that screens listen
 * to. The user-data reply is the second step after login: it sends the commands queued while
 * offline and then requests the alias, mute, top, snap, black, friend and chat-room lists. Static
 * flags are shared by onClose, the retry thread, the heartbeat-timeout reconnect and forceClose,
 * and they decide whether a close starts a new retry loop. sendData sends at once when a
 * connection is open; otherwise it queues the command and may start a reconnect.
 */
package com.solrenor.lib.fim;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.solrenor.R;
import com.solrenor.im.chat.VoiceChatActivity;
import com.solrenor.im.login.LoginActivity;
import com.solrenor.lib.BackgroundTasks;
import com.solrenor.lib.FIMApp;
import com.solrenor.lib.FIMKitConfigs;
import com.solrenor.lib.FIMLog;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.contact.Contact;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.data.MessageAd;
import com.solrenor.lib.data.MessageJoinGroupConfirm;
import com.solrenor.lib.data.NickInfo;
import com.solrenor.lib.data.RedBagInfo;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.data.VoiceCall;
import com.solrenor.lib.db.ConversationManager;
import com.solrenor.lib.db.GroupMananger;
import com.solrenor.lib.db.MessageManager;
import com.solrenor.lib.db.UserManager;
import com.solrenor.lib.entity.AdUser;
import com.solrenor.lib.entity.ChatRoom;
import com.solrenor.lib.entity.Conversation;
import com.solrenor.lib.entity.ConversationUser;
import com.solrenor.lib.entity.EntityUtil;
import com.solrenor.lib.entity.FriendApply;
import com.solrenor.lib.entity.Group;
import com.solrenor.lib.entity.GroupUser;
import com.solrenor.lib.entity.IMChatTop;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.MessageJoinGroup;
import com.solrenor.lib.entity.MessageRedBag;
import com.solrenor.lib.entity.MessageTipsReCall;
import com.solrenor.lib.entity.MessageTipsRedBag;
import com.solrenor.lib.entity.OtherInfo;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.event.AdMessageEvent;
import com.solrenor.lib.event.AddFriendEvent;
import com.solrenor.lib.event.AliasChangeEvent;
import com.solrenor.lib.event.ApplyFriendEvent;
import com.solrenor.lib.event.ApplyHandleEvent;
import com.solrenor.lib.event.ApplyRedNty;
import com.solrenor.lib.event.BlackListEvent;
import com.solrenor.lib.event.ChatMessageDelEvent;
import com.solrenor.lib.event.ChatRoomAdminEvent;
import com.solrenor.lib.event.ChatRoomDelMsgEvent;
import com.solrenor.lib.event.ChatRoomEvent;
import com.solrenor.lib.event.ChatRoomForbidEvent;
import com.solrenor.lib.event.ChatRoomHistoryMsgEvent;
import com.solrenor.lib.event.ChatRoomJoinEvent;
import com.solrenor.lib.event.ChatRoomKickOutEvent;
import com.solrenor.lib.event.ChatRoomMessageEvent;
import com.solrenor.lib.event.ChatRoomMessageEventError;
import com.solrenor.lib.event.ContactListEvent;
import com.solrenor.lib.event.ConversationEvent;
import com.solrenor.lib.event.ConversationRemoveEvent;
import com.solrenor.lib.event.CreateGroupEvent;
import com.solrenor.lib.event.ForBidSetEvent;
import com.solrenor.lib.event.FriendListEvent;
import com.solrenor.lib.event.GroupAddMemberEvent;
import com.solrenor.lib.event.GroupAdminAddEvent;
import com.solrenor.lib.event.GroupAdminDelEvent;
import com.solrenor.lib.event.GroupChangeInfoEvent;
import com.solrenor.lib.event.GroupDelMemberEvent;
import com.solrenor.lib.event.GroupHostEvent;
import com.solrenor.lib.event.GroupJoinConfirmEvent;
import com.solrenor.lib.event.GroupNickNameEvent;
import com.solrenor.lib.event.GroupNotice;
import com.solrenor.lib.event.GroupNoticeModifyEvent;
import com.solrenor.lib.event.JoinBlackListEvent;
import com.solrenor.lib.event.LimitsGroupEvent;
import com.solrenor.lib.event.MemberListEvent;
import com.solrenor.lib.event.MessageEvent;
import com.solrenor.lib.event.MsgBoxNty;
import com.solrenor.lib.event.NetEvent;
import com.solrenor.lib.event.PCAuthEvent;
import com.solrenor.lib.event.PayAuthEvent;
import com.solrenor.lib.event.RedBagGetEvent;
import com.solrenor.lib.event.RedBagInfoEvent;
import com.solrenor.lib.event.RoomJoinNtyEvent;
import com.solrenor.lib.event.RoomMembersEvent;
import com.solrenor.lib.event.SnapChatChangeEvent;
import com.solrenor.lib.event.UserChangeEvent;
import com.solrenor.lib.event.UserInfoEvent;
import com.solrenor.lib.event.VoiceCallEvent;
import com.solrenor.lib.http.api.been.CoinInfo;
import com.solrenor.lib.http.api.been.CustomService;
import com.solrenor.lib.http.api.been.ServerBeen;
import com.solrenor.lib.http.api.been.UserInfo;
import com.solrenor.lib.utils.DateTimeUtil;
import com.solrenor.lib.utils.EventQueue;
import com.solrenor.lib.utils.MediaUtil;
import com.solrenor.lib.utils.MessageInfoUtil;
import com.solrenor.lib.utils.ToastUtil;
import com.solrenor.lib.voice.VoiceUtil;
import com.solrenor.lib.websocket.HeartBeat;
import com.solrenor.lib.websocket.MessageUtils;
import com.solrenor.lib.websocket.NetBean;
import com.solrenor.lib.websocket.NetCallBack;
import com.solrenor.lib.websocket.NetMgr;
import com.solrenor.lib.websocket.NetUtils;
import com.solrenor.lib.websocket.QueueMessage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvirex.Push;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.BaseMsgStruct;
import net.ClientLogicMsg;
import net.ErrorCode;
import net.MsgDefine;

import org.greenrobot.eventbus.EventBus;

/**
 * websocket连接管理类
 */

public class FIMSockManager implements NetCallBack {
    /**
     * Tag passed to logging.
     */
    private static final String TAG = "FIMSockManager";
    /**
     * Single instance, created when the class loads. connectWebSocket passes this object to NetMgr
     * as the NetCallBack, so every open, data and close callback arrives at this one object.
     */
    private static FIMSockManager _instance = new FIMSockManager();

    public static FIMSockManager getInstance() {
        return _instance;
    }

    /**
     * Set by onClose just before it starts the retry thread, and also set by forceClose. While it
     * is true, a later onClose starts no second loop. It is cleared by onConnected and by the
     * retry loop when connectWebSocket returns true.
     */
    private static boolean isRepeatConnected = false; //是否正在重连
    /**
     * True only while heartTimeOutConnect's reconnect thread runs. onClose returns early while it
     * is set, so a close caused by that reconnect neither stops the heartbeat nor starts the retry
     * loop.
     */
    private static boolean isHeartTimeOutConnected = false; //是否正在心跳超时重连
    /**
     * Read by sendData so that a failed send starts no reconnect while a connect is already
     * pending. connectWebSocket and startThreadConnect set it, and only onClose clears it.
     */
    private static boolean isConnecting = false; //是否正在连接
    /**
     * Commands sent while offline, kept in arrival order and flushed when user data arrives after
     * login. A repeated command with the same payload is kept once, as addCacheCmd shows.
     */
    private static LinkedList<NetBean> netBeanList = new LinkedList<>(); //需要发送的网络命令队列
    /**
     * Message-box notifications are queued here rather than posted at once; EventQueue posts at
     * most one every 8000 ms.
     */
    private static EventQueue msgBoxQueue = new EventQueue(8000);

    /**
     * The retry thread started by startThreadConnect. It is kept so that a second call can see the
     * thread is still alive and return, and so that forceClose can interrupt it.
     */
    private Thread mThread;

    /**
     * Returns false without changing any flag when no default server is stored. Otherwise it marks
     * a connect as pending, posts NetEvent with code 4, and returns whatever NetMgr.connect
     * returns for the server's IP and web port. This object is the callback, so a true result only
     * means the attempt was accepted; onConnected or onClose reports the outcome later.
     */
    public boolean connectWebSocket() {
        ServerBeen server = UserData.INSTANCE.getDefaultServer();
        if (server == null) {
            return false;
        }
        isConnecting = true;
        EventBus.getDefault().post(NetEvent.getInstance(4));
        return NetMgr.getInstance().connect(server.getSvrip(), server.getWebsvrport(), this);
    }

    /**
     * Called when the socket opens. It clears the reconnect flag so a later close can start a
     * fresh retry loop, starts the heartbeat, sends a login request when a user is stored, and
     * posts NetEvent with code 5. The server's answer arrives in msg_login_rep.
     */
    @Override
    public void onConnected() {
        isRepeatConnected = false;
        HeartBeat.start();
        UserInfo user = UserData.INSTANCE.getUser();
        if (user != null) {
            // The login carries the stored uid, fast key and phone number, plus this device's
            // unique id and app version. msg_login_other_nty later compares another device's id
            // against this same unique id.
            MessageUtils.msg_login_req(user.getUid(), UserData.INSTANCE.getFastKey(), user.getPhonenum(), FUIKit.getUniqueId(), FUIKit.getVersion());
        }
        EventBus.getDefault().post(NetEvent.getInstance(5));
    }

    /**
     * Each case casts obj inside its handler to the matching ClientLogicMsg reply type, so a
     * handler must only be reached for its own id. An id with no case is silently dropped. Two C2S
     * ids are handled here as replies: the offline-data answer and the heartbeat echo.
     */
    @Override
    public void onData(MsgDefine.CLIENT_MSG_ID msgId, Object obj) {
        switch (msgId) {
            // The login reply arrives first after onConnected. The user-info message that follows
            // is what starts the run of list requests in msg_user_data_rep.
            case S2C_MSG_LOGIN_REP:
                msg_login_rep(obj);
                break;
            case S2C_MSG_USER_INFO:
                msg_user_data_rep(obj);
                break;
            case S2C_MSG_GET_ALIAS_LIST_REP:
                msg_getalias_list_rep(obj);
                break;
            case S2C_MSG_GET_MSG_LIST_REP:
                msg_get_msg_list_rep(obj);
                break;
            // Red-dot notices come in without being requested. Their handler asks for new
            // messages, which come back in the S2C_MSG_GET_MSG_LIST_REP case handled just above.
            case S2C_MSG_RED_NTY:
                msg_red_nty(obj);
                break;
            case S2C_MSG_GET_CHAT_ON_TOP_LIST_REP:
                msg_get_chat_on_top_list_rep(obj);
                break;
            case S2C_MSG_GROUP_BASE_NTY:
                msg_group_base_nty(obj);
                break;
            case S2C_MSG_GET_GROUP_INFO_REP:
                msg_get_group_info_rep(obj);
                break;
            case S2C_MSG_SEND_GROUP_MSG_REP:
                msg_send_group_msg_rep(obj);
                break;
            case S2C_MSG_SEND_PRIVATE_MSG_REP:
                msg_send_private_msg_rep(obj);
                break;
            case S2C_MSG_FRIEND_LIST_REP:
                msg_friend_list_rep(obj);
                break;
            case S2C_MSG_GET_FRIEND_INCR_LIST_REP:
                msg_get_friend_incr_list_rep(obj);
                break;
            case S2C_MSG_SET_ALIAS_REP:
                msg_set_alias_rep(obj);
                break;
            case S2C_MSG_FRIEND_APPLY_LIST_REP:
                msg_friend_apply_list_rep(obj);
                break;
            case S2C_MSG_HANDLE_FRIEND_APPLY_REP:
                msg_handle_friend_apply_rep(obj);
                break;
            case S2C_MSG_ADD_GROUP_MEMBER_REP:
                msg_add_group_member_rep(obj);
                break;
            case S2C_MSG_DEL_GROUP_MEMBER_REP:
                msg_del_group_member_rep(obj);
                break;
            case S2C_MSG_MODIFY_GROUPNAME_REP:
                msg_modify_groupname_rep(obj);
                break;
            case S2C_MSG_CONFIRM_HASREAD_MSG_REP:
                msg_confirm_hasread_msg_rep(obj);
                break;
            case S2C_MSG_CONFIRM_READ_MSG_REP: {
                msg_confirm_read_msg_rep(obj);
            }
            break;
            case S2C_MSG_DELETE_FRIEND_REP: {
                msg_delete_friend_rep(obj);
            }
            break;
            case S2C_MSG_CREATE_GROUP_CHAT_REP: {
                msg_create_group_chat_rep(obj);
            }
            break;
            case S2C_MSG_GET_ADDRESSBOOK_REP: {
                msg_get_addressbook_rep(obj);
            }
            break;
            case S2C_MSG_UPLOAD_ADDRESSBOOK_REP: {
                msg_upload_addressbook_rep(obj);
            }
            break;
            case SC2_MSG_GET_BLACK_LIST_REP: {
                msg_get_black_list_rep(obj);
            }
            break;

            case S2C_MSG_DEL_CHAT_MSG_REP: {
                msg_del_chat_msg_rep(obj);
            }
            break;
            case S2C_MSG_SET_CHAT_ON_TOP_REP: {
                msg_set_chat_on_top_rep(obj);
            }
            break;
            case S2C_MSG_SET_MUTE_NOTIFICATIONS_REP: {
                msg_set_mute_notifications_rep(obj);
            }
            break;
            case S2C_MSG_SET_SCREENSHOT_REP: {
                msg_set_screenshot_rep(obj);
            }
            break;
            case S2C_MSG_GET_SCREENSHOT_REP: {
                msg_get_screenshot_rep(obj);
            }
            break;

            case S2C_MSG_READ_GROUP_NOTIFY_REP: {
                msg_read_group_notify_rep(obj);
            }
            break;
            case S2C_MSG_MODIFY_GROUPNOTIFY_REP: {
                msg_modify_groupnotify_rep(obj);
            }
            break;
            case S2C_MSG_GET_SNAPCHAT_LIST_REP: {
                msg_get_snap_list_rep(obj);
            }
            break;
            case S2C_MSG_SET_SNAPCHAT_REP: {
                msg_set_snapchat_rep(obj);
            }
            break;
            case S2C_MSG_SET_GROUP_NICKNAME_REP: {
                msg_set_group_nickname_rep(obj);
            }
            break;
            case SC2_MSG_SET_BLACK_LIST_REP: {
                msg_set_black_list_rep(obj);
            }
            break;

            case S2C_MSG_ADD_FRIEND_REP: {
                msg_add_friend_rep(obj);
            }
            break;
            case S2C_MSG_GET_USER_INFO_REP: {
                msg_get_user_info_rep(obj);
            }
            break;
            case S2C_MSG_SET_HEADURL_REP: {
                msg_set_headurl_rep(obj);
            }
            break;
            case S2C_MSG_SET_NAME_REP: {
                msg_set_name_rep(obj);
            }
            break;
            case S2C_MSG_SET_SIGN_REP: {
                msg_set_sign_rep(obj);
            }
            break;
            case S2C_MSG_SET_REGION_REP: {
                msg_set_region_rep(obj);
            }
            break;

            case S2C_MSG_SET_GROUPLOOK_LIMITS_REP: {
                msg_set_grouplook_limits_rep(obj);
            }
            break;

            case S2C_MSG_SET_GROUPINFO_LIMITS_REP: {
                msg_set_groupinfo_limits_rep(obj);
            }
            break;
            case S2C_MSG_GET_CHATROOM_LIST_REP: {
                msg_get_chatroom_list_rep(obj);
            }
            break;
            case S2C_MSG_GET_CHATROOM_MEMBERS_REP: {
                msg_get_chatroom_members_rep(obj);
            }
            break;

            case S2C_MSG_JOIN_CHATROOM_REP: {
                msg_join_chatroom_rep(obj);
            }
            break;

            case S2C_MSG_QUIT_CHATROOM_REP: {
                msg_quit_chatroom_rep(obj);
            }
            break;

            case S2C_MSG_SEND_CHATROOM_MSG_REP: {
                msg_send_chatroom_msg_rep(obj);
            }
            break;

            case S2C_MSG_CHATROOM_KICKOUT_REP: {
                msg_chatroom_kickout_rep(obj);
            }
            break;
            case S2C_MSG_CHATROOM_FORBID_REP: {
                msg_chatroom_forbid_rep(obj);
            }
            break;
            case S2C_MSG_DEL_CHATROOM_MSG_REP: {
                msg_del_chatroom_msg_rep(obj);
            }
            break;

            case S2C_MSG_CHATROOM_SET_ADMIN_REP: {
                msg_chatroom_admin_rep(obj);
            }
            break;

            case S2C_MSG_JOIN_CHATROOM_NTY: {
                msg_join_chatroom_nty(obj);
            }
            break;
            case S2C_MSG_JOINGROUP_BYQRCODE_REP: {
                msg_joingroup_byqrcode_rep(obj);
            }
            break;

            case S2C_MSG_GET_GROUP_NICKNAME_LIST_REP: {
                msg_get_group_nickname_list_rep(obj);
            }
            break;

            case S2C_MSG_GET_GROUP_MEMBER_LIST_REP: {
                msg_get_group_member_list_rep(obj);
            }
            break;

            case S2C_MSG_SET_GROUPHOST_REP: {
                msg_set_grouphost_rep(obj);
            }
            break;
            case S2C_MSG_DEL_GROUPADMIN_REP: {
                msg_del_groupadmin_rep(obj);
            }
            break;

            case S2C_MSG_SET_GROUPADMIN_REP: {
                msg_set_groupadmin_rep(obj);
            }
            break;
            case S2C_MSG_SET_GROUPADMIN_NEW_REP: {
                msg_set_groupadmin_new_rep(obj);
            }
            break;
            case S2C_MSG_PCAUTH_REP: {
                msg_pcauth_rep(obj);
            }
            break;
            case S2C_MSG_SET_GROUPSENDMSG_LIMIT_REP: {
                msg_set_groupsendmsg_limit_rep(obj);
            }
            break;

            case S2C_MSG_HANDLE_FRIEND_NTY: {
                msg_handle_friend_nty(obj);
            }
            break;

            case S2C_MSG_SET_FORBID_TM_REP: {
                msg_set_forbid_tm_rep(obj);
            }
            break;

            case S2C_MSG_GET_CHATROOM_HISTORY_MSG_REP: {
                msg_get_chatroom_history_msg_rep(obj);
            }
            break;

            case S2C_MSG_SEND_CHATROOM_AD_REP: {
                msg_send_chatroom_ad_rep(obj);
            }
            break;

            case S2C_MSG_GET_PAY_AUTH_CODE_REP: {
                msg_get_pay_auth_code_rep(obj);
            }
            break;

            case S2C_MSG_GET_REDBAG_INFO_REP: {
                msg_get_redbag_info_rep(obj);
            }
            break;

            case S2C_MSG_GET_REDBAG_REP: {
                msg_get_redbag_rep(obj);
            }
            break;

            case S2C_MSG_ADD_FRIEND_BYFID_REP: {
                msg_add_friend_byfid(obj);
            }
            break;

            case S2C_MSG_VOICE_CALL_NTY: {
                msg_voice_call_nty(obj);
            }
            break;

            case S2C_MSG_VOICE_DATA_NTY: {
                msg_voice_data_nty(obj);
            }
            break;

            case S2C_MSG_VOICE_CALL_REP: {
                msg_voice_call_rep(obj);
            }
            break;

            case S2C_MSG_OPER_VOICE_CALL_REP: {
                msg_oper_voice_call_rep(obj);
            }
            break;
            case S2C_MSG_LOGIN_OTHER_NTY: {
                msg_login_other_nty(obj);
            }
            break;

            case S2C_MSG_SET_GROUP_HEADURL_REP: {
                msg_set_group_headurl(obj);
            }
            break;

            case S2C_MSG_GET_MUTE_NOTIFY_LIST_REP: {
                msg_get_mute_notify_list_rep(obj);
            }
            break;

            case S2C_MSG_PHP_MSGBOX_NTY: {
                msg_php_msgbox_nty(obj);
            }
            break;

            case S2C_MSG_NEED_READ_GROUP_NOTIFY_REP: {
                msg_need_read_group_notify(obj);
            }
            break;

            case C2S_MSG_GET_OFFLINE_DATA_REP:{
                msg_get_offline_data_rep(obj);
            }
            break;

            case S2C_MSG_GET_HASREAD_LIST_REP:{
                msg_get_hasread_list_rep(obj);
            }
            break;

            // The heartbeat echo comes back under the same id that the client sends. It refreshes
            // the server and local time references in msg_heart_test.
            case C2S_MSG_HEART:
                msg_heart_test(obj);
                break;

        }
    }

    /**
     * Marks the listed message numbers of one chat as read. When no chat screen is open, it only
     * updates storage and returns. When a chat is open, it also refreshes the changed messages,
     * counts the chat's unread messages again from storage, and writes that count to the stored
     * conversation and to the conversation list. An empty number list sets the count to 0. For
     * example, if 2 messages are still unread in storage after the update, the conversation shows
     * 2.
     */
    private void msg_get_hasread_list_rep(Object obj) {
        ClientLogicMsg.msg_get_hasread_list_rep rep = (ClientLogicMsg.msg_get_hasread_list_rep) obj;
        long chatKey = rep.getChatkey();
        if (ChatManagerKit.getInstance().getCurrentChatInfo() == null) {
            if (rep.getChatmsgnoListCount() > 0) {
                MessageManager.getInstance().updateMessageReadStatus(chatKey, rep.getChatmsgnoListList());
            }
            return;
        } else {
            // The conversation may be missing. In that case only the list event is sent and
            // nothing is saved.
            Conversation conversation = ConversationManager.getInstance().getConversation(chatKey);
            if (rep.getChatmsgnoListCount() > 0) {
                List<Message> messages = MessageManager.getInstance().updateMessageReadStatus(chatKey, rep.getChatmsgnoListList());
                MessageManager.getInstance().notifyMessageChanged(messages);
                long unReadCnt = MessageManager.getInstance().getUnReadMessageCount(chatKey);
                if (conversation != null) {
                    // The stored count is a long; it is narrowed to int for both the conversation
                    // and the event.
                    conversation.setUnreadCount((int) unReadCnt);
                    ConversationManager.getInstance().addOrUpdateConversation(conversation);
                }
                ConversationEvent.updateUnReadCount(chatKey, (int) unReadCnt);
            } else {
                if (conversation != null) {
                    conversation.setUnreadCount(0);
                    ConversationManager.getInstance().addOrUpdateConversation(conversation);
                }
                ConversationEvent.updateUnReadCount(chatKey, 0);
            }
        }
    }

    private void msg_get_offline_data_rep(Object obj) {
        ClientLogicMsg.msg_get_offline_data_rep rep = (ClientLogicMsg.msg_get_offline_data_rep) obj;
    }

    /**
     * Acts only when the server answers isNeed 1 and the chat on screen is a group. The group is
     * looked up by the current chat id and sent in a GroupNotice event.
     */
    private void msg_need_read_group_notify(Object obj) {
        ClientLogicMsg.msg_need_read_group_notify_rep rep = (ClientLogicMsg.msg_need_read_group_notify_rep) obj;
        if (rep.getIsNeed() == 1) {
            ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
            if (chatInfo != null && chatInfo.isGroup()) {
                Group group = FIMManager.getInstance().getGroupsInfo(chatInfo.getChatId());
                EventBus.getDefault().post(GroupNotice.getInstance(group));
            }
        }
    }

    /**
     * The content is decoded from bytes to text and handed to msgBoxQueue instead of being posted
     * at once, so bursts of notices reach subscribers spaced out.
     */
    private void msg_php_msgbox_nty(Object obj) {
        ClientLogicMsg.msg_php_msgbox_nty rep = (ClientLogicMsg.msg_php_msgbox_nty) obj;
        String content = NetUtils.byteStringToString(rep.getContent());
        msgBoxQueue.addEvent(MsgBoxNty.getInstance(content));
    }

    /**
     * Stores each listed chat key with its oper time as muted. It collects the conversations
     * already stored for those keys and passes them to FIMConversation in one call. Keys with no
     * stored conversation are still marked muted but are not passed on. An empty list passes an
     * empty list.
     */
    private void msg_get_mute_notify_list_rep(Object obj) {
        ClientLogicMsg.msg_get_mute_notify_list_rep rep = (ClientLogicMsg.msg_get_mute_notify_list_rep) obj;
        List<Conversation> list = new ArrayList<>();
        for (int i = 0; i < rep.getChatkeysCount(); i++) {
            IMChatTop chatTop = new IMChatTop();
            chatTop.setChatKey(rep.getChatkeys(i).getChatkey());
            chatTop.setOperTime(rep.getChatkeys(i).getOpertime());
            ConversationManager.getInstance().addMuteConversation(chatTop);
            Conversation conversation = ConversationManager.getInstance().getConversation(chatTop.getChatKey());
            if (conversation != null) {
                list.add(conversation);
            }
        }
        FIMConversation.getInstance().addConversations(list);
    }

    /**
     * Updates only a group that is already stored; a head-url change for an unknown group key is
     * ignored. The group is saved first and then posted, so screens showing it pick up the new
     * image.
     */
    private void msg_set_group_headurl(Object obj) {
        ClientLogicMsg.msg_set_group_headurl rep = (ClientLogicMsg.msg_set_group_headurl) obj;
        Group group = GroupMananger.getInstance().getGroup(rep.getGroupkey());
        if (group != null) {
            group.setGroupheadurl(NetUtils.byteStringToString(rep.getGroupHeadurl()));
            GroupMananger.getInstance().addOrUpdateGroup(group);
            GroupMananger.getInstance().postGroup(group);
        }
    }

    /**
     * Only a login from a different device acts; a notice carrying this device's own id, or a null
     * id, is ignored. forceClose stops the heartbeat, closes the socket and marks the retry loop
     * as already flagged, so the close that follows does not reconnect on its own. The login
     * screen is then opened.
     */
    private void msg_login_other_nty(Object obj) {
        ClientLogicMsg.msg_login_other_nty rep = (ClientLogicMsg.msg_login_other_nty) obj;
        String otherDeviceInfo = NetUtils.byteStringToString(rep.getDeviceid());
        if (otherDeviceInfo != null && !otherDeviceInfo.equals(FUIKit.getUniqueId())) {
            forceClose();
            LoginActivity.Companion.start(FUIKit.getApplicationContext(), false);
            //显示被踢下线提示
            ToastUtil.toastLongMessage(R.string.loginOnOtherDevice);
        }
    }

    /**
     * The opertype and chat key are posted as a VoiceCallEvent for every opertype, so screens see
     * type 1 as well, even though type 1 does nothing locally.
     */
    private void msg_oper_voice_call_rep(Object obj) {
        ClientLogicMsg.msg_oper_voice_call_rep rep = (ClientLogicMsg.msg_oper_voice_call_rep) obj;
        if (rep.getOpertype() == 1) {
            //状态为1，目前不需要处理
        } else if (rep.getOpertype() == 2) {
            //状态为2，拒绝语音通话
            VoiceUtil.refuseCall();
        }
        EventBus.getDefault().post(VoiceCallEvent.getInstance(rep.getOpertype(), rep.getChatkey()));
    }

    private void msg_voice_call_rep(Object obj) {
        ClientLogicMsg.msg_voice_call_rep rep = (ClientLogicMsg.msg_voice_call_rep) obj;
        //目前啥都不用做，仅仅是回执

    }

    private void msg_voice_data_nty(Object obj) {
        ClientLogicMsg.msg_voice_data_nty rep = (ClientLogicMsg.msg_voice_data_nty) obj;
        FIMApp.getCurTime();
        rep.getPtime();
        //目前啥都不用做，仅仅是收到了就算好的
    }

    /**
     * The call is built from the notice by EntityUtil.loadVoiceCall. Only states 1 and 2 act; any
     * other state does nothing. A state-1 request that arrives while FIMApp.isChatVoiceIng is
     * already true is dropped without any reply.
     */
    private void msg_voice_call_nty(Object obj) {
        ClientLogicMsg.msg_voice_call_nty rep = (ClientLogicMsg.msg_voice_call_nty) obj;
        VoiceCall call = EntityUtil.loadVoiceCall(rep);
        if (call.getState() == 2) {
            //接到了语音呼叫应答
            if (FIMApp.isChatVoiceIng) {
                //已经在语音聊天中
                VoiceUtil.joinChannel(call.getToken(), call.getChatKey());
            } else {
                //直接拒绝本语音聊天
                MessageUtils.msg_oper_voice_call(call.getChatKey(), 2);
            }
        } else if (call.getState() == 1) {
            //接到了语音聊天请求，需要启动聊天接听界面
            if (!FIMApp.isChatVoiceIng) {
                // The direction is chosen by comparing the notice's source uid with our own uid,
                // and the other party is the opposite end. For example, for a call from uid 10 to
                // uid 20 seen by user 20, answerOrCall is 1 and otherId is 10. Seen by user 10,
                // the values are 0 and 20.
                int answerOrCall = 0;                   //应答或者呼叫0：呼叫别人,1:被别人呼叫
                if (call.getSrcUid() == UserData.INSTANCE.getUid()) {
                    answerOrCall = 0;
                } else {
                    answerOrCall = 1;
                }
                int otherId;
                if (answerOrCall == 0) {
                    otherId = call.getDestUid();
                } else {
                    otherId = call.getSrcUid();
                }
                VoiceChatActivity.Companion.start(FUIKit.getApplicationContext(), otherId, answerOrCall, call.getToken(), rep.getChatkey());
            }
        }
    }

    /**
     * Maps the reply result onto the stored red-bag status. Results 1 and 5 both store status 1,
     * result 4 stores 4 after asking for the bag's details, result 8 stores 8, and any other
     * result leaves the status unchanged. The raw result and bag id are posted whatever the result
     * is.
     */
    private void msg_get_redbag_rep(Object obj) {
        ClientLogicMsg.msg_get_redbag_rep rep = (ClientLogicMsg.msg_get_redbag_rep) obj;
        if (rep.getResult() == 1) {
            MessageRedBag.setRedBagStatus(rep.getRedbagId(), 1);
        } else if (rep.getResult() == 5) {
            MessageRedBag.setRedBagStatus(rep.getRedbagId(), 1);
        } else if (rep.getResult() == 4) {
            // The details requested here come back in msg_get_redbag_info_rep, which posts them.
            FIMManager.getInstance().getRedBagInfo(rep.getRedbagId());
            MessageRedBag.setRedBagStatus(rep.getRedbagId(), 4);
        } else if (rep.getResult() == 8) {
            MessageRedBag.setRedBagStatus(rep.getRedbagId(), 8);
        }
        EventBus.getDefault().post(RedBagGetEvent.getInstance(rep.getResult(), rep.getRedbagId()));
    }

    /**
     * Converts the reply into a RedBagInfo and posts it. No local state is changed, so subscribers
     * own what happens next.
     */
    private void msg_get_redbag_info_rep(Object obj) {
        ClientLogicMsg.msg_get_redbag_info_rep rep = (ClientLogicMsg.msg_get_redbag_info_rep) obj;
        RedBagInfo redBagInfo = EntityUtil.loadRedBagInfo(rep);
        EventBus.getDefault().post(RedBagInfoEvent.getInstance(redBagInfo));
    }

    /**
     * Posts the result together with the decoded auth code. It does not check the result, so
     * subscribers must check it before using the code.
     */
    private void msg_get_pay_auth_code_rep(Object obj) {
        ClientLogicMsg.msg_get_pay_auth_code_rep rep = (ClientLogicMsg.msg_get_pay_auth_code_rep) obj;
        String code = NetUtils.byteStringToString(rep.getAuthCode());
        EventBus.getDefault().post(PayAuthEvent.getInstance(rep.getResult(), code));
    }

    /**
     * The ad content is parsed with EntityUtil.getAdMessage. Type 3 is delivered as a private text
     * message from the ad's user. Types 1 and 2 are posted to the room as an AdMessageEvent
     * carrying the room key. Any other type is dropped.
     */
    private void msg_send_chatroom_ad_rep(Object obj) {
        ClientLogicMsg.msg_send_chatroom_ad_rep rep = (ClientLogicMsg.msg_send_chatroom_ad_rep) obj;
        String content = NetUtils.byteStringToString(rep.getContent());
        MessageAd messageAd = EntityUtil.getAdMessage(content);
        if (messageAd.getAdType() == 3) {
            AdUser user = messageAd.getUser();
            // Asks for fresh user info so the reply, handled in msg_get_user_info_rep, stores this
            // user. The ad user's uid is narrowed to int for the request.
            MessageUtils.msg_get_user_info("", (int) user.getUid(), user.getFid(), 0);
            // The private chat key is built from the ad user's uid alone with FUIKit.createKey,
            // not from both uids.
            long chatKey = FUIKit.createKey(user.getUid());
            Conversation conversation = ConversationManager.getInstance().getConversation(chatKey);
            // A new conversation takes the ad text as its preview, the current time in seconds as
            // its oper time, and the user's name as its title. An existing conversation only gets
            // its preview replaced.
            if (conversation == null) {
                conversation = new Conversation();
                conversation.setId(chatKey);
                conversation.setExtData(messageAd.getContent());
                conversation.setOpertime(System.currentTimeMillis() / 1000);
                conversation.setConversionTime(DateTimeUtil.getConversationOperTime(conversation.getOpertime()));
                conversation.setIsGroup(false);
                conversation.setConversationName(user.getName());
            } else {
                conversation.setExtData(messageAd.getContent());
            }
            // The ad message gets no server message number, so the last message number is set to
            // 0. The unread count always grows by one for each type-3 ad.
            conversation.setLastMsgNo(0);
            conversation.setUnreadCount(conversation.getUnreadCount() + 1);
            ConversationManager.getInstance().addOrUpdateConversation(conversation);
            Message message = new Message();
            message.setIsRead(0);
            message.setChatkey(chatKey);
            message.setMsgtype(FIMMessageType.TXT);
            message.setMsgtime(System.currentTimeMillis() / 1000);
            message.setContent(messageAd.getContent());
            // Because there is no server message number, the client key is built from the current
            // millisecond clock truncated to int. Elsewhere getClientKey is given server message
            // numbers instead.
            message.setClientkey(FIMUtils.getClientKey((int) System.currentTimeMillis()));
            MessageManager.getInstance().addMsg(message);
            MessageManager.getInstance().notifyMessageChanged(message);
            // Posted as sticky so that a conversation list opened later still receives the updated
            // entry.
            ConversationEvent.postSticky(conversation);
        } else if (messageAd.getAdType() == 1 || messageAd.getAdType() == 2) { //发给房间
            EventBus.getDefault().post(AdMessageEvent.getInstance(rep.getRoomkey(), messageAd));
        }
    }

    /**
     * Stores every message of the reply, flagging as self those whose uid is ours, and then posts
     * all of them in one event, in the order the server sent them. These replies answer the
     * per-room history requests sent by msg_get_chatroom_list_rep.
     */
    private void msg_get_chatroom_history_msg_rep(Object obj) {
        ClientLogicMsg.msg_get_chatroom_history_msg_rep rep = (ClientLogicMsg.msg_get_chatroom_history_msg_rep) obj;
        List<Message> list = new ArrayList<>();
        for (int i = 0; i < rep.getMsgListCount(); i++) {
            Message msg = EntityUtil.loadFromMessage(rep.getMsgList(i));
            msg.setIsSelf(msg.getUid() == UserData.INSTANCE.getUid());
            MessageManager.getInstance().addMessage(msg);
            list.add(msg);
        }
        EventBus.getDefault().post(ChatRoomHistoryMsgEvent.getInstance(list));
    }

    /**
     * Adds one to the user count of the cached room when the room is known. The joining user is
     * posted with the room key whether or not the room is cached.
     */
    private void msg_join_chatroom_nty(Object obj) {
        ClientLogicMsg.msg_join_chatroom_nty rep = (ClientLogicMsg.msg_join_chatroom_nty) obj;
        User user = EntityUtil.loadFromBaseInfo(rep.getBaseData());
        ChatRoom room = ChatRoomManager.getChatRoom(rep.getRoomkey());
        if (room != null) {
            room.setUsercnt(room.getUsercnt() + 1);
        }
        EventBus.getDefault().post(RoomJoinNtyEvent.getInstance(rep.getRoomkey(), user));
    }

    private void msg_set_forbid_tm_rep(Object obj) {
        ClientLogicMsg.msg_set_forbid_tm_rep rep = (ClientLogicMsg.msg_set_forbid_tm_rep) obj;
        EventBus.getDefault().post(ForBidSetEvent.getInstance(rep.getResult()));
    }

    /**
     * A friend change that carries friend info triggers a request for the full friend list. The
     * answer rebuilds the list in msg_friend_list_rep; a notice without friend info does nothing.
     */
    private void msg_handle_friend_nty(Object obj) {
        ClientLogicMsg.msg_handle_friend_nty rep = (ClientLogicMsg.msg_handle_friend_nty) obj;
        if (rep.hasFriendInfo()) {
            MessageUtils.msg_friend_list();
        }
    }

    private void msg_set_groupsendmsg_limit_rep(Object obj) {
        ClientLogicMsg.msg_set_groupsendmsg_limit_rep rep = (ClientLogicMsg.msg_set_groupsendmsg_limit_rep) obj;

    }

    private void msg_pcauth_rep(Object obj) {
        ClientLogicMsg.msg_pcauth_rep rep = (ClientLogicMsg.msg_pcauth_rep) obj;
        EventBus.getDefault().post(PCAuthEvent.getInstance(rep.getResult()));
    }

    /**
     * Both the new and the old set-admin replies post the same GroupAdminAddEvent with only the
     * result, so subscribers cannot tell them apart.
     */
    private void msg_set_groupadmin_new_rep(Object obj) {
        ClientLogicMsg.msg_set_groupadmin_new_rep rep = (ClientLogicMsg.msg_set_groupadmin_new_rep) obj;
        EventBus.getDefault().post(GroupAdminAddEvent.getInstance(rep.getResult()));
    }

    private void msg_set_groupadmin_rep(Object obj) {
        ClientLogicMsg.msg_set_groupadmin_rep rep = (ClientLogicMsg.msg_set_groupadmin_rep) obj;
        EventBus.getDefault().post(GroupAdminAddEvent.getInstance(rep.getResult()));
    }

    private void msg_del_groupadmin_rep(Object obj) {
        ClientLogicMsg.msg_del_groupadmin_rep rep = (ClientLogicMsg.msg_del_groupadmin_rep) obj;
        EventBus.getDefault().post(GroupAdminDelEvent.getInstance(rep.getResult()));
    }

    /**
     * On result 1, sends the group a center tip with the new host's stored nickname followed by
     * the become-host text. The stored user for that uid is used directly. The result is posted
     * whatever it is.
     */
    private void msg_set_grouphost_rep(Object obj) {
        ClientLogicMsg.msg_set_grouphost_rep rep = (ClientLogicMsg.msg_set_grouphost_rep) obj;
        if (rep.getResult() == 1) {
            User chatUser = UserManager.getInstance().getChatUser(rep.getUid());
            MessageUtils.msg_send_group_msg(MessageInfoUtil.buildMessage(FIMMessageType.CENTER_TIP, chatUser.getNickName() + FUIKit.getString(R.string.becomeGroupHost), rep.getGroupkey()));
        }
        EventBus.getDefault().post(GroupHostEvent.getInstance(rep.getResult()));
    }

    /**
     * The member list arrives in pages. The first page (isfirst 1) clears the group's member
     * links, every page stores its users and links, and only the last page (isend 1) reads the
     * whole member list back through FIMManager and posts it. A single page with both flags set
     * does all three steps.
     */
    private void msg_get_group_member_list_rep(Object obj) {
        ClientLogicMsg.msg_get_group_member_list_rep rep = (ClientLogicMsg.msg_get_group_member_list_rep) obj;
        if (rep.getIsfirst() == 1) {
            GroupMananger.getInstance().clearGroupUser(rep.getGroupkey());
        }
        for (int i = 0; i < rep.getUsersCount(); i++) {
            User user = EntityUtil.loadFromBaseInfo(rep.getUsers(i));
            // A known user keeps its other stored fields. Its nickname, head url and user type are
            // overwritten, and its sign only when the new sign is not empty, so an empty sign in
            // the page does not erase a stored one.
            User chatUser = UserManager.getInstance().getChatUser(user.getId());
            if (chatUser == null) {
                UserManager.getInstance().addOrUpdateUser(user);
            } else {
                if (!TextUtils.isEmpty(user.getSign())) {
                    chatUser.setSign(user.getSign());
                }
                chatUser.setNickName(user.getNickName());
                chatUser.setHeadUrl(user.getHeadUrl());
                chatUser.setUserType(user.getUserType());
                UserManager.getInstance().addOrUpdateUser(chatUser);
            }
            GroupUser groupUser = new GroupUser();
            groupUser.setGroupId(rep.getGroupkey());
            groupUser.setUserId(user.getId());
            GroupMananger.getInstance().addGroupUser(groupUser);
        }
        if (rep.getIsend() == 1) {
            List<User> userList = FIMManager.getInstance().getGroupMemberList(rep.getGroupkey());
            EventBus.getDefault().post(MemberListEvent.getInstance(userList, rep.getGroupkey()));
        }
    }


    /**
     * Replaces the group's nickname list in one call with the decoded uid and nickname pairs. An
     * empty reply passes an empty list.
     */
    private void msg_get_group_nickname_list_rep(Object obj) {
        ClientLogicMsg.msg_get_group_nickname_list_rep rep = (ClientLogicMsg.msg_get_group_nickname_list_rep) obj;
        ArrayList<NickInfo> nickInfos = new ArrayList<>();
        for (int i = 0; i < rep.getNameListCount(); i++) {
            NickInfo nickInfo = new NickInfo();
            nickInfo.setNickName(NetUtils.byteStringToString(rep.getNameList(i).getNickname()));
            nickInfo.setUid(rep.getNameList(i).getUid());
            nickInfos.add(nickInfo);
        }
        GroupMananger.getInstance().setGroupNickNames(rep.getGroupkey(), nickInfos);
    }

    private void msg_joingroup_byqrcode_rep(Object obj) {
        ClientLogicMsg.msg_joingroup_byqrcode_rep rep = (ClientLogicMsg.msg_joingroup_byqrcode_rep) obj;
        EventBus.getDefault().post(GroupJoinConfirmEvent.getInstance(rep.getResult()));
    }

    /**
     * clearUser takes no room key, so the room user cache is emptied and holds only this reply's
     * users before the list is posted.
     */
    private void msg_get_chatroom_members_rep(Object obj) {
        ClientLogicMsg.msg_get_chatroom_members_rep rep = (ClientLogicMsg.msg_get_chatroom_members_rep) obj;
        ChatRoomManager.clearUser();
        for (int i = 0; i < rep.getUsersCount(); i++) {
            ChatRoomManager.addRoomUser(EntityUtil.loadFromBaseInfo(rep.getUsers(i)));
        }
        EventBus.getDefault().post(RoomMembersEvent.getInstance(ChatRoomManager.getRoomUserList()));
    }

    /**
     * Results 1 and 35 are both treated as a successful join and post the room built from the
     * reply. Any other result posts nothing.
     */
    private void msg_join_chatroom_rep(Object obj) {
        ClientLogicMsg.msg_join_chatroom_rep rep = (ClientLogicMsg.msg_join_chatroom_rep) obj;
        if (rep.getResult() == 1 || rep.getResult() == 35) {
            ChatRoom room = EntityUtil.loadChatRoom(rep.getRoomInfo());
            EventBus.getDefault().post(ChatRoomJoinEvent.getInstance(room));
        }
    }

    private void msg_quit_chatroom_rep(Object obj) {
        ClientLogicMsg.msg_quit_chatroom_rep rep = (ClientLogicMsg.msg_quit_chatroom_rep) obj;

    }

    /**
     * Messages of a type that checkValidMsg rejects are dropped before the result is even read.
     * Results 36, 38 and 39 each show a toast and stop, and result 45 posts an error event. Result
     * 1 posts the message and updates the cached room.
     */
    private void msg_send_chatroom_msg_rep(Object obj) {
        ClientLogicMsg.msg_send_chatroom_msg_rep rep = (ClientLogicMsg.msg_send_chatroom_msg_rep) obj;
        Message message = EntityUtil.loadFromMessage(rep.getMsgInfo());
        message.setIsSelf(message.getUid() == UserData.INSTANCE.getUid());
        if (!FIMMessageType.checkValidMsg(message.getMsgtype())) {
            return;
        }
        if (rep.getResult() == 36) {
            ToastUtil.toastLongMessage(R.string.youKickedOutGroup);
            return;
        }
        if (rep.getResult() == 38) {
            ToastUtil.toastLongMessage(R.string.youAreForbid);
            return;
        }
        if (rep.getResult() == 39) {
            ToastUtil.toastLongMessage(R.string.chatIsNotExist);
            return;
        }

        if (rep.getResult() == 45) {
            EventBus.getDefault().post(ChatRoomMessageEventError.getInstance(rep.getResult()));
            return;
        }

        if (rep.getResult() == 1) {
            // Empty content is only logged, not posted. The room preview update and the storing
            // below still run for such a message.
            if (!message.getContent().isEmpty()) {
                EventBus.getDefault().post(ChatRoomMessageEvent.getInstance(message));
            } else {
                FIMLog.i("TAG","message content is null" + message.getChatkey());
            }
            // Room keys are looked up as int, so the long chat key is narrowed. When the room is
            // not cached, the message is neither stored nor added to the room list.
            ChatRoom room = ChatRoomManager.getChatRoom((int) message.getChatkey());
            if (room != null) {
                room.setLastMsgName(message.getNickname());
                room.setLastMsgContent(ConversationEvent.getExtraText(message));
                room.setOpertime(message.getMsgtime());
                ChatRoomManager.addOrUpdateChatRoom(room);
                MessageManager.getInstance().addMessage(message);
                MessageManager.getInstance().notifyMessageChanged(message);
                EventBus.getDefault().post(ChatRoomEvent.getInstance(ChatRoomManager.getChatRoomList()));
            }
        }
    }

    /**
     * Posts the kick result, then removes the kicked uid from the room cache and posts the cached
     * list again. The removal does not depend on the result.
     */
    private void msg_chatroom_kickout_rep(Object obj) {
        ClientLogicMsg.msg_chatroom_kickout_rep rep = (ClientLogicMsg.msg_chatroom_kickout_rep) obj;
        EventBus.getDefault().post(ChatRoomKickOutEvent.getInstance(rep.getResult()));
        ChatRoomManager.removeUser(rep.getKickuid());
        EventBus.getDefault().post(RoomMembersEvent.getInstance(ChatRoomManager.getRoomUserList()));
    }

    private void msg_chatroom_forbid_rep(Object obj) {
        ClientLogicMsg.msg_chatroom_forbid_rep rep = (ClientLogicMsg.msg_chatroom_forbid_rep) obj;
        EventBus.getDefault().post(ChatRoomForbidEvent.getInstance(rep.getResult()));
    }

    private void msg_chatroom_admin_rep(Object obj) {
        ClientLogicMsg.msg_chatroom_admin_rep rep = (ClientLogicMsg.msg_chatroom_admin_rep) obj;
        EventBus.getDefault().post(ChatRoomAdminEvent.getInstance(rep.getResult()));
    }

    /**
     * Removes the message both from storage and from the list of the chat on screen before
     * posting, so subscribers see the state after the deletion.
     */
    private void msg_del_chatroom_msg_rep(Object obj) {
        ClientLogicMsg.msg_del_chatroom_msg_rep rep = (ClientLogicMsg.msg_del_chatroom_msg_rep) obj;
        MessageManager.getInstance().removeMessage(rep.getRoomkey(), rep.getMsgno());
        ChatManagerKit.getInstance().removeMessage(rep.getRoomkey(), rep.getMsgno());
        EventBus.getDefault().post(ChatRoomDelMsgEvent.getInstance(rep.getRoomkey(), rep.getMsgno()));
    }

    /**
     * Rebuilds the room cache from scratch. Each room's oper time starts at the current time in
     * seconds and is replaced by the time of its newest stored message when there is one (msgNo 0
     * means nothing is stored). That same message also supplies the last sender and the preview
     * text.
     */
    private void msg_get_chatroom_list_rep(Object obj) {
        ClientLogicMsg.msg_get_chatroom_list_rep rep = (ClientLogicMsg.msg_get_chatroom_list_rep) obj;
        ChatRoomManager.clear();
        for (int i = 0; i < rep.getRoomlistCount(); i++) {
            BaseMsgStruct.chat_room_info info = rep.getRoomlist(i);
            ChatRoom room = EntityUtil.loadChatRoom(info);
            room.setOpertime(System.currentTimeMillis() / 1000);
            int msgNo = MessageManager.getInstance().getMaxMessageNo(room.getRoomKey());
            if (msgNo != 0) {
                Message message = MessageManager.getInstance().queryMessage(room.getRoomKey(), msgNo);
                room.setLastMsgName(message.getNickname());
                room.setLastMsgContent(ConversationEvent.getExtraText(message));
                room.setOpertime(message.getMsgtime());
            }
            ChatRoomManager.addOrUpdateChatRoom(room);
            //然后进一步获取历史消息
            MessageUtils.msg_get_chatroom_history_msg(info.getRoomkey());
        }
        EventBus.getDefault().post(ChatRoomEvent.getInstance(ChatRoomManager.getChatRoomList()));
    }

    /**
     * This reply and the group-look limits reply both post the result with type 1, so the event
     * alone does not tell which setting changed.
     */
    private void msg_set_groupinfo_limits_rep(Object obj) {
        ClientLogicMsg.msg_set_groupinfo_limits_rep rep = (ClientLogicMsg.msg_set_groupinfo_limits_rep) obj;
        EventBus.getDefault().post(LimitsGroupEvent.getInstance(rep.getResult(), 1));
    }

    private void msg_set_grouplook_limits_rep(Object obj) {
        ClientLogicMsg.msg_set_grouplook_limits_rep rep = (ClientLogicMsg.msg_set_grouplook_limits_rep) obj;
        EventBus.getDefault().post(LimitsGroupEvent.getInstance(rep.getResult(), 1));
    }

    /**
     * This handler, like the sign, name and head-url handlers, needs a cached user, because
     * UserData.INSTANCE.getUser() is dereferenced directly. The cached user is changed in place
     * and then posted.
     */
    private void msg_set_region_rep(Object obj) {
        ClientLogicMsg.msg_set_region_rep rep = (ClientLogicMsg.msg_set_region_rep) obj;
        UserData.INSTANCE.getUser().setRegion(NetUtils.byteStringToString(rep.getRegion()));
        EventBus.getDefault().post(UserChangeEvent.getInstance(UserData.INSTANCE.getUser()));
    }

    private void msg_set_sign_rep(Object obj) {
        ClientLogicMsg.msg_set_sign_rep rep = (ClientLogicMsg.msg_set_sign_rep) obj;
        UserData.INSTANCE.getUser().setSign(NetUtils.byteStringToString(rep.getSign()));
        EventBus.getDefault().post(UserChangeEvent.getInstance(UserData.INSTANCE.getUser()));
    }

    /**
     * Renames the old nickname where it stands whole in a conversation name, between the
     * separators ("." or the ideographic comma) of the joined member names. For example, with old
     * name "Al" and new name "Bo", "Alice.Al" becomes "Alice.Bo". A conversation without a name
     * is left as it is.
     */
    private void msg_set_name_rep(Object obj) {
        ClientLogicMsg.msg_set_name_rep rep = (ClientLogicMsg.msg_set_name_rep) obj;
        String preName = UserData.INSTANCE.getUser().getNickname();
        String newName = NetUtils.byteStringToString(rep.getName());
        UserData.INSTANCE.getUser().setNickname(newName);
        EventBus.getDefault().post(UserChangeEvent.getInstance(UserData.INSTANCE.getUser()));
        List<Conversation> conversations = ConversationManager.getInstance().getConversations();
        // The lookbehind and lookahead tie the quoted old name to the start or end of the text or
        // to a separator without consuming the separators, so replaceAll keeps them in place.
        // Pattern.quote makes dots in the old name literal, and quoteReplacement keeps any $ or
        // backslash in the new name literal.
        String whole = "(?<=^|[.\u3001])" + Pattern.quote(preName) + "(?=[.\u3001]|$)";
        for (int i = 0; i < conversations.size(); i++) {
            String name = conversations.get(i).getConversationName();
            if (name != null && Pattern.compile(whole).matcher(name).find()) {
                name = name.replaceAll(whole, Matcher.quoteReplacement(newName));
                conversations.get(i).setConversationName(name);
            }
        }
        // Posted as sticky with the whole conversation list, so a list screen that subscribes
        // later also receives the renamed entries.
        ConversationEvent conversationEvent = ConversationEvent.getInstance(ConversationEvent.getConversationInfo(conversations));
        EventBus.getDefault().postSticky(conversationEvent);
    }

    private void msg_set_headurl_rep(Object obj) {
        ClientLogicMsg.msg_set_headurl_rep rep = (ClientLogicMsg.msg_set_headurl_rep) obj;
        UserData.INSTANCE.getUser().setHeadurl(NetUtils.byteStringToString(rep.getHeadurl()));
        EventBus.getDefault().post(UserChangeEvent.getInstance(UserData.INSTANCE.getUser()));
    }

    /**
     * Stores the fetched user and posts it. This is also where the ad user requested in
     * msg_send_chatroom_ad_rep is saved.
     */
    private void msg_get_user_info_rep(Object obj) {
        ClientLogicMsg.msg_get_user_info_rep rep = (ClientLogicMsg.msg_get_user_info_rep) obj;
        User user = EntityUtil.loadFromBaseInfo(rep.getUserInfo());
        UserManager.getInstance().addOrUpdateUser(user);
        EventBus.getDefault().post(UserInfoEvent.getInstance(user));
    }

    /**
     * Posts result 1 without reading the reply's fields.
     */
    private void msg_add_friend_byfid(Object obj) {
        ClientLogicMsg.msg_add_friend_byfid rep = (ClientLogicMsg.msg_add_friend_byfid) obj;
        EventBus.getDefault().post(AddFriendEvent.getInstance(1));
    }


    private void msg_add_friend_rep(Object obj) {
        ClientLogicMsg.msg_add_friend_rep rep = (ClientLogicMsg.msg_add_friend_rep) obj;
        EventBus.getDefault().post(AddFriendEvent.getInstance(rep.getResult()));
    }

    /**
     * On result 1, the whole black list is requested again, and its answer goes to
     * msg_get_black_list_rep. The event says whether opertype was 1. Any other result posts
     * nothing.
     */
    private void msg_set_black_list_rep(Object obj) {
        ClientLogicMsg.msg_set_black_list_rep rep = (ClientLogicMsg.msg_set_black_list_rep) obj;
        if (rep.getResult() == 1) {
            //需要注意 先确保服务器收到后再操作数据
            MessageUtils.msg_get_black_list();
            EventBus.getDefault().post(JoinBlackListEvent.getInstance(rep.getOpertype() == 1));
        }
    }

    /**
     * Passes all listed users to addBlackUser and posts them as a sticky event. An empty reply
     * posts an empty list.
     */
    private void msg_get_black_list_rep(Object obj) {
        ClientLogicMsg.msg_get_black_list_rep rep = (ClientLogicMsg.msg_get_black_list_rep) obj;
        List<User> blackList = new ArrayList<>();
        for (int i = 0; i < rep.getBlacklistCount(); i++) {
            User blackUser = EntityUtil.loadFromBaseInfo(rep.getBlacklist(i));
            blackList.add(blackUser);
        }
        UserManager.getInstance().addBlackUser(blackList);
        EventBus.getDefault().postSticky(BlackListEvent.getInstance(blackList));
    }

    /**
     * Requests the group's nickname list again; the answer lands in
     * msg_get_group_nickname_list_rep. The decoded new nickname is posted without checking the
     * result.
     */
    private void msg_set_group_nickname_rep(Object obj) {
        ClientLogicMsg.msg_set_group_nickname_rep rep = (ClientLogicMsg.msg_set_group_nickname_rep) obj;
        FIMManager.getInstance().getGroupNickNameList(rep.getGroupkey());
        EventBus.getDefault().post(GroupNickNameEvent.getInstance(NetUtils.byteStringToString(rep.getNickname())));
    }


    /**
     * Only result 1 updates the stored snap time of the chat. The snap time from the reply is
     * posted for any result.
     */
    private void msg_set_snapchat_rep(Object obj) {
        ClientLogicMsg.msg_set_snapchat_rep rep = (ClientLogicMsg.msg_set_snapchat_rep) obj;
        if (rep.getResult() == 1) {
            ConversationManager.getInstance().updateSnapChatConversation(rep.getChatkey(), rep.getSnaptime());
        }
        EventBus.getDefault().post(SnapChatChangeEvent.getInstance(rep.getSnaptime()));
    }

    /**
     * Each chat's snap time is stored in an IMChatTop whose oper time holds the snap time, the
     * same holder used for the top and mute lists.
     */
    private void msg_get_snap_list_rep(Object obj) {
        ClientLogicMsg.msg_get_snap_list_rep rep = (ClientLogicMsg.msg_get_snap_list_rep) obj;
        for (int i = 0; i < rep.getSnaplistCount(); i++) {
            IMChatTop chatTop = new IMChatTop();
            chatTop.setChatKey(rep.getSnaplist(i).getChatkey());
            chatTop.setOperTime(rep.getSnaplist(i).getSnaptime());
            ConversationManager.getInstance().addSnapChatConversation(chatTop);
        }
    }

    /**
     * On result 1, sends a center tip built from the notice text held by GroupMananger and our own
     * nickname. For example, notice "hi" from "Ann" gives the notice label, then ：'hi' --Ann. The
     * success flag is posted in every case.
     */
    private void msg_modify_groupnotify_rep(Object obj) {
        ClientLogicMsg.msg_modify_groupnotify_rep rep = (ClientLogicMsg.msg_modify_groupnotify_rep) obj;
        if (rep.getResult() == 1) {
            //需要群里发消息公告修改了
            String notice = GroupMananger.getInstance().getGroupNotice();
            String nickName = UserData.INSTANCE.getUser().getNickname();
            MessageUtils.msg_send_group_msg(MessageInfoUtil.buildMessage(FIMMessageType.CENTER_TIP, FUIKit.getString(R.string.notice) + "：'" + notice + "' --" + nickName, rep.getGroupkey()));
        }
        EventBus.getDefault().post(GroupNoticeModifyEvent.getInstance(rep.getResult() == 1));
    }

    private void msg_read_group_notify_rep(Object obj) {
        ClientLogicMsg.msg_read_group_notify_rep rep = (ClientLogicMsg.msg_read_group_notify_rep) obj;
        rep.getResult();
    }

    /**
     * Records the chat as screenshot-enabled only when the flag is 1. A flag of 0 removes nothing
     * here; removal happens only in msg_set_screenshot_rep.
     */
    private void msg_get_screenshot_rep(Object obj) {
        ClientLogicMsg.msg_get_screenshot_rep rep = (ClientLogicMsg.msg_get_screenshot_rep) obj;
        if (rep.getScreenshot() == 1) {
            IMChatTop chatTop = new IMChatTop();
            chatTop.setChatKey(rep.getChatkey());
            ConversationManager.getInstance().addScreenShotConversation(chatTop);
        }
    }

    /**
     * On result 1, the chat is added to or removed from the screenshot set to match the new flag.
     * The tip message is sent only when the reply's uid is our own uid, to the group or the
     * private chat depending on the chat key.
     */
    private void msg_set_screenshot_rep(Object obj) {
        ClientLogicMsg.msg_set_screenshot_rep rep = (ClientLogicMsg.msg_set_screenshot_rep) obj;
        if (rep.getResult() == 1) {
            if (rep.getScreenshot() == 1) {
                IMChatTop chatTop = new IMChatTop();
                chatTop.setChatKey(rep.getChatkey());
                ConversationManager.getInstance().addScreenShotConversation(chatTop);
            } else {
                ConversationManager.getInstance().removeScreenShotConversation(rep.getChatkey());
            }
            if (rep.getUid() == UserData.INSTANCE.getUid()) {
                Message message = MessageInfoUtil.buildMessage(FIMMessageType.CENTER_TIP_SCREENSHOT_OPEN, MessageInfoUtil.buildScreenShotText(UserData.INSTANCE.getUid(), rep.getScreenshot()), rep.getChatkey());
                if (FIMUtils.isGroup(rep.getChatkey())) {
                    MessageUtils.msg_send_group_msg(message);
                } else {
                    MessageUtils.msg_send_private_msg(message);
                }
            }
        }
    }

    /**
     * Opertype 1 adds the chat to the mute set, and any other value removes it. Either way, the
     * list is told to refresh the mute state of that chat.
     */
    private void msg_set_mute_notifications_rep(Object obj) {
        ClientLogicMsg.msg_set_mute_notifications_rep rep = (ClientLogicMsg.msg_set_mute_notifications_rep) obj;
        if (rep.getOpertype() == 1) {
            IMChatTop chatTop = new IMChatTop();
            chatTop.setChatKey(rep.getChatkey());
            ConversationManager.getInstance().addMuteConversation(chatTop);
        } else {
            ConversationManager.getInstance().removeMuteConversation(rep.getChatkey());
        }
        //通知刷新界面
        ConversationEvent.updateMute(rep.getChatkey());
    }

    /**
     * Opertype 1 stores the chat as pinned together with the server's oper time, and any other
     * value unpins it. The list is refreshed for that chat either way.
     */
    private void msg_set_chat_on_top_rep(Object obj) {
        ClientLogicMsg.msg_set_chat_on_top_rep rep = (ClientLogicMsg.msg_set_chat_on_top_rep) obj;
        if (rep.getOpertype() == 1) {
            IMChatTop chatTop = new IMChatTop();
            chatTop.setChatKey(rep.getChatkey());
            chatTop.setOperTime(rep.getOpertime());
            ConversationManager.getInstance().addChatTopConversation(chatTop);
        } else {
            ConversationManager.getInstance().removeChatTopConversation(rep.getChatkey());
        }
        //通知刷新界面
        ConversationEvent.updateChatTop(rep.getChatkey());
    }

    /**
     * Confirms the deletion to the server, clears the chat's stored messages, and empties the open
     * chat screen when it shows this chat, posting the result there. It then removes the
     * conversation and posts its removal.
     */
    private void msg_del_chat_msg_rep(Object obj) {
        ClientLogicMsg.msg_del_chat_msg_rep rep = (ClientLogicMsg.msg_del_chat_msg_rep) obj;
        MessageUtils.msg_confirm_del_msg(rep.getChatkey(), rep.getChatmsgno());
        MessageManager.getInstance().clearChatMessage(rep.getChatkey());
        ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        if (chatInfo != null && chatInfo.getChatId() == rep.getChatkey()) {
            ChatManagerKit.getInstance().clearAllMessage();
            EventBus.getDefault().post(ChatMessageDelEvent.getInstance(rep.getResult()));
        }
        ConversationManager.getInstance().removeConversation(rep.getChatkey());
        EventBus.getDefault().post(ConversationRemoveEvent.getInstance(rep.getChatkey()));
    }


    private void msg_upload_addressbook_rep(Object obj) {
        ClientLogicMsg.msg_upload_addressbook_rep rep = (ClientLogicMsg.msg_upload_addressbook_rep) obj;
        Log.i("upload_addressbook", "" + rep.getResult());
    }

    /**
     * The address book arrives as JSON text holding an array of Contact objects. A null parse
     * result leaves the list empty, and the list is posted either way.
     */
    private void msg_get_addressbook_rep(Object obj) {
        ClientLogicMsg.msg_get_addressbook_rep rep = (ClientLogicMsg.msg_get_addressbook_rep) obj;
        String contactStr = NetUtils.byteStringToString(rep.getAddressbook());
        Contact[] users = new Gson().fromJson(contactStr, Contact[].class);
        List<Contact> contacts = new ArrayList<>();
        if (users != null) {
            for (int i = 0; i < users.length; i++) {
                contacts.add(users[i]);
            }
        }
        EventBus.getDefault().post(ContactListEvent.getInstance(contacts));
    }

    /**
     * Acts only when the group is not stored yet; a group key already in the store makes the reply
     * do nothing. It stores the group and its members, names an unnamed group after its members,
     * sends a center tip, requests the group info, creates a conversation if none exists, and
     * posts the conversation and CreateGroupEvent.
     */
    private void msg_create_group_chat_rep(Object obj) {
        ClientLogicMsg.msg_create_group_chat_rep rep = (ClientLogicMsg.msg_create_group_chat_rep) obj;
        long groupKey = rep.getGroupInfo().getGroupkey();
        Group cachedGroup = GroupMananger.getInstance().getGroup(groupKey);
        boolean isSelf = cachedGroup == null;
        if (!isSelf) {
            return;
        }
        Group group = EntityUtil.loadFromGroup(rep.getGroupInfo());
        GroupMananger.getInstance().addOrUpdateGroup(group);
        GroupMananger.getInstance().postGroup(group);
        ArrayList<String> urls = new ArrayList<>();
        StringBuilder nickNameStr = new StringBuilder();
        // Nicknames are joined with "." and no trailing dot. For example, Ann, Bo and Cy give
        // "Ann.Bo.Cy", the same separator that msg_set_name_rep looks for when renaming. Head urls
        // are collected in the same order for the conversation icon.
        for (int i = 0; i < rep.getUsersCount(); i++) {
            User user = EntityUtil.loadFromBaseInfo(rep.getUsers(i));
            UserManager.getInstance().addOrUpdateUser(user);
            urls.add(user.getHeadUrl());
            if (i == rep.getUsersCount() - 1) {
                nickNameStr.append(user.getNickName());
            } else {
                nickNameStr.append(user.getNickName());
                nickNameStr.append(".");
            }
            GroupUser groupUser = new GroupUser();
            groupUser.setGroupId(group.getId());
            groupUser.setUserId(user.getId());
            GroupMananger.getInstance().addGroupUser(groupUser);
        }
        if (group.getGroupname() == null || group.getGroupname().isEmpty()) {
            group.setGroupname(nickNameStr.toString());
        }
        //添加到建群里面的人刚刚加入群聊
        nickNameStr.append(FUIKit.getString(R.string.someBodyjoinGroup));
        // The tip text, names followed by the joined text, also becomes the new conversation's
        // preview.
        String nickString = nickNameStr.toString();
        MessageUtils.msg_send_group_msg(MessageInfoUtil.buildMessage(FIMMessageType.CENTER_TIP, nickString, group.getId()));
        //群组的信息我也需要更新
        MessageUtils.msg_get_group_info(group.getId(), 0, 0);
        //构建一个会话
        long curTime = System.currentTimeMillis() / 1000;
        String timeStr = DateTimeUtil.getConversationOperTime(curTime);
        Conversation conversation = ConversationManager.getInstance().getConversation(group.getId());
        // An existing conversation is posted as it is, without its name, preview or icons being
        // replaced.
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setConversationName(group.getGroupname());
            conversation.setId(group.getId());
            conversation.setExtData(nickString);
            conversation.setConversionTime(timeStr);
            conversation.setIconUrls(urls);
            conversation.setIsGroup(true);
            ConversationManager.getInstance().addOrUpdateConversation(conversation);
        }
        ConversationEvent.postSticky(conversation);
        EventBus.getDefault().post(CreateGroupEvent.getInstance(group));
    }


    /**
     * On result 1, removes the private conversation, whose key createChatKey builds from both
     * uids, deletes the friend, and posts the remaining friend list as a sticky event.
     */
    private void msg_delete_friend_rep(Object obj) {
        ClientLogicMsg.msg_delete_friend_rep rep = (ClientLogicMsg.msg_delete_friend_rep) obj;
        if (rep.getResult() == 1) {
            long chatKey = FUIKit.createChatKey(rep.getFrienduid(), UserData.INSTANCE.getUser().getUid());
            ConversationManager.getInstance().removeConversation(chatKey);
            FriendsManager.getInstance().deleteFriend(rep.getFrienduid());
            List<User> list = FriendsManager.getInstance().getFriendsList();
            EventBus.getDefault().postSticky(FriendListEvent.getInstance(list));
        }
    }

    private void msg_confirm_read_msg_rep(Object obj) {
        ClientLogicMsg.msg_confirm_read_msg_rep rep = (ClientLogicMsg.msg_confirm_read_msg_rep) obj;
        if (rep.getResult() == 1) {
            Log.i("confirm_read_msg", "" + rep.getResult());
        }
    }

    /**
     * Follows the same steps as msg_get_hasread_list_rep, but only when the result is 1.
     */
    private void msg_confirm_hasread_msg_rep(Object obj) {
        ClientLogicMsg.msg_confirm_hasread_msg_rep rep = (ClientLogicMsg.msg_confirm_hasread_msg_rep) obj;
        if (rep.getResult() == 1) {
            long chatKey = rep.getChatkey();
            if (ChatManagerKit.getInstance().getCurrentChatInfo() == null) {
                if (rep.getChatmsgnoListCount() > 0) {
                    MessageManager.getInstance().updateMessageReadStatus(chatKey, rep.getChatmsgnoListList());
                }
                return;
            } else {
                Conversation conversation = ConversationManager.getInstance().getConversation(chatKey);
                if (rep.getChatmsgnoListCount() > 0) {
                    List<Message> messages = MessageManager.getInstance().updateMessageReadStatus(chatKey, rep.getChatmsgnoListList());
                    MessageManager.getInstance().notifyMessageChanged(messages);
                    long unReadCnt = MessageManager.getInstance().getUnReadMessageCount(chatKey);
                    if (conversation != null) {
                        conversation.setUnreadCount((int) unReadCnt);
                        ConversationManager.getInstance().addOrUpdateConversation(conversation);
                    }
                    ConversationEvent.updateUnReadCount(chatKey, (int) unReadCnt);
                } else {
                    if (conversation != null) {
                        conversation.setUnreadCount(0);
                        ConversationManager.getInstance().addOrUpdateConversation(conversation);
                    }
                    ConversationEvent.updateUnReadCount(chatKey, 0);
                }
            }
        }
    }

    /**
     * The new name is not taken from the reply: it is read from GroupMananger.getChangeGroupName,
     * so it must be stored there before the rename request is sent. The group to rename must
     * already be stored.
     */
    private void msg_modify_groupname_rep(Object obj) {
        ClientLogicMsg.msg_modify_groupname_rep rep = (ClientLogicMsg.msg_modify_groupname_rep) obj;
        if (rep.getResult() == 1) {
            Group group = GroupMananger.getInstance().getGroup(rep.getGroupkey());
            String groupName = GroupMananger.getInstance().getChangeGroupName();
            group.setGroupname(groupName);
            //修改本地数据库
            GroupMananger.getInstance().addOrUpdateGroup(group);
            GroupMananger.getInstance().postGroup(group);
            long uid = UserData.INSTANCE.getUser().getUid();
            User user = UserManager.getInstance().getChatUser(uid);
            // Without a stored user, the tip starts with the changed-name text and a space. With a
            // stored user, it starts with the user's nickname and has no space before the quote.
            // For example, with "Ann" and group name "Team", the text is Ann, the changed-name
            // text, then 'Team'.
            String nameMsg = FUIKit.getString(R.string.changedGroupName) + " '" + groupName + "'";
            if (user != null) {
                nameMsg = user.getNickName() + FUIKit.getString(R.string.changedGroupName) + "'" + groupName + "'";
            }
            MessageUtils.msg_send_group_msg(MessageInfoUtil.buildMessage(FIMMessageType.CENTER_TIP, nameMsg, rep.getGroupkey()));
            EventBus.getDefault().post(GroupChangeInfoEvent.getInstance(rep.getResult(), groupName, rep.getGroupkey()));
            //刷新消息列表中的群组名字
            Conversation conversation = ConversationManager.getInstance().getConversation(rep.getGroupkey());
            // Only a stored conversation takes the new name. The sticky conversation list is not
            // posted again here.
            if (conversation != null) {
                conversation.setConversationName(groupName);
                ConversationManager.getInstance().addOrUpdateConversation(conversation);
            }

        }
    }

    /**
     * On result 1, each listed uid is removed from the group. If our own uid was among them, the
     * event carries 2. Otherwise the member list is fetched again and the event carries 1, which
     * also happens when the result is not 1.
     */
    private void msg_del_group_member_rep(Object obj) {
        ClientLogicMsg.msg_del_group_member_rep rep = (ClientLogicMsg.msg_del_group_member_rep) obj;
        boolean hasSelf = false;
        //删除本地数据库
        if (rep.getResult() == 1) {
            for (int i = 0; i < rep.getUidsCount(); i++) {
                if (rep.getUids(i) == UserData.INSTANCE.getUid()) {
                    //如果是自己
                    hasSelf = true;
                }
                //修改本地数据库
                GroupMananger.getInstance().quitGroup(rep.getGroupkey(), rep.getUids(i));
            }
        }
        if (hasSelf) {
            EventBus.getDefault().post(GroupDelMemberEvent.getInstance(2));
        } else {
            FIMManager.getInstance().getGroupUserList(rep.getGroupkey());
            EventBus.getDefault().post(GroupDelMemberEvent.getInstance(1));
        }
    }

    private void msg_add_group_member_rep(Object obj) {
        ClientLogicMsg.msg_add_group_member_rep rep = (ClientLogicMsg.msg_add_group_member_rep) obj;
        EventBus.getDefault().post(GroupAddMemberEvent.getInstance(rep.getResult()));
    }

    /**
     * On result 1, the apply list is refreshed. Handle type 1 also pulls the incremental friend
     * list and sends a private center tip to the applicant, in the chat built from both uids. The
     * result, handle type and other uid are posted in every case.
     */
    private void msg_handle_friend_apply_rep(Object obj) {
        ClientLogicMsg.msg_handle_friend_apply_rep rep = (ClientLogicMsg.msg_handle_friend_apply_rep) obj;
        if (rep.getResult() == 1) {
            //刷新好友申请列表
            MessageUtils.msg_friend_apply_list();
            if (rep.getHandletype() == 1) {
                //刷新好友列表
                MessageUtils.msg_get_friend_incr_list();
                String nameMsg = FUIKit.getString(R.string.iAgreeYouApply);
                MessageUtils.msg_send_private_msg(MessageInfoUtil.buildMessage(FIMMessageType.CENTER_TIP, nameMsg, FUIKit.createChatKey(rep.getOtheruid(), UserData.INSTANCE.getUser().getUid()))); //普通message
            }
        }
        EventBus.getDefault().post(ApplyHandleEvent.getInstance(rep.getResult(), rep.getHandletype(), rep.getOtheruid()));
    }

    /**
     * Replaces the cached applies with the reply, and an empty greeting is replaced by the default
     * request text. Only a non-empty reply is posted, sorted newest first; an empty reply clears
     * the cache without posting anything.
     */
    private void msg_friend_apply_list_rep(Object obj) {
        ClientLogicMsg.msg_friend_apply_list_rep rep = (ClientLogicMsg.msg_friend_apply_list_rep) obj;
        UserManager.getInstance().clearApplyFriends();
        for (int i = 0; i < rep.getApplyListCount(); i++) {
            BaseMsgStruct.friend_apply friendApply = rep.getApplyList(i);
            FriendApply apply = new FriendApply();
            apply.setUid(friendApply.getInfo().getUid());
            apply.setApplyState(friendApply.getApplyState());
            apply.setApplyTime(friendApply.getApplytime());
            apply.setNickName(NetUtils.byteStringToString(friendApply.getInfo().getNickname()));
            apply.setHeadUrl(NetUtils.byteStringToString(friendApply.getInfo().getHeadurl()));
            String hellMsg = NetUtils.byteStringToString(friendApply.getHellomsg());
            if (hellMsg.isEmpty()) {
                hellMsg = FUIKit.getString(R.string.requestAddFriend);
            }
            apply.setHellMsg(hellMsg);
            UserManager.getInstance().addApplyFriend(apply);
        }
        if (rep.getApplyListCount() > 0) {
            List<FriendApply> list = UserManager.getInstance().getApplyFriendList();
            Collections.sort(list, new Comparator<FriendApply>() {
                @Override
                public int compare(FriendApply o1, FriendApply o2) {
                    // A larger apply time sorts first, and equal times compare as 0. For example,
                    // times 100, 300 and 200 sort to 300, 200, 100.
                    return o1.getApplyTime() == o2.getApplyTime() ? 0 : o1.getApplyTime() > o2.getApplyTime() ? -1 : 1;
                }
            });
            EventBus.getDefault().postSticky(ApplyFriendEvent.getInstance(list));
        }
    }

    /**
     * On result 1, the new alias is written to the stored user and to the alias map, then posted;
     * the friend list is posted again and all conversation names are refreshed. On any other
     * result, AliasChangeEvent is posted with null. The friend must be a stored user.
     */
    private void msg_set_alias_rep(Object obj) {
        ClientLogicMsg.msg_set_alias_rep rep = (ClientLogicMsg.msg_set_alias_rep) obj;
        if (rep.getResult() == 1) {
            User user = UserManager.getInstance().getChatUser(rep.getFuid());
            user.setAlias(NetUtils.byteStringToString(rep.getAlias()));
            UserManager.getInstance().addOrUpdateUser(user);
            UserManager.getInstance().addAlias(rep.getFuid(), user.getAlias());
            EventBus.getDefault().post(AliasChangeEvent.getInstance(user));
            List<User> list = FriendsManager.getInstance().getFriendsList();
            EventBus.getDefault().postSticky(FriendListEvent.getInstance(list));
            ConversationEvent.updateConversationAlias();               //刷新所有对话名称
        } else {
            EventBus.getDefault().post(AliasChangeEvent.getInstance(null));
        }
    }

    /**
     * A reply whose version equals the stored one is skipped entirely. The version is saved only
     * on the last page (isend 1). Deletions are applied before additions, and an added uid that is
     * already a friend is left unchanged. The full list is posted as sticky after every page.
     */
    private void msg_get_friend_incr_list_rep(Object obj) {
        ClientLogicMsg.msg_get_friend_incr_list_rep rep = (ClientLogicMsg.msg_get_friend_incr_list_rep) obj;
        if (FriendsManager.getInstance().getFriend_list_version() == rep.getVersion()) {
            return;
        }
        if (rep.getIsend() == 1) {
            //设置版本号
            FriendsManager.getInstance().setFriend_list_version(rep.getVersion());
        }
        for (int i = 0; i < rep.getDellistCount(); i++) {
            FriendsManager.getInstance().delFriend(rep.getDellist(i));
        }
        for (int i = 0; i < rep.getAddlistCount(); i++) {
            int uid = rep.getAddlist(i).getUid();
            User user = FriendsManager.getInstance().getFriend(uid);
            if (user == null) {
                user = EntityUtil.loadFromBaseInfo(rep.getAddlist(i));
                FriendsManager.getInstance().addFriend(user, true);
            }
        }
        List<User> list = FriendsManager.getInstance().getFriendsList();
        EventBus.getDefault().postSticky(FriendListEvent.getInstance(list));
    }

    /**
     * Paged like the group member list. The first page resets the friends, each page's users go
     * through addCacheFriend, and the last page calls updateFriendList, saves the version that
     * msg_get_friend_incr_list_rep compares against, and posts the list as sticky.
     */
    private void msg_friend_list_rep(Object obj) {
        ClientLogicMsg.msg_friend_list_rep rep = (ClientLogicMsg.msg_friend_list_rep) obj;
        if (rep.getIsfirst() == 1) {
            FriendsManager.getInstance().resetFriendList();
        }
        for (int i = 0; i < rep.getFlistCount(); i++) {
            User user = EntityUtil.loadFromBaseInfo(rep.getFlist(i));
            FriendsManager.getInstance().addCacheFriend(user);
        }
        if (rep.getIsend() == 1) {
            FriendsManager.getInstance().updateFriendList();
            //设置版本号
            FriendsManager.getInstance().setFriend_list_version(rep.getVersion());
            List<User> list = FriendsManager.getInstance().getFriendsList();
            EventBus.getDefault().postSticky(FriendListEvent.getInstance(list));
        }
    }

    /**
     * 登录响应
     *
     * @param obj
     */
    private void msg_login_rep(Object obj) {
        // Every login reply, success or not, first clears the posted conversations, records the
        // server time in seconds next to the local time in milliseconds, and turns sound playing
        // off.
        ClientLogicMsg.msg_login_rep rep = (ClientLogicMsg.msg_login_rep) obj;
        ConversationEvent.clearConversation();
        FIMKitConfigs.getConfigs().getGeneralConfig().setServer_time(rep.getMsTime() / 1000);//服务器时间，单位秒
        FIMKitConfigs.getConfigs().getGeneralConfig().setLocalTime(System.currentTimeMillis());//本地时间
        FIMKitConfigs.getConfigs().getGeneralConfig().setPlaySound(false);

        List<CustomService> customServices = new ArrayList<>();
        for (int i = 0; i < rep.getCustomerListCount(); i++) {
            CustomService service = new CustomService();
            service.setCustomType(rep.getCustomerList(i).getCustomerType());
            service.setUid(rep.getCustomerList(i).getUid());
            customServices.add(service);
        }
        // On success, binds the push alias to the uid and uploads the push registration id if one
        // exists, with push type 6. Result 9 logs out.
        if (rep.getResult() == ErrorCode.RESULT_CODE.RESULT_CODE_SUCCESS.getNumber()) {
            // The push alias is the uid narrowed to int. The registration id is uploaded only when
            // it is not null and not empty.
            Push.INSTANCE.setAlias((int) UserData.INSTANCE.getUid());
            String pushid = Push.INSTANCE.getRegisterID();
            if (pushid != null && pushid.length() > 0) {
                MessageUtils.msg_upload_pushid(pushid, 6);
            }
        } else if (rep.getResult() == 9) {  //账号已经在其他设备登陆
            ToastUtils.showLong(R.string.loginOnOtherDevice);
            UserData.INSTANCE.logout();
        } else {
            ToastUtils.showLong(FUIKit.getString(R.string.loginFailCodeIs) + rep.getResult());
        }
        //判断用户是否设置支付密码
        UserData.INSTANCE.getPayPasswdState();
    }

    /**
     * 获取用户资料
     *
     * @param obj
     */
    private void msg_user_data_rep(Object obj) {
        // Needs a cached user, because the reply is copied into UserData's user in place. The coin
        // list is cleared before the loop so that it ends up matching the reply exactly.
        UserInfo userInfo = UserData.INSTANCE.getUser();
        ClientLogicMsg.msg_user_data_rep rep = (ClientLogicMsg.msg_user_data_rep) obj;
        BaseMsgStruct.base_info base = rep.getBaseData();
        userInfo.setFreezecoin(base.getFreezecoin());
        userInfo.setShopcoin(base.getShopcoin());
        userInfo.setNickname(NetUtils.byteStringToString(base.getNickname()));
        userInfo.setHeadurl(NetUtils.byteStringToString(base.getHeadurl()));
        userInfo.setZone(NetUtils.byteStringToString(base.getZone()));
        userInfo.setVipLevel(base.getViplevel());
        userInfo.clearCoinInfo();
        for (int i = 0; i < base.getCoinListCount(); i++) {
            CoinInfo coinInfo = new CoinInfo();
            coinInfo.setCoin(base.getCoinList(i).getCoin());
            coinInfo.setCointype(base.getCoinList(i).getCointype());
            coinInfo.setFreezecoin(base.getCoinList(i).getFreezecoin());
            coinInfo.setShopcoin(base.getCoinList(i).getShopcoin());
            coinInfo.setShopfreezecoin(base.getCoinList(i).getShopfreezecoin());
            userInfo.addCoinInfo(coinInfo);
        }
        userInfo.setFid(rep.getBaseData().getFid());
        // Queued commands are handed straight to NetMgr in arrival order rather than through
        // sendData, so sending them here does not queue them again. The queue is then cleared.
        if (netBeanList.size() > 0) {
            for (int i = 0; i < netBeanList.size(); i++) {
                NetMgr.getInstance().sendData(netBeanList.get(i).getId(), netBeanList.get(i).getData());
            }
        }
        netBeanList.clear();
        //获取对应列表
        MessageUtils.msg_getalias_list();
        MessageUtils.msg_get_mute_notify_list();
        MessageUtils.msg_get_chat_on_top_list();
        MessageUtils.msg_get_snap_list();
        MessageUtils.msg_get_black_list();
        MessageUtils.msg_friend_list();
        MessageUtils.msg_get_chatroom_list();
    }

    /**
     * Stores each pinned chat with its oper time, posts an empty sticky conversation list, and
     * then asks for offline data.
     */
    private void msg_get_chat_on_top_list_rep(Object obj) {
        ClientLogicMsg.msg_get_chat_on_top_list_rep rep = (ClientLogicMsg.msg_get_chat_on_top_list_rep) obj;
        for (int i = 0; i < rep.getChatkeysCount(); i++) {
            IMChatTop chatTop = new IMChatTop();
            chatTop.setChatKey(rep.getChatkeys(i).getChatkey());
            chatTop.setOperTime(rep.getChatkeys(i).getOpertime());
            ConversationManager.getInstance().addChatTopConversation(chatTop);
        }
        List<Conversation> list = new ArrayList<>();
        ConversationEvent.postSticky(list);
        MessageUtils.msg_get_offline_data();
    }

    /**
     * 群组基础信息通知
     *
     * @param obj
     */
    private void msg_group_base_nty(Object obj) {
        // For each group in the notice, a group that is not stored, or whose attribute version is
        // newer or whose member count differs from the stored copy, is queued for a full info
        // request. Newer messages are requested starting from the stored chat message number, or
        // from 0 for a new group.
        ClientLogicMsg.msg_group_base_nty rep = (ClientLogicMsg.msg_group_base_nty) obj;
        List<Integer> groupKeysToFetch = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        for (int i = 0; i < rep.getGrouplistCount(); i++) {
            BaseMsgStruct.group_base_info group_base_info = rep.getGrouplist(i);
            Group group = EntityUtil.loadFromGroup(group_base_info);
            groups.add(group);
            Group cacheGroup = GroupMananger.getInstance().getGroup(group_base_info.getGroupkey());
            if (cacheGroup != null) {
                int count = cacheGroup.getMemberCnt();
                if (cacheGroup.getAttrversion() < group_base_info.getAttrversion() || count != group.getMemberCnt()) {
                    groupKeysToFetch.add(group_base_info.getGroupkey());
                }
                if (cacheGroup.getChatmsgno() < group_base_info.getChatmsgno()) {
                    //获取历史消息
                    MessageUtils.msg_get_msg_list(group_base_info.getGroupkey(), cacheGroup.getChatmsgno());
                }
            } else {
                groupKeysToFetch.add(group_base_info.getGroupkey());
                MessageUtils.msg_get_msg_list(group_base_info.getGroupkey(), 0);
            }
        }
        // All groups are saved in one call before any info request goes out. The groups are posted
        // only when at least one info request was needed.
        GroupMananger.getInstance().addOrUpdateGroup(groups);
        for (int i = 0; i < groupKeysToFetch.size(); i++) {
            long gId = groupKeysToFetch.get(i);
            // Only the last queued key gets a third argument of 1. For example, with three keys
            // the flags are 0, 0, 1. The reply handler runs its group-list reload when the reply's
            // isEnd is 1.
            int isLast = i == groupKeysToFetch.size() - 1 ? 1 : 0;
            MessageUtils.msg_get_group_info(gId, 0, isLast);
        }
        if (groupKeysToFetch.size() > 0) {
            GroupMananger.getInstance().postGroups(groups);
        }
    }

    /**
     * 根据群键获取群信息响应
     *
     * @param obj
     */
    private void msg_get_group_info_rep(Object obj) {
        // Builds the group and its member list from the reply, stores the users and member links,
        // renames the conversation, saves and posts the group, and asks for nicknames. It then
        // posts the stored conversation again as a sticky event.
        ClientLogicMsg.msg_get_group_info_rep rep = (ClientLogicMsg.msg_get_group_info_rep) obj;
        Group group = EntityUtil.loadFromGroup(rep.getGroupInfo());
        ConversationEvent.updateGroupName(group.getId(), group.getGroupname());
        List<User> users = new ArrayList<>();
        for (int i = 0; i < rep.getUsersCount(); i++) {
            User user = EntityUtil.loadFromBaseInfo(rep.getUsers(i));
            UserManager.getInstance().addOrUpdateUser(user);
            users.add(user);
            GroupUser groupUser = new GroupUser();
            groupUser.setGroupId(group.getId());
            groupUser.setUserId(user.getId());
            GroupMananger.getInstance().addGroupUser(groupUser);
        }
        group.setGroupUsers(users);
        GroupMananger.getInstance().addOrUpdateGroup(group);
        FIMManager.getInstance().getGroupNickNameList(group.getId());
        GroupMananger.getInstance().postGroup(group);
        //更新消息列表
        ConversationEvent.postSticky(ConversationManager.getInstance().getConversation(group.getId()));
        // With isEnd 1, the group list is reloaded through BackgroundTasks.execute rather than
        // inside this handler.
        if (rep.getIsEnd() == 1) {
            BackgroundTasks.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FIMManager.getInstance().getGroupList();
                }
            });

        }
    }

    /**
     * 红点通知
     *
     * @param obj
     */
    private void msg_red_nty(Object obj) {
        // Red types 1 and 2 request newer messages and may play a sound. Type 3 fetches the group
        // info again. Type 4 posts the unread apply count and may play a sound. Any other type
        // does nothing.
        ClientLogicMsg.msg_red_nty rep = (ClientLogicMsg.msg_red_nty) obj;
        BaseMsgStruct.red_info info = rep.getRed();
        if (info.getRedtype() == 1 || info.getRedtype() == 2) {
            //应该获取本地最大的chatMesNo 如果有消息
            int maxMsgNo = MessageManager.getInstance().getMaxMessageNo(info.getChatkey());
            MessageUtils.msg_get_msg_list(info.getChatkey(), maxMsgNo);
            //应用是否在前台
            if (FUIKit.getActivityAmount() == 0) {
                return;
            } else {
                //开始通知播放消息声音
                ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
                // The sound plays only for a chat that is not on screen and whose conversation is
                // stored and not muted. A chat with no stored conversation stays silent.
                if (chatInfo == null || chatInfo.getChatId() != info.getChatkey()) {
                    Conversation conversation = ConversationManager.getInstance().getConversation(info.getChatkey());
                    if (conversation != null && !conversation.isMute()) {
                        MediaUtil.playMsg();
                    }
                }
            }
        } else if (info.getRedtype() == 3) {    //群变更提示
            MessageUtils.msg_get_group_info(info.getChatkey(), 0,0);
        } else if (info.getRedtype() == 4) {      //好友变更提示
            //红点处理
            EventBus.getDefault().post(ApplyRedNty.getInstance(info.getUnreadApplyNum(), 1));
            //通知
            Conversation conversation = ConversationManager.getInstance().getConversation(info.getChatkey());
            if (conversation != null && !conversation.isMute()) {
                MediaUtil.playMsg();
            }
        }
    }

    /**
     * 高效获取会话框消息列表
     *
     * @param obj
     */
    private void msg_get_msg_list_rep(Object obj) {
        // Returns at once on an empty list. Each valid message is stored, with special handling
        // for red-bag tips, recalls and join-confirm results. Conversations are merged by chat key
        // across the whole batch, added to the stored unread counts and saved. Each sender is
        // saved once.
        ClientLogicMsg.msg_get_msg_list_rep rep = (ClientLogicMsg.msg_get_msg_list_rep) obj;
        if (rep.getMsgListCount() == 0) {
            return;
        }
        Map<Long, Conversation> conversationMap = new HashMap<>();
        Map<Long, User> userMap = new HashMap<>();
        ChatInfo currentChatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        long uid = UserData.INSTANCE.getUser().getUid();
        for (int i = 0; i < rep.getMsgListCount(); i++) {
            BaseMsgStruct.chat_msg msg = rep.getMsgList(i);
            if (!FIMMessageType.checkValidMsg(msg.getMsgtype())) {
                continue;
            }
            // Voice packet messages are never stored or counted from this list.
            if (msg.getMsgtype() == FIMMessageType.VOICE_CHAT_PACKAT) { //repeat
                continue;
            }
            Message message = EntityUtil.loadFromMessage(msg);
            message.setIsSelf(uid == msg.getUid());
            // A red-bag tip is kept only when we received or sent the bag. The receiver always
            // marks it opened; the sender marks it opened only in a private chat. Tips between two
            // other users are skipped entirely.
            if (message.getMsgtype() == FIMMessageType.GET_REDBAG) {
                MessageTipsRedBag tips = EntityUtil.getMessageTipsRedBag(message.getContent());
                if (tips.getRecvuid() == UserData.INSTANCE.getUid()) {
                    MessageRedBag.setRedBagStatus(tips.getRedbag_id(), 1);
                } else if (tips.getSenduid() == UserData.INSTANCE.getUid()) {
                    if (!FIMUtils.isGroup(msg.getChatkey())) {
                        MessageRedBag.setRedBagStatus(tips.getRedbag_id(), 1);
                    }
                }
                if (tips.getRecvuid() != UserData.INSTANCE.getUid() && tips.getSenduid() != UserData.INSTANCE.getUid()) {
                    continue;
                }
            } else if (message.getMsgtype() == FIMMessageType.RECALL) { //撤回消息的通知
                MessageTipsReCall tips = EntityUtil.getMessageTipsReCall(message.getContent());
                // A recall notice that cannot be parsed, or whose original message is not stored,
                // is stored as a message of its own and counted like any other.
                if (tips != null) {
                    // The recalled message's content and type are overwritten in place; when it is
                    // not stored locally, the notice is stored as a message of its own.
                    Message src = MessageManager.getInstance().queryMessage(message.getChatkey(), tips.getChatmsgno());
                    if (src != null) {
                        src.setContent(message.getContent());
                        src.setMsgtype(message.getMsgtype());
                        MessageManager.getInstance().addMessage(src);
                        MessageManager.getInstance().notifyMessageChanged(src);
                        continue;
                    }
                }
            } else if (message.getMsgtype() == FIMMessageType.CENTER_TIP_CONFIRM1) {  //加群请求处理结果
                //只需修改message 即可
                handleJoinGroupMessage(message);
                continue;
            }
            // A message not stored yet, while a chat is on screen and the key check passes, is set
            // unread and pushed to the screen at once. A stored message that was already read
            // keeps read 1, and any other message keeps the server's read flag.
            Message msgCache = MessageManager.getInstance().queryMessage(message.getChatkey(), message.getChatmsgno());
            if (msgCache == null && currentChatInfo != null && (currentChatInfo.getChatId() == message.getChatkey()
                    || message.getChatkey() == FIMUtils.getOtherId(message.getChatkey(), uid))) {
                message.setIsRead(0);
                MessageManager.getInstance().notifyMessageChanged(message);
            } else {
                if (msgCache != null) {
                    if (msgCache.getIsRead() == 1) {
                        message.setIsRead(msgCache.getIsRead());
                    }
                }
            }
            MessageManager.getInstance().addMessage(message);

            // Only the first sighting of another user's message posts MessageEvent, so fetching
            // stored messages again does not notify again.
            if (msgCache == null) { //发送通知
                if (message.getUid() != uid) {
                    EventBus.getDefault().post(MessageEvent.getInstance(message));
                }
            }
            boolean isGroup = FIMUtils.isGroup(msg.getChatkey());
            // The sender's head url and nickname come from the message itself, so a later message
            // from the same uid in this batch overwrites the earlier values.
            User user = userMap.get(msg.getUid());
            if (user == null) {
                user = new User();
            }
            user.setHeadUrl(NetUtils.byteStringToString(msg.getHeadurl()));
            user.setNickName(NetUtils.byteStringToString(msg.getNickname()));
            user.setId(msg.getUid());
            userMap.put(msg.getUid(), user);

            //构建消息与对应会话的关系
            ConversationUser conversationUser = new ConversationUser();
            conversationUser.setConversationId(msg.getChatkey());
            conversationUser.setUserId(user.getId());
            ConversationManager.getInstance().addConversationUser(conversationUser);

            // One Conversation per chat key is built up over the batch. Its unread count grows by
            // one for each new message from others, and its oper time, display time and last
            // number follow the newest message time. For example, new messages at times 50 and
            // then 40 leave oper time 50.
            Conversation conversation = conversationMap.get(msg.getChatkey());
            if (conversation == null) {
                conversation = new Conversation();
            }
            conversation.setId(msg.getChatkey());
            conversation.setIsGroup(isGroup);
            if (msgCache == null) {
                if (message.getUid() != UserData.INSTANCE.getUid()) {
                    conversation.setUnreadCount(conversation.getUnreadCount() + 1);
                }
            }

            if (msg.getMsgtime() > conversation.getOpertime()) {
                conversation.setOpertime(msg.getMsgtime());
                conversation.setConversionTime(DateTimeUtil.getConversationOperTime(msg.getMsgtime()));
                conversation.setLastMsgNo(msg.getChatmsgno());
            }
            if (!isGroup) {
                long chatKey = msg.getChatkey();
                long otherId = FIMUtils.getOtherId(chatKey, uid);
                // For a private chat, the sender nickname of each message is written to the group
                // name field, unless the chat is with ourselves.
                if (otherId != uid) {
                    conversation.setGroupName(NetUtils.byteStringToString(msg.getNickname()));
                }
            }
            boolean isContinue = true;
            // A group that is not stored yet gets an info request with second argument 1. Its
            // conversation is saved straight away instead of joining the batch, so it is neither
            // merged with the stored unread count nor posted below.
            if (isGroup) {
                int gId = (int) msg.getChatkey();
                Group group = GroupMananger.getInstance().getGroup(gId);
                if (group == null) {
                    MessageUtils.msg_get_group_info(gId, 1,0);
                    isContinue = false;
                }
            }
            if (isContinue) {
                conversationMap.put(conversation.getId(), conversation);
            } else {
                ConversationManager.getInstance().addOrUpdateConversation(conversation);
            }
        }
        for (User user : userMap.values()) {
            UserManager.getInstance().addOrUpdateUser(user);
        }
        List<Conversation> conversations = new ArrayList<>();

        // Batch unread counts are added to the stored ones. For example, 3 stored plus 2 new gives
        // 5.
        for (Conversation conversation : conversationMap.values()) {
            Conversation cache = ConversationManager.getInstance().getConversation(conversation.getId());
            if (cache != null) {
                conversation.setUnreadCount(conversation.getUnreadCount() + cache.getUnreadCount());
            }
            ConversationManager.getInstance().addOrUpdateConversation(conversation);
            conversations.add(conversation);
        }
        ConversationEvent.postSticky(conversations);
        // A single read confirmation covers the last message of the reply, taken even when that
        // message was skipped above.
        if (rep.getMsgListCount() > 0) {
            BaseMsgStruct.chat_msg msg = rep.getMsgList(rep.getMsgListCount() - 1);
            if (msg != null) {
                MessageUtils.msg_confirm_read_msg(msg.getChatkey(), msg.getChatmsgno());
            }
        }
    }

    /**
     * Finds the request message that the confirmation points to by its chat message number. If it
     * is not handled yet, its JSON content is rewritten with isHanded true, keeping the host and
     * each user's uid, nickname, head url and real nickname, and then it is saved and refreshed. A
     * confirmation that cannot be parsed, or whose request is not stored, changes nothing.
     */
    private void handleJoinGroupMessage(Message message) {
        MessageJoinGroupConfirm joinGroupCfm = EntityUtil.getMessageJoinGroupCfm(message.getContent());
        if (joinGroupCfm != null) {
            Message msg = MessageManager.getInstance().queryMessage(message.getChatkey(), joinGroupCfm.getChatmsgno());
            if (msg != null) {
                MessageJoinGroup joinGroup = EntityUtil.getMessageJoinGroup(msg.getContent());
                if (!joinGroup.isHanded()) {
                    joinGroup.setHanded(true);
                    JsonObject hoster = new JsonObject();
                    hoster.addProperty("uid", joinGroup.getHoster().getUid());
                    hoster.addProperty("nickname", joinGroup.getHoster().getNickname());
                    hoster.addProperty("headurl", joinGroup.getHoster().getHeadurl());
                    JsonArray otherUsers = new JsonArray();
                    for (int i = 0; i < joinGroup.getUsers().size(); i++) {
                        OtherInfo info = joinGroup.getUsers().get(i);
                        if (joinGroup.getUsers() != null) {
                            JsonObject user = new JsonObject();
                            user.addProperty("uid", info.getUid());
                            user.addProperty("nickname", info.getNickname());
                            user.addProperty("headurl", info.getHeadurl());
                            user.addProperty("realNickName", info.getRealNickName());
                            otherUsers.add(user);
                        }
                    }
                    JsonObject object = new JsonObject();
                    object.add("hoster", hoster);
                    object.add("users", otherUsers);
                    object.addProperty("isHanded", joinGroup.isHanded());
                    msg.setContent(object.toString());
                    MessageManager.getInstance().addMessage(msg);
                    MessageManager.getInstance().notifyMessageChanged(msg);
                }
            }
        }
    }


    /**
     * 获取备注名列表
     */
    private void msg_getalias_list_rep(Object obj) {
        ClientLogicMsg.msg_getalias_list_rep rep = (ClientLogicMsg.msg_getalias_list_rep) obj;
        if (rep.getIsfirst() == 1) {
            UserManager.getInstance().clearAlias();
        }
        for (int i = 0; i < rep.getAliasListCount(); i++) {
            int uid = rep.getAliasList(i).getFuid();
            String name = NetUtils.byteStringToString(rep.getAliasList(i).getAliasname());
            UserManager.getInstance().addAlias(uid, name);
        }
        if (rep.getIsend() == 1) {
            ConversationEvent.updateConversationAlias();               //刷新所有对话名称
        }
    }

    /**
     * The message may be ours or another member's, as isSelf shows. A stored message with the same
     * client key is updated to status 2; otherwise the message is added, with status 2 when it is
     * ours. The conversation takes the new preview and numbers, and the read state is confirmed to
     * the server.
     */
    private void msg_send_group_msg_rep(Object obj) {
        ClientLogicMsg.msg_send_group_msg_rep rep = (ClientLogicMsg.msg_send_group_msg_rep) obj;
        if (rep.getMsgInfo() == null) {
            return;
        }

        BaseMsgStruct.chat_msg chatmsg = rep.getMsgInfo();
        UserInfo user = UserData.INSTANCE.getUser();
        // A CENTER_TIP_ORDER message that we sent ourselves is ignored, whatever the result.
        if (chatmsg.getUid() == user.getUid() && chatmsg.getMsgtype() == FIMMessageType.CENTER_TIP_ORDER) {
            return;
        }
        if (rep.getResult() == 1) {
            if (chatmsg.getMsgtype() == FIMMessageType.VOICE_CHAT_PACKAT) { //repeat
                if (rep.getResult() == 1) {
                    MessageUtils.msg_confirm_read_msg(chatmsg.getChatkey(), chatmsg.getChatmsgno());
                }
                return;
            }
            Message message = EntityUtil.loadFromMessage(chatmsg);
            // For a recall, the message number and client key are taken from the recalled message,
            // so the client-key lookup below finds the original entry and overwrites it with the
            // recall notice.
            if (message.getMsgtype() == FIMMessageType.RECALL) {
                MessageTipsReCall reCall = EntityUtil.getMessageTipsReCall(message.getContent());
                message.setChatmsgno(reCall.getChatmsgno());
                message.setClientkey(FIMUtils.getClientKey(reCall.getChatmsgno()));
            } else if (message.getMsgtype() == FIMMessageType.CENTER_TIP_CONFIRM1) {
                handleJoinGroupMessage(message);
                return;
            }
            message.setIsSelf(chatmsg.getUid() == user.getUid());
            Message msg = MessageManager.getInstance().queryMessageByClientKey(message.getChatkey(), message.getClientkey());
            if (msg != null) {
                message.setId(msg.getId());
                message.setStatus(2);
                MessageManager.getInstance().updateMessageByClientKey(message);
            } else {
                if (message.getUid() == user.getUid()) {
                    message.setStatus(2);
                }
                MessageManager.getInstance().addMessage(message);
            }
            MessageManager.getInstance().notifyMessageChanged(message);
            Conversation conversation = ConversationManager.getInstance().getConversation(message.getChatkey());
            if (conversation == null) {
                conversation = new Conversation();
                conversation.setId(message.getChatkey());
            }

            if (message.getMsgtime() > conversation.getOpertime()) {
                conversation.setOpertime(message.getMsgtime());
                conversation.setConversionTime(DateTimeUtil.getConversationOperTime(message.getMsgtime()));
            }
            // Icon urls are computed again for every message, even for an existing conversation.
            conversation.setIconUrls(ConversationEvent.getConversationUrls(conversation));
            conversation.setChatmsgno(message.getChatmsgno());
            conversation.setExtData(message.getContent());
            conversation.setLastMsgNo(message.getChatmsgno());
            ConversationManager.getInstance().addOrUpdateConversation(conversation);
            ConversationEvent.postSticky(conversation);
            MessageUtils.msg_confirm_read_msg(message.getChatkey(), message.getChatmsgno());
        } else if (rep.getResult() == 6) {
            //不做处理
        } else if (rep.getResult() == 28) {
            MessageInfoUtil.buildMessage(FIMMessageType.CENTER_TIP, FUIKit.getString(R.string.messageRefuse), chatmsg.getChatkey());
        }else if(rep.getResult() == 43){ //非群成员
            ToastUtil.toastLongMessage(R.string.youNotGroupMember);
            ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
            if(chatInfo != null){
                // Result 43 removes the last stored message of the chat on screen only when we
                // sent it, both from storage and from the screen, by its id.
                Message message = MessageManager.getInstance().getLastMessage(chatInfo.getChatId());
                if(message != null){
                    if(message.getUid() == UserData.INSTANCE.getUid()){
                        //需要删除这个消息
                        MessageManager.getInstance().removeMessageById(message.getId());
                        ChatManagerKit.getInstance().removeMessageById(chatInfo.getChatId(), message.getId());
                    }
                }
            }
        }else if(rep.getResult() == 46){
            ToastUtil.toastLongMessage(R.string.youNotChatInGroup);
        }
        else {
            Log.i(TAG, "您已不再该群");
        }
    }

    /**
     * 发送消息给好友
     * 会保存数据进入本地数据库
     */
    private void msg_send_private_msg_rep(Object obj) {
        // Works like msg_send_group_msg_rep, except that a chat with ourselves is marked read, and
        // a new conversation takes the other user's head url as its icon. Results 6 and 28 each
        // add a local tip and set our sent message to status 3.
        ClientLogicMsg.msg_send_private_msg_rep rep = (ClientLogicMsg.msg_send_private_msg_rep) obj;
        BaseMsgStruct.chat_msg chatmsg = rep.getMsgInfo();
        UserInfo user = UserData.INSTANCE.getUser();
        if (chatmsg.getUid() == user.getUid() && chatmsg.getMsgtype() == FIMMessageType.CENTER_TIP_ORDER) {
            return;
        }
        if (rep.getResult() == 1) {
            if (chatmsg.getMsgtype() == FIMMessageType.VOICE_CHAT_PACKAT) { //repeat
                if (rep.getResult() == 1) {
                    MessageUtils.msg_confirm_read_msg(chatmsg.getChatkey(), chatmsg.getChatmsgno());
                }
                return;
            }
            Message message = EntityUtil.loadFromMessage(chatmsg);
            message.setIsSelf(user.getUid() == chatmsg.getUid());
            // getOtherId returning our own uid means the chat key belongs to a chat with
            // ourselves.
            if (FIMUtils.getOtherId(message.getChatkey(), user.getUid()) == user.getUid()) {
                //自己发自己
                message.setIsRead(1);
            }
            Message msg = MessageManager.getInstance().queryMessageByClientKey(message.getChatkey(), message.getClientkey());
            if (msg != null) {
                message.setId(msg.getId());
                message.setStatus(2);
                MessageManager.getInstance().updateMessageByClientKey(message);
            } else {
                if (message.getUid() == user.getUid()) {
                    message.setStatus(2);
                }
                MessageManager.getInstance().addMessage(message);
            }
            MessageManager.getInstance().notifyMessageChanged(message);
            Conversation conversation = ConversationManager.getInstance().getConversation(message.getChatkey());
            if (conversation == null) {
                conversation = new Conversation();
                conversation.setId(message.getChatkey());
                // For our own message, the icon comes from the other party of the chat key. For an
                // incoming one, it comes from the sender's uid.
                if (message.getUid() == user.getUid()) {
                    long otherId = FIMUtils.getOtherId(message.getChatkey(), user.getUid());
                    User otherUser = UserManager.getInstance().getChatUser(otherId);
                    if (otherUser != null) {
                        List<String> urls = new ArrayList<>();
                        urls.add(otherUser.getHeadUrl());
                        conversation.setIconUrls(urls);
                    }
                } else {
                    User otherUser = UserManager.getInstance().getChatUser(message.getUid());
                    if (otherUser != null) {
                        List<String> urls = new ArrayList<>();
                        urls.add(otherUser.getHeadUrl());
                        conversation.setIconUrls(urls);
                    }
                }
            }

            if (message.getMsgtime() > conversation.getOpertime()) {
                conversation.setOpertime(message.getMsgtime());
                conversation.setConversionTime(DateTimeUtil.getConversationOperTime(conversation.getOpertime()));
            }
            conversation.setChatmsgno(message.getChatmsgno());
            conversation.setLastMsgNo(message.getChatmsgno());
            conversation.setExtData(message.getContent());
            ConversationManager.getInstance().addOrUpdateConversation(conversation);
            ConversationEvent.postSticky(conversation);
            MessageUtils.msg_confirm_read_msg(message.getChatkey(), message.getChatmsgno());
        } else if (rep.getResult() == 6) {   //6 表示你们不是好友
            Message message = MessageInfoUtil.buildMessage(FIMMessageType.CENTER_TIP_NEED_VERFY, FUIKit.getString(R.string.onlyPassCanChat), chatmsg.getChatkey());
            // The tip's client key is derived from the highest stored message number of the chat,
            // and the tip is stored already read.
            message.setClientkey(FIMUtils.getClientKey(MessageManager.getInstance().getMaxMessageNo(chatmsg.getChatkey())));
            message.setIsRead(1);
            int otherId = FIMUtils.getOtherId(chatmsg.getChatkey(), UserData.INSTANCE.getUid());
            User otherUser = FIMManager.getInstance().getUser(otherId);
            if (otherUser != null) {
                // The tip is attributed to the other user's fid when that user is found; otherwise
                // it keeps the uid set by buildMessage.
                message.setUid(otherUser.getFid());
            }
            MessageManager.getInstance().addMsg(message);
            MessageManager.getInstance().notifyMessageChanged(message);
            Message msg = EntityUtil.loadFromMessage(chatmsg);
            // The failed message is found by the client key the server echoed back. It is marked
            // status 3 and read, so it does not count as unread.
            Message preMsg = MessageManager.getInstance().queryMessageByClientKey(msg.getChatkey(), msg.getClientkey());
            if (preMsg != null) {
                preMsg.setStatus(3);
                preMsg.setIsRead(1);
                MessageManager.getInstance().updateMessageByClientKey(preMsg);
                MessageManager.getInstance().notifyMessageChanged(preMsg);
            }
        } else if (rep.getResult() == 28) {
            Message message = MessageInfoUtil.buildMessage(FIMMessageType.CENTER_TIP, FUIKit.getString(R.string.messageRefuse), chatmsg.getChatkey());
            message.setClientkey(FIMUtils.getClientKey(MessageManager.getInstance().getMaxMessageNo(chatmsg.getChatkey())));
            message.setIsRead(1);
            MessageManager.getInstance().addMsg(message);
            MessageManager.getInstance().notifyMessageChanged(message);
            Message msg = EntityUtil.loadFromMessage(chatmsg);
            Message preMsg = MessageManager.getInstance().queryMessageByClientKey(msg.getChatkey(), msg.getClientkey());
            if (preMsg != null) {
                preMsg.setStatus(3);
                preMsg.setIsRead(1);
                MessageManager.getInstance().updateMessageByClientKey(preMsg);
                MessageManager.getInstance().notifyMessageChanged(preMsg);
            }
        } else {
            ToastUtil.toastLongMessage(R.string.unknowReasonSendFail);
        }
    }


    /**
     * Stores the server time in seconds and the local time in seconds for FIMApp, and the raw
     * server time for HeartBeat, with nowSendTime also set to that server time.
     */
    private void msg_heart_test(Object obj) {
        ClientLogicMsg.msg_heart_test rep = (ClientLogicMsg.msg_heart_test) obj;
        FIMApp.serverTime = rep.getSvrTime() / 1000;
        FIMApp.localTime  = (int) (System.currentTimeMillis() / 1000);
        HeartBeat.serverTime = rep.getSvrTime();
        HeartBeat.nowSendTime = rep.getSvrTime();
        System.gc();
    }

    /**
     * Clears the pending-connect flag, then returns early while a heartbeat reconnect runs.
     * Otherwise it stops the heartbeat, posts NetEvent with code 7, and starts the retry loop
     * unless one is already flagged. After forceClose the flag stays true, so that close starts no
     * retry.
     */
    @Override
    public void onClose() {
        isConnecting = false;
        if (isHeartTimeOutConnected) {
            return;
        }
        HeartBeat.stop();
        EventBus.getDefault().post(NetEvent.getInstance(7));
        FIMLog.i(TAG, "onClose = " + isRepeatConnected);
        if (!isRepeatConnected) {
            isRepeatConnected = true;
            startThreadConnect();
        }
    }

    /**
     * Retries until connected or interrupted, with delays of 1, 2, 5, 10 and then 15 seconds. A
     * connect call accepted by NetMgr ends the loop, even before the socket is open. One loop runs
     * at a time, so forceClose reaches it.
     */
    public synchronized void startThreadConnect() {
        // isConnecting is set even when a live thread makes this call return early, so sendData
        // starts no further reconnect while the loop is pending.
        isConnecting = true;
        if (mThread != null && mThread.isAlive()) {
            return;
        }
        mThread = new Thread() {

            @Override
            public void run() {
                int times = 0;
                int delay;
                while (true) {
                    if (Thread.interrupted()) {
                        return;
                    }
                    // A connection opened by another path ends the loop without another connect
                    // attempt.
                    if (NetMgr.getInstance().isConnected()) {
                        break;
                    }
                    boolean connect = connectWebSocket();
                    FIMLog.i(TAG, "connectWebSocket = " + connect);
                    // False means no default server is stored or NetMgr refused the attempt. times
                    // counts these failures, so the wait grows only across consecutive failures of
                    // this one thread.
                    if (!connect) {
                        if (times == 0) {
                            delay = 1000;
                        } else if (times == 1) {
                            delay = 2000;
                        } else if (times == 2) {
                            delay = 5000;
                        } else if (times == 3) {
                            delay = 10000;
                        } else {
                            delay = 15000;
                        }
                        times++;
                        // An interrupt during the sleep (forceClose) ends the loop.
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            return;
                        }
                    } else {
                        // Clears the reconnect flag here as well as in onConnected, so a later
                        // close can start a new loop even if the open callback comes later.
                        isRepeatConnected = false;
                        break;
                    }
                }
            }
        };
        mThread.start();

    }


    /**
     * Stops the heartbeat, clears the NetMgr and QueueMessage queues, and closes the socket. It
     * sets the reconnect flag so that the close which follows starts no retry loop, interrupts any
     * retry thread, and posts NetEvent with code 7. Reconnecting afterwards goes through
     * forceReconnect or startThreadConnect.
     */
    public void forceClose() {
        HeartBeat.stop();
        NetMgr.getInstance().clear();
        NetMgr.getInstance().closeConnect();
        QueueMessage.getInstance().clear();
        isRepeatConnected = true;
        isHeartTimeOutConnected = false;
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
            mThread = null;
        }
        EventBus.getDefault().post(NetEvent.getInstance(7));
    }

    /**
     * Asks NetMgr to reconnect on a new thread. The flag is cleared when the reconnect ends; a
     * failed reconnect is handled as a close, which starts the retry loop.
     */
    public void heartTimeOutConnect() {
        isHeartTimeOutConnected = true;
        new Thread() {
            @Override
            public void run() {
                boolean isSuccess = NetMgr.getInstance().reconnect();
                FIMLog.i(TAG, "reconnect = " + isSuccess);
                isHeartTimeOutConnected = false;
                if (!isSuccess) {
                    onClose();
                }
            }
        }.start();
    }

    /**
     * 强制性的重连
     */
    public void forceReconnect() {
        // When a connection is open, the reconnect runs through NetMgr.reconnect on a new thread.
        // When none is open, the retry loop runs, and it returns at once if a loop thread is
        // already alive.
        if (NetMgr.getInstance().isConnected()) {
            heartTimeOutConnect();
        } else {
            startThreadConnect();
        }
    }

    /**
     * Sends at once when a connection is open; heartbeats are always handed to NetMgr. Otherwise
     * the command is queued for msg_user_data_rep to send, and a reconnect starts when no connect
     * is pending and a server is known. The return value is then false even though the command is
     * queued.
     */
    public boolean sendData(MsgDefine.CLIENT_MSG_ID msgId, byte[] data) {
        if (NetMgr.getInstance().isConnected() || msgId == MsgDefine.CLIENT_MSG_ID.C2S_MSG_HEART) {
            return NetMgr.getInstance().sendData(msgId, data);
        } else {
            addCacheCmd(msgId, data);
            ServerBeen defaultServer = UserData.INSTANCE.getDefaultServer();
            if (!isConnecting && defaultServer != null) {
                forceReconnect();
            }
        }
        return false;
    }


    /**
     * Never caches heartbeats. An older entry with the same id and payload is removed, so a
     * repeated request is sent once. For example, two queued friend-list requests leave one.
     */
    public void addCacheCmd(MsgDefine.CLIENT_MSG_ID msgId, byte[] data) {
        if (msgId == MsgDefine.CLIENT_MSG_ID.C2S_MSG_HEART) {
            return;
        }
        // Steps back one index after each removal, so the element that shifts into place is
        // checked as well.
        for (int i = 0; i < netBeanList.size(); i++) {
            if (netBeanList.get(i).getId() == msgId && Arrays.equals(netBeanList.get(i).getData(), data)) {
                netBeanList.remove(i);
                i--;
            }
        }
        NetBean bean = new NetBean();
        bean.setId(msgId);
        bean.setData(data);
        // The new entry goes last, so a repeated command moves to the end of the send order.
        netBeanList.add(bean);
    }

}
