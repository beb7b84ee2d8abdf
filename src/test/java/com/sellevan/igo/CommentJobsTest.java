/*
 * Robolectric tests for comments. Each test adds a new item to the TestSupport server, plus
 * comments or users where needed, reaches the item's detail screen or an article's comment screen
 * through the real navigation, acts on it, and then checks both the list rows shown and the rows
 * the server stored. Sending while signed out leads into sign-in, which TestSupport.signIn
 * completes, returning the new user's id; the test then waits for the server or the list to catch
 * up. Rows are found by their adapter item rather than by position, through row and shown, which
 * scroll the list so that the row is laid out.
 */
package com.sellevan.igo;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.DeviceUtils;
import com.sellevan.common.activity.WebActivity;
import com.sellevan.igo.activity.CommentActivity;
import com.sellevan.igo.channel.activity.EntertainmentActivity;
import com.sellevan.igo.entity.ChannelInfo;
import com.sellevan.igo.entity.EntertainmentInfo;
import com.sellevan.igo.entity.CommentInfo;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.interesting.activity.InterestingDetailActivity;
import com.sellevan.igo.utils.EmojiUtils;
import com.sellevan.igo.utils.VoiceDownloader;
import com.sellevan.widgets.HorzViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Random;
import java.util.function.Predicate;

