/*
 * Robolectric tests cover the web page plumbing shared by screens: pull to refresh, vsapp link
 * routing, tab switching, screens started for a result, back handling, and bridge basics. The web
 * view client turns each vsapp link into a started activity with url_key and navTitle extras, a
 * tab switch, or a result; follow and assertOpens check that path. pull drives a
 * SwipeRefreshLayout with synthetic touches, and request builds the WebResourceRequest form of a
 * link. Tests write static CommonVars fields directly, and tearDown clears Firebase instances
 * between tests.
 */
package com.zennonix.app.adr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.zennonix.app.adr.activity.ArticleActivity;
import com.zennonix.app.adr.activity.ClassActivity;
import com.zennonix.app.adr.activity.NobuttonActivity;
import com.zennonix.app.adr.activity.SaveActivity;
import com.zennonix.app.adr.activity.SearchActivity;
import com.zennonix.app.adr.common.AndroidInterface;
import com.zennonix.app.adr.common.CommonVars;
import com.zennonix.app.adr.modules.info.InfoFragment;
import com.zennonix.app.adr.modules.news.NewsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Pull to refresh, in-app links, going back and the page bridge basics. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * vsapp links resolve to addresses on this host.
     */
    private static final String SITE = "https://www.maplehub.example";

    @After
    public void tearDown() {
        // Firebase apps from started activities would otherwise stay registered into the next
        // test.
        FirebaseApp.clearInstancesForTest();
    }

    private static void pull(SwipeRefreshLayout layout) {
        // All events share the down time t; each event time is t plus its y value.
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then 30 moves from y 20 to 600 in 20-pixel steps, then up at 700 ms, far
        // enough to trigger a refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // Advances the main looper one second so the release animation runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // On a phone the spinner's view is told when its animation ends, which starts the refresh;
        // Robolectric runs the animation but does not tell the view, so this does.
        try {
            // onAnimationEnd is protected on View, so it is looked up on View.class and made
            // accessible.
            java.lang.reflect.Method animationEnd = android.view.View.class.getDeclaredMethod("onAnimationEnd");
            animationEnd.setAccessible(true);
            for (int i = 0; i < layout.getChildCount(); i++) {
                // Only ImageView children are told, which is the spinner's view.
                if (layout.getChildAt(i) instanceof android.widget.ImageView) {
                    animationEnd.invoke(layout.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError so the test fails rather than
            // erroring.
            throw new AssertionError(e);
        }
    }

    @Test
    public void pullingAPageCallsReloadCurrentAndTheAnswerStopsTheSpinner() {
        MainActivity main = AppHost.startMain();
        Fragment home = main.getCurrentWebFragment();
        SwipeRefreshLayout homeLayout = home.getView().findViewById(R.id.smarkLayout);
        pull(homeLayout);
        // The pull alone leaves the spinner running; only the page's answer stops it.
        assertTrue(homeLayout.isRefreshing());
        assertEquals("reloadCurrent()", AppHost.lastScript(home));
        // Home also reloads its web view once.
        assertEquals(1, shadowOf(AppHost.webView(home)).getReloadInvocations());
        // Delivering "null" to the reloadCurrent callback is the page's answer that stops the
        // spinner.
        shadowOf(AppHost.webView(home)).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertFalse(homeLayout.isRefreshing());

        ((BottomNavigationView) main.findViewById(R.id.nav_view)).findViewById(R.id.navigation_news).performClick();
        // Lets the tab switch commit before the news fragment is read.
        AppHost.idle();
        NewsFragment news = (NewsFragment) main.getCurrentWebFragment();
        SwipeRefreshLayout newsLayout = news.getView().findViewById(R.id.smarkLayout);
        pull(newsLayout);
        assertEquals("reloadCurrent()", AppHost.lastScript(news));
        // The news page runs reloadCurrent too, but its web view is not reloaded.
        assertEquals(0, shadowOf(AppHost.webView(news)).getReloadInvocations());
        shadowOf(AppHost.webView(news)).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertFalse(newsLayout.isRefreshing());
    }

    /**
     * Asserts the link is intercepted, then returns the next intent the activity started; that is
     * null when the link started nothing.
     */
    private static Intent follow(android.app.Activity activity, Fragment page, String link) {
        assertTrue(AppHost.client(page).shouldOverrideUrlLoading(AppHost.webView(page), link));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks the target class and the url_key and navTitle extras every routed screen reads.
     */
    private static void assertOpens(Intent intent, Class<?> screen, String url, String navTitle) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url_key"));
        assertEquals(navTitle, intent.getStringExtra("navTitle"));
    }

    @Test
    public void homeLinksOpenTheRightScreen() {
        MainActivity main = AppHost.startMain();
        Fragment home = main.getCurrentWebFragment();

        Intent article = follow(main, home, "vsapp://news/123.html?title=Bread%20%26%20Butter&id=9");
        // The vsapp path maps under /appgui with its query kept.
        assertOpens(article, ArticleActivity.class, SITE + "/appgui/news/123.html?title=Bread%20%26%20Butter&id=9", "新闻");
        // The title query is percent-decoded: "Bread%20%26%20Butter" becomes "Bread & Butter".
        assertEquals("Bread & Butter", article.getStringExtra("artTitle"));
        // Some links map to a different path and screen; the restaurant index opens the restaurant
        // list.
        assertOpens(follow(main, home, "vsapp://restaurant/index.html"), NobuttonActivity.class, SITE + "/themes/list_restaurant.html", "饭馆");
        assertOpens(follow(main, home, "vsapp://info/adfree/updateAdwithPassword"), SaveActivity.class, SITE + "/appgui/info/adfree/updateAdwithPassword", "个人广告");
        // For website links, l gives the path on SITE and t the nav title.
        assertOpens(follow(main, home, "vsapp://website?l=/legal/user_aboutus.html&t=About"), ArticleActivity.class, SITE + "/legal/user_aboutus.html", "About");

        // The request form that newer web views call takes the same way; web addresses load in place.
        assertTrue(AppHost.client(home).shouldOverrideUrlLoading(AppHost.webView(home), request("vsapp://legal/user_postguide.html")));
        // The newer WebResourceRequest overload routes the link to the same screen and extras.
        assertOpens(shadowOf(main).getNextStartedActivity(), ArticleActivity.class, SITE + "/legal/user_postguide.html", "发贴须知");
        // A plain https address returns false, so the web view loads it in place.
        assertFalse(AppHost.client(home).shouldOverrideUrlLoading(AppHost.webView(home), "https://www.app.example/appgui/other"));
    }

    @Test
    public void linksSwitchTabsAndFilterTheInfoBoard() {
        MainActivity main = AppHost.startMain();
        Fragment home = main.getCurrentWebFragment();

        // A tab's index link switches tabs instead of starting a screen.
        assertTrue(AppHost.client(home).shouldOverrideUrlLoading(AppHost.webView(home), "vsapp://news/index.html"));
        assertTrue(main.getCurrentWebFragment() instanceof NewsFragment);
        assertEquals("新闻", main.mActionBar.getTitle().toString());

        // Returning to the home tab before each follow keeps the home fragment current.
        main.mNavHelper.performClickMenu(R.id.navigation_home);
        follow(main, home, "vsapp://info/find");
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // Search opens for a result with request code 9.
        assertEquals(9, search.requestCode);

        main.mNavHelper.performClickMenu(R.id.navigation_home);
        follow(main, home, "vsapp://info/more");
        assertEquals(ClassActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Even when the map was the Info board's last view.
        main.mNavHelper.performClickMenu(R.id.navigation_map);
        main.mNavHelper.performClickMenu(R.id.navigation_home);
        // Following the class link from home shows the info board itself, even though the map was
        // its last view.
        follow(main, home, "vsapp://info/class?classid=12&classname=Cars");
        InfoFragment info = (InfoFragment) main.getCurrentWebFragment();
        assertEquals("12", info._selClassId);
        assertEquals("Cars", info._selClassName);
        // The class is stored on the fragment and sent to the page, quoted, as
        // chooseClassId("12").
        assertEquals("chooseClassId(\"12\")", AppHost.lastScript(info));
    }

    @Test
    public void linksFromMineAndFromPushedScreens() {
        MainActivity main = AppHost.startMain();
        main.mNavHelper.performClickMenu(R.id.navigation_mine);
        AppHost.idle();
        Fragment mine = main.getCurrentWebFragment();
        // With DEVICE_ID set to dev1, the album link gets ?did=dev1 appended.
        CommonVars.DEVICE_ID = "dev1";
        assertOpens(follow(main, mine, "vsapp://appgui/user/login"), NobuttonActivity.class, SITE + "/appgui/user/login", "登录");
        assertOpens(follow(main, mine, "vsapp://appgui/user/album"), NobuttonActivity.class, SITE + "/appgui/user/album?did=dev1", "图片库管理");
        assertOpens(follow(main, mine, "vsapp://appgui/user/profile"), SaveActivity.class, SITE + "/appgui/user/profile", "个人资料");

        // A pushed screen opens the next one itself.
        NobuttonActivity list = AppHost.open(NobuttonActivity.class, new Intent(main, NobuttonActivity.class)
                .putExtra("url_key", SITE + "/themes/list_mp.html").putExtra("navTitle", "加国微信")).get();
        // A pushed screen takes its title from navTitle and loads url_key.
        assertEquals("加国微信", list.getTitle().toString());
        Fragment page = list.getSupportFragmentManager().getFragments().get(0);
        assertEquals(SITE + "/themes/list_mp.html", shadowOf(AppHost.webView(page)).getLastLoadedUrl());
        // A link inside the pushed screen is started by that screen, which is why follow reads
        // list's shadow.
        assertOpens(follow(list, page, "vsapp://appgui/info/adcommercial/updateAdCommercial?acid=4"), SaveActivity.class,
                SITE + "/appgui/info/adcommercial/updateAdCommercial?acid=4", "编辑商业广告");

        // Inside the category picker a link is the picker's answer.
        ClassActivity picker = AppHost.open(ClassActivity.class, new Intent(main, ClassActivity.class)).get();
        // The picker's only fragment is the page whose links are read.
        Fragment classes = picker.getSupportFragmentManager().getFragments().get(0);
        AppHost.client(classes).shouldOverrideUrlLoading(AppHost.webView(classes), "vsapp://news/9.html");
        // Instead of starting a screen, the link finishes the picker.
        assertTrue(picker.isFinishing());
        // The resolved address is returned in the toUrl extra of the result intent.
        assertEquals(SITE + "/appgui/news/9.html", shadowOf(picker).getResultIntent().getStringExtra("toUrl"));
    }

    @Test
    public void backGoesBackInThePageThenClosesAndNavigationPopReloadsThePageUnder() {
        MainActivity main = AppHost.startMain();
        WebView homeWeb = AppHost.webView(main.getCurrentWebFragment());
        ArticleActivity article = AppHost.open(ArticleActivity.class, new Intent(main, ArticleActivity.class)
                .putExtra("url_key", SITE + "/appgui/news/1.html")).get();
        Fragment page = article.getSupportFragmentManager().getFragments().get(0);
        WebView web = AppHost.webView(page);
        // Two history entries give the web view a page to go back to.
        shadowOf(web).pushEntryToHistory(SITE + "/appgui/news/1.html");
        shadowOf(web).pushEntryToHistory(SITE + "/appgui/news/2.html");

        pressBack(article);
        // Back goes back in the page once and leaves the screen open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(article.isFinishing());
        // The page's back link goes back too, and opens nothing.
        shadowOf(web).pushEntryToHistory(SITE + "/appgui/news/2.html");
        assertTrue(AppHost.client(page).shouldOverrideUrlLoading(web, "vsapp://back"));
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertEquals(null, shadowOf(article).getNextStartedActivity());
        pressBack(article);
        // With no earlier page to go back to, back finishes the screen.
        assertTrue(article.isFinishing());

        ArticleActivity second = AppHost.open(ArticleActivity.class, new Intent(main, ArticleActivity.class)).get();
        // The up button finishes the screen directly.
        shadowOf(second).clickMenuItem(android.R.id.home);
        assertTrue(second.isFinishing());

        ArticleActivity third = AppHost.open(ArticleActivity.class, new Intent(main, ArticleActivity.class)).get();
        AndroidInterface bridge = (AndroidInterface) AppHost.bridge(third.getSupportFragmentManager().getFragments().get(0));
        // navigationPop(true) finishes this screen and reloads the home web view under it once.
        bridge.navigationPop(true);
        AppHost.idle();
        assertTrue(third.isFinishing());
        assertEquals(1, shadowOf(homeWeb).getReloadInvocations());
    }

    private static void pressBack(android.app.Activity activity) {
        // Dispatches both key down and key up, then idles so queued work runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
    }

    @Test
    public void bridgeAnswersTheNetworkTestAndLogsMessages() {
        MainActivity main = AppHost.startMain();
        final AndroidInterface bridge = (AndroidInterface) AppHost.bridge(main.getCurrentWebFragment());
        // No outside network here: the test that every registration runs finds google.com unreachable.
        AppHost.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonVars.isGoogleUnreachable;
            }
        });
        // The bridge reports the CommonVars flag, so resetting it makes the bridge report false.
        CommonVars.isGoogleUnreachable = false;
        assertFalse(bridge.isGoogleUnreachable());
        // Registering again reruns the test, and idleUntil returns true once the bridge reports
        // the flag set again.
        CommonVars.registerDeviceToVs();
        assertTrue(AppHost.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bridge.isGoogleUnreachable();
            }
        }));

        // appprint writes the page's text to the log under the vslog tag.
        bridge.appprint("hello from the page");
        AppHost.idle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("vslog")) {
            logged |= item.msg.equals("hello from the page");
        }
        assertTrue(logged);
    }

    private static WebResourceRequest request(final String url) {
        // Describes a main-frame GET that the user started, to url, with no headers.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
