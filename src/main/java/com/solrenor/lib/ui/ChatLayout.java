/*
 * Builds the chat screen from layout_chat and shows messages in a RecyclerView whose adapter
 * copies the bound ChatProvider's list. setChatInfo hands the chat to ChatManagerKit and asks for
 * the newest page; the reply binds its provider, whose onChange then calls refresh on each change.
 * Reaching the top while idle asks for the page before the first shown message. textOf turns JSON
 * content into row text.
 */
package com.solrenor.lib.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrenor.R;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.fim.FIMMessageType;
import com.solrenor.lib.ui.action.ActionManager;
import com.solrenor.lib.ui.action.MessageAction;
import com.solrenor.lib.ui.action.UserLongClickAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The open chat: a title bar, the messages of ChatManagerKit's provider (older pages load when
 * the list is scrolled to the top) and the input. A long click on a message asks for a reply, on
 * the sender for a mention; a click on a failed status asks for a resend.
 */
public class ChatLayout extends LinearLayout {
    private final TextView titleBar;
    private final RecyclerView messageList;
    private final InputLayout inputLayout;
    private final MessageAdapter adapter = new MessageAdapter();
    /**
     * Only the provider held here keeps an onChange that points at this layout.
     */
    private ChatProvider provider;

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_chat, this);
        titleBar = findViewById(R.id.chat_title_bar);
        messageList = findViewById(R.id.chat_message_list);
        inputLayout = findViewById(R.id.chat_input_layout);
    }

    public View getTitleBar() {
        return titleBar;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    /** Sets up the list once; later calls do nothing. */
    public void initDefault() {
        // An adapter already set marks a finished setup; without this guard each call would add
        // one more scroll listener.
        if (messageList.getAdapter() != null) return;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Rows fill from the bottom, so a short chat sits just above the input.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int state) {
                // canScrollVertically(-1) false means the top is reached; the empty check keeps
                // get(0) from throwing and skips loading when nothing is shown yet.
                if (state == RecyclerView.SCROLL_STATE_IDLE && !rv.canScrollVertically(-1) && !adapter.items.isEmpty()) {
                    loadMessages(adapter.items.get(0));
                }
            }
        });
    }

    /** Opens the chat and loads its newest page; null leaves the open chat and stops showing it. */
    public void setChatInfo(ChatInfo info) {
        // The kit learns the chat before loadMessages runs; loadChatMessages is passed no chat of
        // its own.
        ChatManagerKit.getInstance().setCurrentChatInfo(info);
        if (info == null) {
            // bind(null) drops the old provider's callback, so its later changes no longer refresh
            // this view.
            bind(null);
            return;
        }
        titleBar.setText(info.getChatName());
        // A null oldest asks for the newest page.
        loadMessages(null);
    }

    private void loadMessages(Message oldest) {
        ChatManagerKit.getInstance().loadChatMessages(oldest, ChatManagerKit.MSG_PAGE_COUNT, data -> {
            // Replies that are not a ChatProvider, null included, are ignored.
            if (data instanceof ChatProvider) bind((ChatProvider) data);
        });
    }

    private void bind(ChatProvider p) {
        // Rebinding the same provider keeps its callback; a different one loses it, so a chat that
        // was left cannot redraw this list.
        if (provider != null && provider != p) provider.onChange = null;
        provider = p;
        if (p != null) {
            p.onChange = this::refresh;
            refresh();
        }
    }

    private void refresh() {
        if (provider == null) return;
        Message last = adapter.items.isEmpty() ? null : adapter.items.get(adapter.items.size() - 1);
        adapter.items = new ArrayList<>(provider.getDataSource());
        adapter.notifyDataSetChanged();
        int n = adapter.items.size();
        // Scrolls only when the last message object changed. Example: rows a,b,c; an older page
        // gives x,y,a,b,c, last is still c, no scroll; a new message d replaces c as last and the
        // list moves to position 3.
        if (n > 0 && adapter.items.get(n - 1) != last) messageList.scrollToPosition(n - 1);
    }

    /** The text a row shows: the text itself, the "content" of a JSON message, or its type. */
    static String textOf(Context context, Message m) {
        String content = m.getContent();
        // Only text starting with "{" is parsed; plain text such as "hello" is returned as is, and
        // null becomes "".
        if (content != null && content.startsWith("{")) {
            try {
                JsonObject json = JsonParser.parseString(content).getAsJsonObject();
                // A JSON null or non-text "content" makes getAsString throw, which lands in the
                // catch below.
                if (json.has("content")) return json.get("content").getAsString();
            } catch (RuntimeException ignored) {
                // not a JSON object with a text content: shown by its type
            }
            // Reached by invalid JSON, a non-object value or an object without "content"; for
            // example {"url":"x"} shows chat_msg_other with the message type.
            return context.getString(R.string.chat_msg_other, m.getMsgtype());
        }
        return content == null ? "" : content;
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final TextView sender;
        final TextView content;
        final TextView status;

        RowHolder(View itemView) {
            super(itemView);
            sender = itemView.findViewById(R.id.chat_msg_sender);
            content = itemView.findViewById(R.id.chat_msg_content);
            status = itemView.findViewById(R.id.chat_msg_status);
        }
    }

    private static class MessageAdapter extends RecyclerView.Adapter<RowHolder> {
        List<Message> items = new ArrayList<>();

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            Message m = items.get(position);
            Context context = holder.itemView.getContext();
            // Every type at or above CENTER_TIP is drawn centred, with no sender.
            boolean tip = m.getMsgtype() >= FIMMessageType.CENTER_TIP;
            ((LinearLayout) holder.itemView).setGravity(tip ? Gravity.CENTER_HORIZONTAL : m.getIsSelf() ? Gravity.END : Gravity.START);
            holder.sender.setVisibility(m.getIsSelf() || tip ? GONE : VISIBLE);
            String nickname = m.getNickname();
            // messages made on this device (canned replies) carry no nickname: the sender's name is looked up
            if (TextUtils.isEmpty(nickname)) nickname = FIMManager.getInstance().getShowName(m.getUid(), m.getChatkey());
            holder.sender.setText(TextUtils.isEmpty(nickname) ? String.valueOf(m.getUid()) : nickname);
            // Holders are reused, so listeners are set on each bind to point at this row's
            // message.
            holder.sender.setOnLongClickListener(v -> {
                UserLongClickAction.getInstance().userLongClick(v, m.getUid());
                return true;
            });
            holder.content.setText(textOf(context, m));
            holder.content.setOnLongClickListener(v -> {
                ActionManager.getInstance().reply(m);
                return true;
            });
            // Status 3 shows the failed text and status 1 the sending text; any other status hides
            // the label.
            holder.status.setVisibility(m.getStatus() == 1 || m.getStatus() == 3 ? VISIBLE : GONE);
            holder.status.setText(m.getStatus() == 3 ? R.string.chat_status_failed : R.string.chat_status_sending);
            // Passing null removes a resend listener left from a failed message the holder showed
            // before.
            holder.status.setOnClickListener(m.getStatus() == 3 ? v -> MessageAction.getInstance().statusClick(m) : null);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
