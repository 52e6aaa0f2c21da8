/*
 * Hosts AlbumFragment as the screen's only page; BaseActivity builds it from the intent's extras.
 */
package com.zennonix.app.adr.activity;

import androidx.fragment.app.Fragment;

import com.zennonix.app.adr.fragment.AlbumFragment;

/**
 * 文章图片选择页
 */
public class AlbumActivity extends BaseActivity {
    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return AlbumFragment.class;
    }
}
