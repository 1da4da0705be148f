/*
 * Runs friend, black list, address book and group operations through FIMManager while the app is
 * logged in with loginApp, with other users played by Peer clients. FIMManager answers
 * asynchronously: results arrive as EventBus events, which Events records for waitFor to poll, or
 * as changes to cached state such as isMyFriend and getGroupsInfo. Peers talk to the server
 * directly through ask, which clears their inbox, sends one request and waits for the reply type.
 * State the app cannot see, such as unread group notices and filed complaints, is read straight
 * from ImServer and HttpApiServer.
 */
package com.solrenor.lib.fim;

import static net.MsgDefine.CLIENT_MSG_ID.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.ImTest;
import com.solrenor.lib.contact.Contact;
import com.solrenor.lib.data.GroupQRCode;
import com.solrenor.lib.entity.FriendApply;
import com.solrenor.lib.event.*;

import net.BaseMsgStruct.chat_msg;
import net.ClientLogicMsg.*;
import net.MsgDefine.CLIENT_MSG_ID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntSupplier;
import java.util.function.Predicate;

import standin.Directory;

/** Friends, black list, address book and groups through FIMManager against the IM stand-in; other users are Peers. */
@RunWith(RobolectricTestRunner.class)
public class FriendsGroupsTest extends ImTest {
    /**
     * Records every event posted during a test; it is registered in listen and unregistered in
     * stopListening, so a test sees only its own events.
     */
    private final Events events = new Events();
    private final FIMManager fim = FIMManager.getInstance();

    @Before
    public void listen() { EventBus.getDefault().register(events); }

    @After
    public void stopListening() { EventBus.getDefault().unregister(events); }

    /**
     * Covers friend requests in both directions, refusal of an unknown account and of a repeated
     * answer, fetching the friend list, setting an alias and deleting a friend.
     */
    @Test
    public void friendsAreAddedAcceptedRenamedAndDeleted() throws Exception {
        Directory.User me = loginApp("ann01", "secret1");
        Peer bob = new Peer("bob01"), carl = new Peer("carl01"), dave = new Peer("dave01");

        // by account and by fid: each peer finds the hello in its apply list and accepts
        fim.addFriend("bob01", "hi bob");
        fim.addFriendByFid(carl.user.fid, "hi carl");
        // Both adds report an AddFriendEvent before any peer answers; only the count of events is
        // checked here.
        waitFor(() -> events.count(AddFriendEvent.class) == 2);
        for (Peer p : new Peer[]{bob, carl}) {
            msg_friend_apply_list_rep applies = ask(p, C2S_MSG_FRIEND_APPLY_LIST_REQ, msg_friend_apply_list_req.getDefaultInstance(), msg_friend_apply_list_rep.class);
            // The expected hello is the peer's nickname with "01" removed after "hi ", which
            // matches the text each add sent.
            assertEquals("hi " + p.user.nickname.replace("01", ""), applies.getApplyList(0).getHellomsg().toStringUtf8());
            // Handle type 1 accepts the apply that came from the app's uid.
            p.send(C2S_MSG_HANDLE_FRIEND_APPLY_REQ, msg_handle_friend_apply_req.newBuilder().setUid(me.uid).setHandletype(1).build());
        }
        waitFor(() -> fim.isMyFriend(bob.user.uid) && fim.isMyFriend(carl.user.uid));
        assertEquals(carl.user.uid, fim.getUserByFid(carl.user.fid).getId());
        assertEquals("carl01", fim.getUser(carl.user.uid).getNickName());
        // An unknown account must come back as an AddFriendEvent with result 2.
        fim.addFriend("nobody", "hi");
        waitFor(() -> events.has(AddFriendEvent.class, e -> e.getResult() == 2));

        // dave applies to the app, which lists and accepts him; a second answer is refused
        ask(dave, C2S_MSG_ADD_FRIEND_REQ, msg_add_friend_req.newBuilder().setAccount(bs("ann01")).setHellomsg(bs("hello ann")).build(), msg_add_friend_rep.class);
        // The app fetches its apply list, which must hold the third peer's apply with its hello
        // message.
        fim.getApplyFriendList();
        waitFor(() -> events.has(ApplyFriendEvent.class));
        FriendApply apply = events.last(ApplyFriendEvent.class).getList().get(0);
        assertEquals(dave.user.uid, apply.getUid());
        assertEquals("hello ann", apply.getHellMsg());
        fim.handleFriendApply(dave.user.uid, 1);
        waitFor(() -> fim.isMyFriend(dave.user.uid));
        assertTrue(events.has(ApplyHandleEvent.class, e -> e.getResult() == 1 && e.getOtherUid() == dave.user.uid));
        // The same apply is answered a second time, and the wait below expects result 2.
        fim.handleFriendApply(dave.user.uid, 1);
        waitFor(() -> events.has(ApplyHandleEvent.class, e -> e.getResult() == 2));

        // Three friends have been accepted, so the fetched list must have three entries.
        fim.getFriendsList();
        waitFor(() -> events.has(FriendListEvent.class, e -> e.getList().size() == 3));
        fim.modifyAlias(bob.user.uid, "Bobby");
        waitFor(() -> events.has(AliasChangeEvent.class));
        // getUserName gives the alias where one is set and the nickname otherwise.
        assertEquals("Bobby", fim.getUserName(bob.user.uid));
        assertEquals("carl01", fim.getUserName(carl.user.uid));

        fim.deleteFriend(bob.user.uid);
        waitFor(() -> !fim.isMyFriend(bob.user.uid));
    }

