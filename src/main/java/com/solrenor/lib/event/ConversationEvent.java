/*
 * Keeps the conversation list the UI sees as a process-wide map of shown conversations keyed by
 * chat key, and posts it as a sticky EventBus event. Each helper loads or updates some
 * conversations and passes them to postSticky. postSticky runs them through getConversationInfo,
 * which fills display fields via fill, merges them into the map under its lock, then sorts a copy
 * by pin time and opertime. The display lookups in ConversationManager, GroupMananger, UserManager
 * and MessageManager run outside the lock. clearConversation empties the map for a new session and
 * asks FIMManager to load the list again.
 */
package com.solrenor.lib.event;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrenor.R;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.db.ConversationManager;
import com.solrenor.lib.db.GroupMananger;
import com.solrenor.lib.db.MessageManager;
import com.solrenor.lib.db.UserManager;
import com.solrenor.lib.entity.Conversation;
import com.solrenor.lib.entity.Group;
import com.solrenor.lib.entity.IMChatTop;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.fim.FIMMessageType;
import com.solrenor.lib.fim.FIMUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The conversation list (sticky). The helpers keep the list on screen: every list they post is
 * all shown conversations, pinned first, then newest first.
 */
public class ConversationEvent {
    /**
     * This map is shared by every caller, and each access takes its lock. It holds the very
     * Conversation objects callers passed, so setter calls on them change what the next post
     * shows.
     */
    private static final Map<Long, Conversation> shown = new HashMap<>();
    /**
     * Through postSticky this is the full sorted list; getInstance itself stores whatever list it
     * is given.
     */
    private List<Conversation> list;

    public static ConversationEvent getInstance(List<Conversation> list) {
        ConversationEvent e = new ConversationEvent();
        e.list = list;
        return e;
    }

    public List<Conversation> getList() {
        return list;
    }

    public static void postSticky(Conversation conversation) {
        // null still posts, as an empty update, which reposts the current shown list without
        // filling anything.
        postSticky(conversation == null ? new ArrayList<>() : Collections.singletonList(conversation));
    }

    public static void postSticky(List<Conversation> list) {
        // A new sticky ConversationEvent replaces the previous one, so a late subscriber receives
        // only the latest full list.
        EventBus.getDefault().postSticky(getInstance(getConversationInfo(list)));
    }

    /** Fills the shown fields of these conversations, merges them into the shown list and returns all of it. */
    public static List<Conversation> getConversationInfo(List<Conversation> list) {
        // Filling runs before the lock and makes several storage lookups per conversation.
        for (Conversation c : list) fill(c);
        List<Conversation> all;
        synchronized (shown) {
            // put replaces any entry with the same id, so no conversation appears twice and the
            // newest object wins.
            for (Conversation c : list) shown.put(c.getId(), c);
            all = new ArrayList<>(shown.values());
        }
        Map<Long, Long> top = new HashMap<>();
        for (Conversation c : all) {
            IMChatTop t = ConversationManager.getInstance().getChatTopConversation(c.getId());
            // An unpinned entry gets -1, so it sorts after any pinned entry whose pin time is 0 or
            // more.
            top.put(c.getId(), t == null ? -1 : t.getOperTime());
        }
        // Pin times are looked up once into top, so the comparator makes no storage calls.
        // Example: A pinned at 100, B pinned at 200, C unpinned with opertime 999 sort as B, A, C,
        // because the pin time is compared first, descending.
        Collections.sort(all, (a, b) -> {
            int byTop = Long.compare(top.get(b.getId()), top.get(a.getId()));
            return byTop != 0 ? byTop : Long.compare(b.getOpertime(), a.getOpertime());
        });
        return all;
    }

    private static void fill(Conversation c) {
        long id = c.getId();
        c.setConversationName(getConversationName(c));
        c.setIconUrls(getConversationHeadUrls(c));
        c.setMute(ConversationManager.getInstance().getMuteConversation(id) != null);
        IMChatTop snap = ConversationManager.getInstance().getSnapChatConversation(id);
        // Snap counts as on only when a snap row exists with positive seconds; a row holding 0
        // reads as off.
        c.setSnap(snap != null && snap.getOperTime() > 0);
        c.setExtData(getExtraText(c));
        // The return value is dropped here; the call is made because it writes atChatMsgNo into c.
        getAtChatMsgNo(c);
        if (!FIMUtils.isGroup(id)) {
            // For private chats, the other user's id is decoded from the chat key with the current
            // uid.
            User other = UserManager.getInstance().getChatUser(FIMUtils.getOtherId(id, UserData.INSTANCE.getUid()));
            c.setAnchor(other != null && other.getUserType() == 1);
            Message last = MessageManager.getInstance().getLastMessage(id);
            // Example: if the last message is the user's own with isRead 1, the mark is 2 (read).
            // Own with isRead 0 gives 1 (unread). No message, or one from the other side, gives 0.
            c.setMsgReadType(last == null || !last.getIsSelf() ? 0 : last.getIsRead() == 1 ? 2 : 1);
        }
    }

