package com.solrenor.lib;

import android.net.Uri;

import com.solrenor.lib.contact.Contact;
import com.solrenor.lib.data.AccountInfo;
import com.solrenor.lib.data.GroupQRCode;
import com.solrenor.lib.data.HttpData;
import com.solrenor.lib.entity.ChatRoom;
import com.solrenor.lib.entity.Conversation;
import com.solrenor.lib.entity.Group;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.fim.FIMManagerImpl;
import com.solrenor.lib.http.api.been.UpLoadBean;

import java.util.List;

import rx.Observable;

/**
 * Abstract facade for the IM client; getInstance always returns the FIMManagerImpl singleton.
 */
public abstract class FIMManager {
    public static FIMManager getInstance() {
        return FIMManagerImpl.getInstance();
    }

    /**
     * 离线登录（离线模式，通信功能将不可用）
     *
     * @param accountId 账号
     * @param password  密码
     * @param callback  登录监听
     */
    public abstract void fastLogin(String accountId, String password, FIMCallBack callback);

    /**
     * 登录
     *
     * @param accountId 账号Id
     * @param password  密码
     * @param authCode  极光推送code
     * @param uiSetting 客户端ui及功能配置
     * @param brand     当前主题名称， 如果为null，将使用默认名
     * @param callback  回调接口
     */
    public abstract void login(String accountId, String password,
                               String authCode, int uiSetting, String brand, FIMCallBack callback);

    /**
     * 游客登录
     *
     * @param callback 回调接口
     */
    public abstract void guestLogin(FIMCallBack callback);

    /**
     * 加好友方式1
     *
     * @param account 加对方的账号
     * @param msg     消息
     */
    public abstract void addFriend(String account, String msg);

    /**
     * 加好友方式2
     *
     * @param fid 加对方的信息ID
     * @param msg 消息
     */
    public abstract void addFriendByFid(int fid, String msg);

    /**
     * 更新会话列表 没回调 需要在 ConversationRefreshEvent 事件中获取
     */
    public abstract void getConversationList();

    /**
     * No return value; results are delivered outside this call.
     */
    public abstract void getAddressBook();

    /**
     * 上传通讯录
     *
     * @param contacts 通讯录联系人
     */
    public abstract void uploadAddressBook(List<Contact> contacts);

    /**
     * No return value; results are delivered outside this call.
     */
    public abstract void getOffLineData();

    /**
     * 获取邀请数据
     */
    public abstract void getInviteData();

    /**
     * 忘記密碼的時候，获取验证码
     *
     * @param countryCode 国家区号，email时传 ""
     * @param phoneNumber 手机号，email 是传 ""
     * @param email       email地址，手机号是传 ""
     * @param account     账号
     * @param type 类型：1=注册，2=忘记密码，3重置支付密,4绑定手机号，5绑定邮箱
     * @return HttpData<Integer>
     */
    public abstract Observable<HttpData<Integer>> getValidCode(String countryCode, String phoneNumber, String email,String account, int type);

    /**
     * 获取验证码 邮箱
     *
     * @param email 邮箱
     * @param type 类型：1=注册，2=忘记密码，3重置支付密
     * @return HttpData<Integer>
     */
    public abstract Observable<HttpData<Integer>> getValidByEmail(String email, int type);

    /**
     * 忘记密码、支付密码
     * @param account           账号（ID、手机号，(手机号要加上区号)或邮箱）
     * @param newPassword       密码
     * @param smsCode           验证码
     * @return 请求结果
     */
    public abstract Observable<HttpData<Integer>> forgetLoginPassWD(String account, String smsCode, String newPassword);

    /**
     * 忘记密码、支付密码 邮箱
     * @param newPassword       密码
     * @param smsCode           验证码
     * @return 请求结果
     */
    public abstract Observable<HttpData<Integer>> forgetLoginPassByEmail(String email, String smsCode, String newPassword);

    /**
     * 设置登录密码
     *
     * @param loginPassword     登录密码
     * @return 请求结果
     */
    public abstract Observable<HttpData<Integer>> setLoginPassWD(String loginPassword);