    /**
     * Looks users up by account and by uid, adds a user to and removes them from the black list,
     * matches contacts against registered phones and files a complaint.
     */
    @Test
    public void usersAreFoundBlackListedMatchedFromTheAddressBookAndComplainedOf() throws Exception {
        Directory.User me = loginApp("mia01", "secret1");
        Peer erin = new Peer("erin01");
        // This user exists only in the directory and never connects; its password is stored as
        // given.
        Directory.User frank = Directory.get().add("frank01", "x", "Frank");
        erin.user.phone = "5550001";
        frank.phone = "5550002";

        // The lookup is by account here; the next call passes an empty account and a uid.
        fim.getUserInfo("erin01", 0, 1, 0);
        waitFor(() -> events.has(UserInfoEvent.class, e -> e.getUser().getId() == erin.user.uid));
        // Looking up by uid a user who never connected still returns the directory's data, and
        // getUser then holds that user's fid.
        fim.getUserInfo("", frank.uid, 0, 0);
        waitFor(() -> events.has(UserInfoEvent.class, e -> "Frank".equals(e.getUser().getNickName())));
        assertEquals(frank.fid, fim.getUser(frank.uid).getFid());

        // black list
        fim.setBlackList(erin.user.uid, true);
        waitFor(() -> fim.isBlackUser(erin.user.uid));
        assertTrue(events.last(JoinBlackListEvent.class).isJoined());
        // Counting first makes the wait require a BlackListEvent that is posted after this point.
        long lists = events.count(BlackListEvent.class);
        fim.getBlackList();
        waitFor(() -> events.count(BlackListEvent.class) > lists);
        assertEquals(erin.user.uid, events.last(BlackListEvent.class).getList().get(0).getId());
        fim.setBlackList(erin.user.uid, false);
        waitFor(() -> !fim.isBlackUser(erin.user.uid));
        assertFalse(events.last(JoinBlackListEvent.class).isJoined());

        // 12 contacts go up in two parts; the two registered ones come back
        List<Contact> book = new ArrayList<>();
        // The numbers run from 5551000 to 55510011, none registered; positions 3 and 11 are then
        // replaced by the two registered phones.
        for (int i = 0; i < 12; i++) book.add(new Contact("555100" + i, "Name " + i));
        book.set(3, new Contact("5550001", "Erin"));
        book.set(11, new Contact("5550002", "Frank"));
        fim.uploadAddressBook(book);
        fim.getAddressBook();
        waitFor(() -> events.has(ContactListEvent.class));
        List<Contact> found = events.last(ContactListEvent.class).getList();
        // Only the two registered numbers come back, in book order, with the names the app
        // uploaded.
        assertEquals(2, found.size());
        assertEquals("Erin", found.get(0).getN());
        assertEquals("5550002", found.get(1).getP());

        fim.complaint(erin.user.uid, "2", "spam");
        // HttpApiServer records the complaint as "<own uid> <target uid> <type> <text>".
        waitFor(() -> !api.complaints().isEmpty());
        assertEquals(me.uid + " " + erin.user.uid + " 2 spam", api.complaints().get(0));
    }

