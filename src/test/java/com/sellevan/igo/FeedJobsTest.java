/*
 * Robolectric tests for the main screen's text (0), picture (1) and video (2) feed pages and for
 * what a feed row offers: paging, refreshing, GIF play, video, row menus, saving media, voice
 * comments, likes, moods, reports, sharing and screenshots. The helpers add items to TestSupport's
 * server, show a page, find a row's InterestingViewHolder by item id (scrolling it into view),
 * open popups and drain the app's started-activity list. The started list is shared app state, so
 * launch() and assertPreview empty it, and later checks see only what a step opened. The tests
 * check server tables and call counts, the app's SQLite tables, toasts, the clipboard and the log.
 */
package com.sellevan.igo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qq.e.ads.banner.BannerView;
import com.sellevan.common.DeviceUtils;
import com.sellevan.common.StringUtils;
import com.sellevan.common.activity.WebActivity;
import com.sellevan.igo.activity.ScreenshotShareActivity;
import com.sellevan.igo.activity.ShareActivity;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.interesting.activity.InterestingDetailActivity;
import com.sellevan.igo.interesting.view.InterestingViewBuilder.InterestingViewHolder;
import com.sellevan.igo.utils.VoiceDownloader;
import com.sellevan.imagepreview.activity.ImagePreviewActivity;
import com.sellevan.imagepreview.entity.ImageItem;
import com.sellevan.widgets.HorzViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import pl.droidsonroids.gif.GifDrawable;

