/*
 * Stores conversations and their member links in SQLite, and keeps per-chat flags (mute, pinned,
 * screenshot, snap) as rows of chat_flag keyed by kind and chat key. Every call goes through
 * DaoManager, so DaoManager.init must have opened the user's database first. Mapping a
 * conversation row runs two extra flag lookups, so mute and snap reflect chat_flag at the moment
 * of reading. Adding a flag replaces any earlier row of the same kind and chat, and removing one
 * deletes that row.
 */
package com.solrenor.lib.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrenor.lib.entity.Conversation;
import com.solrenor.lib.entity.ConversationUser;
import com.solrenor.lib.entity.IMChatTop;

import java.util.List;

/**
 * The CONVERSATION and CONVERSATION_USER tables, and the per-chat settings (mute, pinned,
 * screenshot, snapchat) in the chat_flag table, one kind per setting.
 */
public class ConversationManager {
    private static final ConversationManager INSTANCE = new ConversationManager();
    /**
     * Codes written to chat_flag.kind; since (kind, chatKey) is the table's primary key, one chat
     * holds at most one row per kind.
     */
    private static final int MUTE = 1, TOP = 2, SCREENSHOT = 3, SNAP = 4;
    private static final Gson GSON = new Gson();

    public static ConversationManager getInstance() {
        return INSTANCE;
    }

    private static DaoManager dao() {
        return DaoManager.getInstance();
    }

    /** Also fills the mute and snap flags from the settings. */
    private final DaoManager.Row<Conversation> row = c -> {
        Conversation con = new Conversation();
        con.setId(DaoManager.num(c, "id"));
        con.setConversationName(DaoManager.str(c, "conversationName"));
        con.setGroupName(DaoManager.str(c, "groupName"));
        con.setIsGroup(DaoManager.num(c, "isGroup") == 1);
        con.setUnreadCount((int) DaoManager.num(c, "unreadCount"));
        con.setOpertime(DaoManager.num(c, "opertime"));
        con.setConversionTime(DaoManager.str(c, "conversionTime"));
        con.setLastMsgNo((int) DaoManager.num(c, "lastMsgNo"));
        con.setChatmsgno((int) DaoManager.num(c, "chatmsgno"));
        con.setExtData(DaoManager.str(c, "extData"));
        // addOrUpdateConversation stores iconUrls as a JSON array; a NULL column makes Gson return
        // a null list.
        con.setIconUrls(GSON.fromJson(DaoManager.str(c, "iconUrls"), new TypeToken<List<String>>() {}.getType()));
        // Mute only needs a row to exist, while snap also needs operTime above 0, so a snap row
        // written with 0 seconds reads as off.
        con.setMute(getFlag(MUTE, con.getId()) != null);
        IMChatTop snap = getFlag(SNAP, con.getId());
        con.setSnap(snap != null && snap.getOperTime() > 0);
        return con;
    };

    public Conversation getConversation(long id) {
        return dao().queryOne(row, "SELECT * FROM conversation WHERE id=?", id);
    }

    /** All conversations: pinned ones first (latest pin first), then by last activity. */
    public List<Conversation> getConversations() {
        // The LEFT JOIN keeps unpinned chats with NULL flag columns, and "f.chatKey IS NULL" sorts
        // pinned ones (0) before them (1). Example: pins with operTime 200 and 100 come first in
        // that order, then every unpinned chat by c.opertime descending.
        return dao().query(row, "SELECT c.* FROM conversation c LEFT JOIN chat_flag f ON f.chatKey=c.id AND f.kind=?"
                + " ORDER BY f.chatKey IS NULL, f.operTime DESC, c.opertime DESC", TOP);
    }