    /**
     * Creates a group with two peers and reads it back, changes a member nickname and the
     * membership, then quits one group and dismisses two.
     */
    @Test
    public void membersAreInvitedAndRemovedAndGroupsLeftOrDismissed() throws Exception {
        Directory.User me = loginApp("gina01", "secret1");
        Peer hal = new Peer("hal01"), ivy = new Peer("ivy01"), jay = new Peer("jay01");
        // createGroup waits for the CreateGroupEvent with this name and returns its id.
        long gk = createGroup("Hikers", hal, ivy);
        assertEquals("Hikers", fim.getGroupsInfo(gk).getGroupname());
        // Three members: the app and the two peers.
        assertEquals(3, fim.getGroupMemberCount(gk));
        assertTrue(fim.isGroupUser(hal.user.uid, gk));
        assertFalse(fim.isGroupUser(jay.user.uid, gk));
        // With pages counted from 0, page 1 of size 2 starts at the third member, the second peer.
        assertEquals(ivy.user.uid, fim.getGroupMemberList(gk, 1, 2).get(0).getId());

        // a member's group nickname wins over the user name
        assertEquals("hal01", fim.getShowName(hal.user.uid, gk));
        // The peer sets its own group nickname over the protocol; the app shows it only after
        // getGroupNickNameList.
        ask(hal, C2S_MSG_SET_GROUP_NICKNAME_REQ, msg_set_group_nickname_req.newBuilder().setGroupkey(gk).setNickname(bs("Hally")).build(), msg_set_group_nickname_rep.class);
        fim.getGroupNickNameList(gk);
        waitFor(() -> "Hally".equals(fim.getShowName(hal.user.uid, gk)));

        // The invite must report result 1, and the invited peer must receive a group base notice.
        fim.inviteUserToGroup(gk, List.of(jay.user.uid));
        waitFor(() -> events.has(GroupAddMemberEvent.class, e -> e.getResult() == 1) && jay.last(msg_group_base_nty.class) != null);
        // The group info is fetched again so that isGroupUser sees the new member.
        fim.getGroupsInfo(List.of(gk), true);
        waitFor(() -> fim.isGroupUser(jay.user.uid, gk));
        fim.getGroupUserList(gk);
        waitFor(() -> events.has(MemberListEvent.class, e -> e.getList().size() == 4));
        assertEquals(4, fim.getGroupMemberList(gk).size());

        // Removal reports type 1 and the removed peer gets a delete-member reply; the cache drops
        // the member at once.
        fim.delGroupMember(gk, List.of(ivy.user.uid));
        waitFor(() -> events.has(GroupDelMemberEvent.class, e -> e.getType() == 1) && ivy.last(msg_del_group_member_rep.class) != null);
        assertFalse(fim.isGroupUser(ivy.user.uid, gk));

        // hal's group reaches the app, which lists both groups and then quits hal's
        long hk = ask(hal, C2S_MSG_CREATE_GROUP_CHAT_REQ, msg_create_group_chat_req.newBuilder().addUids((int) me.uid).setGroupname(bs("Hal's")).build(),
                msg_create_group_chat_rep.class).getGroupInfo().getGroupkey();
        // The peer's group, with the app as a member, reaches the app's cache without the app
        // asking.
        waitFor(() -> fim.getGroupsInfo(hk) != null);
        fim.getGroupList();
        // The list must hold both groups, with the peer's group second.
        waitFor(() -> events.has(GroupEvent.class, e -> e.getList().size() == 2 && "Hal's".equals(e.getList().get(1).getGroupname())));
        fim.quitGroup(hk);
        // Quitting reports type 2 and removes the group from the cache.
        waitFor(() -> events.has(GroupDelMemberEvent.class, e -> e.getType() == 2));
        assertNull(fim.getGroupsInfo(hk));

        // dismissing, in the long and the int form
        long tk = createGroup("Temp", hal);
        // Each dismissal removes the group from the cache and reaches a remaining member as a
        // delete-member reply.
        fim.dismissGroup(tk);
        waitFor(() -> fim.getGroupsInfo(tk) == null && hal.last(msg_del_group_member_rep.class) != null);
        fim.dismissGroup((int) gk);
        waitFor(() -> fim.getGroupsInfo(gk) == null && jay.last(msg_del_group_member_rep.class) != null);
    }

