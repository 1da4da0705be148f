package com.solrenor.lib.ui.action;

import com.solrenor.lib.entity.Message;

/**
 * A click on a message's send status (a failed message offers a resend); one screen at a time
 * handles it.
 */
public class MessageAction {
    public interface OnStatusClickListener {
        void onStatusClick(Message message);
    }

    /**
     * One instance; each setStatusClickListener replaces the screen that handles status clicks.
     */
    private static final MessageAction INSTANCE = new MessageAction();
    private OnStatusClickListener statusClickListener;

    public static MessageAction getInstance() {
        return INSTANCE;
    }

    public void setStatusClickListener(OnStatusClickListener listener) {
        statusClickListener = listener;
    }

    public void statusClick(Message message) {
        // With no listener set, the click is dropped.
        if (statusClickListener != null) statusClickListener.onStatusClick(message);
    }
}