import static com.sellevan.igo.TestSupport.drag;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed jobs on the main screen's text, picture and video pages. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * The base URL of the server's media; saved files are named from the MD5 of a full URL under
     * it.
     */
    static final String FILES = "http://api.app.example/files/";

    /** Adds a published item to the server's feeds; returns its id. */
    static long addItem(int tag2, int tag3, String text, Object... more) {
        // Tag2 and Tag3 set the item's kind (999 marks ad slots, for example), and CreatorName is
        // fixed. The extra arguments are read as alternating key/value pairs; an odd count throws.
        // For example, ("Image", url, "ImageWidth", 24) sets two fields.
        JSONObject it = new JSONObject();
        it.put("Tag2", tag2);
        it.put("Tag3", tag3);
        it.put("Text", text);
        it.put("CreatorName", "小编");
        for (int i = 0; i < more.length; i += 2) {
            it.put((String) more[i], more[i + 1]);
        }
        return TestSupport.server().addItem(it);
    }

    /** Shows feed page 0 (text), 1 (pictures) or 2 (videos) and waits for its first rows. */
    static ListView feed(Activity main, int page) {
        HorzViewPager pager = (HorzViewPager) main.findViewById(R.id.main_view_pager);
        pager.setSelectedIndex(page);
        ListView list = (ListView) pager.getView(page).findViewById(R.id.list_interesting_view);
        // The wait ends only when the adapter holds at least one feed item and the list has laid
        // out more than one child.
        TestSupport.waitFor(() -> items(list).size() > 0 && list.getChildCount() > 1);
        return list;
    }

    /** The feed items the list holds, ad slots left out. */
    static List<InterestingInfo> items(ListView list) {
        List<InterestingInfo> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // A null adapter gives an empty list, so a wait on this keeps polling until the page has
        // set its adapter.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof InterestingInfo && ((InterestingInfo) o).getTag2() != 999) {
                out.add((InterestingInfo) o);
            }
        }
        return out;
    }

    /** The launched main screen, with the start-up screens it opened taken off the started list. */
    static Activity launch() {
        Activity main = TestSupport.launch();
        // Drains the activities that start-up opened, so each test's first lastStarted() sees only
        // its own step.
        lastStarted();
        return main;
    }

    /** The intent of the activity started last (null: none), emptying the started list. */
    static Intent lastStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent last = null;
        // Pops each started intent until none is left and keeps the last, so earlier intents are
        // discarded.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    /** The holder of the item's row, scrolled into view if it is not shown. */
    static InterestingViewHolder row(ListView list, long id) {
        // The first pass looks only among shown children, reading each child's holder tag. If the
        // row is not shown, every adapter position holding the item is selected in turn, with
        // idling, and the second pass looks again. An item not shown after scrolling raises an
        // AssertionError.
        for (int pass = 0; pass < 2; pass++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                int pos = list.getFirstVisiblePosition() + c;
                Object o = list.getAdapter().getItem(pos);
                Object h = list.getChildAt(c).getTag();
                if (o instanceof InterestingInfo && ((InterestingInfo) o).getId() == id && h instanceof InterestingViewHolder) {
                    return (InterestingViewHolder) h;
                }
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object o = list.getAdapter().getItem(i);
                if (o instanceof InterestingInfo && ((InterestingInfo) o).getId() == id) {
                    list.setSelection(i);
                    TestSupport.idle(100);
                }
            }
        }
        throw new AssertionError("no row for item " + id);
    }

    /** A touch on the view, held for the given time. */
    static void touch(View v, long holdMillis) {
        // Down and up are sent at (10,10); the up event's time is t+hold, so a hold of 0 is a tap
        // and 1000 a long press, with no real waiting.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, 10, 10, 0));
        TestSupport.idle(100);
    }

    /** The content of the popup menu shown last. */
    static View popup() {
        // Idles first so the popup is shown before the latest one is read.
        TestSupport.idle(100);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    static boolean loaded(View image) {
        // A tag_state of "1" on an image view marks its picture as loaded.
        return "1".equals(image.getTag(R.string.tag_state));
    }

    /** The preview intent of the started activity shows this one picture. */
    @SuppressWarnings("unchecked")
    static void assertPreview(String url) {
        // Drains the started list; the last intent must be an image preview of exactly one picture
        // with this URL.
        Intent intent = lastStarted();
        assertEquals(ImagePreviewActivity.class.getName(), intent.getComponent().getClassName());
        List<ImageItem> images = (List<ImageItem>) intent.getSerializableExtra("images");
        assertEquals(1, images.size());
        assertEquals(url, images.get(0).getImageUrl());
    }

    /** Shows the row's menu (a touch; long for videos) and taps one of its entries. */
    static void menu(View content, long holdMillis, int entry) {
        touch(content, holdMillis);
        popup().findViewById(entry).performClick();
        TestSupport.idle(100);
    }

    /**
     * Runs a step that starts a feed load while the server holds its reply back until the step's
     * own layout is done, as a network would: the feed fills its rows on the reply's thread.
     */
    static void beforeReply(Runnable step) {
        // The lock is held across both the step and the 300 ms idle, so the layout passes the idle
        // runs are done before the reply can fill rows.
        synchronized (TestSupport.server()) {
            step.run();
            TestSupport.idle(300);
        }
    }

    /** Waits until the feed's rows meet the condition and the list has taken them in. */
    static void waitRows(ListView list, Callable<Boolean> condition) {
        // list.getCount() equal to the adapter's count means the ListView has taken in the
        // adapter's last change.
        TestSupport.waitFor(() -> condition.call() && list.getCount() == list.getAdapter().getCount());
    }

    /** The server's rows of a table (likes, fellings, itemReports) for this item. */
    static List<JSONObject> serverRows(String table, long id) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : TestSupport.server().table(table)) {
            JSONObject row = (JSONObject) o;
            // Rows match on InterestingId or AccusationId, so one helper serves likes, moods and
            // item reports.
            if (row.getLongValue("InterestingId") == id || row.getLongValue("AccusationId") == id) {
                out.add(row);
            }
        }
        return out;
    }

    /** The rows the app's local table holds for this item. */
    static int stored(String table, long id) {
        SQLiteDatabase db = IgoApp.getInstance().getSystemInfo().getDB();
        // The table name is joined into the SQL and the id is bound. count(*) always returns one
        // row, so moveToFirst is enough.
        try (Cursor c = db.rawQuery("select count(*) from " + table + " where dataid = ?", new String[] {String.valueOf(id)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    static void waitToast(int resId) {
        TestSupport.waitFor(() -> text(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the share stand-in was asked to share since the log was cleared. */
    static String shared() {
        StringBuilder out = new StringBuilder();
        // Joins the messages of every log line under the share tag, one per line; the share tests
        // clear the log before each share.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMeng")) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the primary clip's first item.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void readTextJokes() throws Exception {
        // 60 items are more than the 50-row first page, so the push at the end has more to load.
        for (int i = 0; i < 60; i++) {
            addItem(0, 0, "段子 " + i);
        }
        // Without the server the page offers a reload; a tap loads the first page.
        TestSupport.server();
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Activity main = TestSupport.launch(false);
        lastStarted();
        View page = ((HorzViewPager) main.findViewById(R.id.main_view_pager)).getView(0);
        View reload = page.findViewById(R.id.reload_hotspot_view);
        TestSupport.waitFor(() -> reload.getVisibility() == View.VISIBLE);
        System.setProperty("http.proxyPort", port);
        reload.performClick();
        ListView list = feed(main, 0);
        assertEquals(50, items(list).size());

        // Pushing up at the end loads the next page, older than the last row.
        long last = items(list).get(49).getId();
        list.setSelection(list.getCount() - 1);
        TestSupport.idle(300);
        drag(list, 300, 50);
        waitRows(list, () -> items(list).size() > 50);
        assertTrue(items(list).get(50).getId() < last);

        // Pulling down at the top reloads the first page with what is new.
        long fresh = addItem(0, 0, "新段子");
        list.setSelection(0);
        TestSupport.idle(300);
        drag(list, 50, 300);
        TestSupport.assertInStepAfterReply(list);
        waitRows(list, () -> items(list).get(0).getId() == fresh);

        // Scrolling back up shows the refresh button, which does the same.
        long fresher = addItem(0, 0, "更新的段子");
        View refresh = page.findViewById(R.id.linear_refresh_action);
        // Scrolling from position 20 back to 10, an upward scroll, shows the refresh button.
        list.setSelection(20);
        TestSupport.idle(100);
        list.setSelection(10);
        TestSupport.idle(100);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        beforeReply(refresh::performClick);
        TestSupport.waitFor(() -> items(list).get(0).getId() == fresher);
    }

    @Test
    public void browsePicturesAndGifs() {
        // Two GIF items with different URLs (the query part only differs) and a 24 by 2 size, so
        // each row has its own drawable.
        long gifA = addItem(2, 1, "格子A", "Image", FILES + "dance.gif?a", "GifFirstFrame", FILES + "dance_first.png",
                "ImageWidth", 24, "ImageHeight", 2);
        long gifB = addItem(2, 1, "格子B", "Image", FILES + "dance.gif?b", "GifFirstFrame", FILES + "dance_first.png",
                "ImageWidth", 24, "ImageHeight", 2);
        String link = "http://www.app.example/ent/1.xhtml";
        // Tag2 998 marks an item with a Source link; tapping its content opens the web screen with
        // the link.
        long goods = addItem(998, 1, "好物", "Source", link);
        ListView list = feed(launch(), 1);

        // Item 5 is not added by this test; it comes from the server's own data.
        InterestingViewHolder cat = row(list, 5);
        TestSupport.waitFor(() -> loaded(cat.mStaticImage));
        assertTrue(cat.mStaticImage.getDrawable() != null);
        assertEquals(View.VISIBLE, cat.mContentArea.getVisibility());

        InterestingViewHolder b = row(list, gifB);
        InterestingViewHolder a = row(list, gifA);
        TestSupport.waitFor(() -> loaded(a.mGifImage) && loaded(b.mGifImage));
        // Playing one GIF stops the other, and the stopped one shows its play button again.
        a.mPlayButton.performClick();
        assertTrue(((GifDrawable) a.mGifImage.getDrawable()).isPlaying());
        assertEquals(View.GONE, a.mPlayButton.getVisibility());
        b.mPlayButton.performClick();
        assertTrue(((GifDrawable) b.mGifImage.getDrawable()).isPlaying());
        assertFalse(((GifDrawable) a.mGifImage.getDrawable()).isPlaying());
        assertEquals(View.VISIBLE, a.mPlayButton.getVisibility());

        row(list, goods).mContentArea.performClick();
        Intent web = lastStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("input1"));
    }

    @Test
    public void watchVideo() {
        String clip = FILES + "clip.mp4";
        // Registers a 10-second clip with the shadow media player so that it can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new MediaInfo(10000, 0));
        InterestingViewHolder video = row(feed(launch(), 2), 7);
        // A 1000 ms press on the video shows a menu with play, comment, share and save; play
        // starts the video manager's player on the clip.
        touch(video.mVideoView, 1000);
        View menu = popup();
        for (int id : new int[] {R.id.btn_play, R.id.btn_comment, R.id.btn_share, R.id.btn_save}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        menu.findViewById(R.id.btn_play).performClick();
        MediaPlayer player = JCMediaManager.instance().mediaPlayer;
        TestSupport.waitFor(player::isPlaying);
        assertEquals(DataSource.toDataSource(clip), shadowOf(player).getDataSource());
    }

    @Test
    public void textRowMenu() {
        long id = addItem(0, 0, "可以复制的段子");
        InterestingViewHolder joke = row(feed(launch(), 0), id);
        // The copy entry puts the item's text on the clipboard and shows a toast.
        menu(joke.mContent, 0, R.id.btn_copy);
        assertEquals("可以复制的段子", clipboard());
        assertEquals(text(R.string.hint_copy_text_succ), ShadowToast.getTextOfLatestToast());

        menu(joke.mContent, 0, R.id.btn_comment);
        // The comment entry opens the detail screen with the item as input1.
        Intent detail = lastStarted();
        assertEquals(InterestingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, ((InterestingInfo) detail.getSerializableExtra("input1")).getId());
    }

    @Test
    public void pictureRowMenuAndLongPicture() {
        // A 10 by 1000 picture shows the full-screen button; both it and the big-picture menu
        // entry open the preview of the same URL.
        long tall = addItem(1, 1, "长图", "Image", FILES + "cat.png", "ImageWidth", 10, "ImageHeight", 1000);
        ListView list = feed(launch(), 1);
        InterestingViewHolder cat = row(list, 5);
        TestSupport.waitFor(() -> loaded(cat.mStaticImage));
        menu(cat.mStaticImage, 0, R.id.btn_big_picture);
        assertPreview(FILES + "cat.png");

        InterestingViewHolder longOne = row(list, tall);
        assertEquals(View.VISIBLE, longOne.mFullScreenBtn.getVisibility());
        longOne.mFullScreenBtn.performClick();
        assertPreview(FILES + "cat.png");
    }

    @Test
    public void saveMedia() throws Exception {
        Activity main = launch();
        ListView pictures = feed(main, 1);
        InterestingViewHolder cat = row(pictures, 5);
        TestSupport.waitFor(() -> loaded(cat.mStaticImage));
        // The saved path is the images write path plus the MD5 of the file URL plus ".jpeg"; its
        // bytes must equal the server's file.
        File saved = new File(DeviceUtils.getWritePath("/douniwan/images/") + StringUtils.md5(FILES + "cat.png") + ".jpeg");
        menu(cat.mStaticImage, 0, R.id.btn_save);
        TestSupport.waitFor(saved::exists);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/www/api.app.example/files/cat.png")),
                Files.readAllBytes(saved.toPath()));
        waitToast(R.string.hint_save_succ);
        // Saving the same picture again shows a dialog that names the existing file.
        menu(cat.mStaticImage, 0, R.id.btn_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message_dialog_content)).getText().toString().contains(saved.getPath()));

        InterestingViewHolder gif = row(pictures, 6);
        TestSupport.waitFor(() -> loaded(gif.mGifImage));
        menu(gif.mGifImage, 0, R.id.btn_save);
        // GIFs are saved with ".gif" and videos under the videos folder with ".mp4", again named
        // from the MD5 of their URL.
        File gifFile = new File(DeviceUtils.getWritePath("/douniwan/images/") + StringUtils.md5(FILES + "dance.gif") + ".gif");
        TestSupport.waitFor(gifFile::exists);

        InterestingViewHolder video = row(feed(main, 2), 7);
        menu(video.mVideoView, 1000, R.id.btn_save);
        File videoFile = new File(DeviceUtils.getWritePath("/douniwan/videos/") + StringUtils.md5(FILES + "clip.mp4") + ".mp4");
        TestSupport.waitFor(videoFile::exists);
    }

    @Test
    public void playHotVoiceComment() {
        String voice = FILES + "laugh.amr";
        long id = addItem(0, 0, "有热评的段子");
        JSONObject comment = new JSONObject();
        comment.put("Type", 1);
        comment.put("Voice", voice);
        comment.put("VoiceLen", 3);
        TestSupport.server().addComment(id, comment);
        InterestingViewHolder joke = row(feed(launch(), 0), id);
        assertEquals(View.VISIBLE, joke.mHotCommentVoiceView.getVisibility());

        // The first tap only downloads the voice, with a toast; the file lands in the voice cache
        // folder.
        joke.mHotCommentVoiceBar.performClick();
        assertEquals(text(R.string.hint_voice_downloading), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> VoiceDownloader.getFile(voice) != null);
        File file = VoiceDownloader.getFile(voice);
        assertEquals(new File(DeviceUtils.getWritePath("/douniwan/cache/voices/")), file.getParentFile());

        // Registers a 3-second clip for the downloaded file. The second tap must create exactly
        // one player, playing that file, and start the voice animation.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        joke.mHotCommentVoiceBar.performClick();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
        assertTrue(((AnimationDrawable) joke.mHotCommentVoiceImage.getDrawable()).isRunning());
    }

    @Test
    public void likeAndUnlike() {
        long id = addItem(0, 0, "值得一赞的段子");
        InterestingViewHolder joke = row(feed(launch(), 0), id);
        String user = IgoApp.getInstance().getUserInfo().getId();
        int adds = TestSupport.server().calls("douniwan/like/add");
        // The second click arrives while the first like request runs and is dropped, so only one
        // like/add call is made.
        joke.mLike.performClick();
        joke.mLike.performClick(); // while like/Add runs: dropped
        TestSupport.waitFor(joke.mLike::isSelected);
        assertEquals(text(R.string.action_like_added), joke.mLikeText.getText().toString());
        assertEquals(adds + 1, TestSupport.server().calls("douniwan/like/add"));
        // The server row carries the current user, and the app keeps one local tbl_like row.
        assertEquals(user, serverRows("likes", id).get(0).getString("UserId"));
        assertEquals(1, stored("tbl_like", id));

        // A click on a liked row unlikes it: the count reads "0" and the server and local rows are
        // gone.
        joke.mLike.performClick();
        TestSupport.waitFor(() -> !joke.mLike.isSelected());
        assertEquals("0", joke.mLikeText.getText().toString());
        assertEquals(0, serverRows("likes", id).size());
        assertEquals(0, stored("tbl_like", id));
    }

    @Test
    public void expressMood() {
        long id = addItem(0, 0, "让人无语的段子");
        InterestingViewHolder joke = row(feed(launch(), 0), id);
        int adds = TestSupport.server().calls("douniwan/felling/add");
        joke.mFelling.performClick();
        // The speechless choice is stored as Felling 1 on the server and as one local row.
        popup().findViewById(R.id.linear_speechless).performClick();
        waitToast(R.string.hint_felling_succ);
        assertEquals("1", joke.mFellingText.getText().toString());
        assertEquals(1, serverRows("fellings", id).get(0).getIntValue("Felling"));
        assertEquals(1, stored("tbl_felling", id));

        // One mood per item: a second one is refused without asking the server.
        joke.mFelling.performClick();
        // The refusal comes with no second felling/add call, as the call count shows.
        popup().findViewById(R.id.linear_cry).performClick();
        assertEquals(text(R.string.hint_felling_publiced), ShadowToast.getTextOfLatestToast());
        assertEquals(adds + 1, TestSupport.server().calls("douniwan/felling/add"));
    }

    @Test
    public void reportItemAfterSignIn() {
        long id = addItem(0, 0, "该举报的段子");
        InterestingViewHolder joke = row(feed(launch(), 0), id);
        joke.mAccusation.performClick();
        popup().findViewById(R.id.menu_accusation_is_advert).performClick();

        // Not signed in: the server asks for it, and the report goes out once signed in.
        TestSupport.signIn();
        waitToast(R.string.hint_accusation_succ);
        JSONObject report = serverRows("itemReports", id).get(0);
        assertEquals(1, report.getIntValue("Reason"));
        assertEquals("text", report.getString("Type"));
        assertEquals(1, stored("tbl_interesting_accusation", id));

        joke.mAccusation.performClick();
        popup().findViewById(R.id.menu_accusation_other).performClick();
        // A second report of the same item is refused, and the server still holds one row.
        waitToast(R.string.hint_accusation_already);
        assertEquals(1, serverRows("itemReports", id).size());
    }

    /** Opens the row's share sheet. */
    static View shareSheet(InterestingViewHolder row) {
        row.mShare.performClick();
        return popup();
    }

    @Test
    public void shareItemAndCopyLink() {
        long id = addItem(0, 0, "分享的段子");
        InterestingViewHolder joke = row(feed(launch(), 0), id);
        // The share link the app builds from the item id; each target must log its media name,
        // "web " and this link.
        String link = "http://www.share-site.example/interesting_new.xhtml?i=" + id;
        int[] targets = {R.id.linear_weixin_friend, R.id.linear_weixin_timeline, R.id.linear_qq_friend, R.id.linear_qq_zone, R.id.linear_sina_weibo};
        String[] media = {"WEIXIN ", "WEIXIN_CIRCLE ", "QQ ", "QZONE ", "SINA "};
        for (int i = 0; i < targets.length; i++) {
            // The log and toast are reset before each target so the checks see only that share.
            ShadowLog.clear();
            ShadowToast.reset();
            shareSheet(joke).findViewById(targets[i]).performClick();
            waitToast(R.string.hint_share_succ);
            assertTrue(shared(), shared().contains(media[i] + "web " + link));
        }
        View sheet = shareSheet(joke);
        // The share sheet carries a banner ad with one child.
        BannerView ad = (BannerView) ((ViewGroup) sheet.findViewById(R.id.frame_banner_container)).getChildAt(0);
        assertEquals(1, ad.getChildCount());
        sheet.findViewById(R.id.linear_copylink).performClick();
        assertEquals(link, clipboard());
        assertEquals(text(R.string.hint_copy_link_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareScreenshot() throws Exception {
        Activity main = launch();
        InterestingViewHolder cat = row(feed(main, 1), 5);
        TestSupport.waitFor(() -> loaded(cat.mStaticImage));
        shareSheet(cat).findViewById(R.id.linear_screenshot).performClick();
        ScreenshotShareActivity shot = TestSupport.nextStarted(ScreenshotShareActivity.class);

        // The preview is the main screen as drawn, the item's picture in it.
        Bitmap screen = ((BitmapDrawable) ((ImageView) shot.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
        View decor = main.getWindow().getDecorView();
        assertEquals(decor.getWidth(), screen.getWidth());
        // Draws the item's picture on its own and compares its centre pixel with the screenshot at
        // the picture's window position; for example, a 100 by 60 view at (0, 200) compares pixel
        // (50, 30) with (50, 230).
        Bitmap picture = Bitmap.createBitmap(cat.mStaticImage.getWidth(), cat.mStaticImage.getHeight(), Bitmap.Config.ARGB_8888);
        cat.mStaticImage.draw(new Canvas(picture));
        int[] at = new int[2];
        cat.mStaticImage.getLocationInWindow(at);
        int x = picture.getWidth() / 2, y = picture.getHeight() / 2;
        assertEquals(picture.getPixel(x, y), screen.getPixel(at[0] + x, at[1] + y));

        shot.findViewById(R.id.text_save).performClick();
        assertEquals("保存截图成功", ShadowToast.getTextOfLatestToast());
        // Saving writes a file whose name starts with "Screenshot_"; its pixel must match the
        // preview's. A second save shows a dialog with the path.
        File[] saved = new File(DeviceUtils.getWritePath("/douniwan/images/")).listFiles((dir, name) -> name.startsWith("Screenshot_"));
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(screen.getPixel(at[0] + x, at[1] + y), png.getPixel(at[0] + x, at[1] + y));
        shot.findViewById(R.id.text_save).performClick();
        TextView where = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_content);
        assertTrue(where.getText().toString().contains(saved[0].getPath()));

        int[] targets = {R.id.image_weixin, R.id.image_weixin_circle, R.id.image_qq, R.id.image_qzone};
        String[] media = {"WEIXIN ", "WEIXIN_CIRCLE ", "QQ ", "QZONE "};
        for (int i = 0; i < targets.length; i++) {
            ShadowLog.clear();
            ShadowToast.reset();
            shot.findViewById(R.id.text_share).performClick();
            ShareActivity share = TestSupport.nextStarted(ShareActivity.class);
            assertEquals("screenshot", share.getIntent().getStringExtra("input1"));
            share.findViewById(targets[i]).performClick();
            // Each target logs its media name, "image bitmap" and the screenshot's width and
            // height.
            String sent = media[i] + "image bitmap " + screen.getWidth() + "x" + screen.getHeight();
            TestSupport.waitFor(() -> shared().contains(sent));
            // The share's outcome closes the share panel only, not the screenshot screen under it.
            TestSupport.waitFor(() -> text(R.string.hint_share_succ).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(shot.isFinishing());
        }
    }
}