    /**
     * As host the app renames the group, posts a notice, manages admins, mutes a member and sets
     * limits, checking each through events, the cache or peer replies. Once host ownership passes
     * to the first peer, the same calls must all come back refused.
     */
    @Test
    public void theHostChangesTheSettingsAndAPlainMemberIsRefusedThem() throws Exception {
        Directory.User me = loginApp("olga01", "secret1");
        Peer kim = new Peer("kim01"), leo = new Peer("leo01");
        long gk = createGroup("Board", kim, leo);

        // modifyGroupName reports through GroupChangeInfoEvent; changeGroupName is checked through
        // the cached name alone.
        fim.modifyGroupName(gk, "Board 2");
        waitFor(() -> events.has(GroupChangeInfoEvent.class));
        assertEquals("Board 2", fim.getGroupsInfo(gk).getGroupname());
        fim.changeGroupName(gk, "Board 3");
        waitFor(() -> "Board 3".equals(fim.getGroupsInfo(gk).getGroupname()));

        fim.modifyGroupNotify(gk, "Meet at 9");
        waitFor(() -> events.has(GroupNoticeModifyEvent.class, GroupNoticeModifyEvent::isOk));
        // The notice stays unread for a member on the server and also appears in the group's last
        // message, in quotes.
        assertEquals("Meet at 9", im.unreadNotice((int) gk, kim.user.uid));
        waitFor(() -> fim.getGroupLastMessage((int) gk).contains("'Meet at 9'"));

        // admins: kim by the list form, leo by the single form and then dropped
        fim.setGroupAdmin(gk, List.of(kim.user.uid));
        fim.setGroupAdmin(gk, leo.user.uid, 1);
        fim.delGroupAdmin(gk, List.of(leo.user.uid));
        waitFor(() -> events.has(GroupAdminDelEvent.class, e -> e.getResult() == 1));
        assertEquals(2, events.count(GroupAdminAddEvent.class));
        // The first peer, now an admin, may post a notice and gets 1; the second, dropped from the
        // admins, gets 2.
        assertEquals(1, ask(kim, C2S_MSG_MODIFY_GROUPNOTIFY_REQ, notice(gk, "Kim's"), msg_modify_groupnotify_rep.class).getResult());
        assertEquals(2, ask(leo, C2S_MSG_MODIFY_GROUPNOTIFY_REQ, notice(gk, "Leo's"), msg_modify_groupnotify_rep.class).getResult());
        // The admin's notice is unread for the app until readGroupNotify marks it read.
        waitFor(() -> "Kim's".equals(im.unreadNotice((int) gk, me.uid)));
        fim.readGroupNotify(gk, 0);
        waitFor(() -> im.unreadNotice((int) gk, me.uid) == null);

        fim.setGroupHeadUrl(gk, "http://127.0.0.1/board.png");
        waitFor(() -> "http://127.0.0.1/board.png".equals(fim.getGroupsInfo(gk).getGroupheadurl()));

        msg_send_group_msg_req hello = msg_send_group_msg_req.newBuilder().setMsgInfo(chat_msg.newBuilder().setChatkey(gk).setMsgtype(1)).build();
        // Each call sends a type-1 group message from the second peer and returns the server's
        // result code.
        IntSupplier leoSays = () -> ask(leo, C2S_MSG_SEND_GROUP_MSG_REQ, hello, msg_send_group_msg_rep.class).getResult();
        // A 600-second mute makes that send return 46; the call with 0 and true lifts the mute,
        // and the send returns 1 again.
        fim.setForbidTime(gk, leo.user.uid, 600, false);
        waitFor(() -> events.has(ForBidSetEvent.class, e -> e.getResult() == 1));
        assertEquals(46, leoSays.getAsInt());
        fim.setForbidTime(gk, leo.user.uid, 0, true);
        waitFor(() -> events.count(ForBidSetEvent.class) == 2);
        assertEquals(1, leoSays.getAsInt());

        // the limits: leo may no longer send, add members or rename
        fim.setGroupSendMsgLimits(gk, 1);
        fim.setGroupLimits(gk, 1);
        fim.setGroupInfoLimits(gk, 1);
        fim.setGroupLookLimits(gk, 0);
        waitFor(() -> events.count(LimitsGroupEvent.class) == 2);
        assertFalse(events.has(LimitsGroupEvent.class, e -> e.getResult() != 1));
        // The cached group shows the add limit as 1.
        assertEquals(1, fim.getGroupsInfo(gk).getAdd_limits());
        assertEquals(46, leoSays.getAsInt());
        assertEquals(2, ask(leo, C2S_MSG_ADD_GROUP_MEMBER_REQ, msg_add_group_member_req.newBuilder().setGroupkey(gk).addUids((int) me.uid).build(), msg_add_group_member_rep.class).getResult());
        assertEquals(2, ask(leo, C2S_MSG_MODIFY_GROUPNAME_REQ, msg_modify_groupname_req.newBuilder().setGroupkey(gk).setGroupname(bs("Leo's")).build(), msg_modify_groupname_rep.class).getResult());

        // The app's own group nickname becomes what getShowName gives for the app's uid once the
        // event has arrived.
        fim.modifyGroupShowMyName(gk, "Chair");
        waitFor(() -> events.has(GroupNickNameEvent.class, e -> "Chair".equals(e.getNickname())));
        waitFor(() -> "Chair".equals(fim.getShowName((int) me.uid, gk)));

        // kim becomes the host; the app, now a plain member, is refused each setting
        fim.setGroupHost((int) gk, kim.user.uid);
        waitFor(() -> events.has(GroupHostEvent.class, e -> e.getResult() == 1));
        // Events are cleared so the checks below see only answers to calls made as a plain member.
        events.all.clear();
        fim.modifyGroupName(gk, "Mine");
        fim.setGroupHost((int) gk, leo.user.uid);
        fim.modifyGroupNotify(gk, "Mine");
        fim.setGroupAdmin(gk, List.of(leo.user.uid));
        fim.delGroupAdmin(gk, List.of(kim.user.uid));
        fim.setForbidTime(gk, leo.user.uid, 60, false);
        fim.setGroupInfoLimits(gk, 0);
        fim.setGroupLookLimits(gk, 1);
        // The checks below rely on the events of the earlier calls having arrived by the time two
        // LimitsGroupEvents have.
        waitFor(() -> events.count(LimitsGroupEvent.class) == 2);
        assertEquals(2, events.last(GroupHostEvent.class).getResult());
        assertFalse(events.last(GroupNoticeModifyEvent.class).isOk());
        assertEquals(2, events.last(GroupAdminAddEvent.class).getResult());
        assertEquals(2, events.last(GroupAdminDelEvent.class).getResult());
        assertEquals(2, events.last(ForBidSetEvent.class).getResult());
        assertFalse(events.has(LimitsGroupEvent.class, e -> e.getResult() != 2));
        // The refused rename leaves the earlier name in place.
        assertEquals("Board 3", fim.getGroupsInfo(gk).getGroupname());
    }

