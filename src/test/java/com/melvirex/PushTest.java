package com.melvirex;

import android.content.Intent;

import com.elrinex.livetv.UserService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.solrenor.lib.ImTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Directory;

/** Push, set up by the app's start: the token Firebase hands to UserService is the push id sent at login. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ImTest {

    @Test
    public void theServiceTokenBecomesThePushIdAtLogin() {
        // nanoTime makes the token unique per run, so a push id left from an earlier run cannot
        // match.
        String token = "fcm-" + System.nanoTime();
        // The NEW_TOKEN intent, started as a command, hands the token to UserService.
        Robolectric.buildService(UserService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra("token", token)).create().startCommand(0, 1);

        Directory.User me = loginApp("push" + System.nanoTime() % 100000, "secret1");
        // The push id arrives asynchronously after login, so the test polls for it.
        waitFor(() -> token.equals(im.pushId(me.uid)));
    }
}
