/*
 * Tests the launch path. The page saves an advert through the bridge, and SplashActivity shows it
 * at the next start. It then goes on to MainActivity with the advert's link after a tap, or
 * without it after the wait. A tapped notification's extras reach MainActivity, which opens the
 * linked article once.
 */
package com.zennonix.app.adr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.google.firebase.FirebaseApp;
import com.zennonix.app.adr.activity.ArticleActivity;
import com.zennonix.app.adr.common.AndroidInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The launch advert and opening a pushed notification. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static final String SITE = "https://www.maplehub.example";

    @After
    public void tearDown() {
        // Every start goes through AppHost.splash, so Firebase is cleared again for the next test.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void savedAdvertShowsAtTheNextStartAndATapOpensItsLinkOnHome() throws Exception {
        // MainActivity runs first so its page's bridge can save the advert.
        MainActivity main = AppHost.startMain();
        String ad = "{\"src\":\"/upload/launch/ad1.png\",\"url\":\"vsapp://news/5.html?title=Ad\"}";
        ((AndroidInterface) AppHost.bridge(main.getCurrentWebFragment())).saveLaunchAd(ad);
        // Idle so the bridge's work has stored sys_launchad before it is read.
        AppHost.idle();
        assertEquals(ad, main.getSharedPreferences("sessions", Context.MODE_PRIVATE).getString("sys_launchad", ""));

        // The site is not reachable here: the image that the bridge would download is written by hand.
        FileOutputStream out = new FileOutputStream(new File(main.getFilesDir(), "launchad.png"));
        // The 8×8 PNG takes the name SplashActivity derives from src: "ad1.png" gives
        // launchad.png.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // This new splash finds both the saved JSON and the image file.
        SplashActivity splash = AppHost.splash(new Intent());
        // While the advert is on screen nothing has started yet; the three-second timer is still
        // pending.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ImageView advert = (ImageView) shadowOf(splash).getContentView();
        // A drawable means the file decoded into the advert's bitmap.
        assertTrue(advert.getDrawable() != null);
        // The tap skips the timer and goes on with the advert's url.
        advert.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The advert's url reaches MainActivity as launch_link.
        assertEquals("vsapp://news/5.html?title=Ad", next.getStringExtra("launch_link"));
        // The splash finishes right after starting the main screen.
        assertTrue(splash.isFinishing());

        // Built from that intent, MainActivity opens the link as an article at once.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent article = shadowOf(opened).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(SITE + "/appgui/news/5.html?title=Ad", article.getStringExtra("url_key"));

        // Left alone, the advert gives way to the main screen without its link.
        SplashActivity waited = AppHost.splash(new Intent());
        // Three seconds matches AD_SHOW_MILLIS, so the posted runnable runs.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent after = shadowOf(waited).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), after.getComponent().getClassName());
        // The timer calls goMain(""), so no link is passed.
        assertFalse(after.hasExtra("launch_link"));
    }

    @Test
    public void startWithoutAnAdvertGoesStraightOn() {
        // No advert was saved in this test's fresh app data, so the splash goes straight on.
        SplashActivity splash = AppHost.splash(new Intent());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launch intent has no url extra, so no ext_noti is added.
        assertFalse(next.hasExtra("ext_noti"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pushedNotificationOpensItsPageWhenTheMainScreenResumes() {
        // SplashActivity looks only for the url extra; title and body travel in the same bundle.
        Intent tapped = new Intent(Intent.ACTION_MAIN)
                .putExtra("title", "Breaking").putExtra("body", "Read more").putExtra("url", "vsapp://news/7.html?title=Breaking");
        Intent next = AppHost.launch(tapped);
        // The whole tapped bundle arrives nested under ext_noti.
        Bundle notification = next.getBundleExtra("ext_noti");
        assertEquals("vsapp://news/7.html?title=Breaking", notification.getString("url"));
        assertEquals("Breaking", notification.getString("title"));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        Intent article = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        // The notification's url maps to an article address the same way as the advert's link.
        assertEquals(SITE + "/appgui/news/7.html?title=Breaking", article.getStringExtra("url_key"));

        // Opened once: a later resume does not open it again.
        main.pause().resume();
        // After a pause and resume nothing new starts, so the notification is opened only once.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
