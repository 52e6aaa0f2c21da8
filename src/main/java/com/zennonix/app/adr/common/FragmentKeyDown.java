/*
 * Contract for fragments that receive forwarded key codes and events.
 */
package com.zennonix.app.adr.common;

import android.view.KeyEvent;

public interface FragmentKeyDown {
    boolean onFragmentKeyDown(int keyCode, KeyEvent event);
}
