/*
 * Shows the search screen: BaseActivity hosts a SearchFragment, whose class name also tags it for
 * reuse after recreation.
 */
package com.zennonix.app.adr.activity;

import androidx.fragment.app.Fragment;

import com.zennonix.app.adr.modules.info.SearchFragment;

/**
 * 信息搜索页
 */
public class SearchActivity extends BaseActivity {
    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return SearchFragment.class;
    }
}
