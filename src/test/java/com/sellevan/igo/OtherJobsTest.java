/*
 * Robolectric tests that drive the splash, main, about, feedback and share screens against one
 * IgoServer stub shared by the whole JVM. Because that server and its tables outlive each test,
 * every test resets the offered upgrade version first, restores any config it changes, and looks
 * up its own rows by fresh ids. The splash's upgrade check and theme switches arrive on EventBus
 * async threads, so the probe classes record them in volatile fields that the test thread polls.
 * Started activities are only recorded, not run, so helpers drain the shadow's queue and build or
 * fetch the screens themselves.
 */
package com.sellevan.igo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.AppChannel;
import com.sellevan.common.StringUtils;
import com.sellevan.common.activity.OperateIndicatorActivity;
import com.sellevan.common.activity.WebActivity;
import com.sellevan.igo.activity.AboutActivity;
import com.sellevan.igo.activity.FeedbackActivity;
import com.sellevan.igo.activity.MainActivity;
import com.sellevan.igo.activity.ShareActivity;
import com.sellevan.igo.activity.SplashActivity;
import com.sellevan.igo.eventbus.event.NewVersionCheckedEvent;
import com.sellevan.igo.eventbus.event.ThemeSwitchEvent;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import igoserver.IgoServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upgrade, about, feedback, sharing the app, night mode, first-use hint and reopening the app. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    /**
     * The application Robolectric created for this test; its shadow is used to grant permissions
     * and to read the queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The server is shared by the tests of this JVM: each starts with no newer version offered. */
    @Before
    public void noNewerVersion() {
        // Version 1 matches the app's own build ("v1.0 build 1" on the about screen), so no
        // upgrade is offered unless a test raises this number.
        TestSupport.server().setUpgradeVersion(1);
    }

    /** Hears the upgrade check's result, then (by a second post) that every subscriber has had it. */
    public static class CheckProbe {
        /**
         * Written on an EventBus async thread and read by the polling loop in startSplash, hence
         * volatile.
         */
        volatile boolean drained;

        @Subscriber(mode = ThreadMode.ASYNC)
        public void checked(NewVersionCheckedEvent e) {
            // The bus delivers this probe object to drained() only after this handler runs, so
            // drained turning true means the check result was handed out before the second post.
            EventBus.getDefault().post(this);
        }

        @Subscriber(mode = ThreadMode.ASYNC)
        public void drained(CheckProbe p) {
            p.drained = true;
        }
    }

    /** Hears theme switches. */
    public static class ThemeProbe {
        /**
         * Incremented on an async thread and read by the test thread's waits; the count is
         * cumulative across switches.
         */
        volatile int switches;

        @Subscriber(mode = ThreadMode.ASYNC)
        public void switched(ThemeSwitchEvent e) {
            switches++;
        }
    }

    /**
     * Grants phone state, storage and location on the app's shadow, then returns the package's
     * launch intent, which callers extend with extras or flags.
     */
    private Intent launcher() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the splash and holds the app's clock until the upgrade check has been heard by all. */
    private static void startSplash(Intent launcher) throws InterruptedException {
        CheckProbe probe = new CheckProbe();
        // Registered before the splash is set up so the check result it triggers cannot be posted
        // before the probe listens.
        EventBus.getDefault().register(probe);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // A 20 second deadline: the loop sleeps 10 ms at a time and fails with "no upgrade check"
        // once the deadline passes.
        long end = System.currentTimeMillis() + 20000;
        while (!probe.drained) {
            assertTrue("no upgrade check", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Collects started activities until one of the given class is among them. */
    private Intent waitStarted(List<Intent> started, String className) {
        TestSupport.waitFor(() -> {
            // getNextStartedActivity removes what it returns, so every drained intent is kept in
            // started; that way an intent seen in an earlier poll or an earlier call with the same
            // list can still be found.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(i);
            }
            return find(started, className) != null;
        });
        // Searches again after the wait and returns the first match in start order.
        return find(started, className);
    }

    private static Intent find(List<Intent> started, String className) {
        for (Intent i : started) {
            // Explicit intents are matched by component class name and implicit ones by action, so
            // passing Intent.ACTION_VIEW finds the install prompt.
            if (i.getComponent() != null ? i.getComponent().getClassName().equals(className) : className.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static Dialog waitDialog() {
        // The latest dialog must both exist and be showing; a dismissed older dialog does not
        // satisfy this wait.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
    }

    /** The main screen as the launcher opens it, with its first-use hint dismissed from the queue. */
    private Activity main() {
        Activity main = TestSupport.launch();
        // Launching queues the first-use hint screen (see firstUseHintShowsUntilDismissed);
        // clearing it lets open() receive the screen the click starts.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        // The click only records a start request, so the started activity is obtained from
        // TestSupport by type rather than from the view.
        return TestSupport.nextStarted(type);
    }

    @Test
    public void upgradeNowDownloadsApkWithProgressAndAsksToInstall() throws Exception {
        // 5 is above the app's build 1, so the splash offers an upgrade.
        TestSupport.server().setUpgradeVersion(5);
        startSplash(launcher());
        Dialog dialog = waitDialog();
        // The caption is the format string filled with "1.0", not with the offered version number
        // 5.
        assertEquals(String.format(app.getString(R.string.caption_new_version), "1.0"),
                ((TextView) dialog.findViewById(com.sellevan.appcommon.R.id.message_dialog_caption)).getText().toString());
        press(dialog, com.sellevan.appcommon.R.id.message_dialog_button_ok);

        List<Intent> started = new ArrayList<>();
        // The APK MIME type marks the install prompt, and its data path is the downloaded file,
        // which is compared byte for byte with the file the stub serves.
        Intent install = waitStarted(started, Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] served = Files.readAllBytes(new File("stubs/server/data/www/www.upgrade-server.example/upgrade/igo.apk").toPath());
        assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait is on notification 1025 having a content intent; only after that is its
        // progress extra expected to be 100.
        TestSupport.waitFor(() -> shadowOf(nm).getNotification(1025) != null
                && shadowOf(nm).getNotification(1025).contentIntent != null);
        assertEquals(100, shadowOf(nm).getNotification(1025).extras.getInt(Notification.EXTRA_PROGRESS));
        // The same list is reused so intents drained while waiting for the install prompt still
        // count toward finding the main screen.
        waitStarted(started, MainActivity.class.getName());
    }

    @Test
    public void upgradeLaterIsRememberedAndSameVersionNotOffered() throws Exception {
        IgoServer server = TestSupport.server();
        startSplash(launcher());
        // At version 1 the splash goes straight to main and no dialog is ever created.
        waitStarted(new ArrayList<>(), MainActivity.class.getName());
        assertNull(ShadowDialog.getLatestDialog());

        server.setUpgradeVersion(6);
        startSplash(launcher());
        press(waitDialog(), com.sellevan.appcommon.R.id.message_dialog_button_cancel);
        // Pressing cancel stores the offered version, here 6, under ignore_upgrade_hint.
        assertEquals(6, IgoApp.getInstance().getConfigInfo().getProperty("ignore_upgrade_hint", 0));
        waitStarted(new ArrayList<>(), MainActivity.class.getName());

        // A third start with version 6 still offered must create no new dialog: the latest one
        // stays the dismissed "later" dialog.
        Dialog later = ShadowDialog.getLatestDialog();
        startSplash(launcher());
        waitStarted(new ArrayList<>(), MainActivity.class.getName());
        assertTrue(ShadowDialog.getLatestDialog() == later && !later.isShowing());
    }

    /** Without a splash ad, "later" pressed after the splash's wait still moves on to the main screen. */
    @Test
    public void upgradeLaterWithoutAdMovesOn() throws Exception {
        IgoServer server = TestSupport.server();
        server.setUpgradeVersion(7);
        // An empty showADMarkets turns the splash ad off; finally puts back "official" because the
        // server is shared.
        server.setConfig("showADMarkets", "");
        try {
            startSplash(launcher());
            Dialog dialog = waitDialog();
            // The 1500 ms idle lets the splash's own wait run out before "later" is pressed.
            TestSupport.idle(1500);
            assertFalse(IgoApp.getInstance().getSystemInfo().isShowADMarkets());
            press(dialog, com.sellevan.appcommon.R.id.message_dialog_button_cancel);
            waitStarted(new ArrayList<>(), MainActivity.class.getName());
        } finally {
            server.setConfig("showADMarkets", "official");
        }
    }

    @Test
    public void aboutChecksForNewVersion() {
        AboutActivity about = open(main(), R.id.button_about, AboutActivity.class);
        about.findViewById(R.id.relative_check_new_version).performClick();
        // At version 1 the manual check ends in the up-to-date toast and no dialog.
        TestSupport.waitFor(() -> app.getString(R.string.hint_is_new_version).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());

        // Raising the version on the same about screen makes the next click show the upgrade
        // dialog.
        TestSupport.server().setUpgradeVersion(9);
        about.findViewById(R.id.relative_check_new_version).performClick();
        Dialog dialog = waitDialog();
        assertEquals(String.format(app.getString(R.string.caption_new_version), "1.0"),
                ((TextView) dialog.findViewById(com.sellevan.appcommon.R.id.message_dialog_caption)).getText().toString());
    }

    @Test
    public void aboutShowsVersionAndOpensAgreementAndDisclaimer() {
        AboutActivity about = open(main(), R.id.button_about, AboutActivity.class);
        assertEquals("v1.0 build 1", ((TextView) about.findViewById(R.id.text_about_version)).getText().toString());
        assertEquals(AppChannel.getChannelName(), ((TextView) about.findViewById(R.id.text_app_market)).getText().toString());
        // Pages and rows are paired by index; each web screen gets its URL in the "input1" extra
        // and is closed by its back button before the next row.
        String[] pages = { "http://www.app-site.example/useragreement.xhtml", "http://www.app-site.example/disclaimer.xhtml" };
        int[] rows = { R.id.linear_user_agreement, R.id.linear_disclaimer };
        for (int i = 0; i < rows.length; i++) {
            WebActivity web = open(about, rows[i], WebActivity.class);
            assertEquals(pages[i], web.getIntent().getStringExtra("input1"));
            web.findViewById(R.id.back_button).performClick();
            assertTrue(web.isFinishing());
        }
    }

    @Test
    public void feedbackNeedsContentAndContactThenSendsAfterSignIn() {
        IgoServer server = TestSupport.server();
        FeedbackActivity feedback = open(main(), R.id.button_feedback, FeedbackActivity.class);
        View submit = feedback.findViewById(R.id.action_button);
        // An empty form gives the content toast first; with content but no QQ or email it gives
        // the contact toast; the 100 ms idles let each toast appear.
        submit.performClick();
        TestSupport.idle(100);
        assertEquals(app.getString(R.string.hint_content_cannot_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edit_feedback_content)).setText("字太小了");
        submit.performClick();
        TestSupport.idle(100);
        assertEquals(app.getString(R.string.hint_email_or_qq_cannot_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.edit_qq)).setText("10001");
        submit.performClick();
        // The submit click comes before sign-in, and the feedback is expected to be sent and the
        // screen closed only after signIn returns the new user's id.
        String userId = TestSupport.signIn();
        TestSupport.waitFor(feedback::isFinishing);
        assertEquals(app.getString(R.string.hint_submit_succ), ShadowToast.getTextOfLatestToast());
        JSONObject row = null;
        // The feedback table holds rows from other tests, so the row is picked by this user's id;
        // if several match, the last one is kept.
        for (Object o : server.table("feedback")) {
            if (userId.equals(((JSONObject) o).getString("UserId"))) {
                row = (JSONObject) o;
            }
        }
        assertNotNull(row);
        assertEquals("字太小了", row.getString("Content"));
        assertEquals("10001", row.getString("QQ"));
    }

    @Test
    public void shareAppSendsLinkToEachTargetAndClosesOnOutsideTap() {
        Activity main = main();
        int[] targets = { R.id.image_weixin, R.id.image_weixin_circle, R.id.image_qq, R.id.image_qzone };
        // Paired by index with targets; the expected log text is the media name, a space, then
        // "web" and the link.
        String[] media = { "WEIXIN ", "WEIXIN_CIRCLE ", "QQ ", "QZONE " };
        for (int i = 0; i < targets.length; i++) {
            // Cleared before each share so the joined UMeng messages come from this target only.
            ShadowLog.clear();
            ShareActivity share = open(main, R.id.button_share_app, ShareActivity.class);
            share.findViewById(targets[i]).performClick();
            TestSupport.waitFor(() -> app.getString(R.string.hint_share_succ).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(share.isFinishing());
            assertFalse(main.isFinishing());
            String shared = "";
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMeng")) {
                shared += item.msg;
            }
            assertTrue(shared, shared.contains(media[i] + "web http://a.app.qq.com/o/simple.jsp?pkgname=com.sellevan.igo"));
            // Reset so the next target's wait cannot pass on this target's success toast.
            ShadowToast.reset();
        }
        ShareActivity share = open(main, R.id.button_share_app, ShareActivity.class);
        // A tap on the root view outside the targets closes the share screen without sharing, and
        // main stays open.
        share.findViewById(R.id.relative_root).performClick();
        TestSupport.waitFor(share::isFinishing);
        assertFalse(main.isFinishing());
    }

    @Test
    public void nightModeSwitchRethemesMainAndLaterScreens() {
        ThemeProbe probe = new ThemeProbe();
        // Registered before main is launched so no theme switch is missed.
        EventBus.getDefault().register(probe);
        Activity main = main();
        View page = LaunchTest.textPage(main);
        for (boolean night : new boolean[] { true, false }) {
            main.findViewById(R.id.button_night_mode).performClick();
            assertEquals(night, IgoApp.getInstance().isNightMode());
            // Switches accumulate: the night click brings the count to 1 and the day click to 2.
            TestSupport.waitFor(() -> probe.switches == (night ? 1 : 2));
            assertEquals(night ? ColorUtils.NightBackColor : ColorUtils.DayBackColor, ((ColorDrawable) page.getBackground()).getColor());
            AboutActivity about = open(main, R.id.button_about, AboutActivity.class);
            // Only in night mode does the about logo carry a color filter.
            assertEquals(night, ((ImageView) about.findViewById(R.id.image_logo)).getColorFilter() != null);
            int body = app.getResources().getColor(night ? R.color.night_color_body : R.color.day_color_body);
            assertEquals(body, ((ColorDrawable) about.getWindow().getDecorView().getBackground()).getColor());
            // The about screen is closed so the next loop's click reaches main.
            about.findViewById(R.id.back_button).performClick();
        }
    }

    @Test
    public void firstUseHintShowsUntilDismissed() {
        Activity main = TestSupport.launch();
        OperateIndicatorActivity hint = TestSupport.nextStarted(OperateIndicatorActivity.class);
        hint.findViewById(R.id.button_i_known).performClick();
        assertTrue(hint.isFinishing());
        assertFalse(main.isFinishing());
        // After the hint is dismissed, a second launch queues no hint screen.
        TestSupport.launch();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void reopenFromLauncherSignsInAndClosesWithoutSecondMain() throws Exception {
        IgoServer server = TestSupport.server();
        // The random part ranges from 100000000 to 999999998, so the number has 11 digits; for
        // example nextInt returning 0 gives 13100000000, and a new number each run avoids users
        // already on the shared server.
        String mobile = "13" + (100000000 + new Random().nextInt(899999999));
        String userId = server.addUser(mobile, "secret2");
        startSplash(launcher().putExtra("from", "push"));
        Intent mainIntent = waitStarted(new ArrayList<>(), MainActivity.class.getName());
        // The "from" extra given to the splash is carried onto the intent it starts for main.
        assertEquals("push", mainIntent.getStringExtra("from"));
        // Robolectric only records the start, so main is built from the recorded intent to stand
        // as the running main screen.
        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        shadowOf(app).clearNextStartedActivities();

        // Credentials saved by an earlier sign-in, as LoginUtils saves them; nobody is signed in now.
        ConfigUtils.setProperty("user", StringUtils.encrypt(mobile));
        ConfigUtils.setProperty("pass", StringUtils.encrypt("secret2"));
        assertFalse(IgoApp.getInstance().getUserInfo().isLogined());

        // With FLAG_ACTIVITY_BROUGHT_TO_FRONT the splash is expected to finish at once, sign in
        // with the saved credentials and start no second main screen.
        Intent again = launcher().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, again).setup().get();
        assertTrue(splash.isFinishing());
        TestSupport.waitFor(() -> IgoApp.getInstance().getUserInfo().isLogined());
        assertEquals(userId, IgoApp.getInstance().getUserInfo().getId());
        // The 2000 ms idle gives any delayed start time to show up before the queue is asserted
        // empty.
        TestSupport.idle(2000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
