package com.solrenor.lib.utils;

import android.widget.TextView;

import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.fim.ChatManagerKit;

import java.lang.ref.WeakReference;

/** Unsent input text per chat, kept in Config. */
public class DraftUtil {
    /**
     * A weak reference lets a closed chat screen's view be collected, after which saveDraft does
     * nothing.
     */
    private static WeakReference<TextView> input = new WeakReference<>(null);

    /** The chat input box whose text saveDraft() keeps for the current chat. */
    public static void attach(TextView view) {
        input = new WeakReference<>(view);
    }

    public static void saveDraft() {
        ChatInfo chat = ChatManagerKit.getInstance().getCurrentChatInfo();
        TextView view = input.get();
        if (chat == null || view == null) return;
        // Saved per chat id even when the text is empty, so clearing the box overwrites an older
        // draft.
        Config.putString("DRAFT_" + chat.getChatId(), view.getText().toString());
    }

    public static String getDraft(long chatId) {
        // A chat with no draft gets Config's default for a missing key.
        return Config.getString("DRAFT_" + chatId);
    }
}
