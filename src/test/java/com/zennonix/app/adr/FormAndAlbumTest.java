/*
 * Tests the form screen, SaveActivity, and the album and category pickers it starts. The
 * ScriptRecorder shadow keeps scripts given to pages in SCRIPTS, which is cleared after each test.
 * form opens SaveActivity on a URL and calls onPageFinished itself so the page's setup runs.
 * Picker results go back through receiveResult and are checked by the script the form's WebView
 * evaluated last.
 */
package com.zennonix.app.adr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.zennonix.app.adr.activity.AlbumActivity;
import com.zennonix.app.adr.activity.ClassActivity;
import com.zennonix.app.adr.activity.SaveActivity;
import com.zennonix.app.adr.common.AndroidInterface;
import com.zennonix.app.adr.common.CommonVars;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Posting or editing an ad or the profile, and picking images. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class FormAndAlbumTest {

    private static final String SITE = "https://www.maplehub.example";

    @After
    public void tearDown() {
        // SCRIPTS is static, so clearing it keeps one test's scripts out of the next.
        ScriptRecorder.SCRIPTS.clear();
    }

    private static SaveActivity form(String url) {
        Context context = RuntimeEnvironment.getApplication();
        // BaseActivity titles the screen from navTitle; the fragment reads url_key.
        SaveActivity form = AppHost.open(SaveActivity.class, new Intent(context, SaveActivity.class)
                .putExtra("url_key", url).putExtra("navTitle", "发布个人广告")).get();
        // The hosted fragment is the only one in the manager, hence index 0.
        Fragment page = form.getSupportFragmentManager().getFragments().get(0);
        // The shadow WebView loads nothing, so the finished-page callback is called directly to
        // run the form's setup and menu choice.
        AppHost.client(page).onPageFinished(AppHost.webView(page), url);
        return form;
    }

    private static Fragment page(androidx.fragment.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static boolean saveShown(Activity activity) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Whether the save item is visible depends on the page's URL, as
        // saveShowsOnlyOnTheFormPages checks.
        return menu.findItem(R.id.app_bar_save).isVisible();
    }

    @Test
    public void formPageShowsSaveSubmitsAndTakesThePickersResults() {
        // DEVICE_ID is static and is set before the form opens, so the setup script writes "dev-7"
        // into #did.
        CommonVars.DEVICE_ID = "dev-7";
        SaveActivity form = form(SITE + "/appgui/info/adfree/updateAdwithPassword");
        Fragment page = page(form);
        assertEquals("发布个人广告", form.getTitle().toString());
        assertTrue(ScriptRecorder.SCRIPTS.contains("$('#did').val('dev-7')"));
        assertTrue(saveShown(form));
        // Tapping save makes the page submit its own form through submitTheForm().
        shadowOf(form).clickMenuItem(R.id.app_bar_save);
        assertEquals("submitTheForm()", AppHost.lastScript(page));

        // Album picker for the article body, then the category picker; both answer to this screen.
        assertTrue(AppHost.client(page).shouldOverrideUrlLoading(AppHost.webView(page), "vsapp://appgui/user/album?to=e"));
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        // With "to=e" the request code is 2, and the result is sent to chooseToEditor.
        assertEquals(2, album.requestCode);
        // receiveResult reaches SaveActivity.onActivityResult, which passes retdat unchanged into
        // the script.
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("retdat", "a.jpg,b.jpg"));
        assertEquals("chooseToEditor('a.jpg,b.jpg')", AppHost.lastScript(page));

        assertTrue(AppHost.client(page).shouldOverrideUrlLoading(AppHost.webView(page), "vsapp://appgui/user/album"));
        album = shadowOf(form).getNextStartedActivityForResult();
        // Without a "to" parameter the code is 1, and the images go to chooseToContainer.
        assertEquals(1, album.requestCode);
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("retdat", "c.jpg"));
        assertEquals("chooseToContainer('c.jpg')", AppHost.lastScript(page));

        AppHost.client(page).shouldOverrideUrlLoading(AppHost.webView(page), "vsapp://appgui/info/chooseclass");
        ShadowActivity.IntentForResult classes = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ClassActivity.class.getName(), classes.intent.getComponent().getClassName());
        // The category picker is really opened with the requested intent, so it sets its own
        // result code and data.
        ClassActivity picker = AppHost.open(ClassActivity.class, classes.intent).get();
        ((AndroidInterface) AppHost.bridge(page(picker))).shareAction("8", "Jobs", "");
        // Idling runs what the bridge call left on the main looper, so the picker's result is set
        // before it is read.
        AppHost.idle();
        // Clearing here leaves only the scripts produced by the category result.
        ScriptRecorder.SCRIPTS.clear();
        shadowOf(form).receiveResult(classes.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Three scripts arrive: the first sets the hidden classid and the third shows the name;
        // the second is not checked.
        assertEquals(3, ScriptRecorder.SCRIPTS.size());
        assertEquals("$('#classid').val('8')", ScriptRecorder.SCRIPTS.get(0));
        assertEquals("$('#spanClassName').text('Jobs')", ScriptRecorder.SCRIPTS.get(2));

        // A cancelled pick leaves the form alone.
        ScriptRecorder.SCRIPTS.clear();
        // A cancelled result with null data must return before data is touched, so no script runs.
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ScriptRecorder.SCRIPTS.isEmpty());
    }

    @Test
    public void saveShowsOnlyOnTheFormPages() {
        // The profile page counts as a form and shows save; an ad's detail page does not.
        assertTrue(saveShown(form(SITE + "/appgui/user/profile")));
        assertFalse(saveShown(form(SITE + "/appgui/info/adfree/detail?afid=3")));
    }

    @Test
    public void albumReturnsTheSelectedImagesOrCancels() {
        Context context = RuntimeEnvironment.getApplication();
        AlbumActivity album = AppHost.open(AlbumActivity.class, new Intent(context, AlbumActivity.class)).get();
        // No navTitle was passed, so this title comes from the album page itself.
        assertEquals("图片库", album.getTitle().toString());
        WebView web = AppHost.webView(page(album));
        assertEquals("https://www.app.example/appgui/user/album", shadowOf(web).getLastLoadedUrl());

        ((AndroidInterface) AppHost.bridge(page(album))).chooseImage("");
        // Idle so the script started by chooseImage has been evaluated.
        AppHost.idle();
        // Choosing, whether by the bridge or by the confirm item, asks the page for its selection
        // as one comma-joined string.
        assertEquals("getSelectedImages().join(',')", shadowOf(web).getLastEvaluatedJavascript());
        // The value arrives JSON-encoded with its quotes; retdat carries it without them and the
        // album finishes with RESULT_OK.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"x.png,y.png\"");
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals("x.png,y.png", shadowOf(album).getResultIntent().getStringExtra("retdat"));

        AlbumActivity closed = AppHost.open(AlbumActivity.class, new Intent(context, AlbumActivity.class)).get();
        // The confirm menu item asks the page for the same selection script.
        shadowOf(closed).clickMenuItem(R.id.app_bar_confirm);
        assertEquals("getSelectedImages().join(',')", shadowOf(AppHost.webView(page(closed))).getLastEvaluatedJavascript());
        // The close item finishes with RESULT_CANCELED and no data.
        shadowOf(closed).clickMenuItem(R.id.app_bar_close);
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        assertNull(shadowOf(closed).getResultIntent());
    }
}
