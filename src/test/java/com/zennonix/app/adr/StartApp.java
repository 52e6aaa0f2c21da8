package com.zennonix.app.adr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and prints the first screen:
 * mvn -q test -Dtest=StartApp
 * The host's part only: Firebase's init provider (which a phone creates from the manifest), then
 * the launcher activity, then the activity that it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        System.out.println("title: " + main.mActionBar.getTitle());
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.size(); i++) {
            names.append(i > 0 ? ", " : "").append(tabs.getItem(i).getTitle());
        }
        System.out.println("tabs: " + names);
        System.out.println("page: " + shadowOf(main.getCurrentWebFragment().getAgentWeb().getWebCreator().getWebView()).getLastLoadedUrl());
        FirebaseApp.clearInstancesForTest();
    }
}