import static com.sellevan.igo.TestSupport.newMobile;
import static com.sellevan.igo.TestSupport.signIn;
import static com.sellevan.igo.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    /**
     * Relative to the directory the tests run in; the sample audio and picture files are read or
     * copied from here.
     */
    private static final String SAMPLES = "stubs/server/data/www/api.app.example/files/";

    private static String unique(String prefix) {
        // nextInt(900000000) plus 100000000 gives a nine-digit suffix from 100000000 to 999999999,
        // keeping texts distinct between tests that share one server.
        return prefix + " " + (100000000 + new Random().nextInt(900000000));
    }

    /** A new published text item, on top of the text feed. */
    private static long newItem(String text) {
        JSONObject it = new JSONObject();
        it.put("Tag2", 0);
        it.put("Tag3", 0);
        it.put("Text", text);
        it.put("CreatorName", "小编");
        // Returns the new item's id, which tests match against InterestingInfo.getId and the
        // comment rows' InterestingId.
        return TestSupport.server().addItem(it);
    }

    private static long addComment(long item, String text, String creator) {
        JSONObject c = new JSONObject();
        c.put("Comment", text);
        c.put("CreatorId", creator);
        // Returns the new comment's id. An empty creator is passed where the author does not
        // matter.
        return TestSupport.server().addComment(item, c);
    }

    /** The server's comment row matching the condition, or null. */
    private static JSONObject stored(Predicate<JSONObject> which) {
        // First match in table order, or null. Tests use it both as a wait condition and to read
        // the stored fields.
        for (Object o : TestSupport.server().table("comments")) {
            if (which.test((JSONObject) o)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Scrolls the list to the first adapter item of this type matching the condition and returns its row. */
    private static <T> View row(ListView list, Class<T> type, Predicate<T> which) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (type.isInstance(o) && which.test(type.cast(o))) {
                // A ListView only has child views for visible positions, so the list is scrolled
                // to the item and idled so layout can run.
                list.setSelection(i);
                TestSupport.idle(100);
                // Each child is mapped back to its adapter position. If the matching item still
                // has no child, the search moves on to later items and can end in null.
                for (int c = 0; c < list.getChildCount(); c++) {
                    if (list.getPositionForView(list.getChildAt(c)) == i) {
                        return list.getChildAt(c);
                    }
                }
            }
        }
        return null;
    }

    /** Waits until the list shows a row of this type matching the condition and returns it. */
    private static <T> View shown(ListView list, Class<T> type, Predicate<T> which) {
        View[] row = new View[1];
        // The lambda keeps the row it found, so the lookup is not repeated after the wait. The
        // adapter stays null until the screen has data.
        TestSupport.waitFor(() -> list.getAdapter() != null && (row[0] = row(list, type, which)) != null);
        return row[0];
    }

    private static View comment(Activity screen, int listId, String text) {
        // Matches on the exact comment text, which is why tests use a distinct text for each
        // comment.
        return row((ListView) screen.findViewById(listId), CommentInfo.class, c -> text.equals(c.getComment()));
    }

    private static ListView textFeed(Activity main) {
        ListView list = (ListView) LaunchTest.textPage(main).findViewById(R.id.list_interesting_view);
        // Requires at least two adapter entries, so the feed has loaded beyond a single entry.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    /** Opens the item's detail from its row's comment button or hot comment. */
    private static InterestingDetailActivity openDetail(Activity main, long item, int entry) {
        // entry chooses which part of the item's row is clicked, the comment button or the
        // hot-comment area; both lead to the detail screen.
        shown(textFeed(main), InterestingInfo.class, i -> i.getId() == item).findViewById(entry).performClick();
        InterestingDetailActivity detail = TestSupport.nextStarted(InterestingDetailActivity.class);
        // A short idle lets the detail screen load its first data.
        TestSupport.idle(300);
        return detail;
    }

    private static void sendText(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.edit_content)).setText(text);
        // Nothing is awaited here; callers wait for the list row or the server row.
        screen.findViewById(R.id.text_send_button).performClick();
    }

    private static void touch(View v, int action) {
        // The down and event times are the same instant, and the point (10,10) lies inside any
        // laid-out view of ordinary size.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void openDetailFromHotCommentWithPaging() {
        String text = unique("detail");
        long item = newItem(text);
        // 51 comments, c0 to c50, so the detail cannot fit them all in its first page.
        for (int i = 0; i < 51; i++) {
            addComment(item, "c" + i, "");
        }
        InterestingDetailActivity detail = openDetail(TestSupport.launch(), item, R.id.relative_hot_comment);
        ListView list = (ListView) detail.findViewById(R.id.list_detail);
        assertEquals(text, ((TextView) list.findViewById(R.id.text_interesting)).getText().toString());
        // The first load holds 51 entries: the item itself at index 0, then 50 comments, newest
        // first.
        TestSupport.waitFor(() -> detail.getItemCount() == 51);
        // Newest first puts c50 at index 1; c0, the oldest, is left for the next page.
        assertEquals("c50", detail.getItem(1).getComment());

        for (int page = 2; page <= 3; page++) {
            // Each pass scrolls to the end and drags upward from y=300 to y=50. The first pass
            // loads the one remaining comment; the second finds none and shows the no-data toast.
            list.setSelection(list.getCount() - 1);
            TestSupport.idle(300);
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 150, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 50, 0));
            TestSupport.idle(1000);
        }
        // 52 entries = the item + 51 comments, with the oldest, c0, last.
        assertEquals(52, detail.getItemCount());
        assertEquals("c0", detail.getItem(51).getComment());
        assertEquals(detail.getString(R.string.hint_load_more_nodata), toast());
    }

    @Test
    public void commentWithTextAndEmojiUpdatesFeedRow() {
        long item = newItem(unique("text"));
        Activity main = TestSupport.launch();
        InterestingDetailActivity detail = openDetail(main, item, R.id.linear_comment);
        // Sending with an empty box is refused with a toast.
        detail.findViewById(R.id.text_send_button).performClick();
        assertEquals(detail.getString(R.string.hint_comment_cannot_empty), toast());

        EditText edit = (EditText) detail.findViewById(R.id.edit_content);
        edit.setText("好笑");
        // The cursor is placed after the two characters, at index 2, so the emoji is inserted at
        // the end.
        edit.setSelection(2);
        detail.findViewById(R.id.image_emoji).performClick();
        TestSupport.idle(300);
        GridView grid = (GridView) detail.findViewById(R.id.relative_emoji_view).findViewById(R.id.grid_emoji);
        // Clicking grid cell 2 inserts EmojiUtils.em_3 at the cursor, as the next assertion shows.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        String text = "好笑" + EmojiUtils.em_3;
        assertEquals(text, edit.getText().toString());
        // The send leads into sign-in; signIn completes it and returns the user id expected as the
        // comment's creator.
        detail.findViewById(R.id.text_send_button).performClick();
        String user = signIn();
        TestSupport.waitFor(() -> comment(detail, R.id.list_detail, text) != null);
        JSONObject c = stored(o -> o.getLongValue("InterestingId") == item);
        assertEquals(text, c.getString("Comment"));
        assertEquals(user, c.getString("CreatorId"));
        // Type 0 is a text comment; the voice and picture tests below expect 1 and 2.
        assertEquals(0, c.getIntValue("Type"));

        // Back finishes the detail screen with a result. Handing that result to the main screen
        // updates the feed row, whose comment count becomes 1.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        View row = row(textFeed(main), InterestingInfo.class, i -> i.getId() == item);
        assertEquals("1", ((TextView) row.findViewById(R.id.text_comment)).getText().toString());
    }

    /** Holds the microphone for the given time; the recorded file is put in place as the recorder writes it. */
    private static void hold(View mic, long millis, boolean record) throws Exception {
        // Pressing starts the recording. The sample file is copied in right after, so it exists
        // before the release stops the recording.
        touch(mic, MotionEvent.ACTION_DOWN);
        if (record) {
            Files.copy(new File(SAMPLES + "laugh.amr").toPath(), new File(voiceFile()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        TestSupport.idle(millis);
        touch(mic, MotionEvent.ACTION_UP);
        // The idle after release lets the screen handle the finished recording.
        TestSupport.idle(500);
    }

    private static String voiceFile() {
        // The path the recorder writes to, so the copied sample lands where the screen reads the
        // recording from.
        return DeviceUtils.getWritePath("/douniwan/temp/") + "igovoice.amr";
    }

    @Test
    public void commentWithVoice() throws Exception {
        long item = newItem(unique("voice"));
        InterestingDetailActivity detail = openDetail(TestSupport.launch(), item, R.id.linear_comment);
        detail.findViewById(R.id.message_input).findViewById(R.id.image_voice).performClick();
        View mic = detail.findViewById(R.id.relative_voice_microphone);
        assertTrue(mic.isShown());
        // Held for 500 ms without recording, which is refused as too short.
        hold(mic, 500, false);
        assertEquals(detail.getString(R.string.hint_voice_record_too_short), toast());

        // Held for 1500 ms with the sample in place. The shadow MediaPlayer plays a file only once
        // media info is registered for it, here 3000 ms long.
        hold(mic, 1500, true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceFile()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        detail.findViewById(R.id.relative_voice_audition).performClick();
        // After 1.1 s of audition, the hint shows an elapsed time of 0:01.
        TestSupport.idle(1100);
        assertEquals("0:01", ((TextView) detail.findViewById(R.id.text_voice_hint)).getText().toString());
        detail.findViewById(R.id.text_voice_send).performClick();
        signIn();
        TestSupport.waitFor(() -> stored(o -> o.getLongValue("InterestingId") == item) != null);
        JSONObject c = stored(o -> o.getLongValue("InterestingId") == item);
        assertEquals(1, c.getIntValue("Type"));
        // The 1500 ms hold is stored as a length of 1.
        assertEquals(1, c.getIntValue("VoiceLen"));

        String url = c.getString("Voice");
        // The comment's voice must be downloaded to a local file first, and the shadow player
        // again needs media info for that path.
        TestSupport.waitFor(() -> VoiceDownloader.getFile(url) != null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VoiceDownloader.getFile(url).getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        View row = row((ListView) detail.findViewById(R.id.list_detail), CommentInfo.class, i -> url.equals(i.getVoiceUrl()));
        row.findViewById(R.id.linear_voice_bar).performClick();
        // Playing swaps the row's voice icon for an animation.
        assertTrue(((ImageView) row.findViewById(R.id.image_voice)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void commentWithPictureFromPicker() throws Exception {
        // The sample picture is put in the gallery so the picker can return it.
        String picture = TestSupport.addToGallery("cat.png", Files.readAllBytes(new File(SAMPLES + "cat.png").toPath()));

        long item = newItem(unique("picture"));
        InterestingDetailActivity detail = openDetail(TestSupport.launch(), item, R.id.linear_comment);
        detail.findViewById(R.id.image_ext_button).performClick();
        detail.findViewById(R.id.linear_ext_image_button).performClick();
        // pick answers the picker with that picture, and the dialog that follows is confirmed so
        // the picture is sent.
        TestSupport.pick(picture);
        TestSupport.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_button_ok).performClick();
        signIn();
        TestSupport.waitFor(() -> stored(o -> o.getLongValue("InterestingId") == item) != null);
        JSONObject c = stored(o -> o.getLongValue("InterestingId") == item);
        assertEquals(2, c.getIntValue("Type"));
        assertEquals(64, c.getIntValue("ImageWidth"));
        // The picture row shows its static image once it has loaded.
        TestSupport.waitFor(() -> {
            View row = row((ListView) detail.findViewById(R.id.list_detail), CommentInfo.class, i -> i.getType() == 2);
            return row != null && row.findViewById(R.id.image_static).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void replyToCommentAndCancel() {
        long item = newItem(unique("reply"));
        // The parent comment is by another server user, so the reply bar has a nickname to show.
        String other = TestSupport.server().addUser(newMobile(), "x");
        long parent = addComment(item, "first", other);
        InterestingDetailActivity detail = openDetail(TestSupport.launch(), item, R.id.linear_comment);
        TestSupport.waitFor(() -> comment(detail, R.id.list_detail, "first") != null);
        comment(detail, R.id.list_detail, "first").findViewById(R.id.text_reply).performClick();
        View bar = detail.findViewById(R.id.linear_reply_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        String name = TestSupport.server().table("users").stream().map(u -> (JSONObject) u)
                .filter(u -> other.equals(u.getString("id"))).findFirst().get().getString("nickname");
        // The bar text is the reply format filled with that nickname.
        assertEquals(detail.getString(R.string.text_reply_who, name), ((TextView) detail.findViewById(R.id.text_reply_who)).getText().toString());
        sendText(detail, "second");
        signIn();
        TestSupport.waitFor(() -> comment(detail, R.id.list_detail, "second") != null);
        // A reply's Level starts with the parent id and a slash; for example, parent 17 gives a
        // Level beginning with "17/".
        assertEquals(parent + "/", stored(o -> "second".equals(o.getString("Comment"))).getString("Level").substring(0, (parent + "/").length()));
        // The reply row is indented (its spacer is shown), and the reply bar hides after sending.
        assertEquals(View.VISIBLE, comment(detail, R.id.list_detail, "second").findViewById(R.id.linear_space).getVisibility());
        assertEquals(View.GONE, bar.getVisibility());

        comment(detail, R.id.list_detail, "first").findViewById(R.id.text_reply).performClick();
        // Cancelling drops the reply target, so the next comment is top level, with no slash in
        // its Level.
        detail.findViewById(R.id.text_reply_cancel).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        sendText(detail, "third");
        TestSupport.waitFor(() -> stored(o -> "third".equals(o.getString("Comment"))) != null);
        assertTrue(!stored(o -> "third".equals(o.getString("Comment"))).getString("Level").contains("/"));
    }

    @Test
    public void thumbUpCommentOnce() {
        long item = newItem(unique("thumb"));
        long id = addComment(item, "bright", "");
        InterestingDetailActivity detail = openDetail(TestSupport.launch(), item, R.id.linear_comment);
        TestSupport.waitFor(() -> comment(detail, R.id.list_detail, "bright") != null);
        // Two clicks on the thumb: the server keeps one thumb row and the count shows 1 after
        // both, so the second click adds nothing.
        for (int i = 0; i < 2; i++) {
            comment(detail, R.id.list_detail, "bright").findViewById(R.id.linear_bright).performClick();
            TestSupport.waitFor(() -> TestSupport.server().table("thumbs").stream()
                    .anyMatch(t -> ((JSONObject) t).getLongValue("CommentId") == id));
            TestSupport.idle(500);
            // The idle lets the row's count refresh before it is read.
            assertEquals("1", ((TextView) comment(detail, R.id.list_detail, "bright").findViewById(R.id.text_bright_num)).getText().toString());
        }
        assertEquals(1, stored(o -> o.getLongValue("Id") == id).getIntValue("BrightNum"));
    }

    /** Touches the comment, picks report in its menu and "sex" as the reason. */
    private static void report(Activity screen, String text) {
        // ACTION_UP alone on the comment area opens its menu popup.
        touch(comment(screen, R.id.list_detail, text).findViewById(R.id.view_comment_area), MotionEvent.ACTION_UP);
        TestSupport.idle(100);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_accusation).performClick();
        TestSupport.idle(100);
        // The first menu is replaced by the reasons menu, so the latest popup is fetched again.
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menu_accusation_is_sex).performClick();
    }

    @Test
    public void reportCommentAfterSignInOnce() {
        long item = newItem(unique("report"));
        long id = addComment(item, "bad", "");
        InterestingDetailActivity detail = openDetail(TestSupport.launch(), item, R.id.linear_comment);
        TestSupport.waitFor(() -> comment(detail, R.id.list_detail, "bad") != null);
        // Reporting while signed out leads into sign-in, and the report goes through after it.
        report(detail, "bad");
        String user = signIn();
        TestSupport.waitFor(() -> detail.getString(R.string.hint_accusation_succ).equals(toast()));
        JSONObject r = (JSONObject) TestSupport.server().table("commentReports").stream()
                .filter(o -> ((JSONObject) o).getLongValue("AccusationId") == id).findFirst().get();
        assertEquals(user, r.getString("UserId"));
        // Reason 0 is what the sex option sends.
        assertEquals(0, r.getIntValue("Reason"));

        // A second report by the same user is refused with the already-reported hint.
        report(detail, "bad");
        TestSupport.waitFor(() -> detail.getString(R.string.hint_accusation_already).equals(toast()));
    }

    /** Taps the list's row whose item is of this type and matches the condition, once it shows. */
    private static <T> void tap(ListView list, Class<T> type, Predicate<T> which) {
        View row = shown(list, type, which);
        // performItemClick with the row's position runs the list's item click listener, as a tap
        // would.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    @Test
    public void commentOnArticleWithOwner() {
        HorzViewPager pager = (HorzViewPager) TestSupport.launch().findViewById(R.id.main_view_pager);
        // Page 3 of the main pager holds the channel list; the channel of type "yule" opens the
        // entertainment list.
        pager.setSelectedIndex(3);
        tap((ListView) pager.getView(3).findViewById(R.id.list_channel_view), ChannelInfo.class, c -> "yule".equals(c.getType()));
        // Entertainment item 103 opens in WebActivity, whose comment button opens CommentActivity.
        tap((ListView) started(EntertainmentActivity.class).findViewById(R.id.list_ent_view), EntertainmentInfo.class, e -> e.getId() == 103);
        started(WebActivity.class).findViewById(R.id.relative_comment).performClick();
        CommentActivity comments = started(CommentActivity.class);

        String text = unique("article");
        sendText(comments, text);
        String user = signIn();
        TestSupport.waitFor(() -> comment(comments, R.id.list_comment, text) != null);
        JSONObject c = stored(o -> text.equals(o.getString("Comment")));
        // A comment on an article is stored with Owner 1 and the article's id in InterestingId.
        assertEquals(1, c.getIntValue("Owner"));
        assertEquals(103, c.getLongValue("InterestingId"));
        assertEquals(user, c.getString("CreatorId"));
    }
}
