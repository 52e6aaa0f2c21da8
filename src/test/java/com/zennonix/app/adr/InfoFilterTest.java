/*
 * Tests how the search and category pickers filter the info board, on both the list (InfoFragment)
 * and the map (MapFragment). Each menu tap starts a picker for a result. pick opens that picker
 * with the requested intent, lets a PickerAction answer through the page's bridge, and returns the
 * picker's result code and intent to the main screen. The assertions check the filter fields the
 * fragments keep and the script last sent to their pages.
 */
package com.zennonix.app.adr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;
import com.zennonix.app.adr.activity.ClassActivity;
import com.zennonix.app.adr.activity.SearchActivity;
import com.zennonix.app.adr.common.AndroidInterface;
import com.zennonix.app.adr.modules.info.InfoFragment;
import com.zennonix.app.adr.modules.info.MapFragment;
import com.zennonix.app.adr.modules.info.SearchInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Filtering the info board. */
@RunWith(RobolectricTestRunner.class)
public class InfoFilterTest {

    @After
    public void tearDown() {
        // Clears Firebase so the next test's AppHost.splash can initialise it again.
        FirebaseApp.clearInstancesForTest();
    }

    private static InfoFragment info(MainActivity main) {
        // Clicking the bottom navigation item switches to the info tab; idling lets the fragment
        // change finish.
        main.findViewById(R.id.navigation_info).performClick();
        AppHost.idle();
        return (InfoFragment) main.getCurrentWebFragment();
    }

    /** Runs the picker that the main screen asked for, lets the action answer, and hands the result back. */
    private static void pick(MainActivity main, PickerAction action) {
        // Takes the request the last menu tap made; which picker it is depends on that tap.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The target class name tells the search page from the category picker, so the matching
        // activity is opened.
        boolean search = asked.intent.getComponent().getClassName().equals(SearchActivity.class.getName());
        androidx.fragment.app.FragmentActivity picker = search
                ? AppHost.open(SearchActivity.class, asked.intent).get() : AppHost.open(ClassActivity.class, asked.intent).get();
        Fragment page = picker.getSupportFragmentManager().getFragments().get(0);
        action.answer(page);
        AppHost.idle();
        // Every answer, cancel included, must close the picker.
        assertTrue(picker.isFinishing());
        // Delivers the result to MainActivity's onActivityResult as the system would.
        shadowOf(main).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * A single-method callback, so each test step can answer its picker with an anonymous class.
     */
    private interface PickerAction {
        void answer(Fragment page);
    }

    @Test
    public void searchAndClassResultsFilterTheListAndTheMapAndCarryOver() {
        MainActivity main = AppHost.startMain();
        InfoFragment info = info(main);

        shadowOf(main).clickMenuItem(R.id.app_bar_search);
        pick(main, new PickerAction() {
            @Override
            public void answer(Fragment page) {
                assertEquals("搜索", page.getActivity().getTitle().toString());
                // The finished filter page receives the current query, which is empty at first.
                AppHost.client(page).onPageFinished(AppHost.webView(page), "https://www.app.example/themes/info_filter.html");
                assertEquals("initFormWithQueryString('');", AppHost.lastScript(page));
                ((SearchInterface) AppHost.bridge(page)).clickConfirm("title=car");
            }
        });
        // The confirmed query string is kept as the list's query.
        assertEquals("title=car", info._queryString);
        // The list page gets the query and reloads.
        assertEquals("qryString ='title=car'; reloadCurrent();", AppHost.lastScript(info));
        // The search icon becomes ic_filter2 while a query is set; a reset brings back the search
        // icon, as the second test checks.
        assertEquals(R.drawable.ic_filter2, shadowOf(info.searchMenu.getIcon()).getCreatedFromResId());

        shadowOf(main).clickMenuItem(R.id.app_bar_class);
        pick(main, new PickerAction() {
            @Override
            public void answer(Fragment page) {
                ((AndroidInterface) AppHost.bridge(page)).shareAction("3", "Cars", "");
            }
        });
        // Choosing category 3 stores the id and clears the query, so the script sets qryString to
        // '' before choosing the class.
        assertEquals("3", info._selClassId);
        assertEquals("", info._queryString);
        assertEquals("qryString='';chooseClassId('3')", AppHost.lastScript(info));
        // The category menu item shows the chosen name.
        assertEquals("Cars", info.classMenu.getTitle().toString());

        // Map: the list's filter is carried over and the map page loads with it.
        shadowOf(main).clickMenuItem(R.id.app_bar_map);
        // The map item switches to MapFragment; idling lets the switch and the page load happen.
        AppHost.idle();
        MapFragment map = (MapFragment) main.getCurrentWebFragment();
        // The list's category carries over to the map.
        assertEquals("3", map._selClassId);
        // The map's URL holds a numeric h value followed by classid=3.
        assertTrue(shadowOf(AppHost.webView(map)).getLastLoadedUrl().matches("https://www.app.example/appgui/info/admap\\?h=\\d+&classid=3"));

        shadowOf(main).clickMenuItem(R.id.app_bar_search);
        pick(main, new PickerAction() {
            @Override
            public void answer(Fragment page) {
                ((SearchInterface) AppHost.bridge(page)).clickConfirm("title=bike");
            }
        });
        // The address goes into the script with & escaped.
        assertTrue(AppHost.lastScript(map).endsWith("\\u0026classid=3\\u0026title=bike';"));

        // List: back with the map's filter.
        shadowOf(main).clickMenuItem(R.id.app_bar_map);
        // The same item switches back; idling finishes the change.
        AppHost.idle();
        // The list returns as the same fragment instance.
        assertEquals(info, main.getCurrentWebFragment());
        // The map's latest query, title=bike, replaces the list's, and the category stays 3.
        assertEquals("title=bike", info._queryString);
        assertEquals("qryString='title=bike';chooseClassId('3')", AppHost.lastScript(info));
    }

    @Test
    public void searchResetClearsTheQueryAndCancelLeavesIt() {
        MainActivity main = AppHost.startMain();
        InfoFragment info = info(main);
        // The query is set directly, to see what cancel and reset do to it.
        info._queryString = "title=car";

        shadowOf(main).clickMenuItem(R.id.app_bar_search);
        pick(main, new PickerAction() {
            @Override
            public void answer(Fragment page) {
                ((SearchInterface) AppHost.bridge(page)).clickCancel();
            }
        });
        // Cancel leaves the query as it was.
        assertEquals("title=car", info._queryString);

        shadowOf(main).clickMenuItem(R.id.app_bar_search);
        pick(main, new PickerAction() {
            @Override
            public void answer(Fragment page) {
                ((SearchInterface) AppHost.bridge(page)).clickReset();
            }
        });
        // Reset empties the query and restores the plain search icon.
        assertEquals("", info._queryString);
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(info.searchMenu.getIcon()).getCreatedFromResId());
    }
}
