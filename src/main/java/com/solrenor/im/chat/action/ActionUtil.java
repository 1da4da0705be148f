package com.solrenor.im.chat.action;

import androidx.fragment.app.FragmentActivity;

import com.solrenor.lib.ui.action.ActionManager;
import com.solrenor.lib.ui.action.MessageAction;
import com.solrenor.lib.ui.action.UserLongClickAction;

/**
 * Starts the message actions afresh for the screen of this activity: the listeners an earlier
 * screen left on the shared actions are dropped, and the screen sets its own.
 */
public class ActionUtil {
    public static void initAction(FragmentActivity activity) {
        if (activity == null) return;
        ActionManager.getInstance().setReplyClickListener(null);
        MessageAction.getInstance().setStatusClickListener(null);
        UserLongClickAction.getInstance().setUserLongClickListener(null);
    }
}