    /**
     * 修改密码
     *
     * @param oldPassword     旧的登录密码
     * @param newPassword     登录密码
     * @return 请求结果
     */
    public abstract Observable<HttpData<Integer>> modifyLoginPassWD( String oldPassword , String newPassword);

    /**
     * 获取登录密码状态
     */
    public abstract Observable<HttpData<Integer>> getLoginPasswdState();

    /**
     * 设置支付密码
     * @param payPassword       支付密码
     * @return 请求结果
     */
    public abstract Observable<HttpData<Integer>> setPayPassword(String payPassword);

    /**
     * 忘记密码、支付密码
     * @param account           账号（ID、手机号，(手机号要加上区号)或邮箱）
     * @param newPassword       密码
     * @param smsCode           验证码
     * @return 请求结果
     */
    public abstract Observable<HttpData<Integer>> forgetPayPassWD(String account, String smsCode, String newPassword);

    /**
     * 修改密码
     *
     * @param oldPassword 旧的支付密码
     * @param newPassword 支付密码
     * @return 请求结果
     */
    public abstract Observable<HttpData<Integer>> modifyPayPassWD( String oldPassword , String newPassword);

    /**
     * 設置passportName
     * @param fName passportName密码
     * @return 请求结果
     */
    public abstract Observable<HttpData<Integer>> setFName(String fName);

    /**
     * 获取用户信息
     *
     * @param condition 查询条件 账号、账号ID、手机号、昵称
     * @param type      查询类型: 0. 账号ID查询  1.账号查询 （默认）  2.手机号查询
     * @param page      查询页码 默认0
     * @param pageSize  每页显示数据 默认1
     */
    public abstract void getUserInfo(String condition, int type, int page, int pageSize);

    /**
     *   发送聊天信息
     * @param content 信息
     * @param chatType 1.一对一 2.群聊
     * @param targetId 对方id
     */
    public abstract Observable<HttpData<Integer>> sendChatMsg(String content,int chatType,int targetId);

    /**
     * 获取通话用户信息
     *
     * @return AccountInfo
     */
    public abstract Observable<AccountInfo> setAccountInfo(long uid, String account, String password, String nickname, String extra, String email);

    /**
     * 设置背景（文件类型）
     *
     * @param filesId 文件 Id
     */
    public abstract void setBackground(int filesId);

    /**
     * 文件上传
     *
     * @return UpLoadBean 上传后的对象类型信息
     */
    public abstract Observable<UpLoadBean> uploadFile(Uri fileUri);

    /**
     * 创建群聊
     *
     * @param uids        选择的用户信息
     * @param name        群组名称
     * @param groupIconId 群组头像fileId
     */
    public abstract void createGroup(List<Integer> uids, String name, String groupIconId);

    /**
     * 添加自定义推送参数
     *
     * @param authCode 极光注册PushId
     */
    public abstract void setPayAuthCode(String authCode);

    /**
     * 退出群
     *
     * @param groupId 群组id
     */
    public abstract void quitGroup(long groupId);

    /**
     * 解散群
     *
     * @param groupId 群组id
     */
    public abstract void dismissGroup(long groupId);

    /**
     * 发送信息
     *
     * @param message 消息
     */
    public abstract void sendMessage(Message message);

    /**
     * 清空消息记录
     *
     * @param cid 会话id
     */
    public abstract void clearChatMessage(long cid);

    /**
     * 会话回这条消息的人都已阅读
     *
     * @param cid 会话id
     */
    public abstract void setConfirmRead(long cid);

    /**
     * 获取当前用户黑名单
     */
    public abstract void getBlackList();

    /**
     * 黑名单添加和移除用户
     *
     * @param uid     黑名单用户ID
     * @param addOrDel true：添加，false 移除
     */
    public abstract void setBlackList(int uid, boolean addOrDel);

    /**
     * 是否在黑名单名单中
     *
     * @param uid 用户ID
     */
    public abstract boolean isBlackUser(int uid);

    /**
     * 获取用户群组信息
     *
     * @param cid 会话id
     */
    public abstract void getGroupUserList(long cid);

    /**
     * 邀请用户加入群组
     *
     * @param gid 群组id
     * @param uid 用户id
     */
    public abstract void inviteUserToGroup(long gid, List<Integer> uid);

