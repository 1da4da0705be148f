/*
 * Encodes each client request as a protobuf message and queues its bytes through QueueMessage, and
 * turns incoming bytes back into protobuf objects with the parser registered for their command. A
 * msg_* method builds its request, turns any Java strings into UTF-8 ByteStrings through bs, and
 * passes the request to send. Chat messages take an extra step: private and group sends first fill
 * in the sender's details and store a pending copy through MessageManager, while the *1 variants
 * only transmit. The REPLIES table, filled once in the static block, is the only state kept here.
 */
package com.solrenor.lib.websocket;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.db.GroupMananger;
import com.solrenor.lib.db.MessageManager;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.fim.FIMUtils;
import com.solrenor.lib.fim.FriendsManager;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.BaseMsgStruct;
import net.ClientLogicMsg;
import net.MsgDefine.CLIENT_MSG_ID;

/**
 * Builds and sends every request (msg_*), and parses each reply or push by its command (handle).
 */
public final class MessageUtils {
    /**
     * Maps each incoming command to the parser of its message class. EnumMap lookups are indexed
     * by enum position, and a command with no entry gives null. Adding a new incoming type takes
     * one put in the block below; putting the same command twice keeps the last parser.
     */
    private static final Map<CLIENT_MSG_ID, Parser<? extends MessageLite>> REPLIES = new EnumMap<>(CLIENT_MSG_ID.class);

