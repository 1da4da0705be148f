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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solrenor.R;
import com.solrenor.im.IMApp;
import com.solrenor.lib.ImTest;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.utils.Global;
import com.velvera.live.room.RoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Directory;

/** J1/J2/J9 login screen, J5 email reset, J6 link account, J7 link email, J8 account sheet. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ImTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void logsInWithAccountOrAsGuest() {
        // Passwords are stored as their md5; later checks compare with Global.md5 of the plain
        // text.
        Directory.get().add("bob0001", Global.md5("secret1"), "Bobby");
        // Started from the application context, so NEW_TASK must be set; true brings the
        // other-device toast.
        LoginActivity.Companion.start(app, true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertToast(R.string.loginOnOtherDevice);

        // Checks come in order: empty account, then missing password, then the server's answer.
        click(login, R.id.btnLogin);
        assertToast(R.string.login_account_empty);
        type(login, R.id.loginAccount, "bob0001");
        click(login, R.id.btnLogin);
        assertToast(R.string.prompt_password);
        type(login, R.id.loginPassword, "wrong1");
        click(login, R.id.btnLogin);
        // The server's wording is shown as it is, and the screen stays open.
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
        // A guest login makes a new user flagged as guest.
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
        TextView getCode = screen.findViewById(R.id.getCode);
        assertFalse(screen.findViewById(R.id.tvConfirm).isEnabled());
        // With no email the screen refuses before any request, and the button stays enabled.
        click(screen, R.id.getCode);
        assertToast(R.string.linkAccountHint8);
        assertTrue(getCode.isEnabled());

        // A malformed email is refused by the server; the button counts down all the same.
        type(screen, R.id.emailText, "carol.example.com");
        click(screen, R.id.getCode);
        waitFor(() -> "Enter a valid email".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(getCode.isEnabled());
        // The countdown starts at 45 s; after 10 s it reads 35; 35 s more, 45 in all, re-enables
        // it with the resend text.
        assertEquals(app.getString(R.string.countdown_seconds, 45), getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(app.getString(R.string.countdown_seconds, 35), getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertTrue(getCode.isEnabled());
        assertEquals(app.getString(R.string.countdown_resend), getCode.getText().toString());

        type(screen, R.id.emailText, "carol@example.com");
        click(screen, R.id.getCode);
        waitFor(() -> app.getString(R.string.verifyCodeSendTips).equals(ShadowToast.getTextOfLatestToast()));
        // The code the server mailed is read back from the server.
        String code = api.sentCode("carol@example.com");
        // Form checks run in order: code "abc" gives prompt_password, "short" gives
        // pwdLeastSixChar, a mismatch gives inputNotSame.
        type(screen, R.id.validEdit, "abc");
        type(screen, R.id.passwordEdit, "short");
        type(screen, R.id.confirmEdit, "other");
        assertTrue(screen.findViewById(R.id.tvConfirm).isEnabled());
        click(screen, R.id.tvConfirm);
        assertToast(R.string.prompt_password);
        type(screen, R.id.validEdit, "abcd");
        click(screen, R.id.tvConfirm);
        assertToast(R.string.pwdLeastSixChar);
        type(screen, R.id.passwordEdit, "new-pass");
        click(screen, R.id.tvConfirm);
        assertToast(R.string.inputNotSame);
        type(screen, R.id.confirmEdit, "new-pass");
        click(screen, R.id.tvConfirm);
        // Code "abcd" passes the form but the server rejects it, and the screen stays open.
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        type(screen, R.id.validEdit, code);
        click(screen, R.id.tvConfirm);
        waitFor(screen::isFinishing);
        assertToast(R.string.setPassSuccess);
        assertEquals(Global.md5("new-pass"), carol.password);
        loginWithTheForm("carol01", "new-pass");
        assertEquals(carol.uid, UserData.INSTANCE.getUid());
        System.out.println("email reset: 'carol.example.com' -> 'Enter a valid email'; carol@example.com, code abcd -> "
                + "'Wrong verification code', code " + code + " -> password changed, carol01/new-pass logs in as uid " + carol.uid);
    }

    @Test
    public void linksAccountAndEmailAndSetsTheAccountInTheSheet() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A guest login gives the uid the linking steps attach to.
        click(login, R.id.btnGuest);
        waitFor(login::isFinishing);
        long uid = UserData.INSTANCE.getUid();
        Directory.User me = Directory.get().byUid(uid);

        LinkAccountActivity.Companion.start(app, "dave", uid);
        LinkAccountActivity link = Robolectric.buildActivity(LinkAccountActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("dave", text(link, R.id.inputAccount));
        type(link, R.id.inputPassword, "abc");
        type(link, R.id.inputNick, "Dave");
        type(link, R.id.inputEmail, "dave@example.com");
        // Refused in turn: account "dave" (hint2), password "abc" (hint4), nickname "Dave"
        // (hint6).
        click(link, R.id.tvConfirm);
        assertToast(R.string.linkAccountHint2);
        type(link, R.id.inputAccount, "dave001");
        click(link, R.id.tvConfirm);
        assertToast(R.string.linkAccountHint4);
        type(link, R.id.inputPassword, "secret2");
        click(link, R.id.tvConfirm);
        assertToast(R.string.linkAccountHint6);
        type(link, R.id.inputNick, "Dave Dd");
        // Confirm first fails with the API unreachable, then succeeds once HOST is restored.
        failsOffline(link);
        click(link, R.id.tvConfirm);
        waitFor(link::isFinishing);
        assertEquals("dave001", me.account);
        assertEquals(Global.md5("secret2"), me.password);
        loginWithTheForm("dave001", "secret2");
        // The same uid: linking turned the guest into this account.
        assertEquals(uid, UserData.INSTANCE.getUid());

        LinkEmailActivity mail = Robolectric.buildActivity(LinkEmailActivity.class).setup().get();
        // The email entered while linking is prefilled here.
        assertEquals("dave@example.com", text(mail, R.id.emailText));
        type(mail, R.id.emailText, "dave2@example.com");
        failsOffline(mail);
        click(mail, R.id.tvConfirm);
        waitFor(mail::isFinishing);
        assertEquals("dave2@example.com", me.email);
        assertEquals("dave2@example.com", UserData.INSTANCE.getUser().getEmail());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AccountDialog.Companion.showAccountDialog(host);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.tvLogin).getRootView();
        // The save button stays disabled until the fields are filled.
        assertFalse(sheet.findViewById(R.id.tvLogin).isEnabled());
        type(sheet, R.id.accountEdit, "ab");
        type(sheet, R.id.phonePwdEdit, "abc");
        type(sheet, R.id.confirmPwdEdit, "abc");
        type(sheet, R.id.nickEdit, " Dave3");
        // Refused in turn: account "ab", password "abc", nicknames " Dave3" and "D a v e 3", then
        // mismatched passwords.
        click(sheet, R.id.tvLogin);
        assertToast(R.string.accountNotRight);
        type(sheet, R.id.accountEdit, "dave003");
        click(sheet, R.id.tvLogin);
        assertToast(R.string.pwdNotRight);
        type(sheet, R.id.phonePwdEdit, "secret3");
        click(sheet, R.id.tvLogin);
        assertToast(R.string.nickNotRight);
        type(sheet, R.id.nickEdit, "D a v e 3");
        click(sheet, R.id.tvLogin);
        assertToast(R.string.nickNotRight);
        type(sheet, R.id.nickEdit, "Dave The Third");
        click(sheet, R.id.tvLogin);
        assertToast(R.string.twoPwdNotRight);
        type(sheet, R.id.confirmPwdEdit, "secret3");
        click(sheet, R.id.tvLogin);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertToast(R.string.setSuccess);
        assertEquals("dave003", me.account);
        assertEquals(Global.md5("secret3"), me.password);
        assertEquals("Dave The Third", me.nickname);
        // The stored user's fname becomes the new account.
        assertEquals("dave003", UserData.INSTANCE.getUser().getFname());
        System.out.println("link: guest uid " + uid + ", account 'dave' -> refused, dave001/secret2 -> stored and logs in; "
                + "link and email with the API unreachable -> network error, screen stays; email -> dave2@example.com; sheet ab/abc/' Dave3' refused in turn -> dave003/secret3/'Dave The Third' saved");
    }

    /** With the API out of reach, confirming tells of the network error and keeps the screen. */
    private void failsOffline(Activity screen) {
        String host = IMApp.INSTANCE.getHOST();
        // Port 1 on loopback gives a host with nothing answering.
        IMApp.INSTANCE.setHOST("http://127.0.0.1:1");
        // The reset keeps an older netError toast from satisfying the wait.
        ShadowToast.reset();
        click(screen, R.id.tvConfirm);
        waitFor(() -> app.getString(R.string.netError).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // HOST is put back so the next confirm reaches the API.
        IMApp.INSTANCE.setHOST(host);
    }

    private void loginWithTheForm(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginAccount, account);
        type(login, R.id.loginPassword, password);
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
    }

    /**
     * Going through the decor view lets activities and dialog roots share one helper.
     */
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
        // Idle after each click so posted work and toasts land before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertToast(int id) {
        // Pending toasts are posted first, so the latest toast is the one this step caused.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }
}
