/*
 * Builds outgoing chat Message objects and the JSON text they carry as content, keeping no state
 * between calls. Some methods fill a new Message with content and a FIMMessageType constant;
 * others only return a Gson JsonObject as a string, which a caller can pass as content, for
 * instance to buildMessage.
 */
package com.solrenor.lib.utils;

import com.solrenor.lib.data.MessageReply;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.fim.FIMMessageType;
import com.solrenor.lib.http.GsonMgr;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class MessageInfoUtil {

    public static Message buildTextMessage(String content) {
        Message sendMessage = new Message();
        sendMessage.setContent(content);
        sendMessage.setMsgtype(FIMMessageType.TXT);
        return sendMessage;
    }

    /**
     * The content becomes JSON with fields in insertion order; for content "hi", state 0 and one
     * user with id 7 it is {"content":"hi","atAll":0,"uids":[7]}.
     */
    public static Message buildAtMessage(String content, ArrayList<User> users, int state) {
        JsonArray jsonArray = new JsonArray();
        // An empty list gives "uids":[]; a null list throws before any Message is built.
        for (int i = 0; i < users.size(); i++) {
            // Each id is cast to int before it is added, so the array holds ints whatever type
            // getId returns.
            jsonArray.add((int) users.get(i).getId());
        }
        JsonObject wjson = new JsonObject();
        wjson.addProperty("content", content);
        wjson.addProperty("atAll", state);
        wjson.add("uids", jsonArray);
        // Only content and type are set here; unlike buildMessage, no chatkey is given.
        Message sendMessage = new Message();
        sendMessage.setContent(wjson.toString());
        sendMessage.setMsgtype(FIMMessageType.AT);

        return sendMessage;
    }

    /**
     * Sets the type, content and chatkey as given, with no checks, so the caller chooses the type
     * and supplies content that type expects.
     */
    public static Message buildMessage(int msgType,String content,long chatkey){
        Message sendMessage = new Message();
        sendMessage.setMsgtype(msgType);
        sendMessage.setContent(content);
        sendMessage.setChatkey(chatkey);

        return sendMessage;
    }

    /**
     * Returns only the content text, not a Message; a caller wraps it, for instance with
     * buildMessage.
     */
    public static String buildScreenShotText(long uid, int screenshot){
        JsonObject wjson = new JsonObject();
        wjson.addProperty("uid", uid);
        wjson.addProperty("screenshot", screenshot);
        return wjson.toString();
    }

    public static String buildRedBagText(int redbagtype,int redbagvalue, int redbagnum, String redbagname, int cointype){
        JsonObject wjson = new JsonObject();
        wjson.addProperty("redbagtype", redbagtype);
        wjson.addProperty("redbagvalue", redbagvalue);
        wjson.addProperty("redbagnum", redbagnum);
        // A null name is stored as JSON null rather than being dropped.
        wjson.addProperty("redbagname", redbagname);
        wjson.addProperty("cointype", cointype);
        return wjson.toString();
    }

    public static String buildRecallMessage(int isRecallOther,int msgNo){
        JsonObject wjson = new JsonObject();//content 字段
        wjson.addProperty("isRecallOther", isRecallOther);
        wjson.addProperty("chatmsgno", msgNo);

        return wjson.toString();
    }

    public static String buildMemberCard(int gid,long uid,String nickName,String headUrl){
        JsonObject wjson = new JsonObject();//content 字段
        // The gid parameter is written under the key "fid".
        wjson.addProperty("fid", gid);
        wjson.addProperty("nickname", nickName);
        wjson.addProperty("uid", uid);
        wjson.addProperty("headurl", headUrl);
        return wjson.toString();
    }

    public static Message buildReplyMessage(String content,Message message) {
        MessageReply messageReply = new MessageReply();
        messageReply.setContent(content);
        messageReply.setMessage(message);
        // Gson serializes the whole MessageReply, including the quoted message, so the reply's
        // content holds a copy of that message as JSON.
        String messageReplyJson = GsonMgr.getGson().toJson(messageReply);
        Message msg = new Message();
        msg.setContent(messageReplyJson);
        msg.setMsgtype(FIMMessageType.REPLY);
        return msg;
    }
}