    static {
        // Filled once when the class loads. No other code writes the map, so handle only ever
        // reads it.
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_LOGIN_REP, ClientLogicMsg.msg_login_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_USER_INFO, ClientLogicMsg.msg_user_data_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_ALIAS_LIST_REP, ClientLogicMsg.msg_getalias_list_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_MSG_LIST_REP, ClientLogicMsg.msg_get_msg_list_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_RED_NTY, ClientLogicMsg.msg_red_nty.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_CHAT_ON_TOP_LIST_REP, ClientLogicMsg.msg_get_chat_on_top_list_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GROUP_BASE_NTY, ClientLogicMsg.msg_group_base_nty.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_GROUP_INFO_REP, ClientLogicMsg.msg_get_group_info_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SEND_GROUP_MSG_REP, ClientLogicMsg.msg_send_group_msg_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SEND_PRIVATE_MSG_REP, ClientLogicMsg.msg_send_private_msg_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_FRIEND_LIST_REP, ClientLogicMsg.msg_friend_list_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_FRIEND_INCR_LIST_REP, ClientLogicMsg.msg_get_friend_incr_list_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_ALIAS_REP, ClientLogicMsg.msg_set_alias_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_FRIEND_APPLY_LIST_REP, ClientLogicMsg.msg_friend_apply_list_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_HANDLE_FRIEND_APPLY_REP, ClientLogicMsg.msg_handle_friend_apply_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_ADD_GROUP_MEMBER_REP, ClientLogicMsg.msg_add_group_member_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_DEL_GROUP_MEMBER_REP, ClientLogicMsg.msg_del_group_member_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_MODIFY_GROUPNAME_REP, ClientLogicMsg.msg_modify_groupname_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_CONFIRM_HASREAD_MSG_REP, ClientLogicMsg.msg_confirm_hasread_msg_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_CONFIRM_READ_MSG_REP, ClientLogicMsg.msg_confirm_read_msg_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_DELETE_FRIEND_REP, ClientLogicMsg.msg_delete_friend_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_CREATE_GROUP_CHAT_REP, ClientLogicMsg.msg_create_group_chat_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_ADDRESSBOOK_REP, ClientLogicMsg.msg_get_addressbook_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_UPLOAD_ADDRESSBOOK_REP, ClientLogicMsg.msg_upload_addressbook_rep.parser());
        // This key and SC2_MSG_SET_BLACK_LIST_REP below use the SC2_ spelling that the enum
        // constants themselves use.
        REPLIES.put(CLIENT_MSG_ID.SC2_MSG_GET_BLACK_LIST_REP, ClientLogicMsg.msg_get_black_list_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_DEL_CHAT_MSG_REP, ClientLogicMsg.msg_del_chat_msg_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_CHAT_ON_TOP_REP, ClientLogicMsg.msg_set_chat_on_top_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_MUTE_NOTIFICATIONS_REP, ClientLogicMsg.msg_set_mute_notifications_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_SCREENSHOT_REP, ClientLogicMsg.msg_set_screenshot_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_SCREENSHOT_REP, ClientLogicMsg.msg_get_screenshot_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_READ_GROUP_NOTIFY_REP, ClientLogicMsg.msg_read_group_notify_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_MODIFY_GROUPNOTIFY_REP, ClientLogicMsg.msg_modify_groupnotify_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_SNAPCHAT_LIST_REP, ClientLogicMsg.msg_get_snap_list_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_SNAPCHAT_REP, ClientLogicMsg.msg_set_snapchat_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_GROUP_NICKNAME_REP, ClientLogicMsg.msg_set_group_nickname_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.SC2_MSG_SET_BLACK_LIST_REP, ClientLogicMsg.msg_set_black_list_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_ADD_FRIEND_REP, ClientLogicMsg.msg_add_friend_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_USER_INFO_REP, ClientLogicMsg.msg_get_user_info_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_HEADURL_REP, ClientLogicMsg.msg_set_headurl_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_NAME_REP, ClientLogicMsg.msg_set_name_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_SIGN_REP, ClientLogicMsg.msg_set_sign_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_REGION_REP, ClientLogicMsg.msg_set_region_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_GROUPLOOK_LIMITS_REP, ClientLogicMsg.msg_set_grouplook_limits_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_GROUPINFO_LIMITS_REP, ClientLogicMsg.msg_set_groupinfo_limits_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_CHATROOM_LIST_REP, ClientLogicMsg.msg_get_chatroom_list_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_CHATROOM_MEMBERS_REP, ClientLogicMsg.msg_get_chatroom_members_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_JOIN_CHATROOM_REP, ClientLogicMsg.msg_join_chatroom_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_QUIT_CHATROOM_REP, ClientLogicMsg.msg_quit_chatroom_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SEND_CHATROOM_MSG_REP, ClientLogicMsg.msg_send_chatroom_msg_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_CHATROOM_KICKOUT_REP, ClientLogicMsg.msg_chatroom_kickout_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_CHATROOM_FORBID_REP, ClientLogicMsg.msg_chatroom_forbid_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_DEL_CHATROOM_MSG_REP, ClientLogicMsg.msg_del_chatroom_msg_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_CHATROOM_SET_ADMIN_REP, ClientLogicMsg.msg_chatroom_admin_rep.parser());
        // Commands named *_NTY are parsed the same way as replies, and handle treats a reply and a
        // notice alike.
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_JOIN_CHATROOM_NTY, ClientLogicMsg.msg_join_chatroom_nty.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_JOINGROUP_BYQRCODE_REP, ClientLogicMsg.msg_joingroup_byqrcode_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_GROUP_NICKNAME_LIST_REP, ClientLogicMsg.msg_get_group_nickname_list_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_GROUP_MEMBER_LIST_REP, ClientLogicMsg.msg_get_group_member_list_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_GROUPHOST_REP, ClientLogicMsg.msg_set_grouphost_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_DEL_GROUPADMIN_REP, ClientLogicMsg.msg_del_groupadmin_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_GROUPADMIN_REP, ClientLogicMsg.msg_set_groupadmin_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_GROUPADMIN_NEW_REP, ClientLogicMsg.msg_set_groupadmin_new_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_PCAUTH_REP, ClientLogicMsg.msg_pcauth_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_GROUPSENDMSG_LIMIT_REP, ClientLogicMsg.msg_set_groupsendmsg_limit_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_HANDLE_FRIEND_NTY, ClientLogicMsg.msg_handle_friend_nty.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_FORBID_TM_REP, ClientLogicMsg.msg_set_forbid_tm_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_CHATROOM_HISTORY_MSG_REP, ClientLogicMsg.msg_get_chatroom_history_msg_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SEND_CHATROOM_AD_REP, ClientLogicMsg.msg_send_chatroom_ad_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_PAY_AUTH_CODE_REP, ClientLogicMsg.msg_get_pay_auth_code_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_REDBAG_INFO_REP, ClientLogicMsg.msg_get_redbag_info_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_REDBAG_REP, ClientLogicMsg.msg_get_redbag_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_ADD_FRIEND_BYFID_REP, ClientLogicMsg.msg_add_friend_byfid.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_VOICE_CALL_NTY, ClientLogicMsg.msg_voice_call_nty.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_VOICE_DATA_NTY, ClientLogicMsg.msg_voice_data_nty.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_VOICE_CALL_REP, ClientLogicMsg.msg_voice_call_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_OPER_VOICE_CALL_REP, ClientLogicMsg.msg_oper_voice_call_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_LOGIN_OTHER_NTY, ClientLogicMsg.msg_login_other_nty.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_SET_GROUP_HEADURL_REP, ClientLogicMsg.msg_set_group_headurl.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_MUTE_NOTIFY_LIST_REP, ClientLogicMsg.msg_get_mute_notify_list_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_PHP_MSGBOX_NTY, ClientLogicMsg.msg_php_msgbox_nty.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_NEED_READ_GROUP_NOTIFY_REP, ClientLogicMsg.msg_need_read_group_notify_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.C2S_MSG_GET_OFFLINE_DATA_REP, ClientLogicMsg.msg_get_offline_data_rep.parser());
        REPLIES.put(CLIENT_MSG_ID.S2C_MSG_GET_HASREAD_LIST_REP, ClientLogicMsg.msg_get_hasread_list_rep.parser());
        // HeartBeat sends msg_heart_test under C2S_MSG_HEART, and an incoming message under that
        // same command is parsed as msg_heart_test too.
        REPLIES.put(CLIENT_MSG_ID.C2S_MSG_HEART, ClientLogicMsg.msg_heart_test.parser());
    }

    /**
     * Only static methods are offered, so the constructor is private.
     */
    private MessageUtils() {
    }

    /**
     * The parsed reply for cmd, or null for a null or unknown cmd.
     */
    public static Object handle(CLIENT_MSG_ID cmd, byte[] body, int uin) throws InvalidProtocolBufferException {
        // For example, S2C_MSG_LOGIN_REP bytes are parsed as msg_login_rep and the caller casts
        // the Object it gets back. A command with no entry in REPLIES parses nothing and gives
        // null, so callers must read null as "not handled", not as an empty reply.
        Parser<? extends MessageLite> parser = cmd == null ? null : REPLIES.get(cmd);
        // Malformed bytes make parseFrom throw InvalidProtocolBufferException, which passes on to
        // the caller and is not turned into null.
        return parser == null ? null : parser.parseFrom(body);
    }

    private static void send(CLIENT_MSG_ID cmd, MessageLite req) {
        // Every request goes through here: it is serialized once and handed, with its command id,
        // to the single QueueMessage instance. Nothing here waits for a reply or checks one.
        QueueMessage.getInstance().sendData(cmd, req.toByteArray());
    }

    private static ByteString bs(String text) {
        // Protobuf builders throw NullPointerException when a string or bytes field is set to
        // null, so null is sent as an empty field, and the receiver cannot tell null from empty
        // text. Text is encoded as UTF-8, so a character outside ASCII takes two to four bytes.
        return ByteString.copyFromUtf8(text == null ? "" : text);
    }

    private static BaseMsgStruct.chat_msg chatMsg(Message message) {
        // Only the chat key, type, content, client key, sender uid, nickname and head url are
        // copied into the wire struct. Every other Message field, including the msgtime and status
        // that storePending sets, stays local.
        return BaseMsgStruct.chat_msg.newBuilder()
                .setChatkey(message.getChatkey())
                .setMsgtype(message.getMsgtype())
                .setContent(bs(message.getContent()))
                .setClientkey(bs(message.getClientkey()))
                .setUid(message.getUid())
                .setNickname(bs(message.getNickname()))
                .setHeadurl(bs(message.getHeadurl()))
                .build();
    }

    /**
     * Fills in a bare message as sent by this user and stores it as pending (status 1), keyed by a
     * new client key that the server echoes in its reply.
     */
    private static void storePending(Message message) {
        // Each value below is written onto the caller's own Message, so the same object that
        // msg_send_*_msg1 later turns into a request carries them. The uid is narrowed to int, the
        // type that setUid takes.
        message.setUid((int) UserData.INSTANCE.getUid());
        message.setHeadurl(UserData.INSTANCE.getUser().getHeadurl());
        message.setIsSelf(true);
        // Seconds, not milliseconds, e.g. 12,345,678 ms becomes 12,345; ChatProvider sorts pages
        // by this value.
        message.setMsgtime(System.currentTimeMillis() / 1000);
        // The key comes from one past the highest message number stored for this chat, e.g. a
        // highest number of 41 gives getClientKey(42). It is set before addMsg, so the stored
        // pending row and the struct that chatMsg builds carry the same key.
        message.setClientkey(FIMUtils.getClientKey(MessageManager.getInstance().getMaxMessageNo(message.getChatkey()) + 1));
        // Status 1 is the pending state. The row is stored and the change announced before the
        // request is queued, so the row exists even if sending fails afterwards.
        message.setStatus(1);
        MessageManager.getInstance().addMsg(message);
        MessageManager.getInstance().notifyMessageChanged(message);
    }

    /**
     * The order matters: storePending runs first so that the request carries the uid, head url and
     * client key it fills in.
     */
    public static void msg_send_private_msg(Message message) {
        storePending(message);
        msg_send_private_msg1(message);
    }

    /**
     * Sends a message whose pending copy is already stored.
     */
    public static void msg_send_private_msg1(Message message) {
        // Used for resends, because calling msg_send_private_msg again would store a second
        // pending row under a new client key.
        send(CLIENT_MSG_ID.C2S_MSG_SEND_PRIVATE_MSG_REQ, ClientLogicMsg.msg_send_private_msg_req.newBuilder()
                .setMsgInfo(chatMsg(message)).build());
    }

    /**
     * The same two steps as the private send, but with the group request command.
     */
    public static void msg_send_group_msg(Message message) {
        storePending(message);
        msg_send_group_msg1(message);
    }

    /**
     * Group version of msg_send_private_msg1: it only transmits a message that is already stored
     * as pending.
     */
    public static void msg_send_group_msg1(Message message) {
        send(CLIENT_MSG_ID.C2S_MSG_SEND_GROUP_MSG_REQ, ClientLogicMsg.msg_send_group_msg_req.newBuilder()
                .setMsgInfo(chatMsg(message)).build());
    }

    /**
     * Unlike the private and group sends, nothing is filled in or stored here. The message goes
     * out with only the fields its caller set, and no pending copy or client key is created.
     */
    public static void msg_send_chatroom_msg(Message message) {
        send(CLIENT_MSG_ID.C2S_MSG_SEND_CHATROOM_MSG_REQ, ClientLogicMsg.msg_send_chatroom_msg_req.newBuilder()
                .setMsgInfo(chatMsg(message)).build());
    }

    /**
     * Each string goes through bs, so a null fast key, phone number, device id or version goes out
     * as an empty field. REPLIES parses S2C_MSG_LOGIN_REP as msg_login_rep.
     */
    public static void msg_login_req(long uid, String fastKey, String phonenum, String deviceId, String version) {
        send(CLIENT_MSG_ID.C2S_MSG_LOGIN_REQ, ClientLogicMsg.msg_login_req.newBuilder()
                .setUid(uid).setFastkey(bs(fastKey)).setPhonenum(bs(phonenum)).setDeviceid(bs(deviceId)).setVersion(bs(version)).build());
    }

    /**
     * The push id is sent as UTF-8, with type passed on unchanged.
     */
    public static void msg_upload_pushid(String pushid, int type) {
        send(CLIENT_MSG_ID.C2S_MSG_UPLOAD_PUSHID_REQ, ClientLogicMsg.msg_upload_pushid_req.newBuilder()
                .setPushid(bs(pushid)).setType(type).build());
    }

    /**
     * Both the account and the uid are sent, and searchType and needFriendInfo are plain ints
     * passed as given. REPLIES parses S2C_MSG_GET_USER_INFO_REP as msg_get_user_info_rep.
     */
    public static void msg_get_user_info(String account, int uid, int searchType, int needFriendInfo) {
        send(CLIENT_MSG_ID.C2S_MSG_GET_USER_INFO_REQ, ClientLogicMsg.msg_get_user_info_req.newBuilder()
                .setAccount(bs(account)).setUid(uid).setSearchType(searchType).setNeedFriendInfo(needFriendInfo).build());
    }

    /**
     * Each of the four profile setters, starting here, sends only the new value. REPLIES has a
     * parser for each of S2C_MSG_SET_HEADURL_REP, SET_NAME_REP, SET_SIGN_REP and SET_REGION_REP.
     */
    public static void msg_set_headurl(String headurl) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_HEADURL_REQ, ClientLogicMsg.msg_set_headurl_req.newBuilder()
                .setHeadurl(bs(headurl)).build());
    }

    public static void msg_set_name(String name) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_NAME_REQ, ClientLogicMsg.msg_set_name_req.newBuilder()
                .setName(bs(name)).build());
    }

    public static void msg_set_sign(String sign) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_SIGN_REQ, ClientLogicMsg.msg_set_sign_req.newBuilder()
                .setSign(bs(sign)).build());
    }

    public static void msg_set_region(String region) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_REGION_REQ, ClientLogicMsg.msg_set_region_req.newBuilder()
                .setRegion(bs(region)).build());
    }

    /**
     * The phone number, code and country code go out as three separate UTF-8 fields, each empty
     * when null.
     */
    public static void msg_set_phonenum(String phonenum, String validCode, String countryCode) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_PHONENUM_REQ, ClientLogicMsg.msg_set_phonenum_req.newBuilder()
                .setPhonenum(bs(phonenum)).setValidcode(bs(validCode)).setCountrycode(bs(countryCode)).build());
    }

    /**
     * type and state are plain ints sent unchanged; nothing here limits their range.
     */
    public static void msg_set_privacy(int type, int state) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_PRIVACY_REQ, ClientLogicMsg.msg_set_privacy_req.newBuilder()
                .setType(type).setState(state).build());
    }

    public static void msg_set_background(int background) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_BACKGROUND_REQ, ClientLogicMsg.msg_set_background_req.newBuilder()
                .setBackground(background).build());
    }

    /**
     * The code is sent as given, and REPLIES parses S2C_MSG_PCAUTH_REP as msg_pcauth_rep.
     */
    public static void msg_pcauth(int type, String code) {
        send(CLIENT_MSG_ID.C2S_MSG_PCAUTH_REQ, ClientLogicMsg.msg_pcauth_req.newBuilder()
                .setType(type).setCode(bs(code)).build());
    }

    /**
     * REPLIES parses S2C_MSG_GET_PAY_AUTH_CODE_REP as msg_get_pay_auth_code_rep.
     */
    public static void msg_get_pay_auth_code(String code) {
        send(CLIENT_MSG_ID.C2S_MSG_GET_PAY_AUTH_CODE_REQ, ClientLogicMsg.msg_get_pay_auth_code_req.newBuilder()
                .setCode(bs(code)).build());
    }

    /**
     * Requests with no fields, like this one and the list requests that follow, still go out; an
     * empty protobuf message serializes to a zero-length body.
     */
    public static void msg_getalias_list() {
        send(CLIENT_MSG_ID.C2S_MSG_GETALIAS_LIST_REQ, ClientLogicMsg.msg_getalias_list_req.newBuilder()
                .build());
    }

    public static void msg_get_mute_notify_list() {
        send(CLIENT_MSG_ID.C2S_MSG_GET_MUTE_NOTIFY_LIST_REQ, ClientLogicMsg.msg_get_mute_notify_list_req.newBuilder()
                .build());
    }

    public static void msg_get_chat_on_top_list() {
        send(CLIENT_MSG_ID.C2S_MSG_GET_CHAT_ON_TOP_LIST_REQ, ClientLogicMsg.msg_get_chat_on_top_list_req.newBuilder()
                .build());
    }

    public static void msg_get_snap_list() {
        send(CLIENT_MSG_ID.C2S_MSG_GET_SNAP_LIST_REQ, ClientLogicMsg.msg_get_snap_list_req.newBuilder()
                .build());
    }

    /**
     * The reply to this comes in under the SC2_MSG_GET_BLACK_LIST_REP key in REPLIES.
     */
    public static void msg_get_black_list() {
        send(CLIENT_MSG_ID.C2S_MSG_GET_BLACK_LIST_REQ, ClientLogicMsg.msg_get_black_list_req.newBuilder()
                .build());
    }

    /**
     * Asks for the whole list with no version; msg_get_friend_incr_list below asks from a version.
     */
    public static void msg_friend_list() {
        send(CLIENT_MSG_ID.C2S_MSG_FRIEND_LIST_REQ, ClientLogicMsg.msg_friend_list_req.newBuilder().build());
    }

    public static void msg_get_friend_incr_list() {
        // Sends the list version that FriendsManager holds at the moment of the call, so what the
        // reply covers depends on that stored version.
        send(CLIENT_MSG_ID.C2S_MSG_GET_FRIEND_INCR_LIST_REQ, ClientLogicMsg.msg_get_friend_incr_list_req.newBuilder()
                .setVersion(FriendsManager.getInstance().getFriend_list_version()).build());
    }

    /**
     * REPLIES holds this reply under C2S_MSG_GET_OFFLINE_DATA_REP, parsed as
     * msg_get_offline_data_rep.
     */
    public static void msg_get_offline_data() {
        send(CLIENT_MSG_ID.C2S_MSG_GET_OFFLINE_DATA_REQ, ClientLogicMsg.msg_get_offline_data_req.newBuilder()
                .build());
    }

    public static void msg_get_addressbook() {
        send(CLIENT_MSG_ID.C2S_MSG_GET_ADDRESSBOOK_REQ, ClientLogicMsg.msg_get_addressbook_req.newBuilder()
                .build());
    }

    /**
     * The wire field is an int, so isEnd is sent as 1 for true and 0 for false.
     */
    public static void msg_upload_addressbook(String addressbook, boolean isEnd) {
        send(CLIENT_MSG_ID.C2S_MSG_UPLOAD_ADDRESSBOOK_REQ, ClientLogicMsg.msg_upload_addressbook_req.newBuilder()
                .setAddressbook(bs(addressbook)).setIsend(isEnd ? 1 : 0).build());
    }

    /**
     * One chat key and one message number make up the whole request; REPLIES parses
     * S2C_MSG_GET_MSG_LIST_REP as msg_get_msg_list_rep.
     */
    public static void msg_get_msg_list(long chatkey, int chatmsgno) {
        send(CLIENT_MSG_ID.C2S_MSG_GET_MSG_LIST_REQ, ClientLogicMsg.msg_get_msg_list_req.newBuilder()
                .setChatkey(chatkey).setChatmsgno(chatmsgno).build());
    }

    /**
     * Confirms one message number; the two list forms below carry many numbers of one chat in one
     * request.
     */
    public static void msg_confirm_read_msg(long chatkey, int chatmsgno) {
        send(CLIENT_MSG_ID.C2S_MSG_CONFIRM_READ_MSG_REQ, ClientLogicMsg.msg_confirm_read_msg_req.newBuilder()
                .setChatkey(chatkey).setChatmsgno(chatmsgno).build());
    }

    /**
     * addAll copies the numbers into the repeated field in order. An empty list sends no numbers,
     * and a null element makes protobuf throw NullPointerException.
     */
    public static void msg_get_hasread_list(long chatkey, List<Integer> chatmsgnos) {
        send(CLIENT_MSG_ID.C2S_MSG_GET_HASREAD_LIST_REQ, ClientLogicMsg.msg_get_hasread_list_req.newBuilder()
                .setChatkey(chatkey).addAllChatmsgnoList(chatmsgnos).build());
    }

    public static void msg_confirm_hasread_msg(long chatkey, List<Integer> chatmsgnos) {
        send(CLIENT_MSG_ID.C2S_MSG_CONFIRM_HASREAD_MSG_REQ, ClientLogicMsg.msg_confirm_hasread_msg_req.newBuilder()
                .setChatkey(chatkey).addAllChatmsgnoList(chatmsgnos).build());
    }

    /**
     * Takes only the chat key and no message number; msg_confirm_del_msg below names a single
     * message.
     */
    public static void msg_del_chat_msg(long chatkey) {
        send(CLIENT_MSG_ID.C2S_MSG_DEL_CHAT_MSG_REQ, ClientLogicMsg.msg_del_chat_msg_req.newBuilder()
                .setChatkey(chatkey).build());
    }

    /**
     * REPLIES has no parser under a name matching this request, so handle gives null for any
     * command not in the table.
     */
    public static void msg_confirm_del_msg(long chatkey, int chatmsgno) {
        send(CLIENT_MSG_ID.C2S_MSG_CONFIRM_DEL_MSG_REQ, ClientLogicMsg.msg_confirm_del_msg_req.newBuilder()
                .setChatkey(chatkey).setChatmsgno(chatmsgno).build());
    }

    public static void msg_get_screenshot(long chatkey) {
        send(CLIENT_MSG_ID.C2S_MSG_GET_SCREENSHOT_REQ, ClientLogicMsg.msg_get_screenshot_req.newBuilder()
                .setChatkey(chatkey).build());
    }

    /**
     * screenshot is sent as given; msg_get_screenshot above asks for the current value of the same
     * chat.
     */
    public static void msg_set_screenshot(long chatkey, int screenshot) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_SCREENSHOT_REQ, ClientLogicMsg.msg_set_screenshot_req.newBuilder()
                .setChatkey(chatkey).setScreenshot(screenshot).build());
    }

    /**
     * snaptime is a plain int sent unchanged, with no unit or range checked here.
     */
    public static void msg_set_snapchat(long chatkey, int snaptime) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_SNAPCHAT_REQ, ClientLogicMsg.msg_set_snapchat_req.newBuilder()
                .setChatkey(chatkey).setSnaptime(snaptime).build());
    }

    /**
     * This and msg_set_mute_notifications share one shape: a chat key plus an opertype int that is
     * passed through.
     */
    public static void msg_set_chat_on_top(long chatkey, int opertype) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_CHAT_ON_TOP_REQ, ClientLogicMsg.msg_set_chat_on_top_req.newBuilder()
                .setChatkey(chatkey).setOpertype(opertype).build());
    }

    public static void msg_set_mute_notifications(long chatkey, int opertype) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_MUTE_NOTIFICATIONS_REQ, ClientLogicMsg.msg_set_mute_notifications_req.newBuilder()
                .setChatkey(chatkey).setOpertype(opertype).build());
    }

    /**
     * Adds a friend by account string, while msg_add_friend_byfid below adds by an int fid; both
     * send the greeting through bs.
     */
    public static void msg_add_friend(String account, String hellomsg) {
        send(CLIENT_MSG_ID.C2S_MSG_ADD_FRIEND_REQ, ClientLogicMsg.msg_add_friend_req.newBuilder()
                .setAccount(bs(account)).setHellomsg(bs(hellomsg)).build());
    }

    public static void msg_add_friend_byfid(int fid, String hellomsg) {
        send(CLIENT_MSG_ID.C2S_MSG_ADD_FRIEND_BYFID_REQ, ClientLogicMsg.msg_add_friend_byfid_req.newBuilder()
                .setFid(fid).setHellomsg(bs(hellomsg)).build());
    }

    public static void msg_friend_apply_list() {
        send(CLIENT_MSG_ID.C2S_MSG_FRIEND_APPLY_LIST_REQ, ClientLogicMsg.msg_friend_apply_list_req.newBuilder()
                .build());
    }

    /**
     * uid is a long here, while msg_delete_friend takes an int.
     */
    public static void msg_handle_friend_apply(long uid, int handletype) {
        send(CLIENT_MSG_ID.C2S_MSG_HANDLE_FRIEND_APPLY_REQ, ClientLogicMsg.msg_handle_friend_apply_req.newBuilder()
                .setUid(uid).setHandletype(handletype).build());
    }

    public static void msg_delete_friend(int frienduid) {
        send(CLIENT_MSG_ID.C2S_MSG_DELETE_FRIEND_REQ, ClientLogicMsg.msg_delete_friend_req.newBuilder()
                .setFrienduid(frienduid).build());
    }

    /**
     * alias goes through bs, so null clears it to an empty field.
     */
    public static void msg_set_alias(int fuid, String alias) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_ALIAS_REQ, ClientLogicMsg.msg_set_alias_req.newBuilder()
                .setFuid(fuid).setAlias(bs(alias)).build());
    }

    public static void msg_set_black_list(int uid, int opertype) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_BLACK_LIST_REQ, ClientLogicMsg.msg_set_black_list_req.newBuilder()
                .setUid(uid).setOpertype(opertype).build());
    }

    /**
     * needMember and isEnd are ints passed as given, not booleans turned into 1 or 0.
     */
    public static void msg_get_group_info(long groupkey, int needMember, int isEnd) {
        send(CLIENT_MSG_ID.C2S_MSG_GET_GROUP_INFO_REQ, ClientLogicMsg.msg_get_group_info_req.newBuilder()
                .setGroupkey(groupkey).setNeedMember(needMember).setIsEnd(isEnd).build());
    }

    public static void msg_get_group_member_list(long groupkey) {
        send(CLIENT_MSG_ID.C2S_MSG_GET_GROUP_MEMBER_LIST_REQ, ClientLogicMsg.msg_get_group_member_list_req.newBuilder()
                .setGroupkey(groupkey).build());
    }

    public static void msg_get_group_nickname_list(long groupkey) {
        send(CLIENT_MSG_ID.C2S_MSG_GET_GROUP_NICKNAME_LIST_REQ, ClientLogicMsg.msg_get_group_nickname_list_req.newBuilder()
                .setGroupkey(groupkey).build());
    }

    /**
     * Besides the uid list, time is sent as given and utm and groupname go through bs; REPLIES
     * parses S2C_MSG_CREATE_GROUP_CHAT_REP.
     */
    public static void msg_create_group_chat(List<Integer> uids, long time, String utm, String groupname) {
        send(CLIENT_MSG_ID.C2S_MSG_CREATE_GROUP_CHAT_REQ, ClientLogicMsg.msg_create_group_chat_req.newBuilder()
                .addAllUids(uids).setTime(time).setUtm(bs(utm)).setGroupname(bs(groupname)).build());
    }

    /**
     * This and msg_del_group_member send the whole uid list in one request for one group.
     */
    public static void msg_add_group_member(long groupkey, List<Integer> uids) {
        send(CLIENT_MSG_ID.C2S_MSG_ADD_GROUP_MEMBER_REQ, ClientLogicMsg.msg_add_group_member_req.newBuilder()
                .setGroupkey(groupkey).addAllUids(uids).build());
    }

    public static void msg_del_group_member(long groupkey, List<Integer> uids) {
        send(CLIENT_MSG_ID.C2S_MSG_DEL_GROUP_MEMBER_REQ, ClientLogicMsg.msg_del_group_member_req.newBuilder()
                .setGroupkey(groupkey).addAllUids(uids).build());
    }

    /**
     * Records the requested name in GroupMananger before the request is queued, and does so
     * whatever the server answers later.
     */
    public static void msg_modify_groupname(long groupkey, String groupname) {
        GroupMananger.getInstance().setChangeGroupName(groupname);
        send(CLIENT_MSG_ID.C2S_MSG_MODIFY_GROUPNAME_REQ, ClientLogicMsg.msg_modify_groupname_req.newBuilder()
                .setGroupkey(groupkey).setGroupname(bs(groupname)).build());
    }

    /**
     * Like the rename above, the notice is kept in GroupMananger first and sent second.
     */
    public static void msg_modify_groupnotify(long groupkey, String notice) {
        GroupMananger.getInstance().setGroupNotice(notice);
        send(CLIENT_MSG_ID.C2S_MSG_MODIFY_GROUPNOTIFY_REQ, ClientLogicMsg.msg_modify_groupnotify_req.newBuilder()
                .setGroupkey(groupkey).setNotice(bs(notice)).build());
    }

    public static void msg_set_group_nickname(long groupkey, String nickname) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_GROUP_NICKNAME_REQ, ClientLogicMsg.msg_set_group_nickname_req.newBuilder()
                .setGroupkey(groupkey).setNickname(bs(nickname)).build());
    }

    public static void msg_set_group_headurl(long groupkey, String headurl) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_GROUP_HEADURL_REQ, ClientLogicMsg.msg_set_group_headurl_req.newBuilder()
                .setGroupkey(groupkey).setGroupHeadurl(bs(headurl)).build());
    }

    /**
     * Sends a single uid for the group host, while the admin calls below take lists.
     */
    public static void msg_set_grouphost(long groupkey, int uid) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_GROUPHOST_REQ, ClientLogicMsg.msg_set_grouphost_req.newBuilder()
                .setGroupkey(groupkey).setUid(uid).build());
    }

    /**
     * The two overloads use different commands: this one sends a list of uids with
     * C2S_MSG_SET_GROUPADMIN_REQ, and the next sends one uid plus attr with
     * C2S_MSG_SET_GROUPADMIN_NEW_REQ. REPLIES has a parser for each of their replies.
     */
    public static void msg_set_groupadmin(long groupkey, List<Integer> uids) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_GROUPADMIN_REQ, ClientLogicMsg.msg_set_groupadmin_req.newBuilder()
                .setGroupkey(groupkey).addAllUids(uids).build());
    }

    public static void msg_set_groupadmin(long groupkey, int uid, int attr) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_GROUPADMIN_NEW_REQ, ClientLogicMsg.msg_set_groupadmin_new_req.newBuilder()
                .setGroupkey(groupkey).setUid(uid).setAttr(attr).build());
    }

    public static void msg_del_groupadmin(long groupkey, List<Integer> uids) {
        send(CLIENT_MSG_ID.C2S_MSG_DEL_GROUPADMIN_REQ, ClientLogicMsg.msg_del_groupadmin_req.newBuilder()
                .setGroupkey(groupkey).addAllUids(uids).build());
    }

    /**
     * cancel is sent as 1 for true and 0 for false, and forbidType is passed through unchanged.
     */
    public static void msg_set_forbid_tm(long groupkey, int uid, int forbidType, boolean cancel) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_FORBID_TM_REQ, ClientLogicMsg.msg_set_forbid_tm_req.newBuilder()
                .setGroupkey(groupkey).setUid(uid).setForbidType(forbidType).setCancel(cancel ? 1 : 0).build());
    }

    /**
     * The four *_limits methods, starting here, share one shape: a group key and one int, sent
     * unchanged.
     */
    public static void msg_set_groupadd_limits(long groupkey, int limits) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_GROUPADD_LIMITS_REQ, ClientLogicMsg.msg_set_groupadd_limits_req.newBuilder()
                .setGroupkey(groupkey).setLimits(limits).build());
    }

    public static void msg_set_groupsendmsg_limit(long groupkey, int limits) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_GROUPSENDMSG_LIMIT_REQ, ClientLogicMsg.msg_set_groupsendmsg_limit_req.newBuilder()
                .setGroupkey(groupkey).setLimits(limits).build());
    }

    public static void msg_set_groupinfo_limits(long groupkey, int limits) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_GROUPINFO_LIMITS_REQ, ClientLogicMsg.msg_set_groupinfo_limits_req.newBuilder()
                .setGroupkey(groupkey).setLimits(limits).build());
    }

    public static void msg_set_grouplook_limits(long groupkey, int limits) {
        send(CLIENT_MSG_ID.C2S_MSG_SET_GROUPLOOK_LIMITS_REQ, ClientLogicMsg.msg_set_grouplook_limits_req.newBuilder()
                .setGroupkey(groupkey).setLimits(limits).build());
    }

    /**
     * notifyId is the int that names which group notice was read.
     */
    public static void msg_read_group_notify(long groupkey, int notifyId) {
        send(CLIENT_MSG_ID.C2S_MSG_READ_GROUP_NOTIFY_REQ, ClientLogicMsg.msg_read_group_notify_req.newBuilder()
                .setGroupkey(groupkey).setNotifyId(notifyId).build());
    }

    /**
     * expire and key are sent as given; REPLIES parses S2C_MSG_JOINGROUP_BYQRCODE_REP.
     */
    public static void msg_joingroup_byqrcode(long groupkey, int expire, String key) {
        send(CLIENT_MSG_ID.C2S_MSG_JOINGROUP_BYQRCODE_REQ, ClientLogicMsg.msg_joingroup_byqrcode_req.newBuilder()
                .setGroupkey(groupkey).setExpire(expire).setKey(bs(key)).build());
    }

    /**
     * Only the group key is sent.
     */
    public static void msg_dismiss_group(long groupkey) {
        send(CLIENT_MSG_ID.C2S_MSG_DISMISS_GROUP_REQ, ClientLogicMsg.msg_dismiss_group_req.newBuilder()
                .setGroupkey(groupkey).build());
    }

    public static void msg_get_chatroom_list() {
        send(CLIENT_MSG_ID.C2S_MSG_GET_CHATROOM_LIST_REQ, ClientLogicMsg.msg_get_chatroom_list_req.newBuilder()
                .build());
    }

    /**
     * Chat-room requests use an int roomkey, while chat requests use a long chatkey.
     */
    public static void msg_get_chatroom_history_msg(int roomkey) {
        send(CLIENT_MSG_ID.C2S_MSG_GET_CHATROOM_HISTORY_MSG_REQ, ClientLogicMsg.msg_get_chatroom_history_msg_req.newBuilder()
                .setRoomkey(roomkey).build());
    }

    public static void msg_join_chatroom(int roomkey) {
        send(CLIENT_MSG_ID.C2S_MSG_JOIN_CHATROOM_REQ, ClientLogicMsg.msg_join_chatroom_req.newBuilder()
                .setRoomkey(roomkey).build());
    }

    public static void msg_quit_chatroom(int roomkey) {
        send(CLIENT_MSG_ID.C2S_MSG_QUIT_CHATROOM_REQ, ClientLogicMsg.msg_quit_chatroom_req.newBuilder()
                .setRoomkey(roomkey).build());
    }

    /**
     * page and size are sent unchanged, so the paging rules are the server's.
     */
    public static void msg_get_chatroom_members(int roomkey, int page, int size) {
        send(CLIENT_MSG_ID.C2S_MSG_GET_CHATROOM_MEMBERS_REQ, ClientLogicMsg.msg_get_chatroom_members_req.newBuilder()
                .setRoomkey(roomkey).setPage(page).setSize(size).build());
    }

    public static void msg_chatroom_kickout(int roomkey, int uid) {
        send(CLIENT_MSG_ID.C2S_MSG_CHATROOM_KICKOUT_REQ, ClientLogicMsg.msg_chatroom_kickout_req.newBuilder()
                .setRoomkey(roomkey).setUid(uid).build());
    }

    /**
     * This and msg_chatroom_admin share one shape: room, target uid and an opertype int.
     */
    public static void msg_chatroom_forbid(int roomkey, int uid, int opertype) {
        send(CLIENT_MSG_ID.C2S_MSG_CHATROOM_FORBID_REQ, ClientLogicMsg.msg_chatroom_forbid_req.newBuilder()
                .setRoomkey(roomkey).setUid(uid).setOpertype(opertype).build());
    }

    public static void msg_chatroom_admin(int roomkey, int uid, int opertype) {
        send(CLIENT_MSG_ID.C2S_MSG_CHATROOM_ADMIN_REQ, ClientLogicMsg.msg_chatroom_admin_req.newBuilder()
                .setRoomkey(roomkey).setUid(uid).setOpertype(opertype).build());
    }

    /**
     * Deletes by msgno within the room, not by chat key and chatmsgno.
     */
    public static void msg_del_chatroom_msg(int roomkey, int msgno) {
        send(CLIENT_MSG_ID.C2S_MSG_DEL_CHATROOM_MSG_REQ, ClientLogicMsg.msg_del_chatroom_msg_req.newBuilder()
                .setRoomkey(roomkey).setMsgno(msgno).build());
    }

    /**
     * This and msg_get_redbag_info send only the int id; REPLIES parses S2C_MSG_GET_REDBAG_REP and
     * GET_REDBAG_INFO_REP.
     */
    public static void msg_get_redbag(int redbagId) {
        send(CLIENT_MSG_ID.C2S_MSG_GET_REDBAG_REQ, ClientLogicMsg.msg_get_redbag_req.newBuilder()
                .setRedbagId(redbagId).build());
    }

    public static void msg_get_redbag_info(int redbagId) {
        send(CLIENT_MSG_ID.C2S_MSG_GET_REDBAG_INFO_REQ, ClientLogicMsg.msg_get_redbag_info_req.newBuilder()
                .setRedbagId(redbagId).build());
    }

    /**
     * The token is sent as given through bs, so null goes out as an empty field.
     */
    public static void msg_voice_call(long chatkey, String token) {
        send(CLIENT_MSG_ID.C2S_MSG_VOICE_CALL_REQ, ClientLogicMsg.msg_voice_call_req.newBuilder()
                .setChatkey(chatkey).setToken(bs(token)).build());
    }

    /**
     * opertype is passed through unchanged; REPLIES parses S2C_MSG_OPER_VOICE_CALL_REP as
     * msg_oper_voice_call_rep.
     */
    public static void msg_oper_voice_call(long chatkey, int opertype) {
        send(CLIENT_MSG_ID.C2S_MSG_OPER_VOICE_CALL_REQ, ClientLogicMsg.msg_oper_voice_call_req.newBuilder()
                .setChatkey(chatkey).setOpertype(opertype).build());
    }
}
