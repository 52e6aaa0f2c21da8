/*
 * Hosts NobuttonFragment; BaseActivity titles the screen from navTitle and passes the extras as
 * arguments.
 */
package com.zennonix.app.adr.activity;

import androidx.fragment.app.Fragment;

import com.zennonix.app.adr.fragment.NobuttonFragment;

/**
 * 无menu，纯页面
 */
public class NobuttonActivity extends BaseActivity {
    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return NobuttonFragment.class;
    }
}