    /**
     * 设置群内用户禁言时间
     *
     * @param gid   群组id
     * @param uid   用户id
     * @param time  禁言时间
     * @param cancel 是否取消禁言
     */
    public abstract void setForbidTime(long gid, int uid, int time, boolean cancel);

    /**
     * 设置群组权限 1.允许聊天 0.禁止聊天
     *
     * @param gid   群ID
     * @param gag 用户禁言
     */
    public abstract void setGroupLimits(long gid, int gag);

    /**
     * 修改群名称
     *
     * @param gid   群ID
     * @param name 群名称
     */
    public abstract void modifyGroupName(long gid, String name);

    /**
     * 修改群内用户的昵称
     *
     * @param gid     群ID
     * @param showName 修改的名称
     */
    public abstract void modifyGroupShowMyName(long gid, String showName);

    /**
     * 设置会话置顶
     *
     * @param cid 会话ID
     * @param cTop 是否置顶：false 取消置顶 true 置顶
     */
    public abstract void setChatTop(long cid, boolean cTop);

    /**
     * 会话是否置顶
     *
     * @param cid 会话ID
     */
    public abstract boolean isChatTopConversation(long cid);

    /**
     * 设置群组头像
     *
     * @param gid      群ID
     * @param fileId 头像 fileId
     */
    public abstract void setGroupHeadUrl(long gid, String fileId);

    /**
     * 转让群组
     *
     * @param gid       群ID
     * @param user_id 转让用户ID
     */
    public abstract void setGroupHost(int gid, int user_id);

    /**
     * 设置群公告
     *
     * @param gid   群ID
     * @param note 群公告
     */
    public abstract void modifyGroupNotify(long gid, String note);

    /**
     * 群公告
     *
     * @param gid     群ID
     * @param msgId 群消息ID
     */
    public abstract void readGroupNotify(long gid, int msgId);

    /**
     * 删除消息
     *
     * @param cid      群ID
     * @param deleteId 删除的ID
     */
    public abstract void delMessage(long cid, int deleteId);

    /**
     * Void method; the nickname list is not returned here.
     */
    public abstract void getGroupNickNameList(long cid);

    /**
     * Void method; the outcome is not returned to the caller.
     */
    public abstract void authPcLogin(int type, String code);

    /**
     * 扫码或点击群二维码，返回群验证信息。
     * @param code 二维码内容
     */
    public abstract void getQRCodeContent(String code);

    /**
     * 设置是否允许搜索群,默认是开启的，“0”关闭，“1”开启。
     * 当值为0时，不允许被搜索也不允许被查询
     */
    public abstract void setGroupLookLimits(long gid, int cardLimit);

    /**
     * Takes the same cardLimit int form as setGroupLookLimits.
     */
    public abstract void setGroupInfoLimits(long gid, int cardLimit);

    /**
     * Takes the same cardLimit int form as setGroupLookLimits.
     */
    public abstract void setGroupSendMsgLimits(long gid, int cardLimit);

    /**
     * timeSetting is an int per group id; getSnapChatTimeConversation reads it back per
     * conversation id.
     */
    public abstract void setSnapChat(long gid, int timeSetting);

    /**
     * Pairs with isScreenShotConversation for reading the flag back.
     */
    public abstract void setScreenShot(long cid, boolean forbid);

    /**
     * Reads the flag set by setScreenShot.
     */
    public abstract boolean isScreenShotConversation(long cid);

    /**
     * Returns the value set through setSnapChat.
     */
    public abstract int getSnapChatTimeConversation(long cid);

    /**
     * Void; the result is not returned.
     */
    public abstract void getRedBag(int redIds);

    /**
     * Void; details are not returned here.
     */
    public abstract void getRedBagInfo(int redIds);

    /**
     * Returns an int, not a boolean.
     */
    public abstract int isChatWithAnchor(long cid);

    //设置隐私 1 搜索隐私
    public abstract void setPrivacy(int type, int limits);

    /**
     * 设置会话是否免打扰 True 免打扰  False 取消免打扰
     */
    public abstract void setMuteNotifications(long cid, boolean isMute);


