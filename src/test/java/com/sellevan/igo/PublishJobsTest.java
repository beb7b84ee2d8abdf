package com.sellevan.igo;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.activity.GifImagePreviewActivity;
import com.sellevan.common.activity.WebActivity;
import com.sellevan.igo.activity.LoginActivity;
import com.sellevan.igo.interesting.activity.ImagePublishActivity;
import com.sellevan.igo.interesting.activity.InterestingReviewActivity;
import com.sellevan.igo.interesting.activity.TextPublishActivity;
import com.sellevan.igo.mine.activity.MineActivity;
import com.sellevan.igo.utils.CheckUtils;
import com.sellevan.imagepreview.activity.ImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import static com.sellevan.igo.TestSupport.newMobile;
import static com.sellevan.igo.TestSupport.pick;
import static com.sellevan.igo.TestSupport.signIn;
import static com.sellevan.igo.TestSupport.signInFromMine;
import static com.sellevan.igo.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing and review jobs. Native graphics: the picture jobs decode, show and compress real pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishJobsTest {

    /** The server's item with this text, or null. */
    private static JSONObject item(String text) {
        for (Object o : TestSupport.server().table("items")) {
            if (text.equals(((JSONObject) o).getString("Text"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** How many of the server's items have this text. */
    private static int copies(String text) {
        int n = 0;
        for (Object o : TestSupport.server().table("items")) {
            n += text.equals(((JSONObject) o).getString("Text")) ? 1 : 0;
        }
        return n;
    }

    /** Opens the main screen's publish menu and picks entry 0 (text) or 1 (picture). */
    private static void openPublish(Activity main, int index) {
        main.findViewById(R.id.button_publish).performClick();
        TestSupport.idle(100);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(1);
        buttons.getChildAt(index).performClick();
        TestSupport.idle(300);
    }

    /** Logs out from the main screen's "mine" entry and goes back. */
    private static void signOut(Activity main) {
        main.findViewById(R.id.button_mine).performClick();
        Activity mine = started(MineActivity.class);
        mine.findViewById(R.id.button_logout).performClick();
        TestSupport.waitFor(() -> !IgoApp.getInstance().getUserInfo().isLogined());
        mine.findViewById(R.id.back_button).performClick();
    }

    /** Signs out and in again as another user: a submit parked for the first sign-in is not sent again. */
    private static void signInAgain(Activity main, String text) {
        signOut(main);
        signInFromMine(main);
        TestSupport.idle(1000);
        assertEquals(1, copies(text));
    }

    /** Leaves the sign-in screen the app opened with BACK, then closes the screen with its back button. */
    private static void abandon(Activity screen) {
        started(LoginActivity.class).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.findViewById(R.id.back_button).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Adds a text post of this creator that waits for review; returns its text. */
    private static String pending(String creator) {
        String text = "pending " + newMobile();
        TestSupport.server().addItem(new JSONObject().fluentPut("Tag2", 0).fluentPut("Tag3", 0).fluentPut("Text", text)
                .fluentPut("CreatorId", creator).fluentPut("Source", "self").fluentPut("Checked", 0).fluentPut("State", 0));
        return text;
    }

    /** Publishes every post that waits for review, so the review queue holds only what a test adds. */
    private static void approvePending() {
        for (Object o : TestSupport.server().table("items")) {
            if (((JSONObject) o).getIntValue("Checked") == 0) {
                TestSupport.server().approve(((JSONObject) o).getLongValue("Id"));
            }
        }
    }

    /** Opens the review screen from the main screen's entry. */
    private static InterestingReviewActivity openReview(Activity main) {
        main.findViewById(R.id.button_review).performClick();
        return started(InterestingReviewActivity.class);
    }

    /** Whether the view tree holds a text view showing this text. */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Skips the review queue's items until the one with this text shows. */
    private static void skipTo(Activity review, String text) {
        View data = review.findViewById(R.id.relative_data);
        TestSupport.waitFor(() -> {
            if (shows(data, text)) {
                return true;
            }
            if (data.getVisibility() == View.VISIBLE) {
                review.findViewById(R.id.text_skip).performClick();
            }
            return false;
        });
    }

    /** This user's review vote on the post with this text, or null. */
    private static Integer vote(String user, String text) {
        long id = item(text).getLongValue("Id");
        for (Object o : TestSupport.server().table("votes")) {
            JSONObject v = (JSONObject) o;
            if (user.equals(v.getString("UserId")) && v.getLongValue("InterestingId") == id) {
                return v.getInteger("Vote");
            }
        }
        return null;
    }

    /** Saves a sample picture of the server's data into the device's gallery; returns its path. */
    private static String galleryPicture(String sample) throws IOException {
        return TestSupport.addToGallery(sample, Files.readAllBytes(new File("stubs/server/data/www/api.app.example/files/" + sample).toPath()));
    }

    @Test
    public void publishTextSignsInAndWaitsForReview() {
        Activity main = TestSupport.launch();
        openPublish(main, 0);
        TextPublishActivity publish = started(TextPublishActivity.class);
        View action = publish.findViewById(R.id.action_button);
        action.performClick();
        assertEquals(publish.getString(R.string.hint_content_cannot_empty), ShadowToast.getTextOfLatestToast());

        String text = "joke " + newMobile();
        ((EditText) publish.findViewById(R.id.edit_content)).setText(text);
        action.performClick();
        String user = signIn();
        TestSupport.waitFor(publish::isFinishing);
        assertEquals(publish.getString(R.string.hint_create_text_interesting_succ), ShadowToast.getTextOfLatestToast());
        JSONObject it = item(text);
        assertEquals(user, it.getString("CreatorId"));
        assertEquals(0, it.getIntValue("Checked"));
        signInAgain(main, text);

        // A post left unsent when its screen closed is not sent by a later sign-in.
        signOut(main);
        openPublish(main, 0);
        TextPublishActivity left = started(TextPublishActivity.class);
        String abandoned = "left " + newMobile();
        ((EditText) left.findViewById(R.id.edit_content)).setText(abandoned);
        left.findViewById(R.id.action_button).performClick();
        abandon(left);
        signInFromMine(main);
        TestSupport.idle(1000);
        assertEquals(0, copies(abandoned));
    }

    @Test
    public void publishPictureCompressed() throws IOException {
        Activity main = TestSupport.launch();
        String user = signInFromMine(main);
        String png = galleryPicture("cat.png");
        openPublish(main, 1);
        ImagePublishActivity publish = started(ImagePublishActivity.class);
        View action = publish.findViewById(R.id.action_button);
        action.performClick();
        assertEquals(publish.getString(R.string.hint_please_select_image_first), ShadowToast.getTextOfLatestToast());
        pick(png);

        String caption = "pic " + newMobile();
        ((EditText) publish.findViewById(R.id.edit_image_hint)).setText(caption);
        action.performClick();
        TestSupport.waitFor(publish::isFinishing);
        assertEquals(publish.getString(R.string.hint_create_image_interesting_succ), ShadowToast.getTextOfLatestToast());
        JSONObject it = item(caption);
        assertEquals(user, it.getString("CreatorId"));
        assertEquals(1, it.getIntValue("Tag2"));
        assertTrue(it.getString("Image").endsWith(".jpg"));
    }

    @Test
    public void previewRemoveAndPublishGif() throws IOException {
        Activity main = TestSupport.launch();
        String gif = galleryPicture("dance.gif");
        String png = galleryPicture("cat.png");
        openPublish(main, 1);
        ImagePublishActivity publish = started(ImagePublishActivity.class);
        View picture = publish.findViewById(R.id.img_interesting_picture);
        View remove = publish.findViewById(R.id.linear_remove_picture);
        picture.performClick();
        pick(png);
        assertEquals(View.VISIBLE, remove.getVisibility());
        picture.performClick();
        started(ImagePreviewActivity.class);

        remove.performClick();
        assertEquals(View.GONE, remove.getVisibility());
        // A picture that cannot be compressed is used as it is, and removing it leaves the file.
        String unreadable = TestSupport.addToGallery("unreadable.png", new byte[64]);
        picture.performClick();
        pick(unreadable);
        remove.performClick();
        assertTrue(new File(unreadable).exists());
        picture.performClick();
        pick(gif);
        picture.performClick();
        GifImagePreviewActivity preview = started(GifImagePreviewActivity.class);
        GifImageView shown = (GifImageView) preview.findViewById(R.id.image_gif);
        TestSupport.waitFor(() -> shown.getDrawable() instanceof GifDrawable);
        preview.findViewById(R.id.back_button).performClick();
        assertTrue(preview.isFinishing());

        String caption = "gif " + newMobile();
        ((EditText) publish.findViewById(R.id.edit_image_hint)).setText(caption);
        publish.findViewById(R.id.action_button).performClick();
        signIn();
        TestSupport.waitFor(publish::isFinishing);
        JSONObject it = item(caption);
        assertEquals(2, it.getIntValue("Tag2"));
        assertTrue(it.getString("Image").endsWith(".gif"));
        signInAgain(main, caption);
    }

    @Test
    public void reviewPassRejectSkipThenPublishedByTwoPasses() {
        String creator = TestSupport.server().addUser(newMobile(), "secret1");
        String a = pending(creator), b = pending(creator), c = pending(creator);
        Activity main = TestSupport.launch();
        String first = signInFromMine(main);
        InterestingReviewActivity review = openReview(main);
        View data = review.findViewById(R.id.relative_data);
        ImageView stamp = (ImageView) review.findViewById(R.id.image_stamp);
        skipTo(review, a);
        review.findViewById(R.id.relative_subject).performClick();
        // The stamp's animation ends in the next item; the stamp holds the pinned pass picture.
        TestSupport.waitFor(() -> shows(data, b) && stamp.getDrawable() != null);
        assertEquals(Integer.valueOf(1), vote(first, a));
        review.findViewById(R.id.relative_reject).performClick();
        TestSupport.waitFor(() -> shows(data, c));
        assertEquals(Integer.valueOf(-1), vote(first, b));
        review.findViewById(R.id.text_skip).performClick();
        TestSupport.waitFor(() -> review.getString(R.string.hint_check_pending_done).equals(ShadowToast.getTextOfLatestToast()));
        review.findViewById(R.id.back_button).performClick();

        // Signed out, a pass asks for sign-in and is sent after it: the second pass publishes the post.
        signOut(main);
        InterestingReviewActivity again = openReview(main);
        skipTo(again, a);
        again.findViewById(R.id.relative_subject).performClick();
        String second = signIn();
        TestSupport.waitFor(() -> vote(second, a) != null);
        JSONObject it = item(a);
        assertEquals(1, it.getIntValue("Checked"));
        assertEquals(1, it.getIntValue("State"));

        // The closed screen's parked pass was sent once, and a pass left unsent when its screen
        // closed is not cast: a later sign-in votes nothing.
        again.findViewById(R.id.back_button).performClick();
        signOut(main);
        InterestingReviewActivity left = openReview(main);
        skipTo(left, c);
        left.findViewById(R.id.relative_subject).performClick();
        abandon(left);
        String third = signInFromMine(main);
        TestSupport.idle(1000);
        for (Object o : TestSupport.server().table("votes")) {
            assertFalse(third.equals(((JSONObject) o).getString("UserId")));
        }
    }

    @Test
    public void reviewPassesCheckedPagesEndsOnUnreadableRowsAndReportsFailedVotes() throws IOException, InterruptedException {
        approvePending();
        String creator = TestSupport.server().addUser(newMobile(), "secret1");
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            checked.add(pending(creator));
        }
        String open = pending(creator);
        // A row without its text cannot be read; Tag3 9 keeps it out of every feed.
        TestSupport.server().addItem(new JSONObject().fluentPut("Tag2", 0).fluentPut("Tag3", 9)
                .fluentPut("CreatorId", creator).fluentPut("Checked", 0).fluentPut("State", 0));
        Activity main = TestSupport.launch();
        String user = signInFromMine(main);
        for (String text : checked) {
            CheckUtils.addCheck(user, "" + item(text).getLongValue("Id"), 1);
        }

        // A first page checked on this device is passed over for the next one.
        InterestingReviewActivity review = openReview(main);
        View data = review.findViewById(R.id.relative_data);
        TestSupport.waitFor(() -> shows(data, open));
        // A page whose rows cannot be read ends the queue.
        review.findViewById(R.id.text_skip).performClick();
        TestSupport.waitFor(() -> review.getString(R.string.hint_check_pending_done).equals(ShadowToast.getTextOfLatestToast()));

        // A vote that fails is reported and the loading dialog closes.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            for (int button : new int[]{R.id.relative_subject, R.id.relative_reject}) {
                ShadowToast.reset();
                review.findViewById(button).performClick();
                TestSupport.waitFor(() -> review.getString(R.string.hint_check_failed).equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // A vote whose reply comes as the screen closes is kept, and the closed screen is left alone.
        review.findViewById(R.id.relative_subject).performClick();
        Thread.sleep(2000);
        review.findViewById(R.id.back_button).performClick();
        TestSupport.idle(500);
        assertEquals(Integer.valueOf(1), vote(user, open));
        approvePending();
    }

    @Test
    public void emptyReviewOffersPublishing() {
        approvePending();
        Activity main = TestSupport.launch();
        List<Class<? extends Activity>> screens = Arrays.asList(TextPublishActivity.class, ImagePublishActivity.class);
        int[] buttons = {R.id.public_text_button, R.id.public_image_button};
        for (int i = 0; i < 2; i++) {
            InterestingReviewActivity review = openReview(main);
            View empty = review.findViewById(R.id.linear_empty);
            TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
            review.findViewById(buttons[i]).performClick();
            assertTrue(review.isFinishing());
            shadowOf(main).receiveResult(review.getIntent(), shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
            started(screens.get(i)).findViewById(R.id.back_button).performClick();
        }
    }

    @Test
    public void reviewRulesOpenInWebPage() {
        InterestingReviewActivity review = openReview(TestSupport.launch());
        review.findViewById(R.id.action_button).performClick();
        WebActivity web = started(WebActivity.class);
        assertEquals("审核规则", ((TextView) web.findViewById(R.id.text_title)).getText().toString());
        assertEquals("http://www.funapp.example/verifyrule.xhtml", web.getIntent().getStringExtra("input1"));
    }
}
