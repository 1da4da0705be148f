package com.solrenor.lib.ui.action;

import com.solrenor.lib.entity.Message;

/**
 * The actions offered on a message row (a long click asks for a reply); one screen at a time
 * handles them.
 */
public class ActionManager {
    public interface OnReplyClickListener {
        void onReplyClick(Message message);
    }

    /**
     * One instance; each setReplyClickListener replaces the screen that handles replies.
     */
    private static final ActionManager INSTANCE = new ActionManager();
    private OnReplyClickListener replyClickListener;

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public void setReplyClickListener(OnReplyClickListener listener) {
        replyClickListener = listener;
    }

    public void reply(Message message) {
        // With no listener set, a reply request is dropped.
        if (replyClickListener != null) replyClickListener.onReplyClick(message);
    }
}
