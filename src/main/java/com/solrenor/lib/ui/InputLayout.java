package com.solrenor.lib.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.R;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.utils.DraftUtil;
import com.solrenor.lib.utils.MessageInfoUtil;
import com.solrenor.lib.websocket.MessageUtils;

import java.util.ArrayList;

/**
 * The text input of the open chat: a reply bar, the text and a send button. Typing "@" asks the
 * screen to pick a member to mention.
 */
public class InputLayout extends LinearLayout {
    public interface onStartActivityListener {
        void onStartGroupMemberSelectActivity();

        boolean handleStartGroupLiveActivity();
    }

    private final EditText inputText;
    private final View replyBar;
    private final TextView replyText;
    private Message reply;
    private onStartActivityListener startActivityListener;

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_chat_input, this);
        inputText = findViewById(R.id.chat_input_text);
        replyBar = findViewById(R.id.chat_reply_bar);
        replyText = findViewById(R.id.chat_reply_text);
        // DraftUtil keeps this box weakly and saves its text as the current chat's draft.
        DraftUtil.attach(inputText);
        findViewById(R.id.chat_reply_cancel).setOnClickListener(v -> setReply(null));
        findViewById(R.id.chat_send).setOnClickListener(v -> send());
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a single typed or inserted "@" asks for a member. Pasting longer text that
                // contains "@" does not.
                if (count == 1 && s.charAt(start) == '@' && startActivityListener != null) {
                    startActivityListener.onStartGroupMemberSelectActivity();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public EditText getInputText() {
        return inputText;
    }

    public void showSoftInput() {
        inputText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputText, 0);
    }

    /** The message the next send answers; null cancels the reply. */
    public void setReply(Message message) {
        reply = message;
        replyBar.setVisibility(message == null ? GONE : VISIBLE);
        if (message != null) {
            // A null nickname shows as an empty name.
            replyText.setText(getContext().getString(R.string.chat_reply_to,
                    message.getNickname() == null ? "" : message.getNickname(), ChatLayout.textOf(getContext(), message)));
        }
    }

    /** Back to typing text: the cursor goes to the end of the text. */
    public void resetTextInput() {
        inputText.requestFocus();
        inputText.setSelection(inputText.length());
    }

    /** This input has no file action, so there is nothing to turn off. */
    public void disableSendFileAction(boolean disable) {
    }

    public void setStartActivityListener(onStartActivityListener listener) {
        startActivityListener = listener;
    }

    /**
     * Sends the text to the open chat as a reply, a mention (of the users the screen added to
     * ChatManagerKit whose "@name" is in the text) or plain text, the way the chat screen resends.
     */
    private void send() {
        String text = inputText.getText().toString().trim();
        ChatInfo info = ChatManagerKit.getInstance().getCurrentChatInfo();
        // Text of only spaces, or no open chat, sends nothing and leaves the input as it is.
        if (text.isEmpty() || info == null) return;
        ArrayList<User> atUsers = new ArrayList<>();
        for (User user : ChatManagerKit.getInstance().getUserList()) {
            // The alias is used when set, else the nickname, to find "@name" in the text.
            String name = TextUtils.isEmpty(user.getAlias()) ? user.getNickName() : user.getAlias();
            if (text.contains("@" + name) && !atUsers.contains(user)) atUsers.add(user);
        }
        Message message;
        // A reply takes precedence, so a reply that also names members is sent as a reply only.
        if (reply != null) {
            message = MessageInfoUtil.buildReplyMessage(text, reply);
        } else if (!atUsers.isEmpty()) {
            message = MessageInfoUtil.buildAtMessage(text, atUsers, 0);
        } else {
            message = MessageInfoUtil.buildTextMessage(text);
        }
        // The chat key is set after building, whatever kind of message was built.
        message.setChatkey(info.getChatId());
        // A chat room is checked before a group. Chat-room sends store no pending copy, while
        // private and group sends do.
        if (info.isChatRoom()) {
            MessageUtils.msg_send_chatroom_msg(message);
        } else if (info.isGroup()) {
            MessageUtils.msg_send_group_msg(message);
        } else {
            MessageUtils.msg_send_private_msg(message);
        }
        // The picked mentions, the text and the reply are all cleared only after a send.
        ChatManagerKit.getInstance().clearUser();
        inputText.setText("");
        setReply(null);
    }
}
