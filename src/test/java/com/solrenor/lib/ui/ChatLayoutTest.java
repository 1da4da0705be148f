/*
 * Drives a ChatLayout, hosted in a bare AppCompatActivity, against the message store. Three
 * messages are saved under one chat key before the view opens. The test then reads the bound rows,
 * fires the row click and long-click listeners, and sends a reply. The static helpers share the
 * chat key and a rising timestamp. The main looper must be idled and the view measured and laid
 * out before any row can be read, and FUIKit, the database and the current user come first because
 * stored messages and the self flag depend on uid 7.
 */
package com.solrenor.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.R;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.db.DaoManager;
import com.solrenor.lib.db.MessageManager;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.http.GsonMgr;
import com.solrenor.lib.http.api.been.UserInfo;
import com.solrenor.lib.ui.action.ActionManager;
import com.solrenor.lib.ui.action.MessageAction;
import com.solrenor.lib.ui.action.UserLongClickAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The chat view: stored messages shown, row actions, and a typed text sent into the list. */
@RunWith(RobolectricTestRunner.class)
public class ChatLayoutTest {
    /**
     * Packs 5 into the high 32 bits and 7 into the low 32 bits, giving 21474836487; 5 and 7 are
     * the two uids that post below.
     */
    private static final long CHAT = (5L << 32) + 7;

    /**
     * Raised by one per stored message, so the three messages get 1700000000, 1700000001 and
     * 1700000002 in the order they are stored.
     */
    private static int time = 1700000000;

    /**
     * Saves one message straight into the store before any view exists; uid 7 matches the user set
     * in the test, so only its messages are marked as self and named me.
     */
    private static Message stored(int no, int uid, int status, String text) {
        Message m = new Message();
        m.setChatkey(CHAT);
        m.setChatmsgno(no);
        m.setUid(uid);
        m.setIsSelf(uid == 7);
        m.setNickname(uid == 7 ? "me" : "Peer");
        m.setMsgtype(1);
        m.setMsgtime(time++);
        m.setContent(text);
        m.setStatus(status);
        m.setIsRead(1);
        MessageManager.getInstance().addMsg(m);
        return m;
    }

    private static TextView cell(RecyclerView list, int row, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so layout
        // must run before this.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private static void layout(View root) {
        // Runs posted work first so adapter updates land, then a fixed 480 by 800 pass makes the
        // RecyclerView bind its rows.
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    public void showsMessagesHandsRowActionsAndSendsText() {
        FUIKit.init(RuntimeEnvironment.getApplication());
        DaoManager.getInstance().init(7);
        UserData.INSTANCE.setUser(GsonMgr.getGson().fromJson("{\"uid\":7,\"nickname\":\"me\"}", UserInfo.class));
        stored(1, 5, 2, "hello");
        stored(2, 5, 2, "{\"content\":\"@me look\",\"atAll\":0,\"uids\":[7]}");
        stored(0, 7, 3, "did not go");

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme has to be applied before setup creates the AppCompat views.
        controller.get().setTheme(com.velvera.live.R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        ChatLayout chat = new ChatLayout(activity, null);
        activity.setContentView(chat);
        chat.initDefault();
        // Opening the chat under CHAT loads the three stored messages, which come out as hello,
        // the at-message, then the failed one.
        chat.setChatInfo(new ChatInfo(CHAT, false, "Peer", false));
        layout(chat);

        RecyclerView list = chat.findViewById(R.id.chat_message_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("hello", cell(list, 0, R.id.chat_msg_content).getText().toString());
        // The second message holds JSON, and its row shows only the content field.
        assertEquals("@me look", cell(list, 1, R.id.chat_msg_content).getText().toString());
        assertEquals("Peer", cell(list, 0, R.id.chat_msg_sender).getText().toString());
        TextView failed = cell(list, 2, R.id.chat_msg_status);
        // The self message saved with status 3 shows the failed text.
        assertEquals(activity.getString(R.string.chat_status_failed), failed.getText().toString());

        // One-slot arrays let the lambdas below hand results back, since a lambda cannot assign a
        // local.
        Message[] got = new Message[2];
        int[] uid = new int[1];
        MessageAction.getInstance().setStatusClickListener(m -> got[0] = m);
        ActionManager.getInstance().setReplyClickListener(m -> got[1] = m);
        UserLongClickAction.getInstance().setUserLongClickListener((v, u) -> uid[0] = u);
        // The failed status hands its message to the status listener, a content long-click hands
        // its message to the reply listener, and a sender long-click hands over the sender's uid,
        // 5.
        failed.performClick();
        cell(list, 0, R.id.chat_msg_content).performLongClick();
        cell(list, 1, R.id.chat_msg_sender).performLongClick();
        assertEquals("did not go", got[0].getContent());
        assertEquals("hello", got[1].getContent());
        assertEquals(5, uid[0]);

        chat.getInputLayout().setReply(got[1]);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_reply_bar).getVisibility());
        chat.getInputLayout().getInputText().setText("hi there");
        // Sending while a reply is set adds a fourth row in the sending state and clears both the
        // text and the reply bar.
        chat.findViewById(R.id.chat_send).performClick();
        layout(chat);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("hi there", cell(list, 3, R.id.chat_msg_content).getText().toString());
        assertEquals(activity.getString(R.string.chat_status_sending), cell(list, 3, R.id.chat_msg_status).getText().toString());
        // After a send with a reply set, the stored type is 21 rather than the 1 used by stored().
        assertEquals(21, MessageManager.getInstance().getLastMessage(CHAT).getMsgtype());
        assertEquals("", chat.getInputLayout().getInputText().getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.chat_reply_bar).getVisibility());
        assertSame(chat.getInputLayout(), chat.findViewById(R.id.chat_input_layout));

        // a message update that arrives after the chat closed is ignored
        ChatManagerKit.getInstance().destroyChat();
        // No assertion follows; the test passes as long as this update returns without throwing.
        ChatManagerKit.getInstance().updateMessage(List.of(got[0]));
    }
}
