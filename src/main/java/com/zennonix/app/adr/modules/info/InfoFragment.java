/*
 * List view of info items in a refreshable web page, with toolbar items for search, switching to
 * the map and picking a category. The filter lives in three public fields that MapFragment reads
 * and writes directly when the user switches views, so both screens share one filter. Search and
 * category pickers are started for a result on the hosting activity. updateToolButtonStatus
 * refreshes the toolbar from the fields, and reload pushes them into the page that is already
 * loaded.
 */
package com.zennonix.app.adr.modules.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zennonix.app.adr.MainActivity;
import com.zennonix.app.adr.R;
import com.zennonix.app.adr.activity.ClassActivity;
import com.zennonix.app.adr.activity.SearchActivity;
import com.zennonix.app.adr.fragment.SmartRefreshWebFragment;

/**
* 说明：信息的Fragment
*/
public class InfoFragment extends SmartRefreshWebFragment {

    /**
     * These stay null until onCreateOptionsMenu runs, which is why updateToolButtonStatus checks
     * them.
     */
    public MenuItem searchMenu;
    public MenuItem classMenu;
    /**
     * An empty string means no filter. Both fragments compare these fields with equals, so a null
     * value would throw there.
     */
    public String _selClassId = "";
    public String _selClassName = "";
    public String _queryString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.info_menu, menu);
        // Items are taken by position in info_menu: index 0 is search and index 2 is category.
        // Reordering the menu file changes what these refer to.
        searchMenu = menu.getItem(0);
        classMenu = menu.getItem(2);
        // Applied at once so that a filter set before the menu existed shows on first display.
        updateToolButtonStatus();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.app_bar_search) {
            clickSearch();
        } else if (id == R.id.app_bar_map) {
            MainActivity activity = (MainActivity) getActivity();
            // Switches the bottom navigation. The cast below assumes that the activity's current
            // web fragment is now the MapFragment.
            activity.mNavHelper.performClickMenu(R.id.navigation_map);
            MapFragment mapFrag = (MapFragment) activity.getCurrentWebFragment();
            // The filter is copied and the map reloaded only when the query or the class id
            // differs; the name is copied but not compared. Example: list class 5 and map class 3,
            // so the map gets 5 and reloads. If both hold 5 with the same query, the map keeps its
            // page.
            if (!mapFrag._queryString.equals(this._queryString) || !mapFrag._selClassId.equals(this._selClassId)) {
                mapFrag._queryString = this._queryString;
                mapFrag._selClassId = this._selClassId;
                mapFrag._selClassName = this._selClassName;
                mapFrag.updateToolButtonStatus();
                mapFrag.reload();
            }
        } else if (id == R.id.app_bar_class) {
            chooseClass();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void doRequestSuccess() {
        super.doRequestSuccess();
    }

    public void clickSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        // Sends the current class id and query so the search form can be filled in advance.
        intent.putExtra("classid", this._selClassId);
        intent.putExtra("qryString", this._queryString);
        // MapFragment uses the same request code. The result goes to the activity, not to this
        // fragment.
        getActivity().startActivityForResult(intent, SHOW_INFO_FILTER);
    }

    public void chooseClass() {
        Intent intent = new Intent(getActivity(), ClassActivity.class);
        // Marks a class pick for the list. MapFragment uses SHOW_ADCLASS_SELECT_MAP.
        getActivity().startActivityForResult(intent, SHOW_ADCLASS_SELECT_LIST);
    }

    /**
     * The category title falls back to 分类 (category) when nothing or 全部 (all) is chosen. The
     * search icon becomes the filter icon whenever a query is set.
     */
    public void updateToolButtonStatus() {
        if (classMenu != null) {
            if ("".equals(_selClassName) || "全部".equals(_selClassName))
                classMenu.setTitle("分类");
            else
                classMenu.setTitle(_selClassName);
        }
        if (searchMenu != null) {
            if ("".equals(_queryString))
                searchMenu.setIcon(getContext().getDrawable(R.drawable.ic_search_black_24dp));
            else
                searchMenu.setIcon(getContext().getDrawable(R.drawable.ic_filter2));
        }
    }

    /**
     * Updates the loaded page in place rather than reloading it, so the page must define a
     * qryString global and chooseClassId. Example: class 7 with query a=1 runs
     * qryString='a=1';chooseClassId('7').
     */
    public void reload() {
        if (getAgentWeb() != null && getAgentWeb().getWebCreator() != null && getAgentWeb().getWebCreator().getWebView() != null) {
            getAgentWeb().getWebCreator().getWebView().evaluateJavascript("qryString='"+escapeJs(this._queryString)+"';chooseClassId('" + escapeJs(this._selClassId) + "')",null);
        }
    }

    //转义后放入JS单引号字符串
    private static String escapeJs(String s) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again; it's becomes it\'s. String.valueOf turns a null into the text null.
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public String getUrl() {
        return "https://www.app.example/themes/list_info.html";
    }


}
