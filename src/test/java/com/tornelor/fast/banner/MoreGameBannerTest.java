/*
 * Drives GameActivity through its real lifecycle under Robolectric and checks the banner's views,
 * timing, placement, gates, list address and link handling. Each test snapshots every public
 * StaticHelper field first and writes the values back afterwards, because the tests change these
 * global settings. The choreographer is paused, so time moves only through explicit idle calls.
 * The helpers find the banner as the content view's last child and its parts by id or by child
 * index, so they depend on the banner's child order.
 */
package com.tornelor.fast.banner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tornelor.fast.example.GameActivity;
import com.tornelor.fast.utils.StaticHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// The banner as the example game lays it over its screen. Default screen: 320x470 px, density 1.
@RunWith(RobolectricTestRunner.class)
public class MoreGameBannerTest {
    /**
     * The built-in list page; the tests append the query they expect to it.
     */
    private static final String LIST = "https://gmg.games-portal.example/getmore/indexlist";

    private final Map<Field, Object> settings = new HashMap<>();
    /**
     * Holds the latest launch, so pause, resume and configurationChange act on the activity under
     * test; each launch replaces it.
     */
    private ActivityController<GameActivity> controller;

    @Before
    public void keepSettings() throws Exception {
        // frames of the endless tab animation move the clock only when the test does
        ShadowChoreographer.setPaused(true);
        // getFields returns only public fields, and every StaticHelper field is static, so
        // get(null) reads it.
        for (Field field : StaticHelper.class.getFields())
            settings.put(field, field.get(null));
    }

    @After
    public void restoreSettings() throws Exception {
        // The static fields can outlive one test, so a changed anchor or MON flag would otherwise
        // reach later tests.
        for (Map.Entry<Field, Object> setting : settings.entrySet())
            setting.getKey().set(null, setting.getValue());
    }

    private GameActivity launch() {
        // setup runs create through resume, so onResume has already called addGmgView once.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        // the first frame attaches the banner: its one-second delay starts there
        idle(ShadowChoreographer.getFrameDelay().toMillis());
        return controller.get();
    }

    // Robolectric runs what falls due on the way at the end of the step
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static FrameLayout content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    // The banner's container, the last child of the content view, or null
    private static RelativeLayout banner(Activity activity) {
        FrameLayout content = content(activity);
        // With an empty content view, getChildAt(-1) gives null, and banner then returns null.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof RelativeLayout ? (RelativeLayout) last : null;
    }

    // Views get ids from 1001: tab, controller, close; the web view comes last
    private static ImageView part(Activity activity, int id) {
        return banner(activity).findViewById(id);
    }

    private static WebView webView(Activity activity) {
        // The fourth child; showsTheBannerOverTheGame checks that there are exactly four.
        return (WebView) banner(activity).getChildAt(3);
    }

    private static RelativeLayout.LayoutParams tabParams(Activity activity) {
        return (RelativeLayout.LayoutParams) part(activity, 1001).getLayoutParams();
    }

    private static boolean isOpen(Activity activity) {
        // Both must hold: the container takes taps only while open, and the web view shows only
        // then.
        return banner(activity).isClickable() && webView(activity).getVisibility() == View.VISIBLE;
    }

    private static String listUrl(Activity activity) {
        // Lets the one-second load delay, started at launch's first frame, fall due.
        idle(1000);
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker"))
            events.add(item.msg);
        return events;
    }

    @Test
    public void showsTheBannerOverTheGame() {
        GameActivity activity = launch();

        RelativeLayout banner = banner(activity);
        assertNotNull(banner);
        assertEquals(4, banner.getChildCount());
        assertTrue(part(activity, 1001).getDrawable() instanceof GradientDrawable);
        assertNotNull(part(activity, 1002).getDrawable());
        assertNotNull(part(activity, 1003).getDrawable());
        // At density 1, pixels equal dp: the tab is 94 wide, the controller 34 and the close
        // button 24.
        assertEquals(94, tabParams(activity).width);
        assertEquals(34, part(activity, 1002).getLayoutParams().width);
        assertEquals(24, part(activity, 1003).getLayoutParams().width);
        assertEquals(View.INVISIBLE, webView(activity).getVisibility());
    }

