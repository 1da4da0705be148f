/*
 * Drives the password, guest and fast-key logins of FIMUIKitImpl against the local servers. Each
 * test then checks what the login left behind: the uid in UserData, the values saved in Config and
 * the user's online state at the IM server. Every call reports through callBack, which turns
 * success into the returned data and failure into "error <code>". Tests wait on that result before
 * asserting.
 */
package com.solrenor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solrenor.lib.data.UserData;
import com.solrenor.lib.fim.FIMUIKitImpl;
import com.solrenor.lib.http.api.been.UserInfo;
import com.solrenor.lib.utils.Config;
import com.solrenor.lib.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.Directory;

/** Account, guest and fast login through FIMUIKitImpl against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ImTest {

    /**
     * A wrong password must fail with error code 1. The right one must return UserInfo, store the
     * uid and the three Config keys, bring the user online and later pick up the nickname change.
     */
    @Test
    public void accountLoginKeepsTheAccountConnectsAndTakesTheServersUserData() {
        Directory.User alice = Directory.get().add("alice01", Global.md5("secret1"), "Alice");
        // Set so the test can show that KEY_ACCOUNT receives the phone number from the server, not
        // the account that was typed.
        alice.phone = "351900000001";
        AtomicReference<Object> result = new AtomicReference<>();
        FIMUIKitImpl.login("alice01", Global.md5("wrong"), "", 0, "", callBack(result, null));
        waitFor(() -> result.get() != null);
        assertEquals("error 1", result.get());

        // renamed on the server after the HTTP login: seeing it proves the socket's USER_INFO
        result.set(null);
        // The nickname is changed inside the success hook, so it happens after the HTTP answer has
        // already been handed to the app.
        FIMUIKitImpl.login("alice01", Global.md5("secret1"), "", 0, "", callBack(result, () -> alice.nickname = "Alice B"));
        waitFor(() -> result.get() != null);
        assertTrue(result.get() instanceof UserInfo);
        assertEquals(alice.uid, UserData.INSTANCE.getUid());
        // KEY_FNAME keeps the account as typed, KEY_FAST_KEY the key the directory issued, and
        // KEY_ACCOUNT the phone the server returned.
        assertEquals("alice01", Config.getString(FIMUIKitImpl.KEY_FNAME));
        assertEquals(alice.fastKey, Config.getString(FIMUIKitImpl.KEY_FAST_KEY));
        assertEquals("351900000001", Config.getString(FIMUIKitImpl.KEY_ACCOUNT));
        waitFor(() -> im.isOnline(alice.uid));
        // Waited for, not asserted, because the new nickname can only arrive after the callback,
        // through the socket.
        waitFor(() -> "Alice B".equals(UserData.INSTANCE.getUser().getNickname()));
    }

    /**
     * A guest login takes no credentials. The uid the app stores must belong to a directory user
     * marked as guest, whose fastKey the app saved and who comes online.
     */
    @Test
    public void guestLoginMakesANewGuestAndConnects() {
        AtomicReference<Object> result = new AtomicReference<>();
        FIMUIKitImpl.guestLogin(callBack(result, null));
        waitFor(() -> result.get() != null);
        Directory.User guest = Directory.get().byUid(UserData.INSTANCE.getUid());
        assertTrue(guest.guest);
        assertEquals(guest.fastKey, Config.getString(FIMUIKitImpl.KEY_FAST_KEY));
        waitFor(() -> im.isOnline(guest.uid));
    }

    /**
     * A key the server never issued must fail and store no user; a key the directory issued must
     * then log in, set the uid and save the key.
     */
    @Test
    public void fastLoginTakesOnlyAKeyTheServerIssued() {
        // Starting from no cached user means the null check after the failed call shows that the
        // failure stored nothing.
        UserData.INSTANCE.setUser(null);
        AtomicReference<Object> result = new AtomicReference<>();
        FIMUIKitImpl.fastLogin("", "not-a-key", callBack(result, null));
        waitFor(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()).startsWith("error"));
        assertNull(UserData.INSTANCE.getUser());

        Directory.User bob = Directory.get().add("bob01", Global.md5("secret1"), "Bob");
        result.set(null);
        // with no cached user, only the server's answer restores it and connects
        FIMUIKitImpl.fastLogin("bob01", bob.fastKey, callBack(result, null));
        // Both conditions are awaited together, so it does not matter whether the callback or the
        // online state arrives first.
        waitFor(() -> result.get() != null && im.isOnline(bob.uid));
        assertEquals(bob.uid, UserData.INSTANCE.getUid());
        assertEquals(bob.fastKey, Config.getString(FIMUIKitImpl.KEY_FAST_KEY));
    }

    /**
     * Builds a callback that stores the success data or "error <code>" in result. The optional
     * hook runs before the result is set, so anything it changes is already in place when a
     * waiting test sees the result.
     */
    private static FUIKitCallBack callBack(AtomicReference<Object> result, Runnable onSuccess) {
        return new FUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (onSuccess != null) onSuccess.run();
                result.set(data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                result.set("error " + errCode);
            }
        };
    }
}