    /**
     * A QR join with a forged key is refused and leaves no cached group, while the key from
     * getGroupQRCode is accepted. A join request the host then posts in the group is found through
     * getInviteMessage.
     */
    @Test
    public void theAppJoinsByQrCodeAndFindsAJoinRequest() throws Exception {
        Directory.User me = loginApp("pia01", "secret1");
        Peer quinn = new Peer("quinn01");
        // The group is created on the server directly, with the peer as its creator.
        int gk = im.createGroup(quinn.user.uid, "Club");
        AtomicReference<GroupQRCode> qr = new AtomicReference<>();
        // The QR code value arrives through a subscription and carries the expiry and key used for
        // joining.
        fim.getGroupQRCode(gk).subscribe(qr::set);
        waitFor(() -> qr.get() != null);
        fim.joinGroupByQrCode(gk, qr.get().getExpire(), "forged");
        waitFor(() -> events.has(GroupJoinConfirmEvent.class, e -> e.getResult() == 2));
        assertNull(fim.getGroupsInfo(gk));
        fim.joinGroupByQrCode(gk, qr.get().getExpire(), qr.get().getKey());
        waitFor(() -> events.has(GroupJoinConfirmEvent.class, e -> e.getResult() == 1));
        waitFor(() -> fim.isGroupUser((int) me.uid, gk) && "Club".equals(fim.getGroupsInfo(gk).getGroupname()));

        // JSON naming the host's uid, one listed user and isHanded false, sent as type 10003;
        // getInviteMessage must return this content unchanged.
        String request = "{\"hoster\":{\"uid\":" + quinn.user.uid + "},\"users\":[{\"uid\":7}],\"isHanded\":false}";
        ask(quinn, C2S_MSG_SEND_GROUP_MSG_REQ, msg_send_group_msg_req.newBuilder()
                .setMsgInfo(chat_msg.newBuilder().setChatkey(gk).setMsgtype(10003).setContent(bs(request))).build(), msg_send_group_msg_rep.class);
        waitFor(() -> fim.getInviteMessage(gk, quinn.user.uid) != null);
        assertEquals(request, fim.getInviteMessage(gk, quinn.user.uid).getContent());
    }