    @Test
    public void loadsTheGameListOneSecondLater() {
        GameActivity activity = launch();
        WebView webView = webView(activity);
        idle(999);
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // The step reaches exactly 1000 ms after the first frame.
        idle(1);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The \Q...\E quoting makes the dots and the question mark match literally; the 36
        // hex-and-dash characters are a random UUID's string form.
        assertTrue(url, url.matches("\\Q" + LIST + "?channel=google&package=com.tornelor.fast&lang=en&cid=\\E[0-9a-f-]{36}"));
    }

    @Test
    public void opensAndClosesByItself() {
        GameActivity activity = launch();
        idle(1000);
        // The automatic open falls due START ms after the load step; with the defaults, 1000 +
        // 2999 ms is one short of it.
        idle(StaticHelper.MORE_GAME_ANIM_DELAY_START - 1);
        assertFalse(isOpen(activity));

        idle(1);
        assertTrue(isOpen(activity));

        // After END ms (5000 by default) the banner has closed again.
        idle(StaticHelper.MORE_GAME_ANIM_DELAY_END);
        assertFalse(isOpen(activity));
    }

    @Test
    public void opensAndClosesByTap() {
        GameActivity activity = launch();
        idle(1000);

        // Tapping the tab opens the banner at once, with no wait for the timer.
        part(activity, 1001).performClick();
        assertTrue(isOpen(activity));

        banner(activity).performClick();
        assertFalse(isOpen(activity));
        // Exactly two events, in this order; the timers log nothing here.
        assertEquals(List.of("event category=Banner action=open", "event category=Banner action=close"), events());

        // the pending automatic open was cancelled
        idle(StaticHelper.MORE_GAME_ANIM_DELAY_START);
        assertFalse(isOpen(activity));
    }

    @Test
    public void closeButtonRemovesTheBanner() {
        GameActivity activity = launch();
        RelativeLayout banner = banner(activity);
        GradientDrawable tab = (GradientDrawable) part(activity, 1001).getDrawable();

        // The close button takes the whole container out of the content view.
        part(activity, 1003).performClick();
        assertEquals(-1, content(activity).indexOfChild(banner));
        assertEquals(List.of("event category=Banner action=remove"), events());
        // the removed tab's endless animation stops with it
        int[] colors = tab.getColors();
        idle(500);
        assertArrayEquals(colors, tab.getColors());

        // The next resume calls addGmgView again, which builds a new container because the old one
        // is gone.
        controller.pause().resume();
        assertNotNull(banner(activity));
        assertNotSame(banner, banner(activity));
    }

    @Test
    public void bringsTheBannerBackToFront() {
        GameActivity activity = launch();
        RelativeLayout banner = banner(activity);
        ImageView tab = part(activity, 1001);
        RelativeLayout.LayoutParams params = tabParams(activity);
        // The added view now sits above the banner, so banner() would give null until the banner
        // comes back.
        content(activity).addView(new View(activity));

        // The same container and tab return on top, but the tab gets new layout params: its
        // placement is recomputed on each resume.
        controller.pause().resume();
        assertSame(banner, banner(activity));
        assertSame(tab, part(activity, 1001));
        assertNotSame(params, tabParams(activity));
    }

    // 50% on a 1080px or 1920px axis with the 94dp tab at density 2, centred
    @Test
    @Config(qualifiers = "w540dp-h960dp-xhdpi")
    public void turnsWithTheScreen() {
        GameActivity activity = launch();
        // Density 2 makes the 94 dp tab 188 px wide; its left margin is the 540 px midpoint minus
        // half of 188.
        assertEquals(540 - 94, tabParams(activity).leftMargin);
        assertEquals(1080, webView(activity).getLayoutParams().width);

        // In landscape the width axis becomes 1920 px, so the midpoint moves to 960.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(960 - 94, tabParams(activity).leftMargin);
        assertEquals(1920, webView(activity).getLayoutParams().width);
    }

