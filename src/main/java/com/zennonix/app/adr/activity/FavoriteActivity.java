/*
 * Hosts FavoriteFragment; BaseActivity hands it the intent's extras and reuses the restored
 * fragment on recreation.
 */
package com.zennonix.app.adr.activity;

import androidx.fragment.app.Fragment;

import com.zennonix.app.adr.modules.mine.FavoriteFragment;

/**
 * 收藏/分享/足迹列表
 */
public class FavoriteActivity extends BaseActivity {
    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return FavoriteFragment.class;
    }
}