    /** Puts the message's content as the stored conversation's last text and shows it. */
    public static void updateLastMessage(Message message) {
        // Reads the stored copy, which after posting replaces the shown entry with the same id.
        Conversation c = ConversationManager.getInstance().getConversation(message.getChatkey());
        // If no conversation is stored for the chat, nothing is saved or posted.
        if (c == null) return;
        // Raw content, possibly JSON, is saved here. The post then runs fill, which replaces
        // extData with the last stored message's preview when one exists.
        c.setExtData(message.getContent());
        ConversationManager.getInstance().addOrUpdateConversation(c);
        postSticky(c);
    }

    /** The text a list shows for a message: its words, or what kind of message it is. */
    public static String getExtraText(Message message) {
        // null gives an empty preview.
        if (message == null) return "";
        int res;
        switch (message.getMsgtype()) {
            case FIMMessageType.VOICE: res = R.string.msg_voice; break;
            case FIMMessageType.VIDEO: res = R.string.msg_video; break;
            case FIMMessageType.IMAGE: res = R.string.msg_image; break;
            case FIMMessageType.REDBAG:
            case FIMMessageType.GET_REDBAG:
            case FIMMessageType.TRANSFER_ACCOUNTS:
            case FIMMessageType.MONEY_LOG: res = R.string.msg_red_packet; break;
            case FIMMessageType.SHARE_LINK: res = R.string.msg_link; break;
            case FIMMessageType.CARD:
            case FIMMessageType.CARD_GROUP: res = R.string.msg_card; break;
            case FIMMessageType.RECALL: res = R.string.msg_recalled; break;
            case FIMMessageType.FILE: res = R.string.msg_file; break;
            case FIMMessageType.VOICE_CHAT:
            case FIMMessageType.VOICE_CHAT_PACKAT:
            case FIMMessageType.VOICE_CHAT1: res = R.string.msg_voice_call; break;
            case FIMMessageType.CENTER_TIP_SCREENSHOT: res = R.string.msg_screenshot; break;
            // Any other type, text included, goes to textOf, which unwraps JSON content.
            default: return textOf(message.getContent());
        }
        return FUIKit.getString(res);
    }

    /** Plain text as it is; JSON content gives its "content" field. */
    private static String textOf(String content) {
        if (content == null) return "";
        // Content that does not start with "{" after trimming counts as plain text and is returned
        // untrimmed.
        if (!content.trim().startsWith("{")) return content;
        try {
            // Example: {"content":"hi"} gives hi. {"content":{}}, or text that fails to parse,
            // gives the msg_other string.
            JsonElement text = JsonParser.parseString(content).getAsJsonObject().get("content");
            if (text != null && text.isJsonPrimitive()) return text.getAsString();
        } catch (RuntimeException ignored) {
        }
        return FUIKit.getString(R.string.msg_other);
    }

    /** The last stored message's text, else the conversation's own. */
    public static String getExtraText(Conversation conversation) {
        // The conversation's own extData is used only when MessageManager has no last message for
        // it.
        Message last = MessageManager.getInstance().getLastMessage(conversation.getId());
        if (last != null) return getExtraText(last);
        return conversation.getExtData() == null ? "" : conversation.getExtData();
    }

    /** Group: its own name, else the group's. Private: alias, else nickname, else its own name. */
    public static String getConversationName(Conversation conversation) {
        if (conversation == null) return "";
        long id = conversation.getId();
        String own = conversation.getConversationName();
        String name = null;
        if (FIMUtils.isGroup(id)) {
            Group group = GroupMananger.getInstance().getGroup(id);
            // A group's own conversation name wins. The group's stored name is used only when the
            // own name is empty and the group is known.
            name = !TextUtils.isEmpty(own) || group == null ? own : group.getGroupname();
        } else {
            int other = FIMUtils.getOtherId(id, UserData.INSTANCE.getUid());
            // For private chats the alias wins, then the cached user's non-empty nickname. The
            // conversation's own name comes last, used when there is no cached user or the
            // nickname is empty.
            name = UserManager.getInstance().getAlias(other);
            if (TextUtils.isEmpty(name)) {
                User user = UserManager.getInstance().getChatUser(other);
                name = user == null || TextUtils.isEmpty(user.getNickName()) ? own : user.getNickName();
            }
        }
        // The result is never null.
        return name == null ? "" : name;
    }

    /** The pictures to show: fresh ones from the caches, else the stored ones. */
    public static List<String> getConversationHeadUrls(Conversation conversation) {
        List<String> urls = getConversationUrls(conversation);
        // The stored list is reused only when no fresh URL was found; if the stored list is null,
        // the empty fresh list is returned.
        return urls.isEmpty() && conversation.getIconUrls() != null ? conversation.getIconUrls() : urls;
    }

