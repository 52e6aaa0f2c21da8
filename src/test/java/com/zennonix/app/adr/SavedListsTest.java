/*
 * Robolectric tests cover how an article screen records itself in saved lists, and how the
 * favourites screen shows, opens, removes and clears them. Each list is a JSON array stored as a
 * string in the "session" preferences under data_footed, data_shared or data_marked; saved reads
 * one back. The article helper opens ArticleActivity with the url_key, navTitle and artTitle
 * extras the app reads. Tests build state through menu clicks and bridge calls, then check the
 * stored JSON, the started intents, toasts and the last script. A last test reads the bundled
 * favourites page and checks what the other tests depend on in it.
 */
package com.zennonix.app.adr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;
import com.zennonix.app.adr.activity.ArticleActivity;
import com.zennonix.app.adr.activity.FavoriteActivity;
import com.zennonix.app.adr.modules.mine.FavoriteInterface;
import com.zennonix.app.adr.modules.mine.MineInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

/** Reading an article and the saved lists. */
@RunWith(RobolectricTestRunner.class)
public class SavedListsTest {

    private static final String SITE = "https://www.maplehub.example";

    @After
    public void tearDown() {
        // Firebase apps from started activities would otherwise stay registered into the next
        // test.
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * navTitle is always "新闻" here; title may be null, which the untitled case relies on. The
     * controller from AppHost.open is unwrapped to the running activity.
     */
    private static ArticleActivity article(Context context, String url, String title) {
        return AppHost.open(ArticleActivity.class, new Intent(context, ArticleActivity.class)
                .putExtra("url_key", url).putExtra("navTitle", "新闻").putExtra("artTitle", title)).get();
    }

    private static JSONArray saved(Context context, String kind) throws Exception {
        // Reads the "session" file, not the "sessions" file other tests use; a missing key gives
        // "[]", so length 0.
        return new JSONArray(context.getSharedPreferences("session", Context.MODE_PRIVATE).getString(kind, "[]"));
    }

    @Test
    public void articleIsSharedMarkedAndRecordedWhenLoaded() throws Exception {
        MainActivity main = AppHost.startMain();
        ArticleActivity reader = article(main, SITE + "/appgui/news/1.html?from=home", "Maple news");
        // The screen title comes from navTitle, not from the article title.
        assertEquals("新闻", reader.getTitle().toString());
        Fragment page = reader.getSupportFragmentManager().getFragments().get(0);
        WebView web = AppHost.webView(page);

        // Finishing the page is what records the footed entry.
        AppHost.client(page).onPageFinished(web, SITE + "/appgui/news/1.html?from=home");
        JSONObject footed = saved(main, "data_footed").getJSONObject(0);
        assertEquals("Maple news", footed.getString("title"));
        assertEquals("vsapp://appgui/news/1.html", footed.getString("url"));
        assertEquals("新闻", footed.getString("type"));

        shadowOf(reader).clickMenuItem(R.id.app_bar_share);
        // Sharing starts a chooser wrapping a plain-text ACTION_SEND, and it also adds a
        // data_shared entry.
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Maple news"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(SITE + "/appgui/news/1.html"));
        assertEquals("Maple news", saved(main, "data_shared").getJSONObject(0).getString("title"));

        // Marking adds one entry to data_marked and shows a toast.
        shadowOf(reader).clickMenuItem(R.id.app_bar_marked);
        assertEquals("已添加到收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved(main, "data_marked").length());

        // Opened with a null title, this article is used to show that marking is refused and
        // sharing still works.
        ArticleActivity untitled = article(main, SITE + "/appgui/news/2.html", null);
        shadowOf(untitled).clickMenuItem(R.id.app_bar_marked);
        // The list still holds one entry, so a refused mark stores nothing.
        assertEquals("本文无法收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved(main, "data_marked").length());
        shadowOf(untitled).clickMenuItem(R.id.app_bar_share);
        Intent untitledChooser = shadowOf(untitled).getNextStartedActivity();
        // Without a title the shared text is exactly the article address and nothing more.
        assertEquals(SITE + "/appgui/news/2.html", ((Intent) untitledChooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void savedListsKeepOneEntryPerAddressNewestFirst() throws Exception {
        MainActivity main = AppHost.startMain();
        shadowOf(article(main, SITE + "/appgui/news/1.html", "First")).clickMenuItem(R.id.app_bar_marked);
        shadowOf(article(main, SITE + "/appgui/news/2.html", "Second")).clickMenuItem(R.id.app_bar_marked);
        // The "?again=1" address maps to the same vsapp url as the first one, so it replaces that
        // entry instead of adding one. Trace: [First], then [Second, First], then [First again,
        // Second].
        shadowOf(article(main, SITE + "/appgui/news/1.html?again=1", "First again")).clickMenuItem(R.id.app_bar_marked);
        JSONArray marked = saved(main, "data_marked");
        assertEquals(2, marked.length());
        // The replacing entry moves to the front, and its new title wins.
        assertEquals("First again", marked.getJSONObject(0).getString("title"));
        assertEquals("Second", marked.getJSONObject(1).getString("title"));
    }

    @Test
    public void minePageOpensTheSavedListWhichOpensRemovesAndClears() throws Exception {
        MainActivity main = AppHost.startMain();
        shadowOf(article(main, SITE + "/appgui/news/1.html", "First")).clickMenuItem(R.id.app_bar_marked);
        shadowOf(article(main, SITE + "/appgui/news/2.html", "Second")).clickMenuItem(R.id.app_bar_marked);
        // Clears what the article screens queued, so the next started activity read below is the
        // one goFavorite starts.
        shadowOf(main).clearNextStartedActivities();

        main.mNavHelper.performClickMenu(R.id.navigation_mine);
        AppHost.idle();
        ((MineInterface) AppHost.bridge(main.getCurrentWebFragment())).goFavorite();
        // goFavorite starts its screen through main, which is why main's shadow is read next.
        AppHost.idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), open.getComponent().getClassName());
        // data_key tells FavoriteActivity which preferences list to show.
        assertEquals("data_marked", open.getStringExtra("data_key"));

        FavoriteActivity favorites = AppHost.open(FavoriteActivity.class, open).get();
        assertEquals("收藏", favorites.getTitle().toString());
        Fragment page = favorites.getSupportFragmentManager().getFragments().get(0);
        WebView web = AppHost.webView(page);
        String template = "file:///android_asset/html_template/app_favorite.html";
        // The list page is the bundled template, not a remote address.
        assertEquals(template, shadowOf(web).getLastLoadedUrl());
        // Finishing the template is what pushes the list into the page.
        AppHost.client(page).onPageFinished(web, template);
        // refreshView gets the list as one JavaScript string literal.
        String script = AppHost.lastScript(page);
        // The argument is checked to be the whole list in a single refreshView call.
        assertTrue(script.startsWith("refreshView(") && script.endsWith(")"));
        // Stripping "refreshView(" and the final ")" leaves a JSON string literal; JSONTokener
        // decodes it to text, which is parsed again as the array.
        String literal = (String) new JSONTokener(script.substring("refreshView(".length(), script.length() - 1)).nextValue();
        // The first entry is "Second", the newest mark.
        assertEquals("vsapp://appgui/news/2.html", new JSONArray(literal).getJSONObject(0).getString("url"));

        // An item opens through its link, which carries its title.
        assertTrue(AppHost.client(page).shouldOverrideUrlLoading(web, "vsapp://appgui/news/2.html?title=Second"));
        // The title travels in the link's query and comes out as the artTitle extra.
        Intent opened = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        // The ?title= query is decoded into the plain title.
        assertEquals("Second", opened.getStringExtra("artTitle"));

        ((FavoriteInterface) AppHost.bridge(page)).removeFavorite("vsapp://appgui/news/2.html");
        // Removal is keyed by the vsapp url; only "First" remains afterwards.
        AppHost.idle();
        assertEquals(1, saved(main, "data_marked").length());
        assertEquals("First", saved(main, "data_marked").getJSONObject(0).getString("title"));

        // The clear item only asks first, so the list is unchanged until the dialog is confirmed.
        shadowOf(favorites).clickMenuItem(R.id.app_bar_clearffm);
        assertEquals(1, saved(main, "data_marked").length());
        // Confirming clears the stored list, empties the panel in the page and shows a toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(0, saved(main, "data_marked").length());
        // The panel class matches the element the template test requires.
        assertEquals("$('.weui-panel__bd').html('')", AppHost.lastScript(page));
        assertEquals("收藏内容已清除", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the bundled template straight from the app's assets, with no activity started.
     */
    @Test
    public void theSavedListPageShipsWithTheApp() throws Exception {
        InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("html_template/app_favorite.html");
        // With \A, the start of input, as delimiter, Scanner returns the whole stream as one
        // token.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("function refreshView("));
        assertTrue(html.contains("function $("));
        assertTrue(html.contains("iOSApp.removeFavorite("));
        // This is how the page builds the ?title= link that the favourites test follows.
        assertTrue(html.contains("item.url + '?title=' + encodeURIComponent(item.title)"));
        assertTrue(html.contains("class=\"weui-panel__bd\""));
        // No script is loaded from a src, so refreshView and $ must be defined in the page itself.
        assertFalse(html.contains("<script src"));
    }
}
