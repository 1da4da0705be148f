/*
 * Logs the app in and then disturbs its session from outside. In the first test, a second Peer on
 * the same Directory user must drop the app's socket, start LoginActivity and show the
 * loginOnOtherDevice toast. In the second, a heartbeat reconnect that fails must feed NetEvent
 * states into a retry loop, and forceClose must stop that loop. The states list is shared between
 * the EventBus subscriber and the test thread, which polls it through waitFor.
 */
package com.solrenor.lib.fim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solrenor.R;
import com.solrenor.im.login.LoginActivity;
import com.solrenor.lib.ImTest;
import com.solrenor.lib.event.NetEvent;
import com.solrenor.lib.websocket.NetMgr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Directory;
import standin.ImServer;

/** J9: the same account logging in elsewhere closes this socket and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class KickOutTest extends ImTest {

    @Test
    public void aSecondLoginOfTheAccountKicksThisOneOut() throws Exception {
        Directory.User me = loginApp("kick01", "secret1");
        Application app = RuntimeEnvironment.getApplication();

        Peer elsewhere = new Peer(me);
        // The socket drops before LoginActivity is started, so the loop below keeps polling the
        // started-activity queue for up to five seconds.
        waitFor(() -> !NetMgr.getInstance().isConnected());
        Intent intent = null;
        long end = System.currentTimeMillis() + 5000;
        while (intent == null && System.currentTimeMillis() < end) {
            waitFor(() -> true);
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The toast assertion on the next line needs LoginActivity built from the captured intent
        // first.
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        assertEquals(app.getString(R.string.loginOnOtherDevice), ShadowToast.getTextOfLatestToast());
        elsewhere.close();
    }

    /**
     * on() adds to this list from EventBus delivery while the test polls it, and a copy-on-write
     * list lets both sides work without locking.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(NetEvent event) {
        states.add(event.getState());
    }

    @Test
    public void aFailedHeartbeatReconnectRetriesAndForceCloseEndsTheRetries() throws Exception {
        Directory.User me = loginApp("kick02", "secret1");
        int port = im.getPort();
        EventBus.getDefault().register(this);
        // the socket dies while a heartbeat reconnect waits, and that reconnect then fails: the
        // failure is reported as a close, and the retry loop comes back with the server
        synchronized (NetMgr.getInstance()) {
            FIMSockManager.getInstance().heartTimeOutConnect();
            im.stop();
            waitFor(() -> !NetMgr.getInstance().isConnected());
        }
        // Waits until a NetEvent with state 7 has been recorded; unregistering right after stops
        // any further states from being collected.
        waitFor(() -> states.contains(7));
        EventBus.getDefault().unregister(this);
        // Starts a new ImServer on the saved port, so the client's retries reach the same address.
        im = ImServer.start(port);
        waitFor(() -> im.isOnline(me.uid));

        // forceClose while the retry loop sleeps ends the loop
        im.stop();
        // The 300 ms pause gives the client time to see the loss before forceClose. The 3.5 s wait
        // after the restart leaves room for a retry that would reconnect, so isOnline staying
        // false shows the loop ended.
        Thread.sleep(300);
        FIMSockManager.getInstance().forceClose();
        im = ImServer.start(port);
        Thread.sleep(3500);
        assertFalse(im.isOnline(me.uid));
    }
}
