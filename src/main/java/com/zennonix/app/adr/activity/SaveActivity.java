/*
 * Hosts SaveFragment and writes the results of the pickers it started into that fragment's
 * WebView. onActivityResult drops anything but RESULT_OK. It passes album selections (a retdat
 * string) to MainActivity.chooseToForm with the request code, and a chosen category to
 * MainActivity.classToForm.
 */
package com.zennonix.app.adr.activity;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.zennonix.app.adr.MainActivity;
import com.zennonix.app.adr.fragment.SaveFragment;
import com.zennonix.app.adr.fragment.VsWebFragment;

/**
 * 表单类页面，可保存
 * The album and category pickers that SaveFragment starts answer here, and their results go into
 * this screen's own form.
 */
public class SaveActivity extends BaseActivity {
    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return SaveFragment.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here before data is read, since data may then be null, and the
        // form stays unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The cast relies on mFragment being the SaveFragment that getFragmentClass names.
        WebView webView = ((SaveFragment) mFragment).getAgentWeb().getWebCreator().getWebView();
        // Both album request codes take one path; chooseToForm uses the code to pick which part of
        // the form receives the images.
        if (requestCode == VsWebFragment.SHOW_ALBUM_SELECT_TOC || requestCode == VsWebFragment.SHOW_ALBUM_SELECT_TOE) {
            MainActivity.chooseToForm(webView, requestCode, data.getStringExtra("retdat"));
        } else if (requestCode == VsWebFragment.SHOW_ADCLASS_SELECT_FORM && data.hasExtra("classid")) {
            MainActivity.classToForm(webView, data.getStringExtra("classid"), data.getStringExtra("classname"));
        }
    }
}
