/*
 * Exercises the store managers directly, without any server. FUIKit and DaoManager.init(7) are set
 * up before each test. MessageManager, ConversationManager, GroupMananger, UserManager and
 * ChatManagerKit are then driven through inserts, updates and queries and checked by what they
 * return. Messages are built from protobuf chat_msg values through EntityUtil.loadFromMessage.
 */
package com.solrenor.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.entity.Conversation;
import com.solrenor.lib.entity.EntityUtil;
import com.solrenor.lib.entity.Group;
import com.solrenor.lib.entity.GroupUser;
import com.solrenor.lib.entity.IMChatTop;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.ui.ChatProvider;

import net.BaseMsgStruct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.os.Looper;

import java.util.Arrays;
import java.util.List;

/** The per-user store: message upsert and paging, read state, conversations, groups. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Chat key with 5 in the high 32 bits and 7 in the low ones, i.e. 5 * 2^32 + 7 = 21474836487;
     * CHAT + 1 serves as a chat that has no messages.
     */
    private static final long CHAT = (5L << 32) + 7;

    /**
     * Runs before each test, so the kit and the store are set up on that test's own Robolectric
     * application.
     */
    @Before
    public void open() {
        FUIKit.init(RuntimeEnvironment.getApplication());
        DaoManager.getInstance().init(7);
    }

    /**
     * Builds a CHAT message from uid 5 whose time is 1700000000 plus its number, so a higher
     * number is newer; the clientkey and content go in as UTF-8 bytes.
     */
    private static Message message(int no, String clientkey, int type, String content) {
        BaseMsgStruct.chat_msg msg = BaseMsgStruct.chat_msg.newBuilder().setChatkey(CHAT).setChatmsgno(no).setUid(5)
                .setMsgtype(type).setMsgtime(1700000000 + no).setContent(ByteString.copyFromUtf8(content))
                .setClientkey(ByteString.copyFromUtf8(clientkey)).build();
        return EntityUtil.loadFromMessage(msg);
    }

    @Test
    public void messagesAreUpsertedPagedAndMarkedRead() {
        MessageManager mm = MessageManager.getInstance();
        // A locally sent message, with chat number 0, own uid 7 and isSelf set, receives a
        // database id when it is added.
        Message local = message(0, "1_1", 1, "hello");
        local.setUid(7);
        local.setIsSelf(true);
        mm.addMsg(local);
        assertNotNull(local.getId());
        // The copy with number 1 and the same clientkey updates that row through its clientkey, so
        // status 2 is then found under number 1.
        Message sent = message(1, "1_1", 1, "hello");
        sent.setStatus(2);
        mm.updateMessageByClientKey(sent);
        assertEquals(2, mm.queryMessage(CHAT, 1).getStatus());
        // Adding a self message whose clientkey is already stored reuses that row: the echo gets
        // the local message's id instead of a new one.
        Message echo = message(1, "1_1", 1, "hello again");
        echo.setIsSelf(true);
        mm.addMessage(echo);
        assertEquals(local.getId(), echo.getId());
        // Numbers 2 to 25 follow. Number 9 is type 4 with JSON content; every other one is text
        // "text <n>".
        for (int no = 2; no <= 25; no++) mm.addMessage(message(no, "", no == 9 ? 4 : 1, no == 9 ? "{\"path\":\"/a.png\",\"width\":3,\"size\":9}" : "text " + no));
        // The highest stored number is 25; a chat without rows gives 0.
        assertEquals(25, mm.getMaxMessageNo(CHAT));
        assertEquals(0, mm.getMaxMessageNo(CHAT + 1));

        // Pages run from newest to oldest. Long.MAX_VALUE as the id bound takes numbers 25 down to
        // 6, and passing the id of the last of these returns the remaining 5, numbers 5 down to 1.
        List<Message> page = mm.loadMessageList(CHAT, Long.MAX_VALUE, 20);
        assertEquals(20, page.size());
        assertEquals(25, page.get(0).getChatmsgno());
        assertEquals(5, mm.loadMessageList(CHAT, page.get(19).getId(), 20).size());

        // 24 is the count of rows numbered 2 to 25; the app's own message, number 1, is left out.
        assertEquals(24, mm.getUnReadMessageCount(CHAT));
        // Marking numbers 2 and 3 read returns those two rows with isRead 1, lowers the unread
        // count to 22 and makes 4 the first unread message.
        List<Message> read = mm.updateMessageReadStatus(CHAT, Arrays.asList(2, 3));
        assertEquals(2, read.size());
        assertEquals(1, read.get(0).getIsRead());
        assertEquals(22, mm.getUnReadMessageCount(CHAT));
        assertEquals(4, mm.getFirstUnReadMessage(CHAT).getChatmsgno());

        // MessageResult.parse reads the JSON content into getMessageInfo, which exposes the path
        // and size.
        Message image = mm.queryMessageByMsgType(CHAT, 4).get(0);
        MessageResult.parse(image);
        assertEquals("/a.png", image.getMessageInfo().path);
        assertEquals(9, image.getMessageInfo().size);
        List<Message> media = mm.queryMessageByMsgType(CHAT, 4);
        media.addAll(mm.queryMessageByMsgType(CHAT, 3));
        // The keyword matches as a substring: "text 1" hits "text 10" to "text 19", ten rows.
        assertEquals(10, mm.queryMessageByKeyword(CHAT, "text 1").size());

        // Removing number 25 makes 24 the last message; clearing the chat then leaves no last
        // message.
        mm.removeMessage(CHAT, 25);
        assertNull(mm.queryMessage(CHAT, 25));
        assertEquals(24, mm.getLastMessage(CHAT).getChatmsgno());
        mm.clearChatMessage(CHAT);
        assertNull(mm.getLastMessage(CHAT));
    }

    /**
     * Three conversations get oper times 101 to 103. Pinning conversation 1 with the older time 5
     * still puts it first, and the rest follow newest first, 3 before 2.
     */
    @Test
    public void conversationsListPinnedFirstAndCarryTheMuteFlag() {
        ConversationManager cm = ConversationManager.getInstance();
        for (long id = 1; id <= 3; id++) {
            Conversation c = new Conversation();
            c.setId(id);
            c.setOpertime(100 + id);
            c.setIconUrls(Arrays.asList("u" + id));
            cm.addOrUpdateConversation(c);
        }
        // The same IMChatTop record both pins and mutes chat key 1.
        IMChatTop top = new IMChatTop();
        top.setChatKey(1);
        top.setOperTime(5);
        cm.addChatTopConversation(top);
        cm.addMuteConversation(top);
        List<Conversation> list = cm.getConversations();
        assertEquals(Arrays.asList(1L, 3L, 2L), Arrays.asList(list.get(0).getId(), list.get(1).getId(), list.get(2).getId()));
        assertTrue(list.get(0).isMute());
        // Icon URLs are read back as the same list.
        assertEquals("u1", list.get(0).getIconUrls().get(0));
        cm.removeMuteConversation(1);
        assertFalse(cm.getConversation(1).isMute());
        // Snap chat state is kept apart from the conversation list and returns the given time as
        // its oper time.
        cm.updateSnapChatConversation(2, 10);
        assertEquals(10, cm.getSnapChatConversation(2).getOperTime());
    }

    /**
     * Stores a group and five members, each added twice, then checks the count, a page of members
     * with nicknames, and quitting.
     */
    @Test
    public void groupMembersArePagedCountedAndNamed() {
        GroupMananger gm = GroupMananger.getInstance();
        Group group = new Group();
        group.setId(300);
        group.setGroupname(null);
        gm.addOrUpdateGroup(group);
        // A null group name is read back as an empty string.
        assertEquals("", gm.getGroup(300).getGroupname());
        for (int uid = 1; uid <= 5; uid++) {
            User user = new User();
            user.setId(uid);
            user.setNickName("n" + uid);
            UserManager.getInstance().addOrUpdateUser(user);
            GroupUser gu = new GroupUser();
            gu.setGroupId(300);
            gu.setUserId(uid);
            // The second add of the same member must not create another row, since the count below
            // is 5.
            gm.addGroupUser(gu);
            gm.addGroupUser(gu);
        }
        assertEquals(5, gm.getGroupMemberCount(300));
        // With pages counted from 0, page 1 of size 2 skips two members and starts at n3.
        assertEquals("n3", gm.getGroupUser(300, 1, 2).get(0).getNickName());
        gm.quitGroup(300, 3);
        assertEquals(4, gm.getGroupUser(300).size());
    }

    /**
     * Opening CHAT loads its one stored message. A changed message of that chat is appended to the
     * open list, while one from another chat is not shown.
     */
    @Test
    public void theOpenChatLoadsStoredMessagesAndGetsChangedOnes() {
        MessageManager.getInstance().addMessage(message(1, "", 1, "first"));
        ChatManagerKit.getInstance().setCurrentChatInfo(new ChatInfo(CHAT, false, "peer", false));
        ChatProvider[] provider = new ChatProvider[1];
        // The callback receives a ChatProvider whose data source is the list shown for the chat.
        ChatManagerKit.getInstance().loadChatMessages(null, 20, data -> provider[0] = (ChatProvider) data);
        assertEquals(1, provider[0].getDataSource().size());
        Message file = message(0, "2_2", 15, "{\"path\":\"/f.txt\",\"size\":5}");
        MessageManager.getInstance().addMsg(file);
        // The file message is stored first and then announced as changed.
        MessageManager.getInstance().notifyMessageChanged(file);
        Message other = message(1, "", 1, "other chat");
        other.setChatkey(CHAT + 1);
        MessageManager.getInstance().notifyMessageChanged(other);
        // The list is read only after the main looper is idled, so any work posted there has run.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<Message> shown = provider[0].getDataSource();
        assertEquals(2, shown.size());
        // The appended message already has its JSON content parsed into message info.
        assertEquals("/f.txt", shown.get(1).getMessageInfo().path);
        ChatManagerKit.getInstance().destroyChat();
    }
}
