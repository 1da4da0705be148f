/*
 * Runs each test against a local IM socket server and HTTP API server, both on free ports, and
 * points the app's HTTP host at the API server before the UI kit is initialised. The API server is
 * started with the IM server's port. loginApp logs the app in as a user and returns only once the
 * login callback has fired and the IM server lists that user online. Further users are Peer
 * clients that speak the binary frame protocol over a WebSocket. Tests synchronise through
 * waitFor, which polls a condition while draining the Robolectric main looper.
 */
package com.solrenor.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.protobuf.MessageLite;
import com.solrenor.im.IMApp;
import com.solrenor.lib.fim.FIMUIKitImpl;
import com.solrenor.lib.utils.Global;
import com.solrenor.lib.fim.FIMSockManager;
import com.solrenor.lib.websocket.MessageUtils;

import net.ClientLogicMsg;
import net.MsgDefine.CLIENT_MSG_ID;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.Directory;
import standin.HttpApiServer;
import standin.ImServer;

/**
 * Base of the tests that run the library against the stand-in servers: it starts both on
 * 127.0.0.1, points IMApp.HOST at the HTTP one, logs the app in as a user and gives other users
 * as raw protocol clients.
 */
public abstract class ImTest {
    /**
     * Recreated before every test on a new port; its isOnline check is what the login helpers wait
     * on.
     */
    protected ImServer im;
    protected HttpApiServer api;

    /**
     * Port 0 lets each server take any free port; the API server starts second because it is given
     * the IM server's port.
     */
    @Before
    public void startStandIns() throws Exception {
        im = ImServer.start(0);
        api = HttpApiServer.start(0, im.getPort());
        IMApp.INSTANCE.setHOST("http://127.0.0.1:" + api.getPort());
        FUIKit.init(RuntimeEnvironment.getApplication());
        // Gives every data source a 200 ms duration and no preparation delay, so any playback the
        // library starts has media info to use.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void stopStandIns() throws Exception {
        // The app's socket is closed first; the servers then stop in the reverse order of their
        // start.
        FIMSockManager.getInstance().forceClose();
        api.stop();
        im.stop();
    }

    /** A new account with this password (md5 as the app sends it), logged in by the app. */
    protected Directory.User loginApp(String account, String password) {
        // The directory keeps the md5 of the password and login sends the same md5, so the two
        // match; the account also serves as the nickname.
        Directory.User user = Directory.get().add(account, Global.md5(password), account);
        // Holds either the success data or the error text, and either one ends the first wait, so
        // a failed login is not reported here but times out on the online check instead.
        AtomicReference<Object> result = new AtomicReference<>();
        FIMUIKitImpl.login(account, Global.md5(password), "", 0, "", new FUIKitCallBack() {
            @Override public void onSuccess(Object data) { result.set(data); }
            @Override public void onError(String module, int errCode, String errMsg) { result.set(errMsg); }
        });
        waitFor(() -> result.get() != null);
        // A success callback alone does not show that the socket has logged in, so the test also
        // waits for the server to list the uid as online.
        waitFor(() -> im.isOnline(user.uid));
        return user;
    }

    /**
     * Polls the condition every 20 ms for up to 10 seconds and fails the test with "timed out"
     * once the deadline passes. Between checks it idles the Robolectric main looper, so callbacks
     * and events the library posts to the main thread run and can change the condition.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that callers of waitFor need not declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
        }
    }

    /** Another user of the IM server, speaking the protocol directly. */
    public class Peer extends WebSocketClient {
        /**
         * The directory record behind this peer; tests read its uid, fid, fastKey and phone.
         */
        public final Directory.User user;
        /**
         * Every parsed server message in arrival order; copy-on-write because the socket thread
         * appends while the test thread reads and clears it.
         */
        public final List<Object> received = new CopyOnWriteArrayList<>();
        /**
         * Frame sequence counter, incremented before use, so the first frame carries 1.
         */
        private int seq;

        /**
         * Registers a new account whose password is the md5 of "pw", with the account as nickname.
         */
        public Peer(String account) throws Exception {
            this(Directory.get().add(account, Global.md5("pw"), account));
        }

        public Peer(Directory.User user) throws Exception {
            super(new URI("ws://127.0.0.1:" + im.getPort() + "/"));
            this.user = user;
            // Blocks until the handshake ends and fails the test if the connection is not made.
            assertTrue(connectBlocking());
            // Logs in with the fastKey the directory issued rather than a password; the device id
            // differs for each uid.
            send(CLIENT_MSG_ID.C2S_MSG_LOGIN_REQ, ClientLogicMsg.msg_login_req.newBuilder().setUid(user.uid)
                    .setFastkey(com.google.protobuf.ByteString.copyFromUtf8(user.fastKey))
                    .setDeviceid(com.google.protobuf.ByteString.copyFromUtf8("peer-" + user.uid)).build());
            // The constructor returns only after a login reply has arrived, so requests can follow
            // at once; the reply's content is not checked.
            waitFor(() -> last(ClientLogicMsg.msg_login_rep.class) != null);
        }

        /**
         * Frames the body behind an 8-byte little-endian header holding an int sequence, a short
         * command id and a short body length, so a 10-byte body makes an 18-byte frame. Being
         * synchronized, concurrent senders each get their own sequence number.
         */
        public synchronized void send(CLIENT_MSG_ID cmd, MessageLite body) {
            byte[] bytes = body.toByteArray();
            ByteBuffer frame = ByteBuffer.allocate(8 + bytes.length).order(ByteOrder.LITTLE_ENDIAN);
            frame.putInt(++seq).putShort((short) cmd.getNumber()).putShort((short) bytes.length).put(bytes);
            send(frame.array());
        }

        /** The newest message of this type the server sent, or null. */
        public <T> T last(Class<T> type) {
            // Scans from the end so that the newest message of the type wins.
            for (int i = received.size() - 1; i >= 0; i--) {
                if (type.isInstance(received.get(i))) return type.cast(received.get(i));
            }
            return null;
        }

        /**
         * Reads the same 8-byte header that send writes. The sequence is skipped, the command id
         * selects the parser in MessageUtils.handle, and the length sizes the body. Only non-null
         * results are kept, and parse failures are rethrown on the socket thread.
         */
        @Override
        public void onMessage(ByteBuffer message) {
            message.order(ByteOrder.LITTLE_ENDIAN);
            message.getInt();
            CLIENT_MSG_ID cmd = CLIENT_MSG_ID.forNumber(message.getShort());
            byte[] body = new byte[message.getShort()];
            message.get(body);
            try {
                Object parsed = MessageUtils.handle(cmd, body, 0);
                if (parsed != null) received.add(parsed);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Open, close, error and text-frame callbacks do nothing; protocol messages are read only
         * from binary frames.
         */
        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String message) { }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }
    }
}
