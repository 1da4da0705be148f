/*
 * Puts the live app's screens through real layouts in Robolectric: the schedule list built from
 * parsed matches, the room's group list and its switch into a chat, the activity popup, and the
 * Retrofit instances against a local HTTP server. Shared helpers build a themed host activity, lay
 * views out at 480 by 1600 so every row is bound, and read row text by id. setUp only initializes
 * FUIKit. The room test also opens the database, sets uid 7 as the user, and feeds conversations
 * to RoomActivity through sticky EventBus events.
 */
package com.velvera.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidyuan.aesjni.AESEncrypt;
import com.solrenor.im.IMApp;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.db.DaoManager;
import com.solrenor.lib.entity.Conversation;
import com.solrenor.lib.event.ConversationEvent;
import com.solrenor.lib.http.GsonMgr;
import com.solrenor.lib.http.api.been.UserInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvera.live.common.ActivityDialog;
import com.velvera.live.entity.Match;
import com.velvera.live.main.schedule.ScheduleListFragment;
import com.velvera.live.room.RoomActivity;
import com.velvera.net.retrofit.RetrofitManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.Deflater;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The live app's screens on their layouts: schedule, room chat list and chat, popup; plain, gzip and encrypted REST. */
@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    @Before
    public void setUp() {
        // Runs before each test so the UI kit has the application context.
        FUIKit.init(RuntimeEnvironment.getApplication());
    }

    private static void layout(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        // 1600 pixels tall keeps every row of these short lists laid out and bound.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    private static AppCompatActivity activity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup creates the AppCompat views.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scheduleGroupsByCompetitionExpandsAndOpensTheRoom() {
        // 1700000000 s and 1700003600 s are on the same day; the third match is a day later
        String json = "[{\"id\":11,\"type\":1,\"status\":1,\"status_2\":\"45'\",\"matchTime\":1700000000,\"hot\":1,"
                + "\"competitionId\":\"c1\",\"competitionName\":\"League\",\"shortNameZh\":\"LG\",\"homeName\":\"Reds\","
                + "\"awayName\":\"Blues\",\"score\":\"1-0\",\"scoreInfo\":\"HT 1-0\",\"host\":[\"Ann\",\"Bob\"]},"
                + "{\"id\":12,\"type\":1,\"status\":0,\"status_2\":\"Not started\",\"matchTime\":1700003600,"
                + "\"competitionId\":\"c1\",\"competitionName\":\"League\",\"homeName\":\"Greens\",\"awayName\":\"Whites\"},"
                + "{\"id\":13,\"type\":2,\"status\":2,\"status_2\":\"Ended\",\"matchTime\":1700090000,"
                + "\"competitionId\":\"c2\",\"competitionName\":\"Cup\",\"homeName\":\"Lions\",\"awayName\":\"Bears\",\"score\":\"80-78\"}]";
        // Copied into an ArrayList, the type newInstance takes.
        ArrayList<Match> matches = new ArrayList<>(Arrays.asList(GsonMgr.getGson().fromJson(json, Match[].class)));
        AppCompatActivity activity = activity();
        ScheduleListFragment fragment = ScheduleListFragment.Companion.newInstance(matches);
        // commitNow creates the fragment's view at once, and that view is the RecyclerView itself.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = (RecyclerView) fragment.getView();
        layout(list);

        // Collapsed, the list has one header per competition: League for the two c1 matches and
        // Cup for c2.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("League", text(row(list, 0), R.id.matchName));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ivTop).getVisibility());
        assertEquals("Cup", text(row(list, 1), R.id.matchName));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ivTop).getVisibility());

        row(list, 0).performClick();
        layout(list);
        // Expanding League inserts its two matches after it: League, Reds-Blues, Greens-Whites,
        // Cup.
        assertEquals(4, list.getAdapter().getItemCount());
        View live = row(list, 1);
        assertEquals("Reds", text(live, R.id.tvHome));
        assertEquals("Blues", text(live, R.id.tvVisit));
        assertEquals("1-0", text(live, R.id.vs));
        assertEquals("直播中", text(live, R.id.tvStatus));
        assertEquals("45'", text(live, R.id.tvPlayingStatus));
        // matchTime is in seconds, while the date string takes milliseconds, 1700000000 times
        // 1000.
        assertEquals(ScheduleListFragment.Companion.getDateString(1700000000000L), text(live, R.id.tvDate));
        // One anchor row per host name, Ann and Bob.
        assertEquals(2, ((RecyclerView) live.findViewById(R.id.rvAnchor)).getAdapter().getItemCount());
        View sameDay = row(list, 2);
        // This match falls on the same day as the one above and has no score and no hosts; its row
        // hides the date and the anchor list and shows the divider and vs image.
        assertEquals(View.GONE, sameDay.findViewById(R.id.tvDate).getVisibility());
        assertEquals(View.VISIBLE, sameDay.findViewById(R.id.divider).getVisibility());
        assertEquals(View.VISIBLE, sameDay.findViewById(R.id.imgVs).getVisibility());
        assertEquals(View.GONE, sameDay.findViewById(R.id.rvAnchor).getVisibility());
        assertEquals("Cup", text(row(list, 3), R.id.matchName));

        live.performClick();
        // The match row starts RoomActivity with its id and type as extras.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(11, started.getIntExtra("matchId", 0));
        assertEquals(1, started.getIntExtra("type", 0));

        // Clicking the header again collapses it back to the two headers.
        row(list, 0).performClick();
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());

        // the Cup's row is bound in a recycled League row, whose anchor list gets a new adapter
        row(list, 1).performClick();
        layout(list);
        // Only Cup is open now: League, Cup, Lions-Bears.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Lions", text(row(list, 2), R.id.tvHome));
        assertEquals("80-78", text(row(list, 2), R.id.vs));
        System.out.println("schedule: 3 matches -> groups League, Cup; League expanded -> Reds-Blues 1-0 live, Greens-Whites; row click -> RoomActivity matchId 11; League collapsed, Cup expanded -> Lions-Bears 80-78");
    }

    @Test
    public void roomListsGroupChatsAndSwitchesToTheChat() {
        // Opens the database for uid 7 and makes 7 the current user before the room screen reads
        // conversations.
        DaoManager.getInstance().init(7);
        UserData.INSTANCE.setUser(GsonMgr.getGson().fromJson("{\"uid\":7,\"nickname\":\"me\"}", UserInfo.class));
        Conversation group = new Conversation();
        group.setId(100);
        group.setConversationName("Match fans");
        group.setUnreadCount(3);
        group.setExtData("kick-off soon");
        Conversation privateChat = new Conversation();
        // Packs 7 and 9 into the key's two 32-bit halves, unlike the group's plain id 100; the
        // room list leaves this one out.
        privateChat.setId((7L << 32) + 9);
        privateChat.setConversationName("Anchor");
        IMApp.INSTANCE.getConversation();
        // Posted sticky so RoomActivity receives it when it registers during setup.
        EventBus.getDefault().postSticky(ConversationEvent.getInstance(Arrays.asList(group, privateChat)));

        RoomActivity activity = Robolectric.buildActivity(RoomActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        layout(root);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Position 1 holds the one group; the count stays 2 below with no groups, where position 1
        // holds the empty text instead.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = row(list, 1);
        assertEquals("Match fans", text(row, R.id.tvTitle));
        assertEquals("3", text(row, R.id.tvUnread));
        assertEquals(View.VISIBLE, row.findViewById(R.id.badge).getVisibility());

        // Tapping the group swaps the list for the chat inside the same activity.
        row.performClick();
        layout(root);
        assertEquals("Match fans", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertNotNull(activity.findViewById(R.id.chatLayout));
        assertNull(activity.findViewById(R.id.recycler_view));
        // the room's view is made again while its fragment lives (pager, back stack): the chat comes back
        remakeView(activity);
        layout(root);
        assertEquals("Match fans", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());

        activity.findViewById(R.id.ivBack).performClick();
        layout(root);
        assertNull(activity.findViewById(R.id.chatLayout));
        assertNotNull(activity.findViewById(R.id.recycler_view));
        // Remaking the view while on the list keeps the list.
        remakeView(activity);
        layout(root);
        assertNull(activity.findViewById(R.id.chatLayout));
        assertNotNull(activity.findViewById(R.id.recycler_view));

        // A new sticky event with no conversations replaces the earlier one.
        EventBus.getDefault().postSticky(ConversationEvent.getInstance(Collections.emptyList()));
        layout(root);
        // Looked up again, since remakeView built a new list view.
        list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.live_no_room_groups), ((TextView) row(list, 1)).getText().toString());
        System.out.println("room: group 'Match fans' (3 unread) listed, private chat left out; tap -> chat titled 'Match fans'; back -> list; view made again in chat and in list -> each kept");
    }

    /**
     * Detaching destroys the fragment's view and attaching builds it again, while the same
     * fragment instance stays in R.id.container.
     */
    private static void remakeView(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment room = fm.findFragmentById(R.id.container);
        fm.beginTransaction().detach(room).commitNow();
        fm.beginTransaction().attach(room).commitNow();
    }

    @Test
    public void activityPopupReportsTheTapAndCloses() {
        AppCompatActivity activity = activity();
        View[] tapped = new View[1];
        // The last argument is the tap callback, which receives the tapped view.
        ActivityDialog.Companion.show(activity, "http://127.0.0.1/promo", "http://127.0.0.1/cover.png", view -> tapped[0] = view);
        // Idling runs the pending fragment transaction, so the dialog is the first fragment.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        dialog.requireView().findViewById(R.id.join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.join, tapped[0].getId());
        // The tap also dismissed the dialog, removing its fragment.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        System.out.println("popup: shown, join tapped -> callback got the join button, dialog gone");
    }

    /**
     * Gson fills name from the name field of each JSON reply.
     */
    public static class Echo {
        public String name;
    }

    /**
     * Paths resolve against RetrofitManager's HOST, which the test points at the local server.
     */
    interface EchoApi {
        @GET("echo")
        Call<Echo> echo(@Query("q") String q);

        @GET("plain")
        Call<Echo> plain();

        @GET("gzip")
        Call<Echo> gzip();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws java.io.IOException {
        // The exact length is sent first, so the client reads a fixed-length body; closing ends
        // the exchange.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Test
    public void restInstancesReadPlainGzipAndEncryptedReplies() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back for the host URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] seen = new String[1];
        server.createContext("/echo", exchange -> {
            // getQuery returns q= followed by the value; dropping two characters leaves the value,
            // which must decrypt, so this endpoint expects an encrypted query.
            seen[0] = exchange.getRequestURI().getQuery().substring(2);
            String plain = AESEncrypt.decode(context, seen[0]);
            // The reply is encrypted as well.
            reply(exchange, AESEncrypt.encode(context, "{\"name\":\"hello " + plain + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/plain", exchange -> reply(exchange, "{\"name\":\"plain\"}".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/gzip", exchange -> {
            // nowrap true writes a raw deflate stream with no zlib header or checksum.
            Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
            deflater.setInput("{\"name\":\"packed\"}".getBytes(StandardCharsets.UTF_8));
            deflater.finish();
            byte[] packed = new byte[256];
            // Trims the 256-byte buffer to the count of bytes deflate wrote.
            reply(exchange, Arrays.copyOf(packed, deflater.deflate(packed)));
        });
        server.start();
        try {
            IMApp.INSTANCE.setHOST("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            // Setting the app's host also moves RetrofitManager's host.
            assertEquals(IMApp.INSTANCE.getHOST(), RetrofitManager.HOST);
            assertEquals("plain", RetrofitManager.getRetrofit().create(EchoApi.class).plain().execute().body().name);
            assertEquals("packed", RetrofitManager.getGzipRetrofit().create(EchoApi.class).gzip().execute().body().name);
            // The encrypt and decrypt instances must both send the query encrypted and read the
            // encrypted reply, or the server's decode and the name check would fail.
            assertEquals("hello Bob", RetrofitManager.getEncryptRetrofit().create(EchoApi.class).echo("Bob").execute().body().name);
            Echo echo = RetrofitManager.getDecryptRetrofit().create(EchoApi.class).echo("Ann").execute().body();
            assertEquals("hello Ann", echo.name);
            // The raw query the server saw does not contain the name, so it left encrypted.
            assertTrue(!seen[0].contains("Ann"));
            System.out.println("rest: plain -> 'plain', deflated -> 'packed', encrypt 'Bob' -> 'hello Bob', query 'Ann' went out as "
                    + seen[0] + ", encrypted reply read as '" + echo.name + "'");
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
