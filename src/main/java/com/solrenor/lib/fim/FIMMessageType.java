/*
 * Integer codes for chat message types, with static checks that sort a type into groups: valid,
 * supported, deletable, readable, sent locally, file-based or normal. Several checks use numeric
 * ranges, so they depend on the code values rather than on the order of the declarations. New
 * codes placed inside a range join that group without any change to the check.
 */
package com.solrenor.lib.fim;

public class FIMMessageType {
    public static final int TXT = 1;// 文本消息
    public static final int VOICE = 2;//语音
    public static final int IMAGE = 4; // 图片
    /**
     * VIDEO is 3 and IMAGE is 4, in the reverse of their declaration order. The range checks use
     * the numbers.
     */
    public static final int VIDEO = 3; // 视频
    public static final int REDBAG = 5;//红包
    public static final int SHARE_LINK = 6;//分享超链接
    public static final int CARD = 7;//公众号卡片消息
    public static final int GET_REDBAG = 8;//领取红包
    public static final int CARD_GROUP = 11;//公众号卡片消息

    public static final int RECALL = 12;//撤回
    public static final int TRANSFER_ACCOUNTS = 10;//红包转账
    public static final int CONFIRM_ORDER = 13;//确认订单
    public static final int SERVER_TXT = 14;//系统消息
    public static final int FILE = 15; // 文件消息
    public static final int AT = 16;   //@群友
    public static final int MONEY_LOG = 17;   //转账红包记录
    public static final int PROGRAME = 18;   //小程序
    public static final int AD = 19;    //广告
    public static final int SYS = 20;    //系统消息
    public static final int REPLY = 21;    //回复消息
    public static final int CHANNEL = 22;    //频道分享

    public static final int VOICE_CHAT = 100;//语音单聊
    public static final int VOICE_CHAT_PACKAT = 101;//语音单聊
    public static final int VOICE_CHAT1 = 102;//语音单聊

    public static final int CENTER_TIP = 10000;//聊天中部公共消息
    public static final int CENTER_TIP_CONFIRM = 10001;//双向确认
    public static final int CENTER_TIP_CONFIRM1 = 10002;// 唯一确认
    public static final int CENTER_TIP_NEED_VERFY = 10003;//群聊加群主验证
    public static final int CENTER_TIP_QRCODE = 10004;//扫一扫
    public static final int CENTER_TIP_MONEY = 10005;//收款付款
    public static final int CENTER_TIP_SCREENSHOT = 10006;//截屏 图片系统消息
    public static final int CENTER_TIP_SNAP = 10007;//阅后即焚消息
    public static final int CENTER_TIP_SCREENSHOT_OPEN = 10008;//截屏开启提示
    public static final int CENTER_TIP_ORDER = 10009;//订单消息，提示消息，销毁
    public static final int CENTER_TIP_TRANSFRT = 10010;//转账红包领取消息记录系统提示消息
    public static final int CENTER_TIP_GROUP_CODE = 10011;//群二维码，通过群二维码添加群员
    public static final int CHAT_ROOM_AD = 10012;//聊天室，帐号即冻结消息
    public static final int CHAT_COPY_ID = 10013;//复制号码消息

    //系统消息阈值
    public static final int MsgSys = 1000000;

    public static void isPlaySound(int messageType) {

    }

    /**
     * Accepts 1 to 19, 100 to 102 and 10000 to 10011. For example, SYS 20, REPLY 21 and CHANNEL 22
     * return false, as do CHAT_ROOM_AD 10012 and CHAT_COPY_ID 10013.
     */
    public static boolean checkValidMsg(int type) {
        if ((type >= TXT && type <= AD) || (type >= VOICE_CHAT && type <= VOICE_CHAT1) || (type >= CENTER_TIP && type <= CENTER_TIP_GROUP_CODE)) {
            return true;
        }

        return false;
    }

    /**
     * True for 100 and 102 but not 101, for 0 to 18 (0 included), and for 10000 to 10010. For
     * example, AD 19 and CENTER_TIP_GROUP_CODE 10011 return false.
     */
    public static boolean checkIsSupport(int type) {
        if (type == VOICE_CHAT || type == VOICE_CHAT1) {
            return true;
        }
        if (type >= 0 && type <= PROGRAME) {
            return true;
        }

        if (type >= CENTER_TIP && type <= CENTER_TIP_TRANSFRT) {
            return true;

        }

        return false;
    }

    /**
     * Every code of 10000 and above returns false. Among lower codes, only GET_REDBAG and RECALL
     * return false. Anything else, including the voice chat codes 100 to 102 and unknown codes,
     * returns true.
     */
    public static boolean isCanDelete(int messageType) {
        if (messageType >= CENTER_TIP) {
            return false;
        }

        if (messageType == GET_REDBAG) {
            return false;
        }

        if (messageType == RECALL) {
            return false;
        }

        if (messageType == CENTER_TIP_ORDER) {
            return false;
        }

        return true;
    }

    /**
     * True for eleven listed content types. REDBAG, RECALL, REPLY and every tip code return false.
     */
    public static boolean checkIsCanRead(int messageType) {
        if (messageType == TXT
                || messageType == IMAGE
                || messageType == SHARE_LINK
                || messageType == CARD
                || messageType == CARD_GROUP
                || messageType == VOICE
                || messageType == VIDEO
                || messageType == FILE
                || messageType == AT
                || messageType == TRANSFER_ACCOUNTS
                || messageType == PROGRAME) {
            return true;
        }

        return false;
    }

    /**
     * True for six types: text, voice, image, video, file and AT.
     */
    public static boolean isLocalSend(int type) {
        if (type == TXT
                || type == VOICE
                || type == IMAGE
                || type == VIDEO
                || type == FILE
                || type == AT) {
            return true;
        }

        return false;
    }

    /**
     * True for exactly IMAGE, VIDEO, VOICE and FILE.
     */
    public static boolean checkFile(int type) {
        if (type == IMAGE
                || type == VIDEO
                || type == VOICE
                || type == FILE) {
            return true;
        }

        return false;
    }

    /**
     * Mixes content codes with some tip codes. For example, CENTER_TIP_NEED_VERFY 10003 returns
     * true while CENTER_TIP 10000 and RECALL return false.
     */
    public static boolean checkNormalMsg(int type) {
        if (type == TXT
                || type == VOICE
                || type == IMAGE
                || type == VIDEO
                || type == REDBAG
                || type == SHARE_LINK
                || type == CARD
                || type == VOICE_CHAT
                || type == VOICE_CHAT1
                || type == CENTER_TIP_NEED_VERFY
                || type == CENTER_TIP_QRCODE
                || type == CARD_GROUP
                || type == FILE
                || type == AT
                || type == CENTER_TIP_SCREENSHOT
                || type == MONEY_LOG
                || type == CENTER_TIP_ORDER
                || type == TRANSFER_ACCOUNTS
                || type == CENTER_TIP_TRANSFRT
                || type == PROGRAME
                || type == CENTER_TIP_GROUP_CODE) {
            return true;
        }

        return false;
    }

}
