/*
 * Persists chat messages in SQLite and pushes changes to the open chat's screen. Server messages
 * are looked up by (chatkey, chatmsgno) and locally created ones by (chatkey, clientkey), the two
 * pairs the table indexes. Every list is ordered by the local id, newest first, except the unread
 * queries, which run oldest first. notifyMessageChanged moves to the main thread, keeps only
 * messages of the chat ChatManagerKit reports as current, parses their content and hands them
 * over.
 */
package com.solrenor.lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrenor.lib.BackgroundTasks;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.fim.ChatManagerKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The MESSAGE table. "Unread" means isRead = 0 on a message from someone else.
 */
public class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();
    /**
     * Ascending id means getFirstUnReadMessage gets the oldest unread message from this same SQL
     * once queryOne adds LIMIT 1.
     */
    private static final String UNREAD = "SELECT * FROM message WHERE chatkey=? AND isRead=0 AND isSelf=0 ORDER BY id";

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    private static DaoManager dao() {
        return DaoManager.getInstance();
    }

    private static final DaoManager.Row<Message> ROW = c -> {
        Message m = new Message();
        m.setId(DaoManager.num(c, "id"));
        m.setChatkey(DaoManager.num(c, "chatkey"));
        m.setChatmsgno((int) DaoManager.num(c, "chatmsgno"));
        m.setClientkey(DaoManager.str(c, "clientkey"));
        m.setUid((int) DaoManager.num(c, "uid"));
        m.setMsgtype((int) DaoManager.num(c, "msgtype"));
        m.setMsgtime(DaoManager.num(c, "msgtime"));
        m.setContent(DaoManager.str(c, "content"));
        m.setNickname(DaoManager.str(c, "nickname"));
        m.setHeadurl(DaoManager.str(c, "headurl"));
        m.setIsRead((int) DaoManager.num(c, "isRead"));
        m.setIsSelf(DaoManager.num(c, "isSelf") == 1);
        m.setStatus((int) DaoManager.num(c, "status"));
        return m;
    };

    /**
     * id is left out so addMsg can choose between a new row and replacing one, and so
     * updateMessageByClientKey keeps the row's id.
     */
    private static ContentValues values(Message m) {
        ContentValues v = new ContentValues();
        v.put("chatkey", m.getChatkey());
        v.put("chatmsgno", m.getChatmsgno());
        v.put("clientkey", m.getClientkey());
        v.put("uid", m.getUid());
        v.put("msgtype", m.getMsgtype());
        v.put("msgtime", m.getMsgtime());
        v.put("content", m.getContent());
        v.put("nickname", m.getNickname());
        v.put("headurl", m.getHeadurl());
        v.put("isRead", m.getIsRead());
        v.put("isSelf", m.getIsSelf() ? 1 : 0);
        v.put("status", m.getStatus());
        return v;
    }

    /**
     * Stores a server message: it replaces the stored row with the same (chatkey, chatmsgno), if
     * any, and takes that row's id.
     */
    public void addMessage(Message m) {
        // A chatmsgno of 0 or below has no server number to match, so the message keeps whatever
        // id it already has, possibly none.
        if (m.getChatmsgno() > 0) {
            Message old = queryMessage(m.getChatkey(), m.getChatmsgno());
            // Reusing the stored id makes addMsg's CONFLICT_REPLACE overwrite that row. Example: a
            // stored row with id 57 holds chat 9, number 120; an incoming copy of it takes id 57
            // and replaces it instead of adding a second row.
            if (old != null) m.setId(old.getId());
        }
        addMsg(m);
    }

    /**
     * Inserts, or replaces the row with the message's id; a new id is written back to the message.
     */
    public void addMsg(Message m) {
        ContentValues v = values(m);
        if (m.getId() != null) v.put("id", m.getId());
        // insertWithOnConflict returns the new row id, or -1 when the insert fails, and that value
        // becomes the message's id.
        m.setId(dao().db().insertWithOnConflict("message", null, v, SQLiteDatabase.CONFLICT_REPLACE));
    }

    public void updateMessageByClientKey(Message m) {
        // Without a client key there is nothing to match, so nothing is written.
        if (m.getClientkey() == null) return;
        // Every column is overwritten from m, including chatmsgno and status, while id stays; all
        // rows with that chatkey and clientkey are updated.
        dao().db().update("message", values(m), "chatkey=? AND clientkey=?", DaoManager.args(m.getChatkey(), m.getClientkey()));
    }

    public Message queryMessage(long chatkey, int chatmsgno) {
        // When several rows share the number, the one with the highest id is returned.
        return dao().queryOne(ROW, "SELECT * FROM message WHERE chatkey=? AND chatmsgno=? ORDER BY id DESC", chatkey, chatmsgno);
    }

    public Message queryMessageByClientKey(long chatkey, String clientkey) {
        if (clientkey == null) return null;
        return dao().queryOne(ROW, "SELECT * FROM message WHERE chatkey=? AND clientkey=? ORDER BY id DESC", chatkey, clientkey);
    }

    /** 0 when the chat has no stored message. */
    public int getMaxMessageNo(long chatkey) {
        return (int) dao().queryLong("SELECT MAX(chatmsgno) FROM message WHERE chatkey=?", chatkey);
    }

    /** One page of the chat, newest first: messages with an id below beforeId. */
    public List<Message> loadMessageList(long chatkey, long beforeId, int limit) {
        // Paging follows the local id, not chatmsgno: a beforeId above every id gives the newest
        // page, and the smallest id of that page fetches the next one. Example: beforeId 500 with
        // limit 20 gives up to 20 rows from id 499 downward.
        return dao().query(ROW, "SELECT * FROM message WHERE chatkey=? AND id<? ORDER BY id DESC LIMIT ?", chatkey, beforeId, limit);
    }

    /** Marks the numbered messages read and returns them as stored now. */
    public List<Message> updateMessageReadStatus(long chatkey, List<Integer> chatmsgnos) {
        List<Message> list = new ArrayList<>();
        ContentValues v = new ContentValues();
        v.put("isRead", 1);
        for (Integer no : chatmsgnos) {
            // Each number costs one update and one read; a number with no stored row is left out
            // of the result.
            dao().db().update("message", v, "chatkey=? AND chatmsgno=?", DaoManager.args(chatkey, no));
            Message m = queryMessage(chatkey, no);
            if (m != null) list.add(m);
        }
        return list;
    }

    public void updateMessageReadStatus(Message m, int isRead) {
        // The in-memory message changes even when it has no id and nothing is written.
        m.setIsRead(isRead);
        if (m.getId() == null) return;
        ContentValues v = new ContentValues();
        v.put("isRead", isRead);
        dao().db().update("message", v, "id=?", DaoManager.args(m.getId()));
    }

    public long getUnReadMessageCount(long chatkey) {
        return dao().queryLong("SELECT COUNT(*) FROM message WHERE chatkey=? AND isRead=0 AND isSelf=0", chatkey);
    }

    public List<Message> getUnReadMessages(long chatkey) {
        return dao().query(ROW, UNREAD, chatkey);
    }

    public List<Message> getUnReadMessageList(long chatkey) {
        // Runs the same query as getUnReadMessages.
        return dao().query(ROW, UNREAD, chatkey);
    }

    public Message getFirstUnReadMessage(long chatkey) {
        return dao().queryOne(ROW, UNREAD, chatkey);
    }

    public void removeMessage(long chatkey, int chatmsgno) {
        // Deletes every row with that number in the chat, whereas removeMessageById deletes one
        // row.
        dao().db().delete("message", "chatkey=? AND chatmsgno=?", DaoManager.args(chatkey, chatmsgno));
    }

    public void removeMessageById(long id) {
        dao().db().delete("message", "id=?", DaoManager.args(id));
    }

    public void clearChatMessage(long chatkey) {
        dao().db().delete("message", "chatkey=?", DaoManager.args(chatkey));
    }

    public void clearAllMessage() {
        dao().db().delete("message", null, null);
    }

    public Message getLastMessage(long chatkey) {
        // Last by local id, so the most recently inserted row, not the latest msgtime or
        // chatmsgno.
        return dao().queryOne(ROW, "SELECT * FROM message WHERE chatkey=? ORDER BY id DESC", chatkey);
    }

    public List<Message> queryMessageByKeyword(long chatkey, String keyword) {
        // The keyword is wrapped in % wildcards; SQLite's LIKE ignores case for ASCII letters.
        return dao().query(ROW, "SELECT * FROM message WHERE chatkey=? AND content LIKE ? ORDER BY id DESC", chatkey, "%" + keyword + "%");
    }

    public List<Message> queryMessageByMsgType(long chatkey, int msgtype) {
        return dao().query(ROW, "SELECT * FROM message WHERE chatkey=? AND msgtype=? ORDER BY id DESC", chatkey, msgtype);
    }

    public List<Message> getSearchChatLog(String keyword) {
        return dao().query(ROW, "SELECT * FROM message WHERE content LIKE ? ORDER BY id DESC", "%" + keyword + "%");
    }

    public List<Message> getFileMessageList() {
        return dao().query(ROW, "SELECT * FROM message WHERE msgtype=? ORDER BY id DESC", 15);
    }

    /** Shared links (type 6) and text messages holding a web address. */
    public List<Message> getLinkMessageList() {
        return dao().query(ROW, "SELECT * FROM message WHERE msgtype=? OR (msgtype=? AND (content LIKE ? OR content LIKE ?))"
                + " ORDER BY id DESC", 6, 1, "%http://%", "%https://%");
    }

    /** Videos (type 3) and images (type 4). */
    public List<Message> getMediaMessageList() {
        return dao().query(ROW, "SELECT * FROM message WHERE msgtype IN (?, ?) ORDER BY id DESC", 3, 4);
    }

    /** The latest join-group request (type 10003) that the user sent in the chat. */
    public Message getInviteMessage(long chatkey, int uid) {
        return dao().queryOne(ROW, "SELECT * FROM message WHERE chatkey=? AND uid=? AND msgtype=? ORDER BY id DESC", chatkey, uid, 10003);
    }

    public void notifyMessageChanged(Message m) {
        notifyMessageChanged(Collections.singletonList(m));
    }

    /**
     * Hands the messages of the open chat, with their content parsed, to its message list on the
     * main thread. Messages of other chats are left out.
     */
    public void notifyMessageChanged(List<Message> messages) {
        BackgroundTasks.getInstance().runOnUiThread(() -> {
            ChatInfo info = ChatManagerKit.getInstance().getCurrentChatInfo();
            // With no chat open, nothing is parsed or delivered.
            if (info == null) return;
            List<Message> list = new ArrayList<>();
            for (Message m : messages) {
                if (m.getChatkey() != info.getChatId()) continue;
                // parse fills messageInfo on the same object the caller passed in, so the caller's
                // copy gains it too.
                MessageResult.parse(m);
                list.add(m);
            }
            // An empty result skips the update call entirely.
            if (!list.isEmpty()) ChatManagerKit.getInstance().updateMessage(list);
        });
    }
}
