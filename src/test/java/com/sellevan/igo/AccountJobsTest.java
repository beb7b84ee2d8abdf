/*
 * Robolectric tests that drive the account screens end to end against the TestSupport server: they
 * click through the main screen, Mine, and the login, register, set-password and dynamic-code
 * screens, then check three places together, which are the app's UserInfo, the user the server
 * ties to the app's session id, and the credentials saved in the tbl_config table. Helpers wait on
 * conditions rather than fixed delays. Robolectric does not pass activity results between screens
 * by itself, so returnResult hands each finished child's result to its caller, innermost screen
 * first. The mine field is set by openLogin, or directly by a test, before assertSignedIn or
 * logOutOnMine read it.
 */
package com.sellevan.igo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.DeviceUtils;
import com.sellevan.common.NetUtils;
import com.sellevan.common.StringUtils;
import com.sellevan.common.activity.WebActivity;
import com.sellevan.igo.activity.DynamicLoginActivity;
import com.sellevan.igo.activity.LoginActivity;
import com.sellevan.igo.activity.RegisterActivity;
import com.sellevan.igo.activity.SetPasswordActivity;
import com.sellevan.igo.mine.activity.MineActivity;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.igo.xiaomi.XiaomiCustomizedAuthorizedActivity;
import com.sellevan.widgets.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import static com.sellevan.igo.TestSupport.newMobile;
import static com.sellevan.igo.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Null until openLogin or a test assigns it; assertSignedIn and logOutOnMine dereference it,
     * so calling either one earlier throws a NullPointerException.
     */
    private MineActivity mine;

    /**
     * Looked up on every call, never kept, because restart replaces the application and later
     * checks must read the new instance.
     */
    private static IgoApp app() {
        return IgoApp.getInstance();
    }

    /** The value the app's config table holds for this key, as a new start would load it. */
    private static String stored(String key) {
        // Reads the app's own SQLite handle, so the result is what was actually written.
        // Try-with-resources closes the cursor even when a later assertion fails. A key with no
        // row gives null, which is different from the empty string that logout leaves behind.
        try (Cursor c = app().getSystemInfo().getDB().rawQuery("SELECT value FROM tbl_config WHERE key=?", new String[] { key })) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A saved credential, decoded by the app's own function. */
    private static String saved(String key) {
        // Tests can compare plain text while the stored encoding stays the app's own concern.
        return StringUtils.decrypt(stored(key));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick returns false when no click listener is attached, so an unwired view fails
        // here at once instead of leaving a later wait to time out.
        assertTrue(a.findViewById(id).performClick());
    }

    private static void waitToast(String text) {
        // Only the latest toast is checked, so a toast shown afterwards with other text hides the
        // one being waited for.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Hands the result of a finished screen to the screen that started it, as Android does. */
    private static void returnResult(Activity caller, Activity child) {
        // The child's result code and intent are final only once it has finished, so the hand-over
        // waits for that.
        TestSupport.waitFor(child::isFinishing);
        // The caller's result handling runs here, with the child's own starting intent standing as
        // the request.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits for the message dialog with this text and presses its OK button. */
    private static void confirm(String message) {
        // Both checks are needed. The latest dialog can be a different one, such as the loading
        // overlay, or it can be a message dialog that is not yet showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // Checking the text first makes a wrong dialog fail here, before its OK button is pressed.
        assertEquals(message, ((TextView) d.findViewById(R.id.message_dialog_content)).getText().toString());
        assertTrue(d.findViewById(R.id.message_dialog_button_ok).performClick());
    }

    /** From the start: main screen, Mine, its user row, the login screen. */
    private LoginActivity openLogin() {
        Activity main = TestSupport.launch();
        click(main, R.id.button_mine);
        // The click on the Mine button must have started exactly this activity; the helper returns
        // it for further clicks.
        mine = TestSupport.nextStarted(MineActivity.class);
        click(mine, R.id.linear_user);
        return TestSupport.nextStarted(LoginActivity.class);
    }

    private void passwordSignIn(LoginActivity login, String mobile, String pass) {
        type(login, R.id.edit_login_user, mobile);
        type(login, R.id.edit_login_pass, pass);
        // The login screen finishes only after a successful sign-in, so this wait ends only when
        // the server has accepted the credentials.
        click(login, R.id.login_button);
        TestSupport.waitFor(login::isFinishing);
    }

    /** Logs out on Mine; waits for the saved credentials to be blanked (platformToken last). */
    private void logOutOnMine() {
        // Logout runs asynchronously. platformToken is the last credential to be blanked, so once
        // it is empty the earlier keys, user and pass included, are already blank.
        click(mine, R.id.button_logout);
        TestSupport.waitFor(() -> !app().getUserInfo().isLogined() && "".equals(stored("platformToken")));
    }

    /** Waits until this user is signed in, on the server's session too, and Mine shows them. */
    private void assertSignedIn(String id) {
        // Both conditions are needed, because the id also has a value while signed out; logOut
        // shows it then equals the device's unique id.
        TestSupport.waitFor(() -> app().getUserInfo().isLogined() && id.equals(app().getUserInfo().getId()));
        // Server side: the session id the app sends must now belong to the same user.
        assertEquals(id, TestSupport.server().sessionUser(app().getSystemInfo().getSessionId()));
        // Mine refreshes its name label asynchronously, so this waits for it to match the
        // signed-in nickname.
        TestSupport.waitFor(() -> app().getUserInfo().getNickName().equals(text(mine, R.id.text_user_name)));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.button_logout).getVisibility());
    }

    private static String userId(String mobile) {
        // Linear scan of the server's users table. Returns the id of the first row whose mobile
        // matches, or null if that mobile was never registered.
        for (Object u : TestSupport.server().table("users")) {
            if (mobile.equals(((JSONObject) u).getString("mobile"))) {
                return ((JSONObject) u).getString("id");
            }
        }
        return null;
    }

    /** Register screen → SetPassword screen for this mobile, with the code the server sent. */
    private static SetPasswordActivity requestCode(RegisterActivity register, String mobile) {
        type(register, R.id.edit_login_mobile, mobile);
        click(register, R.id.register_button);
        SetPasswordActivity set = started(SetPasswordActivity.class);
        // The register screen passes the typed mobile to SetPasswordActivity as the input2 extra;
        // the check proves it was the number just entered.
        assertEquals(mobile, set.getIntent().getStringExtra("input2"));
        return set;
    }

    private static void setPassword(SetPasswordActivity set, String code, String pass, String pass2) {
        type(set, R.id.edit_verifycode, code);
        type(set, R.id.edit_password, pass);
        type(set, R.id.edit_password2, pass2);
        // Nothing is awaited here; each caller checks the toast or dialog that follows.
        click(set, R.id.action_button);
    }

    @Test
    public void signInWithPassword() {
        String mobile = newMobile();
        String id = TestSupport.server().addUser(mobile, "secret1");
        LoginActivity login = openLogin();
        Button button = (Button) login.findViewById(R.id.login_button);
        // Changing the first digit to 2, or dropping one digit, keeps the button disabled. Only
        // the full, correct-form mobile enables it, whatever the password field holds.
        type(login, R.id.edit_login_user, "2" + mobile.substring(1));
        type(login, R.id.edit_login_pass, "wrong");
        assertFalse(button.isEnabled());
        type(login, R.id.edit_login_user, mobile.substring(1));
        assertFalse(button.isEnabled());
        type(login, R.id.edit_login_user, mobile);
        assertTrue(button.isEnabled());
        // A well-formed mobile with a wrong password: the server refuses, the screen stays open
        // and nobody is signed in.
        click(login, R.id.login_button);
        waitToast("Wrong password");
        assertFalse(login.isFinishing());
        assertFalse(app().getUserInfo().isLogined());

        // The same login screen is reused, so the failed attempt must not block a second try.
        passwordSignIn(login, mobile, "secret1");
        assertSignedIn(id);
        // A password sign-in saves both the mobile and the password, read back here in decoded
        // form.
        assertEquals(mobile, saved("user"));
        assertEquals("secret1", saved("pass"));
    }

    @Test
    public void signInWithSmsCode() {
        String mobile = newMobile();
        LoginActivity login = openLogin();
        click(login, R.id.action_login_by_dynamic_code);
        DynamicLoginActivity dyn = TestSupport.nextStarted(DynamicLoginActivity.class);
        // With the mobile field empty, the button only shows the hint toast.
        click(dyn, R.id.btn_get_verifycode);
        assertEquals(dyn.getString(R.string.hint_please_input_mobile), ShadowToast.getTextOfLatestToast());

        type(dyn, R.id.edit_login_mobile, mobile);
        click(dyn, R.id.btn_get_verifycode);
        Button get = (Button) dyn.findViewById(R.id.btn_get_verifycode);
        // The button stays disabled while the resend countdown runs.
        TestSupport.waitFor(() -> !get.isEnabled());
        // The %d in the countdown format is swapped for a regex alternative. The label can read 30
        // or 29, depending on whether one tick has already passed.
        assertTrue(text(dyn, R.id.btn_get_verifycode).matches(dyn.getString(R.string.text_countdown_verifycode).replace("%d", "(30|29)")));
        // The code is read back from the server's record of SMS codes sent to this mobile.
        String code = TestSupport.server().lastSmsCode(mobile);
        type(dyn, R.id.edit_login_verifycode, code);
        click(dyn, R.id.check_and_login_button);
        // The dynamic-code screen reports back to the login screen, which then finishes itself.
        returnResult(login, dyn);
        assertTrue(login.isFinishing());
        // The mobile had no user before, so this code sign-in also created one on the server; with
        // no user, userId would return null and assertSignedIn would throw.
        assertSignedIn(userId(mobile));
        // For this path the code itself is what gets saved, under dcode.
        assertEquals(code, saved("dcode"));
    }

    @Test
    public void register() {
        String mobile = newMobile();
        LoginActivity login = openLogin();
        click(login, R.id.action_button);
        RegisterActivity register = TestSupport.nextStarted(RegisterActivity.class);
        SetPasswordActivity set = requestCode(register, mobile);
        String code = TestSupport.server().lastSmsCode(mobile);
        // Two different passwords are refused on the screen with a toast.
        setPassword(set, code, "pass1", "pass2");
        assertEquals(set.getString(R.string.hint_two_pass_not_equals), ShadowToast.getTextOfLatestToast());

        setPassword(set, code, "pass1", "pass1");
        // After the done dialog, results travel back two screens: set-password to register, then
        // register to login.
        confirm(set.getString(R.string.hint_register_done));
        returnResult(register, set);
        returnResult(login, register);
        // The login screen closes and the new user is signed in, with the password just chosen
        // saved.
        assertTrue(login.isFinishing());
        assertSignedIn(userId(mobile));
        assertEquals("pass1", saved("pass"));
    }

    @Test
    public void resetPassword() {
        String mobile = newMobile();
        String id = TestSupport.server().addUser(mobile, "old1");
        LoginActivity login = openLogin();
        type(login, R.id.edit_login_user, mobile);
        click(login, R.id.action_get_password);
        RegisterActivity register = TestSupport.nextStarted(RegisterActivity.class);
        // The same RegisterActivity also serves the password reset; the title shows which mode it
        // is in.
        assertEquals(register.getString(R.string.title_getpassword), text(register, R.id.text_title));
        SetPasswordActivity set = requestCode(register, mobile);
        setPassword(set, TestSupport.server().lastSmsCode(mobile), "new1", "new1");
        confirm(set.getString(R.string.hint_get_pass_done));
        returnResult(register, set);
        returnResult(login, register);
        // The main screen signs the user in with the new password.
        assertSignedIn(id);
        assertEquals("new1", saved("pass"));

        String[] failure = new String[1];
        // Signs in again with the old password through LoginUtils directly, without the screens.
        // The one-slot array lets the anonymous callback report its outcome.
        LoginUtils.loginByUserPass(mobile, "old1", new LoginUtils.LoginCallback() {
            public void onSucceed() {
                failure[0] = "";
            }

            public void onFailed(String errCode, String errMsg) {
                // Every callback fills the slot (empty on success, the error code on failure,
                // "network" when disconnected), so the wait below ends in all three cases.
                failure[0] = errCode;
            }

            public void onNetworkDisconnected(NetUtils.NetState state) {
                failure[0] = "network";
            }
        });
        TestSupport.waitFor(() -> failure[0] != null);
        // The old password must now be rejected with password_error, which shows the server really
        // changed it.
        assertEquals("password_error", failure[0]);
    }

    /** Register with a known mobile offers to log in; a reset for an unknown one offers to register. */
    @Test
    public void registerAndResetSwitchEachOther() {
        // known gets a server user; unknown never does.
        String known = newMobile(), unknown = newMobile();
        TestSupport.server().addUser(known, "x1");
        LoginActivity login = openLogin();
        click(login, R.id.action_button);
        RegisterActivity register = TestSupport.nextStarted(RegisterActivity.class);
        type(register, R.id.edit_login_mobile, known);
        click(register, R.id.register_button);
        // Registering a known mobile brings up a dialog with that mobile formatted into the
        // message. Confirming returns to the login screen with the number filled in.
        confirm(String.format(register.getString(R.string.hint_register_for_user_exists), known));
        returnResult(login, register);
        assertEquals(known, text(login, R.id.edit_login_user));

        type(login, R.id.edit_login_user, unknown);
        click(login, R.id.action_get_password);
        register = TestSupport.nextStarted(RegisterActivity.class);
        // The reset screen is opened with the unknown mobile already in its field, carried over
        // from the login screen, so no typing is needed before the click.
        click(register, R.id.register_button);
        confirm(String.format(register.getString(R.string.hint_forget_pass_for_no_exists_mobile), unknown));
        // Confirming returns to the login screen, which then starts a new RegisterActivity in
        // register mode carrying the unknown mobile. Nobody gets signed in along the way.
        returnResult(login, register);
        register = started(RegisterActivity.class);
        assertEquals(register.getString(R.string.title_register), text(register, R.id.text_title));
        assertEquals(unknown, text(register, R.id.edit_login_mobile));
        assertFalse(app().getUserInfo().isLogined());
    }

    @Test
    public void resendCodeAfterCountdown() {
        String mobile = newMobile();
        LoginActivity login = openLogin();
        click(login, R.id.action_button);
        SetPasswordActivity set = requestCode(TestSupport.nextStarted(RegisterActivity.class), mobile);
        String first = TestSupport.server().lastSmsCode(mobile);
        Button get = (Button) set.findViewById(R.id.btn_get_verifycode);
        assertFalse(get.isEnabled());
        // The countdown runs on real one-second sleeps.
        long end = System.currentTimeMillis() + 45000;
        while (!get.isEnabled()) {
            // The 45-second limit covers the 30-second countdown seen in signInWithSmsCode, with
            // room for slow ticks.
            assertTrue(System.currentTimeMillis() < end);
            // Idling lets the main looper run, so the countdown's updates reach the button.
            TestSupport.idle(100);
        }
        click(set, R.id.btn_get_verifycode);
        // A new code is issued, different from the first one, and then the countdown starts again.
        TestSupport.waitFor(() -> !first.equals(TestSupport.server().lastSmsCode(mobile)));
        TestSupport.waitFor(() -> !get.isEnabled());
        // After a resend, the first code is refused with the wrong-code toast.
        setPassword(set, first, "pass1", "pass1");
        waitToast("Wrong verify code");
        setPassword(set, TestSupport.server().lastSmsCode(mobile), "pass1", "pass1");
        confirm(set.getString(R.string.hint_register_done));
        // Only the latest code completes the registration and creates the user.
        assertNotEquals(null, userId(mobile));
    }

    @Test
    public void readUserAgreement() {
        LoginActivity login = openLogin();
        click(login, R.id.action_button);
        RegisterActivity register = TestSupport.nextStarted(RegisterActivity.class);
        click(register, R.id.text_user_protocol);
        WebActivity web = TestSupport.nextStarted(WebActivity.class);
        // The agreement link opens WebActivity with a fixed title, and the page address is passed
        // as the input1 extra.
        assertEquals("用户协议", text(web, R.id.text_title));
        assertEquals("http://www.app.example/useragreement.xhtml", web.getIntent().getStringExtra("input1"));
    }

    /** Waits for a platform sign-in to close the login screen; returns the server user it made. */
    private JSONObject platformSignedIn(LoginActivity login, String platform) {
        // A platform sign-in needs no typing; the login screen finishes once the platform's answer
        // has been handled.
        TestSupport.waitFor(login::isFinishing);
        String id = app().getUserInfo().getId();
        assertSignedIn(id);
        JSONObject user = null;
        for (Object u : TestSupport.server().table("users")) {
            if (id.equals(((JSONObject) u).getString("id"))) {
                user = (JSONObject) u;
            }
        }
        assertEquals(platform, user.getString("platform"));
        // The app's user id is derived from the platform user: it is StringUtils.md5 of the
        // platformId the server stored.
        assertEquals(StringUtils.md5(user.getString("platformId")), id);
        // The platform name used is also saved in tbl_config.
        assertEquals(platform, saved("platform"));
        return user;
    }

    @Test
    public void signInWithQQAndWeibo() {
        LoginActivity login = openLogin();
        click(login, R.id.qq_button);
        // New platform users get a nickname with a platform-specific prefix from the server,
        // checked here.
        assertTrue(platformSignedIn(login, "qq").getString("nickname").startsWith("QQ用户"));
        // Logging out first makes the second platform sign-in start from a signed-out state, on
        // the same Mine screen.
        logOutOnMine();
        click(mine, R.id.linear_user);
        login = TestSupport.nextStarted(LoginActivity.class);
        click(login, R.id.weibo_button);
        assertTrue(platformSignedIn(login, "weibo").getString("nickname").startsWith("微博用户"));
    }

    @Test
    public void signInWithXiaomi() {
        LoginActivity login = openLogin();
        click(login, R.id.mi_button);
        // This platform passes through an extra authorising screen before the login screen
        // finishes.
        TestSupport.nextStarted(XiaomiCustomizedAuthorizedActivity.class);
        assertTrue(platformSignedIn(login, "xiaomi").getString("nickname").startsWith("小米用户"));
    }

    @Test
    public void logOut() {
        String mobile = newMobile();
        String id = TestSupport.server().addUser(mobile, "secret1");
        passwordSignIn(openLogin(), mobile, "secret1");
        assertSignedIn(id);
        logOutOnMine();
        // Signed out, Mine shows the login/register prompt in place of the name and hides the
        // logout button.
        TestSupport.waitFor(() -> mine.getString(R.string.text_login_register).equals(text(mine, R.id.text_user_name)));
        assertEquals(View.GONE, mine.findViewById(R.id.button_logout).getVisibility());
        assertFalse(app().getUserInfo().isLogined());
        // Signed out, the user id falls back to the device's unique id.
        assertEquals(DeviceUtils.getUniqueId(app()), app().getUserInfo().getId());
        // The concatenation is empty only when both keys hold the empty string; a missing row
        // would give "nullnull".
        assertEquals("", stored("user") + stored("pass"));
        // The server drops the session's user asynchronously, so this check waits for it.
        TestSupport.waitFor(() -> TestSupport.server().sessionUser(app().getSystemInfo().getSessionId()) == null);
    }

    /**
     * A fresh start of the app on the same device: the screens of the old process close and its
     * database handle goes, then a new FreshIgoApp (which puts back the static state a new process
     * starts without) is attached to the same base context, so it has the same files, SQLite
     * database and SharedPreferences, becomes Robolectric's application and is created, and the
     * launcher starts it as before.
     */
    private static Activity restart() {
        // Finishing every screen and closing the database handle match what the old process leaves
        // behind when it ends.
        ActivityStack.finishAll();
        app().getSystemInfo().getDB().close();
        Application old = RuntimeEnvironment.getApplication();
        Application fresh = new FreshIgoApp();
        // attach is not accessible from test code, so it is called by reflection; without it the
        // new app would have no base context.
        ReflectionHelpers.callInstanceMethod(Application.class, fresh, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, old.getBaseContext()));
        // From here on, Robolectric's getApplication returns the new app.
        RuntimeEnvironment.setApplicationSupplier(() -> fresh);
        fresh.onCreate();
        // Confirms that IgoApp.getInstance now returns the new app, so app() in later checks reads
        // its state.
        assertTrue(app() == fresh);
        return TestSupport.launch();
    }

    @Test
    public void autoSignInAtStart() {
        String mobile = newMobile();
        String id = TestSupport.server().addUser(mobile, "secret1");
        passwordSignIn(openLogin(), mobile, "secret1");
        assertSignedIn(id);

        // The restarted app signs in by itself from the saved credentials, and Mine, opened from
        // the new main screen, shows the same user.
        click(restart(), R.id.button_mine);
        mine = TestSupport.nextStarted(MineActivity.class);
        assertSignedIn(id);

        logOutOnMine();
        restart();
        // The new start must first have obtained a server session.
        TestSupport.waitFor(() -> app().getSystemInfo().getSessionId() != null);
        // Nothing to replay: no sign-in follows the new session.
        long end = System.currentTimeMillis() + 1000;
        // Idles for a fixed second, because there is no event to wait for; any pending automatic
        // sign-in would happen in that time.
        while (System.currentTimeMillis() < end) {
            TestSupport.idle(100);
        }
        // The credentials were blanked by the logout, so both the app and the server session stay
        // signed out.
        assertFalse(app().getUserInfo().isLogined());
        assertEquals(null, TestSupport.server().sessionUser(app().getSystemInfo().getSessionId()));
    }
}