    @Test
    public void opensAGameFromTheListOutsideTheWebView() {
        GameActivity activity = launch();
        WebView webView = webView(activity);

        // True means the web view does not load the link itself; the banner starts it as an
        // activity instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://store.example/game"));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("https://store.example/game", started.intent.getDataString());
        assertEquals(StaticHelper.TYPE_GMGNOT, started.requestCode);
    }

    @Test
    @Config(qualifiers = "pt")
    public void showsTheOfflinePageOnALoadError() throws Exception {
        GameActivity activity = launch();
        WebView webView = webView(activity);

        // Uses the four-argument form of onReceivedError, with a host lookup failure.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", LIST);
        // The @Config qualifier "pt" makes the device language pt, which the offline page
        // receives.
        assertEquals("file:///android_asset/additional_game_assets/noconnection.html?lang=pt", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset fails the test with an exception if the page is not bundled.
        activity.getAssets().open("additional_game_assets/noconnection.html").close();
    }

    @Test
    public void intentLinksStartTheirAppOrFallBack() {
        GameActivity activity = launch();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // an app resolves it
        Intent game = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("game://play"));
        game.setPackage("com.example.game");
        game.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.game";
        info.activityInfo.name = "Game";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(game, info);
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://play#Intent;scheme=game;package=com.example.game;end"));
        // A resolved intent link goes to plain startActivity, not startActivityForResult.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("game://play", started.getDataString());
        assertEquals("com.example.game", started.getPackage());

        // none does: the fallback page opens
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://play#Intent;scheme=other;S.browser_fallback_url=https%3A%2F%2Fstore.example%2Fother;end"));
        IntentForResult fallback = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("https://store.example/other", fallback.intent.getDataString());
        assertEquals(StaticHelper.TYPE_GMGNOT, fallback.requestCode);
        // Clears the started list, so the next check sees only new starts.
        shadowOf(activity).clearNextStartedActivities();

        // none does and there is no fallback
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://play#Intent;scheme=other;end"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void placesTheTabOnEachAnchor() {
        // anchor: rule (start and end resolved left to right), width, height, left margin, top margin, web view width, height
        int[][] expected = {
                {RelativeLayout.ALIGN_PARENT_TOP, 94, 44, 160 - 47, 0, 320, 82},
                {RelativeLayout.ALIGN_PARENT_LEFT, 44, 94, 0, 235 - 47, 82, 470},
                {RelativeLayout.ALIGN_PARENT_RIGHT, 44, 94, 0, 235 - 47, 82, 470},
                {RelativeLayout.ALIGN_PARENT_BOTTOM, 94, 44, 160 - 47, 0, 320, 82},
        };
        // Each pass launches a new activity with the next anchor; restoreSettings puts the anchor
        // back afterwards.
        for (int anchor = 0; anchor < 4; anchor++) {
            StaticHelper.MORE_GAME_ANCHOR = anchor;
            GameActivity activity = launch();
            RelativeLayout.LayoutParams tab = tabParams(activity);
            int[] e = expected[anchor];
            String at = "anchor " + anchor;

            // A boolean rule that is set reads as RelativeLayout.TRUE.
            assertEquals(at, RelativeLayout.TRUE, tab.getRule(e[0]));
            assertEquals(at, e[1], tab.width);
            assertEquals(at, e[2], tab.height);
            // Top and bottom centre the 94 px tab at 160 - 47. Start and end give left margin 0,
            // because the tab sits against its side.
            assertEquals(at, e[3], tab.leftMargin);
            assertEquals(at, e[4], tab.topMargin);
            // The web view spans the whole anchored edge (320 or 470 px) and is 82 px deep.
            assertEquals(at, e[5], webView(activity).getLayoutParams().width);
            assertEquals(at, e[6], webView(activity).getLayoutParams().height);
        }
    }

