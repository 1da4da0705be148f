package com.solrenor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.solrenor.im.IMApp;
import com.solrenor.lib.data.AccountInfo;
import com.solrenor.lib.data.HttpData;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.event.GroupJoinConfirmEvent;
import com.solrenor.lib.http.HttpLaunch;
import com.solrenor.lib.http.UploadListener;
import com.solrenor.lib.http.api.been.UpLoadBean;
import com.solrenor.lib.fim.FIMUIKitImpl;
import com.solrenor.lib.http.api.been.UserInfo;
import com.solrenor.lib.utils.Global;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.Directory;
import standin.HttpApiServer;
import standin.ImServer;

/** Against the stand-ins: guest login, linking an account, account login, a wrong password, fast login, upload, an email password reset and joining a group by its code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ImServer im;
    private HttpApiServer api;

    @Before
    public void setUp() throws Exception {
        im = ImServer.start(0);
        api = HttpApiServer.start(0, im.getPort());
        IMApp.INSTANCE.setHOST("http://127.0.0.1:" + api.getPort());
        FUIKit.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        api.stop();
        im.stop();
    }

    @Test
    public void logsInOverHttpAndOnTheImServer() throws Exception {
        // guest login; the nickname is changed on the server side before the socket logs in,
        // so seeing it proves the IM server accepted the login and sent the user data
        AtomicReference<Object> result = new AtomicReference<>();
        FIMUIKitImpl.guestLogin(callBack(result, () -> Directory.get().byUid(UserData.INSTANCE.getUid()).nickname = "Renamed"));
        waitFor(() -> result.get() != null);
        assertTrue(result.get() instanceof UserInfo);
        long uid = UserData.INSTANCE.getUid();
        assertTrue(uid > 0);
        waitFor(() -> "Renamed".equals(UserData.INSTANCE.getUser().getNickname()));
        waitFor(() -> IMApp.INSTANCE.getConversation().getValue() != null);

        // link an account, then log in with it
        String pwd = Global.md5("secret1");
        AtomicReference<AccountInfo> info = new AtomicReference<>();
        FIMManager.getInstance().setAccountInfo(uid, "alice01", pwd, "Alice", "", "alice@example.com").subscribe(info::set);
        waitFor(() -> info.get() != null);
        assertEquals(0, info.get().getRet());

        result.set(null);
        FIMUIKitImpl.login("alice01", Global.md5("wrong"), "", 0, "", callBack(result, null));
        waitFor(() -> result.get() != null);
        assertEquals("error 1", result.get());

        result.set(null);
        FIMUIKitImpl.login("alice01", pwd, "", 0, "", callBack(result, null));
        waitFor(() -> result.get() != null);
        assertEquals(uid, UserData.INSTANCE.getUid());
        assertEquals("alice01", UserData.INSTANCE.getUser().getFname());
        assertNotNull(UserData.INSTANCE.getDefaultServer());
        assertEquals(im.getPort(), UserData.INSTANCE.getDefaultServer().getWebsvrport());

        // app start: nothing in memory, fast login from the saved user and key
        String key = UserData.INSTANCE.getFastKey();
        UserData.INSTANCE.setUser(null);
        result.set(null);
        FIMUIKitImpl.fastLogin("", key, callBack(result, null));
        UserInfo cached = UserData.INSTANCE.getUser();
        assertTrue(result.get() instanceof UserInfo);
        waitFor(() -> UserData.INSTANCE.getUser() != cached);
        assertEquals(uid, UserData.INSTANCE.getUid());

        // upload a file and read it back from the URL the server answered
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        Files.write(file.toPath(), "hello upload".getBytes(StandardCharsets.UTF_8));
        AtomicReference<UpLoadBean> up = new AtomicReference<>();
        HttpLaunch.uploadFile(Uri.fromFile(file), new UploadListener<UpLoadBean>() {
            @Override public void onResult(UpLoadBean data) { up.set(data); }
            @Override public void onError(String error) { throw new AssertionError(error); }
            @Override public void onProgress(long current, long total) { }
        });
        waitFor(() -> up.get() != null);
        assertEquals(0, up.get().getRet());
        assertEquals("hello upload", new String(new URL(up.get().getFileurl()).openStream().readAllBytes(), StandardCharsets.UTF_8));

        // reset the password with a code sent by email
        AtomicReference<HttpData<Integer>> reply = new AtomicReference<>();
        FIMManager.getInstance().getValidByEmail("alice@example.com", 2).subscribe(reply::set);
        waitFor(() -> reply.get() != null);
        assertEquals(0, reply.get().getRet());
        reply.set(null);
        FIMManager.getInstance().forgetLoginPassByEmail("alice@example.com", api.sentCode("alice@example.com"), Global.md5("secret2")).subscribe(reply::set);
        waitFor(() -> reply.get() != null);
        assertEquals(0, reply.get().getRet());
        assertEquals(Global.md5("secret2"), Directory.get().byUid(uid).password);

        // join a group through its group code
        int gk = im.createGroup(Directory.get().add("bob01", "x", "Bob").uid, "Fans");
        AtomicReference<HttpData<String>> code = new AtomicReference<>();
        FIMManager.getInstance().getGroupCodeByGroupKey(gk).subscribe(code::set);
        waitFor(() -> code.get() != null);
        Joined joined = new Joined();
        EventBus.getDefault().register(joined);
        FIMManager.getInstance().getQRCodeContent(code.get().getData());
        waitFor(() -> joined.result == 1);
        EventBus.getDefault().unregister(joined);
        System.out.println("LoginTest: uid " + uid + ", account " + UserData.INSTANCE.getUser().getFname()
                + ", IM server 127.0.0.1:" + UserData.INSTANCE.getDefaultServer().getWebsvrport());
    }

    public static class Joined {
        volatile int result;

        @Subscribe
        public void on(GroupJoinConfirmEvent event) {
            result = event.getResult();
        }
    }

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

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
