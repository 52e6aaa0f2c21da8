/*
 * Category picker that loads the class list page in a web view, gives the page an AndroidInterface
 * bridge named iOSApp, and sets the activity title to 选择分类 (choose category). The picker ends in
 * one of two ways. The close menu item finishes the activity with RESULT_CANCELED and no data.
 * confirmClassChoose finishes it with RESULT_OK and the chosen id and name. setHasOptionsMenu in
 * onCreate is what makes confirm_menu get inflated.
 */
package com.zennonix.app.adr.modules.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.zennonix.app.adr.R;
import com.zennonix.app.adr.common.AndroidInterface;
import com.zennonix.app.adr.fragment.VsWebFragment;

/**
 * 说明：Class选择的Fragment
 */
public class ClassFragment extends VsWebFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAgentWeb!=null) {
            mAgentWeb.getJsInterfaceHolder().addJavaObject("iOSApp", new AndroidInterface(mAgentWeb,this));
        }
        getActivity().setTitle("选择分类");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.confirm_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.app_bar_close) {
            // Cancelling sends null data, so the caller gets no classid or classname extras.
            getActivity().setResult(Activity.RESULT_CANCELED,null);
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both values go back as string extras named classid and classname. setResult must come before
     * finish so that the result is attached when the activity closes.
     */
    public void confirmClassChoose(String classid, String classname) {
        Intent intent = new Intent();
        intent.putExtra("classid", classid);
        intent.putExtra("classname", classname);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public String getUrl() {
        return "https://www.app.example/themes/list_class.html";
    }
}