    /**
     * Creates a group of the app and the given peers, passing an empty second argument, and
     * returns the id from the matching CreateGroupEvent; matching on the name keeps events from
     * earlier groups from being taken.
     */
    private long createGroup(String name, Peer... members) {
        List<Integer> uids = new ArrayList<>();
        for (Peer p : members) uids.add(p.user.uid);
        fim.createGroup(uids, "", name);
        waitFor(() -> events.has(CreateGroupEvent.class, e -> name.equals(e.getGroup().getGroupname())));
        return events.last(CreateGroupEvent.class, e -> name.equals(e.getGroup().getGroupname())).getGroup().getId();
    }

    /**
     * Clears the peer's inbox first so that only a reply arriving after this request can end the
     * wait, then returns the newest reply of the given type.
     */
    private static <T> T ask(Peer p, CLIENT_MSG_ID cmd, MessageLite req, Class<T> reply) {
        p.received.clear();
        p.send(cmd, req);
        waitFor(() -> p.last(reply) != null);
        return p.last(reply);
    }

    private static msg_modify_groupnotify_req notice(long gk, String text) {
        return msg_modify_groupnotify_req.newBuilder().setGroupkey(gk).setNotice(bs(text)).build();
    }

    private static ByteString bs(String s) { return ByteString.copyFromUtf8(s); }

    /**
     * EventBus subscriber that keeps every event in arrival order; copy-on-write because posts may
     * come from other threads while the test thread reads.
     */
    public static class Events {
        final List<Object> all = new CopyOnWriteArrayList<>();

        /**
         * A subscriber method for Object receives events of every type.
         */
        @Subscribe
        public void on(Object e) { all.add(e); }

        long count(Class<?> type) { return all.stream().filter(type::isInstance).count(); }

        <T> T last(Class<T> type) { return last(type, e -> true); }

        <T> T last(Class<T> type, Predicate<T> match) {
            // Scans from the end, so the newest event that has the type and passes the predicate
            // is returned, or null if none does.
            for (int i = all.size() - 1; i >= 0; i--)
                if (type.isInstance(all.get(i)) && match.test(type.cast(all.get(i)))) return type.cast(all.get(i));
            return null;
        }

        <T> boolean has(Class<T> type, Predicate<T> match) { return last(type, match) != null; }

        boolean has(Class<?> type) { return last(type) != null; }
    }
}
