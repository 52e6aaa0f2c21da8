/*
 * Robolectric tests drive the Mine and map tabs the way their pages would, through the JavaScript
 * bridge objects and the web view clients, then check preferences, cookies, recorded scripts,
 * dialogs, toasts and logs. Each test starts the main activity through AppHost, switches tabs with
 * the nav helper, and idles the looper so queued fragment and bridge work runs before it asserts.
 * ScriptRecorder is installed as the WebView shadow, so every evaluated script is kept in one
 * static list that all tests share. Static CommonVars fields are written and read directly, so one
 * test's values can reach the next unless reset.
 */
package com.zennonix.app.adr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;
import com.zennonix.app.adr.activity.NobuttonActivity;
import com.zennonix.app.adr.common.AndroidInterface;
import com.zennonix.app.adr.common.CommonVars;
import com.zennonix.app.adr.fragment.VsWebFragment;
import com.zennonix.app.adr.modules.info.MapFragment;
import com.zennonix.app.adr.modules.mine.MineInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Logging in and out, locating on the map, and the cache and version on Mine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class MinePageTest {

    @After
    public void tearDown() {
        // Firebase apps created by a started activity stay registered across tests in the same
        // JVM; clearing them lets the next startMain initialise Firebase again.
        FirebaseApp.clearInstancesForTest();
        // SCRIPTS is static, so without this the contains checks could match scripts from an
        // earlier test.
        ScriptRecorder.SCRIPTS.clear();
    }

    /**
     * Clicks the Mine menu item, idles so the fragment transaction commits, and returns whatever
     * fragment is current then. It needs a started MainActivity.
     */
    private static Fragment mine(MainActivity main) {
        main.mNavHelper.performClickMenu(R.id.navigation_mine);
        AppHost.idle();
        return main.getCurrentWebFragment();
    }

    @Test
    public void loginStoresUserAndCookiesClosesAndReloadsMineAndLogoutClearsThem() {
        MainActivity main = AppHost.startMain();
        Fragment mine = mine(main);
        // The vsapp login link must be intercepted (true) rather than loaded in the web view; the
        // screen it starts is read from main's shadow and launched for real.
        assertTrue(AppHost.client(mine).shouldOverrideUrlLoading(AppHost.webView(mine), "vsapp://appgui/user/login"));
        NobuttonActivity login = AppHost.open(NobuttonActivity.class, shadowOf(main).getNextStartedActivity()).get();
        Fragment page = login.getSupportFragmentManager().getFragments().get(0);
        // The cookie has to exist before the bridge login call, because loadCookies is expected to
        // return exactly "sid=abc123" afterwards.
        CookieManager.getInstance().setCookie("https://www.app-host.example", "sid=abc123");

        ((AndroidInterface) AppHost.bridge(page)).login("u42", "u42@mail.example", "", "");
        // Lets the queued login work run, which stores the user, finishes the login screen and
        // reloads Mine.
        AppHost.idle();
        // The user id and email land in the "sessions" preferences under sys_userid and
        // sys_useremail; the two trailing empty arguments are passed as empty strings.
        assertEquals("u42", main.getSharedPreferences("sessions", Context.MODE_PRIVATE).getString("sys_userid", ""));
        assertEquals("u42@mail.example", main.getSharedPreferences("sessions", Context.MODE_PRIVATE).getString("sys_useremail", ""));
        assertEquals("sid=abc123", ((VsWebFragment) mine).loadCookies());
        assertTrue(login.isFinishing());
        // Exactly one reload: a second reload, or none, fails the test.
        assertEquals(1, shadowOf(AppHost.webView(mine)).getReloadInvocations());

        // Setting saveYYYYMMDD to today first means the assertion below can only pass if logout
        // resets it to "".
        CommonVars.saveYYYYMMDD = CommonVars.todayYYYYMMDD;
        ((MineInterface) AppHost.bridge(mine)).logout("");
        // After logout the same loadCookies call that returned "sid=abc123" returns "".
        assertEquals("", ((VsWebFragment) mine).loadCookies());
        assertEquals("", CommonVars.saveYYYYMMDD);
    }

    @Test
    public void mapPageGetsTheFixOnlyWithTheLocationPermission() {
        MainActivity main = AppHost.startMain();
        main.mNavHelper.performClickMenu(R.id.navigation_map);
        AppHost.idle();
        MapFragment map = (MapFragment) main.getCurrentWebFragment();
        AndroidInterface bridge = (AndroidInterface) AppHost.bridge(map);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);

        // Location updates are requested before the simulated location arrives, so the shadow
        // LocationManager can deliver it to the bridge's listener.
        bridge.getLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.25);
        fix.setLongitude(-123.1);
        fix.setAccuracy(20);
        shadowOf(locations).simulateLocation(fix);
        AppHost.idle();
        // Traced from the values above: accuracy 20 is printed as 20.0, and 49.25 and -123.1
        // appear both in latlng and as latitude and longitude; start and setView follow in that
        // order.
        assertEquals("lcButton._event={accuracy:20.0,latlng:{lat:49.25,lng:-123.1},latitude:49.25,longitude:-123.1,bounds:vsmap.getBounds()};"
                + " lcButton.start(); lcButton.setView();", AppHost.lastScript(map));
        // Stops the updates registered by the first getLocation before the permission is taken
        // away.
        bridge.stopLocation();
        AppHost.idle();

        // Without the permission (as if the manifest did not ask for it) the fix is not asked for.
        PackageInfo info = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
        // Arrays.asList is fixed-size, so the permissions are copied into an ArrayList before one
        // is removed.
        java.util.List<String> asked = new java.util.ArrayList<>(java.util.Arrays.asList(info.requestedPermissions));
        asked.remove(Manifest.permission.ACCESS_FINE_LOCATION);
        info.requestedPermissions = asked.toArray(new String[0]);
        // Confirms the precondition: with the permission no longer requested, the package manager
        // reports it denied.
        assertEquals(PackageManager.PERMISSION_DENIED, main.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, main.getPackageName()));
        // A new AndroidInterface over the same agent web and fragment runs getLocation under the
        // denied state.
        AndroidInterface denied = new AndroidInterface(map.getAgentWeb(), map);
        denied.getLocation();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("vslog")) {
            // The |= keeps the flag true once any vslog entry matches, whatever entries follow.
            logged |= item.msg.equals("No Permission: ACCESS_FINE_LOCATION");
        }
        assertTrue(logged);
        // and asks the user for it
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void minePageShowsCacheSizeAndVersionAndClearsTheCache() throws Exception {
        MainActivity main = AppHost.startMain();
        Fragment mine = mine(main);
        WebView web = AppHost.webView(mine);
        // Writes 1536 × 1024 = 1,572,864 zero bytes into the cache directory; 1536 / 1024 = 1.5,
        // hence the expected '1.5 MB' label.
        FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "page.bin"));
        out.write(new byte[1536 * 1024]);
        out.close();

        // Clears the recorded scripts so the contains checks below see only what this
        // onPageFinished call ran.
        ScriptRecorder.SCRIPTS.clear();
        // Finishing the user home address is what makes the page run the cache label and version
        // scripts.
        AppHost.client(mine).onPageFinished(web, "https://www.portal.example/appgui/user/home");
        assertTrue(ScriptRecorder.SCRIPTS.contains("jQuery('#cacheLabel').html('1.5 MB')"));
        assertTrue(ScriptRecorder.SCRIPTS.contains("jQuery('#aboutVersion').html('1.3.6')"));

        ((AndroidInterface) AppHost.bridge(mine)).removeWebviewCache(true);
        AppHost.idle();
        // removeWebviewCache only shows a confirmation dialog; nothing is cleared until its
        // positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The clearing reaches the web view's clearCache, not only the cache directory.
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // The last script after clearing writes the label text '0.00MB' exactly as shown.
        assertEquals("jQuery('#cacheLabel').html('0.00MB')", AppHost.lastScript(mine));
    }

    @Test
    public void cacheSizeIsRoundedToHundredthsAndNeverShowsZeroForSomething() throws Exception {
        MainActivity main = AppHost.startMain();
        VsWebFragment mine = (VsWebFragment) mine(main);
        // deleteAll is needed because the cache may hold subdirectories, which File.delete does
        // not remove while they still have files.
        for (File f : main.getCacheDir().listFiles()) {
            deleteAll(f);
        }
        // With nothing in the cache the label reads "0.0 MB".
        assertEquals("0.0 MB", mine.getShowCacheSize());
        // The 10-byte file sits in a subdirectory, so the size has to include nested files for the
        // result to change.
        File sub = new File(main.getCacheDir(), "sub");
        sub.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(sub, "tiny"));
        out.write(new byte[10]);
        out.close();
        // 10 bytes is about 0.0000095 MB, yet the label is "0.01 MB", the smallest hundredth,
        // rather than zero.
        assertEquals("0.01 MB", mine.getShowCacheSize());
    }

    /**
     * Depth-first delete: children are removed before their directory, since File.delete only
     * removes empty directories. Failures are ignored because delete's boolean result is dropped.
     */
    private static void deleteAll(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                deleteAll(f);
            }
        }
        file.delete();
    }
}
