/*
 * Robolectric tests that drive the main screen's channel page (pager page 3) and the screens it
 * opens: the news list and its articles and galleries, the game centre, the star-sign picker and
 * the web viewer. The helpers find a row by key in the list's adapter, tap it through
 * performItemClick and read the text views of the screens that open. TestSupport supplies the
 * launched app, a local server whose tables and call counts the tests change and read, the waiting
 * and idling, and the started-activity checks. The tests compare what the screens show against
 * data added to that server or fetched from it.
 */
package com.sellevan.igo;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.activity.WebActivity;
import com.sellevan.igo.activity.AboutActivity;
import com.sellevan.igo.activity.CommentActivity;
import com.sellevan.igo.channel.activity.AstroSelectActivity;
import com.sellevan.igo.channel.activity.EntertainmentActivity;
import com.sellevan.igo.channel.activity.GameActivity;
import com.sellevan.igo.entity.ChannelInfo;
import com.sellevan.igo.entity.EntertainmentInfo;
import com.sellevan.igo.http.IgoParamsHandler;
import com.sellevan.imagepreview.activity.ImagePreviewActivity;
import com.sellevan.widgets.HorzViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static com.sellevan.igo.TestSupport.drag;
import static com.sellevan.igo.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    /** Shows the channel page (pager page 3) of the main screen and waits for its rows. */
    private static ListView channelList(Activity main) {
        // Page 3 is selected before its view is read, so the wait below watches the page the user
        // would see; the list is returned only once it is visible and has more than one child.
        HorzViewPager pager = (HorzViewPager) main.findViewById(R.id.main_view_pager);
        pager.setSelectedIndex(3);
        ListView list = (ListView) pager.getView(3).findViewById(R.id.list_channel_view);
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 1);
        return list;
    }

    /** The adapter position of the row whose channel type, channel name or news title is given. */
    private static int row(ListView list, String key) {
        // Walks every adapter position and returns the first match. A ChannelInfo matches on type
        // or name, an EntertainmentInfo on title. A missing key raises an AssertionError that
        // names it, so the test fails there and not later on a -1 position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof ChannelInfo && (key.equals(((ChannelInfo) o).getType()) || key.equals(((ChannelInfo) o).getName()))
                    || o instanceof EntertainmentInfo && key.equals(((EntertainmentInfo) o).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static void tap(ListView list, String key) {
        int pos = row(list, key);
        // The clicked view is a fresh one from the adapter, not a shown child, so rows scrolled
        // out of sight can still be tapped; the row id passed is 0.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
    }

    /** The shown view of a row. */
    private static View shown(ListView list, String key) {
        // Converts the adapter position to a child index; for example, row 5 with first visible
        // position 2 is child 3. For a row that is off screen, getChildAt gives null, so callers
        // use this only for rows in view.
        return list.getChildAt(row(list, key) - list.getFirstVisiblePosition());
    }

    /** A row as the list's adapter draws it. */
    private static View drawn(ListView list, String key) {
        // A new, unattached view built for the row's position, which works whether or not the row
        // is on screen.
        return list.getAdapter().getView(row(list, key), null, list);
    }

    private static EntertainmentActivity newsList(ListView channels) {
        // The "yule" channel row opens the news list; the list is returned only once it is
        // visible.
        tap(channels, "yule");
        EntertainmentActivity ent = started(EntertainmentActivity.class);
        ListView list = (ListView) ent.findViewById(R.id.list_ent_view);
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        return ent;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static WebView webView(Activity web) {
        // The web view is taken as the first child of the container frame.
        return (WebView) ((ViewGroup) web.findViewById(R.id.frame_webview_container)).getChildAt(0);
    }

    /** Today's reading of a sign, asked from the server as a client. */
    private static JSONObject reading(String sign) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("astro", sign);
        // Builds a GET URL from the base, a '?' and one "key=value&" pair for each entry the
        // params handler returns, leaving a trailing '&'. Values are URL-encoded as UTF-8 because
        // sign names are Chinese.
        StringBuilder url = new StringBuilder(AppUrls.getAstroDayUrl() + "?");
        for (Map.Entry<String, String> e : new IgoParamsHandler().handleParams(AppUrls.getAstroDayUrl(), params).entrySet()) {
            url.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            // The "\A" delimiter makes the Scanner read the whole body as one token. The reading
            // is the "cells" object of the first row under data.rows.
            JSONObject reply = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            return reply.getJSONObject("data").getJSONArray("rows").getJSONObject(0).getJSONObject("cells");
        }
    }

    /** Waits until the horoscope card shows this sign with the server's reading for it. */
    private static void cardShows(ListView list, String sign) throws Exception {
        JSONObject r = reading(sign);
        // The card fills asynchronously, so the test polls until its comment equals the server's.
        // Each poll finds the shown row again, because the list may rebuild its children in the
        // meantime.
        TestSupport.waitFor(() -> text(shown(list, "astro_day"), R.id.text_comment).equals(r.getJSONObject("Comment").getString("value")));
        View card = shown(list, "astro_day");
        assertTrue(text(card, R.id.text_astro_name).startsWith(sign + "("));
        assertEquals(r.getJSONObject("LuckyColor").getString("value"), text(card, R.id.text_color));
        assertEquals(r.getJSONObject("LuckyNum").getString("value"), text(card, R.id.text_number));
        // Health is shown with a percent sign added; for example, a value of 80 is expected as
        // "80%".
        assertEquals(r.getJSONObject("HealthIndex").getString("value") + "%", text(card, R.id.text_health));
    }

    private static int savedSign() {
        IgoApp app = IgoApp.getInstance();
        // The sign is stored per user under "astro_curr_set"; -1 comes back when none was ever
        // saved.
        return app.getConfigInfo().getProperty(app.getUserInfo().getId(), "astro_curr_set", -1);
    }

    /** The titles of the news rows shown, ads left out. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Rows of type 999 are ads and are skipped, so the list compares with the server's
            // titles alone.
            if (o instanceof EntertainmentInfo && ((EntertainmentInfo) o).getType() != 999) {
                titles.add(((EntertainmentInfo) o).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void channelListReloadsRefreshesAndOpensNewsAndGames() throws Exception {
        String port = String.valueOf(TestSupport.server().port());
        // Opening a server socket on a free port and closing it at once leaves proxyPort naming a
        // port nothing listens on, so the page's first load fails and shows the reload view.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Activity main = TestSupport.launch(false);
        HorzViewPager pager = (HorzViewPager) main.findViewById(R.id.main_view_pager);
        View reload = pager.getView(3).findViewById(R.id.reload_hotspot_view);
        pager.setSelectedIndex(3);
        TestSupport.waitFor(() -> reload.getVisibility() == View.VISIBLE);
        // The proxy is pointed back at the test server before the reload tap, so the retried load
        // succeeds.
        System.setProperty("http.proxyPort", port);
        reload.performClick();
        ListView list = channelList(main);
        assertEquals("娱乐快报", text(drawn(list, "yule"), R.id.text_channel_name));
        assertEquals("好玩的小游戏", text(drawn(list, "game"), R.id.text_channel_desc));

        // The GetList count is taken before the pull. A drag from y=20 to y=400 pulls the header
        // down; its top padding turns negative once the refresh has finished and the header has
        // folded away, and exactly one more GetList call must have been made.
        int loads = TestSupport.server().calls("douniwan/channel/GetList");
        // Adapter position 0 is the pull-to-refresh header, whose padding shows the refresh state.
        View header = list.getAdapter().getView(0, null, list);
        drag(list, 20, 400);
        TestSupport.waitFor(() -> header.getPaddingTop() < 0);
        assertEquals(loads + 1, TestSupport.server().calls("douniwan/channel/GetList"));

        tap(list, "yule");
        started(EntertainmentActivity.class);
        tap(list, "game");
        started(GameActivity.class);
    }

    @Test
    public void horoscopeCardShowsTodaysSign() throws Exception {
        ListView list = channelList(TestSupport.launch());
        String name = text(shown(list, "astro_day"), R.id.text_astro_name);
        // The sign name has the form "name(m.d-m.d)". Splitting the text in brackets on '.' or '-'
        // gives month, day, month, day; for example, "12.22-1.19" gives the parts 12, 22, 1 and
        // 19.
        String[] range = name.substring(name.indexOf('(') + 1, name.length() - 1).split("[.-]");
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, hence the +1. Dates are encoded as month*100+day, so 3 May
        // is 503.
        int today = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        int from = Integer.parseInt(range[0]) * 100 + Integer.parseInt(range[1]);
        int to = Integer.parseInt(range[2]) * 100 + Integer.parseInt(range[3]);
        // When from > to the range wraps the year end: with 1222 to 119, both 1225 and 105 pass.
        assertTrue(name, from <= to ? today >= from && today <= to : today >= from || today <= to);
        cardShows(list, name.substring(0, name.indexOf('(')));
    }

    @Test
    public void changeStarSign() throws Exception {
        ListView list = channelList(TestSupport.launch());
        // The test chooses the sign to pick from the current one so that the change can be seen:
        // Capricorn becomes the other sign, and any other sign becomes Capricorn.
        boolean capricorn = text(shown(list, "astro_day"), R.id.text_astro_name).startsWith("摩羯座");
        shown(list, "astro_day").findViewById(R.id.text_change_astro).performClick();
        AstroSelectActivity select = started(AstroSelectActivity.class);
        select.findViewById(capricorn ? R.id.linear_baiyang : R.id.linear_mojie).performClick();
        TestSupport.waitFor(select::isFinishing);
        // The saved index must be 2 after the linear_baiyang pick and 11 after the linear_mojie
        // pick.
        assertEquals(capricorn ? 2 : 11, savedSign());
        cardShows(list, capricorn ? "白羊座" : "摩羯座");

        // A tap outside the signs closes the picker and keeps the sign.
        shown(list, "astro_day").findViewById(R.id.text_change_astro).performClick();
        select = started(AstroSelectActivity.class);
        // The root layout outside the sign cells is tapped; the picker finishes and the saved
        // index stays the same.
        select.findViewById(R.id.relative_root).performClick();
        TestSupport.waitFor(select::isFinishing);
        assertEquals(capricorn ? 2 : 11, savedSign());
    }

    @Test
    public void newsListRefreshesLoadsMoreAndOpensArticle() throws InterruptedException {
        JSONArray ent = TestSupport.server().table("ent");
        // Adds 96 copies of the table's first row with ids 1 to 96 and their own titles, so the
        // list holds more than one page.
        for (int i = 1; i <= 96; i++) {
            TestSupport.server().addEnt(((JSONObject) ent.getJSONObject(0).clone()).fluentPut("Id", i).fluentPut("Title", "旧闻" + i));
        }
        ListView channels = channelList(TestSupport.launch());
        // Marks when the news list opens, for the reading-time check at the end.
        long opened = System.currentTimeMillis();
        EntertainmentActivity news = newsList(channels);
        ListView list = (ListView) news.findViewById(R.id.list_ent_view);
        // A pull released short of the refresh distance opens nothing and loads nothing.
        int loads = TestSupport.server().calls("douniwan/channel/GetEntList");
        // The started list is cleared so that a null from peek below proves the short pull opened
        // nothing.
        shadowOf(news.getApplication()).clearNextStartedActivities();
        // A pull from y=20 to y=45 ends short of the refresh distance; after 2 s of idling, the
        // GetEntList count must be unchanged.
        drag(list, 20, 45);
        TestSupport.idle(2000);
        assertNull(shadowOf(news.getApplication()).peekNextStartedActivity());
        assertEquals(loads, TestSupport.server().calls("douniwan/channel/GetEntList"));
        // A new item with id 100000 is added before the full pull, so the refreshed first page
        // must include it.
        TestSupport.server().addEnt(((JSONObject) ent.getJSONObject(0).clone()).fluentPut("Id", 100000).fluentPut("Title", "刚刚发布"));
        View header = list.getAdapter().getView(0, null, list);
        drag(list, 20, 400);
        TestSupport.waitFor(() -> header.getPaddingTop() < 0);
        List<String> all = new ArrayList<>();
        // Inserting each title at index 0 reverses the table order, so the last row added comes
        // first. The refreshed list must equal the first 50 of these.
        for (Object o : TestSupport.server().table("ent")) {
            all.add(0, ((JSONObject) o).getString("Title"));
        }
        assertEquals(all.subList(0, 50), titles(list));

        // The footer is the adapter's last position. Each pass scrolls to the end, idles 500 ms,
        // and pushes up from y=400 to y=100, then waits for the footer to hide. The first pass
        // loads the rest; the second gets an empty page, after which the list still shows every
        // server title.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        for (int page = 0; page < 2; page++) {
            // The second push gets an empty page: the end of the list, which stays shown.
            list.setSelection(list.getAdapter().getCount() - 1);
            TestSupport.idle(500);
            drag(list, 400, 100);
            TestSupport.waitFor(() -> footer.getVisibility() != View.VISIBLE);
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(all, titles(list));

        tap(list, "歌手新专辑发布");
        WebActivity web = started(WebActivity.class);
        // The article is put into the web view with loadDataWithBaseURL; the page must carry the
        // title tag and the body text.
        String page = shadowOf(webView(web)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<title>歌手新专辑发布</title>") && page.contains("新专辑收录十首歌曲"));
        // No real page loads under Robolectric, so the chrome client's onReceivedTitle is called
        // by hand and the title bar must show the title.
        shadowOf(webView(web)).getWebChromeClient().onReceivedTitle(webView(web), "歌手新专辑发布");
        assertEquals("歌手新专辑发布", text(web.getWindow().getDecorView(), R.id.text_title));
        web.findViewById(R.id.relative_comment).performClick();
        CommentActivity comments = started(CommentActivity.class);
        // The comment screen gets "103" as input1 and "1" as input2.
        assertEquals("103", comments.getIntent().getStringExtra("input1"));
        assertEquals("1", comments.getIntent().getStringExtra("input2"));

        // Leaving the list reports the seconds it was shown, once.
        Thread.sleep(Math.max(0, opened + 6500 - System.currentTimeMillis()));
        // The pause and then the destroy are called in the order the platform uses.
        new Instrumentation().callActivityOnPause(news);
        new Instrumentation().callActivityOnDestroy(news);
        long shown = (System.currentTimeMillis() - opened) / 1000;
        // findFirst().get() throws if no reading-time event was logged.
        String reported = ShadowLog.getLogsForTag("UMeng").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("MobclickAgent.onEventValue yule_read_time")).findFirst().get();
        assertTrue(reported, Integer.parseInt(reported.substring(reported.lastIndexOf(' ') + 1)) <= shown);
    }

    @Test
    public void newsGalleryOpensWithCommentButton() {
        ListView list = (ListView) newsList(channelList(TestSupport.launch())).findViewById(R.id.list_ent_view);
        tap(list, "剧组探班花絮");
        ImagePreviewActivity gallery = started(ImagePreviewActivity.class);
        // The gallery title adds the page count to the item's title, "1/2" for the first of two
        // pictures.
        assertEquals("剧组探班花絮 1/2", text(gallery.getWindow().getDecorView(), R.id.text_title_page));
        assertEquals("片场一角", text(gallery.getWindow().getDecorView(), R.id.text_desc));
        gallery.findViewById(R.id.relative_comment).performClick();
        CommentActivity comments = started(CommentActivity.class);
        // The gallery's comment button passes "102" as input1 and "1" as input2.
        assertEquals("102", comments.getIntent().getStringExtra("input1"));
        assertEquals("1", comments.getIntent().getStringExtra("input2"));
    }

    @Test
    public void gameCentreTabsPromptAndFullScreenGame() throws InterruptedException {
        // Adds 50 games, ids 1002 to 1051, with Type 1. The comment at the footer gives 51 games
        // on the first tab, so these join one game already on the server.
        for (int i = 2; i <= 51; i++) {
            TestSupport.server().addGame(new JSONObject().fluentPut("Id", 1000 + i).fluentPut("Name", "消除" + i).fluentPut("Icon", "")
                    .fluentPut("Type", 1).fluentPut("Url", "").fluentPut("Description", "").fluentPut("OnlineTime", "2024-05-01"));
        }
        ListView channels = channelList(TestSupport.launch());
        tap(channels, "game");
        GameActivity games = started(GameActivity.class);
        // The first-game prompt appears on entering; tapping OK dismisses it.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(games.getString(R.string.hint_first_game_prompt), text(prompt.getWindow().getDecorView(), R.id.message_dialog_content));
        prompt.findViewById(R.id.message_dialog_button_ok).performClick();
        HorzViewPager pager = (HorzViewPager) games.findViewById(R.id.game_view_switcher);
        String[] expected = {"方块消除", "勇者之路", "欢乐斗牌"};
        for (int i = 0; i < 3; i++) {
            pager.setSelectedIndex(i);
            ListView list = (ListView) pager.getView(i).findViewById(R.id.list_game_view);
            TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 1);
            // Child 1 is checked because child 0 is the list header.
            assertEquals(expected[i], text(list.getChildAt(1), R.id.text_game_name));
        }
        ListView puzzles = (ListView) pager.getView(0).findViewById(R.id.list_game_view);
        // The first tab holds 51 games: pushing at its end gets the last one, pushing again an empty
        // page, and the list stays.
        View footer = puzzles.getAdapter().getView(puzzles.getAdapter().getCount() - 1, null, puzzles);
        puzzles.setSelection(puzzles.getAdapter().getCount() - 1);
        TestSupport.idle(500);
        drag(puzzles, 300, 50);
        TestSupport.assertInStepAfterReply(puzzles);
        // 51 games plus the header and footer rows give the adapter count of 53.
        TestSupport.waitFor(() -> puzzles.getAdapter().getCount() == 53);
        puzzles.setSelection(puzzles.getAdapter().getCount() - 1);
        TestSupport.idle(500);
        drag(puzzles, 300, 50);
        // The second push gets an empty page: the footer hides, the list stays visible and the
        // count stays at 53.
        TestSupport.waitFor(() -> footer.getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, puzzles.getVisibility());
        assertEquals(53, puzzles.getAdapter().getCount());
        puzzles.setSelection(0);
        TestSupport.idle(500);
        // After the list is scrolled to the top, child 1 is the first game.
        puzzles.performItemClick(puzzles.getChildAt(1), 1, 0);
        WebActivity game = started(WebActivity.class);
        assertEquals("http://www.app.example/game.xhtml?g=1", game.getIntent().getStringExtra("input1"));
        // The game's web screen has no title view, so the game fills the screen.
        assertNull(game.findViewById(R.id.text_title));
        // The back key shows a quit dialog instead of finishing; only the dialog's cancel button
        // finishes the screen.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.idle(100);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.hint_game_quit), text(quit.getWindow().getDecorView(), R.id.message_dialog_content));
        assertFalse(game.isFinishing());
        quit.findViewById(R.id.message_dialog_button_cancel).performClick();
        assertTrue(game.isFinishing());

        // The prompt comes once per user.
        tap(channels, "game");
        started(GameActivity.class);
        // The latest dialog is still the quit dialog, so entering the game centre again raised no
        // new prompt.
        assertTrue(ShadowDialog.getLatestDialog() == quit);
    }

    @Test
    public void webViewerRefreshesRetriesAndHandsOnLinks() {
        TestSupport.launch().findViewById(R.id.button_about).performClick();
        // The user agreement is reached through the about screen, which opens the web viewer.
        TestSupport.nextStarted(AboutActivity.class).findViewById(R.id.linear_user_agreement).performClick();
        WebActivity web = started(WebActivity.class);
        WebView view = webView(web);
        ShadowWebView shadow = shadowOf(view);
        String page = "http://www.app-site.example/useragreement.xhtml";
        View error = web.findViewById(R.id.linear_error_view);

        // A failed page is blanked under the error view; a tap on it loads the page again.
        shadow.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", page);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("", shadow.getLastLoadDataWithBaseURL().data);
        // Fires the page start and finish callbacks for the next load, so the retry that the
        // error-view tap starts succeeds and the error view hides.
        shadow.performSuccessfulPageLoadClientCallbacks();
        error.performClick();
        TestSupport.idle(100);
        assertEquals(page, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, error.getVisibility());

        // After following a link in the page, refresh loads the viewer's own page again.
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://www.app-site.example/about.xhtml");
        assertEquals("http://www.app-site.example/about.xhtml", shadow.getLastLoadedUrl());
        web.findViewById(R.id.action_button).performClick();
        assertEquals(page, shadow.getLastLoadedUrl());

        // An sms: link becomes an ACTION_VIEW intent with an smsto: URI, and its body query
        // becomes the sms_body extra; a tel: link becomes ACTION_DIAL with the same URI.
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, "sms:10086?body=hello");
        Intent sms = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, "tel:10010");
        Intent tel = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, tel.getAction());
        assertEquals("tel:10010", tel.getDataString());
    }
}