    /**
     * Reads the flag set by setMuteNotifications.
     */
    public abstract boolean isMuteConversation(long cid);


    /**
     * 获取数据库离线消息记录
     *
     * @param cid 会话Id
     * @return List<Message>
     */
    public abstract List<Message> getUnReadMessageList(long cid);

    /**
     * 获取数据库图片消息记录
     *
     * @param cid 会话Id
     * @return List<Message>
     */
    public abstract List<Message> getGroupImages(long cid);

    /**
     * Takes no conversation id.
     */
    public abstract List<Message> getMediaMessageList();


    /**
     * Takes no conversation id.
     */
    public abstract List<Message> getLinkMessageList();

    /**
     * Takes no conversation id.
     */
    public abstract List<Message> getFileMessageList();

    /**
     * 获取数据库的第一条未读消息
     * @param cid 会话Id
     * @return Message
     */
    public abstract Message getFirstUnReadMessage(long cid);
    /**
     * 获取数据库邀請記錄
     *
     * @param cid 会话Id
     * @param uid 用户Id
     * @return Message
     */
    public abstract Message getInviteMessage(long cid, int uid);


    /**
     * 删除会话
     *
     * @param cid 会话Id
     */
    public abstract void delConversation(long cid);

    /**
     * 获取群公告
     *
     * @param cid 群id
     */
    public abstract String getGroupLastMessage(int cid);

    /**
     * 删除消息
     *
     * @param cid 会话Id
     * @param mid 消息Id
     */
    public abstract void delMessageById(long cid, long mid);

    /**
     * 更新会话
     *
     * @param cid 会话Id
     */
    public abstract void updateConversation(long cid);

    /**
     * 获取会话
     *
     * @param cid 会话Id
     * @return Conversation
     */
    public abstract Conversation getConversation(long cid);

    /**
     * 查询聊天记录列表
     *
     * @param cid     会话Id
     * @param content 聊天内容
     * @param type    查询类型
     * @return List<Message>
     */
    public abstract List<Message> getSearchChatLogList(long cid, String content, int type);

    //查询所有聊天记录列表
    public abstract List<Message> getSearchAllChatLogList(String content);

    /**
     * 获取群用户数量
     *
     * @param gid 群Id
     * @return 群用户数量
     */
    public abstract long getGroupMemberCount(long gid);

    /**
     * 获取群信息
     *
     * @param gid 群Id
     * @return Group
     */
    public abstract Group getGroupsInfo(long gid);


    /**
     * 拉取群信息
     *
     * @param groupIds  群Id 集合
     * @param getMember 是否拉完成群数据（true为拉去群成员列表）。
     */
    public abstract void getGroupsInfo(List<Long> groupIds, boolean getMember);

    /**
     * 判断用户是否群成员
     *
     * @param uid 用户Id
     * @return boolean
     */
    public abstract boolean isGroupUser(int uid, long gid);

    /**
     * Needs both the user id and the group id.
     */
    public abstract String getShowName(int uid, long gid);

    /**
     * Void; the list is not returned here.
     */
    public abstract void getFriendsList();

    /**
     * Void; the list is not returned here.
     */
    public abstract void getGroupList();

    /**
     * Void; the list is not returned here.
     */
    public abstract void getApplyFriendList();

    /**
     * status is passed through as an int.
     */
    public abstract void handleFriendApply(long uid, int status);


    /**
     * Takes an int user id, while getUser takes a long.
     */
    public abstract String getUserName(int userId);

    /**
     * Takes a conversation id rather than a user id.
     */
    public abstract boolean isMyFriend(long cid);

    /**
     * Synchronous lookup by a long user id.
     */
    public abstract User getUser(long uid);

    /**
     * Overload with no paging.
     */
    public abstract List<User> getGroupMemberList(long cid);

    /**
     * Paged overload taking a group id instead of a conversation id.
     */
    public abstract List<User> getGroupMemberList(long gid, int page, int pageSize);

    /**
     * 获取房间成员
     * @param roomId 聊天室id
     * @param page 分页
     * @param pageSize 一页条数
     */
    public abstract void getChatRoomMembers(int roomId, int page, int pageSize);

