package com.solrenor.im.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.solrenor.R;
import com.solrenor.im.IMApp;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.utils.Global;
import com.velvera.live.room.RoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.Directory;
import standin.HttpApiServer;
import standin.ImServer;

/** J1/J2/J9 login screen, J5 email reset, J6 link account, J7 link email, J8 account sheet. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private ImServer im;
    private HttpApiServer api;
    private Application app;

    @Before
    public void setUp() throws Exception {
        im = ImServer.start(0);
        api = HttpApiServer.start(0, im.getPort());
        IMApp.INSTANCE.setHOST("http://127.0.0.1:" + api.getPort());
        app = RuntimeEnvironment.getApplication();
        FUIKit.init(app);
    }

    @After
    public void tearDown() throws Exception {
        api.stop();
        im.stop();
    }

    @Test
    public void logsInWithAccountOrAsGuest() {
        Directory.get().add("bob0001", Global.md5("secret1"), "Bobby");
        LoginActivity.Companion.start(app, true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertToast(R.string.loginOnOtherDevice);

        click(login, R.id.btnLogin);
        assertToast(R.string.login_account_empty);
        type(login, R.id.loginAccount, "bob0001");
        click(login, R.id.btnLogin);
        assertToast(R.string.prompt_password);
        type(login, R.id.loginPassword, "wrong1");
        click(login, R.id.btnLogin);
        waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.loginPassword, "secret1");
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        assertEquals("bob0001", UserData.INSTANCE.getUser().getFname());
        assertEquals(RoomActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        LoginActivity guest = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(guest, R.id.tvForgot);
        assertEquals(EmailActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        click(guest, R.id.btnGuest);
        waitFor(guest::isFinishing);
        assertTrue(Directory.get().byUid(UserData.INSTANCE.getUid()).guest);
        System.out.println("login: bob0001/wrong1 -> 'Wrong account or password'; bob0001/secret1 -> uid "
                + Directory.get().byAccount("bob0001").uid + ", RoomActivity; guest -> uid " + UserData.INSTANCE.getUid());
    }

    @Test
    public void resetsThePasswordByEmail() {
        Directory.User carol = Directory.get().add("carol01", Global.md5("old-pass"), "Carol");
        carol.email = "carol@example.com";
        EmailActivity screen = Robolectric.buildActivity(EmailActivity.class).setup().get();
        assertFalse(screen.findViewById(R.id.tvConfirm).isEnabled());

        type(screen, R.id.emailText, "carol@example.com");
        click(screen, R.id.getCode);
        waitFor(() -> app.getString(R.string.verifyCodeSendTips).equals(ShadowToast.getTextOfLatestToast()));
        String code = api.sentCode("carol@example.com");
        type(screen, R.id.validEdit, code);
        type(screen, R.id.passwordEdit, "new-pass");
        type(screen, R.id.confirmEdit, "other");
        assertTrue(screen.findViewById(R.id.tvConfirm).isEnabled());
        click(screen, R.id.tvConfirm);
        assertToast(R.string.inputNotSame);
        type(screen, R.id.confirmEdit, "new-pass");
        click(screen, R.id.tvConfirm);
        waitFor(screen::isFinishing);
        assertToast(R.string.setPassSuccess);
        assertEquals(Global.md5("new-pass"), carol.password);
        System.out.println("email reset: carol@example.com, code " + code + " -> password changed");
    }

    @Test
    public void linksAccountAndEmailAndSetsTheAccountInTheSheet() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnGuest);
        waitFor(login::isFinishing);
        long uid = UserData.INSTANCE.getUid();
        Directory.User me = Directory.get().byUid(uid);

        LinkAccountActivity.Companion.start(app, "dave001", uid);
        LinkAccountActivity link = Robolectric.buildActivity(LinkAccountActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("dave001", text(link, R.id.inputAccount));
        type(link, R.id.inputPassword, "abc");
        type(link, R.id.inputNick, "Dave");
        type(link, R.id.inputEmail, "dave@example.com");
        click(link, R.id.tvConfirm);
        assertToast(R.string.linkAccountHint4);
        type(link, R.id.inputPassword, "secret2");
        click(link, R.id.tvConfirm);
        assertToast(R.string.linkAccountHint6);
        type(link, R.id.inputNick, "Dave Dd");
        click(link, R.id.tvConfirm);
        waitFor(link::isFinishing);
        assertEquals("dave001", me.account);
        assertEquals(Global.md5("secret2"), me.password);
        assertEquals("dave@example.com", me.email);

        UserData.INSTANCE.getUser().setEmail("dave@example.com");
        LinkEmailActivity mail = Robolectric.buildActivity(LinkEmailActivity.class).setup().get();
        assertEquals("dave@example.com", text(mail, R.id.emailText));
        type(mail, R.id.emailText, "dave2@example.com");
        click(mail, R.id.tvConfirm);
        waitFor(mail::isFinishing);
        assertEquals("dave2@example.com", me.email);
        assertEquals("dave2@example.com", UserData.INSTANCE.getUser().getEmail());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AccountDialog.Companion.showAccountDialog(host);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.tvLogin).getRootView();
        assertFalse(sheet.findViewById(R.id.tvLogin).isEnabled());
        type(sheet, R.id.accountEdit, "ab");
        type(sheet, R.id.phonePwdEdit, "secret3");
        type(sheet, R.id.confirmPwdEdit, "secret3");
        type(sheet, R.id.nickEdit, "Dave The Third");
        click(sheet, R.id.tvLogin);
        assertToast(R.string.accountNotRight);
        type(sheet, R.id.accountEdit, "dave003");
        click(sheet, R.id.tvLogin);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertToast(R.string.setSuccess);
        assertEquals("dave003", me.account);
        assertEquals("dave003", UserData.INSTANCE.getUser().getFname());
        System.out.println("link: guest uid " + uid + " -> account dave001, email dave2@example.com; sheet -> account dave003");
    }

    private static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertToast(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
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
