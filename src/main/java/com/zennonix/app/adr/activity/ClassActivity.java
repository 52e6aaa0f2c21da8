/*
 * Hosts ClassFragment, the category picker; BaseActivity creates it from the starting intent's
 * extras.
 */
package com.zennonix.app.adr.activity;

import androidx.fragment.app.Fragment;

import com.zennonix.app.adr.modules.info.ClassFragment;

/**
 * 分类选择页
 */
public class ClassActivity extends BaseActivity {
    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return ClassFragment.class;
    }
}
