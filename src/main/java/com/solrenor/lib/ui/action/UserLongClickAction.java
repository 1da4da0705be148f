/*
 * Relays a long click on a sender's view and uid to the one registered listener; registering again
 * replaces the previous listener, and a click made while none is registered is dropped.
 */
package com.solrenor.lib.ui.action;

import android.view.View;

/**
 * A long click on a message's sender; one screen at a time handles it.
 */
public class UserLongClickAction {
    public interface OnUserLongClickListener {
        void onUserLongClick(View view, int uid);
    }

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final UserLongClickAction INSTANCE = new UserLongClickAction();
    private OnUserLongClickListener userLongClickListener;

    public static UserLongClickAction getInstance() {
        return INSTANCE;
    }

    public void setUserLongClickListener(OnUserLongClickListener listener) {
        userLongClickListener = listener;
    }

    public void userLongClick(View view, int uid) {
        if (userLongClickListener != null) userLongClickListener.onUserLongClick(view, uid);
    }
}
