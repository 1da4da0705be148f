package com.solrenor.lib.fim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solrenor.R;
import com.solrenor.im.login.LoginActivity;
import com.solrenor.lib.ImTest;
import com.solrenor.lib.websocket.NetMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Directory;

/** J9: the same account logging in elsewhere closes this socket and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class KickOutTest extends ImTest {

    @Test
    public void aSecondLoginOfTheAccountKicksThisOneOut() throws Exception {
        Directory.User me = loginApp("kick01", "secret1");
        Application app = RuntimeEnvironment.getApplication();

        Peer elsewhere = new Peer(me);
        waitFor(() -> !NetMgr.getInstance().isConnected());
        Intent intent = null;
        long end = System.currentTimeMillis() + 5000;
        while (intent == null && System.currentTimeMillis() < end) {
            waitFor(() -> true);
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        assertEquals(app.getString(R.string.loginOnOtherDevice), ShadowToast.getTextOfLatestToast());
        elsewhere.close();
    }
}
