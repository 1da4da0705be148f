/*
 * Drives the app's message layer with a logged-in session and Peer clients acting as other users.
 * The app sends through FIMManager, and the results are read back from MessageManager and
 * ConversationManager. The peers send chat_msg requests and pull chat lists to see what arrived.
 * The helpers share one pattern: say writes as a peer, pull waits for that peer's RED_NTY and
 * fetches the chat, stored and status poll the local store, and send builds and sends a text from
 * the app. closeChat drops the current chat after every test.
 */
package com.solrenor.lib.fim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.solrenor.R;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.ImTest;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.db.ConversationManager;
import com.solrenor.lib.db.MessageManager;
import com.solrenor.lib.entity.Conversation;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.event.ConversationEvent;
import com.solrenor.lib.utils.MessageInfoUtil;
import com.solrenor.lib.websocket.MessageUtils;

import net.BaseMsgStruct.chat_msg;
import net.ClientLogicMsg.msg_confirm_hasread_msg_rep;
import net.ClientLogicMsg.msg_get_msg_list_rep;
import net.ClientLogicMsg.msg_get_msg_list_req;
import net.ClientLogicMsg.msg_red_nty;
import net.ClientLogicMsg.msg_send_group_msg_req;
import net.ClientLogicMsg.msg_send_private_msg_req;
import net.ClientLogicMsg.msg_set_snapchat_rep;
import net.MsgDefine.CLIENT_MSG_ID;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Directory;
import standin.ImServer;

