/*
 * Robolectric tests that drive the profile screens the way a user would, then check that the UI
 * and a test server's tables agree. Each test launches the app and signs in through TestSupport.
 * It clicks views and waits for asynchronous loads with waitFor instead of asserting at once.
 * Helpers read rows straight from the server's "users" and "likes" tables. They also match image
 * views against the image loader's memory cache. returnTo hands a finished child's result to its
 * parent through the shadow, and the personal info tests rely on it. Most flows need a fixed
 * order: open "mine", click its header to reach sign-in, sign in, then click the header again.
 */
package com.sellevan.igo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.interesting.activity.ImagePublishActivity;
import com.sellevan.igo.interesting.activity.InterestingDetailActivity;
import com.sellevan.igo.mine.activity.MineActivity;
import com.sellevan.igo.mine.activity.MyCommentsActivity;
import com.sellevan.igo.mine.activity.MyLikesActivity;
import com.sellevan.igo.mine.activity.MyPersonalInfoActivity;
import com.sellevan.igo.mine.activity.MyPublicsActivity;
import com.sellevan.igo.mine.activity.NicknameEditActivity;
import com.sellevan.igo.mine.activity.SexSelectionActivity;
import com.sellevan.igo.mine.activity.SignatureEditActivity;
import com.sellevan.igo.pictures.activity.ImageCropActivity;
import com.sellevan.igo.pictures.activity.ImagesGridActivity;
import com.sellevan.imagepreview.activity.ImagePreviewActivity;
import com.sellevan.widgets.HorzViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static com.sellevan.igo.TestSupport.drag;
import static com.sellevan.igo.TestSupport.signIn;
import static com.sellevan.igo.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Casts straight to TextView, so an id that is missing or not a TextView throws instead of
     * returning text.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Scans the "users" table for a row whose "id" string matches. It returns null when none does,
     * and callers dereference the result directly, so an unknown id fails with a
     * NullPointerException.
     */
    private static JSONObject serverUser(String id) {
        for (Object u : TestSupport.server().table("users")) {
            if (id.equals(((JSONObject) u).getString("id"))) {
                return (JSONObject) u;
            }
        }
        return null;
    }

    /** Whether the view shows the picture loaded from url. */
    private static boolean shows(Activity a, int id, String url) {
        // Starts from the decor view so the same check serves a whole activity and the single list
        // row passed to the View overload.
        return shows(a.getWindow().getDecorView(), id, url);
    }

    private static boolean shows(View parent, int id, String url) {
        ImageView iv = (ImageView) parent.findViewById(id);
        // True only when the view holds a BitmapDrawable whose bitmap is among those cached for
        // url. A placeholder, an empty view or a non-bitmap drawable gives false, so callers wait
        // until the loader has both cached and set the picture.
        return iv.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) iv.getDrawable()).getBitmap());
    }

    /** Launches the app and opens "mine" from the main screen. */
    private static MineActivity openMine() {
        return openMine(TestSupport.launch());
    }

    private static MineActivity openMine(Activity main) {
        main.findViewById(R.id.button_mine).performClick();
        return TestSupport.nextStarted(MineActivity.class);
    }

    /** The items a list shows, in order. */
    private static List<InterestingInfo> items(ListView list) {
        List<InterestingInfo> out = new ArrayList<>();
        // A null adapter yields an empty list, and entries that are not InterestingInfo are
        // skipped. Indexes in the result are therefore not adapter positions, and callers add
        // getHeaderViewsCount before using one as a position.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof InterestingInfo) {
                out.add((InterestingInfo) o);
            }
        }
        return out;
    }

    private static List<Long> ids(ListView list) {
        List<Long> out = new ArrayList<>();
        for (InterestingInfo info : items(list)) {
            out.add(info.getId());
        }
        return out;
    }

    /** Scrolls the list to the row at an adapter position and returns the row. */
    private static View row(ListView list, int position) {
        // setSelection only schedules the scroll, so the wait holds until position lies between
        // the first and last visible rows.
        list.setSelection(position);
        TestSupport.waitFor(() -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position);
        // A ListView's children are only its visible rows, so the adapter position is shifted by
        // the first visible position. For example, position 12 with first visible 10 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens "mine", signs in from its header and opens the personal info screen from it; returns the user id. */
    private static String openPersonalInfo(Activity[] screens) {
        MineActivity mine = openMine();
        // Before sign-in the header opens the login flow that signIn completes; the second click,
        // once signed in, opens personal info.
        mine.findViewById(R.id.linear_user).performClick();
        String id = signIn();
        mine.findViewById(R.id.linear_user).performClick();
        // screens is an out-parameter: slot 0 receives "mine" and slot 1 the personal info screen,
        // so callers can return results to either.
        screens[0] = mine;
        screens[1] = TestSupport.nextStarted(MyPersonalInfoActivity.class);
        return id;
    }

    /** Waits for the child started for a result to finish and hands its result to the parent. */
    private static void returnTo(Activity parent, Activity child) {
        // The child must be finishing before its result code and result intent are final.
        TestSupport.waitFor(child::isFinishing);
        // Passes the child's own start intent so the parent can match the request; this delivers
        // what onActivityResult would receive.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Types into a text editor opened from the personal info screen and saves. */
    private static void edit(Activity info, int row, Class<? extends Activity> editor, String typed) {
        info.findViewById(row).performClick();
        // The editor is taken as the next started activity of the given class, so the row click
        // must open exactly that editor.
        Activity edit = TestSupport.nextStarted(editor);
        ((EditText) edit.findViewById(R.id.edit_content)).setText(typed);
        edit.findViewById(R.id.action_button).performClick();
        returnTo(info, edit);
    }

    @Test
    public void mineHeaderOpensLoginThenPersonalInfo() {
        MineActivity mine = openMine();
        // Signed out, the header name line shows the login/register prompt.
        assertEquals(mine.getString(R.string.text_login_register), text(mine, R.id.text_user_name));
        mine.findViewById(R.id.linear_user).performClick();
        // signIn returns the new user's id, and the expected nickname is read from the server row
        // rather than hard-coded.
        String nick = serverUser(signIn()).getString("nickname");
        // The header refreshes asynchronously after sign-in, so the name is awaited rather than
        // asserted.
        TestSupport.waitFor(() -> nick.equals(text(mine, R.id.text_user_name)));
        // The signature line falls back to the default creed hint.
        assertEquals(mine.getString(R.string.hint_default_creed), text(mine, R.id.text_user_sign));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.button_logout).getVisibility());
        mine.findViewById(R.id.linear_user).performClick();
        MyPersonalInfoActivity info = TestSupport.nextStarted(MyPersonalInfoActivity.class);
        assertEquals(nick, text(info, R.id.text_nickname));
    }

    @Test
    public void headShowsDefaultAvatarLarge() {
        Activity[] screens = new Activity[2];
        openPersonalInfo(screens);
        screens[1].findViewById(R.id.image_head).performClick();
        ImagePreviewActivity preview = TestSupport.nextStarted(ImagePreviewActivity.class);
        assertEquals("头像", text(preview, R.id.text_title_page));
        // The preview has loaded once the scale view shows the cached bitmap of the default
        // avatar's drawable URI.
        TestSupport.waitFor(() -> shows(preview, R.id.image_scale_view, "drawable://2131165434"));
    }

    @Test
    public void changeAvatarUploadsCroppedPictureAndShowsIt() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 800x600 PNG encoded in memory gives the gallery one real picture to choose.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
        TestSupport.addToGallery("gallery1.png", png.toByteArray());
        Activity[] screens = new Activity[2];
        String userId = openPersonalInfo(screens);
        Activity info = screens[1];

        info.findViewById(R.id.relative_head).performClick();
        ImagesGridActivity grid = TestSupport.nextStarted(ImagesGridActivity.class);
        GridView images = (GridView) grid.findViewById(R.id.grid_images);
        // With the one picture added, the grid holds two entries, and the click below picks
        // position 1.
        assertEquals(2, images.getAdapter().getCount());
        images.performItemClick(null, 1, 1);
        ImageCropActivity crop = TestSupport.nextStarted(ImageCropActivity.class);
        crop.findViewById(R.id.btn_pic_ok).performClick();

        // An empty "face" means the cropped upload has not reached the server yet.
        TestSupport.waitFor(() -> !serverUser(userId).getString("face").isEmpty());
        // The stored face URL holds a {size} placeholder; the head view loads the "middle"
        // variant, so a face like a/{size}/b is expected as a/middle/b.
        String middle = serverUser(userId).getString("face").replace("{size}", "middle");
        TestSupport.waitFor(() -> shows(info, R.id.image_head, middle));
        // Confirming the crop finishes both the grid and the crop screen.
        assertTrue(grid.isFinishing() && crop.isFinishing());
        info.findViewById(R.id.back_button).performClick();
        // Going back hands the personal info result to "mine", which must then show the same
        // middle-size picture in its header.
        returnTo(screens[0], info);
        TestSupport.waitFor(() -> shows(screens[0], R.id.image_head, middle));
    }

    @Test
    public void editNicknameAndSignature() {
        Activity[] screens = new Activity[2];
        String userId = openPersonalInfo(screens);
        Activity info = screens[1];
        // The 19 typed characters (three CJK characters plus 16 hex digits) come back as the first
        // 15, both on screen and in the server's "nickname".
        edit(info, R.id.relative_nickname, NicknameEditActivity.class, "新昵称0123456789abcdef");
        assertEquals("新昵称0123456789ab", text(info, R.id.text_nickname));
        assertEquals("新昵称0123456789ab", serverUser(userId).getString("nickname"));

        // Built from 2 + 8 + 10 + 13 = 33 characters, so substring(0, 30) keeps all but the
        // trailing "xyz".
        String sign = "签名" + "0123456789".substring(0, 8) + "0123456789" + "0123456789xyz";
        edit(info, R.id.relative_signature, SignatureEditActivity.class, sign);
        assertEquals(sign.substring(0, 30), text(info, R.id.text_signature));
        assertEquals(sign.substring(0, 30), serverUser(userId).getString("creed"));
        info.findViewById(R.id.back_button).performClick();
        // The header of "mine" picks up both edits only after the personal info result is handed
        // back.
        returnTo(screens[0], info);
        assertEquals("新昵称0123456789ab", text(screens[0], R.id.text_user_name));
        assertEquals(sign.substring(0, 30), text(screens[0], R.id.text_user_sign));
    }

    @Test
    public void setGender() {
        Activity[] screens = new Activity[2];
        String userId = openPersonalInfo(screens);
        Activity info = screens[1];
        // The sex row starts with the label checked below as the third radio button, so picking
        // the first one is a real change.
        assertEquals("女", text(info, R.id.text_sex));
        info.findViewById(R.id.relative_sex).performClick();
        SexSelectionActivity select = TestSupport.nextStarted(SexSelectionActivity.class);
        RadioGroup items = (RadioGroup) select.findViewById(R.id.radio_items);
        RadioButton male = (RadioButton) items.getChildAt(0);
        assertEquals("男", male.getText().toString());
        assertTrue(((RadioButton) items.getChildAt(2)).isChecked());
        // Clicking a radio finishes the selection screen without a save button, which returnTo
        // waits for.
        male.performClick();
        returnTo(info, select);
        assertEquals("男", text(info, R.id.text_sex));
        // Picking the first option stores gender 1 on the server.
        assertEquals(1, serverUser(userId).getIntValue("gender"));
    }

    @Test
    public void setBirthdayThroughDatePicker() {
        Activity[] screens = new Activity[2];
        String userId = openPersonalInfo(screens);
        Activity info = screens[1];
        info.findViewById(R.id.relative_born).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 4 is May.
        picker.updateDate(1990, 4, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen shows the date unpadded ("1990-5-7") while the server stores it zero-padded
        // ("1990-05-07").
        TestSupport.waitFor(() -> "1990-5-7".equals(text(info, R.id.text_born)));
        assertEquals("1990-05-07", serverUser(userId).getString("birthday"));
    }

    @Test
    public void myLikesShowsLikedItemAndUnlikeRemovesIt() {
        Activity main = TestSupport.launch();
        String userId = TestSupport.signInFromMine(main);
        // The feed is the list in the main pager's first page.
        ListView feed = (ListView) ((HorzViewPager) main.findViewById(R.id.main_view_pager)).getView(0)
                .findViewById(R.id.list_interesting_view);
        TestSupport.waitFor(() -> ids(feed).size() > 1);
        // The second feed item is liked, and its row position adds the header count to its item
        // index.
        long liked = ids(feed).get(1);
        row(feed, ids(feed).indexOf(liked) + feed.getHeaderViewsCount()).findViewById(R.id.linear_like).performClick();
        // Waits until the server's "likes" table holds the row, so "my likes" cannot load before
        // the like is stored.
        TestSupport.waitFor(() -> likes(userId, liked));

        MineActivity mine = openMine(main);
        mine.findViewById(R.id.linear_mylike).performClick();
        MyLikesActivity likes = TestSupport.nextStarted(MyLikesActivity.class);
        ListView list = (ListView) likes.findViewById(R.id.list_interesting_view);
        // The list must hold exactly the liked item, which shows the new like and no other item.
        TestSupport.waitFor(() -> ids(list).equals(Collections.singletonList(liked)));
        // Clicking like again on the only row unlikes it; the list then shows its empty view and
        // the server row is gone.
        row(list, list.getHeaderViewsCount()).findViewById(R.id.linear_like).performClick();
        TestSupport.waitFor(() -> likes.findViewById(R.id.linear_empty).getVisibility() == View.VISIBLE);
        assertFalse(likes(userId, liked));
        likes.findViewById(R.id.button_stroll).performClick();
        // The "stroll" button on the empty view finishes both "my likes" and "mine".
        TestSupport.waitFor(() -> likes.isFinishing() && mine.isFinishing());
    }

    /**
     * Matches on the table's "UserId" and "InterestingId" columns; any matching row counts,
     * duplicates included.
     */
    private static boolean likes(String userId, long itemId) {
        for (Object o : TestSupport.server().table("likes")) {
            JSONObject row = (JSONObject) o;
            if (userId.equals(row.getString("UserId")) && row.getLongValue("InterestingId") == itemId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myPostsAfterSignInShowStatesOrOfferPublishing() {
        Activity main = TestSupport.launch();
        MineActivity mine = openMine(main);
        mine.findViewById(R.id.linear_mypublic).performClick();
        String userId = signIn();
        // Opening "my posts" signed out leads to sign-in, and the posts screen starts only after
        // it.
        MyPublicsActivity posts = started(MyPublicsActivity.class);
        // A new user has no posts, so the empty view shows.
        TestSupport.waitFor(() -> posts.findViewById(R.id.linear_empty).getVisibility() == View.VISIBLE);
        posts.findViewById(R.id.public_image_button).performClick();
        started(ImagePublishActivity.class);
        // The publish button on the empty view finishes both the posts screen and "mine".
        assertTrue(posts.isFinishing() && mine.isFinishing());

        long pending = TestSupport.server().addItem(post(userId, 0));
        long published = TestSupport.server().addItem(post(userId, 1));
        MineActivity mine2 = openMine(main);
        mine2.findViewById(R.id.linear_mypublic).performClick();
        MyPublicsActivity posts2 = TestSupport.nextStarted(MyPublicsActivity.class);
        ListView list = (ListView) posts2.findViewById(R.id.list_interesting_view);
        // The published post comes first even though the pending one was added earlier, so the
        // list is not in insertion order.
        TestSupport.waitFor(() -> ids(list).equals(Arrays.asList(published, pending)));
        int first = list.getHeaderViewsCount();
        // Each row's state icon differs by review state, and both rows are scrolled into view
        // before checking.
        TestSupport.waitFor(() -> shows(row(list, first), R.id.image_public_state, "drawable://2131165515")
                && shows(row(list, first + 1), R.id.image_public_state, "drawable://2131165514"));
    }

    /** A text post of this creator, waiting for review (0) or published (1). */
    private static JSONObject post(String creator, int checked) {
        // Checked and State both take the given value, and Tag2 and Tag3 are set to 0.
        return new JSONObject().fluentPut("Tag2", 0).fluentPut("Tag3", 0).fluentPut("Text", "我的段子")
                .fluentPut("CreatorId", creator).fluentPut("Checked", checked).fluentPut("State", checked);
    }

    @Test
    public void myCommentsAfterSignInPageAndOpenTheItem() throws InterruptedException {
        Activity main = TestSupport.launch();
        MineActivity mine = openMine(main);
        mine.findViewById(R.id.linear_mycomments).performClick();
        String userId = signIn();
        // 51 comments alternate between items 1 and 2 (i % 2 + 1: i = 0 gives 1, i = 1 gives 2).
        for (int i = 0; i < 51; i++) {
            JSONObject c = new JSONObject();
            c.put("CreatorId", userId);
            c.put("Comment", "评论" + i);
            TestSupport.server().addComment(i % 2 + 1, c);
        }
        MyCommentsActivity comments = started(MyCommentsActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.list_interesting_view);
        // A page holds 50 entries, so one comment is left for the next page.
        TestSupport.waitFor(() -> ids(list).size() == 50);
        View top = row(list, list.getHeaderViewsCount());
        // The newest comment is first: "评论50" comes from the last loop pass, i = 50.
        assertEquals("评论50", ((TextView) top.findViewById(R.id.text_comment_content)).getText().toString());

        list.setSelection(list.getCount() - 1);
        TestSupport.idle(300);
        // Dragging upward from the last row loads the next page, which brings the one remaining
        // oldest comment, "评论0", at index 50.
        drag(list, 300, 50);
        TestSupport.waitFor(() -> ids(list).size() == 51);
        assertEquals("评论0", items(list).get(50).getHotCommentContent());

        // Pulling down at the top reloads the first page.
        TestSupport.server().addComment(1, new JSONObject().fluentPut("CreatorId", userId).fluentPut("Comment", "评论51"));
        // Scrolling to the top and then dragging downward from 20 to 400 triggers a
        // pull-to-refresh.
        list.setSelection(0);
        TestSupport.idle(300);
        drag(list, 20, 400);
        TestSupport.assertInStepAfterReply(list);
        // The list drops back to 50 items, with the new "评论51" on top, so the refresh replaces the
        // pages rather than appending.
        TestSupport.waitFor(() -> ids(list).size() == 50);
        assertEquals("评论51", items(list).get(0).getHotCommentContent());

        top = row(list, list.getHeaderViewsCount());
        top.findViewById(R.id.text_interesting).performClick();
        InterestingDetailActivity detail = TestSupport.nextStarted(InterestingDetailActivity.class);
        // "评论51" was added to item 1, so its row opens the detail screen with that item passed as
        // "input1".
        assertEquals(1, ((InterestingInfo) detail.getIntent().getSerializableExtra("input1")).getId());
    }
}
