// Stands in for the IM server: the WebSocket endpoint the app reaches at the login reply's
// svrip:websvrport. It speaks the app's binary frames (client [seq u32][cmd u16][len u16][body],
// server [uin i32][cmd i16][len i16][body], little-endian) with the net.* protobuf bodies, and keeps
// sessions, chats, friends, groups, chat rooms, red bags and calls in memory. Users come from Directory.
package standin;

import static net.BaseMsgStruct.*;
import static net.ClientLogicMsg.*;
import static net.MsgDefine.CLIENT_MSG_ID.*;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.MsgDefine.CLIENT_MSG_ID;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class ImServer {
    static final class Acc {
        final Set<Integer> friends = new LinkedHashSet<>(), black = new LinkedHashSet<>();
        final Map<Integer, Long> changed = new HashMap<>(); // friend uid -> friend list version of its last change
        final Map<Integer, String> alias = new LinkedHashMap<>();
        final Map<Long, Long> top = new LinkedHashMap<>(), mute = new LinkedHashMap<>();
        final Map<Integer, Apply> applies = new LinkedHashMap<>(); // applicant uid -> apply
        final Map<Integer, Integer> privacy = new HashMap<>();
        long version;
        String book = "[]", bookPart = "", pushId;
    }

    static final class Apply {
        int state;
        long time;
        String hello;
    }

    static final class Chat {
        final List<chat_msg> msgs = new ArrayList<>();
        final Map<Integer, Integer> read = new HashMap<>(), del = new HashMap<>(); // uid -> msgno cursor
        final Map<Integer, Set<Integer>> readers = new HashMap<>(); // msgno -> uids that read it
        int no, screenshot, snaptime;
    }

    static final class Group {
        final int key;
        String name, headurl = "", notice = "";
        int host, attrversion = 1, addLimits, infoLimits, lookLimits, sendLimit;
        final Set<Integer> members = new LinkedHashSet<>(), admins = new HashSet<>(), noticeUnread = new HashSet<>();
        final Map<Integer, String> nick = new LinkedHashMap<>();
        final Map<Integer, Long> forbid = new HashMap<>(); // uid -> until (ms)

        Group(int key) { this.key = key; }

        boolean manager(int uid) { return uid == host || admins.contains(uid); }
    }

    static final class Room {
        final int key, owner;
        final String name, pic;
        final Set<Integer> members = new LinkedHashSet<>(), admins = new HashSet<>(), forbidden = new HashSet<>(), kicked = new HashSet<>();

        Room(int key, String name, String pic, int owner) { this.key = key; this.name = name; this.pic = pic; this.owner = owner; }

        boolean manager(int uid) { return uid == owner || admins.contains(uid); }
    }

    static final class RedBag {
        int id, sender, count;
        long chatkey, amount;
        final Map<Integer, Long> got = new LinkedHashMap<>(); // uid -> amount
    }

    static final class Call {
        int src, dest;
        String token;
    }

    private static final int PAGE_BYTES = 30000;
    private final Directory dir = Directory.get();
    private final Map<Integer, WebSocket> online = new HashMap<>();
    private final Map<Integer, Acc> accs = new HashMap<>();
    private final Map<Long, Chat> chats = new HashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final Map<Integer, RedBag> bags = new HashMap<>();
    private final Map<Long, Call> calls = new HashMap<>();
    private int nextKey = 1000; // group and room keys share one range, below 2^31-1
    private final CountDownLatch started = new CountDownLatch(1);
    private Exception startError;
    private final WebSocketServer ws;

    private ImServer(int port) {
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onStart() { started.countDown(); }

            @Override
            public void onOpen(WebSocket c, ClientHandshake h) { }

            @Override
            public void onClose(WebSocket c, int code, String reason, boolean remote) { closed(c); }

            @Override
            public void onMessage(WebSocket c, String text) { }

            @Override
            public void onMessage(WebSocket c, ByteBuffer frame) { received(c, frame); }

            @Override
            public void onError(WebSocket c, Exception e) {
                if (c == null) {
                    startError = e;
                    started.countDown();
                }
            }
        };
        ws.setReuseAddr(true);
        ws.setDaemon(true);
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port) and returns once it accepts connections. */
    public static ImServer start(int port) throws Exception {
        ImServer s = new ImServer(port);
        s.ws.start();
        if (!s.started.await(10, TimeUnit.SECONDS) || s.startError != null) {
            s.ws.stop();
            throw new IllegalStateException("IM stand-in did not start", s.startError);
        }
        return s;
    }

    public int getPort() { return ws.getPort(); }

    public void stop() throws InterruptedException { ws.stop(1000); }

    public synchronized boolean isOnline(int uid) { return online.containsKey(uid); }

    /** The push id the user's app uploaded last, or null. */
    public synchronized String pushId(int uid) { Acc a = accs.get(uid); return a == null ? null : a.pushId; }

    /** The group's notice while the member has not read it, else null. */
    public synchronized String unreadNotice(int groupKey, int uid) {
        Group g = groups.get(groupKey);
        return g != null && g.noticeUnread.contains(uid) ? g.notice : null;
    }

    // ---- seeding for tests ----

    public synchronized void makeFriends(int a, int b) {
        befriend(a, b);
    }

    /** A group hosted by host with the given other members; returns its group key. */
    public synchronized int createGroup(int host, String name, int... members) {
        Group g = new Group(nextKey++);
        g.name = name;
        g.host = host;
        g.members.add(host);
        for (int m : members) if (dir.byUid(m) != null) g.members.add(m);
        groups.put(g.key, g);
        return g.key;
    }

    /** A chat room; owner 0 = no owner. Returns its room key. */
    public synchronized int createRoom(String name, String pic, int owner) {
        Room r = new Room(nextKey++, name, pic, owner);
        rooms.put(r.key, r);
        return r.key;
    }

    /** A red bag of amount split into count shares, sent by sender in chat chatkey. Returns its id. */
    public synchronized int putRedBag(int sender, long chatkey, int count, long amount) {
        RedBag b = new RedBag();
        b.id = bags.size() + 1;
        b.sender = sender;
        b.chatkey = chatkey;
        b.count = count;
        b.amount = amount;
        bags.put(b.id, b);
        return b.id;
    }

    // ---- wire ----

    private synchronized void received(WebSocket c, ByteBuffer f) {
        if (f.remaining() < 8) return;
        f.order(ByteOrder.LITTLE_ENDIAN);
        f.getInt(); // seq
        CLIENT_MSG_ID cmd = CLIENT_MSG_ID.forNumber(f.getShort() & 0xffff);
        int len = Math.min(f.getShort() & 0xffff, f.remaining());
        byte[] b = new byte[len];
        f.get(b);
        if (cmd == null) return;
        try {
            dispatch(c, cmd, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void closed(WebSocket c) {
        Integer uid = c.getAttachment();
        if (uid != null) online.remove(uid, c);
    }

    private void send(WebSocket c, int uin, CLIENT_MSG_ID cmd, MessageLite m) {
        byte[] b = m.toByteArray();
        if (b.length > Short.MAX_VALUE) throw new IllegalStateException(cmd + " body too long: " + b.length);
        ByteBuffer f = ByteBuffer.allocate(8 + b.length).order(ByteOrder.LITTLE_ENDIAN);
        f.putInt(uin).putShort((short) cmd.getNumber()).putShort((short) b.length).put(b);
        if (c != null && c.isOpen()) c.send(f.array());
    }

    private void push(int uid, CLIENT_MSG_ID cmd, MessageLite m) {
        send(online.get(uid), uid, cmd, m);
    }

    private void pushAll(Collection<Integer> uids, CLIENT_MSG_ID cmd, MessageLite m) {
        for (int u : new ArrayList<>(uids)) push(u, cmd, m);
    }

    /** Splits a list into pages that keep each frame body under 32767 bytes; at least one page. */
    private static <T extends MessageLite> List<List<T>> pages(List<T> items) {
        List<List<T>> out = new ArrayList<>();
        List<T> cur = new ArrayList<>();
        int size = 0;
        for (T t : items) {
            int s = t.getSerializedSize() + 8;
            if (!cur.isEmpty() && size + s > PAGE_BYTES) {
                out.add(cur);
                cur = new ArrayList<>();
                size = 0;
            }
            cur.add(t);
            size += s;
        }
        out.add(cur);
        return out;
    }

    private void dispatch(WebSocket c, CLIENT_MSG_ID cmd, byte[] b) throws Exception {
        if (cmd == C2S_MSG_HEART) {
            send(c, 0, C2S_MSG_HEART, msg_heart_test.newBuilder().setSvrTime(System.currentTimeMillis()).build());
            return;
        }
        if (cmd == C2S_MSG_LOGIN_REQ) {
            login(c, msg_login_req.parseFrom(b));
            return;
        }
        Integer uid = c.getAttachment();
        if (uid == null) return; // not logged in, or logged in elsewhere since
        Directory.User me = dir.byUid(uid);
        Acc a = acc(uid);
        switch (cmd) {
            // profile
            case C2S_MSG_UPLOAD_PUSHID_REQ: a.pushId = str(msg_upload_pushid_req.parseFrom(b).getPushid()); break;
            case C2S_MSG_GET_USER_INFO_REQ: getUserInfo(c, me, msg_get_user_info_req.parseFrom(b)); break;
            case C2S_MSG_SET_HEADURL_REQ:
                me.headurl = str(msg_set_headurl_req.parseFrom(b).getHeadurl());
                reply(c, me, S2C_MSG_SET_HEADURL_REP, msg_set_headurl_rep.newBuilder().setHeadurl(bs(me.headurl)).build());
                break;
            case C2S_MSG_SET_NAME_REQ:
                me.nickname = str(msg_set_name_req.parseFrom(b).getName());
                reply(c, me, S2C_MSG_SET_NAME_REP, msg_set_name_rep.newBuilder().setName(bs(me.nickname)).build());
                break;
            case C2S_MSG_SET_SIGN_REQ:
                me.sign = str(msg_set_sign_req.parseFrom(b).getSign());
                reply(c, me, S2C_MSG_SET_SIGN_REP, msg_set_sign_rep.newBuilder().setSign(bs(me.sign)).build());
                break;
            case C2S_MSG_SET_REGION_REQ:
                me.region = str(msg_set_region_req.parseFrom(b).getRegion());
                reply(c, me, S2C_MSG_SET_REGION_REP, msg_set_region_rep.newBuilder().setRegion(bs(me.region)).build());
                break;
            case C2S_MSG_SET_PHONENUM_REQ: { // bound only with the code sent to that phone
                msg_set_phonenum_req r = msg_set_phonenum_req.parseFrom(b);
                String phone = str(r.getCountrycode()) + str(r.getPhonenum());
                if (!str(r.getValidcode()).isEmpty() && dir.codes.remove(phone, str(r.getValidcode()))) me.phone = phone;
                break;
            }
            case C2S_MSG_SET_PRIVACY_REQ: {
                msg_set_privacy_req r = msg_set_privacy_req.parseFrom(b);
                a.privacy.put(r.getType(), r.getState());
                break;
            }
            case C2S_MSG_SET_BACKGROUND_REQ: me.background = msg_set_background_req.parseFrom(b).getBackground(); break;
            case C2S_MSG_PCAUTH_REQ: pcAuth(c, me, msg_pcauth_req.parseFrom(b)); break;
            case C2S_MSG_GET_PAY_AUTH_CODE_REQ: payAuthCode(c, me, str(msg_get_pay_auth_code_req.parseFrom(b).getCode())); break;
            // startup lists
            case C2S_MSG_GETALIAS_LIST_REQ: aliasList(c, me, a); break;
            case C2S_MSG_GET_MUTE_NOTIFY_LIST_REQ:
                reply(c, me, S2C_MSG_GET_MUTE_NOTIFY_LIST_REP, msg_get_mute_notify_list_rep.newBuilder().addAllChatkeys(tops(a.mute)).build());
                break;
            case C2S_MSG_GET_CHAT_ON_TOP_LIST_REQ:
                reply(c, me, S2C_MSG_GET_CHAT_ON_TOP_LIST_REP, msg_get_chat_on_top_list_rep.newBuilder().addAllChatkeys(tops(a.top)).build());
                break;
            case C2S_MSG_GET_SNAP_LIST_REQ: snapList(c, me); break;
            case C2S_MSG_GET_BLACK_LIST_REQ:
                reply(c, me, SC2_MSG_GET_BLACK_LIST_REP, msg_get_black_list_rep.newBuilder().addAllBlacklist(bases(a.black)).build());
                break;
            case C2S_MSG_FRIEND_LIST_REQ: friendList(c, me, a); break;
            case C2S_MSG_GET_FRIEND_INCR_LIST_REQ: friendIncrList(c, me, a, msg_get_friend_incr_list_req.parseFrom(b).getVersion()); break;
            case C2S_MSG_GET_OFFLINE_DATA_REQ: offlineData(c, me, a); break;
            case C2S_MSG_GET_ADDRESSBOOK_REQ:
                reply(c, me, S2C_MSG_GET_ADDRESSBOOK_REP, msg_get_addressbook_rep.newBuilder().setAddressbook(bs(registered(a.book))).build());
                break;
            case C2S_MSG_UPLOAD_ADDRESSBOOK_REQ: uploadAddressBook(c, me, a, msg_upload_addressbook_req.parseFrom(b)); break;
            // messages
            case C2S_MSG_GET_MSG_LIST_REQ: {
                msg_get_msg_list_req r = msg_get_msg_list_req.parseFrom(b);
                msgList(c, me, r.getChatkey(), r.getChatmsgno());
                break;
            }
            case C2S_MSG_CONFIRM_READ_MSG_REQ: {
                msg_confirm_read_msg_req r = msg_confirm_read_msg_req.parseFrom(b);
                chat(r.getChatkey()).read.merge(me.uid, r.getChatmsgno(), Math::max);
                reply(c, me, S2C_MSG_CONFIRM_READ_MSG_REP, msg_confirm_read_msg_rep.newBuilder().setResult(1).build());
                break;
            }
            case C2S_MSG_SEND_PRIVATE_MSG_REQ: sendPrivate(c, me, msg_send_private_msg_req.parseFrom(b).getMsgInfo()); break;
            case C2S_MSG_SEND_GROUP_MSG_REQ: sendGroup(c, me, msg_send_group_msg_req.parseFrom(b).getMsgInfo()); break;
            case C2S_MSG_SEND_CHATROOM_MSG_REQ: sendRoom(c, me, msg_send_chatroom_msg_req.parseFrom(b).getMsgInfo()); break;
            case C2S_MSG_GET_HASREAD_LIST_REQ: {
                msg_get_hasread_list_req r = msg_get_hasread_list_req.parseFrom(b);
                Chat ch = chat(r.getChatkey());
                List<Integer> read = new ArrayList<>();
                for (int no : r.getChatmsgnoListList()) {
                    Set<Integer> who = ch.readers.getOrDefault(no, Collections.emptySet());
                    if (who.size() > (who.contains(me.uid) ? 1 : 0)) read.add(no);
                }
                reply(c, me, S2C_MSG_GET_HASREAD_LIST_REP, msg_get_hasread_list_rep.newBuilder().setChatkey(r.getChatkey()).addAllChatmsgnoList(read).build());
                break;
            }
            case C2S_MSG_CONFIRM_HASREAD_MSG_REQ: confirmHasRead(c, me, msg_confirm_hasread_msg_req.parseFrom(b)); break;
            case C2S_MSG_DEL_CHAT_MSG_REQ: {
                long k = msg_del_chat_msg_req.parseFrom(b).getChatkey();
                reply(c, me, S2C_MSG_DEL_CHAT_MSG_REP, msg_del_chat_msg_rep.newBuilder().setResult(1).setChatkey(k).setChatmsgno(chat(k).no).build());
                break;
            }
            case C2S_MSG_CONFIRM_DEL_MSG_REQ: {
                msg_confirm_del_msg_req r = msg_confirm_del_msg_req.parseFrom(b);
                chat(r.getChatkey()).del.merge(me.uid, r.getChatmsgno(), Math::max);
                break;
            }
            case C2S_MSG_GET_SCREENSHOT_REQ: {
                long k = msg_get_screenshot_req.parseFrom(b).getChatkey();
                reply(c, me, S2C_MSG_GET_SCREENSHOT_REP, msg_get_screenshot_rep.newBuilder().setChatkey(k).setScreenshot(chat(k).screenshot).build());
                break;
            }
            case C2S_MSG_SET_SCREENSHOT_REQ: {
                msg_set_screenshot_req r = msg_set_screenshot_req.parseFrom(b);
                boolean ok = members(r.getChatkey()).contains(me.uid);
                if (ok) chat(r.getChatkey()).screenshot = r.getScreenshot() == 1 ? 1 : 0;
                msg_set_screenshot_rep rep = msg_set_screenshot_rep.newBuilder().setResult(ok ? 1 : 2).setChatkey(r.getChatkey())
                        .setScreenshot(r.getScreenshot()).setUid(me.uid).build();
                pushAll(ok ? members(r.getChatkey()) : List.of(me.uid), S2C_MSG_SET_SCREENSHOT_REP, rep);
                break;
            }
            case C2S_MSG_SET_SNAPCHAT_REQ: {
                msg_set_snapchat_req r = msg_set_snapchat_req.parseFrom(b);
                boolean ok = members(r.getChatkey()).contains(me.uid);
                if (ok) chat(r.getChatkey()).snaptime = r.getSnaptime();
                msg_set_snapchat_rep rep = msg_set_snapchat_rep.newBuilder().setResult(ok ? 1 : 2).setChatkey(r.getChatkey()).setSnaptime(r.getSnaptime()).build();
                pushAll(ok ? members(r.getChatkey()) : List.of(me.uid), S2C_MSG_SET_SNAPCHAT_REP, rep);
                break;
            }
            case C2S_MSG_SET_CHAT_ON_TOP_REQ: {
                msg_set_chat_on_top_req r = msg_set_chat_on_top_req.parseFrom(b);
                long t = System.currentTimeMillis() / 1000;
                if (r.getOpertype() == 1) a.top.put(r.getChatkey(), t); else a.top.remove(r.getChatkey());
                reply(c, me, S2C_MSG_SET_CHAT_ON_TOP_REP, msg_set_chat_on_top_rep.newBuilder().setOpertype(r.getOpertype()).setChatkey(r.getChatkey()).setOpertime(t).build());
                break;
            }
            case C2S_MSG_SET_MUTE_NOTIFICATIONS_REQ: {
                msg_set_mute_notifications_req r = msg_set_mute_notifications_req.parseFrom(b);
                if (r.getOpertype() == 1) a.mute.put(r.getChatkey(), System.currentTimeMillis() / 1000); else a.mute.remove(r.getChatkey());
                reply(c, me, S2C_MSG_SET_MUTE_NOTIFICATIONS_REP, msg_set_mute_notifications_rep.newBuilder().setOpertype(r.getOpertype()).setChatkey(r.getChatkey()).build());
                break;
            }
            // friends
            case C2S_MSG_ADD_FRIEND_REQ: {
                msg_add_friend_req r = msg_add_friend_req.parseFrom(b);
                int result = applyFriend(me, dir.byAccount(str(r.getAccount())), str(r.getHellomsg()));
                reply(c, me, S2C_MSG_ADD_FRIEND_REP, msg_add_friend_rep.newBuilder().setResult(result).build());
                break;
            }
            case C2S_MSG_ADD_FRIEND_BYFID_REQ: {
                msg_add_friend_byfid_req r = msg_add_friend_byfid_req.parseFrom(b);
                applyFriend(me, dir.byFid(r.getFid()), str(r.getHellomsg()));
                reply(c, me, S2C_MSG_ADD_FRIEND_BYFID_REP, msg_add_friend_byfid.getDefaultInstance());
                break;
            }
            case C2S_MSG_FRIEND_APPLY_LIST_REQ: applyList(c, me, a); break;
            case C2S_MSG_HANDLE_FRIEND_APPLY_REQ: handleApply(c, me, a, msg_handle_friend_apply_req.parseFrom(b)); break;
            case C2S_MSG_DELETE_FRIEND_REQ: {
                int f = msg_delete_friend_req.parseFrom(b).getFrienduid();
                boolean ok = a.friends.contains(f);
                if (ok) unfriend(me.uid, f);
                reply(c, me, S2C_MSG_DELETE_FRIEND_REP, msg_delete_friend_rep.newBuilder().setResult(ok ? 1 : 2).setFrienduid(f).build());
                break;
            }
            case C2S_MSG_SET_ALIAS_REQ: {
                msg_set_alias_req r = msg_set_alias_req.parseFrom(b);
                boolean ok = dir.byUid(r.getFuid()) != null;
                if (ok) a.alias.put(r.getFuid(), str(r.getAlias()));
                reply(c, me, S2C_MSG_SET_ALIAS_REP, msg_set_alias_rep.newBuilder().setResult(ok ? 1 : 2).setFuid(r.getFuid()).setAlias(r.getAlias()).build());
                break;
            }
            case C2S_MSG_SET_BLACK_LIST_REQ: {
                msg_set_black_list_req r = msg_set_black_list_req.parseFrom(b);
                boolean ok = dir.byUid(r.getUid()) != null && r.getUid() != me.uid;
                if (ok && r.getOpertype() == 1) a.black.add(r.getUid()); else a.black.remove(r.getUid());
                reply(c, me, SC2_MSG_SET_BLACK_LIST_REP, msg_set_black_list_rep.newBuilder().setResult(ok ? 1 : 2).setOpertype(r.getOpertype()).build());
                break;
            }
            // groups
            case C2S_MSG_GET_GROUP_INFO_REQ: {
                msg_get_group_info_req r = msg_get_group_info_req.parseFrom(b);
                Group g = groups.get((int) r.getGroupkey());
                if (g != null) reply(c, me, S2C_MSG_GET_GROUP_INFO_REP, msg_get_group_info_rep.newBuilder().setGroupInfo(info(g))
                        .addAllUsers(pages(bases(g.members)).get(0)).setIsEnd(r.getIsEnd()).build());
                break;
            }
            case C2S_MSG_GET_GROUP_MEMBER_LIST_REQ: memberList(c, me, groups.get((int) msg_get_group_member_list_req.parseFrom(b).getGroupkey())); break;
            case C2S_MSG_GET_GROUP_NICKNAME_LIST_REQ: {
                Group g = groups.get((int) msg_get_group_nickname_list_req.parseFrom(b).getGroupkey());
                if (g == null) break;
                msg_get_group_nickname_list_rep.Builder rep = msg_get_group_nickname_list_rep.newBuilder().setGroupkey(g.key);
                g.nick.forEach((u, n) -> rep.addNameList(nick_info.newBuilder().setUid(u).setNickname(bs(n))));
                reply(c, me, S2C_MSG_GET_GROUP_NICKNAME_LIST_REP, rep.build());
                break;
            }
            case C2S_MSG_CREATE_GROUP_CHAT_REQ: createGroupChat(c, me, msg_create_group_chat_req.parseFrom(b)); break;
            case C2S_MSG_ADD_GROUP_MEMBER_REQ: {
                msg_add_group_member_req r = msg_add_group_member_req.parseFrom(b);
                int result = addMembers(me.uid, groups.get((int) r.getGroupkey()), r.getUidsList(), false);
                reply(c, me, S2C_MSG_ADD_GROUP_MEMBER_REP, msg_add_group_member_rep.newBuilder().setResult(result).build());
                break;
            }
            case C2S_MSG_DEL_GROUP_MEMBER_REQ: delMembers(c, me, msg_del_group_member_req.parseFrom(b)); break;
            case C2S_MSG_MODIFY_GROUPNAME_REQ: {
                msg_modify_groupname_req r = msg_modify_groupname_req.parseFrom(b);
                Group g = groups.get((int) r.getGroupkey());
                boolean ok = mayEditInfo(g, me.uid);
                if (ok) {
                    g.name = str(r.getGroupname());
                    changed(g, me.uid);
                }
                reply(c, me, S2C_MSG_MODIFY_GROUPNAME_REP, msg_modify_groupname_rep.newBuilder().setResult(ok ? 1 : 2).setGroupkey((int) r.getGroupkey()).build());
                break;
            }
            case C2S_MSG_MODIFY_GROUPNOTIFY_REQ: {
                msg_modify_groupnotify_req r = msg_modify_groupnotify_req.parseFrom(b);
                Group g = groups.get((int) r.getGroupkey());
                boolean ok = g != null && g.manager(me.uid);
                reply(c, me, S2C_MSG_MODIFY_GROUPNOTIFY_REP, msg_modify_groupnotify_rep.newBuilder().setResult(ok ? 1 : 2).setGroupkey((int) r.getGroupkey()).build());
                if (ok) {
                    g.notice = str(r.getNotice());
                    g.noticeUnread.addAll(g.members);
                    g.noticeUnread.remove(me.uid);
                    pushAll(g.noticeUnread, S2C_MSG_NEED_READ_GROUP_NOTIFY_REP, msg_need_read_group_notify_rep.newBuilder().setIsNeed(1).build());
                }
                break;
            }
            case C2S_MSG_READ_GROUP_NOTIFY_REQ: {
                Group g = groups.get((int) msg_read_group_notify_req.parseFrom(b).getGroupkey());
                boolean ok = g != null && g.members.contains(me.uid);
                if (ok) g.noticeUnread.remove(me.uid);
                reply(c, me, S2C_MSG_READ_GROUP_NOTIFY_REP, msg_read_group_notify_rep.newBuilder().setResult(ok ? 1 : 2).build());
                break;
            }
            case C2S_MSG_SET_GROUP_NICKNAME_REQ: {
                msg_set_group_nickname_req r = msg_set_group_nickname_req.parseFrom(b);
                Group g = groups.get((int) r.getGroupkey());
                boolean ok = g != null && g.members.contains(me.uid);
                if (ok) g.nick.put(me.uid, str(r.getNickname()));
                reply(c, me, S2C_MSG_SET_GROUP_NICKNAME_REP, msg_set_group_nickname_rep.newBuilder().setResult(ok ? 1 : 2)
                        .setGroupkey((int) r.getGroupkey()).setNickname(r.getNickname()).build());
                break;
            }
            case C2S_MSG_SET_GROUP_HEADURL_REQ: {
                msg_set_group_headurl_req r = msg_set_group_headurl_req.parseFrom(b);
                Group g = groups.get((int) r.getGroupkey());
                if (!mayEditInfo(g, me.uid)) break;
                g.headurl = str(r.getGroupHeadurl());
                g.attrversion++;
                pushAll(g.members, S2C_MSG_SET_GROUP_HEADURL_REP, msg_set_group_headurl.newBuilder().setGroupkey(g.key).setGroupHeadurl(r.getGroupHeadurl()).build());
                break;
            }
            case C2S_MSG_SET_GROUPHOST_REQ: {
                msg_set_grouphost_req r = msg_set_grouphost_req.parseFrom(b);
                Group g = groups.get((int) r.getGroupkey());
                boolean ok = g != null && g.host == me.uid && g.members.contains(r.getUid());
                if (ok) {
                    g.host = r.getUid();
                    g.admins.remove(r.getUid());
                    changed(g, me.uid);
                }
                reply(c, me, S2C_MSG_SET_GROUPHOST_REP, msg_set_grouphost_rep.newBuilder().setResult(ok ? 1 : 2).setGroupkey((int) r.getGroupkey()).setUid(r.getUid()).build());
                break;
            }
            case C2S_MSG_SET_GROUPADMIN_REQ: {
                msg_set_groupadmin_req r = msg_set_groupadmin_req.parseFrom(b);
                int result = setAdmins(me.uid, groups.get((int) r.getGroupkey()), r.getUidsList(), true);
                reply(c, me, S2C_MSG_SET_GROUPADMIN_REP, msg_set_groupadmin_rep.newBuilder().setResult(result).build());
                break;
            }
            case C2S_MSG_SET_GROUPADMIN_NEW_REQ: {
                msg_set_groupadmin_new_req r = msg_set_groupadmin_new_req.parseFrom(b);
                int result = setAdmins(me.uid, groups.get((int) r.getGroupkey()), List.of(r.getUid()), r.getAttr() == 1);
                reply(c, me, S2C_MSG_SET_GROUPADMIN_NEW_REP, msg_set_groupadmin_new_rep.newBuilder().setResult(result).build());
                break;
            }
            case C2S_MSG_DEL_GROUPADMIN_REQ: {
                msg_del_groupadmin_req r = msg_del_groupadmin_req.parseFrom(b);
                int result = setAdmins(me.uid, groups.get((int) r.getGroupkey()), r.getUidsList(), false);
                reply(c, me, S2C_MSG_DEL_GROUPADMIN_REP, msg_del_groupadmin_rep.newBuilder().setResult(result).build());
                break;
            }
            case C2S_MSG_SET_FORBID_TM_REQ: {
                msg_set_forbid_tm_req r = msg_set_forbid_tm_req.parseFrom(b);
                Group g = groups.get((int) r.getGroupkey());
                boolean ok = g != null && g.manager(me.uid) && g.members.contains(r.getUid()) && r.getUid() != g.host;
                if (ok && r.getCancel() != 0) g.forbid.remove(r.getUid());
                // forbid_type is the forbidden time in seconds; 0 or less forbids until cancelled
                else if (ok) g.forbid.put(r.getUid(), r.getForbidType() > 0 ? System.currentTimeMillis() + r.getForbidType() * 1000L : Long.MAX_VALUE);
                reply(c, me, S2C_MSG_SET_FORBID_TM_REP, msg_set_forbid_tm_rep.newBuilder().setResult(ok ? 1 : 2).build());
                break;
            }
            case C2S_MSG_SET_GROUPADD_LIMITS_REQ: {
                msg_set_groupadd_limits_req r = msg_set_groupadd_limits_req.parseFrom(b);
                Group g = groups.get((int) r.getGroupkey());
                if (g != null && g.manager(me.uid)) g.addLimits = r.getLimits();
                break;
            }
            case C2S_MSG_SET_GROUPSENDMSG_LIMIT_REQ: {
                msg_set_groupsendmsg_limit_req r = msg_set_groupsendmsg_limit_req.parseFrom(b);
                Group g = groups.get((int) r.getGroupkey());
                if (g != null && g.manager(me.uid)) g.sendLimit = r.getLimits();
                reply(c, me, S2C_MSG_SET_GROUPSENDMSG_LIMIT_REP, msg_set_groupsendmsg_limit_rep.getDefaultInstance());
                break;
            }
            case C2S_MSG_SET_GROUPINFO_LIMITS_REQ: {
                msg_set_groupinfo_limits_req r = msg_set_groupinfo_limits_req.parseFrom(b);
                Group g = groups.get((int) r.getGroupkey());
                boolean ok = g != null && g.manager(me.uid);
                if (ok) g.infoLimits = r.getLimits();
                reply(c, me, S2C_MSG_SET_GROUPINFO_LIMITS_REP, msg_set_groupinfo_limits_rep.newBuilder().setResult(ok ? 1 : 2).build());
                break;
            }
            case C2S_MSG_SET_GROUPLOOK_LIMITS_REQ: {
                msg_set_grouplook_limits_req r = msg_set_grouplook_limits_req.parseFrom(b);
                Group g = groups.get((int) r.getGroupkey());
                boolean ok = g != null && g.manager(me.uid);
                if (ok) g.lookLimits = r.getLimits();
                reply(c, me, S2C_MSG_SET_GROUPLOOK_LIMITS_REP, msg_set_grouplook_limits_rep.newBuilder().setResult(ok ? 1 : 2).build());
                break;
            }
            case C2S_MSG_JOINGROUP_BYQRCODE_REQ: {
                msg_joingroup_byqrcode_req r = msg_joingroup_byqrcode_req.parseFrom(b);
                Group g = groups.get((int) r.getGroupkey());
                int result = g == null || !dir.groupQrKey(r.getGroupkey(), r.getExpire()).equals(str(r.getKey())) ? 2
                        : r.getExpire() < System.currentTimeMillis() / 1000 ? 3
                        : addMembers(me.uid, g, List.of(me.uid), true);
                reply(c, me, S2C_MSG_JOINGROUP_BYQRCODE_REP, msg_joingroup_byqrcode_rep.newBuilder().setResult(result).build());
                break;
            }
            case C2S_MSG_DISMISS_GROUP_REQ: {
                Group g = groups.get((int) msg_dismiss_group_req.parseFrom(b).getGroupkey());
                if (g == null || g.host != me.uid) break;
                groups.remove(g.key);
                pushAll(g.members, S2C_MSG_DEL_GROUP_MEMBER_REP, msg_del_group_member_rep.newBuilder().setResult(1).setGroupkey(g.key).addAllUids(g.members).build());
                break;
            }
            // chat rooms
            case C2S_MSG_GET_CHATROOM_LIST_REQ: {
                msg_get_chatroom_list_rep.Builder rep = msg_get_chatroom_list_rep.newBuilder();
                for (Room r : rooms.values()) rep.addRoomlist(info(r));
                reply(c, me, S2C_MSG_GET_CHATROOM_LIST_REP, rep.build());
                break;
            }
            case C2S_MSG_GET_CHATROOM_HISTORY_MSG_REQ: {
                List<chat_msg> all = chat(msg_get_chatroom_history_msg_req.parseFrom(b).getRoomkey()).msgs;
                List<List<chat_msg>> p = pages(new ArrayList<>(all.subList(Math.max(0, all.size() - 50), all.size())));
                reply(c, me, S2C_MSG_GET_CHATROOM_HISTORY_MSG_REP, msg_get_chatroom_history_msg_rep.newBuilder().addAllMsgList(p.get(p.size() - 1)).build());
                break;
            }
            case C2S_MSG_JOIN_CHATROOM_REQ: joinRoom(c, me, rooms.get(msg_join_chatroom_req.parseFrom(b).getRoomkey())); break;
            case C2S_MSG_QUIT_CHATROOM_REQ: {
                Room r = rooms.get(msg_quit_chatroom_req.parseFrom(b).getRoomkey());
                if (r != null) r.members.remove(me.uid);
                reply(c, me, S2C_MSG_QUIT_CHATROOM_REP, msg_quit_chatroom_rep.getDefaultInstance());
                break;
            }
            case C2S_MSG_GET_CHATROOM_MEMBERS_REQ: {
                msg_get_chatroom_members_req r = msg_get_chatroom_members_req.parseFrom(b);
                Room room = rooms.get(r.getRoomkey());
                List<Integer> m = room == null ? List.of() : new ArrayList<>(room.members);
                int size = r.getSize() > 0 ? r.getSize() : Math.max(1, m.size());
                int from = Math.min(m.size(), Math.max(r.getPage() - 1, 0) * size); // page counts from 1
                List<base_info> users = bases(m.subList(from, Math.min(m.size(), from + size)));
                reply(c, me, S2C_MSG_GET_CHATROOM_MEMBERS_REP, msg_get_chatroom_members_rep.newBuilder().addAllUsers(pages(users).get(0)).build());
                break;
            }
            case C2S_MSG_CHATROOM_KICKOUT_REQ: {
                msg_chatroom_kickout_req r = msg_chatroom_kickout_req.parseFrom(b);
                Room room = rooms.get(r.getRoomkey());
                boolean ok = room != null && room.manager(me.uid) && r.getUid() != room.owner && r.getUid() != me.uid;
                if (ok) {
                    room.members.remove(r.getUid());
                    room.kicked.add(r.getUid());
                }
                reply(c, me, S2C_MSG_CHATROOM_KICKOUT_REP, msg_chatroom_kickout_rep.newBuilder().setResult(ok ? 1 : 2).setKickuid(r.getUid()).build());
                break;
            }
            case C2S_MSG_CHATROOM_FORBID_REQ: {
                msg_chatroom_forbid_req r = msg_chatroom_forbid_req.parseFrom(b);
                Room room = rooms.get(r.getRoomkey());
                boolean ok = room != null && room.manager(me.uid) && r.getUid() != room.owner;
                if (ok && r.getOpertype() == 1) room.forbidden.add(r.getUid()); else if (ok) room.forbidden.remove(r.getUid());
                reply(c, me, S2C_MSG_CHATROOM_FORBID_REP, msg_chatroom_forbid_rep.newBuilder().setResult(ok ? 1 : 2).build());
                break;
            }
            case C2S_MSG_CHATROOM_ADMIN_REQ: {
                msg_chatroom_admin_req r = msg_chatroom_admin_req.parseFrom(b);
                Room room = rooms.get(r.getRoomkey());
                boolean ok = room != null && room.owner == me.uid && dir.byUid(r.getUid()) != null;
                if (ok && r.getOpertype() == 1) room.admins.add(r.getUid()); else if (ok) room.admins.remove(r.getUid());
                reply(c, me, S2C_MSG_CHATROOM_SET_ADMIN_REP, msg_chatroom_admin_rep.newBuilder().setResult(ok ? 1 : 2).build());
                break;
            }
            case C2S_MSG_DEL_CHATROOM_MSG_REQ: {
                msg_del_chatroom_msg_req r = msg_del_chatroom_msg_req.parseFrom(b);
                Room room = rooms.get(r.getRoomkey());
                if (room == null) break;
                List<chat_msg> msgs = chat(room.key).msgs;
                if (msgs.removeIf(m -> m.getChatmsgno() == r.getMsgno() && (room.manager(me.uid) || m.getUid() == me.uid)))
                    pushAll(room.members, S2C_MSG_DEL_CHATROOM_MSG_REP, msg_del_chatroom_msg_rep.newBuilder().setRoomkey(room.key).setMsgno(r.getMsgno()).build());
                break;
            }
            // red bags and voice calls
            case C2S_MSG_GET_REDBAG_REQ: grabRedBag(c, me, bags.get(msg_get_redbag_req.parseFrom(b).getRedbagId())); break;
            case C2S_MSG_GET_REDBAG_INFO_REQ: {
                int id = msg_get_redbag_info_req.parseFrom(b).getRedbagId();
                RedBag bag = bags.get(id);
                msg_get_redbag_info_rep.Builder rep = msg_get_redbag_info_rep.newBuilder().setResult(bag == null ? 8 : 1).setRedbagId(id);
                if (bag != null) rep.setInfo(bs(redBagJson(bag)));
                reply(c, me, S2C_MSG_GET_REDBAG_INFO_REP, rep.build());
                break;
            }
            case C2S_MSG_VOICE_CALL_REQ: voiceCall(c, me, msg_voice_call_req.parseFrom(b)); break;
            case C2S_MSG_OPER_VOICE_CALL_REQ: operVoiceCall(c, me, msg_oper_voice_call_req.parseFrom(b)); break;
            default: break;
        }
    }

    // ---- login and startup ----

    private void login(WebSocket c, msg_login_req r) {
        Directory.User u = dir.byUid(r.getUid());
        boolean ok = u != null && u.fastKey != null && u.fastKey.equals(str(r.getFastkey()));
        send(c, ok ? u.uid : 0, S2C_MSG_LOGIN_REP, msg_login_rep.newBuilder().setResult(ok ? 1 : 2).setMsTime(System.currentTimeMillis()).build());
        if (!ok) return;
        Integer before = c.getAttachment();
        if (before != null) online.remove(before, c);
        WebSocket old = online.put(u.uid, c);
        if (old != null && old != c) {
            old.setAttachment(null);
            send(old, u.uid, S2C_MSG_LOGIN_OTHER_NTY, msg_login_other_nty.newBuilder().setDeviceid(r.getDeviceid()).build());
        }
        c.setAttachment(u.uid);
        reply(c, u, S2C_MSG_USER_INFO, msg_user_data_rep.newBuilder().setBaseData(base(u)).build());
        msg_group_base_nty.Builder nty = msg_group_base_nty.newBuilder();
        for (Group g : groups.values()) if (g.members.contains(u.uid)) nty.addGrouplist(info(g));
        if (nty.getGrouplistCount() > 0) reply(c, u, S2C_MSG_GROUP_BASE_NTY, nty.build());
    }

    private void aliasList(WebSocket c, Directory.User me, Acc a) {
        List<alias_info> items = new ArrayList<>();
        a.alias.forEach((u, n) -> items.add(alias_info.newBuilder().setFuid(u).setAliasname(bs(n)).build()));
        List<List<alias_info>> p = pages(items);
        for (int i = 0; i < p.size(); i++)
            reply(c, me, S2C_MSG_GET_ALIAS_LIST_REP, msg_getalias_list_rep.newBuilder().setIsfirst(i == 0 ? 1 : 0).setIsend(i == p.size() - 1 ? 1 : 0).addAllAliasList(p.get(i)).build());
    }

    private void snapList(WebSocket c, Directory.User me) {
        msg_get_snap_list_rep.Builder rep = msg_get_snap_list_rep.newBuilder();
        chats.forEach((k, ch) -> {
            if (ch.snaptime > 0 && members(k).contains(me.uid)) rep.addSnaplist(snap_info.newBuilder().setChatkey(k).setSnaptime(ch.snaptime));
        });
        reply(c, me, S2C_MSG_GET_SNAPCHAT_LIST_REP, rep.build());
    }

    private void friendList(WebSocket c, Directory.User me, Acc a) {
        List<List<base_info>> p = pages(bases(a.friends));
        for (int i = 0; i < p.size(); i++)
            reply(c, me, S2C_MSG_FRIEND_LIST_REP, msg_friend_list_rep.newBuilder().setIsfirst(i == 0 ? 1 : 0).setIsend(i == p.size() - 1 ? 1 : 0)
                    .setVersion(a.version).addAllFlist(p.get(i)).build());
    }

    /** Friends added or removed after the client's version. */
    private void friendIncrList(WebSocket c, Directory.User me, Acc a, long version) {
        List<Integer> add = new ArrayList<>(), del = new ArrayList<>();
        a.changed.forEach((u, v) -> {
            if (v > version) (a.friends.contains(u) ? add : del).add(u);
        });
        List<List<base_info>> p = pages(bases(add));
        for (int i = 0; i < p.size(); i++) {
            msg_get_friend_incr_list_rep.Builder rep = msg_get_friend_incr_list_rep.newBuilder().setVersion(a.version).setIsend(i == p.size() - 1 ? 1 : 0).addAllAddlist(p.get(i));
            if (i == 0) rep.addAllDellist(del);
            reply(c, me, S2C_MSG_GET_FRIEND_INCR_LIST_REP, rep.build());
        }
    }

    /** Replies, then flags each private or group chat holding messages past the user's read cursor. */
    private void offlineData(WebSocket c, Directory.User me, Acc a) {
        reply(c, me, C2S_MSG_GET_OFFLINE_DATA_REP, msg_get_offline_data_rep.getDefaultInstance());
        chats.forEach((k, ch) -> {
            if (isGroupKey(k) && !groups.containsKey((int) (long) k) || !members(k).contains(me.uid)) return; // rooms have no offline data
            if (ch.no > Math.max(ch.read.getOrDefault(me.uid, 0), ch.del.getOrDefault(me.uid, 0))) red(me.uid, k > Integer.MAX_VALUE ? 1 : 2, k);
        });
        int pending = pendingApplies(a);
        if (pending > 0) push(me.uid, S2C_MSG_RED_NTY, msg_red_nty.newBuilder().setRed(red_info.newBuilder().setRedtype(4).setUnreadApplyNum(pending)).build());
    }

    private void uploadAddressBook(WebSocket c, Directory.User me, Acc a, msg_upload_addressbook_req r) {
        // each part is a JSON array; parts are joined into one array when the last one arrives
        String part = str(r.getAddressbook()).trim();
        if (part.startsWith("[") && part.endsWith("]")) part = part.substring(1, part.length() - 1).trim();
        if (!part.isEmpty()) a.bookPart = a.bookPart.isEmpty() ? part : a.bookPart + "," + part;
        if (r.getIsend() == 1) {
            a.book = "[" + a.bookPart + "]";
            a.bookPart = "";
        }
        reply(c, me, S2C_MSG_UPLOAD_ADDRESSBOOK_REP, msg_upload_addressbook_rep.newBuilder().setResult(1).build());
    }

    /** The entries of an uploaded address book whose phone belongs to a registered user. */
    private String registered(String book) {
        com.google.gson.JsonArray out = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(book).getAsJsonArray()) {
            String phone = e.getAsJsonObject().has("p") ? e.getAsJsonObject().get("p").getAsString() : "";
            for (Directory.User u : dir.all()) if (!phone.isEmpty() && phone.equals(u.phone)) { out.add(e); break; }
        }
        return out.toString();
    }

    private void getUserInfo(WebSocket c, Directory.User me, msg_get_user_info_req r) {
        Directory.User u = r.getUid() != 0 ? dir.byUid(r.getUid()) : dir.byAccount(str(r.getAccount()));
        // privacy type 1 (search) state 0: others cannot find the user by account
        if (u != null && r.getUid() == 0 && u.uid != me.uid && acc(u.uid).privacy.getOrDefault(1, 1) == 0) u = null;
        reply(c, me, S2C_MSG_GET_USER_INFO_REP, msg_get_user_info_rep.newBuilder().setUserInfo(u == null ? base_info.getDefaultInstance() : base(u)).build());
    }

    private void pcAuth(WebSocket c, Directory.User me, msg_pcauth_req r) {
        String code = str(r.getCode());
        boolean ok = Integer.valueOf(0).equals(dir.pcAuth.get(code));
        // type 1 confirms the PC login, any other type refuses it
        if (ok && r.getType() == 1) dir.pcAuth.put(code, me.uid); else if (ok) dir.pcAuth.remove(code);
        reply(c, me, S2C_MSG_PCAUTH_REP, msg_pcauth_rep.newBuilder().setResult(ok ? 1 : 2).build());
    }

    private void payAuthCode(WebSocket c, Directory.User me, String payPassword) {
        boolean ok = !me.payPassword.isEmpty() && me.payPassword.equals(payPassword);
        if (ok) me.payAuthCode = UUID.randomUUID().toString().replace("-", "");
        reply(c, me, S2C_MSG_GET_PAY_AUTH_CODE_REP, msg_get_pay_auth_code_rep.newBuilder().setResult(ok ? 1 : 2).setAuthCode(bs(ok ? me.payAuthCode : "")).build());
    }

    // ---- messages ----

    private void msgList(WebSocket c, Directory.User me, long k, int from) {
        Chat ch = chat(k);
        int after = Math.max(from, ch.del.getOrDefault(me.uid, 0));
        List<chat_msg> list = new ArrayList<>();
        if (members(k).contains(me.uid)) for (chat_msg m : ch.msgs) if (m.getChatmsgno() > after) list.add(m);
        for (List<chat_msg> p : pages(list))
            reply(c, me, S2C_MSG_GET_MSG_LIST_REP, msg_get_msg_list_rep.newBuilder().addAllMsgList(p).build());
    }

    /** Stores a message with the next chatmsgno of its chat, filled in with the sender's fields. */
    private chat_msg store(long k, Directory.User u, chat_msg in) {
        Chat ch = chat(k);
        chat_msg m = in.toBuilder().setChatkey(k).setChatmsgno(++ch.no).setUid(u.uid).setMsgtime(System.currentTimeMillis() / 1000)
                .setNickname(bs(u.nickname)).setHeadurl(bs(u.headurl)).build();
        ch.msgs.add(m);
        ch.read.put(u.uid, ch.no);
        return m;
    }

    private void sendPrivate(WebSocket c, Directory.User me, chat_msg in) {
        long k = in.getChatkey();
        int other = other(k, me.uid);
        int result = other == 0 || dir.byUid(other) == null || acc(other).black.contains(me.uid) ? 28
                : other != me.uid && !acc(me.uid).friends.contains(other) ? 6 : 1;
        if (result != 1) {
            reply(c, me, S2C_MSG_SEND_PRIVATE_MSG_REP, msg_send_private_msg_rep.newBuilder().setResult(result).setMsgInfo(in).build());
            return;
        }
        chat_msg m = store(k, me, in);
        reply(c, me, S2C_MSG_SEND_PRIVATE_MSG_REP, msg_send_private_msg_rep.newBuilder().setResult(1).setMsgInfo(m).build());
        if (other != me.uid) red(other, 1, k);
    }

    private void sendGroup(WebSocket c, Directory.User me, chat_msg in) {
        Group g = groups.get((int) in.getChatkey());
        int result = g == null || !g.members.contains(me.uid) || !isGroupKey(in.getChatkey()) ? 43
                : g.forbid.getOrDefault(me.uid, 0L) > System.currentTimeMillis() || g.sendLimit == 1 && !g.manager(me.uid) ? 46 : 1;
        chat_msg m = result == 1 ? store(g.key, me, in) : in;
        reply(c, me, S2C_MSG_SEND_GROUP_MSG_REP, msg_send_group_msg_rep.newBuilder().setResult(result).setMsgInfo(m).build());
        if (result == 1) for (int u : g.members) if (u != me.uid) red(u, 2, g.key);
    }

    /** Room messages go to every member online, the sender included. */
    private void sendRoom(WebSocket c, Directory.User me, chat_msg in) {
        Room r = isGroupKey(in.getChatkey()) ? rooms.get((int) in.getChatkey()) : null;
        int result = r == null ? 39 : r.kicked.contains(me.uid) ? 36 : r.forbidden.contains(me.uid) ? 38 : !r.members.contains(me.uid) ? 45 : 1;
        if (result != 1) {
            reply(c, me, S2C_MSG_SEND_CHATROOM_MSG_REP, msg_send_chatroom_msg_rep.newBuilder().setResult(result).setMsgInfo(in).build());
            return;
        }
        pushAll(r.members, S2C_MSG_SEND_CHATROOM_MSG_REP, msg_send_chatroom_msg_rep.newBuilder().setResult(1).setMsgInfo(store(r.key, me, in)).build());
    }

    /** Records what the user has read, echoes it, and passes it on to the senders as read receipts. */
    private void confirmHasRead(WebSocket c, Directory.User me, msg_confirm_hasread_msg_req r) {
        Chat ch = chat(r.getChatkey());
        Map<Integer, List<Integer>> bySender = new HashMap<>();
        for (int no : r.getChatmsgnoListList()) {
            ch.readers.computeIfAbsent(no, n -> new HashSet<>()).add(me.uid);
            for (chat_msg m : ch.msgs)
                if (m.getChatmsgno() == no && m.getUid() != me.uid) bySender.computeIfAbsent((int) m.getUid(), u -> new ArrayList<>()).add(no);
        }
        reply(c, me, S2C_MSG_CONFIRM_HASREAD_MSG_REP, msg_confirm_hasread_msg_rep.newBuilder().setResult(1).setChatkey(r.getChatkey()).addAllChatmsgnoList(r.getChatmsgnoListList()).build());
        bySender.forEach((u, nos) -> push(u, S2C_MSG_CONFIRM_HASREAD_MSG_REP, msg_confirm_hasread_msg_rep.newBuilder().setResult(1).setChatkey(r.getChatkey()).addAllChatmsgnoList(nos).build()));
    }

    // ---- friends ----

    private int applyFriend(Directory.User me, Directory.User to, String hello) {
        if (to == null) return 2;
        if (to.uid == me.uid) return 3;
        if (acc(me.uid).friends.contains(to.uid)) return 4;
        Acc ta = acc(to.uid);
        if (ta.black.contains(me.uid)) return 28;
        Apply ap = new Apply();
        ap.time = System.currentTimeMillis() / 1000;
        ap.hello = hello;
        ta.applies.remove(me.uid);
        ta.applies.put(me.uid, ap);
        push(to.uid, S2C_MSG_RED_NTY, msg_red_nty.newBuilder().setRed(red_info.newBuilder().setRedtype(4).setChatkey(chatKey(me.uid, to.uid)).setUnreadApplyNum(pendingApplies(ta))).build());
        return 1;
    }

    private void applyList(WebSocket c, Directory.User me, Acc a) {
        List<friend_apply> items = new ArrayList<>();
        a.applies.forEach((u, ap) -> {
            Directory.User from = dir.byUid(u);
            if (from != null) items.add(friend_apply.newBuilder().setInfo(base(from)).setApplyState(ap.state).setApplytime(ap.time).setHellomsg(bs(ap.hello)).build());
        });
        List<List<friend_apply>> p = pages(items);
        reply(c, me, S2C_MSG_FRIEND_APPLY_LIST_REP, msg_friend_apply_list_rep.newBuilder().addAllApplyList(p.get(p.size() - 1)).build());
    }

    /** handletype 1 accepts (both become friends and the applicant is told), anything else refuses. */
    private void handleApply(WebSocket c, Directory.User me, Acc a, msg_handle_friend_apply_req r) {
        int from = (int) r.getUid();
        Apply ap = a.applies.get(from);
        boolean ok = ap != null && ap.state == 0;
        if (ok) {
            ap.state = r.getHandletype() == 1 ? 1 : 2;
            if (ap.state == 1) befriend(me.uid, from);
        }
        reply(c, me, S2C_MSG_HANDLE_FRIEND_APPLY_REP, msg_handle_friend_apply_rep.newBuilder().setResult(ok ? 1 : 2).setHandletype(r.getHandletype()).setOtheruid(from).build());
        if (ok && ap.state == 1) push(from, S2C_MSG_HANDLE_FRIEND_NTY, msg_handle_friend_nty.newBuilder().setFriendInfo(base(me)).build());
    }

    private void befriend(int a, int b) {
        link(a, b, true);
        link(b, a, true);
    }

    private void unfriend(int a, int b) {
        link(a, b, false);
        link(b, a, false);
    }

    private void link(int a, int b, boolean add) {
        Acc x = acc(a);
        if (add ? x.friends.add(b) : x.friends.remove(b)) x.changed.put(b, ++x.version);
    }

    private int pendingApplies(Acc a) {
        int n = 0;
        for (Apply ap : a.applies.values()) if (ap.state == 0) n++;
        return n;
    }

    // ---- groups ----

    private void memberList(WebSocket c, Directory.User me, Group g) {
        if (g == null) return;
        List<List<base_info>> p = pages(bases(g.members));
        for (int i = 0; i < p.size(); i++)
            reply(c, me, S2C_MSG_GET_GROUP_MEMBER_LIST_REP, msg_get_group_member_list_rep.newBuilder().setGroupkey(g.key)
                    .setIsfirst(i == 0 ? 1 : 0).setIsend(i == p.size() - 1 ? 1 : 0).addAllUsers(p.get(i)).build());
    }

    private void createGroupChat(WebSocket c, Directory.User me, msg_create_group_chat_req r) {
        int[] uids = r.getUidsList().stream().mapToInt(Integer::intValue).toArray();
        Group g = groups.get(createGroup(me.uid, str(r.getGroupname()), uids));
        reply(c, me, S2C_MSG_CREATE_GROUP_CHAT_REP, msg_create_group_chat_rep.newBuilder().setResult(1).setGroupInfo(info(g))
                .addAllUsers(pages(bases(g.members)).get(0)).build());
        for (int u : g.members) if (u != me.uid) push(u, S2C_MSG_GROUP_BASE_NTY, msg_group_base_nty.newBuilder().addGrouplist(info(g)).build());
    }

    /** Members may add others unless add limits are on; a QR join adds oneself. New members get the group pushed. */
    private int addMembers(int op, Group g, List<Integer> uids, boolean byQr) {
        if (g == null) return 2;
        if (!byQr && (!g.members.contains(op) || g.addLimits == 1 && !g.manager(op))) return 2;
        List<Integer> added = new ArrayList<>();
        for (int u : uids) if (dir.byUid(u) != null && g.members.add(u)) added.add(u);
        if (added.isEmpty()) return 1;
        changed(g, 0);
        for (int u : added) push(u, S2C_MSG_GROUP_BASE_NTY, msg_group_base_nty.newBuilder().addGrouplist(info(g)).build());
        return 1;
    }

    /** Anyone may leave; the host removes anyone, admins remove plain members. A leaving host hands over to the next member. */
    private void delMembers(WebSocket c, Directory.User me, msg_del_group_member_req r) {
        Group g = groups.get((int) r.getGroupkey());
        boolean ok = g != null && g.members.contains(me.uid);
        for (int u : r.getUidsList())
            ok &= g != null && (u == me.uid || me.uid == g.host && u != g.host || g.admins.contains(me.uid) && !g.manager(u));
        msg_del_group_member_rep rep = msg_del_group_member_rep.newBuilder().setResult(ok ? 1 : 2).setGroupkey((int) r.getGroupkey()).addAllUids(r.getUidsList()).build();
        if (!ok) {
            reply(c, me, S2C_MSG_DEL_GROUP_MEMBER_REP, rep);
            return;
        }
        for (int u : r.getUidsList()) {
            g.members.remove(u);
            g.admins.remove(u);
            g.nick.remove(u);
        }
        Set<Integer> told = new LinkedHashSet<>(r.getUidsList());
        told.add(me.uid);
        pushAll(told, S2C_MSG_DEL_GROUP_MEMBER_REP, rep);
        if (g.members.isEmpty()) {
            groups.remove(g.key);
            return;
        }
        if (!g.members.contains(g.host)) {
            g.host = g.members.iterator().next();
            g.admins.remove(g.host);
        }
        changed(g, me.uid);
    }

    private boolean mayEditInfo(Group g, int uid) {
        return g != null && g.members.contains(uid) && (g.infoLimits == 0 || g.manager(uid));
    }

    /** Host only: adds or removes admins among the members. */
    private int setAdmins(int op, Group g, List<Integer> uids, boolean add) {
        if (g == null || g.host != op || !g.members.containsAll(uids) || uids.contains(op)) return 2;
        if (add) g.admins.addAll(uids); else g.admins.removeAll(uids);
        changed(g, op);
        return 1;
    }

    /** Bumps the group's version and tells the other members (red type 3) to fetch it again. */
    private void changed(Group g, int op) {
        g.attrversion++;
        for (int u : g.members) if (u != op) red(u, 3, g.key);
    }

    // ---- chat rooms ----

    private void joinRoom(WebSocket c, Directory.User me, Room r) {
        int result = r == null ? 39 : r.kicked.contains(me.uid) ? 36 : r.members.contains(me.uid) ? 35 : 1;
        msg_join_chatroom_rep.Builder rep = msg_join_chatroom_rep.newBuilder().setResult(result);
        if (result == 1) r.members.add(me.uid);
        if (r != null) rep.setRoomInfo(info(r));
        reply(c, me, S2C_MSG_JOIN_CHATROOM_REP, rep.build());
        if (result == 1)
            for (int u : r.members) if (u != me.uid) push(u, S2C_MSG_JOIN_CHATROOM_NTY, msg_join_chatroom_nty.newBuilder().setRoomkey(r.key).setBaseData(base(me)).build());
    }

    // ---- red bags and calls ----

    /** 1 grabbed, 5 already grabbed by this user, 4 none left, 8 no such bag or not in its chat. */
    private void grabRedBag(WebSocket c, Directory.User me, RedBag bag) {
        int result = bag == null || !members(bag.chatkey).contains(me.uid) || !isGroupKey(bag.chatkey) && bag.sender == me.uid ? 8
                : bag.got.containsKey(me.uid) ? 5 : bag.got.size() >= bag.count ? 4 : 1;
        if (result == 1) {
            long share = bag.amount / bag.count;
            bag.got.put(me.uid, bag.got.size() == bag.count - 1 ? bag.amount - share * (bag.count - 1) : share);
            String tip = "{\"redbag_id\":" + bag.id + ",\"senduid\":" + bag.sender + ",\"recvuid\":" + me.uid + "}";
            chat_msg m = store(bag.chatkey, me, chat_msg.newBuilder().setMsgtype(8).setContent(bs(tip)).build());
            for (int u : members(bag.chatkey)) red(u, isGroupKey(bag.chatkey) ? 2 : 1, m.getChatkey());
        }
        reply(c, me, S2C_MSG_GET_REDBAG_REP, msg_get_redbag_rep.newBuilder().setResult(result).setRedbagId(bag == null ? 0 : bag.id).build());
    }

    private String redBagJson(RedBag bag) {
        StringBuilder s = new StringBuilder("{\"redbag_id\":" + bag.id + ",\"senduid\":" + bag.sender + ",\"chatkey\":" + bag.chatkey
                + ",\"count\":" + bag.count + ",\"amount\":" + bag.amount + ",\"left\":" + (bag.count - bag.got.size()) + ",\"users\":[");
        String sep = "";
        for (Map.Entry<Integer, Long> e : bag.got.entrySet()) {
            Directory.User u = dir.byUid(e.getKey());
            s.append(sep).append("{\"uid\":").append(e.getKey()).append(",\"nickname\":\"").append(Objects.toString(u == null ? null : u.nickname, "").replace("\"", "\\\""))
                    .append("\",\"amount\":").append(e.getValue()).append('}');
            sep = ",";
        }
        return s.append("]}").toString();
    }

    /** A call goes to the peer of a private chat, if online; both sides get VOICE_CALL_NTY state 1. */
    private void voiceCall(WebSocket c, Directory.User me, msg_voice_call_req r) {
        int other = other(r.getChatkey(), me.uid);
        boolean ok = other != 0 && other != me.uid && online.containsKey(other);
        reply(c, me, S2C_MSG_VOICE_CALL_REP, msg_voice_call_rep.getDefaultInstance());
        if (!ok) return;
        Call call = new Call();
        call.src = me.uid;
        call.dest = other;
        call.token = str(r.getToken());
        calls.put(r.getChatkey(), call);
        pushAll(List.of(me.uid, other), S2C_MSG_VOICE_CALL_NTY, callNty(r.getChatkey(), call, 1));
    }

    /** opertype 1 answers (the caller gets state 2 and both a VOICE_DATA_NTY), 2 refuses or hangs up. */
    private void operVoiceCall(WebSocket c, Directory.User me, msg_oper_voice_call_req r) {
        Call call = calls.get(r.getChatkey());
        msg_oper_voice_call_rep rep = msg_oper_voice_call_rep.newBuilder().setOpertype(r.getOpertype()).setChatkey(r.getChatkey()).build();
        if (call == null || me.uid != call.src && me.uid != call.dest) {
            reply(c, me, S2C_MSG_OPER_VOICE_CALL_REP, rep);
            return;
        }
        List<Integer> both = List.of(call.src, call.dest);
        pushAll(both, S2C_MSG_OPER_VOICE_CALL_REP, rep);
        if (r.getOpertype() == 1 && me.uid == call.dest) {
            push(call.src, S2C_MSG_VOICE_CALL_NTY, callNty(r.getChatkey(), call, 2));
            pushAll(both, S2C_MSG_VOICE_DATA_NTY, msg_voice_data_nty.newBuilder().setPtime(System.currentTimeMillis()).build());
        } else if (r.getOpertype() != 1) {
            calls.remove(r.getChatkey());
        }
    }

    private static msg_voice_call_nty callNty(long k, Call call, int state) {
        return msg_voice_call_nty.newBuilder().setChatkey(k).setState(state).setToken(bs(call.token)).setSrcUid(call.src).setDestUid(call.dest).build();
    }

    // ---- helpers ----

    private void reply(WebSocket c, Directory.User me, CLIENT_MSG_ID cmd, MessageLite m) {
        send(c, me.uid, cmd, m);
    }

    private void red(int uid, int type, long k) {
        push(uid, S2C_MSG_RED_NTY, msg_red_nty.newBuilder().setRed(red_info.newBuilder().setRedtype(type).setChatkey(k)).build());
    }

    private Acc acc(int uid) { return accs.computeIfAbsent(uid, u -> new Acc()); }

    private Chat chat(long k) { return chats.computeIfAbsent(k, x -> new Chat()); }

    /** Who takes part in a chat: the two users of a private key, a group's members, a room's members. */
    private Collection<Integer> members(long k) {
        if (!isGroupKey(k)) {
            int hi = (int) (k >>> 32), lo = (int) k;
            return hi == lo ? List.of(hi) : List.of(hi, lo);
        }
        Group g = groups.get((int) k);
        if (g != null) return g.members;
        Room r = rooms.get((int) k);
        return r != null ? r.members : List.of();
    }

    private static boolean isGroupKey(long k) { return k < Integer.MAX_VALUE; }

    /** The peer in private chat key k, 0 when uid is not part of it. */
    private static int other(long k, int uid) {
        if (isGroupKey(k)) return 0;
        int hi = (int) (k >>> 32), lo = (int) k;
        return hi == uid ? lo : lo == uid ? hi : 0;
    }

    /** The private chat key of two users: the smaller uid in the high 32 bits. */
    public static long chatKey(int a, int b) { return ((long) Math.min(a, b) << 32) + Math.max(a, b); }

    private List<base_info> bases(Collection<Integer> uids) {
        List<base_info> out = new ArrayList<>();
        for (int u : uids) {
            Directory.User x = dir.byUid(u);
            if (x != null) out.add(base(x));
        }
        return out;
    }

    private static base_info base(Directory.User u) {
        return base_info.newBuilder().setUid(u.uid).setNickname(bs(u.nickname)).setHeadurl(bs(u.headurl)).setZone(bs(u.region))
                .setFid(u.fid).setSign(bs(u.sign)).build();
    }

    private group_base_info info(Group g) {
        return group_base_info.newBuilder().setGroupkey(g.key).setAttrversion(g.attrversion).setChatmsgno(chat(g.key).no).setGroupname(bs(g.name))
                .setGroupheadurl(bs(g.headurl)).setMembercnt(g.members.size()).setAddLimits(g.addLimits).build();
    }

    private static chat_room_info info(Room r) {
        return chat_room_info.newBuilder().setRoomkey(r.key).setRoomname(bs(r.name)).setPic(bs(r.pic)).setUsercnt(r.members.size()).build();
    }

    private static List<chat_top_info> tops(Map<Long, Long> m) {
        List<chat_top_info> out = new ArrayList<>();
        m.forEach((k, t) -> out.add(chat_top_info.newBuilder().setChatkey(k).setOpertime(t).build()));
        return out;
    }

    private static ByteString bs(String s) { return s == null ? ByteString.EMPTY : ByteString.copyFromUtf8(s); }

    private static String str(ByteString b) { return b.toStringUtf8(); }
}
