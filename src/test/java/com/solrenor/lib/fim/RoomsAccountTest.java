/*
 * Covers chat rooms, room moderation, profile and account calls, red bags, PC login, group QR
 * codes and voice call signalling. The app is logged in and Peer clients act as other users. The
 * app's socket results arrive as EventBus events: the on(Object) subscriber, registered before and
 * unregistered after each test, appends every event to events, and await scans that list. HTTP
 * calls return rx Observables, which http subscribes to and waits on. Peers talk to the server
 * directly through send and the join, say and search helpers. Tests clear events where an older
 * event of the same type could otherwise match.
 */
package com.solrenor.lib.fim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.protobuf.ByteString;
import com.solrenor.im.chat.VoiceChatActivity;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.ImTest;
import com.solrenor.lib.data.HttpData;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.db.ConversationManager;
import com.solrenor.lib.entity.Conversation;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.event.*;
import com.solrenor.lib.utils.Global;
import com.solrenor.lib.utils.MessageInfoUtil;
import com.solrenor.lib.websocket.MessageUtils;

import net.ClientLogicMsg.*;
import net.MsgDefine.CLIENT_MSG_ID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import rx.Observable;
import standin.Directory;
import standin.ImServer;

/** Chat rooms, their moderation, profile, account and passwords over HTTP, red bags, PC login and call signalling. */
@RunWith(RobolectricTestRunner.class)
public class RoomsAccountTest extends ImTest {
    private final FIMManager fim = FIMManager.getInstance();
    /**
     * on() adds to this list from EventBus delivery while await iterates it; a copy-on-write list
     * lets the scan proceed without a ConcurrentModificationException.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void chatRoomsListJoinMembersTalkHistoryAndQuit() throws Exception {
        Directory.User me = loginApp("rmroom01", "secret1");
        // Consuming the login-time event and then clearing events keeps the size check on
        // ChatRoomEvent below from matching that earlier list.
        await(ChatRoomEvent.class, e -> true); // the list asked for at login
        events.clear();
        Peer bob = new Peer("rmroombob");
        int room = im.createRoom("Match talk", "pic.png", 0);
        // Bob joins before the app does, so he comes first in the member list and receives the
        // app's join notice.
        join(bob, room);

        fim.getChatRoomList();
        await(ChatRoomEvent.class, e -> e.getList().size() == 1);
        assertEquals("Match talk", fim.getChatRoom(room).getRoomname());

        fim.joinChatRoom(room);
        assertEquals(room, await(ChatRoomJoinEvent.class, e -> true).getRoom().getRoomKey());
        waitFor(() -> bob.last(msg_join_chatroom_nty.class) != null);
        assertEquals(me.uid, bob.last(msg_join_chatroom_nty.class).getBaseData().getUid());

        fim.getChatRoomMembers(room, 1, 20);
        await(RoomMembersEvent.class, e -> e.getList().size() == 2);
        assertEquals(List.of((long) bob.user.uid, (long) me.uid), ids(fim.getCurrentRoomMembers()));

        // text sets the room key as the chatkey. The app's own send comes back as a
        // ChatRoomMessageEvent marked as self and updates the room's last content.
        fim.sendChatRoomMessage(text(room, "hello room"));
        Message sent = await(ChatRoomMessageEvent.class, e -> true).getMessage();
        assertTrue(sent.getIsSelf());
        assertEquals("hello room", fim.getChatRoom(room).getLastMsgContent());
        waitFor(() -> bob.last(msg_send_chatroom_msg_rep.class) != null);
        assertEquals("hello room", bob.last(msg_send_chatroom_msg_rep.class).getMsgInfo().getContent().toStringUtf8());
        // Bob's message is the room's second, so the history below waits for two entries in send
        // order.
        say(bob, room, "hi from bob");

        fim.getChatRoomMsgList(room);
        List<Message> history = await(ChatRoomHistoryMsgEvent.class, e -> e.getList().size() == 2).getList();
        assertEquals(List.of("hello room", "hi from bob"), List.of(history.get(0).getContent(), history.get(1).getContent()));

        // after quitting, the room refuses this user's messages
        fim.quitChatRoom(room);
        // After the quit, the send must produce a ChatRoomMessageEventError carrying result 45
        // instead of a message event.
        fim.sendChatRoomMessage(text(room, "still here?"));
        assertEquals(45, await(ChatRoomMessageEventError.class, e -> true).getResult());
    }

    @Test
    public void theRoomOwnerModeratesAndAPlainMemberIsRefused() throws Exception {
        Directory.User me = loginApp("rmmod01", "secret1");
        Peer mod = new Peer("rmmodmod"), loud = new Peer("rmmodloud");
        int room = im.createRoom("Mine", "", me.uid), theirs = im.createRoom("Theirs", "", loud.user.uid);
        fim.joinChatRoom(room);
        fim.joinChatRoom(theirs);
        await(ChatRoomJoinEvent.class, e -> e.getRoom().getRoomKey() == theirs);
        join(mod, room);
        join(loud, room);

        // The number comes from loud's own send reply, so the delete targets exactly that message
        // and the delete event must echo it.
        int spam = say(loud, room, "spam").getMsgInfo().getChatmsgno();
        fim.delChatRoomMsg(room, spam);
        assertEquals(spam, await(ChatRoomDelMsgEvent.class, e -> e.getRoomKey() == room).getMsgNo());
        // The deletion also reaches loud as a msg_del_chatroom_msg_rep.
        waitFor(() -> loud.last(msg_del_chatroom_msg_rep.class) != null);

        fim.chatRoomForbid(room, loud.user.uid, true);
        assertEquals(1, await(ChatRoomForbidEvent.class, e -> true).getResult());
        // After the forbid, loud's next send gets result 38 in its reply.
        assertEquals(38, say(loud, room, "more spam").getResult());

        fim.chatRoomAdmin(room, mod.user.uid, true);
        assertEquals(1, await(ChatRoomAdminEvent.class, e -> true).getResult());
        // Once made admin, mod forbids loud from its own socket and gets result 1, the same result
        // the app's calls get in this room.
        mod.send(CLIENT_MSG_ID.C2S_MSG_CHATROOM_FORBID_REQ, msg_chatroom_forbid_req.newBuilder().setRoomkey(room).setUid(loud.user.uid).setOpertype(1).build());
        waitFor(() -> mod.last(msg_chatroom_forbid_rep.class) != null);
        assertEquals(1, mod.last(msg_chatroom_forbid_rep.class).getResult());

        // The member list is loaded first with three members, so after the kick it can be seen
        // shrinking to the app and mod, in that order.
        fim.getChatRoomMembers(room, 1, 20);
        await(RoomMembersEvent.class, e -> e.getList().size() == 3);
        fim.chatRoomKickOut(room, loud.user.uid);
        assertEquals(1, await(ChatRoomKickOutEvent.class, e -> true).getResult());
        waitFor(() -> ids(fim.getCurrentRoomMembers()).equals(List.of((long) me.uid, (long) mod.user.uid)));
        assertEquals(36, say(loud, room, "let me in").getResult());

        // in a room where this user is neither owner nor admin
        events.clear();
        fim.chatRoomKickOut(theirs, mod.user.uid);
        // events was cleared, so both awaits see only the replies for theirs, where each call gets
        // result 2 instead of 1.
        assertEquals(2, await(ChatRoomKickOutEvent.class, e -> true).getResult());
        fim.chatRoomAdmin(theirs, mod.user.uid, true);
        assertEquals(2, await(ChatRoomAdminEvent.class, e -> true).getResult());
    }

    @Test
    public void profileChangesReachTheUserDataAndTheServer() throws Exception {
        Directory.User me = loginApp("rmprof01", "secret1");
        Peer bob = new Peer("rmprofbob");

        // The code sent to the joined number 351912345678 is read back with api.sentCode and
        // passed to setPhoneNum.
        assertEquals(0, http(fim.getValidCode("351", "912345678", "", "", 4)).getRet());
        fim.setPhoneNum("351", "912345678", api.sentCode("351912345678"));
        waitFor(() -> "351912345678".equals(me.phone));
        fim.setPhoneNum("351", "900000000", "123456"); // no code was sent to this phone
        fim.setPrivacy(1, 0);
        fim.setBackground(7);
        fim.setHeadUrl("http://127.0.0.1/head.png");
        // the old nickname is renamed only where it stands whole in a conversation's name
        String[] names = {"rmprofbob.rmprof01", "rmprof012", null};
        // Three conversations with ids 7001 to 7003: rmprofbob.rmprof01 should become
        // rmprofbob.Profi, rmprof012 keeps its name, and the third has a null name.
        for (int i = 0; i < names.length; i++) {
            Conversation c = new Conversation();
            c.setId(7001 + i);
            c.setConversationName(names[i]);
            ConversationManager.getInstance().addOrUpdateConversation(c);
        }
        fim.setName("Profi");
        fim.setSign("Hello there");
        fim.setRegion("Lisbon");
        // Only the region is awaited; the checks after it read the other fields from the local
        // UserData user and from me without waiting.
        waitFor(() -> "Lisbon".equals(UserData.INSTANCE.getUser().getRegion()));
        assertEquals(List.of("http://127.0.0.1/head.png", "Profi", "Hello there"), List.of(UserData.INSTANCE.getUser().getHeadurl(),
                UserData.INSTANCE.getUser().getNickname(), UserData.INSTANCE.getUser().getSign()));
        assertEquals(List.of("http://127.0.0.1/head.png", "Profi", "Hello there", "Lisbon", "351912345678"),
                List.of(me.headurl, me.nickname, me.sign, me.region, me.phone));
        // The value 7 comes from setBackground(7) above.
        assertEquals(7, me.background);
        assertTrue(EventBus.getDefault().getStickyEvent(ConversationEvent.class).getList().stream().map(Conversation::getConversationName)
                .collect(Collectors.toList()).containsAll(List.of("rmprofbob.Profi", "rmprof012")));

        // search privacy off: others no longer find the account, until it is on again
        assertEquals(0, search(bob, "rmprof01"));
        fim.setPrivacy(1, 1);
        fim.setSign("Findable");
        // setPrivacy gives nothing to wait on here, so the later setSign is awaited before
        // searching again.
        waitFor(() -> "Findable".equals(UserData.INSTANCE.getUser().getSign()));
        assertEquals(me.uid, search(bob, "rmprof01"));

        // Bob already holds the account rmprofbob, so that name gets ret 8; the free name gets ret
        // 0 and becomes me.account.
        assertEquals(8, http(fim.setFName("rmprofbob")).getRet());
        assertEquals(0, http(fim.setFName("rmprof02")).getRet());
        assertEquals("rmprof02", me.account);
    }

    @Test
    public void passwordsAndAccountOverHttp() throws Exception {
        Directory.User me = loginApp("rmacct01", "secret1");
        me.password = ""; // as an account made without a login password
        // With an empty stored password the state reads 0. After setLoginPassWD it reads 1, and a
        // second set gets ret 6.
        assertEquals(0, (int) http(fim.getLoginPasswdState()).getData());
        assertEquals(0, http(fim.setLoginPassWD(Global.md5("first"))).getRet());
        assertEquals(1, (int) http(fim.getLoginPasswdState()).getData());
        assertEquals(6, http(fim.setLoginPassWD(Global.md5("again"))).getRet());
        // modify checks the old hash: the wrong one gets ret 7, and the right one replaces
        // me.password with the new hash.
        assertEquals(7, http(fim.modifyLoginPassWD(Global.md5("wrong"), Global.md5("second"))).getRet());
        assertEquals(0, http(fim.modifyLoginPassWD(Global.md5("first"), Global.md5("second"))).getRet());
        assertEquals(Global.md5("second"), me.password);

        // A code is sent for the account, read back with sentCode and used by the forget call,
        // which replaces the password hash.
        assertEquals(0, http(fim.getValidCode("", "", "", "rmacct01", 2)).getRet());
        assertEquals(0, http(fim.forgetLoginPassWD("rmacct01", api.sentCode("rmacct01"), Global.md5("third"))).getRet());
        assertEquals(Global.md5("third"), me.password);

        // Pay passwords are passed as plain digits, unlike the login passwords, which go through
        // Global.md5.
        assertEquals(0, http(fim.setPayPassword("123456")).getRet());
        assertEquals(0, http(fim.modifyPayPassWD("123456", "654321")).getRet());
        assertEquals(0, http(fim.getValidCode("", "", "", "rmacct01", 3)).getRet());
        assertEquals(0, http(fim.forgetPayPassWD("rmacct01", api.sentCode("rmacct01"), "111111")).getRet());
        assertEquals("111111", me.payPassword);

        int bob = Directory.get().add("rmacctbob", "x", "Bob").uid;
        // Bob exists only in the Directory, with no socket, and the HTTP send to him gets ret 0;
        // the send to uid 1 gets ret 5.
        assertEquals(0, http(fim.sendChatMsg("hi over http", 1, bob)).getRet());
        assertEquals(5, http(fim.sendChatMsg("hi nobody", 1, 1)).getRet());
    }

    @Test
    public void redBagsAndThePayAuthCode() throws Exception {
        Directory.User me = loginApp("rmbag01", "secret1");
        Directory.User bob = Directory.get().add("rmbagbob", "x", "Bob");
        int bag = im.putRedBag(bob.uid, ImServer.chatKey(me.uid, bob.uid), 2, 500);

        fim.getRedBag(bag);
        // The first grab gets result 1. events is cleared before the second grab by the same user,
        // so await cannot return the earlier result, and the second grab gets 5.
        assertEquals(1, await(RedBagGetEvent.class, e -> e.getRedbagId() == bag).getResult());
        events.clear();
        fim.getRedBag(bag);
        assertEquals(5, await(RedBagGetEvent.class, e -> e.getRedbagId() == bag).getResult());
        fim.getRedBagInfo(bag);
        String info = await(RedBagInfoEvent.class, e -> true).getInfo().getInfo();
        // Checked as a substring: after one grab the info shows left 1 and lists this user once
        // with amount 250.
        assertTrue(info, info.contains("\"left\":1,\"users\":[{\"uid\":" + me.uid + ",\"nickname\":\"rmbag01\",\"amount\":250}]"));

        me.payPassword = "123456";
        fim.setPayAuthCode("000000");
        // The code is checked against me.payPassword: 000000 gets result 2, and 123456 gets result
        // 1 with the event carrying the code stored for me.
        assertEquals(2, await(PayAuthEvent.class, e -> true).getResult());
        events.clear();
        fim.setPayAuthCode("123456");
        PayAuthEvent auth = await(PayAuthEvent.class, e -> true);
        assertEquals(1, auth.getResult());
        assertEquals(me.payAuthCode, auth.getCode());
    }

    @Test
    public void pcLoginIsConfirmedOnlyForAPendingCode() throws Exception {
        Directory.User me = loginApp("rmpc01", "secret1");
        // The code is registered as pending with value 0. Confirming stores the app user's uid in
        // its place, and confirming the same code again gets result 2.
        Directory.get().pcAuth.put("pc-code-1", 0);
        fim.authPcLogin(1, "pc-code-1");
        assertEquals(1, await(PCAuthEvent.class, e -> true).getResult());
        assertEquals(me.uid, (int) Directory.get().pcAuth.get("pc-code-1"));
        events.clear();
        fim.authPcLogin(1, "pc-code-1");
        assertEquals(2, await(PCAuthEvent.class, e -> true).getResult());
    }

    @Test
    public void qrCodeContentJoinsTheGroupItNames() throws Exception {
        loginApp("rmqr01", "secret1");
        int gk = im.createGroup(new Peer("rmqr02").user.uid, "Fans");
        HttpData<String> code = http(fim.getGroupCodeByGroupKey(gk));
        // The group code fetched over HTTP is fed back into getQRCodeContent, which must end in a
        // GroupJoinConfirmEvent with result 1.
        fim.getQRCodeContent(code.getData());
        assertEquals(1, await(GroupJoinConfirmEvent.class, e -> true).getResult());
    }

    @Test
    public void voiceCallSignalling() throws Exception {
        Directory.User me = loginApp("rmcall01", "secret1");
        Peer bob = new Peer("rmcallbob");
        long chat = ImServer.chatKey(me.uid, bob.user.uid);

        // bob calls: the app opens the call screen as the called side, then accepts
        bob.send(CLIENT_MSG_ID.C2S_MSG_VOICE_CALL_REQ, msg_voice_call_req.newBuilder().setChatkey(chat).setToken(ByteString.copyFromUtf8("tok")).build());
        Intent called = nextActivity();
        assertEquals(VoiceChatActivity.class.getName(), called.getComponent().getClassName());
        // The defaults 0 and -1 make a missing extra fail the comparison; answerOrCall is 1 on the
        // called side.
        assertEquals(List.of(bob.user.uid, 1, chat), List.of(called.getIntExtra("otherId", 0), called.getIntExtra("answerOrCall", -1), called.getLongExtra("chatKey", 0)));
        // The app accepts with opertype 1; bob then gets voice data and a call notice with state
        // 2.
        MessageUtils.msg_oper_voice_call(chat, 1);
        assertEquals(chat, await(VoiceCallEvent.class, e -> e.getOperType() == 1).getChatKey());
        waitFor(() -> bob.last(msg_voice_data_nty.class) != null);
        assertEquals(2, bob.last(msg_voice_call_nty.class).getState());

        // the app calls bob; bob answers while no call screen is open here, so the app refuses
        MessageUtils.msg_voice_call(chat, "tok2");
        Intent calling = nextActivity();
        // The app's own call opens the screen with answerOrCall 0. bob.received is cleared so the
        // last wait sees only the reply to his answer, which must carry opertype 2 like the app's
        // VoiceCallEvent.
        assertEquals(List.of(bob.user.uid, 0), List.of(calling.getIntExtra("otherId", 0), calling.getIntExtra("answerOrCall", -1)));
        bob.received.clear();
        bob.send(CLIENT_MSG_ID.C2S_MSG_OPER_VOICE_CALL_REQ, msg_oper_voice_call_req.newBuilder().setChatkey(chat).setOpertype(1).build());
        await(VoiceCallEvent.class, e -> e.getOperType() == 2);
        waitFor(() -> bob.last(msg_oper_voice_call_rep.class) != null && bob.last(msg_oper_voice_call_rep.class).getOpertype() == 2);
    }

    /**
     * Rescans the whole events list on each poll and keeps the last event of the type that
     * satisfies match, so callers clear events when an earlier one could also match.
     */
    private <T> T await(Class<T> type, Predicate<T> match) {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> {
            for (Object e : events) if (type.isInstance(e) && match.test(type.cast(e))) found.set(type.cast(e));
            return found.get() != null;
        });
        return found.get();
    }

    private <T> T http(Observable<T> call) {
        AtomicReference<T> reply = new AtomicReference<>();
        // Keeps the last value delivered; an error makes the error callback throw an
        // AssertionError wrapping it, and completion without a value leaves the wait unsatisfied.
        call.subscribe(reply::set, e -> { throw new AssertionError(e); });
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    private Intent nextActivity() {
        AtomicReference<Intent> intent = new AtomicReference<>();
        // updateAndGet keeps the first intent found, so a later poll of an empty queue cannot
        // replace it with null.
        waitFor(() -> intent.updateAndGet(i -> i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent.get();
    }

    private static Message text(int room, String content) {
        Message m = MessageInfoUtil.buildTextMessage(content);
        m.setChatkey(room);
        return m;
    }

    private static List<Long> ids(List<User> users) {
        // Member ids are returned as Longs in list order, so they compare equal to List.of of long
        // values.
        return users.stream().map(User::getId).collect(Collectors.toList());
    }

    private static void join(Peer peer, int room) {
        peer.send(CLIENT_MSG_ID.C2S_MSG_JOIN_CHATROOM_REQ, msg_join_chatroom_req.newBuilder().setRoomkey(room).build());
        waitFor(() -> peer.last(msg_join_chatroom_rep.class) != null);
        // Clears received after the join reply, so later last() polls see only what came after the
        // join.
        peer.received.clear();
    }

    private static msg_send_chatroom_msg_rep say(Peer peer, int room, String content) {
        // Clearing first makes the wait return this send's reply rather than one left by an
        // earlier say.
        peer.received.clear();
        peer.send(CLIENT_MSG_ID.C2S_MSG_SEND_CHATROOM_MSG_REQ, msg_send_chatroom_msg_req.newBuilder()
                .setMsgInfo(net.BaseMsgStruct.chat_msg.newBuilder().setChatkey(room).setMsgtype(1).setContent(ByteString.copyFromUtf8(content))).build());
        waitFor(() -> peer.last(msg_send_chatroom_msg_rep.class) != null);
        return peer.last(msg_send_chatroom_msg_rep.class);
    }

    /** The uid another user finds by account, 0 for none. */
    private static int search(Peer peer, String account) {
        peer.received.clear();
        peer.send(CLIENT_MSG_ID.C2S_MSG_GET_USER_INFO_REQ, msg_get_user_info_req.newBuilder().setAccount(ByteString.copyFromUtf8(account)).setSearchType(1).build());
        waitFor(() -> peer.last(msg_get_user_info_rep.class) != null);
        // When nobody is found, the unset user info is the protobuf default instance, so getUid
        // returns 0.
        return peer.last(msg_get_user_info_rep.class).getUserInfo().getUid();
    }
}
