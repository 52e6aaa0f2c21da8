package com.zennonix.app.adr.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zennonix.app.adr.common.FragmentKeyDown;

/**
 * 承载一个页面Fragment的Activity
 * The starting intent's extras become the fragment's arguments. The action bar is titled with
 * navTitle and its up arrow closes the screen.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Fragment mFragment;

    protected abstract Class<? extends Fragment> getFragmentClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments that set their own title do so later, in onViewCreated, and keep it.
        String navTitle = getIntent().getStringExtra("navTitle");
        if (navTitle != null) {
            setTitle(navTitle);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A recreated screen keeps the fragment restored from its saved state.
        mFragment = getSupportFragmentManager().findFragmentByTag(getFragmentClass().getName());
        if (mFragment != null) {
            return;
        }
        mFragment = Fragment.instantiate(this, getFragmentClass().getName(), getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, mFragment, getFragmentClass().getName())
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 页面可以后退时先后退，否则关闭
        if (mFragment instanceof FragmentKeyDown && ((FragmentKeyDown) mFragment).onFragmentKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