    @Test
    public void placesTheTabByZoneOfItsPercent() {
        // below 33 from the start, 33 to 66 centred, above 66 ending there
        StaticHelper.MORE_GAME_X = 32;
        // 32% of 320 is 102.4; in the lowest zone the tab starts at 102.
        assertEquals(102, tabParams(launch()).leftMargin);
        StaticHelper.MORE_GAME_X = 66;
        // 66% of 320 is 211.2, so the 94 px tab is centred on 211.
        assertEquals(211 - 47, tabParams(launch()).leftMargin);
        StaticHelper.MORE_GAME_X = 67;
        // 67% of 320 is 214.4; in the top zone the tab ends at 214.
        assertEquals(214 - 94, tabParams(launch()).leftMargin);

        StaticHelper.MORE_GAME_ANCHOR = 1;
        StaticHelper.MORE_GAME_Y = 33;
        // With anchor 1, Y = 33% of 470 is 155.1, so the tab is centred on 155, in the middle
        // zone.
        assertEquals(155 - 47, tabParams(launch()).topMargin);
    }

    @Test
    public void gatesKeepTheBannerOff() {
        StaticHelper.MORE_GAME_X = -1;
        // Every launch here is a new activity, and each one still adds to the stored play count.
        assertNull(banner(launch()));
        StaticHelper.MORE_GAME_X = 50;

        StaticHelper.MORE_GAME_ANCHOR = -1;
        assertNull(banner(launch()));
        StaticHelper.MORE_GAME_ANCHOR = 0;

        StaticHelper.BLOCK_GMG = true;
        assertNull(banner(launch()));
        StaticHelper.BLOCK_GMG = false;

        StaticHelper.ENGINE_BLOCK_GMG = true;
        assertNull(banner(launch()));
        StaticHelper.ENGINE_BLOCK_GMG = false;

        // the four plays above counted: the fifth stays below six, the sixth reaches it
        StaticHelper.MORE_GAME_SHOW_AFTER = 6;
        // This fifth play gives 5, below the required 6.
        assertNull(banner(launch()));
        assertNotNull(banner(launch()));

        // canShowGmg is false while the activity finishes
        controller = Robolectric.buildActivity(GameActivity.class).create().start();
        controller.get().finish();
        controller.resume();
        assertNull(banner(controller.get()));
    }

    @Test
    public void listAddressFollowsTheSettings() {
        // Keeps everything after "&cid="; later launches reuse the stored id, so it can be
        // compared exactly.
        String cid = listUrl(launch()).replaceAll(".*&cid=", "");
        assertEquals(36, cid.length());

        StaticHelper.MON = true;
        StaticHelper.MON_SHOPURL = "https://shop.example";
        // With MON set, baseLink is added URL-encoded before cid, and lang stays the device's en
        // while MON_LANG is null.
        assertEquals(LIST + "?channel=google&package=com.tornelor.fast&lang=en&baseLink=https%3A%2F%2Fshop.example&cid=" + cid, listUrl(launch()));

        StaticHelper.MON_LANG = "it";
        assertEquals(LIST + "?channel=google&package=com.tornelor.fast&lang=it&baseLink=https%3A%2F%2Fshop.example&cid=" + cid, listUrl(launch()));

        StaticHelper.MON = false;
        StaticHelper.REPLACEURL_BROWSER = "https://list.example/games";
        // With MON off, baseLink goes and lang returns to en although MON_LANG is still "it"; the
        // replacement address gets the same query.
        assertEquals("https://list.example/games?channel=google&package=com.tornelor.fast&lang=en&cid=" + cid, listUrl(launch()));
    }
}