    public void addOrUpdateConversation(Conversation con) {
        ContentValues v = new ContentValues();
        v.put("id", con.getId());
        v.put("conversationName", con.getConversationName());
        v.put("groupName", con.getGroupName());
        v.put("isGroup", con.getIsGroup() ? 1 : 0);
        v.put("unreadCount", con.getUnreadCount());
        v.put("opertime", con.getOpertime());
        v.put("conversionTime", con.getConversionTime());
        v.put("lastMsgNo", con.getLastMsgNo());
        v.put("chatmsgno", con.getChatmsgno());
        v.put("extData", con.getExtData());
        v.put("iconUrls", GSON.toJson(con.getIconUrls()));
        // CONFLICT_REPLACE on the id primary key rewrites every column, so a field that is null on
        // con is stored as NULL rather than kept.
        dao().db().insertWithOnConflict("conversation", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeConversation(long id) {
        // Only the conversation row is deleted; its chat_flag rows and conversation_user links
        // stay in their tables.
        dao().db().delete("conversation", "id=?", DaoManager.args(id));
    }

    public void addConversationUser(ConversationUser user) {
        ContentValues v = new ContentValues();
        v.put("conversationId", user.getConversationId());
        v.put("userId", user.getUserId());
        // CONFLICT_IGNORE on the (conversationId, userId) key makes adding an existing member do
        // nothing.
        dao().db().insertWithOnConflict("conversation_user", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private void addFlag(int kind, IMChatTop top) {
        ContentValues v = new ContentValues();
        v.put("kind", kind);
        v.put("chatKey", top.getChatKey());
        v.put("operTime", top.getOperTime());
        // Replacing on (kind, chatKey) means a second add for the same chat updates operTime
        // instead of adding a row.
        dao().db().insertWithOnConflict("chat_flag", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void removeFlag(int kind, long chatKey) {
        dao().db().delete("chat_flag", "kind=? AND chatKey=?", DaoManager.args(kind, chatKey));
    }

    private IMChatTop getFlag(int kind, long chatKey) {
        // Returns null when the chat has no row of that kind, since queryOne gives null for an
        // empty result.
        return dao().queryOne(c -> {
            IMChatTop top = new IMChatTop();
            top.setChatKey(DaoManager.num(c, "chatKey"));
            top.setOperTime(DaoManager.num(c, "operTime"));
            return top;
        }, "SELECT * FROM chat_flag WHERE kind=? AND chatKey=?", kind, chatKey);
    }

    public void addMuteConversation(IMChatTop top) {
        addFlag(MUTE, top);
    }

    public void removeMuteConversation(long chatKey) {
        removeFlag(MUTE, chatKey);
    }

    public IMChatTop getMuteConversation(long chatKey) {
        return getFlag(MUTE, chatKey);
    }

    public void addChatTopConversation(IMChatTop top) {
        addFlag(TOP, top);
    }

    public void removeChatTopConversation(long chatKey) {
        removeFlag(TOP, chatKey);
    }

    public IMChatTop getChatTopConversation(long chatKey) {
        return getFlag(TOP, chatKey);
    }

    public void addScreenShotConversation(IMChatTop top) {
        addFlag(SCREENSHOT, top);
    }

    public void removeScreenShotConversation(long chatKey) {
        removeFlag(SCREENSHOT, chatKey);
    }

    public IMChatTop getScreenShotConversation(long chatKey) {
        return getFlag(SCREENSHOT, chatKey);
    }

    /** operTime holds the snap seconds. */
    public void addSnapChatConversation(IMChatTop top) {
        addFlag(SNAP, top);
    }

    public IMChatTop getSnapChatConversation(long chatKey) {
        return getFlag(SNAP, chatKey);
    }

    /**
     * Writes the same SNAP row as addSnapChatConversation from raw values; a snaptime of 0 keeps
     * the row, but row mapping then reports snap as off.
     */
    public void updateSnapChatConversation(long chatKey, int snaptime) {
        IMChatTop top = new IMChatTop();
        top.setChatKey(chatKey);
        top.setOperTime(snaptime);
        addFlag(SNAP, top);
    }
}
