/*
 * Converts server protobuf structures into the app's entities and parses special message content
 * from JSON. The load methods copy fields one by one, decode byte fields as UTF-8, and leave
 * unmapped fields at their defaults. The get methods all go through fromJson, which turns Gson
 * parse errors into null. Every method is static and shares one Gson instance.
 */
package com.solrenor.lib.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solrenor.lib.data.MessageAd;
import com.solrenor.lib.data.MessageJoinGroupConfirm;
import com.solrenor.lib.data.RedBagInfo;
import com.solrenor.lib.data.VoiceCall;

import net.BaseMsgStruct;
import net.ClientLogicMsg;

/**
 * Builds entities from protobuf messages and from the JSON content of special messages. The JSON
 * readers return null when the text is not JSON of that shape.
 */
public class EntityUtil {
    /**
     * One Gson is reused by all readers; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    public static Message loadFromMessage(BaseMsgStruct.chat_msg msg) {
        // id stays null, and isRead, isSelf and status keep their defaults of 0 and false.
        Message message = new Message();
        message.setChatkey(msg.getChatkey());
        message.setChatmsgno(msg.getChatmsgno());
        // The cast narrows the uid to fit Message's int field; a value beyond int range would
        // wrap.
        message.setUid((int) msg.getUid());
        message.setMsgtype(msg.getMsgtype());
        message.setMsgtime(msg.getMsgtime());
        // An unset protobuf bytes field reads as an empty ByteString, so these strings come out
        // empty rather than null.
        message.setNickname(msg.getNickname().toStringUtf8());
        message.setHeadurl(msg.getHeadurl().toStringUtf8());
        message.setContent(msg.getContent().toStringUtf8());
        message.setClientkey(msg.getClientkey().toStringUtf8());
        return message;
    }

    public static User loadFromBaseInfo(BaseMsgStruct.base_info info) {
        User user = new User();
        user.setId(info.getUid());
        user.setNickName(info.getNickname().toStringUtf8());
        user.setHeadUrl(info.getHeadurl().toStringUtf8());
        user.setSign(info.getSign().toStringUtf8());
        user.setUserType(info.getUsertype());
        user.setFid(info.getFid());
        return user;
    }

    public static ChatRoom loadChatRoom(BaseMsgStruct.chat_room_info info) {
        ChatRoom room = new ChatRoom();
        room.setRoomKey(info.getRoomkey());
        room.setRoomname(info.getRoomname().toStringUtf8());
        room.setPic(info.getPic().toStringUtf8());
        room.setUsercnt(info.getUsercnt());
        return room;
    }

    public static Group loadFromGroup(BaseMsgStruct.group_base_info info) {
        Group group = new Group();
        group.setId(info.getGroupkey());
        group.setGroupname(info.getGroupname().toStringUtf8());
        group.setGroupheadurl(info.getGroupheadurl().toStringUtf8());
        group.setMemberCnt(info.getMembercnt());
        group.setAttrversion(info.getAttrversion());
        group.setChatmsgno(info.getChatmsgno());
        group.setAdd_limits(info.getAddLimits());
        return group;
    }

    public static VoiceCall loadVoiceCall(ClientLogicMsg.msg_voice_call_nty rep) {
        // The arguments follow VoiceCall's constructor order: state, token, chat key, source uid,
        // destination uid.
        return new VoiceCall(rep.getState(), rep.getToken().toStringUtf8(), rep.getChatkey(), rep.getSrcUid(), rep.getDestUid());
    }

    public static RedBagInfo loadRedBagInfo(ClientLogicMsg.msg_get_redbag_info_rep rep) {
        return new RedBagInfo(rep.getResult(), rep.getRedbagId(), rep.getInfo().toStringUtf8());
    }

    public static MessageAd getAdMessage(String json) {
        return fromJson(json, MessageAd.class);
    }

    public static MessageTipsRedBag getMessageTipsRedBag(String json) {
        return fromJson(json, MessageTipsRedBag.class);
    }

    public static MessageTipsReCall getMessageTipsReCall(String json) {
        return fromJson(json, MessageTipsReCall.class);
    }

    public static MessageJoinGroupConfirm getMessageJoinGroupCfm(String json) {
        return fromJson(json, MessageJoinGroupConfirm.class);
    }

    public static MessageJoinGroup getMessageJoinGroup(String json) {
        return fromJson(json, MessageJoinGroup.class);
    }

    /**
     * Only JsonParseException becomes null. Gson also returns null for null input, so callers must
     * null-check the result either way.
     */
    private static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
