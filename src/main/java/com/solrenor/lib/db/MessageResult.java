package com.solrenor.lib.db;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.MessageInfo;

/**
 * Fills Message.messageInfo from the JSON content of file, image, video and audio messages.
 */
public class MessageResult {
    private static final Gson GSON = new Gson();

    /**
     * Leaves an already parsed message alone; content that is not a JSON object gives no info.
     */
    public static void parse(Message message) {
        String content = message.getContent();
        // An existing messageInfo wins, so reparsing after a content change needs it cleared
        // first. The trim only affects this check.
        if (message.getMessageInfo() != null || content == null || !content.trim().startsWith("{")) return;
        try {
            message.setMessageInfo(GSON.fromJson(content, MessageInfo.class));
        } catch (JsonParseException e) {
            // not JSON of that shape: no info
        }
    }
}
