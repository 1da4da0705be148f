/*
 * Acts as one entry point for the messaging library. Each call does one of three things: it passes
 * a request to the HTTP layer and hands back its rx Observable, it sends a socket command through
 * MessageUtils whose reply is handled elsewhere, or it reads the local database managers and
 * publishes the result on EventBus. Login state comes only from whether UserData holds a user.
 * Most local reads return an empty list, null, 0 or "" when no user is logged in. The friend,
 * group and conversation list calls return nothing and post sticky events instead, so a subscriber
 * that registers later still receives the latest list. Deletions change both stored records and
 * in-memory chat or conversation state, then notify listeners.
 */
package com.solrenor.lib.fim;

import android.net.Uri;
import android.text.TextUtils;

import com.solrenor.R;
import com.solrenor.lib.BackgroundTasks;
import com.solrenor.lib.FIMApp;
import com.solrenor.lib.FIMCallBack;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.contact.Contact;
import com.solrenor.lib.data.AccountInfo;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.data.GroupQRCode;
import com.solrenor.lib.data.HttpData;
import com.solrenor.lib.data.HttpEntity;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.db.ConversationManager;
import com.solrenor.lib.db.DaoManager;
import com.solrenor.lib.db.GroupMananger;
import com.solrenor.lib.db.MessageManager;
import com.solrenor.lib.db.UserManager;
import com.solrenor.lib.entity.ChatRoom;
import com.solrenor.lib.entity.Conversation;
import com.solrenor.lib.entity.Group;
import com.solrenor.lib.entity.IMChatTop;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.event.ChatMessageDelEvent;
import com.solrenor.lib.event.ConversationEvent;
import com.solrenor.lib.event.ConversationRemoveEvent;
import com.solrenor.lib.event.FriendListEvent;
import com.solrenor.lib.event.GroupEvent;
import com.solrenor.lib.http.api.been.UpLoadBean;
import com.solrenor.lib.utils.MessageInfoUtil;
import com.solrenor.lib.websocket.MessageUtils;
import com.solrenor.lib.websocket.NetMgr;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public class FIMManagerImpl extends FIMManager {
    /**
     * Created eagerly when the class loads and never reassigned, so getInstance returns this same
     * object on every call.
     */
    private static FIMManagerImpl fimManager = new FIMManagerImpl();

    public static FIMManagerImpl getInstance() {
        return fimManager;
    }

    /**
     * Being logged in is judged only by UserData holding a cached user, not by socket
     * connectivity. Many methods below use this as a guard and return early or return an empty
     * result.
     */
    public boolean checkLogin() {
        return UserData.INSTANCE.getUser() != null;
    }

    @Override
    public void login(String account, String password, String extra, int lan, String pcAuthKey, FIMCallBack callBack) {
        // All credentials go to UserData, and the outcome is reported through the callback.
        // Nothing is stored here.
        UserData.INSTANCE.login(account, password, extra, lan, pcAuthKey, callBack);
    }

    @Override
    public void fastLogin(String account, String fastKey, FIMCallBack callBack) {
        UserData.INSTANCE.fastLogin(account, fastKey, callBack);
    }

    @Override
    public void guestLogin(FIMCallBack callBack) {
        UserData.INSTANCE.guestLogin(callBack);
    }

    @Override
    public Observable<HttpData<Integer>> getValidCode(String countryCode, String phoneNumber, String email, String account, int type) {
        // The Observable is returned untouched. The caller subscribes and reads the HttpData
        // result, including the Integer payload.
        return HttpEntity.INSTANCE.getValidCode(countryCode, phoneNumber, email, account, type);
    }

    @Override
    public Observable<HttpData<Integer>> getValidByEmail(String email, int type) {
        return HttpEntity.INSTANCE.getValidByEmail(email, type);
    }

    @Override
    public Observable<HttpData<Integer>> setPayPassword(String password) {
        return HttpEntity.INSTANCE.setPayPassWD(password);
    }

    @Override
    public Observable<AccountInfo> setAccountInfo(long uid, String account, String password, String nickname, String extra, String email) {
        return HttpEntity.INSTANCE.setAccountInfo(uid, account, password, nickname, extra, email);
    }

    @Override
    public Observable<HttpData<Integer>> forgetPayPassWD(String account, String validCode, String passWD) {
        return HttpEntity.INSTANCE.forgetPayPassWD(account, validCode, passWD);
    }

    @Override
    public Observable<HttpData<Integer>> modifyPayPassWD(String oldPasswd, String newPasswd) {
        return HttpEntity.INSTANCE.modifyPayPassWD(oldPasswd, newPasswd);
    }

    @Override
    public Observable<HttpData<Integer>> setLoginPassWD(String passWD) {
        return HttpEntity.INSTANCE.setLoginPassWD(passWD);
    }

    @Override
    public Observable<HttpData<Integer>> forgetLoginPassWD(String account, String validCode, String passWD) {
        return HttpEntity.INSTANCE.forgetLoginPassWD(account, validCode, passWD);
    }

    @Override
    public Observable<HttpData<Integer>> forgetLoginPassByEmail(String email, String validCode, String passWD) {
        return HttpEntity.INSTANCE.forgetLoginPassByEmail(email, validCode, passWD);
    }

    @Override
    public Observable<HttpData<Integer>> modifyLoginPassWD(String oldPasswd, String newPasswd) {
        return HttpEntity.INSTANCE.modifyLoginPassWD(oldPasswd, newPasswd);
    }

    @Override
    public Observable<HttpData<Integer>> getLoginPasswdState() {
        return HttpEntity.INSTANCE.getLoginPasswdState();
    }

    @Override
    public Observable<HttpData<Integer>> setFName(String name) {
        return HttpEntity.INSTANCE.setFName(name);
    }

    @Override
    public Observable<UpLoadBean> uploadFile(Uri uri) {
        return HttpEntity.INSTANCE.uploadFile(uri);
    }

    @Override
    public void authPcLogin(int type, String code) {
        // Sends the PC authorization as a socket command only. No local state changes and nothing
        // is returned.
        MessageUtils.msg_pcauth(type, code);
    }

    @Override
    public void getInviteData() {
        HttpEntity.INSTANCE.getInviteData();
    }

    @Override
    public Observable<HttpData<String>> getGroupCodeByGroupKey(int groupKey) {
        return HttpEntity.INSTANCE.getGroupCodeByGroupKey(groupKey);
    }

    @Override
    public Observable<GroupQRCode> getGroupQRCode(int groupId) {
        return HttpEntity.INSTANCE.getGroupQRCode(groupId);
    }

    @Override
    public void getQRCodeContent(String code) {
        HttpEntity.INSTANCE.getQRCodeContent(code);
    }

    @Override
    public void complaint(long chatKey, String type, String reason) {
        HttpEntity.INSTANCE.complaint(chatKey, type, reason);
    }

    /**
     * 获取好友列表
     */
    @Override
    public void getFriendsList() {
        // Runs on a BackgroundTasks worker, so the database read and the event post stay off the
        // caller's thread.
        BackgroundTasks.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The incremental friend request goes out only when the socket is connected. The
                // cached list below is read and posted either way, so an offline caller still gets
                // the stored friends.
                if (NetMgr.getInstance().isConnected()) {
                    MessageUtils.msg_get_friend_incr_list();
                }
                List<User> users = FriendsManager.getInstance().getFriendsList();
                // Posted sticky, so a screen that subscribes after this call still receives the
                // most recent friend list.
                EventBus.getDefault().postSticky(FriendListEvent.getInstance(users));
            }
        });
    }

    @Override
    public User getUser(long id) {
        if (!checkLogin()) return null;
        // Returns the cached user directly. On a cache miss it sends a user-info request and
        // returns null now; the fetched user is not returned by this call.
        User cacheUser = UserManager.getInstance().getChatUser(id);
        if (cacheUser == null)
            FIMManager.getInstance().getUserInfo("", (int) id, 0, 0);
        return cacheUser;
    }

    @Override
    public boolean isMyFriend(long id) {
        // Linear scan of the stored friend list by id. An empty list gives false.
        List<User> userList = FriendsManager.getInstance().getFriendsList();
        for (User user : userList) {
            if (user.getId() == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void modifyAlias(int id, String alias) {
        if (!checkLogin()) return;
        MessageUtils.msg_set_alias(id, alias);
    }

    public String getAlias(int id) {
        return UserManager.getInstance().getAlias(id);
    }

    @Override
    public String getShowName(int userId, long chatKey) {
        if (!checkLogin()) return "";
        // In group chats the member's group nickname is preferred. For example, a member who set
        // "Ann" in the group shows as "Ann" even if they have an alias. Otherwise, or when that
        // name is empty, it falls back to getUserName.
        if (FIMUtils.isGroup(chatKey)) {
            String groupShowName = GroupMananger.getInstance().getGroupShowName(chatKey, userId);
            if (groupShowName != null && !TextUtils.isEmpty(groupShowName)) return groupShowName;
        }
        return getUserName(userId);
    }

    @Override
    public String getUserName(int userId) {
        // A local alias wins over the user's own name. The fallback goes through getUser, which
        // may pass null to FIMApp.getUserName on a cache miss and also triggers a server fetch.
        String alias = getAlias(userId);
        if (!TextUtils.isEmpty(alias)) return alias;
        return FIMApp.getUserName(getUser(userId));
    }

    @Override
    public void getGroupList() {
        if (!checkLogin()) return;
        // Builds display data for every stored group before posting them together as one sticky
        // GroupEvent.
        List<Group> groupList = GroupMananger.getInstance().getGroups();
        Group group;
        for (int i = 0; i < groupList.size(); i++) {
            group = groupList.get(i);
            // Loads one page of members (page 0, size 32). It is used both for a fallback name and
            // for head images.
            List<User> users = GroupMananger.getInstance().getGroupUser(group.getId(), 0, 32);
            // A group with an empty stored name gets a name made from the loaded members'
            // nicknames.
            if (group.getGroupname().isEmpty()) group.setGroupname(getGroupName(users));
            // Head URLs are cleared first so that repeated calls rebuild the list instead of
            // adding to it.
            group.clearHeadUrl();
            // A group with its own head URL shows only that image. Otherwise each loaded member's
            // head URL is added, which gives up to 32 entries.
            if (group.getGroupheadurl() != null && group.getGroupheadurl().length() > 0) {
                group.addHeadUrl(group.getGroupheadurl());
            } else {
                for (int j = 0; j < users.size(); j++) {
                    group.addHeadUrl(users.get(j).getHeadUrl());
                }
            }
        }
        EventBus.getDefault().postSticky(GroupEvent.getInstance(groupList));
    }

    @Override
    public void getApplyFriendList() {
        if (!checkLogin()) return;
        MessageUtils.msg_friend_apply_list();
    }

    @Override
    public void handleFriendApply(long applyId, int state) {
        if (!checkLogin()) return;
        MessageUtils.msg_handle_friend_apply(applyId, state);
    }

    @Override
    public void getConversationList() {
        // When the database is not open this returns without posting, so subscribers keep whatever
        // sticky ConversationEvent they already had.
        if (!DaoManager.getInstance().isOpen()) return;
        List<Conversation> conversation = ConversationManager.getInstance().getConversations();
        ConversationEvent instance = ConversationEvent.getInstance(conversation);
        EventBus.getDefault().postSticky(instance);
        // The same list is also given to FIMConversation, so the event and the in-memory
        // conversation holder see identical data.
        FIMConversation.getInstance().addConversations(conversation);
    }

    @Override
    public void getGroupsInfo(List<Long> groupIds, boolean getMember) {
        if (!checkLogin()) return;
        // Sends one request per group. The third argument is 1 only for the last id, marking the
        // end of the batch. For example, ids [5, 7, 9] send flags 0, 0, 1. An empty list sends
        // nothing.
        for (int i = 0; i < groupIds.size(); i++)
            MessageUtils.msg_get_group_info(groupIds.get(i), getMember ? 1 : 0, i == groupIds.size() - 1 ? 1 : 0);
    }

    @Override
    public Group getGroupsInfo(long groupId) {
        if (!checkLogin()) return null;
        return GroupMananger.getInstance().getGroup(groupId);
    }

    @Override
    public List<User> getGroupMemberList(long groupId, int page, int pageSize) {
        if (!checkLogin()) return new ArrayList<>();
        List<User> users = GroupMananger.getInstance().getGroupUser(groupId, page, pageSize);
        // Aliases overwrite the nickname on the returned User objects themselves, and the id is
        // narrowed to int for the alias lookup. Members without an alias keep their stored
        // nickname.
        for (int i = 0; i < users.size(); i++) {
            String alias = getAlias((int) users.get(i).getId());
            if (alias != null && alias.length() != 0) users.get(i).setNickName(alias);
        }
        return users;
    }

    @Override
    public List<User> getGroupMemberList(long chatKey) {
        if (!checkLogin()) return new ArrayList<>();
        List<User> users = GroupMananger.getInstance().getGroupUser(chatKey);
        for (int i = 0; i < users.size(); i++) {
            String alias = getAlias((int) users.get(i).getId());
            if (alias != null && alias.length() != 0) users.get(i).setNickName(alias);
        }
        // Unlike the paged variant, this full member list is sorted with FriendListEvent.sortUsers
        // before it is returned.
        return FriendListEvent.sortUsers(users);
    }

    @Override
    public long getGroupMemberCount(long groupId) {
        if (!checkLogin()) return 0L;
        return GroupMananger.getInstance().getGroupMemberCount(groupId);
    }

    @Override
    public void getGroupUserList(long groupId) {
        if (!checkLogin()) return;
        MessageUtils.msg_get_group_member_list((int) groupId);
    }

    @Override
    public void getGroupNickNameList(long groupId) {
        if (!checkLogin()) return;
        MessageUtils.msg_get_group_nickname_list((int) groupId);
    }

    @Override
    public List<User> getUserList(List<Long> userIds) {
        if (!checkLogin()) return new ArrayList<>();
        List<User> userList = new ArrayList<>();
        // The result has the same size and order as userIds. An id not in the cache yields a null
        // entry, and no fetch is triggered.
        for (int i = 0; i < userIds.size(); i++) {
            userList.add(UserManager.getInstance().getChatUser(userIds.get(i)));
        }
        return userList;
    }

    @Override
    public void inviteUserToGroup(long groupKey, List<Integer> ids) {
        if (!checkLogin()) return;
        // The add request is sent first. A centre-tip message is then built and sent to the group:
        // the inviter's name, the invite text, the invitees' nicknames, then the join text.
        MessageUtils.msg_add_group_member(groupKey, ids);
        int id = (int) UserData.INSTANCE.getUid();
        String userName = FIMManager.getInstance().getUserName(id);
        StringBuilder content = new StringBuilder();
        content.append(userName + FUIKit.getString(R.string.invite));
        User user;
        // Invitees missing from the cache are left out of the text. For example, ids [3, 4] with
        // both cached give "me + invite + Bob、Cat + inviteJoinGroup".
        for (int i = 0; i < ids.size(); i++) {
            user = getUser(ids.get(i));
            if (user != null) {
                content.append(user.getNickName());
                if (i != ids.size() - 1) content.append("、");
            }
        }
        // The tip is routed through sendMessage, which picks the group path for this key.
        Message message = MessageInfoUtil.buildMessage(FIMMessageType.CENTER_TIP, content.append(FUIKit.getString(R.string.inviteJoinGroup)).toString(), groupKey);
        FIMManager.getInstance().sendMessage(message);
    }

    @Override
    public void dismissGroup(long groupId) {
        checkLogin();
        // Sends the dismiss command for the long group id. The int overload further down sends the
        // same command.
        MessageUtils.msg_dismiss_group(groupId);
    }

    @Override
    public void quitGroup(long chatKey) {
        if (!checkLogin()) return;
        List<Integer> ids = new ArrayList<>();
        // Quitting is a member deletion whose only id is the current user's own uid, narrowed to
        // int.
        ids.add(UserData.INSTANCE.getUser().getUid().intValue());
        MessageUtils.msg_del_group_member(chatKey, ids);
    }

    @Override
    public void delGroupMember(long groupId, List<Integer> ids) {
        if (!checkLogin()) return;
        MessageUtils.msg_del_group_member(groupId, ids);
    }

    @Override
    public void createGroup(List<Integer> ids, String groupUtm, String groupName) {
        if (!checkLogin()) return;
        // The creation request is stamped with FIMApp.getCurTime() together with the given
        // members, utm value and name.
        MessageUtils.msg_create_group_chat(ids, FIMApp.getCurTime(), groupUtm, groupName);
    }

    @Override
    public void deleteFriend(int id) {
        if (!checkLogin()) return;
        MessageUtils.msg_delete_friend(id);
    }

    @Override
    public void changeGroupName(long groupId, String groupName) {
        if (!checkLogin()) return;
        // The new name is stored in GroupMananger before the request is sent. modifyGroupName
        // below sends the same command without this step or the login check.
        GroupMananger.getInstance().setChangeGroupName(groupName);
        MessageUtils.msg_modify_groupname(groupId, groupName);
    }

    /**
     * Joins nicknames, each followed by "、". For example, [Ann, Bob] gives "Ann、Bob、", and an
     * empty list gives "".
     */
    public static String getGroupName(List<User> users) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < users.size(); i++) {
            stringBuilder.append(users.get(i).getNickName()).append("、");
        }
        return stringBuilder.toString();
    }

    @Override
    public void getAddressBook() {
        MessageUtils.msg_get_addressbook();
    }

    @Override
    public void uploadAddressBook(List<Contact> mContactList) {
        // Uploads contacts in batches of 10. The index i moves forward inside the inner loop, not
        // in the for header, so each pass starts where the previous batch ended. An empty list
        // sends nothing.
        for (int i = 0; i < mContactList.size(); ) {
            int toIndex = i + 10;
            // The end of the sublist is clamped to the list size, so the final batch may be
            // shorter. Only its size is used below, as the inner loop count.
            List<Contact> contacts = mContactList.subList(i, toIndex > mContactList.size() ? mContactList.size() : toIndex);
            JsonArray jsonArray = new JsonArray();
            for (int l = 0; l < contacts.size(); l++) {
                JsonObject jsonObject = new JsonObject();
                // Reads the outer list at the running index i, which stays in step with the batch
                // because i is incremented after each entry. The phone and name are stringified
                // with + "".
                jsonObject.addProperty("p", mContactList.get(i).getP() + "");
                jsonObject.addProperty("n", mContactList.get(i).getN() + "");
                jsonArray.add(jsonObject);
                i++;
            }
            // The second argument is true only for the batch that reaches the end. For example, 23
            // contacts send batches of 10, 10 and 3, and only the third is marked last.
            MessageUtils.msg_upload_addressbook(jsonArray.toString(), i == mContactList.size());
        }
    }

    @Override
    public void getBlackList() {
        MessageUtils.msg_get_black_list();
    }

    @Override
    public void setSnapChat(long chatKey, int snapChatTime) {
        MessageUtils.msg_set_snapchat(chatKey, snapChatTime);
    }

    @Override
    public void setChatTop(long chatKey, boolean chatTop) {
        // Booleans become 1 for on and 2 for off. Mute, screenshot and blacklist use the same 1/2
        // encoding.
        MessageUtils.msg_set_chat_on_top(chatKey, chatTop ? 1 : 2);
    }

    @Override
    public void setMuteNotifications(long chatKey, boolean mute) {
        MessageUtils.msg_set_mute_notifications(chatKey, mute ? 1 : 2);
    }

    @Override
    public void setScreenShot(long chatKey, boolean forbid) {
        MessageUtils.msg_set_screenshot(chatKey, forbid ? 1 : 2);
    }

    @Override
    public void setBlackList(int userid, boolean black) {
        MessageUtils.msg_set_black_list(userid, black ? 1 : 2);
    }

    @Override
    public void delChatMsg(long chatKey) {
        // Asks the server to delete the chat's messages, removes the local conversation and posts
        // a non-sticky remove event. Stored messages are not cleared here, unlike delConversation.
        MessageUtils.msg_del_chat_msg(chatKey);
        ConversationManager.getInstance().removeConversation(chatKey);
        EventBus.getDefault().post(ConversationRemoveEvent.getInstance(chatKey));
    }

    @Override
    public void delMessage(long chatKey, int chatmsgno) {
        if (!checkLogin()) return;
        // Removes the message both from the database and from the in-memory list held by
        // ChatManagerKit, so an open chat stops showing it at once.
        MessageManager.getInstance().removeMessage(chatKey, chatmsgno);
        ChatManagerKit.getInstance().removeMessage(chatKey, chatmsgno);
    }

    @Override
    public void delMessageById(long chatKey, long messageId) {
        if (!checkLogin()) return;
        // The local store removes by messageId alone, while the in-memory chat list is given both
        // ids.
        MessageManager.getInstance().removeMessageById(messageId);
        ChatManagerKit.getInstance().removeMessageById(chatKey, messageId);
    }

    @Override
    public void clearAllMessage() {
        if (!checkLogin()) return;
        MessageManager.getInstance().clearAllMessage();
    }

    @Override
    public void delConversation(long id) {
        if (!checkLogin()) return;
        // Local only: the conversation and its stored messages are removed and listeners are told,
        // but no socket command is sent.
        ConversationManager.getInstance().removeConversation(id);
        MessageManager.getInstance().clearChatMessage(id);
        EventBus.getDefault().post(ConversationRemoveEvent.getInstance(id));
    }

    @Override
    public void clearChatMessage(long id) {
        if (!checkLogin()) return;
        // Stored messages for the chat are always cleared. The in-memory steps below run only when
        // this chat is the one currently open.
        MessageManager.getInstance().clearChatMessage(id);
        ChatInfo currentChatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        if (currentChatInfo != null && currentChatInfo.getChatId() == id) {
            ChatManagerKit.getInstance().clearAllMessage();
            // The event carries the chat id narrowed to int.
            EventBus.getDefault().post(ChatMessageDelEvent.getInstance((int) id));
            // An empty text message is built only to blank the conversation's last-message preview
            // through updateLastMessage. It is not sent.
            Message message = new Message();
            message.setMsgtype(FIMMessageType.TXT);
            message.setChatkey(id);
            message.setContent("");
            ConversationEvent.updateLastMessage(message);
        }
    }

    @Override
    public void modifyGroupName(long groupKey, String groupName) {
        // Sends the rename only. There is no login check and no pending name is stored, unlike
        // changeGroupName.
        MessageUtils.msg_modify_groupname(groupKey, groupName);
    }

    @Override
    public void modifyGroupNotify(long groupKey, String notify) {
        MessageUtils.msg_modify_groupnotify(groupKey, notify);
    }

    @Override
    public void modifyGroupShowMyName(long groupKey, String nickName) {
        MessageUtils.msg_set_group_nickname(groupKey, nickName);
    }

    @Override
    public List<Message> getSearchChatLogList(long chatKey, String keyword, int type) {
        if (!checkLogin()) return new ArrayList<>();
        // Type 0 searches text by keyword, type 2 returns file messages, and any other value
        // returns images followed by videos.
        if (type == 0) {
            return MessageManager.getInstance().queryMessageByKeyword(chatKey, keyword);
        } else if (type == 2) {
            return MessageManager.getInstance().queryMessageByMsgType(chatKey, FIMMessageType.FILE);
        } else {
            List<Message> images = MessageManager.getInstance().queryMessageByMsgType(chatKey, FIMMessageType.IMAGE);
            List<Message> videoList = MessageManager.getInstance().queryMessageByMsgType(chatKey, FIMMessageType.VIDEO);
            // The video results are appended to the list returned for images, so that list object
            // is changed and returned.
            images.addAll(videoList);
            return images;
        }
    }

    @Override
    public List<Message> getSearchAllChatLogList(String keyword) {
        if (!checkLogin()) return new ArrayList<>();
        return MessageManager.getInstance().getSearchChatLog(keyword);
    }

    @Override
    public List<Message> getGroupImages(long chatKey) {
        if (!checkLogin()) return new ArrayList<>();
        return MessageManager.getInstance().queryMessageByMsgType(chatKey, FIMMessageType.IMAGE);
    }

    @Override
    public boolean isMuteConversation(long id) {
        // Each of these flags is true exactly when the matching settings record exists for the
        // chat.
        return ConversationManager.getInstance().getMuteConversation(id) != null;
    }

    @Override
    public boolean isChatTopConversation(long id) {
        return ConversationManager.getInstance().getChatTopConversation(id) != null;
    }

    @Override
    public boolean isScreenShotConversation(long id) {
        return ConversationManager.getInstance().getScreenShotConversation(id) != null;
    }

    @Override
    public int getSnapChatTimeConversation(long id) {
        IMChatTop conversation = ConversationManager.getInstance().getSnapChatConversation(id);
        // The snap-chat time is kept in the record's operTime and cast to int. It is 0 when there
        // is no record.
        if (conversation != null) return (int) conversation.getOperTime();
        return 0;
    }

    @Override
    public void readGroupNotify(long chatKey, int notifyId) {
        MessageUtils.msg_read_group_notify(chatKey, notifyId);
    }

    @Override
    public boolean isBlackUser(int userId) {
        return UserManager.getInstance().isBlackUser(userId);
    }

    @Override
    public void addFriend(String account, String msg) {
        MessageUtils.msg_add_friend(account, msg);
    }

    @Override
    public void addFriendByFid(int fid, String msg) {
        MessageUtils.msg_add_friend_byfid(fid, msg);
    }

    @Override
    public void getUserInfo(String account, int id, int search_type, int need_friend_info) {
        MessageUtils.msg_get_user_info(account, id, search_type, need_friend_info);
    }

    @Override
    public void setGroupLimits(long groupKey, int limits) {
        MessageUtils.msg_set_groupadd_limits(groupKey, limits);
        // Unlike the other limit setters, this one also writes the new limit into the cached group
        // straight away, if that group is stored locally.
        Group group = GroupMananger.getInstance().getGroup(groupKey);
        if (group != null) {
            group.setAdd_limits(limits);
            GroupMananger.getInstance().addOrUpdateGroup(group);
        }
    }

    @Override
    public void setGroupSendMsgLimits(long groupKey, int sendLimits) {
        MessageUtils.msg_set_groupsendmsg_limit(groupKey, sendLimits);
    }

    @Override
    public void setGroupInfoLimits(long groupKey, int limits) {
        MessageUtils.msg_set_groupinfo_limits(groupKey, limits);
    }

    @Override
    public void setGroupLookLimits(long groupKey, int limits) {
        MessageUtils.msg_set_grouplook_limits(groupKey, limits);
    }

    @Override
    public void setGroupAdmin(long chatKey, List<Integer> ids) {
        MessageUtils.msg_set_groupadmin(chatKey, ids);
    }

    @Override
    public void setGroupAdmin(long group, int user, int attr) {
        MessageUtils.msg_set_groupadmin(group, user, attr);
    }

    @Override
    public void delGroupAdmin(long chatKey, List<Integer> ids) {
        MessageUtils.msg_del_groupadmin(chatKey, ids);
    }

    @Override
    public void setForbidTime(long groupKey, int userId, int forbidType, boolean cancel) {
        MessageUtils.msg_set_forbid_tm(groupKey, userId, forbidType, cancel);
    }

    @Override
    public void setHeadUrl(String headUrl) {
        MessageUtils.msg_set_headurl(headUrl);
    }

    @Override
    public void setGroupHeadUrl(long groupKey, String groupHeadUrl) {
        MessageUtils.msg_set_group_headurl(groupKey, groupHeadUrl);
    }

    @Override
    public void setName(String nickName) {
        MessageUtils.msg_set_name(nickName);
    }

    @Override
    public void setSign(String sign) {
        MessageUtils.msg_set_sign(sign);
    }

    @Override
    public void setRegion(String region) {
        MessageUtils.msg_set_region(region);
    }

    @Override
    public void setGroupHost(int groupKey, int newHost) {
        MessageUtils.msg_set_grouphost(groupKey, newHost);
    }

    @Override
    public void setBackground(int background) {
        MessageUtils.msg_set_background(background);
    }

    @Override
    public void setConfirmRead(long chatKey) {
        if (!checkLogin()) return;
        // Gathers the chatmsgno of every unread message in the chat and sends them in one read
        // receipt. It returns without sending when there are none.
        List<Message> unReadMessages = MessageManager.getInstance().getUnReadMessages(chatKey);
        if (unReadMessages.size() == 0) return;
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < unReadMessages.size(); i++) {
            ids.add(unReadMessages.get(i).getChatmsgno());
        }
        MessageUtils.msg_confirm_hasread_msg(chatKey, ids);
    }

    @Override
    public void joinGroupByQrCode(int groupKey, int expire, String key) {
        MessageUtils.msg_joingroup_byqrcode(groupKey, expire, key);
    }

    @Override
    public void getChatRoomList() {
        MessageUtils.msg_get_chatroom_list();
    }

    @Override
    public ChatRoom getChatRoom(int roomId) {
        // Answered from ChatRoomManager's local state, without any socket request.
        return ChatRoomManager.getChatRoom(roomId);
    }

    @Override
    public void joinChatRoom(int roomId) {
        MessageUtils.msg_join_chatroom(roomId);
    }

    @Override
    public void quitChatRoom(int roomId) {
        MessageUtils.msg_quit_chatroom(roomId);
    }

    @Override
    public void sendChatRoomMessage(Message message) {
        MessageUtils.msg_send_chatroom_msg(message);
    }

    @Override
    public void chatRoomKickOut(int roomId, int userId) {
        MessageUtils.msg_chatroom_kickout(roomId, userId);
    }

    @Override
    public void chatRoomForbid(int roomId, int userId, boolean forbid) {
        // Chat-room booleans are encoded as 1/0, not the 1/2 used for the chat settings above.
        MessageUtils.msg_chatroom_forbid(roomId, userId, forbid ? 1 : 0);
    }

    @Override
    public void chatRoomAdmin(int roomId, int userId, boolean admin) {
        MessageUtils.msg_chatroom_admin(roomId, userId, admin ? 1 : 0);
    }

    @Override
    public void delChatRoomMsg(int roomId, int msgId) {
        MessageUtils.msg_del_chatroom_msg(roomId, msgId);
    }

    @Override
    public void getChatRoomMembers(int roomId, int page, int size) {
        MessageUtils.msg_get_chatroom_members(roomId, page, size);
    }

    @Override
    public void getChatRoomMsgList(int roomId) {
        MessageUtils.msg_get_chatroom_history_msg(roomId);
    }

    @Override
    public void setPayAuthCode(String payAuthCode) {
        MessageUtils.msg_get_pay_auth_code(payAuthCode);
    }

    @Override
    public List<User> getCurrentRoomMembers() {
        return ChatRoomManager.getRoomUserList();
    }

    @Override
    public void sendMessage(Message message) {
        // The chat key alone decides whether the message goes out as a group message or a private
        // one.
        if (FIMUtils.isGroup(message.getChatkey())) {
            MessageUtils.msg_send_group_msg(message);
        } else {
            MessageUtils.msg_send_private_msg(message);
        }
    }

    @Override
    public void getRedBag(int rbId) {
        MessageUtils.msg_get_redbag(rbId);
    }

    @Override
    public void getRedBagInfo(int rbId) {
        MessageUtils.msg_get_redbag_info(rbId);
    }

    @Override
    public void getOffLineData() {
        MessageUtils.msg_get_offline_data();
    }

    @Override
    public List<Message> getUnReadMessageList(long chatKey) {
        if (!checkLogin()) return new ArrayList<>();
        return MessageManager.getInstance().getUnReadMessageList(chatKey);
    }

    @Override
    public Message getFirstUnReadMessage(long chatKey) {
        if (!checkLogin()) return null;
        return MessageManager.getInstance().getFirstUnReadMessage(chatKey);
    }

    @Override
    public int isChatWithAnchor(long chatKey) {
        // Group chats always give 0. For private chats the other party's id is derived from the
        // chat key and the current uid.
        if (FIMUtils.isGroup(chatKey)) return 0;
        int otherId = FIMUtils.getOtherId(chatKey, UserData.INSTANCE.getUid());
        User chatUser = UserManager.getInstance().getChatUser(otherId);
        // An uncached user, or any type other than 1 or 2, gives 0.
        if (chatUser != null) {
            //0普通用户， 1：主播 2 ：公会
            if (chatUser.getUserType() == 1) return 1;
            else if (chatUser.getUserType() == 2) return 2;
        }
        return 0;
    }

    @Override
    public void setPhoneNum(String countryCode, String phoneNum, String validCode) {
        // The arguments are passed to MessageUtils in a different order: phone number, code, then
        // country code.
        MessageUtils.msg_set_phonenum(phoneNum, validCode, countryCode);
    }

    @Override
    public List<Message> getFileMessageList() {
        // These list getters return null, not an empty list, when no user is logged in.
        if (!checkLogin()) return null;
        return MessageManager.getInstance().getFileMessageList();
    }

    @Override
    public List<Message> getLinkMessageList() {
        if (!checkLogin()) return null;
        return MessageManager.getInstance().getLinkMessageList();
    }

    @Override
    public List<Message> getMediaMessageList() {
        if (!checkLogin()) return null;
        return MessageManager.getInstance().getMediaMessageList();
    }

    @Override
    public void setPrivacy(int type, int state) {
        MessageUtils.msg_set_privacy(type, state);
    }

    @Override
    public Message getInviteMessage(long chatKey, int userId) {
        if (!checkLogin()) return null;
        return MessageManager.getInstance().getInviteMessage(chatKey, userId);
    }

    @Override
    public void updateConversation(long chatKey) {
        // The conversation is read on a background worker and posted sticky, so this returns
        // before the post happens.
        BackgroundTasks.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ConversationEvent.postSticky(ConversationManager.getInstance().getConversation(chatKey));
            }
        });
    }

    @Override
    public void dismissGroup(int groupKey) {
        checkLogin();
        MessageUtils.msg_dismiss_group(groupKey);
    }

    @Override
    public String getGroupLastMessage(int groupKey) {
        // No login check here. The preview text is derived from the last stored message by
        // ConversationEvent.getExtraText.
        Message message = MessageManager.getInstance().getLastMessage(groupKey);
        return ConversationEvent.getExtraText(message);
    }

    @Override
    public Conversation getConversation(long chatKey) {
        // Returns null when the database is not open. getConversationName passes that result on
        // unchanged.
        if (!DaoManager.getInstance().isOpen()) return null;
        return ConversationManager.getInstance().getConversation(chatKey);
    }

    @Override
    public String getConversationName(long chatKey) {
        return ConversationEvent.getConversationName(getConversation(chatKey));
    }

    @Override
    public Observable<HttpData<Integer>> sendChatMsg(final String content, final int chatType, final int targetId) {
        return HttpEntity.INSTANCE.sendChatMsg(content, chatType, targetId);
    }

    @Override
    public User getUserByFid(int fid) {
        if (!checkLogin()) return null;
        return UserManager.getInstance().getUserByFid(fid);
    }

    @Override
    public boolean isGroupUser(int userId, long groupKey) {
        // Note the argument order: the manager takes the group key first, then the user id.
        return GroupMananger.getInstance().isGroupUser(groupKey, userId);
    }
}