    /** Group: its picture, else up to 9 members'. Private: the other user's. */
    public static List<String> getConversationUrls(Conversation conversation) {
        List<String> urls = new ArrayList<>();
        long id = conversation.getId();
        if (FIMUtils.isGroup(id)) {
            Group group = GroupMananger.getInstance().getGroup(id);
            // A non-empty group picture is used alone; otherwise members' head URLs from
            // GroupMananger are added instead.
            if (group != null && !TextUtils.isEmpty(group.getGroupheadurl())) {
                urls.add(group.getGroupheadurl());
            } else {
                for (User user : GroupMananger.getInstance().getGroupUser(id, 0, 9)) urls.add(user.getHeadUrl());
            }
        } else {
            User user = UserManager.getInstance().getChatUser(FIMUtils.getOtherId(id, UserData.INSTANCE.getUid()));
            // A missing user or a null head URL leaves the list empty, which lets
            // getConversationHeadUrls fall back to the stored icons.
            if (user != null && user.getHeadUrl() != null) urls.add(user.getHeadUrl());
        }
        return urls;
    }

    /** Sets and returns the chatmsgno of the first unread message that mentions this user, or 0. */
    public static int getAtChatMsgNo(Conversation conversation) {
        int no = 0;
        long uid = UserData.INSTANCE.getUid();
        // Walks unread messages in the order MessageManager returns them and stops at the first
        // match.
        for (Message m : MessageManager.getInstance().getUnReadMessages(conversation.getId())) {
            if (m.getMsgtype() != FIMMessageType.AT) continue;
            // Malformed AT content throws inside this try and is skipped, so one bad message does
            // not hide a later match.
            try {
                JsonObject at = JsonParser.parseString(m.getContent()).getAsJsonObject();
                // A message mentions the user when atAll is 1 or the uids array holds the current
                // uid. Example: {"atAll":0,"uids":[5,7]} matches only uid 5 or 7.
                boolean me = at.has("atAll") && at.get("atAll").getAsInt() == 1;
                JsonArray uids = at.has("uids") ? at.getAsJsonArray("uids") : new JsonArray();
                for (JsonElement u : uids) me |= u.getAsLong() == uid;
                if (me) {
                    no = m.getChatmsgno();
                    break;
                }
            } catch (RuntimeException ignored) {
            }
        }
        // The number is written even when it is 0, so a mention that was read disappears from the
        // entry.
        conversation.setAtChatMsgNo(no);
        return no;
    }

    /**
     * Only an already shown conversation is updated; a chat key missing from the map is ignored.
     * The count is set on the shown instance outside the lock, then that instance is refilled and
     * posted.
     */
    public static void updateUnReadCount(long chatKey, int count) {
        Conversation c;
        synchronized (shown) {
            c = shown.get(chatKey);
        }
        if (c == null) return;
        c.setUnreadCount(count);
        postSticky(c);
    }

    /** Shows the previous session's list no more, then this user's stored conversations. */
    public static void clearConversation() {
        synchronized (shown) {
            shown.clear();
        }
        // The empty list is posted first, so subscribers drop the previous user's entries before
        // FIMManager.getConversationList is asked for this user's list.
        EventBus.getDefault().postSticky(getInstance(new ArrayList<>()));
        FIMManager.getInstance().getConversationList();
    }

    /** Takes a removed conversation off the shown list and shows the rest. */
    public static void remove(long chatKey) {
        synchronized (shown) {
            shown.remove(chatKey);
        }
        // An empty update reposts the remaining shown conversations without refilling any of them.
        postSticky(new ArrayList<>());
    }

    public static void updateMute(long chatKey) {
        // Reloading the stored copy makes fill read the current mute row. If nothing is stored,
        // the shown list is still reposted without a refill.
        postSticky(ConversationManager.getInstance().getConversation(chatKey));
    }

    public static void updateChatTop(long chatKey) {
        // getConversationInfo looks up every shown entry's pin time on each post, so this repost
        // is enough to reorder the list.
        postSticky(ConversationManager.getInstance().getConversation(chatKey));
    }

    /** Names again every shown conversation (aliases changed). */
    public static void updateConversationAlias() {
        List<Conversation> all;
        synchronized (shown) {
            // Copies the entries under the lock and posts them all, so fill runs again for each
            // one and picks up changed aliases.
            all = new ArrayList<>(shown.values());
        }
        postSticky(all);
    }

    public static void updateGroupName(long chatKey, String name) {
        Conversation c = ConversationManager.getInstance().getConversation(chatKey);
        if (c == null) return;
        // getConversationName prefers a group conversation's own name, so this name survives the
        // fill that the post runs.
        c.setConversationName(name);
        // The stored copy is saved before posting, so later loads from ConversationManager see the
        // new name.
        ConversationManager.getInstance().addOrUpdateConversation(c);
        postSticky(c);
    }
}