    /**
     * Clears every conversation, unlike clearChatMessage which takes one cid.
     */
    public abstract void clearAllMessage();

    /**
     * Looks up by fid, the same id addFriendByFid takes.
     */
    public abstract User getUserByFid(int fid);

    /**
     * 获取会话信息
     *
     * @param cid 会话ID
     */
    public abstract String getConversationName(long cid);

    /**
     * Removes a friend by an int user id.
     */
    public abstract void deleteFriend(int uid);

    /**
     * fid is the same kind of id addFriendByFid takes.
     */
    public abstract void modifyAlias(int fid, String alias);

    /**
     * These profile setters return nothing.
     */
    public abstract void setHeadUrl(String url);

    /**
     * Void; the outcome is not returned.
     */
    public abstract void setName(String name);

    /**
     * Void; the outcome is not returned.
     */
    public abstract void setSign(String sign);

    /**
     * Void; the outcome is not returned.
     */
    public abstract void setRegion(String region);

    /**
     * Asynchronous; the QR data arrives through the Observable.
     */
    public abstract Observable<GroupQRCode> getGroupQRCode(int gkey);

    /**
     * Takes a long uid, unlike most user methods here, which take an int.
     */
    public abstract void complaint(long uid, String type, String reason);

    /**
     * 通过验证码加群
     *
     * @param group_id         加群的群ID
     * @param expire           群二维码的有效期
     * @param group_check_code 群验证信息
     */
    public abstract void joinGroupByQrCode(int group_id, int expire, String group_check_code);

    /**
     * Despite its name, this is keyed by gid.
     */
    public abstract Observable<HttpData<String>> getGroupCodeByGroupKey(int gid);

    /**
     * Removes several members in one call.
     */
    public abstract void delGroupMember(long gid, List<Integer> uid);

    /**
     * A second rename entry point next to modifyGroupName, with the same long gid and name
     * arguments.
     */
    public abstract void changeGroupName(long gid, String name);

    /**
     * List overload; the other overload sets one user by status.
     */
    public abstract void setGroupAdmin(long gid, List<Integer> uid);

    /**
     * status chooses the change for a single user, unlike the list overload.
     */
    public abstract void setGroupAdmin(long cid,int uid,int status);

    /**
     * Int overload; the other dismissGroup takes a long id.
     */
    public abstract void dismissGroup(int gid);

    /**
     * Removes admin rights from several users at once.
     */
    public abstract void delGroupAdmin(long gid, List<Integer> uid);

    /**
     * Chat-room ids are ints, while conversation ids elsewhere are longs.
     */
    public abstract void quitChatRoom(int cid);

    /**
     * Phone number and area code go as separate strings.
     */
    public abstract void setPhoneNum( String countryCode, String phoneNum, String validCode);

    /**
     * Whole-conversation delete by a long cid.
     */
    public abstract void delChatMsg( long cid);
    /**
     * Deletes one message in a chat room.
     */
    public abstract void delChatRoomMsg(int cid, int delete_id);

    /**
     * Void; the list is not returned here.
     */
    public abstract void getChatRoomList();

    /**
     * Chat-room moderation uses an int room id and an int user id.
     */
    public abstract void chatRoomKickOut(int cid, int user_id);
    /**
     * status true and false toggle the restriction.
     */
    public abstract void chatRoomForbid(int cid, int user_id, boolean status);

    /**
     * status true and false toggle admin rights.
     */
    public abstract void chatRoomAdmin(int cid, int user_id, boolean status);

    /**
     * Chat-room counterpart of sendMessage.
     */
    public abstract void sendChatRoomMessage(Message message);

    /**
     * Pairs with quitChatRoom.
     */
    public abstract void joinChatRoom(int cid);

    /**
     * Void; the messages are not returned here.
     */
    public abstract void getChatRoomMsgList(int cid);

    /**
     * Synchronous lookup by room id.
     */
    public abstract ChatRoom getChatRoom(int cid);

    /**
     * Takes no room id, so it refers to the current room.
     */
    public abstract List<User> getCurrentRoomMembers();

    /**
     * Batch lookup by long user ids.
     */
    public abstract List<User> getUserList(List<Long> uids);

}
