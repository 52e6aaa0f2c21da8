/*
 * Filter screen for the info list and map, shown as a web form in its own activity. After the page
 * loads, it reads the classid and qryString extras from the activity's intent. It uses them to set
 * the form's class and to fill the form from the query. The page answers through SearchInterface,
 * which calls clickConfirm, clickCancel or clickReset. Each of these ends the activity with a
 * result, and the close menu item cancels the same way as clickCancel.
 */
package com.zennonix.app.adr.modules.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zennonix.app.adr.R;
import com.zennonix.app.adr.fragment.VsWebFragment;

public class SearchFragment extends VsWebFragment {
    /**
     * The dash marks that no class id has been applied yet; setClassId acts only while the field
     * holds it.
     */
    public String _selClassId = "-";

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAgentWeb != null) {
            // Uses SearchInterface so that the page's confirm, cancel and reset calls reach this
            // fragment.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("iOSApp", new SearchInterface(mAgentWeb, this));
        }
        getActivity().setTitle("搜索");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.confirm_menu, menu);
        //隐藏第二个菜单项
        MenuItem classMenu = menu.getItem(1);
        classMenu.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.app_bar_close) {
            getActivity().setResult(Activity.RESULT_CANCELED, null);
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void doRequestSuccess() {
        super.doRequestSuccess();
        // These extras come from the fragment that started the search. A missing extra yields
        // null.
        String intentClassId = getActivity().getIntent().getStringExtra("classid");
        String qString = getActivity().getIntent().getStringExtra("qryString");
        // Only the first load pushes a class id, because setClassId overwrites the dash marker.
        // Later loads keep that id.
        setClassId(intentClassId);
        // Focuses the title field, then passes the escaped query to the page's form initializer.
        mAgentWeb.getWebCreator().getWebView().evaluateJavascript("jQuery('#title').focus();", null);
        mAgentWeb.getWebCreator().getWebView().evaluateJavascript("initFormWithQueryString('" + escapeJs(qString) + "');", null);
    }

    public void setClassId(String classid) {
        if (_selClassId.equals("-")) {
            _selClassId = classid;
            // Calls both page functions with the same escaped id.
            mAgentWeb.getWebCreator().getWebView().evaluateJavascript("setClassId('" + escapeJs(classid) + "');toggleClassChoose('" + escapeJs(classid) + "');", null);
        }
    }

    //转义后放入JS单引号字符串
    private static String escapeJs(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * passVal is returned unchanged under the query extra.
     */
    public void clickConfirm(String passVal) {
        Intent intent = new Intent();
        intent.putExtra("query", passVal);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public void clickCancel() {
        getActivity().setResult(Activity.RESULT_CANCELED, null);
        getActivity().finish();
    }

    /**
     * Reset differs from cancel: it returns RESULT_OK with an empty query, while cancel returns no
     * data.
     */
    public void clickReset() {
        Intent intent = new Intent();
        intent.putExtra("query", "");
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public String getUrl() {
        return "https://www.app.example/themes/info_filter.html";
    }
}
