/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api): a layout that the user
 * pulls to refresh.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();
}
