/*
 * Runs the app the way a cold start does: the configured Application, then the launcher activity
 * and a typed login, then a second cold start that must log in with no input. Server state is read
 * through im and waitFor from ImTest. The second half proves the saved key works only because the
 * first session is fully torn down and seen offline before the app starts again.
 */
package com.velvera.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.solrenor.R;
import com.solrenor.im.login.LoginActivity;
import com.solrenor.lib.ImTest;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.websocket.HeartBeat;
import com.solrenor.lib.websocket.NetMgr;
import com.velvera.live.room.RoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Directory;

/** The app starts as Android starts it: its Application, then the launcher; later starts use the fast key. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ImTest {

    @Test
    public void startsOnTheLoginScreenThenLogsInWithTheSavedFastKey() {
        UserData.INSTANCE.setUser(null); // a new process: no user left by an earlier test
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LiveApplication);
        // Resolves the manifest's launcher entry, which must be LoginActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // The account is registered with the MD5 of its password, while the login screen is given
        // the plain password.
        Directory.User user = Directory.get().add("start01", com.solrenor.lib.utils.Global.md5("secret1"), "Starter");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((EditText) login.findViewById(R.id.loginAccount)).setText("start01");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // Login completes asynchronously; the activity finishing marks success, after which
        // RoomActivity is the next start.
        waitFor(login::isFinishing);
        assertEquals(RoomActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> im.isOnline(user.uid));

        // the process ends and starts again: nothing in memory, the fast key saved
        HeartBeat.stop();
        NetMgr.getInstance().clear();
        NetMgr.getInstance().closeConnect();
        UserData.INSTANCE.setUser(null);
        // Waiting until the server drops the user keeps the later online check from passing on the
        // old session.
        waitFor(() -> !im.isOnline(user.uid));
        ((LiveApplication) app).onCreate();
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // With nothing typed, the second login screen finishes during setup, so it logged in with
        // the saved key.
        assertTrue(second.isFinishing());
        assertEquals(RoomActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> im.isOnline(user.uid));
        assertEquals(user.uid, UserData.INSTANCE.getUid());
    }
}
