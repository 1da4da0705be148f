/*
 * Static helpers for the chat layer: time and pinyin formatting, search-hit and link highlighting
 * in TextViews, opening and sharing links, decoding chat ids, and building outgoing media
 * messages. The four send methods share one path: describe the local file in a JSON content
 * object, store the message with status 1 through MessageManager and notify listeners, then upload
 * it with HttpLaunch. On success the returned URL is written into that same JSON object and the
 * message is dispatched through MessageUtils according to the current ChatInfo kind; on upload
 * failure the message is stored again with status 3. sendFile, sendVideo and sendAudio read the
 * current chat from ChatManagerKit and the user from UserData without null checks, so both must be
 * set before calling. Each send method returns the same Message object that its upload callbacks
 * later mutate.
 */
package com.solrenor.lib.fim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.solrenor.R;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.db.MessageManager;
import com.solrenor.lib.entity.Conversation;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.event.ConversationEvent;
import com.solrenor.lib.http.HttpLaunch;
import com.solrenor.lib.http.UploadListener;
import com.solrenor.lib.http.api.been.UpLoadBean;
import com.solrenor.lib.http.api.been.UserInfo;
import com.solrenor.lib.utils.FileUtil;
import com.solrenor.lib.utils.ToastUtil;
import com.solrenor.lib.websocket.MessageUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * All members are static and the class keeps no state of its own.
 */
public class FIMUtils {

    /**
     * 获取本地生成的消息 clientkey
     */
    public static String getClientKey(int seqNo) {
        // The key is the sequence number, an underscore and the current epoch milliseconds, e.g.
        // seqNo 42 gives "42_" followed by the millis. The send methods pass the chat's highest
        // stored message number plus one.
        return seqNo + "_" + System.currentTimeMillis();
    }


    /**
     * 获取当前是一天的第几分钟
     */
    public static int getHm() {
        // Uses the device's default time zone: 13:45 gives 13 * 60 + 45 = 825, so the result runs
        // from 0 to 1439.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return hour * 60 + minute;
    }

    /**
     * 获取距上次离线时间的描述
     *
     * @param time 离线时间（秒），0 表示在线
     * @return 描述文字，超过一年返回空串
     */
    public static String getLastLogoutTime(long time) {
        // Zero means online and is checked before the clock is read.
        if (time == 0) {
            return FUIKit.getString(R.string.timeNowOline);
        }
        // Converts milliseconds to seconds so the clock matches the seconds-based time argument.
        long now = System.currentTimeMillis() / 1000;

        long sub = now - time;
        // 小于1小时
        if (sub < 60 * 60) {
            // Integer division floors: 119 seconds gives 1 minute, and anything under 60 seconds
            // gives 0 and the "just now" text.
            int min = (int) sub / 60;
            if (min == 0) {
                return FUIKit.getString(R.string.timeNow);
            }
            return min + FUIKit.getString(R.string.timeMinutesAgo);
        }


        // 小时前
        if (sub >= 60 * 60 && sub < 24 * 60 * 60) {
            // e.g. 7,300 seconds / 3600 = 2 hours; the remainder is dropped.
            int hour = (int) sub / 3600;
            return hour + FUIKit.getString(R.string.timeHoursAgo);
        }

        // 天前
        if (sub >= 24 * 3600 && sub < 30 * 24 * 3600) {
            // Days are whole 86,400-second spans, so 3 days 23 hours still reads as 3.
            int day = (int) sub / 24 / 3600;
            return day + FUIKit.getString(R.string.timeDayAgo);
        }


        // 月前
        if (sub >= 30 * 24 * 3600 && sub < 12 * 30 * 24 * 3600) {
            // Months are fixed 30-day blocks, so the cutoff is 360 days rather than a calendar
            // year; e.g. 65 days gives 2.
            int month = (int) sub / 30 / 24 / 3600;
            return month + FUIKit.getString(R.string.timeMonthAgo);
        }


        //很久
        return "";
    }


