/*
 * Hosts ArticleFragment; BaseActivity passes it the starting intent's extras as its arguments.
 */
package com.zennonix.app.adr.activity;

import androidx.fragment.app.Fragment;

import com.zennonix.app.adr.fragment.ArticleFragment;

/**
 * 阅读文章
 */
public class ArticleActivity extends BaseActivity {
    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return ArticleFragment.class;
    }
}
