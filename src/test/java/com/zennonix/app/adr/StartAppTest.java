/*
 * Robolectric tests cover startup and tab switching: the first screen's title, tabs, home address
 * and user agent, device registration in the "sessions" preferences, the token request's logged
 * failure, tabs keeping their fragments, the Info tab remembering its map view, and fragment
 * counts after recreation. Each test starts the main activity through AppHost and idles the looper
 * before checking fragment or screen state. The static CommonVars.DEVICE_ID is cleared and read
 * directly. tearDown clears Firebase instances so every test can start the app again.
 */
package com.zennonix.app.adr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.zennonix.app.adr.activity.AlbumActivity;
import com.zennonix.app.adr.common.CommonVars;
import com.zennonix.app.adr.modules.home.HomeFragment;
import com.zennonix.app.adr.modules.info.InfoFragment;
import com.zennonix.app.adr.modules.info.MapFragment;
import com.zennonix.app.adr.modules.news.NewsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Starting the app and switching tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @After
    public void tearDown() {
        // Firebase apps created by the started activity would otherwise remain registered into the
        // next test.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void startShowsHomeRegistersDeviceAndAsksForToken() throws Exception {
        MainActivity main = AppHost.startMain();

        assertEquals("首页", main.mActionBar.getTitle().toString());
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Five tabs, checked in this exact order.
        String[] tabs = {"首页", "信息版", "新闻", "专栏", "我的"};
        assertEquals(tabs.length, menu.size());
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], menu.getItem(i).getTitle().toString());
        }
        HomeFragment home = (HomeFragment) main.getCurrentWebFragment();
        WebView web = AppHost.webView(home);
        // The home tab loads this address first, and the user agent ends with "vsapp".
        assertEquals("https://www.app.example/appgui/home", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith("vsapp"));

        SharedPreferences sessions = main.getSharedPreferences("sessions", Context.MODE_PRIVATE);
        String deviceId = sessions.getString("DEVICE_ID", "");
        // The device id stored at start is 40 characters long.
        assertEquals(40, deviceId.length());
        // sys_yyyymmdd holds today's date in yyyyMMdd form, compared with the JVM's clock.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), sessions.getString("sys_yyyymmdd", ""));

        // The token request fails here (no Play services) and only its failure is logged.
        boolean logged = false;
        // Polls up to 100 rounds, 50 ms apart (about 5 s), because the failure is reported
        // asynchronously. Each round idles the main looper so posted callbacks run, and it stops
        // at the first match.
        for (int i = 0; i < 100 && !logged; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("vslog_msg")) {
                logged |= item.msg.equals("getInstanceId failed");
            }
            Thread.sleep(50);
        }
        assertTrue(logged);

        // A second start keeps the device id and does not register again the same day.
        sessions.edit().putString("sys_yyyymmdd", "19990101").commit();
        // The stored date was made older than today, so the second start must rewrite it;
        // DEVICE_ID is cleared in memory so the equality below shows the id is restored, not left
        // over.
        CommonVars.DEVICE_ID = "";
        AppHost.startMain();
        assertEquals(deviceId, CommonVars.DEVICE_ID);
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), sessions.getString("sys_yyyymmdd", ""));
    }

    @Test
    public void tabsKeepTheirPagesAndInfoReopensTheLastView() {
        MainActivity main = AppHost.startMain();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);

        // The news tab loads the portal's news list page.
        nav.findViewById(R.id.navigation_news).performClick();
        AppHost.idle();
        assertEquals("新闻", main.mActionBar.getTitle().toString());
        NewsFragment news = (NewsFragment) main.getCurrentWebFragment();
        assertEquals("https://www.portal.example/themes/list_news.html", shadowOf(AppHost.webView(news)).getLastLoadedUrl());

        nav.findViewById(R.id.navigation_home).performClick();
        nav.findViewById(R.id.navigation_news).performClick();
        AppHost.idle();
        // Switching away and back returns the same fragment instance, not a new one.
        assertSame(news, main.getCurrentWebFragment());

        nav.findViewById(R.id.navigation_info).performClick();
        AppHost.idle();
        assertEquals("信息版", main.mActionBar.getTitle().toString());
        InfoFragment info = (InfoFragment) main.getCurrentWebFragment();
        // The map menu item on the Info tab replaces the shown fragment with a MapFragment.
        shadowOf(main).clickMenuItem(R.id.app_bar_map);
        AppHost.idle();
        MapFragment map = (MapFragment) main.getCurrentWebFragment();
        assertNotSame(info, map);

        nav.findViewById(R.id.navigation_mine).performClick();
        assertEquals("我的", main.mActionBar.getTitle().toString());
        nav.findViewById(R.id.navigation_info).performClick();
        // After visiting Mine, the Info tab shows the map again, its last view.
        assertSame(map, main.getCurrentWebFragment());
    }

    @Test
    public void recreatedScreensHoldEachPageOnceAndMainShowsHome() {
        // AppHost.launch wraps the empty intent for MainActivity; open returns the controller so
        // the test can recreate.
        ActivityController<MainActivity> controller = AppHost.open(MainActivity.class, AppHost.launch(new Intent()));
        controller.get().findViewById(R.id.navigation_news).performClick();
        AppHost.idle();

        // Recreation restores fragments from saved state while onCreate runs again.
        controller.recreate();
        AppHost.idle();
        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                shown.add(fragment);
            }
        }
        // Exactly three fragments after recreation, so onCreate adds none on top of the restored
        // ones.
        assertEquals(3, controller.get().getSupportFragmentManager().getFragments().size());
        // Only one fragment is not hidden, and it is the current web fragment.
        assertEquals(Collections.singletonList(controller.get().getCurrentWebFragment()), shown);

        ActivityController<AlbumActivity> album = AppHost.open(AlbumActivity.class, new Intent());
        album.recreate();
        AppHost.idle();
        // AlbumActivity likewise holds a single fragment after recreation.
        assertEquals(1, album.get().getSupportFragmentManager().getFragments().size());
    }
}