    /***
     * 拼音转换
     * */
    public static String convertPinyin(String chinese) {
        // The result is built by string concatenation, one input character at a time.
        String pinyinStr = "";
        // Lowercase, no tone marks, and 'v' for ü, so 绿 becomes "lv".
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        char[] input = chinese.trim().toCharArray();
        // The try wraps the whole loop, so an exception stops conversion and returns whatever was
        // built up to that point.
        try {
            for (int i = 0; i < input.length; i++) {
                char cur = input[i];

                // Only characters in U+4E00 to U+9FA5 are converted. Letters, digits and spaces
                // pass through unchanged, so "A张" gives "Azhang".
                if (Character.toString(cur).matches("[\\u4E00-\\u9FA5]+")) {
                    // A character with several readings yields several strings; only the first is
                    // kept, so pinyin4j's order decides the reading.
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(cur, format);
                    if (temp != null && temp.length > 0)
                        pinyinStr += temp[0];
                    else
                        System.out.println("dskjafjdskl");
                } else
                    pinyinStr += Character.toString(cur);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return pinyinStr;
    }

    /**
     * Shows original in tv with every literal occurrence of the cleaned keyword colored. A null
     * original leaves tv untouched, and a null or empty keyword shows the text plain.
     */
    public static void handlerSearchText(final TextView tv, String original, String keyword) {
        if (original == null)
            return;
        if (keyword == null || keyword.isEmpty()) {
            tv.setText(original);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(original);
            // Strips ASCII and full-width punctuation from the keyword before matching, so "你好！"
            // searches for "你好".
            String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(keyword);
            keyword = m.replaceAll("").trim();
            if (keyword.length() == 0) {
                return;
            }
            // Pattern.quote makes the keyword literal, so leftover characters such as '-' are not
            // regex syntax. Matching is case-sensitive.
            Pattern pattern = Pattern.compile(Pattern.quote(keyword));
            Matcher matcher = pattern.matcher(original);
            // find() resumes after each match, so overlapping hits are skipped: "aaa" with keyword
            // "aa" colors only the first two characters.
            while (matcher.find()) {
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#01A1EF")), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            tv.setText(builder);

        }
    }

    /**
     * Queues a file message for the current chat. A file over 100 * 1024 * 1024 = 104,857,600
     * bytes shows a toast and returns a blank Message that is neither stored nor uploaded.
     */
    public static Message sendFile(Uri uri) {
        String mFilePath = FileUtil.getPathFromUri(uri);
        File file = new File(mFilePath);
        String mFileName = file.getName();
        // The size is checked against the limit before any message state is built.
        long fileSize = HttpLaunch.getFileSize(file);
        Message message = new Message();
        if (fileSize > 100 * 1024 * 1024) {
            ToastUtil.toastShortMessage(R.string.fileNotBigThan);
            return message;
        }

        // The upload callbacks below keep this JSON object, add "url" and "curSize" to it, and
        // reserialize it into the message content. Width and height are fixed at 100 for plain
        // files.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("url", "");
        jsonObject.addProperty("width", 100);
        jsonObject.addProperty("height", 100);
        jsonObject.addProperty("curSize", 0);
        jsonObject.addProperty("size", fileSize);
        // Here "time" is epoch seconds, while sendVideo and sendAudio store a duration under the
        // same key.
        jsonObject.addProperty("time", System.currentTimeMillis() / 1000);
        jsonObject.addProperty("filename", mFileName);
        jsonObject.addProperty("path", mFilePath);
        String content = jsonObject.toString();

        message.setContent(content);
        message.setMsgtype(FIMMessageType.FILE);
        ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();


        UserInfo userInfo = UserData.INSTANCE.getUser();
        message.setUid(userInfo.getUid());
        message.setHeadurl(userInfo.getHeadurl());
        message.setIsSelf(true);
        message.setMsgtime(System.currentTimeMillis() / 1000);


        message.setChatkey(chatInfo.getChatId());
        // The client key uses the chat's highest stored message number plus one, e.g. a max of 41
        // gives "42_" plus millis. The chat key must be set on the line before because it is the
        // lookup key.
        message.setClientkey(FIMUtils.getClientKey(MessageManager.getInstance().getMaxMessageNo(message.getChatkey()) + 1));
        // Status 1 marks the message as pending while it uploads; the failure paths set 3.
        message.setStatus(1);
        // The message is stored and announced before the upload starts, so listeners see the
        // pending message before any callback fires.
        MessageManager.getInstance().addMsg(message);
        MessageManager.getInstance().notifyMessageChanged(message);

        HttpLaunch.uploadFile(uri, new UploadListener<UpLoadBean>() {
            @Override
            public void onResult(UpLoadBean data) {
                // A ret of 0 means success; any other value keeps the message unsent and shows the
                // server's msg.
                if (data.getRet() == 0) {
                    jsonObject.addProperty("url", data.getFileurl());

                    message.setContent(jsonObject.toString());
                    message.setMessageInfo(null);
                    // addMsg is called again on the same message to persist the content with the
                    // URL before it is sent.
                    MessageManager.getInstance().addMsg(message);
                    MessageManager.getInstance().notifyMessageChanged(message);

                    // Chat room is checked before group, so a ChatInfo that reports both is sent
                    // as a chat-room message.
                    if (chatInfo.isChatRoom()) {

                        MessageUtils.msg_send_chatroom_msg(message);
                    } else if (chatInfo.isGroup()) {

                        MessageUtils.msg_send_group_msg1(message);
                    } else {
                        // Any chat that is neither a room nor a group is sent as a private
                        // message.
                        MessageUtils.msg_send_private_msg1(message);
                    }
                } else {

                    // Status 3 marks the failure. The message is stored again rather than removed,
                    // so it stays in the store with that status.
                    message.setStatus(3);
                    MessageManager.getInstance().addMsg(message);
                    MessageManager.getInstance().notifyMessageChanged(message);
                    ToastUtil.toastLongMessage(data.getMsg());
                }
            }

            @Override
            public void onError(String error) {
                // Transport errors ignore the error text and show the generic upload-failure
                // string.
                message.setStatus(3);
                MessageManager.getInstance().addMsg(message);
                MessageManager.getInstance().notifyMessageChanged(message);
                ToastUtil.toastLongMessage(R.string.uploadFail);
            }

            @Override
            public void onProgress(long current, long total) {
                // Progress only updates the content and notifies. It does not call addMsg, so the
                // stored copy keeps the last content passed to addMsg.
                jsonObject.addProperty("curSize", current);
                message.setContent(jsonObject.toString());
                message.setMessageInfo(null);
                MessageManager.getInstance().notifyMessageChanged(message);
            }
        });
        return message;
    }


    /**
     * Follows the same flow as sendFile, without a size limit, and uses the decoded bitmap's real
     * dimensions.
     */
    public static Message sendImage(Uri uri) {
        String mFilePath = FileUtil.getPathFromUri(uri);
        File file = new File(mFilePath);
        String mFileName = file.getName();
        long fileSize = HttpLaunch.getFileSize(file);
        Bitmap bitmap = HttpLaunch.getBitmapFromUri(uri);
        // These defaults are kept if the bitmap cannot be decoded.
        int width = 100;
        int height = 100;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        Message message = new Message();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("url", "");
        jsonObject.addProperty("width", width);
        jsonObject.addProperty("height", height);
        // No "curSize" is written up front; it first appears when a progress callback adds it.
        jsonObject.addProperty("size", fileSize);
        jsonObject.addProperty("time", System.currentTimeMillis() / 1000);
        jsonObject.addProperty("filename", mFileName);
        jsonObject.addProperty("path", mFilePath);
        String content = jsonObject.toString();

        message.setContent(content);
        message.setMsgtype(FIMMessageType.IMAGE);
        ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        UserInfo userInfo = UserData.INSTANCE.getUser();
        // Unlike the other send methods, a missing chat or user skips everything below. The
        // returned Message then has content and type but no sender, chat key or status, and it is
        // neither stored nor uploaded.
        if (chatInfo != null && userInfo != null) {
            message.setUid(userInfo.getUid());
            message.setHeadurl(userInfo.getHeadurl());
            message.setIsSelf(true);
            message.setMsgtime(System.currentTimeMillis() / 1000);


            message.setChatkey(chatInfo.getChatId());
            message.setClientkey(FIMUtils.getClientKey(MessageManager.getInstance().getMaxMessageNo(message.getChatkey()) + 1));
            message.setStatus(1);
            MessageManager.getInstance().addMsg(message);
            MessageManager.getInstance().notifyMessageChanged(message);

            HttpLaunch.uploadFile(uri, new UploadListener<UpLoadBean>() {
                @Override
                public void onResult(UpLoadBean data) {
                    if (data.getRet() == 0) {
                        jsonObject.addProperty("url", data.getFileurl());

                        message.setContent(jsonObject.toString());
                        message.setMessageInfo(null);
                        MessageManager.getInstance().addMsg(message);
                        MessageManager.getInstance().notifyMessageChanged(message);

                        if (chatInfo.isChatRoom()) {

                            MessageUtils.msg_send_chatroom_msg(message);
                        } else if (chatInfo.isGroup()) {

                            MessageUtils.msg_send_group_msg1(message);
                        } else {
                            MessageUtils.msg_send_private_msg1(message);
                        }
                    } else {

                        message.setStatus(3);
                        MessageManager.getInstance().addMsg(message);
                        MessageManager.getInstance().notifyMessageChanged(message);
                        ToastUtil.toastLongMessage(data.getMsg());
                    }
                }

                @Override
                public void onError(String error) {
                    message.setStatus(3);
                    MessageManager.getInstance().addMsg(message);
                    MessageManager.getInstance().notifyMessageChanged(message);
                    ToastUtil.toastLongMessage(R.string.uploadFail);
                }

                @Override
                public void onProgress(long current, long total) {
                    jsonObject.addProperty("curSize", current);
                    message.setContent(jsonObject.toString());
                    message.setMessageInfo(null);
                    MessageManager.getInstance().notifyMessageChanged(message);
                }
            });
        }

        return message;
    }

    /**
     * The caller supplies duration, size and dimensions, so the file is not measured or decoded
     * here.
     */
    public static Message sendVideo(Uri uri, long duration, int width, int height, long fileSize) {

        String mFilePath = FileUtil.getPathFromUri(uri);
        File file = new File(mFilePath);
        String mFileName = file.getName();

        Message message = new Message();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("url", "");
        jsonObject.addProperty("width", width);
        jsonObject.addProperty("height", height);
        jsonObject.addProperty("size", fileSize);
        // The duration is stored unchanged under "time", in whatever unit the caller passed.
        jsonObject.addProperty("time", duration);
        jsonObject.addProperty("filename", mFileName);
        jsonObject.addProperty("path", mFilePath);
        String content = jsonObject.toString();

        message.setContent(content);
        message.setMsgtype(FIMMessageType.VIDEO);
        ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        UserInfo userInfo = UserData.INSTANCE.getUser();
        message.setUid(userInfo.getUid());
        message.setHeadurl(userInfo.getHeadurl());
        message.setIsSelf(true);
        message.setMsgtime(System.currentTimeMillis() / 1000);


        message.setChatkey(chatInfo.getChatId());
        message.setClientkey(FIMUtils.getClientKey(MessageManager.getInstance().getMaxMessageNo(message.getChatkey()) + 1));
        message.setStatus(1);
        MessageManager.getInstance().addMsg(message);
        MessageManager.getInstance().notifyMessageChanged(message);

        HttpLaunch.uploadFile(uri, new UploadListener<UpLoadBean>() {
            @Override
            public void onResult(UpLoadBean data) {
                if (data.getRet() == 0) {
                    jsonObject.addProperty("url", data.getFileurl());

                    message.setContent(jsonObject.toString());
                    message.setMessageInfo(null);
                    MessageManager.getInstance().addMsg(message);
                    MessageManager.getInstance().notifyMessageChanged(message);

                    if (chatInfo.isChatRoom()) {

                        MessageUtils.msg_send_chatroom_msg(message);
                    } else if (chatInfo.isGroup()) {

                        MessageUtils.msg_send_group_msg1(message);
                    } else {
                        MessageUtils.msg_send_private_msg1(message);
                    }
                } else {

                    message.setStatus(3);
                    MessageManager.getInstance().addMsg(message);
                    MessageManager.getInstance().notifyMessageChanged(message);
                    ToastUtil.toastLongMessage(data.getMsg());
                }
            }

            @Override
            public void onError(String error) {
                message.setStatus(3);
                MessageManager.getInstance().addMsg(message);
                MessageManager.getInstance().notifyMessageChanged(message);
                ToastUtil.toastLongMessage(R.string.uploadFail);
            }

            @Override
            public void onProgress(long current, long total) {
                jsonObject.addProperty("curSize", current);
                message.setContent(jsonObject.toString());
                message.setMessageInfo(null);
                MessageManager.getInstance().notifyMessageChanged(message);
            }
        });
        return message;
    }


    /**
     * Same flow as sendFile without a size limit; dimensions are fixed at 100.
     */
    public static Message sendAudio(Uri uri, long duration) {
        String mFilePath = FileUtil.getPathFromUri(uri);
        File file = new File(mFilePath);
        String mFileName = file.getName();
        long fileSize = HttpLaunch.getFileSize(file);

        Message message = new Message();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("url", "");
        jsonObject.addProperty("width", 100);
        jsonObject.addProperty("height", 100);
        jsonObject.addProperty("size", fileSize);
        // Integer division by 1000, so 3,500 becomes 3 and anything under 1000 becomes 0.
        jsonObject.addProperty("time", duration / 1000);
        jsonObject.addProperty("filename", mFileName);
        jsonObject.addProperty("path", mFilePath);
        String content = jsonObject.toString();

        message.setContent(content);
        message.setMsgtype(FIMMessageType.VOICE);
        ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        UserInfo userInfo = UserData.INSTANCE.getUser();
        message.setUid(userInfo.getUid());
        message.setHeadurl(userInfo.getHeadurl());
        message.setIsSelf(true);
        message.setMsgtime(System.currentTimeMillis() / 1000);


        message.setChatkey(chatInfo.getChatId());
        message.setClientkey(FIMUtils.getClientKey(MessageManager.getInstance().getMaxMessageNo(message.getChatkey()) + 1));
        message.setStatus(1);
        MessageManager.getInstance().addMsg(message);
        MessageManager.getInstance().notifyMessageChanged(message);

        HttpLaunch.uploadFile(uri, new UploadListener<UpLoadBean>() {
            @Override
            public void onResult(UpLoadBean data) {
                if (data.getRet() == 0) {
                    jsonObject.addProperty("url", data.getFileurl());

                    message.setContent(jsonObject.toString());
                    message.setMessageInfo(null);
                    MessageManager.getInstance().addMsg(message);
                    MessageManager.getInstance().notifyMessageChanged(message);

                    if (chatInfo.isChatRoom()) {

                        MessageUtils.msg_send_chatroom_msg(message);
                    } else if (chatInfo.isGroup()) {

                        MessageUtils.msg_send_group_msg1(message);
                    } else {
                        MessageUtils.msg_send_private_msg1(message);
                    }
                } else {

                    message.setStatus(3);
                    MessageManager.getInstance().addMsg(message);
                    MessageManager.getInstance().notifyMessageChanged(message);
                    ToastUtil.toastLongMessage(data.getMsg());
                }
            }

            @Override
            public void onError(String error) {
                message.setStatus(3);
                MessageManager.getInstance().addMsg(message);
                MessageManager.getInstance().notifyMessageChanged(message);
                ToastUtil.toastLongMessage(R.string.uploadFail);
            }

            @Override
            public void onProgress(long current, long total) {

                jsonObject.addProperty("curSize", current);
                message.setContent(jsonObject.toString());
                message.setMessageInfo(null);
                MessageManager.getInstance().notifyMessageChanged(message);
            }
        });

        return message;
    }

    /**
     * Runs each regex in regexList over original in list order and gives every match an
     * underlined, color-tinted ClickableSpan. Matches from different patterns may overlap and then
     * carry several spans.
     */
    public static void handlerLinkText(TextView textView, String original, List<String> regexList, int color) {
        if (original == null)
            return;

        if (regexList.size() == 0) {
            textView.setText(original);
        } else {

            SpannableStringBuilder builder = new SpannableStringBuilder(original);
            // Without a movement method, the ClickableSpans would not receive taps.
            textView.setMovementMethod(LinkMovementClickMethod.getInstance());
            for (int i = 0; i < regexList.size(); i++) {
                String item = regexList.get(i);
                Pattern pattern = Pattern.compile((item));
                Matcher matcher = pattern.matcher(original);

                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    // The matched text is captured for each match, so each span's click opens its
                    // own substring.
                    String str = original.substring(start, end);


                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(true);
                            ds.setColor(color);
                        }

                        @Override
                        public void onClick(View widget) {
                            // Only matches that begin with a web prefix react to taps; other
                            // matches look like links but do nothing.
                            if (str.startsWith("https://") || str.startsWith("http://") || str.startsWith("www.")) {
                                openUrl(widget.getContext(), str);
                            }
                        }
                    }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            // TextView.setMovementMethod turns clickable and long-clickable on. These two calls
            // must come after it to leave both flags off.
            textView.setLongClickable(false);
            textView.setClickable(false);

            textView.setText(builder);
        }
    }

    /**
     * 处理链接，前缀与正文以 ": " 连接
     *
     * @param textView    显示的控件
     * @param prefix      前缀
     * @param opString    正文
     * @param regexList   链接匹配的正则列表
     * @param prefixColor 前缀颜色资源
     * @param color       链接颜色
     */
    public static void handlerLinkText(TextView textView, String prefix, String opString, List<String> regexList, int prefixColor, int color) {
        if (opString == null)
            return;

        // With no patterns, only opString is shown and the prefix is dropped.
        if (regexList.size() == 0) {
            textView.setText(opString);
        } else {
            // Matching runs on the joined string, so span offsets are relative to it and a pattern
            // can match inside the prefix as well. For example, prefix "Ann" and opString "hi"
            // give "Ann: hi", with the prefix colored over indices 0 to 3.
            String str = prefix + ": " + opString;
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            textView.setMovementMethod(LinkMovementClickMethod.getInstance());
            // prefixColor is a color resource id resolved through ColorUtils, while color is used
            // as a ready color value in the link spans.
            builder.setSpan(new ForegroundColorSpan(ColorUtils.getColor(prefixColor)), 0, prefix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            for (int i = 0; i < regexList.size(); i++) {
                String item = regexList.get(i);
                Pattern pattern = Pattern.compile((item));
                Matcher matcher = pattern.matcher(str);

                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    String url = str.substring(start, end);


                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(true);
                            ds.setColor(color);
                        }

                        @Override
                        public void onClick(View widget) {
                            if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith("www.")) {
                                openUrl(widget.getContext(), url);
                            }
                        }
                    }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            textView.setLongClickable(false);
            textView.setClickable(false);

            textView.setText(builder);
        }
    }

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url))
            return;

        if (!url.startsWith("https") && !url.startsWith("http")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // NEW_TASK lets the intent start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 先确认有可处理该 Intent 的 activity
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // A failed start is caught and reported with a toast instead of propagating.
            try {
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toastLongMessage("打开失败");
            }

        } else {
            ToastUtil.toastLongMessage("打开失败");
        }
    }

    /**
     * This method and the next two forward directly to ConversationEvent and add no logic.
     */
    public static List<String> getConversationHeadUrls(Conversation conversation) {
        return ConversationEvent.getConversationHeadUrls(conversation);
    }


    public static String getExtraText(Conversation item) {
        return ConversationEvent.getExtraText(item);
    }

    public static void getAtChatMsgNo(Conversation conversation) {
        ConversationEvent.getAtChatMsgNo(conversation);
    }

    /**
     * Opens the system chooser for plain-text sharing. NEW_TASK is set on the inner intent, and
     * ActivityUtils performs the start.
     */
    public static void share(String content) {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, content);
        textIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivity(Intent.createChooser(textIntent, "分享到"));
    }


    /**
     * The decoding assumes a private chatId packs two user ids as (smaller << 32) + larger. If
     * myId is the smaller one, subtracting myId << 32 leaves the other id; otherwise subtracting
     * myId and shifting right by 32 yields the smaller id. For example, ids 5 and 9 give chatId (5
     * << 32) + 9: myId 5 returns 9, and myId 9 returns 5.
     */
    public static int getOtherId(long chatId, long myId) {
        int firstId = (int) (chatId - (myId << 32));
        if (myId < firstId) {
            return firstId;
        } else {
            return (int) ((chatId - myId) >> 32);
        }
    }

    // chatId 小于 Integer.MAX_VALUE 时视为群
    public static boolean isGroup(long chatId) {
        // Under that packing, any private chat whose smaller id is at least 1 has a chatId of at
        // least 2^32, so it falls above the threshold. The comparison is strict, so
        // Integer.MAX_VALUE itself counts as private.
        return chatId < Integer.MAX_VALUE;
    }



}
