/*
 * Drives the room's chat screen end to end against the local IM server. Each test logs the app in,
 * connects other users as Peer objects and opens a chat by posting a RoomChatPrivateEvent to
 * RoomActivity. It then checks both what the RecyclerView shows and what the server returns to a
 * peer. The helpers share the activity field: open sets it and layout, rows and type read it, so
 * open must run first. Screen checks go through rows, server checks through history, and both run
 * inside waitFor because messages travel over the network asynchronously.
 */
package com.velvera.live.room.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.solrenor.R;
import com.solrenor.im.chat.ATSelectUserActivity;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.ImTest;
import com.solrenor.lib.db.GroupMananger;
import com.solrenor.lib.db.MessageManager;
import com.velvera.live.entity.AutomaticallyData;
import com.velvera.live.event.RoomChatPrivateEvent;
import com.velvera.live.room.RoomActivity;
import com.velvera.live.room.groups.GMFragment;

import net.BaseMsgStruct.chat_msg;
import net.ClientLogicMsg;
import net.MsgDefine.CLIENT_MSG_ID;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Directory;
import standin.ImServer;

/** Chatting in the room's chat screen (PMCVFragment in GMFragment in RoomActivity) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PMCVFragmentTest extends ImTest {
    /**
     * Set by open and read by every screen helper; each test replaces it with a fresh activity.
     */
    private RoomActivity activity;

    private void open(long chatId, String name) {
        activity = Robolectric.buildActivity(RoomActivity.class).setup().get();
        // Posted only after setup(); layout() then idles the main looper so the work this event
        // queues runs before any view is looked up.
        EventBus.getDefault().post(new RoomChatPrivateEvent(chatId, name));
        layout();
    }

    private void layout() {
        // Idles the main looper first so posted work such as fragment changes and adapter updates
        // runs. It then lays out on a tall 480x2400 screen so that RecyclerView binds a holder for
        // every row the tests check.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
    }

    /** The rows shown, as "sender|text|status". */
    private List<String> rows() {
        // Relays out on each call so holders match the current adapter contents.
        layout();
        RecyclerView list = activity.findViewById(R.id.chat_message_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for a row that is not laid out, so every
            // row must fit the 2400-pixel height or this line throws.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // A peer's message reads like "ann01|who is in?|". The app user's own reads "|me, for
            // sure|" with an empty sender. A failed one ends with the failed-status text.
            out.add(text(row, R.id.chat_msg_sender) + "|" + text(row, R.id.chat_msg_content) + "|" + text(row, R.id.chat_msg_status));
        }
        return out;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden or gone view counts as empty text, so a sender or status that exists but is not
        // shown leaves its slot in the row string empty.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private void type(String text) {
        EditText input = activity.findViewById(R.id.chat_input_text);
        // Appends one character at a time so any TextWatcher on the field fires once per
        // character, as with real typing.
        for (char c : text.toCharArray()) input.append(String.valueOf(c));
        activity.findViewById(R.id.chat_send).performClick();
    }

    private static void say(Peer peer, long chat, String text) {
        // Sends as the peer straight to the server with msgtype 1, the text also used as the
        // client key. The tests treat type 1 as plain text, beside 21 for a reply, 16 for a
        // mention and 10006 for the screenshot notice.
        peer.send(CLIENT_MSG_ID.C2S_MSG_SEND_GROUP_MSG_REQ, ClientLogicMsg.msg_send_group_msg_req.newBuilder().setMsgInfo(chat_msg.newBuilder()
                .setChatkey(chat).setMsgtype(1).setContent(ByteString.copyFromUtf8(text)).setClientkey(ByteString.copyFromUtf8(text))).build());
    }

    /** The messages of the chat as the server gives them to the peer. */
    private static List<chat_msg> history(Peer peer, long chat) {
        // Clears what the peer received so last() finds this reply and not an older list. Every
        // call sends a fresh request, which is what lets history be polled inside waitFor.
        peer.received.clear();
        peer.send(CLIENT_MSG_ID.C2S_MSG_GET_MSG_LIST_REQ, ClientLogicMsg.msg_get_msg_list_req.newBuilder().setChatkey(chat).build());
        waitFor(() -> peer.last(ClientLogicMsg.msg_get_msg_list_rep.class) != null);
        return peer.last(ClientLogicMsg.msg_get_msg_list_rep.class).getMsgListList();
    }

    /** A group of the app user and ann, made by ann; returns its key once the app knows it. */
    private long group(Peer ann, Directory.User me) {
        // The peer creates the group with the app user added; the app only learns of it through
        // the server.
        ann.send(CLIENT_MSG_ID.C2S_MSG_CREATE_GROUP_CHAT_REQ, ClientLogicMsg.msg_create_group_chat_req.newBuilder()
                .addUids(me.uid).setGroupname(ByteString.copyFromUtf8("Fans")).build());
        waitFor(() -> ann.last(ClientLogicMsg.msg_create_group_chat_rep.class) != null);
        long key = ann.last(ClientLogicMsg.msg_create_group_chat_rep.class).getGroupInfo().getGroupkey();
        // Waits until the app's GroupMananger lists both members, so the key is known to the app
        // before a test opens the chat.
        waitFor(() -> GroupMananger.getInstance().getGroupUser(key).size() == 2);
        return key;
    }

    @Test
    public void showsHistorySendsTypedTextAndShowsAPeersMessage() throws Exception {
        Directory.User me = loginApp("pm01", "secret1");
        Peer ann = new Peer("ann01");
        long fans = group(ann, me);
        say(ann, fans, "kick-off at 8");
        say(ann, fans, "who is in?");
        // Waits until the app's local store holds message number 2, so both messages are there
        // when the screen loads its history.
        waitFor(() -> MessageManager.getInstance().getMaxMessageNo(fans) == 2);

        open(fans, "Fans");
        assertEquals("Fans", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        // The two stored messages show in order, with ann01 as sender and no status.
        assertEquals(List.of("ann01|kick-off at 8|", "ann01|who is in?|"), rows());

        type("me, for sure");
        // Sending empties the input at once, before the server has answered.
        assertEquals("", ((EditText) activity.findViewById(R.id.chat_input_text)).getText().toString());
        // The own message becomes the third row, with no sender and no status once it has gone
        // through.
        waitFor(() -> rows().get(2).equals("|me, for sure|"));
        // Read back as ann, which confirms the server stored it as message 3 under the app user's
        // uid.
        chat_msg sent = history(ann, fans).get(2);
        assertEquals(me.uid, sent.getUid());
        assertEquals("me, for sure", sent.getContent().toStringUtf8());

        say(ann, fans, "great");
        waitFor(() -> rows().size() == 4);
        assertEquals("ann01|great|", rows().get(3));
        System.out.println("chat: history " + rows().subList(0, 2) + "; typed 'me, for sure' -> server msg 3 from " + sent.getUid()
                + "; ann's 'great' -> " + rows().get(3));
        ann.close();
    }

    @Test
    public void aFailedMessageIsSentAgainAfterTheQuestion() throws Exception {
        Directory.User me = loginApp("pm02", "secret1");
        Peer bob = new Peer("bob02");
        // chatKey gives the key of the one-to-one chat of the two users. The empty name lets the
        // screen fill in the title itself, which the next line waits for.
        long chat = ImServer.chatKey(me.uid, bob.user.uid);
        open(chat, "");
        waitFor(() -> ((TextView) activity.findViewById(R.id.tvName)).getText().toString().equals("bob02"));
        String failed = activity.getString(R.string.chat_status_failed);

        type("are you there?");
        // The users are not friends yet, so the send fails: the row shows the failed status and
        // bob's history stays empty.
        waitFor(() -> rows().contains("|are you there?|" + failed));
        assertTrue(history(bob, chat).isEmpty());
        // Making them friends on the server is what lets the resend go through.
        im.makeFriends(me.uid, bob.user.uid);
        RecyclerView list = activity.findViewById(R.id.chat_message_list);
        int row = rows().indexOf("|are you there?|" + failed);
        // Tapping the status of the failed row brings up a dialog asking whether to resend; its
        // positive button sends the message again.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.chat_msg_status).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.reSendMessage), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> history(bob, chat).size() == 1);
        assertEquals("are you there?", history(bob, chat).get(0).getContent().toStringUtf8());
        waitFor(() -> rows().contains("|are you there?|"));
        // After the resend the list holds the onlyPassCanChat notice row, then the message without
        // the failed status.
        assertEquals(List.of("|" + activity.getString(R.string.onlyPassCanChat) + "|", "|are you there?|"), rows());
        System.out.println("resend: not friends -> " + failed + "; friends, tap + OK -> bob got 'are you there?', rows " + rows());
        bob.close();
    }

    @Test
    public void aReplyQuotesItsMessageAndAtPicksAMember() throws Exception {
        Directory.User me = loginApp("pm03", "secret1");
        Peer ann = new Peer("ann03");
        long fans = group(ann, me);
        say(ann, fans, "who brings the flag?");
        waitFor(() -> MessageManager.getInstance().getMaxMessageNo(fans) == 1);
        open(fans, "Fans");

        RecyclerView list = activity.findViewById(R.id.chat_message_list);
        // A long-click on a message's content arms a reply, showing the quoted sender and text
        // above the input.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_msg_content).performLongClick();
        assertEquals(activity.getString(R.string.chat_reply_to, "ann03", "who brings the flag?"),
                ((TextView) activity.findViewById(R.id.chat_reply_text)).getText().toString());
        type("I do");
        waitFor(() -> history(ann, fans).size() == 2);
        chat_msg reply = history(ann, fans).get(1);
        // The reply goes out as type 21, its JSON content holding the new text under content and
        // the quoted message under message.
        assertEquals(21, reply.getMsgtype());
        JsonObject quoted = JsonParser.parseString(reply.getContent().toStringUtf8()).getAsJsonObject();
        assertEquals("I do", quoted.get("content").getAsString());
        assertEquals("who brings the flag?", quoted.getAsJsonObject("message").get("content").getAsString());

        ((EditText) activity.findViewById(R.id.chat_input_text)).append("@");
        // Typing '@' in a group chat starts ATSelectUserActivity for a result with request code
        // 998.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ATSelectUserActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(998, pick.requestCode);
        // The picker is built from the very intent the chat started; its list is filled and
        // ann03's row clicked.
        ATSelectUserActivity picker = Robolectric.buildActivity(ATSelectUserActivity.class, pick.intent).setup().get();
        ListView members = picker.findViewById(R.id.at_user_list);
        shadowOf(members).populateItems();
        int at = -1;
        for (int i = 0; i < members.getCount(); i++) if ("ann03".equals(members.getItemAtPosition(i))) at = i;
        shadowOf(members).performItemClick(at);
        // Feeds the picker's result back to the chat as if the picker had closed.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The input ends as "@ann03 " with a trailing space, not "@@ann03".
        assertEquals("@ann03 ", ((EditText) activity.findViewById(R.id.chat_input_text)).getText().toString());
        activity.findViewById(R.id.chat_send).performClick();
        waitFor(() -> history(ann, fans).size() == 3);
        chat_msg mention = history(ann, fans).get(2);
        // A message with a mention goes out as type 16, its JSON listing the mentioned uids under
        // uids.
        assertEquals(16, mention.getMsgtype());
        assertEquals("[" + ann.user.uid + "]", JsonParser.parseString(mention.getContent().toStringUtf8()).getAsJsonObject().get("uids").toString());
        System.out.println("reply: long-click 'who brings the flag?', type 'I do' -> type 21 " + reply.getContent().toStringUtf8().length()
                + " chars quoting it; '@' -> picker, ann03 picked -> sent " + mention.getContent().toStringUtf8());
        ann.close();
    }

    @Test
    public void aScreenshotSendsTheNoticeWhereTheChatAsksForIt() throws Exception {
        Directory.User me = loginApp("pm04", "secret1");
        Peer ann = new Peer("ann04");
        long fans = group(ann, me);
        // Registers Shots under the media store's authority, so any query the app makes there gets
        // Shots' one screenshot row.
        Robolectric.setupContentProvider(Shots.class, MediaStore.AUTHORITY);
        open(fans, "Fans");

        shoot();
        // While the chat has not asked for screenshot notices, a new screenshot sends nothing.
        assertTrue(history(ann, fans).isEmpty());
        // ann turns screenshot notices on for the chat on the server; the app learns of it through
        // FIMManager before the second shot.
        ann.send(CLIENT_MSG_ID.C2S_MSG_SET_SCREENSHOT_REQ, ClientLogicMsg.msg_set_screenshot_req.newBuilder().setChatkey(fans).setScreenshot(1).build());
        waitFor(() -> FIMManager.getInstance().isScreenShotConversation(fans));
        shoot();
        waitFor(() -> !history(ann, fans).isEmpty());
        assertEquals(1, history(ann, fans).size());
        chat_msg notice = history(ann, fans).get(0);
        assertEquals(10006, notice.getMsgtype());
        // The notice is type 10006, its JSON giving the app user's uid and screenshot 0.
        assertEquals("{\"uid\":" + me.uid + ",\"screenshot\":0}", notice.getContent().toStringUtf8());
        System.out.println("screenshot: before ann turns notices on -> nothing sent; after -> type 10006 " + notice.getContent().toStringUtf8());
        ann.close();
    }

    private void shoot() {
        // Reports a change on an item of the external images collection, as a new picture would
        // cause. Idling then runs the content observers' callbacks.
        activity.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's picture store holding one new screenshot. */
    public static class Shots extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Built with whatever columns the caller asks for, so the caller must ask for exactly
            // two: MatrixCursor.addRow throws when the value count differs from the column count.
            MatrixCursor cursor = new MatrixCursor(columns);
            // The two values are a display name and a file path, in that order.
            cursor.addRow(new Object[]{"Screenshot_1.png", "/sdcard/Pictures/Screenshots/Screenshot_1.png"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Inserts, deletes and updates are accepted and ignored, so the store always answers with
         * the same one row.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void cannedRepliesShowInAnEmptyChat() throws Exception {
        Directory.User me = loginApp("pm05", "secret1");
        Peer anchor = new Peer("anchor05");
        long chat = ImServer.chatKey(me.uid, anchor.user.uid);
        open(chat, "");
        AutomaticallyData hello = new AutomaticallyData();
        hello.setContent("Welcome to the room!");
        hello.setType(1);
        GMFragment host = (GMFragment) activity.getSupportFragmentManager().findFragmentById(com.velvera.live.R.id.container);
        // Hands one canned reply of type 1 to the chat through GMFragment.showChatFragment.
        host.showChatFragment(chat, "anchor05", new ArrayList<>(List.of(hello)));
        layout();
        // Nothing shows at first, because the canned reply is held back until the chat has been
        // resumed for a second.
        assertTrue(rows().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("anchor05|Welcome to the room!|"), rows());
        // The canned reply is local only, as the peer's empty history on the server shows.
        assertTrue(history(anchor, chat).isEmpty());
        System.out.println("canned: empty chat with anchor05, 1 s after resume -> " + rows());

        // back to the list and into another empty chat within that second: no canned reply there
        Peer bob = new Peer("bob05");
        host.showChatFragment(chat, "anchor05", new ArrayList<>(List.of(hello)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.ivBack).performClick();
        EventBus.getDefault().post(new RoomChatPrivateEvent(ImServer.chatKey(me.uid, bob.user.uid), ""));
        // 500 ms plus 600 ms is 1.1 s after the reopen, past the one-second delay, yet bob's empty
        // chat shows no rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(List.of(), rows());
        anchor.close();
        bob.close();
    }
}