/** Private and group messages, media sends, read state, deletes, offline data, local lists and conversations. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends ImTest {
    /**
     * Both fields come from getInstance, so the assertions read the same instances that the app
     * code reaches.
     */
    private final FIMManager fim = FIMManager.getInstance();
    private final MessageManager store = MessageManager.getInstance();

    @After
    public void closeChat() {
        // Runs after every test; the media test sets a current ChatInfo through ChatManagerKit.
        ChatManagerKit.getInstance().destroyChat();
    }

    private static ByteString bs(String s) {
        return ByteString.copyFromUtf8(s);
    }

    /** The peer sends a message of this type into chat k. */
    private static void say(Peer p, long k, int type, String content) {
        // A nanoTime-based clientkey keeps each peer message distinct. FIMUtils.isGroup(k) picks
        // the request id and wrapper, and the same chat_msg goes into either one.
        chat_msg m = chat_msg.newBuilder().setChatkey(k).setMsgtype(type).setContent(bs(content)).setClientkey(bs("p" + System.nanoTime())).build();
        if (FIMUtils.isGroup(k)) p.send(CLIENT_MSG_ID.C2S_MSG_SEND_GROUP_MSG_REQ, msg_send_group_msg_req.newBuilder().setMsgInfo(m).build());
        else p.send(CLIENT_MSG_ID.C2S_MSG_SEND_PRIVATE_MSG_REQ, msg_send_private_msg_req.newBuilder().setMsgInfo(m).build());
    }

    /** After a RED_NTY for chat k, the peer pulls the chat and gets what the server holds. */
    private static List<chat_msg> pull(Peer p, long k) {
        // The RED_NTY for k must arrive before the list is requested. Clearing received afterwards
        // means an older msg_get_msg_list_rep cannot satisfy the next wait.
        waitFor(() -> p.received.stream().anyMatch(o -> o instanceof msg_red_nty && ((msg_red_nty) o).getRed().getChatkey() == k));
        p.received.clear();
        p.send(CLIENT_MSG_ID.C2S_MSG_GET_MSG_LIST_REQ, msg_get_msg_list_req.newBuilder().setChatkey(k).build());
        waitFor(() -> p.last(msg_get_msg_list_rep.class) != null);
        return p.last(msg_get_msg_list_rep.class).getMsgListList();
    }

    /** The app's stored message number no of chat k, once it is there. */
    private Message stored(long k, int no) {
        // Incoming rows are written after the socket delivers them, so this waits for queryMessage
        // to return non-null and then reads the row again.
        waitFor(() -> store.queryMessage(k, no) != null);
        return store.queryMessage(k, no);
    }

    private int status(long k, Message m) {
        // Looks up by clientkey because a refused send keeps chatmsgno 0, so a number lookup
        // cannot find it. A missing row reads as 0, which none of the awaited statuses use.
        Message row = store.queryMessageByClientKey(k, m.getClientkey());
        return row == null ? 0 : row.getStatus();
    }

    private Message send(long k, String text) {
        // Returns the Message passed to sendMessage, so callers can find its stored row by
        // clientkey.
        Message m = MessageInfoUtil.buildTextMessage(text);
        m.setChatkey(k);
        fim.sendMessage(m);
        return m;
    }

    private Peer friend(Directory.User me, String account) throws Exception {
        // Friendship needs the peer's uid, so it is set after the Peer exists; the stranger in the
        // first test skips this step.
        Peer p = new Peer(account);
        im.makeFriends(me.uid, p.user.uid);
        return p;
    }

    @Test
    public void textGoesBothWaysInPrivateAndGroupChatsAndARefusedSendStaysFailed() throws Exception {
        Directory.User me = loginApp("msg01", "secret1");
        Peer bob = friend(me, "msg02");
        // ImServer.chatKey derives the private chat key from the two uids, and both the app and
        // the peer address the chat by it.
        long k = ImServer.chatKey(me.uid, bob.user.uid);

        Message hello = send(k, "hello bob");
        waitFor(() -> status(k, hello) == 2);
        // Once the status reaches 2, the row carries chatmsgno 1, the first number in this chat.
        assertEquals(1, store.queryMessageByClientKey(k, hello.getClientkey()).getChatmsgno());
        chat_msg got = pull(bob, k).get(0);
        assertEquals("hello bob", got.getContent().toStringUtf8());
        assertEquals(hello.getClientkey(), got.getClientkey().toStringUtf8());
        assertEquals(me.uid, got.getUid());

        say(bob, k, 1, "hi app");
        // Bob's reply follows the app's message 1, so it is stored as number 2.
        Message in = stored(k, 2);
        assertEquals("hi app", in.getContent());
        assertFalse(in.getIsSelf());
        // Only bob's message counts toward unread; the app's own message does not.
        waitFor(() -> ConversationManager.getInstance().getConversation(k).getUnreadCount() == 1);

        int g = im.createGroup(bob.user.uid, "Team", me.uid);
        Message toGroup = send(g, "hello team");
        assertEquals("hello team", pull(bob, g).get(0).getContent().toStringUtf8());
        assertEquals(2, status(g, toGroup));
        say(bob, g, 1, "welcome");
        // The group numbers its messages apart from the private chat: the app's message is 1
        // there, so bob's welcome is 2.
        assertEquals("welcome", stored(g, 2).getContent());

        // not friends: the server refuses, the message stays in the chat marked failed
        Peer stranger = new Peer("msg03");
        long ks = ImServer.chatKey(me.uid, stranger.user.uid);
        Message refused = send(ks, "let me in");
        waitFor(() -> status(ks, refused) == 3);
        // The refused row never got a number, so its chatmsgno stays 0.
        assertEquals(0, store.queryMessageByClientKey(ks, refused.getClientkey()).getChatmsgno());
        bob.close();
        stranger.close();
    }

    private static Uri file(String name, String bytes) throws Exception {
        // Writes the text into the app's cache directory and returns a file Uri; Files.write
        // replaces any earlier file with the same name.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), bytes.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(f);
    }

    private static String url(String content) {
        // Media contents are JSON objects; this reads their url field and fails if the content is
        // not an object or has no url.
        return JsonParser.parseString(content).getAsJsonObject().get("url").getAsString();
    }

    @Test
    public void imageFileAudioAndVideoAreUploadedAndSentWithTheUrlTheServerGave() throws Exception {
        Directory.User me = loginApp("media01", "secret1");
        Peer bob = friend(me, "media02");
        long k = ImServer.chatKey(me.uid, bob.user.uid);
        // The FIMUtils send calls below take only a Uri and no chat key, so the chat has to be set
        // here.
        ChatManagerKit.getInstance().setCurrentChatInfo(new ChatInfo(k, false, "media02", false));

        List<Message> sent = new ArrayList<>();
        String[] bytes = {"png bytes", "pdf bytes", "amr bytes", "mp4 bytes"};
        // Sends one file of each kind in the order image, file, audio, video. Each send is awaited
        // before the next, so bob's pulled list comes back in this order and lines up with types.
        for (int i = 0; i < 4; i++) {
            Uri uri = file("f" + i, bytes[i]);
            Message m = i == 0 ? FIMUtils.sendImage(uri) : i == 1 ? FIMUtils.sendFile(uri)
                    : i == 2 ? FIMUtils.sendAudio(uri, 4500) : FIMUtils.sendVideo(uri, 7, 320, 240, 9);
            waitFor(() -> status(k, m) == 2);
            sent.add(store.queryMessageByClientKey(k, m.getClientkey()));
        }
        List<chat_msg> got = pull(bob, k);
        assertEquals(4, got.size());
        int[] types = {4, 15, 2, 3};
        for (int i = 0; i < 4; i++) {
            // The app's stored url must point at the file route on the port api reports. It must
            // equal the url bob received and serve back the exact bytes that were written.
            String url = url(sent.get(i).getContent());
            assertTrue(url, url.startsWith("http://127.0.0.1:" + api.getPort() + "/files/"));
            assertEquals(types[i], got.get(i).getMsgtype());
            assertEquals(url, url(got.get(i).getContent().toStringUtf8()));
            assertEquals(bytes[i], new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8));
        }
        bob.close();
    }

    @Test
    public void readConfirmationOfflineDataDeletesAndClears() throws Exception {
        Directory.User me = loginApp("read01", "secret1");
        Peer bob = friend(me, "read02");
        long k = ImServer.chatKey(me.uid, bob.user.uid);
        say(bob, k, 1, "one");
        say(bob, k, 1, "two");
        stored(k, 2);
        assertEquals(2, fim.getUnReadMessageList(k).size());
        assertEquals(1, fim.getFirstUnReadMessage(k).getChatmsgno());

        bob.received.clear();
        // Clearing received first means the wait below sees only the confirm reply from
        // setConfirmRead, which lists both numbers 1 and 2.
        fim.setConfirmRead(k);
        waitFor(() -> fim.getUnReadMessageList(k).isEmpty());
        assertNull(fim.getFirstUnReadMessage(k));
        waitFor(() -> bob.last(msg_confirm_hasread_msg_rep.class) != null);
        assertEquals(Arrays.asList(1, 2), bob.last(msg_confirm_hasread_msg_rep.class).getChatmsgnoListList());

        // the app is offline while bob writes; after the reconnect the offline data brings it
        FIMSockManager.getInstance().forceClose();
        // Waiting until isOnline turns false keeps bob's message from arriving while the old
        // connection still counts as online.
        waitFor(() -> !im.isOnline(me.uid));
        say(bob, k, 1, "while you were away");
        FIMSockManager.getInstance().forceReconnect();
        assertEquals("while you were away", stored(k, 3).getContent());
        // two messages written offline both go out after the reconnect
        FIMSockManager.getInstance().forceClose();
        waitFor(() -> !im.isOnline(me.uid));
        Message first = send(k, "offline one"), second = send(k, "offline two");
        FIMSockManager.getInstance().forceReconnect();
        waitFor(() -> status(k, first) == 2 && status(k, second) == 2);

        // delMessage removes a row by chat and number, while delMessageById below removes one by
        // row id; message 3 survives both.
        fim.delMessage(k, 1);
        assertNull(store.queryMessage(k, 1));
        // a recall notice for a message no longer stored is kept as a notice of its own
        say(bob, k, 12, "{\"chatmsgno\":1}");
        // Numbering so far: bob's 1, 2 and 3, then the app's two offline sends as 4 and 5, so the
        // notice is 6.
        assertEquals(12, stored(k, 6).getMsgtype());
        fim.delMessageById(k, store.queryMessage(k, 2).getId());
        assertNull(store.queryMessage(k, 2));
        assertNotNull(store.queryMessage(k, 3));

        int g = im.createGroup(bob.user.uid, "Team", me.uid);
        say(bob, g, 1, "group news");
        stored(g, 1);
        // clearChatMessage empties only chat k, as the group's surviving last message shows;
        // clearAllMessage then empties the group too.
        fim.clearChatMessage(k);
        assertNull(store.getLastMessage(k));
        assertNotNull(store.getLastMessage(g));
        fim.clearAllMessage();
        assertNull(store.getLastMessage(g));
        bob.close();
    }

    @Test
    public void localListsFindMessagesByKindAndARepeatedNumberUpdatesTheRow() throws Exception {
        Directory.User me = loginApp("list01", "secret1");
        Peer bob = friend(me, "list02");
        long k = ImServer.chatKey(me.uid, bob.user.uid);
        int g = im.createGroup(bob.user.uid, "Team", me.uid);
        say(bob, k, 1, "hello world");
        say(bob, k, 1, "see https://example.org/page");
        say(bob, k, 6, "{\"url\":\"https://example.org\",\"title\":\"Example\"}");
        say(bob, k, 4, "{\"url\":\"http://127.0.0.1/a.png\",\"width\":1,\"height\":1}");
        say(bob, k, 3, "{\"url\":\"http://127.0.0.1/b.mp4\"}");
        say(bob, k, 15, "{\"url\":\"http://127.0.0.1/c.pdf\",\"filename\":\"c.pdf\"}");
        say(bob, g, 4, "{\"url\":\"http://127.0.0.1/d.png\"}");
        say(bob, g, 1, "world news");
        // The private chat ends at number 6 and the group at 2. Types 4, 3 and 15 are the types
        // the media test gets for image, video and file sends.
        stored(k, 6);
        stored(g, 2);

        // The keyword search in k matches only "hello world"; the search across all chats also
        // finds the group's "world news", which makes two.
        assertEquals("hello world", single(fim.getSearchChatLogList(k, "world", 0)).getContent());
        assertEquals(2, fim.getSearchAllChatLogList("world").size());
        // With an empty keyword, the last argument chooses a kind here: 2 yields only the type 15
        // row, and 1 yields type 4 followed by type 3.
        assertEquals(15, single(fim.getSearchChatLogList(k, "", 2)).getMsgtype());
        List<Message> media = fim.getSearchChatLogList(k, "", 1);
        assertEquals(Arrays.asList(4, 3), Arrays.asList(media.get(0).getMsgtype(), media.get(1).getMsgtype()));
        // getGroupImages(g) finds only the group's image, while getMediaMessageList spans chats:
        // two images and one video make three.
        assertEquals(g, single(fim.getGroupImages(g)).getChatkey());
        assertEquals(3, fim.getMediaMessageList().size());
        // Two rows hold links: the type 6 row first, then a type 1 row, which can only be the text
        // containing a url.
        List<Message> links = fim.getLinkMessageList();
        assertEquals(2, links.size());
        assertEquals(Arrays.asList(6, 1), Arrays.asList(links.get(0).getMsgtype(), links.get(1).getMsgtype()));
        assertEquals(15, single(fim.getFileMessageList()).getMsgtype());

        // the server sends message 1 again: the row is updated in place, read and counted once
        fim.setConfirmRead(k);
        waitFor(() -> fim.getUnReadMessageList(k).isEmpty());
        // Message 1 is already read; its content is changed locally and written back through
        // addMsg so that it differs from the server's copy.
        Message first = store.queryMessage(k, 1);
        first.setContent("stale");
        store.addMsg(first);
        int rows = store.loadMessageList(k, Long.MAX_VALUE, 100).size();
        int unread = ConversationManager.getInstance().getConversation(k).getUnreadCount();
        // Requests chat k from the server again. The wait ends when message 1 holds the server
        // text, and the checks after it show no extra row, the same id, the row still read and an
        // unchanged unread count.
        MessageUtils.msg_get_msg_list(k, 0);
        waitFor(() -> "hello world".equals(store.queryMessage(k, 1).getContent()));
        assertEquals(rows, store.loadMessageList(k, Long.MAX_VALUE, 100).size());
        assertEquals(first.getId(), store.queryMessage(k, 1).getId());
        assertEquals(1, store.queryMessage(k, 1).getIsRead());
        assertEquals(unread, ConversationManager.getInstance().getConversation(k).getUnreadCount());
        bob.close();
    }

    private static Message single(List<Message> list) {
        // Fails the test unless the list has exactly one element, then returns that element.
        assertEquals(1, list.size());
        return list.get(0);
    }

    private static List<Long> shownIds() {
        List<Long> ids = new ArrayList<>();
        // Reads the latest sticky ConversationEvent; if none has been posted the result is empty,
        // so waits on it just keep polling.
        ConversationEvent e = EventBus.getDefault().getStickyEvent(ConversationEvent.class);
        if (e != null) for (Conversation c : e.getList()) ids.add(c.getId());
        return ids;
    }

    @Test
    public void conversationsAreListedPinnedMutedNamedAndRemoved() throws Exception {
        Directory.User me = loginApp("conv01", "secret1");
        Peer bob = friend(me, "conv02");
        long k = ImServer.chatKey(me.uid, bob.user.uid);
        int g = im.createGroup(bob.user.uid, "Team", me.uid);
        say(bob, g, 1, "group hello");
        say(bob, g, 4, "{\"url\":\"http://127.0.0.1/d.png\"}");
        say(bob, k, 1, "private hello");
        stored(g, 2);
        waitFor(() -> fim.getConversation(k) != null);

        // The list is read back through shownIds from the sticky ConversationEvent.
        fim.getConversationList();
        waitFor(() -> shownIds().containsAll(Arrays.asList(k, (long) g)));
        waitFor(() -> "Team".equals(fim.getConversationName(g)));
        assertEquals("conv02", fim.getConversationName(k));
        // The group's last message is the type 4 one, so its preview is the msg_image string.
        assertEquals(FUIKit.getString(R.string.msg_image), fim.getGroupLastMessage(g));

        // pinned first, whichever chat it is
        fim.setChatTop(g, true);
        waitFor(() -> fim.isChatTopConversation(g));
        // The list is requested again after each pin change, so the sticky event reflects the new
        // order.
        fim.getConversationList();
        assertEquals((Long) (long) g, shownIds().get(0));
        fim.setChatTop(g, false);
        fim.setChatTop(k, true);
        waitFor(() -> fim.isChatTopConversation(k) && !fim.isChatTopConversation(g));
        fim.getConversationList();
        assertEquals((Long) k, shownIds().get(0));

        fim.setMuteNotifications(k, true);
        waitFor(() -> fim.isMuteConversation(k));
        assertTrue(fim.getConversation(k).isMute());
        fim.setMuteNotifications(k, false);
        waitFor(() -> !fim.isMuteConversation(k));

        // screenshot: set, and the tip message goes to the chat
        fim.setScreenShot(k, true);
        waitFor(() -> fim.isScreenShotConversation(k));
        // pull returns the chat's whole server list: index 0 is bob's "private hello" and index 1
        // is the screenshot tip.
        assertEquals(10008, pull(bob, k).get(1).getMsgtype());
        fim.setScreenShot(k, false);
        waitFor(() -> !fim.isScreenShotConversation(k));

        // The value 30 must be readable locally, must reach bob as a msg_set_snapchat_rep, and
        // must leave the conversation reporting isSnap.
        fim.setSnapChat(k, 30);
        waitFor(() -> fim.getSnapChatTimeConversation(k) == 30);
        waitFor(() -> bob.last(msg_set_snapchat_rep.class) != null);
        assertTrue(fim.getConversation(k).isSnap());

        // Removing the sticky event first means the wait below can only pass on an event posted
        // after updateConversation.
        EventBus.getDefault().removeStickyEvent(ConversationEvent.class);
        fim.updateConversation(k);
        waitFor(() -> shownIds().contains(k));

        // The checks that follow run without waiting: k leaves the posted list, the stored
        // conversation and its messages, while the group's conversation stays.
        fim.delConversation(k);
        assertFalse(shownIds().contains(k));
        assertNull(fim.getConversation(k));
        assertNull(store.getLastMessage(k));
        assertNotNull(fim.getConversation(g));
        bob.close();
    }
}
