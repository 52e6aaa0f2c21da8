/*
 * Test helpers that start the app's screens under Robolectric and reach into a VsWebFragment's
 * WebView through its shadow. splash resets Firebase and registers its init provider before
 * building SplashActivity. launch and startMain build on splash to return the intent it started or
 * a running MainActivity. idle and idleUntil drive the main looper so posted work runs before
 * assertions.
 */
package com.zennonix.app.adr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zennonix.app.adr.fragment.VsWebFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays the phone's part for the tests: Firebase's provider, then the launcher. */
final class AppHost {

    private AppHost() {
    }

    /** Starts the launcher activity with the intent, as the phone would. */
    static SplashActivity splash(Intent launchIntent) {
        // Drops the FirebaseApp left by an earlier test so the provider below can initialise it
        // again.
        FirebaseApp.clearInstancesForTest();
        // Registers the provider as a device would at process start, before any activity uses
        // Firebase.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        return Robolectric.buildActivity(SplashActivity.class, launchIntent).setup().get();
    }

    /** What the launcher activity started. */
    static Intent launch(Intent launchIntent) {
        // getNextStartedActivity removes the intent it returns, and gives null when the splash is
        // still showing an advert.
        return shadowOf(splash(launchIntent)).getNextStartedActivity();
    }

    static MainActivity startMain() {
        // The empty intent carries no notification, so MainActivity starts from whatever the
        // splash passed on.
        return Robolectric.buildActivity(MainActivity.class, launch(new Intent())).setup().get();
    }

    static <T extends android.app.Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Idling runs the work posted during creation, such as fragment commits and page setup,
        // before the caller inspects the screen.
        idle();
        return controller;
    }

    static WebView webView(Fragment fragment) {
        return ((VsWebFragment) fragment).getAgentWeb().getWebCreator().getWebView();
    }

    static android.webkit.WebViewClient client(Fragment fragment) {
        return shadowOf(webView(fragment)).getWebViewClient();
    }

    static Object bridge(Fragment fragment) {
        // "iOSApp" is the name the bridge object is registered under; callers cast it to
        // AndroidInterface or SearchInterface.
        return shadowOf(webView(fragment)).getJavascriptInterface("iOSApp");
    }

    static String lastScript(Fragment fragment) {
        return shadowOf(webView(fragment)).getLastEvaluatedJavascript();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition) {
        try {
            // 200 rounds with a 50 ms sleep each give the ten-second limit.
            for (int i = 0; i < 200; i++) {
                idle();
                if (condition.call()) {
                    return true;
                }
                // A real sleep gives background threads, such as a download, time to progress
                // between idles.
                Thread.sleep(50);
            }
            return false;
        } catch (Exception e) {
            // An exception from the condition or an interrupted sleep fails the test.
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
