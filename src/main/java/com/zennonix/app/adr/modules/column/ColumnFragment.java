/*
 * Shows the column list page by giving its address to the inherited refreshable web fragment.
 */
package com.zennonix.app.adr.modules.column;

import com.zennonix.app.adr.fragment.SmartRefreshWebFragment;

/**
 * 说明：栏目的Fragment
 */
public class ColumnFragment extends SmartRefreshWebFragment {

    @Override
    public String getUrl() {
        return "https://www.app.example/themes/list_column.html";
    }
}
